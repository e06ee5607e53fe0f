/*
 * Turns a repository into a sorted list of text lines, one per object registered by UUID. Tests
 * can then compare two repositories with a plain equals, whatever order the UUID map iterates in.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import aquintos.core.mm.container.MContainer;

import com.elredor.generalStore.model.GMDObject;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** Test support: a comparable description of all objects of a repository. */
public final class ModelDump {
	private ModelDump() {
	}

	/** One sorted line per object: class, UUID, XMI id, flags, container, attributes and references (as UUIDs). */
	@SuppressWarnings("unchecked")
	public static List<String> of(MDFOutermostPackage pkg) {
		List<String> lines = new ArrayList<>();
		for (MDFObject object : pkg.getUUID2MDFObject().values()) {
			// TreeMaps keep attribute and reference roles in key order, so the same model always
			// prints the same text.
			Map<String, String> attributes = new TreeMap<>();
			object.mdfGetAttributes(attributes);
			Map<String, Object> references = new TreeMap<>();
			object.mdfGetReferences(references);
			// References print as UUIDs, and list values print as lists of UUIDs.
			references.replaceAll((role, value) -> value instanceof List
					? ((List<MDFObject>) value).stream().map(MDFObject::getUUID).toList() : ((MDFObject) value).getUUID());
			MContainer<?> container = object.mdfGetMDFContainer();
			lines.add(String.join(" ", object.mdfGetQualifiedType(), object.getUUID(), object.getXMIID(),
					String.valueOf(((GMDObject) object).getObjectStatusFlags()), container.getClass().getSimpleName(),
					container.getUUID(), attributes.toString(), references.toString()));
		}
		// Sorting removes the dependence on the iteration order of the UUID map.
		Collections.sort(lines);
		return lines;
	}
}
