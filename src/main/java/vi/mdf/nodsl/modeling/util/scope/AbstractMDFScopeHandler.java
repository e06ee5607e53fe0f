/*
 * Keeps named scopes in a map that a subclass supplies, keyed by scope UUID, and answers queries
 * about their elements and roots by resolving XMIIDs through the outermost package. Per-thread
 * Boolean flags switch scope filtering, the adding of new artifacts to the scope, and
 * scope-boundary checks on and off; the run and exec helpers set a flag and put its earlier value
 * back afterwards. Membership checks pass to getScopeStateProvider only while isScopeActive holds,
 * and otherwise return fixed defaults. A feature listener on the outermost package purges XMIIDs
 * from every scope when elements are removed or lose their XMIID, until cleanup unregisters it.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.scope.ActiveScopeRoots;
import aquintos.mdf.scope.IMDFScope;
import aquintos.mdf.scope.IMDFScopeChangeListener;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.mdf.scope.IScopeDefinition;
import aquintos.mdf.scope.MDFScopeRoot;
import aquintos.utilities.concurrent.ICallable;

import com.vector.annotations.publishedapi.PublishedMethod;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AttributeKindEnum;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MofModelPackage;
import ru.novosoft.mdf.ext.event.MDFFeatureEvent;
import ru.novosoft.mdf.ext.event.MDFFeatureListener;
import ru.novosoft.mdf.ext.event.MDFVolatileFeatureEvent;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/**
 * Implementation of {@link IMDFScopeHandler}
 *
 * @see IMDFScopeHandler IMDFScopeHandler for documentation of methods
 */
public abstract class AbstractMDFScopeHandler implements IMDFScopeHandler, Cloneable {

    /** The thread-local that indicates when a scope is applied on this thread. */
    protected ThreadLocal<Boolean> _isScopeActiveThreadLocal = new IsScopeEnabled();

    /** The thread-local that indicates when the result of e.g. {@link #isInScopeBoundary(MDFObject)} should be used (status has been disabled via run with status). */
    protected ThreadLocal<Boolean> _isBoundaryEnabledThreadLocal;

    /** The thread-local that indicates if new artifacts are added into the active scope. */
    protected ThreadLocal<Boolean> _isAddingNewArtifactsToScope = new IsAddingNewArtifactsToScope();

    /**
     * Set once in the constructor; it resolves XMIIDs to elements, decides which load service a
     * new scope gets, and is where the feature listener is registered and later removed.
     */
    private IInternalMDFOutermostPackage _outermostPackage;
    /** Holds the scope change listeners registered by the client. */
    private HashSet<IMDFScopeChangeListener> _scopeChangeListeners = new HashSet<>();

    /** The feature listener is used to observe removals and XMIID changes and delete the corresponding XMIIDs from the scopes when they become null. */
    private MDFFeatureListener _featureListener;

    /**
     * Every lookup, creation and XMIID purge goes through this map, so it must be mutable and
     * keyed by scope UUID; the listener tolerates null values in it.
     */
    public abstract Map<String, IMDFScope> getScopes();

