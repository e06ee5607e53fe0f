/*
 * Carries a list of rich texts that are to be loaded and derives a context id from the first
 * entry's outermost package. Both constructors copy the given elements, in order, into one
 * internal list.
 */
package vi.mdf.nodsl.modeling.util.filesupport.richtext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.util.context.MDFContextUtil;

/**
 * This transfer data holds all richtexts which must be loaded.
 */
public class LoadableRichTextTransferData
{
    private final List<MDFRichText> _loadabelRichTexts = new ArrayList<MDFRichText>();

    public LoadableRichTextTransferData(MDFRichText richText)
    {
        this._loadabelRichTexts.add(richText);
    }
    
    public LoadableRichTextTransferData(Collection<MDFRichText> richTexts)
    {
        this._loadabelRichTexts.addAll(richTexts);
    }
    
    public String getContextId()
    {
        // Returns null when the list is empty or its first entry is null; only the first entry is
        // consulted for the context.
        if (this._loadabelRichTexts.isEmpty())
        {
            return null;
        }
        MDFRichText richText = this._loadabelRichTexts.get(0);
        if (richText == null)
        {
            return null;
        }
        return MDFContextUtil.getContextID(richText.getOutermostPackage());
    }

    public List<MDFRichText> getLoadableRichTexts()
    {
        // Returns the internal list itself, so changes made by callers affect this object.
        return this._loadabelRichTexts;
    }
}
