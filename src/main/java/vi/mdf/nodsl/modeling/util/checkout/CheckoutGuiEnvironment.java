/*
 * Holds the options for one checkout run: whether children are included, whether it runs in
 * history, a comment text, whether progress and interaction are suppressed, and whether reuses
 * stay on the source branch. It also holds the IRevisionBranchKnowledge that knows which objects
 * are being checked out. Most values are plain fields set by the constructor and setters. The
 * original object list and the context ID are not stored here; they are read through the provider
 * on every call.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.context.MDFContextUtil;

public class CheckoutGuiEnvironment {

    private IRevisionBranchKnowledge _revisionBranchInfoProvider;
    private boolean _isCheckoutWithChildren;
    private boolean _isExecuteInHistory;
    private String _comment;
    private boolean _isWithoutProgress;
    private boolean _isWithoutInteraction;
    /** Хранить реюзы на исходной ветке */
    private boolean _keepReuses;

    /**
     * The constructor does not take a keep-reuses value, so _keepReuses stays false until
     * setKeepReuses is called.
     */
    public CheckoutGuiEnvironment (IRevisionBranchKnowledge revisionBranchInfoProvider,
                                   boolean isCheckoutWithChildren, boolean isExecuteInHistory,
                                   String comment, boolean isWithoutProgress, boolean isWithoutInteraction) {
        _revisionBranchInfoProvider = revisionBranchInfoProvider;
        _isCheckoutWithChildren = isCheckoutWithChildren;
        _isExecuteInHistory = isExecuteInHistory;
        _comment = comment;
        _isWithoutProgress = isWithoutProgress;
        _isWithoutInteraction = isWithoutInteraction;
    }

    public boolean isCheckoutWithChildren () {
        return _isCheckoutWithChildren;
    }

    public void setCheckoutWithChildren (boolean isCheckoutWithChildren) {
        _isCheckoutWithChildren = isCheckoutWithChildren;
    }

    public boolean isExecuteInHistory () {
        return _isExecuteInHistory;
    }

    public void setExecuteInHistory (boolean isExecuteInHistory) {
        _isExecuteInHistory = isExecuteInHistory;
    }

    public String getComment () {
        return _comment;
    }

    public void setComment (String comment) {
        _comment = comment;
    }

    public boolean isWithoutProgress () {
        return _isWithoutProgress;
    }

    public void setWithoutProgress (boolean isWithoutProgress) {
        _isWithoutProgress = isWithoutProgress;
    }

    /**
     * Only the constructor sets this flag; the class has no setter for it.
     */
    public boolean isWithoutInteraction () {
        return _isWithoutInteraction;
    }

    public IRevisionBranchKnowledge getRevisionBranchInfoProvider () {
        return _revisionBranchInfoProvider;
    }

    /**
     * Uses the first original object in the provider's iteration order to get the context ID. If
     * the collection is empty, iterator().next() throws NoSuchElementException, so callers need at
     * least one original object.
     */
    public String getContextID () {
        Collection <? extends MDFObject> originalObjectsToCheckout = getOriginalObjectsToCheckout ();
        MDFObject next = originalObjectsToCheckout.iterator ().next ();
        return MDFContextUtil.getContextID (next);
    }

    /**
     * Asks the provider on every call instead of keeping a copy, so the result follows whatever
     * the provider currently returns.
     */
    public Collection <? extends MDFObject> getOriginalObjectsToCheckout () {
        Collection <? extends MDFObject> originalObjectsToCheckout = _revisionBranchInfoProvider.getOriginalObjectsToCheckout ();
        return originalObjectsToCheckout;
    }

    public boolean isKeepReuses () {
        return _keepReuses;
    }

    public void setKeepReuses (boolean keepReuses) {
        _keepReuses = keepReuses;
    }

}