    public AbstractMDFScopeHandler(IInternalMDFOutermostPackage outermostPackage) {
        _outermostPackage = outermostPackage;
        // A MofModelPackage gets no listener, so _featureListener stays null, which cleanup checks
        // before unregistering.
        if (!( _outermostPackage instanceof MofModelPackage )) {
            // doesn't care if it is the meta model
            _featureListener = new MDFFeatureListener() {

                @PublishedMethod
                public void removed(MDFFeatureEvent e) {
                    // Reload and unload events are skipped so that scopes keep their entries for
                    // elements that are only being reloaded or unloaded.
                    if (e.isCausedByReload() || e.isCausedByUnload()) {
                        return;
                    }

                    // Only event type 0 leads to purging here; other removal events leave the
                    // scopes unchanged.
                    if (e.getEventType() == 0) {
                        String xmiid = e.getRemovedXMIID();
                        removeXmiidFromScopes(xmiid);
                    }
                }

                // Reads getScopes at call time, so scopes created after construction are also
                // purged; null map values are skipped.
                private void removeXmiidFromScopes(String xmiid) {
                    Map<String, IMDFScope> mdfScopes = getScopes();
                    for (IMDFScope mdfScope : mdfScopes.values()) {
                        if (mdfScope != null)
                            mdfScope.removeScopeEntry(xmiid);
                    }
                }

                @PublishedMethod
                public void created(MDFFeatureEvent e) {

                }

                @PublishedMethod
                public void propertyChanged(MDFFeatureEvent e) {
                    // Volatile feature events are dropped before any other check.
                    if (e instanceof MDFVolatileFeatureEvent) {
                        return;
                    }
                    if (e.isCausedByReload() || e.isCausedByUnload()) {
                        return;
                    }

                    // Only XMIID attribute changes of event type 2 count, and only when the value
                    // goes from non-null to null; the old id is then purged from every scope,
                    // while a change from one id to another leaves the scopes untouched.
                    if (AttributeKindEnum.XMIID_ATTRIBUTE.equals(e.getAttributeKind()) && e.getEventType() == 2) {
                        if (e.getAddedValue() == null && e.getRemovedValue() != null) {
                            String xmiid = e.getRemovedValue().toString();
                            removeXmiidFromScopes(xmiid);
                        }
                    }
                }
            };
            // The listener stays registered until cleanup runs.
            _outermostPackage.addMDFFeatureListener(_featureListener);
        }
    }

    /**
     * @see IMDFScopeHandler#createScope(String uuid, String name)
     */
    public void createScope(String scopeUUID, String name) {
        // An existing scope under this UUID is kept as it is and the given name is ignored, unlike
        // the three-argument overload, which replaces it.
        IMDFScope mdfScope = getScopes().get(scopeUUID);

        if (mdfScope == null) {
            createScope(scopeUUID, name, null);
        }
    }

    /**
     * @see IMDFScopeHandler#createScope(String, String, Set)
     */
    public void createScope(String scopeUUID, String name, Set<MDFScopeRoot> scopeArtifacts) {
        IInternalMDFOutermostPackage outermostPackage = getOutermostPackage();

        // The initial XMIIDs are computed from the package afresh for each scope created.
        Set<String> defaultXMIIDs = InitialScopeContentHelper.getInitialScopeXMIIDs(outermostPackage);

        IScopeLoadService scopeLoadService = getScopeLoadService(outermostPackage);

        MDFScope scope = new MDFScope(outermostPackage, scopeLoadService, scopeUUID, scopeArtifacts, defaultXMIIDs, name);

        // Replaces any scope already stored under the same UUID.
        getScopes().put(scopeUUID, scope);
    }

    public void createPredefinedScope(String scopeUUID, IScopeDefinition scopeDefinition) {
        IInternalMDFOutermostPackage outermostPackage = getOutermostPackage();
        IScopeLoadService scopeLoadService = getScopeLoadService(outermostPackage);

        // Unlike createScope, a predefined scope gets no initial default XMIIDs; its content comes
        // from the definition, and it also replaces any scope with the same UUID.
        IMDFScope scope = new MDFPredefinedScope(outermostPackage, scopeLoadService, scopeUUID, scopeDefinition);

        getScopes().put(scopeUUID, scope);
    }

    private IScopeLoadService getScopeLoadService(IInternalMDFOutermostPackage outermostPackage) {
        IScopeLoadService scopeLoadService;

        // With dynamic load active, the scope gets a service bound to the database's dynamic load
        // service; otherwise it gets DEFAULT, which loads and unloads nothing and reports OK.
        if (outermostPackage.getDB().getDatabaseSupportKnowledge().isDynamicLoadActivated()) {
            scopeLoadService = new ScopeLoadService(outermostPackage, outermostPackage.getDB().getDynamicLoadService());
        } else {
            scopeLoadService = IScopeLoadService.DEFAULT;
        }
        return scopeLoadService;
    }


    /**
     * @see IMDFScopeHandler#runScopeDisabled(Runnable)
     */
    public void runScopeDisabled(Runnable runnable) {
        // When no scope is active, the runnable runs directly and the thread-local is not touched.
        if (!isScopeActive()) {
            runnable.run();
            return;
        }
        // The previous value is restored in finally, so nested calls and exceptions leave the
        // thread's flag as it was before.
        Boolean orgState = _isScopeActiveThreadLocal.get();
        _isScopeActiveThreadLocal.set(false);
        try {
            runnable.run();
        } finally {
            _isScopeActiveThreadLocal.set(orgState);
        }
    }

