/*
 * Tests writing a model package to a byte stream and reading it into another package. The helpers
 * write and read wrap the utility calls around in-memory streams. A round trip must reproduce the
 * objects, the number of reused containers and branch names. With rights management active,
 * unreadable objects are left out and the rights flag travels with the stream. Reading fails for
 * objects already present, for bytes that are no model and for a different metamodel.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFOutermostPackage;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import standin.MetaModelBuilder;
import standin.ModelDump;
import standin.ReuseModel;
import standin.ShopModel;

/** Model stream: writeModelToStream / readModelFromStream. */
@ExtendWith(HostExtension.class)
class ModelStreamTest {

	/**
	 * Returns the written bytes so a test can read them more than once.
	 */
	private static byte[] write(MDFOutermostPackage pkg, boolean enabledAuthority) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MDFObjectUtil.writeModelToStream(pkg, out, enabledAuthority);
		return out.toByteArray();
	}

	/**
	 * Returns the status of the read. Some failures come back as a status and others as a thrown
	 * exception.
	 */
	private static IStatus read(MDFOutermostPackage pkg, byte[] bytes) throws Exception {
		return MDFObjectUtil.readModelFromStream(pkg, new ByteArrayInputStream(bytes));
	}

	@Test
	void modelWrittenAndReadBackEqualsTheOriginal() throws Exception {
		ReuseModel m = new ReuseModel();
		// A branch entry is added so the round trip can be checked to carry branch names.
		m.pkg.addBranchUuid2Name("b1", "main");
		MemRepository copy = new MemRepository(ReuseModel.META);
		assertTrue(read(copy, write(m.pkg, false)).isOK());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(copy));
		assertEquals(m.pkg.getReusedContainers().size(), copy.getReusedContainers().size());
		assertEquals("main", copy.getBranchName("b1"));
	}

	@Test
	void invisibleObjectsRightsFlagAndWrongStreams() throws Exception {
		ShopModel m = new ShopModel();
		m.pkg.set(MemRepository.State.RIGHTS_MANAGEMENT_ACTIVE, true);
		MemObject.of(m.i3).setReadAccess(false);
		byte[] bytes = write(m.pkg, true);
		// Writing leaves the source's own flag unchanged; only the copy read back reports rights
		// management as initially enabled.
		assertFalse(m.pkg.isRightsManagementInitiallyEnabled());
		MemRepository copy = new MemRepository(ShopModel.META);
		assertTrue(read(copy, bytes).isOK());
		assertTrue(copy.isRightsManagementInitiallyEnabled());
		// i3 could not be read when the package was written, so it is missing from the copy, while
		// i2 is there.
		assertNull(copy.getElementByUUID(m.i3.getUUID()));
		assertNotNull(copy.getElementByUUID(m.i2.getUUID()));
		// the same objects again, and a stream that is no model
		assertThrows(MDFIncorrectSerializationException.class, () -> read(copy, bytes));
		// Bytes that are no model give an ERROR status rather than an exception.
		assertEquals(IStatus.ERROR, read(copy, new byte[] { 1, 2, 3 }).getSeverity());
		// A metamodel with only a Shop class cannot take this stream.
		MemRepository other = new MemRepository(MetaModelBuilder.create("ShopStream", "1.0").pkg("s", "http://example.org/s")
				.metaClass("Shop").build());
		assertThrows(MDFIncorrectSerializationException.class, () -> read(other, bytes));
	}
}
