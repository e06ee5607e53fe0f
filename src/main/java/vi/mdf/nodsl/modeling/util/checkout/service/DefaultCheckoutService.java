/*
 * Prepares each checkout entry of the given composite trees: it assigns its execution parameter,
 * resolves a conflict-free target branch name, picks or creates the target branch UUID, and
 * attaches revision information. handleCheckout first records, across all trees, the current
 * branch labels per old object UUID, plus the objects themselves when keepReuses is off. It then
 * computes the parameters and branch data tree by tree. Across calls on one instance, the service
 * keeps maps from old version ID to the branch UUID and name it created, so with keepReuses,
 * entries of the same version share one target branch. A BranchCache built from the same outermost
 * package decides whether the target branch already exists.
 */
package vi.mdf.nodsl.modeling.util.checkout.service;

import aquintos.utilities.collections.MultiValueSetMap;
import aquintos.utilities.status.ResultStatus;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;

import vi.mdf.nodsl.modeling.util.checkout.CheckoutBranchUtil;
import vi.mdf.nodsl.modeling.util.checkout.HandleCheckoutEnvironment;
import vi.mdf.nodsl.modeling.util.checkout.ICheckoutService;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.data.CheckoutInformationMdfObject;
import vi.mdf.nodsl.modeling.util.checkout.data.CompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;
import vi.status.nodsl.base.IResultStatus;

public class DefaultCheckoutService implements ICheckoutService
{

    private BranchCache _branchCache;
    /**
     * Maps an old version ID to the branch UUID generated for it. It is read only with keepReuses
     * but written in both modes.
     */
    private Map<String, String> _versionID2NewlyCreatedBranchUUID = new HashMap<String, String>();
    /**
     * Maps an old version ID to its suffixed target branch name; filled and read only in the
     * keepReuses path.
     */
    private Map<String, String> _versionID2NewlyCreatedBranchName = new HashMap<String, String>();

    public DefaultCheckoutService( MDFOutermostPackage mdfOutermostPackage )
    {
        init(mdfOutermostPackage);
    }

    private void init( MDFOutermostPackage mdfOutermostPackage )
    {
        _branchCache = BranchCache.build(mdfOutermostPackage);
    }

    @Override
    public void handleCheckout( HandleCheckoutEnvironment checkoutEnvironment, ICheckoutKindCalculator checkoutKindCalculator, Collection<CompositeTree> compositeTrees )
    {
        MultiValueSetMap<String, String> objectUUID2CurrentBranchLabels = new MultiValueSetMap<String, String>();
        MultiValueSetMap<String, MDFObject> objectUUID2MDFObject = new MultiValueSetMap<String, MDFObject>();
        
        // All trees are scanned before any suffix is computed, so a label from one tree is seen as
        // a conflict when names are chosen in another.
        for (CompositeTree compositeTree : compositeTrees) {
            List<CheckoutInformationMdfObject> checkoutInformationList = compositeTree.getCheckoutInformationList();
            // read branch suffix relevant data in caches
            fillCaches(checkoutEnvironment, objectUUID2CurrentBranchLabels, objectUUID2MDFObject, checkoutInformationList);
        }
        
        for (CompositeTree compositeTree : compositeTrees) {
            List<CheckoutInformationMdfObject> checkoutInformationList = compositeTree.getCheckoutInformationList();
            // calculate the preferred branch for each checkout information
            calculatePreferredBranch(checkoutKindCalculator, compositeTree, checkoutInformationList);
            
            for (CheckoutInformationMdfObject checkoutInformation : checkoutInformationList)
            {
                // Only older revisions, or entries that need a new branch, get a suffix and a
                // branch UUID. Newest revisions needing no branch skip straight to revision info.
                if (!checkoutInformation.getMdfObject().mdfIsNewestRevision()
                    || checkoutInformation.isCreateBranchNecessary())
                {
                    // If we are about to create two branches with the same name, add a suffix
                    calculateNeededBranchSuffix(checkoutInformation, objectUUID2CurrentBranchLabels, objectUUID2MDFObject, checkoutEnvironment.isKeepReuses());
                    IResultStatus<String> statusBranchUUID = getBranchUUIDForObjectAndDisplayName(checkoutInformation, checkoutEnvironment.isKeepReuses());
                    checkoutInformation.getParameter().setStatusBranchUUID(statusBranchUUID);
                    // When the status is not OK, the entry is left without revision info and
                    // processing moves to the next entry.
                    if (!statusBranchUUID.isOK())
                    {
                        continue;
                    }
                }
                // Revision info is shared through the environment: an entry already registered
                // there reuses its info, and otherwise an initial one is created and registered.
                CheckoutRevisionInfo revisionInfo = checkoutEnvironment.getRevisionInfo(checkoutInformation);
                if (revisionInfo == null)
                {
                    revisionInfo = createInitialIncrementRevisionInfo(checkoutInformation);
                    checkoutEnvironment.addRevisionInfo(checkoutInformation, revisionInfo);
                }
                checkoutInformation.getParameter().setRevisionInfo(ResultStatus.<CheckoutRevisionInfo>createOK(revisionInfo));
            }
        }
    }

