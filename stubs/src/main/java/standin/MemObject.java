// Stand-in repository: one object of the in-memory repository (features, composite and plain links, UUID, XMI id, container, status flags).
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.reflect.CompositionCycleException;
import javax.jmi.reflect.OutOfBoundsException;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFContainerChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFObjectFlagChange;
import aquintos.core.mm.container.MDFRelationChange;
import aquintos.core.mm.container.MDFRootDeleteChange;
import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.ICloneEnvironment;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GIllegalReuseException;
import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.IPersistable;
import com.elredor.generalStore.model.MDFDuplicateXMIIDException;
import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObjectWrapper;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.ext.event.MDFFeatureEvent;
import ru.novosoft.mdf.ext.event.MDFFeatureListener;
import ru.novosoft.mdf.impl.CloneEnvironment;
import ru.novosoft.mdf.impl.MDFInternalReference;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import standin.Meta.MetaAttribute;
import standin.Meta.MetaClass;
import standin.Meta.MetaEnd;
import standin.Meta.MetaReference;

import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.mdf.nodsl.modeling.internal.autolock.IAutoLockable;

/**
 * An object of a {@link MemRepository}. The callers never see this class itself but its face: a
 * {@link java.lang.reflect.Proxy} implementing the Java interfaces of the object's metaclass and its supertypes
 * (bound by the builder or generated) and every interface of this class, forwarding to this object (see
 * {@link #of(Object)}). Getters and setters declared by a bound interface are answered from the features.
 * <p>
 * Links are kept per association end at both objects, so both ends of every association (composite or not) stay
 * consistent; an object has at most one composite parent. The UUID is a real composed UUID computed from the
 * object's container (revision and branch of the container type; "~v" for container roots). The status flags are
 * stored in one bit set, see the {@code FLAG_} constants.
 * <p>
 * The deltas registered at the repository are told of each change (see {@link MemRepository#notifyDeltas}): creation,
 * deletion (and of a root), set attribute values (also UUID and XMI id, not the internal setters), each end of a
 * linked or unlinked relation, status flags and a new container instance.
 */
public class MemObject implements InternalMDFObject, GMDObject, IPersistable, IAutoLockable {
	public static final int FLAG_NEW = 1;
	public static final int FLAG_CHANGED = 2;
	public static final int FLAG_REMOVED = 4;
	public static final int FLAG_READ_ONLY = 8;
	public static final int FLAG_CHECKED_OUT_IN_DB = 16;
	/** The bit the project names when it asks the undo to consider the checkout state (32). */
	public static final int FLAG_CHECKED_OUT = 32;
	public static final int FLAG_LOCKED = 64;
	public static final int FLAG_SHARED_LOCKED = 128;
	public static final int FLAG_NEWEST_REVISION = 256;
	public static final int FLAG_IN_SCOPE = 512;
	public static final int FLAG_IN_SCOPE_BOUNDARY = 1024;
	public static final int FLAG_OUT_OF_SCOPE_NAVIGABLE = 2048;
	public static final int FLAG_DISABLED_CHECK_ACCESS = 4096;
	/** The bit the project sets for objects recreated locally (8192). */
	public static final int FLAG_RECREATED_LOCALLY = 8192;
	public static final int FLAG_HIDDEN_CHILDREN_CHANGED = 16384;
	public static final int FLAG_NO_READ_ACCESS = 32768;
	public static final int FLAG_NO_WRITE_ACCESS = 65536;
	public static final int FLAG_CONTEXT_FREEZING_POINT = 131072;
	public static final int FLAG_SCHEDULED_FOR_REMOVE = 262144;
	public static final int FLAG_LOCKED_BY_OTHER_USER = 524288;
	/** The bit the project sets for objects that have reuses (1048576); computed, not stored. */
	public static final int FLAG_HAS_REUSE = 1048576;
	/** The bit the project sets for objects with an invisible reuse (2097152). */
	public static final int FLAG_INVISIBLE_REUSE = 2097152;
	public static final int FLAG_SHARED_LOCKED_BY_OTHER_USER = 4194304;

	/** Event types (getType and getEventType) of the feature events fired. */
	public static final int EVENT_REMOVED = 0;
	public static final int EVENT_CREATED = 1;
	public static final int EVENT_SET = 2;
	public static final int EVENT_ADDED = 5;
	public static final int EVENT_ITEM_REMOVED = 6;
	public static final int EVENT_ITEM_SET = 7;

	final MemRepository _repository;
	final MetaClass _metaClass;
	private final MDFObject _face;
	private String _uuid;
	private String _xmiId;
	final Map<String, Object> _attributes = new HashMap<>();
	/** Targets per association end: the end is the one typed by the targets (the far end). */
	final Map<MetaEnd, List<MemObject>> _links = new LinkedHashMap<>();
	/** The values of an end that holds proxies (placeholders of not loaded objects): its targets and proxies, in order. */
	private final Map<MetaEnd, List<Object>> _order = new HashMap<>();
	/** The change markers this object is marked with. */
	private final Set<String> _changeMarkers = new LinkedHashSet<>();
	MemObject _parent;
	/** The far end to the parent (the composite end), or null. */
	private MetaEnd _parentEnd;
	/** The container of a container root: its type, or an instance of a type once it is reused. */
	private MemContainer _ownContainer;
	private int _flags = FLAG_NEW | FLAG_CHECKED_OUT | FLAG_NEWEST_REVISION | FLAG_IN_SCOPE;
	private String _nameUniquenessSuffix;
	private final List<MDFFeatureListener> _listeners = new ArrayList<>();

	MemObject(MemRepository repository, MetaClass metaClass) {
		this(repository, metaClass, null);
	}

	/** uuid: the UUID the object is created with (null: a new composed UUID); the deltas are told of the creation. */
	MemObject(MemRepository repository, MetaClass metaClass, String uuid) {
		if (metaClass.isAbstract()) {
			throw new IllegalArgumentException("class " + metaClass.getName() + " is abstract");
		}
		_repository = repository;
		_metaClass = metaClass;
		_face = (MDFObject) Proxy.newProxyInstance(metaClass.getMetaModel().getInterfaceLoader(),
				repository.memClass(metaClass).faceInterfaces(), new Face(this));
		_uuid = uuid != null ? uuid : new ComposedUUID(null, UUIDFactory.createUUID(), true, null, null, -1).toString();
		_xmiId = repository.generateXmiId();
		repository.register(this);
		fire(new FeatureEvent(EVENT_CREATED, null, null, null, null));
		repository.notifyDeltas(_face, new MDFCreateChange<>(_face));
	}

