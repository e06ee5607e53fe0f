/*
 * Import result for rich texts that never reports any zip errors.
 */
package vi.mdf.nodsl.modeling.util.filesupport.richtext;

import java.util.Collections;
import java.util.Set;

import vi.mdf.nodsl.modeling.util.filesupport.importexport.AbstractExportImportResult;

/**
 * <p>Results of the import of <code>MDFRichTexts</code>.</p>
 */
public class RichTextImportResult extends AbstractExportImportResult<Object>
{
    @Override
    public Set<ZipError> getZipErrors()
    {
        // Returns the immutable empty set, so callers cannot add to it.
        return Collections.emptySet();
    }
}
