// Stand-in repository: cloning in-memory objects (MDFObject.mdfClone and InternalMDFObject.cloneRelations) as a CloneEnvironment tells.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;

import aquintos.core.mm.container.MContainerType;
import aquintos.mdf.ICloneEnvironment;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;
import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock;

import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObject.ICloneResult;
import ru.novosoft.mdf.impl.CloneEnvironment;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import standin.Meta.MetaAttribute;
import standin.Meta.MetaEnd;

/**
 * The clone of the in-memory repository, driven by the fields of a {@link CloneEnvironment}:
 * <ul>
 * <li>{@link #cloneObject} makes the clone of an object in the destination repository (default: the object's own),
 * with its composite children ({@code _withChildren}) and its stored attribute values ({@code _withAttributes};
 * auto values, i.e. UUID and XMI id attributes, only with {@code _preserveAutoValues}; context attributes, i.e.
 * configuration attributes, of a reuse only with {@code _copyContextAttributes}), the XMI id of the original when
 * {@code _preserveXMIIDs} and the id is free there, and records original and clone in the environment's map. A copy
 * gets new object UUIDs; a reuse ({@code _preserveElementUUIDs}) keeps the object UUIDs, and each container root of
 * it becomes the root of a new container instance (a new context UUID) of the original's container type, unless the
 * destination is another repository and {@code _preserveContextUUID} is set: then the clones keep the whole UUIDs
 * of their originals. The clone of a file object gets the file data of its original and is recorded in the
 * environment's file map. With {@code _cloneRelations} the relations are cloned at the end.</li>
 * <li>{@link #cloneRelations} clones, for every original and clone of the environment, the plain (non-composite)
 * links of the original: a link to a cloned target links the clones; a link to a target outside the clones is an
 * external relation (recorded in {@code _allExternalRelations}). It is copied to the clone when the environment asks
 * for it ({@code _copyExternalRelations}; type-of relations with {@code _copyIsTypeOfRelations}; relations whose
 * target needs no lock, see {@link MDFAccessUtility#detectAllNecessaryLocks}, with
 * {@code _copyExternalRelationsIfTargetNeedsNoLock}, and these are recorded in
 * {@code _relationsSetByTargetNeedNoLock}; obligatory ends with {@code _copyObligatoryRelations}) and it can be: the
 * target is in the clone's repository and its end towards the source takes many objects (else the clone would take
 * the target from the original). Otherwise it is an open association end, recorded in {@code _openAssociationMap}
 * when {@code _fillOpenAssociationsSet} is set. With {@code _onlyFillOpenAssociationSet} nothing is linked.</li>
 * </ul>
 */
final class MemCloner {

	private MemCloner() {
	}

	static ICloneResult cloneObject(MemObject original, ICloneEnvironment environment) {
		CloneEnvironment env = environment(environment);
		MemRepository destination = destination(original, env);
		MemObject existing = MemObject.of(env.getOriginalToClone().get(original.face()));
		if (existing != null) {
			return existing::face;
		}
		boolean keepUUIDs = env._preserveElementUUIDs && env._preserveContextUUID && destination != original._repository;
		Map<MemObject, String> uuids = new LinkedHashMap<>();
		MemObject clone = copyTree(original, env, destination, keepUUIDs, true, uuids);
		if (keepUUIDs) {
			MemSerializer.assignUUIDs(uuids);
		}
		if (env._cloneRelations) {
			cloneRelations(env);
		}
		return clone::face;
	}

	private static CloneEnvironment environment(ICloneEnvironment environment) {
		if (!(environment instanceof CloneEnvironment)) {
			throw new IllegalArgumentException("the in-memory repository clones with a CloneEnvironment, not with " + environment);
		}
		return (CloneEnvironment) environment;
	}

	private static MemRepository destination(MemObject original, CloneEnvironment env) {
		if (env._destinationOutermostPackage == null) {
			return original._repository;
		}
		if (!(env._destinationOutermostPackage instanceof MemRepository)
				|| ((MemRepository) env._destinationOutermostPackage).getMetaModel() != original._repository.getMetaModel()) {
			throw new IllegalArgumentException("cannot clone " + original + " into " + env._destinationOutermostPackage);
		}
		return (MemRepository) env._destinationOutermostPackage;
	}

	private static MemObject copyTree(MemObject original, CloneEnvironment env, MemRepository destination, boolean keepUUIDs,
			boolean top, Map<MemObject, String> uuids) {
		MemObject clone = original instanceof MemFile ? new MemFile(destination, original._metaClass)
				: new MemObject(destination, original._metaClass);
		env.getOriginalToClone().put(original.face(), clone.face());
		if (original instanceof MemFile) {
			((MemFile) original).copyFileDataTo((MemFile) clone);
			env.getOriginalFileToClone().put((MDFFile2) original.face(), (MDFFile2) clone.face());
		}
		if (env._withAttributes) {
			copyAttributes(original, clone, env);
		}
		if (env._preserveXMIIDs && destination.getElementByXmiId(original.getXMIID()) == null) {
			clone.mdfInternalSetXmiId(original.getXMIID());
		}
		if (keepUUIDs) {
			uuids.put(clone, original.getUUID());
		} else if (env._preserveElementUUIDs) {
			if (top || original.isContainerRoot()) {
				placeAsReuse(original, clone, top);
			} else {
				// a context of its own until the link below gives the one of the parent's container
				clone.changeUUID(new ComposedUUID(UUIDFactory.createUUID(), original.mdfGetTypeUUID(), false, null, null, -1).toString());
			}
		}
		if (env._withChildren) {
			for (Map.Entry<MetaEnd, List<MemObject>> entry : new ArrayList<>(original._links.entrySet())) {
				if (!entry.getKey().otherEnd().isComposite()) {
					continue;
				}
				for (MemObject child : new ArrayList<>(entry.getValue())) {
					MemObject childClone = MemObject.of(env.getOriginalToClone().get(child.face()));
					if (childClone == null) {
						childClone = copyTree(child, env, destination, keepUUIDs, false, uuids);
					}
					clone.link(entry.getKey(), childClone, -1);
				}
			}
		}
		return clone;
	}

