// Stand-in repository: the MOF metamodel kinds (package, class, attribute, reference, association, end, tag, data types), one class per kind.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.Classifier;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Namespace;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.Reference;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKind;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.RefObject;

import aquintos.uuid.UUIDFactory;

import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.ext.MDFObject;

/**
 * The kinds of an in-memory metamodel, each a small class over the shared base {@link MetaElement}, so that the
 * {@code instanceof} checks of the callers (Attribute, Reference, AssociationEnd, MofClass, ...) keep their meaning.
 * The elements are made by {@link MetaModelBuilder} and are read-only afterwards.
 */
public final class Meta {

	private Meta() {
	}

	/** The multiplicity of a feature or an association end; upper -1 stands for unbounded. */
	public static final class MetaMultiplicity implements MultiplicityType {
		private final int _lower;
		private final int _upper;
		private final boolean _ordered;

		public MetaMultiplicity(int lower, int upper, boolean ordered) {
			if (lower < 0 || (upper != -1 && upper < Math.max(lower, 1))) {
				throw new IllegalArgumentException("invalid multiplicity " + lower + ".." + upper);
			}
			_lower = lower;
			_upper = upper;
			_ordered = ordered;
		}

		@Override
		public int getLower() {
			return _lower;
		}

		@Override
		public int getUpper() {
			return _upper;
		}

		@Override
		public boolean isOrdered() {
			return _ordered;
		}

		public boolean isMultiple() {
			return _upper == -1 || _upper > 1;
		}

		@Override
		public String toString() {
			return _lower + ".." + (_upper == -1 ? "*" : String.valueOf(_upper)) + (_ordered ? " ordered" : "");
		}
	}

	/** Shared base of all elements: name, container, tags, a stable id, the reflective view of a read-only element. */
	public abstract static class MetaElement implements ModelElement {
		final String _id = UUIDFactory.createUUID();
		String _name;
		Namespace _container;
		final List<Tag> _tags = new ArrayList<>();

		MetaElement(String name) {
			_name = name;
		}

		/** The MOF kind of this element, e.g. "Class" or "AssociationEnd". */
		abstract String kind();

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public Namespace getContainer() {
			return _container;
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getTag() {
			return Collections.unmodifiableList(_tags);
		}

		/** Adds a tag (id and values) to this element. */
		public MetaTag addTag(String tagId, String... values) {
			MetaTag tag = new MetaTag(tagId, List.of(values), this);
			_tags.add(tag);
			return tag;
		}

		public boolean hasTag(MDFTag tag) {
			return _tags.stream().anyMatch(t -> tag.getTagName().equals(t.getTagId()));
		}

		@Override
		public RefObject refMetaObject() {
			// there is no meta-metamodel in the stand-in
			return null;
		}

		@Override
		public RefObject refImmediateComposite() {
			return _container;
		}

		@Override
		public Object refGetValue(String featureName) {
			switch (featureName) {
				case "name":
					return getName();
				case "container":
					return getContainer();
				case "tag":
					return getTag();
				default:
					throw new IllegalArgumentException("no feature '" + featureName + "' on " + kind() + " " + _name);
			}
		}

		@Override
		public void refDelete() {
			throw new UnsupportedOperationException("the metamodel of the in-memory repository is read-only");
		}

		@Override
		public String refGetType() {
			return kind();
		}

		@Override
		public String refGetElementName() {
			return _name;
		}

		@Override
		public String refGetContainingRolenameFromParent() {
			return _container == null ? null : "contents";
		}

		@Override
		public boolean refHasRole(String roleName) {
			return "container".equals(roleName);
		}

		@Override
		public String getUUID() {
			return _id;
		}

		@Override
		public String getXMIID() {
			return _id;
		}

		@Override
		public boolean hasReadAccess() {
			return true;
		}

		@Override
		public boolean refIsRemoved() {
			return false;
		}

		@Override
		public boolean refIsNewObject() {
			return false;
		}

		@Override
		public boolean refIsLockedByAnyUser() {
			return false;
		}

		@Override
		public boolean refIsLockedByCurrentUser() {
			return false;
		}

		@Override
		public boolean refIsSharedLockedByCurrentUser() {
			return false;
		}

		@Override
		public boolean refIsSharedLockedByOtherUser() {
			return false;
		}

		@Override
		public String toString() {
			return kind() + " " + _name;
		}
	}

