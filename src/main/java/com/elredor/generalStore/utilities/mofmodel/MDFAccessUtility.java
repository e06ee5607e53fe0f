package com.elredor.generalStore.utilities.mofmodel;

import aquintos.mdf.IMDFModelAccess;
import aquintos.mdf.IModelAccessSupportKnowledge;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.utilities.concurrent.ICallable;

import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.model.IPersistable;
import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepClassMembers;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.util.EnumSet;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.IAuthorityRepositoryService;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

@Keep
@KeepPublicProtectedClassMembers
public class MDFAccessUtility {

@Keep
@KeepClassMembers
public enum Lock {
  SOURCE, // grundsätzlich schreibender Zugriff
  TARGET, // grundsätzlich schreibender Zugriff
  SOURCE_SHARED, // shared Lock
  TARGET_SHARED // shared Lock
}


  private static EnumSet<Lock> detectLocks(
   boolean toTargetIsMultiple,
   boolean toTargetIsSingle,
   boolean toTargetIsMultipleOrdered,
   boolean toTargetIsTypeOf,
   boolean toTargetIsComposite,
   boolean toTargetIsRequiresSharedLock,
   
   boolean toSourceIsMultiple,
   boolean toSourceIsSingle,
   boolean toSourceIsMultipleOrdered,
   boolean toSourceIsTypeOf,
   boolean toSourceIsComposite,
   boolean toSourceIsRequiresSharedLock,
   boolean sourceIsCheckedOut,
   boolean targetIsCheckedOut,
   boolean sourceIsComplexTypeOf,
   boolean targetIsComplexTypeOf,
   
   boolean toSourceIsIgnoreLock,
   boolean toTargetIsIgnoreLock,
   boolean toSourceIsOrderRelevant,
   boolean toTargetIsOrderRelevant,
   boolean ignoreOnClientCommit,
   boolean toSourceHasUpperBound,
   boolean toTargetHasUpperBound) {
    EnumSet<Lock> result = EnumSet.of(Lock.SOURCE, Lock.TARGET); // Preset: write access
    
    // A multiplicity m..n target isn't accessed if the source object has a multiplicity 0..n or 1..n
    if ( (toSourceIsMultiple && toTargetIsMultipleOrdered) ||
	       (toSourceIsMultiple && toTargetIsSingle) ) {
      result.remove(Lock.TARGET);
    }
    // A multiplicity 0..n or 1..n source isn't accessed if the targetobject has a multiplicity m..n
    else if ( (toTargetIsMultiple && toSourceIsMultipleOrdered) ||
	            (toTargetIsMultiple && toSourceIsSingle) ) {
      result.remove(Lock.SOURCE);
    }
	
    // Handle the constraint that every contracted target must exist at any time. Thats the reason for a shared lock if the source is not checked out and the source of the relation is the contract part. 
	  if (toSourceIsTypeOf) {
	    // The source object is only locked in write access if we check out the object. 
	    if ( sourceIsCheckedOut && sourceIsComplexTypeOf ) {
          result.add(Lock.SOURCE); // for target constraint.
	    }
	    else {
	      result.remove(Lock.SOURCE);
	      result.add(Lock.SOURCE_SHARED); // for target constraint. 
	    }
	  } else if (toTargetIsTypeOf) {
	    // The target object is only locked in write access if we check out the object. 
      if ( targetIsCheckedOut && targetIsComplexTypeOf ) {
        result.add(Lock.TARGET); // for source constraint. 
      }
      else {
        result.remove(Lock.TARGET);
        result.add(Lock.TARGET_SHARED); // for source constraint.
      }
	  }
	 
	  // Do not edit this.
	  //
	  // Now the ist role isComposite (but not the second role). The source object is parent the target object(s).
	  // A composition is represented by building and destruction. We have a unique life of all components. That was the reason we need the existence of the source. sharedlock. 
    // If the source object is typed complex than also the target object(s) gets lock in a shared mode.
	  if (toSourceIsComposite) {
	    if ( !toTargetIsMultiple ) {
	      result.add(Lock.SOURCE); // The simple case.
	    }
      else if ( toTargetIsOrderRelevant ) {
        result.add(Lock.SOURCE);
        result.remove(Lock.TARGET); // Have no shared lock, because the position of the object is relevant.
      }
      else {
        result.remove(Lock.SOURCE); // Remove the searched attribute because a shared lock must escalated in write lock. Only read relevant. for example(assume Vehicle is composite to Wheel) Vehicle b = new Vehicle(); b.addWheel(wl) b,addWheel(wr). we need only two wheel if left and right is the same belong to two Vehicle
        result.add(Lock.SOURCE_SHARED); // Only read relevant. Fill result by shared lock. 
      }
	  }
	  else if (toTargetIsComposite) {
      if ( !toSourceIsMultiple ) {
        result.add(Lock.TARGET);
      }
      else if ( toSourceIsOrderRelevant ) {
        result.add(Lock.TARGET); 
        result.remove(Lock.SOURCE); // Have no shared lock, because the position of the object is relevant.
      }
      else {
        result.remove(Lock.TARGET); // Remove the searched attribute because a shared lock must escalated in write lock. Only read relevant.
        result.add(Lock.TARGET_SHARED); // Only read relevant. Fill result by shared lock. 
      }
    }	    

	  if (MDFObjectUtil.isRequiresSharedLockTagEnabled()) {
		  if( toSourceIsRequiresSharedLock ) {
			  result.remove(Lock.TARGET);
			  result.remove(Lock.SOURCE);
			  result.add(Lock.SOURCE_SHARED);
		  }
		  if( toTargetIsRequiresSharedLock) {
			  result.remove(Lock.SOURCE);
			  result.remove(Lock.TARGET);
			  result.add(Lock.TARGET_SHARED); 
		  }
	  }
	  	  
	  if (toSourceIsIgnoreLock) {
	    result.remove(Lock.SOURCE);
	    result.remove(Lock.SOURCE_SHARED);
	  }
	  if (toTargetIsIgnoreLock) {
	    result.remove(Lock.TARGET);
	    result.remove(Lock.TARGET_SHARED);
	  }
	  
	  if(ignoreOnClientCommit) {
	    result.remove(Lock.TARGET);
      result.remove(Lock.TARGET_SHARED);
      result.remove(Lock.SOURCE);
      result.remove(Lock.SOURCE_SHARED);
	  }
	  
	  if(toSourceHasUpperBound) {
      result.add(Lock.TARGET);
      result.remove(Lock.TARGET_SHARED);
    }
	  if(toTargetHasUpperBound) {
	    result.add(Lock.SOURCE);
	    result.remove(Lock.SOURCE_SHARED);
	  }
	 
	  return result;
  }

  
  /**
   * Detect all necessary locks for roleName.
   * 
   * <pre>
   * - Results may contain shared locks and / or no locks depending on role definition
   * - This function uses the MDF model to compute
   * </pre>
   * 
   * @param source
   * @param roleName
   * @return the needed locks
   */
  public static EnumSet<Lock> detectAllNecessaryLocks(IMDFModelBridge<?, ?,?> modelBridge, ICheckoutable source, String roleName) {
    return detectAllNecessaryLocks(modelBridge, source, null, roleName);
  }
  
