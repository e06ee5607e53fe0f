/*
 * Runs checkouts end to end on a ReuseModel, which stored() places on revision 0 of branch main
 * before each test. Each test then checks per object the revision read from its composed UUID, the
 * branch display name, the checked-out flag and the newest-revision flag. plan builds a
 * CheckoutExecutor for one object and computes its revision and branch plan before process runs
 * it. Other tests call CheckoutBranchUtil directly with one Map shared across calls, or go through
 * BranchDialog, which supplies a fixed branch name and creates the branches in its own
 * executeCheckout.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.MemObject;
import standin.ReuseModel;

/** Executing a checkout (objects morphed to their new revision or branch). */
@ExtendWith(HostExtension.class)
class CheckoutExecutionTest {
	/**
	 * Each test instance has its own model, and stored() then resets its versioning state before
	 * every test.
	 */
	private final ReuseModel m = new ReuseModel();

	/** As read from the repository: version objects on revision 0 of "main", nothing new, only a and b checked out. */
	@BeforeEach
	void stored() {
		for (MDFObject object : List.of(m.a, m.b, m.f1, m.f2, m.c)) {
			// Only these five receive an initial revision and variant; the objects added in the
			// next loop are only marked not new and checked in.
			MDFObjectUtil.createInitialRevisionAndVariant(object, "main");
		}
		for (MDFObject object : List.of(m.a, m.b, m.f1, m.f2, m.c, m.p, m.fb, m.cb, m.pb, m.c2, m.p2)) {
			MemObject.of(object).setNew(false);
			// Of all the objects, only a and b end up checked out.
			MemObject.of(object).setCheckoutStatus(object == m.a || object == m.b);
		}
	}

	/**
	 * The plan is computed here with isCheckoutWithChildren false, before any caller invokes
	 * process.
	 */
	private static CheckoutExecutor plan(MDFObject object, boolean keepReuses) {
		CheckoutExecutor executor = CheckoutExecutor.build(List.of(object), keepReuses);
		executor.calculateRevisionBranchInformation(false);
		return executor;
	}

	private static String revision(MDFObject object) {
		// The revision is read as a string from the UUID, so assertions compare against "1", "0"
		// and so on.
		return ComposedUUIDParser.parseComposedUUID(object.getUUID()).getRevision();
	}

	@Test
	void processChecksOutNextRevision() {
		// Checking out c with reuses kept moves c, p and f1 from revision 0 to revision 1 and
		// checks them out.
		plan(m.c, true).process(null);
		assertEquals("1", revision(m.c));
		assertEquals("1", revision(m.p));
		assertEquals("1", revision(m.f1));
		assertTrue(m.c.isCheckedout() && m.p.isCheckedout() && m.f1.isCheckedout() && m.p.mdfIsNewestRevision());
		// the other reuses stay on revision 0, which is no longer the newest
		assertEquals("0", revision(m.cb));
		assertEquals("0", revision(m.p2));
		// Keeping reuses does not check out cb.
		assertFalse(m.cb.isCheckedout() || m.cb.mdfIsNewestRevision() || m.p2.mdfIsNewestRevision() || m.fb.mdfIsNewestRevision());
	}

	@Test
	void processBranchesBelowParentOfOtherBranch() {
		// After a's branch is renamed to dev, checking out c puts c and f1 on dev. p keeps
		// revision 0, so this is a branch and not a next revision.
		m.pkg.renameBranch(m.a, "dev");
		plan(m.c, true).process(null);
		assertEquals("dev", m.c.mdfGetBranchDisplayName());
		assertEquals("dev", m.f1.mdfGetBranchDisplayName());
		assertEquals("0", revision(m.p));
		assertTrue(m.c.isCheckedout() && m.p.isCheckedout());
		// the reuses keep their branch and stay the newest revision there
		assertNotEquals(m.c.mdfGetBranch(), m.cb.mdfGetBranch());
		assertEquals("main", m.c2.mdfGetBranchDisplayName());
		assertTrue(m.c2.mdfIsNewestRevision() && !m.c2.isCheckedout());
	}

	@Test
	void olderRevisionToBranchOfItsOwn() {
		// The first checkout takes c to revision 1 on main, which leaves cb on the older revision
		// 0.
		plan(m.c, true).process(null);
		// "main" exists: the older revision in cb goes to a branch of its own
		assertEquals("The branch 'main' of 'c' already exists in the local model.",
				CheckoutBranchUtil.createBranchExistingMessageSingle("main", m.cb, true));
		// The multi-object message names only the branch and not the object.
		assertEquals("The branch 'main' already exists.", CheckoutBranchUtil.getBranchExistingMessagesMulti("main"));
		// Because main is taken, cb gets the suffixed branch main.1. pb stays at revision 0, and
		// cb becomes newest there.
		plan(m.cb, true).process(null);
		assertEquals("main.1", m.cb.mdfGetBranchDisplayName());
		assertEquals("0", revision(m.pb));
		assertTrue(m.cb.isCheckedout() && m.cb.mdfIsNewestRevision());
	}

