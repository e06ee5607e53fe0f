// Stand-in for the platform API type javax.jmi.model.XmiReader, written from its callers in this plug-in.
package javax.jmi.model;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;

/** Maps XMI names (namespace URI and local name) to the repository's interfaces. */
public interface XmiReader {

	String getQualifiedName(String nsURI, String localName);

	Class<? extends MDFObject> getClass(String nsURI, String localName);

	Class<? extends MDFObject> getClass4LocalName(String localName);

	Class<? extends MDFClass<?>> getClassClass(String nsURI, String localName);

	Class<? extends MDFClass<?>> getClassClass4LocalName(String localName);
}
