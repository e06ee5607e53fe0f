/*
 * Tests which locks a relation change needs, when a write or a shared-lock change is allowed,
 * which objects need a checkout, when an object counts as locked by another user, and when
 * artifacts or reuses are invisible. META tags its relations as composite, type-of, shared-lock or
 * check-in-requiring. The constructor links one set of objects before each test: store holds b1,
 * b2 and p1, b1 holds p2, both boxes are typed by store, b1 has label l1, and p1 both shares and
 * is specified by l1. Tests then change checkout, access and repository states on these objects
 * and read back lock sets and flags.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.impl.MDFRelationInfo;
import standin.HostExtension;
import standin.MemClass;
import standin.MemObject;
import standin.MemRepository;
import standin.MemRepository.State;
import standin.MetaModel;
import standin.MetaModelBuilder;
import standin.ReuseModel;
import vi.mdf.nodsl.modeling.util.InvisibleArtifactsUtil;

/** Lock, checkout and visibility needs. */
@ExtendWith(HostExtension.class)
class LockCheckoutTest {
	/**
	 * Store (a complex type) holds boxes (ordered) and parts (unordered); boxes hold parts; boxes are typed by a store;
	 * a box has one label (to-1 both ways); parts use a label under a shared lock and are specified by a label that
	 * requires their check-in.
	 */
	static final MetaModel META = MetaModelBuilder.create("ShopLock", "1.0")
			.pkg("lock", "http://example.org/lock")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String").attribute("code", "String", a -> a.readOnly()))
			.metaClass("Store", c -> c.supertypes("Named").tag(MDFTag.COMPLEX_TYPE))
			.metaClass("Box", c -> c.supertypes("Named"))
			.metaClass("Part", c -> c.supertypes("Named"))
			.metaClass("Label", c -> c.supertypes("Named"))
			.composition("Store", "store", "Box", "boxes")
			.association("Store_parts", a -> a.end("owner", "Store").composite().end("parts", "Part").many())
			.composition("Box", "box", "Part", "contents")
			.association("Typing", a -> a.end("template", "Store").tag(MDFTag.TYPE_OF).end("copies", "Box").many())
			.association("Labeling", a -> a.end("label", "Label").end("labeled", "Box"))
			.association("Sharing", a -> a.end("shared", "Label").tag(MemClass.TAG_REQUIRES_SHARED_LOCK).end("users", "Part").many())
			.association("Specifying", a -> a.end("spec", "Label").tag(MDFTag.REQUIRES_CHECKIN).end("specified", "Part").many())
			.build();

	/**
	 * The fields are created in this order for each test instance, before the constructor body
	 * links them.
	 */
	private final MemRepository pkg = new MemRepository(META);
	private final MDFObject store = pkg.create("Store");
	private final MDFObject b1 = pkg.create("Box");
	private final MDFObject b2 = pkg.create("Box");
	private final MDFObject p1 = pkg.create("Part");
	private final MDFObject p2 = pkg.create("Part");
	private final MDFObject l1 = pkg.create("Label");

	LockCheckoutTest() {
		store.refAddToReference("boxes", b1);
		store.refAddToReference("boxes", b2);
		store.refAddToReference("parts", p1);
		b1.refAddToReference("contents", p2);
		b1.mdfSetValue("template", store);
		b2.mdfSetValue("template", store);
		b1.mdfSetValue("label", l1);
		p1.mdfSetValue("shared", l1);
		p1.mdfSetValue("spec", l1);
	}

	@Test
	void lockSetsDependOnTheRelation() {
		// label is to-1 on both ends, so a change touches both sides and both need a lock.
		assertEquals(EnumSet.of(Lock.SOURCE, Lock.TARGET), MDFAccessUtility.detectAllNecessaryLocks(b1, l1, "label"));
		assertEquals(EnumSet.of(Lock.SOURCE), MDFAccessUtility.detectAllNecessaryLocks(store, b1, "boxes"));
		// From either end the composition locks the store and never the box: first as source, then
		// as target.
		assertEquals(EnumSet.of(Lock.TARGET), MDFAccessUtility.detectAllNecessaryLocks(b1, store, "store"));
		// For Store_parts the part gets the full lock and the store only a shared one.
		assertEquals(EnumSet.of(Lock.TARGET, Lock.SOURCE_SHARED), MDFAccessUtility.detectAllNecessaryLocks(store, p1, "parts"));
		// The qualified name Box.template is accepted like the plain role name.
		assertEquals(EnumSet.of(Lock.SOURCE, Lock.TARGET), MDFAccessUtility.detectAllNecessaryLocks(b1, store, "Box.template"));
		// The relation tagged as needing a shared lock asks only for a shared lock on its target.
		assertEquals(EnumSet.of(Lock.TARGET_SHARED), MDFAccessUtility.detectAllNecessaryLocks(p1, l1, "shared"));
	}

