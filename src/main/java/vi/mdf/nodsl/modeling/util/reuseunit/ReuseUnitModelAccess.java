/*
 * Loads proxy-referenced objects into a destination outermost package and links them to a given
 * object there. The referenced artifacts are found in the reference package and added to a delta
 * model. Their composite children and related ends are added too. The delta is converted to binary
 * form against the reference package and reverted into the destination. The source and each target
 * are then looked up in the destination, and the role is filled.
 */
package vi.mdf.nodsl.modeling.util.reuseunit;

import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.mdf.MDFObjectProxy;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;

import vi.mdf.nodsl.modeling.util.DefaultMDFModelAccess;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;

public class ReuseUnitModelAccess extends DefaultMDFModelAccess<MDFObject, MDFObject> {

    private MDFOutermostPackage _referenceOutermost;
    private MDFOutermostPackage _destinationOutermost;

    public ReuseUnitModelAccess(MDFOutermostPackage mdfGetOutermostPackage, MDFOutermostPackage destnationOutermost) {
        _referenceOutermost = mdfGetOutermostPackage;
        _destinationOutermost = destnationOutermost;      
    }

    @Override
    public void loadMDFObjectProxies(MDFObject thisObject, String roleOnThisSide, MDFObjectProxy[] oppositeObjectProxies) { 

        // Collects the UUIDs of every object to be copied; the UUID list also serves as the
        // visited set during traversal.
        MDFDeltamodel deltamodel = new MDFDeltamodel();
        
        for (MDFObjectProxy proxy : oppositeObjectProxies) {        
            // Proxies whose XMI ID is unknown in the reference package add nothing to the delta,
            // but they are still looked up again in the second loop.
            MDFObject artifact = _referenceOutermost.getElementByXmiId(proxy.getXmiid());
            if (artifact != null) {
                addWithCompositeChildrenToDelta(deltamodel, artifact);
            }  
        } 
               
        MDFDeltaModelBinaryTransformation transformation = new MDFDeltaModelBinaryTransformation(); 
        BinaryModelWrapper binaryModelWrapper = new BinaryModelWrapper();
        transformation.convert(deltamodel, (IOutermostPackage) _referenceOutermost, binaryModelWrapper);
        // The revert uses the default environment with lazy loading, type-of-ends preservation and
        // disabled container sync switched on. NullProgressMonitor reports no progress.
        MDFDeltaModelBinaryTransformation.RevertEnvironment revertEnvironment = MDFDeltaModelBinaryTransformation.RevertEnvironment.createDefaultRevertEnvironment();
        revertEnvironment.setEnabledLazyLoading(true);
        revertEnvironment.setOnlyPreserveTypeOfEnds(true);
        revertEnvironment.setSyncContainerDisabled(true);
        transformation.revert(new NullProgressMonitor(), binaryModelWrapper, _destinationOutermost, revertEnvironment);
                       
        // The source is resolved by UUID in the destination, so thisObject's UUID must exist there
        // after the revert.
        MDFObject source = _destinationOutermost.getElementByUUID(thisObject.getUUID());
        Object value = source.mdfGetValue(roleOnThisSide);
        
        for (MDFObjectProxy proxy : oppositeObjectProxies) {
            MDFObject destination = _destinationOutermost.getElementByXmiId(proxy.getXmiid());
            // For a collection role, a target already present is left alone.
            if (value instanceof Collection<?>) {
                Collection<?> values = (Collection<?>) value;
                if (!values.contains(destination)) {
                	// A reuse-unit source first drops the target from its core and boundary lists.
                	// When roleOnThisSide is one of those lists, the target then ends up in that
                	// list only.
                	if (source instanceof MDFReuseUnit) {
	                    Collection<MDFObject> coreArtifacts = ((MDFReuseUnit) source).mdfGetReuseUnitCore();
	                    if (coreArtifacts != null && coreArtifacts.contains(destination)) {
	                        coreArtifacts.remove(destination);
	                    }
	                    Collection<MDFObject> boundaryArtifacts = ((MDFReuseUnit) source).mdfGetReuseUnitBoundary();
	                    if (boundaryArtifacts != null && boundaryArtifacts.contains(destination)) {
	                        boundaryArtifacts.remove(destination);
	                    }
                	}
                    source.refAddToReference(roleOnThisSide, destination);
                }   
            }
            else {
                // For a single-valued role, each proxy overwrites the value, so the last proxy in
                // the array wins.
                source.mdfSetValue(roleOnThisSide, destination);
            }
        }
    }
    
    /**
     * The early return on an already recorded UUID stops repeated work and ends cycles formed
     * through associated ends.
     */
    private void addWithCompositeChildrenToDelta(MDFDeltamodel deltamodel, MDFObject artifact) {
        if (deltamodel.getUUIDsOfCreatedObjects().contains(artifact.getUUID())) {
            return;
        }
        deltamodel.addToCreatedObjectsCollection(artifact.getUUID());
        handleAdditionalAssociatedArtifacts(deltamodel, artifact, artifact.mdfGetTypeOfRelationNames());
        for (MDFObject child : artifact.mdfGetElementContents()){
            addWithCompositeChildrenToDelta(deltamodel, child);
        }
    }

    /**
     * Each named role may hold a single object or a collection, and every opposite object found
     * there is handled. Null or other values are ignored.
     */
    private void handleAdditionalAssociatedArtifacts(MDFDeltamodel deltamodel, MDFObject artifact, Set<String> roleNames)
    {
        for (String typeOfEndRoleName : roleNames)
        {
            Object end = artifact.mdfGetValue(typeOfEndRoleName);

            if (end instanceof MDFObject)
            {
                handleSingleOpposite(deltamodel, (MDFObject) end);
            }
            else if (end instanceof Collection)
            {
                for (Object element : (Collection) end)
                {
                    handleSingleOpposite(deltamodel, (MDFObject) element);
                }
            }
        }
    }

    /**
     * With reusable container support, an opposite inside a container pulls in the container's
     * whole root subtree rather than the opposite alone.
     */
    private void handleSingleOpposite(MDFDeltamodel deltamodel, MDFObject opposite)
    {
        if (opposite.mdfGetOutermostPackage().hasReusableContainerSupport())
        {
            if (opposite.mdfGetMDFContainer() != null)
            {
                addWithCompositeChildrenToDelta(deltamodel, opposite.mdfGetMDFContainer().mdfGetRoot());
            }
            else
            {
                addWithCompositeChildrenToDelta(deltamodel, opposite);
            }
        }
        else
        {
            addWithCompositeChildrenToDelta(deltamodel, opposite);
        }
    }
}
