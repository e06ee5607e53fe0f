// Stand-in for the platform API type javax.jmi.model.Classifier, written from its callers in this plug-in.
package javax.jmi.model;

import java.util.Collection;

public interface Classifier extends GeneralizableElement {

	@SuppressWarnings("rawtypes")
	Collection getTypedElements();
}