	@Test
	void lockSetsFollowCheckoutBridgeAndRemoval() {
		MemObject.of(store).setCheckoutStatus(false);
		// With the store checked in, the type-of relation needs only a shared lock on the store.
		// The two-argument form gives the same set without naming the target.
		assertEquals(EnumSet.of(Lock.SOURCE, Lock.TARGET_SHARED), MDFAccessUtility.detectAllNecessaryLocks(b1, store, "template"));
		assertEquals(EnumSet.of(Lock.SOURCE, Lock.TARGET_SHARED), MDFAccessUtility.detectAllNecessaryLocks(b1, "template"));
		// From the store side the roles swap: the box is locked fully and the store only shared.
		assertEquals(EnumSet.of(Lock.TARGET, Lock.SOURCE_SHARED), MDFAccessUtility.detectAllNecessaryLocks(store, "copies"));

		Row storeRow = new Row("lock.Store", true);
		// Through the repository bridge, a checked-out store row needs full locks on both ends.
		assertEquals(EnumSet.of(Lock.SOURCE, Lock.TARGET), MDFAccessUtility.detectAllNecessaryLocks(pkg.getBridge(), storeRow, "copies"));
		// Without the bridge, the row has no relation info and the call fails with this message.
		assertEquals("MDFRelationInfo is not supported by this metamodel!",
				assertThrows(RuntimeException.class, () -> MDFAccessUtility.detectAllNecessaryLocks(storeRow, "copies")).getMessage());
		// An unknown role name is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> MDFAccessUtility.detectAllNecessaryLocks(b1, "unknown"));

		// removing the label of an invisible box needs no lock on the box
		MDFRelationInfo label = b1.mdfGetClass().mdfGetRelationInfo("label");
		pkg.set(State.RIGHTS_MANAGEMENT_ACTIVE, true);
		pkg.set(State.AUTHORITY_MANAGEMENT_DISABLED, true);
		MemObject.of(b1).setReadAccess(false);
		MemObject.of(l1).setScheduledForRemove(true);
		assertEquals(EnumSet.of(Lock.SOURCE, Lock.TARGET), MDFAccessUtility.detectAllNecessaryLocks(b1, l1, label));
		// With the added true argument, only the label is locked: box b1 cannot be read and l1 is
		// scheduled for removal.
		assertEquals(EnumSet.of(Lock.TARGET), MDFAccessUtility.detectAllNecessaryLocks(b1, l1, label, true));
	}

	@Test
	void writeAccessAndSharedLockChanges() {
		MDFClass<?> boxClass = b1.mdfGetClass();
		MemClass.of(boxClass).setWriteAccess(false);
		pkg.set(State.RIGHTS_MANAGEMENT_ACTIVE, true);
		pkg.set(State.AUTHORITY_MANAGEMENT_DISABLED, true);
		// The class on its own answers true. Only the utility, which takes the repository's rights
		// state into account, sees the missing write access.
		assertTrue(boxClass.hasWriteAccessIfNothingLocked("name"));
		assertFalse(MDFAccessUtility.hasWriteAccessIfNothingLocked(pkg, boxClass, "name"));
		// The check leaves the authority flag as it was set.
		assertTrue(pkg.is(State.AUTHORITY_MANAGEMENT_DISABLED));
		MemClass.of(boxClass).setWriteAccess(true);
		assertTrue(MDFAccessUtility.hasWriteAccessIfNothingLocked(pkg, boxClass, "name"));
		// code is read-only, so write access to the class does not make it writable.
		assertFalse(MDFAccessUtility.hasWriteAccessIfNothingLocked(pkg, boxClass, "code"));

		// Under a shared lock, parts and the users end of the shared-lock relation may change. The
		// boxes composition, the typing end, the to-1 label, an attribute and a null feature may
		// not.
		assertTrue(MDFAccessUtility.isAllowedToChangeWithSharedLock(store, "parts"));
		assertFalse(MDFAccessUtility.isAllowedToChangeWithSharedLock(store, "boxes"));
		assertFalse(MDFAccessUtility.isAllowedToChangeWithSharedLock(store, "copies"));
		assertTrue(MDFAccessUtility.isAllowedToChangeWithSharedLock(l1, "users"));
		assertFalse(MDFAccessUtility.isAllowedToChangeWithSharedLock(b1, "label"));
		assertFalse(MDFAccessUtility.isAllowedToChangeWithSharedLock(b1, "name"));
		assertFalse(MDFAccessUtility.isAllowedToChangeWithSharedLock(b1, null));
		MemObject.of(store).setCheckoutStatus(false);
		// copies becomes changeable once the store is checked in.
		assertTrue(MDFAccessUtility.isAllowedToChangeWithSharedLock(store, "copies"));
	}

