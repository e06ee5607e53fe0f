/*
 * Keeps a registry of scopes keyed by UUID, tracks which one is active, and switches the model
 * held by the outermost package between them. Activation runs in a fixed order: it sends
 * pre-deactivate for the old scope and clears every object's scope flag along with the old scope's
 * temporary elements. It then makes the new scope active, leaves scope definition mode, unloads
 * and loads artifacts through an OSGi unload strategy, sets scope flags and announces the
 * activation. A cancellation, or a load status of warning or worse, rolls back through
 * deactivateScope. Undo is suspended during activation, and listeners get each event through
 * SafeRunner.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.log.Log;
import aquintos.mdf.dblayer.IUnloadStrategy;
import aquintos.mdf.dblayer.StrategyHint;
import aquintos.mdf.scope.IMDFClientScopeHandler;
import aquintos.mdf.scope.IMDFPredefinedScope;
import aquintos.mdf.scope.IMDFScope;
import aquintos.mdf.scope.IMDFScopeChangeListener;
import aquintos.mdf.scope.IMDFScopeConfiguration;
import aquintos.mdf.scope.IMDFScopeDefinitionStateMachine;
import aquintos.mdf.scope.IScopeDefinition;
import aquintos.mdf.scope.MDFScopeChangeEvent;
import aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType;
import aquintos.mdf.scope.MDFScopeRoot;
import aquintos.mdf.scope.state.IScopeStateProvider;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import aquintos.utilities.status.StatusException;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.ModelUtil;
import vi.mdf.nodsl.modeling.util.scope.state.FlagScopeStateProvider;
import vi.status.nodsl.base.IResultStatus;

public class MDFClientScopeHandler extends AbstractMDFScopeHandler implements Cloneable, IMDFClientScopeHandler {
	/**
	 * Map scope UUID -> scope of all scopes
	 */
	private HashMap<String, IMDFScope> _scopes = new HashMap<>();

	/**
	 * Currently active scope.
	 */
	private IMDFScope _activeScope;

	/**
	 * XMI ids of the scope elements recorded at the last successful activation; null until
	 * setLastActiveScopeXMIIDs is first called.
	 */
	private Collection<String> _lastActiveScopeRootXmiids;

	/**
	 * Changed only by the closeable from execWithDisabledScopeForAllThreads; while true,
	 * isScopeActive reports false on every thread whatever the per-thread flag says.
	 */
	private boolean _isScopeDisabledForAllThreads;

	/**
	 * Built by configure only when the configuration supports scope definition mode; configure and
	 * cleanup dispose it and set it back to null.
	 */
	private IMDFScopeDefinitionStateMachine _scopeDefinitionMode = null;

	private IMDFScopeConfiguration _scopeConfiguration;

	/**
	 * One instance for the handler's whole lifetime, handed out by getScopeStateProvider.
	 */
	private IScopeStateProvider _scopeStateProvider = new FlagScopeStateProvider();

	public MDFClientScopeHandler(IInternalMDFOutermostPackage outermostPackage) {
		super(outermostPackage);
	}

	/**
	 * Acts only on the active scope and passes true so that scope also updates the scope flags;
	 * does nothing when no scope is active.
	 */
	public void removeFromScope(Collection<Object> scopeRootObjects, IProgressMonitor monitor) {
		if (_activeScope != null) {
			_activeScope.removeFromScope(this, scopeRootObjects, true, monitor);
		}
	}

	/**
	 * A null or unregistered UUID is ignored without error.
	 */
	public void removeFromScope(Collection<Object> scopeRootObject, String scopeUUID, IProgressMonitor monitor) {
		if (scopeUUID != null) {
			IMDFScope scope = _scopes.get(scopeUUID);
			if (scope != null) {
				// If it yet is active aware the scope flags
				scope.removeFromScope(this, scopeRootObject, _activeScope == scope, monitor);
			}
		}
	}

	/**
	 * The flag reset runs with dynamic loading and authority management disabled, and
	 * try-with-resources restores both before the temporary elements are cleared.
	 */
	private void internalDeactivateScope() {
		IInternalMDFOutermostPackage outermostPackageImpl = getOutermostPackage();
		try (MDFAutoCloseable dynamicLoadDisabled = outermostPackageImpl.execWithDynamicLoadDisabled();
				MDFAutoCloseable authorityDisabled = outermostPackageImpl.execWithAuthorityManagementDisabled()) {
			// Deactivates all scope flags
			outermostPackageImpl.internalDeactivateScopeFlagForAllObjects();
		}

		// This clears the temporary elements of whatever _activeScope is at call time; in
		// activateScope that is still the previous scope.
		removeTemporaryScopeElements();
	}

	@Override
	public void setLastActiveScopeXMIIDs(Set<String> scopeRootXmiids) {
		_lastActiveScopeRootXmiids = scopeRootXmiids;
	}

	public Collection<String> getLastActiveScopeXMIIDs() {
		return Collections
				.unmodifiableCollection(_lastActiveScopeRootXmiids == null ? Collections.emptyList() : 
					_lastActiveScopeRootXmiids);
	}

	@Override
	public Collection<String> getRootsOfLastActiveScope() {
		// Unlike getLastActiveScopeXMIIDs, this returns the stored set itself and can return null.
		return _lastActiveScopeRootXmiids;
	}

	@Override
	public IStatus activateScope(String scopeUUID, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		if (scopeUUID == null) {
			deactivateActiveScope(monitor);
		} else {
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			// Captured before anything changes, so the old scope can still receive pre-deactivate
			// and be passed to loadScope for the unload step.
			IMDFScope lastActiveScope = _activeScope;
			// Undo stays off for the whole switch; finally restores the earlier setting whether
			// activation succeeded, was canceled or threw.
			boolean isUndoable = disableUndo();
			try {
				verifyCanceled(subMonitor);

				ModelUtil.checkModelIntegrityIfEnabled(getOutermostPackage());

				subMonitor.beginTask(Messages.getString("MDFClientScopeHandler.activateScope"), 10); //$NON-NLS-1$
				long offset = System.currentTimeMillis();
				// Looked up before anything is deactivated, so an unknown UUID throws
				// MDFRuntimeException out of this method and leaves the current scope active.
				IMDFScope mdfScope = getScopeByUUID(scopeUUID);
				// Sends only the pre-deactivate event for the old scope, and only if one was
				// active; no deactivated event follows on this path.
				fireScopeDeactivated(lastActiveScope);
				internalDeactivateScope();
				subMonitor.worked(10);
				verifyCanceled(subMonitor);
				// Following must be set before loadScope,
				// as loading works on the active scope
				_activeScope = mdfScope;
				// Deactivate the scope definition mode if currently active
				deactivateScopeDefinitionMode();
				// A load result of warning severity or higher comes back as a StatusException and
				// is handled by the catch below.
				Set<MDFScopeRoot> scopeRootsLoaded = loadScope(lastActiveScope, subMonitor.split(70));
				// Have to set scope flags on loaded objects and scope elements from config
				setScopeFlags(subMonitor.split(20), mdfScope, scopeRootsLoaded);
				fireScopeActivated(scopeUUID);
				// Records the new scope's element ids so getLastActiveScopeXMIIDs reflects this
				// activation.
				setLastActiveScopeXMIIDs(_activeScope.getScopeElementXmiids());

				Log.printInfoText(
					"Activate scope ''{0}'' with UUID ''{1}'', root elements: {2}", //$NON-NLS-1$
					mdfScope.getName(),
					mdfScope.getScopeUUID(),
					mdfScope.getScopeElementXmiids());
				Log.printInfoText("Scope activation duration: {0}ms", System.currentTimeMillis() - offset); //$NON-NLS-1$

			} catch (OperationCanceledException e) {
				// Rollback: if the monitor was canceled before the switch, deactivateScope
				// deactivates the previous scope, and otherwise the newly set one.
				deactivateScope(subMonitor);
				status = new Status(IStatus.CANCEL, "vi.mdf.nodsl.modeling.legacy.util", //$NON-NLS-1$
						Messages.getString("MDFClientScopeHandler.activateScopeCanceled")); //$NON-NLS-1$
			} catch (StatusException e) {
				// A StatusException carrying CANCEL gets the same cancel message as a canceled
				// monitor; any other status, for example a WARNING from loadScope, is returned as
				// is.
				if (e.getStatus() != null && e.getStatus().getSeverity() == IStatus.CANCEL) {
					status = new Status(IStatus.CANCEL, "vi.mdf.nodsl.modeling.legacy.util", //$NON-NLS-1$
						Messages.getString("MDFClientScopeHandler.activateScopeCanceled")); //$NON-NLS-1$
				} else {
					status = e.getStatus();
				}
				deactivateScope(subMonitor);
			} finally {
				subMonitor.done();
				resetUndoable(isUndoable);
			}
		}

		return status;
	}

	private void resetUndoable(boolean isUndoable) {
		getOutermostPackage().setUndoable(isUndoable);
	}

	/**
	 * Returns the previous setting so resetUndoable can restore it; when undo was already off it
	 * is left untouched.
	 */
	private boolean disableUndo() {
		boolean isUndoable = getOutermostPackage().isUndoable();
		if (isUndoable) {
			getOutermostPackage().setUndoable(false);
		}
		return isUndoable;
	}

	private IMDFScope getScopeByUUID(String scopeUUID) {
		IMDFScope mdfScope = getScopes().get(scopeUUID);
		if (mdfScope == null) {
			throw new MDFRuntimeException(
				MessageFormat.format("There is no scope with UUID {0} defined", scopeUUID));
		}
		return mdfScope;
	}

	/**
	 * Requires _activeScope to be the target scope already. The unload strategy is a mandatory
	 * OSGi service held only for the try block, and the active scope uses it to unload the
	 * previous scope's artifacts and load its own. SCOPE_LOADED is sent before the final cancel
	 * check, so listeners can see a load that then ends in cancellation.
	 */
	private Set<MDFScopeRoot> loadScope(IMDFScope lastActiveScope, IProgressMonitor monitor)
		throws StatusException {

		ModelUtil.checkModelIntegrityIfEnabled(getOutermostPackage());
		try (IShortTermedServiceUse<IUnloadStrategy> serviceUse = new MandatoryOSGiServiceUse<>(getClass(),
				IUnloadStrategy.class)) {
			IUnloadStrategy unloadStrategy = serviceUse.getService();
			IResultStatus<Set<MDFScopeRoot>> resultStatus = _activeScope.unloadAndLoadScopeArtifacts(unloadStrategy, this,
				lastActiveScope, monitor);
			// IStatus severities are OK 0, INFO 1, WARNING 2, ERROR 4, CANCEL 8; an INFO result
			// passes, while WARNING (2 >= 2), ERROR and CANCEL all throw.
			if (resultStatus.getSeverity() >= IStatus.WARNING) {
				// The caller rolls back the scope activation when this exception is thrown.
				throw new StatusException(resultStatus);
			}
			fireScopeLoaded(_activeScope.getScopeUUID());
			verifyCanceled(monitor);
			return resultStatus.getResult();
		}
	}

	/**
	 * The set to flag, either all scope elements or only the roots just loaded, is chosen by
	 * getScopeRootsToInit.
	 */
	private void setScopeFlags(IProgressMonitor monitor, IMDFScope mdfScope, Set<MDFScopeRoot> scopeRootsLoaded) {
		ModelUtil.checkModelIntegrityIfEnabled(getOutermostPackage());
		monitor.subTask(Messages.getString("MDFClientScopeHandler.activateScope"));
		mdfScope.setScopeFlags(getScopeRootsToInit(mdfScope, scopeRootsLoaded), null);
		monitor.worked(1);
	}

	/**
	 * Every call site lies on the activateScope path, which catches this exception and rolls back.
	 */
	private void verifyCanceled(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	private void fireScopeDeactivated(IMDFScope lastActiveScope) {
		if (lastActiveScope != null) {
			firePreScopeDeactivated(lastActiveScope.getScopeUUID());
		}
	}

	private Set<MDFScopeRoot> getScopeRootsToInit(IMDFScope mdfScope, Set<MDFScopeRoot> scopeRootsToLoad) {
		// Dynamic load not activated, scope flags must be set on all scope elements
		// before activation
		if (!getOutermostPackage().getDB().getDatabaseSupportKnowledge().isDynamicLoadActivated()) {
			return mdfScope.getScopeElements();
		} else {
			// With dynamic load on, only the roots that loadScope reported get flagged.
			return scopeRootsToLoad;
		}
	}

	@Override
	public IStatus deactivateActiveScope(IProgressMonitor monitor) {
		return deactivateScope(monitor);
	}

	/**
	 * Does nothing and returns OK when no scope is active. Otherwise _activeScope is cleared
	 * before the flags are reset, so isScopeActive already reports false while the reset runs. The
	 * deactivated event follows only after definition mode has been re-entered.
	 */
	private IStatus deactivateScope(IProgressMonitor monitor) {
		if (_activeScope != null) {
			monitor.beginTask(Messages.getString("MDFClientScopeHandler.deactivateScope"), 3); //$NON-NLS-1$
			String activeScopeUUID = _activeScope.getScopeUUID();
			firePreScopeDeactivated(activeScopeUUID);

			Log.printInfoText("Deactivate scope ''{0}'' with UUID ''{1}''", //$NON-NLS-1$
				_activeScope.getName(),
				_activeScope.getScopeUUID());

			_activeScope = null;
			monitor.worked(1);
			internalDeactivateScope();
			activateScopeDefinitionMode();
			monitor.worked(2);
			fireScopeDeactivated(activeScopeUUID);
			ModelUtil.checkModelIntegrityIfEnabled(getOutermostPackage());
		}
		return Status.OK_STATUS;
	}

	private void fireScopeActivated(String scopeUUID) {
		MDFScopeChangeEvent activateEvent = new MDFScopeChangeEvent(
			scopeUUID,
			MDFScopeChangeEventType.SCOPE_ACTIVATED,
			null,
			getOutermostPackage());
		fireScopeChangeEvent(activateEvent);
	}

	private void fireScopeDeactivated(String activeScopeUUID) {
		MDFScopeChangeEvent scopeChangeEvent = new MDFScopeChangeEvent(
			activeScopeUUID,
			MDFScopeChangeEventType.SCOPE_DEACTIVATED,
			null,
			getOutermostPackage());
		fireScopeChangeEvent(scopeChangeEvent);
	}

	private void firePreScopeDeactivated(String activeScopeUUID) {
		MDFScopeChangeEvent deactivateEvent = new MDFScopeChangeEvent(
			activeScopeUUID,
			MDFScopeChangeEventType.SCOPE_PRE_DEACTIVATE,
			null,
			getOutermostPackage());
		fireScopeChangeEvent(deactivateEvent);
	}

	@Override
	public void fireScopeChangeEvent(final MDFScopeChangeEvent scopeChangeEvent) {
		// Iterates over a copy, so a listener may add or remove listeners while handling the
		// event; SafeRunner logs a listener's exception and moves on to the next listener.
		for (final IMDFScopeChangeListener listener : new ArrayList<>(getScopeChangeListeners())) {
			SafeRunner.run(new ISafeRunnable() {
				public void run() throws Exception {
					listener.scopeChanged(scopeChangeEvent);
				}

				public void handleException(Throwable exception) {
					Log.logException("Error in fireScopeChangeEvent: event type={0}", exception, //$NON-NLS-1$
							scopeChangeEvent.getScopeChangeEventType());
				}
			});
		}
	}

	@Override
	public boolean isScopeActive() {
		if (_isScopeDisabledForAllThreads) {
			return false;
		}
		if (_activeScope != null) {
			if (_isScopeActiveThreadLocal.get()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isScopeDefinitionMode() {
		if (isScopeDefinitionModeWithoutActiveScopeCheck() && _activeScope == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isScopeDefinitionModeWithoutActiveScopeCheck() {
		boolean isDynamicLoadActive = getOutermostPackage().getDB().getDatabaseSupportKnowledge()
				.isPartialModelSupportActivated();
		boolean forceLoadEntireScope = StrategyHint.isForceLoadEntireScope();
		if (isDynamicLoadActive && forceLoadEntireScope) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The instance initializer sets the flag when the closeable is created, and close puts back
	 * the saved value, so nested uses unwind correctly when closed in reverse order.
	 */
	public MDFAutoCloseable execWithDisabledScopeForAllThreads() {
		return new MDFAutoCloseable() {
			private Boolean _oldState;

			{
				_oldState = _isScopeDisabledForAllThreads;
				_isScopeDisabledForAllThreads = true;
			}

			@Override
			public void close() {
				_isScopeDisabledForAllThreads = _oldState;
			}
		};
	}

	@Override
	public Map<String, IMDFScope> getScopes() {
		return _scopes;
	}

	public IMDFScope getScope(String scopeUUID) {
		return _scopes.get(scopeUUID);
	}

	@Override
	public String getActiveScopeUUID() {
		if (_activeScope != null) {
			return _activeScope.getScopeUUID();
		}
		return null;
	}

	public String getActiveScopeName() {
		if (_activeScope != null) {
			return _activeScope.getName();
		}
		return null;
	}

	/**
	 * Applies the same old-to-new XMI id mapping to every registered scope, active or not.
	 */
	public void updateChangedXMIIDs(Map<String, String> changedXMIIDs) {
		for (IMDFScope scope : _scopes.values()) {
			scope.replaceXmiids(changedXMIIDs);
		}
	}

	/**
	 * Any existing state machine is disposed first, so reconfiguring never leaves two. A new one
	 * is built only if the new configuration supports definition mode. A null configuration throws
	 * NullPointerException after the old machine is already gone.
	 */
	public void configure(IMDFScopeConfiguration scopeConfiguration) {
		if (this._scopeDefinitionMode != null) {
			this._scopeDefinitionMode.dispose();
			this._scopeDefinitionMode = null;
		}
		this._scopeConfiguration = scopeConfiguration;
		if (scopeConfiguration.hasScopeDefinitionModeSupport()) {
			this._scopeDefinitionMode = MDFScopeDefinitionModeStateMachine.build(getOutermostPackage());
		}
	}

	@Override
	public boolean activateScopeDefinitionMode() {
		if (_scopeConfiguration != null && _scopeConfiguration.hasScopeDefinitionModeSupport()) {
			if (_scopeDefinitionMode == null) {
				Log.errorMessage(
						"Missing scope definition mode state machine.");  //$NON-NLS-1$	
				return false;
			}
			_scopeDefinitionMode.activateScopeDefinitionMode();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean deactivateScopeDefinitionMode() {
		if (_scopeConfiguration != null && _scopeConfiguration.hasScopeDefinitionModeSupport()) {
			if (_scopeDefinitionMode == null) {
				Log.errorMessage(
						"Missing scope definition mode state machine."); //$NON-NLS-1$
				return false;
			}
			_scopeDefinitionMode.deactivateScopeDefinitionMode();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void cleanup() {
		if (this._scopeDefinitionMode != null) {
			this._scopeConfiguration = null;
			this._scopeDefinitionMode.dispose();
			this._scopeDefinitionMode = null;
		}
		super.cleanup();
	}

	@Override
	public void fireScopeLoaded(String activeScopeUUID) {
		MDFScopeChangeEvent scopeEvent = new MDFScopeChangeEvent(activeScopeUUID,
				MDFScopeChangeEventType.SCOPE_LOADED, null, getOutermostPackage());
		fireScopeChangeEvent(scopeEvent);
	}

	/**
	 * Collects, through MDFObjectUtil.executeForEachChild, the children of each element in the
	 * active scope that report themselves in the scope boundary. A child reached from two elements
	 * is added twice. With no active scope the UUID is null, and HashMap.get(null) yields the
	 * empty result.
	 */
	public Collection<MDFObject> getScopeBoundaries() {
		List<MDFObject> boundaries = new ArrayList<>();
		IMDFScope scope = getScope(getActiveScopeUUID());
		if (scope != null) {
			Collection<MDFObject> elementsInActiveScope = getElementsInActiveScope();
			for (MDFObject mdfObject : elementsInActiveScope) {
				MDFObjectUtil.executeForEachChild(mdfObject, child -> {
					if (child.mdfIsInScopeBoundary()) {
						boundaries.add(child);
					}
				});
			}
			return boundaries;
		} else {
			return boundaries;
		}
	}

	/**
	 * An unregistered UUID throws; a scope that is not predefined is left unchanged and OK is
	 * returned.
	 */
	public IStatus updatePredifinedScope(String scopeUUID, IScopeDefinition scopeDefinition,
			boolean isActiveScope, IProgressMonitor monitor) {
		IMDFScope scope = getScopeAndCheck(scopeUUID);
		if (scope.isPredefined()) {
			IMDFPredefinedScope predefinedScope = (IMDFPredefinedScope) scope;
			return predefinedScope.updateScope(this, scopeDefinition, isActiveScope, monitor);
		} else {
			return Status.OK_STATUS;
		}
	}

	private IMDFScope getScopeAndCheck(String scopeUUID) {
		IMDFScope scope = getScopes().get(scopeUUID);
		if (scope == null) {
			throw new MDFRuntimeException(
					String.format("Scope with id %s not registered", scopeUUID)); //$NON-NLS-1$
		} else {
			return scope;
		}
	}

	@Override
	public IStatus addToActiveScope(Collection<? extends MDFObject> scopeRootObjects, boolean addToTemporaryScope,boolean loadObjects, IProgressMonitor progressMonitor) {
		if (this._activeScope != null) {
			Set<MDFScopeRoot> scopeRootsOfArtifacts = MDFScopeRoot.create(scopeRootObjects, addToTemporaryScope);
			return addToScope(scopeRootsOfArtifacts, loadObjects, _activeScope.getScopeUUID(), progressMonitor);
		} else {
			throw new MDFRuntimeException("There is no active scope set!"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Targets any registered scope by UUID, never loads objects and discards the returned status.
	 */
	public void addToScope(Collection<? extends MDFObject> scopeRootObjects, boolean addToTemporaryScope,String scopeUUID) {
		Set<MDFScopeRoot> scopeRootsOfArtifacts = MDFScopeRoot.create(scopeRootObjects, addToTemporaryScope);
		addToScope(scopeRootsOfArtifacts, false, scopeUUID, new NullProgressMonitor());
	}

	/**
	 * Objects are always loaded on this path.
	 */
	public IStatus addToActiveScope(Set<MDFScopeRoot> xmiidUuids, IProgressMonitor monitor) {
		if (this._activeScope != null) {
			return addToScope(xmiidUuids, true, _activeScope.getScopeUUID(), monitor);
		} else {
			throw new MDFRuntimeException("There is no active scope set!"); //$NON-NLS-1$
		}
	}

	/**
	 * The scope is told it is active only when it is the current _activeScope; an unknown UUID
	 * throws MDFRuntimeException.
	 */
	private IStatus addToScope(Set<MDFScopeRoot> scopeRootObjects, boolean loadObjects, String scopeUUID, 
			IProgressMonitor monitor) {
		IMDFScope scope = _scopes.get(scopeUUID);
		if (scope != null) {
			return scope.addToScope(scopeRootObjects, _activeScope == scope, loadObjects, monitor);
		} else {
			throw new MDFRuntimeException(MessageFormat.format("Scope with UUID {0} not found.", scopeUUID)); //$NON-NLS-1$
		}
	}
	
	@Override 
	public IScopeStateProvider getScopeStateProvider() {
		return _scopeStateProvider;
	}

	/**
	 * Clears the collection in place; a null collection is skipped.
	 */
	private void removeTemporaryScopeElements() {
		if (_activeScope != null && _activeScope.getTemporaryScopeElements() != null) {
			_activeScope.getTemporaryScopeElements().clear();
		}
	}
}
