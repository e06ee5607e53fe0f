package vi.mdf.nodsl.modeling.util.function;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.core.mm.container.MContainer;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ReuseModel;

/** Which objects are reuses of an artifact (same container type, newer version object, equal LRS path). */
@ExtendWith(HostExtension.class)
class ReuseOfArtifactPredicateTest {
	private final ReuseModel m = new ReuseModel();

	@Test
	void reusesOfVersionAndOfPlainObjects() {
		Predicate<MDFObject> reuseOfC = ReuseOfArtifactPredicate.reuse(m.c);
		assertTrue(reuseOfC.test(m.cb) && reuseOfC.test(m.c2));
		// The artifact is not a reuse of itself, and an object of another type never is.
		assertFalse(reuseOfC.test(m.c));
		assertFalse(reuseOfC.test(m.fb));
		// a plain object: only objects with its type UUID
		Predicate<MDFObject> reuseOfP = ReuseOfArtifactPredicate.reuse(m.p);
		assertTrue(reuseOfP.test(m.pb) && reuseOfP.test(m.p2));
		assertFalse(reuseOfP.test(m.c2));
		assertFalse(reuseOfP.test(m.p));
	}

	@Test
	void reusesWithEqualLocalReuseSequence() {
		MContainer<?> a = m.a.mdfGetMDFContainer();
		// Paths are compared relative to the container of a.
		Predicate<MDFObject> reuseOfC = ReuseOfArtifactPredicate.reuseWithEqualLRS(m.c, a);
		assertTrue(reuseOfC.test(m.c2));
		// another LRS below f2, another tree (catalog b)
		assertFalse(reuseOfC.test(m.pkg.reuse(m.c, m.f2, "components")));
		assertFalse(reuseOfC.test(m.cb));
		// The same rule holds for a plain object.
		assertTrue(ReuseOfArtifactPredicate.reuseWithEqualLRS(m.p, a).test(m.p2));
	}
}