	/** The object behind a face (or the object itself); null for anything else. */
	public static MemObject of(Object object) {
		if (object instanceof MemObject) {
			return (MemObject) object;
		}
		if (object != null && Proxy.isProxyClass(object.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(object);
			if (handler instanceof Face && ((Face) handler)._target instanceof MemObject) {
				return (MemObject) ((Face) handler)._target;
			}
		}
		return null;
	}

	private static MemObject require(Object object) {
		MemObject memObject = of(object);
		if (memObject == null) {
			throw new IllegalArgumentException("not an object of the in-memory repository: " + object);
		}
		return memObject;
	}

	/** The face the callers see. */
	public MDFObject face() {
		return _face;
	}

	public MetaClass getMetaClass() {
		return _metaClass;
	}

	// flags

	public boolean isFlag(int flag) {
		return (_flags & flag) != 0;
	}

	public void setFlag(int flag, boolean value) {
		int old = _flags;
		_flags = value ? _flags | flag : _flags & ~flag;
		if (_flags != old) {
			_repository.notifyDeltas(_face, new MDFObjectFlagChange<>(_face));
		}
	}

	public void setNew(boolean isNew) {
		setFlag(FLAG_NEW, isNew);
	}

	public void setReadOnlyArtifact(boolean readOnly) {
		setFlag(FLAG_READ_ONLY, readOnly);
	}

	/** The read access of the current user (counts while the rights management is active and not disabled). */
	public void setReadAccess(boolean readAccess) {
		setFlag(FLAG_NO_READ_ACCESS, !readAccess);
	}

	/** The write access of the current user (counts while the rights management is active and not disabled). */
	public void setWriteAccess(boolean writeAccess) {
		setFlag(FLAG_NO_WRITE_ACCESS, !writeAccess);
	}

	public void setLockedByOtherUser(boolean locked) {
		setFlag(FLAG_LOCKED_BY_OTHER_USER, locked);
	}

	public void setSharedLockedByOtherUser(boolean locked) {
		setFlag(FLAG_SHARED_LOCKED_BY_OTHER_USER, locked);
	}

	public void setHiddenChildrenChanged(boolean changed) {
		setFlag(FLAG_HIDDEN_CHILDREN_CHANGED, changed);
	}

	/** Marks this object as changed (or not) under the given change marker. */
	public void setMarkedAsChanged(String marker, boolean changed) {
		if (changed) {
			_changeMarkers.add(marker);
		} else {
			_changeMarkers.remove(marker);
		}
	}

	public void setScheduledForRemove(boolean scheduled) {
		setFlag(FLAG_SCHEDULED_FOR_REMOVE, scheduled);
	}

	// structure helpers

	/** The composite children, in the order of the child references and their values. */
	List<MemObject> children() {
		List<MemObject> children = new ArrayList<>();
		for (Map.Entry<MetaEnd, List<MemObject>> entry : _links.entrySet()) {
			if (entry.getKey().otherEnd().isComposite()) {
				children.addAll(entry.getValue());
			}
		}
		return children;
	}

	boolean isContainerRoot() {
		return _parent == null || _metaClass.isVersioned();
	}

	MemContainer container() {
		if (!isContainerRoot()) {
			return _parent.container();
		}
		if (_ownContainer == null) {
			_ownContainer = new MemContainer.Type(this, ComposedUUIDParser.extractVersionID(_uuid));
		}
		return _ownContainer;
	}

	private MemObject containerRoot() {
		MemObject root = this;
		while (!root.isContainerRoot()) {
			root = root._parent;
		}
		return root;
	}

	/**
	 * Recomputes the UUIDs of this object and of the objects of its container below it (a root takes the object UUID
	 * of its container type and gives its version id to the type).
	 */
	void refreshUUIDs() {
		MemContainer container = container();
		boolean root = isContainerRoot();
		String context = container instanceof MemContainer.Instance ? container.getUUID() : null;
		MemContainer.Type type = container.type();
		String uuid = new ComposedUUID(context, root ? type.mdfGetObjectUUID() : mdfGetTypeUUID(), root, type._revision,
				type._branch, root ? container.mdfGetLocalReuseSequence() : -1).toString();
		changeUUID(uuid);
		if (root) {
			type._uuid = ComposedUUIDParser.extractVersionID(uuid);
		}
		for (MemObject child : children()) {
			if (!child.isContainerRoot()) {
				child.refreshUUIDs();
			}
		}
	}

	void changeUUID(String uuid) {
		String old = _uuid;
		setUUIDValue(uuid);
		if (!uuid.equals(old)) {
			_repository.notifyDeltas(_face, new MDFAttributeChange<>(_face, "UUID", AttributeKindEnum.UUID_ATTRIBUTE, old, uuid));
		}
	}

	/** Sets the UUID without telling the deltas (an internal change). */
	private void setUUIDValue(String uuid) {
		Objects.requireNonNull(uuid, "uuid");
		String old = _uuid;
		_uuid = uuid;
		_repository.rekeyUUID(this, old);
	}

	private MetaAttribute attributeOrNull(String name) {
		MetaAttribute attribute = _metaClass.attribute(name);
		return attribute != null || name == null ? attribute : _metaClass.attribute(MetaModel.simpleName(name));
	}

	private MetaReference referenceOrNull(String name) {
		MetaReference reference = _metaClass.reference(name);
		return reference != null || name == null ? reference : _metaClass.reference(MetaModel.simpleName(name));
	}

	private MetaAttribute attribute(String name) {
		MetaAttribute attribute = attributeOrNull(name);
		if (attribute == null) {
			throw new IllegalArgumentException("class " + _metaClass.getName() + " has no attribute " + name);
		}
		return attribute;
	}

	private MetaReference reference(String name) {
		MetaReference reference = referenceOrNull(name);
		if (reference == null) {
			throw new IllegalArgumentException("class " + _metaClass.getName() + " has no reference " + name);
		}
		return reference;
	}

	List<MemObject> targets(MetaEnd end) {
		return _links.computeIfAbsent(end, e -> new ArrayList<>());
	}

	private static boolean isAncestorOrSelf(MemObject candidate, MemObject object) {
		for (MemObject current = object; current != null; current = current._parent) {
			if (current == candidate) {
				return true;
			}
		}
		return false;
	}

	/** Links the target at the far end (index -1: at the end); keeps both ends and the composite parent consistent. */
	boolean link(MetaEnd end, MemObject target, int index) {
		if (target._repository != _repository) {
			throw new IllegalArgumentException("the target belongs to another repository: " + target);
		}
		if (!target._metaClass.isSubtypeOf(end.getType())) {
			throw new IllegalArgumentException(target._metaClass.getName() + " is no " + end.getType().getName() + " for role "
					+ end.getName());
		}
		if (isFlag(FLAG_REMOVED) || target.isFlag(FLAG_REMOVED)) {
			throw new IllegalStateException("cannot link removed objects");
		}
		List<MemObject> mine = targets(end);
		if (mine.contains(target)) {
			return false;
		}
		MetaEnd near = end.otherEnd();
		if (end.isComposite() && isAncestorOrSelf(this, target)) {
			throw new CompositionCycleException(target + " cannot be the composite parent of " + this);
		}
		if (near.isComposite() && isAncestorOrSelf(target, this)) {
			throw new CompositionCycleException(this + " cannot be the composite parent of " + target);
		}
		if (end.isComposite() && _parent != null) {
			unlink(_parentEnd, _parent);
		}
		if (near.isComposite() && target._parent != null) {
			target.unlink(target._parentEnd, target._parent);
		}
		if (end.getMultiplicity().getUpper() == 1 && !mine.isEmpty()) {
			unlink(end, mine.get(0));
		}
		List<MemObject> theirs = target.targets(near);
		if (near.getMultiplicity().getUpper() == 1 && !theirs.isEmpty()) {
			target.unlink(near, theirs.get(0));
		}
		checkUpper(end, mine.size());
		checkUpper(near, theirs.size());
		mine.add(index < 0 || index > mine.size() ? mine.size() : index, target);
		theirs.add(this);
		ordered(end, target);
		target.ordered(near, this);
		if (end.isComposite()) {
			_parent = target;
			_parentEnd = end;
			_ownContainer = _metaClass.isVersioned() ? _ownContainer : null;
			dropParentProxies(end);
			refreshUUIDs();
		} else if (near.isComposite()) {
			target._parent = this;
			target._parentEnd = near;
			target._ownContainer = target._metaClass.isVersioned() ? target._ownContainer : null;
			target.dropParentProxies(near);
			target.refreshUUIDs();
		}
		fireLinkChange(end, target, true);
		target.fireLinkChange(near, this, true);
		return true;
	}

	/** An object has one composite parent: a linked parent replaces the proxies held at the other ends to a parent. */
	private void dropParentProxies(MetaEnd parentEnd) {
		_order.keySet().removeIf(end -> end != parentEnd && end.isComposite());
	}

	private static void checkUpper(MetaEnd end, int size) {
		int upper = end.getMultiplicity().getUpper();
		if (upper != -1 && size >= upper) {
			throw new OutOfBoundsException("role " + end.getName() + " takes at most " + upper + " objects");
		}
	}

	/** Unlinks the target at the far end (and this object at the near end of the target). */
	boolean unlink(MetaEnd end, MemObject target) {
		if (!targets(end).remove(target)) {
			return false;
		}
		MetaEnd near = end.otherEnd();
		target.targets(near).remove(this);
		unordered(end, target);
		target.unordered(near, this);
		// like the repository, a detached object keeps its UUID until it is linked again
		if (end.isComposite() && _parent == target) {
			_parent = null;
			_parentEnd = null;
		} else if (near.isComposite() && target._parent == this) {
			target._parent = null;
			target._parentEnd = null;
		}
		fireLinkChange(end, target, false);
		target.fireLinkChange(near, this, false);
		return true;
	}

	private void fireLinkChange(MetaEnd end, MemObject target, boolean added) {
		int type = end.getMultiplicity().isMultiple() ? (added ? EVENT_ADDED : EVENT_ITEM_REMOVED) : EVENT_ITEM_SET;
		fire(new FeatureEvent(type, null, added ? target._face : null, added ? null : target._face, null));
		_repository.notifyDeltas(_face, new MDFRelationChange<>(_face, added ? null : target._face, added ? target._face : null));
	}

	private void fire(FeatureEvent event) {
		if (_repository.getEventPolicy() == MDFOutermostPackage.EVENT_POLICY.DISABLED) {
			return;
		}
		List<MDFFeatureListener> listeners = new ArrayList<>(_listeners);
		listeners.addAll(_repository.listeners());
		for (MDFFeatureListener listener : listeners) {
			if (!_repository.holdEvent(listener, event)) {
				deliver(listener, event);
			}
		}
	}

	static void deliver(MDFFeatureListener listener, FeatureEvent event) {
		if (event._type == EVENT_REMOVED) {
			listener.removed(event);
		} else if (event._type == EVENT_CREATED) {
			listener.created(event);
		} else {
			listener.propertyChanged(event);
		}
	}

	/** Deletes this object and its composite children; all links are removed. */
	void delete() {
		if (isFlag(FLAG_REMOVED)) {
			return;
		}
		boolean root = _parent == null;
		for (MemObject child : children()) {
			child.delete();
		}
		// flagged first: the unlinking below does not recompute the UUID of a removed object
		setFlag(FLAG_REMOVED, true);
		for (Map.Entry<MetaEnd, List<MemObject>> entry : new ArrayList<>(_links.entrySet())) {
			for (MemObject target : new ArrayList<>(entry.getValue())) {
				unlink(entry.getKey(), target);
			}
		}
		if (_ownContainer instanceof MemContainer.Instance) {
			leaveInstance();
		}
		_repository.unregister(this);
		fire(new FeatureEvent(EVENT_REMOVED, null, null, _face, _xmiId));
		_repository.notifyDeltas(_face, new MDFDeleteChange<>(_face, _uuid, _xmiId));
		if (root) {
			_repository.notifyDeltas(_face, new MDFRootDeleteChange<>(_face));
		}
	}

	// attribute values

	private Object getAttribute(MetaAttribute attribute) {
		if (attribute.getMultiplicity().isMultiple()) {
			return _attributes.computeIfAbsent(attribute.getName(), n -> new ArrayList<>());
		}
		if (_attributes.containsKey(attribute.getName())) {
			return _attributes.get(attribute.getName());
		}
		return initialValue(attribute);
	}

	private Object initialValue(MetaAttribute attribute) {
		return attribute.getInitialValue() == null ? null
				: _metaClass.getMetaModel().convert(attribute._type, attribute.getInitialValue(), false);
	}

	private void setAttribute(MetaAttribute attribute, Object value) {
		Object newValue = value;
		if (attribute.getMultiplicity().isMultiple()) {
			List<Object> values = new ArrayList<>();
			if (value != null) {
				if (!(value instanceof Collection)) {
					throw new IllegalArgumentException("attribute " + attribute.getName() + " takes a collection");
				}
				for (Object element : (Collection<?>) value) {
					checkValue(attribute, element);
					values.add(element);
				}
			}
			newValue = values;
		} else {
			checkValue(attribute, value);
			if (value instanceof ru.novosoft.mdf.impl.MDFRichText richText && richText.getOutermostPackage() == null) {
				richText.setOutermostPackage(_repository); // a rich text held by an attribute belongs to its repository
			}
		}
		Object before = getAttribute(attribute);
		Object old = _attributes.put(attribute.getName(), newValue);
		fire(new FeatureEvent(EVENT_SET, attribute.getAttributeKind(), newValue, old, null));
		if (!Objects.equals(before, newValue)) {
			_repository.notifyDeltas(_face,
					new MDFAttributeChange<>(_face, attribute.getName(), attribute.getAttributeKind(), before, newValue));
		}
	}

	private void checkValue(MetaAttribute attribute, Object value) {
		if (value == null) {
			return;
		}
		if (!attribute.getValueType().isInstance(value)) {
			throw new IllegalArgumentException("attribute " + attribute.getName() + " takes " + attribute.getValueType().getSimpleName()
					+ " values, not " + value.getClass().getSimpleName());
		}
		if (attribute._type instanceof Meta.MetaEnumeration && !((Meta.MetaEnumeration) attribute._type)._labels.contains(value.toString())) {
			throw new IllegalArgumentException("'" + value + "' is no label of " + attribute._type.getName());
		}
	}

	/**
	 * Converts the string form to the attribute's type and sets it (a multi-valued attribute gets one more value); a
	 * rich text's string form is converted by the repository's rich-text creator (else read as a MemRichText).
	 */
	void setAttributeFromString(String attributeName, String value, boolean iso8601) {
		MetaAttribute attribute = attribute(attributeName);
		Object converted = value == null || !ru.novosoft.mdf.impl.MDFRichText.class.equals(attribute.getValueType())
				? _metaClass.getMetaModel().convert(attribute._type, value, iso8601)
				: _repository.getMDFRichTextCreator() != null ? _repository.getMDFRichTextCreator().convertExpressionToRichText(value)
						: MemRichText.fromExpression(value);
		if (attribute.getMultiplicity().isMultiple()) {
			List<Object> values = new ArrayList<>((Collection<?>) getAttribute(attribute));
			values.add(converted);
			setAttribute(attribute, values);
		} else {
			setAttribute(attribute, converted);
		}
	}

	private Object getReferenceValue(MetaReference reference) {
		MetaEnd end = reference.getReferencedEnd();
		if (end.getMultiplicity().isMultiple()) {
			return new RefList(end);
		}
		List<Object> order = _order.get(end);
		if (order != null) {
			return order.isEmpty() ? null : face(order.get(0));
		}
		List<MemObject> targets = targets(end);
		return targets.isEmpty() ? null : targets.get(0)._face;
	}

	private static Object face(Object value) {
		return value instanceof MemObject ? ((MemObject) value)._face : value;
	}

	/** The values of the end with its proxies, made from the targets on first use. */
	private List<Object> order(MetaEnd end) {
		return _order.computeIfAbsent(end, e -> new ArrayList<>(targets(e)));
	}

	/**
	 * A newly linked target: the last value of a to-many end, or the value at the place of its proxy (same XMI id: the
	 * object is loaded now); the only value (instead of a proxy) of a to-1 end.
	 */
	private void ordered(MetaEnd end, MemObject target) {
		List<Object> order = _order.get(end);
		if (order != null && end.getMultiplicity().getUpper() == 1) {
			_order.remove(end);
		} else if (order != null && !order.contains(target)) {
			for (int i = 0; i < order.size(); i++) {
				if (order.get(i) instanceof AbstractMDFObjectProxy
						&& ((AbstractMDFObjectProxy) order.get(i)).getXmiid().equals(target._xmiId)) {
					order.set(i, target);
					List<MemObject> targets = targets(end);
					targets.clear();
					order.stream().filter(MemObject.class::isInstance).map(MemObject.class::cast).forEach(targets::add);
					if (order.stream().noneMatch(AbstractMDFObjectProxy.class::isInstance)) {
						_order.remove(end);
					}
					return;
				}
			}
			order.add(target);
		}
	}

	/** Takes an unlinked target or a proxy out; the order is dropped once no proxy is left. */
	private void unordered(MetaEnd end, Object value) {
		List<Object> order = _order.get(end);
		if (order != null) {
			order.remove(value);
			if (order.stream().noneMatch(AbstractMDFObjectProxy.class::isInstance)) {
				_order.remove(end);
			}
		}
	}

	private void setReferenceValue(MetaReference reference, Object value) {
		MetaEnd end = reference.getReferencedEnd();
		if (end.getMultiplicity().isMultiple()) {
			List<MemObject> wanted = new ArrayList<>();
			if (value != null) {
				if (!(value instanceof Collection)) {
					throw new IllegalArgumentException("reference " + reference.getName() + " takes a collection");
				}
				for (Object element : (Collection<?>) value) {
					wanted.add(require(element));
				}
			}
			for (MemObject target : new ArrayList<>(targets(end))) {
				if (!wanted.contains(target)) {
					unlink(end, target);
				}
			}
			for (MemObject target : wanted) {
				link(end, target, -1);
			}
			// the order of the given collection
			List<MemObject> targets = targets(end);
			targets.clear();
			for (MemObject target : wanted) {
				if (!targets.contains(target)) {
					targets.add(target);
				}
			}
			_order.remove(end);
		} else if (value == null || value instanceof AbstractMDFObjectProxy) {
			for (MemObject target : new ArrayList<>(targets(end))) {
				unlink(end, target);
			}
			_order.remove(end);
			if (value != null) {
				order(end).add(value);
			}
		} else {
			link(end, require(value), -1);
		}
	}

	/**
	 * The live list of a multi-valued reference: adding and removing links and unlinks both ends. It also takes proxies
	 * (placeholders of not loaded objects), which are kept at their place in this end only.
	 */
	private final class RefList extends AbstractList<Object> {
		private final MetaEnd _end;

		RefList(MetaEnd end) {
			_end = end;
		}

		@Override
		public Object get(int index) {
			List<Object> order = _order.get(_end);
			return order != null ? face(order.get(index)) : targets(_end).get(index)._face;
		}

		@Override
		public int size() {
			List<Object> order = _order.get(_end);
			return order != null ? order.size() : targets(_end).size();
		}

		@Override
		public boolean add(Object object) {
			boolean added;
			if (object instanceof AbstractMDFObjectProxy) {
				added = order(_end).add(object);
			} else {
				added = link(_end, require(object), -1);
			}
			modCount++;
			return added;
		}

		@Override
		public void add(int index, Object object) {
			if (index < 0 || index > size()) {
				throw new OutOfBoundsException("index " + index + " is out of the bounds of role " + _end.getName());
			}
			List<Object> order = _order.get(_end);
			if (object instanceof AbstractMDFObjectProxy) {
				order(_end).add(index, object);
			} else if (order == null) {
				link(_end, require(object), index);
			} else {
				MemObject target = require(object);
				int targetIndex = (int) order.subList(0, index).stream().filter(MemObject.class::isInstance).count();
				link(_end, target, targetIndex);
				order.remove(target);
				order.add(index, target);
			}
			modCount++;
		}

		@Override
		public Object remove(int index) {
			List<Object> order = _order.get(_end);
			Object value = order != null ? order.get(index) : targets(_end).get(index);
			if (value instanceof MemObject) {
				unlink(_end, (MemObject) value);
			} else {
				unordered(_end, value);
			}
			modCount++;
			return face(value);
		}

		@Override
		public Object set(int index, Object object) {
			Object old = remove(index);
			add(index, object);
			return old;
		}
	}

	// reference iteration

	private Set<MDFReferenceIteratorKind> kindsOf(MetaReference reference) {
		MetaEnd far = reference.getReferencedEnd();
		MetaEnd near = far.otherEnd();
		Set<MDFReferenceIteratorKind> kinds = EnumSet.of(MDFReferenceIteratorKind.ALL);
		if (far.isComposite()) {
			kinds.add(MDFReferenceIteratorKind.COMPOSITE_PARENT);
		}
		if (near.isComposite()) {
			kinds.add(MDFReferenceIteratorKind.COMPOSITE_CHILDREN);
		}
		if (far.hasTag(MDFTag.TYPE_OF)) {
			kinds.add(MDFReferenceIteratorKind.TYPE_OF);
		}
		if (near.hasTag(MDFTag.TYPE_OF)) {
			kinds.add(MDFReferenceIteratorKind.INSTANCE_OF);
		}
		if (kinds.size() == 1) {
			kinds.add(MDFReferenceIteratorKind.ALL_ASSOCIATIONS);
		}
		return kinds;
	}

	private List<MetaReference> referencesOf(Set<MDFReferenceIteratorKind> kinds) {
		List<MetaReference> result = new ArrayList<>();
		for (MetaReference reference : _metaClass.getAllReferences().values()) {
			if (!targets(reference.getReferencedEnd()).isEmpty() && !Collections.disjoint(kindsOf(reference), kinds)) {
				result.add(reference);
			}
		}
		return result;
	}

	private List<MDFObject> faces(List<MemObject> objects) {
		List<MDFObject> faces = new ArrayList<>(objects.size());
		for (MemObject object : objects) {
			faces.add(object._face);
		}
		return faces;
	}

	/** One relation of this object with its current targets. */
	private final class Reference implements MDFReference {
		private final MetaReference _reference;
		private final List<MDFObject> _targets;

		Reference(MetaReference reference) {
			_reference = reference;
			_targets = Collections.unmodifiableList(faces(targets(reference.getReferencedEnd())));
		}

		@Override
		public MDFObject getSource() {
			return _face;
		}

		@Override
		public Object getTarget() {
			return _reference.getReferencedEnd().getMultiplicity().isMultiple() ? _targets : _targets.get(0);
		}

		@Override
		public String getRoleName() {
			return _reference.getName();
		}

		@Override
		public String getRoleNameFullyQualified() {
			return getRelationInfo().getQualifiedName();
		}

		@Override
		public String getOppositeRoleName() {
			return _reference.getExposedEnd().getName();
		}

		@Override
		public MDFRelationInfo getRelationInfo() {
			return _repository.memClass(_metaClass).relationInfo(_reference.getName());
		}

		@Override
		public Iterator<MDFObject> iterator() {
			return _targets.iterator();
		}

		@Override
		public String toString() {
			return getRoleName() + " -> " + _targets;
		}
	}

	/** One relation of this object as seen by the internal reference iterator. */
	private final class InternalReference implements MDFInternalReference {
		private final Reference _reference;

		InternalReference(Reference reference) {
			_reference = reference;
		}

		@Override
		public MDFRelationInfo getRelationInfo() {
			return _reference.getRelationInfo();
		}

		@Override
		public Iterator<Object> iterator() {
			return new ArrayList<Object>(_reference._targets).iterator();
		}
	}

	/** A feature event; the stand-in fires them for creation, removal, attribute sets and link changes. */
	static final class FeatureEvent implements MDFFeatureEvent {
		final int _type;
		private final AttributeKind _attributeKind;
		private final Object _added;
		private final Object _removed;
		private final String _removedXmiId;

		FeatureEvent(int type, AttributeKind attributeKind, Object added, Object removed, String removedXmiId) {
			_type = type;
			_attributeKind = attributeKind;
			_added = added;
			_removed = removed;
			_removedXmiId = removedXmiId;
		}

		@Override
		public int getEventType() {
			return _type;
		}

		@Override
		public int getType() {
			return _type;
		}

		@Override
		public AttributeKind getAttributeKind() {
			return _attributeKind;
		}

		@Override
		public Object getAddedValue() {
			return _added;
		}

		@Override
		public Object getRemovedValue() {
			return _removed;
		}

		@Override
		public String getRemovedXMIID() {
			return _removedXmiId;
		}

		@Override
		public boolean isCausedByReload() {
			return false;
		}

		@Override
		public boolean isCausedByUnload() {
			return false;
		}
	}

	/** The wrapper of an object: equal for the same object. */
	private static final class Wrapper implements MDFObjectWrapper {
		private final MDFObject _artifact;

		Wrapper(MDFObject artifact) {
			_artifact = artifact;
		}

		@Override
		public RefObject getArtifact() {
			return _artifact;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Wrapper && ((Wrapper) obj)._artifact == _artifact;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(_artifact);
		}

		@Override
		public String toString() {
			return "Wrapper(" + _artifact + ")";
		}
	}

	/** Forwards the calls on a face to its target; other methods of bound interfaces go to the target's fallback. */
	static final class Face implements InvocationHandler {
		final Object _target;

		Face(Object target) {
			_target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return _target.toString();
				}
			}
			if (method.getDeclaringClass().isInstance(_target)) {
				try {
					return method.invoke(_target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			Object result = _target instanceof MemObject ? ((MemObject) _target).invokeOther(method, args)
					: ((MemClass) _target).invokeOther(method, args);
			if (result == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
				throw new IllegalStateException(method.getName() + " has no value");
			}
			return result;
		}
	}

	/**
	 * Getters (getX, isX, mdfGetX as of the repository's reuse units and integrations) and setters (setX) of a bound
	 * interface, answered from the features.
	 */
	private Object invokeOther(Method method, Object[] args) {
		String name = method.getName();
		int count = args == null ? 0 : args.length;
		String feature = null;
		if (count == 0 && name.startsWith("mdfGet") && name.length() > 6) {
			feature = decapitalize(name.substring(6));
		} else if (count == 0 && name.startsWith("get") && name.length() > 3) {
			feature = decapitalize(name.substring(3));
		} else if (count == 0 && name.startsWith("is") && name.length() > 2) {
			feature = decapitalize(name.substring(2));
		} else if (count == 1 && name.startsWith("set") && name.length() > 3) {
			feature = decapitalize(name.substring(3));
		}
		if (feature != null && (attributeOrNull(feature) != null || referenceOrNull(feature) != null)) {
			if (count == 0) {
				return mdfGetValue(feature);
			}
			mdfSetValue(feature, args[0]);
			return null;
		}
		throw new UnsupportedOperationException(method + " is not supported by the in-memory repository yet");
	}

	private static String decapitalize(String name) {
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	@Override
	public String toString() {
		String name = mdfGetName();
		return _metaClass.getName() + (name != null ? " '" + name + "'" : "") + " " + _uuid;
	}

	// RefObject

	@Override
	public RefObject refMetaObject() {
		return _metaClass;
	}

	@Override
	public MDFObject refImmediateComposite() {
		return _parent == null ? null : _parent._face;
	}

	@Override
	public Object refGetValue(String featureName) {
		// An unknown feature name throws IllegalArgumentException in this stub, unlike JMI's
		// RefFeatured, which throws InvalidNameException for a name that denotes no attribute or
		// reference.
		return mdfGetValue(featureName);
	}

	/** Refused (GIllegalModelAccessException) while access is checked and the object is not allowed to change. */
	@Override
	public void refDelete() {
		checkDeletable();
		delete();
	}

	/** The simple name of the metaclass, as GMetaModelUtilities keys its classes (getClassifiersName). */
	@Override
	public String refGetType() {
		return _metaClass.getName();
	}

	@Override
	public String refGetElementName() {
		return mdfGetName();
	}

	@Override
	public String refGetContainingRolenameFromParent() {
		return mdfGetImmediateCompositeAttribute();
	}

	@Override
	public boolean refHasRole(String roleName) {
		return referenceOrNull(roleName) != null;
	}

	@Override
	public String getUUID() {
		return _uuid;
	}

	@Override
	public String getXMIID() {
		return _xmiId;
	}

	@Override
	public boolean hasReadAccess() {
		return !_repository.isRightsEnforced() || !isFlag(FLAG_NO_READ_ACCESS);
	}

	@Override
	public boolean refIsRemoved() {
		return isFlag(FLAG_REMOVED);
	}

	@Override
	public boolean refIsNewObject() {
		return isFlag(FLAG_NEW);
	}

	@Override
	public boolean refIsLockedByAnyUser() {
		return isFlag(FLAG_LOCKED) || isFlag(FLAG_LOCKED_BY_OTHER_USER);
	}

	@Override
	public boolean refIsLockedByCurrentUser() {
		return isFlag(FLAG_LOCKED);
	}

	@Override
	public boolean refIsSharedLockedByCurrentUser() {
		return isFlag(FLAG_SHARED_LOCKED);
	}

	@Override
	public boolean refIsSharedLockedByOtherUser() {
		return isFlag(FLAG_SHARED_LOCKED_BY_OTHER_USER);
	}

	// MDFBaseObject, MDFFeatured

	@Override
	public MemRepository mdfGetOutermostPackage() {
		return _repository;
	}

	@Override
	public RefPackage refImmediatePackage() {
		return _repository.refPackage(_metaClass.getPackage());
	}

	@Override
	public String refNLSName() {
		return _metaClass.getNlsName();
	}

	@Override
	public Object mdfGetValue(String featureName) {
		MetaAttribute attribute = attributeOrNull(featureName);
		if (attribute != null) {
			return getAttribute(attribute);
		}
		return getReferenceValue(reference(featureName));
	}

	@Override
	public void mdfSetValue(String featureName, Object value) {
		MetaAttribute attribute = attributeOrNull(featureName);
		if (attribute != null) {
			setAttribute(attribute, value);
		} else {
			setReferenceValue(reference(featureName), value);
		}
	}

	@Override
	public Class<?> mdfGetFeatureType(String featureName) {
		return _repository.memClass(_metaClass).mdfGetFeatureType(featureName);
	}

	// ICheckoutable

	@Override
	public boolean isCheckedout() {
		return isFlag(FLAG_CHECKED_OUT);
	}

	@Override
	public String getObjectClass() {
		return _metaClass.getQualifiedName();
	}

	// MDFObject: identity

	@Override
	public void setUUID(String uuid) {
		changeUUID(uuid);
		setContainerTypeFrom(uuid);
	}

	/** A container root gives version id, revision and branch of its UUID to its container type. */
	private void setContainerTypeFrom(String uuid) {
		ComposedUUID composed = ComposedUUIDParser.parseComposedUUID(uuid);
		if (isContainerRoot()) {
			MemContainer.Type type = container().type();
			type._uuid = composed.getVersionID();
			type._revision = composed.getRevision();
			type._branch = composed.getBranchUUID();
		}
	}

	@Override
	public String mdfGetUUID() {
		return _uuid;
	}

	@Override
	public void mdfSetUUID(String uuid) {
		setUUID(uuid);
	}

	@Override
	public String mdfGenXmiId() {
		if (_xmiId == null) {
			mdfSetXmiId(_repository.generateXmiId());
		}
		return _xmiId;
	}

	@Override
	public void mdfSetXmiId(String xmiId) {
		String old = _xmiId;
		if (Objects.equals(old, xmiId)) {
			return;
		}
		MDFObject other = xmiId == null ? null : _repository.getElementByXmiId(xmiId);
		if (other != null && other != _face) {
			throw new MDFDuplicateXMIIDException("XMI id " + xmiId + " is used by " + other);
		}
		_xmiId = xmiId;
		_repository.rekeyXmiId(this, old);
		fire(new FeatureEvent(EVENT_SET, AttributeKindEnum.XMIID_ATTRIBUTE, xmiId, old, null));
		_repository.notifyDeltas(_face, new MDFAttributeChange<>(_face, "XMIID", AttributeKindEnum.XMIID_ATTRIBUTE, old, xmiId));
	}

	@Override
	public void setXMIID(String xmiId) {
		mdfSetXmiId(xmiId);
	}

	@Override
	public String mdfGetTypeUUID() {
		return ComposedUUIDParser.extractObjectUUID(_uuid);
	}

	@Override
	public String mdfGetVersionID() {
		return ComposedUUIDParser.extractVersionID(containerRoot()._uuid);
	}

	@Override
	public String mdfGetRevision() {
		return container().type()._revision;
	}

	@Override
	public String mdfGetBranch() {
		return container().type()._branch;
	}

	@Override
	public String mdfGetBranchDisplayName() {
		String branch = mdfGetBranch();
		return branch == null ? null : _repository.getBranchName(branch);
	}

	/** Moves the container type (with all its reuses) to the incremented revision and the branch (null: kept). */
	@Override
	public void mdfMorphToRevisionBranch(IRevisionIncrementor revisionIncrementor, String branchId, boolean initial, boolean flag) {
		MemContainer.Type type = container().type();
		type._revision = revisionIncrementor == null ? type._revision : revisionIncrementor.incrementRevision(type._revision);
		if (branchId != null) {
			type._branch = branchId;
		}
		containerRoot().refreshUUIDs();
		type.refreshUUIDs();
	}

	/**
	 * A checkout morph: only the reuse of this object moves to the new revision or branch. Its container instance leaves
	 * a type it shares with other reuses (these stay on the old version) for the type of the new version: an existing
	 * one with that version id, or one of its own.
	 */
	@Override
	public void mdfMorphToRevisionBranch(IRevisionIncrementor revisionIncrementor, String branchId, boolean initial, boolean flag,
			MDFMorphPurposeEnum purpose) {
		MemObject root = containerRoot();
		if (purpose == null || initial || !(root._ownContainer instanceof MemContainer.Instance)) {
			mdfMorphToRevisionBranch(revisionIncrementor, branchId, initial, flag);
			return;
		}
		MemContainer.Instance instance = (MemContainer.Instance) root._ownContainer;
		MemContainer.Type type = instance.type();
		if (type.mdfGetInstances().size() > 1) {
			MemContainer.Type own = new MemContainer.Type(root, type._uuid);
			own._revision = type._revision;
			own._branch = type._branch;
			type.mdfRemoveInstance(instance);
			own.mdfAddInstance(instance);
			_repository.addReusableContainer(own);
			type = own;
		}
		mdfMorphToRevisionBranch(revisionIncrementor, branchId, initial, flag);
		for (MContainerType<?> existing : new ArrayList<>(_repository.getReusableContainer())) {
			if (existing != type && existing.getUUID().equals(type.getUUID())) {
				type.mdfRemoveInstance(instance);
				existing.mdfAddInstance(instance);
				if (type.mdfGetInstances().isEmpty()) {
					_repository.removeReusableContainer(type);
				}
				root.refreshUUIDs();
				break;
			}
		}
	}

	// MDFObject: meta information

	@Override
	@SuppressWarnings("unchecked")
	public MDFClass<?> mdfGetClass() {
		return (MDFClass<?>) _repository.memClass(_metaClass).face();
	}

	@Override
	public RefClass refGetClass() {
		return (RefClass) _repository.memClass(_metaClass).face();
	}

	@Override
	public Class<? extends MDFObject> mdfGetInterfaceClass() {
		return _metaClass.getInstanceInterface();
	}

	@Override
	public String mdfGetQualifiedType() {
		return _metaClass.getQualifiedName();
	}

	@Override
	public String mdfGetName() {
		String attribute = _metaClass.getNameAttribute();
		Object name = attribute == null ? null : getAttribute(_metaClass.attribute(attribute));
		return name == null ? null : name.toString();
	}

	@Override
	public String mdfGetFeatureOfNameAttribute() {
		return _metaClass.getNameAttribute();
	}

	@Override
	public String mdfGetContextName() {
		String attribute = _metaClass.getContextNameAttribute();
		Object name = attribute == null ? null : getAttribute(_metaClass.attribute(attribute));
		return name == null ? null : name.toString();
	}

	@Override
	public String mdfGetFeatureOfContextNameAttribute() {
		return _metaClass.getContextNameAttribute();
	}

	@Override
	public String mdfGetNameUniquenessSuffix() {
		return _nameUniquenessSuffix;
	}

	@Override
	public void setNameUniquenessSuffix(String suffix) {
		_nameUniquenessSuffix = suffix;
	}

	@Override
	public Class<?> mdfGetFeatureElementType(String featureName) {
		return _repository.memClass(_metaClass).featureElementType(featureName);
	}

	@Override
	public AttributeKind mdfGetAttributeKind(String attributeName) {
		// a role is stored with the version of the object
		if (attributeOrNull(attributeName) == null && referenceOrNull(attributeName) != null) {
			return AttributeKindEnum.VERSION_ATTRIBUTE;
		}
		return attribute(attributeName).getAttributeKind();
	}

	@Override
	public Object mdfGetInitialValue(String attributeName) {
		return initialValue(attribute(attributeName));
	}

	@Override
	public boolean mdfCanValueBeNotSet(String attributeName) {
		return attribute(attributeName).getMultiplicity().getLower() == 0;
	}

	@Override
	public Set<String> mdfGetTypeOfRelationNames() {
		Set<String> names = new LinkedHashSet<>();
		for (MetaReference reference : _metaClass.getAllReferences().values()) {
			if (reference.getReferencedEnd().hasTag(MDFTag.TYPE_OF)) {
				names.add(reference.getName());
			}
		}
		return names;
	}

	@Override
	public Set<String> mdfGetOppositeTypeOfRelationNames() {
		Set<String> names = new LinkedHashSet<>();
		for (MetaReference reference : _metaClass.getAllReferences().values()) {
			if (reference.getExposedEnd().hasTag(MDFTag.TYPE_OF)) {
				names.add(reference.getName());
			}
		}
		return names;
	}

	// MDFObject: values and structure

	@Override
	public Object refGetAttributeValue(String attributeName) {
		return getAttribute(attribute(attributeName));
	}

	@Override
	public void refSetValue(String featureName, Object value) {
		// As with refGetValue, an unknown feature name throws IllegalArgumentException here,
		// unlike JMI's InvalidNameException.
		mdfSetValue(featureName, value);
	}

	@Override
	public void refAddToReference(String referenceName, Object value) {
		MetaEnd end = reference(referenceName).getReferencedEnd();
		link(end, require(value), -1);
	}

	@Override
	public void mdfGetAttributes(Map<String, String> attributes) {
		for (MetaAttribute attribute : _metaClass.getAllAttributes().values()) {
			Object value = getAttribute(attribute);
			if (value != null && !(value instanceof Collection && ((Collection<?>) value).isEmpty())) {
				attributes.put(attribute.getName(), MetaModel.toString(value));
			}
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void mdfGetReferences(Map references) {
		for (MetaReference reference : _metaClass.getAllReferences().values()) {
			List<MemObject> targets = targets(reference.getReferencedEnd());
			if (!targets.isEmpty()) {
				references.put(reference.getName(), reference.getReferencedEnd().getMultiplicity().isMultiple()
						? Collections.unmodifiableList(faces(targets)) : targets.get(0)._face);
			}
		}
	}

	@Override
	public Iterator<MDFReference> mdfCreateReferenceIterator(MDFReferenceIteratorKind kind) {
		return mdfCreateReferenceIterator(EnumSet.of(kind));
	}

	@Override
	public Iterator<MDFReference> mdfCreateReferenceIterator(MDFReferenceIteratorKind kind, boolean flag) {
		return mdfCreateReferenceIterator(EnumSet.of(kind));
	}

	@Override
	public Iterator<MDFReference> mdfCreateReferenceIterator(EnumSet<MDFReferenceIteratorKind> kinds) {
		List<MDFReference> references = new ArrayList<>();
		for (MetaReference reference : referencesOf(kinds)) {
			references.add(new Reference(reference));
		}
		return references.iterator();
	}

	@Override
	public Iterator<MDFReference> mdfCreateReferenceIterator(EnumSet<MDFReferenceIteratorKind> kinds, boolean flag) {
		return mdfCreateReferenceIterator(kinds);
	}

	@Override
	public Set<MDFObject> mdfGetElementContents() {
		return new LinkedHashSet<>(faces(children()));
	}

	@Override
	public boolean mdfHasChildren(String roleName) {
		return !targets(reference(roleName).getReferencedEnd()).isEmpty();
	}

	@Override
	public boolean mdfContainsInvisbleElementContents() {
		return children().stream().anyMatch(child -> !child.hasReadAccess());
	}

	@Override
	public Stream<MDFObject> subtree() {
		return Stream.concat(Stream.of(_face), children().stream().flatMap(MemObject::subtree));
	}

	@Override
	public String mdfGetImmediateCompositeAttribute() {
		return _parentEnd == null ? null : _parentEnd.otherEnd().getName();
	}

	@Override
	public MDFRelationInfo mdfGetImmediateCompositeRelationInfo() {
		// seen from this object: its own role towards the composite parent (the callers set the parent by its name)
		String role = _parentEnd == null ? null : _parentEnd.getName();
		if (role == null || _metaClass.reference(role) == null) {
			return null;
		}
		return _repository.memClass(_metaClass).relationInfo(role);
	}

	@Override
	public boolean mdfIsModelRoot() {
		return _parent == null && !isFlag(FLAG_REMOVED);
	}

	// MDFObject: container and reuse

	@Override
	public MContainer<? extends MDFObject> mdfGetMDFContainer() {
		return container();
	}

	@Override
	public boolean mdfIsMDFContainerRoot() {
		return isContainerRoot();
	}

	@Override
	public boolean mdfIsPossibleMDFContainerRoot() {
		return _metaClass.isVersioned();
	}

	@Override
	public MDFObject getVersionedArtifact() {
		return containerRoot()._face;
	}

	/**
	 * Another object with the same object (type) UUID; when both are in container instances, these must be instances of
	 * the same container type (objects released from reuses keep their object UUIDs).
	 */
	@Override
	public boolean isReuseOf(MDFObject other) {
		MemObject object = of(other);
		if (object == null || object == this || !mdfGetTypeUUID().equals(object.mdfGetTypeUUID())) {
			return false;
		}
		MemContainer container = container();
		MemContainer otherContainer = object.container();
		return !(container instanceof MemContainer.Instance && otherContainer instanceof MemContainer.Instance)
				|| container.type() == otherContainer.type();
	}

	@Override
	public void checkForReuseInHierarchy(MDFObject child) {
		for (MemObject current = this; current != null; current = current._parent) {
			if (current._face == child || current.isReuseOf(child)) {
				throw new GIllegalReuseException(child + " is (a reuse of) " + current + " on the path to the root");
			}
		}
	}

	@Override
	public Collection<MDFReuseUnit> mdfGetCoreOfReuseUnits() {
		List<MDFReuseUnit> units = new ArrayList<>();
		for (MDFObject object : _repository.getUUID2MDFObject().values()) {
			if (object instanceof MDFReuseUnit && ((MDFReuseUnit) object).mdfGetReuseUnitCore().contains(_face)) {
				units.add((MDFReuseUnit) object);
			}
		}
		return units;
	}

	@Override
	public Collection<MDFReuseUnit> mdfGetBoundaryOfReuseUnits() {
		List<MDFReuseUnit> units = new ArrayList<>();
		for (MDFObject object : _repository.getUUID2MDFObject().values()) {
			if (object instanceof MDFReuseUnit && ((MDFReuseUnit) object).mdfGetReuseUnitBoundary().contains(_face)) {
				units.add((MDFReuseUnit) object);
			}
		}
		return units;
	}

	@Override
	public boolean mdfIsContextFreezingPoint() {
		return isFlag(FLAG_CONTEXT_FREEZING_POINT);
	}

	@Override
	public void mdfSetContextFreezingPoint(boolean contextFreezingPoint) {
		setFlag(FLAG_CONTEXT_FREEZING_POINT, contextFreezingPoint);
	}

	/** A context freezing point freezes the values of its context (configuration) attributes. */
	@Override
	public boolean mdfIsContextFreezingPointAttribute(String attributeName) {
		return mdfIsContextFreezingPoint() && mdfGetAttributeKind(attributeName) == AttributeKindEnum.CONFIGURATION_ATTRIBUTE;
	}

	@Override
	public MDFObjectWrapper wrap() {
		return new Wrapper(_face);
	}

	/** Clones this object as the clone environment tells, see {@link MemCloner}. */
	@Override
	public ICloneResult mdfClone(ICloneEnvironment cloneEnvironment) {
		return MemCloner.cloneObject(this, cloneEnvironment);
	}

	// MDFObject: states

	@Override
	public boolean mdfIsRemoved() {
		return isFlag(FLAG_REMOVED);
	}

	@Override
	public void setCheckoutStatus(boolean checkedOut) {
		setFlag(FLAG_CHECKED_OUT, checkedOut);
	}

	/** IAutoLockable: an object whose content is changed without a checkout (e.g. a child added) gets the checked-out state. */
	@Override
	public void addMissingCheckOutState() {
		setFlag(FLAG_CHECKED_OUT, true);
	}

	@Override
	public boolean mdfIsCheckedOut() {
		return isFlag(FLAG_CHECKED_OUT);
	}

	@Override
	public boolean mdfIsCheckedOutInDB() {
		return isFlag(FLAG_CHECKED_OUT_IN_DB);
	}

	@Override
	public boolean mdfIsMarkedAsChanged(String marker) {
		return _changeMarkers.contains(marker);
	}

	/** Not removed, no read-only artifact, write access, and checked out. */
	@Override
	public boolean refIsAllowedToChange() {
		return !isFlag(FLAG_REMOVED) && !isFlag(FLAG_READ_ONLY) && hasWriteAccess() && isFlag(FLAG_CHECKED_OUT);
	}

	@Override
	public boolean mdfIsReadOnlyArtifact() {
		return isFlag(FLAG_READ_ONLY);
	}

	@Override
	public boolean hasWriteAccess() {
		return !_repository.isRightsEnforced() || !isFlag(FLAG_NO_WRITE_ACCESS);
	}

	@Override
	public boolean hasWriteAccess(String attributeName) {
		// a role is written with the write access of the object
		MetaAttribute attribute = attributeOrNull(attributeName);
		return hasWriteAccess() && (attribute == null ? reference(attributeName) != null : attribute.isChangeable());
	}

	@Override
	public boolean mdfIsInScope() {
		return isFlag(FLAG_IN_SCOPE);
	}

	@Override
	public boolean mdfIsOutOfScopeNavigable() {
		return isFlag(FLAG_OUT_OF_SCOPE_NAVIGABLE);
	}

	@Override
	public boolean mdfIsInScopeBoundary() {
		return isFlag(FLAG_IN_SCOPE_BOUNDARY);
	}

	@Override
	public boolean mdfIsNewestRevision() {
		return isFlag(FLAG_NEWEST_REVISION);
	}

	/** Refused like {@link #refDelete()}. */
	@Override
	public void mdfDeleteInContext() {
		checkDeletable();
		delete();
	}

	private void checkDeletable() {
		if (!isFlag(FLAG_REMOVED) && _repository.isCheckAccess() && !_repository.isExecWithIgnoreCheckInStatesAndLocks()
				&& !refIsAllowedToChange()) {
			throw new GIllegalModelAccessException("not allowed to delete " + this, _face);
		}
	}

	@Override
	public void addMDFFeatureListener(MDFFeatureListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	@Override
	public void removeMDFFeatureListener(MDFFeatureListener listener) {
		_listeners.remove(listener);
	}

	// InternalMDFObject

	@Override
	public void mdfInternalSetUUID(String uuid) {
		setUUIDValue(uuid);
		setContainerTypeFrom(uuid);
	}

	@Override
	public void mdfInternalSetXmiId(String xmiId) {
		String old = _xmiId;
		_xmiId = xmiId;
		_repository.rekeyXmiId(this, old);
	}

	@Override
	public void mdfUpdateUUIDForContainer() {
		refreshUUIDs();
	}

	/** Recomputes the UUIDs from the container; updateType: a container root gives its version id to its type. */
	@Override
	public void mdfUpdateUUIDForContainer(boolean updateType) {
		refreshUUIDs();
		if (updateType && isContainerRoot()) {
			container().type()._uuid = ComposedUUIDParser.extractVersionID(_uuid);
		}
	}

	/** Like {@link #mdfGetReferences(Map)}, with the proxies (not loaded targets) at their place among the values. */
	@Override
	public void mdfGetReferencesInternal(Map<String, Object> references) {
		for (MetaReference reference : _metaClass.getAllReferences().values()) {
			MetaEnd end = reference.getReferencedEnd();
			List<Object> values = _order.containsKey(end) ? _order.get(end) : new ArrayList<>(targets(end));
			if (!values.isEmpty()) {
				List<Object> faces = new ArrayList<>();
				values.forEach(value -> faces.add(face(value)));
				references.put(reference.getName(), end.getMultiplicity().isMultiple() ? Collections.unmodifiableList(faces) : faces.get(0));
			}
		}
	}

	@Override
	public Iterator<MDFInternalReference> mdfCreateInternalReferenceIterator(EnumSet<MDFReferenceIteratorKind> kinds) {
		List<MDFInternalReference> references = new ArrayList<>();
		for (MetaReference reference : referencesOf(kinds)) {
			references.add(new InternalReference(new Reference(reference)));
		}
		return references.iterator();
	}

	/** Clones the relations of all originals and clones of the environment, see {@link MemCloner}. */
	@Override
	public void cloneRelations(CloneEnvironment cloneEnvironment) {
		MemCloner.cloneRelations(cloneEnvironment);
	}

	/**
	 * Makes this container root the root of the given instance (null: of a new instance of its container type, with a
	 * new context UUID and local reuse sequence 0); type and instance are registered in the repository.
	 */
	@Override
	public void morphToInstance(MContainerInstance<?> containerInstance) {
		if (!isContainerRoot()) {
			throw new IllegalStateException(this + " is no container root");
		}
		MemContainer.Type type = container().type();
		MemContainer.Instance instance = containerInstance == null
				? new MemContainer.Instance(type, this, UUIDFactory.createUUID(), 0)
				: (MemContainer.Instance) containerInstance;
		instance._root = this;
		if (_ownContainer instanceof MemContainer.Instance && _ownContainer != instance) {
			leaveInstance();
		}
		_ownContainer = instance;
		instance.type().mdfAddInstance(instance);
		_repository.addReusableContainer(instance.type());
		_repository.addReusedContainer(instance);
		refreshUUIDs();
		_repository.notifyDeltas(_face, new MDFContainerChange<>(_face));
	}

	/** Takes the instance of this root out of its type and the repository. */
	private void leaveInstance() {
		MemContainer.Instance instance = (MemContainer.Instance) _ownContainer;
		instance.type().mdfRemoveInstance(instance);
		_repository.removeReusedContainer(instance);
	}

	/**
	 * A reuse of this object and the objects below it, linked at the given end of the parent (null: a root): copies
	 * with the same object UUIDs, attributes and flags; each container root below gets a new instance of its container
	 * type (the originals become instances first). The top reuse gets the next free local reuse sequence below the
	 * parent, the others keep the sequence of their original.
	 */
	MemObject reuse(MemObject parent, MetaEnd end) {
		if (!isContainerRoot() || !_metaClass.isVersioned()) {
			throw new IllegalArgumentException(this + " is no version object");
		}
		if (!(_ownContainer instanceof MemContainer.Instance)) {
			morphToInstance(null);
		}
		int lrs = 0;
		if (parent != null) {
			for (MContainer<?> sibling : parent.container().mdfGetChildContainer()) {
				if (sibling.mdfGetContainerType() == container().type()) {
					lrs = Math.max(lrs, sibling.mdfGetLocalReuseSequence() + 1);
				}
			}
		}
		return copyAsReuse(parent, end, lrs);
	}

	/** lrs: the local reuse sequence of a copied container root, -1: the one of its original. */
	private MemObject copyAsReuse(MemObject parent, MetaEnd end, int lrs) {
		boolean root = isContainerRoot();
		if (root && !(_ownContainer instanceof MemContainer.Instance)) {
			morphToInstance(null);
		}
		// created with the object UUID of this one: a root in a new instance of the container type, another object in a
		// context of its own until the link below gives the one of the parent's container
		String context = UUIDFactory.createUUID();
		String copyUUID = new ComposedUUID(context, mdfGetTypeUUID(), root, null, null, -1).toString();
		MemObject copy = this instanceof MemFile file ? file.reuseCopy(copyUUID) : new MemObject(_repository, _metaClass, copyUUID);
		copy._attributes.putAll(_attributes);
		copy._attributes.replaceAll((name, value) -> value instanceof List ? new ArrayList<>((List<?>) value) : value);
		copy._flags = _flags & ~FLAG_REMOVED;
		if (root) {
			MemContainer.Instance instance = new MemContainer.Instance(container().type(), copy, context,
					lrs < 0 ? container().mdfGetLocalReuseSequence() : lrs);
			copy._ownContainer = instance;
			container().type().mdfAddInstance(instance);
			_repository.addReusedContainer(instance);
		}
		if (parent != null) {
			parent.link(end, copy, -1);
		}
		copy.refreshUUIDs();
		for (MemObject child : children()) {
			child.copyAsReuse(copy, child._parentEnd.otherEnd(), -1);
		}
		return copy;
	}

	/**
	 * The containers of the stand-in follow the composite links (the argument is not stored): the non-root objects below
	 * get the UUIDs of the container they are in now.
	 */
	@Override
	public void updateMDFContainerOfRelatedObjects(MContainer<?> container) {
		for (MemObject child : children()) {
			if (!child.isContainerRoot()) {
				child.refreshUUIDs();
			}
		}
	}

	/** Takes this object out of its composite parent; it stays in the repository as a root. */
	@Override
	public void mdfDetach() {
		if (_parent != null) {
			unlink(_parentEnd, _parent);
		}
	}

	/**
	 * A container root takes the context with its container: the UUID of its container instance (it becomes the root
	 * of a new instance of its container type, with the local reuse sequence of its UUID), so the objects of the
	 * container take it too and keep it when linked. Another object only changes its UUID.
	 */
	@Override
	public void mdfChangeContextUUID(String contextUUID) {
		if (contextUUID != null && isContainerRoot()) {
			if (_ownContainer instanceof MemContainer.Instance) {
				_ownContainer.setUUID(contextUUID);
				refreshUUIDs();
			} else {
				setContainerTypeFrom(_uuid);
				morphToInstance(new MemContainer.Instance(container().type(), this, contextUUID,
						ComposedUUIDParser.extractLocalReuseSequence(_uuid)));
			}
			return;
		}
		ComposedUUID composed = ComposedUUIDParser.parseComposedUUID(_uuid);
		composed.setContextUUID(contextUUID);
		changeUUID(composed.toString());
	}

	/** The root of a container instance changes the sequence of its instance (kept when linked). */
	@Override
	public void mdfChangeLocalReuseSequence(int localReuseSequence) {
		if (isContainerRoot() && _ownContainer instanceof MemContainer.Instance) {
			((MemContainer.Instance) _ownContainer)._localReuseSequence = localReuseSequence;
		}
		ComposedUUID composed = ComposedUUIDParser.parseComposedUUID(_uuid);
		composed.setLocalReuseSequence(localReuseSequence);
		changeUUID(composed.toString());
	}

	// GMDObject

	@Override
	public int getObjectStatusFlags() {
		return hasReuse() ? _flags | FLAG_HAS_REUSE : _flags;
	}

	@Override
	public boolean isChanged() {
		return isFlag(FLAG_CHANGED);
	}

	@Override
	public void setChanged(boolean changed) {
		setFlag(FLAG_CHANGED, changed);
	}

	@Override
	public boolean isCheckedoutInDatabase() {
		return isFlag(FLAG_CHECKED_OUT_IN_DB);
	}

	@Override
	public void setDBCheckoutStatus(boolean checkedOutInDatabase) {
		setFlag(FLAG_CHECKED_OUT_IN_DB, checkedOutInDatabase);
	}

	/** The lock status the server reports: locked by any user (the current user's lock is what setLockStatus sets). */
	@Override
	public boolean isLocked() {
		return refIsLockedByAnyUser();
	}

	@Override
	public void setLockStatus(boolean locked) {
		setFlag(FLAG_LOCKED, locked);
	}

	@Override
	public boolean isSharedLocked() {
		return isFlag(FLAG_SHARED_LOCKED);
	}

	@Override
	public void setSharedLockStatus(boolean sharedLocked) {
		setFlag(FLAG_SHARED_LOCKED, sharedLocked);
	}

	@Override
	public boolean isNewestRevision() {
		return isFlag(FLAG_NEWEST_REVISION);
	}

	@Override
	public void setNewestRevisionStatus(boolean newestRevision) {
		setFlag(FLAG_NEWEST_REVISION, newestRevision);
	}

	@Override
	public boolean isRecreatedLocally() {
		return isFlag(FLAG_RECREATED_LOCALLY);
	}

	@Override
	public void setRecreatedLocallyStatus(boolean recreatedLocally) {
		setFlag(FLAG_RECREATED_LOCALLY, recreatedLocally);
	}

	@Override
	public boolean isInScope() {
		return isFlag(FLAG_IN_SCOPE);
	}

	@Override
	public void setInScope(boolean inScope) {
		setFlag(FLAG_IN_SCOPE, inScope);
	}

	@Override
	public boolean isInScopeBoundary() {
		return isFlag(FLAG_IN_SCOPE_BOUNDARY);
	}

	@Override
	public void setInScopeBoundary(boolean inScopeBoundary) {
		setFlag(FLAG_IN_SCOPE_BOUNDARY, inScopeBoundary);
	}

	@Override
	public boolean isOutOfScopeNavigable() {
		return isFlag(FLAG_OUT_OF_SCOPE_NAVIGABLE);
	}

	@Override
	public void setOutOfScopeNavigable(boolean outOfScopeNavigable) {
		setFlag(FLAG_OUT_OF_SCOPE_NAVIGABLE, outOfScopeNavigable);
	}

	/** Whether another object of the repository is a reuse of this one (see {@link #isReuseOf}). */
	@Override
	public boolean hasReuse() {
		for (MDFObject other : _repository.getReusesByUUID(_uuid)) {
			if (isReuseOf(other)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasInvisibleReuse() {
		return isFlag(FLAG_INVISIBLE_REUSE);
	}

	@Override
	public void setInvisibleReuse(boolean invisibleReuse) {
		setFlag(FLAG_INVISIBLE_REUSE, invisibleReuse);
	}

	@Override
	public boolean hasHiddenChildrenChanged() {
		return isFlag(FLAG_HIDDEN_CHILDREN_CHANGED);
	}

	@Override
	public void setDisabledCheckAccessStatus(boolean disabledCheckAccess) {
		setFlag(FLAG_DISABLED_CHECK_ACCESS, disabledCheckAccess);
	}

	// IPersistable

	@Override
	public boolean isScheduledForRemove() {
		return isFlag(FLAG_SCHEDULED_FOR_REMOVE);
	}
}
