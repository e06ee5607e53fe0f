package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.dblayer.IUnloadStrategy;
import aquintos.mdf.scope.IMDFClientScopeHandler;
import aquintos.mdf.scope.IMDFScope;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.mdf.scope.IScopeChangeVisitor;
import aquintos.mdf.scope.MDFScopeChangeEvent;
import aquintos.mdf.scope.MDFScopeRoot;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.ModelUtil;
import vi.status.nodsl.base.IResultStatus;

/**
 * Base scope: load and unload go to the IScopeLoadService, and subclasses provide the scope
 * entries and how an entry is added or removed.
 */
public abstract class AbstractMDFScope implements IMDFScope {

	private IInternalMDFOutermostPackage _outermostPackage;
	private IScopeLoadService _scopeLoadService;

	public AbstractMDFScope(IInternalMDFOutermostPackage outermostPackage, IScopeLoadService scopeLoadService) {
		this._outermostPackage = outermostPackage;
		this._scopeLoadService = scopeLoadService;
	}

	public void setScopeFlags(IScopeChangeVisitor changeVisitor) {
		try (MDFAutoCloseable dynamicLoadDisabled = _outermostPackage.execWithDynamicLoadDisabledForAllThreads();
				MDFAutoCloseable authorityDisabled = _outermostPackage.execWithAuthorityManagementDisabled();
				MDFAutoCloseable scopeDisabled = _outermostPackage.getMdfScopeHandler().execWithDisabledScope()) {
			setScopeFlags(getAllScopeRoots(), changeVisitor);
		}
	}

	@Override
	public void setScopeFlags(Set<MDFScopeRoot> roots, IScopeChangeVisitor changeVisitor) {
		try (MDFAutoCloseable dynamicLoadDisabled = _outermostPackage.execWithDynamicLoadDisabledForAllThreads();
				MDFAutoCloseable authorityDisabled = _outermostPackage.execWithAuthorityManagementDisabled();
				MDFAutoCloseable scopeDisabled = _outermostPackage.getMdfScopeHandler().execWithDisabledScope()) {
			for (MDFScopeRoot scopeRoot : roots) {
				MDFObject mdfObject = _outermostPackage.getElementByXmiId(scopeRoot.getXmiid());
				if (mdfObject != null) {
					setScopeFlags(mdfObject, changeVisitor);
				}
			}
		}
	}

	/**
	 * Sets all MDFObjects below the given MDFObject to be in scope and marks its parents as out-of-scope navigable.
	 */
	public void setScopeFlags(MDFObject mdfObject, IScopeChangeVisitor changeVisitor) {
		IMDFScopeHandler mdfScopeHandler = _outermostPackage.getMdfScopeHandler();

		try (MDFAutoCloseable authorityDisabled = _outermostPackage.execWithAuthorityManagementDisabled();
				MDFAutoCloseable scopeDisabled = mdfScopeHandler.execWithDisabledScope()) {
			// The tree is marked before the parents, and the upward walk then ends at the first
			// parent that is already in scope.
			TreeInScopeMarker.markTreeAsInScope(mdfScopeHandler, mdfObject, changeVisitor);
			setOutOfScopeNavigableFlag(mdfObject);
		}
	}

	/**
	 * Starting from the given MDFObject, all indirect parents are set as out-of-scope navigable. Iteration terminates with the first
	 * parent which is in scope or already has this flag set (indicating that all parent objects above were already visited in earlier
	 * calls of this method).
	 */
	private void setOutOfScopeNavigableFlag(MDFObject mdfObject) {
		MDFObject parent = mdfObject.refImmediateComposite();
		// Stops at the first parent that is in scope or already flagged, so repeated calls only
		// walk the part of the chain not yet flagged.
		while (parent != null && !MDFScopeUtil.isInScopeOrOutOfScopeNavigableFlagSet(parent)) {
			((GMDObject) parent).setOutOfScopeNavigable(true);
			parent = parent.refImmediateComposite();
		}
	}

