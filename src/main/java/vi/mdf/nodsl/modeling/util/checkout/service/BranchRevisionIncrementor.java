/*
 * Incrementor for checkouts into a new branch, where the revision always starts at 0 whatever the
 * old revision was.
 */
package vi.mdf.nodsl.modeling.util.checkout.service;

public class BranchRevisionIncrementor extends AbstractRevisionIncrementor
{
    public BranchRevisionIncrementor()
    {
        super();
    }

    @Override
    public String incrementRevision( String oldRevision )
    {
        return "0";
    }

    @Override
    public long getRevisionValue()
    {
        return 0;
    }

}
