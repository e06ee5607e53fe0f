/*
 * Holds a revision/branch knowledge provider and exposes its full checkout set and its original
 * selection.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

public class CheckoutExecutionEnvironment
{

  private IRevisionBranchKnowledge _revisionBranchInfoProvider;

  public CheckoutExecutionEnvironment(IRevisionBranchKnowledge revisionBranchInfoProvider)
  {
    _revisionBranchInfoProvider = revisionBranchInfoProvider;
  }

  /**
   * Returns the provider's complete set, as distinct from the original objects that getSelection
   * returns.
   */
  public Collection<? extends MDFObject> getObjectsToCheckOut()
  {
    return _revisionBranchInfoProvider.getAllObjectsToCheckout();
  }

  public Collection<? extends MDFObject> getSelection()
  {
    return _revisionBranchInfoProvider.getOriginalObjectsToCheckout();
  }

  public IRevisionBranchKnowledge getRevisionBranchInfoProvider()
  {
    return _revisionBranchInfoProvider;
  }
}
