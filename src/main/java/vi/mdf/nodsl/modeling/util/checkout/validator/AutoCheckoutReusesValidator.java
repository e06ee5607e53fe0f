package vi.mdf.nodsl.modeling.util.checkout.validator;

import aquintos.core.mm.container.MContainerInstance;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.container.MDFContainerUtil;
import vi.status.nodsl.base.IResultStatus;

/**
 * Flags an object and a reuse of it when both are among the calculated objects and the reuse is in
 * the no-sync set built by collectReusesNoSync.
 */
public class AutoCheckoutReusesValidator implements ICheckoutReusesValidator
{

    /**
     * {@inheritDoc}
     */
    @Override
    public IResultStatus<Collection<MDFObject>> getReusesValidStatus(Collection<MDFObject> selectedObjectsToCheckout,
                                                                     Collection<MDFObject> calculatedObjectsToCheckout)
    {
        // A HashSet, so an object flagged through several reuses appears only once.
        Collection<MDFObject> errorArtifacts = new HashSet<>();

        for (MDFObject calculatedObjectToCheckout: calculatedObjectsToCheckout)
        {
            checkValidReuse(calculatedObjectsToCheckout, errorArtifacts, calculatedObjectToCheckout);
        }

        // An empty set gives an OK status; any entry gives an error status that carries the
        // flagged objects.
        return ManualCheckoutReusesValidator.createStatus(errorArtifacts);
    }

    /**
     * Check whether object is not a reuse of versionVo without sync
     * 
     * @param calculatedObjectsToCheckout Objects which are checked out (include reuse and reusedObject)
     * @param errorArtifacts Write objects into array which contains conflictings reuses
     * @param calculatedObjectToCheckout A object which is check on valid reuse
     */
    private static void checkValidReuse(Collection<MDFObject> calculatedObjectsToCheckout,
                                        Collection<MDFObject> errorArtifacts, MDFObject calculatedObjectToCheckout)
    {
        Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(calculatedObjectToCheckout, false);

        if (reUsesOfObject.isEmpty())
        {
            return;
        }

        // list of object which have no sync to origin object
        Set<MDFObject> noSyncObjects = null;

        for (MDFObject reuseOfObject: reUsesOfObject)
        {
            // Reuses that are not being checked out are ignored; only pairs where both sides are
            // checked out can conflict.
            if (!calculatedObjectsToCheckout.contains(reuseOfObject))
            {
                continue;
            }

            // Computed lazily and at most once per object, because it walks every instance of the
            // container type.
            if (noSyncObjects == null)
            {
                noSyncObjects = collectReusesNoSync(calculatedObjectToCheckout);

                if (noSyncObjects.isEmpty())
                {
                    // no invalid sync so all reuses are fine
                    return;
                }
            }

            if (noSyncObjects.contains(reuseOfObject))
            {
                // Object has reuses which have no sync
                errorArtifacts.add(calculatedObjectToCheckout);
                // Both sides are recorded so both can be marked in the result status.
                errorArtifacts.add(reuseOfObject);
            }
        }
    }

    /**
     * Calculates all reuses which has no valid lock so the concepts are not synchron
     * 
     * @param versionObject Original object
     * @return Set of Container-Roots which have no sync with the versionObject
     */
    private static Set<MDFObject> collectReusesNoSync(MDFObject versionObject)
    {
        Set<MDFObject> result = new HashSet<>();

        // The version object itself is always part of the result.
        result.add(versionObject);

        // Assumes the container is an MContainerInstance; any other type throws a
        // ClassCastException.
        MContainerInstance<?> containerInstance = (MContainerInstance<?>)versionObject.mdfGetMDFContainer();

        for (MContainerInstance<?> reusedContainer: containerInstance.mdfGetContainerType()
                        .mdfGetInstances())
        {
            // Each container instance that fails this check contributes its root to the result.
            if (!MDFContainerUtil.isCheckOutOrSameReusedParentIsCheckedOut(containerInstance, reusedContainer))
            {
                result.add((MDFObject)reusedContainer.mdfGetRoot());
            }
        }
        return result;
    }
}
