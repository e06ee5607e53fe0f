// Stand-in machinery: the writer (IBinaryWriter) of the binary delta format of BinaryModelWrapper, a byte format of the stand-in's own.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import aquintos.deltamodel.ObjectData;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.io.IBinaryWriter;
import aquintos.deltamodel.io.UUIDInvisibleToParentUUID;
import aquintos.deltamodel.io.UUIDToXMIID;

/**
 * Writes a binary delta model; {@link #finish()} hands the bytes to the wrapper, {@link BinaryDeltaReader} reads
 * them. The sections are kept apart while writing and laid out in this order (int, long and bool as by
 * {@link DataOutputStream}; "str" is an index into the string table, -1 for null):
 * <pre>
 * int MAGIC, int major, int minor              data format version (the wrapper's unless writeDataFormatVersionInfo says else)
 * int n, n x (int length, UTF-8 bytes)         the string table
 * bool [str metaModelName, str metaModelVersion, str dbModelUUID, bool flag, long nextFreeNumericId]   model info, if written
 * object section, entries in the order written, ended by -1:
 *   -6  str uuid, str xmiid, bool disabledCheckAccess, bool allReadAccess, bool noReusesLeft     removed object
 *   -19 int n, n x str uuid                                                                     read-only objects
 *   -9  str oldUuid, str newUuid, bool checkedOut                                               changed UUID
 *   -7/-8 str type, str xmiid, str uuid, long revision, int value1, value2, value3, int statusFlags,
 *       int n, n x (str name, str value)                                                        new / changed object
 *   -20 int n, n x (str uuid, str parentUuid)                                                   objects without read access
 * relation section, in the order written, ended by -1:
 *   -2  str source, str relation, str targetXmiid, str targetUuid, long revision, bool noReadAccess
 *   k   (k &gt;= 0: the source and relation of the relation before; k = str targetXmiid)
 *       str targetUuid, long revision, bool noReadAccess
 * int n, n x (str branchUuid, str branchName)  variants
 * int n, n x (str original, str replacement)   context mappings
 * int n, n x (str uuid, str xmiid), int m, m x (str uuid, str xmiid)   UUID/XMI id pairs, visible then invisible
 * int n, n x str uuid                          implicitly checked-in objects
 * </pre>
 * {@link #writeKey2StringByteArray()} is given nothing and writes nothing.
 */
public final class BinaryDeltaWriter implements IBinaryWriter {
	public static final int MAGIC = 0x4D444644;
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 0;
	public static final int END = -1;
	public static final int RELATION = -2;
	public static final int REMOVED = -6;
	public static final int NEW_OBJECT = -7;
	public static final int CHANGED_OBJECT = -8;
	public static final int CHANGED_UUID = -9;
	public static final int READ_ONLY = -19;
	public static final int NO_READ_ACCESS = -20;

	private final IBinaryModelWrapper _wrapper;
	private final Consumer<byte[]> _content;
	private final List<String> _strings = new ArrayList<>();
	private final Map<String, Integer> _stringIndex = new HashMap<>();
	private int _major = MAJOR_VERSION;
	private int _minor = MINOR_VERSION;
	private Section _modelInfo;
	/** The object section: its entries, of which the object entries keep taking attributes. */
	private final List<Object> _objectEntries = new ArrayList<>();
	private final Map<String, ObjectEntry> _objectsByXmiId = new HashMap<>();
	private ObjectEntry _lastObject;
	private final Section _relations = new Section();
	private String _lastSource;
	private String _lastRelation;
	private final Section _variants = new Section();
	private final Section _contextMappings = new Section();
	private final Section _visiblePairs = new Section();
	private final Section _invisiblePairs = new Section();
	private final Section _implicitCheckedIn = new Section();

	/** A writer for the wrapper; content receives the bytes at {@link #finish()}. */
	public BinaryDeltaWriter(IBinaryModelWrapper wrapper, Consumer<byte[]> content) {
		_wrapper = wrapper;
		_content = content;
	}

	@Override
	public IBinaryModelWrapper getBinaryModelWrapper() {
		return _wrapper;
	}

