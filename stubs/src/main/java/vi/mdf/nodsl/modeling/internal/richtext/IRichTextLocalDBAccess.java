// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.richtext.IRichTextLocalDBAccess, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal.richtext;

import java.util.List;

public interface IRichTextLocalDBAccess {

	/** The files of the local rich text database (an HSQLDB file database named "richtextDB"). */
	List<String> RICHTEXT_DB_FILE_NAMES = List.of("richtextDB.lobs", "richtextDB.data", "richtextDB.script",
			"richtextDB.properties");
}
