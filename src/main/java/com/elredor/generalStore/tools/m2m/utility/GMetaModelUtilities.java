/*
 * Looks up the MOF meta classes of a model bridge's metamodel and answers questions about them: a
 * class by namespace URI and name, its supertypes, its attribute names, its reference role names,
 * and the reference for a role name. getAllMetaClasses builds a map from namespace URI to class
 * name to MofClass once per metamodel definition and version, keeps it in the shared instance, and
 * every lookup goes through that map. Inherited members are found by following getSupertypes
 * recursively, and supertypes are looked up again through the cache by their own namespace URI and
 * name.
 */
package com.elredor.generalStore.tools.m2m.utility;

import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;

import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class GMetaModelUtilities {

   /**
    * Lazily created shared instance. Call clear() to release the cached meta classes.
    */
   private static GMetaModelUtilities singelton = null;

   /**
    * cache for all avialable metaclasses. 
    */
   private Map<String, Map<String, Map<String, MofClass>>> _metaModelName2AllClasses = new HashMap<String, Map<String, Map<String, MofClass>>>();

   private GMetaModelUtilities() {

   }

   /**
    * Creates the shared instance on the first call and returns the same object afterwards; clear()
    * empties its cache but keeps the instance.
    */
   public static GMetaModelUtilities getGM2MMetaModelUtilities() {

      if (singelton == null) {
         singelton = new GMetaModelUtilities();
      }

      return singelton;

   }

   /**
    * Drops every cached metamodel map, so the next lookup for any bridge rebuilds its map through
    * createHashMapMetaModelClasses.
    */
   public void clear() {
      _metaModelName2AllClasses.clear();
   }

   /**
    * Returns null for a null bridge or classifier, an unknown namespace URI or an unknown name. A
    * null theNsUri is a usable key, because a bridge without namespace support stores all its
    * classes under null.
    */
   public MofClass getMofClass(String theNsUri, String theClassifier, IModelBridge<?, ?, ?, ?> theBridge) {
      
      if (theBridge == null || theClassifier == null) {
         return null;
      }
      Map<String, Map<String, MofClass>> nsUri2name2mofClass = getAllMetaClasses(theBridge);
      Map<String, MofClass> name2mofClass = nsUri2name2mofClass.get(theNsUri);
      
      if(name2mofClass != null){
         return name2mofClass.get(theClassifier);
      }
      return null;
   }


   /**
    * Returns the cached map object itself, so every caller for the same key shares one map.
    * theBridge must not be null, since the key is read from it before any check.
    */
   public Map<String, Map<String, MofClass>> getAllMetaClasses(IModelBridge<?, ?, ?, ?> theBridge) {

      /**
       * access cache first 
       */
      String id = new StringBuilder().append(theBridge.getMetaModelDefinition()).append("_")
               .append(theBridge.getMetamodelIdentifier().getVersion()).toString();

      // The key joins definition and version with an underscore; for example, definition "core"
      // and version "1.0" give "core_1.0", so two versions of one metamodel are cached apart.
      Map<String, Map<String, MofClass>> allMetaModelMofClasses = _metaModelName2AllClasses.get(id);

      // A bridge that is not an IMDFModelBridge yields an empty map, and that empty map is cached
      // too.
      if (allMetaModelMofClasses == null) {
         allMetaModelMofClasses = createHashMapMetaModelClasses(theBridge);
         _metaModelName2AllClasses.put(id, allMetaModelMofClasses);
      }

      return allMetaModelMofClasses;
   }

   /**
    * Returns the class itself plus every direct and indirect supertype, or an empty set for a null
    * bridge or classifier or an unknown class.
    */
   public Collection<MofClass> getAllSuperMofClasses(String nsUri,String theClassifier, IModelBridge<?, ?, ?, ?> theBridge) {

      Set<MofClass> mofClasses = new HashSet<MofClass>();

      if (theBridge == null || theClassifier == null) {
         return mofClasses;
      }

      MofClass mofClass = getMofClass(nsUri,theClassifier, theBridge);

      if (mofClass != null) {

         // Depth-first walk with an explicit stack. A supertype reachable by several paths is
         // pushed more than once but kept once by the set; for example, if D extends B and C and
         // both extend A, A is popped twice and added once.
         Stack<MofClass> stack = new Stack<MofClass>();
         stack.add(mofClass);

         while (!stack.isEmpty()) {

            MofClass currentMofClass = stack.pop();
            mofClasses.add(currentMofClass);
            stack.addAll(currentMofClass.getSupertypes());
         }
      }

      return mofClasses;
   }


   /**
    * The list starts with the default names, followed by the attributes of the class and all its
    * supertypes, with each name appearing once.
    */
   public List<String> getAttributeNameListForClassifierName(String nsUri,String theClassifier,
            IModelBridge<?, ?, ?, ?> theBridge) {

      List<String> attributeNames = new ArrayList<String>();

      fillAttributeNameList(nsUri,theClassifier, theBridge, attributeNames);

      return attributeNames;
   }

   /**
    * Unlike getMofClass, there is no null check here, so theBridge must not be null.
    */
   private void fillAttributeNameList(String nsUri,String theClassifier,
            IModelBridge<?, ?, ?, ?> theBridge, List<String> result) {

      // The defaults go in first, so a metamodel attribute also named UUID or XMIID is not added a
      // second time.
      result.addAll(getDefaultAttributes()); 

      Map<String, Map<String, MofClass>> allMetaModelMofClasses = getAllMetaClasses(theBridge);

      Map<String, MofClass> name2mofClass = allMetaModelMofClasses.get(nsUri);

      if (name2mofClass != null) {

         MofClass mofClass = name2mofClass.get(theClassifier);

         if(mofClass != null){

            getMOFSuperAttributes(mofClass, result);
         }
      }
   }

   /**
    * Arrays.asList gives a fixed-size list; adding to it throws, which is why callers copy it with
    * addAll.
    */
   public List<String> getDefaultAttributes() {
      
      return Arrays.asList(new String[] { "UUID", "XMIID" });
   }

   /**
    * Declared attributes come first, then each supertype recursively in supertype order. For
    * example, class C with attribute c and supertype B with attribute b adds c and then b.
    * Contents that are not Attributes, such as References, are skipped.
    */
   private static void getMOFSuperAttributes(MofClass theMofClass, List<String> theResult) {

      List<?> mofContent = theMofClass.getContents();

      for (Object ob : mofContent) {

         if (ob instanceof Attribute) {

            Attribute attribute = (Attribute) ob;

            if (!theResult.contains(attribute.getName())) {

               theResult.add(attribute.getName());
            }
         }
      }

      List<MofClass> superClasses = theMofClass.getSupertypes();

      for (MofClass superCl : superClasses) {
         getMOFSuperAttributes(superCl, theResult);
      }
   }

   /**
    * Collects reference role names of the class and its supertypes in insertion order, skipping
    * excluded names. With theFullQualifiedName, each entry has the form declaring class name, dot,
    * role name.
    */
   public Set<String> getRoleNamesForClassifierName(String nsUri,String theClassifier,
            IModelBridge<?, ?, ?, ?> targetMetaModel,
            Collection<String> theExcludedRoleNames, boolean theFullQualifiedName) {

      Map<String, Map<String, MofClass>> allMetaModelMofClasses = getAllMetaClasses(targetMetaModel);

      IOutermostPackage genericExtend = targetMetaModel.getGenericExtend();

      // Namespace support defaults to true when the generic extend is not an MDFOutermostPackage,
      // whereas getReferenceForRoleNameAndClassifier defaults to false.
      boolean hasNSSupport = true;

      if (genericExtend instanceof MDFOutermostPackage) {

         hasNSSupport = ((MDFOutermostPackage) genericExtend).hasNamespaceSupport();

      }

      Set<String> returnList = new LinkedHashSet<String>();

      Map<String, MofClass> name2mofClass = allMetaModelMofClasses.get(nsUri);

      /**
       * no namespace given: use the first namespace that contains the classifier
       */
      if (name2mofClass == null && nsUri == null && hasNSSupport) {

         // When the classifier name exists in several namespaces, the one chosen depends on
         // HashMap iteration order.
         Set<Map.Entry<String, Map<String, MofClass>>> entrySet = allMetaModelMofClasses.entrySet();

         for (Map.Entry<String, Map<String, MofClass>> entry : entrySet) {

            Map<String, MofClass> tempName2mofClass = entry.getValue();

            MofClass mofClass = tempName2mofClass.get(theClassifier);

            if (mofClass != null) {
               name2mofClass = tempName2mofClass;
               break;
            }
         }
      }

      if (name2mofClass != null) {

         MofClass mofClass = name2mofClass.get(theClassifier);

         if (mofClass != null) {

            getRoleNamesForMofMetaClass(mofClass, returnList, theExcludedRoleNames,
                     theFullQualifiedName);

            List<MofClass> genList = mofClass.getSupertypes();

            for (MofClass generalizableElement : genList) {

               String nsURI2 = null; 
               if (hasNSSupport) {
                  nsURI2  = MDFObjectUtil.getNsURI(generalizableElement);
               }
               
               
               // Each supertype is resolved by name through its own namespace URI, or through null
               // without namespace support. The recursion then merges the supertype's names,
               // including those of its own supertypes.
               returnList.addAll(getRoleNamesForClassifierName(nsURI2, generalizableElement.getName(),
                        targetMetaModel, theExcludedRoleNames, theFullQualifiedName));
            }

            return returnList;
         }
      }

      return returnList;
   }

   /**
    * Checks the class's own references first, then the supertypes depth-first in declared order.
    * The first match wins, so a role in the class shadows a supertype role of the same name.
    * Returns null if none is found.
    */
   public Reference getReferenceForRoleNameAndClassifier(String nsUri,String theClassifier,
      String theRoleName, IModelBridge<?, ?, ?, ?> theBridge) {
      
      boolean hasNSSupport = false;

      IOutermostPackage<?> genericExtend = theBridge.getGenericExtend();

      if (genericExtend instanceof MDFOutermostPackage) {

         hasNSSupport = ((MDFOutermostPackage) genericExtend).hasNamespaceSupport();

      }

      Map<String, Map<String, MofClass>> nsUri2name2mofClass = getAllMetaClasses(theBridge);

      if (nsUri2name2mofClass != null) {

         // Without namespace support, all classes sit under the null key, so the given nsUri is
         // ignored.
         Map<String, MofClass> name2mofClass = nsUri2name2mofClass.get(hasNSSupport ? nsUri : null);

         if (name2mofClass != null) {
            
            MofClass mofClass = name2mofClass.get(theClassifier);

            if (mofClass != null) {

               Reference ref = getReferenceForMofMetaClass(mofClass, theRoleName);
               
               if (ref != null) {
                  return ref;
               }
               
               List<MofClass> genList = mofClass.getSupertypes();

               for (MofClass generalizableElement : genList) {

                  String nsURI2 = null;
                  
                  if (hasNSSupport) {
                     nsURI2 = MDFObjectUtil.getNsURI(generalizableElement);
                  }
                  ref = getReferenceForRoleNameAndClassifier(nsURI2,generalizableElement.getName(),
                           theRoleName, theBridge);
                  if (ref != null) {
                     return ref;
                  }
               }
            }
         }

      }
      return null;
   }
   
   /**
    * Same as the full overload with no excluded names and plain, unqualified role names.
    */
   public Set<String> getRoleNamesForClassifierName(String nsUri,String theClassifier,
      IModelBridge<?, ?, ?, ?> theBridge) {

      return getRoleNamesForClassifierName(nsUri,theClassifier, theBridge, new ArrayList<String>(), false);
   }

   /**
    * Adds the names of the references declared directly in the given class,
    * skipping excluded and already present names.
    * 
    * @param theMofInterfaceClass
    * @param theReturnList
    * @param theExcludedRoleNames
    * @param theFulleQuilifiedPath
    */
   private static void getRoleNamesForMofMetaClass(MofClass theMofInterfaceClass, Collection<String> theReturnList,Collection<String> theExcludedRoleNames,boolean theFulleQuilifiedPath) {

      for (Iterator<?> iter = theMofInterfaceClass.getContents().iterator(); iter.hasNext();) {
         Object element = iter.next();
         if (element instanceof Reference) {
            Reference ref = (Reference) element;
            if (!theReturnList.contains(ref.getName()) && !theExcludedRoleNames.contains(ref.getName())) {

               if (theFulleQuilifiedPath) {
                  theReturnList.add(new StringBuilder().append(theMofInterfaceClass.getName())
                           .append(".").append(ref.getName()).toString());

               } else {
                  theReturnList.add(ref.getName());
               }

            }
         }
      }
   }

   /**
    * Only references declared directly in the class are checked. theRoleName must not be null,
    * because equals is called on it.
    */
   private static Reference getReferenceForMofMetaClass(MofClass theMofInterfacceClass, String theRoleName) {
      for (Iterator<?> iter = theMofInterfacceClass.getContents().iterator(); iter.hasNext();) {
         Object element = iter.next();
         if (element instanceof Reference) {
            Reference ref = (Reference) element;
            if (theRoleName.equals(ref.getName())) {
               return ref;
            }

         }
      }

      return null;
   }

   /**
    * Only an IMDFModelBridge contributes classes; for any other bridge the map stays empty. Two
    * classes with the same name in one namespace overwrite each other, and the last in
    * getAllMofClasses order remains.
    */
   private Map<String, Map<String, MofClass>> createHashMapMetaModelClasses(IModelBridge<?, ?, ?, ?> theBridge) {

      HashMap<String, Map<String, MofClass>> nsUri2name2MofClass = new HashMap<String, Map<String, MofClass>>();

      if (theBridge instanceof IMDFModelBridge) {

         IMDFModelBridge modelBridge = (IMDFModelBridge) theBridge;

         Collection<MofClass> allMofClasses = modelBridge.getAllMofClasses();

         for (MofClass mofInterfaceClass : allMofClasses) {

            // Null entries from getAllMofClasses are skipped.
            if (mofInterfaceClass != null) {

               String nsURI = getNsUri(mofInterfaceClass, theBridge);

               
               Map<String, MofClass> name2MofClass = nsUri2name2MofClass.get(nsURI);

               if (name2MofClass == null) {
                  name2MofClass = new HashMap<String, MofClass>();
                  nsUri2name2MofClass.put(nsURI, name2MofClass);
               }
                  name2MofClass.put(mofInterfaceClass.getName(), mofInterfaceClass);
            }

         }

         return nsUri2name2MofClass;
      }

      return nsUri2name2MofClass;
   }

   
   /**
    * Requires the bridge's generic extend to be an MDFOutermostPackage; any other type fails the
    * cast with ClassCastException. Returns null without namespace support, so such classes are
    * grouped under the null key.
    */
   private String getNsUri(MofClass mofInterfaceClass, IModelBridge<?, ?, ?, ?> theBridge) {
   
      IOutermostPackage outermostPackage = theBridge.getGenericExtend();
      
      if(((MDFOutermostPackage)outermostPackage).hasNamespaceSupport()){
         String nsURI = MDFObjectUtil.getNsURI(mofInterfaceClass);
         return nsURI;
      }

      return null;
   }
}
