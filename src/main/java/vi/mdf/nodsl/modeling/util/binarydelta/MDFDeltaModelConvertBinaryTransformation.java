/*
 * Converts the in-memory model of an outermost package, together with a delta model that lists the
 * created, changed, removed and renamed objects, into the binary form written through an
 * IBinaryWriter. The public convert overloads build or accept the delta model and pick an
 * authority mode. They then funnel into convertInternal, which runs one callable under
 * transactional run states. The callable writes a fixed order of sections: version, objects,
 * relations, type strings, variants, context mappings, UUID/XMIID pairs and implicit check-ins.
 * Object writing fills an XMIID-to-object map that relation writing then walks. Per-conversion
 * state (mode, no-read-access set, visibility cache) lives in instance fields, so an instance runs
 * one conversion at a time.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.deltamodel.IDeltaModel;
import aquintos.deltamodel.ObjectData;
import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.io.IBinaryWriter;
import aquintos.deltamodel.io.UUIDInvisibleToParentUUID;
import aquintos.deltamodel.io.UUIDToXMIID;
import aquintos.log.Log;
import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.MDFNoReadAccessProxy;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.utilities.collections.AbstractMultiValueMap;
import aquintos.utilities.collections.HashSet;
import aquintos.utilities.collections.Triple;
import aquintos.utilities.concurrent.ICallable;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.ObjectStatusFlagsUtil;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.IAuthorityRepositoryService;
import ru.novosoft.mdf.impl.RunStates;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.status.nodsl.base.IResultStatus;

/**
 * Holds per-conversion state in fields, so calls on one instance must not overlap; the visibility
 * cache is never cleared and carries over between conversions on the same instance.
 */
public class MDFDeltaModelConvertBinaryTransformation {
	/**
	 * DISABLED runs the conversion with authority management switched off; ENABLED drops
	 * references to unreadable objects; the PROXY variant keeps them but writes them flagged as
	 * having no read access.
	 */
	public enum AuthorityMngMode {
		/**
		 * Disable rights management
		 */
		AUTHORITY_MANAGEMENT_DISABLED,
		/**
		 * Enable rights management
		 */
		AUTHORITY_MANAGEMENT_ENABLED,
		/**
		 * Enable rights management and creates {@link MDFNoReadAccessProxy}
		 */
		AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY;
	}
	
	/**
	 * Used as the default database model UUID and also written as the variant name when a changed
	 * variant has a null name.
	 */
	public static final String DEFAULT_DB_MODEL_UUID = "-"; //$NON-NLS-1$
	
	/**
	 * Written into the model info header; only the overloads at 114 and 125 reset it, so the
	 * overloads taking a delta model reuse whatever value the previous call left.
	 */
	private String _dbModelUUID = DEFAULT_DB_MODEL_UUID;
	/**
	 * Cache (sub)element to visible till root information. Needed in authority mode.
	 */
	private Map<MDFObject, Boolean> _visibleTillRootCache = new HashMap<>();
	
	/**
	 * Set at the start of convertInternal and read by the object, relation and visibility helpers
	 * during that run.
	 */
	private AuthorityMngMode _authorityMngtModeForConvert;
	/**
	 * Triples of UUID, XMIID and a visibility flag; entries whose flag is false are written to the
	 * invisible list in fillUuidToXmiidPairs.
	 */
	private Collection<Triple<String,  String, Boolean>> _uuidToXmiid = new ArrayList<Triple<String,  String, Boolean>>();
	/** Element marked as UUID<->parent without read access**/
	private Collection<UUIDInvisibleToParentUUID> _noReadAccessUUIDs;

	public MDFDeltaModelConvertBinaryTransformation() {
	}

	/**
	 * Creates a fresh wrapper and converts with the default model UUID, which routes through the
	 * overload at 125 and so runs with authority management enabled.
	 */
	public IResultStatus<IBinaryModelWrapper> convert(final IOutermostPackage<MDFObject> outermostPackage) {
		final IBinaryModelWrapper binaryModelWrapper = new BinaryModelWrapper();
		final IStatus status = convert(outermostPackage, binaryModelWrapper, DEFAULT_DB_MODEL_UUID);
		return ResultStatus.createResultStatus(status, binaryModelWrapper);
	}
	
	/**
	 * Do a converion to temp precreated model
	 * 
	 * @param deltaModel Twin of given outermost package
	 * @param outermostPackage Transient {@link MDFOutermostPackage}, exported from database
	 * @param binaryModelWrapper Precreated
	 * @return Status of conversion
	 */
	public IStatus convert(final IDeltaModel deltaModel, final IOutermostPackage outermostPackage, final IBinaryModelWrapper binaryModelWrapper) {
		// Runs with authority management disabled and without lock-status filtering, and leaves
		// _dbModelUUID as it is.
		return convert(deltaModel, outermostPackage, AuthorityMngMode.AUTHORITY_MANAGEMENT_DISABLED, binaryModelWrapper, false);
	}
	
