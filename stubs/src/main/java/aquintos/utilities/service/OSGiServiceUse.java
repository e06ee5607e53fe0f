// Stand-in for the platform API type aquintos.utilities.service.OSGiServiceUse, written from its callers in this plug-in.
package aquintos.utilities.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The use of OSGi services of a type, looked up in a real {@link BundleContext} (given, or the one of the bundle of
 * a given class). The services are got when first asked for (the highest ranked first) and released on close.
 */
public abstract class OSGiServiceUse<T> implements IShortTermedServiceUse<T> {
	private final BundleContext _context;
	private final Class<T> _serviceClass;
	private final String _filter;
	private final Map<ServiceReference<T>, T> _usedServices = new LinkedHashMap<>();
	private List<ServiceReference<T>> _references;
	private boolean _closed;

	protected OSGiServiceUse(BundleContext context, Class<T> serviceClass, String filter) {
		_context = context;
		_serviceClass = serviceClass;
		_filter = filter;
	}

	protected OSGiServiceUse(Class<?> clazz, Class<T> serviceClass, String filter) {
		this(contextOf(clazz), serviceClass, filter);
	}

	/** @return the highest ranked service, or null if none is registered */
	@Override
	public synchronized T getService() {
		for (ServiceReference<T> reference : getReferences()) {
			T service = use(reference);
			if (service != null) {
				return service;
			}
		}
		return null;
	}

	/** @return all registered services, highest ranked first (empty if none is registered) */
	public synchronized Collection<T> getServices() {
		List<T> services = new ArrayList<>();
		for (ServiceReference<T> reference : getReferences()) {
			T service = use(reference);
			if (service != null) {
				services.add(service);
			}
		}
		return services;
	}

	/** Releases the services got through this use. */
	@Override
	public synchronized void close() {
		if (_closed) {
			return;
		}
		_closed = true;
		for (ServiceReference<T> reference : _usedServices.keySet()) {
			try {
				_context.ungetService(reference);
			} catch (IllegalStateException e) {
				// the bundle context is no longer valid: nothing to release
			}
		}
		_usedServices.clear();
	}

	protected Class<T> getServiceClass() {
		return _serviceClass;
	}

	private T use(ServiceReference<T> reference) {
		if (_usedServices.containsKey(reference)) {
			return _usedServices.get(reference);
		}
		T service = _context.getService(reference);
		if (service != null) {
			_usedServices.put(reference, service);
		}
		return service;
	}

	private List<ServiceReference<T>> getReferences() {
		if (_closed) {
			throw new IllegalStateException("Service use of " + _serviceClass.getName() + " already closed");
		}
		if (_references == null) {
			_references = findReferences(_context, _serviceClass, _filter);
		}
		return _references;
	}

	/** @return the references of the registered services, highest ranked first; empty if there is no context */
	static <S> List<ServiceReference<S>> findReferences(BundleContext context, Class<S> serviceClass, String filter) {
		if (context == null) {
			return Collections.emptyList();
		}
		try {
			List<ServiceReference<S>> references = new ArrayList<>(context.getServiceReferences(serviceClass, filter));
			references.sort(Collections.reverseOrder());
			return references;
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException("Invalid service filter: " + filter, e);
		} catch (IllegalStateException e) {
			return Collections.emptyList();
		}
	}

	/** @return the context of the bundle of the class (or, failing that, of this class's bundle), or null */
	static BundleContext contextOf(Class<?> clazz) {
		for (Class<?> candidate : Arrays.asList(clazz, OSGiServiceUse.class)) {
			Bundle bundle = candidate == null ? null : FrameworkUtil.getBundle(candidate);
			BundleContext context = bundle == null ? null : bundle.getBundleContext();
			if (context != null) {
				return context;
			}
		}
		return null;
	}
}
