package vi.mdf.nodsl.modeling.util.clone;

import aquintos.log.Log;
import aquintos.mdf.IArtifactCloneCallback;
import aquintos.mdf.ICloneEnvironment;
import aquintos.utilities.Pair;
import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.CloneEnvironment;

import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.status.nodsl.base.IResultStatus;

/**
 * Every method here clones into a different outermost package. A target equal to the source's own
 * outermost throws an MDFRuntimeException instead of returning a status.
 */
public class MDFCloneUtil
{
    /**
     * Clones only the given artifact, without its children, into the temporary outermost package
     * 
     * @param objectToClone artifact to clone
     * @param temporaryOutermostPackage target outermost package of the clone
     * @return the clone
     */
    private static MDFObject cloneSingleArtifactToTemporaryOutermost(MDFObject objectToClone,
                    MDFOutermostPackage temporaryOutermostPackage)
    {
        if (objectToClone.mdfGetOutermostPackage().equals(temporaryOutermostPackage))
        {
            throw new MDFRuntimeException("target outermost is the same as the source objects outermost"); //$NON-NLS-1$
        }

        // No callbacks are passed. Passing false also turns open-association recording on.
        CloneEnvironment cloneEnvironment = createCloneEnvironment(temporaryOutermostPackage, null, null, false);
        // use own CloneEnvironment with disabled children because MDFObject.mdfClone always clones the children
        cloneEnvironment._withChildren = false;
        MDFObject clone = objectToClone.mdfClone(cloneEnvironment).getClone();

        return clone;
    }