  /**
   *
   * @param source
   * @param roleName
   * @return the needed locks; a RuntimeException is thrown if no relation info is found for roleName
   */
  public static EnumSet<Lock> detectAllNecessaryLocks(ICheckoutable source, String roleName) {
    return detectAllNecessaryLocks(source, null, roleName);
  }
    
  /**
   * Detect all necessary locks for relationInfo.
   * 
   * <pre>
   * - Results may contain shared locks and / or no locks depending on role definition
   * - This function uses the MDF model to compute
   * </pre>
   * 
   * @param source not null!
   * @param target may be null
   * @param relationInfo the relation information to detect whether an object is locked
   * @return the needed locks for relationInfo
   */
  public static EnumSet<Lock> detectAllNecessaryLocks(ICheckoutable source, ICheckoutable target, MDFRelationInfo relationInfo) {
    return detectAllNecessaryLocks(source, target, relationInfo, false);
  }
  
  /**
   * Detect all necessary locks for relationInfo.
   * 
   * <pre>
   * - Results may contain shared locks and / or no locks depending on role definition
   * - This function uses the MDF model to compute
   * </pre>
   * 
   * @param source not null!
   * @param target may be null
   * @param relationInfo the relation information to detect whether an object is locked
   * @param forRemove Whether a locks are determined for a remove action.
   * @return the needed locks for relationInfo
   */
  public static EnumSet<Lock> detectAllNecessaryLocks(ICheckoutable source, ICheckoutable target, MDFRelationInfo relationInfo, boolean forRemove) {
    boolean sourceIsInvisibleAndDeleted = isInvisibleAndOtherSideDeleted(source, target);
    boolean targetIsInvisibleAndDeleted = isInvisibleAndOtherSideDeleted(target, source);
    
    boolean toTargetIsMultiple = relationInfo.isToTargetMultiple();
    boolean toTargetIsSingle = !toTargetIsMultiple;
    boolean toTargetIsMultipleOrdered = toTargetIsMultiple && relationInfo.isToTargetIsOrdered();
    boolean toTargetIsTypeOf = relationInfo.isToTargetIsTypeOf();
    boolean toTargetIsComposite = relationInfo.isToTargetIsComposite();
    boolean toTargetIsRequiresSharedLock = relationInfo.isToTargetRequiresSharedLock();
    
    boolean toSourceIsMultiple = relationInfo.isToSourceMultiple();
    boolean toSourceIsSingle = !toSourceIsMultiple;
    boolean toSourceIsMultipleOrdered = toSourceIsMultiple && relationInfo.isToSourceIsOrdered();
    boolean toSourceIsTypeOf = relationInfo.isToSourceIsTypeOf();
    boolean toSourceIsComposite = relationInfo.isToSourceIsComposite();
    boolean toSourceIsRequiresSharedLock = relationInfo.isToSourceRequiresSharedLock();
    
    boolean sourceIsCheckedOut = source.isCheckedout();
    boolean targetIsCheckedOut = target != null && target.isCheckedout();
    boolean sourceIsComplexType = toSourceIsTypeOf && relationInfo.isToSourceComplexType();
    boolean targetIsComplexType = false;
    if ( toTargetIsTypeOf && target != null) {
      targetIsComplexType = relationInfo.isToTargetComplexType();
    }
    
    boolean toSourceIsIgnoreLock = forRemove && (relationInfo.isToSourceIgnoreLockForRemove() || sourceIsInvisibleAndDeleted);
    boolean toTargetIsIgnoreLock = forRemove && (relationInfo.isToTargetIgnoreLockForRemove() || targetIsInvisibleAndDeleted);
    
    boolean toSourceIsOrderRelevant = relationInfo.isToSourceOrderRelevant();
    boolean toTargetIsOrderRelevant = relationInfo.isToTargetOrderRelevant();
    
    boolean toSourceHasUpperBound = relationInfo.isToSourceHasUpperBound();
    boolean toTargetHasUpperBound = relationInfo.isToTargetHasUpperBound();
    
    boolean ignoreOnClientCommit = relationInfo.isIgnoreOnClientCommit(); 

    return detectLocks(toTargetIsMultiple, toTargetIsSingle, toTargetIsMultipleOrdered,
        toTargetIsTypeOf, toTargetIsComposite, toTargetIsRequiresSharedLock,
        toSourceIsMultiple, toSourceIsSingle, toSourceIsMultipleOrdered, toSourceIsTypeOf, toSourceIsComposite, 
        toSourceIsRequiresSharedLock, sourceIsCheckedOut, targetIsCheckedOut,
        sourceIsComplexType, targetIsComplexType, toSourceIsIgnoreLock, toTargetIsIgnoreLock,
        toSourceIsOrderRelevant, toTargetIsOrderRelevant, ignoreOnClientCommit, toSourceHasUpperBound,
        toTargetHasUpperBound);
  }
  
