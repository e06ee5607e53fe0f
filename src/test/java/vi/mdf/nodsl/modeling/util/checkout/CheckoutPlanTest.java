/*
 * Builds checkout plans on a ReuseModel without executing them. For each object it inspects the
 * ICheckoutInformationMdfObject: target branch name and UUID, target revision, whether a branch
 * must be created, and status. commit first sets branches and checked-out flags. plan then builds
 * a CheckoutExecutor, initializes its branch cache and calculates revision and branch information,
 * in that order. One test skips the cache initialization to show the difference. Another registers
 * extra kind calculators with Host and unregisters them in a finally block, even when an assertion
 * fails.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.uuid.ComposedUUID;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFObject;
import standin.Host;
import standin.HostExtension;
import standin.MemObject;
import standin.ReuseModel;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.AbstractCheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.AbstractCompositeTreeKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICompositeTreeKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;

/** The checkout plan (target branch and revision of each object to check out). */
@ExtendWith(HostExtension.class)
class CheckoutPlanTest {
	/**
	 * Each test instance has a fresh model, and commit rearranges it per test.
	 */
	private final ReuseModel m = new ReuseModel();

	@Test
	void nextRevisionOnTheBranchOfTheCheckedOutParent() {
		commit("main", "main", "main");
		CheckoutExecutor executor = plan(true, m.c);
		// With everything on main, checking out c plans c and f1.
		assertEquals(Set.of(m.c, m.f1), Set.copyOf(executor.getToCheckout()));
		ICheckoutInformationMdfObject c = executor.getCheckoutInformationObject(m.c);
		assertFalse(c.isCreateBranchNecessary());
		// c needs no new branch and targets the next revision, 1, on main.
		assertEquals("main", c.getTargetBranchDisplayName());
		assertEquals("1", c.getTargetRevision());
		assertTrue(executor.getCheckoutStatus().isOK());
		assertEquals("main", executor.getCommonTargetBranchDisplayName());
	}

	@Test
	void newBranchWhenTheParentIsOnAnotherBranch() {
		// With a on release and c on main, c must branch to release at revision 0.
		commit("release", "main", "main");
		CheckoutExecutor executor = plan(true, m.c);
		ICheckoutInformationMdfObject c = executor.getCheckoutInformationObject(m.c);
		ICheckoutInformationMdfObject f1 = executor.getCheckoutInformationObject(m.f1);
		assertTrue(c.isCreateBranchNecessary());
		assertEquals("release", c.getTargetBranchDisplayName());
		assertEquals("0", c.getTargetRevision());
		assertNotNull(c.getTargetBranchUUID());
		// f1 receives a different branch UUID from c.
		assertNotEquals(c.getTargetBranchUUID(), f1.getTargetBranchUUID());
		assertEquals("release", executor.getCommonTargetBranchDisplayName());
	}

	@Test
	void reusesShareTheNewBranchUnlessTheyAreNotKept() {
		commit("main", "release", "main");
		// With f1 and fb already checked out, the plan for c covers c and cb instead of f1.
		MemObject.of(m.f1).setCheckoutStatus(true);
		MemObject.of(m.fb).setCheckoutStatus(true);
		CheckoutExecutor executor = plan(true, m.c);
		assertEquals(Set.of(m.c, m.cb), Set.copyOf(executor.getToCheckout()));
		ICheckoutInformationMdfObject c = executor.getCheckoutInformationObject(m.c);
		ICheckoutInformationMdfObject cb = executor.getCheckoutInformationObject(m.cb);
		assertEquals("release", c.getTargetBranchDisplayName());
		assertEquals("release", cb.getTargetBranchDisplayName());
		// With reuses kept, c and cb share one new branch UUID.
		assertEquals(c.getTargetBranchUUID(), cb.getTargetBranchUUID());

		executor = plan(false, m.c);
		c = executor.getCheckoutInformationObject(m.c);
		cb = executor.getCheckoutInformationObject(m.cb);
		// Without keeping reuses, each gets its own branch and one takes the suffix .1. Which one
		// gets the suffix is not fixed, so the names are compared as a set.
		assertEquals(Set.of("release", "release.1"), Set.of(c.getTargetBranchDisplayName(), cb.getTargetBranchDisplayName()));
		assertNotEquals(c.getTargetBranchUUID(), cb.getTargetBranchUUID());
	}

	@Test
	void olderRevisionGetsASuffixBranchAndExistingBranchesWarn() {
		commit("main", "main", "main");
		// Marking c as not the newest revision forces a new branch, main.1 at revision 0, instead
		// of revision 1 on main.
		MemObject.of(m.c).setNewestRevisionStatus(false);
		ICheckoutInformationMdfObject c = plan(true, m.c).getCheckoutInformationObject(m.c);
		assertTrue(c.isCreateBranchNecessary());
		assertEquals("main.1", c.getTargetBranchDisplayName());
		assertEquals("0", c.getTargetRevision());

		// not keeping reuses, no suffix: the older revision would go to its own branch
		CheckoutExecutor executor = plan(false, m.c);
		// The overall status takes over the WARNING held in c's own information.
		assertEquals(IStatus.WARNING, executor.getCheckoutStatus().getSeverity());
		assertEquals("The branch 'main' of 'c' already exists in the repository.",
				executor.getCheckoutInformationObject(m.c).getCheckoutStatus().getMessage());

		// another version of c is on "main.1": only the initialized cache knows it
		MDFObject other = m.pkg.create("Component");
		// This UUID is built from c's type UUID with the strings "0" and "other", and the next
		// line maps the branch id "other" to the name main.1.
		other.setUUID(new ComposedUUID(null, m.c.mdfGetTypeUUID(), true, "0", "other", -1).toString());
		m.pkg.addBranchUuid2Name("other", "main.1");
		assertEquals(IStatus.WARNING, plan(true, m.c).getCheckoutStatus().getSeverity());
		// The executor is built by hand without initializing the branch cache, unlike plan.
		executor = CheckoutExecutor.build(List.of(m.c), true);
		executor.calculateRevisionBranchInformation(false);
		assertFalse(executor.getBranchCache().isInitialized());
		assertTrue(executor.getCheckoutStatus().isOK());
	}