    /**
     * This method clone the specified artifact until the nearest parent composite versionable object
     * 
     * @param clone artifact which has to be clone
     * @param origOutermostPackage the {@link MDFOutermostPackage} of the original artifact
     * @param newXmiid2OldXmiid Map new and old xmi id
     * @return clone top level object
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static MDFObject cloneUpToCompositeVO(MDFObject clone, MDFOutermostPackage origOutermostPackage,
                                                 Map<String, String> newXmiid2OldXmiid)
    {
        // Returns null, after logging, when the map has no entry for the clone or the original
        // cannot be found.
        MDFObject parentInClonedRepository;
        MDFObject originalArtiact;
        MDFObject child;
        MDFObject cloneChild;
        MDFObject cloneParent;
        MDFObject parent;

        // Keys are clone XMIIDs and values are the originals' XMIIDs. Every parent cloned below is
        // added, so the caller's map grows.
        String oldXmiid = newXmiid2OldXmiid.get(clone.getXMIID());
        if (oldXmiid == null)
        {
            Log.errorMessage("No original xmiid from clone could be found!");
            return null;
        }

        originalArtiact = (MDFObject)origOutermostPackage.getElementByXmiId(oldXmiid);
        if (originalArtiact == null)
        {
            Log.errorMessage("No original artifact from clone could be found!");
            return null;
        }

        parent = (MDFObject)originalArtiact.refImmediateComposite();
        if (parent == null)
        {
            // An original without a composite parent needs no ancestors, so the clone is returned
            // unchanged.
            return clone;
        }

        child = originalArtiact;
        cloneChild = clone;
        do
        {
            // The lookup by the original's XMIID works because clones keep their XMIIDs
            // (_preserveXMIIDs). An ancestor cloned earlier is reused, not cloned again.
            parentInClonedRepository = (MDFObject)clone.mdfGetOutermostPackage().getElementByXmiId(parent.getXMIID());
            cloneParent = parentInClonedRepository != null ? parentInClonedRepository : cloneSingleArtifactToTemporaryOutermost(parent,
                                                                                                                                clone.mdfGetOutermostPackage());
            newXmiid2OldXmiid.put(cloneParent.getXMIID(), parent.getXMIID());

            // Attaches the child clone to the parent clone through the same composite role the
            // original uses.
            cloneChild.mdfSetValue(child.mdfGetImmediateCompositeRelationInfo().getName(), cloneParent);
            cloneChild = cloneParent;
            child = parent;
            parent = (MDFObject)parent.refImmediateComposite();
        }
        while (!(parent == null || parent.mdfIsMDFContainerRoot()));

        // This is the topmost ancestor clone, not the clone that was passed in.
        return cloneParent;
    }

    /**
     * <h3>It clones objectToClone with its neighbors (or/and is type of or/and reuse relations) into the temporaryOutermostPackage</h3>
     * <br>
     * <ul>
     * <li>no containers</li>
     * <li>but it follows the neighbors (unidirectional) which are into other containers or outermosts (besides not is type of it makes a reuse if the is type of elements are going beyond the outermost bound)</li>
     * <li>former the neighbors were pointing to objects in the original outermost, now they point to objects into the temporary outermost package</li>
     * </ul>
     * 
     * @param objectToClone artifact to clone
     * @param temporaryOutermostPackage needs to be a artificial outermost (if the objectToClone is contained in another outermost) or a non committed outermost (if the objectToClone is contained in another container in a outermost)
     * @param cloneEnvironmentCallback you can before cloning customize the {@link ICloneEnvironmentCallback}
     * @param monitor for cancelling the action
     * @return status with the cloned object
     */
    public static IResultStatus<MDFObject> cloneSubtreeWithNeighborsToTemporaryOutermost(MDFObject objectToClone,
                                                                                         MDFOutermostPackage temporaryOutermostPackage,
                                                                                         ICloneEnvironmentCallback cloneEnvironmentCallback,
                                                                                         IProgressMonitor monitor)
    {
        IResultStatus<Pair<MDFObject, ICloneEnvironment>> status = cloneArtifactWithNeighborsToTemporaryOutermost(objectToClone,
                                                                                                                  temporaryOutermostPackage,
                                                                                                                  null,
                                                                                                                  cloneEnvironmentCallback,
                                                                                                                  monitor);
        if (!status.isOK())
        {
            // A cancel or error status is converted to the single-object result type, and the pair
            // is discarded.
            return ResultStatus.createResultStatus(status);
        }

        Pair<MDFObject, ICloneEnvironment> result = status.getResult();
        // The clone environment is dropped. Use cloneArtifactWithNeighborsToTemporaryOutermost
        // when originalToClone is needed.
        return ResultStatus.createOK((MDFObject)result.getValue1());

    }

    /**
     * See {@link MDFCloneUtil#cloneArtifactWithNeighborsToTemporaryOutermost(MDFObject, MDFOutermostPackage, IArtifactCloneCallback, ICloneEnvironmentCallback, IProgressMonitor)}
     * 
     * @param objectToClone artifact to clone
     * @param temporaryOutermostPackage target outermost package of the clone
     * @param artifactCloneCallback you can make custom things with the original object and the clone during clone (before cloning the relations)
     * @param monitor for cancelling the action
     * @return Pair with cloned Object and CloneEnvironment
     */
    public static IResultStatus<Pair<MDFObject, ICloneEnvironment>> cloneArtifactWithNeighborsToTemporaryOutermost(MDFObject objectToClone,
                                                                                                                   MDFOutermostPackage temporaryOutermostPackage,
                                                                                                                   IArtifactCloneCallback artifactCloneCallback,
                                                                                                                   IProgressMonitor monitor)
    {
        return cloneArtifactWithNeighborsToTemporaryOutermost(objectToClone, temporaryOutermostPackage, artifactCloneCallback, null, monitor);
    }

