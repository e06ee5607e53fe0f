// Stand-in for the platform API type aquintos.modelbridge.io.IModelExportFilter, written from its callers in this plug-in.
package aquintos.modelbridge.io;

/** Decides which meta classes, attributes and references an export leaves out. */
public interface IModelExportFilter<T> {

	boolean isMetaClassFiltered(T metaObject);

	boolean isMetaAttributeFiltered(String fullClassPath, T metaObject);

	boolean isMetaReferenceFiltered(String fullClassPath, T metaObject);
}