	@Test
	void revisionAndBranchOfReuses() {
		Map<String, String> versionIdToNewBranchId = new HashMap<>();
		// createRevision works without a CheckoutExecutor. It takes c to revision 1 and checks it
		// out, and c2 stops being newest.
		CheckoutBranchUtil.createRevision(m.c, versionIdToNewBranchId);
		assertEquals("1", revision(m.p));
		assertTrue(m.c.isCheckedout() && !m.c2.mdfIsNewestRevision());
		// revisions 1 and 0 of c in one history cannot be branched together
		IStatus history = CheckoutBranchUtil.checkObjectsAreInSameHistory(List.of(m.c, m.cb));
		// Mixing revisions of one history yields a WARNING rather than an ERROR. The set cb, c2, p
		// passes.
		assertEquals(IStatus.WARNING, history.getSeverity());
		assertEquals("Several revisions of 'c' in the same history cannot be branched together.", history.getMessage());
		assertTrue(CheckoutBranchUtil.checkObjectsAreInSameHistory(List.of(m.cb, m.c2, m.p)).isOK());

		// two reuses of one version go to the same new branch, again as reuses of one version
		CheckoutBranchUtil.createBranch("feature", m.cb, versionIdToNewBranchId);
		// The same map is passed to both createBranch calls. Afterwards the two reuses carry the
		// same version ID on feature.
		CheckoutBranchUtil.createBranch("feature", m.c2, versionIdToNewBranchId);
		assertEquals("feature", m.c2.mdfGetBranchDisplayName());
		assertEquals(m.cb.mdfGetVersionID(), m.c2.mdfGetVersionID());
		assertTrue(MDFObjectUtil.isReuse(m.cb, m.c2));
		assertEquals("0", revision(m.p2));
		assertTrue(m.p2.isCheckedout() && m.p2.mdfIsNewestRevision());
		// c stays on main, although its reuses moved to feature.
		assertEquals("main", m.c.mdfGetBranchDisplayName());
	}

	@Test
	void branchWithCallersKnowledge() {
		// A new Component under f2 receives its initial revision and variant from the one-argument
		// overload.
		MDFObject added = m.pkg.create("Component");
		MDFObjectUtil.addToReference(m.f2, "components", added);
		MDFObjectUtil.createInitialRevisionAndVariant(added);
		BranchDialog dialog = new BranchDialog("auto", m.f2);
		assertTrue(dialog.checkBranches().isOK());
		// BranchDialog's executeCheckout never uses the progress monitor, so null is passed.
		dialog.executeCheckout(null, new CheckoutExecutionParameter(new CheckoutExecutionEnvironment(dialog), m.pkg));
		assertTrue(dialog.getCheckoutStatus().isOK());
		assertEquals("auto", m.f2.mdfGetBranchDisplayName());
		// f2 moves to branch auto but keeps revision 0.
		assertEquals("0", revision(m.f2));
		// on auto checkout, new children follow the branch; the others keep theirs
		assertEquals("auto", added.mdfGetBranchDisplayName());
		assertEquals("main", m.c2.mdfGetBranchDisplayName());

		// a new child on no branch cannot follow
		MDFObjectUtil.addToReference(m.f1, "components", m.pkg.create("Component"));
		dialog = new BranchDialog("auto", m.f1);
		dialog.executeCheckout(null, new CheckoutExecutionParameter(new CheckoutExecutionEnvironment(dialog), m.pkg));
		assertEquals(IStatus.ERROR, dialog.getCheckoutStatus().getSeverity());
	}

	/** What a caller's branch dialog knows: the branch the user typed for the objects, checked out automatically. */
	private static final class BranchDialog implements IRevisionBranchKnowledge {
		private final String _branchName;
		private final List<MDFObject> _objects;
		/**
		 * This map is shared by every createBranch call that this dialog instance makes.
		 */
		private final Map<String, String> _versionIdToNewBranchId = new HashMap<>();
		/**
		 * It is handed to each createBranch call and never read by the dialog itself.
		 */
		private final Set<MDFObject> _adaptedChildren = new HashSet<>();
		/**
		 * It starts as OK and is replaced by any non-OK status from createBranch. A later OK never
		 * resets it, and of several failures the last one wins.
		 */
		private IStatus _status = Status.OK_STATUS;

		BranchDialog(String branchName, MDFObject... objects) {
			_branchName = branchName;
			_objects = List.of(objects);
		}

		@Override
		public String getBranchName() {
			return _branchName;
		}

		@Override
		public String getBranchName(MDFObject mdfObject) {
			// Every object gets the same name, whatever the argument.
			return _branchName;
		}

		@Override
		public IStatus checkBranches() {
			// Only the objects passed to the constructor are validated.
			return CheckoutBranchUtil.checkObjectsAreInSameHistory(_objects);
		}

		@Override
		public MDFMorphPurposeEnum getPurpose(RefObject refObject) {
			// Every object is morphed for a checkout as a branch.
			return MDFMorphPurposeEnum.CHECKOUT_AS_BRANCH;
		}

		@Override
		public IStatus isCheckoutDeniedByRightsManagementForObjects(Collection<? extends MDFObject> objectsForCheckout) {
			return Status.OK_STATUS;
		}

		@Override
		public Collection<MDFObject> getOriginalObjectsToCheckout() {
			return _objects;
		}

		@Override
		public Collection<MDFObject> getAllObjectsToCheckout() {
			// The same list serves as both the original and the full set, so no children or reuses
			// are added.
			return _objects;
		}

		@Override
		public void calculateRevisionBranchInformation(boolean isCheckoutWithChildren) {
			// the user chose the branch
		}

		@Override
		public void executeCheckout(IProgressMonitor progressMonitor, CheckoutExecutionParameter parameter) {
			// The loop iterates the parameter's objects, not _objects.
			for (MDFObject object : parameter.getObjectsCollection()) {
				IStatus status = CheckoutBranchUtil.createBranch(parameter, object, _versionIdToNewBranchId, _adaptedChildren);
				_status = status.isOK() ? _status : status;
			}
		}

		@Override
		public IStatus getCheckoutStatus() {
			return _status;
		}

		@Override
		public boolean isAutoCheckout() {
			// The dialog reports an automatic checkout, always branching and never with children.
			// Under this setting the test expects new children to follow the branch.
			return true;
		}

		@Override
		public boolean isBranch(MDFObject mdfObject) {
			return true;
		}

		@Override
		public boolean isCheckoutWithChildren() {
			return false;
		}
	}
}
