// Stand-in for the platform API type javax.jmi.model.AssociationEnd, written from its callers in this plug-in.
package javax.jmi.model;

public interface AssociationEnd extends TypedElement {

	AggregationKindEnum getAggregation();

	MultiplicityType getMultiplicity();

	/** The other end of the same association. */
	AssociationEnd otherEnd();
}
