/*
 * Exercises the versioning helpers of MDFObjectUtil on a ReuseModel: initial revisions and
 * branches, branch names, whether a branch may be renamed, and local reuse sequence numbers. Each
 * test changes checkout, new or revision state and reads the result back through the model's
 * repository.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.uuid.ComposedUUIDParser;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import standin.ReuseModel;

/** Initial revisions, branch names and local reuse sequences. */
@ExtendWith(HostExtension.class)
class RevisionBranchTest {
	/**
	 * JUnit 5 makes a new test instance per method by default, so every test starts from an
	 * unchanged model.
	 */
	private final ReuseModel m = new ReuseModel();

	@Test
	void initialRevisionAndVariant() {
		assertTrue(MDFObjectUtil.createInitialRevisionAndVariant(m.c, "main").isOK());
		// The new branch of c takes the type UUID of c as its identifier.
		assertEquals(m.c.mdfGetTypeUUID(), m.c.mdfGetBranch());
		assertEquals("main", m.pkg.getBranchName(m.c.mdfGetBranch()));
		// all reuses share the new version
		assertEquals("0", m.c2.mdfGetRevision());
		// pb lies inside cb, a reuse of c, so its composed UUID carries the same revision "0" as
		// c.
		assertEquals("0", ComposedUUIDParser.parseComposedUUID(m.pb.getUUID()).getRevision());
	}

	@Test
	void initialRevisionRules() {
		// p is a plain Part, not a version object, so the call cancels instead of creating a
		// revision.
		assertEquals(IStatus.CANCEL, MDFObjectUtil.createInitialRevisionAndVariant(m.p).getSeverity());
		// a new object on the default name takes the name of its parent's branch
		MDFObjectUtil.createInitialRevisionAndVariant(m.f1, "release");
		// Because f1, the parent of c, is already on "release", calling without a name makes c
		// take that branch name.
		assertTrue(MDFObjectUtil.createInitialRevisionAndVariant(m.c).isOK());
		assertEquals("release", m.pkg.getBranchName(m.c.mdfGetBranch()));
		// A second call with another name only warns, and the existing name "release" stays.
		assertEquals(IStatus.WARNING, MDFObjectUtil.createInitialRevisionAndVariant(m.c, "other").getSeverity());
		assertEquals("release", m.pkg.getBranchName(m.c.mdfGetBranch()));
		// an existing revision is kept
		m.f2.mdfMorphToRevisionBranch(revision -> "3", null, false, false);
		// With revision "3" already set, the call keeps that revision, and the branch gets no
		// name, which reads back as "-".
		MDFObjectUtil.createInitialRevisionAndVariant(m.f2);
		assertEquals("3", m.f2.mdfGetRevision());
		assertEquals("-", m.pkg.getBranchName(m.f2.mdfGetBranch()));

		// revision 0 without a branch, only with reusable containers
		assertTrue(MDFObjectUtil.createInitialRevision(m.a).isOK());
		assertEquals("0", m.a.mdfGetRevision());
		assertNull(m.a.mdfGetBranch());
		m.pkg.set(MemRepository.State.REUSABLE_CONTAINER_SUPPORT, false);
		MDFObjectUtil.createInitialRevision(m.b);
		assertNull(m.b.mdfGetRevision());
	}

	@Test
	void branchNames() {
		MDFObjectUtil.createInitialRevisionAndVariant(m.a, "main");
		// f1 is still new, so its branch "b1" is named after the branch of its parent a, "main";
		// once f1 is not new (187), "b2" reads back as "-".
		MDFObjectUtil.createBranchName(m.f1, "b1");
		assertEquals("main", m.pkg.getBranchName("b1"));
		MemObject.of(m.f1).setNew(false);
		MDFObjectUtil.createBranchName(m.f1, "b2");
		assertEquals("-", m.pkg.getBranchName("b2"));
		// a parent branch without name: named first when searching recursively
		m.f2.mdfMorphToRevisionBranch(null, "f2branch", false, false);
		// Without the recursive flag, "b3" gets no name from f2's unnamed branch and "f2branch"
		// stays unnamed.
		MDFObjectUtil.createBranchName(m.c2, "b3");
		assertEquals("-", m.pkg.getBranchName("b3"));
		assertNull(m.pkg.getBranchName("f2branch"));
		// With the flag, "f2branch" is first named "main" from a, and "b4" then takes that name.
		MDFObjectUtil.createBranchName(m.c2, "b4", true);
		assertEquals("main", m.pkg.getBranchName("f2branch"));
		assertEquals("main", m.pkg.getBranchName("b4"));
	}

	@Test
	void renameOfBranch() {
		// There is no branch yet, so renaming is refused until c gets one.
		assertFalse(MDFObjectUtil.isRenameOfBranchAllowed(m.c));
		MDFObjectUtil.createInitialRevisionAndVariant(m.c, "main");
		assertTrue(MDFObjectUtil.isRenameOfBranchAllowed(m.c));
		// every reuse must allow it
		MemObject.of(m.c2).setRecreatedLocallyStatus(true);
		assertFalse(MDFObjectUtil.isRenameOfBranchAllowed(m.c));
		MemObject.of(m.c2).setRecreatedLocallyStatus(false);
		// not new: only on a branch not yet checked out in the DB
		MemObject.of(m.c).setNew(false);
		assertTrue(MDFObjectUtil.isRenameOfBranchAllowed(m.c));
		// Once the branch is marked checked out in the DB, an object that is not new may no longer
		// rename it.
		MemObject.of(m.c).setDBCheckoutStatus(true);
		assertFalse(MDFObjectUtil.isRenameOfBranchAllowed(m.c));
		m.c.mdfMorphToRevisionBranch(revision -> "1", null, false, false);
		// The check is made on the reuse cb after c has moved to revision "1".
		assertFalse(MDFObjectUtil.isRenameOfBranchAllowed(m.cb));
	}

	@Test
	void localReuseSequence() {
		// No reuse of c exists below f2 yet, so the first free number there is 0.
		assertEquals(0, MDFObjectUtil.calculateLocalReuseSequenceNumber(m.f2, m.c2));
		// c holds sequence 0 below f1
		assertEquals(1, MDFObjectUtil.calculateLocalReuseSequenceNumber(m.f1, m.c2));
		MDFObject c3 = m.pkg.reuse(m.c, m.f2, "components");
		// The new reuse c3 takes sequence 1 below f2, next to c2's 0, so the next free number is
		// 2.
		assertEquals(1, c3.mdfGetMDFContainer().mdfGetLocalReuseSequence());
		assertEquals(2, MDFObjectUtil.calculateLocalReuseSequenceNumber(m.f2, m.c));
	}
}