	@Test
	void ownNumberedBranchAndRelativeRevision() {
		// c is on its own branch X.10 under X, so it needs no new branch and targets revision 1.
		commit("X", "X", "X.10");
		ICheckoutInformationMdfObject c = plan(true, m.c).getCheckoutInformationObject(m.c);
		assertFalse(c.isCreateBranchNecessary());
		assertEquals("1", c.getTargetRevision());

		m.c.mdfMorphToRevisionBranch(revision -> "R1", null, false, false);
		// After a morph that gives c revision R1, the plan targets R2.
		assertEquals("R2", plan(true, m.c).getCheckoutInformationObject(m.c).getTargetRevision());
	}

	@Test
	void contributedCalculatorsAreChainedByPriority() {
		commit("main", "main", "main");
		// Each interface gets a priority-1 calculator that matches nothing and a priority-2 one
		// that matches a single object.
		List<ServiceRegistration<?>> registrations = List.of(
				Host.register(ICheckoutKindCalculator.class, new Calculator(1, null)),
				Host.register(ICheckoutKindCalculator.class, new Calculator(2, m.c)),
				Host.register(ICompositeTreeKindCalculator.class, new TreeCalculator(1, null)),
				Host.register(ICompositeTreeKindCalculator.class, new TreeCalculator(2, m.f1)));
		try {
			CheckoutExecutor executor = plan(true, m.c);
			// c gets its branch from the ICheckoutKindCalculator, and f1 gets its branch from the
			// ICompositeTreeKindCalculator.
			assertEquals("contributed", executor.getCheckoutInformationObject(m.c).getTargetBranchDisplayName());
			assertEquals("tree", executor.getCheckoutInformationObject(m.f1).getTargetBranchDisplayName());
		} finally {
			registrations.forEach(ServiceRegistration::unregister);
		}
	}

	/**
	 * a (checked out) and b on aBranch, f1 and f2 on fBranch, c on cBranch, all in revision 0; the others committed and
	 * checked in; every version object in a container instance.
	 */
	private void commit(String aBranch, String fBranch, String cBranch) {
		for (MDFObject root : List.of(m.a, m.b, m.f2)) {
			MemObject.of(root).morphToInstance(null);
		}
		// The three branch arguments reach only these five objects, and the others get no revision
		// of their own here.
		MDFObjectUtil.createInitialRevisionAndVariant(m.a, aBranch);
		MDFObjectUtil.createInitialRevisionAndVariant(m.b, aBranch);
		MDFObjectUtil.createInitialRevisionAndVariant(m.f1, fBranch);
		MDFObjectUtil.createInitialRevisionAndVariant(m.f2, fBranch);
		MDFObjectUtil.createInitialRevisionAndVariant(m.c, cBranch);
		for (MDFObject object : List.of(m.a, m.b, m.f1, m.f2, m.c, m.p, m.fb, m.cb, m.pb, m.c2, m.p2)) {
			MemObject.of(object).setNew(false);
			// Only a and b end up checked out.
			MemObject.of(object).setCheckoutStatus(object == m.a || object == m.b);
		}
	}

	private static CheckoutExecutor plan(boolean keepReuses, MDFObject... objects) {
		CheckoutExecutor executor = CheckoutExecutor.build(List.of(objects), keepReuses);
		// The branch cache is initialized before the calculation so that existing branch names are
		// known when the plan is made.
		executor.getBranchCache().initialize(new NullProgressMonitor());
		executor.calculateRevisionBranchInformation(false);
		return executor;
	}

	/** A contributed calculator: the branch "contributed" for its object. */
	private static final class Calculator extends AbstractCheckoutKindCalculator {
		private final int _priority;
		private final MDFObject _object;

		Calculator(int priority, MDFObject object) {
			_priority = priority;
			_object = object;
		}

		@Override
		public int getPriority() {
			return _priority;
		}

		@Override
		protected ICheckoutExecutionParameter calculateConcrete(ICheckoutCompositeTree tree, ICheckoutInformationMdfObject info) {
			// Matching is by identity. For every other object the calculator returns null.
			return info.getMdfObject() == _object ? BranchCheckoutExecutionMethod.build("contributed") : null;
		}
	}

	/** A contributed composite tree calculator: the branch "tree" below its object. */
	private static final class TreeCalculator extends AbstractCompositeTreeKindCalculator {
		private final int _priority;
		private final MDFObject _object;

		TreeCalculator(int priority, MDFObject object) {
			_priority = priority;
			_object = object;
		}

		@Override
		public int getPriority() {
			return _priority;
		}

		@Override
		protected ICheckoutExecutionParameter getData(ICheckoutCompositeTree tree, MDFObject object) {
			// Matching is by identity. Any other object gets null.
			return object == _object ? BranchCheckoutExecutionMethod.build("tree") : null;
		}
	}
}
