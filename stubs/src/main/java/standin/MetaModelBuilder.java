// Stand-in repository: a small fluent builder of in-memory metamodels (packages, classes, attributes, associations, tags) for tests and the example.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.VisibilityKindEnum;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;

import standin.Meta.MetaAssociation;
import standin.Meta.MetaAttribute;
import standin.Meta.MetaClass;
import standin.Meta.MetaClassifier;
import standin.Meta.MetaElement;
import standin.Meta.MetaEnd;
import standin.Meta.MetaEnumeration;
import standin.Meta.MetaFileClass;
import standin.Meta.MetaMultiplicity;
import standin.Meta.MetaPackage;
import standin.Meta.MetaReference;

/**
 * Defines a metamodel; names are resolved when {@link #build()} is called, so classes may be named before they are
 * defined. Example:
 *
 * <pre>
 * MetaModel shop = MetaModelBuilder.create("Shop", "1.0")
 * 		.pkg("shop", "http://example.org/shop")
 * 		.enumeration("Color", "RED", "GREEN")
 * 		.metaClass("Named", c -&gt; c.abstractClass().attribute("name", "String"))
 * 		.metaClass("Shop", c -&gt; c.supertypes("Named").versioned())
 * 		.metaClass("Item", c -&gt; c.supertypes("Named").attribute("color", "Color", a -&gt; a.initial("RED")))
 * 		.composition("Shop", "shop", "Item", "items")
 * 		.association("Related", a -&gt; a.end("source", "Item").many().end("related", "Item").many().tag(MDFTag.TYPE_OF))
 * 		.build();
 * </pre>
 *
 * Attribute types are the primitive types String, Boolean, Integer, Long, Float, Double, Date, RichText, or an
 * enumeration of the metamodel. Attributes are 0..1 unless told otherwise; association ends are 0..1 unless told
 * otherwise. Each navigable end makes a reference of its name on the class of the other end.
 */
public final class MetaModelBuilder {
	private final String _id;
	private final String _version;
	private String _javaPackagePrefix;
	private String _initialRoot;
	private final Map<String, PackageSpec> _packages = new LinkedHashMap<>();
	private PackageSpec _current;
	private final List<ClassSpec> _classes = new ArrayList<>();
	private final List<AssociationSpec> _associations = new ArrayList<>();
	private final List<EnumSpec> _enumerations = new ArrayList<>();
	private boolean _register = true;

	private MetaModelBuilder(String id, String version) {
		_id = id;
		_version = version;
	}

	/** A builder of the metamodel with this identifier (id and version). */
	public static MetaModelBuilder create(String id, String version) {
		return new MetaModelBuilder(id, version);
	}

	/** The Java package prefix of the generated interfaces (default "standin.mm.&lt;id&gt;"). */
	public MetaModelBuilder javaPackagePrefix(String prefix) {
		_javaPackagePrefix = prefix;
		return this;
	}

	/** A top-level package; the following classes, associations and enumerations go into it. */
	public MetaModelBuilder pkg(String name, String nsURI) {
		return pkg(name, nsURI, null);
	}

	/** A package nested in the named package (null: top-level); the following definitions go into it. */
	public MetaModelBuilder pkg(String name, String nsURI, String parentPackage) {
		if (parentPackage != null && !_packages.containsKey(parentPackage)) {
			throw new IllegalArgumentException("unknown package " + parentPackage);
		}
		_current = _packages.computeIfAbsent(name, n -> new PackageSpec(n, nsURI, parentPackage));
		return this;
	}

	/** A class of the current package. */
	public MetaModelBuilder metaClass(String name) {
		return metaClass(name, c -> {
		});
	}

	/** A class of the current package, described by the given spec. */
	public MetaModelBuilder metaClass(String name, Consumer<ClassSpec> spec) {
		ClassSpec classSpec = new ClassSpec(name, currentPackage());
		spec.accept(classSpec);
		_classes.add(classSpec);
		return this;
	}

	/** An enumeration of the current package with its labels. */
	public MetaModelBuilder enumeration(String name, String... labels) {
		_enumerations.add(new EnumSpec(name, currentPackage(), Arrays.asList(labels)));
		return this;
	}

