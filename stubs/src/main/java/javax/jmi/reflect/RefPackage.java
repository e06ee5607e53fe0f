// Stand-in for the platform API type javax.jmi.reflect.RefPackage, written from its callers in this plug-in.
package javax.jmi.reflect;

import java.util.Collection;

public interface RefPackage {

	String getNsURI();

	Collection<RefClass> refGetAllClasses();

	Collection<RefPackage> refGetAllPackages();
}
