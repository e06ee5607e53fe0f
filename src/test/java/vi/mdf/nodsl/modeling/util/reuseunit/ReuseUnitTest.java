/*
 * Tests the reuse-unit utilities against a small metamodel in which a project holds elements, a
 * reuse unit ru with a contained unit ru2, and core and boundary integrations. Every test instance
 * builds the same fixture, first through the field initializers and then through the constructor.
 * The tests check several things: which artifacts the fetch methods return, how the unit hierarchy
 * is walked, which integrations an artifact sits in, and how a reused object is found among
 * candidates. The last test loads proxies of a lazily reverted copy of ru through
 * ReuseUnitModelAccess, reading from pkg and writing into the copy's repository.
 */
package vi.mdf.nodsl.modeling.util.reuseunit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.mdf.MDFObjectProxy;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegrationOwner;
import ru.novosoft.mdf.ext.MDFTag;
import standin.HostExtension;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;
import standin.ReuseModel;

import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation.RevertEnvironment;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;

/** Reuse units (core, boundary, contained units, integrations) and loading their proxies from another package. */
@ExtendWith(HostExtension.class)
class ReuseUnitTest {
	/** Reuse units and integrations are the repository's own types, bound to classes of this metamodel. */
	static final MetaModel META = MetaModelBuilder.create("ShopReuseUnit", "1.0")
			.pkg("units", "http://example.org/shop/units")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("CoreOwner", c -> c.abstractClass().bind(MDFReuseUnitCoreIntegrationOwner.class))
			.metaClass("BoundaryOwner", c -> c.abstractClass().bind(MDFReuseUnitBoundaryIntegrationOwner.class))
			.metaClass("Project", c -> c.supertypes("Named", "CoreOwner", "BoundaryOwner"))
			.metaClass("Element", c -> c.supertypes("Named"))
			.metaClass("Type", c -> c.supertypes("Named"))
			.metaClass("ReuseUnit", c -> c.supertypes("Named").bind(MDFReuseUnit.class))
			.metaClass("CoreIntegration", c -> c.supertypes("Named").bind(MDFReuseUnitCoreIntegration.class))
			.metaClass("BoundaryIntegration", c -> c.supertypes("Named").bind(MDFReuseUnitBoundaryIntegration.class))
			.composition("Project", "project", "Element", "elements")
			.composition("Element", "owner", "Element", "children")
			.composition("Project", "project", "ReuseUnit", "reuseUnits")
			.composition("ReuseUnit", "parentReuseUnit", "ReuseUnit", "containedReuseUnits")
			.composition("Project", "project", "CoreIntegration", "coreIntegrations")
			.composition("Project", "project", "BoundaryIntegration", "boundaryIntegrations")
			.composition("CoreIntegration", "coreIntegration", "Element", "coreArtifactsToIntegrate")
			.composition("BoundaryIntegration", "boundaryIntegration", "Element", "boundaryArtifactsToIntegrate")
			.association("ReuseUnitCore", a -> a.end("coreOf", "ReuseUnit").many().notNavigable().end("reuseUnitCore", "Element").many().ordered())
			.association("ReuseUnitBoundary",
					a -> a.end("boundaryOf", "ReuseUnit").many().notNavigable().end("reuseUnitBoundary", "Element").many().ordered())
			.association("CoreAssignment", a -> a.end("assignedReuseUnit", "ReuseUnit").end("coreIntegration", "CoreIntegration"))
			.association("BoundaryAssignment", a -> a.end("assignedReuseUnit", "ReuseUnit").end("boundaryIntegration", "BoundaryIntegration"))
			.association("Typing", a -> a.end("typed", "Element").many().end("type", "Type").tag(MDFTag.TYPE_OF))
			.build();

	/**
	 * pkg must be declared before the other fields because named() creates each object in it while
	 * the fields are initialized, and Java runs field initializers in text order.
	 */
	private final MemRepository pkg = new MemRepository(META);
	/**
	 * A null parent makes named() skip the containment step, so project is a root object of pkg.
	 */
	private final MDFObject project = named("Project", "project", null, null);
	private final MDFObject e1 = named("Element", "e1", project, "elements");
	/**
	 * e1a sits under e1 through "children" and is listed by no unit, so it only turns up in the
	 * results that include subtrees.
	 */
	private final MDFObject e1a = named("Element", "e1a", e1, "children");
	private final MDFObject e2 = named("Element", "e2", project, "elements");
	private final MDFObject e3 = named("Element", "e3", project, "elements");
	/**
	 * The cast holds because the ReuseUnit metaclass is bound to MDFReuseUnit in META.
	 */
	private final MDFReuseUnit ru = (MDFReuseUnit) named("ReuseUnit", "ru", project, "reuseUnits");
	/**
	 * ru2 is contained in ru through containedReuseUnits, which gives a two-level unit hierarchy.
	 */
	private final MDFReuseUnit ru2 = (MDFReuseUnit) named("ReuseUnit", "ru2", ru, "containedReuseUnits");

