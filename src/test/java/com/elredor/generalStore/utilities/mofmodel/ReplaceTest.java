/*
 * Tests replacing an object by one of another class, giving a new object the place of an old one
 * in its parent, putting a proxy where an object was, and deleting an object together with what
 * the deletion service gathers. Each test works on a fresh EditModel whose shop holds items i1 to
 * i3 and categories c1 to c3. The last test registers a deletion propagator in the host and
 * unregisters it in a finally block, so later tests do not see it.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.MDFNoReadAccessProxy;
import aquintos.mdf.MDFObjectProxy;
import aquintos.mdf.modification.ModifiableState;
import aquintos.utilities.Pair;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GMDObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import standin.EditModel;
import standin.Host;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import vi.mdf.nodsl.modeling.util.MDFRelationUtil;
import vi.mdf.nodsl.modeling.util.deletion.DeletionPropagationFailedException;
import vi.mdf.nodsl.modeling.util.deletion.IDeletionPropagator;

/** Replace and re-parent (replaceClassifier, setSameParentOfElement, proxies, deleteElement). */
@ExtendWith(HostExtension.class)
class ReplaceTest {
	private final EditModel m = new EditModel();

	@Test
	void replaceClassifierPutsTheNewObjectInPlace() {
		// UUID and XMI id are read before the replace because the new object must carry both.
		String uuid = m.i2.getUUID();
		String xmiId = m.i2.getXMIID();
		m.i2.mdfSetValue("price", 3.0);
		m.i2.mdfSetValue("tags", List.of(m.c1));
		// With true, the gadget takes i2's index in items. Name, price and tags move to it, and
		// the old UUID now resolves to the gadget.
		MDFObject gadget = MDFObjectUtil.replaceClassifier(m.i2, "edit.Gadget", true, null);
		assertEquals("Gadget", gadget.refGetType());
		assertEquals(List.of(m.i1, gadget, m.i3), m.shop.mdfGetValue("items"));
		assertEquals(List.of("i2", 3.0, List.of(m.c1)), List.of(gadget.mdfGetName(), gadget.mdfGetValue("price"), gadget.mdfGetValue("tags")));
		assertEquals(List.of(uuid, xmiId), List.of(gadget.getUUID(), gadget.getXMIID()));
		assertTrue(m.i2.refIsRemoved());
		assertSame(gadget, m.pkg.getElementByUUID(uuid));
	}

	@Test
	void replaceClassifierMovesChildrenAndHonoursParentsAndCheckIns() {
		MDFObject label = m.create("Label", "l1");
		m.i1.mdfSetValue("label", label);
		MDFObject shop2 = m.create("Shop", "shop2");
		Class<? extends MDFObject> gadgetType = EditModel.META.getMetaClass("Gadget").getInstanceInterface();
		// The map gives i1 a new parent, the items role of shop2, so the gadget goes there and the
		// composed label moves with it.
		MDFObject gadget = MDFObjectUtil.replaceClassifier(m.i1, gadgetType, false, Map.of(m.i1, new Pair<>("items", shop2)));
		assertEquals(List.of(gadget), shop2.mdfGetValue("items"));
		assertEquals(List.of(m.i2, m.i3), m.shop.mdfGetValue("items"));
		assertSame(label, gadget.mdfGetValue("label"));
		// not reattached: a root of its own with the UUID of the replaced object
		String uuid = gadget.getUUID();
		// With the last two flags false the new object is left without a parent but keeps the
		// label and the UUID.
		MDFObject loose = MDFObjectUtil.replaceClassifier(gadget, "edit.Item", false, null, false, false);
		assertEquals(List.of(), shop2.mdfGetValue("items"));
		assertNull(loose.refImmediateComposite());
		assertSame(label, loose.mdfGetValue("label"));
		assertEquals(uuid, loose.getUUID());
		// a class that does not fit the composition goes to a composition it fits
		MDFObject category = MDFObjectUtil.replaceClassifier(m.i2, "edit.Category", true, null);
		assertEquals(List.of(m.i3), m.shop.mdfGetValue("items"));
		// A category cannot be an item, so it is appended to categories after c3.
		assertEquals(List.of(m.c1, m.c2, m.c3, category), m.shop.mdfGetValue("categories"));
		assertEquals("i2", category.mdfGetName());

		((GMDObject) m.i3).setCheckoutStatus(false);
		// A checked-in i3 may not be replaced. Inside the ignore block the replace runs, and the
		// missing CHECKED_OUT state is recorded for the new object instead.
		assertThrows(GIllegalModelAccessException.class, () -> MDFObjectUtil.replaceClassifier(m.i3, "edit.Gadget", true, null));
		try (MDFAutoCloseable ignore = m.pkg.execWithIgnoreCheckInStatesAndLocks()) {
			MDFObject replaced = MDFObjectUtil.replaceClassifier(m.i3, "edit.Gadget", true, null);
			assertEquals(Set.of(ModifiableState.CHECKED_OUT),
					m.pkg.getIgnoreCheckInStatesAndLocksResult().getMissingArtefactsStates().get(replaced.wrap()));
			assertEquals(List.of(replaced), m.shop.mdfGetValue("items"));
		}
	}

