/*
 * Tests the required-state maps that ModifiableUtils derives for attribute edits, relation edits
 * and deletions. It also tests the states still missing given the current flags, and how
 * ModifiableStateUtil merges lock levels. The maps are keyed by ModifiableObjectWrapper. A wrapper
 * of an object alone carries that object's states; a wrapper with a feature name carries write
 * access for that feature. The constructor registers MemModifiableChecker and marks all seven shop
 * objects as not new, so they are treated as existing objects that need locks.
 */
package vi.mdf.nodsl.modeling.util.modification;

import static aquintos.mdf.modification.ModifiableState.CHANGEABLE;
import static aquintos.mdf.modification.ModifiableState.CHECKED_OUT;
import static aquintos.mdf.modification.ModifiableState.LOCKED;
import static aquintos.mdf.modification.ModifiableState.SHARED_LOCKED;
import static aquintos.mdf.modification.ModifiableState.TREE_LOCKED;
import static aquintos.mdf.modification.ModifiableState.WRITE_ACCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObjectWrapper;
import standin.EditModel;
import standin.Host;
import standin.HostExtension;
import standin.MemModifiableChecker;
import standin.MemObject;
import vi.mdf.nodsl.modeling.util.context.MDFContextUtil;

/** Required and missing modifiable states (ModifiableUtils, ModifiableStateUtil, RequiredModifiableStatesInformation). */
@ExtendWith(HostExtension.class)
class RequiredModifiableStatesTest {
	/**
	 * Every feature wrapper in these maps requires just write access.
	 */
	private static final Set<ModifiableState> WRITE = EnumSet.of(WRITE_ACCESS);
	private final EditModel m = new EditModel();

	RequiredModifiableStatesTest() {
		MemModifiableChecker.register(Host.context());
		for (MDFObject object : List.of(m.shop, m.i1, m.i2, m.i3, m.c1, m.c2, m.c3)) {
			MemObject.of(object).setNew(false);
		}
	}

	private static ModifiableObjectWrapper w(MDFObject object) {
		return new ModifiableObjectWrapper(object);
	}

	@Test
	void attributeNeedsItsStatesAndTheMissingOnesAreFound() {
		Map<ModifiableObjectWrapper, Set<ModifiableState>> required = ModifiableUtils.getModifiableStatesForAttribute(m.i1, "name");
		// i1 needs EDITABLE_VERSION, and its "name" feature needs write access.
		assertEquals(Map.of(w(m.i1), ModifiableState.EDITABLE_VERSION, new ModifiableObjectWrapper(m.i1, "name"), WRITE), required);
		// Of these, only LOCKED is missing for a lock; once i1 is locked, nothing is missing.
		assertEquals(Map.of(w(m.i1), Set.of(LOCKED)), ModifiableUtils.getMissingModifiableStatesForLock(required));
		MemObject.of(m.i1).setLockStatus(true);
		assertEquals(Map.of(), ModifiableUtils.getMissingModifiableStatesForLock(required));
		MemObject.of(m.i1).setCheckoutStatus(false);
		// After i1 is checked in, CHECKED_OUT is the only state missing from EDITABLE_VERSION.
		assertEquals(Set.of(CHECKED_OUT), ModifiableUtils.getMissingModifiableStates(w(m.i1), ModifiableState.EDITABLE_VERSION));
	}

