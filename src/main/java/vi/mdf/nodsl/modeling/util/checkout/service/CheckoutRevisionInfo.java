/*
 * Holds the incrementor chosen for a checkout entry, so that the entry's revision handling can be
 * shared through the checkout environment.
 */
package vi.mdf.nodsl.modeling.util.checkout.service;

public class CheckoutRevisionInfo
{
    private INewRevisionProvidingRevisionIncrementor _incrementor;

    public CheckoutRevisionInfo( INewRevisionProvidingRevisionIncrementor incrementor )
    {
        _incrementor = incrementor;
    }

    public INewRevisionProvidingRevisionIncrementor getIncrementor()
    {
        return _incrementor;
    }
    
}
