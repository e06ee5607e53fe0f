/*
 * Tests what the client scope handler reports once a scope rooted at i1 is active: what is in
 * scope, what lies in the boundary (targets linked from inside the scope) and what is out-of-scope
 * navigable, such as the parent shop. The same answers are also checked when computed from the
 * roots through ScopeBoundaryCalculator and CalculatingScopeStateProvider. Further checks cover an
 * incremental update that marks a new boundary and marking a whole tree as in scope. Each test
 * instance registers a MemDynamicLoad as IUnloadStrategy, and AfterEach removes it.
 */
package vi.mdf.nodsl.modeling.util.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.dblayer.IUnloadStrategy;
import aquintos.mdf.scope.ActiveScopeRoots;
import aquintos.mdf.scope.MDFScopeRoot;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import standin.EditModel;
import standin.Host;
import standin.HostExtension;
import standin.MemDynamicLoad;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.util.scope.state.CalculatingScopeStateProvider;

/** What is in the active client scope, in its boundary and navigable out of it. */
@ExtendWith(HostExtension.class)
class ScopeMembershipTest {
	private final EditModel m = new EditModel();
	private final MDFClientScopeHandler handler = (MDFClientScopeHandler) m.pkg.getMdfScopeHandler();
	private final ServiceRegistration<IUnloadStrategy> unload = Host.register(IUnloadStrategy.class, new MemDynamicLoad(m.pkg));

	@AfterEach
	void unregister() {
		unload.unregister();
	}

	/**
	 * Linking i1 to c1 through tags before activation makes c1 a boundary. s2, rooted at i3, is
	 * created but stays inactive.
	 */
	private void activateScopeOfI1() {
		m.i1.refAddToReference("tags", m.c1);
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.i1), false));
		handler.createScope("s2", "Scope 2", MDFScopeRoot.create(List.of(m.i3), false));
		handler.activateScope("s1");
	}

	@Test
	void scopeFlagsOfTheActiveScope() {
		activateScopeOfI1();
		assertTrue(handler.isInScope(m.i1));
		assertFalse(handler.isInScope(m.i2));
		// c1 is linked from i1, while c2 is linked from nothing in scope.
		assertTrue(handler.isInScopeBoundary(m.c1));
		assertFalse(handler.isInScopeBoundary(m.c2));
		// shop is a parent of the root i1, so it is navigable; i2 is neither a root nor above one.
		assertTrue(handler.isOutOfScopeNavigable(m.shop));
		assertFalse(handler.isOutOfScopeNavigable(m.i2));
		assertEquals(Set.of("c1"), ShopModel.names(MDFScopeUtil.getAllBoundaries(m.pkg)));
		// i2 is already outside the scope, so it is returned itself.
		assertSame(m.i2, MDFScopeUtil.findParentNotInScope(m.i2));

		// removing the root unmarks its tree, its boundary and its parents
		handler.removeFromScope(List.of(m.i1), new NullProgressMonitor());
		assertFalse(handler.isInScope(m.i1));
		assertFalse(handler.isInScopeBoundary(m.c1));
		assertFalse(handler.isOutOfScopeNavigable(m.shop));
	}

	@Test
	void scopeRootsAndElements() {
		activateScopeOfI1();
		assertEquals(Set.of(m.i1.getXMIID()), handler.getActiveScopeRootXmiids().getScopeRoots());
		assertEquals(Set.of("i1"), ShopModel.names(handler.getElementsInActiveScope()));
		assertEquals(Set.of("i3"), ShopModel.names(handler.getElementsInScope("s2")));
		assertTrue(handler.getElementsInScope("unknown").isEmpty());
		// i3 is a root of the inactive s2, so it counts for any scope but not for the active one.
		assertTrue(handler.isArtifactRootOfAnyScope(m.i3.getXMIID()));
		assertFalse(handler.isArtifactRootOfActiveScope(m.i3.getXMIID()));
		assertTrue(handler.isArtifactRootOfActiveScope(m.i1.getXMIID()));
		assertFalse(handler.isArtifactRootOfAnyScope(m.i2.getXMIID()));
		assertTrue(handler.getScopeBoundaries().isEmpty());
	}

	@Test
	void boundaryComputedFromTheScopeRoots() {
		activateScopeOfI1();
		ActiveScopeRoots roots = handler.getActiveScopeRootXmiids();
		assertTrue(ScopeBoundaryCalculator.isInScopeBoundary(m.c1, roots));
		assertFalse(ScopeBoundaryCalculator.isInScopeBoundary(m.c2, roots));
		assertFalse(ScopeBoundaryCalculator.isInScopeBoundary(m.i1, roots));
		assertTrue(MDFScopeUtil.isOutOfScopeNavigable(m.shop, roots));
		assertFalse(MDFScopeUtil.isOutOfScopeNavigable(m.i2, roots));
		// From the four candidates, only c1 is computed as a boundary, matching the handler's
		// flags.
		ScopeBoundaryCalculator calculator = ScopeBoundaryCalculator.buildShortLivingCalculatingScopeBoundaryCalculator(m.pkg);
		assertEquals(Set.of(m.c1.getXMIID()), calculator.calculateBoundaries(List.of(m.shop, m.i2, m.c1, m.c2)));
		// Built from the handler's current roots, it gives the same in-scope and navigable answers
		// as the handler.
		CalculatingScopeStateProvider calculating = CalculatingScopeStateProvider.build(DefaultScopeRootProvider.build(handler));
		assertTrue(calculating.isInScope(m.i1));
		assertFalse(calculating.isInScope(m.i2));
		assertTrue(calculating.isOutOfScopeNavigable(m.shop));

		// a new link from the scope makes the target a boundary
		m.i1.refAddToReference("tags", m.c2);
		// The link was added by hand above, and this call updates the flags so that c2 becomes a
		// boundary.
		MDFScopeUtil.updateScopeFlagAddedCase(handler, m.i1, m.c2, false, false, false, false);
		assertTrue(handler.isInScopeBoundary(m.c2));

		// marking a tree tells the collector what came into scope or boundary
		MDFObjectInScopeCollector collector = new MDFObjectInScopeCollector();
		// Marking i2's tree puts i2 in scope and reports its XMI id to the collector.
		TreeInScopeMarker.markTreeAsInScope(handler, m.i2, collector);
		assertTrue(handler.isInScope(m.i2));
		assertEquals(Set.of(m.i2.getXMIID()), collector.getAddedToScopeOrBoundary());
		// An argument that is not a model object throws MDFRuntimeException.
		assertThrows(MDFRuntimeException.class, () -> MDFScopeUtil.isInScopeFlagSet("no object"));
	}
}
