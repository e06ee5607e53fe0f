/*
 * Tests which objects GModelLockUtility lists for locking: for relation edits, for an element and
 * its composite, and for deletions, on the EditModel shop. The constructor marks all seven model
 * objects as not new, because a new object counts as not lockable, as the last test shows.
 * MemObject lock flags and refDelete then decide what is left out.
 */
package vi.mdf.nodsl.modeling.util.modification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.EditModel;
import standin.HostExtension;
import standin.MemObject;

/** Objects to lock (GModelLockUtility). */
@ExtendWith(HostExtension.class)
class LockListTest {
	private final EditModel m = new EditModel();

	LockListTest() {
		for (MDFObject object : List.of(m.shop, m.i1, m.i2, m.i3, m.c1, m.c2, m.c3)) {
			MemObject.of(object).setNew(false);
		}
	}

	@Test
	void objectsToLockFollowTheRelation() {
		// For "tags" both ends are listed, source first. For the composition "items" only the shop
		// is listed, with or without the targets. A null target leaves just the source.
		assertEquals(List.of(m.i1, m.c1), GModelLockUtility.getObjectsToLock(m.i1, m.c1, "tags"));
		assertEquals(List.of(m.shop), GModelLockUtility.getObjectsToLock(m.shop, "items"));
		assertEquals(List.of(m.shop), GModelLockUtility.getObjectsToLock(m.shop, List.of(m.i1, m.i2), "items"));
		assertEquals(List.of(m.i1), GModelLockUtility.getObjectsToLock(m.i1, (MDFObject) null, "tags"));
	}

	@Test
	void lockListsSkipLockedNewAndRemovedObjects() {
		// Compared as sets since the order of the element and its composite is not fixed.
		assertEquals(Set.of(m.i1, m.shop), new HashSet<>(GModelLockUtility.addElementsAndImmediateCompositeToLockList(List.<RefObject>of(m.i1))));
		// A locked shop is dropped; the flag is reset so the delete case starts with nothing
		// locked.
		MemObject.of(m.shop).setLockStatus(true);
		assertEquals(List.of(m.i1), GModelLockUtility.addElementsAndImmediateCompositeToLockList(List.<RefObject>of(m.i1)));
		MemObject.of(m.shop).setLockStatus(false);
		// deletion: the element, the objects its relations lock (the parent through its role, the tag)
		m.i1.mdfSetValue("tags", List.of(m.c1));
		Set<MDFObject> toLock = new HashSet<>();
		Set<MDFObject> toSharedLock = new HashSet<>();
		GModelLockUtility.fillElementsForDeleteOperationToLockList(List.of(m.i1), toLock, toSharedLock);
		assertEquals(Set.of(m.i1, m.shop, m.c1), toLock);
		assertEquals(Set.of(), toSharedLock);
		// The one-argument overload returns the same objects that the two-set overload put into
		// toLock.
		assertEquals(toLock, new HashSet<>(GModelLockUtility.fillElementsForDeleteOperationToLockList(List.of(m.i1))));
		// not to lock: already locked, new or removed
		assertTrue(GModelLockUtility.isNotLocked(m.i2));
		MemObject.of(m.i2).setLockStatus(true);
		assertFalse(GModelLockUtility.isNotLocked(m.i2));
		// A freshly created object stays new, so it is not listed for locking.
		assertFalse(GModelLockUtility.isNotLocked(m.create("Item", "fresh")));
		m.i3.refDelete();
		assertFalse(GModelLockUtility.isNotLocked(m.i3));
	}
}
