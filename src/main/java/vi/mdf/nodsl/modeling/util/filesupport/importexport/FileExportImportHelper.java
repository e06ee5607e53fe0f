package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import aquintos.authentication.ILogin;
import aquintos.commonresources.services.IDialogService;
import aquintos.core.mm.container.IModelChangeVisitor;
import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFRelationChange;
import aquintos.log.Log;
import aquintos.log.progress.ProgressMonitorRegistry;
import aquintos.log.utility.WorkBenchWorkspaceHelper;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.filesupport.CheckForNewerDocumentsEnvironment;
import aquintos.mdf.filesupport.FileStoreData;
import aquintos.mdf.filesupport.GetFilesAndRichTextsEnvironment;
import aquintos.mdf.filesupport.IFileLocationManager;
import aquintos.mdf.filesupport.IFileResource;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.IMDFResource;
import aquintos.mdf.filesupport.PutFilesEnvironment;
import aquintos.mdf.filesupport.PutRichTextsEnvironment;
import aquintos.mdf.filesupport.filehandler.ManagedFilesChangedEvent;
import aquintos.mdf.filesupport.richtext.IRichTextResource;
import aquintos.mdf.filesupport.richtext.RestoredRichTextData;
import aquintos.mdf.filesupport.richtext.StorableRichText;
import aquintos.utilities.Pair;
import aquintos.utilities.collections.Ref;
import aquintos.utilities.concurrent.ICallable;
import aquintos.utilities.fileaccess.FileUtil;
import aquintos.utilities.io.IOUtils;
import aquintos.utilities.io.IZipEntryHandler;
import aquintos.utilities.io.UnzipEnvironment;
import aquintos.utilities.io.ZIPUtil;
import aquintos.utilities.io.Zip64Util;
import aquintos.utilities.io.ZipEnvirnoment;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import aquintos.utilities.status.ResultStatus;
import aquintos.utilities.timing.Profile;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.xml.sax.SAXException;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.richtext.IRichTextLocalDBAccess;
import vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator;
import vi.mdf.nodsl.modeling.util.container.ModelChangeVisitor;
import vi.mdf.nodsl.modeling.util.context.MDFContextUtil;
import vi.mdf.nodsl.modeling.util.filesupport.FileActionsInfoViewPrinterRegistry;
import vi.mdf.nodsl.modeling.util.filesupport.managedfiles.ManagedFilesListenerHandler;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.LoadableRichTextTransferData;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.MDFRichTextLocalDataBaseManager;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.OldFileBasedRichTextEntryHandler;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextExportResult;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextImportResult;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.StorableRichTextTransferData;
import vi.status.nodsl.base.IResultStatus;

/**
 * File Export and Import Helper class
 * 
 */
@Keep
@KeepPublicProtectedClassMembers
public class FileExportImportHelper {

    /**
     * Caps how many collected zip errors writeRichtextsToZip logs one by one before printing a
     * single count of the rest.
     */
    private static final int MAX_LOGGED_ERROR_COUNT = 20;

    /**
     * Fraction of all local rich texts below which the exported rich texts are copied into a temporary database
     */
    private static final float LOCAL_DATABASE_COPY_FACTOR = 0.75f;

    /**
     * The RichText exporter - exports the {@link MDFRichText}s into the specified zip file.<br>
     * If the content of an {@link MDFRichText} is not loaded, it is automatically downloaded from the server.
     * 
     * @param zipOutputStream - the {@link ZipOutputStream} of the zip file in which to export the
     *            {@link MDFRichText} files
     * @param richTexts - a {@link Map} of the {@link MDFRichText} objects that should be exported - key is the
     *            rich text UUID
     * @param richTextNameAndOwners - a mapping of rich text names (i.e. the attribute names) and the elements these
     *            belong to, mapped to the rich text UUID
     * @param outermostPackage - the opened project
     * @param createTempRichTextDB - if a temporary rich text DB should be created
     * @param isExportForBackup - in this case the richText workspace directory is deleted after the export
     * 
     * @return result of the RichText Export, or <code>null</code> if there are no rich texts to export
     */
    public static RichTextExportResult exportRichTextFiles(ZipOutputStream zipOutputStream, Map<String, MDFRichText> richTexts,
            Map<String, Set<Pair<String, MDFObject>>> richTextNameAndOwners, MDFOutermostPackage outermostPackage, boolean createTempRichTextDB,
            boolean isExportForBackup) {
        // Defaults: no database cleanup and no progress reporting.
        return exportRichTextFiles(zipOutputStream, richTexts, richTextNameAndOwners, outermostPackage, createTempRichTextDB,
                isExportForBackup, false, new NullProgressMonitor());
    }

    /**
     * The RichText exporter - exports the {@link MDFRichText}s into the specified zip file.<br>
     * If the content of an {@link MDFRichText} is not loaded, it is automatically downloaded from the server.
     * 
     * @param zipOutputStream - the {@link ZipOutputStream} of the zip file in which to export the
     *            {@link MDFRichText} files
     * @param richTexts - a {@link Map} of the {@link MDFRichText} objects that should be exported - key is the
     *            rich text UUID
     * @param richTextNameAndOwners - a mapping of rich text names (i.e. the attribute names) and the elements these
     *            belong to, mapped to the rich text UUID
     * @param outermostPackage - the opened project
     * @param createTempRichTextDB - if a temporary rich text DB should be created
     * @param isExportForBackup - in this case the richText workspace directory is deleted after the export
     * @param cleanupRichTextDB - if the richtext database should be freed of unneeded rich texts
     * @param monitor - the {@link IProgressMonitor}
     * 
     * @return result of the RichText Export, or <code>null</code> if there are no rich texts to export
     */
    public static RichTextExportResult exportRichTextFiles(ZipOutputStream zipOutputStream, Map<String, MDFRichText> richTexts,
            Map<String, Set<Pair<String, MDFObject>>> richTextNameAndOwners, MDFOutermostPackage outermostPackage, boolean createTempRichTextDB,
            boolean isExportForBackup, boolean cleanupRichTextDB, IProgressMonitor monitor) {

        // An empty map returns null rather than an empty result, so callers must handle null.
        if (richTexts.isEmpty()) {
            return null;
        }
        Map<String, MDFRichText> richTextToDownload = new HashMap<String, MDFRichText>();
        RichTextExportResult exportResult = new RichTextExportResult();
        // Entries with a null or empty UUID or a null rich text are logged and skipped, and so are
        // never downloaded or counted as invalid.
        for (Entry<String, MDFRichText> richTextEntry : richTexts.entrySet()) {
            String richTextUUID = richTextEntry.getKey();
            if (null == richTextUUID || richTextUUID.isEmpty()) {
                Log.warning(Messages.getString("FileExportImport.waring.richTextInvalidUuid", richTextUUID));
                continue;
            }
            MDFRichText richText = richTextEntry.getValue();
            if (null == richText) {
                Log.warning(Messages.getString("FileExportImport.waring.richTextInvalid"));
                continue;
            }
            boolean isContentEmpty = richText.getAllRichTextContent(false).isEmpty();
            // A rich text without content and without a committed file id cannot be downloaded.
            // Only its owners are logged, and it is left out of the download.
            if (isContentEmpty && (null == richText.getFileId() || richText.getFileId().isEmpty()
                    || richText.getFileId().startsWith(IMDFFileManager.NON_COMMITED_FILEID_PREFIX)
                    || richText.getFileId().startsWith(IMDFFileManager.OLD_NON_COMMITED_FILEID_PREFIX))) {
                printWaringForInvalidFileId(outermostPackage, richTextNameAndOwners, richTextUUID, richText.getFileId());
                continue;
            }

            // if the rich text content is available (i.e. a component is loaded and the richtext attribute is not at
            // its default value) then we dont need to download the rich text file, otherwise the richtext is not yet
            // ready to write or the rich text is just at default value => then we would download the rich text...
            if (isContentEmpty && !richTextToDownload.containsKey(richTextUUID)) {
                if (Profile.DEBUG) {
                    Log.printInfoText(Messages.getString("FileExportImport.info.richTextDownload", richText.getFileId()));
                }
                richTextToDownload.put(richTextUUID, richText);
            }
        }

        if (!richTextToDownload.isEmpty()) {
            if (outermostPackage.getDB().isInOfflineMode()) {
                // in offline mode the rich texts can't be downloaded, so their owners are reported as invalid
                for (Entry<String, MDFRichText> richText : richTextToDownload.entrySet()) {
                    Set<Pair<String, MDFObject>> attrNameAndOwners = richTextNameAndOwners.get(richText.getKey());
                    if (!attrNameAndOwners.isEmpty()) {
                        exportResult.getInvalidElements().addAll(attrNameAndOwners);
                    }
                }
            } else {
                // Rich texts without local content are loaded before the local database is cleaned
                // up, copied and zipped.
                LoadableRichTextTransferData data = new LoadableRichTextTransferData(richTextToDownload.values());
                Set<IRichTextResource> resources = preapareRichTextsForLoading(data);
                loadRichTexts(resources);
            }
        }
        File targetDbPath = null;
        try {
            File richTextWorkspaceDirectory = outermostPackage.getRichTextWorkspaceDirectory();
            try {
                // check if additionally the entire rich text database should be cleared of no longer needed rich texts
                if (cleanupRichTextDB) {
                    // Both variants receive the UUIDs being exported. The cleanup variant frees
                    // the database of rich texts no longer needed; the other only clears the
                    // deletion-candidate flag of these UUIDs.
                    MDFRichTextLocalDataBaseManager.cleanupRichTextDatabase(outermostPackage, richTexts.keySet(), monitor);
                } else {
                    MDFRichTextLocalDataBaseManager.removeDeletionCandidateFlag(outermostPackage, richTexts.keySet(), monitor);
                }

                if (createTempRichTextDB) {
                    // the exported rich texts are only copied into a temporary database if they are less than
                    // LOCAL_DATABASE_COPY_FACTOR of all local rich texts, otherwise the local database is exported
                    long countOfRichTexts = MDFRichTextLocalDataBaseManager.countRichTexts(outermostPackage);
                    // With zero local rich texts the division and the copy are skipped, and the
                    // workspace directory is zipped as is.
                    if (countOfRichTexts > 0) {
                        // The exported set is copied into a temporary database only when it is a
                        // small part of the local one. Example: 30 of 100 local rich texts gives
                        // 0.3 < 0.75, so the set is copied. 80 of 100 gives 0.8 >= 0.75, so the
                        // whole workspace directory is zipped.
                        boolean mustCopyLocalDatabase = !(((double)richTexts.size()) / countOfRichTexts >= LOCAL_DATABASE_COPY_FACTOR);
                        if (mustCopyLocalDatabase) {
                            Log.trace("Creating temporary HSQL DB for richtext export");
                            targetDbPath = new Path(richTextWorkspaceDirectory.getParent()).append("tempExportDatabase").toFile();
                            try {
                                MDFRichTextLocalDataBaseManager.copyRichTexts(richTextWorkspaceDirectory, targetDbPath, richTexts.keySet());
                            } catch (Exception e) {
                                Log.logException(Messages.getString("FileExportImport.message.exception"), e);
                                exportResult.setException(e);
                            } finally {
                                // The temporary database connection is closed whether or not the
                                // copy succeeded. A copy failure is only recorded in the result,
                                // and targetDbPath stays set. The temporary directory is therefore
                                // still the one zipped and later deleted.
                                MDFRichTextLocalDataBaseManager.closeConnection(targetDbPath);
                            }
                        }
                    }
                }
            } finally {
                // The project's rich text database connection is closed before its directory, or
                // the temporary copy, is written into the zip.
                MDFRichTextLocalDataBaseManager.closeConnection(outermostPackage);
            }
            // The temporary copy is zipped when one was made, otherwise the full rich text
            // workspace directory.
            File theRichTextWorkspaceDirectory = targetDbPath != null ? targetDbPath : richTextWorkspaceDirectory;
            writeRichtextsToZip(zipOutputStream, theRichTextWorkspaceDirectory, monitor);
        } catch (IOException e) {
            Log.logException(Messages.getString("FileExportImport.message.exception"), e);
            exportResult.setException(e);
            return exportResult;
        } catch (SQLException e) {
            Log.logException(Messages.getString("RichText.databse.clean.error"), e);
            exportResult.setException(e);
            return exportResult;
        } finally {
            // Runs on success and after the early returns in the catch blocks, so the temporary
            // database directory never outlives the call.
            if (targetDbPath != null) {
                FileUtil.deleteDir(targetDbPath);
            }
            // For a backup export the whole rich text workspace directory is deleted, even when
            // the export failed.
            if (isExportForBackup && outermostPackage.getRichTextWorkspaceDirectory() != null) {
                FileUtil.deleteDir(outermostPackage.getRichTextWorkspaceDirectory());
            }
        }
        return exportResult;
    }

