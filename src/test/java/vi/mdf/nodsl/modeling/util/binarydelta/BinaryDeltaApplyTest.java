/*
 * Exercises the reverse direction of the binary delta transformation. A package or a recorded
 * delta is converted into a binary model, and revert replays that model into a second repository,
 * which is then compared with the source through ModelDump. copy builds the old state by
 * converting the whole package and reverting it into an empty repository. So a test first takes a
 * copy, then edits the shop model and records each edit in delta by hand. Other tests cover open
 * relations to objects absent from the destination, the environment callback, and refusal of
 * foreign or empty binary models.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.IDeltamodelTransformation.OpenAssociationInfo;
import aquintos.deltamodel.ObjectData;
import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.io.IBinaryWriter;
import aquintos.mdf.MDFObjectProxy;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import standin.EditModel;
import standin.HostExtension;
import standin.MemRepository;
import standin.ModelDump;
import standin.ShopModel;

import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation.RevertEnvironment;
import vi.status.nodsl.base.IResultStatus;

/** Applying a binary model to a package. */
@ExtendWith(HostExtension.class)
class BinaryDeltaApplyTest {
	/**
	 * Shop model holding the shop, the items i1 to i3 and the category c1 that the tests edit.
	 */
	private final ShopModel m = new ShopModel();
	/**
	 * Each test fills this delta in step with its edits to m.
	 */
	private final MDFDeltamodel delta = new MDFDeltamodel();
	private final MDFDeltaModelBinaryTransformation transformation = new MDFDeltaModelBinaryTransformation();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private BinaryModelWrapper convert(MDFDeltamodel changes) {
		BinaryModelWrapper wrapper = new BinaryModelWrapper();
		// Writes the recorded delta against m.pkg into a new wrapper and fails the test unless the
		// status is OK.
		assertTrue(transformation.convert(changes, (IOutermostPackage) m.pkg, wrapper).isOK());
		return wrapper;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private IBinaryModelWrapper convertAll() {
		// Whole-package conversion; the result is returned without checking the status.
		IResultStatus<IBinaryModelWrapper> converted = transformation.convert((IOutermostPackage) m.pkg);
		return converted.getResult();
	}

	/** A second package holding the state of the model now. */
	private MemRepository copy() {
		MemRepository copy = new MemRepository(ShopModel.META);
		// Reverting with no environment into an empty repository reproduces the package.
		assertTrue(revert(convertAll(), copy, null).isOK());
		return copy;
	}

	private IStatus revert(IBinaryModelWrapper wrapper, MDFOutermostPackage destination, RevertEnvironment environment) {
		return transformation.revert(new NullProgressMonitor(), wrapper, destination, environment);
	}

	/** The object's UUID with a relative revision: a UUID its container does not give. */
	private static String relative(MDFObject object, long revision) {
		// Works on a parsed copy and returns its string form; the object's own UUID changes only
		// when the caller passes the result to mdfSetUUID.
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(object.getUUID());
		uuid.setRelativeRevision(revision);
		return uuid.toString();
	}

	@Test
	void changedModelIsAppliedToItsOldState() {
		// Gives the shop an initial revision and the variant main, so a branch exists to rename
		// later.
		MDFObjectUtil.createInitialRevisionAndVariant(m.shop, "main");
		// i2 gets relative revision 2 before the copy is taken, so the copy must reproduce that
		// UUID.
		m.i2.mdfSetUUID(relative(m.i2, 2));
		MemRepository old = copy();
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(old));

		MDFObject i4 = m.pkg.create("Item");
		i4.mdfSetValue("name", "i4");
		MDFObjectUtil.addToReference(m.shop, "items", i4);
		i4.mdfSetValue("category", m.c1);
		delta.addToCreatedObjectsCollection(i4.getUUID());
		m.i1.mdfSetValue("price", 2.5);
		m.i2.mdfSetValue("category", null);
		m.i2.mdfSetValue("name", null);
		delta.addToChangedObjectsCollection(m.i1.getUUID());
		delta.addToChangedObjectsCollection(m.i2.getUUID());
		// The removed object's data is captured before refDelete, while its UUID and XMI id can
		// still be read.
		delta.addToDeletedObjects(new ObjectData(m.i3.getUUID(), m.i3.getXMIID()));
		m.i3.refDelete();
		String newUuid = relative(m.c1, 1);
		// The old-to-new mapping is recorded before c1 is updated, because afterwards c1.getUUID
		// returns the new UUID.
		delta.addChangedUUIDMap(m.c1.getUUID(), newUuid);
		m.c1.mdfSetUUID(newUuid);
		m.c1.setCheckoutStatus(false);
		// c1 is no longer checked out, and the implicit check-in is recorded under its new UUID.
		delta.addToImplicitCheckedInObjects(m.c1.getUUID());
		m.pkg.renameBranch(m.shop, "release");
		delta.addToChangedVariants(m.shop.mdfGetBranch(), "release");

		// Replaying only the delta onto the old copy has to give the same dump as the edited
		// model, including the renamed branch.
		assertTrue(revert(convert(delta), old, null).isOK());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(old));
		assertEquals("release", old.getBranchName(m.shop.mdfGetBranch()));
	}

	@Test
	void manyValuesAreRevertedElementForElement() {
		m.c1.mdfSetValue("tags", List.of("red", "thorny"));
		MemRepository old = copy();
		// Fetched before the revert, so the later assertion shows that the same object is updated
		// in place.
		MDFObject c1 = old.getElementByXmiId(m.c1.getXMIID());
		assertEquals(List.of("red", "thorny"), c1.mdfGetValue("tags"));
		m.c1.mdfSetValue("tags", List.of("pink"));
		delta.addToChangedObjectsCollection(m.c1.getUUID());
		assertTrue(revert(convert(delta), old, null).isOK());
		// The list of the many-valued tags is replaced, not merged: only pink remains.
		assertEquals(List.of("pink"), c1.mdfGetValue("tags"));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void openRelationsAreFoundAndKeptAsProxiesOnlyWithLazyLoading() {
		// Only i1 is written as created, so its shop container and its category c1 stay outside
		// the binary model.
		delta.addToCreatedObjectsCollection(m.i1.getUUID());
		BinaryModelWrapper wrapper = convert(delta);
		MemRepository empty = new MemRepository(ShopModel.META);
		// Against an empty repository both ends appear as open associations, with the category one
		// flagged true; against the source package nothing is open.
		assertEquals(Set.of(new OpenAssociationInfo(m.shop.getXMIID(), false), new OpenAssociationInfo(m.c1.getXMIID(), true)),
				Set.copyOf(transformation.analyseExternalRelations(wrapper, (IOutermostPackage) empty)));
		assertTrue(transformation.analyseExternalRelations(wrapper, (IOutermostPackage) m.pkg).isEmpty());

		RevertEnvironment environment = RevertEnvironment.createDefaultRevertEnvironment();
		assertTrue(revert(wrapper, empty, environment).isOK());
		MDFObject i1 = empty.getElementByXmiId(m.i1.getXMIID());
		// With the default environment the open category end is left null.
		assertNull(i1.mdfGetValue("category"));
		environment.setEnabledLazyLoading(true);
		environment.setOnlyPreserveTypeOfEnds(true);
		assertTrue(revert(wrapper, empty, environment).isOK());
		// With lazy loading and only the type of ends preserved, the category becomes a proxy
		// holding c1's XMI id, while shop stays null.
		assertEquals(m.c1.getXMIID(), assertInstanceOf(MDFObjectProxy.class, i1.mdfGetValue("category")).getXmiid());
		assertNull(i1.mdfGetValue("shop"));
		environment.setOnlyPreserveTypeOfEnds(false);
		assertTrue(revert(wrapper, empty, environment).isOK());
		// Once the flag is cleared, the shop end also becomes a proxy.
		assertEquals(m.shop.getXMIID(), assertInstanceOf(MDFObjectProxy.class, i1.mdfGetValue("shop")).getXmiid());
	}

	@Test
	void theCallbackAdjustsTheEnvironmentOfTheReplay() throws IOException {
		m.i1.mdfSetValue("price", 1.0);
		MemRepository old = copy();
		BinaryModelWrapper wrapper = new BinaryModelWrapper();
		IBinaryWriter out = wrapper.createWriter();
		// A binary model written by hand: a changed Item record for i1 with name and price, a shop
		// relation, and the context mapping ctx to ctx2; finish closes it.
		out.fillObjectInfo("shop.Item", m.i1.getXMIID(), m.i1.getUUID(), -8, -1, -1, -1, -1, 0);
		out.writeAttribute("name", "renamed");
		out.writeAttribute("price", "2.5");
		out.writeRelationByteArray(m.i1.getXMIID(), m.shop.getXMIID(), m.shop.getUUID(), -1, "shop", false);
		out.writeContextMappingsByteArray("ctx", "ctx2");
		out.finish();
		// An array, so that the lambda can update it; it starts true and is ANDed with the
		// container sync state each time the provider is asked.
		boolean[] syncedDuringReplay = { true };
		// The callback gets the environment that revert uses, turns off container sync and names
		// price as the ignored attribute.
		transformation.setRevertEnvironmentCallback(environment -> {
			environment.setSyncContainerDisabled(true);
			environment.setIgnoreAttributeProvider(() -> {
				syncedDuringReplay[0] &= old.isSyncContainers();
				return "price";
			});
		});

		assertTrue(revert(wrapper, old, null).isOK());
		MDFObject i1 = old.getElementByXmiId(m.i1.getXMIID());
		assertEquals("renamed", i1.mdfGetValue("name"));
		// The name is applied, but price keeps 1.0 because the provider named it as ignored.
		assertEquals(1.0, i1.mdfGetValue("price"));
		// No category relation was written, and after the replay the category is null.
		assertNull(i1.mdfGetValue("category"));
		assertEquals(Set.of("ctx2"), Set.copyOf(old.getContextUUIDReplacements("ctx")));
		// Container sync was off at least once while the provider was asked, and it is on again
		// after the revert.
		assertFalse(syncedDuringReplay[0]);
		assertTrue(old.isSyncContainers());
	}

	@Test
	void unreadableOrForeignBinaryModelsAreRefused() {
		MemRepository other = new MemRepository(EditModel.META);
		// A model converted from a package of another metamodel is refused with ERROR and creates
		// no object.
		IStatus foreign = revert(convertAll(), other, null);
		assertEquals(IStatus.ERROR, foreign.getSeverity());
		assertEquals(0, other.getAllObjectsCount());
		IStatus empty = revert(new BinaryModelWrapper(), m.pkg, null);
		// An empty wrapper gives a status that carries an IOException.
		assertInstanceOf(IOException.class, empty.getException());
	}
}
