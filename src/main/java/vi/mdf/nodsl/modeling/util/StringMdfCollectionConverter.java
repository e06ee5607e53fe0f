package vi.mdf.nodsl.modeling.util;

import aquintos.utilities.collections.CollectionConverter;
import aquintos.utilities.collections.IIdentifierProvider;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Converts MDFObject collections to string collections.
 */
public class StringMdfCollectionConverter extends CollectionConverter<MDFObject, String> {

    /**
     * The constructor.
     * 
     * @param src
     * @param identifier
     */
    public StringMdfCollectionConverter(Collection<MDFObject> src, IIdentifierProvider<MDFObject, String> identifier) {
        // All conversion is done by CollectionConverter. The provider maps each MDFObject to its
        // string.
        super(src, identifier);
    }
}
