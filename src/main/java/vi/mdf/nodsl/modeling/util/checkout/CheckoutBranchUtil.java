package vi.mdf.nodsl.modeling.util.checkout;

import aquintos.utilities.collections.Ref;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

public class CheckoutBranchUtil
{

  /**
   * On auto checkout, renames the branch of each new object in mdfObject's subtree to the name
   * registered for mdfObject's branch id. Returns OK when not auto checkout, when there is no
   * branch id or no registered name, or when the name is "-". Stops at the first failed rename and
   * returns its status; earlier renames are kept.
   */
  private static IStatus adaptBranchOnCreatedChildrenOnAutoCheckout(boolean isAutoCheckout, MDFObject mdfObject,
    Set<MDFObject> alreadyAdaptecNewChildren)
  {
    // is there some thing to do?
    if (!isAutoCheckout)
    {
      return Status.OK_STATUS;
    }

    // The lambda cannot assign a local variable, so the failing status is carried out through this
    // holder.
    Ref<IStatus> refErrorStatus = new Ref<IStatus>();
    try
    {
      MDFOutermostPackage outermostPackage = mdfObject.mdfGetOutermostPackage();
      String branchId = mdfObject.mdfGetBranch();

      if (branchId != null)
      {
        String newBranchName = outermostPackage.getBranchesUuid2NameMap().get(branchId);
        if ((newBranchName != null) && !"-".equals(newBranchName)){
    	  // add() in the filter both tests and records the child, so calls sharing the set rename
    	  // each new object only once. A child is recorded before its rename, so it stays marked
    	  // even if the rename fails.
    	  mdfObject.subtree().filter(child -> (child.refIsNewObject() && alreadyAdaptecNewChildren.add(child))).forEach(child -> {
	    	  IStatus status = outermostPackage.renameBranch(child, newBranchName);
	    	  if (!status.isOK())
	          {
   		    refErrorStatus.setValue(status);
	            // Throwing is the only way to stop forEach early; the catch below turns it back
	            // into the recorded status.
	            throw new OperationCanceledException(status.getMessage());
	          }
   	      });
        }
      }
    }
    catch (OperationCanceledException ex)
    {
      return refErrorStatus.getValue();
    }

    return Status.OK_STATUS;
  }
  
  /**
   * Erstellt einen Branch an mdfObject
   * 
   * @param versionIdToNewBranchId Die UUID eines Klons muss vom Original mittels diese Map bestimmt werden, diese Map
   *          muss für alle Aufrufe dieser Methode für die selben Klons/Originale verwendet werden, denn beim ersten
   *          Aufruf der Methode wird für ein Original eine UUID für seine Klons generiert, beim zweiten Aufruf muss,
   *          sie wiederverwenden werden, damit die selbe UUID verwendet wird.
   * @param alreadyAdaptecNewChildren - kinder, deren branch angepasst wurde
   */
  public static IStatus createBranch(CheckoutExecutionParameter executionParameter, MDFObject mdfObject,
    Map<String, String> versionIdToNewBranchId, Set<MDFObject> alreadyAdaptecNewChildren)
  {
    // Branch name, purpose and the auto checkout flag all come from the environment's info
    // provider.
    MDFObject.IRevisionIncrementor revisionIncrementor = getDefaultRevisionIncrementor(mdfObject);
    IRevisionBranchKnowledge revisionBranchInfoProvider = executionParameter.getCheckoutExecutionEnvironment().getRevisionBranchInfoProvider();
    String branchName = revisionBranchInfoProvider.getBranchName(mdfObject);
    boolean isAutoCheckout = revisionBranchInfoProvider.isAutoCheckout();
    MDFMorphPurposeEnum purpose = revisionBranchInfoProvider.getPurpose(mdfObject);
    return createBranch(branchName, purpose, revisionIncrementor, mdfObject, isAutoCheckout, versionIdToNewBranchId, alreadyAdaptecNewChildren);
  }

