/*
 * Checks which objects CheckinUtil and JustHierarchyCheckinArtifactCalculator gather for a
 * checkin, starting from a TypedCheckoutModel whose a, c, p, s and n are checked out, or from a
 * fresh ReuseModel. Each test compares the result with an expected Set.
 */
package vi.mdf.nodsl.modeling.util.checkin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.MemObject;
import standin.ReuseModel;
import standin.TypedCheckoutModel;

/** The objects needed for a checkin. */
@ExtendWith(HostExtension.class)
class CheckinCollectionTest {
	private final TypedCheckoutModel m = new TypedCheckoutModel();

	/**
	 * JUnit creates a new instance for each test, so every test gets its own model with these five
	 * objects checked out again, whatever an earlier test changed.
	 */
	CheckinCollectionTest() {
		for (MDFObject object : List.of(m.a, m.c, m.p, m.s, m.n)) {
			MemObject.of(object).setCheckoutStatus(true);
		}
	}

	@Test
	void checkinNeedsChildrenTypesAndRequiredObjects() {
		// The default overload, started from c, returns c plus p, s and n, but not the checked-out
		// a.
		assertEquals(Set.of(m.c, m.p, m.s, m.n), CheckinUtil.collectNeededObjectsForCheckin(List.of(m.c)));
	}

	@Test
	void requiresCheckinIgnoredOrJustTheHierarchy() {
		// Passing true removes n from the default result, and the hierarchy-only variant also
		// removes s, which leaves c and p.
		assertEquals(Set.of(m.c, m.p, m.s), CheckinUtil.collectNeededObjectsForCheckin(List.of(m.c), true));
		assertEquals(Set.of(m.c, m.p), CheckinUtil.collectNeedObjectsForCheckinJustHierarchy(List.of(m.c)));
	}

	@Test
	void checkedInObjectsCountOnlyWhenAllAreEvaluated() {
		MemObject.of(m.s).setCheckoutStatus(false);
		MemObject.of(m.p).setCheckoutStatus(false);
		// With s and p checked in, the first flag false stops at a and c, while true still brings
		// in s and p, and also n.
		assertEquals(Set.of(m.a, m.c), CheckinUtil.collectNeededObjectsForCheckin(List.of(m.a), false, false));
		assertEquals(Set.of(m.a, m.c, m.p, m.s, m.n), CheckinUtil.collectNeededObjectsForCheckin(List.of(m.a), true, false));
		// If the only start is a checked-in object, the result is empty and does not contain s.
		assertEquals(Set.of(), CheckinUtil.collectNeededObjectsForCheckin(List.of(m.s)));
	}

	@Test
	void reusesAreCheckedInTogether() {
		ReuseModel r = new ReuseModel();
		// all instances of the container types reached, down to the reuses of the reuses
		assertEquals(Set.of(r.c, r.p, r.cb, r.pb, r.c2, r.p2), CheckinUtil.collectNeededObjectsForCheckin(List.of(r.p, r.c)));
		// Calling the calculator directly from f1 adds f1 and fb to the six objects expected on
		// the previous line.
		assertEquals(Set.of(r.f1, r.c, r.p, r.fb, r.cb, r.pb, r.c2, r.p2),
				new JustHierarchyCheckinArtifactCalculator().calculateObjectsToBeCheckedIn(List.of(r.f1), false, false));
	}
}
