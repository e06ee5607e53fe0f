// Stand-in for the platform API type aquintos.mmregistry.MetamodelMetadataServiceHelper, written from its callers in this plug-in.
package aquintos.mmregistry;

import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Finds the {@link IMetamodelMetadata} service of a metamodel: the service registered with the service properties
 * {@value #PROPERTY_ID} and {@value #PROPERTY_VERSION} equal to the identifier's id and version.
 */
public class MetamodelMetadataServiceHelper {

	private static final String PROPERTY_ID = "metamodel.id";

	private static final String PROPERTY_VERSION = "metamodel.version";

	/** The service reference of the metamodel's metadata, or null if none is registered. */
	public static ServiceReference<IMetamodelMetadata> getServiceReference(BundleContext bundleContext,
			IMetamodelIdentifier metamodelIdentifier) {
		String filter = "(&(" + PROPERTY_ID + "=" + escape(metamodelIdentifier.getId()) + ")(" + PROPERTY_VERSION + "="
				+ escape(metamodelIdentifier.getVersion()) + "))";
		try {
			Collection<ServiceReference<IMetamodelMetadata>> references = bundleContext
					.getServiceReferences(IMetamodelMetadata.class, filter);
			return references.isEmpty() ? null : references.iterator().next();
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException("Invalid metamodel identifier: " + metamodelIdentifier, e);
		}
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')' || c == '*') {
				result.append('\\');
			}
			result.append(c);
		}
		return result.toString();
	}
}
