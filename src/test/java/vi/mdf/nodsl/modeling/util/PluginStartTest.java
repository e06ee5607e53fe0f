/*
 * Checks that the plug-in is active in the host's Equinox runtime and that its activator and
 * registered components are reachable. It checks that the activator reaches repository services
 * through the package service, and that stopping the bundle removes both activator and components.
 * The stop test restarts the bundle in finally, because the other tests assume an active plug-in.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import aquintos.commonresources.classpathextension.IClasspathExtension;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

import standin.Host;
import standin.HostExtension;
import standin.MemServices;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.util.deletion.DeletePropagationHelper;
import vi.mdf.nodsl.modeling.util.deletion.IMDFDeletion;
import vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator;

/** The plug-in starts in Equinox, registers its two components, and stopping it releases them. */
@ExtendWith(HostExtension.class)
class PluginStartTest {
	@Test
	void pluginStartsWithItsComponents() {
		Bundle plugin = Host.pluginBundle();
		MDFLegacyUtilActivator activator = MDFLegacyUtilActivator.getDefault();
		assertNotNull(activator);
		// The singleton activator belongs to the plug-in bundle, and classes from the deletion
		// package load from that bundle too.
		assertSame(plugin, activator.getBundle());
		assertEquals(MDFLegacyUtilActivator.PLUGIN_ID, plugin.getSymbolicName());
		assertEquals(Bundle.ACTIVE, plugin.getState());
		assertSame(plugin, FrameworkUtil.getBundle(DeletePropagationHelper.class));
		// The bundle must contain the content resource, and the extension registry must know the
		// isModifyableChecker extension point.
		assertNotNull(plugin.getEntry("/res/content.xml"));
		assertNotNull(Platform.getExtensionRegistry().getExtensionPoint(MDFLegacyUtilActivator.PLUGIN_ID, "isModifyableChecker"));

		BundleContext context = Host.context();
		ServiceReference<IClasspathExtension> classpathExtension = context.getServiceReference(IClasspathExtension.class);
		ServiceReference<IMDFDeletion> deletion = context.getServiceReference(IMDFDeletion.class);
		// Both services are registered by the plug-in bundle itself.
		assertEquals(plugin.getBundleId(), classpathExtension.getBundle().getBundleId());
		assertEquals(plugin.getBundleId(), deletion.getBundle().getBundleId());
		// getService takes a reference on the service, and ungetService releases it again.
		assertEquals(MDFLegacyUtilActivator.PLUGIN_ID, context.getService(classpathExtension).getBundleID());
		context.ungetService(classpathExtension);

	}

	@Test
	void repositoryServicesAreFoundThroughThePlugin() {
		ShopModel m = new ShopModel();
		// The package is registered both as the primary package and under its context id, so the
		// activator can find it either way.
		MemServices.packageService().setPrimaryOutermostPackage(m.pkg);
		MemServices.packageService().putOutermostPackage(m.pkg);
		String contextId = m.pkg.getDB().getContext().getId();
		MDFLegacyUtilActivator activator = MDFLegacyUtilActivator.getDefault();
		assertSame(m.pkg, activator.getPrimaryOutermostPackage());
		assertSame(m.pkg, activator.getOutermostPackageByService(contextId));
		// The metamodel name is found through the context id, while an unknown id gives null.
		assertEquals("ShopTest", activator.getMetaModelNameForContextId(contextId));
		assertNull(activator.getOutermostPackageByService("unknown"));

		// A proxy that returns null for every method is enough here, since only the service's
		// identity is checked.
		IMDFRichTextCreator creator = (IMDFRichTextCreator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMDFRichTextCreator.class }, (proxy, method, args) -> null);
		// The highest possible ranking makes this creator win over any other registered creator.
		ServiceRegistration<IMDFRichTextCreator> registration = Host.register(IMDFRichTextCreator.class, creator,
				new Hashtable<>(Map.of(Constants.SERVICE_RANKING, Integer.MAX_VALUE)));
		assertSame(creator, activator.getRichTextCreator());
		registration.unregister();

		MDFOutermostPackage temporary = MDFObjectUtil.getTemporaryOutermostPackage(m.pkg);
		// The temporary package is a separate package that still has a Shop root.
		assertNotSame(m.pkg, temporary);
		assertEquals("Shop", temporary.getRoot().mdfGetClass().mdfGetMofName());
		// A package created from the metamodel identifier has the metamodel name but no roots.
		MDFOutermostPackage empty = MDFObjectUtil.createEmptyOutermostPackage(ShopModel.META.getIdentifier());
		assertEquals(0, empty.getRoots().size());
		assertEquals("ShopTest", empty.getMetaModelName());
	}

	@Test
	void stoppingThePluginReleasesActivatorAndComponents() throws Exception {
		Bundle plugin = Host.pluginBundle();
		// Stopping the bundle clears the activator singleton and removes both components.
		plugin.stop();
		try {
			assertNull(MDFLegacyUtilActivator.getDefault());
			assertNull(Host.context().getServiceReference(IClasspathExtension.class));
			assertNull(Host.context().getServiceReference(IMDFDeletion.class));
		} finally {
			// Restarting in finally leaves the plug-in active for later tests, and the checks
			// after it confirm the components come back.
			plugin.start();
		}
		assertNotNull(MDFLegacyUtilActivator.getDefault());
		assertNotNull(Host.context().getServiceReference(IMDFDeletion.class));
	}
}
