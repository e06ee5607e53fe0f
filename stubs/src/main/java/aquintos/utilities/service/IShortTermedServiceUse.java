// Stand-in for the platform API type aquintos.utilities.service.IShortTermedServiceUse, written from its callers in this plug-in.
package aquintos.utilities.service;

/** The use of an OSGi service for a short time (e.g. one try-with-resources block); closing releases it. */
public interface IShortTermedServiceUse<T> extends AutoCloseable {
	T getService();

	@Override
	void close();
}
