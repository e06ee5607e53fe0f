// Stand-in for the platform API type javax.jmi.model.Attribute, written from its callers in this plug-in.
package javax.jmi.model;

public interface Attribute extends StructuralFeature {

	String getInitialValue();

	String refNLSName();
}