	public IStatus convert(final IOutermostPackage<MDFObject> outermostPackage, final IBinaryModelWrapper binaryModelWrapper) {
		return convert(outermostPackage, binaryModelWrapper, DEFAULT_DB_MODEL_UUID);
	}

	public IStatus convert(final IOutermostPackage<MDFObject> outermostPackage,
						   final IBinaryModelWrapper binaryModelWrapper, AuthorityMngMode authorityMngtMode) {
		// Resets the model UUID here, unlike the overloads that take a ready-made delta model.
		_dbModelUUID = DEFAULT_DB_MODEL_UUID;
		final MDFDeltamodel mdfDeltaModel = new MDFDeltamodel();
		MDFOutermostPackage mdfOutermost = (MDFOutermostPackage) outermostPackage;
		// Every object currently in the package is registered as created, so the result describes
		// the whole package rather than a delta against a base.
		mdfDeltaModel.addUUIDsOfCreatedObjects(mdfOutermost.getUUID2MDFObject().keySet());
		mdfDeltaModel.addToChangedVariants(((MDFOutermostPackage)outermostPackage).getBranchesUuid2NameMap());
		mdfDeltaModel.addToContextUUIDToReplacement(((MDFOutermostPackage)outermostPackage).getContextUUIDReplacementsMap());
		return convert(mdfDeltaModel, outermostPackage, authorityMngtMode, binaryModelWrapper, false);
	}

	public IStatus convert(final IOutermostPackage<MDFObject> outermostPackage,
						   final IBinaryModelWrapper binaryModelWrapper,
						   final String dbModelUUID) {
		// Unlike the overload above, this one always uses AUTHORITY_MANAGEMENT_ENABLED, whatever
		// mode a caller might want.
		_dbModelUUID = dbModelUUID;
		final MDFDeltamodel mdfDeltaModel = new MDFDeltamodel();
		MDFOutermostPackage mdfOutermost = (MDFOutermostPackage) outermostPackage;
		mdfDeltaModel.addUUIDsOfCreatedObjects(mdfOutermost.getUUID2MDFObject().keySet());
		mdfDeltaModel.addToChangedVariants(((MDFOutermostPackage)outermostPackage).getBranchesUuid2NameMap());
		mdfDeltaModel.addToContextUUIDToReplacement(((MDFOutermostPackage)outermostPackage).getContextUUIDReplacementsMap());
		return convert(mdfDeltaModel, outermostPackage, AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED, binaryModelWrapper, false);
	}