	/** An enumeration of the current package whose values are the constants of a Java enum (labels: their names). */
	@SuppressWarnings("rawtypes")
	public MetaModelBuilder enumeration(String name, Class<? extends Enum> javaEnum) {
		List<String> labels = new ArrayList<>();
		for (Enum<?> constant : javaEnum.getEnumConstants()) {
			labels.add(constant.name());
		}
		EnumSpec spec = new EnumSpec(name, currentPackage(), labels);
		spec._javaEnum = javaEnum;
		_enumerations.add(spec);
		return this;
	}

	/** An association of the current package with exactly two ends. */
	public MetaModelBuilder association(String name, Consumer<AssociationSpec> spec) {
		AssociationSpec associationSpec = new AssociationSpec(name, currentPackage());
		spec.accept(associationSpec);
		if (associationSpec._ends.size() != 2) {
			throw new IllegalArgumentException("association " + name + " needs two ends");
		}
		_associations.add(associationSpec);
		return this;
	}

	/**
	 * A composition: the parent end (role parentRole, 0..1, composite) and the ordered children end (role
	 * childrenRole, 0..*); the association is named parentClass_childrenRole.
	 */
	public MetaModelBuilder composition(String parentClass, String parentRole, String childClass, String childrenRole) {
		return association(parentClass + "_" + childrenRole,
				a -> a.end(parentRole, parentClass).composite().end(childrenRole, childClass).many().ordered());
	}

	/** The class of the root object that the bridge factory's create() puts into a new repository. */
	public MetaModelBuilder initialRoot(String className) {
		_initialRoot = className;
		return this;
	}

	/** Whether build() registers the metamodel for the bridge factory (default true). */
	public MetaModelBuilder register(boolean register) {
		_register = register;
		return this;
	}

	private PackageSpec currentPackage() {
		if (_current == null) {
			pkg(_id.toLowerCase(), "http://standin/" + _id);
		}
		return _current;
	}

	/** Builds the metamodel, generates the Java interfaces of its classes and registers it (unless told not to). */
	public MetaModel build() {
		MetaModel model = new MetaModel(_id, _version, _javaPackagePrefix);
		model._initialRootClass = _initialRoot;
		Map<String, MetaPackage> packages = new LinkedHashMap<>();
		for (PackageSpec spec : _packages.values()) {
			MetaPackage metaPackage = new MetaPackage(spec._name, spec._nsURI);
			packages.put(spec._name, metaPackage);
			if (spec._parent == null) {
				model._packages.add(metaPackage);
			} else {
				packages.get(spec._parent).add(metaPackage);
			}
		}
		for (EnumSpec spec : _enumerations) {
			MetaEnumeration enumeration = new MetaEnumeration(spec._name);
			enumeration._labels.addAll(spec._labels);
			enumeration._javaEnum = spec._javaEnum;
			packages.get(spec._package._name).add(enumeration);
			model._enumerations.add(enumeration);
		}
		Map<String, MetaClass> classes = new LinkedHashMap<>();
		for (ClassSpec spec : _classes) {
			MetaClass metaClass = spec._file ? new MetaFileClass(spec._name) : new MetaClass(spec._name);
			metaClass._metaModel = model;
			metaClass._abstract = spec._abstract;
			metaClass._nls = spec._nls;
			metaClass._nameAttribute = spec._nameAttribute;
			metaClass._contextNameAttribute = spec._contextNameAttribute;
			metaClass._versioned = spec._versioned;
			metaClass._prohibitsFiles = spec._prohibitsFiles;
			metaClass._propagateChangeToParent = spec._propagateChangeToParent;
			metaClass._instanceInterface = spec._instanceInterface;
			metaClass._classClass = spec._classClass;
			addTags(metaClass, spec._tags);
			MetaPackage metaPackage = packages.get(spec._package._name);
			if (metaPackage.getClasses().stream().anyMatch(c -> c.getName().equals(spec._name))) {
				throw new IllegalArgumentException("class " + spec._name + " defined twice in package " + metaPackage.getName());
			}
			metaPackage.add(metaClass);
			classes.put(spec._name, metaClass);
			model._classes.add(metaClass);
		}
		for (ClassSpec spec : _classes) {
			MetaClass metaClass = classes.get(spec._name);
			for (String supertypeName : spec._supertypes) {
				MetaClass supertype = resolveClass(classes, supertypeName, spec._name);
				metaClass._supertypes.add(supertype);
				supertype._subtypes.add(metaClass);
			}
			for (AttributeSpec attributeSpec : spec._attributes) {
				addAttribute(model, metaClass, attributeSpec);
			}
		}
		for (AssociationSpec spec : _associations) {
			MetaAssociation association = new MetaAssociation(spec._name);
			addTags(association, spec._tags);
			packages.get(spec._package._name).add(association);
			List<MetaEnd> ends = new ArrayList<>();
			for (EndSpec endSpec : spec._ends) {
				MetaEnd end = new MetaEnd(endSpec._name);
				end._type = resolveClass(classes, endSpec._className, spec._name);
				end._multiplicity = new MetaMultiplicity(endSpec._lower, endSpec._upper, endSpec._ordered);
				end._aggregation = endSpec._composite ? AggregationKindEnum.COMPOSITE : AggregationKindEnum.NONE;
				end._navigable = endSpec._navigable;
				if (endSpec._composite && end._multiplicity.getUpper() != 1) {
					throw new IllegalArgumentException("the composite end " + end.getName() + " of " + spec._name + " must be single");
				}
				association.add(end);
				addTags(end, endSpec._tags);
				end._type._typedElements.add(end);
				ends.add(end);
			}
			if (ends.get(0).isComposite() && ends.get(1).isComposite()) {
				throw new IllegalArgumentException("association " + spec._name + " is composite on both ends");
			}
			addReference(ends.get(1), ends.get(0).getType());
			addReference(ends.get(0), ends.get(1).getType());
			model._associations.add(association);
		}
		model.finish();
		if (_register) {
			MetaModel.register(model);
		}
		return model;
	}

