/*
 * Tests MContainerUtil, MDFContainerUtil and MDFObjectCacheBuilder on a ReuseModel, using its
 * objects and the containers returned by mdfGetMDFContainer. The cases cover nearest common parent
 * containers, LRS paths from a container up to an ancestor, and comparing reuse paths up to a
 * container type. They also cover computing the local reuse sequence, the consistency check of
 * reuses, choosing the reuses to sync by checkout status, and the cache from type UUID to
 * artifacts. Each test builds a fresh model, so objects added through pkg.reuse or create do not
 * carry over to other tests.
 */
package vi.mdf.nodsl.modeling.util.container;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerType;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ReuseModel;

/** The container (reuse) structure of a model with reuses. */
@ExtendWith(HostExtension.class)
class ContainerReuseTest {
	private final ReuseModel m = new ReuseModel();

	@Test
	void containerStructureOfReuses() {
		MContainer<?> a = m.a.mdfGetMDFContainer();
		assertSame(a, MContainerUtil.findNearestCommonParentContainer(m.c.mdfGetMDFContainer(), m.c2.mdfGetMDFContainer()));
		assertEquals(List.of(0, 0), MContainerUtil.createLRSPath(m.c.mdfGetMDFContainer(), a));
		// With every checkout status left unchanged, c, cb and c2 are all collected for sync, and
		// the cache groups the same three objects under c's type UUID.
		assertEquals(Set.of(m.c, m.cb, m.c2), MDFContainerUtil.collectReusesToSync(m.c));
		assertEquals(Set.of(m.c, m.cb, m.c2), MDFObjectCacheBuilder.createTypeUUIDToArtifactsCache(m.pkg).get(m.c.mdfGetTypeUUID()));
	}

	@Test
	void commonParentAndElementsBelow() {
		MContainer<?> a = m.a.mdfGetMDFContainer();
		MContainer<?> c = m.c.mdfGetMDFContainer();
		// When one container lies below the other, the upper one is the common parent in either
		// argument order. Containers with no shared parent, or a null argument, give null.
		assertSame(c, MContainerUtil.findNearestCommonParentContainer(c, m.p.mdfGetMDFContainer()));
		assertSame(a, MContainerUtil.findNearestCommonParentContainer(c, a));
		assertSame(a, MContainerUtil.findNearestCommonParentContainer(a, c));
		assertNull(MContainerUtil.findNearestCommonParentContainer(c, m.cb.mdfGetMDFContainer()));
		assertNull(MContainerUtil.findNearestCommonParentContainer(null, c));
		assertTrue(MContainerUtil.isParentOf(a, c));
		assertFalse(MContainerUtil.isParentOf(c, a));

		Set<MDFObject> found = new HashSet<>();
		// Matches are added to the set that is passed in, and the search runs from a's container.
		MContainerUtil.collectElementByTypeUUID(a, m.p.mdfGetTypeUUID(), found);
		assertEquals(Set.of(m.p, m.p2), found);
	}

