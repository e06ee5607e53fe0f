/*
 * Exercises the forward direction: a recorded delta or a whole package is converted into a binary
 * model. read decodes that model into a sorted set of text lines, so tests compare entries without
 * depending on write order. It walks the object section by marker type, then the relation section,
 * then the trailing sections with variants, context mappings and implicit check-ins. The tests
 * cover plain conversion, whole-package output, the recreated-locally tag, read-only, lock and
 * read-access handling, and a writer that fails.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.ObjectData;
import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.io.IBinaryReader;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import standin.ShopModel;

import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelConvertBinaryTransformation.AuthorityMngMode;
import vi.status.nodsl.base.IResultStatus;

/** Converting a delta model or a package to a binary model. */
@ExtendWith(HostExtension.class)
class BinaryDeltaConvertTest {
	private final ShopModel m = new ShopModel();
	private final MDFDeltamodel delta = new MDFDeltamodel();

	/** The entries of a binary model, one line each, sorted; attributes without the colour markers. */
	static Set<String> read(IBinaryModelWrapper wrapper) throws IOException {
		// A TreeSet, so that duplicate entries collapse and the order is fixed.
		Set<String> lines = new TreeSet<>();
		IBinaryReader in = wrapper.createReader();
		// The string table comes first and is read before any entry.
		in.readStringsByteArray();
		// The object section ends at marker -1; the first type comes from readNextType, and each
		// later one from getNextMarker.
		for (int type = in.readNextType(); type != -1; type = in.getNextMarker()) {
			if (type == -6) {
				in.readRemovedMetaData();
				lines.add("removed " + in.getUuid());
			} else if (type == -19) {
				in.readReadOnlyMetaData();
				in.getReadOnlyUuids().forEach(uuid -> lines.add("read-only " + uuid));
			} else if (type == -20) {
				in.readNoReadAccessMetaData();
				in.getNoReadAccessUuids().forEach(pair -> lines.add("invisible " + pair.getUuid() + " in " + pair.getParentUuid()));
			} else if (type == -7 || type == -8) {
				in.readObjectInfo();
				TreeMap<String, String> attributes = new TreeMap<>();
				while (in.readNextAttribute()) {
					attributes.put(in.getAttName(), in.getAttValue());
				}
				// Only attributes whose names end in Marker are dropped, so the expected maps list
				// the model attributes.
				attributes.keySet().removeIf(name -> name.endsWith("Marker"));
				// Each object line ends with its flags masked by FLAG_RECREATED_LOCALLY, so the
				// value is 0 or the flag itself; the expected lines show 8192 when it is set.
				lines.add((type == -7 ? "new " : "changed ") + in.getObjectName() + " " + in.getUuid() + " " + attributes
						+ (in.getObjectStatusFlags() & MemObject.FLAG_RECREATED_LOCALLY));
			}
		}
		// Marker -2 is read with readNextRelation; any other marker is handed to
		// readNextRelationContinue, and the loop stops at -1.
		for (int marker = in.readNextRelationBegin(); marker != -1; marker = in.readNextRelationBegin()) {
			if (marker == -2) {
				in.readNextRelation();
			} else {
				in.readNextRelationContinue(marker);
			}
			lines.add(in.getSourceObject() + "." + in.getRelationName() + " " + in.getRelationObject());
		}
		// The trailing sections are read first, then variants, context mappings and implicit
		// check-ins are taken from the reader.
		in.readTrailingSections();
		in.getVariants().forEach((uuid, name) -> lines.add("variant " + uuid + " " + name));
		in.getContextMappings().forEach((original, replacements) -> lines.add("context " + original + " " + replacements));
		in.getImplicitCheckedInUuids().forEach(uuid -> lines.add("check-in " + uuid));
		in.finish();
		return lines;
	}

	private static String x(MDFObject object) {
		return object.getXMIID();
	}

