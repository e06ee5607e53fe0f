package com.elredor.generalStore.utilities.mofmodel;
import aquintos.core.mm.container.MContainerType;
import aquintos.log.Log;
import aquintos.mdf.modification.ModifiableState;
import aquintos.utilities.Pair;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IModelBridge;
import com.vector.annotations.obfuscation.Keep;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.jmi.model.AssociationEnd;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFFeatured;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObjectWrapper;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.IIgnoreLockAndCheckoutStatesService;
import ru.novosoft.mdf.impl.MDFFeatureInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * This is a random collection of helper methods operating on MDF objects and their relations
 */
@SuppressWarnings("deprecation")
@Keep
public class MDFObjectUtil
{

  /**
   * Allows to obtain a new {@link MDFObject} with a provided classifier, used by the generic {@code replaceClassifier}.
   * 
   * @param <T_Classification>
   *          the type of the classification which is used to determine the {@link MDFObject}s
   */
  public interface IMDFObjectCreatorReplaceClassifier<T_Classification>
  {

    /**
     * Creates an {@link MDFObject} using the passed {@code classifier} and provided {@code outermostPackage}
     * 
     * @param classifier
     *          the classifier of the created {@link MDFObject}
     * @param outermostPackage
     *          the outermostPackage of the resulting {@code MDFObject}
     * @return a newly created not yet added {@link MDFObject}
     * @throws GModelBridgeException
     *           if class could not be found or instnatiated
     */
    MDFObject create(MDFOutermostPackage outermostPackage, T_Classification classifier) throws GModelBridgeException;
  }

  /**
   * A creator which uses interface classes.
   */
  public static final IMDFObjectCreatorReplaceClassifier<Class<? extends MDFObject>> INTERFACE_CLASS_MDF_OBJECT_CREATOR = new InterfaceClassMDFObjectCreator();

  /**
   * A creator which uses classifier strings.
   */
  public static final IMDFObjectCreatorReplaceClassifier<String> CLASSIFIER_STRING_MDF_OBJECT_CREATOR = new ClassifierStringMDFObjectCreator();

  /**
   * Holds the identifiers and the {@link MDFObjectWrapper} of an artifact that is being replaced, so that they can be
   * restored on its replacement afterwards.
   */
  private static class ReplacedArtifact
  {

    private String __oldXmiId;

    private String __oldUuid;

    private MDFObjectWrapper __wrapper;

    public ReplacedArtifact(MDFObject artifactToReplace)
    {
      // cache current ids
      __oldXmiId = artifactToReplace.mdfGenXmiId();
      __oldUuid = artifactToReplace.getUUID();
      __wrapper = artifactToReplace.wrap();
    }

  }