    /**
     * Writes the RichTexts from the richTextWorkspaceDirectory into the zipOutputStream
     * 
     * @param zipOutputStream The output stream
     * @param richTextWorkspaceDirectory The directory which contains the richtext data base files which should be
     *            exported
     * @param monitor The progress monitor to report the progress
     * @throws IOException If an IO problem occurs.
     */
    public static void writeRichtextsToZip(ZipOutputStream zipOutputStream, File richTextWorkspaceDirectory, IProgressMonitor monitor)
            throws IOException {
        // look for exported rich texts
        if (richTextWorkspaceDirectory.exists()) {
            // Errors of single files are collected instead of aborting the loop, so the remaining
            // database files are still written.
            List<Pair<File, Throwable>> errorFiles = new ArrayList<Pair<File, Throwable>>();
            try (DirectoryStream<java.nio.file.Path> dirContent = Files.newDirectoryStream(richTextWorkspaceDirectory.toPath(),
                    entry -> {
                        File file = entry.toFile();
                        // Only regular files whose names start with "richtextDB" are zipped.
                        // Subdirectories and other files of the directory are ignored.
                        if (file.isFile() && file.getName().startsWith("richtextDB")) {
                            return true;
                        }
                        return false;
                    })) {
                for (Iterator<java.nio.file.Path> dirIter = dirContent.iterator(); dirIter.hasNext();) {
                    // Each file adds 10 work units; no total is set here.
                    monitor.worked(10);
                    java.nio.file.Path path = dirIter.next();
                    // The prefix length covers the directory path plus its separator, so each
                    // entry is named by the file name alone. importRichText later matches exactly
                    // such names against RICHTEXT_DB_FILE_NAMES.
                    Zip64Util.addFileRecursively(zipOutputStream, null, path.toFile(), richTextWorkspaceDirectory.getAbsolutePath().length() + 1,
                            null, null, errorFiles, null);
                }
            }
            // Logs at most MAX_LOGGED_ERROR_COUNT errors. Example: with 25 errors, 20 are logged
            // and then one message reports the remaining 5. With exactly 20, all are logged and no
            // summary follows.
            int count = 1;
            for (Pair<File, Throwable> pair : errorFiles) {
                Log.logException(Messages.getString("FielExportImport.zip.error"), pair.getValue2());
                if (count == MAX_LOGGED_ERROR_COUNT && errorFiles.size() != MAX_LOGGED_ERROR_COUNT) {
                    Log.errorMessage(Messages.getString("FileExportImport.repeat.error.message", errorFiles.size() - MAX_LOGGED_ERROR_COUNT));
                    break;
                }
                count++;
            }

        } else {
            // A missing directory is only logged; nothing is thrown and nothing is written.
            Log.errorMessage("Could not find local database with rich text information");
        }
    }

    private static void printWaringForInvalidFileId(MDFOutermostPackage outermostPackage,
            Map<String, Set<Pair<String, MDFObject>>> richTextNameAndOwners, String richTextUUID, String richTextFileId) {
        // Nothing is printed without a database, a login or an owner set for the UUID.
        Set<Pair<String, MDFObject>> attrNameAndOwners = null;
        if (null != outermostPackage.getDB()) {
            ILogin login = outermostPackage.getDB().getLoginInfo();
            // detailed information for repairing the corrupted rich text is only printed for logins of type 1
            if (null != login && login.getType() == 1) {
                attrNameAndOwners = richTextNameAndOwners.get(richTextUUID);
                if (null == attrNameAndOwners) {
                    return;
                }

                Iterator<Pair<String, MDFObject>> attrNameAndOwnerIter = attrNameAndOwners.iterator();
                int counter = 0;
                while (attrNameAndOwnerIter.hasNext()) {
                    Pair<String, MDFObject> attrNameAndOwner = attrNameAndOwnerIter.next();
                    if (attrNameAndOwner == null) {
                        continue;
                    }
                    MDFObject mdfObject = attrNameAndOwner.getValue2();
                    if (null == mdfObject) {
                        continue;
                    }
                    // The header with the file id is printed once, before the first owner. Null
                    // pairs and null owners are skipped, and the closing "]" follows only if at
                    // least one owner was printed.
                    if (0 == counter) {
                        Log.warning(Messages.getString("FileExportImport.waring.richTextInvalidFileId", richTextFileId));
                    }
                    counter++;
                    Log.warning(MessageFormat.format("UUID: {0}", mdfObject.mdfGetUUID()));
                }
                if (counter > 0) {
                    Log.warning("]");
                }
            }
        }
    }

    /**
     * Exports all given {@link MDFRichText}s into the given {@link File} if possible. This method is responsible to
     * resolve the given expressions into valid {@link MDFRichText}s first. <br>
     * If the content of an {@link MDFRichText} is not loaded, it is automatically downloaded from the server.
     * 
     * @param zipOutputStream - the fileOutputStream of a Zip-{@link File} in which to export the {@link MDFRichText}s
     * @param richTextExpressionsAndOwners a List containing the expressions stored in all {@link MDFRichText}s that
     *            should be exported. If an expression can be converted into a valid {@link MDFRichText} it will be
     *            exported else not
     * @param outermostPackage the opened project instance
     * @param createTempRichTextDB - if a temporary rich text DB should be created
     * @param isExportForBackup - in this case the richText workspace directory is deleted after the export
     *
     * @return result of the RichText Export
     */
    public static RichTextExportResult exportRichTextFiles(ZipOutputStream zipOutputStream,
            Map<String, Set<Pair<String, String>>> richTextExpressionsAndOwners, MDFOutermostPackage outermostPackage,
            boolean createTempRichTextDB, boolean isExportForBackup) {
        // convert the successfully resolved expressions into simple MDFRichText objects
        // and build a map of richTextUUID,ownerPackageablElement because it is needed to
        // print valuable information about invalid fileId of corresponding richtext
        Map<String, MDFRichText> richTextToExport = new HashMap<String, MDFRichText>();
        Map<String, Set<Pair<String, MDFObject>>> richTextOwners = new HashMap<String, Set<Pair<String, MDFObject>>>();
        IMDFRichTextCreator richTextCreator = outermostPackage.getMDFRichTextCreator();
        for (Entry<String, Set<Pair<String, String>>> expressionAndOwners : richTextExpressionsAndOwners.entrySet()) {
            // If two expressions yield the same rich text UUID, the later rich text replaces the
            // earlier one in the export map, while their owners are merged in one set.
            MDFRichText richText = richTextCreator.convertExpressionToRichText(expressionAndOwners.getKey(), true);
            richText.setOutermostPackage(outermostPackage);
            richTextToExport.put(richText.getUUID(), richText);
            Set<Pair<String, String>> attrNameAndOwners = expressionAndOwners.getValue();
            Iterator<Pair<String, String>> attrAndOwners = attrNameAndOwners.iterator();
            while (attrAndOwners.hasNext()) {
                Pair<String, String> attrNameAndOwner = attrAndOwners.next();
                // The owner is looked up by UUID and may be null. printWaringForInvalidFileId
                // skips such owners.
                MDFObject owner = outermostPackage.getElementByUUID(attrNameAndOwner.getValue2());
                if (richTextOwners.get(richText.getUUID()) == null) {
                    Set<Pair<String, MDFObject>> set = new HashSet<Pair<String, MDFObject>>();
                    richTextOwners.put(richText.getUUID(), set);
                }
                richTextOwners.get(richText.getUUID()).add(new Pair<String, MDFObject>(attrNameAndOwner.getValue1(), owner));
            }
        }
        // export all the given MDFRichTexts
        return exportRichTextFiles(zipOutputStream, richTextToExport, richTextOwners, outermostPackage, createTempRichTextDB, isExportForBackup);
    }