	@Test
	void reusePathsAndLocalReuseSequences() {
		MContainer<?> a = m.a.mdfGetMDFContainer();
		MContainerType<?> folder = m.f1.mdfGetMDFContainer().mdfGetContainerType();
		MContainerType<MDFObject> component = type(m.c);
		// A container measured against itself gives the single entry -1.
		assertEquals(List.of(-1), MContainerUtil.createLRSPath(a, a));
		assertEquals(List.of(-1, 0), MContainerUtil.createLRSPath(m.c2.mdfGetMDFContainer(), a));
		// common parent not on the path: only the target's own LRS
		assertEquals(List.of(0), MContainerUtil.createLRSPath(m.cb.mdfGetMDFContainer(), a));
		MDFObject cb2 = m.pkg.reuse(m.c, m.fb, "components");
		assertEquals(List.of(0, 1), MContainerUtil.createLRSPath(cb2.mdfGetMDFContainer(), m.b.mdfGetMDFContainer()));

		// same reuse path up to the common container type: same types and LRS on the way
		assertTrue(MContainerUtil.hasSameReusePath(m.c, m.cb, m.p, m.pb, folder));
		// cb2 is a second reuse below fb and has a different LRS from cb, so the paths no longer
		// match. The pair c2 and p2 also fails.
		assertFalse(MContainerUtil.hasSameReusePath(m.c, cb2, m.p, m.pb, folder));
		assertFalse(MContainerUtil.hasSameReusePath(m.c, m.c2, m.p, m.p2, folder));
		// a root reuse of f1: its path ends before the common container type is reached
		MDFObject fr = m.pkg.reuse(m.f1, null, null);
		// cr is taken from the components of the root reuse fr, so it lies below a reuse that has
		// no parent.
		MDFObject cr = (MDFObject) ((List<?>) fr.mdfGetValue("components")).get(0);
		assertTrue(MContainerUtil.hasSameReusePath(m.c, cr, m.c, cr, folder));
		// The arguments are the same in both calls; only the container type differs. With a's type
		// the check is false, because fr's path ends before that type is reached.
		assertFalse(MContainerUtil.hasSameReusePath(m.c, cr, m.c, cr, a.mdfGetContainerType()));

		// With -1 the sequence is computed, giving 1 below fb's container and -1 at a. A given
		// value such as 5 is returned as is, and a null type returns the given 3.
		assertEquals(1, MContainerUtil.calculateLocalReuseSequence(component, m.fb.mdfGetMDFContainer(), -1));
		assertEquals(5, MContainerUtil.calculateLocalReuseSequence(component, m.fb.mdfGetMDFContainer(), 5));
		assertEquals(-1, MContainerUtil.calculateLocalReuseSequence(component, a, -1));
		assertEquals(3, MContainerUtil.calculateLocalReuseSequence(null, a, 3));
		// more child containers than instances of the type
		MDFObjectUtil.addToReference(m.a, "folders", m.pkg.create("Folder"));
		MDFObjectUtil.addToReference(m.a, "folders", m.pkg.create("Folder"));
		m.pkg.reuse(m.f1, m.a, "folders");
		assertEquals(1, MContainerUtil.calculateLocalReuseSequence(type(m.f1), a, -1));
	}

	@Test
	void consistencyOfReuses() {
		assertDoesNotThrow(() -> MContainerUtil.checkConsistencyOfReuses(m.c));
		assertDoesNotThrow(() -> MContainerUtil.checkConsistencyOfReuses(m.p));
		// Checking c against cb together with f1 throws MDFRuntimeException, while the
		// one-argument forms pass.
		assertThrows(MDFRuntimeException.class, () -> MContainerUtil.checkConsistencyOfReuses(m.c, List.of(m.cb, m.f1)));
	}

	@Test
	void reusesToSyncFollowCheckedOutReusedParents() {
		m.c.setCheckoutStatus(false);
		m.cb.setCheckoutStatus(false);
		m.c2.setCheckoutStatus(false);
		// cb: its reused parent f1 is checked out; c2 lies in another container type
		assertEquals(Set.of(m.c, m.cb), MDFContainerUtil.collectReusesToSync(m.c));
		// a second reuse below fb has another LRS
		MDFObject cb2 = m.pkg.reuse(m.c, m.fb, "components");
		// cb2 is checked in and has a different LRS, so it is not collected.
		assertEquals(Set.of(m.c, m.cb), MDFContainerUtil.collectReusesToSync(m.c));
		// a checked out reuse, whatever its reused parent
		cb2.setCheckoutStatus(true);
		assertEquals(Set.of(m.c, m.cb, cb2), MDFContainerUtil.collectReusesToSync(m.c));
		// Checking in f1 removes cb, whose reused parent is f1. cb2 stays because it is checked
		// out itself.
		m.f1.setCheckoutStatus(false);
		assertEquals(Set.of(m.c, cb2), MDFContainerUtil.collectReusesToSync(m.c));
	}

	@Test
	void typeUUIDCache() {
		// The cache has 6 keys for this model, and f1 and fb share one of them.
		assertEquals(6, MDFObjectCacheBuilder.createTypeUUIDToArtifactsCache(m.pkg).size());
		assertEquals(Set.of(m.f1, m.fb), MDFObjectCacheBuilder.createTypeUUIDToArtifactsCache(m.pkg).get(m.f1.mdfGetTypeUUID()));
		NullProgressMonitor canceled = new NullProgressMonitor();
		canceled.setCanceled(true);
		// A monitor that is already canceled makes the builder return null instead of a partial
		// cache.
		assertNull(MDFObjectCacheBuilder.createTypeUUIDToArtifactsCache(m.pkg, canceled));
	}

	/**
	 * Narrows the container type to MDFObject elements; the cast is unchecked, hence the
	 * suppression.
	 */
	@SuppressWarnings("unchecked")
	private static MContainerType<MDFObject> type(MDFObject object) {
		return (MContainerType<MDFObject>) object.mdfGetMDFContainer().mdfGetContainerType();
	}
}
