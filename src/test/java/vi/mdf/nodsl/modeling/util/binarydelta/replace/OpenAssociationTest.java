/*
 * Checks OpenAssociationCalculator, which reports for a subtree the targets of relations that
 * leave it, as XMI ids. The fixture links ports across components and types across folders, so
 * component a reaches f, q and g. The static call computes this for one subtree. An instance also
 * keeps a delta of every subtree it handles, and on a later call it skips types it has already
 * followed.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.IDeltamodelTransformation.OpenAssociationInfo;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import standin.HostExtension;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;

/**
 * Open associations of a subtree. Folder f holds the components a (ports p1, p2) and b (port q) and the type t1;
 * folder g holds the type t2. p1 and p2 are typed by t1, q too; t1 has the base type t2 (type-of ends); p1 is linked
 * to p2, p2 to q (plain).
 */
@ExtendWith(HostExtension.class)
class OpenAssociationTest {
	/**
	 * Typing and Base use type-of ends, which the calculator follows into the type. Link is a
	 * plain association between ports. The typed, derived and peerOf ends cannot be navigated.
	 */
	private static final MetaModel META = MetaModelBuilder.create("ShopOpen", "1.0")
			.pkg("open", "http://example.org/shop/open")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Folder", c -> c.supertypes("Named"))
			.metaClass("Component", c -> c.supertypes("Named"))
			.metaClass("Port", c -> c.supertypes("Named"))
			.metaClass("Type", c -> c.supertypes("Named"))
			.composition("Folder", "folder", "Component", "parts")
			.composition("Folder", "owner", "Type", "types")
			.composition("Component", "component", "Port", "ports")
			.association("Typing", a -> a.end("type", "Type").tag(MDFTag.TYPE_OF).end("typed", "Port").many().notNavigable())
			.association("Base", a -> a.end("base", "Type").tag(MDFTag.TYPE_OF).end("derived", "Type").many().notNavigable())
			.association("Link", a -> a.end("peer", "Port").end("peerOf", "Port").many().notNavigable())
			.initialRoot("Folder")
			.build();

	private final MemRepository pkg = new MemRepository(META);
	/**
	 * Fields are initialised in declaration order, so each parent exists before child adds to it.
	 */
	private final MDFObject f = pkg.create("Folder");
	private final MDFObject g = pkg.create("Folder");
	private final MDFObject a = child(f, "parts", "Component");
	private final MDFObject b = child(f, "parts", "Component");
	private final MDFObject p1 = child(a, "ports", "Port");
	private final MDFObject p2 = child(a, "ports", "Port");
	private final MDFObject q = child(b, "ports", "Port");
	private final MDFObject t1 = child(f, "types", "Type");
	private final MDFObject t2 = child(g, "types", "Type");

	OpenAssociationTest() {
		// All three ports are typed by t1, t1's base is t2, and the links run p1 to p2 to q. Only
		// the link from p2 to q leaves a's subtree.
		for (MDFObject port : new MDFObject[] { p1, p2, q }) {
			port.mdfSetValue("type", t1);
		}
		t1.mdfSetValue("base", t2);
		p1.mdfSetValue("peer", p2);
		p2.mdfSetValue("peer", q);
	}

	private MDFObject child(MDFObject parent, String role, String className) {
		MDFObject child = pkg.create(className);
		MDFObjectUtil.addToReference(parent, role, child);
		return child;
	}

	/**
	 * Each expected entry is the target's XMI id paired with false.
	 */
	private static Set<OpenAssociationInfo> open(MDFObject... targets) {
		return Stream.of(targets).map(t -> new OpenAssociationInfo(t.getXMIID(), false)).collect(Collectors.toSet());
	}

	private static Set<String> uuids(MDFObject... objects) {
		return Stream.of(objects).map(MDFObject::getUUID).collect(Collectors.toSet());
	}

	@Test
	void openAssociationsOfSubtreeAndItsTypes() {
		// For a, f is its container and q is reached through p2's link. g is the folder of t2,
		// reached through the type t1 and its base. t1 itself lies in f and is not listed.
		assertEquals(open(f, q, g), Set.copyOf(OpenAssociationCalculator.calculateOpenAssociationInfo(a)));
	}

	@Test
	void eachTypeOfTreeIsFollowedOnceAndGoesIntoTheDeltaOfAll() {
		OpenAssociationCalculator calculator = new OpenAssociationCalculator(pkg);
		// With true, a's subtree and the followed types t1 and t2 go into the delta of all as
		// created objects, and nothing is recorded as changed.
		Collection<OpenAssociationInfo> ofA = calculator.calculateOpenAssociations(a, true);
		assertEquals(open(f, q, g), Set.copyOf(ofA));
		assertEquals(uuids(a, p1, p2, t1, t2), calculator.getDeltamodelOfAll().getUUIDsOfCreatedObjects());
		assertTrue(calculator.getDeltamodelOfAll().getUUIDsOfChangedObjects().isEmpty());

		// t1 is handled already: q's type-of end is neither followed nor reported
		assertEquals(open(f), Set.copyOf(calculator.calculateOpenAssociations(b, false)));
		// With false, b and q are recorded as changed instead, and the created set stays as it was
		// after a.
		assertEquals(uuids(b, q), calculator.getDeltamodelOfAll().getUUIDsOfChangedObjects());
		assertEquals(uuids(a, p1, p2, t1, t2), calculator.getDeltamodelOfAll().getUUIDsOfCreatedObjects());
	}
}
