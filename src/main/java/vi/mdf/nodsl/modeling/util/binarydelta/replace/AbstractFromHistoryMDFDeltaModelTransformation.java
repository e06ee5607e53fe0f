/*
 * Pulls an artifact from history into a given parent of the main model, as a replace
 * transformation. handleChangedSourceObject gives each replacement a fresh XMI id, a new context
 * UUID when it is a container root, and records it as created in the delta. It also records in
 * _new2OldUuids which source UUID each replacement came from, a map that subclasses read later.
 * addParentArtifact links the matching root of the temporary model to _parent through a proxy, and
 * getSourceToExternalRelation returns an empty map, so no external relations are carried over.
 * After revertWithoutObject, objects found only with the scope disabled are added to the active
 * scope.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.deltamodel.IDeltamodelTransformation;
import aquintos.deltamodel.data.IRevertInfo;
import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;
import aquintos.utilities.collections.AbstractMultiValueMap;
import aquintos.utilities.collections.MultiValueSetMap;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Reference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.mdf.nodsl.modeling.internal.autolock.IAutoLockable;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;
import vi.status.nodsl.base.IResultStatus;

public abstract class AbstractFromHistoryMDFDeltaModelTransformation extends
        MDFDeltaModelReplaceTransformation {

    /**
     * Container that receives the reused subtree; its XMI id is what the proxy in
     * internalAddParentArtifact points to.
     */
    protected MDFObject _parent;
    /**
     * History object whose copy is located in the temporary model by getBaseObjectOfTempModel,
     * whatever base element the caller passes.
     */
    protected MDFObject _historyArtifactToReuse;
    /**
     * Maps a replacement's UUID to the UUID of the source it was made from; filled in
     * handleChangedSourceObject and not cleared in this class, so entries pile up over all handled
     * objects of one instance.
     */
    protected Map<String, String> _new2OldUuids = new HashMap<String, String>();

    /**
     * @param mainOutermostPackage
     *            The outermost package to the instance is created, and none
     *            other. Because the transformation will change the data also in
     *            the context.
     * @param parent
     *            The container, where the reused subtree should be added to.
     * @param historyArtifactToReuse
     *            The artifact, that should be reused.
     */
    public AbstractFromHistoryMDFDeltaModelTransformation(
        MDFOutermostPackage mainOutermostPackage, MDFObject parent,
        MDFObject historyArtifactToReuse ) {
        super( mainOutermostPackage );
        _parent = parent;
        _historyArtifactToReuse = historyArtifactToReuse;
    }

    @Override
    protected void handleChangedSourceObject(
            MDFDeltamodel deltamodel,
            MDFObject source,
            MDFObject replacement,
            Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates_Target,
            boolean calculateLocalReuseSequenceNumber ) {
        // Only container roots get a new context UUID; the local reuse sequence number is computed
        // from _parent and the replacement before the context UUID is replaced, and it is applied
        // only when the flag asks for it.
        if ( replacement.mdfIsMDFContainerRoot() ) {
            int localReuseSequence =
                calculateLocalReuseSequenceNumber( _parent, replacement );
            ((InternalMDFObject) replacement).mdfChangeContextUUID( UUIDFactory
                .createUUID() );
            if (calculateLocalReuseSequenceNumber) {
                ((InternalMDFObject) replacement)
                    .mdfChangeLocalReuseSequence( localReuseSequence );
            }
        }
        // Every replacement, root or not, gets a new XMI id generated from the main outermost
        // package and the replacement's own package.
        String newXmiId =
            generateXmiId( _outermostPackage, replacement
                .mdfGetOutermostPackage() );
        ((InternalMDFObject) replacement).mdfInternalSetXmiId( newXmiId );

        // Marked as created under its current UUID, and the new-to-old pair is stored so a later
        // step can find the copy of a given source by a reverse lookup.
        deltamodel.addToCreatedObjectsCollection( replacement.getUUID() );
        _new2OldUuids.put( replacement.getUUID(), source.getUUID() );
    }

    @Override
    protected IStatus executeReplace(
            MDFObject artifactToReuse,
            AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> externalSourceRelations_Target,
            AbstractMultiValueMap<MDFObject, String, ? extends Collection<String>> replacementWithExternalRelationsInReplaceModel ) {
        // Does nothing and reports success, so the base replace step leaves its arguments
        // untouched for reuse from history.
        return Status.OK_STATUS;
    }

    @Override
    protected void
            addParentArtifact(
                    MDFDeltamodel delta,
                    MDFOutermostPackage tempOutermost,
                    MDFObject baseObjectInTempModel ) {
        // By default every root of the temporary model is a candidate; subclasses can narrow this
        // list.
        Collection<MDFObject> relevantArtifacts =
            getRelevantArtifactsForAddingParentArtifact( tempOutermost );
        internalAddParentArtifact( tempOutermost, baseObjectInTempModel,
            relevantArtifacts );

    }

    protected void internalAddParentArtifact(
        MDFOutermostPackage tempOutermost,
        MDFObject baseObjectInTempModel,
        Collection<MDFObject> relevantArtifacts ) {

        Collection<MDFObject> roots = relevantArtifacts;

        // Candidates are matched by XMI id, and only the first match is linked, because of the
        // break below.
        for (MDFObject mdfObject : roots) {
            if (!mdfObject.getXMIID().equals( baseObjectInTempModel.getXMIID() )) {
                continue;
            }
            // Requires at least one composite reference between the object and _parent; if there
            // are several, the iteration order of the set decides which one is used.
            Set<Reference> possibleCompositeReferences =
                MDFObjectUtil.getPossibleCompositeReferences( mdfObject,
                    _parent );
            Reference reference = possibleCompositeReferences.iterator().next();
            AssociationEnd otherEnd = reference.getReferencedEnd().otherEnd();
            // Sets the opposite end to a proxy that carries only _parent's XMI id, so the object
            // is contained by the parent without the parent itself being part of the temporary
            // model.
            mdfObject.mdfSetValue(
                otherEnd.getName(),
                ((IInternalMDFOutermostPackage) tempOutermost)
                    .createMDFObjectProxy( _parent.getXMIID() ) );
            ((IAutoLockable) _parent).addMissingCheckOutState();
            break;
        }
    }

    /**
     * Override this method if the parent artifact should be added with another
     * collection of relevant artifacts (by default, the whole model is
     * relevant).
     */
    protected Collection<MDFObject> getRelevantArtifactsForAddingParentArtifact(
            MDFOutermostPackage tempOutermost ) {
        // Whole model: all roots of the temporary package.
        return tempOutermost.getRoots();
    }

    @Override
    protected
            MultiValueSetMap<String, IDeltamodelTransformation.OpenAssociationInfo>
            getSourceToExternalRelation( MDFObject baseElement2Handle ) {
        /*
         * The target model and the model to reuse should be independent regard
         * environments. Therefore, no external relations for new created
         * artifacts are allowed.
         */
        return new MultiValueSetMap<String, IDeltamodelTransformation.OpenAssociationInfo>();
    }

    /**
     * baseElement2Handle is ignored; the lookup always runs for _historyArtifactToReuse.
     */
    @Override
    protected MDFObject getBaseObjectOfTempModel(
            MDFOutermostPackage tempOutermost,
            MDFObject baseElement2Handle ) {
        // the search for objects in tempModel are based on uuid's.
        return super.getBaseObjectOfTempModel( tempOutermost,
            _historyArtifactToReuse );
    }

    /**
     * Returns the live map, not a copy; changes by the caller affect later reverse lookups.
     */
    public Map<String, String> getNew2OldUuids() {
        return _new2OldUuids;
    }

    @Override
    public IResultStatus<Object> revertWithoutObject(
        IProgressMonitor monitor,
        IRevertInfo revertInfo,
        MDFObject historyArtifact ) {
        // The revert must finish first, since only then can the added XMI ids be resolved in the
        // main package.
        IResultStatus<Object> resultStatus =
            super.revertWithoutObject( monitor, revertInfo, historyArtifact );
        addNewCreatedObjectsToScope( (IInternalMDFOutermostPackage) _outermostPackage );
        return resultStatus;
    }

    private void
            addNewCreatedObjectsToScope(
                    IInternalMDFOutermostPackage mainOutermostPackage ) {
        // A null set means nothing to add.
        Set<String> objectXmiids = getAddedObjectXmiids();
        if (objectXmiids == null) {
            return;
        }
        for (String newXmiid : objectXmiids) {
            MDFObject newObj = mainOutermostPackage.getElementByXmiId( newXmiid );
            // A null lookup is taken as the object lying outside the active scope; it is looked up
            // again with the scope disabled, and try-with-resources restores the scope even if the
            // lookup throws.
            if (newObj == null) {
                try (MDFAutoCloseable disabledScope =
                    mainOutermostPackage.getMdfScopeHandler()
                        .execWithDisabledScope()) {
                    newObj = mainOutermostPackage.getElementByXmiId( newXmiid );
                    if (newObj != null) {
                        mainOutermostPackage.getMdfScopeHandler()
                            .addToActiveScope(
                                Collections.singleton( newObj ),
                                false,
                                true,
                                new NullProgressMonitor() );
                    }
                }
            }
        }
    }
}
