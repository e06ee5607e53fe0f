// Stand-in for the platform API type javax.jmi.model.MultiplicityType, written from its callers in this plug-in.
package javax.jmi.model;

public interface MultiplicityType {

	int getLower();

	/** -1 stands for unbounded. */
	int getUpper();

	boolean isOrdered();
}