	/** A tag: id and string values, attached to one element. */
	public static final class MetaTag extends MetaElement implements Tag {
		private final List<String> _values;
		private final ModelElement _element;

		MetaTag(String tagId, List<String> values, MetaElement element) {
			super(tagId);
			_values = List.copyOf(values);
			_element = element;
			_container = element instanceof Namespace ? (Namespace) element : element.getContainer();
		}

		@Override
		String kind() {
			return "Tag";
		}

		@Override
		public String getTagId() {
			return _name;
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getValues() {
			return _values;
		}

		/** The element this tag is attached to. */
		public ModelElement getElement() {
			return _element;
		}

		@Override
		public Object refGetValue(String featureName) {
			switch (featureName) {
				case "tagId":
					return getTagId();
				case "values":
					return getValues();
				default:
					return super.refGetValue(featureName);
			}
		}
	}

	/** Base of the namespaces: ordered contents. */
	public abstract static class MetaNamespace extends MetaElement implements Namespace {
		final List<ModelElement> _contents = new ArrayList<>();

		MetaNamespace(String name) {
			super(name);
		}

		void add(MetaElement element) {
			element._container = this;
			_contents.add(element);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getContents() {
			return Collections.unmodifiableList(_contents);
		}

		@Override
		public Collection<Import> getImporter() {
			return Collections.emptyList();
		}

		@Override
		public Object refGetValue(String featureName) {
			return "contents".equals(featureName) ? getContents() : super.refGetValue(featureName);
		}

		@Override
		public boolean refHasRole(String roleName) {
			return "contents".equals(roleName) || super.refHasRole(roleName);
		}
	}

	/** Base of the generalizable elements: direct supertypes and subtypes, abstract or not. */
	public abstract static class MetaGeneralizable extends MetaNamespace implements GeneralizableElement {
		final List<MetaGeneralizable> _supertypes = new ArrayList<>();
		final List<MetaGeneralizable> _subtypes = new ArrayList<>();
		boolean _abstract;

