/*
 * Tests MDFClientScopeHandler taken from the package of a fresh EditModel. Scopes are created from
 * roots or from an IScopeDefinition, then activated, deactivated and switched, and roots are added
 * and removed. Each test instance registers a MemDynamicLoad as the IUnloadStrategy service in the
 * host, and AfterEach unregisters it. The listener records event types in arrival order, so the
 * tests compare exact event sequences. Definition is a scope definition with a fixed list of XMI
 * ids.
 */
package vi.mdf.nodsl.modeling.util.scope;

import static aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType.ARTIFACTS_ADDED;
import static aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType.ARTIFACTS_REMOVED;
import static aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType.SCOPE_ACTIVATED;
import static aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType.SCOPE_DEACTIVATED;
import static aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType.SCOPE_LOADED;
import static aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType.SCOPE_PRE_DEACTIVATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.dblayer.IUnloadStrategy;
import aquintos.mdf.scope.IScopeDefinition;
import aquintos.mdf.scope.MDFScopeChangeEvent;
import aquintos.mdf.scope.MDFScopeChangeEvent.MDFScopeChangeEventType;
import aquintos.mdf.scope.MDFScopeRoot;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFObject;
import standin.EditModel;
import standin.Host;
import standin.HostExtension;
import standin.MemDynamicLoad;
import standin.ShopModel;

/** Client scopes: create, activate, add and remove roots, predefined scopes, scope change events, loading. */
@ExtendWith(HostExtension.class)
class ClientScopeTest {
	private final EditModel m = new EditModel();
	/**
	 * The cast holds because this package's scope handler is the client scope handler.
	 */
	private final MDFClientScopeHandler handler = (MDFClientScopeHandler) m.pkg.getMdfScopeHandler();
	private final MemDynamicLoad load = new MemDynamicLoad(m.pkg);
	/**
	 * Registered anew for every test instance and removed after each test, so registrations do not
	 * pile up between tests.
	 */
	private final ServiceRegistration<IUnloadStrategy> unload = Host.register(IUnloadStrategy.class, load);
	private final List<MDFScopeChangeEventType> events = new ArrayList<>();
	/**
	 * Keeps only the type of each event, in the order the events arrive.
	 */
	private final AbstractMDFScopeChangeListener listener = new AbstractMDFScopeChangeListener() {
		@Override
		public void scopeChanged(MDFScopeChangeEvent event) {
			events.add(event.getScopeChangeEventType());
		}
	};

	@AfterEach
	void unregister() {
		unload.unregister();
	}