  // <editor-fold desc="replaceClassifier">
  /**
   * Generic {@code replaceClassifier} Method allowing to load and create the target objects using a {@link IMDFObjectCreatorReplaceClassifier}.
   * The source elements are deleted after the replacement. If {@code preserveChildren} is set to {@code true}, they are detached
   * before, so that their children are preserved.
   * 
   * <p>
   * All attributes, meta infos and relations are copied.
   * </p>
   * <p>
   * <strong>If the new element has no parent, a new context UUID is generated for it and its children</strong>
   * </p>
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param classifier
   *          the classification of the target object
   * @param objectCreator
   *          creates the target object from the {@code classifier}
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored. The source
   *          element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @param handleReUses
   *          if set to {@code true}, re-used elements of the source element will be considered and replaced, a similar value for
   *          {@code reattachToParent is not allowed}
   * @param preserveChildren
   *          if set to {@code true}, all MDFObject children will be relocated under the newly created ones, preserving their context ids and
   *          simply placing them under another parent
   * 
   * @param featureInfosMapping
   *          a mapping of known feature relations. If provided, the {@link MDFFeatureInfo} of singular relations will be
   *          taken from the {@code featureInfoMapping} instead of using source objects information.
   * 
   * @param <T_Classification>
   *          the generic type of the classification which unambiguously identifies the target {@link MDFObject} like a qualified name, an
   *          {@link Class} or
   *          something custom (think about implementing a {@link IMDFObjectCreatorReplaceClassifier} in this case
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)
   */
  public static <T_Classification> MDFObject replaceClassifier(final MDFObject sourceElement, final T_Classification classifier,
      final IMDFObjectCreatorReplaceClassifier<T_Classification> objectCreator,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      final boolean handleReUses, final boolean preserveChildren, Map<MDFFeatureInfo, MDFFeatureInfo> featureInfosMapping)
  {
    MDFObject result = null;
    if (sourceElement != null)
    {

      IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) sourceElement.mdfGetOutermostPackage();
      // Keep reference to check, if the source was checked before turning checkin off
      final boolean sourceWasCheckedIn;
     
        if ( ( outermostPackage ).isCheckAccess() )
        {
          // the feature was checked out, if we use checking for checkouts
          sourceWasCheckedIn = !sourceElement.mdfIsCheckedOut();
        }
        else
        {
          // no check necessary w/o checking
          sourceWasCheckedIn = false;
        }
     

      if ( ( outermostPackage ).isCheckAccess() && ( ( !sourceElement.mdfIsCheckedOut() ) || ( ( sourceElement.refImmediateComposite() != null )
          && ( !sourceElement.refImmediateComposite().mdfIsCheckedOut() ) ) ) )
      {
        // Elements are checked in, or the root above
        if ( ( (IIgnoreLockAndCheckoutStatesService) outermostPackage ).getIgnoreCheckInStatesAndLocksResult() == null )
        {
          throw new GIllegalModelAccessException( "Element is not allowed to change, because it is checked in.", sourceElement );
        }
      }

      final Set<MDFObject> reuses;
      if (handleReUses)
      {
        // The element itself and all of its re-use objects are replaced
        reuses = getReUsesOfObject((MDFObject) sourceElement, true, false, false, MDFObject.class);
      }
      else
      {
        reuses= Collections.singleton( ((MDFObject) sourceElement) );
      }
      if (reuses.size() > 1 && !reattachToParent)
      {
        throw new IllegalArgumentException(MessageFormat.format(
            "Object {0}:{1}/{2} has more than one reuse. In order to replace it with the classifier {3} reattach-to-parent has to be true.",
            sourceElement.mdfGetInterfaceClass(), sourceElement.getUUID(), sourceElement.getXMIID(), classifier));
      }
      try
      {
        try (MDFAutoCloseable disabledScope = outermostPackage.getMdfScopeHandler().execWithDisabledScope())
        {
          // Operations shall be opaque
          result = ((MDFObject) outermostPackage.runDisabledSyncContainers(new Callable<MDFObject>()
          {
            private MDFObject __result = null;

            @Override
            public MDFObject call() throws Exception
            {
              Map<MDFObject, ReplacedArtifact> sourceToReplacement = new HashMap<MDFObject, ReplacedArtifact>();
              Map<MDFObject, String> sourceToReplacementChildren = new HashMap<MDFObject, String>();

              // the wrappers of the replaced objects are still available from the mapping
              
              // The first is the substitute for all substitutes to come
              ComposedUUID temporaryComposedUUIDForReplacements = new ComposedUUID();
              temporaryComposedUUIDForReplacements.setRevision(sourceElement.mdfGetRevision());
              // We assume, first
              temporaryComposedUUIDForReplacements.setRoot( sourceElement.mdfIsMDFContainerRoot() );
              temporaryComposedUUIDForReplacements.setObjectUUID(UUIDFactory.createUUID());
              if (!sourceElement.mdfIsMDFContainerRoot())
              {
                temporaryComposedUUIDForReplacements.setContextUUID(UUIDFactory.createUUID());
              }
              if (outermostPackage.getDB().getDatabaseSupportKnowledge().hasBranchSupport())
              {
                temporaryComposedUUIDForReplacements.setBranchUUID(UUIDFactory.createUUID());
              }
              // Replace element and re-uses
              for (MDFObject reused : reuses)
              {
                MDFObject replacedElement = objectCreator.create(reused.mdfGetOutermostPackage(), classifier);
                // Create temporary, but proper XMI id
                replacedElement.mdfGenXmiId();
                if ( !replacedElement.mdfIsPossibleMDFContainerRoot() )
                {
                  // If it is not possible for an object to be a root, it cannot be root
                  temporaryComposedUUIDForReplacements.setRoot(false);
                }
                String temporaryVersionIDForReplacements;
                if (outermostPackage.hasReusableContainerSupport())
                {
                  temporaryVersionIDForReplacements = temporaryComposedUUIDForReplacements.toString();
                }
                else
                {
                  temporaryVersionIDForReplacements = UUIDFactory.createUUID();
                }
                if (replacedElement.getUUID() == null)
                {
                  replacedElement.mdfSetUUID(temporaryVersionIDForReplacements);
                }
                // Not in delete mode
                if (!reused.refIsRemoved())
                {
                  copyAllPossibleAttributes(replacedElement, reused);
                  copyAllPossibleMetainfos(replacedElement, reused);
                  // Everything can be relocated at this stage
                  MDFObjectUtil.copyAllPossibleRelations(replacedElement, reused, true, featureInfosMapping);

                  if (replacementToNewParent != null)
                  {
                    // Something out of the ordinary:
                    // A place for me shall be found somewhere else
                    Pair<String, MDFObject> newParent = replacementToNewParent.get(reused);
                    if (newParent != null)
                    {
                      addToParent(replacedElement, (MDFFeatured) newParent.getValue2(),
                          newParent.getValue1());
                    }
                  }
                  else if (reattachToParent)
                  {
                    // Copy parent information, if we want to be kept
                    MDFObjectUtil.setSameParentOfElement(reused, replacedElement);
                    // Ensure valid state, if the object did not have a proper parent
                    if (replacedElement.refImmediateComposite() == null
                        && replacedElement.mdfGetMDFContainer() instanceof MContainerType)
                    {
                      if (replacedElement.mdfIsPossibleMDFContainerRoot())
                      {
                        ((InternalMDFObject) replacedElement).morphToInstance(null);
                      }
                    }
                    else if (replacedElement.refImmediateComposite() == null)
                    {
                      // We did not have a lucky day, so we need to create a new context after all...
                      // we live with the root-state, if it exists
                      ComposedUUID uuid = temporaryComposedUUIDForReplacements.clone();
                      String newContextUUID = uuid.getContextUUID();
                      if (newContextUUID == null)
                      {
                        newContextUUID = UUIDFactory.createUUID();
                        uuid.setContextUUID(newContextUUID);
                      }
                      // Morph to a cloned instance
                      ((InternalMDFObject) replacedElement).mdfInternalSetUUID(uuid.toString());
                      // but all children have to get new UUIDs as well
                      // Collect in a set, first, as modifying the result object while nexting it
                      // is a bad idea...
                      Collection<MDFObject> children = new HashSet<MDFObject>();
                      getAllChildrenRecursive(replacedElement, children);
                      for (MDFObject mdfObject : children)
                      {
                        if ( mdfObject.mdfIsMDFContainerRoot() )
                        {
                          continue;
                        }
                        // All non-root children are given the new context
                        ComposedUUID parseComposedUUID = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
                        parseComposedUUID.setContextUUID(newContextUUID);
                        // Remember the old UUID to restore it afterwards
                        sourceToReplacementChildren.put(mdfObject, mdfObject.getUUID());
                        ((InternalMDFObject) mdfObject).mdfInternalSetUUID(parseComposedUUID.toString());
                      }
                    }

                  }
                  else
                  {
                    // would be nice to use the same root-state here
                    // but the lucky day is over and we need to use a new context
                    // make a clone and set the new context
                    ComposedUUID uuid = temporaryComposedUUIDForReplacements.clone();
                    uuid.setContextUUID(UUIDFactory.createUUID());
                    // Morph to a cloned instance
                    ((InternalMDFObject) replacedElement).mdfInternalSetUUID(uuid.toString());
                    ((InternalMDFObject) replacedElement).updateMDFContainerOfRelatedObjects(null);
                  }
                  sourceToReplacement.put(replacedElement, new ReplacedArtifact(reused));
                }
                if (reused == sourceElement)
                {
                  __result = replacedElement;
                }
              }
              // Remove the old objects
              ComposedUUID sourceElementUUID = ComposedUUIDParser.parseComposedUUID(sourceElement.getUUID());
              for (MDFObject reused : reuses)
              {
                if (preserveChildren)
                {
                  // Do not clear any MDFObjects
                  ((InternalMDFObject) reused).mdfDetach();
                }
                reused.mdfDeleteInContext();
              }
              // Ensure predecessors are no longer marked as the newest revision
              MDFObjectUtil.setPredecessorsToNotLatest(sourceElementUUID, outermostPackage);
              // Restore the identifiers of the replaced objects and transfer their missing artefact states
              for (Map.Entry<MDFObject, ReplacedArtifact> entry : sourceToReplacement.entrySet())
              {
                ReplacedArtifact replacedArtifact = entry.getValue();
                String oldUuid = replacedArtifact.__oldUuid;
                String oldXmiId = replacedArtifact.__oldXmiId;
                MDFObjectWrapper replacedWrapper = replacedArtifact.__wrapper;
                InternalMDFObject mdfObject = (InternalMDFObject) entry.getKey();
                if (oldXmiId != null)
                {
                  mdfObject.mdfInternalSetUUID(oldUuid);
                }
                mdfObject.mdfInternalSetXmiId(oldXmiId);
                if (outermostPackage.isExecWithIgnoreCheckInStatesAndLocks())
                {
                  IIgnoreCheckInStatesAndLocksResult ignoreCheckInStatesAndLocksResult = outermostPackage
                      .getIgnoreCheckInStatesAndLocksResult();
                  MDFObjectWrapper wrapper = mdfObject.wrap();
                  EnumSet<ModifiableState> missingArtifactStatesOfReplaced = ignoreCheckInStatesAndLocksResult.getMissingArtefactsStates()
                      .get(replacedWrapper);
                  if (missingArtifactStatesOfReplaced != null)
                  {
                    for (ModifiableState missingState : missingArtifactStatesOfReplaced)
                    {
                      ignoreCheckInStatesAndLocksResult.putMissingArtefactState(wrapper, missingState);
                    }
                  }
                  if (sourceWasCheckedIn)
                  {
                    ignoreCheckInStatesAndLocksResult.putMissingArtefactState(wrapper,ModifiableState.CHECKED_OUT);
                  }
                }
              }
              for (Map.Entry<MDFObject, String> entry : sourceToReplacementChildren.entrySet())
              {
                InternalMDFObject mdfObject = (InternalMDFObject) entry.getKey();
                mdfObject.mdfInternalSetUUID(entry.getValue());
              }
              return (__result);
            }
          }));
        }
        return result;
      }
      catch (RuntimeException e)
      {
        Log.logException("error while replacing classifier", e);
        throw e;
      }
      catch (Exception e)
      {
        Log.logException("error while replacing classifier", e);
        return null;
      }
    }
    return null;
  }
  // </editor-fold>

  /**
   * All predecessors of the passed elements shall loose their tag of being fully latest
   * 
   * @param predecessorUUID
   *          the UUID just replaced by another object
   */
  private static void setPredecessorsToNotLatest(ComposedUUID predecessorUUID, MDFOutermostPackage outermostPackage)
  {
    Set<MDFObject> allPredecessorReuses = getGetAllPredecessorReuses(outermostPackage, predecessorUUID);
    for (MDFObject mdfObject : allPredecessorReuses)
    {
      ( (GMDObject) mdfObject).setNewestRevisionStatus(false);
    }
  }


  /**
   * String-based shorthand method for {@link #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)} which
   * handles re-used elements and does not preserve
   * the children of the source element.
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param theQualifiedClassName
   *          the qualified class name of the target object
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored.
   *          The source element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)
   */
  public static MDFObject replaceClassifier(final MDFObject sourceElement, final String theQualifiedClassName,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent)
  {
    return replaceClassifier(sourceElement, theQualifiedClassName, reattachToParent, replacementToNewParent, true, false);
  }



  /**
   * String-based variant of {@link #replaceClassifier(MDFObject, Class, boolean, Map, boolean, boolean)}.
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param theQualifiedClassName
   *          the qualified name of the target object
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored.
   *          The source element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @param handleReUses
   *          if set to {@code true}, re-used elements of the source element will be considered and replaced, a similar value for
   *          {@code reattachToParent is not allowed}
   * @param preserveChildren
   *          if set to {@code true}, all MDFObject children will be relocated under the newly created ones, preserving their context ids and
   *          simply placing them under another parent
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map)
   */
  public static MDFObject replaceClassifier(final MDFObject sourceElement, final String theQualifiedClassName,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      final boolean handleReUses, final boolean preserveChildren)
  {
    return replaceClassifier(sourceElement, theQualifiedClassName, CLASSIFIER_STRING_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, handleReUses, preserveChildren,
        null);
  }



  /**
   * Class-based variant of {@link #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)}.
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param theClassifier
   *          the classifier of the target object
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored.
   *          The source element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @param handleReUses
   *          if set to {@code true}, re-used elements of the source element will be considered and replaced
   * @param preserveChildren
   *          if set to {@code true}, the children of the source element are preserved
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)
   */
  public static MDFObject replaceClassifier(final MDFObject sourceElement, final Class<? extends MDFObject> theClassifier,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      final boolean handleReUses, final boolean preserveChildren)
  {
    return replaceClassifier(sourceElement, theClassifier, INTERFACE_CLASS_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, handleReUses, preserveChildren, null);
  }



  public static MDFObject replaceClassifier(final MDFObject sourceElement, final Class<? extends MDFObject> theClassifier,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent)
  {
    return replaceClassifier(sourceElement, theClassifier, INTERFACE_CLASS_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, true, false, null);
  }

  public static MDFObject replaceClassifier(final MDFObject sourceElement, final Class<? extends MDFObject> theClassifier,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      Map<MDFFeatureInfo, MDFFeatureInfo> featureInfosMapping)
  {
    return replaceClassifier(sourceElement, theClassifier, INTERFACE_CLASS_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, true, false, featureInfosMapping);
  }

  /**
   * this Method copies a given element. all attributes and
   * the relations of the element will be copied.
   * 
   * @param element
   *          the element which should be copied
   * @return the copy of the element or null if it was not possible to create a copy
   */
  public static MDFObject copyElement(MDFObject element)
  {
    MDFObject clone = null;
    // check if the element is valid
    if (element != null)
    {

      // get the qualified type of the element
      String classifier = element.mdfGetQualifiedType();
      // get the bridge
      IModelBridge<MDFObject, ?, ?, ?> bridge = element.mdfGetOutermostPackage().getBridge();
      try
      {
        // try to create a MDFObject from the type
        clone = bridge.createMDFObjectByName(classifier);
      }
      catch (GModelBridgeException e)
      {
        // could not create object of type
        Log.errorMessage("Could not create element of type {0}", classifier);
      }
      // check if clone is valid
      if (clone != null)
      {

        // set the new uuid
        clone.mdfSetUUID(UUIDFactory.createUUID());
        // generate the XMI id
        clone.mdfGenXmiId();
        // copy the attributes and the relations
        MDFObjectUtil.copyAllPossibleAttributes(clone, element);
        MDFObjectUtil.copyAllPossibleRelations(clone, element, false);
      }
    }
    return clone;
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @see {@link #mergeObjects(MDFObject, MDFObject, MultiStatus, boolean)}
   * @see {@link #copyAllPossibleAttributes(MDFObject, MDFObject)}
   * @see {@link MDFObject#mdfDeleteInContext()}
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successfull
   */
  public static IStatus mergeObjects(MDFObject survivingObject, MDFObject deletedObject)
  {
    return mergeObjects(survivingObject,
        deletedObject,
        null);
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Adds non-critical errors to a {@link MultiStatus} for later usage</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @param status
   *          a MultiStatus object to which non-critical errors will be added
   * @see #mergeObjects(MDFObject, MDFObject, MultiStatus, boolean)
   * @see #copyAllPossibleAttributes(MDFObject, MDFObject)
   * @see MDFObject#mdfDeleteInContext
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successful
   */
  public static MultiStatus mergeObjects(MDFObject survivingObject,
      MDFObject deletedObject,
      MultiStatus status)
  {
    return mergeObjects(survivingObject, deletedObject, status, true);
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Adds non-critical errors to a {@link MultiStatus} for later usage</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @param multiStatus
   *          a MultiStatus object to which non-critical errors will be added
   * @param checkQualifiedName
   *          whether both objects have to be of the same type
   * @see #mergeObjects(MDFObject, MDFObject, MultiStatus)
   * @see {@link #copyAllPossibleAttributes(MDFObject, MDFObject)}
   * @see {@link MDFObject#mdfDeleteInContext()}
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successful
   */
  public static MultiStatus mergeObjects(MDFObject survivingObject, MDFObject deletedObject, MultiStatus multiStatus,
      boolean checkQualifiedName)
  {
    return mergeObjects(survivingObject, deletedObject, multiStatus, checkQualifiedName, false);
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Adds non-critical errors to a {@link MultiStatus} for later usage</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @param multiStatus
   *          a MultiStatus object to which non-critical errors will be added
   * @param checkQualifiedName
   *          whether both objects have to be of the same type
   * @param attributesOverrideOnConflict
   *          indicates, whether attributes of the {@code deletedObject} shall override the attributes of the
   *          {@code surivingObject}, if {@code false} attributes of the {@code survivingObject} will be kept
   * @see #mergeObjects(MDFObject, MDFObject, MultiStatus)
   * @see {@link #copyAllPossibleAttributes(MDFObject, MDFObject)}
   * @see {@link MDFObject#mdfDeleteInContext()}
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successful
   */
  public static MultiStatus mergeObjects(MDFObject survivingObject, MDFObject deletedObject, MultiStatus multiStatus,
      boolean checkQualifiedName, boolean attributesOverrideOnConflict)
  {
    MultiStatus status = multiStatus;
    // Create MultiStatus if needed
    if (status == null)
    {
      status = new MultiStatus("vi.mdf.nodsl.modeling.legacy.util",
          IStatus.OK,
          Messages.getString("MDFObjectUtil.merge.multiStatus.message"),
          null);
    }
    // Check if it's possible to merge the two objects
    boolean checkSameClassifier = !getTypeClass(survivingObject)
        .equals(getTypeClass(deletedObject));
    if (!checkQualifiedName)
    {
      checkSameClassifier = false;
    }
    if (!checkSameClassifier && !survivingObject.equals(deletedObject))
    {
      // check singular relations recursive for better merging
      // e.g. singular Location
      // do not set access rights here as singular relations have to be found
      List<AssociationEnd> childrensAssociationEnd = getAvailableChildrensAssociationEnd(getTypeClass(survivingObject));
      for (AssociationEnd associationEnd : childrensAssociationEnd)
      {
        int upper = associationEnd.getMultiplicity()
            .getUpper();
        // check for upper == 1
        if (upper == 1)
        {
          // get "left" object
          MDFObject value1 = (MDFObject) survivingObject.mdfGetValue(associationEnd.getName());
          // check if object has such a relation
          if (value1 != null)
          {
            // get equally named relation of the other object
            MDFObject value2 = (MDFObject) deletedObject.mdfGetValue(associationEnd.getName());
            // check if both objects have such a relation
            if (value2 != null)
            {
              if (!value1.equals(value2))
              {
                // if not the same objects,
                // then merge left and right object
                status = mergeObjects(value1, value2, status);
              }
            }
          }
        }
      }
      // do not set access rights here
      // because multiplicity of survivingObject and deletedObject have to be equal
      // otherwise data may be lost
      // Copy non-conflicting features
      // If attributesOverrideOnConflict is true, attributes from the right object override attributes in the left object
      // -> conflicts are not copied
      // else, (if attributesOverrideOnConflict is false) the left object's attributes are not altered
      // and attributes from the right object won't be copied
      copyAllPossibleAttributes(survivingObject, deletedObject, attributesOverrideOnConflict);
      // Copy all remaining relations
      copyAllPossibleRelations(survivingObject, deletedObject, true, false, true);
      // check if this object has already been deleted
      if (!deletedObject.refIsRemoved())
      {
        // The deleted object shall to go.
        try
        {
          deletedObject.mdfDeleteInContext();
        }
        catch (GIllegalModelAccessException e1)
        {
          String message = Messages.getString("MDFObjectUtil.mergeAborted.notModifyable.message",//$NON-NLS-1$
              e1.getProtectedObjectInfo().getUUID(), e1.getProtectedObjectInfo().getMofClassName());
          Log.errorMessage(message, e1.getProtectedObjectInfo());
          MDFObject protectedObject = (MDFObject) survivingObject.mdfGetOutermostPackage()
              .getElementByUUID(e1.getProtectedObjectInfo().getUUID());
          status.add(new ResultStatus(IStatus.WARNING,
              "vi.mdf.nodsl.modeling.legacy.util",
              message,
              e1,
              protectedObject));

        }
      }
    }
    else
    {
      // Merge is not possible due to conflicting types/classes or identical objects
      status.add(new Status(IStatus.CANCEL,
          "vi.mdf.nodsl.modeling.legacy.util",
          Messages.getString("MDFObjectUtil.mergeCancelled.message", //$NON-NLS-1$
              survivingObject.getUUID(), deletedObject.getUUID())));
    }

    return status;
  }

  /**
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successfull
   */
  public static IStatus mergeReusedObjects(MDFObject survivingObject, MDFObject deletedObject)
  {
    return mergeReusedObjects(survivingObject,
        deletedObject,
        null, true);
  }

}