    /**
     * <h3>It clones objectToClone with its neighbors (or/and is type of or/and reuse relations) into the temporaryOutermostPackage</h3>
     * <br>
     * <ul>
     * <li>no containers</li>
     * <li>but it follows the neighbors (unidirectional) which are into other containers or outermosts (besides not is type of it makes a reuse if the is type of elements are going beyond the outermost bound)</li>
     * <li>former the neighbors were pointing to objects in the original outermost, now they point to objects into the temporary outermost package</li>
     * </ul>
     * 
     * @param objectToClone artifact to clone
     * @param temporaryOutermostPackage needs to be a artificial outermost (if the objectToClone is contained in another outermost) or a non committed outermost (if the objectToClone is contained in another container in a outermost)
     * @param artifactCloneCallback you can make custom things with the original object and the clone during clone (before cloning the relations)
     * @param cloneEnvironmentCallback you can before cloning customize the {@link ICloneEnvironmentCallback}
     * @param monitor for cancelling the action
     * @return Pair with cloned Object and CloneEnvironment
     */
    public static IResultStatus<Pair<MDFObject, ICloneEnvironment>> cloneArtifactWithNeighborsToTemporaryOutermost(MDFObject objectToClone,
                                                                                                                   MDFOutermostPackage temporaryOutermostPackage,
                                                                                                                   IArtifactCloneCallback artifactCloneCallback,
                                                                                                                   ICloneEnvironmentCallback cloneEnvironmentCallback,
                                                                                                                   IProgressMonitor monitor)
    {
        // Cancellation before any change returns a cancel status with a null result.
        if (monitor.isCanceled())
        {
            return ResultStatus.createCancel(null);
        }

        if (objectToClone.mdfGetOutermostPackage().equals(temporaryOutermostPackage))
        {
            throw new MDFRuntimeException("target outermost is the same as the source objects outermost"); //$NON-NLS-1$
        }

        // Passing false leaves _cloneRelations off and turns open-association recording on. The
        // first pass therefore records cross-references instead of cloning them.
        CloneEnvironment cloneEnvironment = createCloneEnvironment(temporaryOutermostPackage, artifactCloneCallback, cloneEnvironmentCallback, false);

        MDFObject clone = objectToClone.mdfClone(cloneEnvironment).getClone();

        // Returning here does not remove clones already placed in the temporary package.
        if (monitor.isCanceled())
        {
            return ResultStatus.createCancel(null);
        }

        /*********************************************************************
         * clone the relations on attributes (open association)
         *********************************************************************/

        // firstly iterate the relations to fill only the openAssociationSet
        cloneEnvironment._onlyFillOpenAssociationSet = true;
        ((InternalMDFObject)objectToClone).cloneRelations(cloneEnvironment);
        // Must be reset, or the final cloneRelations call below would only collect associations
        // again.
        cloneEnvironment._onlyFillOpenAssociationSet = false;

        // iterate all open association relations and clone and set again
        if (cloneEnvironment._openAssociationMap != null)
        {
            // Neighbors are cloned without children and with recording off. Both settings stay in
            // effect for the final cloneRelations call.
            cloneEnvironment._withChildren = false;
            cloneEnvironment._fillOpenAssociationsSet = false;

            for (Map.Entry<MDFObject, Set<String>> entry : cloneEnvironment._openAssociationMap.entrySet())
            {
                MDFObject source = entry.getKey();

                for (String roleName : entry.getValue())
                {
                    if (monitor.isCanceled())
                    {
                        return ResultStatus.createCancel(null);
                    }

                    // The value is read from the original source, so the neighbor cloned is the
                    // original's target.
                    Object value = source.mdfGetValue(roleName);
                    if (value instanceof MDFObject)
                    {
                        // A target already cloned in this environment is skipped, so a target
                        // shared by several roles or sources is cloned only once.
                        MDFObject existingClone = cloneEnvironment.getOriginalToClone().get((MDFObject)value);
                        if (existingClone != null)
                        {
                            continue;
                        }

                        // A null clone is tolerated; that neighbor is then left uncloned.
                        MDFObject mdfClone = ((MDFObject)value).mdfClone(cloneEnvironment).getClone();
                        if (mdfClone != null)
                        {
                            // the clone keeps the UUID of its original
                            ((InternalMDFObject)mdfClone).mdfInternalSetUUID(((MDFObject)value).getUUID());
                        }
                    }
                    else if (value instanceof Collection)
                    {
                        // Every element is cast to an MDFObject, so any other element type throws
                        // a ClassCastException.
                        for (Object object : (Collection<Object>)value)
                        {
                            // Checked for each element, so a large collection can be cancelled
                            // partway through.
                            if (monitor.isCanceled())
                            {
                                return ResultStatus.createCancel(null);
                            }

                            MDFObject existingClone = cloneEnvironment.getOriginalToClone().get((MDFObject)object);
                            if (existingClone != null)
                            {
                                continue;
                            }

                            MDFObject mdfClone = ((InternalMDFObject)object).mdfClone(cloneEnvironment).getClone();
                            if (mdfClone != null)
                            {
                                ((InternalMDFObject)mdfClone).mdfInternalSetUUID(((InternalMDFObject)object).getUUID());
                            }
                        }
                    }
                }
            }
        }

        // cloneRelations must be done as last thing
        ((InternalMDFObject)objectToClone).cloneRelations(cloneEnvironment);

        // relink every clone to the clone of its original's composite parent
        for (Map.Entry<MDFObject, MDFObject> entry : cloneEnvironment.getOriginalToClone().entrySet())
        {
            MDFObject original = entry.getKey();
            // Originals whose composite parent was not cloned, such as the subtree root or single
            // neighbors, stay unattached.
            MDFObject cloneOfOriginalParent = cloneEnvironment.getOriginalToClone().get(original.refImmediateComposite());

            if (cloneOfOriginalParent != null)
            {
                // Uses the original's composite role name, so the clone sits under its parent
                // clone in the same role.
                entry.getValue().mdfSetValue(original.mdfGetImmediateCompositeRelationInfo().getName(), cloneOfOriginalParent);
            }
        }

        // The pair holds the clone of objectToClone and the environment, whose originalToClone map
        // covers every clone made here.
        return ResultStatus.createOK(new Pair<MDFObject, ICloneEnvironment>(clone, cloneEnvironment));
    }

