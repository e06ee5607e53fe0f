/*
 * Converts model objects to their UUID strings and back. It works on flat lists, lists of lists
 * and string-keyed maps of lists, and also offers one element-name collection. UUIDs are resolved
 * through the outermost package's getElementByUUID. A null outer input always gives an empty,
 * mutable result. The resolving direction drops groups that cannot be resolved completely. The
 * UUID direction skips null objects.
 */
package vi.mdf.nodsl.modeling.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class ConverterUtil {

    /**
     * A group is left out whole when any of its UUIDs is unknown or the group is empty. For
     * example, [[a,b],[c,x]] with x unknown yields only [[A,B]].
     */
    public static List<List<MDFObject>> getListListMDFObject(MDFOutermostPackage outermostPackage, List<List<String>> uuidList) {

        List<List<MDFObject>> retVal = new ArrayList<List<MDFObject>>();

        if (uuidList == null) {
            return retVal;
        }

        for (List<String> list : uuidList) {

            List<MDFObject> uuiDsForMDFObjects = getMDFObjectsForUUIDs(outermostPackage, list);

            if (uuiDsForMDFObjects == null || uuiDsForMDFObjects.size() == 0) {
                continue;
            }

            retVal.add(uuiDsForMDFObjects);

        }

        return retVal;
    }

    /**
     * All-or-nothing. The method returns null as soon as one UUID does not resolve. A null list
     * gives an empty list, and an empty list gives an empty list.
     */
    public static List<MDFObject> getMDFObjectsForUUIDs(MDFOutermostPackage outermostPackage,
            List<String> uuidCollection) {

        if (uuidCollection == null) {
            return new ArrayList<MDFObject>();
        }

        List<MDFObject> retVal = new ArrayList<MDFObject>(uuidCollection.size());
        for (String uuid : uuidCollection) {
            MDFObject elementByUUID = outermostPackage.getElementByUUID(uuid);
            if (elementByUUID == null) {
                return null;
            }
            retVal.add(elementByUUID);
        }

        return retVal;

    }

    /**
     * Unlike the reverse conversion, nothing is dropped here. A null or empty inner list becomes
     * an empty inner list, so the outer sizes always match.
     */
    public static List<List<String>> getListListString(List<List<MDFObject>> mdfObjects) {

        List<List<String>> retVal = new ArrayList<List<String>>();

        if (mdfObjects == null) {
            return retVal;
        }

        for (List<MDFObject> list : mdfObjects) {
            List<String> uuiDsForMDFObjects = getUUIDsForMDFObjects(list);
            retVal.add(uuiDsForMDFObjects);
        }

        return retVal;

    }

    /**
     * Null entries are skipped, so the result can be shorter than the input. For example, [A,
     * null, B] gives two UUIDs.
     */
    public static List<String> getUUIDsForMDFObjects(Collection<? extends RefObject> uuidCollection) {

        if (uuidCollection == null) {
            return new ArrayList<String>();
        }

        List<String> uuidList = new ArrayList<String>(uuidCollection.size());
        for (RefObject refObject : uuidCollection) {
            if (refObject != null) {
                uuidList.add(refObject.getUUID());
            }
        }

        return uuidList;
    }

    /**
     * Produces each element's name through ElementNameStringMDFObjectIdentifierProvider and
     * StringMdfCollectionConverter.
     */
    public static Collection<String> getElementNameCollection(Collection<MDFObject> collection) {

        ElementNameStringMDFObjectIdentifierProvider provider = new ElementNameStringMDFObjectIdentifierProvider();

        final StringMdfCollectionConverter converter = new StringMdfCollectionConverter(collection, provider);
        Collection<String> convert = converter.convert();

        return convert;
    }

    /**
     * A key is omitted when its value is null or empty, or when any of its UUIDs fails to resolve.
     */
    public static Map<String, List<MDFObject>> getMapListMDFObject(MDFOutermostPackage outermostPackageToSearchIn,
            Map<String, List<String>> allMatcherResultsMap) {

        Map<String, List<MDFObject>> retVal = new HashMap<String, List<MDFObject>>();

        if (allMatcherResultsMap == null) {
            return retVal;
        }

        for (Entry<String, List<String>> entry : allMatcherResultsMap.entrySet()) {
            List<String> uuiDsForMDFObjects = entry.getValue();
            List<MDFObject> mdfObjects = getMDFObjectsForUUIDs(outermostPackageToSearchIn, uuiDsForMDFObjects);
            if(mdfObjects == null || mdfObjects.size() == 0){
                continue;
            }
            retVal.put(entry.getKey(), mdfObjects);
        }

        return retVal;

    }

    /**
     * A key is omitted when its list is null, empty or holds only nulls, because then no UUIDs
     * remain.
     */
    public static Map<String, List<String>> getMapListString(Map<String, List<MDFObject>> matches2) {

        Map<String, List<String>> retVal = new HashMap<String, List<String>>();

        if (matches2 == null) {
            return retVal;
        }

        for (Entry<String, List<MDFObject>> entry : matches2.entrySet()) {
            List<MDFObject> mdfObjects = entry.getValue();
            List<String> uuiDsForMDFObjects = getUUIDsForMDFObjects(mdfObjects);
            if(uuiDsForMDFObjects == null || uuiDsForMDFObjects.size() == 0){
                continue;
            }
            retVal.put(entry.getKey(), uuiDsForMDFObjects);
        }

        return retVal;
    }
}