    /**
     * @see IMDFScopeHandler#execWithDisabledScope()
     */
    @Override
    public MDFAutoCloseable execWithDisabledScope() {
        // The flag is switched off in the instance initializer, that is, when this method is
        // called, not when the try block starts. It is switched even if no scope is active, and
        // close restores the saved value.
        return new MDFAutoCloseable() {
            Boolean _orgState;
            {
                _orgState = _isScopeActiveThreadLocal.get();
                _isScopeActiveThreadLocal.set(false);
            }

            @Override
            public void close() {
                _isScopeActiveThreadLocal.set(_orgState);
            }
        };
    }

    /**
     * Mirror of execWithDisabledScope that forces scope filtering on until close.
     */
    public MDFAutoCloseable execWithEnabledScope() {
        return new MDFAutoCloseable() {
            Boolean _orgState;
            {
                _orgState = _isScopeActiveThreadLocal.get();
                _isScopeActiveThreadLocal.set(true);
            }

            @Override
            public void close() {
                _isScopeActiveThreadLocal.set(_orgState);
            }
        };
    }

    /**
     * @see IMDFScopeHandler#runWithDisabledAddNewArtifactsToScope(Runnable)
     */
    public void runWithDisabledAddNewArtifactsToScope(Runnable runnable) {
        // Unboxes directly; the thread-local starts at TRUE, so a thread that never set it reads
        // true.
        boolean oldState = _isAddingNewArtifactsToScope.get();
        _isAddingNewArtifactsToScope.set(false);
        try {
            runnable.run();
        } finally {
            _isAddingNewArtifactsToScope.set(oldState);
        }
    }

    /**
     * @see IMDFScopeHandler#execWithDisabledAddNewArtifactsToScope()
     */
    public MDFAutoCloseable execWithDisabledAddNewArtifactsToScope() {
        return new MDFAutoCloseable() {
            Boolean _orgState;
            {
                _orgState = _isAddingNewArtifactsToScope.get();
                _isAddingNewArtifactsToScope.set(false);
            }

            @Override
            public void close() {
                // A null or false saved state both end as false, so close never writes null back.
                if (_orgState != null && _orgState) {
                    _isAddingNewArtifactsToScope.set(true);
                } else {
                    _isAddingNewArtifactsToScope.set(false);
                }
            }
        };
    }

    /**
     * @see IMDFScopeHandler#runScopeDisabled(ICallable)
     */
    @Override
    public <T_Result, T_CallException extends Exception> T_Result runScopeDisabled(ICallable<T_Result, T_CallException> callable) throws T_CallException {
        // Same save, switch and restore as the Runnable overload; an exception from call
        // propagates after the flag is restored.
        if (!isScopeActive()) {
            return callable.call();
        }
        Boolean orgState = _isScopeActiveThreadLocal.get();
        _isScopeActiveThreadLocal.set(false);
        try {
            return callable.call();
        } finally {
            _isScopeActiveThreadLocal.set(orgState);
        }
    }

    /**
     * @see IMDFScopeHandler#getElementsInActiveScope()
     */
    public Collection<MDFObject> getElementsInActiveScope() {
        // If the active UUID maps to no scope, this yields an empty set.
        return getElementsInScope(getActiveScopeUUID());
    }

    /**
     * @see IMDFScopeHandler#getElementsInActiveScope()
     */
    public Collection<MDFObject> getElementsInActiveTemporaryScope() {
        return getElementsTemporarilyAddedToScope(getActiveScopeUUID());
    }

    /**
     * @see IMDFScopeHandler#getElementsTemporarilyAddedToScope(String)
     */
    public Collection<MDFObject> getElementsTemporarilyAddedToScope(String scopeUUID) {
        IMDFScope mdfScope = getScopes().get(scopeUUID);

        if (mdfScope != null) {
            // Unlike getElementsInScope, this lookup runs with the thread's current scope flag and
            // returns the package's collection directly.
            Set<String> scope = mdfScope.getTemporaryScopeElementXmiids();
            return getOutermostPackage().getElementsByXMIID(scope);
        }
        return Collections.emptySet();
    }

