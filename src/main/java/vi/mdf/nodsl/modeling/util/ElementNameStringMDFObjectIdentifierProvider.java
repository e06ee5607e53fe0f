/*
 * Uses an element's name, from refGetElementName, as its identifier string.
 */
package vi.mdf.nodsl.modeling.util;

import ru.novosoft.mdf.ext.MDFObject;

public class ElementNameStringMDFObjectIdentifierProvider extends StringMDFObjectIdentifierProvider {

    public String getIdentifierString(MDFObject element) {

        return element.refGetElementName();
    }


}
