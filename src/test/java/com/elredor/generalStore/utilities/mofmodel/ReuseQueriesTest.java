package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ReuseModel;
import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/** Reuse queries on a model with an element reused in several container instances. */
@ExtendWith(HostExtension.class)
class ReuseQueriesTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets a fresh model and
	 * checkouts, releases and extra reuses cannot carry over into the next test.
	 */
	private final ReuseModel m = new ReuseModel();

	@Test
	void reusesOfAnElement() {
		assertTrue(MDFObjectUtil.isReUsed(m.c));
		assertFalse(MDFObjectUtil.isReUsed(m.f2));
		// The reuse set of c includes c itself, giving all three container instances; an object
		// that is not reused gives a set of just itself.
		assertEquals(Set.of(m.c, m.cb, m.c2), MDFObjectUtil.getReUsesOfObject(m.c));
		// With false the object itself is left out, so only pb and p2 remain for p.
		assertEquals(Set.of(m.pb, m.p2), MDFObjectUtil.getReUsesOfObject(m.p, false));
		assertEquals(Set.of(m.f2), MDFObjectUtil.getReUsesOfObject(m.f2));
	}

	@Test
	void contextOfReuses() {
		assertTrue(MDFObjectUtil.isReuse(m.c, m.c2));
		// An object is never a reuse of itself.
		assertFalse(MDFObjectUtil.isReuse(m.c, m.c));
		assertFalse(MDFObjectUtil.isReuse(m.p, m.c));
		// container roots: same context if their parent containers are instances of one type
		assertTrue(MDFObjectUtil.isInSameContext(m.c, m.cb));
		assertFalse(MDFObjectUtil.isInSameContext(m.c, m.c2));
		assertFalse(MDFObjectUtil.isInSameContext(m.c, m.c));
		// other objects are compared as reuses unless the context of their version objects counts
		assertTrue(MDFObjectUtil.isInSameContext(m.p, m.p2));
		assertFalse(MDFObjectUtil.isInSameContext(m.p, m.p2, true));
		assertTrue(MDFObjectUtil.isInSameContext(m.p, m.pb, true));

		// With the third argument true, only reuses in the same context are kept: for c, c2 drops
		// out; for p, both pb and p2 stay, since parts are compared as reuses.
		assertEquals(Set.of(m.cb), MDFObjectUtil.getReUsesOfObject(m.c, false, true));
		assertEquals(Set.of(m.pb, m.p2), MDFObjectUtil.getReUsesOfObject(m.p, false, true));
		// The fourth argument makes the context of the version objects count, so p2 drops out,
		// while p itself is kept through the second argument.
		assertEquals(Set.of(m.p, m.pb), MDFObjectUtil.getReUsesOfObject(m.p, true, true, true));
		assertEquals(Set.of(m.pb), MDFObjectUtil.getReUsesOfObject(m.p, false, true, true, MDFObject.class));

		// a second reuse below fb has another local reuse sequence
		MDFObject cb2 = m.pkg.reuse(m.c, m.fb, "components");
		// cb2 gets its own local reuse sequence below fb, so it is not in the context of c.
		assertFalse(MDFObjectUtil.isInSameContext(m.c, cb2));
		// The same-context set of c is unchanged by the extra reuse below fb.
		assertEquals(Set.of(m.cb), MDFObjectUtil.getReUsesOfObject(m.c, false, true));
	}

	@Test
	void reusesConsideringAutoCheckout() {
		// Everything is checked out here, so both reuses qualify; c itself is left out through
		// false.
		assertEquals(Set.of(m.cb, m.c2), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForNewChildren(m.c, false));
		// checked in: only the reuse whose reused parent (f1) is checked out
		m.c.setCheckoutStatus(false);
		m.cb.setCheckoutStatus(false);
		m.c2.setCheckoutStatus(false);
		// With true, c itself is listed next to cb.
		assertEquals(Set.of(m.c, m.cb), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForNewChildren(m.c, true));
		assertEquals(Set.of(m.pb), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForNewChildren(m.p, false));
		// a checked out reuse, whatever its reused parent
		m.c2.setCheckoutStatus(true);
		// Once c2 is checked out again, p2 qualifies even though its reused parent is checked in.
		assertEquals(Set.of(m.pb, m.p2), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForNewChildren(m.p, false));
		m.c.setCheckoutStatus(true);
		m.cb.setCheckoutStatus(true);
		// deleting: a root needs a checked out reused parent, other objects a checked out root
		assertEquals(Set.of(m.cb), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForDelete(m.c, false));
		assertEquals(Set.of(m.pb, m.p2), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForDelete(m.p, false));
		m.f1.setCheckoutStatus(false);
		// With f1 checked in, cb drops out, and c stays only as itself.
		assertEquals(Set.of(m.c), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForDelete(m.c, true));
		assertEquals(Set.of(), MDFObjectUtil.getReusesOfObjectConsideringAutoCheckoutForNewChildren(m.f2, false));
	}

	@Test
	void filterAndFindReuses() {
		// One object per reuse group is kept: c stands for cb and c2, and f2 has no reuses.
		assertEquals(Set.of(m.c, m.f2), MDFObjectUtil.filterMultipleReusesFromCollection(List.of(m.c, m.cb, m.c2, m.f2)));
		assertSame(m.cb, MDFObjectUtil.findReuseInContainer(m.b.mdfGetMDFContainer(), m.c));
		assertSame(m.p2, MDFObjectUtil.findReuseInContainer(m.f2.mdfGetMDFContainer(), m.p));
		// No reuse of f1 lies in the container of f2, so the lookup gives null.
		assertNull(MDFObjectUtil.findReuseInContainer(m.f2.mdfGetMDFContainer(), m.f1));
	}

	@Test
	void releaseFromReuses() {
		IInternalMDFOutermostPackage pkg = m.pkg;
		// Taken before the release so the test can check that the undo status flag is left as it
		// was.
		int undoFlags = pkg.getObjectStatusFlagConsideredForUndo();
		String typeUUID = m.c.mdfGetTypeUUID();
		MDFObjectUtil.createInitialRevisionAndVariant(m.c, "main");
		// c moves to revision "2" so that the released c2 can be seen starting over at revision
		// "0".
		m.c.mdfMorphToRevisionBranch(revision -> "2", null, false, false);
		m.c2.setCheckoutStatus(false);
		// c2 is checked in before release; the asserts below show c2 and p2 checked out
		// afterwards.
		MDFObjectUtil.releaseObjectFromReuses(m.c2, false);
		assertFalse(MDFObjectUtil.isReUsed(m.c2));
		assertFalse(MDFObjectUtil.isReuse(m.p, m.p2));
		assertEquals(Set.of(m.c, m.cb), MDFObjectUtil.getReUsesOfObject(m.c));
		assertNotEquals(typeUUID, m.c2.mdfGetTypeUUID());
		// The released c2 gets a new UUID, and the repository resolves it.
		assertSame(m.c2, m.pkg.getElementByUUID(m.c2.getUUID()));
		assertTrue(m.c2.mdfIsCheckedOut() && m.p2.mdfIsCheckedOut());
		// a branch of its own, in revision 0, named "-"
		assertNotEquals(m.c.mdfGetBranch(), m.c2.mdfGetBranch());
		assertEquals("0", m.c2.mdfGetRevision());
		assertEquals("-", m.pkg.getBranchName(m.c2.mdfGetBranch()));
		assertEquals(undoFlags, pkg.getObjectStatusFlagConsideredForUndo());

		// with its child containers: cb leaves together with c, its reuse in the same context
		MDFObjectUtil.releaseObjectFromReuses(m.fb, true);
		assertFalse(MDFObjectUtil.isReUsed(m.f1));
		assertTrue(MDFObjectUtil.isReuse(m.c, m.cb));
		assertNotEquals(typeUUID, m.c.mdfGetTypeUUID());

		String uuid = m.f2.getUUID();
		// f2 is in no reusable container, so release keeps its UUID.
		MDFObjectUtil.releaseObjectFromReuses(m.f2, true);
		assertEquals(uuid, m.f2.getUUID());
	}
}
