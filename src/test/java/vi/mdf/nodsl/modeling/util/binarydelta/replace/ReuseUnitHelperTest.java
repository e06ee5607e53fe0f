/*
 * Checks ReuseUnitHelper and the reuse of a reuse unit from its history. The constructor wires ru
 * to its core integration ci, with e1 and i1 as core and e2 as boundary, and stores ru, e1, e2, ci
 * and i1 as created objects in one binary history. historyUnit reverts that history into a
 * separate repository and returns the unit found there. handle runs the helper over ru against
 * that unit, writing into the shared delta and info view list. The tests check what is deleted,
 * posted, integrated anew and listed for a checked-in parent, and what a full reuse from history
 * does to the live unit.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.utilities.collections.MultiValueSetMap;
import aquintos.utilities.collections.Triple;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegrationOwner;
import standin.Host;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import standin.MemServices;
import standin.MetaModel;
import standin.MetaModelBuilder;

import vi.info.service.IMDFInfoService;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation.RevertEnvironment;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;
import vi.mdf.nodsl.modeling.util.binarydelta.RevertInfo;
import vi.status.nodsl.base.IResultStatus;

/**
 * Reuse units taken from the history. The project holds the package pk (versioned elements e1, e2), the reuse
 * unit ru (core e1 and i1, boundary e2) and its core integration ci holding i1; the history is the binary model of
 * ru, e1, e2, ci and i1, reverted into a package of its own as a replacement does it.
 */
@ExtendWith(HostExtension.class)
class ReuseUnitHelperTest {
	/**
	 * Project binds both integration owner interfaces. ReuseUnit and the integrations bind the
	 * reuse unit interfaces the fields cast to. The core and boundary associations are ordered and
	 * can be navigated only from the unit's side.
	 */
	private static final MetaModel META = MetaModelBuilder.create("ShopHistoryUnits", "1.0")
			.pkg("units", "http://example.org/shop/historyunits")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("CoreOwner", c -> c.abstractClass().bind(MDFReuseUnitCoreIntegrationOwner.class))
			.metaClass("BoundaryOwner", c -> c.abstractClass().bind(MDFReuseUnitBoundaryIntegrationOwner.class))
			.metaClass("Project", c -> c.supertypes("Named", "CoreOwner", "BoundaryOwner"))
			.metaClass("Package", c -> c.supertypes("Named").versioned())
			.metaClass("Element", c -> c.supertypes("Named").versioned())
			.metaClass("ReuseUnit", c -> c.supertypes("Named").bind(MDFReuseUnit.class))
			.metaClass("CoreIntegration", c -> c.supertypes("Named").bind(MDFReuseUnitCoreIntegration.class))
			.metaClass("BoundaryIntegration", c -> c.supertypes("Named").bind(MDFReuseUnitBoundaryIntegration.class))
			.composition("Project", "project", "Package", "packages")
			.composition("Package", "owner", "Element", "elements")
			.composition("Project", "project", "ReuseUnit", "reuseUnits")
			.composition("ReuseUnit", "parentReuseUnit", "ReuseUnit", "containedReuseUnits")
			.composition("Project", "project", "CoreIntegration", "coreIntegrations")
			.composition("Project", "project", "BoundaryIntegration", "boundaryIntegrations")
			.composition("CoreIntegration", "coreIntegration", "Element", "coreArtifactsToIntegrate")
			.composition("BoundaryIntegration", "boundaryIntegration", "Element", "boundaryArtifactsToIntegrate")
			.association("ReuseUnitCore", a -> a.end("coreOf", "ReuseUnit").many().notNavigable().end("reuseUnitCore", "Element").many().ordered())
			.association("ReuseUnitBoundary",
					a -> a.end("boundaryOf", "ReuseUnit").many().notNavigable().end("reuseUnitBoundary", "Element").many().ordered())
			.association("Origin", a -> a.end("derived", "ReuseUnit").many().notNavigable().end("originReuseUnit", "ReuseUnit"))
			.association("CoreAssignment", a -> a.end("assignedReuseUnit", "ReuseUnit").end("coreIntegration", "CoreIntegration"))
			.association("BoundaryAssignment", a -> a.end("assignedReuseUnit", "ReuseUnit").end("boundaryIntegration", "BoundaryIntegration"))
			.build();