	/**
	 * Runs after all field initializers, so the objects exist. The resulting fixture is ru core
	 * {e1}, ru boundary {e2} and ru2 core {e3}, with e1a in no unit list.
	 */
	ReuseUnitTest() {
		ru.mdfGetReuseUnitCore().add(e1);
		ru.mdfGetReuseUnitBoundary().add(e2);
		ru2.mdfGetReuseUnitCore().add(e3);
	}

	/**
	 * Creates an object of className in pkg and sets its name. When parent is non-null, it also
	 * adds the object to the parent's composition named by role.
	 */
	private MDFObject named(String className, String name, MDFObject parent, String role) {
		MDFObject object = pkg.create(className);
		object.mdfSetValue("name", name);
		if (parent != null) {
			MDFObjectUtil.addToReference(parent, role, object);
		}
		return object;
	}

	@Test
	void coreAndBoundaryAreFetchedWithContainedUnitsAndSubtrees() {
		// Only ru's own lists count here: core e1 and boundary e2. The e3 held by the contained
		// ru2 is left out.
		assertEquals(Set.of(e1, e2), MDFReuseUnitUtility.fetchCoreAndBoundary(ru));
		// The "complete" variant also walks contained units, which brings in e3 from ru2.
		assertEquals(Set.of(e1, e2, e3), MDFReuseUnitUtility.fetchCompleteCoreAndBoundary(ru));
		// Including subtrees adds the contained children of every collected element, here e1a
		// under e1.
		assertEquals(Set.of(e1, e1a, e2, e3), MDFReuseUnitUtility.fetchCompleteCoreAndBoundaryIncludingSubtrees(ru));
		// A core-only result holds e1, its child e1a and ru2's core e3, and leaves out ru's
		// boundary e2.
		assertEquals(Set.of(e1, e1a, e3), MDFReuseUnitUtility.fetchCompleteCoreIncludingSubtrees(ru));
		assertEquals(Set.of(e2), MDFReuseUnitUtility.fetchCompleteBoundary(ru));
	}

	@Test
	void hierarchyOfReuseUnitsAndUnitsHoldingAnArtifact() {
		// A contained unit leads up to ru, and a unit with no parent unit is its own root, as the
		// next line shows.
		assertSame(ru, MDFReuseUnitUtility.getRootReuseUnit(ru2));
		assertSame(ru, MDFReuseUnitUtility.getRootReuseUnit(ru));
		Set<MDFReuseUnit> all = new HashSet<>();
		// Fills the set it is given rather than returning one. The result holds the unit itself
		// and its contained units.
		MDFReuseUnitUtility.getAllReuseUnitsRecursive(ru, all);
		assertEquals(Set.of(ru, ru2), all);
		// The result holds only the unit whose own list names the artifact. e3 yields ru2, not its
		// parent ru.
		assertEquals(Set.of(ru), MDFReuseUnitUtility.getAllReuseUnitsWhichContainArtifact(e2));
		assertEquals(Set.of(ru2), MDFReuseUnitUtility.getAllReuseUnitsWhichContainArtifact(e3));
		// e1a is reached only as a child of e1, so no unit counts as containing it.
		assertTrue(MDFReuseUnitUtility.getAllReuseUnitsWhichContainArtifact(e1a).isEmpty());
	}

	@Test
	void integrationsOfAReuseUnitAndWhatIsInThem() {
		MDFObject core = named("CoreIntegration", "core", project, "coreIntegrations");
		MDFObject boundary = named("BoundaryIntegration", "boundary", project, "boundaryIntegrations");
		// The two values set the CoreAssignment and BoundaryAssignment ends, which ties ru to both
		// integrations.
		ru.mdfSetValue("coreIntegration", core);
		ru.mdfSetValue("boundaryIntegration", boundary);
		MDFObject i1 = named("Element", "i1", core, "coreArtifactsToIntegrate");
		MDFObject i1a = named("Element", "i1a", i1, "children");
		MDFObject i2 = named("Element", "i2", boundary, "boundaryArtifactsToIntegrate");

		// These are the direct artifacts of both integrations; i1a, which lies below i1, appears
		// only in the subtree variant.
		assertEquals(Set.of(i1, i2), MDFReuseUnitUtility.fetchCoreAndBoundaryIntegration(ru));
		assertEquals(Set.of(i1, i1a, i2), MDFReuseUnitUtility.fetchCoreAndBoundaryIntegrationIncludingSubtrees(ru));
		// Both ru2, which has no integrations, and a null unit give an empty set.
		assertTrue(MDFReuseUnitUtility.fetchCoreAndBoundaryIntegration(ru2).isEmpty());
		assertTrue(MDFReuseUnitUtility.fetchCoreAndBoundaryIntegration(null).isEmpty());
		// i1a is only a child of an integration artifact and still counts, whereas e1a, held by no
		// integration, does not.
		assertTrue(MDFReuseUnitUtility.isInIntegration(i1a));
		assertTrue(MDFReuseUnitUtility.isInIntegration(i2));
		assertFalse(MDFReuseUnitUtility.isInIntegration(e1a));
		// The owner found is the project, which holds the core integration that i1a lies under.
		assertSame(project, MDFReuseUnitUtility.getReuseUnitCoreIntegrationOwner(i1a));
	}

