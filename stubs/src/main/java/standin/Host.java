// Stand-in host: starts one real Equinox framework per JVM through OSGi Connect, with the plug-in, Felix SCR and the extension registry.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.felix.scr.info.ScrInfo;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.equinox.app.IApplication;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.launch.Framework;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.prefs.Preferences;
import org.osgi.util.function.Function;
import org.osgi.util.promise.Promise;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

/**
 * The one host of the plug-in: a real Equinox framework on the plain class path. {@link #start()} connects the served
 * jars that Felix SCR and the workspace need (one class of each below) by their own manifests and starts them (the
 * workspace of {@code ResourcesPlugin.getWorkspace()} lies in the framework's temporary storage), installs and starts the
 * plug-in (headers from its {@code META-INF/MANIFEST.MF}, entries from its class path element), and makes the default
 * extension registry with the plug-in's {@code plugin.xml}. A JVM shutdown hook stops it all.
 */
public final class Host {
	/**
	 * One class of each served jar connected as a bundle, in install order: Felix SCR with what it needs, then
	 * org.eclipse.core.resources with the bundles it requires (its workspace opens in the instance area below).
	 */
	private static final Class<?>[] SERVED = { Function.class, Promise.class, ComponentContext.class, ScrInfo.class,
			IProgressMonitor.class, Job.class, IExtensionRegistry.class, Preferences.class, IEclipsePreferences.class,
			IContentTypeManager.class, IApplication.class, Platform.class, Expression.class, EFS.class,
			ResourcesPlugin.class };

	private static volatile Framework _framework;
	private static volatile Bundle _plugin;
	private static final Map<Path, Bundle> _served = new ConcurrentHashMap<>();
	private static Path _storage;
	private static volatile IExtensionRegistry _registry;
	private static Object _registryToken;
	private static boolean _hooked;

	private Host() {
	}