    /**
     * Chooses the conflict strategy. Reuse units are left unchanged, keepReuses suffixes by
     * existing labels and old version, and otherwise the suffix depends on how many objects share
     * the old object UUID.
     */
    private void calculateNeededBranchSuffix( CheckoutInformationMdfObject checkoutInformation,
                                              MultiValueSetMap<String, String> objectUUID2CurrentBranchLabels,
                                              MultiValueSetMap<String, MDFObject> objectUUID2MDFObject,
                                              boolean keepReuses )
            {
        String objectUUID = checkoutInformation.getOldObjectUUID();
        MDFObject mdfObject = checkoutInformation.getMdfObject();
        if (mdfObject instanceof MDFReuseUnit)
        {
            // reuse units get no branch name conflict resolution, regardless of keepReuses
        }
        else if (keepReuses)
        {
            resolveBranchNameConflictKeepReuses(checkoutInformation, objectUUID2CurrentBranchLabels, objectUUID, mdfObject);
        }
        else
        {
            resolveBranchNameConflictsKillReuses(checkoutInformation, objectUUID2CurrentBranchLabels, objectUUID2MDFObject, objectUUID);
        }
    }

    /**
     * Gives every entry of one old version the same target name: the first entry that needs a
     * suffix stores its result, and later entries of that version copy it. Example: an object
     * whose old UUID carries the labels main and dev has two conflicting branches, so
     * calculateSuffix runs against both and the result is added to the labels.
     */
    private void resolveBranchNameConflictKeepReuses( CheckoutInformationMdfObject checkoutInformation,
                                                      MultiValueSetMap<String, String> objectUUID2CurrentBranchLabels,
                                                      String objectUUID,
                                                      MDFObject mdfObject )
                                                      {
              String oldVersionId = checkoutInformation.getOldVersionId();
              String targetBranchName = _versionID2NewlyCreatedBranchName.get(oldVersionId);
              if (targetBranchName != null)
              {
                  // a previous object with the same version already got a target branch name
                  checkoutInformation.getParameter().setTargetBranchName(targetBranchName);
              }
              else
              {
                  Set<String> conflictingBranches = (Set<String>) objectUUID2CurrentBranchLabels.get(objectUUID);
                  boolean isNewestRevision = checkoutInformation.getMdfObject().mdfIsNewestRevision();
                  // A suffix is needed when the object is known in more than one branch or the
                  // entry is not the newest revision.
                  if ((conflictingBranches != null && conflictingBranches.size() > 1)  || !isNewestRevision )
                  {
                      // more than one branch or an older revision
                      String currentBranchName = mdfObject.mdfGetBranchDisplayName();
                      targetBranchName = checkoutInformation.getTargetBranchDisplayName();
                      // Checking out the newest revision into its own current branch keeps the
                      // name without a suffix and records nothing.
                      if (currentBranchName.equals(targetBranchName) && isNewestRevision )
                      {
                          // target branch is the current branch of the newest revision, no suffix needed
                      }
                      else
                      {
                          checkoutInformation.getParameter().calculateSuffix(conflictingBranches);
                          targetBranchName = checkoutInformation.getParameter().getBranchDisplayName();
                          // Stored so that later entries of this version reuse the name instead of
                          // computing another suffix.
                          _versionID2NewlyCreatedBranchName.put(oldVersionId, targetBranchName);
                          // newly created branch names need to be added to the cache, so later suffix calculations see them
                          objectUUID2CurrentBranchLabels.put(objectUUID, targetBranchName);
                      }
                  }
              }
    }

    /**
     * An existing target branch yields a warning status that carries a message; otherwise the
     * result is an OK status holding a branch UUID.
     */
    private IResultStatus<String> getBranchUUIDForObjectAndDisplayName( ICheckoutInformationMdfObject checkoutInformation, boolean keepReuses )
    {
        IResultStatus<String> status = null;
        String alreadyExistingBranchName = getAlreadyExistingBranchName(checkoutInformation);
        if (alreadyExistingBranchName != null)
        {
            status = handleBranchAlreadyAvailable(checkoutInformation);
        }
        else
        {
            status = handleBranchNotAlreadyAvailable(checkoutInformation, keepReuses);
        }
        return status;
    }

    private IResultStatus<String> handleBranchNotAlreadyAvailable( ICheckoutInformationMdfObject checkoutInformation, boolean keepReuses )
    {
        String oldVersionId = checkoutInformation.getOldVersionId();
        // With keepReuses, entries of the same old version share one branch UUID. Without it, each
        // entry gets a fresh ID that overwrites the map entry.
        String newBranchUUID = keepReuses ? _versionID2NewlyCreatedBranchUUID.get(oldVersionId) : null;
        if (newBranchUUID == null)
        {
            newBranchUUID = CheckoutBranchUtil.createBranchID();
            _versionID2NewlyCreatedBranchUUID.put(oldVersionId, newBranchUUID);
        }
        return ResultStatus.createOK(newBranchUUID);
    }

