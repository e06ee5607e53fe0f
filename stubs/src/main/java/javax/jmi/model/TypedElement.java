// Stand-in for the MOF kind javax.jmi.model.TypedElement (supertype of the kinds the plug-in uses).
package javax.jmi.model;

public interface TypedElement extends ModelElement {

	Classifier getType();
}
