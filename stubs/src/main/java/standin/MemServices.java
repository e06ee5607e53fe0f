// Stand-in repository services: the bridge factory (IBridgeFactory), the outermost package service (IOutermostPackageService) and the serialized cache reader (IMDFSerializedCacheReader), registered in an OSGi framework.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import aquintos.mdf.IOutermostPackageService;
import aquintos.mmregistry.IMetamodelIdentifier;
import aquintos.modelbridge.IBridgeFactory;

import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.serialization.IMDFSerializedCacheReader;

/**
 * The repository services of the stand-in: one {@link BridgeFactory} (a new {@link MemRepository} per call, for the
 * metamodels registered by {@link MetaModelBuilder}), one {@link PackageService} (a primary package and packages
 * by context id, which a test sets) and one {@link CacheReader}. {@link #registerServices(BundleContext)} registers
 * them in a framework.
 */
public final class MemServices {
	private static final BridgeFactory BRIDGE_FACTORY = new BridgeFactory();
	private static final PackageService PACKAGE_SERVICE = new PackageService();
	private static final CacheReader CACHE_READER = new CacheReader();
	private static final Map<BundleContext, List<ServiceRegistration<?>>> REGISTRATIONS = new IdentityHashMap<>();

	private MemServices() {
	}

	public static BridgeFactory bridgeFactory() {
		return BRIDGE_FACTORY;
	}

	public static PackageService packageService() {
		return PACKAGE_SERVICE;
	}

	/** Registers the bridge factory and the outermost package service through the context, once per context. */
	public static synchronized List<ServiceRegistration<?>> registerServices(BundleContext context) {
		List<ServiceRegistration<?>> registrations = REGISTRATIONS.get(context);
		if (registrations == null) {
			registrations = new ArrayList<>();
			registrations.add(context.registerService(IBridgeFactory.class, BRIDGE_FACTORY, null));
			registrations.add(context.registerService(IOutermostPackageService.class, PACKAGE_SERVICE, null));
			registrations.add(context.registerService(IMDFSerializedCacheReader.class, CACHE_READER, null));
			REGISTRATIONS.put(context, registrations);
		}
		return Collections.unmodifiableList(registrations);
	}

	/** Unregisters what {@link #registerServices(BundleContext)} registered through the context. */
	public static synchronized void unregisterServices(BundleContext context) {
		List<ServiceRegistration<?>> registrations = REGISTRATIONS.remove(context);
		if (registrations != null) {
			for (ServiceRegistration<?> registration : registrations) {
				try {
					registration.unregister();
				} catch (IllegalStateException e) {
					// the framework has stopped: nothing left to unregister
				}
			}
		}
	}

	/** Creates bridges, each with a new repository, for the registered metamodels. */
	public static final class BridgeFactory implements IBridgeFactory {

		private static MetaModel metaModel(IMetamodelIdentifier identifier) {
			MetaModel metaModel = MetaModel.lookup(identifier);
			if (metaModel == null) {
				throw new IllegalArgumentException("no metamodel registered for " + identifier);
			}
			return metaModel;
		}

		/** A new repository with the metamodel's initial content: an object of its initial root class, if it has one. */
		@Override
		public IModelBridge<?, ?, ?, ?> create(IMetamodelIdentifier metamodelIdentifier) {
			MetaModel metaModel = metaModel(metamodelIdentifier);
			MemRepository repository = new MemRepository(metaModel);
			if (metaModel.getInitialRootClass() != null) {
				repository.create(metaModel.getInitialRootClass());
			}
			return repository.getBridge();
		}

		@Override
		public IModelBridge<?, ?, ?, ?> createWithNoContents(IMetamodelIdentifier metamodelIdentifier) {
			return new MemRepository(metaModel(metamodelIdentifier)).getBridge();
		}
	}

	/** Reads a serialized model (a model.cache written by {@link MemRepository#writeModel}) into a new repository. */
	public static final class CacheReader implements IMDFSerializedCacheReader {
		@Override
		public MDFOutermostPackage readFromSerializedCache(InputStream inputStream) throws MDFIncorrectSerializationException {
			try {
				ObjectInputStream in = inputStream instanceof ObjectInputStream ? (ObjectInputStream) inputStream
						: new ObjectInputStream(inputStream);
				return MemSerializer.readNew(in);
			} catch (IOException | ClassNotFoundException e) {
				throw new MDFIncorrectSerializationException("cannot read the serialized model", e);
			}
		}
	}

	/** The open repositories: a primary one and others by context id. */
	public static final class PackageService implements IOutermostPackageService {
		private MDFOutermostPackage _primary;
		private final Map<String, MDFOutermostPackage> _byContextId = new LinkedHashMap<>();

		public synchronized void setPrimaryOutermostPackage(MDFOutermostPackage primary) {
			_primary = primary;
		}

		public synchronized void putOutermostPackage(String contextId, MDFOutermostPackage outermostPackage) {
			_byContextId.put(contextId, outermostPackage);
		}

		/** Puts the repository under the context id of its data store view. */
		public void putOutermostPackage(MemRepository repository) {
			putOutermostPackage(repository.getDB().getContext().getId(), repository);
		}

		public synchronized void removeOutermostPackage(String contextId) {
			_byContextId.remove(contextId);
		}

		/** Forgets the primary package and all others. */
		public synchronized void clear() {
			_primary = null;
			_byContextId.clear();
		}

		@Override
		public synchronized MDFOutermostPackage getOutermostPackage(String contextId) {
			return _byContextId.get(contextId);
		}

		@Override
		public synchronized MDFOutermostPackage getPrimaryOutermostPackage() {
			return _primary;
		}
	}
}
