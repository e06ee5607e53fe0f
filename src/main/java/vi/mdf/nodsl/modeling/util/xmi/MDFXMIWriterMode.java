package vi.mdf.nodsl.modeling.util.xmi;

/**
 * Selects what a writer produces: both parts, only the XML model, or only the cache model.
 */
public enum MDFXMIWriterMode {
	/**
	 * writes navigation and cache.
	 */
	all,
	/**
	 * writes xml-model only.
	 */
	onlyXml,
	/**
	 * writes cache-model only.
	 */
	onlyModelCache
}