		MetaGeneralizable(String name) {
			super(name);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getSupertypes() {
			return Collections.unmodifiableList(_supertypes);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getSubtypes() {
			return Collections.unmodifiableList(_subtypes);
		}

		@Override
		public boolean isAbstract() {
			return _abstract;
		}

		@Override
		public Object refGetValue(String featureName) {
			switch (featureName) {
				case "supertypes":
					return getSupertypes();
				case "isAbstract":
					return _abstract;
				default:
					return super.refGetValue(featureName);
			}
		}
	}

	/** Base of the classifiers: the typed elements (attributes, references, association ends) of this type. */
	public abstract static class MetaClassifier extends MetaGeneralizable implements Classifier {
		final List<ModelElement> _typedElements = new ArrayList<>();

		MetaClassifier(String name) {
			super(name);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Collection getTypedElements() {
			return Collections.unmodifiableList(_typedElements);
		}
	}

	/** A package of the metamodel: classes, associations, data types and nested packages; it has a namespace URI. */
	public static final class MetaPackage extends MetaGeneralizable implements MofPackage {
		final String _nsURI;

		MetaPackage(String name, String nsURI) {
			super(name);
			_nsURI = nsURI;
		}

		@Override
		String kind() {
			return "Package";
		}

		@Override
		public String getNsURI() {
			return _nsURI;
		}

		/** The dot separated names of the enclosing packages and this one. */
		public String getPath() {
			return _container instanceof MetaPackage ? ((MetaPackage) _container).getPath() + "." + _name : _name;
		}

		public List<MetaClass> getClasses() {
			List<MetaClass> classes = new ArrayList<>();
			for (ModelElement element : _contents) {
				if (element instanceof MetaClass) {
					classes.add((MetaClass) element);
				}
			}
			return classes;
		}

		public List<MetaPackage> getPackages() {
			List<MetaPackage> packages = new ArrayList<>();
			for (ModelElement element : _contents) {
				if (element instanceof MetaPackage) {
					packages.add((MetaPackage) element);
				}
			}
			return packages;
		}

		@Override
		public Object refGetValue(String featureName) {
			return "nsURI".equals(featureName) ? _nsURI : super.refGetValue(featureName);
		}
	}

	/**
	 * A class of the metamodel with its own attributes and references (contents), supertypes, tags and the settings
	 * of the repository (name attribute, version object, Java interfaces).
	 */
	public static class MetaClass extends MetaClassifier implements MofClass {
		String _nls;
		String _nameAttribute;
		String _contextNameAttribute;
		boolean _versioned;
		boolean _prohibitsFiles;
		boolean _propagateChangeToParent;
		Class<? extends MDFObject> _instanceInterface;
		Class<?> _classClass;
		MetaModel _metaModel;
		// computed by MetaModel.finish()
		Set<MetaClass> _allTypes;
		Map<String, MetaAttribute> _allAttributes;
		Map<String, MetaReference> _allReferences;

		MetaClass(String name) {
			super(name);
		}

		@Override
		String kind() {
			return "Class";
		}

		public MetaModel getMetaModel() {
			return _metaModel;
		}

		public MetaPackage getPackage() {
			return (MetaPackage) _container;
		}

		/** Package path and name, e.g. "shop.Item". */
		public String getQualifiedName() {
			return getPackage().getPath() + "." + _name;
		}

		public String getNlsName() {
			return _nls == null ? _name : _nls;
		}

		/** This class and all its direct and indirect supertypes. */
		public Set<MetaClass> getAllTypes() {
			return _allTypes;
		}

		public boolean isSubtypeOf(MetaClass other) {
			return _allTypes.contains(other);
		}

		/** The attributes of this class and its supertypes by name. */
		public Map<String, MetaAttribute> getAllAttributes() {
			return _allAttributes;
		}

		/** The references of this class and its supertypes by name. */
		public Map<String, MetaReference> getAllReferences() {
			return _allReferences;
		}

		public MetaAttribute attribute(String name) {
			return _allAttributes.get(name);
		}

		public MetaReference reference(String name) {
			return _allReferences.get(name);
		}

		/** The name attribute: the one set by the builder, else an attribute called "name", else null. */
		public String getNameAttribute() {
			for (MetaClass type : _allTypes) {
				if (type._nameAttribute != null) {
					return type._nameAttribute;
				}
			}
			return _allAttributes.containsKey("name") ? "name" : null;
		}

		public String getContextNameAttribute() {
			for (MetaClass type : _allTypes) {
				if (type._contextNameAttribute != null) {
					return type._contextNameAttribute;
				}
			}
			return null;
		}

		/** Whether instances are version objects (roots of their own reusable container). */
		public boolean isVersioned() {
			return _allTypes.stream().anyMatch(t -> t._versioned);
		}

		public boolean isProhibitsFiles() {
			return _allTypes.stream().anyMatch(t -> t._prohibitsFiles);
		}

		public boolean isPropagateChangeToParent() {
			return _allTypes.stream().anyMatch(t -> t._propagateChangeToParent);
		}

		/** The Java interface of the instances (bound by the builder or generated). */
		public Class<? extends MDFObject> getInstanceInterface() {
			return _instanceInterface;
		}

		/** The Java interface of the class proxy (bound by the builder or generated). */
		public Class<?> getClassClass() {
			return _classClass;
		}

		void computeFeatures() {
			_allTypes = new LinkedHashSet<>();
			collectTypes(this, _allTypes);
			_allAttributes = new LinkedHashMap<>();
			_allReferences = new LinkedHashMap<>();
			for (MetaClass type : _allTypes) {
				for (ModelElement element : type._contents) {
					if (element instanceof MetaAttribute) {
						_allAttributes.putIfAbsent(element.getName(), (MetaAttribute) element);
					} else if (element instanceof MetaReference) {
						_allReferences.putIfAbsent(element.getName(), (MetaReference) element);
					}
				}
			}
		}

		private static void collectTypes(MetaClass type, Set<MetaClass> types) {
			if (types.add(type)) {
				for (MetaGeneralizable supertype : type._supertypes) {
					collectTypes((MetaClass) supertype, types);
				}
			}
		}
	}

	/** A class of file objects (its kind is MofFile). */
	public static final class MetaFileClass extends MetaClass implements MofFile {
		MetaFileClass(String name) {
			super(name);
		}

		@Override
		String kind() {
			return "File";
		}
	}

	/** Base of attributes and references: type, multiplicity, visibility; contained in a class. */
	public abstract static class MetaFeature extends MetaElement implements StructuralFeature {
		MetaClassifier _type;
		MetaMultiplicity _multiplicity;
		VisibilityKind _visibility = VisibilityKindEnum.PUBLIC_VIS;

		MetaFeature(String name) {
			super(name);
		}

		@Override
		public Classifier getType() {
			return _type;
		}

		@Override
		public MetaMultiplicity getMultiplicity() {
			return _multiplicity;
		}

		@Override
		public VisibilityKind getVisibility() {
			return _visibility;
		}

		/** The class declaring this feature. */
		public MetaClass getOwner() {
			return (MetaClass) _container;
		}

		@Override
		public Object refGetValue(String featureName) {
			switch (featureName) {
				case "type":
					return _type;
				case "multiplicity":
					return _multiplicity;
				case "visibility":
					return _visibility;
				default:
					return super.refGetValue(featureName);
			}
		}
	}

	/** An attribute: typed by a primitive type or an enumeration; kind, initial value and the repository's flags. */
	public static final class MetaAttribute extends MetaFeature implements Attribute {
		String _initialValue;
		String _nls;
		AttributeKind _attributeKind = AttributeKindEnum.ELEMENT_ATTRIBUTE;
		boolean _marker;
		boolean _distributedVolatile;
		boolean _volatile;
		boolean _changeable = true;

		MetaAttribute(String name) {
			super(name);
		}

		@Override
		String kind() {
			return "Attribute";
		}

		@Override
		public String getInitialValue() {
			return _initialValue;
		}

		@Override
		public String refNLSName() {
			return _nls == null ? _name : _nls;
		}

		public AttributeKind getAttributeKind() {
			return _attributeKind;
		}

		public boolean isMarker() {
			return _marker;
		}

		public boolean isDistributedVolatile() {
			return _distributedVolatile;
		}

		public boolean isVolatile() {
			return _volatile;
		}

		public boolean isChangeable() {
			return _changeable;
		}

		/** The Java type of one value: the primitive's type, the bound Java enum or String for enumeration labels. */
		public Class<?> getValueType() {
			if (_type instanceof MetaEnumeration) {
				Class<?> javaEnum = ((MetaEnumeration) _type)._javaEnum;
				return javaEnum != null ? javaEnum : String.class;
			}
			return ((MetaPrimitive) _type).getJavaType();
		}

		@Override
		public Object refGetValue(String featureName) {
			return "initialValue".equals(featureName) ? _initialValue : super.refGetValue(featureName);
		}
	}

	/** A reference of a class: the navigable view of the referenced (far) association end. */
	public static final class MetaReference extends MetaFeature implements Reference {
		MetaEnd _referencedEnd;

		MetaReference(String name, MetaEnd referencedEnd) {
			super(name);
			_referencedEnd = referencedEnd;
			_type = referencedEnd._type;
			_multiplicity = referencedEnd._multiplicity;
		}

		@Override
		String kind() {
			return "Reference";
		}

		@Override
		public MetaEnd getReferencedEnd() {
			return _referencedEnd;
		}

		/** The end of the association typed by the owner of this reference. */
		public MetaEnd getExposedEnd() {
			return _referencedEnd.otherEnd();
		}

		@Override
		public Object refGetValue(String featureName) {
			return "referencedEnd".equals(featureName) ? _referencedEnd : super.refGetValue(featureName);
		}
	}

	/** An association: exactly two ends as contents. */
	public static final class MetaAssociation extends MetaClassifier implements Association {
		MetaAssociation(String name) {
			super(name);
		}

		@Override
		String kind() {
			return "Association";
		}

		public MetaEnd getEnd1() {
			return (MetaEnd) _contents.get(0);
		}

		public MetaEnd getEnd2() {
			return (MetaEnd) _contents.get(1);
		}
	}

	/** An association end: name (the role name towards its type), type, multiplicity, aggregation, navigability. */
	public static final class MetaEnd extends MetaElement implements AssociationEnd {
		MetaClass _type;
		MetaMultiplicity _multiplicity;
		AggregationKindEnum _aggregation = AggregationKindEnum.NONE;
		boolean _navigable = true;

		MetaEnd(String name) {
			super(name);
		}

		@Override
		String kind() {
			return "AssociationEnd";
		}

		@Override
		public MetaClass getType() {
			return _type;
		}

		@Override
		public AggregationKindEnum getAggregation() {
			return _aggregation;
		}

		@Override
		public MetaMultiplicity getMultiplicity() {
			return _multiplicity;
		}

		@Override
		public MetaEnd otherEnd() {
			MetaAssociation association = getAssociation();
			return association.getEnd1() == this ? association.getEnd2() : association.getEnd1();
		}

		public MetaAssociation getAssociation() {
			return (MetaAssociation) _container;
		}

		public boolean isComposite() {
			return _aggregation == AggregationKindEnum.COMPOSITE;
		}

		public boolean isNavigable() {
			return _navigable;
		}

		@Override
		public Object refGetValue(String featureName) {
			switch (featureName) {
				case "type":
					return _type;
				case "multiplicity":
					return _multiplicity;
				case "aggregation":
					return _aggregation;
				case "isNavigable":
					return _navigable;
				default:
					return super.refGetValue(featureName);
			}
		}
	}

	/**
	 * An enumeration type: its labels (the attribute values) and their NLS names; the values are the label strings, or
	 * the constants of a bound Java enum (named by the labels).
	 */
	public static final class MetaEnumeration extends MetaClassifier implements EnumerationType {
		final List<String> _labels = new ArrayList<>();
		final Map<String, String> _nls = new LinkedHashMap<>();
		@SuppressWarnings("rawtypes")
		Class<? extends Enum> _javaEnum;

		MetaEnumeration(String name) {
			super(name);
		}

		@Override
		String kind() {
			return "EnumerationType";
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getLabels() {
			return Collections.unmodifiableList(_labels);
		}

		@Override
		public String refNLSName(String label) {
			return _nls.getOrDefault(label, label);
		}

		@Override
		public Object refGetValue(String featureName) {
			return "labels".equals(featureName) ? getLabels() : super.refGetValue(featureName);
		}
	}

	/** A primitive data type with the Java type of its values. */
	public static final class MetaPrimitive extends MetaClassifier implements PrimitiveType {
		private final Class<?> _javaType;

		MetaPrimitive(String name, Class<?> javaType) {
			super(name);
			_javaType = javaType;
		}

		@Override
		String kind() {
			return "PrimitiveType";
		}

		public Class<?> getJavaType() {
			return _javaType;
		}
	}
}
