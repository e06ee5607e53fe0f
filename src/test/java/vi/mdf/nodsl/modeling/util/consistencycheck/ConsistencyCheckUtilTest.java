/*
 * Checks ConsistencyCheckUtil.hasConsistentErrorStatus on statuses from
 * MDFObjectUtil.checkModelConsistency and on hand-built ones, and reads the default error message
 * pair. NameCheck is registered as the IConsistencyCheckService for one test only. It returns a
 * tree of MultiStatus nodes with ConsistencyCheckStatus leaves, so an error must be found through
 * the nesting. With no service registered, the check yields an ERROR status that does not count as
 * a consistency error, while an ERROR carrying an MDFStructureException does count.
 */
package vi.mdf.nodsl.modeling.util.consistencycheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.consistencychecks.ConsistencyCheckStatus;
import aquintos.mdf.consistencychecks.IConsistencyCheckService;
import aquintos.utilities.Pair;

import com.elredor.generalStore.model.MDFStructureException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import standin.Host;
import standin.HostExtension;
import standin.ShopModel;

/** Consistency error status of a model check over nested statuses, the default error message. */
@ExtendWith(HostExtension.class)
class ConsistencyCheckUtilTest {
	/**
	 * Plugin id for every status that NameCheck builds.
	 */
	private static final String ID = "test";

	/** A check that every object has a name: a MultiStatus per object over the statuses of its contents. */
	static final class NameCheck implements IConsistencyCheckService {
		@Override
		public IStatus checkConsistency(MDFOutermostPackage outermostPackage) {
			// A MultiStatus takes the highest severity of the children added to it, so one ERROR
			// leaf raises every ancestor up to this root to ERROR.
			MultiStatus result = new MultiStatus(ID, 0, "model", null);
			for (MDFObject root : outermostPackage.getRoots()) {
				result.add(check(root));
			}
			return result;
		}

		/**
		 * Builds one MultiStatus per object from its own name leaf and, by recursion, the statuses
		 * of its element contents, so the nesting depth follows the containment depth.
		 */
		private IStatus check(MDFObject object) {
			MultiStatus result = new MultiStatus(ID, 0, "contents", null);
			// The leaf is ERROR when mdfGetName returns null and OK otherwise.
			result.add(new ConsistencyCheckStatus(object.mdfGetName() == null ? IStatus.ERROR : IStatus.OK, ID, "name"));
			for (MDFObject child : object.mdfGetElementContents()) {
				result.add(check(child));
			}
			return result;
		}
	}

	@Test
	void errorDeepInTheModelCheckIsFound() {
		ShopModel model = new ShopModel();
		ServiceRegistration<IConsistencyCheckService> registration = Host.register(IConsistencyCheckService.class, new NameCheck());
		try {
			assertFalse(ConsistencyCheckUtil.hasConsistentErrorStatus(MDFObjectUtil.checkModelConsistency(model.pkg)));
			// Clearing i2's name turns exactly one leaf into ERROR, which is the only difference
			// from the previous call.
			model.i2.mdfSetValue("name", null);
			assertTrue(ConsistencyCheckUtil.hasConsistentErrorStatus(MDFObjectUtil.checkModelConsistency(model.pkg)));
		} finally {
			// Unregistering in finally removes the service even when an assertion fails; the other
			// test expects no check service to be present.
			registration.unregister();
		}
	}

	@Test
	void otherErrorsAreNoConsistencyErrors() {
		// no check service: an error status, but not a consistency error
		IStatus missing = MDFObjectUtil.checkModelConsistency(new ShopModel().pkg);
		assertEquals(IStatus.ERROR, missing.getSeverity());
		assertFalse(ConsistencyCheckUtil.hasConsistentErrorStatus(missing));
		// A flat ERROR status counts once its exception is an MDFStructureException; no nesting is
		// needed.
		assertTrue(ConsistencyCheckUtil.hasConsistentErrorStatus(new Status(IStatus.ERROR, ID, "broken", new MDFStructureException())));

		Pair<String, String> message = ConsistencyCheckUtil.getDefaultConsistencyErrorMessage();
		assertEquals("Model consistency error", message.getValue1());
		assertEquals("The model is not consistent. The operation was aborted.", message.getValue2());
	}
}
