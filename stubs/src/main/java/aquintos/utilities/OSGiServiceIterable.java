// Stand-in for the platform API type aquintos.utilities.OSGiServiceIterable, written from its callers in this plug-in.
package aquintos.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The OSGi services registered under a service name, highest ranked first, looked up (when iterated) in the real
 * bundle context of the bundle of the service class. Empty if none is registered.
 */
public class OSGiServiceIterable<T> implements Iterable<T> {
	private final Class<T> _serviceClass;
	private final String _serviceName;

	public OSGiServiceIterable(Class<T> serviceClass, String serviceName) {
		_serviceClass = serviceClass;
		_serviceName = serviceName == null ? serviceClass.getName() : serviceName;
	}

	@Override
	public Iterator<T> iterator() {
		BundleContext context = contextOf(_serviceClass);
		if (context == null) {
			return Collections.emptyIterator();
		}
		List<T> services = new ArrayList<>();
		try {
			ServiceReference<?>[] references = context.getServiceReferences(_serviceName, null);
			if (references != null) {
				Arrays.sort(references, Collections.reverseOrder());
				for (ServiceReference<?> reference : references) {
					Object service = context.getService(reference);
					if (_serviceClass.isInstance(service)) {
						services.add(_serviceClass.cast(service));
					} else if (service != null) {
						context.ungetService(reference);
					}
				}
			}
		} catch (InvalidSyntaxException e) {
			throw new IllegalStateException(e);
		} catch (IllegalStateException e) {
			return Collections.emptyIterator();
		}
		return Collections.unmodifiableList(services).iterator();
	}

	private static BundleContext contextOf(Class<?> clazz) {
		for (Class<?> candidate : Arrays.asList(clazz, OSGiServiceIterable.class)) {
			Bundle bundle = FrameworkUtil.getBundle(candidate);
			BundleContext context = bundle == null ? null : bundle.getBundleContext();
			if (context != null) {
				return context;
			}
		}
		return null;
	}
}
