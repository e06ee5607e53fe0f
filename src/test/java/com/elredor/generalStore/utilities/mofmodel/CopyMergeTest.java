/*
 * Tests copying attributes and relations from one model object to another, and merging a pair of
 * objects into the first of them. Each test starts from a new EditModel in m. Its items i1 to i3
 * and categories c1 to c3 are changed before a call to MDFObjectUtil and read back after it.
 * Merges and relation copies report a status: OK on success, CANCEL for pairs that cannot be
 * merged or for a conflict handler's cancel, and WARNING when the object to be removed is checked
 * in, with that object as the result of the first child status.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.model.GMDObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import standin.EditModel;
import standin.HostExtension;

/** Copy and merge of attributes and relations. */
@ExtendWith(HostExtension.class)
class CopyMergeTest {
	private final EditModel m = new EditModel();

	@Test
	void mergeKeepsTheSurvivorWithTheMergedValues() {
		// In mergeObjects(survivor, merged) the first argument stays and takes the second's
		// values, and the second is removed.
		m.i2.mdfSetValue("price", 5.0);
		m.i2.mdfSetValue("tags", List.of(m.c2));
		assertTrue(MDFObjectUtil.mergeObjects(m.i1, m.i2).isOK());
		assertEquals(5.0, m.i1.mdfGetValue("price"));
		assertEquals(List.of(m.c2), m.i1.mdfGetValue("tags"));
		assertTrue(m.i2.refIsRemoved());
	}

	@Test
	void attributesAreCopiedWhereTheTargetHasNoOwnValue() {
		m.i2.mdfSetValue("price", 5.0);
		m.i2.mdfSetValue("color", "BLUE");
		// i1 keeps its own name i1, while color and price come from i2 because i1 had none.
		MDFObjectUtil.copyAllPossibleAttributes(m.i1, m.i2);
		assertEquals(List.of("i1", "BLUE", 5.0), values(m.i1));
		// An empty name and a zero price count as no value, so i2's name and price overwrite them,
		// while i3's own color GREEN stays.
		m.i3.mdfSetValue("name", "");
		m.i3.mdfSetValue("price", 0.0);
		m.i3.mdfSetValue("color", "GREEN");
		MDFObjectUtil.copyAllPossibleAttributes(m.i3, m.i2);
		assertEquals(List.of("i2", "GREEN", 5.0), values(m.i3));
		// With true, values the source has overwrite even set values, so c1's name replaces i2.
		// Color and price are left as they are because c1 has none.
		MDFObjectUtil.copyAllPossibleAttributes(m.i3, m.c1, true);
		assertEquals(List.of("c1", "GREEN", 5.0), values(m.i3));
		MDFObject empty = m.create("Item", null);
		// With overwriting on, the new item's null name clears i3's name and its color RED
		// replaces GREEN.
		MDFObjectUtil.copyAllPossibleAttributes(m.i3, empty, true);
		assertEquals(List.of("RED"), values(m.i3).subList(1, 2));
		assertNull(m.i3.mdfGetValue("name"));
	}