  private static MDFObject.IRevisionIncrementor getDefaultRevisionIncrementor(MDFObject mdfObject)
  {
    // The UUID is parsed once, when the incrementor is built. The oldRevision argument is ignored,
    // so revision "7" in mdfObject's UUID always yields "8". A null or empty revision yields null,
    // and a non-numeric one makes parseLong throw.
    final ComposedUUID parsedUUID = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
    return new MDFObject.IRevisionIncrementor()
    {
      public String incrementRevision(String oldRevision)
      {
        String revision = parsedUUID.getRevision();
        if (revision == null || revision.equals(""))
        {
          return null;
        }
        Assert.isTrue(!parsedUUID.isRelativeRevision(), "Relative revisions must not occur during checkout.");
        long currentRevision = Long.parseLong(revision);
        ++currentRevision;
        return Long.toString(currentRevision);
      }
    };
  }

  public static void createRevision(MDFObject mdfObject, Map<String, String> versionIdToNewBranchId)
  {
    MDFObject.IRevisionIncrementor defaultRevisionIncrementor = getDefaultRevisionIncrementor(mdfObject);
    // A null branch name selects the revision path in createBranchRaw; the fresh set is not shared
    // with other calls.
    createBranch(null, MDFMorphPurposeEnum.CHECKOUT_WITH_REVISION, defaultRevisionIncrementor, mdfObject, false, versionIdToNewBranchId, new HashSet<MDFObject>());
  }

  public static void createBranch(String branchName, MDFObject mdfObject, Map<String, String> versionIdToNewBranchId)
  {
    MDFObject.IRevisionIncrementor defaultRevisionIncrementor = getDefaultRevisionIncrementor(mdfObject);
    createBranch(branchName, MDFMorphPurposeEnum.CHECKOUT_AS_BRANCH, defaultRevisionIncrementor, mdfObject, false, versionIdToNewBranchId, new HashSet<MDFObject>());
  }

  /**
   * Erstellt einen Branch an mdfObject
   * 
   * @param branchName Wenn ungleich null, wird neuer Branch erstellt.
   * @param versionIdToNewBranchId Die UUID eines Klons muss vom Original mittels diese Map bestimmt werden, diese Map
   *          muss für alle Aufrufe dieser Methode für die selben Klons/Originale verwendet werden, denn beim ersten
   *          Aufruf der Methode wird für ein Original eine UUID für seine Klons generiert, beim zweiten Aufruf muss,
   *          sie wiederverwenden werden, damit die selbe UUID verwendet wird.
   */
  public static IStatus createBranch(String branchName, MDFMorphPurposeEnum purpose, MDFObject.IRevisionIncrementor revisionIncrementor,
    MDFObject mdfObject,
    Map<String, String> versionIdToNewBranchId)
  {
    return createBranch(branchName, purpose, revisionIncrementor, mdfObject, false, versionIdToNewBranchId, new HashSet<MDFObject>());
  }

  /**
   * Erstellt einen Branch an mdfObject
   * 
   * @param branchName Wenn ungleich null, wird neuer Branch erstellt.
   * @param versionIdToNewBranchId Die UUID eines Klons muss vom Original mittels diese Map bestimmt werden, diese Map
   *          muss für alle Aufrufe dieser Methode für die selben Klons/Originale verwendet werden, denn beim ersten
   *          Aufruf der Methode wird für ein Original eine UUID für seine Klons generiert, beim zweiten Aufruf muss,
   *          sie wiederverwenden werden, damit die selbe UUID verwendet wird.
   * @param isAutoCheckout - ist automatischer checkout aktiv, dann muss der branch auf der neuen children kopiert werden, die in einem bestimmten branch erstellt werden
   */
  public static IStatus createBranch(String branchName, MDFMorphPurposeEnum purpose, MDFObject.IRevisionIncrementor revisionIncrementor, MDFObject mdfObject,
    boolean isAutoCheckout, Map<String, String> versionIdToNewBranchId, Set<MDFObject> alreadyAdaptecNewChildren)
  {
    // mdfObject must be an InternalMDFObject or the cast fails. The first call for a version id
    // stores a new GUID in the caller's map, and later calls reuse it. Clones therefore only share
    // a branch id if the same map is passed every time.
    String rootVersionUUID = ((InternalMDFObject) mdfObject).mdfGetVersionID();
    String branchId;
    if (versionIdToNewBranchId.containsKey(rootVersionUUID))
    {
      // Reuse the old branch ID.
      branchId = versionIdToNewBranchId.get(rootVersionUUID);
    }
    else
    {
      // Create new branch id for sync.
      branchId = createBranchID();
      versionIdToNewBranchId.put(rootVersionUUID, branchId);
    }
    // NEW_BRANCH_REVISION_INCREMENTOR is applied only on the named-branch path, so a new branch
    // starts at revision "0".
    return createBranchRaw(branchId, branchName, purpose, revisionIncrementor, NEW_BRANCH_REVISION_INCREMENTOR, mdfObject, isAutoCheckout, alreadyAdaptecNewChildren);
  }

