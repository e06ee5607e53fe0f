// Stand-in for the platform API type ru.novosoft.mdf.impl.CloneEnvironment, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import aquintos.mdf.IArtifactCloneCallback;
import aquintos.mdf.ICloneEnvironment;
import aquintos.utilities.collections.IMultiValueMap;
import aquintos.utilities.collections.MultiValueSetMap;

import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** The settings and the bookkeeping of one clone run; the repository's clone reads and fills it. */
public class CloneEnvironment implements ICloneEnvironment {

	public enum FileCloningStrategy {
		none
	}

	public MDFOutermostPackage _destinationOutermostPackage;
	public boolean _foreignDestinationOutermostPackage;
	public boolean _preserveElementUUIDs;
	public boolean _preserveContextUUID;
	public boolean _preserveXMIIDs;
	public boolean _preserveAutoValues;
	public boolean _withChildren = true;
	public boolean _withAttributes = true;
	public boolean _cloneRelations = true;
	public boolean _copyExternalRelations;
	public boolean _copyExternalRelationsIfTargetNeedsNoLock = true;
	public boolean _copyIsTypeOfRelations = true;
	public boolean _copyObligatoryRelations;
	public boolean _copyContextAttributes;
	public boolean _considerForceCopyContext = true;
	public boolean _openExternalRelationTable = true;
	public boolean _fillOpenAssociationsSet;
	public boolean _onlyFillOpenAssociationSet;
	public boolean _disableSetChangeMarker;
	public boolean _disableSetDefaultMarker;
	public FileCloningStrategy _fileCloningStrategy = FileCloningStrategy.none;

	/** Open association ends found while cloning: source object to role names. */
	public Map<MDFObject, Set<String>> _openAssociationMap = new HashMap<>();
	/** Relations set by the target that need no lock: source object to role names. */
	public Map<MDFObject, Set<String>> _relationsSetByTargetNeedNoLock = new HashMap<>();
	/** All external relations found while cloning: source object to role names. */
	public IMultiValueMap<MDFObject, String> _allExternalRelations = new MultiValueSetMap<>();
	/** The file name the user chose per original file. */
	public Map<MDFFile2, String> _originalFile2newFileName = new HashMap<>();

	private final Map<MDFObject, MDFObject> _originalToClone = new HashMap<>();
	private final Map<MDFFile2, MDFFile2> _originalFileToClone = new HashMap<>();
	private boolean _reattachFiles;
	private IArtifactCloneCallback _artifactCloneCallback;

	private CloneEnvironment(MDFOutermostPackage destinationOutermostPackage, boolean preserveElementUUIDs) {
		_destinationOutermostPackage = destinationOutermostPackage;
		_preserveElementUUIDs = preserveElementUUIDs;
	}

	/** An environment that reuses the originals (keeps their element UUIDs) in the destination. */
	public static CloneEnvironment reuse(MDFOutermostPackage destinationOutermostPackage) {
		return new CloneEnvironment(destinationOutermostPackage, true);
	}

	/** An environment that makes copies (new element UUIDs) in the destination. */
	public static CloneEnvironment copy(MDFOutermostPackage destinationOutermostPackage) {
		return new CloneEnvironment(destinationOutermostPackage, false);
	}

	public Map<MDFObject, MDFObject> getOriginalToClone() {
		return _originalToClone;
	}

	public Map<MDFFile2, MDFFile2> getOriginalFileToClone() {
		return _originalFileToClone;
	}

	public boolean isForeignDestinationOutermostPackage() {
		return _foreignDestinationOutermostPackage;
	}

	public boolean isReattachFiles() {
		return _reattachFiles;
	}

	public void setReattachFiles(boolean reattachFiles) {
		_reattachFiles = reattachFiles;
	}

	public void setArtifactCloneCallback(IArtifactCloneCallback artifactCloneCallback) {
		_artifactCloneCallback = artifactCloneCallback;
	}
}
