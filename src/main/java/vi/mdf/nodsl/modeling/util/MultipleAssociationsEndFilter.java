/*
 * Trims the clone environment's open association map in place: for each source object, every open
 * relation name whose source end is not multiple is removed, using the relation info from the
 * object's class.
 */
package vi.mdf.nodsl.modeling.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.CloneEnvironment;
import ru.novosoft.mdf.impl.MDFRelationInfo;

/**
 * Removes all open associations whose source end is not multiple.
 */
public class MultipleAssociationsEndFilter implements IAssociationFilter {

    @Override
    public void filterAssociationsEnd(MDFOutermostPackage outerMostPackage, CloneEnvironment env) {
        Set<Map.Entry<MDFObject, Set<String>>> entrySet = env._openAssociationMap.entrySet();
        for (Map.Entry<MDFObject, Set<String>> entry : entrySet) {
            MDFObject mdfObjectSource = entry.getKey();
            Set<String> openRelations = entry.getValue();

            Iterator<String> iterator = openRelations.iterator();
            // Removing through the iterator avoids ConcurrentModificationException; a source whose
            // set becomes empty stays in the map with an empty set.
            while (iterator.hasNext()) {
                String relationName = iterator.next();
                MDFRelationInfo mdfRelationInfo = mdfObjectSource.mdfGetClass().mdfGetRelationInfo(relationName);
                boolean toSourceMultiple = mdfRelationInfo.isToSourceMultiple();
                if (!toSourceMultiple) {
                    iterator.remove();
                }
            }
        }
    }

}
