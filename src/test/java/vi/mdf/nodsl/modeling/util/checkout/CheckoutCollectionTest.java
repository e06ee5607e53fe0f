/*
 * Checks which objects CheckoutUtil and CheckoutCollector gather for a checkout of a selection, on
 * a TypedCheckoutModel and on a ReuseModel. Results arrive as Iterables, and the set helper copies
 * them so they can be compared without regard to order. Only findPathToCheckedOutParent and
 * collectVersionedArtifacts are compared as ordered lists. Checked-out flags are changed partway
 * through some tests, so the order of the assertions inside a test matters.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.MemObject;
import standin.ReuseModel;
import standin.TypedCheckoutModel;

/** The objects needed for a checkout. */
@ExtendWith(HostExtension.class)
class CheckoutCollectionTest {
	private final TypedCheckoutModel m = new TypedCheckoutModel();

	@Test
	void checkoutNeedsTheContainerRootsUpToTheRoot() {
		// Started from p without children, CheckoutUtil returns a and c but leaves out p itself.
		assertEquals(Set.of(m.a, m.c), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.p), false)));
	}

	@Test
	void parentsStopBelowTheFirstCheckedOutOne() {
		// The path runs top-down and ends with p. Once a is checked out, it starts at c.
		assertEquals(List.of(m.a, m.c, m.p), CheckoutUtil.findPathToCheckedOutParent(m.p));
		// Unlike CheckoutUtil, CheckoutCollector includes the selected p in its result.
		assertEquals(Set.of(m.a, m.c, m.p), set(CheckoutCollector.collectNeededObjectsForCheckout(List.of(m.p), false)));
		MemObject.of(m.a).setCheckoutStatus(true);
		assertEquals(List.of(m.c, m.p), CheckoutUtil.findPathToCheckedOutParent(m.p));
		// With a checked out, p needs only c, and an empty selection gives an empty result.
		assertEquals(Set.of(m.c), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.p), false)));
		assertEquals(Set.of(), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(), false)));
	}

	@Test
	void childrenAndVersionedArtifacts() {
		assertEquals(Set.of(m.a), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.a), false)));
		// The second argument true adds c to the result for a, while false gives a alone.
		assertEquals(Set.of(m.a, m.c), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.a), true)));
		// The output drops p and the duplicate, and lists c before a, the reverse of their input
		// order.
		assertEquals(List.of(m.c, m.a), CheckoutUtil.collectVersionedArtifacts(List.of(m.p, m.c, m.a, m.p)));
	}

	@Test
	void typeOfAndRequiresCheckinTargetsAreCheckedOutToo() {
		// the instances of a spec, the objects requiring a note: with their parents
		assertEquals(Set.of(m.s, m.a, m.c), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.s), false)));
		assertEquals(Set.of(m.n, m.a, m.c), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.n), false)));
		// the reverse direction needs nothing more; checked-out instances are not followed
		assertEquals(Set.of(m.a, m.c), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.c), false)));
		// Once c is checked out, s needs only itself, and a and c are no longer collected.
		MemObject.of(m.c).setCheckoutStatus(true);
		assertEquals(Set.of(m.s), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(m.s), false)));
	}

	@Test
	void reusesToSyncBelowACheckedOutReusedParent() {
		ReuseModel r = new ReuseModel();
		// Everything listed is set checked in. f1 and fb are not listed and keep the status the
		// ReuseModel gave them.
		for (MDFObject object : List.of(r.a, r.b, r.f2, r.c, r.p, r.cb, r.pb, r.c2, r.p2)) {
			MemObject.of(object).setCheckoutStatus(false);
		}
		// f1 and its reuse fb are checked out: cb follows c, c2 (another context) does not
		assertEquals(Set.of(r.c, r.cb), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(r.p), false)));
		// the former collection (reuses of each artifact on the path) agrees
		assertEquals(Set.of(r.c, r.cb), set(CheckoutCollector._collectNeededObjectsForCheckout(List.of(r.p), false)));
		MemObject.of(r.f1).setCheckoutStatus(false);
		MemObject.of(r.fb).setCheckoutStatus(false);
		// After f1 and fb are also checked in, c pulls in a and f1 and no longer cb.
		assertEquals(Set.of(r.a, r.f1, r.c), set(CheckoutUtil.collectNeededObjectsForCheckout(List.of(r.c), false)));
	}

	/**
	 * Copying into a HashSet removes both order and duplicates before the Set.of comparison.
	 */
	private static Set<MDFObject> set(Iterable<MDFObject> objects) {
		Set<MDFObject> result = new HashSet<>();
		objects.forEach(result::add);
		return result;
	}
}
