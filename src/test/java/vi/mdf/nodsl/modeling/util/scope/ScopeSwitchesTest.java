/*
 * Tests the client scope handler of an edit model: switching the scope off and back on, in nested
 * blocks and around callables; setting scope states for the length of a callable; the scope
 * definition mode with the scope filter it installs; and the initial scope content supplied by a
 * provider registered in the host. Each test instance builds a fresh model and registers an unload
 * strategy for its package. The after-each hook unregisters every registration collected in the
 * list and resets the force-load-entire-scope hint, so services and the hint set by one test do
 * not carry over to the next.
 */
package vi.mdf.nodsl.modeling.util.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.dblayer.IUnloadStrategy;
import aquintos.mdf.dblayer.StrategyHint;
import aquintos.mdf.scope.IDefaultScopeDefinitionProvider;
import aquintos.mdf.scope.MDFScopeRoot;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import standin.EditModel;
import standin.Host;
import standin.HostExtension;
import standin.MemDynamicLoad;
import standin.ShopModel;

/** Switching the scope off and on, the scope definition mode and the initial scope content. */
@ExtendWith(HostExtension.class)
class ScopeSwitchesTest {
	private final EditModel m = new EditModel();
	/**
	 * The tests call members of the client handler, so the package's handler is cast to that type;
	 * a package holding another handler type would throw ClassCastException here.
	 */
	private final MDFClientScopeHandler handler = (MDFClientScopeHandler) m.pkg.getMdfScopeHandler();
	/**
	 * The list is mutable so that tests can append their own host registrations, which the
	 * after-each hook then unregisters together with the unload strategy.
	 */
	private final List<ServiceRegistration<?>> registrations = new ArrayList<>(
			List.of(Host.register(IUnloadStrategy.class, new MemDynamicLoad(m.pkg))));

	@AfterEach
	void unregister() {
		registrations.forEach(ServiceRegistration::unregister);
		// The hint is static state, and definitionModeRegistersTheScopeFilter sets it to true, so
		// it must be reset after every test.
		StrategyHint.setForceLoadEntireScope(false);
	}

