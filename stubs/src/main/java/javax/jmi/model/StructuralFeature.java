// Stand-in for the platform API type javax.jmi.model.StructuralFeature, written from its callers in this plug-in.
package javax.jmi.model;

public interface StructuralFeature extends Feature, TypedElement {

	MultiplicityType getMultiplicity();
}
