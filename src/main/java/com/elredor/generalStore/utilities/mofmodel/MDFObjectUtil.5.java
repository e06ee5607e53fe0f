package com.elredor.generalStore.utilities.mofmodel;
import aquintos.log.Log;
import aquintos.utilities.ObjectUtils;
import aquintos.utilities.Pair;
import aquintos.utilities.concurrent.ICallable;
import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.tools.m2m.utility.GMetaModelUtilities;
import com.vector.annotations.obfuscation.Keep;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import ru.novosoft.mdf.ext.MDFFeatured;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObjectWrapper;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFFeatureInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.deletion.DeletePropagationHelper;
import vi.mdf.nodsl.modeling.util.deletion.IMDFDeletion;
import vi.status.nodsl.base.IResultStatus;

/**
 * Contains helper methods for operations on MDFObjects.
 */
@Keep
public class MDFObjectUtil {	
    
    /**
	 * Handles a conflict detected when a "to1" relation is set at both the source and the target object.
	 */
	public static interface IRelationConflictHandler
	{
		public IStatus handleConflictAtTo1Relation(final MDFObject sourceObject, final String relationName, final MDFObject sourceValue, final MDFObject target, final MDFObject targetValue, final MDFObject notCollideWithThisElement);
	}
	
    /**
     * Copies the relations of theSourceObject to theTargetObject, except the relation to the
     * source's composite owner and composite relations.
     * "to*" relations are added; a "to1" relation is set if overwriting is requested or the target
     * has no value yet, otherwise the handler is given the chance to resolve the conflict.
     * Relation ends that lie in the composite chain of collisionRelationEnd are not copied.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static IStatus copyExternalRelations(final MDFObject theTargetObject, final MDFObject theSourceObject, final MDFObject collisionRelationEnd, final Set<MDFObject> relationEndsRestriction, final boolean copyAllRelations, final boolean overwriteOnVarious, final IRelationConflictHandler handler){
    	IInternalMDFOutermostPackage outerMostPackage = (IInternalMDFOutermostPackage) theTargetObject.mdfGetOutermostPackage();
    	IStatus executeSyncInDisabledContainer = (IStatus) outerMostPackage.runDisabledSyncContainers(new ICallable<IStatus, RuntimeException>() {
			@Override
			public IStatus call() {
				Collection<IResultStatus<RefObject>> notCheckedOutElements = new ArrayList<IResultStatus<RefObject>>();
				String classifer = getClassifiersName(theTargetObject);
		        String nsUri = getNsURI(theTargetObject);
		        GMetaModelUtilities metaModelUtility = GMetaModelUtilities.getGM2MMetaModelUtilities();
		        IModelBridge<?, ?, ?, ?> bridge = theTargetObject.mdfGetOutermostPackage().getBridge();
		        Set<String> relations = metaModelUtility.getRoleNamesForClassifierName(nsUri, classifer, bridge);
		        MofClass mofClass = getTypeClass(theSourceObject);
		        
		        // Find composite parent relation role of the copy source object's composite parent if existing
		        String roleNameFromOwner = theSourceObject.mdfGetImmediateCompositeAttribute();
		        MDFObject parent = theSourceObject.refImmediateComposite();
		        String roleNameToOwner = "";
		        if(parent != null) {
		        	MofClass parentClass = getTypeClass(parent);
		        	AssociationEnd oppositOwnerAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, parentClass, roleNameFromOwner, bridge);
		        	roleNameToOwner = oppositOwnerAssociatinEnd.getName();
		        }
		        
		        for (String roleName : relations){
		        	if(!roleNameToOwner.equals(roleName)) {
		        		AssociationEnd oppositAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, mofClass, roleName, bridge);
			        	if(oppositAssociatinEnd != null){
				        	boolean isCompositeRelation = isCompositeRelation(theTargetObject, roleName);
				        	if( !isCompositeRelation && (copyAllRelations || oppositAssociatinEnd.getMultiplicity().getUpper() != 1)){
				        		Object relationsValue = getAttributeValueFromMDFObject(theSourceObject, roleName);
				        		try {
					        		if (relationsValue instanceof Collection){
					        			Collection targetCollection =
					        				((Collection) getAttributeValueFromMDFObject(theTargetObject, roleName));
					        			for (Object element : ((Collection) relationsValue).toArray()){
		        							boolean performRelationChange = true;
		        							if(relationEndsRestriction != null) {
		        								performRelationChange = relationEndsRestriction.contains(element);
		        							}
		        							
					            			if(performRelationChange && !targetCollection.contains(element)){
					                			// If the relation end is within the composite chain of
					                			// collisionRelationEnd, the endpoint should not be copied.
					            				if(!isObjectInCompositeChain((MDFObject)element, collisionRelationEnd)){
					            					targetCollection.add(element);
					            				}
					            			}
					        			}
					        		} else {
					        			// it is a one to one relation
					        			Object targetObjectValue =
					        				getAttributeValueFromMDFObject(theTargetObject, roleName);
					            		if(overwriteOnVarious
					            			|| (targetObjectValue==null && relationsValue != null)){
					            			boolean performRelationChange = true;
					            			if(relationEndsRestriction != null) {
				        						performRelationChange = relationEndsRestriction.contains(relationsValue);
				        					}
					            			
					            			if(performRelationChange){
					            				if(!isObjectInCompositeChain((MDFObject)relationsValue, collisionRelationEnd)){
													theTargetObject.mdfSetValue(roleName, relationsValue);
					            				}
					        				}
					            		} else {
					            			if(handler != null){
												if( !(ObjectUtils.equalsSafely(relationsValue, targetObjectValue))){
					            					IStatus status = handler.handleConflictAtTo1Relation(theSourceObject, roleName, (MDFObject) relationsValue, theTargetObject, (MDFObject)targetObjectValue, collisionRelationEnd);
					            					if(!status.isOK()){
					            						return status;
					            					}
					            				}
					            			}
					            		}
					        		}
								} catch (GIllegalModelAccessException imae) {
									MDFOutermostPackage outermostPackage = theTargetObject.mdfGetOutermostPackage();
									MDFObject protectedObject = outermostPackage.getElementByUUID(imae.getProtectedObjectInfo().getUUID());
									notCheckedOutElements.add(new ResultStatus<RefObject>(2, "vi.mdf.nodsl.modeling.legacy.util", protectedObject));
								}
				        	}
			        	}
		        	}
		        }
				if(!notCheckedOutElements.isEmpty()){
					return new MultiStatus("vi.mdf.nodsl.modeling.legacy.util", 2, notCheckedOutElements.toArray(new IStatus[0]), Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"), null);
				}
				return Status.OK_STATUS;
			}
		});
    	return executeSyncInDisabledContainer;
    }

    /**
	 * Checks whether compositeObject is startObject or one of its composite ancestors below the model root.
	 */
	private static boolean isObjectInCompositeChain(MDFObject startObject, MDFObject compositeObject) {
		if(compositeObject.equals(startObject)) {
			return true;
		}
		MDFObject compositeParent = startObject.refImmediateComposite();
		if(compositeParent.mdfIsModelRoot()) {
			return false;
		}
		return isObjectInCompositeChain(compositeParent, compositeObject);
	}