  /**
   * If the objectToBeInvisible is only visible because its the last object of this role
   * which will be diselected. Because this will be erased in sql.
   * @param objectToBeInvisible A associated role object from objectToRemoved. 
   * @param objectToRemoved An object which will be removed from the role. We evaluate the invisibility of the objectTo be invisible accord the objectToRemove(objectToRemoved) will be disselected.
   * @return True if objectToBeInvisible will be invisible because other side objectToRemove will be disselected. 
   */
  private static boolean isInvisibleAndOtherSideDeleted(ICheckoutable objectToBeInvisible, ICheckoutable objectToRemoved) {
    boolean scheduledForRemove = false;
    if(objectToRemoved instanceof IPersistable) {
      IPersistable persistable = (IPersistable) objectToRemoved;
      scheduledForRemove = persistable.isScheduledForRemove();
    }
    if(!scheduledForRemove) {
      return false;
    }
    
    boolean isInvisible = false;
    if(objectToBeInvisible instanceof MDFObject) {
      MDFObject mdfObject = (MDFObject) objectToBeInvisible;
      /* If objectToRemoved doesn't have an lock an object will be invisible
       * after the current action(removing from role). So we check the invisibility
       * disregarding the existence of objectToRemoved.
       */
      isInvisible = isInvisibleCheckWithEnabledAuthority(mdfObject);
    }
    
    return isInvisible;
  }

