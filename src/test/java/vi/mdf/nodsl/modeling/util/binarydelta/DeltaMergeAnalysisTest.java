/*
 * Checks the merge analysis of a recorded delta against the model it was recorded on. binaryDelta
 * registers a listener on the shop model, makes the changes, and converts the delta into its
 * binary form. The tests then delete shop2, so that shop2 and i5 exist only in the binary data.
 * The analyser is built on that binary and the package, runs composite relation analysis and then
 * finish, and only then is asked for its results. A third test checks that the helper writes a log
 * file into the system temporary directory.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.io.IBinaryReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.util.binarydelta.listener.MDFDeltamodelListener;
import vi.status.nodsl.base.IResultStatus;

/** Delta merge analysis. */
@ExtendWith(HostExtension.class)
class DeltaMergeAnalysisTest {
	/**
	 * JUnit creates a new instance for each test, so every test starts with an unchanged model and
	 * an empty delta.
	 */
	private final ShopModel m = new ShopModel();
	private final MDFDeltamodel delta = new MDFDeltamodel();
	/**
	 * Set by binaryDelta and null until it has run, so a test must call it before reading these
	 * fields.
	 */
	private MDFObject i4;
	private MDFObject shop2;
	private MDFObject i5;

	/** The binary form of a delta adding i4 to the shop and a new shop2 holding i5; shop2 is deleted afterwards. */
	private IBinaryModelWrapper binaryDelta() {
		// The listener is registered before any change is made, so the creations and the reference
		// additions that follow reach the delta.
		m.pkg.registerDelta("delta", new MDFDeltamodelListener(delta), true);
		i4 = m.pkg.create("Item");
		m.shop.refAddToReference("items", i4);
		shop2 = m.pkg.create("Shop");
		i5 = m.pkg.create("Item");
		shop2.refAddToReference("items", i5);
		// Conversion can yield several wrappers. The status must be OK, and only the first wrapper
		// is used.
		IResultStatus<Collection<IBinaryModelWrapper>> converted = delta.convertToBinaryModelWrapper(m.pkg);
		assertTrue(converted.isOK());
		return converted.getResult().iterator().next();
	}

	/**
	 * Runs composite relation analysis before finish, and results are read only after both. With
	 * null for typesToKeep, the first test expects no object to be added instead of changed.
	 */
	private MDFDeltaMergeAnalyser analyse(IBinaryModelWrapper binary, Collection<String> typesToKeep) throws Exception {
		MDFDeltaMergeAnalyser analyser = new MDFDeltaMergeAnalyser(binary, m.pkg, typesToKeep);
		analyser.analyseCompositeRelations();
		analyser.finish();
		return analyser;
	}

	@Test
	void objectsWithoutCompositeRelationsToTheModelAreFound() throws Exception {
		IBinaryModelWrapper binary = binaryDelta();
		// The XMI ids are read before refDelete because shop2 and i5 leave the model with it.
		// After that their ids exist only in the binary delta.
		String shop2XmiId = shop2.getXMIID();
		String i5XmiId = i5.getXMIID();
		shop2.refDelete();

		MDFDeltaMergeAnalyser analyser = analyse(binary, null);
		// the changed shop is a root: it hangs on nothing either
		assertEquals(Set.of(m.shop.getXMIID(), shop2XmiId, i5XmiId), Set.copyOf(analyser.getXmiIdsOfObjectsWithoutRelationsToMainModel()));
		assertTrue(analyser.getAddInsteadOfChange().isEmpty());
	}

	@Test
	void keptTypesAreAddedWithTheirParentsAndTheObjectsAreRead() throws Exception {
		IBinaryModelWrapper binary = binaryDelta();
		String shop2XmiId = shop2.getXMIID();
		String i5XmiId = i5.getXMIID();
		String itemClass = i5.mdfGetQualifiedType();
		shop2.refDelete();

		// a kept type is added instead of changed, with its parents not in the model
		MDFDeltaMergeAnalyser analyser = analyse(binary, List.of(itemClass.toLowerCase()));
		assertEquals(Set.of(m.shop.getXMIID()), Set.copyOf(analyser.getXmiIdsOfObjectsWithoutRelationsToMainModel()));
		assertEquals(Set.of(i5XmiId, shop2XmiId), Set.copyOf(analyser.getAddInsteadOfChange()));

		// Reads the binary directly. The strings section is read before the helper reads the
		// contained objects, and finish ends the reading.
		IBinaryReader reader = binary.createReader();
		reader.readStringsByteArray();
		Map<String, DeltaObjectInfo> objects = new MDFDeltaMergeHelper(reader).readContainedObjectsFromDelta();
		reader.finish();
		assertEquals(Set.of(m.shop.getXMIID(), i4.getXMIID(), shop2XmiId, i5XmiId), objects.keySet());
		assertTrue(objects.get(m.shop.getXMIID()).isChangedObject());
		assertEquals(itemClass, objects.get(i5XmiId).getClassName());
	}

	@Test
	void theLogIsSavedInTheTemporaryDirectory() throws Exception {
		// The helper is expected to write the text to the temporary directory under the given name
		// plus .log. The finally block deletes the file even when the assertion fails.
		Path log = Path.of(System.getProperty("java.io.tmpdir"), "i5b-merge-analysis.log");
		MDFDeltaMergeHelper.saveLogToFile("analysed", "i5b-merge-analysis");
		try {
			assertEquals("analysed", Files.readString(log));
		} finally {
			Files.deleteIfExists(log);
		}
	}
}