	@Test
	void reuseOfTheSameVersionIsFound() {
		ReuseModel r = new ReuseModel();
		// Out of the same candidate set, c2 is picked for c and p2 for p. With the candidates p
		// and p2, nothing matches c, so the result is null.
		assertSame(r.c2, MDFReuseUnitUtility.findReuse(r.c, Set.of(r.p2, r.c2)));
		assertSame(r.p2, MDFReuseUnitUtility.findReuse(r.p, Set.of(r.p2, r.c2)));
		assertNull(MDFReuseUnitUtility.findReuse(r.c, Set.of(r.p, r.p2)));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void proxiesAreLoadedFromTheReferencePackage() {
		// Type is a root object outside the project, linked from e1 through the Typing
		// association, so e1 references something beyond the unit's tree.
		MDFObject type = named("Type", "t", null, null);
		e1.mdfSetValue("type", type);
		// a lazily loaded copy of the reuse unit: its core and boundary hold proxies
		MDFDeltamodel unitOnly = new MDFDeltamodel();
		// The delta model names only ru as created, so the binary form holds ru alone and its core
		// and boundary entries cannot be resolved on revert.
		unitOnly.addToCreatedObjectsCollection(ru.getUUID());
		MDFDeltaModelBinaryTransformation transformation = new MDFDeltaModelBinaryTransformation();
		BinaryModelWrapper wrapper = new BinaryModelWrapper();
		// The cast is needed because convert takes an IOutermostPackage.
		assertTrue(transformation.convert(unitOnly, (IOutermostPackage) pkg, wrapper).isOK());
		MemRepository lazy = new MemRepository(META);
		RevertEnvironment environment = RevertEnvironment.createDefaultRevertEnvironment();
		// With lazy loading enabled, the unresolved core and boundary entries are kept as
		// MDFObjectProxy, which the assertion on the first core entry relies on.
		environment.setEnabledLazyLoading(true);
		assertTrue(transformation.revert(new NullProgressMonitor(), wrapper, lazy, environment).isOK());
		// The copy is looked up by the same UUID it had in pkg.
		MDFReuseUnit copy = (MDFReuseUnit) lazy.getElementByUUID(ru.getUUID());
		MDFObjectProxy e1Proxy = assertInstanceOf(MDFObjectProxy.class, copy.mdfGetReuseUnitCore().iterator().next());

		ReuseUnitModelAccess access = new ReuseUnitModelAccess(pkg, lazy);
		// Reads e1 from ru's reuseUnitCore in pkg, creates it in lazy and puts the loaded object
		// in place of the proxy.
		access.loadMDFObjectProxies(ru, "reuseUnitCore", new MDFObjectProxy[] { e1Proxy });
		MDFObject e1Copy = lazy.getElementByXmiId(e1.getXMIID());
		assertEquals(List.of(e1Copy), List.copyOf(copy.mdfGetReuseUnitCore()));
		// Loading brought e1's contained child e1a along as well as the type it references.
		assertEquals("e1a", ((MDFObject) ((List) e1Copy.mdfGetValue("children")).get(0)).mdfGetName());
		assertEquals("t", ((MDFObject) e1Copy.mdfGetValue("type")).mdfGetName());

		// e1 moved to the boundary: loading the boundary takes it out of the core
		ru.mdfGetReuseUnitCore().remove(e1);
		ru.mdfGetReuseUnitBoundary().add(e1);
		// Before the manual add below, this proxy for e2 is the boundary's only entry.
		MDFObjectProxy e2Proxy = (MDFObjectProxy) copy.mdfGetReuseUnitBoundary().iterator().next();
		((List) copy.mdfGetReuseUnitBoundary()).add(new MDFObjectProxy(e1.getXMIID()));
		// The proxies are passed in the order of the copy's boundary list, and the loaded boundary
		// keeps that order.
		access.loadMDFObjectProxies(ru, "reuseUnitBoundary", new MDFObjectProxy[] { e2Proxy, new MDFObjectProxy(e1.getXMIID()) });
		assertTrue(copy.mdfGetReuseUnitCore().isEmpty());
		// The boundary ends up holding the loaded e2 followed by the e1Copy loaded earlier by XMI
		// id.
		assertEquals(List.of(lazy.getElementByXmiId(e2.getXMIID()), e1Copy), List.copyOf(copy.mdfGetReuseUnitBoundary()));
	}
}
