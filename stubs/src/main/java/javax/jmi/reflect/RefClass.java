// Stand-in for the platform API type javax.jmi.reflect.RefClass, written from its callers in this plug-in.
package javax.jmi.reflect;

import java.util.Collection;

public interface RefClass {

	RefObject refMetaObject();

	@SuppressWarnings("rawtypes")
	Collection refAllOfType();

	@SuppressWarnings("rawtypes")
	Collection refAllOfClass();
}
