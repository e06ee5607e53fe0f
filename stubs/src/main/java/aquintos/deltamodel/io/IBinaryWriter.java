// Stand-in for the platform API type aquintos.deltamodel.io.IBinaryWriter, written from its callers in this plug-in.
package aquintos.deltamodel.io;

import aquintos.deltamodel.ObjectData;
import aquintos.deltamodel.data.IBinaryModelWrapper;

import java.io.IOException;
import java.util.Collection;

/** Writes the sections of a binary delta model into its {@link IBinaryModelWrapper}. */
public interface IBinaryWriter {

	IBinaryModelWrapper getBinaryModelWrapper();

	void writeModelInfo(String metaModelName, String metaModelVersion, String dbModelUUID, boolean flag,
			long nextFreeNumericId) throws IOException;

	void writeDataFormatVersionInfo(int majorVersion, int minorVersion) throws IOException;

	void writeRemovedObjectsByteArray(ObjectData removedObject, boolean allReadAccess, boolean noReusesLeft)
			throws IOException;

	void writeReadOnlyObjectsByteArray(Collection<String> readOnlyUuids) throws IOException;

	void writeNoReadAccessObjectsByteArray(Collection<UUIDInvisibleToParentUUID> noReadAccessUuids) throws IOException;

	void fillChangedUUIDPair(String oldUuid, String newUuid, boolean checkedOut) throws IOException;

	/** Starts an object entry; changedFlag is -7 for a new and -8 for a changed object. */
	void fillObjectInfo(String qualifiedType, String xmiid, String uuid, int changedFlag, long revision, int value1,
			int value2, int value3, int objectStatusFlags) throws IOException;

	/** Writes an attribute of the object entry started last. */
	void writeAttribute(String attributeName, String value) throws IOException;

	void fillAttributeForExistingObject(String xmiid, String attributeName, String value) throws IOException;

	void writeRelationByteArray(String sourceXmiid, String targetXmiid, String targetUuid, long revision,
			String relationName, boolean noReadAccess) throws IOException;

	void writeKey2StringByteArray() throws IOException;

	void writeVariantsByteArray(String branchUuid, String branchName) throws IOException;

	void writeContextMappingsByteArray(String originalContextUuid, String replacementContextUuid) throws IOException;

	void writeUuidToXmiidPairByteArray(Collection<UUIDToXMIID> visiblePairs, Collection<UUIDToXMIID> invisiblePairs)
			throws IOException;

	void writeImplicitCheckedInByteArray(Collection<String> implicitCheckedInUuids) throws IOException;

	/** Ends writing; the wrapper then holds the complete delta. */
	void finish() throws IOException;
}