  /**
   * Detect all necessary locks for roleName.
   * 
   * <pre>
   * - Results may contain shared locks and / or no locks depending on role definition
   * - This function uses the MDF model to compute
   * - use this function if you have access to the MDF model
   * </pre>
   * 
   * @param source
   * @param target may be null, in some cases it is possible to determine the locks for an existing object (source) and an not existing object (target).
   *   I.e. a collection is defined an objects and i want to detect if this collection is necessary to lock if i have a reference to an object. 
   * @param roleName
   * @return the needed locks; a RuntimeException is thrown if no relation info is found for roleName
   */
  public static EnumSet<Lock> detectAllNecessaryLocks(IMDFModelBridge<?, ?,?> modelBridge, ICheckoutable source, ICheckoutable target, String roleName) {
    /*
     * If we have a source of type MDFObject, then we can solve this by the mdf 
     * metamodel itself.
     */
    if ((source instanceof MDFObject) ) {
      MDFClass mdfClass = ((MDFObject) source).mdfGetClass();
      MDFRelationInfo relationInfo = mdfClass.mdfGetRelationInfo(MDFObjectUtil.shortenName(roleName));
      if (relationInfo != null) {
        return detectAllNecessaryLocks(source, target, relationInfo);
      }
    }
    if (modelBridge != null) {
      String objectClass = source.getObjectClass();
      Class<? extends RefObject> interfaceClass = modelBridge.getGenericExtend().getXMIReader().getClass4LocalName(objectClass);
      MDFClass mdfClass = modelBridge.getGenericExtend().getMetaObjectProxyFromInterface(interfaceClass.asSubclass(MDFObject.class));
      MDFRelationInfo relationInfo = mdfClass.mdfGetRelationInfo(roleName);
      if (relationInfo != null) {
        return detectAllNecessaryLocks(source, target, relationInfo);
      }
    }
    
    throw new RuntimeException("MDFRelationInfo is not supported by this metamodel!");
  }

  /**
   * Detect all necessary locks for roleName.
   * 
   * <pre>
   * - Results may contain shared locks and / or no locks depending on role definition
   * - This function uses the MDF model to compute
   * - use this function if you have access to the MDF model
   * </pre>
   * 
   * @param source
   * @param target may be null, in some cases it is possible to determine the locks for an existing object (source) and an not existing object (target).
   *   I.e. a collection is defined an objects and i want to detect if this collection is necessary to lock if i have a reference to an object. 
   * @param roleName
   * @return the needed locks; a RuntimeException is thrown if no relation info is found for roleName
   */
  public static EnumSet<Lock> detectAllNecessaryLocks(ICheckoutable source, ICheckoutable target, String roleName) {
    return detectAllNecessaryLocks(null, source, target, roleName);
  }
    
  /**
   * Checks, with authority management enabled, whether the attribute could be changed if nothing were locked.
   * @param outermostPackage
   * @param mdfClass this class must have a attribute with the name = {@code attribute}
   * @param attribute An attribute from {@code mdfClass}
   * @return true if the user has a authority to make a change on the attribute
   */
  public static boolean hasWriteAccessIfNothingLocked(MDFOutermostPackage outermostPackage, MDFClass mdfClass, String attribute) {
    try (MDFAutoCloseable autoCloseable = ((IInternalMDFOutermostPackage) outermostPackage).execWithAuthorityManagementEnabled()) {
      return mdfClass.hasWriteAccessIfNothingLocked(attribute);
    }
  }
  
