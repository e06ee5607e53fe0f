/*
 * Tests moving artifacts over a small metamodel of shops, folders, items and notes. A move
 * transfer is created from a selection, checked with canBePasted against a target, and pasted into
 * the target's fitting composite role, after which the post actions receive the old parents.
 * Moveability depends on metaclass tags, a static pessimistic switch and locks held by other
 * users. Deleteability depends on the deleteable tag, its own pessimistic switch and read-only
 * artifacts. Transfer constraints can refuse a target or exclude roles. Tests that flip a static
 * switch restore it in a finally block, so later tests keep the default.
 */
package vi.mdf.nodsl.modeling.util.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import standin.Host;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import standin.MemServices;
import standin.MetaModel;
import standin.MetaModelBuilder;

/** Moving artifacts (cut and paste into a fitting composite role) and the move/delete tags. */
@ExtendWith(HostExtension.class)
class ModelMoveTest {
	/**
	 * Folders and items carry the moveable tag, and folders also let their children always be
	 * moved. Notes have no moveable tag and are tagged not deleteable. A shop holds items, folders
	 * and notes; a folder holds items, subfolders and notes.
	 */
	private static final MetaModel META = MetaModelBuilder.create("ShopMove", "1.0")
			.pkg("move", "http://example.org/move")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Shop", c -> c.supertypes("Named"))
			.metaClass("Folder", c -> c.supertypes("Named").tag(GModelMoveAction.MOVEABLE, "true").tag(MDFTag.CHILDREN_ALWAYS_MOVEABLE, "true"))
			.metaClass("Item", c -> c.supertypes("Named").tag(GModelMoveAction.MOVEABLE, "true"))
			.metaClass("Note", c -> c.supertypes("Named").tag("deleteable", "false"))
			.composition("Shop", "shop", "Item", "items")
			.composition("Shop", "owner", "Folder", "folders")
			.composition("Shop", "noteShop", "Note", "notes")
			.composition("Folder", "folder", "Item", "entries")
			.composition("Folder", "parentFolder", "Folder", "subfolders")
			.composition("Folder", "noteFolder", "Note", "memos")
			.initialRoot("Shop")
			.build();

	/**
	 * The fields build the model in declaration order for each test: the shop, a folder in the
	 * shop, sub in that folder, two items and a note in the shop, and a note in the folder.
	 */
	private final MemRepository pkg = new MemRepository(META);
	private final MDFObject shop = pkg.create("Shop");
	private final MDFObject folder = child(shop, "folders", "Folder");
	private final MDFObject sub = child(folder, "subfolders", "Folder");
	private final MDFObject i1 = child(shop, "items", "Item");
	private final MDFObject i2 = child(shop, "items", "Item");
	private final MDFObject n1 = child(shop, "notes", "Note");
	private final MDFObject n2 = child(folder, "memos", "Note");

	/**
	 * Field initializers run before this body, so the model already exists when the host starts
	 * and the repository services are registered.
	 */
	ModelMoveTest() {
		Host.start();
		MemServices.registerServices(Host.context());
	}

	/**
	 * Adding the new object to the parent's composite role makes the parent its immediate
	 * composite.
	 */
	private MDFObject child(MDFObject parent, String role, String className) {
		MDFObject object = pkg.create(className);
		parent.refAddToReference(role, object);
		return object;
	}

	@Test
	void movesIntoFittingRoleAndTellsOldParents() {
		List<RefObject> oldParents = new ArrayList<>();
		// Both items come from the shop's item role, and the folder has a composite role for
		// items, so the move fits the folder.
		GMoveTransfer move = GModelMoveAction.createModelMove(List.of(i1, i2));
		// The post action records the old parents it is given. The shop is expected only once,
		// although both items leave it.
		move.setPostActions(new IGCopyMovePostActions[] { new AbstractCopyMovePostActions() {
			@Override
			public boolean postMoveAction(List<? extends RefObject> moved, List<RefObject> parents, boolean isImport) {
				oldParents.addAll(parents);
				return true;
			}
		} });
		assertTrue(move.canBePasted(folder));
		assertTrue(move.paste(folder));
		// The target role keeps the selection order, and the source role ends up empty.
		assertEquals(List.of(i1, i2), new ArrayList<>((Collection<?>) folder.mdfGetValue("entries")));
		assertTrue(((Collection<?>) shop.mdfGetValue("items")).isEmpty());
		assertEquals(folder, i1.refImmediateComposite());
		assertEquals(List.of(shop), oldParents);
	}

