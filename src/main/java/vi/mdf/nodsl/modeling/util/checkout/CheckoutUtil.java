package vi.mdf.nodsl.modeling.util.checkout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.novosoft.mdf.ext.MDFObject;

public class CheckoutUtil {

    /**
     * Собрать объекты, необходимые для чекаута, оставив из них только корни контейнеров.
     *
     * @param objectsToCheckOut - объекты, которые надо чекнуть
     * @param checkoutWithChildren - нужно ли с дочерними
     */
    public static Collection <MDFObject> collectNeededObjectsForCheckout (Collection <MDFObject> objectsToCheckOut,
                                                                          boolean checkoutWithChildren) {
        // After collecting, only container roots are kept; every other object is removed from the
        // returned collection.
        Collection <MDFObject> neededObjectsForCheckout = CheckoutCollector.collectNeededObjectsForCheckout(objectsToCheckOut, checkoutWithChildren);

        for (Iterator <MDFObject> iterator = neededObjectsForCheckout.iterator (); iterator.hasNext(); ) {
            MDFObject mdfObject = iterator.next();
            if (!mdfObject.mdfIsMDFContainerRoot()) {
                iterator.remove();
            }
        }

        return neededObjectsForCheckout;
    }

    /**
     * Собрать версионированные артефакты выбранных объектов без повторов.
     *
     * @param objectsToCheckOut - выбранные на чекаут объекты
     */
    public static Collection <MDFObject> collectVersionedArtifacts (Iterable <MDFObject> objectsToCheckOut) {
        // Using a list with contains keeps the first-seen order. Several objects of the same
        // artifact yield a single entry.
        List <MDFObject> retVal = new ArrayList <MDFObject> ();

        for (MDFObject mdfObject : objectsToCheckOut) {
            MDFObject versionedArtifact = mdfObject.getVersionedArtifact();
            if (!retVal.contains(versionedArtifact)) {
                retVal.add(versionedArtifact);
            }
        }

        return retVal;
    }

    /**
     * @param selectedArtifactToCheckout - объект, выбранный для чекаута
     *
     * @return путь от самого верхнего не зачекаученного родителя (ниже первого зачекаученного родителя
     *          или корня) до объекта selectedArtifactToCheckout, который стоит последним
     */
    public static List <MDFObject> findPathToCheckedOutParent (MDFObject selectedArtifactToCheckout) {
        // Example: for root R, checked-out P, A under P and B under A, the result for B is [A, B].
        // If no parent is checked out, the path starts at R. The selected object is always last,
        // even if it is checked out itself.
        List <MDFObject> result = new ArrayList <MDFObject> ();

        MDFObject parent = selectedArtifactToCheckout;
        do {
            result.add(0, parent);
            parent = parent.refImmediateComposite ();
        }
        while ((parent != null) && !parent.isCheckedout ());

        return result;
    }
}
