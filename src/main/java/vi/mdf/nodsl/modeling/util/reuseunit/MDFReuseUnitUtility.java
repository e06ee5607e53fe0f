/*
 * Static helpers that collect and navigate reuse-unit model elements. The fetch methods gather
 * core and boundary artifacts, or integration artifacts, for one unit or for a unit and all its
 * nested units, optionally adding every element's composite descendants. The navigation methods
 * climb the refImmediateComposite chain to find the root reuse unit, an integration owner or an
 * enclosing integration. findReuse matches objects by the version ID taken from composed UUIDs,
 * and hasOneReuseWithSameRevision compares revisions against a unit's core or boundary. Results
 * are HashSets, so an object reachable through several units appears once.
 */
package vi.mdf.nodsl.modeling.util.reuseunit;

import aquintos.utilities.ObjectUtils;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegrationOwner;

public class MDFReuseUnitUtility
{
    /**
     * Depth-first: this unit's own core and boundary, then the complete set of each contained
     * unit, merged into one set. Example: parent core {a}, child core {a, b} and child boundary
     * {c} give {a, b, c}. The recursion ends only if the contained-unit graph has no cycle.
     */
    public static final Set<MDFObject> fetchCompleteCoreAndBoundary(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        result.addAll(fetchCoreAndBoundary(reuseUnit));

        for (MDFReuseUnit childReuseUnit : reuseUnit.mdfGetContainedReuseUnits())
        {
            result.addAll(fetchCompleteCoreAndBoundary(childReuseUnit));
        }

        return result;
    }

    /**
     * Each collected element is added, then getAllChildrenRecursive receives the same result set
     * and adds the element's composite descendants into it.
     */
    public static final Set<MDFObject> fetchCompleteCoreAndBoundaryIncludingSubtrees(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        for (MDFObject toIntegrate : fetchCompleteCoreAndBoundary(reuseUnit))
        {
            result.add(toIntegrate);
            MDFObjectUtil.getAllChildrenRecursive(toIntegrate, result);
        }

        return result;
    }

    /**
     * Covers only this unit; contained reuse units are ignored.
     */
    public static final Set<MDFObject> fetchCoreAndBoundary(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        result.addAll(reuseUnit.mdfGetReuseUnitCore());
        result.addAll(reuseUnit.mdfGetReuseUnitBoundary());

        return result;
    }

    /**
     * Same recursion as fetchCompleteCoreAndBoundary, restricted to core artifacts.
     */
    public static final Set<MDFObject> fetchCompleteCore(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        result.addAll(reuseUnit.mdfGetReuseUnitCore());

        for (MDFReuseUnit childReuseUnit : reuseUnit.mdfGetContainedReuseUnits())
        {
            result.addAll(fetchCompleteCore(childReuseUnit));
        }

        return result;
    }

    /**
     * Same recursion as fetchCompleteCoreAndBoundary, restricted to boundary artifacts.
     */
    public static final Set<MDFObject> fetchCompleteBoundary(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        result.addAll(reuseUnit.mdfGetReuseUnitBoundary());

        for (MDFReuseUnit childReuseUnit : reuseUnit.mdfGetContainedReuseUnits())
        {
            result.addAll(fetchCompleteBoundary(childReuseUnit));
        }

        return result;
    }

    /**
     * Complete core of the unit tree, with each element's composite descendants added through the
     * shared result set.
     */
    public static final Set<MDFObject> fetchCompleteCoreIncludingSubtrees(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        for (MDFObject toIntegrate : fetchCompleteCore(reuseUnit))
        {
            result.add(toIntegrate);
            MDFObjectUtil.getAllChildrenRecursive(toIntegrate, result);
        }

        return result;
    }