	@Test
	void relationsAreCopied() {
		m.i1.mdfSetValue("tags", List.of(m.c1));
		m.i1.mdfSetValue("main", m.c1);
		m.i1.mdfSetValue("pin", m.c1);
		m.i2.mdfSetValue("main", m.c2);
		// a feature mapping puts the source's main into the target's pin
		Map<MDFFeatureInfo, MDFFeatureInfo> mapping = Map.of(MDFObjectUtil.getMDFRelationInfo(m.i2, "main"), MDFObjectUtil.getMDFRelationInfo(m.i3, "pin"));
		assertTrue(MDFObjectUtil.copyAllPossibleRelations(m.i3, m.i2, true, mapping).isOK());
		assertSame(m.c2, m.i3.mdfGetValue("pin"));
		// The mapped source value goes only to pin, and the target's main stays unset.
		assertNull(m.i3.mdfGetValue("main"));

		// only relations with a multiple source end; a set to-1 relation is kept
		assertTrue(MDFObjectUtil.copyAllPossibleRelations(m.i2, m.i1, false, false, false).isOK());
		assertEquals(List.of(m.c1), m.i2.mdfGetValue("tags"));
		assertSame(m.c2, m.i2.mdfGetValue("main"));
		assertNull(m.i2.mdfGetValue("pin"));
		// The tag is added, not moved: i1 keeps c1 and c1 is now tagged by both i1 and i2.
		assertEquals(List.of(m.i1, m.i2), m.c1.mdfGetValue("tagged"));
		// all relations, to-1 relations overwritten (the 1:1 pin moves)
		MDFObjectUtil.copyAllPossibleRelations(m.i2, m.i1, true);
		assertSame(m.c1, m.i2.mdfGetValue("main"));
		assertSame(m.c1, m.i2.mdfGetValue("pin"));
		// pin is 1:1, so setting it on i2 takes it off i1.
		assertNull(m.i1.mdfGetValue("pin"));
		// a bounded source end gives the relation up
		MDFObject i4 = m.item("Item", "i4");
		// Clearing i2's tags leaves c1 tagged by i1 alone before the copy.
		m.i2.mdfSetValue("tags", List.of());
		MDFObjectUtil.copyAllPossibleRelations(i4, m.i1, false, false, true);
		assertEquals(List.of(), m.i1.mdfGetValue("tags"));
		// With the last flag true the tag moves, so i1 has no tags and c1 is tagged by i4 alone.
		assertEquals(List.of(i4), m.c1.mdfGetValue("tagged"));
	}

	@Test
	void externalRelationsAndClearing() {
		m.i1.mdfSetValue("tags", List.of(m.c1, m.c2));
		m.i1.mdfSetValue("main", m.c1);
		m.i1.mdfSetValue("pin", m.c3);
		m.i2.mdfSetValue("main", m.c2);
		m.i1.mdfSetValue("label", m.create("Label", "l1"));
		// the collision end c1 is left out, a set to-1 relation kept, 1:1 relations only with copyAllRelations
		assertTrue(MDFObjectUtil.copyExternalRelations(m.i2, m.i1, m.c1, null, false, false, null).isOK());
		// Of i1's tags c1 and c2, only c2 is copied, because c1 is the collision end passed in.
		assertEquals(List.of(m.c2), m.i2.mdfGetValue("tags"));
		assertSame(m.c2, m.i2.mdfGetValue("main"));
		assertNull(m.i2.mdfGetValue("pin"));
		assertNull(m.i2.mdfGetValue("label"));

		List<Object> conflicts = new ArrayList<>();
		// Records the five values it is given and returns CANCEL. copyExternalRelations hands that
		// status on as its result.
		MDFObjectUtil.IRelationConflictHandler handler = (source, relation, sourceValue, target, targetValue, collision) -> {
			conflicts.addAll(List.of(source, relation, sourceValue, target, targetValue));
			return Status.CANCEL_STATUS;
		};
		// only the allowed relation ends
		assertTrue(MDFObjectUtil.copyExternalRelations(m.i3, m.i1, m.i1, Set.of(m.c3), true, false, handler).isOK());
		// Only pin is copied, because its target c3 is in the allowed set and the targets of tags
		// and main are not.
		assertSame(m.c3, m.i3.mdfGetValue("pin"));
		assertEquals(List.of(), m.i3.mdfGetValue("tags"));
		assertNull(m.i3.mdfGetValue("main"));
		// a to-1 conflict goes to the handler, whose status is returned
		assertEquals(IStatus.CANCEL, MDFObjectUtil.copyExternalRelations(m.i2, m.i1, m.i1, null, true, false, handler).getSeverity());
		// The handler saw source i1, relation main, the source value c1, target i2 and the target
		// value c2, in that order.
		assertEquals(List.of(m.i1, "main", m.c1, m.i2, m.c2), conflicts);

		// relations whose opposite end takes several objects are cleared
		m.i1.mdfSetValue("pin", m.c3);
		// pin is set again before clearing so the test can show that the 1:1 relation survives the
		// clear.
		MDFObjectUtil.clearAllRelations(m.i1);
		assertEquals(List.of(), m.i1.mdfGetValue("tags"));
		assertNull(m.i1.mdfGetValue("main"));
		// The composition to the shop is cleared too, while pin and the composed label stay.
		assertNull(m.i1.refImmediateComposite());
		assertSame(m.c3, m.i1.mdfGetValue("pin"));
		assertEquals("l1", ((MDFObject) m.i1.mdfGetValue("label")).mdfGetName());
	}

