// Stand-in for the platform API type aquintos.utilities.service.MultiOptionalOSGiServiceUse, written from its callers in this plug-in.
package aquintos.utilities.service;

import java.util.Collection;

import org.osgi.framework.BundleContext;

/** The use of all registered OSGi services of a type (none registered: empty). */
public class MultiOptionalOSGiServiceUse<T> implements IMultiShortTermedServiceUse<T> {
	private final OptionalOSGiServiceUse<T> _use;

	public MultiOptionalOSGiServiceUse(BundleContext context, Class<T> serviceClass) {
		_use = new OptionalOSGiServiceUse<>(context, serviceClass);
	}

	/** Looks the services up in the bundle context of the given class. */
	public MultiOptionalOSGiServiceUse(Class<?> clazz, Class<T> serviceClass) {
		_use = new OptionalOSGiServiceUse<>(clazz, serviceClass);
	}

	/** @return the services, highest ranked first */
	@Override
	public Collection<T> getServices() {
		return _use.getServices();
	}

	@Override
	public void close() {
		_use.close();
	}
}