  /**
   * Erstellt einen Branch an mdfObject
   * 
   * @param branchId - the branch id to sync objects to
   * @param branchName Wenn ungleich null, wird neuer Branch erstellt.
   */
  public static IStatus createBranchRaw(String branchId, String branchName, MDFMorphPurposeEnum purpose, MDFObject.IRevisionIncrementor revisionIncrementor,
    MDFObject.IRevisionIncrementor branchrevisionIncrementor,
    MDFObject mdfObject)
  {
    return createBranchRaw(branchId, branchName, purpose, revisionIncrementor, branchrevisionIncrementor, mdfObject, false, new HashSet<MDFObject>());
  }

  /**
   * Erstellt einen Branch an mdfObject
   * 
   * @param branchId - the branch id to sync objects to
   * @param branchName Wenn ungleich null, wird neuer Branch erstellt.
   * @param isAutoCheckout - ist automatischer checkout aktiv, dann muss der branch auf der neuen children kopiert werden, die in einem bestimmten branch erstellt werden
   */
  public static IStatus createBranchRaw(String branchId, String branchName, MDFMorphPurposeEnum purpose,
    MDFObject.IRevisionIncrementor revisionIncrementor, MDFObject.IRevisionIncrementor branchrevisionIncrementor, MDFObject mdfObject, boolean isAutoCheckout,
    Set<MDFObject> alreadyAdaptecNewChildren)
  {
    MDFOutermostPackage outermostPackage = mdfObject.mdfGetOutermostPackage();
    String uuid = mdfObject.getUUID();
    String rootVersionUUID = mdfObject.mdfGetVersionID();

    // Objekte, die auf die alte Revision verweisen, müssen nicht morpheFiziert werden
    Collection<MDFObject> reusedVersionObjectWithoutRevisionIncrementation = new HashSet<>();
    // Other reuses of the same version keep the old revision; mdfObject itself is excluded because
    // it gets morphed.
    reusedVersionObjectWithoutRevisionIncrementation.addAll(outermostPackage.getReusesByUUID(rootVersionUUID));
    reusedVersionObjectWithoutRevisionIncrementation.remove(mdfObject);

    MDFObject element = outermostPackage.getElementByUUID(uuid);

    ComposedUUID parsedUUID = ComposedUUIDParser.parseComposedUUID(uuid);

    // A null or empty name adds a revision in the current branch taken from the UUID, and branchId
    // is ignored. Otherwise the name is registered under branchId before the morph.
    if (branchName == null || branchName.isEmpty())
    {
      // Neuer Revisions-Branch
      element.mdfMorphToRevisionBranch(revisionIncrementor, parsedUUID.getBranchUUID(), false, false, purpose);
      Collection<MDFObject> allObjectOfOlderRevision = new HashSet<>();
      allObjectOfOlderRevision.addAll(reusedVersionObjectWithoutRevisionIncrementation);
      for (MDFObject reusedRootObject : reusedVersionObjectWithoutRevisionIncrementation)
      {
        allObjectOfOlderRevision.addAll(MDFObjectUtil.getDependentChildrenRecursivly(reusedRootObject));
      }

      // The reuses of the old revision and their dependent children are no longer the newest
      // revision.
      for (MDFObject objectOdOlderRevision : allObjectOfOlderRevision)
      {
        ((GMDObject) objectOdOlderRevision).setNewestRevisionStatus(false);
      }
    }
    else
    {
      outermostPackage.addBranchUuid2Name(branchId, branchName);
      // Neuer Branch
      element.mdfMorphToRevisionBranch(branchrevisionIncrementor, branchId, false, false, purpose);
    }

    // The UUID of the morphed objects has changed
    Collection<MDFObject> contained = mdfObject.mdfGetMDFContainer().mdfGetContained();
    // The contained objects are read again after the morph because their UUIDs have changed.
    for (MDFObject containedObject : contained)
    {
      // Set all new Objects as most recent object of their branch.
      ((GMDObject) containedObject).setNewestRevisionStatus(true);
      ((GMDObject) containedObject).setRecreatedLocallyStatus(false);
      ((GMDObject) containedObject).setCheckoutStatus(true);
    }

    // Runs last so that renamed new children already carry the status flags set above.
    return adaptBranchOnCreatedChildrenOnAutoCheckout(isAutoCheckout, mdfObject, alreadyAdaptecNewChildren);
  }

