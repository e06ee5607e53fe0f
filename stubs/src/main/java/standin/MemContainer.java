// Stand-in repository: the reusable containers of in-memory objects (MContainerType for a version object's tree, MContainerInstance for a reuse).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * A container: the tree below a container root (a version object, or a root object), down to the next container
 * roots. Its contents are computed from the objects' composite links; the type keeps revision and branch, which go
 * into the UUIDs of its objects. A container type whose roots were placed several times (see
 * {@link MemRepository#reuse}) has one instance per place: each instance has its own root (a copy with the same object
 * UUID), its UUID is the context UUID of its objects.
 */
public abstract class MemContainer implements MContainer<MDFObject> {
	String _uuid;
	MemObject _root;

	MemContainer(MemObject root, String uuid) {
		_root = root;
		_uuid = uuid;
	}

	/** The type of this container (itself for a type). */
	abstract Type type();

	/** The root object of this container. */
	MemObject root() {
		return _root;
	}

	@Override
	public String getUUID() {
		return _uuid;
	}

	@Override
	public void setUUID(String uuid) {
		_uuid = uuid;
	}

	@Override
	public MDFObject mdfGetRoot() {
		return root() == null ? null : root().face();
	}

	@Override
	public MContainer<?> mdfGetParentContainer() {
		MemObject parent = root() == null ? null : root()._parent;
		return parent == null ? null : parent.container();
	}

	@Override
	public Collection<MContainer<?>> mdfGetChildContainer() {
		List<MContainer<?>> result = new ArrayList<>();
		if (root() != null) {
			collect(root(), null, result);
		}
		return result;
	}

	@Override
	public Collection<MDFObject> mdfGetContained() {
		List<MDFObject> result = new ArrayList<>();
		if (root() != null) {
			result.add(root().face());
			collect(root(), result, null);
		}
		return result;
	}

	/** Walks the children of an object down to the next container roots. */
	private static void collect(MemObject object, List<MDFObject> contained, List<MContainer<?>> childContainers) {
		for (MemObject child : object.children()) {
			if (child.isContainerRoot()) {
				if (childContainers != null) {
					childContainers.add(child.container());
				}
			} else {
				if (contained != null) {
					contained.add(child.face());
				}
				collect(child, contained, childContainers);
			}
		}
	}

	@Override
	public MDFObject mdfGetElementByTypeUUID(String typeUUID) {
		for (MDFObject contained : mdfGetContained()) {
			if (contained.mdfGetTypeUUID().equals(typeUUID)) {
				return contained;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + _uuid;
	}

	/** The container of a version object (or of a root object): its revision and branch. */
	public static final class Type extends MemContainer implements MContainerType<MDFObject> {
		String _revision;
		String _branch;
		private final List<MContainerInstance<MDFObject>> _instances = new ArrayList<>();

		Type(MemObject root, String uuid) {
			super(root, uuid);
		}

		@Override
		Type type() {
			return this;
		}

		/** The root it was made for while that is no instance root, else the root of its first instance. */
		@Override
		MemObject root() {
			if (_root != null && _root.container() != this && !_instances.isEmpty()) {
				return ((Instance) _instances.get(0))._root;
			}
			return _root;
		}

		/** Recomputes the UUIDs of the objects of this type and of its instances. */
		void refreshUUIDs() {
			if (_root != null && _root.container() == this) {
				_root.refreshUUIDs();
			}
			for (MContainerInstance<MDFObject> instance : _instances) {
				if (((Instance) instance)._root != null) {
					((Instance) instance)._root.refreshUUIDs();
				}
			}
		}

		@Override
		public MContainerType<MDFObject> mdfGetContainerType() {
			return this;
		}

		@Override
		public int mdfGetLocalReuseSequence() {
			return -1;
		}

		@Override
		public String mdfGetObjectUUID() {
			return ComposedUUIDParser.extractObjectUUID(_uuid);
		}

		@Override
		public Collection<MContainerInstance<MDFObject>> mdfGetInstances() {
			return Collections.unmodifiableList(_instances);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void mdfAddInstance(MContainerInstance<?> instance) {
			if (!_instances.contains(instance)) {
				_instances.add((MContainerInstance<MDFObject>) instance);
			}
			if (instance instanceof Instance) {
				((Instance) instance)._type = this;
			}
		}

		@Override
		public void mdfRemoveInstance(MContainerInstance<?> instance) {
			_instances.remove(instance);
		}

		@Override
		public String mdfGetBranch() {
			return _branch;
		}

		@Override
		public void mdfSetBranch(String branch) {
			_branch = branch;
		}

		@Override
		public String mdfGetRevision() {
			return _revision;
		}

		@Override
		public void mdfSetRevision(String revision) {
			_revision = revision;
		}

		/**
		 * Takes the UUID (its object UUID, revision and branch; kept as version id) and updates the UUIDs of the
		 * contained objects (and those of the instances if asked).
		 */
		@Override
		public void mdfUpdateUUIDForContainerType(String uuid, boolean updateInstances) {
			ComposedUUID composed = ComposedUUIDParser.parseComposedUUID(uuid);
			_revision = composed.getRevision();
			_branch = composed.getBranchUUID();
			_uuid = new ComposedUUID(null, composed.getObjectUUID(), true, _revision, _branch, -1).toString();
			if (updateInstances) {
				refreshUUIDs();
			} else if (_root != null && _root.container() == this) {
				_root.refreshUUIDs();
			}
		}

		/** A copy with the same root, UUID, revision and branch, without instances. */
		@Override
		public Type clone() {
			Type copy = new Type(_root, _uuid);
			copy._revision = _revision;
			copy._branch = _branch;
			return copy;
		}
	}

	/** A reuse of a container type in a context (the instance UUID is the context UUID of its objects). */
	public static final class Instance extends MemContainer implements MContainerInstance<MDFObject> {
		Type _type;
		int _localReuseSequence = -1;

		public Instance(Type type, MemObject root, String contextUUID, int localReuseSequence) {
			super(root, contextUUID);
			_type = type;
			_localReuseSequence = localReuseSequence;
		}

		@Override
		Type type() {
			return _type;
		}

		@Override
		public MContainerType<MDFObject> mdfGetContainerType() {
			return _type;
		}

		@Override
		public int mdfGetLocalReuseSequence() {
			return _localReuseSequence;
		}
	}
}