	/** Starts the framework, the served bundles, the registry and the plug-in, once. */
	public static synchronized void start() {
		if (_framework != null) {
			return;
		}
		try {
			_storage = Files.createTempDirectory("standin-host");
			Map<String, String> config = new HashMap<>();
			config.put(Constants.FRAMEWORK_STORAGE, _storage.toString());
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			// no non-daemon framework thread: a JVM whose main method returned ends and runs the shutdown hook
			config.put("osgi.framework.activeThreadType", "daemon");
			// the workspace of ResourcesPlugin.getWorkspace() lies in the storage area; the host makes the registry itself
			config.put("osgi.instance.area", _storage.resolve("workspace").toUri().toString());
			config.put("eclipse.createRegistry", "false");
			// the job manager's threads (org.eclipse.core.jobs) are daemons too
			config.put("eclipse.jobs.daemon", "true");
			HostConnector connector = new HostConnector();
			ConnectFrameworkFactory factory = ServiceLoader.load(ConnectFrameworkFactory.class, Host.class.getClassLoader())
					.findFirst().orElseThrow(() -> new IllegalStateException("no ConnectFrameworkFactory on the class path"));
			_framework = factory.newFramework(config, connector);
			_framework.start();
			BundleContext system = _framework.getBundleContext();
			List<Bundle> served = new ArrayList<>();
			for (Class<?> type : SERVED) {
				Path jar = classPathElement(type);
				Bundle bundle = system.installBundle(connector.serve(jar.toString(), jar));
				_served.put(jar, bundle);
				served.add(bundle);
			}
			for (Bundle bundle : served) {
				bundle.start();
			}
			_plugin = system.installBundle(connector.serve(MDFLegacyUtilActivator.PLUGIN_ID,
					classPathElement(MDFLegacyUtilActivator.class)));
			createRegistry();
			_plugin.start();
			if (!_hooked) {
				Runtime.getRuntime().addShutdownHook(new Thread(Host::stopAtExit, "standin host stop"));
				_hooked = true;
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("the host did not start", e);
		}
	}

	/** The extension registry of {@code Platform.getExtensionRegistry()}, with the plug-in's plugin.xml as contribution. */
	private static void createRegistry() throws Exception {
		_registryToken = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), _registryToken,
				_registryToken);
		RegistryContributor contributor = new RegistryContributor(Long.toString(_plugin.getBundleId()),
				_plugin.getSymbolicName(), null, null);
		// Only the plug-in's plugin.xml goes in here, so the extension points and extensions of
		// the served bundles, such as org.eclipse.core.resources, are absent. Equinox's own
		// registry differs: it reads the plugin.xml of every resolved bundle.
		try (InputStream in = _plugin.getEntry("plugin.xml").openStream()) {
			if (!registry.addContribution(in, contributor, false, "plugin.xml", null, _registryToken)) {
				throw new IllegalStateException("plugin.xml was not accepted by the extension registry");
			}
		}
		if (_registry == null) {
			// the default provider can be set once per JVM: it answers the current registry
			RegistryFactory.setDefaultRegistryProvider(() -> _registry);
		}
		_registry = registry;
	}

	/**
	 * Adds a plugin.xml (e.g. a test's extension of the plug-in's extension point) to the registry as the contribution of
	 * a contributor named {@code contributorName}; its executable extensions are loaded from the class path.
	 */
	public static synchronized void contribute(String contributorName, String pluginXml) {
		start();
		RegistryContributor contributor = new RegistryContributor(contributorName, contributorName, null, null);
		if (!_registry.addContribution(new ByteArrayInputStream(pluginXml.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
				contributor, false, contributorName, null, _registryToken)) {
			throw new IllegalStateException("the contribution of " + contributorName + " was not accepted");
		}
	}

	/** Removes the extensions that {@link #contribute(String, String)} added for the contributor. */
	public static synchronized void removeContribution(String contributorName) {
		start();
		for (IExtension extension : _registry.getExtensions(new RegistryContributor(contributorName, contributorName, null, null))) {
			_registry.removeExtension(extension, _registryToken);
		}
	}

	/** Stops the framework and the registry and removes the storage area; {@link #start()} may start them again. */
	public static synchronized void stop() {
		if (_framework == null) {
			return;
		}
		try {
			_framework.stop();
			_framework.waitForStop(30_000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (_registry != null) {
			_registry.stop(_registryToken);
		}
		delete(_storage);
		_framework = null;
		_plugin = null;
		_served.clear();
	}

	/** The shutdown hook: Equinox's own hook saves its storage at the same time, so the storage is removed after it. */
	private static void stopAtExit() {
		Path storage = _storage;
		stop();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Equinox Shutdown Hook")) {
				try {
					thread.join(10_000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		delete(storage);
	}

	private static void delete(Path folder) {
		if (folder == null || !Files.exists(folder)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException | UncheckedIOException e) {
			// the temporary folder stays
		}
	}

	public static Framework framework() {
		start();
		return _framework;
	}

	/** The system bundle's context. */
	public static BundleContext context() {
		return framework().getBundleContext();
	}

	public static Bundle pluginBundle() {
		start();
		return _plugin;
	}

	/** Registers {@code service} under {@code type} through the system bundle's context. */
	public static <T> ServiceRegistration<T> register(Class<T> type, T service) {
		return register(type, service, null);
	}

	public static <T> ServiceRegistration<T> register(Class<T> type, T service, Dictionary<String, ?> properties) {
		return context().registerService(type, service, properties);
	}

	/** For {@link HostFrameworkUtilHelper}: the bundle a class of the application class loader belongs to, or null. */
	static Bundle bundleOf(Class<?> type) {
		if (_framework == null || type.getClassLoader() != Host.class.getClassLoader()) {
			return null;
		}
		Bundle served = type.getProtectionDomain().getCodeSource() == null ? null : _served.get(classPathElement(type));
		return served != null ? served : _plugin;
	}

	private static Path classPathElement(Class<?> type) {
		try {
			return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
