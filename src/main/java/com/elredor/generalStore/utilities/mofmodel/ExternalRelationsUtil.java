package com.elredor.generalStore.utilities.mofmodel;

import aquintos.utilities.Pair;
import aquintos.utilities.collections.IMultiValueMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.CloneEnvironment;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.IAssociationFilter;

/**
 * Finds the open association ends and external relations of objects by cloning them into a
 * clipboard package and then deleting the clones.
 */
public class ExternalRelationsUtil {

   /**
    * Finds the external relations of the given roots.
    * 
    * The return value is a multi value map from the MDFObject to the role names of its external relations.
    */
   public static IMultiValueMap<MDFObject, String> findOpenAssociationEndsAndExternalRelationsAsSet(
         MDFOutermostPackage source, 
         List<MDFObject> rootsToClone,
         MDFOutermostPackage clipboardOutermostPackage, IAssociationFilter filter) {

      // Obligatory relations are copied in this variant.
      CloneEnvironment cloneEnvironment = internalFindOpenAssociationEndsAndNoLockNeedingExternalRelations(
            source,
            rootsToClone,
            clipboardOutermostPackage,
            filter,true);
      
      // The environment is null only for null or empty roots; an empty map is returned then.
      if(cloneEnvironment  != null){
         return cloneEnvironment._allExternalRelations;
      }else{
         return IMultiValueMap.empty();
      }
   }

