/*
 * Export result for rich texts that turns the recorded file errors into zip errors.
 */
package vi.mdf.nodsl.modeling.util.filesupport.richtext;

import aquintos.utilities.Pair;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.filesupport.importexport.AbstractExportImportResult;

/**
 * <p>Results of the export of <code>MDFRichTexts</code>.</p>
 */
public class RichTextExportResult extends AbstractExportImportResult<Pair<String, MDFObject>>
{
    @Override
    public Set<ZipError> getZipErrors()
    {
        // Each recorded pair of file and throwable becomes a zip error with no first value, the
        // file's absolute path and the throwable's localized message; a new set is built on every
        // call.
        Set<ZipError> errors = new HashSet<ZipError>();
        
        for (Pair<File, Throwable> pair : this._zipErrors)
        {
            errors.add(new ZipError(null, pair.getValue1().getAbsolutePath(), pair.getValue2().getLocalizedMessage()));
        }
        return errors;
    }
}
