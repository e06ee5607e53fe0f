/*
 * Takes the UUID string of an MDFObject and passes it to ComposedUUIDParser, to parse the whole
 * composed UUID or to extract only its object UUID or version id; a null object fails on
 * getUUID().
 */
package vi.mdf.nodsl.modeling.util.uuid;

import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Parses the composed UUID of an {@link MDFObject} with the {@link ComposedUUIDParser}.
 */
public final class ComposedUUIDParserMDF {

	private ComposedUUIDParserMDF() {
	}

	public static ComposedUUID parseComposedUUID(MDFObject mdfObject) {
		return ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
	}

	public static String extractObjectUUID(MDFObject mdfObject) {
		return ComposedUUIDParser.extractObjectUUID(mdfObject.getUUID());
	}

	public static String extractVersionID(MDFObject mdfObject) {
		return ComposedUUIDParser.extractVersionID(mdfObject.getUUID());
	}
}
