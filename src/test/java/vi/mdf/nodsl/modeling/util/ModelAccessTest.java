/*
 * Covers MDFTestFactory, DefaultMDFModelAccess and lookup of name providers through the OSGi
 * service registry. The factory tests check the composed UUID, revision, branch and registration
 * of created elements under several settings. One of those settings is read from the system
 * property testConfiguration. The model access test checks login data, version ids for reuse, and
 * reuse detection on a ReuseModel. The name provider test registers three providers and checks
 * which one NameProvider picks for each element.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.IModelAccessSupportKnowledge;
import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import com.elredor.generalStore.utilities.mofmodel.NameProvider;

import java.util.Hashtable;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.IMDFNameProvider;
import ru.novosoft.mdf.ext.MDFObject;
import standin.Host;
import standin.HostExtension;
import standin.Item;
import standin.MemRepository;
import standin.ReuseModel;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.fw.AbstractModelAccessKnowledge;

/** The test factory, the default model access and name providers registered by the host. */
@ExtendWith(HostExtension.class)
class ModelAccessTest {
	private final ShopModel m = new ShopModel();

	@Test
	void factoryCreatesRootsAndChildren() {
		// The default factory makes a root element whose composed UUID has a context part,
		// revision 0, and a branch equal to its object UUID. The element is shown with the branch
		// display name "-" and stays marked as new.
		Item item = new MDFTestFactory().createModelElement(m.pkg, Item.class);
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(item.getUUID());
		assertTrue(uuid.isRoot());
		assertNotNull(uuid.getContextUUID());
		assertEquals("0", item.mdfGetRevision());
		assertEquals(uuid.getObjectUUID(), item.mdfGetBranch());
		assertEquals("-", item.mdfGetBranchDisplayName());
		assertSame(item, m.pkg.getElementByUUID(item.getUUID()));
		assertTrue(MDFObjectUtil.isNewObject(item));

		// The true argument creates an element that counts as already stored, and it can be found
		// by its XMI id.
		MDFObject stored = new MDFTestFactory(true).createModelElement(m.pkg, Item.class);
		assertFalse(MDFObjectUtil.isNewObject(stored));
		assertSame(stored, m.pkg.getElementByXmiId(stored.getXMIID()));

		Item child = new MDFTestFactory().createAndAddChildToParent(m.shop, Item.class);
		assertSame(m.shop, child.refImmediateComposite());
		// The shop already holds i1, i2 and i3, so adding the child makes four.
		assertEquals(4, ((List<?>) m.shop.mdfGetValue("items")).size());
		// A child's composed UUID is not a root UUID.
		assertFalse(ComposedUUIDParser.parseComposedUUID(child.getUUID()).isRoot());
	}

	@Test
	void factoryConfigurationsAndPersistentRoot() {
		MDFTestFactory factory = new MDFTestFactory();
		// With branch and revision ids ignored, the new element gets neither value, so both are
		// null.
		factory.setIgnoreBranchRevisionIDs(true);
		Item plain = factory.createModelElement(m.pkg, Item.class);
		assertNull(plain.mdfGetRevision());
		assertNull(plain.mdfGetBranch());
		// TWOTIER gives a revision but no branch; the property is cleared in finally so later
		// tests see the default setup again.
		System.setProperty("testConfiguration", "TWOTIER");
		try {
			Item twoTier = new MDFTestFactory().createModelElement(m.pkg, Item.class);
			assertEquals("0", twoTier.mdfGetRevision());
			assertNull(twoTier.mdfGetBranch());
		} finally {
			System.clearProperty("testConfiguration");
		}

		// setPersistentRoot works on the package's root, the shop, giving it revision 0 and a
		// branch equal to its type UUID.
		new MDFTestFactory().setPersistentRoot(m.pkg);
		assertEquals("0", m.shop.mdfGetRevision());
		assertEquals(m.shop.mdfGetTypeUUID(), m.shop.mdfGetBranch());
		assertEquals("-", m.shop.mdfGetBranchDisplayName());
		assertSame(m.shop, m.pkg.getElementByUUID(m.shop.getUUID()));
	}

