// Stand-in repository: one in-memory metamodel (packages, classes, Java interfaces) with the XMI name mapping and the registry of metamodels.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.XmiReader;
import javax.jmi.reflect.RefClass;

import aquintos.mdf.bridge.IMDFMetaModelInfo;
import aquintos.mmregistry.IMetamodelIdentifier;
import aquintos.mmregistry.MetamodelIdentifier;
import aquintos.utilities.Pair;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.impl.MDFRichText;

import standin.Meta.MetaAssociation;
import standin.Meta.MetaClass;
import standin.Meta.MetaClassifier;
import standin.Meta.MetaEnd;
import standin.Meta.MetaEnumeration;
import standin.Meta.MetaPackage;
import standin.Meta.MetaPrimitive;
import standin.Meta.MetaReference;

/**
 * An in-memory metamodel made by {@link MetaModelBuilder}: its identifier, packages, classes, associations and data
 * types. Every class has a Java instance interface and a class proxy interface: bound by the builder, or else
 * generated here (empty interfaces, the instance interfaces extending those of the supertypes), so that the callers'
 * checks on Java types ({@code isAssignableFrom}, {@code isInstance}) follow the metamodel. It answers the XMI name
 * mapping ({@link XmiReader}) and the metamodel facts of a bridge ({@link IMDFMetaModelInfo}). Built metamodels are
 * registered by identifier for the bridge factory.
 */
public final class MetaModel implements XmiReader, IMDFMetaModelInfo {
	private static final Map<IMetamodelIdentifier, MetaModel> REGISTRY = new ConcurrentHashMap<>();

	final IMetamodelIdentifier _identifier;
	final String _javaPackagePrefix;
	final List<MetaPackage> _packages = new ArrayList<>();
	final List<MetaClass> _classes = new ArrayList<>();
	final List<MetaAssociation> _associations = new ArrayList<>();
	final List<MetaEnumeration> _enumerations = new ArrayList<>();
	final Map<String, MetaPrimitive> _primitives = new LinkedHashMap<>();
	String _initialRootClass;
	private final Map<Class<?>, MetaClass> _byInterface = new HashMap<>();
	private final Map<Class<?>, MetaClass> _byClassClass = new HashMap<>();
	private InterfaceLoader _loader;

	MetaModel(String id, String version, String javaPackagePrefix) {
		_identifier = new MetamodelIdentifier(id, version);
		_javaPackagePrefix = javaPackagePrefix != null ? javaPackagePrefix
				: "standin.mm." + javaName(id).toLowerCase();
		addPrimitive("String", String.class);
		addPrimitive("Boolean", Boolean.class);
		addPrimitive("Integer", Integer.class);
		addPrimitive("Long", Long.class);
		addPrimitive("Float", Float.class);
		addPrimitive("Double", Double.class);
		addPrimitive("Date", Date.class);
		addPrimitive("RichText", MDFRichText.class);
	}

	private void addPrimitive(String name, Class<?> javaType) {
		_primitives.put(name, new MetaPrimitive(name, javaType));
	}

	// registry

	/** Registers the metamodel under its identifier (replacing an earlier one with the same identifier). */
	public static void register(MetaModel metaModel) {
		REGISTRY.put(metaModel._identifier, metaModel);
	}

	/** The registered metamodel with this identifier (id and version), or null. */
	public static MetaModel lookup(IMetamodelIdentifier identifier) {
		return identifier == null ? null : REGISTRY.get(new MetamodelIdentifier(identifier.getId(), identifier.getVersion()));
	}

	public static Collection<MetaModel> registered() {
		return Collections.unmodifiableCollection(REGISTRY.values());
	}

	// the metamodel

	public IMetamodelIdentifier getIdentifier() {
		return _identifier;
	}

	public String getName() {
		return _identifier.getId();
	}

	public String getVersion() {
		return _identifier.getVersion();
	}