	/**
	 * Creates scope s1 rooted only at i1 and activates it. After this call i2 lies outside the
	 * scope, and the tests use it as the probe element.
	 */
	private void activateScopeOfI1() {
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.i1), false));
		handler.activateScope("s1");
	}

	@Test
	void scopeSwitchedOffWhileTheCallableRuns() throws Exception {
		activateScopeOfI1();
		// The blocks nest. Disabling puts every element in scope, an inner enabled block filters
		// again, and closing each block restores the state that held before it opened.
		try (MDFAutoCloseable disabled = handler.execWithDisabledScope()) {
			assertTrue(handler.isInScope(m.i2));
			try (MDFAutoCloseable enabled = handler.execWithEnabledScope()) {
				assertFalse(handler.isInScope(m.i2));
			}
			assertTrue(handler.isInScope(m.i2));
		}
		assertFalse(handler.isInScope(m.i2));
		List<Boolean> seen = new ArrayList<>();
		// Both calls see i2 in scope inside the action, the first through the list and the second
		// through the returned value. Outside the calls, i2 is out of scope again.
		handler.runScopeDisabled(() -> seen.add(handler.isInScope(m.i2)));
		assertTrue(handler.runScopeDisabled(() -> handler.isInScope(m.i2)));
		assertEquals(List.of(true), seen);
	}

	@Test
	void scopeStatesSetWhileTheCallableRuns() {
		// The tag reference from i1 to c1 is what puts c1 on the scope boundary once the scope of
		// i1 is active.
		m.i1.refAddToReference("tags", m.c1);
		activateScopeOfI1();
		// With every scope state set, the callable sees i2 in scope, c1 off the boundary and
		// adding of new artifacts switched off. Its result is returned unchanged.
		List<Boolean> seen = handler.runWithScopeStates(EnumSet.allOf(MDFScopeState.class),
				() -> List.of(handler.isInScope(m.i2), handler.isInScopeBoundary(m.c1), handler.isAddingNewArtifactsToScope()));
		assertEquals(List.of(true, false, false), seen);
		// An exception thrown by the callable propagates to the caller. The next assertion shows
		// that the states are restored all the same.
		assertThrows(IllegalStateException.class, () -> handler.runWithScopeStates(EnumSet.allOf(MDFScopeState.class), () -> {
			throw new IllegalStateException();
		}));
		assertEquals(List.of(false, true, true),
				List.of(handler.isInScope(m.i2), handler.isInScopeBoundary(m.c1), handler.isAddingNewArtifactsToScope()));

		// new artifacts join the active scope unless that is switched off
		assertTrue(handler.isInScope(m.create("Shop", "added")));
		// Inside the block a newly created artifact does not join the active scope. Closing the
		// block turns adding back on.
		try (MDFAutoCloseable notAdding = handler.execWithDisabledAddNewArtifactsToScope()) {
			assertFalse(handler.isInScope(m.create("Shop", "not added")));
		}
		assertTrue(handler.isAddingNewArtifactsToScope());
	}

	@Test
	void definitionModeRegistersTheScopeFilter() {
		// Both database switches are set before any mode check. With the force-load hint off the
		// handler reports no definition mode, and with the hint on it reports definition mode.
		m.pkg.getDB().setDynamicLoadActivated(true);
		m.pkg.getDB().setPartialModelSupportActivated(true);
		assertFalse(handler.isScopeDefinitionMode());
		StrategyHint.setForceLoadEntireScope(true);
		assertTrue(handler.isScopeDefinitionMode());
		List<Boolean> whitelistCheck = new ArrayList<>();
		// Records each authority-provider call. One activation and one deactivation should leave
		// exactly true, then false.
		m.pkg.setAuthorityProvider(whitelistCheck::add);
		MDFScopeConfiguration configuration = new MDFScopeConfiguration();
		// The default configuration allows the definition mode, but while no scope filter is
		// registered in the host, activation throws IllegalStateException.
		handler.configure(configuration);
		// no scope filter in the host
		assertThrows(IllegalStateException.class, handler::activateScopeDefinitionMode);

		// A filter with no overrides is enough, because the test only checks its identity against
		// the package's access filters.
		IScopeFilter filter = new IScopeFilter() {
		};
		registrations.add(Host.register(IScopeFilter.class, filter));
		// Activation installs exactly this filter as the package's only access filter, and
		// deactivation removes it again.
		assertTrue(handler.activateScopeDefinitionMode());
		assertEquals(List.of(filter), List.copyOf(m.pkg.getAccessFilters()));
		assertTrue(handler.deactivateScopeDefinitionMode());
		assertTrue(m.pkg.getAccessFilters().isEmpty());
		assertEquals(List.of(true, false), whitelistCheck);

		// With the definition mode turned off in the configuration, activation returns false and
		// installs no filter, even though a filter service is registered.
		configuration.setScopeDefinitionMode(false);
		handler.configure(configuration);
		assertFalse(handler.activateScopeDefinitionMode());
		assertTrue(m.pkg.getAccessFilters().isEmpty());
	}

	@Test
	void initialScopeContentStaysInTheScope() {
		// The provider gives the XMI id of the package root as the default scope definition and a
		// warning status for the model check.
		IDefaultScopeDefinitionProvider provider = new IDefaultScopeDefinitionProvider() {
			@Override
			public Set<String> getDefaultScopeDefinition(MDFOutermostPackage outermostPackage) {
				return Set.of(outermostPackage.getRoot().getXMIID());
			}

			@Override
			public IStatus checkModelForScope() {
				return new Status(IStatus.WARNING, "test", "no scope root");
			}
		};
		registrations.add(Host.register(IDefaultScopeDefinitionProvider.class, provider));
		// The helper answers from the registered provider. The root of this model is the shop, so
		// the shop's id is expected.
		assertEquals(Set.of(m.shop.getXMIID()), InitialScopeContentHelper.getInitialScopeXMIIDs(m.pkg));
		assertEquals(IStatus.WARNING, InitialScopeContentHelper.checkModelForScope().getSeverity());
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.shop, m.i1), false));
		handler.activateScope("s1");
		// Removing both roots leaves the shop, as initial scope content, as the only element in
		// the active scope, and i2 still counts as in scope.
		handler.removeFromScope(List.of(m.shop, m.i1), new NullProgressMonitor());
		assertEquals(Set.of("shop"), ShopModel.names(handler.getElementsInActiveScope()));
		assertTrue(handler.isInScope(m.i2));
	}
}
