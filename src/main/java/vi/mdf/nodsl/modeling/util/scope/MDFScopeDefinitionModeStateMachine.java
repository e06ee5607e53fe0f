/*
 * Tracks whether scope definition mode is active for one outermost package and switches the
 * authority provider's whitelist-check mode to match. The static build methods create the
 * instance, and the constructor subscribes it to authorization changes when the provider can send
 * them; dispose removes that subscription. Activation and deactivation first register or
 * deregister an OSGi scope filter when dynamic load is on, then move the state between inactive
 * and active. Leaving the active state, and any WHITELISTCHECK authorization event, refreshes
 * authority management. If the bypassWhitelistCheck system property was true at construction,
 * activation and deactivation do nothing.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.log.Log;
import aquintos.mdf.scope.IMDFScopeDefinitionStateMachine;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.utilities.database.DynamicLoadInfo;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import aquintos.utilities.service.OSGiServiceUse;

import com.elredor.generalStore.model.authority.IAuthorityProvider;

import java.util.concurrent.atomic.AtomicReference;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.auth.api.events.AuthorizationChangeEventEnum;
import vi.auth.api.events.IAuthorizationChangeEvent;
import vi.auth.api.events.IAuthorizationsChangeEventHandler;
import vi.auth.api.events.IAuthorizationsChangeListener;
import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

public class MDFScopeDefinitionModeStateMachine implements IMDFScopeDefinitionStateMachine, IAuthorizationsChangeListener {
	/**
	 * Starts inactive and changes only in internalActivateScopeDefinitionMode and
	 * internalDeactivateScopeDefinitionMode.
	 */
	private AtomicReference<ScopeAuthorityEnum> _state = new AtomicReference<ScopeAuthorityEnum>(ScopeAuthorityEnum.SCOPE_DEFINITION_MODE_INACTIVE);

	private IInternalMDFOutermostPackage _outermostPackage = null;
	
	private boolean _isDynamicLoadActivated;
	
	/**
	 * Read once, at construction; Boolean.getBoolean is true only when the property's value is
	 * "true", ignoring case.
	 */
	private boolean _bypassStateMachine = Boolean.getBoolean("bypassWhitelistCheck"); //$NON-NLS-1$
	
	/**
	 * Holds the service fetched most recently; each register or deregister call fetches it again
	 * and overwrites this field.
	 */
	private IScopeFilter _scopeFilter;

	private MDFScopeDefinitionModeStateMachine(final MDFOutermostPackage outermostPackage, final boolean isDynamicLoadActivated) {
		// The package must implement IInternalMDFOutermostPackage, or this cast throws
		// ClassCastException.
		IInternalMDFOutermostPackage internalOutermost = (IInternalMDFOutermostPackage)outermostPackage;
		_outermostPackage = internalOutermost;
		_isDynamicLoadActivated = isDynamicLoadActivated;
		IAuthorityProvider<?, ?, ?> authorityProvider = _outermostPackage.getAuthorityProvider();
		// Providers that cannot send events get no listener, so this object then never refreshes
		// on WHITELISTCHECK events.
		if (authorityProvider instanceof IAuthorizationsChangeEventHandler) {
			((IAuthorizationsChangeEventHandler)authorityProvider).addAuthorizationsChangeListener(this);
		}
	}

	@Override
	public void activateScopeDefinitionMode() {
		if (_bypassStateMachine) {
			return; 
		}
		registerScopeFilter(); // unabhängig vom aktuellen Zustand
		ScopeAuthorityEnum scopeAuthorityEnum = _state.get();
		if (scopeAuthorityEnum.equals(ScopeAuthorityEnum.SCOPE_DEFINITION_MODE_ACTIVE)) {
			return;
		} else if (scopeAuthorityEnum.equals(ScopeAuthorityEnum.SCOPE_DEFINITION_MODE_INACTIVE)) {
			// The state has only these two values here, so activation runs only from inactive.
			internalActivateScopeDefinitionMode();
		}
	}

	private void internalActivateScopeDefinitionMode() {
		IMDFScopeHandler mdfScopeHandler = _outermostPackage.getMdfScopeHandler();
		boolean isScopeDefinitionModeCompliant = mdfScopeHandler.isScopeDefinitionModeWithoutActiveScopeCheck();
		boolean isScopelessDefinitionModeTest = DynamicLoadInfo.isScopelessDefinitionModeTest();
		// Unlike _bypassStateMachine, this reads the property again on each activation.
		boolean isBypassingWhitlistCheck = Boolean.getBoolean("bypassWhitelistCheck"); //$NON-NLS-1$
		Log.logInfoText("Activating scope definition mode: scopedefinitioncompliant " + // $NON-NLS-1$
		isScopeDefinitionModeCompliant + "; is scopeless test" + isScopelessDefinitionModeTest + //$NON-NLS-1$
				"; is bypassing " + isBypassingWhitlistCheck); //$NON-NLS-1$

		// Example: compliant true and bypass false gives active, and so does a running scopeless
		// test whatever the other two flags say. In all other cases the state stays inactive, so a
		// later activate call checks again.
		if ((isScopeDefinitionModeCompliant && isBypassingWhitlistCheck == false) || isScopelessDefinitionModeTest) {
			Log.printInfoText("Scope definition mode is active"); //$NON-NLS-1$
			_outermostPackage.getAuthorityProvider().setEnableWhitelistCheckMode(true);
			_state.set(ScopeAuthorityEnum.SCOPE_DEFINITION_MODE_ACTIVE);
		}
	}

	@Override
	public void deactivateScopeDefinitionMode() {
		if (_bypassStateMachine) {
			return;
		}
		deregisterScopeFilter(); // unabhängig vom aktuellen Zustand
		ScopeAuthorityEnum scopeAuthorityEnum = _state.get();
		if (scopeAuthorityEnum.equals(ScopeAuthorityEnum.SCOPE_DEFINITION_MODE_INACTIVE)) {
			return;
		}
		if (scopeAuthorityEnum.equals(ScopeAuthorityEnum.SCOPE_DEFINITION_MODE_ACTIVE)) {
			internalDeactivateScopeDefinitionMode();
			// Runs after whitelist checking is turned off, so the refreshed authority management
			// sees the inactive mode.
			invalidateRightsManagement();
		}

	}
	
	private void registerScopeFilter() {
		if (_isDynamicLoadActivated) {
			IScopeFilter scopeFilter = getScopeFilter();
			_outermostPackage.getAccessFilterProvider().registerFilter(scopeFilter);
		}
	}

	private void deregisterScopeFilter() {
		if (_isDynamicLoadActivated) {
			IScopeFilter scopeFilter = getScopeFilter();
			_outermostPackage.getAccessFilterProvider().deregisterFilter(scopeFilter);
		}
	}
	
	private IScopeFilter getScopeFilter() {
		// Try-with-resources closes the service use once the service has been read; the service
		// object stays in _scopeFilter.
		try (OSGiServiceUse<IScopeFilter> ref = new MandatoryOSGiServiceUse<IScopeFilter>(getClass(), IScopeFilter.class)) {
			_scopeFilter = ref.getService();
		}
		
		return _scopeFilter;
	}

	private void internalDeactivateScopeDefinitionMode() {
		Log.printInfoText("Scope definition mode is inactive"); //$NON-NLS-1$
		_outermostPackage.getAuthorityProvider().setEnableWhitelistCheckMode(false);
		_state.set(ScopeAuthorityEnum.SCOPE_DEFINITION_MODE_INACTIVE);
	}
	
	@Override
	public void receiveAuthorizationsChangedEvent(IAuthorizationChangeEvent event) {
		// Authorization events of any other type are ignored.
		if (AuthorizationChangeEventEnum.WHITELISTCHECK == event.getType()) {
			invalidateRightsManagement();			
		}
	}
	
	/**
	 * Synchronized, so refreshes from events and from deactivation on this instance run one at a
	 * time.
	 */
	private synchronized void invalidateRightsManagement() {
		_outermostPackage.refreshAuthorityManagement();
	}

	@Override
	public void dispose() {
		// Guards against a null package or provider, so dispose does not fail on either.
		if (_outermostPackage != null && _outermostPackage.getAuthorityProvider() != null) {
			IAuthorityProvider<?, ?, ?> authorityProvider = _outermostPackage.getAuthorityProvider();
			if (authorityProvider instanceof IAuthorizationsChangeEventHandler) {
				((IAuthorizationsChangeEventHandler)authorityProvider).removeAuthorizationsChangeListener(this);
			}
		}
	}
	
	public static MDFScopeDefinitionModeStateMachine build(final MDFOutermostPackage outermostPackage) {
		// Takes the dynamic-load flag from the package database's support knowledge.
		return build(outermostPackage, outermostPackage.getDB().getDatabaseSupportKnowledge().isDynamicLoadActivated());
	}
	
	public static MDFScopeDefinitionModeStateMachine build(final MDFOutermostPackage outermostPackage, final boolean isDynamicLoadActivated) {
		MDFScopeDefinitionModeStateMachine result = new MDFScopeDefinitionModeStateMachine(outermostPackage, isDynamicLoadActivated); 
		return result;
	}


}