	public IStatus convert(final IDeltaModel deltaModel, final IOutermostPackage<MDFObject> outermostPackage, AuthorityMngMode authorityMngtMode, final IBinaryModelWrapper binaryModelWrapper, final boolean considerLockStatus) {
		IBinaryWriter out = null;
		try {
			// The writer is created inside the try so that finish in the finally block runs even
			// when conversion fails.
			out = binaryModelWrapper.createWriter();
			return convertInternal(deltaModel, outermostPackage, authorityMngtMode, out, considerLockStatus);
		} catch (RuntimeException | IOException e) {
			// Only RuntimeException and IOException are turned into an ERROR status here; failures
			// inside the callable are already converted to a status by convertInternal.
			Log.logException("Error during conversion to binary form", e);
			return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", //$NON-NLS-1$
					"Error during conversion to binary form", e); //$NON-NLS-1$
		} finally {
			if (out != null) {
				try {
					// Finishing is attempted on success and on failure alike; an IOException from
					// finish is only logged, and the status computed earlier is still returned.
					out.finish();
				} catch (IOException e) {
					Log.logException("Error during conversion to binary form (closing delta model file)", e);
					// ignore second exception;
				}
			}
		}
	}
	
	private IStatus convertInternal(final IDeltaModel deltaModel, final IOutermostPackage<MDFObject> outermostPackage, AuthorityMngMode authorityMngtMode,final IBinaryWriter out, final boolean considerLockStatus) {
		this._authorityMngtModeForConvert = authorityMngtMode;
		// A new set per call, so no-read-access entries never leak from one conversion into the
		// next.
		this._noReadAccessUUIDs = new HashSet();

		final IBinaryModelWrapper binaryModelWrapper = out.getBinaryModelWrapper();	
		MDFOutermostPackage mdfOutermost = (MDFOutermostPackage) outermostPackage;
		// The next free numeric ID is copied into the wrapper here and again into the model info
		// header inside the callable.
		binaryModelWrapper.setNextFreeArtifactId(mdfOutermost.getNextFreeNumericID());
		final IMDFModelBridge<?, ?, ?> mdfModelBridge = (IMDFModelBridge<?, ?, ?>) outermostPackage.getModelBridge();
		Callable<IStatus> callable = new Callable<IStatus>() {
			@Override
			public IStatus call() throws Exception {
				// The pruning steps below run on the object returned by clone() rather than on the
				// passed reference; the cast requires the delta model to be an MDFDeltamodel.
				MDFDeltamodel mdfDeltaModel = ((MDFDeltamodel)deltaModel).clone();
				return mdfDeltaModel.runWithLockedDeltaModel(new Callable<IStatus>() {
					@Override
					public IStatus call() throws Exception {
						out.writeModelInfo(outermostPackage.getMetaModelName(), outermostPackage.getMetaModelVersion(), _dbModelUUID, false, ((MDFOutermostPackage)outermostPackage).getNextFreeNumericID());
						final Map<String, MDFObject> xmi2MDFObject = new HashMap<>();
						// Remove not real changed objects
						mdfDeltaModel.verifyWithCacheModelWithAuthorityManagementDisabled((MDFOutermostPackage)outermostPackage);
						// Remove not needed changed UUIDs
						mdfDeltaModel.cleanupChangedUUIDs();
						try {
							fillDataFormatVersionByteArray(out, binaryModelWrapper.getMajorVersion(), binaryModelWrapper.getMinorVersion());
							// Objects must be written before relations: fillObjectsByteArray fills
							// xmi2MDFObject, and fillRelationsByteArray iterates only over that
							// map.
							fillObjectsByteArray(mdfModelBridge, mdfDeltaModel, xmi2MDFObject, out, considerLockStatus);
							fillRelationsByteArray((MDFOutermostPackage) outermostPackage, xmi2MDFObject, out, considerLockStatus);
							fillTypeStringToByteArray(out);
							fillVariantsByteArray((MDFOutermostPackage) outermostPackage, mdfDeltaModel, out);
							fillContextMappingsByteArray(mdfDeltaModel, out);
							fillUuidToXmiidPairs(out);
							fillImplicitCheckinByteArray(mdfDeltaModel, out);
						} catch (IOException e) {
							return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", "IO error when convert to binary form", e); //$NON-NLS-1$
						} catch (SAXException e) {
							return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", "Syntatic error when convert to binary form", e); //$NON-NLS-1$
						} catch (GModelBridgeException e) {
							return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", "Error during conversion to binary form", e); //$NON-NLS-1$
						}
						return Status.OK_STATUS;
					}
				});
			}
		};
		IStatus result = null;
		try {
			// Both modes share these two states; only the disabled mode adds the
			// authority-disabled state, while the other modes wrap the same call in a temporary
			// authority-enabled scope.
			final List<RunStates> states = new ArrayList<RunStates>();
			states.add(RunStates.TRANSACTIONAL);
			states.add(RunStates.DISABLED_DYNAMIC_LOAD);
			
			if (_authorityMngtModeForConvert.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_DISABLED)) {
				states.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
				result = (IStatus) mdfOutermost.runWithStates(callable, states, Collections.emptyMap());
			} else {
				result = ((IInternalMDFOutermostPackage) mdfOutermost).runWithTemporaryEnabledAuthority(new ICallable<IStatus, Exception>() {
					@Override
					public IStatus call() throws Exception {
						return (IStatus) mdfOutermost.runWithStates(callable, states, Collections.emptyMap());	
					}
				});
			 }
		} catch (Exception e) {
			result = new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", //$NON-NLS-1$
					"Error during conversion to binary form", e); //$NON-NLS-1$
		}
		// Failures are logged here as well as returned, so callers get a status and a log entry.
		if (!result.isOK()) {
			Log.logException(result.getMessage(), result.getException());
		}
		return result;
	}

	private static void fillDataFormatVersionByteArray(IBinaryWriter out, int cdbModelWrapperMajorVersion, int cdbModelWrapperMinorVersion) throws IOException {
		out.writeDataFormatVersionInfo(cdbModelWrapperMajorVersion, cdbModelWrapperMinorVersion);
	}

	private void fillObjectsByteArray(IMDFModelBridge<?, ?, ?> mdfModelBridge, MDFDeltamodel mdfDeltaModel, Map<String, MDFObject> xmi2MDFObject, IBinaryWriter out, boolean considerLockStatus) throws Exception {
		// Read-only UUIDs are gathered first because the removed-object filter below needs them.
		final Set<String> readOnlyArtfactUUIDs = getReadOnlyArtifacts(mdfModelBridge);

		final Collection<ObjectData> removedArtifacts = getRemovedArtifacts(mdfModelBridge, mdfDeltaModel, readOnlyArtfactUUIDs);
		// first remove delete ro objects then write ro objects
		fillRemovedObjectsByteArray(removedArtifacts, out, mdfModelBridge);

		// Write hierachical uuid of ro
		out.writeReadOnlyObjectsByteArray(readOnlyArtfactUUIDs);

		// first set changed uuids then add new objects
		fillChangedUUIDByteArray(mdfDeltaModel.getChangedUUIDMap(), out, mdfModelBridge);
		
		final Set<String> addedUUIDSet = mdfDeltaModel.getUUIDsOfCreatedObjects();
		final Set<String> changedUUIDSet = mdfDeltaModel.getUUIDsOfChangedObjects();

		fillAddedObjectsByteArray(addedUUIDSet,xmi2MDFObject, out, mdfModelBridge, considerLockStatus);
		fillChangedObjectsByteArray(changedUUIDSet, xmi2MDFObject, out, mdfModelBridge, considerLockStatus, mdfDeltaModel.getChangedUUIDMap());
		// Must come last in this method because both the added and changed loops add to the
		// no-read-access set.
		out.writeNoReadAccessObjectsByteArray(this._noReadAccessUUIDs);
	}

	/**
	 * Writes the references of all written objects; non-object collection values are written as a
	 * comma separated attribute.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fillRelationsByteArray(MDFOutermostPackage mdfOutermostPackage, Map<String, MDFObject> xmi2MDFObject, IBinaryWriter out, boolean considerLockStatus) throws IOException {
		// The map holds only objects already written by the object loops, so relations are emitted
		// only for written sources.
		final Set<Entry<String, MDFObject>> entrySet = xmi2MDFObject.entrySet();
		for (Entry<String, MDFObject> entry : entrySet) {
			final MDFObject sourceMDFObject = entry.getValue();
			// Re-applies the same lock filter used when the object was added to the map.
			if (!needToWrite(sourceMDFObject, considerLockStatus)) {
				continue;
			}
			// Get references
			final Map<String, Object> references = new HashMap<String, Object>();
			// In proxy mode the references are read with authority management disabled, so
			// unreadable targets appear and are flagged later.
			getReferencesInternal(mdfOutermostPackage, sourceMDFObject, references);

			final Set<Entry<String, Object>> referencesEntrySet = references.entrySet();
			for (Entry<String, Object> referencesEntry : referencesEntrySet) {
				Object value = referencesEntry.getValue();
				if (value == null) {
					// No reference so nothing to do
					continue;
				}

				final String key = referencesEntry.getKey();

				// A collection is treated as a reference list until its first element that is not
				// an object or proxy; then the whole collection is written once as a
				// comma-separated attribute and the loop stops. Object elements before that point
				// have already been written as relations, and an empty collection writes nothing.
				if (value instanceof Collection) {
					for(Object refObj : (Collection) value) {
						if (refObj instanceof MDFObject || refObj instanceof AbstractMDFObjectProxy) {
							writeRelationByteArray(out, sourceMDFObject, refObj, key);	
						} else {
							writeCollectionAttribute(sourceMDFObject, (Collection<?>) value, key, out);
							break;
						}
					}
				} else {
					writeRelationByteArray(out, sourceMDFObject, value, key);
				}
			}
		}
	}

	private static void fillChangedUUIDByteArray(Map<String, String> changedUUIDMap, IBinaryWriter out, IMDFModelBridge<?, ?, ?> mdfModelBridge) throws IOException {
		for (Entry<String, String> entry : changedUUIDMap.entrySet()) {
			final String old = entry.getKey();
			final String now = entry.getValue();
			// A rename pair is written only when an element with the new UUID still exists; its
			// checkout state goes along with the pair.
			MDFObject elementByUUID = mdfModelBridge.getGenericExtend().getElementByUUID(now);
			if (elementByUUID!=null) {
				out.fillChangedUUIDPair(old, now, ((GMDObject) elementByUUID).isCheckedout());
			}
		}
	}

	/**
	 * Collect removed uuids. but only if uuid or parent is not read only
	 * @param readOnlyArticleUUIDs
	 */
	private static Collection<ObjectData> getRemovedArtifacts(IMDFModelBridge<?, ?, ?> mdfModelBridge,
			MDFDeltamodel mdfDeltaModel, Set<String> readOnlyArticleUUIDs) {
		// The values are copied into a new list, so removing filtered entries here does not touch
		// the delta model's map.
		final Collection<ObjectData> removedObjects = new ArrayList<ObjectData>(mdfDeltaModel.getUUIDToRemovedObjectData().values());
		final Iterator<ObjectData> iterator = removedObjects.iterator();
		final MDFOutermostPackage outermostPackage = mdfModelBridge.getGenericExtend();
		while (iterator.hasNext()) {
			ObjectData objectData = iterator.next();
			final String uuid = objectData.getUuid();
			MDFObject mdfObject = outermostPackage.getElementByUUID(uuid);
			// walk up to root to test if some object in path is contained in read only elements
			while (mdfObject != null) {
				if (readOnlyArticleUUIDs.contains(mdfObject.getUUID())) {
					iterator.remove();
					break;
				}
				mdfObject = (MDFObject) mdfObject.refImmediateComposite();
			}
		}

		return removedObjects;
	}

	/**
	 * Collect read only artifacts from MDFOutermostPackage
	 */
	private static Set<String> getReadOnlyArtifacts(IMDFModelBridge<?, ?, ?> mdfModelBridge) {
		final Set<String> readOnlyArtfactUUIDs = new java.util.HashSet<String>();
		for (MDFObject mdfObject : mdfModelBridge.getGenericExtend().mdfGetReadOnlyArtifacts()) {
			// Read-only objects that are already removed are left out, so their UUIDs neither
			// filter removals nor appear in the read-only section.
			if (mdfObject.refIsRemoved()) {
				continue;
			}
			readOnlyArtfactUUIDs.add(mdfObject.getUUID());
		}
		return readOnlyArtfactUUIDs;
	}

	private static void fillRemovedObjectsByteArray(Collection<ObjectData> removedObjects, IBinaryWriter out, IMDFModelBridge<?, ?, ?> mdfModelBridge) throws Exception {
		MDFOutermostPackage outermostPackage = mdfModelBridge.getGenericExtend();
		for (ObjectData objectData : removedObjects) {
			boolean allReadAccess = true;
			boolean reusesExisting = false;
			final String uuid = objectData.getUuid();
			ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
			// Only root UUIDs are checked for reuse; other removed objects are written with
			// allReadAccess true and reusesExisting false.
			if (composedUUID.isRoot()) {
				final String versionID = composedUUID.getVersionID();
				MContainerType<?> container = outermostPackage.getReusableContainerByUUID(versionID);
				if (container != null) {
					Collection<?> reusesOfRemovedObj = container.mdfGetInstances();
					// More than one instance of the reusable container means other reuses remain
					// after this removal.
					reusesExisting = reusesOfRemovedObj.size() > 1;
					for (Object containerInstance : reusesOfRemovedObj) {
						MDFObject mdfRoot = ((MContainerInstance) containerInstance).mdfGetRoot();
						// The loop stops at the first root without read access, leaving
						// allReadAccess false; if every root is readable, or the container has no
						// instances, it stays true.
						allReadAccess = mdfRoot.hasReadAccess();
						if (allReadAccess == false) {
							break;
						}
					}
				}
			}
			// The last argument is true only when the container has at most one instance or was
			// not found.
			out.writeRemovedObjectsByteArray(objectData, allReadAccess, reusesExisting == false);
		}
	}

	private static void fillContextMappingsByteArray(MDFDeltamodel mdfDeltaModel, IBinaryWriter out) throws IOException {
		final AbstractMultiValueMap<String, String, Set<String>> contextUUIDToReplacementsMap = mdfDeltaModel.getContextUUIDToReplacements();
		// One record is written per original/replacement pair; an original with two replacements
		// yields two records.
		for (Entry<String, Set<String>> entry : contextUUIDToReplacementsMap.entrySet()) {
			String originalContextUUID = entry.getKey();
			for (String replacementContextUUID : entry.getValue()) {
				out.writeContextMappingsByteArray(originalContextUUID, replacementContextUUID);
			}
		}
	}
	
	/**
	 * UUIDs will be added, which need to be checked in after replay of changes contained in data file.
	 */
	private static void fillImplicitCheckinByteArray(MDFDeltamodel mdfDeltaModel, IBinaryWriter out) throws IOException {
		// Written even when the set is empty; the writer decides how an empty section is encoded.
		final Set<String> imlicitCheckedInObjects = mdfDeltaModel.getUUIDsOfImlicitCheckedInObjects();
		out.writeImplicitCheckedInByteArray(imlicitCheckedInObjects);
	}

	private void fillUuidToXmiidPairs(IBinaryWriter binaryWriter)
			throws IOException {
		List<UUIDToXMIID> uuidToXmiidPairSet = new ArrayList<UUIDToXMIID>();
		List<UUIDToXMIID> uuidToXmiidPairSetInvis = new ArrayList<UUIDToXMIID>();
		for (Triple<String,  String, Boolean> triple : this._uuidToXmiid) {
			UUIDToXMIID pair = new UUIDToXMIID(triple.getValue1(), triple
					.getValue2());
			// A false visibility flag sends the pair to the invisible list; true sends it to the
			// visible one.
			if (!triple.getValue3()) {
				uuidToXmiidPairSetInvis.add(pair);
			} else {
				uuidToXmiidPairSet.add(pair);
			}
		}
		binaryWriter.writeUuidToXmiidPairByteArray(uuidToXmiidPairSet,
				uuidToXmiidPairSetInvis);
	}
	
	/**
	 * Check attribute types not implemented, but add needed infrastructure
	 */
	private static void fillTypeStringToByteArray(IBinaryWriter out) throws IOException {
		// Writes the key-to-string section without adding any entries from this class.
		out.writeKey2StringByteArray();
	}

	private static void fillVariantsByteArray(MDFOutermostPackage outermost, MDFDeltamodel mdfDeltaModel, IBinaryWriter out) throws IOException {
		final Map<String, String> variantsUuid2NameMap = mdfDeltaModel.getChangedVariantsUuid2Name();
		for (Entry<String, String> entry : variantsUuid2NameMap.entrySet()) {
			// A variant with a null name is written with DEFAULT_DB_MODEL_UUID as its name.
			if (entry.getValue()==null) {
				out.writeVariantsByteArray(entry.getKey(),DEFAULT_DB_MODEL_UUID);
			} else {
				out.writeVariantsByteArray(entry.getKey(), entry.getValue());
			}
		}
		// Branches of created objects that are missing from the changed-variants map are written
		// when the package knows their name. The map is not updated here, so such a branch is
		// written once per created object that lies in it.
		for (String addedUUID : mdfDeltaModel.getUUIDsOfCreatedObjects()) {
			String branchId = ComposedUUIDParser.extractBranchUUID(addedUUID);
			if (branchId!=null && variantsUuid2NameMap.containsKey(branchId)==false) {
				String value = outermost.getBranchName(branchId);
				if (value!=null) {
					out.writeVariantsByteArray(branchId, value);
				}
			}
		}
	}

	private void fillAddedObjectsByteArray(
			final Set<String> addedUUIDSet,
			final Map<String, MDFObject> xmi2MDFObject, IBinaryWriter out,
			IMDFModelBridge<?, ?, ?> mdfModelBridge, boolean considerLockStatus)
			throws Exception {
		for (String addedUUID : addedUUIDSet) {
			MDFObject addedMDFObject = mdfModelBridge.getGenericExtend().getElementByUUID(addedUUID);
			// In either enabled mode, an added object that is missing or not readable up to a root
			// is recorded with its parent UUID instead of being written.
			if (this._authorityMngtModeForConvert.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED) 
					|| _authorityMngtModeForConvert.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY)) {
				if (addedMDFObject == null || !isVisibleTillRoot(addedMDFObject)) {
					this._noReadAccessUUIDs.add(new UUIDInvisibleToParentUUID(addedUUID, getParentUuidOfInvisibleArtifact(addedUUID, mdfModelBridge)));
					continue;
				}
			}
			// In disabled mode a missing object is skipped here, since needToWrite returns false
			// for null.
			if (!needToWrite(addedMDFObject, considerLockStatus)) {
				continue;
			}
			// Added objects are keyed by the generated XMIID, while changed objects are keyed by
			// getXMIID.
			xmi2MDFObject.put(addedMDFObject.mdfGenXmiId(), addedMDFObject);
			// Modificate object status
			int statusFlags = ((GMDObject) addedMDFObject).getObjectStatusFlags();
			// Flag 1048576 is set when the object has reuses, and 2097152 when one of its reuses
			// is invisible; both are ORed into the object's existing flags before writing.
			if (!MDFObjectUtil.getReUsesOfObject(addedMDFObject, false).isEmpty()) {
				statusFlags = ObjectStatusFlagsUtil.setFlags(statusFlags, 1048576);
			}
			if (MDFObjectUtil.hasInvisibleReuse(addedMDFObject)) {
				statusFlags = ObjectStatusFlagsUtil.setFlags(statusFlags, 2097152);
			}
			// -7 is the change marker passed for added objects; changed objects pass -8.
			fillObjectInfo(out, addedMDFObject, -7, statusFlags);
			fillAttributeInfo(addedMDFObject, out);
		}
	}

	private void fillChangedObjectsByteArray(final Set<String> changedUUIDSet, final Map<String, MDFObject> xmi2MDFObject, IBinaryWriter out,
			IMDFModelBridge<?, ?, ?> mdfModelBridge, boolean considerLockStatus, Map<String, String> changedUUIDMap) throws Exception {
		// Starts from the changed UUIDs and adds the new UUID of each renamed object recreated
		// locally; the set keeps a UUID listed in both only once.
		Set<String> changedAndReplacedUUIDSet = new java.util.HashSet<String>();
		changedAndReplacedUUIDSet.addAll(changedUUIDSet);
		for (Entry<String, String> changedUUIDMapEntry : changedUUIDMap.entrySet()) {
			String newUUID = changedUUIDMapEntry.getValue();
			MDFObject changedUUIDMDFObject = mdfModelBridge.getGenericExtend().getElementByUUID(newUUID);
			if (changedUUIDMDFObject != null && ((GMDObject) changedUUIDMDFObject).isRecreatedLocally()) {
				changedAndReplacedUUIDSet.add(newUUID);
			}
		}
		for (String changedUUID : changedAndReplacedUUIDSet) {
			MDFObject changedMDFObject = mdfModelBridge.getGenericExtend().getElementByUUID(changedUUID);
			// Objects filtered out here are recorded as no-read-access only in proxy mode; in the
			// other modes they are just skipped.
			if (!needToWrite(changedMDFObject, considerLockStatus)) {
				if (this._authorityMngtModeForConvert.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY))
					this._noReadAccessUUIDs.add(new UUIDInvisibleToParentUUID(changedUUID, getParentUuidOfInvisibleArtifact(changedUUID, mdfModelBridge)));
				continue;
			}
			xmi2MDFObject.put(changedMDFObject.getXMIID(), changedMDFObject);
			fillObjectInfo(out, changedMDFObject, -8, ((GMDObject) changedMDFObject).getObjectStatusFlags());
			fillAttributeInfo(changedMDFObject, out);
		}
	}

	/**
	 * Builds the value from each element's string form joined by commas, for example [1, 2, 3]
	 * gives "1,2,3", and a null element becomes "null".
	 */
	private static void writeCollectionAttribute(MDFObject theElement, Collection<?> theCollection, String theAttributeName, IBinaryWriter out) throws IOException {
		final StringBuilder result = new StringBuilder();
		for (Object element : theCollection) {
			if (result.length() != 0) {
				result.append(","); //$NON-NLS-1$
			}
			
			result.append(element + ""); //$NON-NLS-1$
		}

		String ob = theElement.mdfGenXmiId();
		out.fillAttributeForExistingObject(ob, theAttributeName, result.toString());
	}

	private void getReferencesInternal(MDFOutermostPackage mdfOutermostPackage, final MDFObject sourceMDFObject, Map<String, Object> references) {
		// Only proxy mode reads references with authority management disabled; the other modes
		// read them under the current authority state.
		if (_authorityMngtModeForConvert.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY)) {
			((IAuthorityRepositoryService) mdfOutermostPackage).runAuthorityManagementDisabled(() -> ((InternalMDFObject) sourceMDFObject).mdfGetReferencesInternal(references));
		} else {
			((InternalMDFObject) sourceMDFObject).mdfGetReferencesInternal(references);
		}
	}

	private void writeRelationByteArray(IBinaryWriter out, MDFObject sourceMDFObject, Object refObj, String key) throws IOException {
		if (refObj instanceof MDFObject || refObj instanceof AbstractMDFObjectProxy) {
			boolean noReadAccess = false;
			String uuid = null;
			if (refObj instanceof MDFObject) {
				// In ENABLED mode a reference to an object not readable up to a root is dropped
				// entirely.
				if (_authorityMngtModeForConvert.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED)) {
					MDFObject mdfRefObject = (MDFObject) refObj;
					if (!isVisibleTillRoot(mdfRefObject)) {
						return;
					}
				}

				// In proxy mode the same reference is kept but flagged as no read access.
				if (_authorityMngtModeForConvert.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY)) {
					MDFObject mdfRefObject = (MDFObject) refObj;
					noReadAccess = !isVisibleTillRoot(mdfRefObject);
				}
				uuid = ((MDFObject) refObj).getUUID();
			} else if (refObj instanceof MDFNoReadAccessProxy) {
				noReadAccess = true;
				uuid = ((MDFNoReadAccessProxy) refObj).getUuid();
			}

			String xmiid = refObj instanceof MDFObject ? ((MDFObject) refObj).getXMIID() : ((AbstractMDFObjectProxy) refObj).getXmiid();
			// Without a known UUID the XMIID is used as identifier
			if (uuid == null) {
				uuid = xmiid;
			}

			// Every relation is written with revision -1.
			long revision = -1;
			out.writeRelationByteArray(sourceMDFObject.getXMIID(), xmiid, uuid, revision, key, noReadAccess);
		}
	}

	private boolean isVisibleTillRoot(MDFObject mdfRefObject) {
		// Checks the cache before building the roots set, so repeated lookups avoid copying the
		// root collection.
		Boolean cached = _visibleTillRootCache.get(mdfRefObject);
		if (cached != null) {
			return cached.booleanValue();
		}
		Set<MDFObject> roots = new java.util.HashSet<MDFObject>(mdfRefObject.mdfGetOutermostPackage().getRoots());
		return isVisibleTillRootRecursive(mdfRefObject, roots);
	}

	/**
	 * Roots count as visible and are not cached. An unreadable object caches false. An object with
	 * no parent that is not a root returns false uncached. Otherwise the answer comes from the
	 * parent and is cached for this object.
	 */
	private boolean isVisibleTillRootRecursive(MDFObject mdfRefObject, Set<MDFObject> roots) {
		Boolean cached = _visibleTillRootCache.get(mdfRefObject);
		if (cached != null) {
			return cached.booleanValue();
		}
		if (roots.contains(mdfRefObject)) {
			return true;
		}
		// Read access is checked before the parent, so an unreadable object under a visible root
		// is still invisible.
		if (!mdfRefObject.hasReadAccess()) {
			_visibleTillRootCache.put(mdfRefObject, Boolean.FALSE);
			return false;
		}
		RefObject parent = mdfRefObject.refImmediateComposite();
		if (parent == null) {
			return false;
		}
		if (roots.contains(parent)) {
			return true;
		}
		// Recurses through isVisibleTillRoot, so the roots set is rebuilt from the parent's
		// package at each level. For example, readable C under readable B under root A: C asks B,
		// B finds A is a root, and both B and C cache true.
		boolean visibleTillRoot = isVisibleTillRoot((MDFObject) parent);
		_visibleTillRootCache.put(mdfRefObject, visibleTillRoot);
		return visibleTillRoot;
	}

	private static String getParentUuidOfInvisibleArtifact(String uuid, IMDFModelBridge<?, ?, ?> mdfModelBridge) {
        // Authority management is disabled while the guard is open, so the lookup can see the
        // unreadable object; the try-with-resources closes the guard on every path.
        try (MDFAutoCloseable guard = ((IInternalMDFOutermostPackage) mdfModelBridge.getGenericExtend())
                .execWithAuthorityManagementDisabled()) {
			MDFObject invisArtifact = mdfModelBridge.getGenericExtend().getElementByUUID(uuid);
			if (invisArtifact == null) {
				return null;
			}
			MDFObject parent = (MDFObject) invisArtifact.refImmediateComposite();
			// Returns null when the object is not found or has no composite parent.
			return parent == null ? null : parent.getUUID();
        } catch (Throwable e) {
			// Any throwable, checked or not, is rethrown unwrapped through sneakyThrow.
			throw sneakyThrow(e);
        }
	}

	private void fillObjectInfo(IBinaryWriter out, MDFObject changedMDFObject, int changedFlag, int objectStatusFlags) throws IOException {
		boolean tagAsRecreatedLocally = false;
		int statusFlagsToSet = objectStatusFlags;
		
		// Only a subclass can supply an environment, so by default no extra flag is set.
		final ConvertEnvironment convertEnvironment = getConvertEnvironment();
		if (convertEnvironment != null && !changedMDFObject.refIsNewObject()) {
			tagAsRecreatedLocally = convertEnvironment.isTagAsRecreatedLocally();
			// Flag 8192 is added only for objects that are not new and only when the environment
			// requests it.
			if (tagAsRecreatedLocally) {
				statusFlagsToSet = ObjectStatusFlagsUtil.setFlags(objectStatusFlags, 8192);
			}
		}

		// The four -1 values are fixed arguments passed for every object.
		out.fillObjectInfo(
				changedMDFObject.mdfGetQualifiedType(),
				changedMDFObject.mdfGenXmiId(),
				changedMDFObject.mdfGetUUID(), 
				changedFlag, 
				-1L,
				-1,
				-1,
				-1,
				statusFlagsToSet);
	}

	/**
	 * Without lock consideration every non-null object is written; with it, existing objects must
	 * be locked themselves, and new ones need a locked ancestor reached through new parents.
	 */
	private static boolean needToWrite(MDFObject mdfObj, boolean considerLockStatus) {
		if (mdfObj == null) {
			return false;
		}
		if (considerLockStatus) {
			if (mdfObj.refIsNewObject()) {
				return belongToLockedEndParent(mdfObj);
			}
			return ((GMDObject)mdfObj).isLocked();
		}
		return true;
	}
	
	/**
	 * Climbs only while parents are new and stops at the first non-new parent. New C under new B
	 * under locked A gives true; new C under unlocked existing B gives false; a new object without
	 * a parent gives false.
	 */
	private static boolean belongToLockedEndParent(MDFObject mdfObj) {
		MDFObject parent = (MDFObject)mdfObj.refImmediateComposite();
		if (parent == null) {
			return false;
		}
		if (((GMDObject)parent).isLocked()) {
			return true;
		}
		if (parent.refIsNewObject()) {
			return belongToLockedEndParent(parent);
		}
		return false;
	}
	
	private void fillAttributeInfo(final MDFObject mdf, final IBinaryWriter out) throws Exception
	{
		final MDFOutermostPackage outermostPackage = (MDFOutermostPackage) mdf.mdfGetOutermostPackage();
		((IInternalMDFOutermostPackage) outermostPackage).runAuthorityManagementDisabled(new ICallable<Void, Exception>() {
			@Override
			public Void call() throws Exception
			{
				final Map<String, String> attributes = new HashMap<String, String>();
				mdf.mdfGetAttributes(attributes);
				// For PV etc. inferred identity addiotinal data is added to the attributes.
				final ConvertEnvironment convertEnvironment = MDFDeltaModelConvertBinaryTransformation.this.getConvertEnvironment();
				final String pvSuccNumberForInferredIdentity = convertEnvironment != null ? convertEnvironment.getPvSuccNumberForInferredIdentity() : null;
				final String xmiid = mdf.getXMIID();
				// The extra attribute needs three things: a successor number from the environment,
				// an XMIID that is not a new-object ID, and an MDFFile2 object. With XMIID "X" and
				// number "3", the value is "X:3".
				if (pvSuccNumberForInferredIdentity != null && !MDFObjectUtil.isNewObject(xmiid) && mdf instanceof MDFFile2)
				{
					attributes.put("inferredIdentity", xmiid + ":" + pvSuccNumberForInferredIdentity);
				}

				for (Entry<String,String> entry : attributes.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					// Null and empty attribute values are not written, so readers cannot tell them
					// apart from absent attributes.
					if (value != null && !value.isEmpty())
					{
						out.writeAttribute(key, value);
					}
				}
				return null;
			}
		});
	}
	
	/**
	 * Gets the conversion environment; none by default.
	 */
	protected ConvertEnvironment getConvertEnvironment() {
		// Subclasses override this to tag recreated objects and to add inferred identity
		// attributes.
		return null;
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics are erased, so the cast does not check anything, and the original throwable
		// propagates without being declared or wrapped. The RuntimeException return type lets
		// callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
