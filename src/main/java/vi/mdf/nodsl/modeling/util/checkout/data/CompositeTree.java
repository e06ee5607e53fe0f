/*
 * Holds the objects to check out below one composite root, each wrapped with its hierarchy level.
 * They are kept in a list that fixes execution order and in a map keyed by XMI id for lookups. The
 * root is registered on construction, and addIntoCompositeTree admits only objects at a positive
 * level below it. Calculators query the tree through getCheckoutExecutionParameter, which answers
 * only for objects whose parameter is already set.
 */
package vi.mdf.nodsl.modeling.util.checkout.data;

import aquintos.utilities.status.MultiResultStatus;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.BranchCheckoutExecutionMethod;

public class CompositeTree implements ICheckoutCompositeTree
{
    private MDFObject _compositeRoot;
    /**
     * Kept in insertion order until sortTopDown sorts it by level.
     */
    private List<CheckoutInformationMdfObject> _checkoutInformationList
        = new ArrayList<CheckoutInformationMdfObject>();
    /**
     * Keyed by getKey; adding an object whose key already exists replaces the map entry, while the
     * list keeps both entries.
     */
    private Map<String, CheckoutInformationMdfObject> _uuidToCheckoutInformationMap
        = new HashMap<String, CheckoutInformationMdfObject>();


    public CompositeTree(MDFObject compositeRoot)
    {
        _compositeRoot = compositeRoot;

        addObject(compositeRoot, 0);
    }


    public boolean addIntoCompositeTree(MDFObject mdfObject)
    {
        // Identity check: the root is already recorded, so it is accepted without a second entry.
        if (_compositeRoot == mdfObject)
        {
            return true;
        }

        int hierarchyLevel = MDFObjectUtil.getParentChildHierarchyDifference(_compositeRoot, mdfObject);
        // Zero or negative results are refused so that another tree can take the object.
        if (hierarchyLevel > 0)
        {
            addObject(mdfObject, hierarchyLevel);
            return true;
        }

        return false;
    }


    private void addObject(MDFObject mdfObject, int hierarchyLevel)
    {
        CheckoutInformationMdfObject info =
            new CheckoutInformationMdfObject(mdfObject, hierarchyLevel);

        _checkoutInformationList.add(info);
        _uuidToCheckoutInformationMap.put(getKey(mdfObject), info);
    }


    public static String getKey(MDFObject mdfObject)
    {
        return mdfObject.getXMIID();
    }


    /**
     * Java Doc überschrieben. See {@link ICheckoutCompositeTree#getCheckoutExecutionParameter(MDFObject)}.
     */
    @Override
    public ICheckoutExecutionParameter getCheckoutExecutionParameter(MDFObject mdfObject)
    {
        ICheckoutInformationMdfObject potentialCheckoutInformationObject = getInfoForMdfObject(mdfObject);
        if (potentialCheckoutInformationObject == null)
            return null;

        ICheckoutExecutionParameter parameter = potentialCheckoutInformationObject.getParameter();
        if (parameter == null)
            return null;

        // Rather than handing out the stored parameter, builds a new branch checkout parameter
        // from it.
        ICheckoutExecutionParameter build = BranchCheckoutExecutionMethod.build(parameter);

        return build;
    }


    public void sortTopDown()
    {
        // Stable sort by hierarchy level, so objects on the same level keep their insertion order.
        Collections.sort(_checkoutInformationList);
    }


    public ICheckoutInformationMdfObject getInformationFor(MDFObject mdfObject)
    {
        ICheckoutInformationMdfObject infoForMdfObject = getInfoForMdfObject(mdfObject);

        return infoForMdfObject;
    }


    private ICheckoutInformationMdfObject getInfoForMdfObject(MDFObject mdfObject)
    {
        ICheckoutInformationMdfObject potentialCheckoutInformationObject =
            _uuidToCheckoutInformationMap.get(getKey(mdfObject));

        return potentialCheckoutInformationObject;
    }


    public void executeCheckout(IProgressMonitor monitor, Map<String, String> versionIdToNewBranchId)
    {
        for (CheckoutInformationMdfObject checkoutInformationObject : _checkoutInformationList)
        {
            checkoutInformationObject.executeCheckout();
            // Reports one unit of work per object, after its checkout.
            monitor.worked(1);
        }
    }


    public IStatus getCheckoutStatus()
    {
        MultiResultStatus<Object> retVal = MultiResultStatus.create(Status.OK_STATUS, null);

        for (CheckoutInformationMdfObject mdfObject : _checkoutInformationList)
        {
            IStatus status = mdfObject.getCheckoutStatus();
            retVal.add(status);
        }

        return retVal;
    }


    public List<CheckoutInformationMdfObject> getCheckoutInformationList()
    {
        // Read-only view backed by the live list, so later sorting shows through.
        return Collections.unmodifiableList(_checkoutInformationList);
    }
}
