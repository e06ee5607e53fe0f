/*
 * Exercises the bookkeeping inside MDFDeltamodel. It checks how adding, deleting and re-adding
 * UUIDs move entries between the created, changed and removed sets, and how UUID mappings chain
 * and cancel. It checks how verifyWithCacheModel and verifyForTypeChanges drop entries the model
 * contradicts, and how relative revisions, copies and Java serialization carry the content. Most
 * tests fill the delta with plain strings or fresh UUIDs and compare the resulting collections
 * directly.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.ObjectData;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ShopModel;

/** Delta bookkeeping. */
@ExtendWith(HostExtension.class)
class DeltaBookkeepingTest {
	private final ShopModel m = new ShopModel();
	private final MDFDeltamodel delta = new MDFDeltamodel();

	@Test
	void entriesNotMatchingTheModelAreDropped() {
		// A fresh UUID that no object in the model has.
		String gone = UUIDFactory.createUUID();
		delta.addToCreatedObjectsCollection(m.i1.getUUID());
		delta.addToCreatedObjectsCollection(gone);
		delta.addToChangedObjectsCollection(m.i2.getUUID());
		delta.addToChangedObjectsCollection(UUIDFactory.createUUID());
		delta.addToDeletedObjects(new ObjectData(m.i3.getUUID(), m.i3.getXMIID()));
		delta.addToDeletedObjects(new ObjectData(gone + "-stored", "42"));

		// Created and changed entries stay only when the model holds the object. The removed entry
		// for i3, which the model still holds, is dropped, and the removed entry without an object
		// stays.
		delta.verifyWithCacheModel(m.pkg);
		assertEquals(Set.of(m.i1.getUUID()), delta.getUUIDsOfCreatedObjects());
		assertEquals(Set.of(m.i2.getUUID()), delta.getUUIDsOfChangedObjects());
		assertEquals(Set.of(gone + "-stored"), delta.getUUIDToRemovedObjectData().keySet());
	}

	@Test
	void addingRemovingAndMappingUUIDs() {
		delta.addToChangedObjectsCollection("a");
		// Deleting the changed a drops it from changed. Creating a again cancels the removal, and
		// the later change of the created a is not recorded as changed.
		delta.addToDeletedObjects(new ObjectData("a", "xa"));
		delta.addToCreatedObjectsCollection("a");
		delta.addToChangedObjectsCollection("a");
		assertEquals(Set.of("a"), delta.getUUIDsOfCreatedObjects());
		assertTrue(delta.getUUIDsOfChangedObjects().isEmpty() && delta.getUUIDToRemovedObjectData().isEmpty());
		// mappings are chained to the first UUID and dropped when the UUID comes back
		delta.addChangedUUIDMap("a", "b");
		// b is the new UUID of a, so b to c folds into a to c.
		delta.addChangedUUIDMap("b", "c");
		assertEquals(Map.of("a", "c"), delta.getChangedUUIDMap());
		// containsCreated follows the mapping: a is created, so its new UUID c counts too.
		assertTrue(delta.containsCreated("c"));
		// Mapping c back to a leaves nothing to record.
		delta.addChangedUUIDMap("c", "a");
		assertTrue(delta.getChangedUUIDMap().isEmpty());
		// a created object whose new UUID is already changed gets no mapping
		delta.addToChangedObjectsCollection("d");
		delta.addChangedUUIDMap("a", "d");
		assertTrue(delta.getChangedUUIDMap().isEmpty());

		delta.addUUIDsOfChangedObjects(Set.of("a", "e"));
		delta.addToDeletedObjects(new ObjectData("e", "xe"));
		delta.cleanupChangedUUIDs();
		// After cleanup only d stays changed, since a is created and e is removed.
		assertEquals(Set.of("d"), delta.getUUIDsOfChangedObjects());
		delta.clear();
		// clear empties every collection, so existContent reports false.
		assertFalse(delta.existContent());
	}

