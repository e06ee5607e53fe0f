package vi.mdf.nodsl.modeling.util.context;

import aquintos.mmregistry.IMetamodelIdentifier;

/**
 * Holds information to distinguish several outermost packages in the GS.
 */
public class GOutOfScopeModelContext extends GModelContext {

    private String _originalContext;

    /**
     * @param originalContext
     * @param id
     */
    public GOutOfScopeModelContext(String originalContext, String id, IMetamodelIdentifier metamodelIdentifier) {
        super(id, metamodelIdentifier);
        _originalContext = originalContext;
    }

    /**
     * This class does not extend GLegacyModelContext, so MDFContextUtil.getOriginalContextId
     * ignores this value and returns the plain ID.
     */
    public String getOriginalContext() {
        return _originalContext;
    }

}
