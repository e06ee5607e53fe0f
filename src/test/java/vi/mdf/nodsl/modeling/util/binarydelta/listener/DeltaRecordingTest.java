/*
 * Checks how MDFDeltamodelListener records changes to the shop model into an MDFDeltamodel, and
 * how it behaves in special states. Each test registers the listener, or a visitor, on the package
 * before changing anything. It then reads the delta's created, changed and removed collections,
 * its UUID and variant maps and its context replacements. Further cases cover changes made under
 * the package's execWith states, a disabled listener with a change strategy, and the collection of
 * created artifacts outside a merge.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GMDObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.event.MDFContextMappingEvent;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository.State;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;

/** Record model changes into a delta. */
@ExtendWith(HostExtension.class)
class DeltaRecordingTest {
	private final ShopModel m = new ShopModel();
	private final MDFDeltamodel delta = new MDFDeltamodel();
	/**
	 * The listener wraps the same delta instance the tests read, so every recorded change is
	 * visible through delta.
	 */
	private final MDFDeltamodelListener listener = new MDFDeltamodelListener(delta);

	@Test
	void changesAreRecordedInTheDelta() {
		m.pkg.registerDelta("delta", listener, true);
		MDFObject i4 = m.pkg.create("Item");
		m.shop.refAddToReference("items", i4);
		// Adding i4 to the shop's items records the shop as changed, and setting i1's price
		// records i1. i4 appears only among the created objects.
		m.i1.mdfSetValue("price", 2.5);
		// The UUID and XMI id are taken before deletion. The removed object's data is then looked
		// up by the old UUID.
		String i3 = m.i3.getUUID();
		String i3XmiId = m.i3.getXMIID();
		m.i3.refDelete();

		delta.verifyWithCacheModel(m.pkg);
		assertEquals(Set.of(i4.getUUID()), delta.getUUIDsOfCreatedObjects());
		assertEquals(Set.of(m.shop.getUUID(), m.i1.getUUID()), delta.getUUIDsOfChangedObjects());
		assertEquals(i3XmiId, delta.getObjectDataForRemovedObject(i3).getXmiid());
		assertTrue(((GMDObject) m.i1).isChanged());
	}

	@Test
	void identityChangesVariantsAndContextMappings() {
		String b1 = UUIDFactory.createUUID();
		String b2 = UUIDFactory.createUUID();
		// b1 is named before the listener is registered and b2 after. Both names still end up
		// among the changed variants.
		m.pkg.addBranchUuid2Name(b1, "one");
		m.pkg.registerDelta("delta", listener, true);
		// a UUID on another branch records the variant and the old UUID
		String old = m.i1.getUUID();
		// Morphing the shop to revision 1 on branch b1 gives i1 a new UUID. The delta maps the old
		// UUID to the new one and lists the new UUID as changed.
		m.shop.mdfMorphToRevisionBranch(revision -> "1", b1, false, false);
		m.pkg.addBranchUuid2Name(b2, "two");
		assertEquals(Map.of(b1, "one", b2, "two"), delta.getChangedVariantsUuid2Name());
		assertEquals(m.i1.getUUID(), delta.getChangedUUIDMap().get(old));
		assertTrue(delta.getUUIDsOfChangedObjects().contains(m.i1.getUUID()));
		// an object given an XMI id is recorded as created
		m.i2.mdfSetXmiId("x2");
		assertTrue(delta.getUUIDsOfCreatedObjects().contains(m.i2.getUUID()));

		m.pkg.addContextUUIDReplacementFor("ctx", "ctx2");
		assertEquals(Set.of("ctx2"), delta.getContextUUIDToReplacements().get("ctx"));
		// An event reporting that the ctx to ctx2 mapping was not added is passed straight to the
		// listener. With ctx2, its only replacement, gone, the whole ctx entry disappears from the
		// delta.
		listener.contextMappingChanged(new MDFContextMappingEvent() {
			@Override
			public boolean hasBeenAdded() {
				return false;
			}

			@Override
			public String getOriginalContextUUID() {
				return "ctx";
			}

			@Override
			public String getReplacementContextUUID() {
				return "ctx2";
			}
		});
		assertFalse(delta.getContextUUIDToReplacements().containsKey("ctx"));
	}

	@Test
	void trustedChangesDisabledListenerAndStrategies() {
		m.pkg.registerDelta("delta", listener, true);
		// a trusted change only marks the object
		try (MDFAutoCloseable trusted = m.pkg.execWith(true, State.TRUSTED_MODEL_CHANGE)) {
			m.i3.mdfSetValue("price", 1.0);
		}
		assertTrue(((GMDObject) m.i3).isChanged());
		// a disabled listener records nothing; its strategy still handles the change
		listener.setDisabled();
		m.i2.mdfSetValue("price", 1.0);
		listener.setChangeStrategy(new DefaultChangeStrategy());
		m.c1.mdfSetValue("name", "c1b");
		assertTrue(((GMDObject) m.i2).isChanged());
		assertFalse(((GMDObject) m.c1).isChanged());
		assertFalse(delta.existContent());
		// a change made with disabled access checks marks the object
		listener.setEnabled();
		try (MDFAutoCloseable unchecked = m.pkg.execWith(true, State.CHECK_ACCESS_DISABLED)) {
			MDFObject i4 = m.pkg.create("Item");
			// The status flags are masked with FLAG_DISABLED_CHECK_ACCESS, so the check passes
			// whatever other bits are set.
			assertTrue((((GMDObject) i4).getObjectStatusFlags() & MemObject.FLAG_DISABLED_CHECK_ACCESS) != 0);
		}
	}

	@Test
	void createdArtifactsAreCollected() {
		// The visitor is registered like a listener, under its own name.
		CreatedArtifactsModelChangeVisitor visitor = new CreatedArtifactsModelChangeVisitor();
		m.pkg.registerDelta("created", visitor, true);
		MDFObject i4 = m.pkg.create("Item");
		// followed under its new UUID
		m.shop.refAddToReference("items", i4);
		// An item created while the package is merging is not collected, so the list holds i4's
		// UUID alone.
		try (MDFAutoCloseable merging = m.pkg.execWithIsMerging()) {
			m.pkg.create("Item");
		}
		assertEquals(List.of(i4.getUUID()), List.copyOf(visitor.getCreatedArtifactsUuids()));
	}
}
