/*
 * Joins the validator queries with the steps a checkout UI drives: checking branches and access
 * rights, computing where each object goes, executing the checkout and reading its status. In
 * CheckoutExecutor, calculating the branch and revision information fills the data that executing
 * later uses.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;

import java.util.Collection;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFObject;

public interface IRevisionBranchKnowledge extends ICheckoutValidatorInfoProvider {

    public String getBranchName ();

    IStatus checkBranches ();

    MDFMorphPurposeEnum getPurpose (RefObject refObject);

    IStatus isCheckoutDeniedByRightsManagementForObjects (Collection <? extends MDFObject> objectsForCheckout);

    Collection <MDFObject> getOriginalObjectsToCheckout ();

    Collection <MDFObject> getAllObjectsToCheckout ();

    /**
     * The flag decides whether child objects are added to the checkout set before branches are
     * computed.
     */
    void calculateRevisionBranchInformation (boolean isCheckoutWithChildren);

    void executeCheckout (IProgressMonitor progressMonitor, CheckoutExecutionParameter checkoutExecutionParameter);

    IStatus getCheckoutStatus ();

    boolean isAutoCheckout ();

    /** Получить наименование ветки */
    public String getBranchName (MDFObject mdfObject);
}
