// Stand-in for the platform API type javax.jmi.model.Feature, written from its callers in this plug-in.
package javax.jmi.model;

public interface Feature extends ModelElement {

	VisibilityKind getVisibility();
}