    /**
     * The exporter of the file objects.
     * 
     * @param zipOutputStream - the ZipOutputStream of the zip file, in which to export the files
     * @param exportFilesEnvironment - the {@link ExportFilesEnvironment}
     * @param monitor - the {@link IProgressMonitor}
     * 
     * @return the FileExportResult that hold collected errors, and exported files
     */
    public static FileExportResult exportFiles(ZipOutputStream zipOutputStream, ExportFilesEnvironment exportFilesEnvironment,
            IProgressMonitor monitor) {

        // An empty file set returns null, not an empty FileExportResult.
        final Set<MDFFile> files = exportFilesEnvironment.getFiles();
        boolean isExportForBackup = exportFilesEnvironment.isExportForBackup();
        boolean isOnlyManagedFiles = exportFilesEnvironment.isOnlyManagedFiles();
        long pvSuccNumberForFiles = exportFilesEnvironment.getPvSuccNumberForFiles();

        // nothing to export
        if (files.isEmpty()) {
            return null;
        }
        IPath backupFolder = null;
        FileExportResult exportResult = new FileExportResult();
        try {
            // The project is taken from the first file, so all files are expected to belong to one
            // project.
            MDFOutermostPackage outermost = files.iterator().next().mdfGetOutermostPackage();
            if (!isExportForBackup && MDFContextUtil.getContextID(outermost) != null) {
                // only required for multi user contexts
                updateLocallyChangedFiles(outermost);
            }
            IMDFFileManager fileManager = outermost.getFileManager();

            Set<MDFFile> filesToExport = files;

            // remove NOT managed files from selection
            if (isOnlyManagedFiles) {
                // Unmanaged files are dropped here, and the loop below checks management again for
                // the same set.
                filesToExport = filterOutManagedFiles(files, fileManager);
            }

            Map<MDFFile, File> allFiles = new HashMap<MDFFile, File>();
            Set<IMDFResource> noLocallyExistFiles = new HashSet<IMDFResource>();
            Set<MDFFile> reusedFileObjets = new HashSet<>();
            Set<MDFFile> alreadyCheckedReusedFileObjects = new HashSet<>();

            // In backup mode files are read from a "backup" folder below the workspace root for
            // the requested version. This folder is deleted in finally after zipping.
            if (isExportForBackup) {
                backupFolder = fileManager.getFileLocationManager()
                        .getRootFilesDirectoryInWorkspaceForBackup(outermost, pvSuccNumberForFiles).append("backup"); //$NON-NLS-1$
            }

            for (MDFFile file : filesToExport) {
                // Reused files are collected before the removed and managed checks. The
                // newest-copy search below therefore also covers groups whose member is skipped
                // here.
                if (MDFObjectUtil.isReUsed(file)) {
                    reusedFileObjets.add(file);
                }
                if (file.mdfIsRemoved() || (!fileManager.isManagedFile(file) && isOnlyManagedFiles)) {
                    continue;
                }
                IMDFResource resource = getResourceForFile(file, backupFolder, isExportForBackup);
                if (resource == null) {
                    // if the local reference is missing, add the file to the list of invalid file object and that should
                    // be reported to user
                    exportResult.addInvalidElement(file);
                    continue;
                } else {
                    // add the IFolder/File to the list of all_files with key the given MDFFile
                    allFiles.put(file, resource.getFile());
                    exportResult.addFileToMDFFile(resource.getFile(), file);
                    // the file must be downloaded if there is no local copy or its checksum differs
                    if (!resource.hasLocalCopy() || (resource.getCheckSum() != null
                            && !resource.getCheckSum().equals(fileManager.calculateChecksum(resource.getFile())))) {
                        // Without a stored checksum an existing local copy is taken as is.
                        noLocallyExistFiles.add(resource);
                    }
                }
                // Progress advances only for files that passed the skip checks above.
                monitor.worked(100);
            }

            // Backup exports download missing files even in offline mode. Only normal exports
            // report them as invalid when offline.
            if (exportFilesEnvironment.isExportForBackup()) {
                downloadNoLocallyExistFiles(pvSuccNumberForFiles, outermost, fileManager, noLocallyExistFiles);
            } else {
                if (outermost.getDB().isInOfflineMode()) {
                    // in offline mode the files can't be downloaded, so they are reported as invalid and skipped
                    for (IMDFResource resource : noLocallyExistFiles) {
                        exportResult.addInvalidElement(resource.getMDFFile());
                        // Removed from allFiles so nothing is zipped for them, although
                        // exportResult already maps their local file.
                        allFiles.remove(resource.getMDFFile());
                    }
                } else {
                    downloadNoLocallyExistFiles(pvSuccNumberForFiles, outermost, fileManager, noLocallyExistFiles);
                }
            }

            // if we have reused file objects then we try to get for each file object of this group the newest file
            if (!reusedFileObjets.isEmpty()) {
                // For each reuse group the local copy with the latest modification time is picked,
                // and every exported member of the group is zipped from it. Example: if two reuses
                // have copies modified at 100 and 200 ms, both are exported from the one at 200.
                // Members without a resource or local copy take no part in the comparison.
                // alreadyCheckedReusedFileObjects ensures each group is visited once.
                for (MDFFile mdfFile : reusedFileObjets) {
                    if (alreadyCheckedReusedFileObjects.contains(mdfFile)) {
                        continue;
                    }
                    File newestFileRelatedToReuses = null;
                    Set<MDFFile> reuses = MDFObjectUtil.getReUsesOfObject(mdfFile);
                    for (MDFFile reusedFile : reuses) {
                        alreadyCheckedReusedFileObjects.add(reusedFile);
                        IMDFResource reusedResource = getResourceForFile(reusedFile, backupFolder, isExportForBackup);
                        if (reusedResource == null || !reusedResource.hasLocalCopy()) {
                            continue;
                        }
                        File currentFileRelatedToReuse = reusedResource.getFile();
                        if (newestFileRelatedToReuses == null) {
                            newestFileRelatedToReuses = currentFileRelatedToReuse;
                        } else {
                            if (!newestFileRelatedToReuses.equals(currentFileRelatedToReuse)) {
                                if (newestFileRelatedToReuses.lastModified() < currentFileRelatedToReuse.lastModified()) {
                                    newestFileRelatedToReuses = currentFileRelatedToReuse;
                                }
                            }
                        }
                    }
                    if (newestFileRelatedToReuses != null) {
                        for (MDFFile reuesedFile : reuses) {
                            // Only members already chosen for export are redirected; other reuses
                            // are not added to the zip.
                            if (allFiles.containsKey(reuesedFile)) {
                                allFiles.put(reuesedFile, newestFileRelatedToReuses);
                            }
                        }
                    }
                }
            }

            // Entries named ".svn" and ".pv" are left out of the zip.
            List<String> entriesToIngore = new ArrayList<String>();
            entriesToIngore.add(".svn"); //$NON-NLS-1$
            entriesToIngore.add(".pv"); //$NON-NLS-1$

            exportFiles(zipOutputStream, allFiles, entriesToIngore);
        } catch (IOException e) {
            Log.logException(Messages.getString("FileExportImport.message.exception"), e);
            exportResult.setException(e);
        } finally {
            // Runs also after an IOException; only the temporary backup folder is deleted.
            if (backupFolder != null) {
                FileUtil.deleteDir(backupFolder.toFile());
            }
        }
        return exportResult;
    }

    /**
     * Reads a resource from an IMDFFile can be called with information whether a backup is executed
     * 
     * @param file to receive the local file information
     * @param backupFolder root folder where to cache the resources from the backup during a backup
     * @param isExportForBackup flag whether the backup is executed
     * @return a resource of an IMDFFile
     */
    private static IMDFResource getResourceForFile(MDFFile file, IPath backupFolder, boolean isExportForBackup) {
        // In backup mode the resource is built from the file's directory under backupFolder, and
        // fetching is forced. Otherwise the file's own resource is used, which may be null.
        IMDFResource resource;
        if (isExportForBackup) {
            // we must take the file from the new location for backup and cache an IMDFResource for the file in
            MDFOutermostPackage outermost = file.mdfGetOutermostPackage();
            IMDFFileManager fileManager = outermost.getFileManager();
            IFileLocationManager fileLocationManager = fileManager.getFileLocationManager();

            IPath readLocation = fileLocationManager.getFileDirectoryInDefaultFilesWorkspace(file, true, backupFolder);
            // we are forcing the fetching of the file object
            resource = fileManager.getResourceFromDirectory(file, readLocation);
        } else {
            // branch for standard export actions of all managed files
            resource = file.getFile();
        }
        return resource;
    }

    /**
     * downloads all files that do not exist, or not completely exist
     * 
     * @param pvSuccNumberForFiles that defines the specific file version to download
     * @param outermost project that refers to the files
     * @param fileManager that knows the files
     * @param noLocallyExistFiles refers to the list of files that shall be downloaded
     */
    private static void downloadNoLocallyExistFiles(Long pvSuccNumberForFiles, MDFOutermostPackage outermost, IMDFFileManager fileManager,
            Set<IMDFResource> noLocallyExistFiles) {
        // An empty set requests nothing from the server.
        if (noLocallyExistFiles.isEmpty()) {
            return;
        }
        // else download the file from the server
        GetFilesAndRichTextsEnvironment getFilesAndRichTextsEnvironment = new GetFilesAndRichTextsEnvironment(noLocallyExistFiles);
        // The download runs synchronously, so the files are present when the caller goes on to zip
        // them.
        getFilesAndRichTextsEnvironment.setExecAsJob(GetFilesAndRichTextsEnvironment.EXEC_AS.SYNC);
        getFilesAndRichTextsEnvironment.setCheckNumberOfFiles(false);
        // Null or a negative number leaves the environment's default version.
        if (pvSuccNumberForFiles != null && pvSuccNumberForFiles >= 0) {
            getFilesAndRichTextsEnvironment.setPvSuccNumberForFiles(pvSuccNumberForFiles);
        }
        fileManager.getFiles(getFilesAndRichTextsEnvironment, new NullProgressMonitor());
    }

    /** force fileManager to update locally changed files */
    private static void updateLocallyChangedFiles(MDFOutermostPackage outermost) {
        // Checks in BOTH mode without progress reporting. It is called only for non-backup exports
        // in a context.
        IMDFFileManager fileManager = outermost.getFileManager();
        fileManager.checkForNewerDocumentsAvailable(
                new CheckForNewerDocumentsEnvironment(outermost).setMode(CheckForNewerDocumentsEnvironment.MODE.BOTH),
                ProgressMonitorRegistry.NULL_PROGRESS_MONITOR);
    }

    /**
     * Filter files for being managed or not managed files
     * 
     * @param files contains all files that should be filtered
     * @param fileManager used for managed file detection
     * @return a new set of files that are handled as managed files
     */
    private static Set<MDFFile> filterOutManagedFiles(Set<MDFFile> files, IMDFFileManager fileManager) {
        // Returns a new set; the input set is not changed.
        Set<MDFFile> managedFiles = new HashSet<MDFFile>();
        for (MDFFile mdfFile : files) {
            if (fileManager.isManagedFile(mdfFile)) {
                managedFiles.add(mdfFile);
            }
        }
        return managedFiles;
    }

    /**
     * Exports the given folders and {@link File}s into the given ZIP file
     *
     * @param zipOutputStream - the {@link ZipOutputStream} of the zipFile, in which to export files/folders
     * @param filesToExport - a {@link Map} of {@link MDFFile}s to the folders and {@link File}s that should be exported.
     * @param entriesToSkip - a List of entryNames which should not be added to the zipFile
     *
     * @throws IOException when an error occur while writing files into ZIP
     */
    private static void exportFiles(ZipOutputStream zipOutputStream, Map<MDFFile, File> filesToExport, List<String> entriesToSkip)
            throws IOException {
        // HashMap to collect the related files/folders (it could be the same folders/files for and IMDFFile but to
        // improve the performance we just want to add a file once to the zip)
        Map<String, File> zipEntriesToFiles = new HashMap<String, File>();
        Set<Entry<MDFFile, File>> mdfFileToFile = filesToExport.entrySet();
        for (Entry<MDFFile, File> fileToExport : mdfFileToFile) {
            MDFFile mdfFile = fileToExport.getKey();
            File file = fileToExport.getValue();
            ZipEntryWrapper zipEntryWrapper = new ZipEntryWrapper();
            // The root folder is the context-less UUID from getFolderNameInZip. Copies of a file
            // that differ only in context or reuse level therefore share one folder and are merged
            // into one entry.
            zipEntryWrapper.setRootFolder(getFolderNameInZip(mdfFile));
            zipEntryWrapper.setFile(file);
            ZipEntryWrapper.mergeZipEntriesAndRelatedFiles(zipEntryWrapper, entriesToSkip, zipEntriesToFiles);
        }
        // The skipped names apply twice: when merging entries and again while zipping.
        ZipEnvirnoment zipEnvirnoment = ZipEnvirnoment.create().addEntriesToIgnore(entriesToSkip).addZipEntries(zipEntriesToFiles);
        Zip64Util.zipEntries(zipOutputStream, zipEnvirnoment, new NullProgressMonitor());
    }

    /**
     * returns the name of the folder in zip file.
     *
     * @param mdfFile - represent the {@link MDFFile} object
     *
     * @return the name of the folder, which will used in zip, but without set the
     *         The name is actually the the uuid of {@link MDFFile} object, <br>
     *         which will used in zip. Each entity except the contexts has diffrent uuid<br>
     *         to solve this issue, this method removes the context uuid and the last reuse level if exists
     */
    public static String getFolderNameInZip(MDFFile mdfFile) {
        String uuid = mdfFile.mdfGetUUID();
        return getFolderNameInZip(uuid);
    }

    /**
     * returns the name of the folder in zip file.
     *
     * @param uuid - uuid of a File object
     *
     * @return the name of the folder, which will used in zip, but without set the
     *         The name is actually the the uuid of {@link MDFFile} object, <br>
     *         which will used in zip. Each entity except the contexts has diffrent uuid<br>
     *         to solve this issue, this method removes the context uuid and the last reuse level if exists
     */
    public static String getFolderNameInZip(String uuid) {
        // Clearing the context UUID and setting the local reuse sequence to -1 gives one name for
        // all copies of a file that differ only there. getResourcesToStore builds migration
        // folders with this same method, so both sides must stay in step.
        ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
        composedUUID.setContextUUID(null);
        composedUUID.setLocalReuseSequence(-1);
        String contextLessUuuid = composedUUID.toString();
        return contextLessUuuid;
    }