	public String getJavaPackagePrefix() {
		return _javaPackagePrefix;
	}

	/** The class whose instance the bridge factory puts into a new repository made with contents, or null. */
	public String getInitialRootClass() {
		return _initialRootClass;
	}

	public List<MetaPackage> getPackages() {
		return Collections.unmodifiableList(_packages);
	}

	public List<MetaPackage> getAllPackages() {
		List<MetaPackage> all = new ArrayList<>();
		List<MetaPackage> todo = new ArrayList<>(_packages);
		while (!todo.isEmpty()) {
			MetaPackage next = todo.remove(0);
			all.add(next);
			todo.addAll(next.getPackages());
		}
		return all;
	}

	public List<MetaClass> getClasses() {
		return Collections.unmodifiableList(_classes);
	}

	public List<MetaAssociation> getAssociations() {
		return Collections.unmodifiableList(_associations);
	}

	public List<MetaEnumeration> getEnumerations() {
		return Collections.unmodifiableList(_enumerations);
	}

	public MetaPrimitive getPrimitive(String name) {
		return _primitives.get(name);
	}

	/** An enumeration or primitive type by (simple) name, or null. */
	public MetaClassifier getDataType(String name) {
		String simple = simpleName(name);
		for (MetaEnumeration enumeration : _enumerations) {
			if (enumeration.getName().equals(simple)) {
				return enumeration;
			}
		}
		return _primitives.get(simple);
	}

	/** The package with this namespace URI, or null. */
	public MetaPackage getPackage(String nsURI) {
		for (MetaPackage metaPackage : getAllPackages()) {
			if (metaPackage.getNsURI() != null && metaPackage.getNsURI().equals(nsURI)) {
				return metaPackage;
			}
		}
		return null;
	}

	/**
	 * The class with this name: a qualified name ("shop.Item"), the name of its Java interface, or a simple name
	 * (the last segment of a dotted name); null if there is none.
	 */
	public MetaClass getMetaClass(String name) {
		if (name == null) {
			return null;
		}
		for (MetaClass metaClass : _classes) {
			if (name.equals(metaClass.getQualifiedName()) || name.equals(metaClass.getInstanceInterface().getName())) {
				return metaClass;
			}
		}
		String simple = simpleName(name);
		for (MetaClass metaClass : _classes) {
			if (metaClass.getName().equals(simple)) {
				return metaClass;
			}
		}
		return null;
	}

	/** The class with this local name in the package with this namespace URI (any package if nsURI is null). */
	public MetaClass getMetaClass(String nsURI, String localName) {
		if (nsURI == null) {
			return getMetaClass(localName);
		}
		MetaPackage metaPackage = getPackage(nsURI);
		if (metaPackage == null) {
			return null;
		}
		String simple = simpleName(localName);
		for (MetaClass metaClass : metaPackage.getClasses()) {
			if (metaClass.getName().equals(simple)) {
				return metaClass;
			}
		}
		return null;
	}

	/** The class whose instance interface or class proxy interface this is, or null. */
	public MetaClass getMetaClassByInterface(Class<?> type) {
		if (type == null) {
			return null;
		}
		MetaClass metaClass = _byInterface.get(type);
		return metaClass != null ? metaClass : _byClassClass.get(type);
	}

	/** The class whose instance interface this is, or null. */
	public MetaClass getMetaClassByInstanceInterface(Class<?> type) {
		return type == null ? null : _byInterface.get(type);
	}

	/** The class whose class proxy interface this is, or null. */
	public MetaClass getMetaClassByClassClass(Class<?> type) {
		return type == null ? null : _byClassClass.get(type);
	}