	@Test
	void mergeMergesSingleChildrenAndReportsCancelledAndRefusedMerges() {
		// l1 has no name. Merging i1 with i2 also merges their single labels, so l1 takes l2's
		// name and l2 is removed.
		MDFObject l1 = m.create("Label", null);
		MDFObject l2 = m.create("Label", "l2");
		m.i1.mdfSetValue("label", l1);
		m.i2.mdfSetValue("label", l2);
		m.i2.mdfSetValue("main", m.c2);
		assertTrue(MDFObjectUtil.mergeObjects(m.i1, m.i2, null).isOK());
		assertEquals("l2", l1.mdfGetName());
		assertTrue(l2.refIsRemoved());
		assertSame(m.c2, m.i1.mdfGetValue("main"));

		// Objects of different classes, or an object with itself, are not merged and give CANCEL.
		assertEquals(IStatus.CANCEL, MDFObjectUtil.mergeObjects(m.i1, m.c1).getSeverity());
		assertEquals(IStatus.CANCEL, MDFObjectUtil.mergeObjects(m.i1, m.i1).getSeverity());
		((GMDObject) m.i3).setCheckoutStatus(false);
		// i3 is checked in and cannot be removed, so the merge ends with a warning and leaves i3
		// in place.
		assertProtected(MDFObjectUtil.mergeObjects(m.i1, m.i3, null), m.i3);
	}

	@Test
	void mergeOfReusesMergesTheReusedChildrenPairwise() {
		MDFObject shopReuse = m.pkg.reuse(m.shop, null, null);
		// The first item of the reuse pairs with i1, so its price 7.0 ends up on i1 and both
		// reuses are removed.
		MDFObject itemReuse = (MDFObject) ((List<?>) shopReuse.mdfGetValue("items")).get(0);
		itemReuse.mdfSetValue("price", 7.0);
		assertTrue(MDFObjectUtil.mergeReusedObjects(m.shop, shopReuse).isOK());
		assertEquals(7.0, m.i1.mdfGetValue("price"));
		assertEquals(List.of(m.i1, m.i2, m.i3), m.shop.mdfGetValue("items"));
		assertTrue(itemReuse.refIsRemoved() && shopReuse.refIsRemoved());

		// A pair that is no original and reuse gives CANCEL.
		assertEquals(IStatus.CANCEL, MDFObjectUtil.mergeReusedObjects(m.i1, m.c1).getSeverity());
		MDFObject checkedIn = m.pkg.reuse(m.shop, null, null);
		((GMDObject) checkedIn).setCheckoutStatus(false);
		// A checked-in reuse cannot be removed, so the merge warns and leaves it.
		assertProtected(MDFObjectUtil.mergeReusedObjects(m.shop, checkedIn, null, true), checkedIn);
	}

	/**
	 * Checks the WARNING shape: the first child is a ResultStatus carrying the object that could
	 * not be removed, and that object still exists.
	 */
	private static void assertProtected(MultiStatus status, MDFObject deleted) {
		assertEquals(IStatus.WARNING, status.getSeverity());
		assertSame(deleted, ((ResultStatus<?>) status.getChildren()[0]).getResult());
		assertFalse(deleted.refIsRemoved());
	}

	/**
	 * Collects name, color and price in that fixed order so that one list comparison checks all
	 * three.
	 */
	private static List<Object> values(MDFObject item) {
		List<Object> values = new ArrayList<>();
		for (String attribute : List.of("name", "color", "price")) {
			values.add(item.mdfGetValue(attribute));
		}
		return values;
	}
}
