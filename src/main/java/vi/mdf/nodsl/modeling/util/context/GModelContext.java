/*
 * Holds a context's identifier and metamodel identifier, which are set at construction, plus a
 * model-access handle that is attached later through setDB. The id never changes after
 * construction, while the metamodel identifier can be replaced through its setter.
 */
package vi.mdf.nodsl.modeling.util.context;

import aquintos.mdf.IMDFModelAccess;
import aquintos.mmregistry.IMetamodelIdentifier;

import com.elredor.generalStore.model.IModelContext;
import com.vector.annotations.obfuscation.Keep;

/**
 * Holds information to distinguish several outermost packages in the GS.
 */
@Keep
public class GModelContext implements IModelContext {

    /**
     * Stays null until setDB is called, so getDB returns null and toString prints "DB=null" before
     * then.
     */
    private IMDFModelAccess<?, ?> _db;

    private String _contextId;

    private IMetamodelIdentifier _metamodelIdentifier;

    public GModelContext(String theId, IMetamodelIdentifier metamodelIdentifier) {
        _contextId = theId;
        _metamodelIdentifier = metamodelIdentifier;
    }

    public IMDFModelAccess<?, ?> getDB() {
        return _db;
    }

    public void setDB(IMDFModelAccess<?, ?> theDb) {
        this._db = theDb;
    }

    @Override
    public String toString() {
        // Appends the handle and the id to Object's default class@hash text, so two contexts with
        // the same id still print differently.
        return super.toString() + " DB=" + getDB() //$NON-NLS-1$
                + " Context=" + _contextId; //$NON-NLS-1$
    }

    @Override
    public String getId() {
        return _contextId;
    }

    @Override
    public IMetamodelIdentifier getMetamodelIdentifier() {
        return _metamodelIdentifier;
    }

    /**
     * Replaces the value that getMetamodelIdentifier returns from then on; the id is left
     * unchanged.
     */
    public void setMetamodelIdentifier(IMetamodelIdentifier metamodelIdentifier) {
        _metamodelIdentifier = metamodelIdentifier;
    }

}
