// Stand-in repository: the class proxy (MDFClass, RefClass) of one metaclass in one in-memory repository, with the feature infos computed from the metamodel.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.MDFMarkerAttributeInfo;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import standin.Meta.MetaAttribute;
import standin.Meta.MetaElement;
import standin.Meta.MetaEnd;
import standin.Meta.MetaClass;
import standin.Meta.MetaReference;

/**
 * The class proxy of a metaclass in a repository: all instances of the class (with or without subclasses), the
 * feature infos ({@link MDFAttributeInfo}, {@link MDFRelationInfo}) computed from the metamodel, and the creation of
 * instances. Like the objects, the callers see a face: a proxy implementing the class proxy interface of the
 * metaclass, {@link MDFClass} and {@link RefClass}.
 * <p>
 * Relation infos read these end tags besides {@link MDFTag}: {@value #TAG_REQUIRES_SHARED_LOCK},
 * {@value #TAG_IGNORE_LOCK_FOR_REMOVE} and {@value #TAG_IGNORE_ON_CLIENT_COMMIT} (the latter on an end or on the
 * association). An ordered end is order relevant.
 */
public final class MemClass implements MDFClass<MDFObject>, RefClass {
	public static final String TAG_REQUIRES_SHARED_LOCK = "requiresSharedLock";
	public static final String TAG_IGNORE_LOCK_FOR_REMOVE = "ignoreLockForRemove";
	public static final String TAG_IGNORE_ON_CLIENT_COMMIT = "ignoreOnClientCommit";

	private final MemRepository _repository;
	private final MetaClass _metaClass;
	private final Object _face;
	private final Class<?>[] _objectInterfaces;
	private final Map<String, MDFFeatureInfo> _infos = new LinkedHashMap<>();
	private final Map<String, Object> _values = new HashMap<>();
	private boolean _noWriteAccess;

	MemClass(MemRepository repository, MetaClass metaClass) {
		_repository = repository;
		_metaClass = metaClass;
		ClassLoader loader = metaClass.getMetaModel().getInterfaceLoader();
		Set<Class<?>> classInterfaces = new LinkedHashSet<>(List.of(metaClass.getClassClass(), MDFClass.class, RefClass.class));
		_face = Proxy.newProxyInstance(loader, classInterfaces.toArray(new Class<?>[0]), new MemObject.Face(this));
		Set<Class<?>> objectInterfaces = new LinkedHashSet<>();
		for (MetaClass type : metaClass.getAllTypes()) {
			objectInterfaces.add(type.getInstanceInterface());
		}
		objectInterfaces.addAll(Arrays.asList(MemObject.class.getInterfaces()));
		if (metaClass instanceof Meta.MetaFileClass) {
			objectInterfaces.addAll(Arrays.asList(MemFile.class.getInterfaces()));
		}
		_objectInterfaces = objectInterfaces.toArray(new Class<?>[0]);
		for (MetaAttribute attribute : metaClass.getAllAttributes().values()) {
			_infos.put(attribute.getName(), attribute.isMarker() ? new MarkerInfo(attribute) : new AttributeInfo(attribute));
		}
		for (MetaReference reference : metaClass.getAllReferences().values()) {
			_infos.putIfAbsent(reference.getName(), new RelationInfo(reference));
		}
	}

	/** The face the callers see. */
	public Object face() {
		return _face;
	}

	/** The class proxy behind a face (or the class proxy itself); null for anything else. */
	public static MemClass of(Object face) {
		if (face instanceof MemClass) {
			return (MemClass) face;
		}
		if (face != null && Proxy.isProxyClass(face.getClass()) && Proxy.getInvocationHandler(face) instanceof MemObject.Face
				&& ((MemObject.Face) Proxy.getInvocationHandler(face))._target instanceof MemClass) {
			return (MemClass) ((MemObject.Face) Proxy.getInvocationHandler(face))._target;
		}
		return null;
	}

