/*
 * Groups the objects to check out into one composite tree per root and drives the checkout over
 * all trees. fill comes first: it creates a tree for each root and files every object into the
 * first tree that accepts it. sortTopDown then orders each tree root first.
 * calculateBranchRevision hands the trees to the environment's checkout service, executeCheckout
 * morphs the objects tree by tree, and getCheckoutStatus gathers the per-tree results.
 */
package vi.mdf.nodsl.modeling.util.checkout.data;

import aquintos.utilities.status.MultiResultStatus;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.HandleCheckoutEnvironment;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICheckoutKindCalculator;

/**
 * Behaelt man Informationen über auszuführende Checkout.
 *
 */
public class CheckoutInformation implements ICheckoutInformation
{
    /**
     * Filled only by fill; a second call appends further trees instead of replacing these.
     */
    private Collection<CompositeTree> _compositeTrees = new ArrayList<CompositeTree>();


    public void fill(Collection<MDFObject> neededObjectsForCheckout)
    {
        // Vorbetrachtungen
        Collection<MDFObject> roots = MDFObjectUtil.extractRoots(neededObjectsForCheckout);

        // Erstmal die Composite-Roots in die Objektstruktur geben.
        for (MDFObject compositeRoot : roots)
        {
            // The tree's constructor already records the root at level 0.
            CompositeTree compositeTree = new CompositeTree(compositeRoot);

            _compositeTrees.add(compositeTree);
        }

        // Dann die Objekte in die passende Folge einsortieren.
        for (MDFObject mdfObject : neededObjectsForCheckout)
        {
            // Roots pass through here too; their own tree accepts them without adding a second
            // entry.
            addSingleObjectIntoCompositeTree(mdfObject);
        }
    }


    /**
     * Eine gewünschtes Objekt in den passenden Baum sortieren.
     */
    private void addSingleObjectIntoCompositeTree(MDFObject mdfObject)
    {
        for (CompositeTree compositeTree : _compositeTrees)
        {
            // Only the first accepting tree receives the object; an object that no tree accepts is
            // left out of the checkout.
            if (compositeTree.addIntoCompositeTree(mdfObject))
            {
                break;
            }
        }
    }


    /**
     * Sortiert die Objekte jedes Baums nach wachsender Hierarchie-Ebene,
     * die Wurzel kommt zuerst.
     */
    public void sortTopDown()
    {
        for (CompositeTree compositeTree : _compositeTrees)
        {
            compositeTree.sortTopDown();
        }
    }


    @Override
    public ICheckoutExecutionParameter getInformationFor(MDFObject mdfObject)
    {
        ICheckoutInformationMdfObject info = getInformationObjectFor(mdfObject);
        if (info != null)
            return info.getParameter();

        return null;
    }


    @Override
    public ICheckoutInformationMdfObject getInformationObjectFor(MDFObject mdfObject)
    {
        // Trees are searched in creation order and matched by XMI id, so the first tree holding
        // the key wins.
        for (CompositeTree compositeTree : _compositeTrees)
        {
            ICheckoutInformationMdfObject info = compositeTree.getInformationFor(mdfObject);
            if (info != null)
                return info;
        }

        return null;
    }


    public void calculateBranchRevision(
            HandleCheckoutEnvironment checkoutEnvironment,
            ICheckoutKindCalculator checkoutKindCalculator)
    {
        checkoutEnvironment.getCheckoutService().
            handleCheckout(checkoutEnvironment, checkoutKindCalculator, _compositeTrees);
    }


    public void executeCheckout(IProgressMonitor monitor, Map<String, String> versionIdToNewBranchId)
    {
        for (CompositeTree compositeTree : _compositeTrees)
        {
            // Each tree runs in its list order, so calling sortTopDown beforehand checks out
            // parents before their children.
            compositeTree.executeCheckout(monitor, versionIdToNewBranchId);
        }
    }


    public IStatus getCheckoutStatus()
    {
        MultiResultStatus<Object> retVal =
                MultiResultStatus.create(Status.OK_STATUS, null);

        for (CompositeTree compositeTree : _compositeTrees)
        {
            IStatus status = compositeTree.getCheckoutStatus();
            retVal.add(status);
        }

        return retVal;
    }
}
