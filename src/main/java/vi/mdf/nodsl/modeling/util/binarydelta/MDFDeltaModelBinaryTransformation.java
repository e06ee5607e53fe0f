package vi.mdf.nodsl.modeling.util.binarydelta;

import aquintos.deltamodel.IDeltamodelTransformation;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.io.IBinaryReader;
import aquintos.log.Log;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.RunStates;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * Converts a delta model into a binary model ({@link MDFDeltaModelConvertBinaryTransformation}) and back.
 * <p>
 * {@link #revert} replays a binary model in an outermost package, in the order it was written: removed objects are
 * deleted, changed UUIDs set, each written object is taken by its XMI id (else UUID) or created with its XMI id and
 * UUID and then holds exactly its written attributes and relations (targets by XMI id, else UUID, in the delta or the
 * package); then the branch names (variants) and context mappings are added and the implicitly checked-in objects
 * checked in. A relation target found nowhere stays out, or, with lazy loading enabled, becomes an object proxy
 * (only at type-of ends, if so told). The {@link IRevertEnvironmentCallback} set on the transformation sees the
 * {@link RevertEnvironment} before the replay and may change it, e.g. set an {@link IIgnoreAttributeProvider} whose
 * attribute is then not written.
 * <p>
 * {@link #analyseExternalRelations} answers the relations of a binary model whose target is neither in it nor in a
 * package.
 */
public class MDFDeltaModelBinaryTransformation extends MDFDeltaModelConvertBinaryTransformation {
	/**
	 * The plug-in id put in the error statuses.
	 */
	private static final String PLUGIN_ID = "vi.mdf.nodsl.modeling.legacy.util"; //$NON-NLS-1$

	/**
	 * Options of {@link MDFDeltaModelBinaryTransformation#revert}; the default: no lazy loading, containers synchronised,
	 * every attribute written.
	 */
	public static class RevertEnvironment {
		private boolean _enabledLazyLoading;
		private boolean _onlyPreserveTypeOfEnds;
		private boolean _syncContainerDisabled;
		private IIgnoreAttributeProvider _ignoreAttributeProvider;

		public static RevertEnvironment createDefaultRevertEnvironment() {
			return new RevertEnvironment();
		}

		/** Open relations become object proxies, and the replay runs with dynamic load. */
		public void setEnabledLazyLoading(boolean enabledLazyLoading) {
			_enabledLazyLoading = enabledLazyLoading;
		}

		/** With lazy loading, only open relations at type-of ends become proxies. */
		public void setOnlyPreserveTypeOfEnds(boolean onlyPreserveTypeOfEnds) {
			_onlyPreserveTypeOfEnds = onlyPreserveTypeOfEnds;
		}

		/** The replay runs with the container synchronisation of the destination disabled. */
		public void setSyncContainerDisabled(boolean syncContainerDisabled) {
			_syncContainerDisabled = syncContainerDisabled;
		}

		/** The attribute the provider names is neither written nor unset. */
		public void setIgnoreAttributeProvider(IIgnoreAttributeProvider ignoreAttributeProvider) {
			_ignoreAttributeProvider = ignoreAttributeProvider;
		}
	}

	private IRevertEnvironmentCallback _revertEnvironmentCallback;

	/** The callback gets the environment of each {@link #revert} before the replay. */
	public void setRevertEnvironmentCallback(IRevertEnvironmentCallback revertEnvironmentCallback) {
		_revertEnvironmentCallback = revertEnvironmentCallback;
	}

	/**
	 * Replays the binary model in the destination package.
	 *
	 * @param revertEnvironment null for the default environment
	 * @return OK, or an error status with the cause
	 */
	public IStatus revert(IProgressMonitor monitor, IBinaryModelWrapper binaryModelWrapper, MDFOutermostPackage destination,
			RevertEnvironment revertEnvironment) {
		// The callback sees the environment, or a fresh default one if null, before any option is
		// read, so its changes apply to this run.
		final RevertEnvironment environment = revertEnvironment != null ? revertEnvironment
				: RevertEnvironment.createDefaultRevertEnvironment();
		if (_revertEnvironmentCallback != null) {
			_revertEnvironmentCallback.callback(environment);
		}
		IProgressMonitor progress = monitor != null ? monitor : new NullProgressMonitor();
		progress.beginTask("Revert binary delta model", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		IBinaryReader in = null;
		try {
			// This final copy is what the lambda captures; in also holds it so the finally block
			// can finish the reader even when the replay throws.
			final IBinaryReader reader = binaryModelWrapper.createReader();
			in = reader;
			List<RunStates> states = new ArrayList<RunStates>();
			// Authority management is always off during the replay. Dynamic load is off too,
			// unless lazy loading is enabled.
			states.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
			if (!environment._enabledLazyLoading) {
				states.add(RunStates.DISABLED_DYNAMIC_LOAD);
			}
			IInternalMDFOutermostPackage internal = (IInternalMDFOutermostPackage) destination;
			// Java's try-with-resources skips closing a null resource, so without the option
			// nothing is opened. With it, the resource is closed when the replay ends, even on an
			// exception.
			try (MDFAutoCloseable syncDisabled = environment._syncContainerDisabled ? internal.execWithDisabledSyncContainers() : null) {
				return (IStatus) destination.runWithStates(() -> revertInternal(reader, destination, environment), states,
						Collections.emptyMap());
			}
		} catch (Exception e) {
			// Any exception, including an IOException of the reader, becomes an error status; the
			// reader is still finished.
			Log.logException("Error during revert of binary form", e);
			return new Status(IStatus.ERROR, PLUGIN_ID, "Error during revert of binary form", e); //$NON-NLS-1$
		} finally {
			finish(in);
			progress.done();
		}
	}

	private static IStatus revertInternal(IBinaryReader in, MDFOutermostPackage destination, RevertEnvironment environment)
			throws IOException {
		in.readStringsByteArray();
		// A binary model without a metamodel name is replayed into any package. A differing name
		// stops the run before anything changes.
		if (in.getMetaModelName() != null && !in.getMetaModelName().equals(destination.getMetaModelName())) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "The binary model of metamodel " + in.getMetaModelName() //$NON-NLS-1$
					+ " cannot be reverted into a package of " + destination.getMetaModelName()); //$NON-NLS-1$
		}
		// objects: xmiid -> object and its written UUID
		Map<String, MDFObject> written = new LinkedHashMap<String, MDFObject>();
		// The written UUIDs are kept apart because linking may change them; they are set again
		// after the relations.
		Map<MDFObject, String> writtenUuids = new HashMap<MDFObject, String>();
		// The first type comes from readNextType and each further one from getNextMarker; -1 ends
		// the object entries.
		for (int type = in.readNextType(); type != -1; type = in.getNextMarker()) {
			switch (type) {
				case -6:
					in.readRemovedMetaData();
					// The lookup goes by XMI id, then by UUID. An object not found is skipped, so
					// replaying the same removal twice changes nothing.
					MDFObject removed = find(destination, in.getObjectName(), in.getUuid());
					if (removed != null) {
						removed.refDelete();
					}
					break;
				case -9:
					in.readChangedUUID();
					// Applies only to an object found by its old UUID; otherwise the entry is
					// skipped.
					MDFObject changed = destination.getElementByUUID(in.getOldUuid());
					if (changed != null) {
						((InternalMDFObject) changed).mdfInternalSetUUID(in.getUuid());
					}
					break;
				case -7:
				case -8:
					in.readObjectInfo();
					MDFObject object = revertObject(in, destination, environment);
					// Keyed by XMI id in insertion order, so relations are applied in write order.
					// A repeated XMI id keeps its first position but maps to the later object.
					written.put(in.getObjectName(), object);
					writtenUuids.put(object, in.getUuid());
					break;
				default:
					// read-only and no-read-access entries are not replayed
					break;
			}
		}
		// relations: source -> relation name -> targets (objects or proxies) in the order written
		Map<MDFObject, Map<String, List<Object>>> relations = new HashMap<MDFObject, Map<String, List<Object>>>();
		// -2 starts a relation and a non-negative marker continues one; any other value ends the
		// relation section.
		for (int marker = in.readNextRelationBegin(); marker == -2 || marker >= 0; marker = in.readNextRelationBegin()) {
			if (marker == -2) {
				in.readNextRelation();
			} else {
				in.readNextRelationContinue(marker);
			}
			// Relations of sources not written in this model are skipped, so only written objects
			// get their relations replaced.
			MDFObject source = written.get(in.getSourceObject());
			if (source == null) {
				continue;
			}
			// The relation name gets a list even if no target is found below. revertRelations then
			// empties or unsets it instead of leaving it as it was.
			List<Object> targets = relations.computeIfAbsent(source, s -> new LinkedHashMap<String, List<Object>>())
					.computeIfAbsent(in.getRelationName(), r -> new ArrayList<Object>());
			// Targets are looked up only after every object entry is replayed, so a relation may
			// point to an object written later.
			Object target = find(destination, in.getRelationObject(), in.getRelationObjectUuid());
			if (target == null && environment._enabledLazyLoading
					&& (!environment._onlyPreserveTypeOfEnds || MDFObjectUtil.isTypeOfRole(source, in.getRelationName()))) {
				target = ((IInternalMDFOutermostPackage) destination).createMDFObjectProxy(in.getRelationObject());
			}
			if (target != null) {
				targets.add(target);
			}
		}
		// A written object with no relation entries gets an empty map, which clears all its
		// references.
		for (MDFObject source : written.values()) {
			revertRelations(source, relations.getOrDefault(source, Collections.emptyMap()));
		}
		// linking may recompute UUIDs from the containers: the written ones count
		for (Entry<MDFObject, String> entry : writtenUuids.entrySet()) {
			if (!entry.getValue().equals(entry.getKey().getUUID())) {
				((InternalMDFObject) entry.getKey()).mdfInternalSetUUID(entry.getValue());
			}
		}
		// The variants, context mappings and implicit check-ins below come from the sections read
		// here.
		in.readTrailingSections();
		for (Entry<String, String> variant : in.getVariants().entrySet()) {
			destination.addBranchUuid2Name(variant.getKey(), variant.getValue());
		}
		for (Entry<String, Set<String>> mapping : in.getContextMappings().entrySet()) {
			for (String replacement : mapping.getValue()) {
				destination.addContextUUIDReplacementFor(mapping.getKey(), replacement);
			}
		}
		// This comes after the written UUIDs are restored, because the lookup is by UUID. Unknown
		// UUIDs are skipped.
		for (String uuid : in.getImplicitCheckedInUuids()) {
			MDFObject checkedIn = destination.getElementByUUID(uuid);
			if (checkedIn != null) {
				checkedIn.setCheckoutStatus(false);
			}
		}
		return Status.OK_STATUS;
	}

	/** Takes or creates the object of the entry read last and gives it its XMI id, UUID and attributes. */
	private static MDFObject revertObject(IBinaryReader in, MDFOutermostPackage destination, RevertEnvironment environment)
			throws IOException {
		IMDFModelBridge<?, ?, ?> bridge = destination.getBridge();
		// An existing object found by XMI id or UUID is reused and overwritten; otherwise one is
		// created from the written class name.
		MDFObject object = find(destination, in.getObjectName(), in.getUuid());
		if (object == null) {
			object = bridge.createMDFObjectByName(in.getObjectClass());
		}
		if (!in.getObjectName().equals(object.getXMIID())) {
			object.mdfSetXmiId(in.getObjectName());
		}
		if (!in.getUuid().equals(object.getUUID())) {
			((InternalMDFObject) object).mdfInternalSetUUID(in.getUuid());
		}
		// Without a provider this is null; name.equals(null) is false, so no attribute is ignored.
		String ignored = environment._ignoreAttributeProvider != null
				? environment._ignoreAttributeProvider.getAttributeNameToIgnore() : null;
		Set<String> names = new HashSet<String>();
		while (in.readNextAttribute()) {
			String name = in.getAttName();
			names.add(name);
			// Every written name counts as written, even one that is no attribute of the class or
			// is ignored, so the loop below never unsets it.
			MDFFeatureInfo info = object.mdfGetClass().mdfGetFeatureInfoIfFeatureExists(name);
			if (!name.equals(ignored) && info instanceof MDFAttributeInfo) {
				String value = in.getAttValue();
				if (object.refGetValue(name) instanceof Collection) {
					// many values are written as "[a, b]"; the bridge adds one element a write
					object.mdfSetValue(name, null);
					// "[a, b]" gives "a" and "b", and "[]" (length 2) gives nothing. The split
					// limit -1 keeps empty parts, so "[a, ]" gives "a" and "".
					for (String element : value.length() > 2 ? value.substring(1, value.length() - 1).split(", ", -1) : new String[0]) {
						bridge.writeAttributeOnObject(name, element, object, (MDFAttributeInfo) info, false);
					}
				} else {
					bridge.writeAttributeOnObject(name, value, object, (MDFAttributeInfo) info, false);
				}
			}
		}
		// attributes without a written value have none
		Map<String, String> present = new HashMap<String, String>();
		// Any attribute with a value that was neither written nor ignored is unset, so the object
		// holds exactly its written attributes.
		object.mdfGetAttributes(present);
		for (String name : present.keySet()) {
			if (!names.contains(name) && !name.equals(ignored)) {
				object.mdfSetValue(name, null);
			}
		}
		return object;
	}

	/** Gives the object exactly the written relations. */
	@SuppressWarnings("unchecked")
	private static void revertRelations(MDFObject source, Map<String, List<Object>> relations) {
		Map<String, Object> present = new HashMap<String, Object>();
		source.mdfGetReferences(present);
		// References that the written relations do not name are unset.
		for (String name : present.keySet()) {
			if (!relations.containsKey(name)) {
				source.mdfSetValue(name, null);
			}
		}
		for (Entry<String, List<Object>> relation : relations.entrySet()) {
			String name = relation.getKey();
			List<Object> targets = relation.getValue();
			// Plain objects are set in one call and proxies appended to the live collection
			// afterwards, so in the result the objects come before the proxies.
			if (source.mdfGetClass().mdfGetRelationInfo(name).isToTargetMultiple()) {
				List<Object> objects = new ArrayList<Object>();
				List<Object> proxies = new ArrayList<Object>();
				for (Object target : targets) {
					(target instanceof MDFObject ? objects : proxies).add(target);
				}
				source.mdfSetValue(name, objects);
				((Collection<Object>) source.mdfGetValue(name)).addAll(proxies);
			} else {
				// For a single-valued relation the first target wins; an empty list unsets it.
				source.mdfSetValue(name, targets.isEmpty() ? null : targets.get(0));
			}
		}
	}

	/**
	 * @return the relations of the binary model whose target is neither in the binary model nor in the package (by
	 *         XMI id, else UUID); empty if the binary model cannot be read
	 */
	public Collection<IDeltamodelTransformation.OpenAssociationInfo> analyseExternalRelations(
			IBinaryModelWrapper binaryModelWrapper, IOutermostPackage<?> outermostPackage) {
		// Only an MDFOutermostPackage is accepted. Any other package throws a ClassCastException,
		// which the IOException handler below does not catch.
		MDFOutermostPackage outermost = (MDFOutermostPackage) outermostPackage;
		// Keeps the first of equal infos, in read order.
		Set<IDeltamodelTransformation.OpenAssociationInfo> result = new LinkedHashSet<IDeltamodelTransformation.OpenAssociationInfo>();
		IBinaryReader in = null;
		try {
			in = binaryModelWrapper.createReader();
			Map<String, String> typeByXmiid = new HashMap<String, String>();
			// The first pass only maps the XMI ids of the object entries to their classes, which
			// give the source types below.
			for (int type = in.readNextType(); type != -1; type = in.getNextMarker()) {
				if (type == -7 || type == -8) {
					in.readObjectInfo();
					typeByXmiid.put(in.getObjectName(), in.getObjectClass());
				}
			}
			for (int marker = in.readNextRelationBegin(); marker == -2 || marker >= 0; marker = in.readNextRelationBegin()) {
				if (marker == -2) {
					in.readNextRelation();
				} else {
					in.readNextRelationContinue(marker);
				}
				String target = in.getRelationObject();
				// A target counts as inside the binary model only by XMI id, but as inside the
				// package by XMI id or UUID.
				if (!typeByXmiid.containsKey(target) && find(outermost, target, in.getRelationObjectUuid()) == null) {
					String sourceType = typeByXmiid.get(in.getSourceObject());
					result.add(new IDeltamodelTransformation.OpenAssociationInfo(target,
							isTypeOfEnd(outermost, sourceType, in.getRelationName())));
				}
			}
		} catch (IOException e) {
			Log.logException("Error during analysis of binary form", e);
			// A read error discards what was found so far, so the caller gets an empty result.
			result.clear();
		} finally {
			finish(in);
		}
		return result;
	}

	private static boolean isTypeOfEnd(MDFOutermostPackage outermost, String sourceType, String relationName) {
		Class<? extends MDFObject> type = outermost.getBridge().getClassFromLocalName(sourceType);
		// A source type that no class matches makes the end not a type-of end.
		return type != null && outermost.getMetaObjectProxyFromInterface(type).mdfGetRelationInfo(relationName).isToTargetIsTypeOf();
	}

	private static MDFObject find(MDFOutermostPackage outermost, String xmiid, String uuid) {
		MDFObject object = outermost.getElementByXmiId(xmiid);
		return object != null ? object : outermost.getElementByUUID(uuid);
	}

	/**
	 * Errors while finishing are logged, not thrown, so they do not replace the status or result
	 * already computed.
	 */
	private static void finish(IBinaryReader in) {
		if (in != null) {
			try {
				in.finish();
			} catch (IOException e) {
				Log.logException("Error when closing binary form", e);
			}
		}
	}
}