    /**
     * Import the RichTexts stored in zipInputArchive into the workspace at the defined richtTextRootFolder
     * 
     * @param zipInputArchive - the zip {@link File} that should contain the RichtexText DB files
     * @param richtTextRootFolder - the richtextfolder in which to copy the DB-Files to
     * @param monitor monitor The progress monitor to report the progress, can be <code>null</code>
     * 
     * @return status OK if RichTexts were imported
     *
     * @throws IOException if any io problems occur while copying the files
     *
     */
    public static IStatus importRichTexts(File zipInputArchive, File richtTextRootFolder, IProgressMonitor monitor) throws IOException {
        // The ZipFile is closed by try-with-resources. The result is an ERROR status if no entry
        // matched the database file names, and OK otherwise.
        try (ZipFile zipInputStream = new ZipFile(zipInputArchive)) {
            ZipEntry zipEntry = null;
            Enumeration<? extends ZipEntry> entries = zipInputStream.entries();
            boolean copied = false;
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();
                // `|=` evaluates the right side for every entry, unlike `||`, so each rich text
                // database entry is still copied after the first one has set the flag.
                copied |= importRichText(richtTextRootFolder, monitor, zipInputStream.getInputStream(zipEntry), zipEntry);
            }

            if (!copied) {
                return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", "Could not find RichTextDB entries."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Import the RichTexts stored in zipInputArchive into the workspace at the defined richtTextRootFolder
     * 
     * @param zipInputArchive - an {@link InputStream} that should contain the RichtexText DB files
     * @param richtTextRootFolder - the richtextfolder in which to copy the DB-Files to
     * @param monitor monitor The progress monitor to report the progress, can be <code>null</code>
     * 
     * @return status OK if RichTexts were imported
     *
     * @throws IOException if any io problems occur while copying the files
     *
     */
    public static IStatus importRichTexts(InputStream zipInputArchive, File richtTextRootFolder, IProgressMonitor monitor) throws IOException {
        // Closing the ZipInputStream also closes the given stream. The status rules are the same
        // as for the file variant.
        try (ZipInputStream zipInputStream = new ZipInputStream(zipInputArchive)) {
            ZipEntry zipEntry = null;
            boolean copied = false;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // As above, `|=` keeps copying every matching entry. The stream is read entry by
                // entry, so the entry data is taken directly from zipInputStream.
                copied |= importRichText(richtTextRootFolder, monitor, zipInputStream, zipEntry);
            }

            if (!copied) {
                return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", "Could not find RichTextDB entries."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Copies an entry only if its name equals one of RICHTEXT_DB_FILE_NAMES. The target directory
     * is created when needed, an existing file is overwritten, and the return value tells whether
     * anything was copied.
     */
    private static boolean importRichText(File richtTextRootFolder, IProgressMonitor monitor, InputStream inputStream, ZipEntry zipEntry)
            throws IOException, FileNotFoundException {
        boolean copied = false;
        if (IRichTextLocalDBAccess.RICHTEXT_DB_FILE_NAMES.contains(zipEntry.getName())) {
            java.nio.file.Path dir = Files.createDirectories(richtTextRootFolder.toPath());
            File file = new File(dir.toFile(), zipEntry.getName());
            // The file is created only if nothing of that name exists. An existing directory of
            // that name is not replaced here.
            if (!file.isFile() && !file.isDirectory()) {
                java.nio.file.Path filePath = Files.createFile(file.toPath());
                file = filePath.toFile();
            }
            IOUtils.copy(inputStream, new BufferedOutputStream(new FileOutputStream(file)), false, true, monitor);
            copied = true;
        }
        return copied;
    }

    /**
     * The importer of the {@link MDFRichText}s.
     * 
     * @param zipFile - the archive
     * @param richTextToImport a Collection of {@link MDFRichText} objects, which should be imported
     * @param richtTextRootFolder The directory in which to copy the richtext data base files
     */
    public static void importRichTexts(File zipFile, Collection<MDFRichText> richTextToImport, String richtTextRootFolder) {
        // An empty collection returns without opening the archive. Null UUIDs are dropped, and
        // only the remaining UUIDs are passed on.
        if (richTextToImport.isEmpty()) {
            return;
        }
        Set<String> richTextUUIDs = new HashSet<String>();
        for (MDFRichText richText : richTextToImport) {
            if (null != richText.getUUID()) {
                richTextUUIDs.add(richText.getUUID());
            }
        }

        importRichTexts(zipFile, richTextUUIDs, richtTextRootFolder, new NullProgressMonitor());
    }

    /**
     * The importer all the {@link MDFRichText}s.
     * 
     * @param zipFile - the archive
     * @param richtTextRootFolder The directory in which to copy the richtext data base files
     * @param monitor monitor The progress monitor to report the progress, can be <code>null</code>
     */
    public static void importAllRichTexts(File zipFile, String richtTextRootFolder, IProgressMonitor monitor) {
        // Passes an empty UUID set on to the shared import.
        importRichTexts(zipFile, Collections.emptySet(), richtTextRootFolder, monitor);
    }

    @SuppressWarnings("null")
    private static void importRichTexts(File zipFile, Set<String> richTextToImport, String richtTextRootFolder, IProgressMonitor monitor) {
        try {
            // A file that is not a zip archive returns quietly. An IOException while checking is
            // only logged, and the import goes on.
            if (!ZIPUtil.isZipArchive(zipFile)) {
                return;
            }
        } catch (IOException e) {
            Log.logException(Messages.getString("FileExportImport.message.exception"), e);
        }
        File richTextDirectory = new File(richtTextRootFolder);
        boolean readFromNonZip64File = false;
        // The first attempt opens the archive as a ZipFile and copies the four database files by
        // name. Entries that are absent are skipped by unzipEntry, and success returns at once.
        try (ZipFile zipInputArchive = new ZipFile(zipFile)) {
            unzipEntry(zipInputArchive, "richtextDB.lobs", richTextDirectory, monitor);
            unzipEntry(zipInputArchive, "richtextDB.data", richTextDirectory, monitor);
            unzipEntry(zipInputArchive, "richtextDB.script", richTextDirectory, monitor);
            unzipEntry(zipInputArchive, "richtextDB.properties", richTextDirectory, monitor);
            return;
        } catch (ZipException e) {
            // no way to check if File id zip64 formatted, so just do not show an exception
            readFromNonZip64File = true;
        } catch (Exception e) {
            Log.logException(Messages.getString("FileExportImport.message.exception"), e);
        }

        // Only a ZipException leads to the stream-based second attempt. Other failures are logged
        // and nothing more is tried.
        if (readFromNonZip64File) {
            // Model, managed and unmanaged file entries are ignored. The remaining entries go to
            // OldFileBasedRichTextEntryHandler below richTextDirectory.
            Set<String> ignoredEntryIdentifier = new HashSet<>();
            ignoredEntryIdentifier.add("modelfile_V2");
            ignoredEntryIdentifier.add("modelfile");
            ignoredEntryIdentifier.add("managedfile");
            ignoredEntryIdentifier.add("unmanagedfile");

            try {
                ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
                IZipEntryHandler oldRichTextMigrationHandler = new OldFileBasedRichTextEntryHandler(richTextDirectory);
                IResultStatus<List<Pair<File, Throwable>>> result = ZIPUtil.unzipEntries(zipIn, richTextToImport, ignoredEntryIdentifier,
                        richTextDirectory, true, false, oldRichTextMigrationHandler, monitor);
                // Unzip errors are shown through the result printer; a null result shows nothing.
                if (null != result) {
                    RichTextImportResult importResult = new RichTextImportResult();
                    importResult.setZipErrors(result.getResult());
                    FileActionsInfoViewPrinterRegistry.getResultPriniter().printRichTextImportResult(importResult);
                }
            } catch (Exception e) {
                Log.logException(Messages.getString("FileExportImport.message.exception"), e);
            }

        }
    }

    /**
     * unzip single entry from zipfile to destination directory.
     * 
     * @param zipInputArchive - the archive
     * @param entryName - name of the file entry
     * @param destinationDirectory - given directory for unzip files
     * @param monitor - the {@link IProgressMonitor}
     *
     * @throws IOException when unzip fails
     */
    @SuppressWarnings("null")
    private static void unzipEntry(ZipFile zipInputArchive, String entryName, File destinationDirectory, IProgressMonitor monitor)
            throws IOException {
        // A missing entry is ignored. Directory entries become directories, and file entries are
        // written below destinationDirectory with parent directories created, overwriting any
        // existing file.
        ZipEntry zipEntry = zipInputArchive.getEntry(entryName);
        if (zipEntry != null) {
            if (zipEntry.isDirectory()) {
                java.nio.file.Path path = new File(destinationDirectory, zipEntry.getName()).toPath();
                Files.createDirectories(path);
            } else {
                File file = new File(destinationDirectory, zipEntry.getName());
                Files.createDirectories(file.getParentFile().toPath());
                IOUtils.copy(zipInputArchive.getInputStream(zipEntry), new BufferedOutputStream(new FileOutputStream(file)), false, true,
                        monitor);
            }
        }
    }

    /**
     * Commit the given collection of {@link MDFFile} on model initialization.
     *
     * @param outermostPackage - the opened project
     *
     */
    public static IStatus storeImportedFilesInRepositoryForInitModel(MDFOutermostPackage outermostPackage, IProgressMonitor monitor) {
        // Collects every file related to the root and stores it with keepFileId false and
        // isFromInit true. The FilesImportInformation is filled but not reported, and the
        // model-init mode is closed again by try-with-resources.
        FilesImportInformation info = new FilesImportInformation();
        IMDFFileManager fileManager = outermostPackage.getFileManager();
        List<MDFFile> files = new ArrayList<>(
                fileManager.getRelatedMdfFiles((Collections.singletonList(outermostPackage.getRoot()))));

        try (MDFAutoCloseable closable = fileManager.execWithEnabledModelInit()) {
            return storeImportedFilesInRepository(new HashSet<>(files), outermostPackage, false, info, true, monitor);
        }
    }

    /**
     * Commit the given collection of {@link MDFFile} in context used on import project from file system.
     *
     * @param filesToStore - the {@link MDFFile}s not existing in context for which to create the files in context
     * @param outermost - the opened project
     * @param filesImportInformation - the information of handled files during import that should be displayed to user
     *            after the import is done
     * @param initializeDbOperation - flag if the import was started from init model
     * @param monitor - the progressmonitor
     *
     */
    public static IStatus storeImportedFilesInRepositoryKeepFileId(Collection<MDFFile> filesToStore, MDFOutermostPackage outermost,
            FilesImportInformation filesImportInformation, boolean initializeDbOperation, IProgressMonitor monitor) {
        // Same as the init variant, but the existing file ids are kept.
        return storeImportedFilesInRepository(filesToStore, outermost, true, filesImportInformation, initializeDbOperation, monitor);
    }

    private static IStatus storeImportedFilesInRepository(Collection<MDFFile> filesToStore, MDFOutermostPackage outermost, boolean keepFileId,
            FilesImportInformation filesImportInformation, boolean isFromInit, IProgressMonitor monitor) {
        // totalBytes is filled by getResourcesToStore and then passed on as the progress total.
        Ref<Long> totalBytes = new Ref<Long>(Long.valueOf(0));

        Map<IMDFResource, FileStoreData> resourceToStore = getResourcesToStore(filesToStore, outermost, filesImportInformation, totalBytes, null);

        return storeImportedFileResourcesInRepository(resourceToStore, outermost, keepFileId, totalBytes.getValue().longValue(), isFromInit,
                monitor);
    }

    /**
     * extract resources that should be uploaded to repository, and keep track on all files for reporting
     * 
     * @param filesToStore to decide on managed files in repository
     * @param outermost project that is managing files (i.e. project ->model)
     * @param filesImportInformation that store the files that are confirmed to be handled
     * @param totalBytes as resulting output with the total size of files for showing an progress bar
     * @param migrationStepFilePath defines intermediate file location for migration steps
     * @return a set of resources that should be uplodad
     */
    public static Map<IMDFResource, FileStoreData> getResourcesToStore(Collection<MDFFile> filesToStore, MDFOutermostPackage outermost,
            FilesImportInformation filesImportInformation, Ref<Long> totalBytes, String migrationStepFilePath) {
        IMDFFileManager fileManager = outermost.getFileManager();
        Map<IMDFResource, FileStoreData> resourceToStore = new HashMap<IMDFResource, FileStoreData>();
        for (MDFFile file : filesToStore) {
            IMDFResource resource = null;
            // With a migration path, the resource is read from the folder named by
            // getFolderNameInZip under that path, matching the zip layout.
            if (null != migrationStepFilePath && !migrationStepFilePath.isEmpty()) {
                IPath filePath = new Path(migrationStepFilePath).append(getFolderNameInZip(file));
                resource = fileManager.getResourceFromDirectory(file, filePath);
            } else {
                resource = file.getFile();
            }
            // A file with an id and a local copy is stored. One with an id but no copy is reported
            // missing only when dummy file creation is enabled, and its temporary id is then
            // shortened. A resource without an id is reported missing, and a null resource is
            // ignored.
            if (null != resource && null != resource.getFileId()) {
                // show the information only if the fileId is not null
                filesImportInformation.addFilesImported(file, resource.getFile());
                if (resource.hasLocalCopy()) {
                    addToResourceList(resource, resourceToStore, totalBytes, fileManager);
                } else {
                    if (isDummyFileCreationEnabled()) {
                        // The resource is cast to IFileResource, so other resource types fail
                        // here.
                        FilesImportInformation.MissingFileInformation newInfo = new FilesImportInformation.MissingFileInformation(
                                (IFileResource)resource);
                        filesImportInformation.addMissingFileInformation(newInfo);
                        shortenFileIdIfNecessary(file);
                    }
                }

            } else if (null != resource) {
                FilesImportInformation.MissingFileInformation newInfo = new FilesImportInformation.MissingFileInformation(
                        (IFileResource)resource);
                filesImportInformation.addMissingFileInformation(newInfo);
            }
        }
        return resourceToStore;
    }

    /**
     * Calls directly the file upload handling in the FileManager with the given Meta-Map of information with the
     * given Resource and its meta-data
     * 
     * @param resourceToStore the information that should be uploaded as new file container
     * @param outermost project
     * @param keepFileId should be kept in the database, or a new file-id is generated by the transaction
     * @param totalBytes the total size of all files that should be uploaded
     * @param isFromInit flag if the import was started from init model
     * @param monitor accessible for the file manager operation
     * @return the status of the upload
     */
    public static IStatus storeImportedFileResourcesInRepository(Map<IMDFResource, FileStoreData> resourceToStore, MDFOutermostPackage outermost,
            boolean keepFileId, long totalBytes, boolean isFromInit, IProgressMonitor monitor) {
        // An empty map returns OK without calling putFiles.
        if (resourceToStore.isEmpty()) {
            return Status.OK_STATUS;
        }
        // prepare the fileManager environment
        PutFilesEnvironment putFilesEnvirnoment = new PutFilesEnvironment(resourceToStore, totalBytes, isFromInit);
        // Commits use an empty comment.
        putFilesEnvirnoment.setCommitComment("");
        if (keepFileId) {
            // prevent the generation of a new file-id, because it should match the old file-id to make files as before
            // available
            putFilesEnvirnoment.setKeepFileId(true);
        } else {
            putFilesEnvirnoment.setKeepFileId(false);
        }
        IMDFFileManager fileManager = outermost.getFileManager();
        return fileManager.putFiles(putFilesEnvirnoment, monitor);
    }

    private static void addToResourceList(IMDFResource resource, Map<IMDFResource, FileStoreData> resourceToStore, Ref<Long> totalBytes,
            IMDFFileManager fileManager) {
        // Sizes are summed for the progress total: files of 10, 20 and 30 bytes give 60. A missing
        // or empty stored checksum is computed from the local file.
        totalBytes.setValue(totalBytes.getValue().longValue() + resource.getSize());
        String checkSum = resource.getCheckSum();
        if (null == checkSum || checkSum.isEmpty()) {
            checkSum = fileManager.calculateChecksum(resource.getFile());
        }
        FileStoreData fsd = new FileStoreData(checkSum);
        resourceToStore.put(resource, fsd);
    }

    /**
     * Commit the given collection of {@link StorableRichText}s on model initialization .
     *
     * @param outermostPackage - the opened project
     *
     * @throws Exception - any exception thrown by the import operation
     */
    public static IStatus storeImportedRichTextsInRepositoryOnModelInitialization(MDFOutermostPackage outermostPackage,
            List<StorableRichText> storableRichTexts) throws Exception {
        // The result map is local and discarded. keepFileId is false, the package is passed as
        // init model, and rich texts are restored from plain text.
        Map<String, Map<String, RestoredRichTextData>> resultMap = new HashMap<String, Map<String, RestoredRichTextData>>();
        return storeImportedRichTextsInRepository(outermostPackage, null, storableRichTexts, false, true, true, resultMap);
    }

    /**
     * Commit the given collection of {@link StorableRichText}s while keeping the file-id (i.e. the file container) on
     * the repository
     *
     * @param outermostPackage - the opened project
     * @param storableRichTexts - the {@link StorableRichText} to save
     * @param initializeDbOperation - is a fast import model operation in progress
     * @param resultMap - receives the rich texts that were restored from plain text
     */
    public static IStatus storeImportedRichTextsInRepositoryKeepFileId(MDFOutermostPackage outermostPackage,
            Collection<StorableRichText> storableRichTexts, boolean initializeDbOperation,
            Map<String, Map<String, RestoredRichTextData>> resultMap) {
        // No model name is given, and restoring from plain text is on.
        return storeImportedRichTextsInRepository(outermostPackage, null, storableRichTexts, true, initializeDbOperation, true, resultMap);
    }

    public static IStatus storeImportedRichTextsInRepositoryKeepFileId(MDFOutermostPackage outermostPackage, String modelName,
            Collection<StorableRichText> storableRichTexts, boolean initializeDbOperation,
            Map<String, Map<String, RestoredRichTextData>> resultMap) {
        return storeImportedRichTextsInRepository(outermostPackage, modelName, storableRichTexts, true, initializeDbOperation, true, resultMap);
    }

    public static IStatus storeImportedRichTextsInRepositoryKeepFileId(MDFOutermostPackage outermostPackage, String modelName,
            Collection<StorableRichText> storableRichTexts, boolean initializeDbOperation, boolean restoreRichTextFromPlainText,
            Map<String, Map<String, RestoredRichTextData>> resultMap) {
        return storeImportedRichTextsInRepository(outermostPackage, modelName, storableRichTexts, true, initializeDbOperation,
                restoreRichTextFromPlainText, resultMap);
    }

    private static IStatus storeImportedRichTextsInRepository(MDFOutermostPackage outermostPackage, String modelName,
            Collection<StorableRichText> storableRichTexts, boolean keepFileId, boolean isClearModel, boolean restoreRichTextFromPlainText,
            Map<String, Map<String, RestoredRichTextData>> resultMap) {
        IStatus status = Status.OK_STATUS;
        // setOutermostOfInitModel receives the package only when isClearModel is true, and null
        // otherwise.
        PutRichTextsEnvironment putRichTextsEnvironment = new PutRichTextsEnvironment(storableRichTexts).setModelName(modelName)
                .setKeepFileId(keepFileId).setOutermostOfInitModel(isClearModel ? outermostPackage : null)
                .setRestoreRichTextFromPlainText(restoreRichTextFromPlainText);
        // An empty collection returns OK without reaching a file manager.
        if (storableRichTexts.isEmpty()) {
            return status;
        }
        // The file manager comes from the first rich text's package, so all rich texts must belong
        // to one project.
        IMDFFileManager fileManager = storableRichTexts.iterator().next().getRichText().getOutermostPackage().getFileManager();
        if (null == fileManager) {
            return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", "No file manager found!");
        }
        status = fileManager.putRichTexts(putRichTextsEnvironment, new NullProgressMonitor());
        // On failure the status is logged and resultMap is left unchanged. On success its content
        // is replaced by the rich texts restored from plain text.
        if (!status.isOK()) {
            Log.log(status);
        } else {
            if (null != resultMap) {
                resultMap.clear();
                resultMap.putAll(putRichTextsEnvironment.getFromPlainTextRestoredRichTexts());
            }
        }
        return status;
    }

    public static void resetConfirmationOfImportOfMangedFiles() {
        FileActionsInfoViewPrinterRegistry.getResultPriniter().resetShowFileActionQuestionWithToggle();
    }

    public static Set<IRichTextResource> readAllRichTextsAttributesMustBeLoaded(MDFObject mdfObject) {
        IMDFModelBridge<Object, Object, Object> bridge = mdfObject.mdfGetOutermostPackage().getBridge();
        // A SAXException is logged and an empty set returned, as is a null attribute map.
        try {
            Map<String, MDFRichText> richTextAttributes = bridge.getXMIWriter().getMDFRichTextAttributes(mdfObject, false);
            if (richTextAttributes != null) {
                LoadableRichTextTransferData data = new LoadableRichTextTransferData(richTextAttributes.values());
                return preapareRichTextsForLoading(data);
            }
        } catch (SAXException e) {
            Log.logException("", e);
        }
        return Collections.emptySet();
    }

    public static Set<IRichTextResource> preapareRichTextsForLoading(LoadableRichTextTransferData data) {
        // Skips rich texts without a committed file id, all of them when the data has no context
        // id, already loaded ones, and ones whose project is missing, has no file manager or is
        // offline. Only resources the file manager returns are collected.
        Set<IRichTextResource> resources = new HashSet<IRichTextResource>();
        Collection<MDFRichText> loadableRichTexts = data.getLoadableRichTexts();
        for (MDFRichText richText : loadableRichTexts) {
            String fileId = richText.getFileId();
            if (null == fileId || fileId.isEmpty() || fileId.startsWith(IMDFFileManager.NON_COMMITED_FILEID_PREFIX)
                    || fileId.startsWith(IMDFFileManager.OLD_NON_COMMITED_FILEID_PREFIX)) {
                continue;
            }
            // if no context id was found then there is no sense in loading the rich text
            if (data.getContextId() == null) {
                continue;
            }
            // if the rich text is already loaded then skip it...
            if (richText.isLoadedFromDatabase()) {
                continue;
            }
            MDFOutermostPackage outermostPackage = richText.getOutermostPackage();
            if (null == outermostPackage || outermostPackage.getFileManager() == null
                    || outermostPackage.getDB().isInOfflineMode()) {
                continue;
            }
            IRichTextResource resource = outermostPackage.getFileManager().getResource(richText);
            if (resource != null) {
                resources.add(resource);
            }
        }
        return resources;
    }

    public static List<StorableRichText> collectRichTextsToCommitOnModelInitialization(MDFOutermostPackage outermost) {
        List<StorableRichText> allStorableRichTexts = new ArrayList<StorableRichText>();
        IMDFModelBridge<Object, Object, Object> bridge = outermost.getBridge();
        Map<String, MDFObject> elements = outermost.getUUID2MDFObject();
        // Visits every object of the UUID map without any filter.
        for (MDFObject obj : elements.values()) {
            collectStorableRichTextsOfArtifact(obj, bridge, null, allStorableRichTexts);
        }
        return allStorableRichTexts;
    }

    public static List<StorableRichText> collectRichTextsToCommitOnMigration(MDFOutermostPackage outermost,
            Map<String, Set<Pair<String, MDFObject>>> richTextNameAndOwners) {
        List<StorableRichText> allStorableRichTexts = new ArrayList<StorableRichText>();
        IMDFModelBridge<Object, Object, Object> bridge = outermost.getBridge();
        for (Entry<String, Set<Pair<String, MDFObject>>> attribtueNameAndOwnerEntries : richTextNameAndOwners.entrySet()) {
            String richTextUUID = attribtueNameAndOwnerEntries.getKey();
            Set<Pair<String, MDFObject>> attributeNamesAndOwners = attribtueNameAndOwnerEntries.getValue();
            Iterator<Pair<String, MDFObject>> iterator = attributeNamesAndOwners.iterator();
            while (iterator.hasNext()) {
                Pair<String, MDFObject> next = iterator.next();
                MDFObject richTextOwner = next.getValue2();
                // Only rich texts with this UUID are taken from each owner.
                collectStorableRichTextsOfArtifact(richTextOwner, bridge, richTextUUID, allStorableRichTexts);

            }
        }
        return allStorableRichTexts;
    }

    public static void collectRichTextsToCommit(Collection<MDFObject> mdfObjects, IMDFModelBridge<Object, Object, Object> bridge,
            Collection<StorableRichText> collectedRichTexts) {
        for (MDFObject mdfObject : mdfObjects) {
            // `&&` binds tighter than `||`. An object is skipped when it is null or removed, when
            // it is neither locked by the current user nor new, or when it is unchanged. The cast
            // requires a GMDObject.
            if (mdfObject == null || mdfObject.mdfIsRemoved() || !mdfObject.refIsLockedByCurrentUser() && !mdfObject.refIsNewObject()
                    || !((GMDObject)mdfObject).isChanged()) {
                continue;
            }
            collectStorableRichTextsOfArtifact(mdfObject, bridge, null, collectedRichTexts);
        }
    }

    private static void collectStorableRichTextsOfArtifact(MDFObject obj, IMDFModelBridge<Object, Object, Object> bridge,
            String filterRichtTextUUID, Collection<StorableRichText> collectedRichTexts) {
        Collection<StorableRichText> storableRichTextsOfObject = collectStorableRichTextsOfArtifact(obj, bridge);
        if (storableRichTextsOfObject.isEmpty()) {
            return;
        }
        // A null or empty filter takes all rich texts of the object.
        if (filterRichtTextUUID != null && !filterRichtTextUUID.isEmpty()) {
            for (StorableRichText storableRichText : storableRichTextsOfObject) {
                if (filterRichtTextUUID.equals(storableRichText.getRichTextUUID())) {
                    collectedRichTexts.add(storableRichText);
                }
            }
        } else {
            collectedRichTexts.addAll(storableRichTextsOfObject);
        }
    }

    public static Collection<StorableRichText> collectStorableRichTextsOfArtifact(MDFObject mdfObject,
            IMDFModelBridge<Object, Object, Object> bridge) {
        // A SAXException is logged and an empty list returned, as is a null attribute map.
        try {
            Map<String, MDFRichText> richTextAttributes = bridge.getXMIWriter().getMDFRichTextAttributes(mdfObject, false);
            if (richTextAttributes != null) {
                StorableRichTextTransferData data = new StorableRichTextTransferData(mdfObject, richTextAttributes);
                return prepareRichTxtForStoring(data);
            }
        } catch (SAXException e) {
            Log.logException("", e);
        }
        return Collections.emptyList();
    }

    /**
     * Synchronized on the class, like loadRichTexts and loadRichTextContent. Null data gives an
     * empty list, and so does a missing owner, project or file manager.
     */
    private static synchronized List<StorableRichText> prepareRichTxtForStoring(StorableRichTextTransferData data) {
        List<StorableRichText> storableRichTexts = new ArrayList<StorableRichText>();
        if (null != data && null == data.getOwner()) {
            return storableRichTexts;
        }
        if (null != data) {
            MDFOutermostPackage outermostPackage = data.getOwner().mdfGetOutermostPackage();
            if (null == outermostPackage) {
                return storableRichTexts;
            }
            IMDFFileManager fileManager = outermostPackage.getFileManager();
            if (null == fileManager) {
                return storableRichTexts;
            }

            for (Entry<String, MDFRichText> attributeName2richText : data.getStorableRichTexts().entrySet()) {
                String attributeName = attributeName2richText.getKey();
                MDFRichText richText = attributeName2richText.getValue();

                String fileId = richText.getFileId();
                // An invalid file id is only warned about; the rich text is still included.
                if (null == fileId || fileId.isEmpty()) {
                    Log.warning("The richtext:{0} has invalid fileId:{1}", new Object[] {richText.getUUID(), fileId});
                }
                StorableRichText storableRichText = new StorableRichText(richText, attributeName, data.getOwner().getUUID());
                storableRichTexts.add(storableRichText);
            }
        }
        return storableRichTexts;
    }

    /**
     * Load RichText for all objects in the given collection.
     *
     * @param resources - a set of objects owning rich texts
     */
    public static synchronized IStatus loadRichTexts(Set<IRichTextResource> resources) {
        // Check if the rich text attribute of all the objects in the collection has to be loaded
        if (resources.isEmpty()) {
            // An empty set returns OK without reaching a file manager.
            return Status.OK_STATUS;
        }

        // The file manager comes from the first resource, so all resources must belong to one
        // project.
        IMDFFileManager fileManager = resources.iterator().next().getRichText().getOutermostPackage().getFileManager();
        if (null == fileManager) {
            return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", Messages.getString("RichTextTransfer.no.file.manager"));
        }
        GetFilesAndRichTextsEnvironment getFilesAndRichTextsEnvironment = new GetFilesAndRichTextsEnvironment(resources)
                .setCheckNumberOfFiles(false);
        // No progress monitor is passed to the load.
        return fileManager.getFiles(getFilesAndRichTextsEnvironment, null);
    }

    /**
     * Get the content of an {@link IRichTextResource}.
     *
     * @param resource - a new {@link IRichTextResource}
     *
     * @return a string containing the rich text content of the attribute
     */
    public static synchronized IResultStatus<String> loadRichTextContent(IRichTextResource resource) {

        // A null resource yields an ERROR status instead of reaching the file manager.
        if (null == resource) {
            return new ResultStatus<String>(new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util",
                    Messages.getString("RichTextTransfer.error.loading.from.repository")));
        }

        IMDFFileManager fileManager = resource.getRichText().getOutermostPackage().getFileManager();
        if (null == fileManager) {
            return new ResultStatus<String>(new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util",
                    Messages.getString("RichTextTransfer.no.file.manager")));
        }

        return fileManager.loadRichTextContent(resource);
    }

    public static boolean isDummyFileCreationEnabled() {
        String valueString = System.getProperty("enableDummyFileCreation");
        // Unset or empty gives false. Otherwise Boolean.valueOf applies: "true" in any letter case
        // gives true, while "yes" or "1" give false.
        if (null == valueString || valueString.length() == 0) {
            return false;
        }
        return Boolean.valueOf(valueString);
    }

    /**
     * Check if a file id in a file object needs to be changed
     * 
     * @param mdfFile - the file the file id of (must not be null)
     * 
     */
    public static void shortenFileIdIfNecessary(MDFFile mdfFile) {
        // Acts only when dummy file creation is enabled, which the collection variant checks.
        shortenFileIdIfNecessary(Collections.singletonList(mdfFile));
    }

    /**
     * Check if a file id in a file object needs to be changed and shorten it directly if so
     * 
     * @param mdfFile - the file the file id of
     * @return <code>false</code> if the file id was shortened, otherwise <code>true</code>
     */
    public static boolean internalShortenFileIdIfNecessary(MDFFile mdfFile) {
        // Unlike the collection variant, this neither checks isDummyFileCreationEnabled nor goes
        // through the file manager; it writes "fileID" directly. It returns false when shortened.
        // Example: "_abc" becomes "abc".
        if (isFileNameTemporary(mdfFile)) {
            mdfFile.mdfSetValue("fileID", mdfFile.mdfGetFileID().substring(1));
            return false;
        }
        return true;
    }

    /**
     * Check if a file id in a file object needs to be changed
     * 
     * @param files - the list of files the file ids of (must not be null)
     */
    public static void shortenFileIdIfNecessary(Collection<MDFFile> files) {
        // Nothing happens for an empty collection or when disabled. The file manager comes from
        // the first file.
        if (files.size() == 0 || !isDummyFileCreationEnabled()) {
            return;
        }

        MDFOutermostPackage outermostPackage = files.iterator().next().mdfGetOutermostPackage();
        IMDFFileManager fileManager = outermostPackage.getFileManager();

        // Drops exactly one leading underscore: "_abc" becomes "abc", and "__abc" becomes "_abc".
        files.stream().filter(FileExportImportHelper::isFileNameTemporary)
                .forEach(f -> f.mdfSetFileID(f.mdfGetFileID().substring(1), fileManager));
    }

    /**
     * Check if a file id of a file object needs to be changed
     * 
     * @param mdfFile needs to be checked
     * @return true if the name is temporary
     */
    public static boolean isFileNameTemporary(MDFFile mdfFile) {
        // Null and empty ids never count as temporary.
        if (null == mdfFile || null == mdfFile.mdfGetFileID() || mdfFile.mdfGetFileID().length() == 0) {
            return false;
        }

        return mdfFile.mdfGetFileID().startsWith("_");
    }

    /**
     * Import files from the ZIP file of the environment into the given Repository.
     *
     * @param importFilesEnvirnoment the environment
     * @param monitor - the {@link IProgressMonitor}
     *
     * @return the FileImportResult that hold collected errors, and imported files
     */
    public static FileImportResult importFiles(ImportFilesEnvironment importFilesEnvirnoment, IProgressMonitor monitor) {
        // Only imports started from init model run inside execWithEnabledModelInit, which is
        // closed afterwards.
        if (!importFilesEnvirnoment.isImportFromInitModel()) {
            return importFilesInternal(importFilesEnvirnoment, monitor);
        }
        try (MDFAutoCloseable closabel = importFilesEnvirnoment.getOutermostPackage().getFileManager().execWithEnabledModelInit()) {
            return importFilesInternal(importFilesEnvirnoment, monitor);
        }
    }

    private static FileImportResult importFilesInternal(ImportFilesEnvironment importFilesEnvirnoment, IProgressMonitor monitor) {
        // One tick per file, split at the start of each loop pass.
        SubMonitor subMonitor = SubMonitor.convert(monitor, importFilesEnvirnoment.getFiles().size());
        subMonitor.subTask(Messages.getString("FileExportImportHelper.importFiles"));

        File inFile = importFilesEnvirnoment.getInputFile();
        Collection<MDFFile> filesToImport = importFilesEnvirnoment.getFiles();
        MDFOutermostPackage outermostPackage = importFilesEnvirnoment.getOutermostPackage();
        boolean isShowOverwrittenFiles = importFilesEnvirnoment.isShowOverwrittenFiles();
        boolean isOverwriteLockedFiles = importFilesEnvirnoment.isOverwriteLockedFiles();
        boolean isConfirmImportOfManagedFiles = importFilesEnvirnoment.isConfirmImportOfManagedFiles();
        boolean isImportFromBackup = importFilesEnvirnoment.isImportFromBackup();
        Map<String, String> newUuid2OldUuidMapping = importFilesEnvirnoment.getNewUuid2OldUuidMapping();

        FileImportResult importResult = new FileImportResult();

        List<MDFFile> changedFiles = new ArrayList<MDFFile>();

        IMDFFileManager fileManager = outermostPackage.getFileManager();
        // Without a file manager, or with no files, an empty result is returned before the try
        // block. Nothing is printed and no attributes are adapted.
        if (null == fileManager) {
            return importResult;
        }

        if (filesToImport.isEmpty()) {
            return importResult;
        }

        // A non-zip input returns quietly. An IOException while checking is recorded in the
        // result.
        try {
            // check if the given input file denotes a ZIP
            if (!ZIPUtil.isZipArchive(inFile)) {
                return importResult;
            }
        } catch (IOException e) {
            Log.logException(Messages.getString("FileExportImport.message.exception"), e);
            importResult.setException(e);
            return importResult;
        }

        try {
            Set<String> nonCommitedFilesWithOldFileIdPrefix = new HashSet<>();
            // Names of archive entries under the old non-committed prefix are collected before the
            // loop, for the flag built for each file.
            getFilesWithOldNonCommitedFileIdPrefix(inFile, nonCommitedFilesWithOldFileIdPrefix);

            String workspaceDir = WorkBenchWorkspaceHelper.getWorkspaceFolderAsFile("", false).getAbsolutePath(); //$NON-NLS-1$
            String filesDirInWorkspace = fileManager.getFileLocationManager().getRootFilesDirectoryInWorkspace(outermostPackage).toString();
            Map<String, Set<String>> zipEntryToRelatedFiles = new HashMap<String, Set<String>>();

            for (MDFFile file : filesToImport) {
                subMonitor.split(1);
                IMDFResource resource = file.getFile();
                if (resource == null) {
                    // if the local reference is missing, add the file to the list of invalid file object and that
                    // should be reported to user
                    importResult.addInvalidElement(file);
                    continue;
                }

                if (null == file.mdfGetFileID()) {
                    importResult.addInvalidElement(file);
                    continue;
                }

                // if the local file is locked and the overwrite flag is false, we can't create/overwrite the file
                Ref<Boolean> refIsConfirmImportOfManagedFiles = new Ref<Boolean>(Boolean.valueOf(isConfirmImportOfManagedFiles));
                Ref<FileImportResult> refImportResult = new Ref<FileImportResult>(importResult);
                boolean isLocked = checkForFileIsLocked(fileManager, isShowOverwrittenFiles, isOverwriteLockedFiles, resource,
                        refIsConfirmImportOfManagedFiles, refImportResult);
                // The confirm flag and the result travel by Ref. After the first question the flag
                // stays false for the rest of the loop, so the dialog is not shown again.
                isConfirmImportOfManagedFiles = refIsConfirmImportOfManagedFiles.getValue().booleanValue();
                importResult = refImportResult.getValue();

                // if user cancels the import, do not import anything
                if (importResult.isImportCanceled()) {
                    // A cancel returns at once. The finally block then skips attribute repair and
                    // printing, but a backup import still adapts checksums.
                    return importResult;
                }

                // Locked files are left untouched; checkForFileIsLocked has already recorded them.
                if (!isLocked) {
                    String dir = getDestinationDir(fileManager, changedFiles, workspaceDir, filesDirInWorkspace, file, resource);
                    // In a backup import a missing destination is always reported as invalid.
                    // Otherwise a configuration file object is deleted instead.
                    if (dir == null) {
                        // if a configuration file is missing and could not be imported then we merely delete
                        // it before noting it as invalid destination
                        if (!isImportFromBackup && handleNotFoundConfigurationFolder(file)) {
                            continue;
                        } else {
                            importResult.addInvalidDestionationFolder(file);
                            continue;
                        }
                    }

                    // The resource and the file id are checked again after getDestinationDir. A
                    // missing one counts here as an invalid destination, not as an invalid
                    // element.
                    if (null == file.getFile()) {
                        importResult.addInvalidDestionationFolder(file);
                        continue;
                    }

                    if (null == file.mdfGetFileID()) {
                        importResult.addInvalidDestionationFolder(file);
                        continue;
                    }
                    // now we can prapare the files to import
                    String origUuid = getOriginalUuid(newUuid2OldUuidMapping, (MDFFile2)file);
                    // The flag compares both sides without their first character, because
                    // getFilesWithOldNonCommitedFileIdPrefix also drops exactly one leading
                    // character from each matching entry name. It is true only for a non-committed
                    // file whose entry the archive holds under the old non-committed prefix.
                    UnzipEntryWrapper zipEntryWrapper = new UnzipEntryWrapper(file, dir,
                            file.mdfGetFileID().startsWith(IMDFFileManager.NON_COMMITED_FILEID_PREFIX)
                                    && nonCommitedFilesWithOldFileIdPrefix.contains(file.mdfGetFileID().substring(1)),
                            origUuid);
                    // Entries are merged per zip entry, so one archive entry can be written to
                    // several destinations in a single pass.
                    UnzipEntryWrapper.mergeUnzipEntryAndRelatedFiles(zipEntryWrapper, zipEntryToRelatedFiles);
                    importResult.addFileToMDFFile(zipEntryWrapper.getDestFilePath().toFile(), file);
                }
            }

            // All collected entries are extracted in one pass after the loop.
            unzipFurtherFiles(inFile, zipEntryToRelatedFiles, importResult);

            // Runs after extraction, since writing a file sets its modification time. The model's
            // time is then applied to each existing local file, skipping removed objects and files
            // without a resource.
            for (MDFFile file : filesToImport) {
                if (file.refIsRemoved()) {
                    continue;
                }
                if (file.getFile() == null) {
                    continue;
                }
                File localFile = file.getFile().getFile();
                if (localFile.exists()) {
                    Date lastModified = (file.mdfGetFileLastModificationTime());
                    if (lastModified != null) {
                        Files.setLastModifiedTime(localFile.toPath(), FileTime.fromMillis(lastModified.getTime()));
                    }
                }
            }
        } catch (RuntimeException e) {
            // Runtime exceptions propagate, though finally still runs first. Checked exceptions
            // are logged and stored in the result.
            throw e;
        } catch (Exception e) {
            Log.logException(Messages.getString("FileExportImport.message.exception"), e);
            importResult.setException(e);
        } finally {

            // Non-backup imports repair attributes, refresh the managed-files cache with
            // changedFiles and print the result. Backup imports only realign checksum and size.
            if (!importResult.isImportCanceled() && !isImportFromBackup) {
                adaptInvalidAttributes(importResult.getFiles(), fileManager, changedFiles, importResult.getFilesNotInZip());
                ManagedFilesListenerHandler.getInstance().notifyToFillCache(outermostPackage, changedFiles, ManagedFilesChangedEvent.TYPE.ALL);
                FileActionsInfoViewPrinterRegistry.getResultPriniter().printFileImportResult(importResult);
            }
            if (isImportFromBackup) {
                adaptCheckSumAndFileSize(importResult, fileManager);
            }
        }
        return importResult;
    }

    public static String getOriginalUuid(Map<String, String> newUuid2OldUuidMapping, MDFFile2 file) {
        final Map<String, String> mapping = file.getUUIDMapping();
        // The file's own UUID mapping is resolved first, and its result is then looked up in the
        // import mapping, so both renamings are traced back in that order.
        String origUUID = FileExportImportHelper.getOriginalUuid(mapping, file.getUUID());
        origUUID = FileExportImportHelper.getOriginalUuid(newUuid2OldUuidMapping, origUUID);
        return origUUID;
    }

    /**
     * Get the original UUID of a given file uuid. If the given file uuid is not a existing key in the newUuid2OldUuid
     * given mapping, the returning uuid is equal to the given uuid. This could be also the
     * case if the given fileUuid is still the 'old' file uuid to begin with.
     *
     * @param newUuid2OldUuidMapping
     *            {@link Map} mapping between actual fileUuids and the former creator fileUuids
     * @param fileUuid
     *            {@link String} determines the actual uuid of the file
     * @return the original <b>FileUUID</b> of the file.
     */
    public static String getOriginalUuid(Map<String, String> newUuid2OldUuidMapping, String fileUuid) {
        if (newUuid2OldUuidMapping == null) {
            return fileUuid;
        }

        // Follows the mappings to the end of the chain. Example: with C->B and B->A, C resolves to
        // A. A UUID without a mapping, or one mapped to itself, comes back unchanged, and a null
        // map returns the input.
        String oldUuid = newUuid2OldUuidMapping.get(fileUuid);
        if (oldUuid != null) {
            if (oldUuid.equals(fileUuid)) {
                return fileUuid;
            }

            String tempOldUuid = oldUuid;
            oldUuid = FileExportImportHelper.getOriginalUuid(newUuid2OldUuidMapping, tempOldUuid);
        }
        return oldUuid == null ? fileUuid : oldUuid;
    }

    private static boolean checkForFileIsLocked(IMDFFileManager fileManager, boolean isShowOverwrittenFiles, Boolean isOverwriteLockedFiles,
            IMDFResource resource, Ref<Boolean> refIsConfirmImportOfManagedFiles, Ref<FileImportResult> refImportResult) {
        boolean isLocked = false;

        // A resource without a local copy, or without a File, is never treated as locked.
        if (!resource.hasLocalCopy()) {
            return isLocked;
        }

        File theFile = resource.getFile();
        if (null == theFile) {
            return isLocked;
        }
        if (FileUtil.isFileLocked(theFile)) {

            // With overwriting allowed, a locked file is made writable. Only when that fails is it
            // reported as locked.
            if (isOverwriteLockedFiles) {
                if (!resource.getFile().setWritable(true)) {
                    isLocked = true;
                    refImportResult.getValue().addLockedFile(resource.getMDFFile(), resource.getFile().getAbsolutePath());
                }
            } else {
                isLocked = true;
                refImportResult.getValue().addLockedFile(resource.getMDFFile(), resource.getFile().getAbsolutePath());
            }
        } else {
            // The question is asked for the first unlocked managed file only, and the flag is
            // cleared whatever the answer. A "no" marks the import as canceled.
            if (refIsConfirmImportOfManagedFiles.getValue() && fileManager.isManagedFile(resource.getMDFFile())) {
                try (IShortTermedServiceUse<IDialogService> dialogServiceUse = new MandatoryOSGiServiceUse<IDialogService>(
                        FileExportImportHelper.class, IDialogService.class)) {
                    IDialogService service = dialogServiceUse.getService();
                    if (!service.openQuestionDialog(Messages.getString("FileExportImport.qestion.title"),
                            Messages.getString("FileExportImport.qestion.text"))) {
                        refImportResult.getValue().setImportCanceled(true);
                    }
                }
                refIsConfirmImportOfManagedFiles.setValue(false);
            }
            // Only unlocked files are recorded as overwritten.
            if (isShowOverwrittenFiles) {
                refImportResult.getValue().addOverwrittenFile(resource.getMDFFile(), resource.getFile().getAbsolutePath());
            }
        }
        return isLocked;
    }

    private static void unzipFurtherFiles(File inFile, Map<String, Set<String>> zipEntryToRelatedFiles, FileImportResult importResult)
            throws NullPointerException, UnsupportedEncodingException, FileNotFoundException, IOException {

        // if there are no files to unzip, return
        if (zipEntryToRelatedFiles.isEmpty()) {
            return;
        }

        IResultStatus<List<Pair<File, Throwable>>> result = null;
        try {
            // Zip64Util reads the archive first. A ZipException switches to ZIPUtil with a new
            // ZipFile.
            boolean readFromNonZip64File = false;
            UnzipEnvironment unzipEnvironment = UnzipEnvironment.create().addZipEntries(zipEntryToRelatedFiles);
            try (ZipFile zipInputArchive = new ZipFile(inFile)) {
                result = Zip64Util.unzipEntries(zipInputArchive, unzipEnvironment, new NullProgressMonitor());
            } catch (ZipException e) {
                // no way to check if File id zip64 formatted, so just do not show an exception
                readFromNonZip64File = true;
            }

            if (readFromNonZip64File) {
                ZipFile zipFile = new ZipFile(inFile);
                result = ZIPUtil.unzipEntries(zipFile, unzipEnvironment, new NullProgressMonitor());
            }

            return;
        } finally {
            // Zip errors are copied into the result in finally, also when unzipping throws.
            if (null != result) {
                importResult.setZipErrors(result.getResult());
            }
        }
    }

    /**
     * Helper function for getting the destination dir.
     * 
     * @param fileManager - the {@link IMDFFileManager}
     * @param changedFiles - a list of {@link MDFFile} that have changed during import
     * @param workspaceDir - the workspace dir
     * @param filesDirInWorkspace - the file directory in workspace
     * @param file - the {@link MDFFile} for which to get the dest dir
     * @param resource - the {@link IMDFResource}
     * @return - the dest dir or <code>null</code> if this could not be determined.
     */
    public static String getDestinationDir(IMDFFileManager fileManager, List<MDFFile> changedFiles, String workspaceDir,
            String filesDirInWorkspace, MDFFile file, IMDFResource resource) {
        String dir = null;
        // Configuration files, and managed files without a workspace definition, get their
        // directory from the location manager. All others use the resource location.
        if (fileManager.isModelImExportConfigurationFile(file)) {
            dir = fileManager.getFileLocationManager().getDirectoryForImExportConfigurationFile(file);
        } else if (fileManager.isManagedFile(file) && !fileManager.isManagedFilesWorkspaceDefiniton(file)) {
            dir = fileManager.getFileLocationManager().getDirectoryForManagedFileWithoutWorkspaceDefinition(file);
            // changed files needed for updating file cache
            if (null != dir && !dir.isEmpty()) {
                // Only managed files with a non-empty directory are recorded in changedFiles,
                // which later refresh the managed-files cache.
                changedFiles.add(file);
            }
        } else {
            dir = resource.getLocation();
            // Locations under the files directory are cut by the workspace path and its separator.
            // Example: with workspaceDir "/ws", "/ws/files/a" becomes "files/a".
            if (dir.startsWith(filesDirInWorkspace)) {
                // FIXME: should check somehow if the destination starts with workspace dir
                dir = dir.substring(workspaceDir.length() + 1);
            }
        }
        return dir;
    }

    /**
     * adapt checksum and file size of imported files e.g. happens after restore backups
     * 
     * @param importResult that refers to the files
     * @param fileManager that should contain the file references from MDFFiles
     */
    @SuppressWarnings("resource")
    private static void adaptCheckSumAndFileSize(FileImportResult importResult, IMDFFileManager fileManager) {
        // An empty result changes nothing.
        if (importResult.getFiles().isEmpty()) {
            return;
        }
        // the attributes are corrected with disabled container synchronization and model change strategies
        IInternalMDFOutermostPackage outermostPackageImpl = (IInternalMDFOutermostPackage)importResult.getFiles().values().iterator().next()
                .mdfGetOutermostPackage();
        // Container synchronization and model change strategies stay disabled while the attributes
        // are corrected, and are enabled again on close.
        try (MDFAutoCloseable syncGuard = outermostPackageImpl.execWithDisabledSyncContainers();
                MDFAutoCloseable closer = outermostPackageImpl.execWithDisabledModelChangeStrategies();) {
            for (Entry<File, MDFFile> entry : importResult.getFiles().entrySet()) {
                File file = entry.getKey();
                MDFFile newMdfFile = entry.getValue();
                if (newMdfFile.getFile().hasLocalCopy()) {
                    // Every reuse of the file, the file itself included, gets the checksum and
                    // size of the extracted file.
                    Set<MDFFile> reusesOfFile = MDFObjectUtil.getReUsesOfObject(newMdfFile, true);
                    String fileCheckSum = fileManager.calculateChecksum(file);
                    for (MDFFile mdfFile : reusesOfFile) {
                        if (!fileManager.compareChecksum(mdfFile.mdfGetCheckSum(), fileCheckSum)) {
                            Log.errorMessage("Resetting checkSum of file object: {0} uuid: {1} | old: {2} new: {3}", mdfFile, mdfFile.getUUID(),
                                    mdfFile.mdfGetCheckSum(), fileCheckSum);
                            mdfFile.mdfSetCheckSum(fileCheckSum, fileManager);
                        }
                        if (file.length() != mdfFile.mdfGetFileSize()) {
                            Log.errorMessage("Resetting file size of file object: {0} uuid: {1} | old: {2} new: {3}", mdfFile, mdfFile.getUUID(),
                                    mdfFile.mdfGetFileSize(), file.length());
                            mdfFile.mdfSetFileSize(file.length(), fileManager);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception stops the loop and is only logged.
            Log.logException("", e);
        }
    }

    private static void adaptInvalidAttributes(Map<File, MDFFile> file2MDFFile, IMDFFileManager fileManager, List<MDFFile> changedFiles,
            Map<MDFFile, String> filesNotInZip) {
        // Any exception stops the loop and is only logged; entries already handled stay changed.
        try {
            for (Entry<File, MDFFile> entry : file2MDFFile.entrySet()) {
                File file = entry.getKey();
                MDFFile mdfFile = entry.getValue();
                // With a local copy, only missing or differing attributes are reset.
                if (mdfFile.getFile().hasLocalCopy()) {

                    if (null == mdfFile.mdfGetFileID()) {
                        Log.errorMessage("Resetting fileId of file object: {0}", mdfFile);
                        // A missing id gets the non-committed prefix followed by a new GUID.
                        mdfFile.mdfSetFileID(IMDFFileManager.NON_COMMITED_FILEID_PREFIX.concat(UUIDFactory.generateGUID()), fileManager);
                    }
                    String fileCheckSum = fileManager.calculateChecksum(file);
                    if (!fileManager.compareChecksum(mdfFile.mdfGetCheckSum(), fileCheckSum)) {
                        Log.errorMessage("Resetting checkSum of file object: {0}", mdfFile);
                        mdfFile.mdfSetCheckSum(fileCheckSum, fileManager);
                        // A checksum mismatch also forces an upload at the next commit.
                        mdfFile.mdfGetOutermostPackage().getFileManager().forceUploadDuringNextCommit(mdfFile);
                    }
                    if (file.length() != mdfFile.mdfGetFileSize()) {
                        Log.errorMessage("Resetting fileSize of file object: {0}", mdfFile);
                        mdfFile.mdfSetFileSize(file.length(), fileManager);
                    }
                    if (null == mdfFile.mdfGetFileLastModificationTime()) {
                        Log.errorMessage("Resetting fileLastModificationTime of file object: {0}", mdfFile);
                        // Both missing times are taken from the file's last modification time.
                        mdfFile.mdfSetFileLastModificationTime(new Date(file.lastModified()), fileManager);
                    }
                    if (null == mdfFile.mdfGetFileCreationTime()) {
                        Log.errorMessage("Resetting fileCreationTime of file object: {0}", mdfFile);
                        mdfFile.mdfSetFileCreationTime(new Date(file.lastModified()), fileManager);
                    }
                    continue;
                }
                // Without a local copy the id, checksum, size and modification time are reset, and
                // the creation time is kept. The file leaves changedFiles and is recorded in
                // filesNotInZip with the file name.
                Log.errorMessage("Resetting all file attributes of file object: {0}", mdfFile);
                mdfFile.mdfSetFileID(null, fileManager);
                mdfFile.mdfSetCheckSum(null, fileManager);
                mdfFile.mdfSetFileSize(0l, fileManager);
                mdfFile.mdfSetFileLastModificationTime(null, fileManager);
                changedFiles.remove(mdfFile);
                filesNotInZip.put(mdfFile, file.getName());
            }
        } catch (Exception e) {
            Log.logException("", e);
        }

    }

    /**
     * find files that still contain the old non committed file id prefix
     * 
     * @param zipFile that hols files for check
     * @param nonCommitedEntries as output list for locating non committed files even for old model structures
     */
    @SuppressWarnings("resource")
    private static void getFilesWithOldNonCommitedFileIdPrefix(File zipFile, Set<String> nonCommitedEntries) {
        // Matching entry names are stored without their first character. A ZipException switches
        // to stream reading; other errors are logged, and the set may stay partly filled.
        boolean readFromNonZip64File = false;
        try (ZipFile zipIn = new ZipFile(zipFile);) {
            Enumeration entries = zipIn.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                String name = entry.getName();
                if (name.startsWith(IMDFFileManager.OLD_NON_COMMITED_FILEID_PREFIX)) {
                    nonCommitedEntries.add(name.substring(1));
                }
            }
            return;
        } catch (ZipException e) {
            // no way to check if File id zip64 formatted, so just do not show an exception
            readFromNonZip64File = true;
        } catch (Exception e) {
            Log.logException("", e);
        }

        if (readFromNonZip64File) {
            try (ZipInputStream zipInStream = new ZipInputStream(new FileInputStream(zipFile));) {
                ZipEntry zipEntry = null;
                while ((zipEntry = zipInStream.getNextEntry()) != null) {
                    String name = zipEntry.getName();
                    if (name.startsWith(IMDFFileManager.OLD_NON_COMMITED_FILEID_PREFIX)) {
                        nonCommitedEntries.add(name.substring(1));
                    }
                }
            } catch (FileNotFoundException e) {
                Log.logException(Messages.getString("FileExportImport.message.exception"), e);
            } catch (IOException e) {
                Log.logException(Messages.getString("FileExportImport.message.exception"), e);
            }
        }
    }

    /**
     * search for files over a model folder (i.e. HA-model)
     * 
     * @param mdfObject element of module
     * @param files as out collection to receive all file objects that are relative to this module
     */
    public static void parseFileObjects(MDFObject mdfObject, Set<MDFFile> files) {
        // Without a file manager the set is unchanged; otherwise files are added and never
        // cleared.
        IMDFFileManager fileManager = mdfObject.mdfGetOutermostPackage().getFileManager();
        if (null == fileManager) {
            return;
        }
        files.addAll(fileManager.getRelatedMdfFiles(Collections.singletonList(mdfObject)));
    }

    /**
     * search for file resources over a module i.e. HA-Model
     * 
     * @param mdfObject element of module
     * @param resources as out collection to receive all file resources that are relative to this module
     */
    public static void parseFileResources(MDFObject mdfObject, Set<IMDFResource> resources) {
        IMDFFileManager fileManager = mdfObject.mdfGetOutermostPackage().getFileManager();
        if (null == fileManager) {
            return;
        }
        // Files without a resource are skipped.
        resources.addAll(fileManager.getRelatedMdfFiles(Collections.singletonList(mdfObject)).stream().filter(file -> file.getFile() != null)
                .map(file -> file.getFile()).collect(Collectors.toSet()));
    }

    /**
     * check if the specified file is a configuration file and if so the {@link MDFFile} object is deleted
     * 
     * @param mdfFile the {@link MDFFile} document the local existence of which should be checked
     * 
     * @return <code>true</code> if the configuration file object was deleted, <code>false</code> otherwise
     */
    public static boolean handleNotFoundConfigurationFolder(MDFFile mdfFile) {
        IMDFFileManager fileManager = mdfFile.mdfGetOutermostPackage().getFileManager();
        if (null == fileManager) {
            return false;
        }

        // Only configuration files are deleted, in context; any other file returns false.
        if (fileManager.isConfigFile(mdfFile)) {
            Log.logInfoText(Messages.getString("FileExportImportHelper.info.removingConfigFile", mdfFile.mdfGetOrigFileName()));
            mdfFile.mdfDeleteInContext();
            return true;
        }
        return false;
    }

    public static void addNew2OldUuidMappingOfFileArtifacts(String newValue, String oldValue, Map<String, String> refUuidNew2OldMapping) {
        if (null == refUuidNew2OldMapping) {
            return;
        }
        // Keeps every entry pointing at the oldest UUID. Example: renaming A to B stores B->A, and
        // renaming B to C removes B and stores C->A. Renaming C back to A finds that A equals the
        // new value and leaves no entry, since the file carries its first UUID again.
        String tempOldValue = refUuidNew2OldMapping.remove(oldValue);
        if (null != tempOldValue) {
            if (tempOldValue.equals(newValue)) {
                return;
            }
            refUuidNew2OldMapping.put(newValue, tempOldValue);
        } else {
            refUuidNew2OldMapping.put(newValue, oldValue);
        }
    }

    public static <T_Result, T_CallException extends Exception> T_Result runListenOnUUIDChangesOnFileArtifacts(MDFOutermostPackage repository,
            String purposeId, final Map<String, String> refUuidNew2OldMapping, ICallable<T_Result, T_CallException> callable)
            throws T_CallException {
        try {
            // Only changes of the "UUID" attribute on MDFFile containers are recorded into the
            // caller's map. Creates, deletes, relation changes and registration events are
            // ignored.
            IModelChangeVisitor<Object> modelChangeVisitor = new ModelChangeVisitor<Object>() {

                @Override
                public void handleAttributeChange(Object triggeringContainer, MDFAttributeChange<Object> mdfAttributeChange) {
                    if ("UUID".equals(mdfAttributeChange._attributeName) && triggeringContainer instanceof MDFFile) {
                        FileExportImportHelper.addNew2OldUuidMappingOfFileArtifacts((String)mdfAttributeChange._newValue,
                                (String)mdfAttributeChange._oldValue, refUuidNew2OldMapping);
                    }
                }

                @Override
                public void handleCreate(Object triggeringContainer, MDFCreateChange<Object> mdfCreateChange) {

                }

                @Override
                public void handleDelete(Object triggeringContainer, MDFDeleteChange<Object> mdfDeleteChange) {

                }

                @Override
                public void handleRelationChange(Object triggeringContainer, MDFRelationChange<Object> mdfRelationChange) {

                }

                @Override
                public void registered(MDFOutermostPackage outermostPackage) {

                }

                @Override
                public void deregistered(MDFOutermostPackage outermostPackage) {

                }

                @Override
                public boolean notifyForIntermediateEvents() {
                    // Intermediate events are requested as well.
                    // addNew2OldUuidMappingOfFileArtifacts chains such single steps, so a file
                    // renamed several times during the call still maps to its first UUID.
                    return true;
                }
            };
            // The visitor is registered before the callable runs and deregistered in finally under
            // the same purposeId, also when the callable throws. The caller's map is filled only
            // as a side effect.
            repository.registerDelta(purposeId, modelChangeVisitor, false);
            return callable.call();
        } finally {
            repository.deregisterDelta(purposeId, false);
        }

    }

}