	private static MetaClass resolveClass(Map<String, MetaClass> classes, String name, String user) {
		MetaClass metaClass = classes.get(name);
		if (metaClass == null) {
			throw new IllegalArgumentException("unknown class " + name + " used by " + user);
		}
		return metaClass;
	}

	private static void addReference(MetaEnd referencedEnd, MetaClass owner) {
		if (!referencedEnd.isNavigable()) {
			return;
		}
		if (owner._contents.stream().anyMatch(e -> e.getName().equals(referencedEnd.getName()))) {
			throw new IllegalArgumentException("class " + owner.getName() + " has two features " + referencedEnd.getName());
		}
		MetaReference reference = new MetaReference(referencedEnd.getName(), referencedEnd);
		owner.add(reference);
		referencedEnd.getType()._typedElements.add(reference);
	}

	private static void addAttribute(MetaModel model, MetaClass owner, AttributeSpec spec) {
		MetaClassifier type = model.getDataType(spec._typeName);
		if (type == null) {
			throw new IllegalArgumentException("unknown type " + spec._typeName + " of attribute " + owner.getName() + "." + spec._name);
		}
		if (owner._contents.stream().anyMatch(e -> e.getName().equals(spec._name))) {
			throw new IllegalArgumentException("class " + owner.getName() + " has two features " + spec._name);
		}
		MetaAttribute attribute = new MetaAttribute(spec._name);
		attribute._type = type;
		attribute._multiplicity = new MetaMultiplicity(spec._lower, spec._upper, spec._ordered);
		attribute._initialValue = spec._initial;
		attribute._nls = spec._nls;
		if (spec._kind != null) {
			attribute._attributeKind = spec._kind;
		}
		attribute._distributedVolatile = spec._distributedVolatile;
		attribute._volatile = spec._volatile;
		attribute._changeable = spec._changeable;
		attribute._visibility = spec._protected ? VisibilityKindEnum.PROTECTED_VIS : VisibilityKindEnum.PUBLIC_VIS;
		if (spec._initial != null) {
			model.convert(type, spec._initial, false);
		}
		owner.add(attribute);
		addTags(attribute, spec._tags);
		type._typedElements.add(attribute);
		if (spec._markers) {
			for (String marker : new String[] { spec._name + "DefaultMarker", spec._name + "ChangedMarker" }) {
				MetaAttribute markerAttribute = new MetaAttribute(marker);
				markerAttribute._type = model.getPrimitive("Boolean");
				markerAttribute._multiplicity = new MetaMultiplicity(0, 1, false);
				markerAttribute._initialValue = "false";
				markerAttribute._marker = true;
				owner.add(markerAttribute);
				markerAttribute._type._typedElements.add(markerAttribute);
			}
		}
	}

