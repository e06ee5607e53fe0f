// Stand-in for the platform API type aquintos.utilities.service.LazyServiceTracker, written from its callers in this plug-in.
package aquintos.utilities.service;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/** A {@link ServiceTracker} of a service type that is opened when the service is first asked for. */
public class LazyServiceTracker<T> {
	private final BundleContext _context;
	private final Class<T> _serviceClass;
	private ServiceTracker<T, T> _tracker;
	private boolean _closed;

	public LazyServiceTracker(BundleContext context, Class<T> serviceClass) {
		_context = context;
		_serviceClass = serviceClass;
	}

	/** @return the tracked (highest ranked) service, or null if none is registered */
	public synchronized T getService() {
		if (_closed) {
			return null;
		}
		if (_tracker == null) {
			_tracker = new ServiceTracker<>(_context, _serviceClass, null);
			_tracker.open();
		}
		return _tracker.getService();
	}

	public synchronized void close() {
		_closed = true;
		if (_tracker != null) {
			_tracker.close();
			_tracker = null;
		}
	}
}