   /**
    * Clones the roots into the clipboard outermost package without attributes, only to collect
    * open association ends and external relations, and deletes the clones again.
    * Returns null if there are no roots.
    * 
    * The last flag is passed on as copyObligatoryRelations of the clone environment.
    */
   static CloneEnvironment internalFindOpenAssociationEndsAndNoLockNeedingExternalRelations(
         MDFOutermostPackage source, 
         List<MDFObject> rootsToClone,
         MDFOutermostPackage clipboardOutermostPackage, IAssociationFilter filter,
         boolean copyObligatoryRelations) {

      if (rootsToClone == null || rootsToClone.isEmpty()) {
         return null;
      }

      // Saved so that the finally block restores the source's event policy even if cloning fails.
      MDFOutermostPackage.EVENT_POLICY eventPolicy = source.getEventPolicy();

      try {

         source.setEventPolicy(MDFOutermostPackage.EVENT_POLICY.DISABLED);

         CloneEnvironment cloneEnvironment = MDFObjectUtil.createDefaultCloneEnvironment(clipboardOutermostPackage);
         
         boolean openRelationTable = cloneEnvironment._openExternalRelationTable;

         cloneEnvironment._openExternalRelationTable = false;
         cloneEnvironment._withAttributes = false;
         cloneEnvironment._copyExternalRelations = false;
         cloneEnvironment._fillOpenAssociationsSet = true;
         cloneEnvironment._onlyFillOpenAssociationSet = true;
         cloneEnvironment._preserveContextUUID = true;
         cloneEnvironment._destinationOutermostPackage = clipboardOutermostPackage;
         // Only the first root is checked, so all roots are expected to share its outermost
         // package.
         cloneEnvironment._foreignDestinationOutermostPackage = !( clipboardOutermostPackage.equals(rootsToClone.iterator().next().mdfGetOutermostPackage()));
         cloneEnvironment._copyObligatoryRelations = copyObligatoryRelations;
         cloneEnvironment._fileCloningStrategy = CloneEnvironment.FileCloningStrategy.none;

         IInternalMDFOutermostPackage clipboardImpl = (IInternalMDFOutermostPackage) clipboardOutermostPackage;

         // structured sync check and change documentation are disabled on the clipboard package while cloning
         try (MDFAutoCloseable _info = clipboardImpl.execWithDisabledStructuredSyncCheck()) {
            try (MDFAutoCloseable __info = clipboardImpl.execWithChangeDocumentationDisabled()) {

               // Paired with operationFinished in the finally block below.
               clipboardImpl.operationStarted();
               
               
               // Lock checks on the source are off only while cloning, and are restored even if
               // cloning throws.
               boolean lockState = ((IInternalMDFOutermostPackage) source).isCheckLockState();
               try {
                 ((IInternalMDFOutermostPackage) source).setCheckLockState(false);

                  List<MDFObject> cloneForReusage = MDFObjectUtil.cloneForReusage(source,rootsToClone, cloneEnvironment);
                  
                  for (MDFObject mdfObject : cloneForReusage) {
                     
                     // The clones only serve to fill the open association data and are removed
                     // again, so the clipboard keeps none of them.
                     mdfObject.mdfDeleteInContext();
                  }

               } finally {
                 ((IInternalMDFOutermostPackage) source).setCheckLockState(lockState);
                  clipboardImpl.operationFinished();
               }

               /**
                * let the filter process the collected open association ends
                */
               if(cloneEnvironment._openAssociationMap != null && filter != null){
                  filter.filterAssociationsEnd(source, cloneEnvironment);
               }
               
               cloneEnvironment._openExternalRelationTable = openRelationTable;
               return cloneEnvironment;
            }
         }
      } finally {
         source.setEventPolicy(eventPolicy);
      }
      
      
      
   }
   
   
   /**
    * Finds the open association ends and the relations set by the target which need no lock.
    * 
    * Returns a pair of maps from the MDFObject to role names: first the open association ends,
    * second the relations that need no lock. Both maps are empty if there are no roots.
    */
   public static Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>> findOpenAssociationEndsAndNoLockNeedingExternalRelations(
         MDFOutermostPackage source, 
         List<MDFObject> rootsToClone,
         MDFOutermostPackage clipboardOutermostPackage, IAssociationFilter filter,
         boolean copyObligatoryRelations){
   
      // Both elements of the pair are the same immutable empty map.
      if (rootsToClone == null || rootsToClone.isEmpty()) {
         Map<MDFObject, Set<String>> emptyMap = Collections.emptyMap();         
         return new Pair<>(emptyMap, emptyMap);
      }      
      
      CloneEnvironment cloneEnvironment = internalFindOpenAssociationEndsAndNoLockNeedingExternalRelations(
         source,
         rootsToClone,
         clipboardOutermostPackage,
         filter,copyObligatoryRelations);

      if (cloneEnvironment == null) {
         Map<MDFObject, Set<String>> emptyMap = Collections.emptyMap();         
         return new Pair<>(emptyMap, emptyMap);
      }      

      // Immutable empty defaults, so neither map in the result is ever null.
      Map<MDFObject, Set<String>> openAssociations = Collections.emptyMap();
      Map<MDFObject, Set<String>> noLockRelations = Collections.emptyMap();      

      if (cloneEnvironment._openAssociationMap != null) {
         openAssociations = cloneEnvironment._openAssociationMap;
      }
      if (cloneEnvironment._relationsSetByTargetNeedNoLock != null) {
         noLockRelations = cloneEnvironment._relationsSetByTargetNeedNoLock;
      }      

      return new Pair<>(openAssociations, noLockRelations);
   }
   
   /**
    * Returns all role names of the relations set by the target which need no lock as one flat set.
    */
   public static Set<String> findOpenAssociationEndsAndNoLockNeedingExternalRelationsAsSet(
         MDFOutermostPackage source, 
         List<MDFObject> rootsToClone,
         MDFOutermostPackage clipboardOutermostPackage, 
         IAssociationFilter filter){
   
      Set<String> result = new HashSet<>();
      
      // Obligatory relations are not copied in this variant.
      CloneEnvironment externalRelations = internalFindOpenAssociationEndsAndNoLockNeedingExternalRelations(source,rootsToClone,clipboardOutermostPackage,filter,false);
      
      if(externalRelations != null){
         Collection<Set<String>> values = externalRelations._relationsSetByTargetNeedNoLock.values();
         for (Set<String> set : values) {
            result.addAll(set);
         }
         
         return result;
      }
      
      // Immutable when there are no roots; otherwise the caller gets a new mutable set.
      return Collections.emptySet();
   }
   

}
