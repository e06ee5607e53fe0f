/*
 * Tests ModifiableUtils' state sets and checks, and AdditionalModificationStateUtil, against the
 * EditModel shop. Each object's flags (lock, shared lock, checkout, write access, another user's
 * lock, read-only artifact, change marks) are set through MemObject; switches for the whole
 * repository are set on m.pkg. The constructor registers MemModifiableChecker with the Host
 * context, so ModifiableUtils has a default checker that reads these flags. Tests flip flags one
 * at a time and read the state sets or booleans derived from them. The extension-point test clears
 * a cached static checker map by reflection, both before and after, so that the contribution is
 * read and then forgotten again.
 */
package vi.mdf.nodsl.modeling.util.modification;

import static aquintos.mdf.modification.ModifiableState.CHANGEABLE;
import static aquintos.mdf.modification.ModifiableState.CHECKED_OUT;
import static aquintos.mdf.modification.ModifiableState.LOCKED;
import static aquintos.mdf.modification.ModifiableState.REUSABLE;
import static aquintos.mdf.modification.ModifiableState.WRITE_ACCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.modification.IModifiableChecker;
import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;
import aquintos.utilities.collections.Triple;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.IExecutionWithIgnoreCheckInStatesAndLocks;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import standin.EditModel;
import standin.Host;
import standin.HostExtension;
import standin.MemModifiableChecker;
import standin.MemObject;
import standin.MemRepository;

/** Modifiable state (ModifiableUtils.getModifiableState and the checks on it, AdditionalModificationStateUtil). */
@ExtendWith(HostExtension.class)
class ModifiableStateTest {
	private final EditModel m = new EditModel();

	ModifiableStateTest() {
		MemModifiableChecker.register(Host.context());
	}

	private static MemObject o(MDFObject object) {
		return MemObject.of(object);
	}

	@Test
	void modifiableStateComesFromTheStoredFlags() {
		// A fresh, unlocked object has these four states and no LOCKED.
		assertEquals(EnumSet.of(CHECKED_OUT, WRITE_ACCESS, CHANGEABLE, REUSABLE), ModifiableUtils.getModifiableState(m.i1));
		o(m.i1).setLockStatus(true);
		assertTrue(ModifiableUtils.isLocked(m.i1));
		// The read-only artifact flag outweighs the lock set just before: nothing is editable.
		o(m.i1).setReadOnlyArtifact(true);
		assertEquals(ModifiableState.EDITABLE_NOTHING, ModifiableUtils.getModifiableState(m.i1));
	}

	@Test
	void checksFollowLocksCheckoutsAccessAndModes() {
		o(m.shop).setLockStatus(true);
		assertTrue(ModifiableUtils.isLocked(m.shop));
		// The shop's own lock is not enough; isTreeLocked turns true only once all six objects
		// below it are locked too.
		assertFalse(ModifiableUtils.isTreeLocked(m.shop));
		for (MDFObject child : new MDFObject[] { m.i1, m.i2, m.i3, m.c1, m.c2, m.c3 }) {
			o(child).setLockStatus(true);
		}
		assertTrue(ModifiableUtils.isTreeLocked(m.shop));
		assertTrue(ModifiableUtils.isEditableContent(m.shop));
		o(m.i1).setLockStatus(false);
		// Unlocking i1 alone removes its editable content.
		assertFalse(ModifiableUtils.isEditableContent(m.i1));
		o(m.i1).setSharedLockStatus(true);
		assertTrue(ModifiableUtils.isSharedLocked(m.i1));
		assertTrue(ModifiableUtils.isSharedTreeLocked(m.i1));
		// editable version: checked out, write access, changeable and no lock of another user
		assertTrue(ModifiableUtils.isEditableVersion(m.i1));
		// i3's own lock is cleared first, so only another user's lock stands in the way.
		o(m.i3).setLockStatus(false);
		o(m.i3).setLockedByOtherUser(true);
		assertFalse(ModifiableUtils.isEditableVersion(m.i3));
		assertFalse(ModifiableUtils.isEditableContext(m.i3));
		// checked in: only the delayed checkout accepts it
		o(m.i2).setCheckoutStatus(false);
		assertFalse(ModifiableUtils.isCheckedOut(m.i2));
		assertFalse(ModifiableUtils.isEditableVersionIfLocked(m.i2));
		// With delayed checkout on, the checked-in i2 counts as checked out and editable. It
		// counts as implicitly checked in only once its DB checkout flag is set as well.
		m.pkg.set(MemRepository.State.DELAYED_CHECKOUT, true);
		assertTrue(ModifiableUtils.isCheckedOutWithDelayedCheckout(m.i2));
		assertTrue(ModifiableUtils.isEditableVersion(m.i2));
		assertFalse(ModifiableUtils.isImplicitlyCheckedIn(m.i2));
		o(m.i2).setDBCheckoutStatus(true);
		assertTrue(ModifiableUtils.isImplicitlyCheckedIn(m.i2));
		// ignoring check-in states and locks fakes the lock unless the real states are asked for
		o(m.i2).setLockStatus(false);
		try (MDFAutoCloseable ignore = m.pkg.execWithIgnoreCheckInStatesAndLocks()) {
			assertTrue(ModifiableUtils.getModifiableState(m.i2).contains(LOCKED));
			assertFalse(ModifiableUtils.getModifiableState(m.i2, true).contains(LOCKED));
		}
		// write access counts while the rights management is active
		o(m.i2).setWriteAccess(false);
		assertTrue(ModifiableUtils.isAccessGranted(m.i2));
		m.pkg.set(MemRepository.State.RIGHTS_MANAGEMENT_ACTIVE, true);
		assertFalse(ModifiableUtils.isAccessGranted(m.i2));
		// a class has the states of a new object of it
		MDFClass<?> itemClass = (MDFClass<?>) m.i1.refGetClass();
		assertEquals(EnumSet.of(CHECKED_OUT, WRITE_ACCESS, CHANGEABLE, REUSABLE),
				ModifiableUtils.getModifiableState(new ModifiableObjectWrapper(itemClass)));
		// removed objects and historic versions are not editable
		m.c3.refDelete();
		assertEquals(ModifiableState.EDITABLE_NOTHING, ModifiableUtils.getModifiableState(m.c3));
		// The historic-version flag on the DB makes even the untouched i1 not editable.
		m.pkg.getDB().setHistoricVersion(true);
		assertEquals(ModifiableState.EDITABLE_NOTHING, ModifiableUtils.getModifiableState(m.i1));
	}

