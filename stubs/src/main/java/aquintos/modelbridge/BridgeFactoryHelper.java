// Stand-in for the platform API type aquintos.modelbridge.BridgeFactoryHelper, written from its callers in this plug-in.
package aquintos.modelbridge;

import aquintos.mmregistry.IMetamodelIdentifier;

import com.elredor.generalStore.model.IModelBridge;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** Creates bridges through the {@link IBridgeFactory} service of the given bundle context. */
public class BridgeFactoryHelper {

	public static IModelBridge<?, ?, ?, ?> createBridge(BundleContext bundleContext,
			IMetamodelIdentifier metamodelIdentifier) {
		return getBridgeFactory(bundleContext).create(metamodelIdentifier);
	}

	public static IModelBridge<?, ?, ?, ?> createBridgeWithNoContent(BundleContext bundleContext,
			IMetamodelIdentifier metamodelIdentifier) {
		return getBridgeFactory(bundleContext).createWithNoContents(metamodelIdentifier);
	}

	/** Releases the factory service got by an earlier create call. */
	public static void releaseBridgeFactory(BundleContext bundleContext) {
		ServiceReference<IBridgeFactory> reference = bundleContext.getServiceReference(IBridgeFactory.class);
		if (reference != null) {
			bundleContext.ungetService(reference);
		}
	}

	private static IBridgeFactory getBridgeFactory(BundleContext bundleContext) {
		ServiceReference<IBridgeFactory> reference = bundleContext.getServiceReference(IBridgeFactory.class);
		IBridgeFactory factory = reference == null ? null : bundleContext.getService(reference);
		if (factory == null) {
			throw new IllegalStateException("No " + IBridgeFactory.class.getName() + " service registered");
		}
		return factory;
	}
}
