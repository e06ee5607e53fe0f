// Stand-in for the platform API type javax.jmi.model.MofPackage, written from its callers in this plug-in.
package javax.jmi.model;

public interface MofPackage extends GeneralizableElement {

	String getNsURI();
}
