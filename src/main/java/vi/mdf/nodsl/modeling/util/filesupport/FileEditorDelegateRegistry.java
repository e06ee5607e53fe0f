/*
 * Fetches the IFileEditorDelegate OSGi service through the activator's bundle context on each
 * call, with no caching. Unlike the printer and validator lookups it has no fallback
 * implementation, so callers get null both when the activator is missing and when no delegate is
 * registered.
 */
package vi.mdf.nodsl.modeling.util.filesupport;

import aquintos.log.Log;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.OptionalOSGiServiceUse;

import lombok.SneakyThrows;

import org.osgi.framework.BundleContext;

import vi.mdf.nodsl.modeling.filesupport.IFileEditorDelegate;
import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

public class FileEditorDelegateRegistry {
	@SneakyThrows
	public static final synchronized IFileEditorDelegate getFileEditorDelegate() {

		final MDFLegacyUtilActivator mdfActivator = MDFLegacyUtilActivator.getDefault();
		if (mdfActivator == null) {
			return null;
		}

		final BundleContext bundleContext = mdfActivator.getBundle().getBundleContext();
		IFileEditorDelegate fileObjectDelegate = null;

		try (final IShortTermedServiceUse<IFileEditorDelegate> useFileObjectValidator = new OptionalOSGiServiceUse<>(bundleContext,
				IFileEditorDelegate.class)) {
			fileObjectDelegate = useFileObjectValidator.getService();
		}

		// Only a warning is logged here, and the null reference is still returned, so every caller
		// must check it.
		if (fileObjectDelegate == null) {
			Log.warning("No service implementation for: " + IFileEditorDelegate.class.getName() + " found");
		}

		return fileObjectDelegate;
	}
}