    /**
     * A null unit gives an empty set. A missing core or boundary integration is skipped, so the
     * result may hold artifacts from only one of them or none. Nested units are not visited.
     */
    public static final Set<MDFObject> fetchCoreAndBoundaryIntegration(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        if(reuseUnit == null){
        	return result;
        }
        
        MDFReuseUnitCoreIntegration mdfCoreIntegration = reuseUnit.mdfGetCoreIntegration();
        if (mdfCoreIntegration != null)
        {
            result.addAll(mdfCoreIntegration.mdfGetCoreArtifactsToIntegrate());
        }

        MDFReuseUnitBoundaryIntegration mdfBoundaryIntegration = reuseUnit.mdfGetBoundaryIntegration();
        if (mdfBoundaryIntegration != null)
        {
            result.addAll(mdfBoundaryIntegration.mdfGetBoundaryArtifactsToIntegrate());
        }

        return result;
    }

    public static final Set<MDFObject> fetchCoreAndBoundaryIntegrationIncludingSubtrees(MDFReuseUnit reuseUnit)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        for (MDFObject toIntegrate : fetchCoreAndBoundaryIntegration(reuseUnit))
        {
            result.add(toIntegrate);
            MDFObjectUtil.getAllChildrenRecursive(toIntegrate, result);
        }

