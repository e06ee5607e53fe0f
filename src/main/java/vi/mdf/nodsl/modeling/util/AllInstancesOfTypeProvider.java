/*
 * Collects the objects under a root element whose type matches a fully qualified type name. The
 * match is either exact or also accepts subtypes. The search covers either the root's direct
 * contents or its whole containment tree. The root itself is never tested, only what it contains.
 */
package vi.mdf.nodsl.modeling.util;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

public class AllInstancesOfTypeProvider {

    /**
     * The fully classified name of the type.
     */
    private String _theType;

    /**
     * If the type's subclasses also should be found.
     */
    private boolean _findSubClassesAlso;
    /**
     * When false, only the root's direct contents are examined.
     */
    private boolean _recursive;

    public AllInstancesOfTypeProvider(String theType, boolean findSubClassesAlso, boolean recursive) {
        super();
        _theType = theType;
        _findSubClassesAlso = findSubClassesAlso;
        _recursive = recursive;
    }

    /**
     * A null root gives an immutable empty list. Otherwise a new mutable list is returned, filled
     * in depth-first pre-order.
     */
    public List<MDFObject> getAllInstancesOfType(MDFObject theRoot) {

        if (theRoot == null) {
            return Collections.emptyList();
        }

        List<MDFObject> collection = new ArrayList<MDFObject>();

        // Hints the database that the subtree is about to be walked. This requires the root to
        // have an outermost package.
        theRoot.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(theRoot);

        addChildrenOfTypeToCollection(theRoot, collection);

        return collection;
    }

    private void addChildrenOfTypeToCollection(MDFObject parent, Collection<MDFObject> collection) {

        Set<MDFObject> children = parent.mdfGetElementContents();

        for (Iterator iter = children.iterator(); iter.hasNext();) {
            Object o = iter.next();

            // Contents that are not MDFObjects are skipped and not descended into.
            if (o instanceof MDFObject) {

                MDFObject child = (MDFObject)o;

                if (_findSubClassesAlso) {
                    if (MDFObjectUtil.isSubtypeOf(child, _theType)) {
                        collection.add(child);
                    }
                } else {
                    if (MDFObjectUtil.getTypeClass(child).getName().equals(_theType)) {
                        collection.add(child);
                    }
                }

                // Descent happens whether or not the child matched, so matches below a
                // non-matching child are still found.
                if (_recursive) {
                    addChildrenOfTypeToCollection(child, collection);
                }
            }
        }
    }

}
