/*
 * Bundles an owning model object with a map of rich texts keyed by string, to be stored together.
 */
package vi.mdf.nodsl.modeling.util.filesupport.richtext;

import java.util.HashMap;
import java.util.Map;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

public class StorableRichTextTransferData
{
    private final Map<String, MDFRichText> _storableRichTexts = new HashMap<String, MDFRichText>();
    private MDFObject _owner;
    
    public StorableRichTextTransferData(final MDFObject owner, final Map<String, MDFRichText> storableRichTexts)
    {
        // The map entries are copied, so later changes to the caller's map do not show here; the
        // getter still returns this internal map directly.
        this._storableRichTexts.putAll(storableRichTexts);
        this._owner = owner;
    }

    public Map<String, MDFRichText> getStorableRichTexts()
    {
        return this._storableRichTexts;
    }

    public MDFObject getOwner()
    {
        return this._owner;
    }

}