    /**
     * @see aquintos.mdf.scope.IMDFScopeHandler#getElementsInScope(String)
     */
    public Collection<MDFObject> getElementsInScope(String scopeUUID) {

        IMDFScope mdfScope = getScopes().get(scopeUUID);

        if (mdfScope != null) {
            Set<MDFObject> artifactsInScope = new HashSet<>();
            // The lookup runs with scope filtering off on this thread, so it is not narrowed by
            // the active scope; the results go into a fresh HashSet, which removes duplicates.
            try (MDFAutoCloseable e = execWithDisabledScope()) {
                artifactsInScope.addAll(getOutermostPackage().getElementsByXMIID(mdfScope.getScopeElementXmiids()));
            }
            return artifactsInScope;
        }
        return Collections.emptySet();
    }

    public Collection<String> getElementXmiIdsInScope(String scopeUUID) {
        IMDFScope mdfScope = getScopes().get(scopeUUID);
        // Returns whatever collection the scope hands out, or an empty set for an unknown UUID.
        if (mdfScope != null)
            return mdfScope.getScopeElementXmiids();
        return Collections.emptySet();
    }

    /**
     * @see IMDFScopeHandler#hasArtifactsInTemporaryScope(String)
     */
    public boolean hasArtifactsInTemporaryScope(String scopeUUID) {
        IMDFScope mdfScope = getScopes().get(scopeUUID);
        if (mdfScope != null) {
            // Tests temporary element UUIDs rather than XMIIDs; true only if the scope exists and
            // has at least one.
            if (!mdfScope.getTemporaryScopeElementUuids()
                         .isEmpty())
                return true;
        }
        return false;
    }

    @Override
    public IInternalMDFOutermostPackage getOutermostPackage() {
        return _outermostPackage;
    }

    public boolean hasScope(String scopeUUID) {
        return getScopes().containsKey(scopeUUID);
    }

    @Override
    public void addScopeChangeListener(IMDFScopeChangeListener listener) {
        // Backed by a HashSet, so adding the same listener twice registers it once, and no
        // notification order is kept.
        _scopeChangeListeners.add(listener);
    }

    @Override
    public void removeScopeChangeListener(IMDFScopeChangeListener listener) {
        _scopeChangeListeners.remove(listener);
    }

    /** Returns all scope change listeners registered by the client. */
    protected Set<IMDFScopeChangeListener> getScopeChangeListeners() {
        // Returns the field itself, so a caller's changes to the set change the registrations.
        return _scopeChangeListeners;
    }

    /**
     * @see IMDFScopeHandler#activateScope(String)
     */
    public org.eclipse.core.runtime.IStatus activateScope(String scopeUUID) {
        // Convenience overload that passes a NullProgressMonitor to the monitor-taking variant.
        IStatus status = activateScope(scopeUUID, new NullProgressMonitor());
        return status;
    }

    public org.eclipse.core.runtime.IStatus deactivateActiveScope() {
        return deactivateActiveScope(new NullProgressMonitor());
    }

    /**
     * @see IMDFScopeHandler#isAddingNewArtifactsToScope()
     */
    public boolean isAddingNewArtifactsToScope() {
        // Without an active scope UUID the answer is false whatever the thread's flag says;
        // otherwise it is the flag, which is TRUE by default.
        String activeScopeUUID = getActiveScopeUUID();
        if (activeScopeUUID != null) {
            return _isAddingNewArtifactsToScope.get();
        }
        return false;
    }

    /**
     * The thread-local is created lazily by runWithScopeStates; until then, or while its value is
     * null, the boundary counts as enabled.
     */
    public boolean isBoundaryEnabled() {
        if (_isBoundaryEnabledThreadLocal != null) {
            Boolean isBoundaryEnabledThreadLocal = _isBoundaryEnabledThreadLocal.get();
            if (isBoundaryEnabledThreadLocal != null) {
                return isBoundaryEnabledThreadLocal;
            }
        }
        return true;
    }

