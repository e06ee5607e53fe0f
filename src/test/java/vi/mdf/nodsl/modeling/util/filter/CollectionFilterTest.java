/*
 * Tests the collection filters and the package's object filters on ShopModel objects whose
 * checkout, lock, revision, read and removed states are set through MemObject. Collection filters
 * run a list through one or more IFilterExtension instances; a filter either keeps an object,
 * drops it by returning null, or returns another object, such as a parent, in its place. Every
 * test builds its own ShopModel, so states set in one test do not leak into the next.
 */
package vi.mdf.nodsl.modeling.util.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jmi.reflect.RefObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.Item;
import standin.MemObject;
import standin.MemRepository;
import standin.ShopModel;

/** Collection filters and the filters of the package on objects in the states they test. */
@ExtendWith(HostExtension.class)
class CollectionFilterTest {
	/**
	 * Shop model holding shop, items i1 to i3 and category c1; JUnit builds a new one for each
	 * test method.
	 */
	private final ShopModel m = new ShopModel();

	/**
	 * Applies one filter to the given objects and returns the survivors in input order.
	 */
	private static List<RefObject> keep(IFilterExtension<RefObject> filter, RefObject... objects) {
		return RefObjectCollectionFilter.filter(List.of(objects), filter);
	}

	@Test
	void filterKeepsWhatPassesAllFilters() {
		MemObject.of(m.i2).setCheckoutStatus(false);
		// shop and c1 fail the type filter and checked-in i2 fails the checkout filter; an object
		// must pass every filter given.
		assertEquals(List.of(m.i1, m.i3),
				RefObjectCollectionFilter.filter(List.of(m.shop, m.i1, m.i2, m.i3, m.c1), new CheckedOutFilter(), new TypeFilter(Item.class)));
	}

	@Test
	void filteredElementsUpToAMaximumAndElementsToIgnore() {
		MemObject.of(m.i2).setCheckoutStatus(false);
		MemObject.of(m.c1).setCheckoutStatus(false);
		// The null entry is skipped, not passed to the filter.
		RefObjectCollectionFilter filter = new RefObjectCollectionFilter(new CheckedOutFilter(), Arrays.<RefObject>asList(m.i1, null, m.i2, m.i3, m.c1));
		// With a maximum of 1 the scan stops after the first kept element.
		assertEquals(List.of(m.i1), filter.getFilteredElements(1));
		assertEquals(List.of(m.i1, m.i3), filter.getFilteredElements());

		List<IFilterExtension<RefObject>> filters = List.of(new CheckedOutFilter());
		// Its execute is the protected filter(object) run through the filters.
		AbstractCollectionFilter<RefObject> ignoring = new AbstractCollectionFilter<>(filters, List.<RefObject>of(m.i1, m.i2, m.i3), List.<RefObject>of(m.c1, m.i1)) {
			@Override
			protected RefObject execute(RefObject object) {
				return filter(object);
			}
		};
		// i2 is dropped as checked in, yet checked-in c1 from the third argument comes through, so
		// those entries bypass the filters; i1, given in both lists, appears once.
		assertEquals(List.of(m.i1, m.i3, m.c1), ignoring.getFilteredElements());
	}

	@Test
	void typedAndGenericCollectionFilters() {
		MemObject.of(m.i2).setFlag(MemObject.FLAG_REMOVED, true);
		List<MDFObject> all = List.of(m.shop, m.i1, m.i2, m.c1);
		// RemovedFilter drops i2 and the Item type drops shop and c1.
		assertEquals(List.of(m.i1), new TypedRefObjectCollectionFilter<>(new RemovedFilter(), all, Item.class).getTypedFilteredElements());
		// A null collection gives an empty result rather than an exception.
		assertEquals(List.of(), new TypedRefObjectCollectionFilter<>(new RemovedFilter(), null, Item.class).getTypedFilteredElements());

		// the first drops the categories, the second shows an item's parent in its place
		GenericObjectCollectionFilter<MDFObject> generic = new GenericObjectCollectionFilter<>(
				List.of(generic(o -> m.metaClass(o).getName().equals("Category") ? null : o), generic(o -> o.refImmediateComposite())),
				List.of(m.c1, m.i1, m.c1, m.i3));
		List<MDFObject> iterated = new ArrayList<>();
		generic.forEach(iterated::add);
		// Both categories are dropped by the first filter, and i1 and i3 are each replaced by
		// their composite, shop.
		assertEquals(List.of(m.shop, m.shop), iterated);
		// Iterating and getFilteredElements must give the same sequence.
		assertEquals(iterated, generic.getFilteredElements());
	}

