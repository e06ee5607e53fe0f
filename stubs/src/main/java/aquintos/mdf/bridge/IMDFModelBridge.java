// Stand-in for the platform API type aquintos.mdf.bridge.IMDFModelBridge, written from its callers in this plug-in.
package aquintos.mdf.bridge;

import aquintos.mdf.xmisynchronize.IXMIWriter;
import aquintos.mdf.xmisynchronize.XMIExporterVersion;

import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IModelBridge;

import java.util.Collection;

import javax.jmi.model.MofClass;
import javax.jmi.model.XmiReader;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFAttributeInfo;

/** The model bridge of an MDF repository: creates its elements and maps metamodel names to its interfaces. */
public interface IMDFModelBridge<T0, T1, T2> extends IModelBridge<MDFObject, T0, T1, T2> {

	/** The repository this bridge belongs to. */
	@Override
	MDFOutermostPackage getGenericExtend();

	/** A new bridge for the same metamodel, with an empty repository of its own. */
	IMDFModelBridge<T0, T1, T2> createNewInstance();

	IMDFMetaModelInfo getMetamodelDependantStorage();

	XmiReader getXMIReader();

	IXMIWriter getXMIWriter();

	XMIExporterVersion getExporterVersion();

	/** The exporter name written into XMI headers, or null. */
	String getExporter();

	Collection<MofClass> getAllMofClasses();

	/** Creates an element of the metaclass with the given XMI local name in the given namespace. */
	MDFObject createMDFObjectByName(String localName, String nsURI) throws GModelBridgeException;

	/** Converts the string value to the attribute's type and sets it on the element. */
	void writeAttributeOnObject(String attributeName, String value, MDFObject element, MDFAttributeInfo attributeInfo,
			boolean convertFromISO8601ToDate);

	Object getModelElementByXMIID(String xmiid);

	Class<? extends MDFObject> getClassFromLocalName(String localName);

	Class<? extends MDFObject> getClassFromLocalName(String localName, String nsURI);

	Class<?> getClassForName(String className) throws ClassNotFoundException;

	Class<? extends RefClass> getClassClassFromInterface(Class<? extends RefObject> interfaceClass)
			throws ClassNotFoundException;

	/** Whether the opposite end of the named relation is the composite (parent) end. */
	boolean isOppositeComposite(String relationName);
}
