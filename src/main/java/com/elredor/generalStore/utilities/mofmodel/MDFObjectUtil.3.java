package com.elredor.generalStore.utilities.mofmodel;
import aquintos.log.Log;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.exception.MDFUnkownClassException;
import aquintos.mdf.mmregistry.IMDFMetamodelMetadata;
import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;
import aquintos.mmregistry.IMetamodelMetadata;
import aquintos.mmregistry.MetamodelMetadataServiceHelper;
import aquintos.utilities.concurrent.CallableAdapter;
import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.model.IModelBridge;
import com.vector.annotations.obfuscation.Keep;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import ru.novosoft.mdf.ext.IMDFNameProvider;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFTag;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/**
 * Static helpers for working with MOF/MDF objects: naming, type checks, tag checks,
 * child traversal and type-based lookup.
 */
@Keep
public class MDFObjectUtil {

	public static String getFullyQualifiedRolename(ICheckoutable checkoutable, String roleName)
	{
		String className = checkoutable.getObjectClass();
		int lastDotPos = className.lastIndexOf('.');
		if(lastDotPos > -1)
		{
			return new StringBuilder(className.substring(lastDotPos + 1)).append(".").append(shortenName(roleName)).toString();
		}
		return new StringBuilder(className).append(".").append(shortenName(roleName)).toString();
	}

	
	public static boolean isSubtypeOf(MDFObject object,String theSuperType) {
		Collection<MofClass> myTypes = getAllTypes(object);
		
		for (MofClass mofClass : myTypes) {
			if(mofClass.getName().equals(theSuperType)){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isSubtypeOf(MofClass object,String theSuperType) {
		Collection<MofClass> myTypes = getAllTypes(object);
		
		for (MofClass mofClass : myTypes) {
			if(mofClass.getName().equals(theSuperType)){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isChildRole(MDFObject object,String theRoleName) {
		return getAvailableChildrenRoleNames(object).contains(theRoleName);
	}
	
	public static boolean isReferenceRole(MDFObject object,String theRoleName) {
		return getAvailableReferenceRoleNames(object).contains(theRoleName);
	}
	
	public static String getElementName(IM2MModelElement object) {
		IMDFNameProvider nameProvider = NameProvider.getNameProvider(object);
		if(nameProvider != null) {
			return nameProvider.getName(object);
		}
		if(object instanceof MDFObject) {
			MDFObject mdfObject = (MDFObject) object;
			IModelBridge<?, ?, ?, ?> bridge = mdfObject.mdfGetOutermostPackage().getBridge();
			return bridge.getNameOfElement(object);
		}
		return "eObject";
	}
  
	public static void setElementName(MDFObject theObject, String theNewName) {
		IMDFNameProvider nameProvider = NameProvider.getNameProvider(theObject);
		if(nameProvider != null) {
			String newName = nameProvider.setName(theObject, theNewName);
			if(newName != null)	{
				return;
			}
		}
		IModelBridge<?, ?, ?, ?> bridge = theObject.mdfGetOutermostPackage().getBridge();
		bridge.setNameOfElement(theObject, theNewName);
	}
	
	/**
	 * Shortens a name separated by . to its last segment.
	 * 
	 * @param name the full name
	 * @return the shortened name
	 */
	public final static String shortenName(String name){
		int lastDotPos = name.lastIndexOf('.');
		if(lastDotPos > -1){
			return name.substring(lastDotPos + 1);
		}
		return name;
	}
	
	public static MofClass getMetaObject(String className, IMDFModelBridge<?, ?, ?> modelBridge) {
		
		Class<? extends RefObject> classForName = modelBridge.getClassFromLocalName(MDFObjectUtil.getCorrectClassTypeName(modelBridge.getGenericExtend(), className, null));
		try	{
			Class<? extends RefClass> classClassFromInterface = modelBridge.getClassClassFromInterface(classForName);
			return (MofClass) modelBridge.getGenericExtend().getMetaObject(classClassFromInterface).refMetaObject();
		}
		catch(ClassNotFoundException e)	{
			Log.logException("", e);
		}
		
		return null;
	}

	public static MofClass getMetaObject(Class<? extends MDFObject> interfaceType, MDFOutermostPackage outermost) {
		MDFClass<?> mdfClass = getMDFClass(outermost, interfaceType);
		return (MofClass) mdfClass.refMetaObject();
	}

	/**
	 *  Finds the nearest composite parent shared by both objects (an object counts as its own parent).
	 *  @param thisObject First object
	 *  @param otherObject Second object
	 *  @return the nearest common parent, or null if there is none
	 */
	public final static MDFObject findNearestCommonParent(MDFObject thisObject, MDFObject otherObject) {
		MDFObject commonParent = null ;		
		Set<MDFObject> thisParents = new HashSet<MDFObject>() ;
		
		MDFObject parentObject = thisObject ;
		while(parentObject != null)	
		{
			thisParents.add(parentObject);			
			parentObject = parentObject.refImmediateComposite();
		}
		parentObject = otherObject ;
		while(parentObject != null)	
		{
			if(thisParents.contains(parentObject))			
			{				
				commonParent = parentObject ;
				break ;
			}
			parentObject = parentObject.refImmediateComposite();
		}			
		return commonParent ;
	}
	
	public static boolean hasTag(List<?> tagList, MDFTag mdfTag, Object... expectedValues) {		
		for(Object o : tagList){
			Tag tag  = (Tag) o;
			if(mdfTag.getTagName().equals(tag.getTagId())){				
				if(expectedValues.length > 0){
					List<?> values = tag.getValues();
					if(values.isEmpty()) return false;
					if(values.size() != expectedValues.length) return false;
					int count = 0;
					boolean expectedValuesMatch = true;
					for (Object valueFromTag : values) {
						Object expectedValue = expectedValues[count++];
						if(!valueFromTag.equals(expectedValue.toString())){
							expectedValuesMatch = false;
							break;
						}
					}
					return expectedValuesMatch;					
				} else {
					return true;					
				}								
			}
		}
		return false;
	}	
	
	public static Set<MDFTag> getMDFTags(ModelElement modelElement){
		Set<MDFTag> mdfTags = new HashSet<MDFTag>();
		List<?> tagList = modelElement.getTag();
		for (Object object : tagList) {
			Tag tag = (Tag) object;
			String tagId = tag.getTagId();
			for(MDFTag mdfTag : MDFTag.values()){
				if(mdfTag.getTagName().equals(tagId)){
					mdfTags.add(mdfTag);
				}
			}
		}
		return mdfTags;
	}
	
	/**
	 * Provides access to the children of a {@link RefObject} in an optimized way. 
	 * It places a hint to the persistence layer that this object and all its children may be traversed (using the default hint). 
	 * This methods add all children that conform to T_ElementType to the provided toSaveTo {@link Collection}.
	 * @param refObj The object which children shall be retrieved.
	 * @param toSaveTo The object which will save all its children which are of class {@link T_ElementType}
	 * @param preLoadSubTree Indicate if the traversal hint should be set.
	 */
	public static <T_ElementType extends RefObject> void getAllChildrenRecursive (RefObject refObj, Collection<T_ElementType> toSaveTo, boolean preLoadSubTree){ 
		if (toSaveTo == null)
			return;

		if ( refObj instanceof MDFObject && preLoadSubTree){
			((MDFObject)refObj).mdfGetOutermostPackage().getDB().hintSubtreeTraverse((MDFObject)refObj);
		}
		
		MDFObjectUtil.internalGetAllChildrenRecursive((MDFObject)refObj, toSaveTo);
	}
	
	/**
	 * Provides access to the children of a {@link RefObject} in an optimized way. 
	 * It places  hint to the persistence layer that this object and all its children may be traversed.
	 * This methods will return a copy of all children that conform to T_ElementType.
	 * @param refObj The object which children shall be retrieved.
	 */
	public static <T_ElementType extends RefObject> Collection<T_ElementType> getAllChildrenRecursive (RefObject refObj){ 
		Collection<T_ElementType> children = new HashSet<T_ElementType>();
		getAllChildrenRecursive(refObj, children);
		return children;
	}
	
	public static <T_ElementType extends RefObject> void getAllChildrenRecursive (RefObject refObj, Collection<T_ElementType> toSaveTo){ 		
		getAllChildrenRecursive(refObj, toSaveTo, true);
	}
	
	
	@SuppressWarnings("unchecked")
	private static <T_ElementType extends RefObject> void internalGetAllChildrenRecursive (MDFObject refObj, Collection<T_ElementType> toSaveTo){

		Set<T_ElementType> set = refObj.mdfGetElementContents();
		if (set.size() > 0){									
			toSaveTo.addAll(set);
			for (RefObject ref : set) {			
				internalGetAllChildrenRecursive((MDFObject)ref, toSaveTo);
			}
			return;			
		}	
	}
	
	
	@SuppressWarnings("unchecked")
	public static <T_ElementType extends MDFObject> void getAllChildrenRecursive (MDFObject source, Collection<T_ElementType> toSaveTo, Class<T_ElementType> classConstrain)
	{
		getAllChildrenRecursive(source, toSaveTo, classConstrain,true);

	}

	public static <T_ElementType extends MDFObject> void getAllChildrenRecursive (MDFObject source, Collection<T_ElementType> toSaveTo, Class<T_ElementType> classConstrain, boolean preLoadSubTree){
		
		if(toSaveTo==null || classConstrain==null)
			return;
			
		if(preLoadSubTree) {
			source.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(source);
		}
		
		internalGetAllChildrenRecursive(source, toSaveTo, classConstrain);
		
	}
	
				
	@SuppressWarnings("unchecked")
	private static <T_ElementType extends MDFObject> void internalGetAllChildrenRecursive (MDFObject startObject, Collection<T_ElementType> toSaveTo, Class<T_ElementType> onlyAssignableClasses){	
		
		Set<MDFObject> set = startObject.mdfGetElementContents();
		if (set.size() > 0){									
				for (MDFObject ref : set) {			
				if(onlyAssignableClasses.isAssignableFrom(ref.getClass()))
					toSaveTo.add((T_ElementType)ref);	
				internalGetAllChildrenRecursive(ref, toSaveTo,onlyAssignableClasses);
		}
		}			
	}
				
	
	
	@SuppressWarnings("unchecked")	
	public static void getAllChildren (MDFObject startObject, Collection<MDFObject> toSaveTo, boolean preLoadSubTree){ 
		
		if (toSaveTo == null)
			return;
		
			if(preLoadSubTree)  
				startObject.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(startObject);	
			
		
			Deque<MDFObject> stack= new ArrayDeque<MDFObject>();// Avoid trace stack for large models			
			stack.push(startObject);
			while (!stack.isEmpty()){
				MDFObject object = stack.pop();
				toSaveTo.add(object);
				Set<MDFObject> mdfGetElementContents = object.mdfGetElementContents();							
				stack.addAll(mdfGetElementContents);
			}
				
	}
	
	
	
	
	public static <T_CallException extends Exception> void executeForEachChild(MDFObject artifact, CallableAdapter<Void, MDFObject, T_CallException> callable) throws T_CallException{
		artifact.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(artifact);
		MDFObjectUtil.internalExecuteForEachChild(artifact,callable);
	}
	
	private static void internalExecuteForEachChild(MDFObject artifact, Consumer<MDFObject> consumer){
			Set<MDFObject> elements = artifact.mdfGetElementContents();
			for (MDFObject element : elements) {
				consumer.accept(element);
				MDFObjectUtil.internalExecuteForEachChild(element,consumer);
			}
		}
	
	public static void executeForEachChild(MDFObject artifact, Consumer<MDFObject> consumer) {
		artifact.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(artifact);
		MDFObjectUtil.internalExecuteForEachChild(artifact,consumer);
	}
	
	private static <T_CallException extends Exception> void internalExecuteForEachChild(MDFObject artifact, CallableAdapter<Void, MDFObject, T_CallException> callable) throws T_CallException{
		Set<MDFObject> elements = artifact.mdfGetElementContents();
		for (MDFObject element : elements) {
					callable.setInput(element);				
					
					callable.call();
					internalExecuteForEachChild(element,callable);
		}
	}
	
	public static <T_CallException extends Exception> void executeForChild(MDFObject artifact, CallableAdapter<Boolean, MDFObject, T_CallException> callable) throws T_CallException {
		artifact.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(artifact);
		internalExecuteForChild(artifact,callable);
	}
	
	private static <T_CallException extends Exception> void internalExecuteForChild(MDFObject artifact, CallableAdapter<Boolean, MDFObject, T_CallException> callable) throws T_CallException {
		Set<MDFObject> elements = artifact.mdfGetElementContents();
		for (MDFObject element : elements) {
					callable.setInput(element);				
					Boolean result = callable.call();
					if(result){
						executeForChild(element,callable);
					}
		}
	}
	
	public static Class<? extends MDFClass<?>> getClassClass(MDFObject someRefObject, MofClass metaClass) {
		IInternalMDFOutermostPackage repository = (IInternalMDFOutermostPackage)someRefObject.mdfGetOutermostPackage();
		Class<? extends MDFClass<?>> ret = repository.getClassClass(metaClass).asSubclass(MDFClass.class);
		return ret;
	}
	
	public static Class<? extends MDFClass<?>> getClassClass(MDFObject someRefObject) {
		MofClass metaClass = (MofClass) someRefObject.refMetaObject();
		return getClassClass(someRefObject, metaClass);
	}
	
	
	
	
	@SuppressWarnings("unchecked")
	public static List<MDFObject> putListAccordingDescentOrder(List<MDFObject> theMDFObjects) {
		List<MDFObject> list = new ArrayList<MDFObject>(theMDFObjects); // Copy list
		List<MDFObject> orderedList = new ArrayList<MDFObject>();
		while (!list.isEmpty()) {
			MDFObject ancestor = list.get(0);
			for (int j = 0; j < list.size(); j++) {
				MDFObject obComp = (MDFObject) list.get(j);
				if(MDFObjectUtil.isDescendant(ancestor, obComp)) {
					ancestor = obComp;
				}
			}
			list.remove(ancestor);
			orderedList.add(ancestor);
		}
		return orderedList;
	}
	

	/**
	 * 
	 * Returns the objects of the input collection that have no composite ancestor within the
	 * collection (ignoring removed objects as ancestors). The input collection is not modified;
	 * if no object is filtered out, the input collection itself is returned.
	 * 
	 * @param theObjects set of objects(artifacts etc)
	 * @return collection with object that represent that root of a sub graph.
	 */
	public static <T_Result extends MDFObject> Collection<T_Result> getRootsOfDisjunctSubtreesAndDeleteChilds(Collection<T_Result> theObjects) {
		
		Map<String, T_Result> xmi2Objs = new HashMap<String, T_Result>();
		for (T_Result obj : theObjects) {
			if(obj.refIsRemoved()) {
				continue;
			}
			xmi2Objs.put(obj.getXMIID(), obj);
		}
		Set<T_Result> objToBeremoved = new HashSet<T_Result>();
		for (T_Result currentobj : theObjects) {
			MDFObject parent = currentobj.refImmediateComposite(); 
			while(parent != null) {
				if(xmi2Objs.get(parent.getXMIID()) != null) {
					objToBeremoved.add(currentobj);
					break;
				}
				parent = parent.refImmediateComposite();
			}
		}
		
		if(objToBeremoved.size() > 0) {
			Collection<T_Result> result = new ArrayList<T_Result>(); 
			for (T_Result refObject : theObjects) {
				if(!objToBeremoved.contains(refObject)) {
					result.add(refObject);
				}
			}
			return result;
		} else {
			return theObjects;
		}
	}
	
	/**
	 * Takes a bunch of RefObjects or Subclasses thereof, which may be in a parent - child relationship,
	 * and extracts the "parents", i.e. objects without parents within the same collection.  
	 * @param artifacts the objects to filter
	 * @return the objects without an ancestor within the collection
	 */
    public static <T_Result extends MDFObject> Set<T_Result> extractRoots(Collection<T_Result> artifacts) {
        Set<T_Result> roots = new HashSet<T_Result>(artifacts);
        Iterator<T_Result> it = roots.iterator();
        while (it.hasNext()) {
            T_Result possibleRoot = it.next();
            MDFObject parent = possibleRoot.refImmediateComposite();
            while (parent != null) {
                if (roots.contains(parent)) {
                    it.remove();
                    break;
                }
                parent = parent.refImmediateComposite();
            }
        }
        return roots;
    }

    
    public static boolean isDescendant(MDFObject mdfObject, MDFObject theComparedMDFObj)
    {
    	
    	MDFObject theMDFObject = mdfObject;
    	if (theMDFObject == theComparedMDFObj) {
    		return false;
    	}
        do {
            if (theMDFObject.refImmediateComposite() == null) {
            	return false;
            }

            theMDFObject = (MDFObject)theMDFObject.refImmediateComposite();

            if (theMDFObject == theComparedMDFObj) {
            	return true;
            }
        } while (true);
    	
    }
    
	@SuppressWarnings("unchecked")
	@Deprecated
	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfTypeUntyped(MDFOutermostPackage outerMost, Class<? extends RefClass> type) {		
		RefClass typeClass = (RefClass) outerMost.getMetaObject(type);
		return (Collection<T_RefObject>) typeClass.refAllOfType();
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfType(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		MDFClass<T_RefObject> typeClass = outerMost.getMetaObjectProxy(type);
		return (Collection<T_RefObject>) typeClass.refAllOfType();
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfExactType(MDFOutermostPackage outerMost,
			Class<? extends MDFClass<T_RefObject>> type) {		
	
		MDFClass<T_RefObject> typeClass = outerMost.getMetaObjectProxy(type);		
		return (Collection<T_RefObject>) typeClass.refAllOfClass();
	}
	
	
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfExactType(MDFOutermostPackage outerMost,
			Class<? extends MDFClass<T_RefObject>> type,RefObject parent) {
		
		Collection<T_RefObject>  allExactOfType = null;
			
		allExactOfType = getAllOfExactType(outerMost,type);	
	
		Collection<T_RefObject> returnList = new ArrayList<T_RefObject>();
		for (T_RefObject refObject : allExactOfType) {
			
			boolean deepComposite = MDFObjectUtil.isDeepComposite((MDFObject) parent, refObject);
			if(deepComposite){
				returnList.add(refObject);
			}			
		}		
		
		return Collections.unmodifiableCollection(returnList) ;
	}
	
	/**
	 * Acts like {@link #getAllOfTypeSafe(MDFOutermostPackage, Class)}.
	 * Only this method is untyped it takes a subtype from {@link RefClass} which it not connected to a template type.
	 */
	@Deprecated
	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfTypeSafeUntyped(MDFOutermostPackage outerMost, Class<? extends RefClass> type) {
		
		if(!isClassInOutermostUntyped(outerMost, type))  {
			return Collections.emptyList();			
		} else {
			return getAllOfTypeUntyped(outerMost, type);
		}		
	}
	
	/**
	 * Returns elements of type + subtypes. 
	 * If you want to ignore the subtypes please use {@link #getAllOfExactType(MDFOutermostPackage, Class)} instead!
	 */
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfTypeSafe(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		
		if(!isClassInOutermost(outerMost, type)) {
			return Collections.emptyList();			
		} else {
			return getAllOfType(outerMost, type);
		}		
	}
	
	/**
	 * Returns null, if find no element. please consider to use isClassInOutermost
	 */
	public static <T_RefObject extends MDFObject> T_RefObject getFirstOfTypeSafe(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		Collection<T_RefObject> collection = getAllOfTypeSafe(outerMost, type);
		if(collection != null && collection.size() > 0) {
			Iterator<T_RefObject> iterator = collection.iterator();
			return iterator.next();
		} else {
			return null;
		}
	}

	/**
	 * Like {@link #getAllOfTypeSafe(MDFOutermostPackage, Class)}, but returns only already loaded elements.
	 */
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllLoadedOfTypeSafe(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		
		if(!isClassInOutermost(outerMost, type)) {
			return Collections.emptyList();			
		} else {
			return getAllLoadedOfType(outerMost, type);
		}		
	}
	
	// Checks whether the class, reloaded by its own class loader, is known to the repository.
	@SuppressWarnings("rawtypes")
	public static boolean isClassInOutermostUntyped(MDFOutermostPackage outerMost, Class<? extends RefClass> type) {		
		ClassLoader classLoader = type.getClassLoader();
		try {		
			MDFClass mdfClass = (MDFClass) outerMost.getMetaObject(classLoader.loadClass(type.getName()));
			if(mdfClass == null) {
				return false;
			} else {
				return true;
			}
		} catch (MDFUnkownClassException | ClassNotFoundException e) {
			return false;
		}				
	}	
	
	// Checks whether the class, reloaded by its own class loader, is known to the repository.
	public static <T extends MDFObject> boolean isClassInOutermost(MDFOutermostPackage outerMost, Class<? extends MDFClass<T>> type) {
		
		ClassLoader classLoader = type.getClassLoader();
		try {		
			@SuppressWarnings("unchecked")
			Class<? extends MDFClass<T>> loadedClass = (Class<? extends MDFClass<T>>) classLoader.loadClass(type.getName());
			MDFClass<T> mdfClass = outerMost.getMetaObjectProxy(loadedClass);
			if(mdfClass == null) {
				return false;
			} else {
				return true;
			}
		} catch (MDFUnkownClassException | ClassNotFoundException e) {
			return false;
		}				
	}
	
	// Returns the mandatory meta classes of the repository's metamodel, or an empty
	// collection if its metadata is not MDF metadata.
	public static Collection<Class<?>> getMandatoryTypesAsClass(MDFOutermostPackage outermostPackage) {

		BundleContext bundleContext = FrameworkUtil.getBundle(MDFObjectUtil.class).getBundleContext();
		ServiceReference<IMetamodelMetadata> serviceReference = null;
		try {
			serviceReference = MetamodelMetadataServiceHelper.getServiceReference(bundleContext,
					outermostPackage.getBridge().getMetamodelIdentifier());
			IMetamodelMetadata metamodelMetadata = bundleContext.getService(serviceReference);
			if (metamodelMetadata instanceof IMDFMetamodelMetadata) {
				Collection<String> mandatoryMetaClasses = ((IMDFMetamodelMetadata) metamodelMetadata)
						.getMandatoryMetaClasses();
				Collection<Class<?>> typesToLoad = new ArrayList<Class<?>>();
				for (String type : mandatoryMetaClasses) {
					try {
						Class<?> classForName = outermostPackage.getBridge().getClassForName(type);
						typesToLoad.add(classForName);
					} catch (ClassNotFoundException e) {
						Log.logException("", e);
					}
				}
				return typesToLoad;
			}
		} finally {
			if(serviceReference != null) {
				bundleContext.ungetService(serviceReference);
			}
		}		
		return Collections.emptyList();
	}

	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfTypes(MDFOutermostPackage outerMost, Collection<Class<?>> types) {
		
		loadAllOfTypes(outerMost, types);
		
		Collection<T_RefObject> result = new HashSet<T_RefObject>();
		
		for (Class<?> class1 : types) {
			@SuppressWarnings("unchecked")
			Class<? extends MDFClass<T_RefObject>> class2 = (Class<? extends MDFClass<T_RefObject>>)class1;
			
			MDFClass<T_RefObject> typeClass = outerMost.getMetaObjectProxy(class2);
			
			result.addAll(typeClass.refAllOfType());	// includes subclasses
		}
		
		return result;
	}

}
