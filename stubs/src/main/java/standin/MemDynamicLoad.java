// Stand-in for the host's dynamic load service (IDynamicLoadService) and unload strategy (IUnloadStrategy) of an in-memory repository.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.mdf.dblayer.IUnloadStrategy;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * Dynamic loading over a {@link MemRepository}, which holds every object in memory: loading scope roots finds them in the
 * repository (a root it does not hold fails with an error status naming it) and keeps them as loaded; unloading takes the
 * objects from the loaded ones (the objects stay in the repository). Set it as the store's service with
 * {@code getDB().setDynamicLoadService} and register it in the host as the {@link IUnloadStrategy}.
 */
public final class MemDynamicLoad implements IDynamicLoadService, IUnloadStrategy {
	private final MemRepository _repository;
	private final Set<String> _loadedRoots = new LinkedHashSet<>();
	private final List<Set<String>> _keptOnUnload = new ArrayList<>();

	public MemDynamicLoad(MemRepository repository) {
		_repository = repository;
	}

	/** XMI ids of the scope roots loaded and not unloaded since, in load order. */
	public Set<String> getLoadedRoots() {
		return Collections.unmodifiableSet(_loadedRoots);
	}

	/** The XMI ids kept by each call of the unload strategy, in call order. */
	public List<Set<String>> getKeptOnUnload() {
		return Collections.unmodifiableList(_keptOnUnload);
	}

	@Override
	public IStatus loadScopeByXmiids(Object context, Set<String> scopeRootXmiids, Set<String> retainedScopeRootXmiids,
			boolean overwriteOxInXMIToSA, IProgressMonitor monitor) {
		return load(scopeRootXmiids, false);
	}

	@Override
	public IStatus loadScopeByUuids(Object context, Set<String> scopeRootUuids, Set<String> retainedScopeRootXmiids,
			boolean overwriteOxInXMIToSA, IProgressMonitor monitor) {
		return load(scopeRootUuids, true);
	}

	private IStatus load(Set<String> ids, boolean byUUID) {
		List<String> xmiIds = new ArrayList<>();
		for (String id : ids) {
			MDFObject object = byUUID ? _repository.getElementByUUID(id) : _repository.getElementByXmiId(id);
			if (object == null) {
				return new Status(IStatus.ERROR, "standin", "scope root " + id + " is not in the store");
			}
			xmiIds.add(object.getXMIID());
		}
		_loadedRoots.addAll(xmiIds);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus unloadObjects(Object context, MDFOutermostPackage outermostPackage, Set<String> uuids, Set<String> boundaryUuids,
			boolean commit, IProgressMonitor monitor) {
		for (MDFObject object : ((MemRepository) outermostPackage).getElementsByUUID(uuids)) {
			_loadedRoots.remove(object.getXMIID());
		}
		return Status.OK_STATUS;
	}

	/** Unloads the loaded roots that are not kept. */
	@Override
	public void unloadObjectsFromOutermost(MDFOutermostPackage outermostPackage, Set<String> objectsToUnload, Set<String> xmiidsToKeep,
			boolean recommit, IProgressMonitor monitor) {
		_keptOnUnload.add(new LinkedHashSet<>(xmiidsToKeep));
		_loadedRoots.retainAll(xmiidsToKeep);
	}

	/** Everything is in memory: nothing to load. */
	@Override
	public void loadAllOfType(Object context, Collection<Class<?>> types, IProgressMonitor monitor) {
	}

	@Override
	public boolean anyUnresolvedProxiesBelow(MDFObject mdfObject, int depth) {
		return false;
	}
}
