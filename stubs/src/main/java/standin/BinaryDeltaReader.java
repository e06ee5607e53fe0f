// Stand-in machinery: the reader (IBinaryReader) of the binary delta format of BinaryModelWrapper, see BinaryDeltaWriter.
package standin;

import static standin.BinaryDeltaWriter.CHANGED_OBJECT;
import static standin.BinaryDeltaWriter.CHANGED_UUID;
import static standin.BinaryDeltaWriter.END;
import static standin.BinaryDeltaWriter.NEW_OBJECT;
import static standin.BinaryDeltaWriter.NO_READ_ACCESS;
import static standin.BinaryDeltaWriter.READ_ONLY;
import static standin.BinaryDeltaWriter.RELATION;
import static standin.BinaryDeltaWriter.REMOVED;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import aquintos.deltamodel.io.IBinaryReader;
import aquintos.deltamodel.io.UUIDInvisibleToParentUUID;
import aquintos.deltamodel.io.UUIDToXMIID;

/**
 * Reads the bytes written by {@link BinaryDeltaWriter}, section by section. An entry whose marker was read but not
 * its content (or attributes not read) is skipped by the next marker; a reading method of a later section skips the
 * rest of the sections before it; at the end of a section the marker stays -1.
 */
public final class BinaryDeltaReader implements IBinaryReader {
	private enum Section {
		HEADER, OBJECTS, RELATIONS, TRAILER, END
	}

	private final DataInputStream _in;
	private Section _section = Section.HEADER;
	private final List<String> _strings = new ArrayList<>();
	private int _major;
	private int _minor;
	private String _metaModelName;
	private String _metaModelVersion;
	private String _dbModelUUID;
	private boolean _modelInfoFlag;
	private long _nextFreeNumericId = -1;
	/** The marker of the object entry whose content is not read yet, 0 if none. */
	private int _pending;
	/** Whether a relation marker was read but not its relation. */
	private boolean _relationPending;
	private int _pendingRelation;
	private int _attributesLeft;
	private String _uuid;
	private String _oldUuid;
	private String _xmiid;
	private String _type;
	private boolean _checkedOut;
	private boolean _disabledCheckAccess;
	private boolean _allReadAccess;
	private boolean _noReusesLeft;
	private Collection<String> _readOnlyUuids = List.of();
	private Collection<UUIDInvisibleToParentUUID> _noReadAccessUuids = List.of();
	private long _revision;
	private final int[] _values = new int[3];
	private int _statusFlags;
	private String _attName;
	private String _attValue;
	private String _source;
	private String _relation;
	private String _target;
	private String _targetUuid;
	private long _relationRevision;
	private boolean _relationNoReadAccess;
	private final Map<String, String> _variants = new LinkedHashMap<>();
	private final Map<String, Set<String>> _contextMappings = new LinkedHashMap<>();
	private final List<UUIDToXMIID> _visiblePairs = new ArrayList<>();
	private final List<UUIDToXMIID> _invisiblePairs = new ArrayList<>();
	private final List<String> _implicitCheckedIn = new ArrayList<>();

	public BinaryDeltaReader(byte[] content) {
		_in = new DataInputStream(new ByteArrayInputStream(content));
	}

	// header

	@Override
	public void readStringsByteArray() throws IOException {
		if (_section != Section.HEADER) {
			return;
		}
		if (_in.readInt() != BinaryDeltaWriter.MAGIC) {
			throw new IOException("not a binary delta model");
		}
		_major = _in.readInt();
		_minor = _in.readInt();
		if (_major != BinaryDeltaWriter.MAJOR_VERSION) {
			throw new IOException("unsupported data format version " + _major + "." + _minor);
		}
		for (int i = _in.readInt(); i > 0; i--) {
			byte[] utf8 = new byte[_in.readInt()];
			_in.readFully(utf8);
			_strings.add(new String(utf8, StandardCharsets.UTF_8));
		}
		if (_in.readBoolean()) {
			_metaModelName = str(_in.readInt());
			_metaModelVersion = str(_in.readInt());
			_dbModelUUID = str(_in.readInt());
			_modelInfoFlag = _in.readBoolean();
			_nextFreeNumericId = _in.readLong();
		}
		_section = Section.OBJECTS;
	}

	@Override
	public int getDataFormatMajorVersion() {
		return _major;
	}

	@Override
	public int getDataFormatMinorVersion() {
		return _minor;
	}

	@Override
	public String getMetaModelName() {
		return _metaModelName;
	}