	private static void addTags(MetaElement element, List<String[]> tags) {
		for (String[] tag : tags) {
			element.addTag(tag[0], Arrays.copyOfRange(tag, 1, tag.length));
		}
	}

	private static String[] tag(String tagId, String... values) {
		String[] tag = new String[values.length + 1];
		tag[0] = tagId;
		System.arraycopy(values, 0, tag, 1, values.length);
		return tag;
	}

	private static final class PackageSpec {
		final String _name;
		final String _nsURI;
		final String _parent;

		PackageSpec(String name, String nsURI, String parent) {
			_name = name;
			_nsURI = nsURI;
			_parent = parent;
		}
	}

	private static final class EnumSpec {
		final String _name;
		final PackageSpec _package;
		final List<String> _labels;
		@SuppressWarnings("rawtypes")
		Class<? extends Enum> _javaEnum;

		EnumSpec(String name, PackageSpec packageSpec, List<String> labels) {
			_name = name;
			_package = packageSpec;
			_labels = labels;
		}
	}

	/** The description of a class. */
	public static final class ClassSpec {
		final String _name;
		final PackageSpec _package;
		boolean _abstract;
		boolean _file;
		boolean _versioned;
		boolean _prohibitsFiles;
		boolean _propagateChangeToParent;
		String _nls;
		String _nameAttribute;
		String _contextNameAttribute;
		Class<? extends MDFObject> _instanceInterface;
		Class<?> _classClass;
		final List<String> _supertypes = new ArrayList<>();
		final List<String[]> _tags = new ArrayList<>();
		final List<AttributeSpec> _attributes = new ArrayList<>();

		ClassSpec(String name, PackageSpec packageSpec) {
			_name = name;
			_package = packageSpec;
		}

		public ClassSpec abstractClass() {
			_abstract = true;
			return this;
		}

		/** Makes it a class of file objects (kind MofFile). */
		public ClassSpec file() {
			_file = true;
			return this;
		}

		public ClassSpec supertypes(String... names) {
			_supertypes.addAll(Arrays.asList(names));
			return this;
		}

		public ClassSpec tag(MDFTag tag, String... values) {
			return tag(tag.getTagName(), values);
		}

		public ClassSpec tag(String tagId, String... values) {
			_tags.add(MetaModelBuilder.tag(tagId, values));
			return this;
		}

		/** Its instances are version objects: roots of their own reusable container. */
		public ClassSpec versioned() {
			_versioned = true;
			return this;
		}

		public ClassSpec prohibitsFiles() {
			_prohibitsFiles = true;
			return this;
		}

		public ClassSpec propagateChangeToParent() {
			_propagateChangeToParent = true;
			return this;
		}

		public ClassSpec nls(String nlsName) {
			_nls = nlsName;
			return this;
		}

		/** The attribute holding the element name (default: an attribute called "name"). */
		public ClassSpec nameAttribute(String attributeName) {
			_nameAttribute = attributeName;
			return this;
		}

		public ClassSpec contextNameAttribute(String attributeName) {
			_contextNameAttribute = attributeName;
			return this;
		}

		/** Binds a Java instance interface (extending MDFObject; getters and setters of features are answered). */
		public ClassSpec bind(Class<? extends MDFObject> instanceInterface) {
			_instanceInterface = instanceInterface;
			return this;
		}

		/** Binds a Java instance interface and the class proxy interface ({@code X extends MDFClass<T>}). */
		public ClassSpec bind(Class<? extends MDFObject> instanceInterface, Class<?> classClass) {
			_instanceInterface = instanceInterface;
			_classClass = classClass;
			return this;
		}

		/** An attribute (0..1) of a primitive type or an enumeration. */
		public ClassSpec attribute(String name, String typeName) {
			return attribute(name, typeName, a -> {
			});
		}

		public ClassSpec attribute(String name, String typeName, Consumer<AttributeSpec> spec) {
			AttributeSpec attributeSpec = new AttributeSpec(name, typeName);
			spec.accept(attributeSpec);
			_attributes.add(attributeSpec);
			return this;
		}
	}