	@Test
	void checkoutLockAndRevisionStates() {
		MemObject.of(m.i1).setCheckoutStatus(false);
		// After the call above only i1 is checked in.
		assertEquals(List.of(m.i1), keep(new CheckedInFilter(), m.i1, m.i2));
		assertEquals(List.of(m.i2), keep(new CheckedOutFilter(), m.i1, m.i2));

		MemObject.of(m.i1).setLockStatus(true);
		MemObject.of(m.i2).setLockedByOtherUser(true);
		MemObject.of(m.i3).setSharedLockStatus(true);
		for (MDFObject object : List.of(m.i1, m.i2, m.i3, m.c1)) {
			MemObject.of(object).setNew(object == m.c1);
		}
		// Here i1 carries the user's lock, i2 a lock by another user, i3 a shared lock, and c1 is
		// the only new object.
		assertEquals(List.of(m.i1, m.i3, m.c1), keep(new LockedByOtherUserFilter(), m.i1, m.i2, m.i3, m.c1));
		assertEquals(List.of(m.i1), keep(new NotLockedFilter(), m.i1, m.i2, m.i3, m.c1));
		assertEquals(List.of(m.i1, m.i2, m.c1), keep(new SharedLockedFilter(), m.i1, m.i2, m.i3, m.c1));
		assertEquals(List.of(m.i1, m.i3, m.c1), keep(new NotLockedAndNotNewFilter(), m.i1, m.i2, m.i3, m.c1));

		MemObject.of(m.i2).setFlag(MemObject.FLAG_REMOVED, true);
		MemObject.of(m.i3).setNewestRevisionStatus(false);
		assertEquals(List.of(m.i1, m.i3), keep(new RemovedFilter(), m.i1, m.i2, m.i3));
		// Only i3, set to not be the newest revision, passes this filter.
		assertEquals(List.of(m.i3), keep(new NotNewestRevisionFilter(), m.i1, m.i2, m.i3));
	}

	@Test
	void notReadableAndNonVersionArtefactsHideOrShowTheirParent() {
		// Read access is only evaluated with rights management switched on in the repository.
		m.pkg.set(MemRepository.State.RIGHTS_MANAGEMENT_ACTIVE, true);
		MemObject.of(m.i2).setReadAccess(false);
		assertEquals(List.of(m.i1, m.shop), keep(new NotReadableFilter(), m.i1, m.i2, m.shop));
		// The unreadable i2 is replaced by its parent shop instead of being dropped.
		assertEquals(List.of(m.i1, m.shop), keep(new NotReadableShowParentFilter(), m.i1, m.i2));
		MemObject.of(m.shop).setReadAccess(false);
		// Once the parent is unreadable too, nothing is put in i2's place.
		assertEquals(List.of(m.i1), keep(new NotReadableShowParentFilter(), m.i1, m.i2));

		// Only shop passes; i1 and c1 are dropped, while the show-parent variant below puts shop
		// in place of each.
		assertEquals(List.of(m.shop), keep(new NoNonVersionArtefactFilter(), m.shop, m.i1, m.c1));
		assertEquals(List.of(m.shop, m.shop, m.shop), keep(new NonVersionArtefactShowParentFilter(), m.shop, m.i1, m.c1));
	}

	@Test
	void parentRelationTypeAttributeAndDuplicates() {
		// Keeps objects held in the named composite relation of their parent.
		assertEquals(List.of(m.i1), keep(new ParentRelationFilter("items"), m.shop, m.i1, m.c1));
		assertEquals(List.of(m.c1), keep(new ParentRelationFilter("categories"), m.shop, m.i1, m.c1));
		assertEquals(List.of(m.i1, m.i2), keep(new TypeFilter(Item.class), m.shop, m.i1, m.i2, m.c1));

		m.i1.setPrice(2.5);
		assertEquals(List.of(m.i1), keep(new AttributeFilterExtension("price", 2.5), m.shop, m.i1, m.i2));
		// an object without the attribute counts as having no value
		assertEquals(List.of(m.shop, m.i2), keep(new AttributeFilterExtension("price", null), m.shop, m.i1, m.i2));

		// Keeps the first occurrence of each object in input order.
		assertEquals(List.of(m.i1, m.i2), keep(new DuplicateFilter(), m.i1, m.i2, m.i1, m.i2));
	}

	@Test
	void multiFilterHandsTheSubstitutedObjectOn() {
		MultiFilterExtension<RefObject> multi = new MultiFilterExtension<>();
		multi.addFilter(new NonVersionArtefactShowParentFilter());
		multi.addFilter(List.<IFilterExtension<RefObject>>of(new CheckedOutFilter(), new DuplicateFilter()));
		MemObject.of(m.i3).setCheckoutStatus(false);
		// Each item is first replaced by shop, so the checkout test sees shop rather than
		// checked-in i3, and the duplicate filter leaves one shop.
		assertEquals(List.of(m.shop), keep(multi, m.i1, m.i2, m.i3));
	}

	/**
	 * Wraps a function as a generic filter that cannot be disabled.
	 */
	private static IGenericFilterExtension<MDFObject> generic(java.util.function.UnaryOperator<MDFObject> filter) {
		return new IGenericFilterExtension<>() {
			@Override
			public MDFObject filter(MDFObject object) {
				return filter.apply(object);
			}

			@Override
			public boolean canBeDisabled() {
				return false;
			}
		};
	}
}
