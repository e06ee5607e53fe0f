// Stand-in for the platform API type javax.jmi.model.VisibilityKind, written from its callers in this plug-in.
package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

public interface VisibilityKind extends RefEnum {
}
