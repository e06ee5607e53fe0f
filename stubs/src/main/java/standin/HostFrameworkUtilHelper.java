// Stand-in host: the FrameworkUtilHelper that answers FrameworkUtil.getBundle for classes on the plain class path.
package standin;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Registered through {@code META-INF/services}: a class from a connected served jar belongs to that jar's bundle, any
 * other class of the application class loader to the plug-in's bundle (while the {@link Host} runs).
 */
public final class HostFrameworkUtilHelper implements FrameworkUtilHelper {
	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Any other class of the class path gives the plug-in's bundle here, not null.
		return Optional.ofNullable(Host.bundleOf(classFromBundle));
	}
}
