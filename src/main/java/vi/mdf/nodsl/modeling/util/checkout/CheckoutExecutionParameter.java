/*
 * Carries the checkout environment and the target outermost package into a checkout run, and can
 * be adapted back to itself through the Eclipse IAdaptable protocol.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

public final class CheckoutExecutionParameter implements IAdaptable
{

  /**
   * @uml.property name="_repository"
   */
  private MDFOutermostPackage _repository;

  /**
   * @uml.property name="_checkoutExecutionEnvironment"
   */
  private CheckoutExecutionEnvironment _checkoutExecutionEnvironment;

  public CheckoutExecutionParameter(CheckoutExecutionEnvironment checkoutExecutionEnvironment, MDFOutermostPackage genericExtent)
  {
    _checkoutExecutionEnvironment = checkoutExecutionEnvironment;
    _repository = genericExtent;
  }

  /**
   * Because the class is final, isAssignableFrom holds only when adapter is exactly
   * CheckoutExecutionParameter.class. Any other type, including IAdaptable or Object, yields null,
   * as does a null adapter.
   */
  public Object getAdapter(Class adapter)
  {
    if (adapter == null || !CheckoutExecutionParameter.class.isAssignableFrom(adapter))
    {
      return null;
    }
    return this;
  }

  /**
   * Delegates to the environment, so the result reflects the provider's full set and not the
   * user's selection.
   */
  public Collection<? extends MDFObject> getObjectsCollection()
  {
    return _checkoutExecutionEnvironment.getObjectsToCheckOut();
  }

  public Collection<? extends MDFObject> getUserSelection()
  {
    return _checkoutExecutionEnvironment.getSelection();
  }

  public MDFOutermostPackage getRepository()
  {
    return _repository;
  }

  public CheckoutExecutionEnvironment getCheckoutExecutionEnvironment()
  {
    return _checkoutExecutionEnvironment;
  }
}
