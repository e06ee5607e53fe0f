package vi.mdf.nodsl.modeling.util.context;

import aquintos.mmregistry.IMetamodelIdentifier;

/**
 * Holds information to distinguish several outermost packages in the GS.
 */
public class GLegacyModelContext extends GModelContext {

    private String _originalContext;

    /**
     * @param originalContext
     * @param theId
     */
    public GLegacyModelContext(String originalContext, String theId, IMetamodelIdentifier metamodelIdentifier) {
        super(theId, metamodelIdentifier);
        _originalContext = originalContext;
    }

    /**
     * Only delegates to the superclass; the original context does not take part in the ID.
     */
    @Override
    public String getId() {
        return super.getId();
    }

    /**
     * MDFContextUtil.getOriginalContextId returns this, not the ID, for legacy contexts.
     */
    public String getOriginalContext() {
        return _originalContext;
    }

}