	@Override
	public void writeModelInfo(String metaModelName, String metaModelVersion, String dbModelUUID, boolean flag,
			long nextFreeNumericId) throws IOException {
		_modelInfo = new Section();
		str(_modelInfo._out, metaModelName);
		str(_modelInfo._out, metaModelVersion);
		str(_modelInfo._out, dbModelUUID);
		_modelInfo._out.writeBoolean(flag);
		_modelInfo._out.writeLong(nextFreeNumericId);
	}

	@Override
	public void writeDataFormatVersionInfo(int majorVersion, int minorVersion) {
		_major = majorVersion;
		_minor = minorVersion;
	}

	@Override
	public void writeRemovedObjectsByteArray(ObjectData removedObject, boolean allReadAccess, boolean noReusesLeft)
			throws IOException {
		Section entry = entry(REMOVED);
		str(entry._out, removedObject.getUuid());
		str(entry._out, removedObject.getXmiid());
		entry._out.writeBoolean(removedObject.isDisabledCheckAccess());
		entry._out.writeBoolean(allReadAccess);
		entry._out.writeBoolean(noReusesLeft);
	}

	@Override
	public void writeReadOnlyObjectsByteArray(Collection<String> readOnlyUuids) throws IOException {
		Section entry = entry(READ_ONLY);
		entry._out.writeInt(readOnlyUuids.size());
		for (String uuid : readOnlyUuids) {
			str(entry._out, uuid);
		}
	}

	@Override
	public void writeNoReadAccessObjectsByteArray(Collection<UUIDInvisibleToParentUUID> noReadAccessUuids)
			throws IOException {
		Section entry = entry(NO_READ_ACCESS);
		entry._out.writeInt(noReadAccessUuids.size());
		for (UUIDInvisibleToParentUUID pair : noReadAccessUuids) {
			str(entry._out, pair.getUuid());
			str(entry._out, pair.getParentUuid());
		}
	}

	@Override
	public void fillChangedUUIDPair(String oldUuid, String newUuid, boolean checkedOut) throws IOException {
		Section entry = entry(CHANGED_UUID);
		str(entry._out, oldUuid);
		str(entry._out, newUuid);
		entry._out.writeBoolean(checkedOut);
	}

	@Override
	public void fillObjectInfo(String qualifiedType, String xmiid, String uuid, int changedFlag, long revision, int value1,
			int value2, int value3, int objectStatusFlags) throws IOException {
		if (changedFlag != NEW_OBJECT && changedFlag != CHANGED_OBJECT) {
			throw new IOException("an object entry is new (-7) or changed (-8), not " + changedFlag);
		}
		_lastObject = new ObjectEntry(changedFlag);
		DataOutputStream out = _lastObject._head._out;
		str(out, qualifiedType);
		str(out, xmiid);
		str(out, uuid);
		out.writeLong(revision);
		out.writeInt(value1);
		out.writeInt(value2);
		out.writeInt(value3);
		out.writeInt(objectStatusFlags);
		_objectEntries.add(_lastObject);
		_objectsByXmiId.put(xmiid, _lastObject);
	}

	@Override
	public void writeAttribute(String attributeName, String value) throws IOException {
		if (_lastObject == null) {
			throw new IOException("attribute " + attributeName + " written before any object entry");
		}
		_lastObject.add(attributeName, value);
	}

	@Override
	public void fillAttributeForExistingObject(String xmiid, String attributeName, String value) throws IOException {
		ObjectEntry entry = _objectsByXmiId.get(xmiid);
		if (entry == null) {
			throw new IOException("attribute " + attributeName + " written for " + xmiid + ", which has no object entry");
		}
		entry.add(attributeName, value);
	}

	@Override
	public void writeRelationByteArray(String sourceXmiid, String targetXmiid, String targetUuid, long revision,
			String relationName, boolean noReadAccess) throws IOException {
		DataOutputStream out = _relations._out;
		if (targetXmiid != null && Objects.equals(sourceXmiid, _lastSource) && Objects.equals(relationName, _lastRelation)) {
			str(out, targetXmiid);
		} else {
			out.writeInt(RELATION);
			str(out, sourceXmiid);
			str(out, relationName);
			str(out, targetXmiid);
		}
		str(out, targetUuid);
		out.writeLong(revision);
		out.writeBoolean(noReadAccess);
		_lastSource = sourceXmiid;
		_lastRelation = relationName;
	}