	/** The write access of the current user to the instances of this class (counts while the rights are enforced). */
	public void setWriteAccess(boolean writeAccess) {
		_noWriteAccess = !writeAccess;
	}

	Class<?>[] faceInterfaces() {
		return _objectInterfaces;
	}

	public MetaClass getMetaClass() {
		return _metaClass;
	}

	/** Creates an instance of this class in the repository (a root until it is linked to a parent). */
	public MDFObject createInstance() {
		MemObject object = _metaClass instanceof Meta.MetaFileClass ? new MemFile(_repository, _metaClass)
				: new MemObject(_repository, _metaClass);
		object.setInScope(_repository.isNewObjectInScope());
		return object.face();
	}

	/** Methods of a bound class proxy interface: createX() creates an instance. */
	Object invokeOther(Method method, Object[] args) {
		// Only an argument-free createX() creates an instance. A JMI class proxy's createX(...)
		// with initial attribute values, and every other method, throws here, while JMI creates
		// the instance with those values.
		if (method.getName().startsWith("create") && (args == null || args.length == 0)
				&& method.getReturnType().isAssignableFrom(_metaClass.getInstanceInterface())) {
			return createInstance();
		}
		throw new UnsupportedOperationException(method + " is not supported by the in-memory repository yet");
	}

	private String simple(String featureName) {
		return _infos.containsKey(featureName) ? featureName : MetaModel.simpleName(featureName);
	}

	RelationInfo relationInfo(String roleName) {
		MDFFeatureInfo info = _infos.get(simple(roleName));
		if (!(info instanceof RelationInfo)) {
			throw new IllegalArgumentException("class " + _metaClass.getName() + " has no reference " + roleName);
		}
		return (RelationInfo) info;
	}

	/** The type of the values of the feature: its value type, or List/Collection for a multi-valued feature. */
	Class<?> featureType(String featureName) {
		MDFFeatureInfo info = mdfGetFeatureInfo(featureName);
		boolean multiple;
		boolean ordered;
		if (info instanceof AttributeInfo) {
			MetaAttribute attribute = ((AttributeInfo) info)._attribute;
			multiple = attribute.getMultiplicity().isMultiple();
			ordered = attribute.getMultiplicity().isOrdered();
		} else {
			MetaEnd end = ((RelationInfo) info)._target;
			multiple = end.getMultiplicity().isMultiple();
			ordered = end.getMultiplicity().isOrdered();
		}
		if (multiple) {
			return ordered ? List.class : Collection.class;
		}
		return info.getFeatureType();
	}

	/** The type of one value of the feature. */
	Class<?> featureElementType(String featureName) {
		return mdfGetFeatureInfo(featureName).getFeatureType();
	}

