// Stand-in for the platform API type javax.jmi.model.ModelElement, written from its callers in this plug-in.
package javax.jmi.model;

import java.util.List;

import javax.jmi.reflect.RefObject;

public interface ModelElement extends RefObject {

	String getName();

	Namespace getContainer();

	/** The tags attached to this element (raw, as in JMI 1.0). */
	@SuppressWarnings("rawtypes")
	List getTag();
}