	@Test
	void attributeAndRelationChecks() {
		assertTrue(ModifiableUtils.isAttributeChangeable(m.i1, "name"));
		assertTrue(ModifiableUtils.isRelationChangeable(m.i1, "tags", m.c1));
		// a child relation that locks the parent needs the parent's lock
		assertFalse(ModifiableUtils.isChildRelationChangeable(m.shop, "items"));
		o(m.shop).setLockStatus(true);
		assertTrue(ModifiableUtils.isChildRelationChangeable(m.shop, "items"));
		// i1 itself is not locked, so its "tags" child relation cannot change.
		assertFalse(ModifiableUtils.isChildRelationChangeable(m.i1, "tags"));
		assertTrue(ModifiableUtils.areArtefactAndReusesWriteable(m.i1));
		// another user's lock on the target of a relation that locks it
		o(m.c1).setLockedByOtherUser(true);
		assertFalse(ModifiableUtils.isRelationChangeable(m.i1, "tags", m.c1));
		o(m.i2).setLockedByOtherUser(true);
		assertFalse(ModifiableUtils.isAttributeChangeable(m.i2, "name"));
		// the common parent must be checked out
		o(m.shop).setCheckoutStatus(false);
		assertFalse(ModifiableUtils.isRelationChangeable(m.i1, "tags", m.c2));
		assertFalse(ModifiableUtils.isChildRelationChangeable(m.shop, "items"));
		// no write access
		m.pkg.set(MemRepository.State.RIGHTS_MANAGEMENT_ACTIVE, true);
		o(m.i3).setWriteAccess(false);
		assertFalse(ModifiableUtils.isAttributeChangeable(m.i3, "name"));
		assertFalse(ModifiableUtils.areArtefactAndReusesWriteable(m.i3));
	}

	@Test
	void configurationAttributeOfACheckedInContextFreezingPointIsFrozen() {
		// The shop is a context freezing point and stays checked out, while i1 is checked in.
		m.shop.mdfSetContextFreezingPoint(true);
		o(m.i1).setCheckoutStatus(false);
		// the context freezing point above is checked out
		assertTrue(ModifiableUtils.isAttributeChangeable(m.i1, "batch"));
		// Once i1 is itself a freezing point while checked in, its "batch" attribute is frozen;
		// checking i1 out again lifts it.
		m.i1.mdfSetContextFreezingPoint(true);
		assertFalse(ModifiableUtils.isAttributeChangeable(m.i1, "batch"));
		o(m.i1).setCheckoutStatus(true);
		assertTrue(ModifiableUtils.isAttributeChangeable(m.i1, "batch"));
	}