        return result;
    }

    /**
     * Returns the first element of reuses whose extracted version ID equals that of reused, or
     * null if none matches or the set is empty. HashSet iteration order is unspecified, so when
     * several entries match, which one is returned is not fixed.
     */
    public static final MDFObject findReuse(MDFObject reused, Set<MDFObject> reuses)
    {
        MDFObject matchingReuse = null;

        String reusedVersionId = ComposedUUIDParser.extractVersionID(reused.getUUID());

        for (MDFObject reuse : reuses)
        {
            if (reusedVersionId.equals(ComposedUUIDParser.extractVersionID(reuse.getUUID())))
            {
                matchingReuse = reuse;
                break;
            }
        }

        return matchingReuse;
    }

    /**
     * Recurses upward while the immediate composite is itself a reuse unit. Example: unit C inside
     * B inside A, with A inside a non-unit container, returns A; a unit whose composite is not a
     * reuse unit returns itself.
     */
    public static final MDFReuseUnit getRootReuseUnit(MDFReuseUnit reuseUnit)
    {
        MDFReuseUnit rootReuseUnit = reuseUnit;


       MDFObject refImmediateComposite =  ((MDFObject) reuseUnit).refImmediateComposite();
    		   if (refImmediateComposite instanceof MDFReuseUnit) {
                
            rootReuseUnit = getRootReuseUnit((MDFReuseUnit) refImmediateComposite);
        }

        return rootReuseUnit;
    }

    /**
     * The caller supplies the accumulator set. The unit and all nested units are added to it, and
     * an already present unit is not duplicated.
     */
    public static final void getAllReuseUnitsRecursive(MDFReuseUnit rootReuseUnit, Set<MDFReuseUnit> allResuseUnits)
    {
        allResuseUnits.add(rootReuseUnit);
        Collection<MDFReuseUnit> containedReuseUnits = rootReuseUnit.mdfGetContainedReuseUnits();
        for (MDFReuseUnit containdReuseUnit : containedReuseUnits)
        {
            getAllReuseUnitsRecursive(containdReuseUnit, allResuseUnits);
        }
    }


    /**
     * Climbs the composite chain until an owner is found. When the chain ends in null,
     * Assert.isNotNull throws, so the caller must pass an element that has such an owner among its
     * ancestors.
     */
    public static MDFReuseUnitCoreIntegrationOwner getReuseUnitCoreIntegrationOwner(MDFObject parent)
    {
        Assert.isNotNull(parent);
        if (parent instanceof MDFReuseUnitCoreIntegrationOwner)
        {
            return (MDFReuseUnitCoreIntegrationOwner) parent;
        }

        return getReuseUnitCoreIntegrationOwner(parent.refImmediateComposite());
    }

    /**
     * Boundary counterpart of getReuseUnitCoreIntegrationOwner, with the same requirement that an
     * owner exists up the chain.
     */
    public static MDFReuseUnitBoundaryIntegrationOwner getReuseUnitBoundaryIntegrationOwner(MDFObject parent)
    {
        Assert.isNotNull(parent);
        if (parent instanceof MDFReuseUnitBoundaryIntegrationOwner)
        {
            return (MDFReuseUnitBoundaryIntegrationOwner) parent;
        }

        return getReuseUnitBoundaryIntegrationOwner(parent.refImmediateComposite());
    }


    /**
     * Returns only units that list the artifact directly in their core or boundary; enclosing or
     * parent units are not included.
     */
    public static Set<MDFReuseUnit> getAllReuseUnitsWhichContainArtifact(MDFObject artifact)
    {
        Set<MDFReuseUnit> reuseUnits = new HashSet<MDFReuseUnit>();
        reuseUnits.addAll(artifact.mdfGetCoreOfReuseUnits());
        reuseUnits.addAll(artifact.mdfGetBoundaryOfReuseUnits());
        return reuseUnits;
    }
    
    /**
     * 
     * @param objectTocheck The Object that if it has revision or not, if it has revision and it is in {@code reuseUnit} so must exist one reuse in {@code objectToUpdate} else we pick the object itself
     * @param reuseUnit The reuse Unit in which the objectTocheck is a core or boundary of it
     * @param objectToUpdate The object that if it has reuse in its own scope it will take that reuse else it takes the objectTocheck it self as its reuse
     * @param handleCore true means conducting this stuff for core artifacts<br>false means conducting this stuff for boundary artifacts
     * @return true means there is one reuse for objectToUpdate<br>false means there is no reuse for objectToUpdate
     */
    public static final boolean hasOneReuseWithSameRevision(MDFObject objectTocheck, MDFReuseUnit reuseUnit, MDFObject objectToUpdate,
                                                            boolean handleCore) {
        // Different revisions, compared null-safely, give false. Equal revisions give false as
        // soon as any reuse of objectTocheck is already in the chosen core or boundary collection,
        // and true otherwise. Example: equal revisions, reuse r in the core and handleCore true
        // give false; with no reuse there the result is true.
        boolean hasReuse = true;
        
        if (ObjectUtils.equalsSafely(objectTocheck.mdfGetRevision(), objectToUpdate.mdfGetRevision())) {

            Collection<MDFObject> coreBoundaryCollection;
            if (handleCore) {
                coreBoundaryCollection = reuseUnit.mdfGetReuseUnitCore();
            } else {
                coreBoundaryCollection = reuseUnit.mdfGetReuseUnitBoundary();
            }
            for (MDFObject reuse : MDFObjectUtil.getReUsesOfObject(objectTocheck, false)) {
                if (coreBoundaryCollection.contains(reuse)) {
                    return false;
                }
            }
        } else {
            hasReuse = false;
        }
        return hasReuse;

        
    }
    
    /**
     *  Checks if any Core- or Boundary Integration contains current object (or any of it's composed parents) 
     */
    public static boolean isInIntegration(MDFObject object) {
        // Climbs from the object itself through its composites, checking core integrations first,
        // then boundary integrations.
        return ((getCoreIntegration(object) != null) ||
               (getBoundaryIntegration(object) != null));
    }
    
    /**
     * Returns the nearest core integration among the object and its ancestors; reaching a null
     * composite ends the climb with null.
     */
    private static MDFReuseUnitCoreIntegration getCoreIntegration(MDFObject object) {
        if (object == null){
            return null;
        }

        if (object instanceof MDFReuseUnitCoreIntegration) {
            return (MDFReuseUnitCoreIntegration)object;
        }else {
            return getCoreIntegration(object.refImmediateComposite());
        }
    }
    /**
     * Boundary counterpart of getCoreIntegration.
     */
    private static MDFReuseUnitBoundaryIntegration getBoundaryIntegration(MDFObject object) 
    {
        if (object == null){
            return null;
        }

        if (object instanceof MDFReuseUnitBoundaryIntegration) {
            return (MDFReuseUnitBoundaryIntegration)object;
        }else {
            return getBoundaryIntegration(object.refImmediateComposite());
        }
    }

}