	@Test
	void setSameParentOfElementTakesThePlace() {
		MDFObject n1 = m.create("Item", "n1");
		MDFObject n2 = m.create("Gadget", "n2");
		// n1 takes i2's index, which detaches i2. With false, n2 is placed before i3 and i3 stays.
		MDFObjectUtil.setSameParentOfElement(m.i2, n1);
		MDFObjectUtil.setSameParentOfElement(m.i3, n2, false);
		assertEquals(List.of(m.i1, n1, n2, m.i3), m.shop.mdfGetValue("items"));
		assertNull(m.i2.refImmediateComposite());
		MDFObject category = m.create("Category", "c4");
		// A category does not fit items, so it goes into categories of the same shop and i3 leaves
		// items.
		MDFObjectUtil.setSameParentOfElement(m.i3, category);
		assertEquals(List.of(m.i1, n1, n2), m.shop.mdfGetValue("items"));
		assertSame(m.shop, category.refImmediateComposite());

		MDFObject l1 = m.create("Label", "l1");
		MDFObject l2 = m.create("Label", "l2");
		m.i1.mdfSetValue("label", l1);
		// For the to-1 label, the new label replaces the old one on i1.
		MDFObjectUtil.setSameParentOfElement(l1, l2);
		assertSame(l2, m.i1.mdfGetValue("label"));
		// The shop has no parent, so n1 is not moved anywhere and the shop stays a root.
		MDFObjectUtil.setSameParentOfElement(m.shop, n1);
		assertNull(m.shop.refImmediateComposite());
	}

