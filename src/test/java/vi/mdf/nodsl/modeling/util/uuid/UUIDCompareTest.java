/*
 * Tests comparisons of composed UUID strings on a reuse model. The UUIDs compared come from a
 * component and its reuse, and from objects before and after an initial revision is created, a
 * morph to another revision or branch, or a change of the local reuse sequence. The comparisons
 * cover type, reuse container, revision, branch, checkout, context, object and local reuse
 * sequence. Each test captures a UUID string before a change and compares it with the string read
 * afterwards.
 */
package vi.mdf.nodsl.modeling.util.uuid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ReuseModel;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/** Comparing the composed UUIDs of reuses, revisions and branches. */
@ExtendWith(HostExtension.class)
class UUIDCompareTest {
	private final ReuseModel m = new ReuseModel();

	@Test
	void compareUUIDsOfReuses() {
		// c and its reuse cb share the UUID type and the version id, but their reuse containers
		// differ.
		String c = m.c.getUUID();
		assertTrue(UUIDCompareUtil.isOfSameTypeUUID(c, m.cb.getUUID()));
		assertTrue(UUIDCompareUtil.isReusageContainerChanged(c, m.cb.getUUID()));
		assertEquals(ComposedUUIDParserMDF.extractVersionID(m.c), ComposedUUIDParserMDF.extractVersionID(m.cb));
		// Creating the initial revision and variant changes the branch part of c's UUID but not
		// its reuse container.
		MDFObjectUtil.createInitialRevisionAndVariant(m.c, "main");
		assertTrue(UUIDCompareUtil.isBranchChanged(c, m.c.getUUID()));
		assertFalse(UUIDCompareUtil.isReusageContainerChanged(c, m.c.getUUID()));
	}

	@Test
	void revisionBranchAndCheckout() {
		MDFObjectUtil.createInitialRevisionAndVariant(m.c, "main");
		String r0 = m.c.getUUID();
		String p0 = m.p.getUUID();
		// After c is morphed to revision 1, p's UUID also shows a changed revision, while the
		// branch of c stays the same.
		morph(m.c, "1", null);
		String r1 = m.c.getUUID();
		assertTrue(UUIDCompareUtil.isRevisionChanged(r0, r1));
		assertTrue(UUIDCompareUtil.isRevisionChanged(p0, m.p.getUUID()));
		assertFalse(UUIDCompareUtil.isBranchChanged(r0, r1));
		assertTrue(UUIDCompareUtil.isDifferentRevisionOrBranch(parse(r0), parse(r1)));
		// other objects are never other revisions or branches of each other
		assertFalse(UUIDCompareUtil.isRevisionChanged(r0, m.p.getUUID()));
		assertTrue(UUIDCompareUtil.isDifferentObject(parse(r1), parse(m.p.getUUID())));

		// a checkout: the next revision, a relative revision, or revision 0 of another branch; in the same context
		assertTrue(UUIDCompareUtil.isCheckout(r0, r1));
		assertFalse(UUIDCompareUtil.isCheckout(r1, r0));
		assertFalse(UUIDCompareUtil.isCheckout(r0, m.cb.getUUID()));
		assertFalse(UUIDCompareUtil.isCheckout(r0, m.p.getUUID()));
		// A relative revision and revision 0 of another branch are both checkouts from r1.
		// Revision 3 after that is not.
		morph(m.c, "R1", null);
		assertTrue(UUIDCompareUtil.isCheckout(r1, m.c.getUUID()));
		morph(m.c, "0", "b2");
		assertTrue(UUIDCompareUtil.isBranchChanged(r1, m.c.getUUID()));
		assertTrue(UUIDCompareUtil.isCheckout(r1, m.c.getUUID()));
		morph(m.c, "3", null);
		assertFalse(UUIDCompareUtil.isCheckout(r1, m.c.getUUID()));
	}

	@Test
	void contextAndLocalReuseSequence() {
		// c and its reuse lie in different contexts, whereas c and p share one.
		assertTrue(UUIDCompareUtil.isDifferentContext(parse(m.c.getUUID()), parse(m.cb.getUUID())));
		assertFalse(UUIDCompareUtil.isDifferentContext(parse(m.c.getUUID()), parse(m.p.getUUID())));
		// a second reuse below fb: another LRS, but another context too
		MDFObject cb2 = m.pkg.reuse(m.c, m.fb, "components");
		assertFalse(UUIDCompareUtil.isDifferentLrs(parse(m.cb.getUUID()), parse(cb2.getUUID())));
		// Changing cb's local reuse sequence to 2 makes its UUID differ from the captured one,
		// while a UUID never differs from itself.
		String cb = m.cb.getUUID();
		((InternalMDFObject) m.cb).mdfChangeLocalReuseSequence(2);
		assertTrue(UUIDCompareUtil.isDifferentLrs(parse(cb), parse(m.cb.getUUID())));
		assertFalse(UUIDCompareUtil.isDifferentLrs(parse(cb), parse(cb)));

		// context, object and branch all differ
		MDFObjectUtil.createInitialRevisionAndVariant(m.c, "main");
		// Only the first pair differs in context, object and branch together.
		assertTrue(UUIDCompareUtil.isDifferentContextObjectBranch(m.f2.getUUID(), m.c.getUUID()));
		assertFalse(UUIDCompareUtil.isDifferentContextObjectBranch(m.c.getUUID(), m.p2.getUUID()));
		assertFalse(UUIDCompareUtil.isDifferentContextObjectBranch(m.f2.getUUID(), m.f1.getUUID()));
	}

	private static void morph(MDFObject object, String revision, String branch) {
		// The revision function ignores the previous revision and always returns the given one.
		// Both flags are passed as false.
		object.mdfMorphToRevisionBranch(previous -> revision, branch, false, false);
	}

	private static ComposedUUID parse(String uuid) {
		return ComposedUUIDParser.parseComposedUUID(uuid);
	}
}