	/** Loads a class by name: the interfaces of this metamodel first, then the class path. */
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return Class.forName(className, false, _loader);
	}

	/** The class loader of the generated interfaces (it sees the bound interfaces and the class path too). */
	ClassLoader getInterfaceLoader() {
		return _loader;
	}

	static String simpleName(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	// values

	/** Converts the string form of a value to the value of the data type (null for null, and "" of non-strings). */
	public Object convert(MetaClassifier type, String value, boolean iso8601) {
		if (value == null) {
			return null;
		}
		if (type instanceof MetaEnumeration) {
			if (!((MetaEnumeration) type)._labels.contains(value)) {
				throw new IllegalArgumentException("'" + value + "' is no label of enumeration " + type.getName());
			}
			return enumValue((MetaEnumeration) type, value);
		}
		Class<?> javaType = ((MetaPrimitive) type).getJavaType();
		if (javaType == String.class) {
			return value;
		}
		String trimmed = value.trim();
		if (trimmed.isEmpty()) {
			return null;
		}
		try {
			if (javaType == Boolean.class) {
				if (!"true".equalsIgnoreCase(trimmed) && !"false".equalsIgnoreCase(trimmed)) {
					throw new IllegalArgumentException("'" + value + "' is no Boolean");
				}
				return Boolean.valueOf(trimmed);
			} else if (javaType == Integer.class) {
				return Integer.valueOf(trimmed);
			} else if (javaType == Long.class) {
				return Long.valueOf(trimmed);
			} else if (javaType == Float.class) {
				return Float.valueOf(trimmed);
			} else if (javaType == Double.class) {
				return Double.valueOf(trimmed);
			} else if (javaType == Date.class) {
				return parseDate(trimmed, iso8601);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("'" + value + "' is no " + type.getName(), e);
		}
		throw new IllegalArgumentException("values of type " + type.getName() + " have no string form");
	}

	/** The string form of a value (dates as "yyyy/MM/dd HH:mm:ss,S Z" in UTC), null for null. */
	public static String toString(Object value) {
		if (value instanceof Date) {
			return dateFormat("yyyy/MM/dd HH:mm:ss,S Z").format((Date) value);
		}
		if (value instanceof Collection<?> values) { // many values: "[a, b]", each element as a single value
			return values.stream().map(MetaModel::toString).collect(Collectors.joining(", ", "[", "]"));
		}
		return value == null ? null : value.toString();
	}

	private static Date parseDate(String value, boolean iso8601First) {
		if (iso8601First) {
			Date iso = parseIso(value);
			if (iso != null) {
				return iso;
			}
		}
		for (String pattern : new String[] { "yyyy/MM/dd HH:mm:ss,S Z", "yyyy-MM-dd HH:mm:ss.S Z", "dd.MM.yyyy HH:mm", "dd.MM.yyyy" }) {
			try {
				SimpleDateFormat format = dateFormat(pattern);
				format.setLenient(false);
				return format.parse(value);
			} catch (ParseException e) {
				// next pattern
			}
		}
		Date iso = parseIso(value);
		if (iso != null) {
			return iso;
		}
		if (value.chars().allMatch(Character::isDigit)) {
			return new Date(Long.parseLong(value));
		}
		throw new IllegalArgumentException("'" + value + "' is no date");
	}

	/** The label itself, or the constant of the bound Java enum. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(MetaEnumeration enumeration, String label) {
		return enumeration._javaEnum == null ? label : Enum.valueOf((Class) enumeration._javaEnum, label);
	}

	private static Date parseIso(String value) {
		try {
			return Date.from(OffsetDateTime.parse(value).toInstant());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static SimpleDateFormat dateFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	// XmiReader

	@Override
	public String getQualifiedName(String nsURI, String localName) {
		MetaClass metaClass = getMetaClass(nsURI, localName);
		if (metaClass != null) {
			return metaClass.getQualifiedName();
		}
		MetaPackage metaPackage = nsURI == null ? null : getPackage(nsURI);
		return metaPackage == null ? localName : metaPackage.getPath() + "." + simpleName(localName);
	}

	@Override
	public Class<? extends MDFObject> getClass(String nsURI, String localName) {
		MetaClass metaClass = getMetaClass(nsURI, localName);
		return metaClass == null ? null : metaClass.getInstanceInterface();
	}

	@Override
	public Class<? extends MDFObject> getClass4LocalName(String localName) {
		MetaClass metaClass = getMetaClass(localName);
		return metaClass == null ? null : metaClass.getInstanceInterface();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends MDFClass<?>> getClassClass(String nsURI, String localName) {
		MetaClass metaClass = getMetaClass(nsURI, localName);
		return metaClass == null ? null : (Class<? extends MDFClass<?>>) metaClass.getClassClass();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends MDFClass<?>> getClassClass4LocalName(String localName) {
		MetaClass metaClass = getMetaClass(localName);
		return metaClass == null ? null : (Class<? extends MDFClass<?>>) metaClass.getClassClass();
	}

	// IMDFMetaModelInfo

	/** The pairs (end typed by the class or a supertype, other end) of all associations the class takes part in. */
	@Override
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getAssociationEnds(MofClass mofClass) {
		Set<Pair<AssociationEnd, AssociationEnd>> result = new LinkedHashSet<>();
		for (MetaClass type : ((MetaClass) mofClass).getAllTypes()) {
			for (Object typedElement : type.getTypedElements()) {
				if (typedElement instanceof MetaEnd) {
					MetaEnd end = (MetaEnd) typedElement;
					result.add(new Pair<>(end, end.otherEnd()));
				}
			}
		}
		return (Collection<T>) result;
	}

	@Override
	public String getOppositeRelationName(MofClass mofClass, String roleName) {
		MetaReference reference = ((MetaClass) mofClass).reference(simpleName(roleName));
		return reference == null ? null : reference.getExposedEnd().getName();
	}

	@Override
	public String getOppositeRelationName(MDFObject element, String roleName) {
		return getOppositeRelationName((MofClass) element.refMetaObject(), roleName);
	}

	@Override
	public boolean isTypeOfEndOrRequiresCheckin(String roleName) {
		String simple = simpleName(roleName);
		for (MetaAssociation association : _associations) {
			for (MetaEnd end : List.of(association.getEnd1(), association.getEnd2())) {
				if (end.getName().equals(simple) && (end.hasTag(MDFTag.TYPE_OF) || end.hasTag(MDFTag.REQUIRES_CHECKIN))) {
					return true;
				}
			}
		}
		return false;
	}

	public Collection<EnumerationType> getEnumerationTypes() {
		return Collections.unmodifiableList(_enumerations);
	}

	// building

	/** Computes the features of the classes and binds or generates their Java interfaces; called once by the builder. */
	void finish() {
		for (MetaClass metaClass : _classes) {
			metaClass.computeFeatures();
		}
		_loader = new InterfaceLoader(MetaModel.class.getClassLoader());
		for (MetaClass metaClass : _classes) {
			if (metaClass._instanceInterface != null) {
				_loader.bind(metaClass._instanceInterface);
			}
			if (metaClass._classClass != null) {
				_loader.bind(metaClass._classClass);
			}
		}
		Map<MetaClass, String> instanceNames = new HashMap<>();
		Map<MetaClass, String> classClassNames = new HashMap<>();
		for (MetaClass metaClass : _classes) {
			String base = _javaPackagePrefix + "." + javaName(metaClass.getPackage().getPath()).toLowerCase() + ".I"
					+ javaName(metaClass.getName());
			instanceNames.put(metaClass, metaClass._instanceInterface != null ? metaClass._instanceInterface.getName() : base);
			if (metaClass._classClass == null) {
				// generated beside the generated name, also where only the instance interface is bound
				classClassNames.put(metaClass, base + "Class");
				_loader.define(base + "Class", List.of(MDFClass.class.getName(), RefClass.class.getName()));
			}
		}
		for (MetaClass metaClass : _classes) {
			if (metaClass._instanceInterface == null) {
				List<String> supers = new ArrayList<>();
				for (Object supertype : metaClass.getSupertypes()) {
					supers.add(instanceNames.get(supertype));
				}
				if (supers.isEmpty()) {
					supers.add(MDFObject.class.getName());
				}
				_loader.define(instanceNames.get(metaClass), supers);
			}
		}
		try {
			for (MetaClass metaClass : _classes) {
				if (metaClass._instanceInterface == null) {
					metaClass._instanceInterface = loadClass(instanceNames.get(metaClass)).asSubclass(MDFObject.class);
				}
				if (metaClass._classClass == null) {
					metaClass._classClass = loadClass(classClassNames.get(metaClass));
				}
				_byInterface.put(metaClass._instanceInterface, metaClass);
				_byClassClass.put(metaClass._classClass, metaClass);
			}
		} catch (ClassNotFoundException | LinkageError e) {
			throw new IllegalStateException("the Java interfaces of metamodel " + _identifier + " could not be made", e);
		}
	}

	private static String javaName(String name) {
		StringBuilder result = new StringBuilder();
		for (char c : name.toCharArray()) {
			result.append(Character.isJavaIdentifierPart(c) || c == '.' ? c : '_');
		}
		return result.toString();
	}

	@Override
	public String toString() {
		return "MetaModel " + _identifier;
	}

	/** Defines the generated interfaces (empty public interfaces) and sees the interfaces bound by the builder. */
	private static final class InterfaceLoader extends ClassLoader {
		private final Map<String, byte[]> _definitions = new HashMap<>();
		private final Map<String, Class<?>> _bound = new HashMap<>();

		InterfaceLoader(ClassLoader parent) {
			super(parent);
		}

		void bind(Class<?> type) {
			_bound.put(type.getName(), type);
		}

		void define(String name, List<String> superInterfaces) {
			_definitions.put(name, interfaceBytes(name, superInterfaces));
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Unlike the default ClassLoader.loadClass, which asks the parent loader first, this
			// looks up the bound interfaces and the generated definitions before the parent. A
			// generated name is therefore defined by this loader even where the parent could load
			// a class of the same name. findLoadedClass keeps a second request from defining it
			// again.
			synchronized (getClassLoadingLock(name)) {
				Class<?> bound = _bound.get(name);
				if (bound != null) {
					return bound;
				}
				byte[] definition = _definitions.get(name);
				if (definition != null) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : defineClass(name, definition, 0, definition.length);
				}
			}
			return super.loadClass(name, resolve);
		}

		/** The class file of a public interface without members extending the given interfaces. */
		private static byte[] interfaceBytes(String name, List<String> superInterfaces) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(0xCAFEBABE);
				out.writeShort(0);
				out.writeShort(52);
				out.writeShort(5 + 2 * superInterfaces.size());
				// constant pool: #1/#2 this class, #3/#4 java.lang.Object, #5+2i/#6+2i the super interfaces
				writeClassEntry(out, name, 1);
				writeClassEntry(out, Object.class.getName(), 3);
				for (int i = 0; i < superInterfaces.size(); i++) {
					writeClassEntry(out, superInterfaces.get(i), 5 + 2 * i);
				}
				out.writeShort(0x0601); // public interface abstract
				out.writeShort(2);
				out.writeShort(4);
				out.writeShort(superInterfaces.size());
				for (int i = 0; i < superInterfaces.size(); i++) {
					out.writeShort(6 + 2 * i);
				}
				out.writeShort(0); // fields
				out.writeShort(0); // methods
				out.writeShort(0); // attributes
				out.flush();
				return bytes.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Writes a CONSTANT_Utf8 entry (at utf8Index) and a CONSTANT_Class entry pointing at it. */
		private static void writeClassEntry(DataOutputStream out, String className, int utf8Index) throws IOException {
			out.writeByte(1);
			out.writeUTF(className.replace('.', '/'));
			out.writeByte(7);
			out.writeShort(utf8Index);
		}
	}
}