	@Test
	void activatedScopeMarksItsRootsAndTellsTheListeners() {
		// Hooking through the package: only events fired after this call are recorded.
		listener.hook(m.pkg);
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.i1), false));
		assertTrue(handler.activateScope("s1").isOK());
		assertEquals("s1", handler.getActiveScopeUUID());
		assertTrue(handler.isScopeActive());
		assertTrue(handler.isInScope(m.i1));
		assertFalse(handler.isInScope(m.i2));
		// Activation fires SCOPE_LOADED before SCOPE_ACTIVATED.
		assertEquals(List.of(SCOPE_LOADED, SCOPE_ACTIVATED), events);
		// With no active scope, every element counts as in scope, so i2 now tests true.
		handler.deactivateActiveScope();
		assertFalse(handler.isScopeActive());
		assertTrue(handler.isInScope(m.i2));
		assertEquals(List.of(SCOPE_LOADED, SCOPE_ACTIVATED, SCOPE_PRE_DEACTIVATE, SCOPE_DEACTIVATED), events);
		listener.unHook();
		handler.activateScope("s1");
		// After unHook, activating again adds no events, so the count stays at 4.
		assertEquals(4, events.size());
	}

	@Test
	void rootsAddedAndRemoved() {
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.i1), false));
		handler.createScope("s2", "Scope 2");
		handler.activateScope("s1");
		// Added after s1 was activated, so s1's own load and activation events are not recorded.
		handler.addScopeChangeListener(listener);
		// The first flag true marks i2 as a temporary root; c1 below is added with false, so only
		// i2 is listed as temporary.
		handler.addToActiveScope(List.of(m.i2), true, true, new NullProgressMonitor());
		handler.addToActiveScope(List.of(m.c1), false, true, new NullProgressMonitor());
		assertTrue(handler.isInScope(m.i2));
		assertTrue(handler.isInScope(m.c1));
		assertEquals(Set.of("i2"), ShopModel.names(handler.getElementsInActiveTemporaryScope()));
		assertEquals(Set.of("i1", "i2", "c1"), ShopModel.names(handler.getElementsInActiveScope()));
		// Adds a root to s2 by its uuid without activating it.
		handler.addToScope(List.of(m.i3), false, "s2");
		assertEquals(Set.of("i3"), ShopModel.names(handler.getElementsInScope("s2")));
		handler.removeFromScope(List.of(m.c1), new NullProgressMonitor());
		assertFalse(handler.isInScope(m.c1));
		handler.removeFromScope(List.of(m.i3), "s2", new NullProgressMonitor());
		assertTrue(handler.getElementsInScope("s2").isEmpty());
		// Each addToActiveScope gives SCOPE_LOADED then ARTIFACTS_ADDED. The changes to the
		// inactive s2 give no event, which leaves a single ARTIFACTS_REMOVED, for c1.
		assertEquals(List.of(SCOPE_LOADED, ARTIFACTS_ADDED, SCOPE_LOADED, ARTIFACTS_ADDED, ARTIFACTS_REMOVED), events);
		// the whole shop as a root: the roots below it are redundant
		handler.addToActiveScope(List.of(m.shop), false, true, new NullProgressMonitor());
		// Adding the shop replaces the roots below it, and c3, never added itself, is in scope
		// through it.
		assertEquals(Set.of("shop"), ShopModel.names(handler.getElementsInActiveScope()));
		assertTrue(handler.isInScope(m.c3));

		// Unknown scope uuids throw MDFRuntimeException for activation, adding roots and updating.
		assertThrows(MDFRuntimeException.class, () -> handler.activateScope("unknown"));
		assertThrows(MDFRuntimeException.class, () -> handler.addToScope(List.of(m.i3), false, "unknown"));
		assertThrows(MDFRuntimeException.class, () -> handler.updatePredifinedScope("unknown", null, false, null));
		handler.deactivateActiveScope();
		// Adding to the active scope after deactivation throws because no scope is active.
		assertThrows(MDFRuntimeException.class, () -> handler.addToActiveScope(List.of(m.i3), false, true, null));
	}

	@Test
	void predefinedScopeFollowsItsDefinition() {
		// The scope's roots come from the definition's XMI ids, here only i1.
		handler.createPredefinedScope("p", new Definition("Predefined", m.i1));
		handler.activateScope("p");
		assertEquals("Predefined", handler.getActiveScopeName());
		assertTrue(handler.isInScope(m.i1));
		assertFalse(handler.isInScope(m.i2));
		// only temporary roots are added to a predefined scope
		handler.addToActiveScope(List.of(m.i3), false, true, new NullProgressMonitor());
		assertEquals(Set.of("i1"), ShopModel.names(handler.getElementsInActiveScope()));
		// The update swaps in the new definition's roots, so i2 comes into scope and i1 leaves it.
		assertTrue(handler.updatePredifinedScope("p", new Definition("Predefined", m.i2), true, new NullProgressMonitor()).isOK());
		assertTrue(handler.isInScope(m.i2));
		assertFalse(handler.isInScope(m.i1));
		// The last active scope's XMI ids follow the updated definition.
		assertEquals(List.of(m.i2.getXMIID()), List.copyOf(handler.getLastActiveScopeXMIIDs()));
	}

	@Test
	void scopeLoadedThroughTheDynamicLoadService() {
		m.pkg.getDB().setDynamicLoadActivated(true);
		// The same MemDynamicLoad that is registered as unload strategy serves the dynamic
		// loading, so its records can be checked.
		m.pkg.getDB().setDynamicLoadService(load);
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.i1), false));
		handler.createScope("s2", "Scope 2", MDFScopeRoot.create(List.of(m.i1, m.i2), false));
		assertTrue(handler.activateScope("s1").isOK());
		// Only s1's root i1 was loaded.
		assertEquals(Set.of(m.i1.getXMIID()), load.getLoadedRoots());
		assertTrue(handler.isInScope(m.i1));
		assertFalse(handler.isInScope(m.i2));
		// switching keeps the common root and loads the new one
		assertTrue(handler.activateScope("s2").isOK());
		// The last entry of getKeptOnUnload holds i1, the root that s1 and s2 share.
		assertEquals(Set.of(m.i1.getXMIID()), load.getKeptOnUnload().get(load.getKeptOnUnload().size() - 1));
		assertEquals(Set.of(m.i1.getXMIID(), m.i2.getXMIID()), load.getLoadedRoots());
		assertTrue(handler.isInScope(m.i2));

		// a root the store does not hold: the activation fails and no scope is left active
		handler.createScope("s3", "Scope 3", Set.of(new MDFScopeRoot(null, "9999")));
		IStatus status = handler.activateScope("s3");
		assertEquals(IStatus.ERROR, status.getSeverity());
		// The failed activation leaves no active scope uuid.
		assertNull(handler.getActiveScopeUUID());
		handler.cleanup();
	}

	/** A scope definition with fixed artifacts. */
	private static final class Definition implements IScopeDefinition {
		private final String _name;
		private final List<String> _xmiids = new ArrayList<>();

		/**
		 * Converts the artifacts to XMI ids once, at construction; later changes go only through
		 * replaceXmiids.
		 */
		Definition(String name, MDFObject... artifacts) {
			_name = name;
			for (MDFObject artifact : artifacts) {
				_xmiids.add(artifact.getXMIID());
			}
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public String getScopeXmiId() {
			// This definition has no scope object of its own, so it returns null.
			return null;
		}

		@Override
		public Collection<String> getCompleteFilteredScopeArtifactXmiids() {
			return _xmiids;
		}

		@Override
		public Collection<IScopeDefinition> getSubScopes() {
			return List.of();
		}

		@Override
		public void replaceXmiids(Map<String, String> old2NewXmiids) {
			// An XMI id with no entry in the map stays unchanged.
			_xmiids.replaceAll(xmiid -> old2NewXmiids.getOrDefault(xmiid, xmiid));
		}
	}
}