    /**
     * Convenience overload with no environment callback and a NullProgressMonitor, so it cannot be
     * cancelled.
     */
    public static IResultStatus<Pair<MDFObject, ICloneEnvironment>> cloneArtifactWithNeighborsToTemporaryOutermost(MDFObject objectToClone,
                                                                                                                   MDFOutermostPackage temporaryOutermostPackage,
                                                                                                                   IArtifactCloneCallback artifactCloneCallback)
    {
        return cloneArtifactWithNeighborsToTemporaryOutermost(objectToClone, temporaryOutermostPackage, artifactCloneCallback, new NullProgressMonitor());
    }

    /**
     * Delegates exactly like the overload above and returns the same pair.
     */
    public static IResultStatus<Pair<MDFObject, ICloneEnvironment>> cloneSubtreeWithNeighborsToTemporaryOutermost(MDFObject objectToClone,
                                                                                                                  MDFOutermostPackage temporaryOutermostPackage,
                                                                                                                  IArtifactCloneCallback artifactCloneCallback)
    {
        return cloneArtifactWithNeighborsToTemporaryOutermost(objectToClone, temporaryOutermostPackage, artifactCloneCallback, new NullProgressMonitor());
    }

    public static IResultStatus<Pair<MDFObject, ICloneEnvironment>> cloneArtifactWithoutNeighborsToTemporaryOutermost(MDFObject objectToClone,
                                                                                                                      MDFOutermostPackage temporaryOutermostPackage,
                                                                                                                      IArtifactCloneCallback artifactCloneCallback,
                                                                                                                      IProgressMonitor monitor)
    {
        // Delegates with no environment callback.
        return cloneArtifactWithoutNeighborsToTemporaryOutermost(objectToClone, temporaryOutermostPackage, artifactCloneCallback, null, monitor);
    }

