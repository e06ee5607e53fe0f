// Stand-in repository: the model bridge (IMDFModelBridge) of one in-memory repository: creating objects by metaclass name, typed attribute values, name mapping.
package standin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.XmiReader;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;

import aquintos.mdf.bridge.IMDFMetaModelInfo;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.xmisynchronize.IXMIWriter;
import aquintos.mdf.xmisynchronize.XMIExporterVersion;
import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;
import aquintos.mmregistry.IMetamodelIdentifier;

import com.elredor.generalStore.model.GModelBridgeException;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFRichText;

import standin.Meta.MetaAttribute;
import standin.Meta.MetaClass;
import standin.Meta.MetaClassifier;
import standin.Meta.MetaReference;

/**
 * The bridge of a {@link MemRepository} (its generic extend): creates objects by metaclass name, converts attribute
 * strings to typed values, maps names to the Java interfaces of the metamodel; the metamodel facts come from the
 * {@link MetaModel}.
 */
public final class MemBridge implements IMDFModelBridge<Object, Object, Object> {
	private final MemRepository _repository;

	MemBridge(MemRepository repository) {
		_repository = repository;
	}

	private MetaModel metaModel() {
		return _repository.getMetaModel();
	}

	private MDFObject create(MetaClass metaClass, String name) {
		if (metaClass == null) {
			throw new GModelBridgeException("unknown class " + name + " in " + metaModel());
		}
		if (metaClass.isAbstract()) {
			throw new GModelBridgeException("class " + name + " is abstract");
		}
		return _repository.memClass(metaClass).createInstance();
	}

	// IModelBridge

	@Override
	public MemRepository getGenericExtend() {
		return _repository;
	}

	@Override
	public IMetamodelIdentifier getMetamodelIdentifier() {
		return metaModel().getIdentifier();
	}

	/** The metamodel's name (its id). */
	@Override
	public String getMetaModelDefinition() {
		return metaModel().getName();
	}

	/** Creates an object of the class with this qualified ("shop.Item"), Java interface or simple name. */
	@Override
	public MDFObject createMDFObjectByName(String qualifiedClassName) {
		return create(metaModel().getMetaClass(qualifiedClassName), qualifiedClassName);
	}

	/** The value of the named primitive type or enumeration for its string form. */
	@Override
	public Object createKindMDFObject(String typeName, String value) {
		MetaClassifier type = metaModel().getDataType(typeName);
		if (type == null) {
			throw new GModelBridgeException("unknown data type " + typeName + " in " + metaModel());
		}
		return metaModel().convert(type, value, false);
	}

	@Override
	public Collection<EnumerationType> getAllEnumerations() {
		return metaModel().getEnumerationTypes();
	}

	@Override
	public String getNameOfElement(IM2MModelElement element) {
		return ((MDFObject) element).mdfGetName();
	}

	@Override
	public void setNameOfElement(IM2MModelElement element, String name) {
		MDFObject object = (MDFObject) element;
		String attribute = object.mdfGetFeatureOfNameAttribute();
		if (attribute == null) {
			throw new IllegalArgumentException(object + " has no name attribute");
		}
		object.mdfSetValue(attribute, name);
	}

	@Override
	public boolean isVolatileAttribute(String attributeName) {
		String simple = MetaModel.simpleName(attributeName);
		for (MetaClass metaClass : metaModel().getClasses()) {
			MetaAttribute attribute = metaClass.attribute(simple);
			if (attribute != null && attribute.isVolatile()) {
				return true;
			}
		}
		return false;
	}

	// IMDFModelBridge

	/**
	 * A bridge of a new repository of the same metamodel with its initial content (the main artifact: an object of
	 * the initial root class, if the metamodel has one), as the bridge factory's create() makes it.
	 */
	@Override
	public IMDFModelBridge<Object, Object, Object> createNewInstance() {
		MemRepository repository = new MemRepository(metaModel());
		if (metaModel().getInitialRootClass() != null) {
			repository.create(metaModel().getInitialRootClass());
		}
		return repository.getBridge();
	}

