/*
 * Checks how CommitCheckHandler.checkIfCommitPossible asks the ICommitChecker services registered
 * in the host and merges their answers into one status. Each test adds lambda checkers through
 * register, and every call is recorded in asked. The registrations are undone after each test. The
 * tests show that checkers are asked by descending service ranking and that a cancel status is
 * returned at once and stops further asking. They also show that an error status or a thrown
 * exception leaves the commit possible.
 */
package vi.mdf.nodsl.modeling.util.commit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import standin.Host;
import standin.HostExtension;
import standin.MemRepository;
import standin.ReuseModel;

/** Commit checks by the commit checkers registered in the host. */
@ExtendWith(HostExtension.class)
class CommitCheckTest {
	/**
	 * One environment is shared by every call, and each checker asserts that it receives this
	 * exact instance.
	 */
	private final CommitCheckEnvironment env = new CommitCheckEnvironment(new MemRepository(ReuseModel.META), "Commit?", null, true);
	private final List<ServiceRegistration<ICommitChecker>> registrations = new ArrayList<>();
	/**
	 * Holds the names of the checkers in call order. JUnit creates a new instance for each test
	 * method, so the list starts empty in every test.
	 */
	private final List<String> asked = new ArrayList<>();

	@AfterEach
	void unregister() {
		// Without this, the checkers would stay registered in the host and would be asked again by
		// later tests.
		registrations.forEach(ServiceRegistration::unregister);
	}

	@Test
	void aCancellingCheckerForbidsTheCommit() {
		register("cancel", Status.CANCEL_STATUS, 0);
		assertSame(Status.CANCEL_STATUS, CommitCheckHandler.checkIfCommitPossible(env));
		assertEquals(List.of("cancel"), asked);
	}

	@Test
	void withoutCheckersOrWithPassingOnesTheCommitIsPossible() {
		assertSame(Status.OK_STATUS, CommitCheckHandler.checkIfCommitPossible(env));
		// an error is not severe enough to stop the checks
		register("error", new Status(IStatus.ERROR, "test", "broken"), 0);
		assertSame(Status.OK_STATUS, CommitCheckHandler.checkIfCommitPossible(env));
		assertEquals(List.of("error"), asked);
	}

	@Test
	void checkersAreAskedByRankUntilTheFirstCancel() {
		register("pass", Status.OK_STATUS, 1);
		register("cancel", Status.CANCEL_STATUS, 5);
		register("late", Status.OK_STATUS, -1);
		// Ranking 5 is the highest, so cancel is asked first and pass (1) and late (-1) never run,
		// which is why asked holds only "cancel".
		assertSame(Status.CANCEL_STATUS, CommitCheckHandler.checkIfCommitPossible(env));
		assertEquals(List.of("cancel"), asked);
		// a failing checker ends the checks: logged, the commit stays possible
		registrations.remove(1).unregister();
		register("fail", null, 2);
		assertSame(Status.OK_STATUS, CommitCheckHandler.checkIfCommitPossible(env));
		assertEquals(List.of("cancel", "fail"), asked);
	}

	/**
	 * Registers a checker that records its name and then returns result, or throws when result is
	 * null. The ranking goes into SERVICE_RANKING, which sets the order in which checkers are
	 * asked.
	 */
	private void register(String name, IStatus result, int ranking) {
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put(Constants.SERVICE_RANKING, ranking);
		registrations.add(Host.register(ICommitChecker.class, environment -> {
			assertSame(env, environment);
			asked.add(name);
			// A null result makes this checker throw instead of answering, which
			// checkIfCommitPossible has to survive.
			if (result == null) {
				throw new IllegalStateException("checker " + name + " failed");
			}
			return result;
		}, properties));
	}
}
