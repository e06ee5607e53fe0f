/*
 * Reports whether elements, or anything contained below them, hold contents flagged as invisible.
 * The collection form first reduces the input to the roots of disjoint subtrees so that each
 * subtree is walked only once. It then checks each root with the recursive single-element form.
 */
package vi.mdf.nodsl.modeling.util;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

public class InvisibleArtifactsUtil {

    /**
     * An empty collection gives false. A null collection is not allowed.
     */
    public static boolean containsInvisibleArtifacts(Collection<? extends RefObject> elements) {

        if(elements.size() < 1) {
            return false;
        }

        RefObject firstElem = elements.iterator().next();

        if(firstElem instanceof MDFObject) {
            MDFObject firstMDFObject = (MDFObject)firstElem;
            // Only the first element's database receives the traversal hint.
            firstMDFObject.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(firstMDFObject);
        }

        Collection<? extends RefObject> subTreeRoots = MDFObjectUtil.getRootsOfDisjunctSubtreesAndDeleteChilds((Collection) elements);

        for (RefObject refObject : subTreeRoots) {
            // Each subtree root is cast to MDFObject, so the input must hold MDFObjects.
            if(containsInvisibleArtifacts((MDFObject)refObject)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Depth-first over the containment tree. It stops at the first element whose contents are
     * flagged invisible.
     */
    public static boolean containsInvisibleArtifacts(MDFObject artifact) {

        if(artifact.mdfContainsInvisbleElementContents()) {
            return true;
        }

        Set<MDFObject> elementContents = artifact.mdfGetElementContents();
        for (MDFObject objectContent : elementContents) {
            if(containsInvisibleArtifacts(objectContent)) {
                return true;
            }
        }
            return false;
    }

}