	@Override
	public String getMetaModelVersion() {
		return _metaModelVersion;
	}

	@Override
	public String getDbModelUUID() {
		return _dbModelUUID;
	}

	@Override
	public boolean getModelInfoFlag() {
		return _modelInfoFlag;
	}

	@Override
	public long getNextFreeNumericId() {
		return _nextFreeNumericId;
	}

	// object section

	@Override
	public int readNextType() throws IOException {
		readStringsByteArray();
		if (_section != Section.OBJECTS) {
			return END;
		}
		skipPendingObjectEntry();
		int marker = _in.readInt();
		if (marker == END) {
			_section = Section.RELATIONS;
		} else {
			_pending = marker;
		}
		return marker;
	}

	@Override
	public int getNextMarker() throws IOException {
		return readNextType();
	}

	private void skipPendingObjectEntry() throws IOException {
		switch (_pending) {
			case 0:
				break;
			case REMOVED:
				readRemovedMetaData();
				break;
			case READ_ONLY:
				readReadOnlyMetaData();
				break;
			case NO_READ_ACCESS:
				readNoReadAccessMetaData();
				break;
			case CHANGED_UUID:
				readChangedUUID();
				break;
			case NEW_OBJECT:
			case CHANGED_OBJECT:
				readObjectInfo();
				break;
			default:
				throw new IOException("unknown object section entry " + _pending);
		}
		while (readNextAttribute()) {
			// skipped
		}
	}

	private void expect(int... markers) throws IOException {
		for (int marker : markers) {
			if (_pending == marker) {
				_pending = 0;
				return;
			}
		}
		throw new IOException("the next entry is " + (_pending == 0 ? "not read yet" : String.valueOf(_pending)) + ", not "
				+ markers[0]);
	}

	@Override
	public void readChangedUUID() throws IOException {
		expect(CHANGED_UUID);
		_oldUuid = str(_in.readInt());
		_uuid = str(_in.readInt());
		_checkedOut = _in.readBoolean();
	}

	@Override
	public void readReadOnlyMetaData() throws IOException {
		expect(READ_ONLY);
		List<String> uuids = new ArrayList<>();
		for (int i = _in.readInt(); i > 0; i--) {
			uuids.add(str(_in.readInt()));
		}
		_readOnlyUuids = uuids;
	}

	@Override
	public void readNoReadAccessMetaData() throws IOException {
		expect(NO_READ_ACCESS);
		List<UUIDInvisibleToParentUUID> pairs = new ArrayList<>();
		for (int i = _in.readInt(); i > 0; i--) {
			pairs.add(new UUIDInvisibleToParentUUID(str(_in.readInt()), str(_in.readInt())));
		}
		_noReadAccessUuids = pairs;
	}

	@Override
	public void readRemovedMetaData() throws IOException {
		expect(REMOVED);
		_uuid = str(_in.readInt());
		_xmiid = str(_in.readInt());
		_disabledCheckAccess = _in.readBoolean();
		_allReadAccess = _in.readBoolean();
		_noReusesLeft = _in.readBoolean();
	}

	@Override
	public void readObjectInfo() throws IOException {
		expect(NEW_OBJECT, CHANGED_OBJECT);
		_type = str(_in.readInt());
		_xmiid = str(_in.readInt());
		_uuid = str(_in.readInt());
		_revision = _in.readLong();
		for (int i = 0; i < _values.length; i++) {
			_values[i] = _in.readInt();
		}
		_statusFlags = _in.readInt();
		_attributesLeft = _in.readInt();
	}

	@Override
	public String getUuid() {
		return _uuid;
	}

	@Override
	public String getOldUuid() {
		return _oldUuid;
	}

	@Override
	public boolean isCheckedOut() {
		return _checkedOut;
	}

	@Override
	public boolean isDisabledCheckAccess() {
		return _disabledCheckAccess;
	}

	@Override
	public boolean isAllReadAccess() {
		return _allReadAccess;
	}

	@Override
	public boolean isNoReusesLeft() {
		return _noReusesLeft;
	}

	@Override
	public Collection<String> getReadOnlyUuids() {
		return _readOnlyUuids;
	}

	@Override
	public Collection<UUIDInvisibleToParentUUID> getNoReadAccessUuids() {
		return _noReadAccessUuids;
	}

	@Override
	public long getRevision() {
		return _revision;
	}

	@Override
	public int getObjectValue(int index) {
		return _values[index - 1];
	}

	@Override
	public int getObjectStatusFlags() {
		return _statusFlags;
	}