	private final MemRepository pkg = new MemRepository(META);
	private final MDFObject project = named("Project", "project", null, null);
	private final MDFObject pk = named("Package", "pk", project, "packages");
	private final MDFObject e1 = named("Element", "e1", pk, "elements");
	private final MDFObject e2 = named("Element", "e2", pk, "elements");
	private final MDFReuseUnit ru = (MDFReuseUnit) named("ReuseUnit", "ru", project, "reuseUnits");
	private final MDFReuseUnitCoreIntegration ci = (MDFReuseUnitCoreIntegration) named("CoreIntegration", "ci", project, "coreIntegrations");
	private final MDFObject i1 = named("Element", "i1", ci, "coreArtifactsToIntegrate");
	private final BinaryModelWrapper history = new BinaryModelWrapper();
	/**
	 * delta collects what handle records. infoViewList collects triples of a message, an artifact
	 * and a set of parents.
	 */
	private final MDFDeltamodel delta = new MDFDeltamodel();
	private final List<Triple<String, MDFObject, Set<MDFObject>>> infoViewList = new ArrayList<>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	ReuseUnitHelperTest() {
		Host.start();
		MemServices.registerServices(Host.context());
		// i1 lies in ci's integration composition, yet it is also part of ru's core. e1 and e2 lie
		// in pk.
		ru.mdfSetValue("coreIntegration", ci);
		ru.mdfGetReuseUnitCore().add(e1);
		ru.mdfGetReuseUnitCore().add(i1);
		ru.mdfGetReuseUnitBoundary().add(e2);
		// A separate delta lists the five objects as created. Converting it against pkg writes
		// them into history, and the conversion must succeed.
		MDFDeltamodel objects = new MDFDeltamodel();
		for (MDFObject object : List.of(ru, e1, e2, ci, i1)) {
			objects.addToCreatedObjectsCollection(object);
		}
		assertTrue(new MDFDeltaModelBinaryTransformation().convert(objects, (IOutermostPackage) pkg, history).isOK());
	}

	private MDFObject named(String className, String name, MDFObject parent, String role) {
		MDFObject object = pkg.create(className);
		object.mdfSetValue("name", name);
		if (parent != null) {
			MDFObjectUtil.addToReference(parent, role, object);
		}
		return object;
	}

	/** The history's reuse unit in a package of its own. */
	private MDFReuseUnit historyUnit() {
		// A fresh repository keeps the reverted objects apart from pkg. The unit is then looked up
		// there by ru's UUID, with lazy loading enabled for the revert.
		MemRepository temp = new MemRepository(META);
		RevertEnvironment environment = RevertEnvironment.createDefaultRevertEnvironment();
		environment.setEnabledLazyLoading(true);
		assertTrue(new MDFDeltaModelBinaryTransformation().revert(new NullProgressMonitor(), history, temp, environment).isOK());
		return (MDFReuseUnit) temp.getElementByUUID(ru.getUUID());
	}

	private void handle(MDFReuseUnit unitOfHistory) {
		// Each call builds a new helper bound to a reuse of ru below project. It passes an empty
		// multi-value map, an empty HashMap and true as the last flag.
		ReuseUnitHelper helper = new ReuseUnitHelper(new ReuseFromHistoryMDFDeltaModelTransformation(pkg, project, ru));
		helper.handleReuseUnitTree(ru, new MultiValueSetMap<>(), unitOfHistory, delta, infoViewList, new HashMap<>(), true);
	}

	private static Set<String> names(Collection<MDFObject> objects) {
		return objects.stream().map(MDFObject::mdfGetName).collect(Collectors.toSet());
	}

