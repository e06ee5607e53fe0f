package vi.mdf.nodsl.modeling.util.context;

/**
 * Base class for REFObjects that have a context.
 * 
 */
public class GHasContext {

    private GModelContext _context;

    public GHasContext(GModelContext context) {
        _context = context;
    }

    /**
     * Returns the context
     * 
     * @return the context
     */
    protected GModelContext getContext() {
        return _context;
    }

    /**
     * Throws NullPointerException if the context passed to the constructor was null.
     */
    protected String getContextId() {
        return _context.getId();
    }
}