	@Test
	void replaceArtifactWithProxyPutsTheProxyAtTheOtherEnds() {
		MDFObject label = m.create("Label", "l1");
		m.i1.mdfSetValue("label", label);
		m.i1.mdfSetValue("tags", List.of(m.c1, m.c2));
		m.i2.mdfSetValue("tags", List.of(m.c1));
		m.i1.mdfSetValue("main", m.c1);
		MDFObjectProxy proxy = new MDFObjectProxy(m.i1.getXMIID());
		// The proxy takes i1's place at each other end, in the same position, and i1 loses its own
		// tags.
		MDFObjectUtil.replaceArtifactWithProxy(m.i1, proxy);
		assertEquals(List.of(proxy, m.i2, m.i3), m.shop.mdfGetValue("items"));
		assertEquals(List.of(proxy, m.i2), m.c1.mdfGetValue("tagged"));
		assertEquals(List.of(proxy), m.c1.mdfGetValue("mainOf"));
		assertSame(proxy, label.mdfGetValue("item"));
		assertEquals(List.of(), m.i1.mdfGetValue("tags"));
		// getRelationTargets leaves the proxy out and lists only i2.
		assertEquals(Set.of(m.i2), Set.copyOf(MDFObjectUtil.getRelationTargets(m.c1, "tagged")));
		// A proxy is removed from relations like any other object.
		MDFRelationUtil.deleteRelation(m.c1, "tagged", proxy);
		MDFRelationUtil.deleteRelation(label, "item", proxy);
		assertEquals(List.of(m.i2), m.c1.mdfGetValue("tagged"));
		assertNull(label.mdfGetValue("item"));

		// for a no-read-access proxy the reuses of the artifact are marked as invisible
		MDFObject shopReuse = m.pkg.reuse(m.shop, null, null);
		MDFObject i2Reuse = (MDFObject) ((List<?>) shopReuse.mdfGetValue("items")).get(0);
		assertEquals("i2", i2Reuse.mdfGetName());
		// This proxy carries XMI id and UUID. The reuse of i2 is then marked invisible, while i3,
		// which was not replaced, is not.
		MDFObjectUtil.replaceArtifactWithProxy(m.i2, new MDFNoReadAccessProxy(m.i2.getXMIID(), m.i2.getUUID()));
		assertTrue(((GMDObject) i2Reuse).hasInvisibleReuse());
		assertFalse(((GMDObject) m.i3).hasInvisibleReuse());
	}

	@Test
	void deleteElementDeletesWhatTheDeletionServiceGathers() {
		m.i1.mdfSetValue("label", m.create("Label", "l1"));
		m.i1.mdfSetValue("main", m.c1);
		m.i2.mdfSetValue("main", m.c1);
		m.i3.mdfSetValue("main", m.c2);
		MDFObject label = (MDFObject) m.i1.mdfGetValue("label");
		// c1 is main of i1 and i2, so deleting c1 takes i1, i2 and i1's label with it, and only
		// i3, whose main is c2, remains.
		assertEquals(Set.of(m.c1, m.i1, m.i2, label), Set.copyOf(MDFObjectUtil.deleteElement(m.c1)));
		assertTrue(m.c1.refIsRemoved() && m.i1.refIsRemoved() && m.i2.refIsRemoved() && label.refIsRemoved());
		assertEquals(List.of(m.i3), m.shop.mdfGetValue("items"));

		// the propagators registered in the host are bound to the deletion service
		ServiceRegistration<IDeletionPropagator> registration = Host.register(IDeletionPropagator.class, new IDeletionPropagator() {
			@Override
			public Set<MDFObject> propagateDeletion(MDFObject object, MDFObject original, IProgressMonitor monitor) {
				// Adds c3 when c2 is deleted and nothing for any other object.
				return object == m.c2 ? Set.of(m.c3) : Set.of();
			}

			@Override
			public java.util.Collection<RefObject> getAdditionalElementsToDelete(java.util.Collection<? extends RefObject> objects) {
				return Set.of();
			}
		});
		try {
			m.pkg.set(MemRepository.State.RIGHTS_MANAGEMENT_ACTIVE, true);
			MemObject.of(m.c3).setWriteAccess(false);
			// c3 cannot be written, so the propagation fails and c2 is left in place.
			assertThrows(DeletionPropagationFailedException.class, () -> MDFObjectUtil.deleteElement(m.c2));
			assertFalse(m.c2.refIsRemoved());
			MemObject.of(m.c3).setWriteAccess(true);
			((GMDObject) m.c3).setCheckoutStatus(false);
			// The checked-in c3 is listed in the result but is not removed.
			assertEquals(Set.of(m.c2, m.i3, m.c3), Set.copyOf(MDFObjectUtil.deleteElement(m.c2)));
			assertTrue(m.c2.refIsRemoved() && m.i3.refIsRemoved());
			assertFalse(m.c3.refIsRemoved());
		} finally {
			// Unregistering in finally keeps the propagator away from other tests even when an
			// assertion fails.
			registration.unregister();
		}
	}
}
