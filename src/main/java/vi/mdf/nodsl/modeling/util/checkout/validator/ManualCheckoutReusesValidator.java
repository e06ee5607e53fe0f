package vi.mdf.nodsl.modeling.util.checkout.validator;

import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFReuseUnit;

import vi.mdf.nodsl.modeling.util.checkout.Messages;
import vi.status.nodsl.base.IResultStatus;

/**
 * Checks the user's selection for reuses of different origins, and the calculated objects for
 * assets that are reused by another asset in the same set.
 */
public class ManualCheckoutReusesValidator implements ICheckoutReusesValidator
{
    @Override
    public IResultStatus<Collection<MDFObject>> getReusesValidStatus(Collection<MDFObject> selectedObjectsToCheckout, Collection<MDFObject> allObjectsToCheckout)
    {
        Collection<MDFObject> errorArtifacts = new HashSet<>();
        List<MDFObject> notReusedArtifacts = new ArrayList<>();
        List<MDFObject> reusedArtifacts = new ArrayList<>();
        List<MDFObject> sameReuses = new ArrayList<>();
        
        // Each reused selection is compared only with earlier ones, so every pair is checked once.
        // For A, B and C, B is compared with A, then C with A and B.
        for (MDFObject selected: selectedObjectsToCheckout)
        {
            if (MDFObjectUtil.isReUsed(selected))
            {
                for (MDFObject reuse: reusedArtifacts)
                {
                    // Two selections that are not reuses of each other are both flagged. Otherwise
                    // both go to sameReuses, which may hold duplicates.
                    if (!MDFObjectUtil.isReuse(selected, reuse))
                    {
                        addReuseErrorArtifacts(selected, reuse, errorArtifacts);
                    }
                    else
                    {
                        sameReuses.add(selected);
                        sameReuses.add(reuse);
                    }
                }
                reusedArtifacts.add(selected);
            }
            else
            {
                notReusedArtifacts.add(selected);
            }
        }
        
        // One conflict is enough to flag every non-reused selection as well.
        if (!errorArtifacts.isEmpty())
        {
            // "gemischtes" Reusing durch manuellen Checkout fehlerhaft... (mind. (!) ein Reuse-Konflikt)
            // --> alle nicht-reusten Artefakte mit in die Fehlerartefakte aufnehmen
            errorArtifacts.addAll(notReusedArtifacts);
        }
        else
        {
            // With no conflict, the same reuse plus any non-reused selection is an error. Either
            // group on its own passes.
            if (!sameReuses.isEmpty() && !notReusedArtifacts.isEmpty())
            {
                // --> gleiches Reuse und weitere nicht-verwertbare Artefakte vorhanden
                for (MDFObject obj: notReusedArtifacts)
                {
                    addErrorArtifact(obj, errorArtifacts);
                }
                for (MDFObject obj: sameReuses)
                {
                    addErrorArtifact(obj, errorArtifacts);
                }
            }
        }
        
        // This check always runs. Its error takes precedence and replaces the selection errors in
        // the returned status.
        Collection<MDFObject> validateReusedAssets = calculateReusedAssets(allObjectsToCheckout);
        if (!validateReusedAssets.isEmpty())
        {
            return ResultStatus.createError(validateReusedAssets, 
                                            Messages.getString("CheckoutExecutor.error.message.conflictReuses.assets"));
        }
        
        return createStatus(errorArtifacts);
    }
    
    /**
     * Liefert alle doppelt verwendeten Assets (jeweils 2x reusest durch das selbe Asset) der übergebenen Collection von Artefakten
     * 
     * @param allObjectsToCheckout Alle durch "calculateObjectsToCheckout()" ermittelten Artefakte.
     *                             Logische Bedeutung: Enthält z.B. bei Auswahl eines Reuses (eigentlich) das betreffende Asset als weitere Root;
     *                             genauer: enthält alle Roots von IVersionables, die (indirekt) zum Checkout verwertet werden würden (in den betroffenen Objektbaum)
     * @return (leere) Liste mit den doppelt verwendeten Assets
     */
    private static Collection<MDFObject> calculateReusedAssets(Collection<MDFObject> allObjectsToCheckout)
    {
        Collection<MDFObject> errorArtifacts = new HashSet<>();
        
        // Only MDFReuseUnit instances count as assets.
        Set<MDFObject> allAssets = allObjectsToCheckout.stream()
                                                       .filter(object -> object instanceof MDFReuseUnit)
                                                       .collect(Collectors.toSet());

        Set<MDFObject> allReusedAssets = allAssets.stream()
                                                  .filter(object -> isAnyOtherReuseContainedInCollection(object, allAssets))
                                                  .collect(Collectors.toSet());
        
        allReusedAssets.forEach(object -> addErrorArtifact(object, errorArtifacts));
        
        return errorArtifacts;
    }

    /**
     * Prüft ob (mind.) ein anderes Reuse des betreffenden Artefakts in der übergebenen Collection von Artefakt enthalten ist
     * 
     * @param mdfObject Ein bestimmtes Container-Wurzel-Artefakt
     * @param collection Eine Collection von Container-Wurzel-Artefakten
     * @return {@code true}, wenn (mind.) ein anderes Reuse des (betreffenden) Artefakt in der Collection enthalten ist,
     *          sonst {@code false}
     */
    @SuppressWarnings("unchecked")
    private static boolean isAnyOtherReuseContainedInCollection(MDFObject mdfObject, Set<MDFObject> collection)
    {
        Set<MDFObject> reUsesOfObject = new HashSet<>(MDFObjectUtil.getReUsesOfObject(mdfObject, false));
        
        if (reUsesOfObject.isEmpty())
        {
            // Kein Reuse des Artefakts
            return false;
        }
        else
        {
            // True as soon as one reuse of the object is among the assets.
            return !Collections.disjoint(reUsesOfObject, collection);
        }
    }

    private static void addReuseErrorArtifacts(MDFObject firstObj, MDFObject reusedObj, Collection<MDFObject> errorArtifacts)
    {
        addErrorArtifact(firstObj, errorArtifacts);
        addErrorArtifact(reusedObj, errorArtifacts);
    }
    
    /**
     * Null arguments throw a NullPointerException. The contains check keeps non-set collections
     * free of duplicates.
     */
    private static void addErrorArtifact(MDFObject obj, Collection<MDFObject> errorArtifacts)
    {
        Objects.requireNonNull(obj);
        Objects.requireNonNull(errorArtifacts);
        if (!errorArtifacts.contains(obj))
        {
            errorArtifacts.add(obj);
        }
    }
    
    /**
     * @param errorArtifacts
     * @return {@link IResultStatus}
     */
    public static IResultStatus<Collection<MDFObject>> createStatus(Collection<MDFObject> errorArtifacts)
    {
        // An empty collection gives an OK status whose result is that same empty collection.
        if (!errorArtifacts.isEmpty())
        {
            String errorMessage = Messages.getString("CheckoutExecutor.error.message.conflictReuses");
            return ResultStatus.createError(errorArtifacts, errorMessage);
        }
        else
        {
            return ResultStatus.createOK(errorArtifacts);
        }
    }
}