	private static void copyAttributes(MemObject original, MemObject clone, CloneEnvironment env) {
		for (Map.Entry<String, Object> entry : original._attributes.entrySet()) {
			MetaAttribute attribute = original._metaClass.attribute(entry.getKey());
			AttributeKind kind = attribute == null ? null : attribute.getAttributeKind();
			boolean autoValue = kind == AttributeKindEnum.UUID_ATTRIBUTE || kind == AttributeKindEnum.XMIID_ATTRIBUTE;
			boolean contextAttribute = kind == AttributeKindEnum.CONFIGURATION_ATTRIBUTE
					|| kind == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE;
			if (autoValue && !env._preserveAutoValues || contextAttribute && env._preserveElementUUIDs && !env._copyContextAttributes) {
				continue;
			}
			Object value = entry.getValue();
			clone._attributes.put(entry.getKey(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
		}
	}

	/**
	 * Makes the (still parentless) clone the root of a new instance of the container type of its original; an original
	 * that is no container root, or one of another repository, gives the type of its version id in the clone's
	 * repository, made on first use.
	 */
	private static void placeAsReuse(MemObject original, MemObject clone, boolean top) {
		MemContainer.Type type = null;
		if (original.isContainerRoot() && original._repository == clone._repository) {
			type = original.container().type();
		} else {
			MemContainer.Type originalType = original.isContainerRoot() ? original.container().type() : null;
			String versionId = originalType != null ? originalType.getUUID()
					: new ComposedUUID(null, original.mdfGetTypeUUID(), true, null, null, -1).toString();
			MContainerType<?> known = clone._repository.getReusableContainerByUUID(versionId);
			if (known instanceof MemContainer.Type && !((MemContainer.Type) known)._root.mdfIsRemoved()) {
				type = (MemContainer.Type) known;
			} else {
				type = new MemContainer.Type(clone, versionId);
				if (originalType != null) {
					type._revision = originalType._revision;
					type._branch = originalType._branch;
				}
			}
		}
		int localReuseSequence = top ? 0 : original.container().mdfGetLocalReuseSequence();
		clone.morphToInstance(new MemContainer.Instance(type, clone, UUIDFactory.createUUID(), localReuseSequence));
	}

	static void cloneRelations(ICloneEnvironment environment) {
		CloneEnvironment env = environment(environment);
		for (Map.Entry<MDFObject, MDFObject> entry : new ArrayList<>(env.getOriginalToClone().entrySet())) {
			MemObject original = MemObject.of(entry.getKey());
			MemObject clone = MemObject.of(entry.getValue());
			if (original == null || clone == null || clone.mdfIsRemoved()) {
				continue;
			}
			for (Map.Entry<MetaEnd, List<MemObject>> links : new ArrayList<>(original._links.entrySet())) {
				MetaEnd end = links.getKey();
				if (end.isComposite() || end.otherEnd().isComposite() || original._metaClass.reference(end.getName()) == null) {
					continue;
				}
				for (MemObject target : new ArrayList<>(links.getValue())) {
					cloneLink(env, original, clone, end, target);
				}
			}
		}
	}

	private static void cloneLink(CloneEnvironment env, MemObject original, MemObject clone, MetaEnd end, MemObject target) {
		MemObject targetClone = MemObject.of(env.getOriginalToClone().get(target.face()));
		if (targetClone != null) {
			if (!env._onlyFillOpenAssociationSet) {
				clone.link(end, targetClone, -1);
			}
			return;
		}
		String role = end.getName();
		env._allExternalRelations.put(original.face(), role);
		MDFRelationInfo info = original._repository.memClass(original._metaClass).relationInfo(role);
		EnumSet<Lock> locks = MDFAccessUtility.detectAllNecessaryLocks(original.face(), target.face(), info, false);
		boolean targetNeedsNoLock = !locks.contains(Lock.TARGET) && !locks.contains(Lock.TARGET_SHARED);
		if (targetNeedsNoLock) {
			env._relationsSetByTargetNeedNoLock.computeIfAbsent(original.face(), o -> new LinkedHashSet<>()).add(role);
		}
		boolean wanted = env._copyExternalRelations || env._copyIsTypeOfRelations && info.isToTargetIsTypeOf()
				|| env._copyExternalRelationsIfTargetNeedsNoLock && targetNeedsNoLock
				|| env._copyObligatoryRelations && end.getMultiplicity().getLower() > 0;
		boolean possible = target._repository == clone._repository && info.isToSourceMultiple();
		if (wanted && possible) {
			if (!env._onlyFillOpenAssociationSet) {
				clone.link(end, target, -1);
			}
		} else if (env._fillOpenAssociationsSet) {
			env._openAssociationMap.computeIfAbsent(original.face(), o -> new LinkedHashSet<>()).add(role);
		}
	}
}
