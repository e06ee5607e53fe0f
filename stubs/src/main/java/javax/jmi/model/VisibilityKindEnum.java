// Stand-in for the platform API type javax.jmi.model.VisibilityKindEnum, written from its callers in this plug-in.
package javax.jmi.model;

public enum VisibilityKindEnum implements VisibilityKind {
	PUBLIC_VIS,
	PROTECTED_VIS
}
