/*
 * Finds the open associations of a subtree, meaning relations that leave it. Each tree is put into
 * a delta, converted to a binary model wrapper against the real package, and its external
 * relations are analysed against a temporary package whose root was deleted. Type-of-end relations
 * pull the referenced element in as one more start artifact, in a worklist. All other relations
 * are collected as the result. _allStartArtifacts and _deltamodelOfAll are shared by all calls on
 * one instance.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.deltamodel.IDeltamodelTransformation;
import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.utilities.collections.HashSet;
import aquintos.utilities.concurrent.CallableAdapter;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.LinkedList;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;

public class OpenAssociationCalculator {

    private MDFOutermostPackage _outermostPackage;
    private final MDFOutermostPackage _tempOutermost;
    /**
     * Every artifact already queued by any call on this instance; it is never cleared, so later
     * calls do not process those trees again.
     */
    private Collection<MDFObject> _allStartArtifacts =
        new HashSet<MDFObject>();
    /**
     * Accumulates the delta content of every tree handled by this instance.
     */
    private final MDFDeltamodel _deltamodelOfAll = new MDFDeltamodel();

    public OpenAssociationCalculator( MDFOutermostPackage outermostPackage ) {
        _outermostPackage = outermostPackage;
        // One temporary package per calculator, reused by every analysis.
        _tempOutermost = createTempOutermostPackage( _outermostPackage );

    }

    /**
     * @param baseElement
     *            means the element to calculate the alive support for.
     * @param asNew
     *            if true the calculate alive assumes all elements as new
     *            created, else changed.
     */
    public Collection<IDeltamodelTransformation.OpenAssociationInfo> calculateOpenAssociations(
            MDFObject baseElement,
            boolean asNew ) {
        Collection<IDeltamodelTransformation.OpenAssociationInfo> externalRelations =
            new HashSet<IDeltamodelTransformation.OpenAssociationInfo>();
        LinkedList<MDFObject> startArtifacts = new LinkedList<MDFObject>();
        startArtifacts.add( baseElement );
        _allStartArtifacts.addAll( startArtifacts );
        // Worklist: a type-of-end target is queued at most once, and only its non-type relations
        // join the result. For example, if A's type is T, then T is queued and processed next, and
        // T's ordinary relations are returned along with A's.
        while (!startArtifacts.isEmpty()) {
            MDFObject startArtifact = startArtifacts.removeFirst();
            Collection<IDeltamodelTransformation.OpenAssociationInfo> localExternalRelations =
                calculateOpenAssociationsForTree( startArtifact, asNew );
            for (IDeltamodelTransformation.OpenAssociationInfo openAssociationInfo : localExternalRelations) {
                if (openAssociationInfo._typeOfEnd) {
                    MDFObject typeOfEnd =
                        _outermostPackage
                            .getElementByXmiId( openAssociationInfo._targetXmiid );
                    if (!startArtifacts.contains( typeOfEnd ) && !_allStartArtifacts.contains( typeOfEnd )) {
                        startArtifacts.add( typeOfEnd );
                    }
                } else {
                    externalRelations.add( openAssociationInfo );
                }
            }
            // Marks newly queued artifacts as seen, so that targets found in later rounds are not
            // queued twice.
            _allStartArtifacts.addAll( startArtifacts );
        }
        return externalRelations;
    }

    private Collection<IDeltamodelTransformation.OpenAssociationInfo> calculateOpenAssociationsForTree(
            MDFObject startArtifact,
            boolean asNew ) {
        // The tree's delta is copied into the shared delta before conversion, so
        // getDeltamodelOfAll covers every handled tree.
        MDFDeltamodel deltamodel = addAllChildrenToDelta( asNew, startArtifact );
        deltamodel.copyContentTo( _deltamodelOfAll );

        BinaryModelWrapper tempModelWrapper = new BinaryModelWrapper();
        MDFDeltaModelBinaryTransformation transformation =
            new MDFDeltaModelBinaryTransformation();

        transformation.convert( deltamodel, (IOutermostPackage) _outermostPackage,
            tempModelWrapper );

        return transformation.analyseExternalRelations( tempModelWrapper,
            (IOutermostPackage) _tempOutermost );
    }

    private static MDFOutermostPackage createTempOutermostPackage(
            MDFOutermostPackage outermostPackage ) {
        // The temporary package comes from a new instance of the main package's bridge, with
        // access checks off for all threads.
        IMDFModelBridge<Object, Object, Object> tempModelBridge =
            outermostPackage.getBridge().createNewInstance();
        MDFOutermostPackage tempOutermost =
            tempModelBridge.getGenericExtend();
        ((IInternalMDFOutermostPackage) tempOutermost)
            .disableCheckAccessForAllThreads();
        // delete the main artifact -> prevent problems, like cascaded referenced objects.
        MDFDeltaModelReplaceTransformation.getRoot( tempOutermost )
            .mdfDeleteInContext();
        return tempOutermost;
    }

    private static MDFDeltamodel addAllChildrenToDelta(
            final boolean asNew,
            MDFObject startArtifact ) {
        final MDFDeltamodel deltamodel = new MDFDeltamodel();
        // asNew applies to the root and to every child: all are marked created, or all are marked
        // changed.
        if (asNew) {
            deltamodel.addToCreatedObjectsCollection( startArtifact.getUUID() );
        } else {
            deltamodel.addToChangedObjectsCollection( startArtifact.getUUID() );
        }
        MDFObjectUtil.executeForEachChild( startArtifact,
            new CallableAdapter<Void, MDFObject, RuntimeException>() {

                @Override
                public Void call() {
                    if (asNew) {
                        deltamodel.addToCreatedObjectsCollection( _input.getUUID() );
                    } else {
                        deltamodel.addToChangedObjectsCollection( _input.getUUID() );
                    }
                    return null;
                }
            } );
        return deltamodel;
    }

    /**
     * @return The deltamodel collecting the objects of all trees handled by
     *         this calculator.
     */
    public MDFDeltamodel getDeltamodelOfAll() {
        return _deltamodelOfAll;
    }

    public static
            Collection<IDeltamodelTransformation.OpenAssociationInfo>
            calculateOpenAssociationInfo(
                    MDFObject mdfObject ) {
        // A new calculator per call, with asNew false, so nothing is shared between calls of this
        // static entry point.
        return createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(
            mdfObject,
            false );
    }

    /**
     * @param baseElement
     * @param asNew
     *            If true then it is assumed, that the subtree to transform will
     *            be created new, if false the changed objects are stored into
     *            the delta.
     */
    private static Collection<IDeltamodelTransformation.OpenAssociationInfo> createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(
            MDFObject baseElement,
            boolean asNew ) {
        OpenAssociationCalculator transformation =
            new OpenAssociationCalculator(
                baseElement.mdfGetOutermostPackage() );
        return transformation.calculateOpenAssociations( baseElement, asNew );
    }
}
