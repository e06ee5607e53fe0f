// Stand-in for the platform API type javax.jmi.model.Namespace, written from its callers in this plug-in.
package javax.jmi.model;

import java.util.Collection;
import java.util.List;

public interface Namespace extends ModelElement {

	@SuppressWarnings("rawtypes")
	List getContents();

	Collection<Import> getImporter();
}