	@Test
	void checkoutNeedsAndLocksOfOtherUsers() {
		MemObject.of(b2).setCheckoutStatus(false);
		MemObject.of(p1).setCheckoutStatus(false);
		assertFalse(MDFObjectUtil.isCheckedOut(b2));
		// For store only b2 is found, as a checked-in box typed by it. p1 is checked in and held
		// by the store but is not reported.
		assertEquals(Set.of(b2), MDFObjectUtil.collectInstanceOfOrRequiredCheckout(store));
		assertEquals(Set.of(), MDFObjectUtil.collectInstanceOfOrRequiredCheckout(b1));
		Set<MDFObject> toCheckout = new HashSet<>(Set.of(store));
		// The results are added to the set passed in, so store stays, and p1 joins it through the
		// check-in-requiring spec relation from l1.
		MDFObjectUtil.collectInstanceOfOrRequiredCheckout(l1, toCheckout);
		assertEquals(Set.of(store, p1), toCheckout);

		MemObject.of(b1).setLockedByOtherUser(true);
		assertTrue(MDFObjectUtil.isLockedByOtherUser(b1));
		MemObject.of(b1).setLockStatus(true);
		// Once the object has its own lock status, a lock by another user no longer counts.
		assertFalse(MDFObjectUtil.isLockedByOtherUser(b1));
		assertFalse(MDFObjectUtil.isLockedByOtherUser(b2));
		assertFalse(MDFObjectUtil.isLockedByOtherUser(null));
	}

	@Test
	void invisibleArtifactsAndReuses() {
		pkg.set(State.RIGHTS_MANAGEMENT_ACTIVE, true);
		MemObject.of(p2).setReadAccess(false);
		// The hint counter is read first so the test can check that exactly one subtree hint is
		// added.
		int hints = pkg.getDB().getSubtreeHints();
		// store holds p2 through b1, and p2 cannot be read, so the list counts as holding
		// invisible artifacts.
		assertTrue(InvisibleArtifactsUtil.containsInvisibleArtifacts(List.of(b2, store)));
		assertEquals(hints + 1, pkg.getDB().getSubtreeHints());
		assertFalse(InvisibleArtifactsUtil.containsInvisibleArtifacts(List.of(b2, p1)));
		assertFalse(InvisibleArtifactsUtil.containsInvisibleArtifacts(List.of()));

		assertFalse(MDFObjectUtil.hasInvisibleReuse(b1));
		MemObject.of(b1).setInvisibleReuse(true);
		assertTrue(MDFObjectUtil.hasInvisibleReuse(b1));
		pkg.set(State.SYNC_CONTAINERS_DISABLED, true);
		// With container sync disabled, the invisible-reuse flag is no longer reported.
		assertFalse(MDFObjectUtil.hasInvisibleReuse(b1));

		ReuseModel reuses = new ReuseModel();
		reuses.pkg.set(State.RIGHTS_MANAGEMENT_ACTIVE, true);
		MemObject.of(reuses.p2).setReadAccess(false);
		// Making reuses.p2 unreadable changes the answer for reuses.p but not for reuses.f2, and
		// only while rights management is on.
		assertTrue(MDFObjectUtil.hasInvisibleReuse(reuses.p));
		assertFalse(MDFObjectUtil.hasInvisibleReuse(reuses.f2));
		reuses.pkg.set(State.RIGHTS_MANAGEMENT_ACTIVE, false);
		assertFalse(MDFObjectUtil.hasInvisibleReuse(reuses.p));
	}

	/** An object of the data store as the checkout sees it, without a model object. */
	private static final class Row implements ICheckoutable {
		private final String _objectClass;
		private final boolean _checkedOut;

		Row(String objectClass, boolean checkedOut) {
			_objectClass = objectClass;
			_checkedOut = checkedOut;
		}

		@Override
		public boolean isCheckedout() {
			return _checkedOut;
		}

		@Override
		public String getObjectClass() {
			return _objectClass;
		}
	}
}
