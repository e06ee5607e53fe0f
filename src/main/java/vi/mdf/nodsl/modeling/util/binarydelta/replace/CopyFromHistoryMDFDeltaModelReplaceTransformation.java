/*
 * Copies a history artifact into the main model as a new artifact. The base object lookup falls
 * back to matching the object part of composed UUIDs among contained objects of the temporary
 * roots. The parent link is skipped in addParentArtifact and done instead in
 * convertTempOutermostToModelWrapper. By then, UUIDs have been regenerated for the copied
 * subtree's container types and the subtree has been registered as created again. Only after that
 * does the superclass conversion run.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.core.mm.container.MContainerType;
import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.utilities.collections.HashSet;
import aquintos.utilities.concurrent.CallableAdapter;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;

/**
 * Generates a new completely new artifact based on an old artifact. The
 * xmiids will be newly generated. The artifact to reuse will be not generated
 * depending on the parent element.
 */
public class CopyFromHistoryMDFDeltaModelReplaceTransformation extends
        AbstractFromHistoryMDFDeltaModelTransformation {

    public CopyFromHistoryMDFDeltaModelReplaceTransformation(
            MDFOutermostPackage mainOutermostPackage,
            MDFObject parent,
            MDFObject historyArtifactToReuse ) {
        super( mainOutermostPackage, parent, historyArtifactToReuse );
    }

    @Override
    protected MDFObject getBaseObjectOfTempModel(
        MDFOutermostPackage tempOutermost,
        MDFObject baseElement2Handle ) {
        MDFObject baseObjectOfTempModel =
            super.getBaseObjectOfTempModel( tempOutermost, baseElement2Handle );
        // An exact match by the superclass wins; the fallback below runs only when it finds
        // nothing.
        if (baseObjectOfTempModel != null) {
            return baseObjectOfTempModel;
        }

        List<MDFObject> artifacts = getRelevantArtifacts( tempOutermost );

        // Only the object part of the composed UUIDs is compared, so a contained object with
        // another composed UUID but the same object UUID still matches; the first match in root
        // order wins, and the result stays null if none matches.
        ComposedUUID sourceUUID =
            ComposedUUIDParser.parseComposedUUID( baseElement2Handle.getUUID() );
        for (MDFObject contained : artifacts) {
            ComposedUUID replacementUUID =
                ComposedUUIDParser.parseComposedUUID( contained.getUUID() );
            if (sourceUUID.getObjectUUID().equals(
                replacementUUID.getObjectUUID() )) {
                baseObjectOfTempModel = contained;
                break;
            }
        }

        return baseObjectOfTempModel;
    }

    /**
     * Left empty on purpose: the parent link is made in convertTempOutermostToModelWrapper, after
     * the new UUIDs exist.
     */
    @Override
    protected void addParentArtifact(
            MDFDeltamodel delta,
            MDFOutermostPackage tempOutermost,
            MDFObject baseObjectInTempModel ) {
        // Artifact to Reuse (history artifact) shall not be a part of the actual model.
    }

    /**
     * This method provides a way, to get the artifacts, that should get
     * transformed.
     */
    private static List<MDFObject>
            getRelevantArtifacts( MDFOutermostPackage tempOutermost ) {
        // Flattens the contents of each root's container in root order, skipping null or empty
        // contents.
        List<MDFObject> retVal = new ArrayList<MDFObject>();
        for (MDFObject root : tempOutermost.getRoots()) {
            Collection<MDFObject> mdfGetContained =
                root.mdfGetMDFContainer().mdfGetContained();
            if (mdfGetContained != null && (!mdfGetContained.isEmpty())) {
                for (MDFObject contained : mdfGetContained) {
                    retVal.add( contained );
                }
            }
        }
        return retVal;
    }

    /**
     * Collects the container type of the object and of all its descendants; the set drops
     * duplicates when many objects share a container.
     */
    public static Collection<MContainerType<?>> getContainerTypes(
        MDFObject mdfObject ) {
        Collection<RefObject> allChildrenRecursive =
            MDFObjectUtil.getAllChildrenRecursive( mdfObject );
        allChildrenRecursive.add( mdfObject );

        Collection<MContainerType<?>> containerTypes =
            new HashSet<MContainerType<?>>();
        for (RefObject refObject : allChildrenRecursive) {
            MContainerType<?> containerType =
                ((MDFObject) refObject).mdfGetMDFContainer()
                    .mdfGetContainerType();
            containerTypes.add( containerType );
        }
        return containerTypes;
    }

    @Override
    protected
            void
            convertTempOutermostToModelWrapper(
                    MDFOutermostPackage tempOutermost,
                    MDFDeltaModelBinaryTransformation transformation,
                    BinaryModelWrapper resultModelWrapper,
                    final MDFDeltamodel delta ) {
        // Reverse lookup of the copy's UUID: the entry whose old UUID is the history artifact's.
        // Precondition: handleChangedSourceObject has recorded the history artifact.
        String newUUID = null;
        for (Map.Entry<String, String> entry : getNew2OldUuids().entrySet()) {
            if (entry.getValue().equals( _historyArtifactToReuse.getUUID() )) {
                newUUID = entry.getKey();
                break;
            }
        }

        MDFObject elementByUUID = tempOutermost.getElementByUUID( newUUID );
        // The root and its children are dropped from the created set under their current UUIDs
        // before UUIDs are regenerated for the subtree's container types, and are added again as
        // objects afterwards, so the delta refers to the ids they hold after the call.
        delta.removeUUIDOfCreatedObjects( elementByUUID.getUUID() );
        MDFObjectUtil.executeForEachChild(
            elementByUUID,
            new CallableAdapter<Void, MDFObject, RuntimeException>() {
                @Override
                public Void call() {
                    delta.removeUUIDOfCreatedObjects( ((MDFObject) _input)
                        .getUUID() );
                    return null;
                }
            } );
        Collection<MContainerType<?>> containerTypes =
            getContainerTypes( elementByUUID );
        MDFObjectUtil.createNewUUIDsForGivenContainerTypes( tempOutermost,
            containerTypes );

        // Adds the root and each child back, passing the objects themselves now that their UUIDs
        // have been regenerated.
        delta.addToCreatedObjectsCollection( elementByUUID );
        MDFObjectUtil.executeForEachChild(
            elementByUUID,
            new CallableAdapter<Void, MDFObject, RuntimeException>() {
                @Override
                public Void call() {
                    delta.addToCreatedObjectsCollection( (MDFObject) _input );
                    return null;
                }
            } );

        // A single-element list makes the copy's root the only candidate, so it alone is linked to
        // _parent.
        internalAddParentArtifact( tempOutermost, elementByUUID,
            Collections.singletonList( elementByUUID ) );
        // Runs last, so the base conversion sees the adjusted delta and the parent link.
        super.convertTempOutermostToModelWrapper( tempOutermost, transformation,
            resultModelWrapper, delta );
    }

    @Override
    protected String getNameOfTransformation() {
        return "Copy"; //$NON-NLS-1$
    }
}