	@Override
	public IMDFMetaModelInfo getMetamodelDependantStorage() {
		return metaModel();
	}

	@Override
	public XmiReader getXMIReader() {
		return metaModel();
	}

	/**
	 * The XMI writer support: the rich text values of an object's attributes by attribute name; an empty one (no file
	 * id and no local content) only if includeEmpty.
	 */
	@Override
	public IXMIWriter getXMIWriter() {
		return (element, includeEmpty) -> {
			Map<String, MDFRichText> richTexts = new LinkedHashMap<>();
			for (MDFAttributeInfo info : element.mdfGetClass().mdfGetAttributeInfos()) {
				if (element.refGetAttributeValue(info.getName()) instanceof MDFRichText richText && (includeEmpty
						|| richText.getFileId() != null && !richText.getFileId().isEmpty()
						|| !richText.getAllRichTextContent(false).isEmpty())) {
					richTexts.put(info.getName(), richText);
				}
			}
			return richTexts;
		};
	}

	@Override
	public XMIExporterVersion getExporterVersion() {
		return XMIExporterVersion.V_1_1_0;
	}

	/** No exporter name is written. */
	@Override
	public String getExporter() {
		return null;
	}

	@Override
	public Collection<MofClass> getAllMofClasses() {
		return List.copyOf(metaModel().getClasses());
	}

	@Override
	public MDFObject createMDFObjectByName(String localName, String nsURI) {
		return create(metaModel().getMetaClass(nsURI, localName), localName);
	}

	/** Converts the string (an ISO 8601 date if told so) to the attribute's type and sets it on the element. */
	@Override
	public void writeAttributeOnObject(String attributeName, String value, MDFObject element, MDFAttributeInfo attributeInfo,
			boolean convertFromISO8601ToDate) {
		MemObject object = MemObject.of(element);
		if (object == null) {
			throw new IllegalArgumentException("not an object of the in-memory repository: " + element);
		}
		object.setAttributeFromString(attributeInfo != null ? attributeInfo.getName() : attributeName, value,
				convertFromISO8601ToDate);
	}

	@Override
	public Object getModelElementByXMIID(String xmiid) {
		return _repository.getElementByXmiId(xmiid);
	}

	@Override
	public Class<? extends MDFObject> getClassFromLocalName(String localName) {
		return metaModel().getClass4LocalName(localName);
	}

	@Override
	public Class<? extends MDFObject> getClassFromLocalName(String localName, String nsURI) {
		return metaModel().getClass(nsURI, localName);
	}

	@Override
	public Class<?> getClassForName(String className) throws ClassNotFoundException {
		return metaModel().loadClass(className);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends RefClass> getClassClassFromInterface(Class<? extends RefObject> interfaceClass)
			throws ClassNotFoundException {
		MetaClass metaClass = metaModel().getMetaClassByInstanceInterface(interfaceClass);
		if (metaClass == null) {
			throw new ClassNotFoundException("no class proxy interface for " + interfaceClass);
		}
		return (Class<? extends RefClass>) metaClass.getClassClass();
	}

	/** Whether the end the named reference ("role" or "Class.role") refers to is composite: its targets are parents. */
	@Override
	public boolean isOppositeComposite(String relationName) {
		String role = MetaModel.simpleName(relationName);
		int dot = relationName.lastIndexOf('.');
		MetaClass owner = dot > 0 ? metaModel().getMetaClass(relationName.substring(0, dot)) : null;
		for (MetaClass metaClass : owner != null ? List.of(owner) : metaModel().getClasses()) {
			MetaReference reference = metaClass.reference(role);
			if (reference != null) {
				return reference.getReferencedEnd().isComposite();
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "MemBridge of " + _repository;
	}
}
