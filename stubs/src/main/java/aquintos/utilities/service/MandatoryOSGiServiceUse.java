// Stand-in for the platform API type aquintos.utilities.service.MandatoryOSGiServiceUse, written from its callers in this plug-in.
package aquintos.utilities.service;

import org.osgi.framework.BundleContext;

/** The use of an OSGi service that must be registered: {@link #getService()} fails if it is missing. */
public class MandatoryOSGiServiceUse<T> extends OSGiServiceUse<T> {

	public MandatoryOSGiServiceUse(BundleContext context, Class<T> serviceClass) {
		super(context, serviceClass, null);
	}

	/** Looks the service up in the bundle context of the given class. */
	public MandatoryOSGiServiceUse(Class<?> clazz, Class<T> serviceClass) {
		super(clazz, serviceClass, null);
	}

	/** Looks the service matching the LDAP filter (may be null) up in the bundle context of the given class. */
	public MandatoryOSGiServiceUse(Class<?> clazz, Class<T> serviceClass, String filter) {
		super(clazz, serviceClass, filter);
	}

	/** @throws IllegalStateException if no such service is registered */
	@Override
	public T getService() {
		T service = super.getService();
		if (service == null) {
			throw new IllegalStateException("Mandatory OSGi service not registered: " + getServiceClass().getName());
		}
		return service;
	}
}