	@Test
	void recordedChangesAreConvertedToABinaryModel() throws IOException {
		MDFObject i4 = m.pkg.create("Item");
		i4.mdfSetValue("name", "i4");
		MDFObjectUtil.addToReference(m.shop, "items", i4);
		delta.addToCreatedObjectsCollection(i4.getUUID());
		m.i1.mdfSetValue("price", 2.5);
		delta.addToChangedObjectsCollection(m.i1.getUUID());
		delta.addToDeletedObjects(new ObjectData(m.i3.getUUID(), m.i3.getXMIID()));
		m.i3.refDelete();
		delta.addToImplicitCheckedInObjects(m.i2.getUUID());
		m.i2.setCheckoutStatus(false);

		// The result is a collection of wrappers, and the test reads only the first one.
		IResultStatus<Collection<IBinaryModelWrapper>> converted = delta.convertToBinaryModelWrapper((IOutermostPackage<?>) m.pkg);
		assertTrue(converted.isOK());
		// i3 is expected as removed by UUID, and i4 as new and i1 as changed with all of their
		// attributes, not only the changed price. Their shop and category relations and i2's
		// check-in follow; i2 and i3 get no object line.
		assertEquals(Set.of("removed " + m.i3.getUUID(), "new " + x(i4) + " " + i4.getUUID() + " {color=RED, name=i4}0",
				"changed " + x(m.i1) + " " + m.i1.getUUID() + " {color=RED, name=i1, price=2.5}0", x(i4) + ".shop " + x(m.shop),
				x(m.i1) + ".shop " + x(m.shop), x(m.i1) + ".category " + x(m.c1), "check-in " + m.i2.getUUID()),
				read(converted.getResult().iterator().next()));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void wholePackageAndEnvironmentForms() throws IOException {
		MDFObjectUtil.createInitialRevisionAndVariant(m.shop, "main");
		// reuse gives an object whose composed UUID carries a context; that context part is what
		// gets the replacement ctx2.
		String context = ComposedUUIDParser.extractContextUUID(m.pkg.reuse(m.shop, null, null).getUUID());
		m.pkg.addContextUUIDReplacementFor(context, "ctx2");
		IResultStatus<IBinaryModelWrapper> all = new MDFDeltaModelConvertBinaryTransformation().convert((IOutermostPackage) m.pkg);
		assertTrue(all.isOK());
		Set<String> lines = read(all.getResult());
		// The whole-package form writes every object as new; ten are expected here.
		assertEquals(10, lines.stream().filter(line -> line.startsWith("new ")).count());
		assertTrue(lines.containsAll(Set.of(x(m.shop) + ".items " + x(m.i3), x(m.c1) + ".members " + x(m.i2),
				"variant " + m.shop.mdfGetBranch() + " main", "context " + context + " [ctx2]")));

		// an environment tags the objects that are not new as recreated locally
		MemObject.of(m.i1).setNew(false);
		// i1 is marked not new while i2 stays new, so with tagAsRecreatedLocally only i1's line
		// carries 8192.
		delta.addToChangedObjectsCollection(m.i1.getUUID());
		delta.addToChangedObjectsCollection(m.i2.getUUID());
		ConvertEnvironment environment = new ConvertEnvironment();
		environment.setTagAsRecreatedLocally(true);
		BinaryModelWrapper wrapper = new BinaryModelWrapper();
		assertTrue(ConvertMDFDeltaModelBinaryTransformation.build(environment).convert(delta, (IOutermostPackage) m.pkg, wrapper).isOK());
		lines = read(wrapper);
		assertTrue(lines.contains("changed " + x(m.i1) + " " + m.i1.getUUID() + " {color=RED, name=i1}8192"));
		assertTrue(lines.contains("changed " + x(m.i2) + " " + m.i2.getUUID() + " {color=RED, name=i2}0"));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void readOnlyLockedAndInvisibleObjects() throws IOException {
		// removals below a read-only artifact are not written, the read-only artifact is
		MemObject.of(m.shop).setReadOnlyArtifact(true);
		delta.addToDeletedObjects(new ObjectData(m.i3.getUUID(), m.i3.getXMIID()));
		m.i3.mdfSetValue("category", null);
		delta.addToChangedObjectsCollection(m.i1.getUUID());
		delta.addToChangedObjectsCollection(m.c1.getUUID());
		BinaryModelWrapper wrapper = new BinaryModelWrapper();
		IOutermostPackage pkg = m.pkg;
		// The status is OK although the removal is held back.
		assertTrue(new MDFDeltaModelConvertBinaryTransformation().convert(delta, pkg, wrapper).isOK());
		Set<String> lines = read(wrapper);
		assertTrue(lines.contains("read-only " + m.shop.getUUID()));
		assertFalse(lines.stream().anyMatch(line -> line.startsWith("removed ")));

		// considering the lock status, only locked objects are written
		MemObject.of(m.c1).setLockStatus(true);
		MemObject.of(m.c1).setNew(false);
		MemObject.of(m.i1).setNew(false);
		// The trailing true makes the lock status count: c1, locked and not new, is written, while
		// i1, not new and not locked, is not.
		assertTrue(new MDFDeltaModelConvertBinaryTransformation()
				.convert(delta, pkg, AuthorityMngMode.AUTHORITY_MANAGEMENT_DISABLED, wrapper, true).isOK());
		lines = read(wrapper);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("changed " + x(m.c1))));
		assertFalse(lines.stream().anyMatch(line -> line.startsWith("changed " + x(m.i1))));

		// with rights management, objects not visible are written as such, relations to them left out
		m.pkg.set(MemRepository.State.RIGHTS_MANAGEMENT_ACTIVE, true);
		MemObject.of(m.i2).setReadAccess(false);
		lines = read((IBinaryModelWrapper) new MDFDeltaModelConvertBinaryTransformation().convert(pkg).getResult());
		assertTrue(lines.contains("invisible " + m.i2.getUUID() + " in " + m.shop.getUUID()));
		// i2's XMI id appears in no object or relation line.
		assertFalse(lines.stream().anyMatch(line -> line.contains(x(m.i2))));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void aFailingWriterGivesAnError() {
		// Creating the writer throws; convert reports ERROR and keeps the exception with its
		// message.
		IBinaryModelWrapper failing = new BinaryModelWrapper() {
			@Override
			public aquintos.deltamodel.io.IBinaryWriter createWriter() {
				throw new IllegalStateException("disk full");
			}
		};
		IStatus status = new MDFDeltaModelConvertBinaryTransformation().convert(delta, (IOutermostPackage) m.pkg, failing);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("disk full", status.getException().getMessage());
	}
}