    /**
     * Only whether the result is null matters to the caller. The returned value is the object's
     * current branch, not the target name.
     */
    private String getAlreadyExistingBranchName( ICheckoutInformationMdfObject checkoutInformation )
    {
        MDFObject mdfObject = checkoutInformation.getMdfObject();
        boolean isBranchAlreadyExisting = _branchCache.isBranchAlreadyExisting(checkoutInformation);
        if (isBranchAlreadyExisting)
        {
            return mdfObject.mdfGetBranch();
        }
        return null;
    }

    @Override
    public BranchCache getBranchCache()
    {
        return _branchCache;
    }

    /**
     * Entries that need a new branch start at revision 0 through BranchRevisionIncrementor. The
     * others increment the revision held in their current UUID.
     */
    private static CheckoutRevisionInfo createInitialIncrementRevisionInfo( ICheckoutInformationMdfObject checkoutInformation )
    {
        INewRevisionProvidingRevisionIncrementor incrementor = new DefaultRevisionIncrementor(checkoutInformation.getCurrentUUID());
        if (checkoutInformation.isCreateBranchNecessary())
        {
            incrementor = new BranchRevisionIncrementor();
        }
        return new CheckoutRevisionInfo(incrementor);
    }

    private static IResultStatus<String> handleBranchAlreadyAvailable( ICheckoutInformationMdfObject checkoutInformation )
    {
        String message = CheckoutBranchUtil.createBranchExistingMessageSingle(checkoutInformation.getTargetBranchDisplayName(), checkoutInformation.getMdfObject());
        IResultStatus<String> status = ResultStatus.createWarning(message);
        return status;
    }

    /**
     * Every entry adds its current branch display name under its old object UUID, so the label set
     * holds that object's distinct current branch names across all trees.
     */
    private static void fillCaches( HandleCheckoutEnvironment checkoutEnvironment,
                                    MultiValueSetMap<String, String> objectUUID2CurrentBranchLabels,
                                    MultiValueSetMap<String, MDFObject> objectUUID2MDFObject,
                                    List<CheckoutInformationMdfObject> checkoutInformationList )
    {
        for (CheckoutInformationMdfObject checkoutInformation : checkoutInformationList)
        {
            MDFObject mdfObject = checkoutInformation.getMdfObject();
            String oldObjectUUID = checkoutInformation.getOldObjectUUID();
            objectUUID2CurrentBranchLabels.put(oldObjectUUID, mdfObject.mdfGetBranchDisplayName());
            // if not keepReuses the corresponding branch names + numbers have to calculated later
            // therefore here, only the cache has to be filled
            if (!checkoutEnvironment.isKeepReuses())
            {
                objectUUID2MDFObject.put(oldObjectUUID, mdfObject);
            }
        }
    }

    /**
     * Parameters must exist before the suffix and UUID calculations, which read and update them
     * through getParameter.
     */
    private static void calculatePreferredBranch( ICheckoutKindCalculator checkoutKindCalculator, CompositeTree compositeTree,
                                                 List<CheckoutInformationMdfObject> checkoutInformationList )
    {
        for (CheckoutInformationMdfObject checkoutInformation : checkoutInformationList)
        {
            ICheckoutExecutionParameter paramter = checkoutKindCalculator.calculate(compositeTree, checkoutInformation);
            checkoutInformation.setParameter(paramter);
        }
    }

    private static void resolveBranchNameConflictsKillReuses( CheckoutInformationMdfObject checkoutInformation,
                                                              MultiValueSetMap<String, String> objectUUID2CurrentBranchLabels,
                                                              MultiValueSetMap<String, MDFObject> objectUUID2MDFObject, String objectUUID )
                                                              {
        // if objects are reused, the same object might occur multiple times in the repository, meaning that we have to 
        // calculate the branch suffix to ensure that we have one branch per model
        Set<MDFObject> objectsWithSameObjectUUID = (Set<MDFObject>) objectUUID2MDFObject.get(objectUUID);
        // The set is present, because fillCaches stored each entry's old object UUID in this mode,
        // and a single object needs no suffix. Example: an object reused in two models appears
        // twice under one UUID. Each entry gets a suffix computed against the labels, and its new
        // name is added for the next one.
        if (objectsWithSameObjectUUID.size() > 1)
        {
            checkoutInformation.getParameter().calculateSuffix((Set<String>) objectUUID2CurrentBranchLabels.get(objectUUID));
            String targetBranchName = checkoutInformation.getParameter().getBranchDisplayName();
            objectUUID2CurrentBranchLabels.put(objectUUID, targetBranchName);
        }                                                              
    }
}