	@Test
	void relationsAndDeletionNeedLocksAndCheckouts() {
		Set<ModifiableState> lockedParent = EnumSet.of(WRITE_ACCESS, CHANGEABLE, LOCKED, CHECKED_OUT);
		// a composition locks and checks out the parent; the child and both roles need write access
		assertEquals(Map.of(w(m.shop), lockedParent, w(m.i1), EnumSet.of(WRITE_ACCESS, CHANGEABLE),
				new ModifiableObjectWrapper(m.shop, "items"), WRITE, new ModifiableObjectWrapper(m.i1, "shop"), WRITE),
				ModifiableUtils.getRequiredModifiableStatesForRelations(m.shop, "items", m.i1));
		// a plain association with an upper bound locks both ends
		Set<ModifiableState> locked = EnumSet.of(WRITE_ACCESS, CHANGEABLE, LOCKED);
		// Unlike the composition, neither end of "tags"/"tagged" needs a checkout; both need a
		// lock.
		assertEquals(Map.of(w(m.i1), locked, w(m.c2), locked, new ModifiableObjectWrapper(m.i1, "tags"), WRITE,
				new ModifiableObjectWrapper(m.c2, "tagged"), WRITE), ModifiableUtils.getRequiredModifiableStatesForRelations(m.i1, "tags", m.c2));
		// a new child of a class: the class and its role need write access
		MDFClass<?> itemClass = (MDFClass<?>) m.i1.refGetClass();
		Map<ModifiableObjectWrapper, Set<ModifiableState>> forClass = Map.of(w(m.shop), lockedParent,
				new ModifiableObjectWrapper(m.shop, "items"), WRITE, new ModifiableObjectWrapper(itemClass), WRITE,
				new ModifiableObjectWrapper(itemClass, "shop"), WRITE);
		assertEquals(forClass, ModifiableUtils.getRequiredModifiableStatesForRelations(m.shop, "items", itemClass));
		@SuppressWarnings("unchecked")
		Class<? extends MDFObject> itemInterface = (Class<? extends MDFObject>) EditModel.META.getMetaClass("Item").getInstanceInterface();
		// Passing the Item instance interface gives the same map as passing the class.
		assertEquals(forClass, ModifiableUtils.getRequiredModifiableStatesForRelations(m.shop, "items", itemInterface));
		// deleting a tagged item: its tree lock, the locked and checked out parent, the locked tag
		m.i1.mdfSetValue("tags", List.of(m.c1));
		Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> forDelete = ModifiableUtils.getRequiredModifiableStatesForDelete(List.of(m.i1));
		// The map is keyed by i1's context ID. i1 needs a tree lock, the shop is locked and
		// checked out, and the tag c1 needs only LOCKED.
		assertEquals(Map.of(MDFContextUtil.getContextID(m.i1), Map.of(w(m.i1), EnumSet.of(WRITE_ACCESS, CHANGEABLE, TREE_LOCKED),
				w(m.shop), lockedParent, w(m.c1), EnumSet.of(LOCKED))), forDelete);
		// An empty list of objects to delete gives an empty map.
		assertEquals(Map.of(), ModifiableUtils.getRequiredModifiableStatesForDelete(List.of()));
	}

	@Test
	void mergesNormaliseLockLevels() {
		Map<ModifiableObjectWrapper, Set<ModifiableState>> states = new HashMap<>();
		// Merging LOCKED into {SHARED_LOCKED, WRITE_ACCESS} gives {LOCKED, WRITE_ACCESS}: the
		// stronger lock replaces the weaker one. TREE_LOCKED then replaces LOCKED in the same way.
		ModifiableStateUtil.mergeRequiredStates(states, m.i1, EnumSet.of(SHARED_LOCKED, WRITE_ACCESS));
		ModifiableStateUtil.mergeRequiredStates(states, m.i1, EnumSet.of(LOCKED));
		assertEquals(Set.of(LOCKED, WRITE_ACCESS), states.get(w(m.i1)));
		ModifiableStateUtil.mergeRequiredStates(states, m.i1, EnumSet.of(TREE_LOCKED));
		assertEquals(Set.of(TREE_LOCKED, WRITE_ACCESS), states.get(w(m.i1)));
		// per context: the lock kinds the relation needs
		String context = MDFContextUtil.getContextID(m.i1);
		RequiredModifiableStatesInformation information = new RequiredModifiableStatesInformation();
		// SOURCE and TARGET_SHARED for i1 → c1 give c1 SHARED_LOCKED. Merging states afterwards
		// keeps TREE_LOCKED for i1.
		ModifiableStateUtil.mergeLockEnumSet(information, EnumSet.of(Lock.SOURCE, Lock.TARGET_SHARED), m.i1, m.c1);
		ModifiableStateUtil.mergeRequiredStates(information, states);
		// c1 ends up under i1's context ID as well.
		assertEquals(Map.of(context, Map.of(w(m.i1), Set.of(TREE_LOCKED, WRITE_ACCESS), w(m.c1), Set.of(SHARED_LOCKED))), information);
		// the elements whose checkout is missing
		Map<MDFObjectWrapper, EnumSet<ModifiableState>> missing = Map.of(m.i1.wrap(), EnumSet.of(CHECKED_OUT, LOCKED),
				m.i2.wrap(), EnumSet.of(LOCKED));
		// Only i1's set holds CHECKED_OUT; the result holds the object itself, not its wrapper.
		assertEquals(Set.of(m.i1), ModifiableUtils.getMissingCheckoutElements(missing));
	}
}
