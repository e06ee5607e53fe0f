// Stand-in for the platform API type javax.jmi.model.Tag, written from its callers in this plug-in.
package javax.jmi.model;

import java.util.List;

public interface Tag extends ModelElement {

	String getTagId();

	@SuppressWarnings("rawtypes")
	List getValues();
}