	/**
	 * Copies the relations using default settings for the remaining options.
	 */
    public static IStatus copyAllPossibleRelations(MDFObject theTargetObject, MDFObject theSourceObject, boolean copyAllRelations){
    	return copyAllPossibleRelations(theTargetObject, theSourceObject, copyAllRelations, true, false);
    }
    
    /**
	 * Copies the relations using default settings for the remaining options.
	 */
    public static IStatus copyAllPossibleRelations(MDFObject theTargetObject, MDFObject theSourceObject, boolean copyAllRelations, Map<MDFFeatureInfo, MDFFeatureInfo> featureInfosMapping){
    	return copyAllPossibleRelations(theTargetObject, theSourceObject, copyAllRelations, true, false, featureInfosMapping);
    }
    
    /**
     * Clears all relations of the given element whose opposite end allows more than one element.
     * @param theObj Object of which the relations will be cleared.
     */
    @SuppressWarnings("unchecked")
	public static void clearAllRelations(MDFObject theObj){
    	String classifer = getClassifiersName(theObj);
        String nsUri = getNsURI(theObj);
        GMetaModelUtilities metaModelUtility = GMetaModelUtilities.getGM2MMetaModelUtilities();
        IModelBridge<?, ?, ?, ?> bridge = theObj.mdfGetOutermostPackage().getBridge();
        Set<String> relations = metaModelUtility.getRoleNamesForClassifierName(nsUri, classifer, bridge);
        MofClass mofClass = getTypeClass(theObj);
        for (String roleName : relations){
        	AssociationEnd oppositAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, mofClass, roleName, bridge);
        	if(oppositAssociatinEnd != null && oppositAssociatinEnd.getMultiplicity().getUpper() != 1){
        		Object relationsValue = getAttributeValueFromMDFObject(theObj, roleName);
        		if(relationsValue != null){
					if (relationsValue instanceof Collection){
        				Collection aa = (Collection) getAttributeValueFromMDFObject(theObj, roleName);
        				aa.clear();
        			} else {
						theObj.mdfSetValue(roleName, null);
        			}
        		}
        	}
        }
    }

    /**
     * The method copies some of the MDFObject's possible metainformation to the
     * given replacement element
     *
     * @param theTargetObject the replacement element receiving the metainformation
     * @param theSourceObject the element whose metainformation is copied
     */
    public static void copyAllPossibleMetainfos(MDFObject theTargetObject, MDFObject theSourceObject){
    	if(theTargetObject instanceof GMDObject && theSourceObject instanceof GMDObject){
    		GMDObject sourceMD =(GMDObject)theSourceObject;
    		GMDObject replaceMD = (GMDObject)theTargetObject;
    		replaceMD.setLockStatus(sourceMD.isLocked());
    		replaceMD.setSharedLockStatus(sourceMD.isSharedLocked());
    		replaceMD.setCheckoutStatus(sourceMD.isCheckedout());
    		replaceMD.setDBCheckoutStatus(sourceMD.isCheckedoutInDatabase());
    		replaceMD.setNewestRevisionStatus(sourceMD.isNewestRevision());
    		replaceMD.setRecreatedLocallyStatus(sourceMD.isRecreatedLocally());
    	}
    }

    /**
     * Puts the element <code>theReplacedElement</code> into the parent of
     * <code>theSourceElement</code>.
     *
     * @param theSourceElement  The element whose position in the Parent <code>theReplacedElement</code> should be taken over.
     * @param theReplacedElement The replaced element which    should be into the Parent.
     */
    public static void setSameParentOfElement(MDFObject theSourceElement,MDFObject theReplacedElement){
    	setSameParentOfElement(theSourceElement, theReplacedElement, true);
    }
    
    /**
     * Puts the element <code>theReplacedElement</code> into the parent of
     * <code>theSourceElement</code>.
     *
     * @param theSourceElement  The element whose position in the Parent <code>theReplacedElement</code> should be taken over.
     * @param theReplacedElement The replaced element which    should be into the Parent.
     * @param removeSourceFromParent If <code>false</code>, leave theSourceElement within the parent. Default is
     *                               <code>true</code>.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setSameParentOfElement(MDFObject theSourceElement,MDFObject theReplacedElement, boolean removeSourceFromParent){
    	MDFObject parentElement = theSourceElement.refImmediateComposite();

    	// we care just if there is an parent !!!
    	if(parentElement!=null){
        	String containedRoleName = theSourceElement.mdfGetImmediateCompositeAttribute();
        	Class<?> typeOfContainedRelation = parentElement.mdfGetFeatureType(containedRoleName);

        	if(Collection.class.isAssignableFrom(typeOfContainedRelation)){
        		Class<?> typeOfElements = parentElement.mdfGetFeatureElementType(containedRoleName);
        		if(!typeOfElements.isAssignableFrom(theReplacedElement.getClass())){
	        		Reference childReference = getParentChildReference(theReplacedElement, parentElement);
    				if(childReference != null){
    					String alternativeName = childReference.getName();
    					Object value = parentElement.mdfGetValue(alternativeName);
    					if (value instanceof List){
    				        ((List) value).add(theReplacedElement);
    				    }

		        				if(removeSourceFromParent) {
		    	        			List containedElements = (List)parentElement.mdfGetValue(containedRoleName);
		    	        			int index = containedElements.indexOf(theSourceElement);
		    	        			logMissingArtifactInListIfNecessary(index, parentElement, theSourceElement, containedRoleName);
		    	        			containedElements.remove(index);
		    	        		}
	              }
	        	} else if(List.class.isAssignableFrom(typeOfContainedRelation)){
	        		// The new object should be placed at the exact location of the old one.
	        		List containedElements = (List)parentElement.mdfGetValue(containedRoleName);
	        		int index = containedElements.indexOf(theSourceElement);
	        		if(removeSourceFromParent) {
	        			logMissingArtifactInListIfNecessary(index, parentElement, theSourceElement, containedRoleName);
	        			containedElements.remove(index);
	        		}
					containedElements.add(index, theReplacedElement);
	        	} else {
        			List conteinedElements = (List)parentElement.mdfGetValue(containedRoleName);
        			if(removeSourceFromParent) {
        				conteinedElements.remove(theSourceElement);
        			}
        			conteinedElements.add(theReplacedElement);
	    		}
        	} else {
        		if(typeOfContainedRelation.isAssignableFrom(theReplacedElement.getClass())){
        			parentElement.mdfSetValue(containedRoleName, theReplacedElement);
        		}
        	}
        }
    }
    
    public static void addToParent(MDFFeatured child, MDFFeatured parent, String compositionRoleName) {
    	Class<?> typeOfContainedRelation = parent.mdfGetFeatureType(compositionRoleName);

    	if(Collection.class.isAssignableFrom(typeOfContainedRelation)){
    		List<MDFFeatured> containedElements = (List<MDFFeatured>)parent.mdfGetValue(compositionRoleName);
    		containedElements.add(child);
    	} else {
    		parent.mdfSetValue(compositionRoleName, child);
    	}
    }
    
    
    /**
     * Removes an element from its containing parent. If the parent does not have a containing collection for the child,
     * the parent's containing feature will be unset. Finally, if there is no parent at all, nothing is changed.
     * 
     * @param element element to remove from its parent
     */
    public static void removeFromParent(MDFObject element) {
    	MDFObject oldParent = element.refImmediateComposite();
    	if (oldParent != null) {
    		String containedRoleName = element.mdfGetImmediateCompositeAttribute();
    		Class<?> typeOfContainedRelation = oldParent.mdfGetFeatureType(containedRoleName);
    		if (Collection.class.isAssignableFrom(typeOfContainedRelation)) {
    			List<?> containedElements = (List<?>) oldParent.mdfGetValue(containedRoleName);
    			containedElements.remove(element);
    		} else {
    			oldParent.mdfSetValue(containedRoleName, null);
    		}
    	}
	}

	private static class ReplacedArtifact {
    	private String _oldXmiId;
    	private String _oldUuid;
    	private MDFObjectWrapper _wrapper;

    	public ReplacedArtifact(final MDFObject artifactToReplace) {
			_oldXmiId = artifactToReplace.mdfGenXmiId();
			_oldUuid = artifactToReplace.getUUID();
			_wrapper = artifactToReplace.wrap();
		}
    }

    
    /**
     * <p>Deletes an element together with the objects gathered by the deletion service.
     * Returns the gathered objects.</p>
     * 
     * @param theElementToDelete the element to delete
     * @return list of deleted elements
     */
    public static Collection<MDFObject> deleteElement(MDFObject theElementToDelete) {
    	BundleContext bundleContext = FrameworkUtil.getBundle(DeletePropagationHelper.class).getBundleContext();
    	ServiceReference<IMDFDeletion> serviceReference = bundleContext.getServiceReference(IMDFDeletion.class);
    	DeletePropagationHelper deletePropagationService = (DeletePropagationHelper) bundleContext.getService(serviceReference);

    	Collection<MDFObject> listOfObjectsToDelete = deletePropagationService.gatherObjectsToDelete(theElementToDelete,
    			new NullProgressMonitor());

    	// Delete all objects
    	try {
			for (Object object : listOfObjectsToDelete) {
				RefObject element = (RefObject)object;
				if (!element.refIsRemoved()) {
					element.refDelete();
				}
			}
		} catch (GIllegalModelAccessException e) {
			Log.logException("An error occured during deletion.", e);
		}

    	return listOfObjectsToDelete;
    }

    /**
     * Replaces the classifier of the given element, using default settings for the remaining options.
     */
    public static <T_Classification> MDFObject replaceClassifier(MDFObject sourceElement, T_Classification classifier,
            IMDFObjectCreatorReplaceClassifier<T_Classification> objectCreator, boolean reattachToParent,
            Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent, boolean handleReUses) {
        return replaceClassifier(sourceElement, classifier, objectCreator, reattachToParent, replacementToNewParent,
                handleReUses, false, null);
    }

    /**
     * Creates the replacement object for a given classification.
     */
    public static interface IMDFObjectCreatorReplaceClassifier<T_Classification> {
        public MDFObject create(MDFOutermostPackage outermostPackage, T_Classification classification) throws GModelBridgeException;
    }
}
