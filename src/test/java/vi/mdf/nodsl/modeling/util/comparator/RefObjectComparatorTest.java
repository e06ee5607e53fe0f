/*
 * Tests RefObjectNameComparator and RefObjectAttribValueComparator on Item objects of a ShopModel.
 * items builds named items; sorted sorts a list in place and reads back one feature per object as
 * strings, so each expectation is a plain list of values. The cases set natural ordering, where
 * "a2" precedes "a10" and null comes first, against string comparison with and without case. They
 * also cover ascending and descending sorts by an attribute.
 */
package vi.mdf.nodsl.modeling.util.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ShopModel;

/** Sorting model elements by name and by attribute value. */
@ExtendWith(HostExtension.class)
class RefObjectComparatorTest {
	private final ShopModel model = new ShopModel();

	/**
	 * Creates one Item per name in the shop model's package. A null name is set as is, which
	 * leaves the item without a name.
	 */
	private List<Object> items(String... names) {
		List<Object> items = new ArrayList<>();
		for (String name : names) {
			MDFObject item = model.pkg.create("Item");
			item.mdfSetValue("name", name);
			items.add(item);
		}
		return items;
	}

	/**
	 * Sorts objects in place, so a list sorted twice starts the second sort from the result of the
	 * first. Each object's feature is then turned into a string, with unset values kept as null.
	 */
	private static List<String> sorted(List<Object> objects, Comparator<Object> comparator, String feature) {
		objects.sort(comparator);
		List<String> values = new ArrayList<>();
		for (Object object : objects) {
			Object value = ((MDFObject) object).mdfGetValue(feature);
			values.add(value == null ? null : value.toString());
		}
		return values;
	}

	@Test
	void sortsByNameNaturallyNullsFirst() {
		List<Object> items = items("a10", "a2", null, "a1");
		// Natural order puts "a2" before "a10", so the digits compare as numbers, and it puts the
		// null name ahead of every string.
		assertEquals(Arrays.asList(null, "a1", "a2", "a10"), sorted(items, new RefObjectNameComparator(), "name"));
	}

	@Test
	void stringCompareWithAndWithoutCaseAndPlainStrings() {
		List<Object> items = items("a", "B", "a10", "a2");
		// Case-sensitive string comparison here puts uppercase "B" before the lowercase names, and
		// "a10" before "a2" because '1' precedes '2'.
		assertEquals(List.of("B", "a", "a10", "a2"),
				sorted(items, new RefObjectNameComparator(RefObjectNameComparator.STRING_COMPARE), "name"));
		// With the case flag false, "B" moves behind all names starting with "a".
		assertEquals(List.of("a", "a10", "a2", "B"),
				sorted(items, new RefObjectNameComparator(RefObjectNameComparator.STRING_COMPARE, false), "name"));

		RefObjectNameComparator natural = new RefObjectNameComparator();
		// compare also works on raw strings: natural order places "x2" before "x10", and string
		// comparison places it after.
		assertTrue(natural.compare("x2", "x10") < 0);
		assertTrue(new RefObjectNameComparator(RefObjectNameComparator.STRING_COMPARE).compare("x2", "x10") > 0);
		// a string beside an object (or anything else) counts as equal
		assertEquals(0, natural.compare("a", items.get(0)));
		assertEquals(0, natural.compare(1, 2));
	}

	@Test
	void sortsByAttributeValueAscendingAndDescending() {
		List<Object> items = items("p1", "p2", "p3");
		((MDFObject) items.get(0)).mdfSetValue("price", 10.0);
		((MDFObject) items.get(1)).mdfSetValue("price", 9.5);
		int natural = RefObjectNameComparator.NATURAL_COMPARE;
		// p3 has no price, so its value is null. Ascending natural order gives null, 9.5, 10.0,
		// and the descending comparator reverses the whole list, null included.
		assertEquals(Arrays.asList(null, "9.5", "10.0"), sorted(items, new RefObjectAttribValueComparator("price", true, natural, true), "price"));
		assertEquals(Arrays.asList("10.0", "9.5", null), sorted(items, new RefObjectAttribValueComparator("price", false, natural, true), "price"));
		// As strings, "10.0" precedes "9.5" because '1' precedes '9', so string comparison inverts
		// the numeric order of the two prices.
		assertEquals(Arrays.asList(null, "10.0", "9.5"),
				sorted(items, new RefObjectAttribValueComparator("price", true, RefObjectNameComparator.STRING_COMPARE, true), "price"));
		// an attribute the class does not have leaves the order as it is
		assertEquals(0, new RefObjectAttribValueComparator("weight", true, natural, true).compare(items.get(1), items.get(2)));
	}
}