  public static String createBranchID()
  {
    return UUIDFactory.generateGUID();
  }

  /**
   * Returns "0" for any old revision.
   */
  public static final MDFObject.IRevisionIncrementor NEW_BRANCH_REVISION_INCREMENTOR = new MDFObject.IRevisionIncrementor()
  {
    public String incrementRevision(String oldRevision)
    {
      return "0";
    }
  };

  public static final int BRANCH_ALREADY_EXISTS_STATUS_CODE = 90000;

  /**
   * Prüft, ob unter den zu branchenden Objekten dasselbe Objekt im selben Branch mit unterschiedlichen Revisionen
   * vorkommt.
   */
  public static IStatus checkObjectsAreInSameHistory(Collection<? extends MDFObject> objectsToBranch)
  {
    // The key is object UUID plus branch UUID, for example "o1_b1". The same key with a different
    // revision returns a warning for the first conflict found. A stored null revision looks like a
    // missing entry and never conflicts.
    HashMap<String, String> objBranchIds = new HashMap<>();

    MDFObject mdfObject = null;
    String objBranchId = null;
    String mappedRevision = null;
    ComposedUUID uuid = null;
    for (Iterator<? extends MDFObject> iterator = objectsToBranch.iterator(); iterator.hasNext();)
    {
      mdfObject = iterator.next();
      uuid = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
      objBranchId = String.format("%s_%s", uuid.getObjectUUID(), uuid.getBranchUUID());
      mappedRevision = objBranchIds.get(objBranchId);
      if (mappedRevision != null && !mappedRevision.equals(uuid.getRevision()))
      {
        return new Status(IStatus.WARNING, "vi.mdf.nodsl.modeling.legacy.util",
          Messages.getString("CheckoutManager.checkouterror.branchedObjectsAreInSameHistory",
            getObjectName(mdfObject)));
      }
      objBranchIds.put(objBranchId, uuid.getRevision());
    }

    return Status.OK_STATUS;
  }

  public static String createBranchExistingMessageSingle(String branchName, MDFObject mdfObject)
  {
    return createBranchExistingMessageSingle(branchName, mdfObject, false);
  }

  /**
   * localError only selects the message key; both formats receive the branch name and the object
   * name.
   */
  public static String createBranchExistingMessageSingle(String branchName, MDFObject mdfObject, boolean localError)
  {
    String message;
    if (localError)
    {
      message = MessageFormat.format(Messages.getString("CheckoutManager.checkouterror.branchalreadyknown.local.entry"), branchName,
        getObjectName(mdfObject));
    }
    else
    {
      message = MessageFormat.format(Messages.getString("CheckoutManager.checkouterror.branchalreadyknown.entry"),
        branchName, getObjectName(mdfObject));
    }
    return message;
  }

  /**
   * This format receives only the branch name.
   */
  public static String getBranchExistingMessagesMulti(String branchName)
  {
    return MessageFormat.format(Messages.getString("CheckoutManager.checkouterror.branchalreadyknown.multi"), branchName);
  }

  /**
   * Get object name.
   * 
   * @param object an MDFObject.
   * @return the object's name.
   */
  public static String getObjectName(MDFObject object)
  {
    return object.mdfGetName();
  }
}
