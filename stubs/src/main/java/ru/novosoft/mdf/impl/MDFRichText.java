// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFRichText, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

import java.util.Map;
import java.util.Set;

import aquintos.utilities.Pair;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** A rich text value (ODF content) of an MDF attribute. */
public interface MDFRichText {

	/** Top-level ODF package entries that are not part of the rich text content. */
	Set<String> IGNORED_ODT_CONTENTS = Set.of("mimetype", "META-INF", "Thumbnails", "Configurations2", "layout-cache");

	String getUUID();

	String getFileId();

	String getPlainText();

	boolean hasDirectFormats();

	boolean isLoadedFromDatabase();

	/** The ODF entries by name, e.g. "content.xml". */
	Map<String, byte[]> getRichTextContent();

	/** All entries by name with a flag each; false: only the locally available content. */
	Map<String, Pair<byte[], Boolean>> getAllRichTextContent(boolean loadMissingContent);

	Map<String, byte[]> getHTMLPreviewContent();

	MDFOutermostPackage getOutermostPackage();

	void setOutermostPackage(MDFOutermostPackage outermostPackage);
}
