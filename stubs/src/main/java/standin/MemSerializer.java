// Stand-in repository: the serialized form of an in-memory repository (writeModel / readModel of IInternalMDFOutermostPackage), a plain format of the stand-in's own.
package standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import aquintos.core.mm.container.MContainerType;
import aquintos.mmregistry.MetamodelIdentifier;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import ru.novosoft.mdf.ext.MDFObject;

import standin.Meta.MetaAssociation;
import standin.Meta.MetaClass;
import standin.Meta.MetaEnd;

import vi.mdf.nodsl.modeling.internal.serialization.DefaultSerializedModelInfoChecker;
import vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration;

/**
 * Writes and reads the objects of a {@link MemRepository} with Java serialization primitives. The stream holds: a
 * header (format id, metamodel name and version), the repository's rights-management-initially-enabled flag, branch
 * names and context UUID replacements, then per object its class, UUID, XMI id, status flags, name uniqueness suffix
 * and stored attribute values (values that are not serializable, i.e. rich texts, are left out), then per object
 * its links in order (per association end: targets as object numbers, or as XMI id for targets outside the stream).
 * <p>
 * Written are the artifacts to save of the configuration (all objects when none are given), without the objects
 * the current user cannot read while the visible objects filter is on and the objects below them. Reading creates
 * the objects, or, while the target repository is merging, takes the object with the same XMI id; links to targets
 * outside the stream are linked to the object with that XMI id in the target repository and dropped if there is
 * none (the in-memory repository holds no proxies); the UUIDs come back with the container instances of reuses
 * (see {@link #assignUUIDs}).
 */
final class MemSerializer {
	private static final String FORMAT = "standin.MemRepository/1";
	/** The status flags that are stored (HAS_REUSE is computed). */
	private static final int STORED_FLAGS = ~MemObject.FLAG_HAS_REUSE & ((MemObject.FLAG_SHARED_LOCKED_BY_OTHER_USER << 1) - 1);

	private MemSerializer() {
	}