	@Test
	void defaultModelAccess() {
		DefaultMDFModelAccess<Object, Object> access = new DefaultMDFModelAccess<>();
		// Each new access generates its own data store name, so two instances differ.
		assertNotEquals(new DefaultMDFModelAccess<>().getLoginInfo().getDataStoreName(), access.getLoginInfo().getDataStoreName());
		access.getLoginInfo().setDataStoreName("Shop.eea");
		// From Shop.eea the path becomes localhost/shop: the name is lower-cased and the extension
		// dropped.
		assertEquals("localhost/shop", access.getUniquePath(access.getLoginInfo(), true));

		// A version id for reuse takes i1's type UUID as object UUID and is a root id with
		// relative revision 1.
		ComposedUUID version = access.getNewVersionIdForPrepareForReusage(m.i1, m.shop);
		assertEquals(m.i1.mdfGetTypeUUID(), version.getObjectUUID());
		assertTrue(version.isRoot() && version.isRelativeRevision());
		assertEquals(1, version.getRelativeRevision());

		ReuseModel reuses = new ReuseModel();
		// c has reusages in ReuseModel and f2 has none, while null gives false instead of an
		// exception.
		assertTrue(access.hasReusages(reuses.c));
		assertFalse(access.hasReusages(reuses.f2));
		assertFalse(access.hasReusages(null));
		// Once reusable container support is off, even c reports no reusages.
		reuses.pkg.set(MemRepository.State.REUSABLE_CONTAINER_SUPPORT, false);
		assertFalse(access.hasReusages(reuses.c));

		// Neither the access's knowledge nor a plain AbstractModelAccessKnowledge supports locks,
		// revisions, branches, dynamic load or partial models.
		for (IModelAccessSupportKnowledge knowledge : List.of(access.getDatabaseSupportKnowledge(), new AbstractModelAccessKnowledge())) {
			assertFalse(knowledge.hasLockSupport() || knowledge.hasRevisionSupport() || knowledge.hasBranchSupport()
					|| knowledge.isDynamicLoadActivated() || knowledge.isPartialModelSupportActivated());
		}
	}

	@Test
	void nameProvidersRegisteredByTheHost() {
		// i1 is accepted by both items and preferred, so the choice between them depends on
		// service ranking.
		IMDFNameProvider shops = new Names(e -> e == m.shop);
		IMDFNameProvider items = new Names(e -> e instanceof Item);
		IMDFNameProvider preferred = new Names(e -> e == m.i1);
		Hashtable<String, Object> ranking = new Hashtable<>();
		// Registrations without this property have OSGi ranking 0, so ranking 10 puts preferred
		// ahead of items for i1.
		ranking.put(Constants.SERVICE_RANKING, 10);
		List<ServiceRegistration<IMDFNameProvider>> registrations = List.of(Host.register(IMDFNameProvider.class, shops),
				Host.register(IMDFNameProvider.class, items), Host.register(IMDFNameProvider.class, preferred, ranking));
		try {
			// i1 goes to preferred by ranking, i2 only to items, the shop only to shops, and c1 to
			// none, so the result is null.
			assertSame(preferred, NameProvider.getNameProvider(m.i1));
			assertSame(items, NameProvider.getNameProvider(m.i2));
			assertSame(shops, NameProvider.getNameProvider(m.shop));
			assertNull(NameProvider.getNameProvider(m.c1));
		} finally {
			// Unregistering in finally keeps the providers out of later tests even when an
			// assertion fails.
			registrations.forEach(ServiceRegistration::unregister);
		}
		// Once the providers are unregistered, no provider is found even for i1.
		assertNull(NameProvider.getNameProvider(m.i1));
	}

	/** A name provider for the elements it accepts. */
	private static final class Names implements IMDFNameProvider {
		/**
		 * Decides which elements this provider claims in canDetermineNameFor.
		 */
		private final Predicate<IM2MModelElement> _accepts;

		Names(Predicate<IM2MModelElement> accepts) {
			_accepts = accepts;
		}

		@Override
		public boolean canDetermineNameFor(IM2MModelElement element) {
			return _accepts.test(element);
		}

		@Override
		public String getName(IM2MModelElement element) {
			// The name is read from the element itself after a cast to MDFObject.
			return ((MDFObject) element).mdfGetName();
		}

		@Override
		public String setName(MDFObject element, String newName) {
			// Writes the name attribute and returns the name it was given.
			element.mdfSetValue("name", newName);
			return newName;
		}
	}
}