    /**
     * <h3>It clones objectToClone without its neighbors (no relations) into the temporaryOutermostPackage</h3>
     * <br>
     * <ul>
     * <li>same like "cloneArtifactWithNeighborsToTemporaryOutermost" but it just clones the attributes but not the relations</li>
     * </ul>
     * 
     * @param objectToClone artifact to clone
     * @param temporaryOutermostPackage needs to be a artificial outermost (if the objectToClone is contained in another outermost) or a non committed outermost (if the objectToClone is contained in another container in a outermost)
     * @param artifactCloneCallback you can make custom things with the original object and the clone during clone (before cloning the relations)
     * @param cloneEnvironmentCallback you can before cloning customize the {@link ICloneEnvironmentCallback}
     * @param monitor for cancelling the action
     * @return Pair with cloned Object and CloneEnvironment
     */
    public static IResultStatus<Pair<MDFObject, ICloneEnvironment>> cloneArtifactWithoutNeighborsToTemporaryOutermost(MDFObject objectToClone,
                                                                                                                      MDFOutermostPackage temporaryOutermostPackage,
                                                                                                                      IArtifactCloneCallback artifactCloneCallback,
                                                                                                                      ICloneEnvironmentCallback cloneEnvironmentCallback,
                                                                                                                      IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            return ResultStatus.createCancel(null);
        }

        if (objectToClone.mdfGetOutermostPackage().equals(temporaryOutermostPackage))
        {
            throw new MDFRuntimeException("target outermost is the same as the source objects outermost"); //$NON-NLS-1$
        }

        // Passing true sets _cloneRelations and turns open-association recording off. There is no
        // open-association pass and no relinking loop.
        CloneEnvironment cloneEnvironment = createCloneEnvironment(temporaryOutermostPackage, artifactCloneCallback, cloneEnvironmentCallback, true);

        MDFObject clone = ((InternalMDFObject)objectToClone).mdfClone(cloneEnvironment).getClone();

        if (monitor.isCanceled())
        {
            return ResultStatus.createCancel(null);
        }

        return ResultStatus.createOK(new Pair<MDFObject, ICloneEnvironment>(clone, cloneEnvironment));
    }

    private static CloneEnvironment createCloneEnvironment(MDFOutermostPackage temporaryOutermostPackage,
                                                           IArtifactCloneCallback artifactCloneCallback,
                                                           ICloneEnvironmentCallback cloneEnvironmentCallback, boolean cloneRelations)
    {
        CloneEnvironment cloneEnvironment = CloneEnvironment.reuse(temporaryOutermostPackage);
        cloneEnvironment._copyExternalRelationsIfTargetNeedsNoLock = false; // forbid relations from clone to outside into committed outermost
        cloneEnvironment._copyIsTypeOfRelations = false;

        // cloneUpToCompositeVO relies on preserved XMIIDs to find existing parent clones by the
        // original's XMIID.
        cloneEnvironment._preserveXMIIDs = true;
        cloneEnvironment._preserveContextUUID = true;
        // Open-association recording is always the inverse of cloneRelations.
        cloneEnvironment._fillOpenAssociationsSet = !cloneRelations;
        cloneEnvironment._foreignDestinationOutermostPackage = true;
        cloneEnvironment._preserveAutoValues = true; // copy the autovalues
        cloneEnvironment.setReattachFiles(true); // set attached files
        cloneEnvironment._considerForceCopyContext = false;
        cloneEnvironment._openExternalRelationTable = false;
        cloneEnvironment._cloneRelations = cloneRelations;

        if (artifactCloneCallback != null)
        {
            cloneEnvironment.setArtifactCloneCallback(artifactCloneCallback);
        }

        // Invoked after every default above, so the callback can override any of them, including
        // _cloneRelations and the artifact callback.
        if (cloneEnvironmentCallback != null)
        {
            cloneEnvironmentCallback.callback(cloneEnvironment);
        }

        return cloneEnvironment;
    }
}