	@Test
	void moveableTagsAndPasteTargets() {
		// n1 is a note in the shop and is not moveable, and a selection containing any element
		// that cannot move yields no move at all. n2 is a note too, but it lies in a folder, which
		// is tagged so that its children can always move.
		assertFalse(GModelMoveAction.isMoveable(n1));
		assertNull(GModelMoveAction.createModelMove(List.of(i1, n1)));
		assertTrue(GModelMoveAction.isMoveable(n2));
		// With the pessimistic switch off, a note without the moveable tag counts as moveable.
		GModelMoveAction.setPessimistic(false);
		try {
			assertTrue(GModelMoveAction.isMoveable(n1));
		} finally {
			GModelMoveAction.setPessimistic(true);
		}
		// A lock held by another user makes an otherwise moveable item unmoveable.
		MemObject.of(i2).setLockedByOtherUser(true);
		assertFalse(GModelMoveAction.isMoveable(i2));

		// Refused targets: a folder into its own subfolder, an item into a note, which has no role
		// for items, and an item into itself. A note fits the shop's note role.
		assertFalse(GModelMoveAction.createModelMove(List.of(folder)).canBePasted(sub));
		assertFalse(GModelMoveAction.createModelMove(List.of(i1)).canBePasted(n1));
		assertFalse(GModelMoveAction.createModelMove(List.of(i1)).canBePasted(i1));
		assertTrue(GModelMoveAction.createModelMove(List.of(n2)).canBePasted(shop));
	}

	@Test
	void constraintsRefuseMoves() {
		// canBePasted consults the constraints. A null refused target refuses nothing. Refusing
		// sub still leaves folder open. Excluding entries removes the only folder role that takes
		// an item.
		GMoveTransfer move = GModelMoveAction.createModelMove(List.of(i1));
		move.setConfig(new Constraints(null, Set.of()));
		assertTrue(move.canBePasted(sub));
		move.setConfig(new Constraints(sub, Set.of()));
		assertFalse(move.canBePasted(sub));
		assertTrue(move.canBePasted(folder));
		move.setConfig(new Constraints(null, Set.of("entries")));
		assertFalse(move.canBePasted(folder));
	}

	@Test
	void deleteableTag() {
		// A selection is deleteable only when each element is; n2 is a note tagged not deleteable.
		assertTrue(GModelDeleteAction.isDeleteable(List.of(i1, folder)));
		assertFalse(GModelDeleteAction.isDeleteable(List.of(i1, n2)));
		// Pessimistic deletion refuses even an untagged item.
		GModelDeleteAction.setPessimistic(true);
		try {
			assertFalse(GModelDeleteAction.isDeleteable(i1));
		} finally {
			GModelDeleteAction.setPessimistic(false);
		}
		// Marking the item as a read-only artifact makes it not deleteable.
		MemObject.of(i2).setReadOnlyArtifact(true);
		assertFalse(GModelDeleteAction.isDeleteable(i2));
	}

	/** Refuses moves into one target and excludes some roles. */
	private static final class Constraints implements IGModelTransferConstrains {
		private final MDFObject _refusedTarget;
		private final Set<String> _excludedRoles;

		Constraints(MDFObject refusedTarget, Set<String> excludedRoles) {
			_refusedTarget = refusedTarget;
			_excludedRoles = excludedRoles;
		}

		@Override
		public boolean isAllowedToMove(MDFObject element, MDFObject possibleTarget) {
			// The target is compared by reference, so only that exact object is refused.
			return possibleTarget != _refusedTarget;
		}

		@Override
		public Collection<String> getRolenamesToExclude(MDFObject currentObj, MDFObject possibleTarget) {
			// The same role set is returned for every object and target.
			return _excludedRoles;
		}

		/**
		 * The remaining methods allow every copy and delete, propagate to no parent and keep the
		 * new parent, so only move refusal and role exclusion vary between the tests.
		 */
		@Override
		public boolean isAllowedToCopy(MDFObject element, MDFObject possibleTarget) {
			return true;
		}

		@Override
		public boolean disableCopy(MDFObject element) {
			return false;
		}

		@Override
		public boolean isAllowedToDelete(MDFObject element) {
			return true;
		}

		@Override
		public RefObject getParentForPropagatedElement(MDFObject element, MDFObject consumer, MDFObject target) {
			return null;
		}

		@Override
		public RefObject changeTargetParent(RefObject object, RefObject newParent) {
			return newParent;
		}

		@Override
		public Collection<String> removeNotPastableObjects(RefObject object) {
			return List.of();
		}
	}
}