	@Test
	void changedHiddenChildrenAreTheMarkedPropagatingChildren() {
		// c1 is marked under "edit" and c2 under "other", so only c1 is found for "edit".
		o(m.c1).setMarkedAsChanged("edit", true);
		o(m.c2).setMarkedAsChanged("other", true);
		assertTrue(MDFObjectUtil.hasChangedHiddenChildren(m.shop, "edit"));
		assertFalse(MDFObjectUtil.hasChangedHiddenChildren(m.shop, "unknown"));
		Map<MDFObject, Set<Triple<String, String, MDFObject>>> hidden = new HashMap<>();
		MDFObjectUtil.getChangedHiddenChildren(m.shop, "edit", hidden);
		// The hit is keyed by its parent shop, with the role "categories", the other end "owner"
		// and the child c1.
		assertEquals(Map.of(m.shop, Set.of(new Triple<>("categories", "owner", m.c1))), hidden);
	}

	@Test
	void checkerContributedForTheMetamodelWinsOverTheService() throws Exception {
		// The contribution registers LockedOnly for the metamodel "ShopEdit" at the checker
		// extension point.
		Host.contribute("modifiable-state-test", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plugin>"
				+ "<extension point=\"vi.mdf.nodsl.modeling.legacy.util.isModifyableChecker\">"
				+ "<isModifyableChecker metaModelName=\"ShopEdit\" class=\"" + LockedOnly.class.getName() + "\"/>"
				+ "</extension></plugin>");
		// Without the reset, the map read earlier would hide the contribution.
		resetCheckerMap();
		try {
			assertInstanceOf(LockedOnly.class, ModifiableUtils.getModifyableChecker(m.i1));
			assertEquals(ModifiableState.LOCKED_ONLY, ModifiableUtils.getModifiableState(m.i1));
		} finally {
			// Removing the contribution and resetting again keeps LockedOnly from reaching other
			// tests.
			Host.removeContribution("modifiable-state-test");
			resetCheckerMap();
		}
		// With no contribution left, the default checker is returned, and it is the registered
		// MemModifiableChecker.
		assertSame(ModifiableUtils.getDefaultModifiableChecker(), ModifiableUtils.getModifyableChecker(m.i1));
		assertInstanceOf(MemModifiableChecker.class, ModifiableUtils.getModifyableChecker(m.i1));
	}

	@Test
	void additionalModificationStateHandlerIsTheRegisteredService() {
		// Null while no handler service is registered.
		assertNull(AdditionalModificationStateUtil.getAdditionalModificationStateHandler());
		IAdditionalModificationStateHandler handler = new IAdditionalModificationStateHandler() {
			@Override
			public IStatus handleAdditionalRequiredModifiableStates(
					java.util.Map<String, java.util.Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates,
					boolean checkWriteRightOnAffectedModel, boolean ignoreFalseKeyError) {
				return null;
			}

			@Override
			public IStatus performPostOperationLockWithConflictCheck(IUndoableOperation operation,
					IExecutionWithIgnoreCheckInStatesAndLocks execution, String label, IProgressMonitor progressMonitor) {
				return null;
			}
		};
		// Unregistering in finally keeps the handler out of later tests.
		ServiceRegistration<IAdditionalModificationStateHandler> registration = Host.register(IAdditionalModificationStateHandler.class, handler);
		try {
			assertSame(handler, AdditionalModificationStateUtil.getAdditionalModificationStateHandler());
		} finally {
			registration.unregister();
		}
	}

	/** The checker map of ModifiableUtils is read once; forget it so that it is read again from the registry. */
	private static void resetCheckerMap() throws ReflectiveOperationException {
		Field field = ModifiableUtils.class.getDeclaredField("_metaModelToModifyableCheckerMap");
		field.setAccessible(true);
		// Setting a static field passes null as the instance; the next lookup then builds the map
		// again.
		field.set(null, null);
	}

	/** A checker contributed through the extension point: every object is just locked. */
	public static class LockedOnly implements IModifiableChecker {
		@Override
		public Set<ModifiableState> getRefObjectModifiableState(MDFObject mdfObject) {
			return ModifiableState.LOCKED_ONLY;
		}

		@Override
		public Set<ModifiableState> getRefObjectModifiableState(MDFObject mdfObject, String attributeName) {
			return ModifiableState.LOCKED_ONLY;
		}

		@Override
		public Set<ModifiableState> getRefObjectModifiableState(ModifiableObjectWrapper wrapper) {
			return ModifiableState.LOCKED_ONLY;
		}

		@Override
		public boolean isRefObjectReadOnlyByMetamodelFeature(MDFObject mdfObject, String attributeName) {
			return false;
		}
	}
}
