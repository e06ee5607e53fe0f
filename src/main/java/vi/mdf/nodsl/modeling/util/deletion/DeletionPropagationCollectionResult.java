package vi.mdf.nodsl.modeling.util.deletion;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Contains two collections:
 * <ol>
 * <li>the elements that are deletable</li>
 * <li>the elements that are authority protected and hence cannot be deleted by the current user.</li>
 * </ol>
 */
public class DeletionPropagationCollectionResult {

    /**
     * Both getters return these live, insertion-ordered sets, so callers fill and read them
     * directly.
     */
    private Set<MDFObject> _deletableElements = new LinkedHashSet<MDFObject>();
    private Set<MDFObject> _authorityProtectedElements = new LinkedHashSet<MDFObject>();

    public Set<MDFObject> getDeletableElements() {
        return _deletableElements;
    }

    public Set<MDFObject> getAuthorityProtectedElements() {
        return _authorityProtectedElements;
    }

}
