// Stand-in for the platform API type aquintos.utilities.service.IMultiShortTermedServiceUse, written from its callers in this plug-in.
package aquintos.utilities.service;

import java.util.Collection;

/** The use of all registered OSGi services of a type for a short time; closing releases them. */
public interface IMultiShortTermedServiceUse<T> extends AutoCloseable {
	Collection<T> getServices();

	@Override
	void close();
}