	@Test
	void coreOfHistoryComesAsPseudoReusesIntoTheIntegration() {
		MDFReuseUnit unitOfHistory = historyUnit();
		List<MDFObject> posted = new ArrayList<>();
		// Captures every artifact posted to the info service during handle. Unregistering in
		// finally removes the service even when handle throws.
		ServiceRegistration<IMDFInfoService> registration = Host.register(IMDFInfoService.class,
				(title, message, artifact) -> posted.add(artifact));
		try {
			handle(unitOfHistory);
		} finally {
			registration.unregister();
		}
		// the integrated i1 is deleted (and posted), e1 and i1 of the history are integrated anew in contexts of their own
		assertEquals(Set.of(i1.getUUID()), delta.getUUIDToRemovedObjectData().keySet());
		assertEquals(List.of(i1), posted);
		MDFReuseUnitCoreIntegration integration = unitOfHistory.mdfGetCoreIntegration();
		// Only the history's core integration is recorded as changed. Its integrated artifacts, e1
		// and i1, are exactly the delta's created objects.
		assertEquals(Set.of(((MDFObject) integration).getUUID()), delta.getUUIDsOfChangedObjects());
		List<MDFObject> integrated = List.copyOf(integration.mdfGetCoreArtifactsToIntegrate());
		assertEquals(Set.of("e1", "i1"), names(integrated));
		assertEquals(integrated.stream().map(MDFObject::getUUID).collect(Collectors.toSet()), delta.getUUIDsOfCreatedObjects());
		// The pseudo reuses exist only in the history's repository: pkg has no object with any of
		// their XMI ids.
		for (MDFObject pseudoReuse : integrated) {
			assertNotEquals(null, ComposedUUIDParser.extractContextUUID(pseudoReuse.getUUID()));
			assertNull(pkg.getElementByXmiId(pseudoReuse.getXMIID()));
		}
		// the unit no longer holds what it does not integrate
		assertEquals(List.of(i1), List.copyOf(ru.mdfGetReuseUnitCore()));
		// infoViewList stays empty here, unlike the next test, where pk is not checked out.
		assertTrue(ru.mdfGetReuseUnitBoundary().isEmpty());
		assertTrue(infoViewList.isEmpty());
	}

	@Test
	void artifactsOfACheckedInParentStayListedAndIntegratedOnesAreDeleted() {
		// With pk marked as not checked out, e1 and e2 each land in infoViewList with the delete
		// message and pk as the parent set.
		MemObject.of(pk).setCheckoutStatus(false);
		handle(historyUnit());
		assertEquals(2, infoViewList.size());
		for (Triple<String, MDFObject, Set<MDFObject>> entry : infoViewList) {
			assertEquals(Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), entry.getValue1());
			assertEquals(Set.of(pk), entry.getValue3());
		}
		assertEquals(Set.of("e1", "e2"), names(infoViewList.stream().map(Triple::getValue2).collect(Collectors.toList())));

		MDFDeltamodel integrationDelta = new MDFDeltamodel();
		// Called on its own, the deletion records only i1, the artifact ci integrates, as removed.
		new ReuseUnitHelper(new ReuseFromHistoryMDFDeltaModelTransformation(pkg, project, ru))
				.deleteArtefactsFromIntegrationPackages(integrationDelta, ru);
		assertEquals(Set.of(i1.getUUID()), integrationDelta.getUUIDToRemovedObjectData().keySet());
	}

	@Test
	void unitReusedFromHistoryTakesTheIntegrationOver() {
		ReuseFromHistoryMDFDeltaModelTransformation reuse = new ReuseFromHistoryMDFDeltaModelTransformation(pkg, project, ru);
		// A full reuse of ru from the history, with ru itself as the artifact to replace.
		IResultStatus<Object> status = reuse.revertWithoutObject(new NullProgressMonitor(), RevertInfo.build(history), ru);
		assertTrue(status.isOK(), status.getMessage());
		MDFReuseUnit unit = (MDFReuseUnit) status.getResult();
		assertNotEquals(ru, unit);
		assertSame(project, unit.refImmediateComposite());
		assertSame(ci, unit.mdfGetCoreIntegration());
		// The new unit takes over ci, and its core equals what ci now integrates, which is e1 and
		// i1 by name.
		assertEquals(Set.copyOf(ci.mdfGetCoreArtifactsToIntegrate()), Set.copyOf(unit.mdfGetReuseUnitCore()));
		assertEquals(Set.of("e1", "i1"), names(unit.mdfGetReuseUnitCore()));
		// e2 was in the history too: the unit keeps it as its boundary
		assertEquals(List.of(e2), List.copyOf(unit.mdfGetReuseUnitBoundary()));
		// The i1 that ci held before is removed, while e1 stays in pk.
		assertTrue(i1.refIsRemoved());
		assertSame(pk, e1.refImmediateComposite());
	}
}
