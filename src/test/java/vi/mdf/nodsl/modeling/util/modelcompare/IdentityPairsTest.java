/*
 * Checks how identity matching pairs the objects of two small model trees built with CompareModel,
 * giving each model-1 object its model-2 counterpart or null. The cases cover the default
 * provider, a provider built from two roots, single-function providers, a function chain supplied
 * by a CompareEnvironment, the reverse check that stops a model-2 object from being claimed twice,
 * and root-only comparison.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.CompareEnvironment;

/** Matching two model trees. */
@ExtendWith(HostExtension.class)
class IdentityPairsTest {
	/**
	 * JUnit 5 builds a new test instance for each test method by default, so these trees are
	 * rebuilt each time and a change such as setUUID in one test does not reach the others.
	 */
	private final CompareModel m1 = new CompareModel();
	private final CompareModel m2 = new CompareModel();
	private final MDFObject f1 = m1.add(null, null, "Folder", "f");
	private final MDFObject a1 = m1.add(f1, "items", "Node", "a");
	private final MDFObject x1 = m1.add(a1, "subs", "Node", "x");
	private final MDFObject b1 = m1.add(f1, "items", "Node", "b");
	private final MDFObject c1 = m1.add(f1, "items", "Node", "c");
	private final MDFObject y1 = m1.add(c1, "subs", "Node", "y");
	private final MDFObject main1 = m1.add(f1, "main", "Node", "m");
	/**
	 * Model 2 lists b before a, lacks c and its child y, and gives the main child a different
	 * name.
	 */
	private final MDFObject f2 = m2.add(null, null, "Folder", "f");
	private final MDFObject b2 = m2.add(f2, "items", "Node", "b");
	private final MDFObject a2 = m2.add(f2, "items", "Node", "a");
	private final MDFObject x2 = m2.add(a2, "subs", "Node", "x");
	private final MDFObject main2 = m2.add(f2, "main", "Node", "renamed");

	@Test
	void treesArePaired() {
		// The unmatched c and y are put with null values. HashMap equality tells a null value
		// apart from a missing key, so the result must hold these keys rather than leave them out.
		Map<MDFObject, MDFObject> expected = new HashMap<>();
		expected.put(f1, f2);
		expected.put(a1, a2);
		expected.put(x1, x2);
		expected.put(b1, b2);
		expected.put(c1, null);
		expected.put(y1, null);
		expected.put(main1, main2);
		assertEquals(expected, IdentityMatchProviderFactory.buildDefaultIdentityMatchProvider().getIdentityPairs(f1, f2));
	}

	@Test
	void pairingFollowsTheChosenFunctions() {
		// a root of another metaclass: the composite roles differ, so only a provider ignoring the metaclass pairs by name
		MDFObject n2 = m2.add(null, null, "Node", "f");
		MDFObject a3 = m2.add(n2, "subs", "Node", "a");
		assertNull(IdentityMatchProviderFactory.buildDefaultIdentityMatchProvider().getIdentityPairs(f1, n2).get(a1));
		assertSame(a3, IdentityMatchProviderFactory.buildIdentityMatchProvider(f1, n2).getIdentityPairs(f1, n2).get(a1));

		// just the version: the object UUIDs differ; just the name: as the full chain
		assertNull(IdentityMatchProviderFactory.getIdentityMatchProviderJustVersion().getIdentityPairs(f1, f2).get(a1));
		assertSame(a2, IdentityMatchProviderFactory.getIdentityMatchProviderJustName().getIdentityPairs(f1, f2).get(a1));
		// After a2 takes a1's UUID, the version-only provider has a match it lacked two lines
		// above.
		a2.setUUID(a1.getUUID());
		assertSame(a2, IdentityMatchProviderFactory.getIdentityMatchProviderJustVersion().getIdentityPairs(f1, f2).get(a1));

		// a chain given by the environment: the name pattern does not pair the renamed to-1 child
		Map<MDFObject, MDFObject> pairs = IdentityMatchProviderFactory
				.buildIdentityMatchProvider(new CompareEnvironment(NamePatternIdentityFunction::new)).getIdentityPairs(f1, f2);
		assertSame(b2, pairs.get(b1));
		assertNull(pairs.get(main1));
		// With the default environment, the renamed main child is still paired.
		assertSame(main2, IdentityMatchProviderFactory.getIdentityMatchProvider(new CompareEnvironment()).getIdentityPairs(f1, f2)
				.get(main1));
	}

	@Test
	void aModel2ObjectIsPairedOnce() {
		// without the reverse check both b's name b2; only the first gets it
		MDFObject twin1 = m1.add(f1, "items", "Node", "b");
		CompareEnvironment environment = new CompareEnvironment();
		environment.setRightToLeftCheck(true);
		Map<MDFObject, MDFObject> pairs = IdentityMatchProviderFactory.buildIdentityMatchProvider(environment)
				.getIdentityPairs(f1, f2);
		// b1 was added before twin1, so b1 keeps b2 and twin1 is left unpaired.
		assertSame(b2, pairs.get(b1));
		assertNull(pairs.get(twin1));
	}

	@Test
	void rootOnlyCompare() {
		CompareEnvironment environment = new CompareEnvironment();
		environment.setJustRootCompare(true);
		Map<MDFObject, MDFObject> pairs = IdentityMatchProviderFactory.buildIdentityMatchProvider(environment)
				.getIdentityPairs(a1, a2);
		// The comparison starts at a1 and a2, yet the folders above them are paired too. Map.of
		// allows no null values, so no unmatched objects are expected in the result.
		assertEquals(Map.of(f1, f2, a1, a2), pairs);
		assertFalse(pairs.containsKey(x1));
	}
}