	@Override
	public String getObjectName() {
		return _xmiid;
	}

	@Override
	public String getObjectClass() {
		return _type;
	}

	@Override
	public boolean areAttributesFollowed() {
		return _attributesLeft > 0;
	}

	@Override
	public boolean readNextAttribute() throws IOException {
		if (_attributesLeft == 0) {
			return false;
		}
		_attributesLeft--;
		_attName = str(_in.readInt());
		_attValue = str(_in.readInt());
		return true;
	}

	@Override
	public String getAttName() {
		return _attName;
	}

	@Override
	public String getAttValue() {
		return _attValue;
	}

	// relations

	@Override
	public int readNextRelationBegin() throws IOException {
		while (readNextType() != END) {
			// the rest of the object section is skipped
		}
		if (_section != Section.RELATIONS) {
			return END;
		}
		if (_relationPending && _pendingRelation == RELATION) {
			readNextRelation();
		} else if (_relationPending) {
			readNextRelationContinue(_pendingRelation);
		}
		int marker = _in.readInt();
		if (marker == END) {
			_section = Section.TRAILER;
		} else if (marker == RELATION || marker >= 0) {
			_relationPending = true;
			_pendingRelation = marker;
		} else {
			throw new IOException("unknown relation section marker " + marker);
		}
		return marker;
	}

	private void expectRelation(int marker) throws IOException {
		if (!_relationPending || _pendingRelation != marker) {
			throw new IOException("the next relation is " + (_relationPending ? String.valueOf(_pendingRelation) : "not read yet")
					+ ", not " + marker);
		}
		_relationPending = false;
	}

	@Override
	public void readNextRelation() throws IOException {
		expectRelation(RELATION);
		_source = str(_in.readInt());
		_relation = str(_in.readInt());
		_target = str(_in.readInt());
		readRelationRest();
	}

	@Override
	public void readNextRelationContinue(int marker) throws IOException {
		expectRelation(marker);
		_target = str(marker);
		readRelationRest();
	}

	private void readRelationRest() throws IOException {
		_targetUuid = str(_in.readInt());
		_relationRevision = _in.readLong();
		_relationNoReadAccess = _in.readBoolean();
	}

	@Override
	public String getSourceObject() {
		return _source;
	}

	@Override
	public String getRelationName() {
		return _relation;
	}

	@Override
	public String getRelationObject() {
		return _target;
	}

	@Override
	public String getRelationObjectUuid() {
		return _targetUuid;
	}

	@Override
	public long getRelationRevision() {
		return _relationRevision;
	}

	@Override
	public boolean isRelationNoReadAccess() {
		return _relationNoReadAccess;
	}

	// trailing sections

	@Override
	public void readTrailingSections() throws IOException {
		while (readNextRelationBegin() != END) {
			// the rest of the relations is skipped
		}
		if (_section != Section.TRAILER) {
			return;
		}
		for (int i = _in.readInt(); i > 0; i--) {
			_variants.put(str(_in.readInt()), str(_in.readInt()));
		}
		for (int i = _in.readInt(); i > 0; i--) {
			_contextMappings.computeIfAbsent(str(_in.readInt()), k -> new LinkedHashSet<>()).add(str(_in.readInt()));
		}
		for (List<UUIDToXMIID> pairs : List.of(_visiblePairs, _invisiblePairs)) {
			for (int i = _in.readInt(); i > 0; i--) {
				pairs.add(new UUIDToXMIID(str(_in.readInt()), str(_in.readInt())));
			}
		}
		for (int i = _in.readInt(); i > 0; i--) {
			_implicitCheckedIn.add(str(_in.readInt()));
		}
		_section = Section.END;
	}

	@Override
	public Map<String, String> getVariants() {
		return _variants;
	}

	@Override
	public Map<String, Set<String>> getContextMappings() {
		return _contextMappings;
	}

	@Override
	public Collection<UUIDToXMIID> getUuidToXmiidPairs(boolean visible) {
		return visible ? _visiblePairs : _invisiblePairs;
	}

	@Override
	public Collection<String> getImplicitCheckedInUuids() {
		return _implicitCheckedIn;
	}

	@Override
	public void finish() throws IOException {
		_in.close();
	}

	// strings

	private String str(int index) throws IOException {
		if (index == -1) {
			return null;
		}
		if (index < 0 || index >= _strings.size()) {
			throw new IOException("string index " + index + " is out of the string table");
		}
		return _strings.get(index);
	}
}