  /**
   * Indicates whether locking (also known as "exclusive writing write lock") is usable for the
   * database used by the specified object's associated MDF outermost package.
   * 
   * @param mdfObject The instance used to determine the database used by the associated
   *               outermost MDF package.
   * @return {@code true} if the database used by the associated outermost MDF package
   *         explicitly supports locking; {@code false} in every other case (also if it
   *         is unknown).
   */
  public static boolean hasLockSupport(MDFObject mdfObject) {
    MDFOutermostPackage outermostPackage = mdfObject.mdfGetOutermostPackage();
    IMDFModelAccess<?, ?> db = outermostPackage.getDB();
    if (db == null) {
      return false;
    }
    IModelAccessSupportKnowledge databaseSupportKnowledge = db.getDatabaseSupportKnowledge();
    if (databaseSupportKnowledge == null) {
      return false;
    }
    return databaseSupportKnowledge.hasLockSupport();
  }
  
  /**
   * Checks whether write access to the specified attribute is possible, with authority
   * temporarily enabled.
   *  
   * @param target
   * @param attributeName
   * @return true if write access to the attribute is granted
   */
  public static boolean hasWriteAccessCheckWithEnabledAuthority(final MDFObject target, final String attributeName) {
    // Check write access with authority temporarily enabled.
    IAuthorityRepositoryService authorityService = (IAuthorityRepositoryService) target.mdfGetOutermostPackage();
    boolean writeAccess = authorityService.runWithTemporaryEnabledAuthority(new ICallable<Boolean, RuntimeException>() {

      @Override
      public Boolean call() {
        return target.hasWriteAccess(attributeName);
      }
    });
    return writeAccess;
  }
  
  /**
   * Checks, with authority temporarily enabled, whether the given object is not readable
   * for the current user.
   * 
   * @param mdfObject
   * @return true if the object is not visible
   */
  public static boolean isInvisibleCheckWithEnabledAuthority(MDFObject mdfObject) {
    IAuthorityRepositoryService outermostPackage = (IAuthorityRepositoryService) mdfObject.mdfGetOutermostPackage();
    try (MDFAutoCloseable autoCloseable = outermostPackage.execWithTemporaryEnabledAuthority()) {
      return !mdfObject.hasReadAccess();
    }
  }

  /**
   * Indicates whether one is allowed to change this role with a shared lock up to the
   * current transaction's statements. <i>It is necessary that the MDF model exists in the
   * current context.</i>
   * 
   * <p> Note: One has a shared lock if there is a relation and it has a specific
   * constellation.
   * 
   * <p> This method returns {@code false} if the role name is null or the role isn't
   * a relation in the meta model.
   * 
   * @param artifact The artifact for which you're allowed to change the specified role
   *                 being definitely allowed to access the role state.
   * @param roleName The role for which you're allowed to change it (being definitely
   *                 allowed to access the role state).
   * @return {@code true} if one is surely allowed to change the role (at least with a
   *         shared lock).
   */
  public static boolean isAllowedToChangeWithSharedLock(MDFObject artifact, String roleName) {
    // For a valid role name, get the according FeatureInfo.
    if (roleName != null) {
      MDFFeatureInfo featureInfo = artifact.mdfGetClass().mdfGetFeatureInfo(roleName);
      if ((Object) featureInfo instanceof MDFRelationInfo) {
        MDFRelationInfo relationInfo = (MDFRelationInfo) (Object) featureInfo;
        if (relationInfo.isToSourceIsComposite() && relationInfo.isToTargetMultiple()
            && !relationInfo.isToTargetOrderRelevant() && !relationInfo.isToTargetHasUpperBound()) {
          return true;
        }
        else if (relationInfo.isToSourceIsTypeOf()) {
          return !artifact.mdfIsCheckedOut() || !relationInfo.isToSourceComplexType();
        }
        else if (relationInfo.isToSourceRequiresSharedLock()) {
          return true;
        }
      }
    }
    
    return false;
  }
}
