// Stand-in for the platform API type javax.jmi.model.Reference, written from its callers in this plug-in.
package javax.jmi.model;

public interface Reference extends StructuralFeature {

	AssociationEnd getReferencedEnd();
}