	@Override
	public IStatus addToScope(Set<MDFScopeRoot> scopeRootObjects, boolean isActiveScope, boolean loadObjects,
			IProgressMonitor progressMonitor) {
		progressMonitor.beginTask(Messages.getString("MDFClientScopeHandler.addToScope"), 100); //$NON-NLS-1$

		IMDFClientScopeHandler mdfScopeHandler = (IMDFClientScopeHandler) (_outermostPackage.getMdfScopeHandler());
		// Taken before the new roots are added, so the load service can tell the roots already
		// present from the new ones.
		Set<MDFScopeRoot> oldScopeRoots = getAllScopeRoots();

		// Roots whose XMI ID is already among the old roots are dropped, so only new roots are
		// loaded, flagged and announced.
		Set<MDFScopeRoot> newScopeRoots = addScopeRootsToScope(mdfScopeHandler, scopeRootObjects);
		progressMonitor.worked(5);

		try (MDFAutoCloseable authorityDisabled = _outermostPackage.execWithAuthorityManagementDisabled();
				MDFAutoCloseable scopeDisabled = mdfScopeHandler.execWithDisabledScope()) {
			// In scope definition mode nothing is loaded and no load event is fired, but the flags
			// below are still set.
			if (loadObjects && !mdfScopeHandler.isScopeDefinitionMode()) {
				IStatus status = loadScopeArtifacts(newScopeRoots, oldScopeRoots, SubMonitor.convert(progressMonitor, 60));
				// Returns before flags are set or events fired, while the roots added above stay
				// added.
				if (!status.isOK()) {
					return status;
				}
				// inform listeners
				mdfScopeHandler.fireScopeLoaded(getScopeUUID());
			}
			setScopeFlags(newScopeRoots, null);
			progressMonitor.worked(25);
		}

		// Resolved after loading, so artifacts loaded just above can be found.
		Set<MDFObject> newScopeRootArtifacts = getArtifactsOfScopeRoots(newScopeRoots);

		for (MDFObject newScopeRoot : newScopeRootArtifacts) {

			clearRedundanciesInScopeDefinition(_outermostPackage, newScopeRoot);

		}

		// The change event is fired only for the active scope, and only when at least one new root
		// resolved to an object.
		if (!newScopeRootArtifacts.isEmpty()) {
			if (isActiveScope) {
				Set<Object> scopeRoots = new HashSet<Object>();
				scopeRoots.addAll(newScopeRootArtifacts);
				MDFScopeChangeEvent scopeChangeEvent = new MDFScopeChangeEvent(getScopeUUID(),
						MDFScopeChangeEvent.MDFScopeChangeEventType.ARTIFACTS_ADDED, scopeRoots, _outermostPackage);
				mdfScopeHandler.fireScopeChangeEvent(scopeChangeEvent);
			}
		}
		ModelUtil.checkModelIntegrityIfEnabled(_outermostPackage);
		progressMonitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Removes the objects (and recursively all their composite-children) from the scope without unloading anything
	 *
	 * @param scopeRootObject the scope root objects
	 * @param visitor         the scope change visitor collecting information on objects newly added to scope
	 */
	protected Set<Object> removeFromScope(Collection<Object> scopeRootObject, MDFObjectInScopeCollector visitor) {

		Set<Object> removedFromScope = new HashSet<>();

		try (MDFAutoCloseable authDisabled = getOutermostPackage().execWithAuthorityManagementDisabled();
				MDFAutoCloseable dynamicLoadDisabled = getOutermostPackage().execWithDynamicLoadDisabled();) {

			// Objects of the initial scope are skipped before their entry is touched.
			final Set<String> defaultScope = InitialScopeContentHelper.getInitialScopeXMIIDs(getOutermostPackage());

			for (Object scopeObject : scopeRootObject) {
				// only MDF objects and MDF object proxies are processed
				if (!(scopeObject instanceof MDFObject) && !(scopeObject instanceof AbstractMDFObjectProxy)) {
					continue;
				}

				String xmiid = null;
				if (scopeObject instanceof MDFObject) {
					xmiid = ((MDFObject) scopeObject).getXMIID();
				} else {
					xmiid = ((AbstractMDFObjectProxy) scopeObject).getXmiid();
				}

				// objects of the initial scope are never removed
				if (defaultScope.contains(xmiid)) {
					continue;
				}

				boolean wasRemovedFromScope = removeScopeEntry(xmiid);

				if (wasRemovedFromScope) {
					// Runs after the entry is removed, so the object's own root no longer counts.
					// An object still covered by an ancestor root keeps its flags and is not
					// reported.
					if (!isParentInScope(scopeObject)) {
						removedFromScope.add(scopeObject);
						internalUnsetScopeFlags(scopeObject, visitor);
					}
				}

			}
		}
		return removedFromScope;
	}

	/*
	 * checks if the top element of the scope is parental to a root element to be removed, e.g. a diagram to be removed contained in
	 * a package being in the scope directly, which wouldn't produce any real change in the scope, because it's in implicitly by the
	 * containing package
	 */
	private boolean isParentInScope(Object scopeObject) {

		// Proxies are never treated as covered by a parent, so a removed proxy is always reported.
		if (!(scopeObject instanceof MDFObject)) {
			return false;
		}

		// resolve all scope roots that are present in the outermost package
		var scopeRoots = getAllScopeRoots().stream().map(scopeRoot -> scopeRoot.toMDFObject(getOutermostPackage())).filter(Optional::isPresent)
				.map(Optional::get).collect(Collectors.toList());

		for (MDFObject scopeRoot : scopeRoots) {
			if (MDFObjectUtil.isParent(scopeRoot, (MDFObject) scopeObject)) {
				return true;
			}
		}

		return false;
	}

	protected abstract Collection<String> getOldScopeRoots();

	@Override
	public void removeFromScope(IMDFClientScopeHandler scopeHandler, Collection<Object> scopeRootsToRemove, boolean isActiveScope,
			IProgressMonitor monitor) {
		if (scopeRootsToRemove == null || scopeRootsToRemove.isEmpty()) {
			return;
		}

		MDFObjectInScopeCollector visitor = new MDFObjectInScopeCollector();

		// The objects the visitor records are passed to unloading as ones to ignore.
		Set<Object> removedFromScope = removeFromScope(scopeRootsToRemove, visitor);

		// If nothing was actually removed, nothing is unloaded and no event is fired.
		if (removedFromScope.isEmpty()) {
			return;
		}

		// unload the removed objects to remove remaining children:
		// Don't unload if scope definition mode (since nothing is then loaded)
		if (isActiveScope && !scopeHandler.isScopeDefinitionMode()) {
			IStatus status = unloadScopeRoot(removedFromScope, visitor.getAddedToScopeOrBoundary(), getScopeElementXmiids(),
					monitor);
			if (!status.isOK()) {
				// An unload failure becomes an unchecked exception, and the removal event is not
				// fired.
				throw MDFRuntimeException.build(status);
			}
		}

		if (isActiveScope) {
			MDFScopeChangeEvent scopeChangeEvent = new MDFScopeChangeEvent(getScopeUUID(),
					MDFScopeChangeEvent.MDFScopeChangeEventType.ARTIFACTS_REMOVED, removedFromScope, getOutermostPackage());

			scopeHandler.fireScopeChangeEvent(scopeChangeEvent);
		}
	}

	/**
	 * Sets all MDFObjects below the given object to be not in scope
	 *
	 * Invoking somebody must hold the authority management lock
	 *
	 */
	private void internalUnsetScopeFlags(Object object, IScopeChangeVisitor visitor) {

		if (object instanceof MDFObject) {
			MDFObject mdfObject = (MDFObject) object;
			// Marking the subtree first matters: otherwise the removed object would still count as
			// an in-scope child and keep its parents flagged.
			TreeNotInScopeMarker.markTreeAsNotInScope(mdfObject, visitor);
			unsetOutOfScopeNavigableFlag(mdfObject);
		} else {
			MDFScopeUtil.markAsNotInScope(object);
		}

	}

	/**
	 * Starting from the given MDFObject, all indirect parents are unset as out-of-scope navigable. Iteration terminates with the first
	 * parent which is not out-of-scope navigable or still has a child that is in scope or out-of-scope navigable.
	 */
	private void unsetOutOfScopeNavigableFlag(MDFObject mdfObject) {
		MDFObject parent = mdfObject.refImmediateComposite();
		// Stops at the first parent that still has an in-scope or navigable child, which keeps the
		// path to other scope roots flagged.
		while (parent != null && parent.mdfIsOutOfScopeNavigable() && !isChildInScope(parent)) {
			((GMDObject) parent).setOutOfScopeNavigable(false);
			parent = parent.refImmediateComposite();
		}
	}

	private static boolean isChildInScope(MDFObject parent) {
		// Only direct composite children are checked. Ancestors of in-scope objects carry the
		// navigable flag, so one level is enough.
		Iterator<MDFReference> childReferences = parent.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.COMPOSITE_CHILDREN));
		while (childReferences.hasNext()) {
			MDFReference mdfReference = childReferences.next();

			for (MDFObject child : mdfReference) {
				if (child.mdfIsInScope() || child.mdfIsOutOfScopeNavigable()) {
					return true;
				}
			}
		}
		return false;
	}

	private Set<MDFObject> getArtifactsOfScopeRoots(Set<MDFScopeRoot> newScopeMap) {
		// Resolve scope roots by XMI ID, falling back to UUID if none is found
		Set<String> xmiids = MDFScopeRoot.getXmiids(newScopeMap);
		Set<String> uuids = MDFScopeRoot.getUuids(newScopeMap);

		Set<MDFObject> newScopeRoots = new HashSet<>();

		// The UUID lookup runs only when no XMI ID resolves. With two roots where only one
		// resolves by XMI ID, just that one is returned.
		if (!newScopeMap.isEmpty()) {
			newScopeRoots.addAll(_outermostPackage.getElementsByXMIID(xmiids));
			if (newScopeRoots.isEmpty()) {
				newScopeRoots.addAll(_outermostPackage.getElementsByUUID(uuids));
			}
		}

		return newScopeRoots;
	}

	private Set<MDFScopeRoot> addScopeRootsToScope(final IMDFScopeHandler mdfScopeHandler, Set<MDFScopeRoot> scopeRootObjects) {
		final Set<MDFScopeRoot> newScopes = new HashSet<>();
		try (MDFAutoCloseable authorityDisabled = _outermostPackage.execWithAuthorityManagementDisabled();
				MDFAutoCloseable dynamicLoadDisabled = _outermostPackage.execWithDynamicLoadDisabled();
				MDFAutoCloseable scopeDisabled = mdfScopeHandler.execWithDisabledScope()) {
			for (MDFScopeRoot scopeRoot : scopeRootObjects) {
				// Duplicates are detected by XMI ID only.
				if (getOldScopeRoots().contains(scopeRoot.getXmiid())) {
					continue;
				}
				addToScope(scopeRoot);
				newScopes.add(scopeRoot);
			}

		}
		return newScopes;
	}

	protected IInternalMDFOutermostPackage getOutermostPackage() {
		return _outermostPackage;
	}

	// ------------------Delegates to ScopeLoadService

	public IStatus loadScopeArtifacts(Set<MDFScopeRoot> newScopeRoots, Set<MDFScopeRoot> oldScopeRoots,
			IProgressMonitor monitor) {
		return _scopeLoadService.loadScopeArtifacts(newScopeRoots, oldScopeRoots, this, monitor);
	}

	public IStatus unloadScopeRoot(final Set<Object> removedFromScope, Set<String> toBeIgnored, Collection<String> scopeRoots,
			final IProgressMonitor monitor) {
		return _scopeLoadService.unloadScopeRoot(removedFromScope, toBeIgnored, scopeRoots, monitor);
	}

	@Override
	public IResultStatus<Set<MDFScopeRoot>> unloadAndLoadScopeArtifacts(IUnloadStrategy unloadStrategy,
			IMDFClientScopeHandler mdfClientScopeHandler, IMDFScope lastActiveScope, IProgressMonitor monitor) {
		return _scopeLoadService.unloadAndLoadScopeArtifacts(unloadStrategy, mdfClientScopeHandler, this, lastActiveScope, monitor);
	}
	// ------------------Delegates to ScopeLoadService

	// combines the scope elements with the temporary scope elements
	public Set<MDFScopeRoot> getAllScopeRoots() {
		// Temporary elements are taken from getScopeElements, so collecting into a set removes the
		// entries both streams share.
		Stream<MDFScopeRoot> scopeElementsStream = Stream.concat(getScopeElements().stream(), getTemporaryScopeElements().stream());
		return scopeElementsStream.collect(Collectors.toSet());
	}

	@Override
	public Set<String> getTemporaryScopeElementXmiids() {
		return getTemporaryScopeElements().stream().map(MDFScopeRoot::getXmiid).collect(Collectors.toSet());
	}

	@Override
	public Set<String> getTemporaryScopeElementUuids() {
		return getTemporaryScopeElements().stream().map(MDFScopeRoot::getUuid).collect(Collectors.toSet());
	}

	@Override
	public Set<MDFScopeRoot> getTemporaryScopeElements() {
		// The temporary elements are the subset of scope elements flagged as temporary.
		return getScopeElements().stream().filter(MDFScopeRoot::isTemporary).collect(Collectors.toSet());
	}

	@Override
	public Set<String> getScopeElementXmiids() {
		return getScopeElements().stream().map(MDFScopeRoot::getXmiid).collect(Collectors.toSet());
	}

	public Set<String> getScopeElementUuids() {
		return getScopeElements().stream().map(MDFScopeRoot::getUuid).collect(Collectors.toSet());
	}

}
