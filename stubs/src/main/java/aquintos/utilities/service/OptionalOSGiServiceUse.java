// Stand-in for the platform API type aquintos.utilities.service.OptionalOSGiServiceUse, written from its callers in this plug-in.
package aquintos.utilities.service;

import org.osgi.framework.BundleContext;

/** The use of an OSGi service that may be missing: {@link #getService()} is null, {@link #getServices()} empty then. */
public class OptionalOSGiServiceUse<T> extends OSGiServiceUse<T> {

	public OptionalOSGiServiceUse(BundleContext context, Class<T> serviceClass) {
		super(context, serviceClass, null);
	}

	/** Looks the service up in the bundle context of the given class. */
	public OptionalOSGiServiceUse(Class<?> clazz, Class<T> serviceClass) {
		super(clazz, serviceClass, null);
	}
}
