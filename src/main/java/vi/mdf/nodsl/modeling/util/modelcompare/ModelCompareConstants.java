/*
 * Shared string identifiers for model compare: two context ids, two property-view ids, a secondary
 * label-decoration context, and the id of the virtual root.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

public class ModelCompareConstants {
	public static final String contextIdModelCompare1 = "modelCompare1";
	public static final String contextIdModelCompare2 = "modelCompare2";
	public static final String modelCompare1PropertyViewID = "aquintos.modeldiff.prop.views.ModelCompare1PropertyView";
	public static final String modelCompare2PropertyViewID = "aquintos.modeldiff.prop.views.ModelCompare2PropertyView";
	public static final String LABEL_PROVIDER_DECORATION_SECONDARY_CONTEXT = "modelCompareContext";

	/**
	 * The id of the virtual root
	 */
	public static final String THE_ROOT_ID = "root";
}
