// Stand-in for the platform API type aquintos.deltamodel.io.IBinaryReader, written from its callers in this plug-in.
package aquintos.deltamodel.io;

import java.io.IOException;

/** Reads a binary delta model section by section; the getters answer for the entry read last. */
public interface IBinaryReader {

	void readStringsByteArray() throws IOException;

	/** The marker of the next object section entry (negative: entry type, -1: no data). */
	int readNextType() throws IOException;

	int getNextMarker() throws IOException;

	void readChangedUUID() throws IOException;

	void readReadOnlyMetaData() throws IOException;

	void readNoReadAccessMetaData() throws IOException;

	void readRemovedMetaData() throws IOException;

	void readObjectInfo() throws IOException;

	String getUuid();

	String getObjectName();

	String getObjectClass();

	boolean areAttributesFollowed();

	boolean readNextAttribute() throws IOException;

	String getAttName();

	String getAttValue();

	/** -2 starts a new relation, a non-negative marker continues the current one, anything else ends. */
	int readNextRelationBegin() throws IOException;

	void readNextRelation() throws IOException;

	void readNextRelationContinue(int marker) throws IOException;

	String getSourceObject();

	String getRelationName();

	String getRelationObject();

	void finish() throws IOException;
}