	/** The attribute types are given no data: nothing is written. */
	@Override
	public void writeKey2StringByteArray() {
	}

	@Override
	public void writeVariantsByteArray(String branchUuid, String branchName) throws IOException {
		pair(_variants, branchUuid, branchName);
	}

	@Override
	public void writeContextMappingsByteArray(String originalContextUuid, String replacementContextUuid)
			throws IOException {
		pair(_contextMappings, originalContextUuid, replacementContextUuid);
	}

	@Override
	public void writeUuidToXmiidPairByteArray(Collection<UUIDToXMIID> visiblePairs, Collection<UUIDToXMIID> invisiblePairs)
			throws IOException {
		for (UUIDToXMIID pair : visiblePairs) {
			pair(_visiblePairs, pair.getUuid(), pair.getXmiid());
		}
		for (UUIDToXMIID pair : invisiblePairs) {
			pair(_invisiblePairs, pair.getUuid(), pair.getXmiid());
		}
	}

	@Override
	public void writeImplicitCheckedInByteArray(Collection<String> implicitCheckedInUuids) throws IOException {
		for (String uuid : implicitCheckedInUuids) {
			str(_implicitCheckedIn._out, uuid);
			_implicitCheckedIn._count++;
		}
	}

	/** Lays the sections out and hands the bytes to the wrapper. */
	@Override
	public void finish() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(MAGIC);
		out.writeInt(_major);
		out.writeInt(_minor);
		out.writeInt(_strings.size());
		for (String string : _strings) {
			byte[] utf8 = string.getBytes(StandardCharsets.UTF_8);
			out.writeInt(utf8.length);
			out.write(utf8);
		}
		out.writeBoolean(_modelInfo != null);
		if (_modelInfo != null) {
			_modelInfo.copyTo(out);
		}
		for (Object entry : _objectEntries) {
			if (entry instanceof ObjectEntry) {
				((ObjectEntry) entry).copyTo(out);
			} else {
				((Section) entry).copyTo(out);
			}
		}
		out.writeInt(END);
		_relations.copyTo(out);
		out.writeInt(END);
		for (Section section : List.of(_variants, _contextMappings, _visiblePairs, _invisiblePairs, _implicitCheckedIn)) {
			out.writeInt(section._count);
			section.copyTo(out);
		}
		out.flush();
		_content.accept(bytes.toByteArray());
	}

	private Section entry(int marker) throws IOException {
		Section entry = new Section();
		entry._out.writeInt(marker);
		_objectEntries.add(entry);
		return entry;
	}

	private void pair(Section section, String first, String second) throws IOException {
		str(section._out, first);
		str(section._out, second);
		section._count++;
	}

	private void str(DataOutputStream out, String string) throws IOException {
		if (string == null) {
			out.writeInt(-1);
			return;
		}
		Integer index = _stringIndex.get(string);
		if (index == null) {
			index = _strings.size();
			_strings.add(string);
			_stringIndex.put(string, index);
		}
		out.writeInt(index);
	}

	/** Bytes of a section with the number of its entries. */
	private static final class Section {
		final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
		final DataOutputStream _out = new DataOutputStream(_bytes);
		int _count;

		void copyTo(DataOutputStream out) throws IOException {
			_out.flush();
			_bytes.writeTo(out);
		}
	}

	/** An object entry: its head, then its attributes (also those given later for its XMI id). */
	private final class ObjectEntry {
		final Section _head = new Section();
		final Section _attributes = new Section();

		ObjectEntry(int marker) throws IOException {
			_head._out.writeInt(marker);
		}

		void add(String name, String value) throws IOException {
			str(_attributes._out, name);
			str(_attributes._out, value);
			_attributes._count++;
		}

		void copyTo(DataOutputStream out) throws IOException {
			_head.copyTo(out);
			out.writeInt(_attributes._count);
			_attributes.copyTo(out);
		}
	}
}