    /**
     * @see IMDFScopeHandler#runWithScopeStates(EnumSet, ICallable)
     */
    @Override
    public <T_Result, T_CallException extends Exception> T_Result runWithScopeStates(EnumSet<MDFScopeState> scopeStates,
                                                                                    ICallable<T_Result, T_CallException> callable) throws T_CallException {
        // Saves each requested flag before switching it off, runs the callable, then restores the
        // flags on both the normal and the exceptional path. For example, {DISABLED} saves true,
        // sets false, and after the call sets true again.
        Map<MDFScopeState, Boolean> oldStateValues = new HashMap<>();
        for (MDFScopeState scopeState : scopeStates) {
            switch (scopeState) {
                case DISABLED: {
                    oldStateValues.put(scopeState, _isScopeActiveThreadLocal.get());
                    _isScopeActiveThreadLocal.set(false);
                }
                break;
                case DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE: {
                    oldStateValues.put(scopeState, _isAddingNewArtifactsToScope.get());
                    _isAddingNewArtifactsToScope.set(false);
                }
                break;
                case DISABLED_IS_IN_SCOPE_BOUNDARY: {
                    // Created on first use; the same ThreadLocal object then serves all threads,
                    // each with its own value, TRUE initially.
                    if (_isBoundaryEnabledThreadLocal == null) {
                        _isBoundaryEnabledThreadLocal = new IsScopeEnabled();
                    }
                    oldStateValues.put(scopeState, _isBoundaryEnabledThreadLocal.get());
                    _isBoundaryEnabledThreadLocal.set(false);
                }
                break;
            }
        }
        T_Result result;
        try {
            result = callable.call();
        } catch (Throwable e) {
            for (MDFScopeState scopeState : scopeStates) {
                switch (scopeState) {
                    case DISABLED: {
                        _isScopeActiveThreadLocal.set(oldStateValues.get(scopeState));
                    }
                    break;
                    case DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE: {
                        _isAddingNewArtifactsToScope.set(oldStateValues.get(scopeState));
                    }
                    break;
                    case DISABLED_IS_IN_SCOPE_BOUNDARY: {
                        _isBoundaryEnabledThreadLocal.set(oldStateValues.get(scopeState));
                    }
                    break;
                }
            }
            // Rethrows the same object after an unchecked cast to the declared exception type.
            throw ( T_CallException ) e;
        }
        // Normal path: each flag gets back the value saved before the call.
        for (MDFScopeState scopeState : scopeStates) {
            switch (scopeState) {
                case DISABLED: {
                    _isScopeActiveThreadLocal.set(oldStateValues.get(scopeState));
                }
                break;
                case DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE: {
                    _isAddingNewArtifactsToScope.set(oldStateValues.get(scopeState));
                }
                break;
                case DISABLED_IS_IN_SCOPE_BOUNDARY: {
                    _isBoundaryEnabledThreadLocal.set(oldStateValues.get(scopeState));
                }
                break;
            }
        }

        return result;
    }

    /**
     * Gets the scope root objects of the active scope.
     *
     * @return the scope roots objects of the active scope
     */
    public Set<MDFScopeRoot> getActiveScopeRootObjects() {
        // Includes the temporary roots as well, because getScopeRoots merges both kinds.
        return getScopeRoots(getActiveScopeUUID());
    }

    /**
     * @see IMDFScopeHandler#getActiveScopeRootXmiids()
     */
    @Override
    public ActiveScopeRoots getActiveScopeRootXmiids() {
        // Built from the XMIIDs of permanent and temporary roots together.
        return ActiveScopeRoots.build(MDFScopeRoot.getXmiids(getActiveScopeRootObjects()));
    }

    /**
     * @see IMDFScopeHandler#getActiveScopeRootXmiids(boolean)
     */
    public Set<String> getActiveScopeRootXmiids(boolean includeTemporaries) {
        // Without an active scope this returns an empty mutable set; temporaries are added only
        // when requested.
        Set<String> result = new HashSet<>();
        IMDFScope mdfScope = getScopes().get(getActiveScopeUUID());
        if (mdfScope != null) {
            // The fresh set is replaced by the one built from the permanent roots, and temporaries
            // are then added into that set.
            result = MDFScopeRoot.getXmiids(mdfScope.getScopeElements());

            if (includeTemporaries) {
                result.addAll(mdfScope.getTemporaryScopeElementXmiids());
            }
        }

        return result;
    }