	private List<MDFObject> instances(boolean withSubclasses) {
		List<MDFObject> result = new ArrayList<>();
		for (MemObject object : _repository.objects()) {
			if (withSubclasses ? object._metaClass.isSubtypeOf(_metaClass) : object._metaClass == _metaClass) {
				result.add(object.face());
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "class proxy " + _metaClass.getQualifiedName();
	}

	// MDFClass, RefClass

	@Override
	public Collection<MDFObject> refAllOfType() {
		return instances(true);
	}

	@Override
	public Collection<MDFObject> refAllOfClass() {
		return instances(false);
	}

	/** All objects are loaded in the in-memory repository. */
	@Override
	public Collection<MDFObject> refAllLoadedOfType() {
		return instances(true);
	}

	@Override
	public String mdfGetMofName() {
		return _metaClass.getName();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<MDFObject> mdfGetInstanceInterfaceClass() {
		return (Class<MDFObject>) (Class<?>) _metaClass.getInstanceInterface();
	}

	@Override
	public MDFFeatureInfo mdfGetFeatureInfo(String featureName) {
		MDFFeatureInfo info = mdfGetFeatureInfoIfFeatureExists(featureName);
		if (info == null) {
			throw new IllegalArgumentException("class " + _metaClass.getName() + " has no feature " + featureName);
		}
		return info;
	}

	@Override
	public MDFFeatureInfo mdfGetFeatureInfoIfFeatureExists(String featureName) {
		return featureName == null ? null : _infos.get(simple(featureName));
	}

	@Override
	public MDFAttributeInfo mdfGetAttributeInfo(String attributeName) {
		MDFFeatureInfo info = mdfGetFeatureInfoIfFeatureExists(attributeName);
		if (!(info instanceof MDFAttributeInfo)) {
			throw new IllegalArgumentException("class " + _metaClass.getName() + " has no attribute " + attributeName);
		}
		return (MDFAttributeInfo) info;
	}

	@Override
	public Collection<MDFAttributeInfo> mdfGetAttributeInfos() {
		List<MDFAttributeInfo> result = new ArrayList<>();
		for (MDFFeatureInfo info : _infos.values()) {
			if (info instanceof MDFAttributeInfo) {
				result.add((MDFAttributeInfo) info);
			}
		}
		return result;
	}

	@Override
	public MDFRelationInfo mdfGetRelationInfo(String roleName) {
		return relationInfo(roleName);
	}

	@Override
	public boolean mdfProhibitsFiles() {
		return _metaClass.isProhibitsFiles();
	}

	@Override
	public boolean isPropagateChangeToParent() {
		return _metaClass.isPropagateChangeToParent();
	}

	/** Without locks the changeability of the attribute and the user's write access to the class count. */
	@Override
	public boolean hasWriteAccessIfNothingLocked(String attributeName) {
		return ((AttributeInfo) mdfGetAttributeInfo(attributeName))._attribute.isChangeable()
				&& (!_repository.isRightsEnforced() || !_noWriteAccess);
	}

	/** A class-level value of an attribute of the class, stored here. */
	@Override
	public Object mdfGetValue(String featureName) {
		mdfGetAttributeInfo(featureName);
		return _values.get(simple(featureName));
	}

	@Override
	public void mdfSetValue(String featureName, Object value) {
		mdfGetAttributeInfo(featureName);
		_values.put(simple(featureName), value);
	}

	@Override
	public Class<?> mdfGetFeatureType(String featureName) {
		return featureType(featureName);
	}

	@Override
	public MemRepository mdfGetOutermostPackage() {
		return _repository;
	}

	@Override
	public RefObject refMetaObject() {
		return _metaClass;
	}

	@Override
	public RefPackage refImmediatePackage() {
		return _repository.refPackage(_metaClass.getPackage());
	}

	@Override
	public String refNLSName() {
		return _metaClass.getNlsName();
	}

	private static boolean tagged(MetaElement element, String tagId) {
		for (Object tag : element.getTag()) {
			if (tagId.equals(((Meta.MetaTag) tag).getTagId())) {
				return true;
			}
		}
		return false;
	}

	/** The info of an attribute. */
	static class AttributeInfo implements MDFAttributeInfo {
		final MetaAttribute _attribute;

		AttributeInfo(MetaAttribute attribute) {
			_attribute = attribute;
		}

		@Override
		public String getName() {
			return _attribute.getName();
		}

		@Override
		public Class<?> getFeatureType() {
			return _attribute.getValueType();
		}

		@Override
		public boolean isMarkerAttribute() {
			return _attribute.isMarker();
		}

		@Override
		public boolean isDistributedVolatile() {
			return _attribute.isDistributedVolatile();
		}

		@Override
		public String toString() {
			return "attribute info " + getName();
		}
	}

	/** The info of a marker attribute. */
	static final class MarkerInfo extends AttributeInfo implements MDFMarkerAttributeInfo {
		MarkerInfo(MetaAttribute attribute) {
			super(attribute);
		}
	}

	/** The info of a reference: "to target" describes its referenced end, "to source" the exposed end. */
	static final class RelationInfo implements MDFRelationInfo {
		private final MetaReference _reference;
		final MetaEnd _target;
		private final MetaEnd _source;

		RelationInfo(MetaReference reference) {
			_reference = reference;
			_target = reference.getReferencedEnd();
			_source = _target.otherEnd();
		}

		@Override
		public String getName() {
			return _reference.getName();
		}

		/** The instance interface of the target class. */
		@Override
		public Class<?> getFeatureType() {
			return _target.getType().getInstanceInterface();
		}

		@Override
		public String getOppositeRoleName() {
			return _source.getName();
		}

		/** Qualified name of the declaring class and the role name, e.g. "shop.Shop.items". */
		@Override
		public String getQualifiedName() {
			return _reference.getOwner().getQualifiedName() + "." + _reference.getName();
		}

		@Override
		public boolean isIgnoreOnClientCommit() {
			return tagged(_target, TAG_IGNORE_ON_CLIENT_COMMIT) || tagged(_source, TAG_IGNORE_ON_CLIENT_COMMIT)
					|| tagged(_target.getAssociation(), TAG_IGNORE_ON_CLIENT_COMMIT);
		}

		@Override
		public boolean isRelationOrderedAndIsOrderRelevant() {
			return isToTargetIsOrdered() && isToTargetOrderRelevant();
		}

		@Override
		public boolean isToTargetMultiple() {
			return _target.getMultiplicity().isMultiple();
		}

		@Override
		public boolean isToTargetIsOrdered() {
			return _target.getMultiplicity().isOrdered();
		}

		@Override
		public boolean isToTargetOrderRelevant() {
			return _target.getMultiplicity().isOrdered();
		}

		@Override
		public boolean isToTargetHasUpperBound() {
			return _target.getMultiplicity().getUpper() > 1;
		}

		@Override
		public boolean isToTargetIsComposite() {
			return _target.isComposite();
		}

		@Override
		public boolean isToTargetIsTypeOf() {
			return _target.hasTag(MDFTag.TYPE_OF);
		}

		@Override
		public boolean isToTargetComplexType() {
			return _target.hasTag(MDFTag.TYPE_OF) && _target.getType().hasTag(MDFTag.COMPLEX_TYPE);
		}

		@Override
		public boolean isToTargetRequiresSharedLock() {
			return tagged(_target, TAG_REQUIRES_SHARED_LOCK);
		}

		@Override
		public boolean isToTargetIgnoreLockForRemove() {
			return tagged(_target, TAG_IGNORE_LOCK_FOR_REMOVE);
		}

		@Override
		public boolean isToSourceMultiple() {
			return _source.getMultiplicity().isMultiple();
		}

		@Override
		public boolean isToSourceIsOrdered() {
			return _source.getMultiplicity().isOrdered();
		}

		@Override
		public boolean isToSourceOrderRelevant() {
			return _source.getMultiplicity().isOrdered();
		}

		@Override
		public boolean isToSourceHasUpperBound() {
			return _source.getMultiplicity().getUpper() > 1;
		}

		@Override
		public boolean isToSourceIsComposite() {
			return _source.isComposite();
		}

		@Override
		public boolean isToSourceIsTypeOf() {
			return _source.hasTag(MDFTag.TYPE_OF);
		}

		@Override
		public boolean isToSourceComplexType() {
			return _source.hasTag(MDFTag.TYPE_OF) && _source.getType().hasTag(MDFTag.COMPLEX_TYPE);
		}

		@Override
		public boolean isToSourceRequiresSharedLock() {
			return tagged(_source, TAG_REQUIRES_SHARED_LOCK);
		}

		@Override
		public boolean isToSourceIgnoreLockForRemove() {
			return tagged(_source, TAG_IGNORE_LOCK_FOR_REMOVE);
		}

		@Override
		public String toString() {
			return "relation info " + getQualifiedName();
		}
	}
}
