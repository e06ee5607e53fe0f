package vi.mdf.nodsl.modeling.util.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.core.mm.container.MContainerInstance;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;
import standin.ReuseModel;
import vi.status.nodsl.base.IResultStatus;

/** The reuses of the objects to check out must not conflict. */
@ExtendWith(HostExtension.class)
class CheckoutReusesValidatorTest {
	/** Version objects Shelf and Asset (a reuse unit), Shelf.assets a composition. */
	static final MetaModel ASSETS = MetaModelBuilder.create("ShopCheckoutAsset", "1.0")
			.pkg("asset", "http://example.org/shop/asset")
			.metaClass("Shelf", c -> c.attribute("name", "String").versioned())
			.metaClass("Asset", c -> c.attribute("name", "String").versioned().bind(MDFReuseUnit.class))
			.composition("Shelf", "shelf", "Asset", "assets")
			.build();

	/**
	 * A new model for each test; the constructor commits it with a and b checked out.
	 */
	private final ReuseModel m = new ReuseModel();

	CheckoutReusesValidatorTest() {
		commit(m.pkg, m.a, m.b);
	}

	@Test
	void selectedReusesOfDifferentObjectsConflict() {
		// A manual checkout of c and f1, objects whose reuses conflict.
		IResultStatus<Collection<MDFObject>> status = validate(false, m.c, m.f1);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("The reuses of these artifacts conflict with each other and cannot be checked out together.", status.getMessage());
		// The result lists the objects involved in the conflict.
		assertEquals(Set.of(m.c, m.f1), Set.copyOf(status.getResult()));
	}

	@Test
	void manualCheckoutListsTheObjectsBesideReuses() {
		// reuses of one object beside a not reused one, and a conflict: the not reused ones are listed too
		assertEquals(Set.of(m.c, m.c2, m.f2), Set.copyOf(validate(false, m.c, m.c2, m.f2).getResult()));
		assertEquals(Set.of(m.c, m.f1, m.f2), Set.copyOf(validate(false, m.c, m.f1, m.f2).getResult()));
	}

	@Test
	void autoCheckoutNeedsReusesInSync() {
		// f1 and its reuse fb become checked out, the parents below which cb follows c.
		MemObject.of(m.f1).setCheckoutStatus(true);
		MemObject.of(m.fb).setCheckoutStatus(true);
		// cb follows c below the checked-out reuses of f1
		assertTrue(validate(true, m.c).isOK());
		// c2 lies in another context: out of sync with c and cb; chosen by hand, reuses of one object are fine
		IResultStatus<Collection<MDFObject>> status = validate(true, m.c, m.c2);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(Set.of(m.c, m.cb, m.c2), Set.copyOf(status.getResult()));
		// The same selection passes when chosen by hand.
		assertTrue(validate(false, m.c, m.c2).isOK());
	}

	@Test
	void reusedAssetsConflict() {
		MemRepository pkg = new MemRepository(ASSETS);
		// Switched on before u is reused in s2.
		pkg.set(MemRepository.State.REUSABLE_CONTAINER_SUPPORT, true);
		MDFObject s1 = pkg.create("Shelf");
		MDFObject s2 = pkg.create("Shelf");
		MDFObject u = pkg.create("Asset");
		MDFObjectUtil.addToReference(s1, "assets", u);
		MDFObject u2 = pkg.reuse(u, s2, "assets");
		commit(pkg, s1, s2);
		// selected reuses of one object are fine, unless they are reuse units
		IResultStatus<Collection<MDFObject>> status = validate(false, u, u2);
		assertEquals(IStatus.ERROR, status.getSeverity());
		// Reuse units give their own message, not the general conflict message.
		assertEquals("Conflicting reuses", status.getMessage());
		assertEquals(Set.of(u, u2), Set.copyOf(status.getResult()));
	}

	/** All objects committed on branch "main" and checked in but the given ones; every version object in a container instance. */
	private static void commit(MemRepository pkg, MDFObject... checkedOut) {
		// Iterates over a copy, not the repository's live collection, while objects are morphed
		// and versioned.
		for (MDFObject object : List.copyOf(pkg.getUUID2MDFObject().values())) {
			if (object.mdfIsMDFContainerRoot()) {
				// Only roots not yet in a container instance are morphed.
				if (!(object.mdfGetMDFContainer() instanceof MContainerInstance)) {
					MemObject.of(object).morphToInstance(null);
				}
				MDFObjectUtil.createInitialRevisionAndVariant(object, "main");
			}
			MemObject.of(object).setNew(false);
			// Checked out exactly when listed in checkedOut.
			MemObject.of(object).setCheckoutStatus(List.of(checkedOut).contains(object));
		}
	}

	/** The reuse status of a manual or automatic checkout of the selected objects, as planned. */
	private static IResultStatus<Collection<MDFObject>> validate(boolean auto, MDFObject... selected) {
		// Reuses are always kept here; only auto changes between calls, and it is set before the
		// plan is computed.
		CheckoutExecutor executor = CheckoutExecutor.build(List.of(selected), true);
		executor.setAutoCheckout(auto);
		executor.calculateRevisionBranchInformation(false);
		// The status is taken for the selection, not for all objects the plan adds.
		return executor.getReusesValidStatus(List.of(selected));
	}
}
