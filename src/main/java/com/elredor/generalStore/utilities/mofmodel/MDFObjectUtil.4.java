package com.elredor.generalStore.utilities.mofmodel;
import aquintos.log.Log;
import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.utilities.collections.MultiValueMap;
import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.tools.m2m.utility.GMetaModelUtilities;
import com.vector.annotations.obfuscation.Keep;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import ru.novosoft.mdf.ext.MDFBaseObject;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.AllInstancesOfTypeProvider;
import vi.status.nodsl.base.IResultStatus;

/**
 * Tools for working with MDF objects.
 */
@Keep
public class MDFObjectUtil {

    private static void loadAllOfTypes(final MDFOutermostPackage outerMost, final Collection<Class<?>> types) {
        IDynamicLoadService dynamicLoadService = outerMost.getDB().getDynamicLoadService();
        if (dynamicLoadService != null) {
            dynamicLoadService.loadAllOfType(null, types, new NullProgressMonitor());
        }
    }
   
   /**
    * Returns
    * all instances of the given {@code type}, that are currently in a dynamically loaded state.
    */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllLoadedOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type)
   {
      MDFClass<T_RefObject> typeClass = 
                       outerMost.getMetaObjectProxy(type);
      return typeClass.refAllLoadedOfType();
   }
   /**
    * Returns
    * all instances of the given {@code type}, that are contained, possibly transitively, in the
    * composite {@code parent}.
    */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type,
                                                                            RefObject parent)
   {
      return getAllOfType(outerMost, type, parent, false);
   }

   /**
    * Returns all instances of the given {@code type}, that are currently in a dynamically loaded state 
    * and contained, possibly transitively, in the composite {@code parent}. 
    */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllLoadedOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type,
                                                                            RefObject parent)
   {
      return getAllOfType(outerMost, type, parent, true);
   }

    /**
     * Returns
     * all instances of the given {@code type}, that are contained, possibly transitively, in the
     * composite {@code parent}.
     * Only includes instances of the given {@code type}, that are currently in a dynamically loaded state, if
     * {@code onlyLoaded} is {@code true}
     */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type,
                                                                            RefObject parent, boolean onlyLoaded)
    {
       Collection<T_RefObject> allOfType = null;
       if(onlyLoaded){
          allOfType = getAllLoadedOfType(outerMost, type);
       }
       else{
          allOfType = getAllOfType(outerMost, type);
       }
       Collection<T_RefObject> returnList = new ArrayList<T_RefObject>();
       for (T_RefObject refObject : allOfType) {
          boolean deepComposite = isDeepComposite((MDFObject)parent, refObject);
          if (deepComposite){
             returnList.add(refObject);
          }
       }
       return Collections.unmodifiableCollection(returnList);
    }
   
   /**
    * determines whether o1 is a direct or indirect composite parent of o2
    */
   public static boolean isDeepComposite(MDFObject o1, MDFObject o2) {
      MDFObject immedComp = o2.refImmediateComposite();
      if (immedComp == null)
         return false;
      else if (immedComp.equals(o1))
         return true;
      else
         return isDeepComposite(o1, immedComp);
   }
   /**
    * Get a list of all instances of a specific type.
    * 
    * @param theRoot some instance in the package, where the search shall start
    */
   public static List<MDFObject> getAllInstancesOfType(String     theType,
                                                       MDFObject theRoot,
                                                       boolean   findSubClassesAlso)
   {
      return getAllInstancesOfType(theType, theRoot, findSubClassesAlso, true);
   }
   
   /**
    * Get a list of all instances of a specific type.
    * 
    * @param theRoot some instance in the package, where the search shall start
    */
   public static List<MDFObject> getAllInstancesOfType(String     theType,
                                                       MDFObject theRoot,
                                                       boolean   findSubClassesAlso,
                                                       boolean   forContainment)
   {
      AllInstancesOfTypeProvider provider = new AllInstancesOfTypeProvider(theType,
                                                                           findSubClassesAlso,
                                                                           forContainment);
      return provider.getAllInstancesOfType(theRoot);
   }
   
   public static Reference getReferenceByName(MofClass     mofClass,
                                              String desiredReferenceName) {
      Set<Reference> references = getAllReferences(mofClass);
      for (Reference reference : references) {
         if (reference.getName().equals(desiredReferenceName)) {
            return reference;
         }
      }
      return null;
   }
   
   public static Reference getReferenceByName(MDFObject mdfObject,
                                              String    desiredReferenceName) {
      if (mdfObject != null) {
         return getReferenceByName((MofClass) mdfObject.refMetaObject(), desiredReferenceName);
      }
      return null;
   }
   
   public static String getAttributeNLS(MDFObject mofClass,
                                        String            desiredAttributeName) {
      return getAttributeNLS((MofClass) mofClass.refMetaObject(), desiredAttributeName);
   }
   
   public static String getAttributeNLS(MofClass     mofClass,
                                        String desiredAttributeName) {
      Set<Attribute> attributes = getAllAttributes(mofClass);
      for (Attribute attribute : attributes) {
         if (attribute.getName().equals(desiredAttributeName)) {
            return attribute.refNLSName();
         }
      }
      return null;
   }

   
   public static Attribute getAttributeByName(MofClass     mofClass,
                                              String desiredAttributeName) {
      Set<Attribute> attributes = getAllAttributes(mofClass);
      for (Attribute attribute : attributes) {
         if (attribute.getName().equals(desiredAttributeName)) {
            return attribute;
         }
      }
      return null;
   }
   
   public static Attribute getAttributeByName(MDFObject mdfObject,
                                              String    desiredAttributeName) {
      if (mdfObject != null) {
         return getAttributeByName((MofClass) mdfObject.refMetaObject(), desiredAttributeName);
      }
      return null;
   }

   public static String getNLSNameOfType(final Class<? extends RefClass> type ,final RefObject refObject){
      MDFOutermostPackage outermost = ((MDFObject)refObject).mdfGetOutermostPackage();
      return getNLSNameOfType(type, outermost);
   }
   
   public static String getNLSNameOfType(final Class<? extends RefClass> type ,final MDFOutermostPackage outermostPackage){
      MDFBaseObject proxyClass = outermostPackage.getMetaObject(type);
      return proxyClass.refNLSName();
   }
   
   /**
    * Collects all concrete types, which are subtypes (in- or direct) of one or more of the specified
    * types.                                                                                                   
    * 
    * @param interfacesClasses
    *           The interface {@link Class}es for which their subClasses to be determined.    
    * @return Set of Classes of all concrete types, which are subtypes of one of the {@code interfacesClasses}.
    */
   public static Collection<Class<? extends RefObject>> getConcreteSubTypes
                                                        (final Collection<Class<? extends RefObject>> interfacesClasses,
                                                         final MDFOutermostPackage                    outermostPackage) {
      Collection<Class<? extends RefObject>> set = new HashSet<Class<? extends RefObject>>();
      for (Class<? extends RefObject> sourceClass : interfacesClasses) {
         Class<? extends RefClass> classClassFromInterface;
         try {
            classClassFromInterface = outermostPackage.getModelBridge().getClassClassFromInterface(sourceClass);
         } catch (ClassNotFoundException e) {
            Log.logException("", e, new Object[0]);
            continue;
         }
         MDFBaseObject proxyClass = outermostPackage.getMetaObject(classClassFromInterface);
         MofClass mofClass = (MofClass) proxyClass.refMetaObject();
         List<?> allSubtypes = new ArrayList<>(getAllSubTypes(mofClass, false));
         for (Object object : allSubtypes) {
            if (object instanceof MofClass) {
               if (!((MofClass) object).isAbstract()) {
                  Class<?> classFromLocalName = outermostPackage.getBridge().getClassFromLocalName(((MofClass) object).getName(), getNsURI((MofClass) object));
                  if (classFromLocalName != null && RefObject.class.isAssignableFrom(classFromLocalName)) {
                     Class<? extends RefObject> asSubclass = classFromLocalName.asSubclass(RefObject.class);
                     set.add(asSubclass);
                  }
               }
            }
         }
      }
      return set;
   }
   
   /**
    * Returns the specified class and all its subtypes (in- or direct).  
    */
   public static Collection getAllSubTypes(final MofClass theClass,
                                           final boolean  onlyName) {
      if (theClass == null) {
         return Collections.emptySet();
      }
      
      Set<?> allSubTypes = new HashSet<>();
      
      findAllSubTypes(theClass, allSubTypes, onlyName);
      
      return allSubTypes;
   }
   
   /**
    * Recursive steps, collecting a type and all its subtypes.
    */
   private static void findAllSubTypes(final MofClass theClass,
                                       final Set<?>   theSubtypes,
                                       final boolean  onlyName) {
      
      addWithoutDuplicate(theSubtypes, onlyName, theClass);
      
      for (Iterator iter=theClass.getSubtypes().iterator(); iter.hasNext(); ) {
         final MofClass subClass = (MofClass) iter.next();
         findAllSubTypes(subClass, theSubtypes, onlyName);
      }
   }
   
   private static void addWithoutDuplicate(Collection allSubTypes, boolean onlyName, MofClass subClass) {
      if(onlyName){
         if(!allSubTypes.contains(subClass.getName())){
            allSubTypes.add(subClass.getName());
         }
      }
      else{
         if(!allSubTypes.contains(subClass)){
            allSubTypes.add(subClass);
         }
      }
   }
   
   public static void copyAllPossibleAttributes(final MDFObject theTargetObject, final MDFObject theSourceObject) {
      copyAllPossibleAttributes(theTargetObject, theSourceObject, false);
   }

   public static void copyAllPossibleAttributes(final MDFObject theTargetObject,
                                                final MDFObject theSourceObject,
                                                final boolean   overrideAllAttributes) {
      final IModelBridge<?, ?, ?, ?> bridge = theTargetObject.mdfGetOutermostPackage().getBridge();
      Set<Attribute> allAttributes = getAllAttributes(theTargetObject);
      for (Attribute attribute : allAttributes) {
         final String attributeName = attribute.getName();

         if (bridge.isVolatileAttribute(attributeName)) {
            continue;
         }
         if("UUID".equals(attributeName) || "XMIID".equals(attributeName)){
            continue;
         }
         Object attributeValue = getAttributeValueFromMDFObject(theSourceObject, attributeName);
         if(attributeValue == null && !overrideAllAttributes){
            continue;
         }
         //Wenn schon ein Value vorhanden und  overrideAllAttributes == false,
         //setze den Value genau dann, wenn Attributes kontrovers sind 
         // - Source hat Wert != DefaultWert, Target hat Wert == DefaultWert
         // - Target hat Wert == 0, Source hat Wert != 0
         // - Target hat Value ='',Source hat Value != ''
         Object attributeValueTargetObject = getAttributeValueFromMDFObject(theTargetObject, attributeName); 
         if (attributeValueTargetObject == null || overrideAllAttributes) {
        	 setValueIfTypeIsSame(theTargetObject, theSourceObject, attributeName, attributeValue);
         }
         else{//Ziel-Objekt und Quell-Objekt haben bereits einen Wert gesetzt und es gibt keinen expliziten Overwrite-Flag
        	String initialValue = null;
			if (theTargetObject.mdfGetOutermostPackage().supportsFeatureInfo()) {
				final Object mdfGetInitialValue = theTargetObject.mdfGetInitialValue(attributeName);
				if (mdfGetInitialValue != null) {
					initialValue = mdfGetInitialValue.toString();
				}
			}
        	else{
        		initialValue = attribute.getInitialValue();
	            //Initialwert in die Double.toString-Form bringen, damit der Vergleich mit dem Zielwert passt
	            if (initialValue != null && attributeValueTargetObject instanceof Double) {
	               initialValue = Double.valueOf(initialValue).toString();
	            }
        	}
            
          //explizite Attribute sind kontrovers => setze sie (Source hat Wert != DefaultWert, Target hat Wert == DefaultWert)
            if (initialValue != null && initialValue.equals(attributeValueTargetObject.toString())&& !initialValue.equals(attributeValue.toString())) {
               setValueIfTypeIsSame(theTargetObject, theSourceObject, attributeName, attributeValue);
            }
            //explizite Attribute sind kontrovers => setze sie (Target hat Value '', Source hat Value != '')
            else if (attributeValueTargetObject instanceof String  && attributeValueTargetObject.equals("") &&
                    attributeValue instanceof String             &&!attributeValue.equals("")){
               theTargetObject.mdfSetValue(attributeName, attributeValue);
            }
            //explizite Attribute sind kontrovers => setze sie (Target hat Wert == 0, Source hat Wert != 0)
            else if (attributeValueTargetObject instanceof Number && attributeValue instanceof Number && 
                     ((Number) attributeValueTargetObject).doubleValue() == 0    &&
                      ((Number) attributeValue).doubleValue() != 0){
               setValueIfTypeIsSame(theTargetObject, theSourceObject, attributeName, attributeValue);
            }
         }
      }
   }

   private static void setValueIfTypeIsSame(final MDFObject theTargetObject,
                                            final MDFObject theSourceObject,
                                            final String    attributeName,
                                            final Object    attributeValue) {
      try {
         Class<?> featureElementTypeSource = theSourceObject.mdfGetFeatureType(attributeName);
         Class<?> featureElementTypeTarget = theTargetObject.mdfGetFeatureType(attributeName);
         if (featureElementTypeSource.equals(featureElementTypeTarget)) {
            theTargetObject.mdfSetValue(attributeName, attributeValue);
         }
      } catch (IllegalArgumentException  e) {
         //the value is not set
      }
   }
   
   private static AssociationEnd getOppositeAssocioationEnd(final GMetaModelUtilities       theMetaModelUtility,
                                                    final MofClass                  theMofClass,
                                                    final String                    theRoleName,
                                                    final IModelBridge<?, ?, ?, ?> bridge) {
      final Reference ref = theMetaModelUtility.getReferenceForRoleNameAndClassifier(getNsURI(theMofClass), theMofClass.getName(), theRoleName, bridge);
      if (ref != null) {
         AssociationEnd associationEnd =  ref.getReferencedEnd();
         return getOppositeAssociationEnd(associationEnd);
      }
      return null;
   }
   
   public static IStatus copyAllPossibleRelations(final MDFObject theTargetObject,
                                                  final MDFObject theSourceObject,
                                                  final boolean   copyAllRelation,
                                                  final boolean   overwriteNotMultiRelation,
                                                  final boolean   deleteSourceUpperBounds) {
      return copyAllPossibleRelations(theTargetObject, theSourceObject, copyAllRelation, overwriteNotMultiRelation, deleteSourceUpperBounds, null); 
   }
   
   public static IStatus copyAllPossibleRelations(final MDFObject                               theTargetObject,
                                                  final MDFObject                               theSourceObject,
                                                  final boolean                                 copyAllRelation,
                                                  final boolean                                 overwriteNotMultiRelation,
                                                  final boolean                                 deleteSourceUpperBounds,
                                                  final Map<MDFFeatureInfo, MDFFeatureInfo>     featureInfosMapping) {  
      if (!((IInternalMDFOutermostPackage) theSourceObject.mdfGetOutermostPackage()).
                                                            supportsReferenceIterator()) {
         return copyAllPossibleRelationsSlow(theTargetObject,
                                             theSourceObject,
                                             copyAllRelation,
                                             overwriteNotMultiRelation);
      }
      
      final Collection<IResultStatus<?>> notCheckedOutElements = new ArrayList<IResultStatus<?>>();
      
      final MultiValueMap<MDFRelationInfo, MDFObject> map =
                                                      new MultiValueMap<MDFRelationInfo, MDFObject>();
      
      for (Iterator<MDFReference> referenceIterator =
                                     theSourceObject.mdfCreateReferenceIterator(
                                                        EnumSet.of(MDFReferenceIteratorKind.
                                                                                ALL_ASSOCIATIONS,
                                                                   MDFReferenceIteratorKind.
                                                                                COMPOSITE_CHILDREN),
                                                                                false);
                                                                                referenceIterator.hasNext(); ) {
         
         MDFReference mdfReference = referenceIterator.next();
         MDFRelationInfo relationInfo = mdfReference.getRelationInfo();
         if (!(copyAllRelation || relationInfo.isToSourceMultiple())) {
            continue;
         }
         
         for (Iterator<MDFObject> targetIterator = mdfReference.iterator();
                                                        targetIterator.hasNext(); ) {
            MDFObject oldRelationTarget = targetIterator.next();
            map.put(relationInfo, oldRelationTarget);
         }
      }
      
      Set<Map.Entry<MDFRelationInfo, List<MDFObject>>> entrySet = map.entrySet();
      for (Map.Entry<MDFRelationInfo, List<MDFObject>> entry : entrySet) {
         MDFRelationInfo relationInfo = entry.getKey();
         List<MDFObject> targets = entry.getValue();
         boolean checkForTargetType = false;
         MDFRelationInfo targetRelationInfo = relationInfo;
         if (featureInfosMapping != null) {
            MDFFeatureInfo mdfFeatureInfo = featureInfosMapping.get(relationInfo);
            if(mdfFeatureInfo instanceof MDFRelationInfo){
               targetRelationInfo = (MDFRelationInfo) mdfFeatureInfo;
               checkForTargetType = true;
            }
         }
         final Object targetRelation;
         final Object sourceRelation;
         try {
            targetRelation = theTargetObject.
                             mdfGetValue(targetRelationInfo.getName());
            sourceRelation = theSourceObject.
                             mdfGetValue(relationInfo.getName());
         } catch (IllegalArgumentException  e) {
            continue;
         }
         for (final MDFObject target : targets) {
            try {
               if (relationInfo.isToTargetMultiple()) {
                  if(targetRelation != null){
                     if(!checkForTargetType || targetRelationInfo.getFeatureType().isAssignableFrom(target.mdfGetInterfaceClass())){
                        if(!((List<?>) targetRelation).contains(target)){
                           if(deleteSourceUpperBounds && relationInfo.isToSourceHasUpperBound()){
                              ((List<?>) sourceRelation).remove(target);
                           }
                           ((List<MDFObject>) targetRelation).add(target);
                        }
                     }
                  }
               } else {
                  if (overwriteNotMultiRelation ||
                      (targetRelation == null)) {
                     theTargetObject.mdfSetValue(targetRelationInfo.getName(), target);
                  }
               }
            } catch (final GIllegalModelAccessException imae) {
               final MDFObject protectedObject =
                                  theTargetObject.mdfGetOutermostPackage().getElementByUUID(
                                             imae.getProtectedObjectInfo().getUUID());
               notCheckedOutElements.add(new ResultStatus(IStatus.WARNING,
                     "vi.mdf.nodsl.modeling.legacy.util", protectedObject));
            }
         }
      }
      
      if (!notCheckedOutElements.isEmpty()){
         return new MultiStatus("vi.mdf.nodsl.modeling.legacy.util",
               IStatus.WARNING,
               notCheckedOutElements.toArray(new IStatus[0]),
                                   Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"),
                                   null);
      }
      return Status.OK_STATUS;
   }

   /**
    * Slow version, doesn't use reference iterators.
    */
   @Deprecated
   private static IStatus copyAllPossibleRelationsSlow(final MDFObject theTargetObject,
                                                       final MDFObject theSourceObject,
                                                       final boolean   copyAllRelation,
                                                       final boolean   overwriteNotMultiRelation) {
      final Collection<IResultStatus> notCheckedOutElements = new ArrayList<IResultStatus>();
      
      final String classifer = getClassifiersName(theTargetObject);
      final String nsUri = getNsURI(theTargetObject);
      final GMetaModelUtilities metaModelUtility = GMetaModelUtilities.getGM2MMetaModelUtilities();
      final IModelBridge<?, ?, ?, ?> bridge = theTargetObject.mdfGetOutermostPackage().getBridge();
      final Set<String> relations = metaModelUtility.getRoleNamesForClassifierName(nsUri,
                                                                                   classifer,
                                                                                   bridge);
      final MofClass mofClass = getTypeClass(theSourceObject);
      final String roleNameFromOwner = theSourceObject.mdfGetImmediateCompositeAttribute();
      final MDFObject parent = theSourceObject.refImmediateComposite();
      String roleNameToOwner = "";
      if(parent != null){
         final MofClass parentClass = getTypeClass(parent);
         final AssociationEnd oppositOwnerAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, parentClass, roleNameFromOwner,bridge);
         roleNameToOwner = oppositOwnerAssociatinEnd.getName();
      }
      for (String roleName : relations) {
         //Nur Assoziationen kopieren, die nicht vom eigenen Container verwaltet werden
         if (roleNameToOwner.equals(roleName)) {
            continue;
         }
         AssociationEnd oppositAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, mofClass, roleName,bridge);
         //Wenn nur eine Assoziations stecke von dieser Seite zu erreichen ist, diese nur Kopieren, wenn copyAllRelation == true
         if (oppositAssociatinEnd == null) {                                              
            continue;
         }
         if (!(copyAllRelation || oppositAssociatinEnd.getMultiplicity().getUpper()!=1)) {
            continue;
         }
         final Object relationsValue = getAttributeValueFromMDFObject(theSourceObject, roleName);
         try {
            if (relationsValue instanceof Collection) {
                  final Collection targetRelations = (Collection) getAttributeValueFromMDFObject(theTargetObject, roleName);
                  Iterator<?> relationValueIterator = new ArrayList((Collection)relationsValue).iterator();  
		           while(relationValueIterator.hasNext()) {
                     final MDFObject element = (MDFObject) relationValueIterator.next();
                     if(!targetRelations.contains(element)) {
                         targetRelations.add(element);
                     }
                  }
              }
            else if (overwriteNotMultiRelation || (getAttributeValueFromMDFObject(theTargetObject, roleName) == null && relationsValue != null)) { 
               theTargetObject.mdfSetValue(roleName, relationsValue);
            }
         } catch (final GIllegalModelAccessException imae){
            final MDFObject protectedObject = theTargetObject.mdfGetOutermostPackage().getElementByUUID(imae.getProtectedObjectInfo().getUUID());
            notCheckedOutElements.add(new ResultStatus(IStatus.WARNING
                                                      ,"vi.mdf.nodsl.modeling.legacy.util"
                                                      ,protectedObject));
         }
      }
      if(!notCheckedOutElements.isEmpty()){
         return new MultiStatus("vi.mdf.nodsl.modeling.legacy.util",
                                IStatus.WARNING,
                                 notCheckedOutElements.toArray(new IStatus[0]),
                                 Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"),
                                 null);
      }
      return Status.OK_STATUS;
   }

   /**
    * Copies all external relations from theSource to theTarget.
    * Uses {@code copyExternalRelations} with theSource as scope.
    */
   @SuppressWarnings("javadoc")
   public static IStatus copyAllExternalRelations(final MDFObject theTargetObject,
                                                  final MDFObject theSourceObject,
                                                  final boolean copyAllRelation,
                                                  final boolean overwriteNotMultiRelation) {
      return copyExternalRelations(theTargetObject, theSourceObject, theSourceObject, null, copyAllRelation, overwriteNotMultiRelation,null);
   }

/**
    * Copies all external relations from theSource to theTarget. <br>
    * Uses {@code copyExternalRelations} with the given scope.
    */
   @SuppressWarnings("javadoc")
   public static IStatus copyAllExternalRelations(final MDFObject theTargetObject,
                                                  final MDFObject theSourceObject,
                                                  final MDFObject scope,
                                                  final boolean copyAllRelation,
                                                  final boolean overwriteNotMultiRelation) {
      return copyExternalRelations(theTargetObject, theSourceObject, scope, null, copyAllRelation, overwriteNotMultiRelation,null);
   }

}
