// Stand-in for the platform API type aquintos.deltamodel.io.IBinaryReader, written from its callers in this plug-in.
package aquintos.deltamodel.io;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Reads a binary delta model section by section: the header with the strings, the object section (markers and
 * entries), the relations, then the trailing sections (variants, context mappings, UUID/XMI id pairs, implicit
 * check-ins). A reading method of a later section skips what is left of the sections before; the getters answer for
 * the entry read last.
 */
public interface IBinaryReader {

	/** Reads the header: data format version, model info and the string table. */
	void readStringsByteArray() throws IOException;

	int getDataFormatMajorVersion();

	int getDataFormatMinorVersion();

	/** The model info as written (null / -1 if none was written). */
	String getMetaModelName();

	String getMetaModelVersion();

	String getDbModelUUID();

	boolean getModelInfoFlag();

	long getNextFreeNumericId();

	/** The marker of the next object section entry (negative: entry type, -1: no data). */
	int readNextType() throws IOException;

	int getNextMarker() throws IOException;

	void readChangedUUID() throws IOException;

	void readReadOnlyMetaData() throws IOException;

	void readNoReadAccessMetaData() throws IOException;

	void readRemovedMetaData() throws IOException;

	void readObjectInfo() throws IOException;

	/** The UUID of the object, removed object or (new UUID of the) changed UUID entry read last. */
	String getUuid();

	/** The old UUID of the changed UUID entry read last. */
	String getOldUuid();

	/** Whether the object of the changed UUID entry read last is checked out. */
	boolean isCheckedOut();

	/** The flags of the removed object entry read last. */
	boolean isDisabledCheckAccess();

	boolean isAllReadAccess();

	boolean isNoReusesLeft();

	/** The UUIDs of the read-only entry read last. */
	Collection<String> getReadOnlyUuids();

	/** The objects of the no-read-access entry read last. */
	Collection<UUIDInvisibleToParentUUID> getNoReadAccessUuids();

	long getRevision();

	/** value1, value2 or value3 (index 1 to 3) of the object entry read last. */
	int getObjectValue(int index);

	int getObjectStatusFlags();

	/** The XMI id of the object (or removed object) entry read last. */
	String getObjectName();

	/** The qualified type of the object entry read last. */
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

	/** The XMI id of the target of the relation read last. */
	String getRelationObject();

	String getRelationObjectUuid();

	long getRelationRevision();

	boolean isRelationNoReadAccess();

	/** Reads the variants, context mappings, UUID/XMI id pairs and implicit check-ins. */
	void readTrailingSections() throws IOException;

	/** Branch UUID to branch name, in the order written. */
	Map<String, String> getVariants();

	/** Original context UUID to its replacement context UUIDs. */
	Map<String, Set<String>> getContextMappings();

	Collection<UUIDToXMIID> getUuidToXmiidPairs(boolean visible);

	Collection<String> getImplicitCheckedInUuids();

	void finish() throws IOException;
}
