/*
 * Exercises UUID handling in MDFObjectUtil on a ReuseModel: new UUIDs for the whole package or for
 * chosen container types, new reuse contexts, version-less UUIDs and the consistency check.
 * Composed UUIDs are split with ComposedUUIDParser into context and object parts, and each
 * assertion compares one of these parts before and after a change.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.core.mm.container.MContainerType;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import standin.MemObject;
import standin.ReuseModel;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/** UUIDs of containers, reuses and versions. */
@ExtendWith(HostExtension.class)
class UUIDTest {
	/**
	 * JUnit 5 makes a new test instance per method by default, so every test gets fresh UUIDs.
	 */
	private final ReuseModel m = new ReuseModel();

	@Test
	void newUUIDs() {
		// The old UUIDs are kept first so that they can be compared after the regeneration.
		String c = m.c.getUUID();
		String f2 = m.f2.getUUID();
		MDFObjectUtil.createNewUUIDs(m.pkg);
		// The object part of c's old UUID differs from its new type UUID, and the old UUID no
		// longer resolves in the repository.
		assertNotEquals(ComposedUUIDParser.extractObjectUUID(c), m.c.mdfGetTypeUUID());
		assertNull(m.pkg.getElementByUUID(c));
		assertSame(m.c, m.pkg.getElementByUUID(m.c.getUUID()));
		// The reuses of c are still found through c's new UUID.
		assertEquals(Set.of(m.c, m.cb, m.c2), MDFObjectUtil.getReusesByUUID(m.c.getUUID(), m.pkg));
		// f2 is in no reusable container
		assertEquals(f2, m.f2.getUUID());
	}

	@Test
	void newUUIDsOfGivenTypesAndReuses() {
		String c = m.c.getUUID();
		String f1 = m.f1.mdfGetTypeUUID();
		// Only the container type of f1 is renewed, so f1 and its reuse fb share a new type UUID,
		// while c, in another container type, keeps its UUID.
		MDFObjectUtil.createNewUUIDsForGivenContainerTypes(m.pkg, List.<MContainerType<?>>of(m.f1.mdfGetMDFContainer().mdfGetContainerType()));
		assertNotEquals(f1, m.f1.mdfGetTypeUUID());
		assertEquals(m.f1.mdfGetTypeUUID(), m.fb.mdfGetTypeUUID());
		assertEquals(c, m.c.getUUID());

		// new contexts, same object UUIDs; the objects below follow their root
		MDFObjectUtil.createNewReusageUUIDs(m.pkg);
		String context = ComposedUUIDParser.extractContextUUID(m.c.getUUID());
		assertNotEquals(ComposedUUIDParser.extractContextUUID(c), context);
		assertEquals(ComposedUUIDParser.extractObjectUUID(c), m.c.mdfGetTypeUUID());
		assertEquals(context, ComposedUUIDParser.extractContextUUID(m.p.getUUID()));
		// The container of c is registered under the new context, and p can be looked up by its
		// new UUID.
		assertSame(m.c.mdfGetMDFContainer(), m.pkg.getReusedContainerByUUID(context));
		assertSame(m.p, m.pkg.getElementByUUID(m.p.getUUID()));
	}

	@Test
	void versionLessUUIDs() {
		MDFObjectUtil.createInitialRevisionAndVariant(m.c);
		// Removing the version leaves the composition of c2's container UUID and p's type UUID
		// with no branch, no revision and sequence -1.
		String versionLess = MDFObjectUtil.getVersionLessUUID(m.p2.getUUID());
		assertEquals(ComposedUUIDParser.composeUUID(m.c2.mdfGetMDFContainer().getUUID(), false, m.p.mdfGetTypeUUID(), null, null, -1),
				versionLess);
		// The version-less form is not a registered key, but getObjectByVersionLessUUID still
		// resolves it, and a random UUID gives null.
		assertNull(m.pkg.getElementByUUID(versionLess));
		assertSame(m.p2, MDFObjectUtil.getObjectByVersionLessUUID(m.pkg, versionLess));
		assertSame(m.c2, MDFObjectUtil.getObjectByVersionLessUUID(m.pkg, MDFObjectUtil.getVersionLessUUID(m.c2.getUUID())));
		assertNull(MDFObjectUtil.getObjectByVersionLessUUID(m.pkg, UUIDFactory.createUUID()));
		// no composed UUID: given back
		assertEquals("x~y", MDFObjectUtil.getVersionLessUUID("x~y"));

		// f2 lies in no reusable container, so no reuses are found through its UUID.
		assertEquals(Set.of(), MDFObjectUtil.getReusesByUUID(m.f2.getUUID(), m.pkg));
		// The flag is false for p2 inside c2's container, and true for c2 and f2.
		assertEquals(m.p2.getUUID(), MDFObjectUtil.composeUUID(m.c2.mdfGetMDFContainer(), false, m.p.mdfGetTypeUUID()));
		assertEquals(m.c2.getUUID(), MDFObjectUtil.composeUUID(m.c2.mdfGetMDFContainer(), true, m.c.mdfGetTypeUUID()));
		assertEquals(m.f2.getUUID(), MDFObjectUtil.composeUUID(m.f2.mdfGetMDFContainer(), true, m.f2.mdfGetTypeUUID()));
	}

	@Test
	void consistencyOfUUIDs() {
		// In the untouched model, checking from a reports no errors.
		assertEquals(List.of(), MDFObjectUtil.checkConsistencyOfUUIDs(m.a));
		// a relative revision on an object that is not new
		m.c.mdfMorphToRevisionBranch(revision -> "R1", null, false, false);
		MemObject.of(m.p).setNew(false);
		// The relative revision "R1" on c, together with p no longer marked new, gives exactly one
		// error.
		List<String> errors = MDFObjectUtil.checkConsistencyOfUUIDs(m.a);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("Element with relative Revision but no new flag"), errors.get(0));
		// a context other than the one of the container root
		((InternalMDFObject) m.p2).mdfChangeContextUUID(UUIDFactory.createUUID());
		// Giving p2 a random context adds a second error, which names p2's UUID.
		errors = MDFObjectUtil.checkConsistencyOfUUIDs(m.a);
		assertEquals(2, errors.size());
		assertTrue(errors.stream().anyMatch(e -> e.startsWith("Context UUID not correct") && e.contains(m.p2.getUUID())), errors.toString());
		// A check started at b reports neither of these errors.
		assertEquals(List.of(), MDFObjectUtil.checkConsistencyOfUUIDs(m.b));
	}
}
