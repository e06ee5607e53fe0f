// Stand-in host: the OSGi Connect ModuleConnector that connects bundle locations to class path elements (directories or jars).
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.ModuleConnector;

/**
 * Connects each location given to {@link #serve} to one class path element: the headers are the main attributes of
 * that element's own {@code META-INF/MANIFEST.MF}, the entries are its files, and the classes come from the
 * application class loader that already holds that element.
 */
public final class HostConnector implements ModuleConnector {
	private final Map<String, Path> _roots = new ConcurrentHashMap<>();
	private final ClassLoader _loader = HostConnector.class.getClassLoader();

	/** Makes {@code location} connect to the class path element {@code classPathElement}; returns the location. */
	public String serve(String location, Path classPathElement) {
		_roots.put(location, classPathElement);
		return location;
	}

	@Override
	public void initialize(File storage, Map<String, String> configuration) {
		// nothing to prepare: all content is read from the class path
	}

	@Override
	public Optional<ConnectModule> connect(String location) {
		Path element = _roots.get(location);
		if (element == null) {
			return Optional.empty();
		}
		Content content = new Content(element, _loader);
		return Optional.of(() -> content);
	}

	@Override
	public Optional<BundleActivator> newBundleActivator() {
		return Optional.empty();
	}

	/** The content of one class path element, read through a directory or a jar's zip file system. */
	private static final class Content implements ConnectContent {
		private final Path _element;
		private final ClassLoader _loader;
		private Path _root;

		Content(Path element, ClassLoader loader) {
			_element = element;
			_loader = loader;
		}

		private synchronized Path root() throws IOException {
			if (_root == null) {
				_root = Files.isDirectory(_element) ? _element
						: FileSystems.newFileSystem(_element, (ClassLoader) null).getPath("/");
			}
			return _root;
		}

		@Override
		public Optional<Map<String, String>> getHeaders() {
			try (InputStream in = Files.newInputStream(root().resolve("META-INF/MANIFEST.MF"))) {
				Map<String, String> headers = new HashMap<>();
				new Manifest(in).getMainAttributes().forEach((k, v) -> headers.put(k.toString(), v.toString()));
				return Optional.of(headers);
			} catch (IOException e) {
				throw new UncheckedIOException("no manifest in " + _element, e);
			}
		}

		@Override
		public Iterable<String> getEntries() throws IOException {
			Path root = root();
			try (Stream<Path> paths = Files.walk(root)) {
				List<String> names = paths.filter(p -> !p.equals(root)).map(p -> name(root, p)).collect(Collectors.toList());
				return names;
			}
		}

		private static String name(Path root, Path path) {
			String name = root.relativize(path).toString().replace(File.separatorChar, '/');
			return Files.isDirectory(path) ? name + "/" : name;
		}

		@Override
		public Optional<ConnectEntry> getEntry(String name) {
			try {
				Path path = root().resolve(name);
				return Files.exists(path) ? Optional.of(new Entry(name, path)) : Optional.empty();
			} catch (IOException e) {
				return Optional.empty();
			}
		}

		@Override
		public Optional<ClassLoader> getClassLoader() {
			return Optional.of(_loader);
		}

		@Override
		public void open() {
			// the element stays readable for the whole JVM
		}

		@Override
		public void close() {
			// see open()
		}
	}

	/** One file or directory of a class path element. */
	private static final class Entry implements ConnectContent.ConnectEntry {
		private final String _name;
		private final Path _path;

		Entry(String name, Path path) {
			_name = name;
			_path = path;
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public long getContentLength() {
			try {
				return Files.isDirectory(_path) ? 0 : Files.size(_path);
			} catch (IOException e) {
				return -1;
			}
		}

		@Override
		public long getLastModified() {
			try {
				return Files.getLastModifiedTime(_path).toMillis();
			} catch (IOException e) {
				return 0;
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return Files.isDirectory(_path) ? new ByteArrayInputStream(new byte[0]) : Files.newInputStream(_path);
		}
	}
}
