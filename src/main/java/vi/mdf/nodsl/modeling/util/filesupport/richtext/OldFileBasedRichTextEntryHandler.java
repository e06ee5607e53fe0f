/*
 * Copies rich text files from zip entries into a rich text database directory. Each entry name is
 * split at its first slash into a UUID and a file path. Entries under the preview folder are
 * skipped. Files under the HTML content folder are stored with that folder prefix stripped and are
 * flagged as HTML content. A failure is logged per entry instead of being thrown.
 */
package vi.mdf.nodsl.modeling.util.filesupport.richtext;

import aquintos.log.Log;
import aquintos.utilities.io.IZipEntryHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.zip.ZipEntry;

public class OldFileBasedRichTextEntryHandler implements IZipEntryHandler
{
    public static final String HTML_CONTENT_DIRECTORY = "contentAsHTML";
    private final File _richTextDBDirectory;
    
    public OldFileBasedRichTextEntryHandler(File richTextDBDirectory)
    {
        this._richTextDBDirectory = richTextDBDirectory;
    }
    
    @Override
    public Set<String> applicableEntrieIdentifier()
    {
        // Declares the single entry identifier this handler applies to.
        return Collections.singleton("richtextfile");
    }


    @Override
    public void handleEntry(ZipEntry zipEntry, InputStream inputStream)
    {
        handleZipEntry(zipEntry.getName(), inputStream);
        
    }
    
    private void handleZipEntry(final String entryName, final InputStream inputStream)
    {
        if (entryName.contains("preeviewHTML/"))
        {
            return;
        }
        
        // Entry names must contain a slash; otherwise indexOf returns -1 and the substring call
        // below throws.
        final int firstIndexOfSlash = entryName.indexOf("/");
        final String richTextUUID = entryName.substring(0, firstIndexOfSlash);
        
        String fileName   = entryName.substring(firstIndexOfSlash + 1);
        final int indexOfHTMLPreviewFileDir = fileName.indexOf(HTML_CONTENT_DIRECTORY);

        if (indexOfHTMLPreviewFileDir != -1)
        {
            // Example: the file name contentAsHTML/img.png becomes img.png, because the directory
            // name and the slash after it are both dropped.
            fileName = fileName.substring(indexOfHTMLPreviewFileDir + HTML_CONTENT_DIRECTORY.length() + 1);
        }

        try
        {
            // The last argument tells the database manager whether the file came from the HTML
            // content directory.
            MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(this._richTextDBDirectory.getAbsolutePath(), richTextUUID, fileName, inputStream, indexOfHTMLPreviewFileDir != -1);
        }
        catch (Exception e)
        {
            // Catching here means one failing entry does not pass an exception up to the caller of
            // handleEntry.
            Log.logException("Could not migrate old file based rich text to db based one. UUID of richtext: " + richTextUUID, e);
        }
    }
}