	@Test
	void verifyDropsMappingsVariantsAndContextsTheModelContradicts() {
		String stored = UUIDFactory.createUUID();
		delta.addChangedUUIDMap(stored, m.i2.getUUID());
		delta.addChangedUUIDMap(m.c1.getUUID(), UUIDFactory.createUUID());
		delta.addToChangedVariants(UUIDFactory.createUUID(), "unused");
		delta.addToContextUUIDToReplacements("ctx", "ctx2");
		delta.addToImplicitCheckedInObjects(m.i1.getUUID());
		// a new object created and deleted again within the delta is neither
		MDFObject i4 = m.pkg.create("Item");
		// Recorded by object rather than by UUID string.
		delta.addToCreatedObjectsCollection(i4);
		ObjectData i4Data = new ObjectData(i4.getUUID(), i4.getXMIID());
		i4.refDelete();
		delta.addToDeletedObjects(i4Data);

		delta.verifyWithCacheModel(m.pkg);
		// stored maps to i2's UUID, which the model holds, so it stays; c1's mapping to a fresh
		// UUID no object has is dropped. The unused variant, the context replacement and i1's
		// check-in are dropped as well.
		assertEquals(Map.of(stored, m.i2.getUUID()), delta.getChangedUUIDMap());
		assertTrue(delta.getChangedVariantsUuid2Name().isEmpty());
		assertTrue(delta.getContextUUIDToReplacements().isEmpty());
		assertTrue(delta.getUUIDsOfImlicitCheckedInObjects().isEmpty());
		assertTrue(delta.getUUIDsOfCreatedObjects().isEmpty() && delta.getUUIDToRemovedObjectData().isEmpty());

		// a created object whose UUID mapping is dropped stays created
		delta.addChangedUUIDMap(m.c1.getUUID(), UUIDFactory.createUUID());
		delta.addToCreatedObjectsCollection(m.c1);
		delta.verifyWithCacheModel(m.pkg);
		assertEquals(Set.of(m.c1.getUUID()), delta.getUUIDsOfCreatedObjects());
	}

	@Test
	void typeChangesAndRelativeRevisions() {
		String u0 = UUIDFactory.createUUID();
		delta.addToCreatedObjectsCollection(u0);
		delta.addChangedUUIDMap(u0, m.i1.getUUID());
		delta.addToChangedObjectsCollection(m.i1.getUUID());
		delta.addToDeletedObjects(new ObjectData(m.i1.getUUID(), m.i1.getXMIID()));
		// u0 is created and mapped to i1, which is changed and removed; passing i1's XMI id clears
		// all of those entries.
		delta.verifyForTypeChanges(m.pkg, Set.of(m.i1.getXMIID()));
		assertFalse(delta.existContent());

		// relative revisions become 1, 2, ... in the delta and in the model
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(m.shop.getUUID());
		uuid.setRelativeRevision(3);
		m.shop.mdfSetUUID(uuid.toString());
		delta.addToCreatedObjectsCollection(uuid.toString());
		// Revision 3 is the only relative revision, so it becomes 1 in the shop's UUID and in the
		// created set.
		delta.consolidateRelativeRevisions(m.pkg);
		uuid.setRelativeRevision(1);
		assertEquals(uuid.toString(), m.shop.getUUID());
		assertEquals(Set.of(uuid.toString()), delta.getUUIDsOfCreatedObjects());
	}

	@Test
	void copiesAndSerialization() throws Exception {
		delta.addToCreatedObjectsCollection("a");
		delta.addToChangedObjectsCollection("b");
		delta.addToDeletedObjects(new ObjectData("c", "xc"));
		delta.addToImplicitCheckedInObjects("d");
		delta.addChangedUUIDMap("e", "f");
		delta.addToChangedVariants("g", "variant");
		delta.addToContextUUIDToReplacements("ctx", "ctx2");

		MDFDeltamodel clone = delta.clone();
		MDFDeltamodel copy = delta.copyContentTo(new MDFDeltamodel());
		for (MDFDeltamodel other : new MDFDeltamodel[] { clone, copy }) {
			// clone and copyContentTo both carry every collection, checked through added and
			// changed UUIDs, check-ins and context replacements.
			assertEquals(delta.collectUUIDsOfAddedAndChangedObject(), other.collectUUIDsOfAddedAndChangedObject());
			assertEquals(Set.of("d"), other.getUUIDsOfImlicitCheckedInObjects());
			assertEquals(Set.of("ctx2"), other.getContextUUIDToReplacements().get("ctx"));
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Round trip through Java serialization into a byte array and back.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(delta);
		}
		MDFDeltamodel read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (MDFDeltamodel) in.readObject();
		}
		assertEquals(Set.of("a"), read.getUUIDsOfCreatedObjects());
		assertEquals(Set.of("b"), read.getUUIDsOfChangedObjects());
		assertEquals("xc", read.getObjectDataForRemovedObject("c").getXmiid());
		assertEquals(Set.of("d"), read.getUUIDsOfImlicitCheckedInObjects());
		// The new-to-old view turns e to f into f to e.
		assertEquals(Map.of("f", "e"), read.getChangedUUIDMapNewToOld());
		assertEquals(Map.of("g", "variant"), read.getChangedVariantsUuid2Name());
		// context replacements are not serialized
		assertNull(read.getContextUUIDToReplacements().get("ctx"));
	}
}
