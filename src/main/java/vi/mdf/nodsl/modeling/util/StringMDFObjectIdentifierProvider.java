package vi.mdf.nodsl.modeling.util;

import aquintos.utilities.collections.IIdentifierProvider;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Identifier provider which identifies MDFObjects by a string.
 */
public abstract class StringMDFObjectIdentifierProvider implements IIdentifierProvider<MDFObject, String> {
    @Override
    public String getIdentifier(MDFObject object) {
        // The subclass string is the identity key, so equal strings make two objects count as the
        // same.
        return getIdentifierString(object);
    }

    /**
     * Returns the identification string for the given object.
     * 
     * @param object
     *            MDFObject to identify
     * @return Identification string for the object.
     */
    protected abstract String getIdentifierString(MDFObject object);
}
