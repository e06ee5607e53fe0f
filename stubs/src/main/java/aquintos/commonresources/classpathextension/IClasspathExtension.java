// Stand-in for the platform API type aquintos.commonresources.classpathextension.IClasspathExtension, written from its callers in this plug-in.
package aquintos.commonresources.classpathextension;

/** Names a bundle whose class path extends the class path of a consumer. */
public interface IClasspathExtension {
	String getBundleID();

	String getBundleClass();

	boolean isOptional();
}