    /**
     * Gets all scope roots of the given scope, including the temporary ones.
     *
     * @return the set of scope roots; empty if there are no scope roots or no such scope
     */
    private Set<MDFScopeRoot> getScopeRoots(String scopeUUID) {
        // The permanent and temporary roots are merged, so a root present in both appears once.
        IMDFScope mdfScope = getScopes().get(scopeUUID);
        Set<MDFScopeRoot> result = new HashSet<>();
        if (mdfScope != null) {
            result.addAll(mdfScope.getScopeElements());
            result.addAll(mdfScope.getTemporaryScopeElements());
        }
        return result;
    }

    /**
     * @see IMDFScopeHandler#isArtifactRootOfAnyScope(String)
     */
    public boolean isArtifactRootOfAnyScope(String xmiid) {

        // Checks only each scope's permanent element XMIIDs, not temporary ones, and stops at the
        // first match.
        for (IMDFScope mdfScope : getScopes().values()) {
            if (mdfScope.getScopeElementXmiids()
                        .contains(xmiid))
                return true;
        }
        return false;
    }

    /**
     * @see IMDFScopeHandler#isArtifactRootOfActiveScope(String)
     */
    @Override
    public boolean isArtifactRootOfActiveScope(String xmiid) {
        // Covers both the permanent and temporary roots of the active scope; with no active scope
        // the set is empty and the result is false.
        Set<MDFScopeRoot> rootObjects = getActiveScopeRootObjects();
        return rootObjects.stream()
                          .anyMatch(rootObject -> rootObject.getXmiid()
                                                            .equals(xmiid));
    }

    /**
     * Drops all client listeners and unregisters the feature listener; the scopes map itself is
     * left as it is.
     */
    public void cleanup() {
        _scopeChangeListeners.clear();
        if (_featureListener != null) {
            _outermostPackage.removeMDFFeatureListener(_featureListener);
        }
    }

    /**
     * @see IMDFScopeHandler#activateScopeDefinitionMode()
     */
    public boolean activateScopeDefinitionMode() {
        // Always reports success and changes no state.
        return true;
    }

    /**
     * @see IMDFScopeHandler#deactivateScopeDefinitionMode()
     */
    public boolean deactivateScopeDefinitionMode() {
        return true;
    }

    /**
     * @see IMDFScopeHandler#isInScope(MDFObject)
     */
    public boolean isInScope(MDFObject mdfObject) {
        // With no active scope every object counts as in scope.
        if (isScopeActive()) {
            return getScopeStateProvider().isInScope(mdfObject);
        }
        return true;
    }

    /**
     * @see IMDFScopeHandler#isInScopeOrScopeBoundary(aquintos.mdf.AbstractMDFObjectProxy)
     */
    public boolean isInScopeOrScopeBoundary(AbstractMDFObjectProxy proxy) {
        if (isScopeActive()) {
            return getScopeStateProvider().isInScopeOrScopeBoundary(proxy);
        }
        return true;
    }

    /**
     * @see IMDFScopeHandler#isOutOfScopeNavigable(MDFObject)
     */
    public boolean isOutOfScopeNavigable(MDFObject mdfObject) {
        // With no active scope nothing counts as navigable out of scope.
        if (isScopeActive()) {
            return getScopeStateProvider().isOutOfScopeNavigable(mdfObject);
        }
        return false;
    }

    /**
     * @see IMDFScopeHandler#isInScopeBoundary(MDFObject)
     */
    public boolean isInScopeBoundary(MDFObject mdfObject) {
        // Also requires the boundary check to be enabled for this thread, so runWithScopeStates
        // with DISABLED_IS_IN_SCOPE_BOUNDARY makes this return false.
        if (isScopeActive() && isBoundaryEnabled()) {
            return getScopeStateProvider().isInScopeBoundary(mdfObject);
        }
        return false;
    }

    /** A thread-local implementation getting a <code>true</code> initial value. */
    protected static final class IsAddingNewArtifactsToScope extends ThreadLocal<Boolean> {

        @Override
        protected Boolean initialValue() {
            // Each thread starts out adding new artifacts to the active scope until told
            // otherwise.
            return Boolean.TRUE;
        }
    }

    /**
     * A thread-local implementation getting a <code>true</code> initial value.
     */
    protected static final class IsScopeEnabled extends ThreadLocal<Boolean> {

        @Override
        protected Boolean initialValue() {
            // Also used for the boundary flag, so each thread starts with both scope and boundary
            // enabled.
            return Boolean.TRUE;
        }
    }

}