	static void write(MemRepository repository, ObjectOutputStream out, SerializationConfiguration configuration)
			throws IOException {
		Set<MDFObject> toSave = configuration == null ? null : configuration.getArtifactsToSave();
		boolean visibleOnly = repository.is(MemRepository.State.VISIBLE_OBJECTS_FILTER);
		List<MemObject> objects = new ArrayList<>();
		for (MemObject object : repository.objects()) {
			if ((toSave == null || toSave.contains(object.face())) && !(visibleOnly && hasInvisibleAncestorOrSelf(object))) {
				objects.add(object);
			}
		}
		Map<MemObject, Integer> numbers = new LinkedHashMap<>();
		for (MemObject object : objects) {
			numbers.put(object, numbers.size());
		}

		out.writeUTF(FORMAT);
		out.writeUTF(repository.getMetaModel().getName());
		out.writeUTF(repository.getMetaModel().getVersion());
		out.writeBoolean(repository.isRightsManagementInitiallyEnabled());
		out.writeObject(new LinkedHashMap<>(repository.getBranchesUuid2NameMap()));
		Map<String, List<String>> replacements = new LinkedHashMap<>();
		for (String original : repository.getOriginalContextUUIDsHavingReplacements()) {
			replacements.put(original, new ArrayList<>(repository.getContextUUIDReplacements(original)));
		}
		out.writeObject(replacements);

		out.writeInt(objects.size());
		for (MemObject object : objects) {
			out.writeUTF(object._metaClass.getQualifiedName());
			out.writeUTF(object.getUUID());
			out.writeUTF(object.getXMIID());
			out.writeInt(object.getObjectStatusFlags() & STORED_FLAGS);
			out.writeObject(object.mdfGetNameUniquenessSuffix());
			Map<String, Object> attributes = new LinkedHashMap<>();
			for (Map.Entry<String, Object> entry : object._attributes.entrySet()) {
				Object value = entry.getValue() instanceof Collection ? new ArrayList<>((Collection<?>) entry.getValue())
						: entry.getValue();
				if (isSerializable(value)) {
					attributes.put(entry.getKey(), value);
				}
			}
			out.writeObject(attributes);
		}
		List<MetaAssociation> associations = repository.getMetaModel().getAssociations();
		for (MemObject object : objects) {
			List<Map.Entry<MetaEnd, List<MemObject>>> ends = new ArrayList<>();
			for (Map.Entry<MetaEnd, List<MemObject>> entry : object._links.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					ends.add(entry);
				}
			}
			out.writeInt(ends.size());
			for (Map.Entry<MetaEnd, List<MemObject>> entry : ends) {
				MetaEnd end = entry.getKey();
				out.writeInt(associations.indexOf(end.getAssociation()));
				out.writeBoolean(end.getAssociation().getEnd1() == end);
				out.writeInt(entry.getValue().size());
				for (MemObject target : entry.getValue()) {
					Integer number = numbers.get(target);
					out.writeInt(number == null ? -1 : number);
					if (number == null) {
						out.writeUTF(target.getXMIID());
					}
				}
			}
		}
		out.flush();
	}

	private static boolean hasInvisibleAncestorOrSelf(MemObject object) {
		for (MemObject current = object; current != null; current = current._parent) {
			if (!current.hasReadAccess()) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSerializable(Object value) {
		if (value instanceof Collection) {
			return ((Collection<?>) value).stream().allMatch(MemSerializer::isSerializable);
		}
		return value == null || value instanceof Serializable;
	}

	@SuppressWarnings("unchecked")
	static void read(MemRepository repository, ObjectInputStream in, DefaultSerializedModelInfoChecker modelInfoChecker)
			throws IOException, ClassNotFoundException, MDFIncorrectSerializationException {
		MetamodelIdentifier identifier = readHeader(in);
		String name = identifier.getId();
		String version = identifier.getVersion();
		MetaModel metaModel = repository.getMetaModel();
		if (!metaModel.getName().equals(name) || modelInfoChecker != null && !metaModel.getVersion().equals(version)) {
			throw new MDFIncorrectSerializationException(
					"the stream holds a model of " + name + " " + version + ", not of " + metaModel.getName() + " " + metaModel.getVersion());
		}
		readBody(repository, in);
	}

	/** Reads a stream written by {@link #write} into a new repository of the registered metamodel its header names. */
	static MemRepository readNew(ObjectInputStream in)
			throws IOException, ClassNotFoundException, MDFIncorrectSerializationException {
		MetamodelIdentifier identifier = readHeader(in);
		MetaModel metaModel = MetaModel.lookup(identifier);
		if (metaModel == null) {
			throw new MDFIncorrectSerializationException("no metamodel registered for " + identifier.getId() + " " + identifier.getVersion());
		}
		MemRepository repository = new MemRepository(metaModel);
		readBody(repository, in);
		return repository;
	}

	private static MetamodelIdentifier readHeader(ObjectInputStream in) throws IOException, MDFIncorrectSerializationException {
		if (!FORMAT.equals(in.readUTF())) {
			throw new MDFIncorrectSerializationException("not a model stream of the in-memory repository");
		}
		String name = in.readUTF();
		return new MetamodelIdentifier(name, in.readUTF());
	}

	@SuppressWarnings("unchecked")
	private static void readBody(MemRepository repository, ObjectInputStream in) throws IOException, ClassNotFoundException,
			MDFIncorrectSerializationException {
		MetaModel metaModel = repository.getMetaModel();
		repository.setRightsManagementInitiallyEnabled(in.readBoolean());
		repository.getBranchesUuid2NameMap().putAll((Map<String, String>) in.readObject());
		for (Map.Entry<String, List<String>> entry : ((Map<String, List<String>>) in.readObject()).entrySet()) {
			for (String replacement : entry.getValue()) {
				repository.addContextUUIDReplacementFor(entry.getKey(), replacement);
			}
		}

		int count = in.readInt();
		List<MemObject> objects = new ArrayList<>(count);
		List<String> uuids = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			String className = in.readUTF();
			String uuid = in.readUTF();
			String xmiId = in.readUTF();
			int flags = in.readInt();
			String suffix = (String) in.readObject();
			Map<String, Object> attributes = (Map<String, Object>) in.readObject();
			MetaClass metaClass = metaModel.getMetaClass(className);
			if (metaClass == null) {
				throw new MDFIncorrectSerializationException("unknown class " + className + " in " + metaModel);
			}
			MemObject object = MemObject.of(repository.getElementByXmiId(xmiId));
			if (object != null && (!repository.is(MemRepository.State.MERGING) || object._metaClass != metaClass)) {
				throw new MDFIncorrectSerializationException("XMI id " + xmiId + " is already used by " + object);
			}
			if (object == null) {
				object = new MemObject(repository, metaClass);
				object.mdfInternalSetXmiId(xmiId);
			}
			for (int flag = 1; flag <= MemObject.FLAG_SHARED_LOCKED_BY_OTHER_USER; flag <<= 1) {
				if ((flag & STORED_FLAGS) != 0) {
					object.setFlag(flag, (flags & flag) != 0);
				}
			}
			object.setNameUniquenessSuffix(suffix);
			object._attributes.putAll(attributes);
			objects.add(object);
			uuids.add(uuid);
		}
		List<MetaAssociation> associations = metaModel.getAssociations();
		Map<MemObject, Map<MetaEnd, List<MemObject>>> order = new LinkedHashMap<>();
		for (MemObject object : objects) {
			int ends = in.readInt();
			for (int e = 0; e < ends; e++) {
				MetaAssociation association = associations.get(in.readInt());
				MetaEnd end = in.readBoolean() ? association.getEnd1() : association.getEnd2();
				int targets = in.readInt();
				List<MemObject> wanted = new ArrayList<>(targets);
				for (int t = 0; t < targets; t++) {
					int number = in.readInt();
					MemObject target = number >= 0 ? objects.get(number) : MemObject.of(repository.getElementByXmiId(in.readUTF()));
					if (target != null) {
						wanted.add(target);
					}
				}
				order.computeIfAbsent(object, o -> new LinkedHashMap<>()).put(end, wanted);
			}
		}
		for (Map.Entry<MemObject, Map<MetaEnd, List<MemObject>>> entry : order.entrySet()) {
			for (Map.Entry<MetaEnd, List<MemObject>> links : entry.getValue().entrySet()) {
				for (MemObject target : links.getValue()) {
					entry.getKey().link(links.getKey(), target, -1);
				}
			}
		}
		// the order of the stream at both ends (targets linked before stay behind)
		for (Map.Entry<MemObject, Map<MetaEnd, List<MemObject>>> entry : order.entrySet()) {
			for (Map.Entry<MetaEnd, List<MemObject>> links : entry.getValue().entrySet()) {
				List<MemObject> targets = entry.getKey().targets(links.getKey());
				List<MemObject> others = new ArrayList<>(targets);
				others.removeAll(links.getValue());
				targets.clear();
				targets.addAll(links.getValue());
				targets.addAll(others);
			}
		}
		Map<MemObject, String> objectUUIDs = new LinkedHashMap<>();
		for (int i = 0; i < count; i++) {
			objectUUIDs.put(objects.get(i), uuids.get(i));
		}
		assignUUIDs(objectUUIDs);
	}

	/**
	 * Gives the objects their UUIDs: container roots without a context UUID give revision, branch and version id to
	 * their container types; container roots with a context UUID become roots of container instances (of the type of
	 * their version id: of a root given here, one known to the repository, or a new one); then the other objects.
	 */
	static void assignUUIDs(Map<MemObject, String> uuids) {
		Map<String, MemContainer.Type> types = new HashMap<>();
		for (Map.Entry<MemObject, String> entry : uuids.entrySet()) {
			if (entry.getKey().isContainerRoot() && ComposedUUIDParser.extractContextUUID(entry.getValue()) == null) {
				entry.getKey().setUUID(entry.getValue());
				types.put(ComposedUUIDParser.extractVersionID(entry.getValue()), entry.getKey().container().type());
			}
		}
		for (Map.Entry<MemObject, String> entry : uuids.entrySet()) {
			MemObject object = entry.getKey();
			if (object.isContainerRoot() && ComposedUUIDParser.extractContextUUID(entry.getValue()) != null) {
				ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(entry.getValue());
				String versionId = uuid.getVersionID();
				MemContainer.Type type = types.get(versionId);
				if (type == null) {
					MContainerType<?> known = object._repository.getReusableContainerByUUID(versionId);
					type = known instanceof MemContainer.Type ? (MemContainer.Type) known : null;
				}
				if (type == null) {
					type = new MemContainer.Type(object, versionId);
					type._revision = uuid.getRevision();
					type._branch = uuid.getBranchUUID();
					types.put(versionId, type);
				}
				object.morphToInstance(new MemContainer.Instance(type, object, uuid.getContextUUID(), uuid.getLocalReuseSequence()));
			}
		}
		for (Map.Entry<MemObject, String> entry : uuids.entrySet()) {
			if (!entry.getKey().isContainerRoot()) {
				entry.getKey().changeUUID(entry.getValue());
			}
		}
	}
}
