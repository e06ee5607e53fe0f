/*
 * Looks up comparison logging services through the OSGi service registry and returns the provider
 * from the first service found, or null when none is registered.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import aquintos.utilities.OSGiServiceIterable;

/**
 * Helper method to retrieve the service.
 */
public class CompareLoggingProviderProvider {

	@SuppressWarnings("unchecked")
	public static ICompareLoggingProvider getCompareLoggingService() {

		Iterable<ICompareLoggingProviderService> services = new OSGiServiceIterable(ICompareLoggingProviderService.class,
				ICompareLoggingProviderService.SERVICE_NAME);
		for (ICompareLoggingProviderService compareLoggingProvider : services) {
			return compareLoggingProvider.getCompareLoggingProvider();
		}
		return null;
	}
}