	/** The description of an attribute. */
	public static final class AttributeSpec {
		final String _name;
		final String _typeName;
		int _lower;
		int _upper = 1;
		boolean _ordered;
		AttributeKind _kind;
		String _initial;
		String _nls;
		boolean _markers;
		boolean _distributedVolatile;
		boolean _volatile;
		boolean _changeable = true;
		boolean _protected;
		final List<String[]> _tags = new ArrayList<>();

		AttributeSpec(String name, String typeName) {
			_name = name;
			_typeName = typeName;
		}

		/** Upper -1: unbounded. */
		public AttributeSpec multiplicity(int lower, int upper) {
			_lower = lower;
			_upper = upper;
			return this;
		}

		public AttributeSpec required() {
			_lower = 1;
			return this;
		}

		public AttributeSpec many() {
			_upper = -1;
			return this;
		}

		public AttributeSpec ordered() {
			_ordered = true;
			return this;
		}

		public AttributeSpec kind(AttributeKind kind) {
			_kind = kind;
			return this;
		}

		/** The initial value in its string form. */
		public AttributeSpec initial(String initialValue) {
			_initial = initialValue;
			return this;
		}

		public AttributeSpec nls(String nlsName) {
			_nls = nlsName;
			return this;
		}

		/** Adds the marker attributes &lt;name&gt;DefaultMarker and &lt;name&gt;ChangedMarker (Boolean). */
		public AttributeSpec markers() {
			_markers = true;
			return this;
		}

		public AttributeSpec distributedVolatile() {
			_distributedVolatile = true;
			return this;
		}

		public AttributeSpec volatileAttribute() {
			_volatile = true;
			return this;
		}

		public AttributeSpec readOnly() {
			_changeable = false;
			return this;
		}

		public AttributeSpec protectedVisibility() {
			_protected = true;
			return this;
		}

		public AttributeSpec tag(MDFTag tag, String... values) {
			return tag(tag.getTagName(), values);
		}

		public AttributeSpec tag(String tagId, String... values) {
			_tags.add(MetaModelBuilder.tag(tagId, values));
			return this;
		}
	}

	/** The description of an association: two ends; the modifiers apply to the end named last. */
	public static final class AssociationSpec {
		final String _name;
		final PackageSpec _package;
		final List<EndSpec> _ends = new ArrayList<>();
		final List<String[]> _tags = new ArrayList<>();

		AssociationSpec(String name, PackageSpec packageSpec) {
			_name = name;
			_package = packageSpec;
		}

		/** An end: the role name under which the class of the other end reaches objects of the named class. */
		public AssociationSpec end(String roleName, String className) {
			if (_ends.size() == 2) {
				throw new IllegalArgumentException("association " + _name + " has two ends already");
			}
			_ends.add(new EndSpec(roleName, className));
			return this;
		}

		private EndSpec last() {
			if (_ends.isEmpty()) {
				throw new IllegalStateException("name an end first");
			}
			return _ends.get(_ends.size() - 1);
		}

		/** Upper -1: unbounded. */
		public AssociationSpec multiplicity(int lower, int upper) {
			last()._lower = lower;
			last()._upper = upper;
			return this;
		}

		/** 0..* */
		public AssociationSpec many() {
			last()._upper = -1;
			return this;
		}

		public AssociationSpec required() {
			last()._lower = 1;
			return this;
		}

		public AssociationSpec ordered() {
			last()._ordered = true;
			return this;
		}

		/** This end is the composite (parent) end. */
		public AssociationSpec composite() {
			last()._composite = true;
			return this;
		}

		/** No reference to this end is made on the class of the other end. */
		public AssociationSpec notNavigable() {
			last()._navigable = false;
			return this;
		}

		/** A tag on the last named end (on the association if no end is named yet). */
		public AssociationSpec tag(MDFTag tag, String... values) {
			return tag(tag.getTagName(), values);
		}

		public AssociationSpec tag(String tagId, String... values) {
			(_ends.isEmpty() ? _tags : last()._tags).add(MetaModelBuilder.tag(tagId, values));
			return this;
		}
	}

	private static final class EndSpec {
		final String _name;
		final String _className;
		int _lower;
		int _upper = 1;
		boolean _ordered;
		boolean _composite;
		boolean _navigable = true;
		final List<String[]> _tags = new ArrayList<>();

		EndSpec(String name, String className) {
			_name = name;
			_className = className;
		}
	}
}
