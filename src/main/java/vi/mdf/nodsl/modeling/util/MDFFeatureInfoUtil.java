/*
 * True only when the object's class has a feature with that name that is an attribute flagged as a
 * marker. A null object, a null class, an unknown feature or a non-attribute feature all give
 * false.
 */
package vi.mdf.nodsl.modeling.util;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFFeatureInfo;

public class MDFFeatureInfoUtil {

    public static boolean isMarkerAttribute(MDFObject obj, String featureName) {

        if(obj == null) {
            return false;
        }
        MDFClass clazz = obj.mdfGetClass();

        if(clazz == null) {
            return false;
        }

        // A null result here fails the instanceof check below and so gives false.
        MDFFeatureInfo featureInfo = clazz.mdfGetFeatureInfo(featureName);

        if(featureInfo instanceof MDFAttributeInfo) {
            MDFAttributeInfo attributeInfo = (MDFAttributeInfo)featureInfo;

            if(attributeInfo.isMarkerAttribute()) {
                return true;
            }
        }
        return false;
    }
}
