package vi.mdf.nodsl.modeling.util.deletion;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * <p>
 * Interface class for <i>concrete artifacts</i> that provide additional elements to delete in the context of a delete
 * request.
 */
public interface IConcreteArtifactDeletionPropagator {

    /**
     * Provides the additional elements to be deleted for the given element.
     * 
     * @param element
     *            The model element to be deleted.
     * @return The collection of additional elements to be deleted.
     */
    Collection<MDFObject> getAdditionalElementsToDelete(MDFObject element);
}
