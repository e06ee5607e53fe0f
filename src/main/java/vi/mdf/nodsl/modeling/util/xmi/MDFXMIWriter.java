package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.log.Log;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.dblayer.IModelInfo;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.xmisynchronize.IGXMIConstants;
import aquintos.mdf.xmisynchronize.MDFXMIInterruptException;
import aquintos.mdf.xmisynchronize.MDFXMIWriterException;
import aquintos.mdf.xmisynchronize.MDFXMIWriterRuntimeException;
import aquintos.mdf.xmisynchronize.XMIExporterVersion;
import aquintos.utilities.Convert;
import aquintos.utilities.Pair;
import aquintos.utilities.collections.HashSet;
import aquintos.utilities.concurrent.ICallable;
import aquintos.utilities.io.Zip64Util;
import aquintos.utilities.status.ResultStatus;
import aquintos.utilities.string.AlphabeticalCharacterSequenceGenerator;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jmi.model.XmiReader;
import javax.jmi.reflect.RefObject;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration;
import vi.mdf.nodsl.modeling.util.filesupport.FileActionsInfoViewPrinterRegistry;
import vi.mdf.nodsl.modeling.util.filesupport.importexport.ExportFilesEnvironment;
import vi.mdf.nodsl.modeling.util.filesupport.importexport.FileExportImportHelper;
import vi.mdf.nodsl.modeling.util.filesupport.importexport.FileExportResult;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextExportResult;

/******************************************************************************
 * This class provides a XMI save capability.
 *
 ******************************************************************************/
@SuppressWarnings("deprecation")
public class MDFXMIWriter implements IGXMIConstants
{
  /**
   * 64 KiB buffer used for the zip output stream and the writers on top of it.
   */
  private static final int BUFFER_SIZE = 65536;

  public static final String DB_INFO_TXT = "dbInfo.txt";

  /** The VERSIONNAME. */
  public static final XMIExporterVersion VERSIONNAME = XMIExporterVersion.V_1_0_0;

  /** The Constant APPLICATIONNAME. */
  public static final String APPLICATIONNAME = "PREEvision";

  /** The exporter version. */
  private XMIExporterVersion _exporterVersion;

  private boolean _doStatusOutput;

  /**
   * This property specifies which XMI version is intended for writing export.
   */
  private Object _xmiVersionId = "1.1";

  private boolean _doOutput;

  /** The support. */
  private XMLSupport _support;

  /** The model info. */
  protected IModelInfo _modelInfo = null;

  /** The interrupt export. */
  private boolean _interruptExport = false;

  /** The rich texts. */
  private Map<String, MDFRichText> _richTexts = new HashMap<>();

  /** The rich text owners. */
  private Map<String, Set<Pair<String, MDFObject>>> _richTextOwners = new HashMap<>();

  /** The files to export. */
  private Set<MDFFile> _filesToExport = new HashSet<>();

  /** The branches to export. */
  private Set<String> _branchesToExport = new HashSet<>();

  /** The export all files. */
  private boolean _exportAllFiles;

  /** The do not export files and richtexts. */
  private boolean _doNotExportFilesAndRichtexts = false;

  /** The write checkout information. */
  private boolean _writeCheckoutInformation = true;

  /** The copy flags from version object. */
  private boolean _copyFlagsFromVersionObject;

  /** A Map of element type names in long form with matching XMI 1.1 name */
  private Map<String, String> _longName2XMI11Name = new HashMap<>();

  /** The ns URI 2ns prefix. */
  private Map<String, String> _nsURI2nsPrefix;

  /**
   * The list of selected elements to export or null if everything is to be
   * exported
   */
  private Set<RefObject> _selectedElements = null;

  /** The filter. */
  private IXMIMDFModelFilter _filter = null;

  /** The create temp db for rich text export. */
  private boolean _createTempDBForRichTextExport = true;

  /** The writer mode. */
  private MDFXMIWriterMode _writerMode = MDFXMIWriterMode.all;

  /** The bridge. */
  private IMDFModelBridge<Object, Object, Object> _bridge;

  /** The xmi reader. */
  private XmiReader _xmiReader;

  /** The is convert date to ISO 8601. */
  private boolean _isConvertDateToISO8601;

  /** The db infos. */
  private String _dbInfos = null;

  /** The pv success number for files. */
  private long _pvSuccessNumberForFiles = -1;

  /** The entries to remove. */
  private List<String> _entriesToRemove = new ArrayList<>();
  private boolean _isForBackup = false;

  /**
   * Standard constructor
   */
  public MDFXMIWriter()
  {
    super();
    _support = new XMLSupport(true);
  }

  /**
   * Instantiates a new mDFXMIWriter.
   *
   * @param exportAllFiles
   *          whenever true all files are exported
   */
  public MDFXMIWriter(boolean exportAllFiles)
  {
    this();
    _exportAllFiles = exportAllFiles;
  }

  /**
   * Instantiates a new mDFXMIWriter.
   *
   * @param exportAllFiles
   *          whenever true all files are exported
   * @param writerMode
   *          specifies whether only an xml or a model.cache or both will be
   *          exported
   */
  public MDFXMIWriter(boolean exportAllFiles, MDFXMIWriterMode writerMode)
  {
    this();
    _exportAllFiles = exportAllFiles;
    _writerMode = writerMode;
  }

  /**
   * Instantiates a new mDFXMI writer.
   *
   * @param isForBackup
   *          whether the export is done for a backup
   * @param exportAllFiles
   *          whenever true all files are exported
   * @param doNotExportFilesAndRichtexts
   *          whenever true no files and rich texts are exported
   * @param writerMode
   *          specifies whether only an xml or a model.cache or both will be
   *          exported
   */
  public MDFXMIWriter(boolean isForBackup, boolean exportAllFiles, boolean doNotExportFilesAndRichtexts, MDFXMIWriterMode writerMode)
  {
    this();
    _isForBackup = isForBackup;
    _exportAllFiles = exportAllFiles;
    _writerMode = writerMode;
    _doNotExportFilesAndRichtexts = doNotExportFilesAndRichtexts;
  }

  /**
   * Writes the whole model zipped to the given file.
   *
   * @param theFile
   *          the file to write the zipped XMI to
   * @param theModel
   *          model that should be written
   *
   * @return a status describing how the export was performed
   * @throws MDFXMIWriterException
   *           Base exception class for MDFXMIWriter
   */
  public IStatus writeModel(File theFile, MDFObject theModel) throws MDFXMIWriterException
  {
    return writeModel(theFile, theModel, false, true, null);
  }

  /**
   * Writes the whole model to the given file.
   *
   * @param theFile
   *          the file to write the XMI to
   * @param theModel
   *          model that should be written
   * @param noZipfile
   *          write xmi as text instead of zipped
   * @param theIndent
   *          <code>true</code> causes text output inside the elements to be
   *          indented according to their hirachyical position
   *
   * @return a status describing how the export was performed
   * @throws MDFXMIWriterException
   *           Base exception class for MDFXMIWriter
   */
  public IStatus writeModel(File theFile, MDFObject theModel, boolean noZipfile, boolean theIndent) throws MDFXMIWriterException
  {
    return writeModel(theFile, theModel, noZipfile, theIndent, null);
  }

  /**
   * Writes the whole model to the given file.
   *
   * @param theFile
   *          the file to write the XMI to
   * @param theModel
   *          model that should be written
   * @param noZipfile
   *          write xmi as text instead of zipped
   * @param theIndent
   *          <code>true</code> causes text output inside the elements to be
   *          indented according to their hirachyical position
   * @param authorityModelFile
   *          the authority model file
   *
   * @return a status describing how the export was performed
   * @throws MDFXMIWriterException
   *           Base exception class for MDFXMIWriter
   */
  public IStatus writeModel(File theFile, MDFObject theModel, boolean noZipfile, boolean theIndent, File authorityModelFile)
      throws MDFXMIWriterException
  {
    return writeModel(theFile, theModel, noZipfile, theIndent, authorityModelFile, -1, new NullProgressMonitor());
  }

  /**
   * Write model with propagation.
   *
   * @param theFile
   *          the the file
   * @param theModel
   *          the the model
   * @param modelWithoutChildren
   *          the model without children
   * @return the i status
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  public  IStatus writeModelWithPropagation(File theFile, Set<MDFObject> theModel, Set<MDFObject> modelWithoutChildren) throws MDFXMIWriterException
  {
    return writeModelWithPropagation(theFile, theModel, modelWithoutChildren, false, false, null, new NullProgressMonitor());
  }

  /**
   * Write model with propagation.
   *
   * @param theFile
   *          the the file
   * @param theModel
   *          the the model
   * @param modelWithouChildren
   *          the model withou children
   * @param noZipfile
   *          the no zipfile
   * @param theIndent
   *          the the indent
   * @param authorityModelFile
   *          the authority model file
   * @param monitor
   *          the monitor
   * @return the i status
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  public  IStatus writeModelWithPropagation(File theFile, Set<MDFObject> theModel, Set<MDFObject> modelWithouChildren, boolean noZipfile, boolean theIndent,
      File authorityModelFile, IProgressMonitor monitor) throws MDFXMIWriterException
  {
    // An empty or null set is rejected, because the root is taken from its first element.
    if (theModel == null || theModel.isEmpty())
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.No_model_supplied.text"));
    }
    // Selection is built from the given objects plus all their descendants, and
    // modelWithouChildren plus only their ancestors. modelWithouChildren must not be null. The
    // export then starts at the root of the first object's outermost package.
    Set<MDFObject> elements = new HashSet<>(theModel);
    propagate(elements, elements, true);
    propagate(elements, modelWithouChildren, false);
    setSelectedElements(new HashSet<RefObject>(elements));

    MDFObject mdfObject = theModel.iterator().next();
    MDFObject root = mdfObject.mdfGetOutermostPackage().getRoot();
    return writeModel(theFile, root, noZipfile, theIndent, authorityModelFile, -1, monitor);
  }

  /**
   * Propagate.
   *
   * @param resultSet
   *          the result set
   * @param sourceSet
   *          the source set
   * @param withChildren
   *          the with children
   */
  public void propagate(Set<MDFObject> resultSet, Set<MDFObject> sourceSet, boolean withChildren)
  {
    // Ancestors are always added. Without them the traversal from the root would reject a parent
    // and never reach the selected object below it.
    Set<MDFObject> artifactsWithChildren = new HashSet<> ();
    Set<MDFObject> allParents = new HashSet<> ();
    for (MDFObject mdfObject : sourceSet)
    {
      if (withChildren)
      {
        MDFObjectUtil.getAllChildrenRecursive(mdfObject, artifactsWithChildren);
      }
      artifactsWithChildren.add(mdfObject);
      allParents.addAll(MDFObjectUtil.getAllParents(mdfObject));
    }
    resultSet.addAll(artifactsWithChildren);
    resultSet.addAll(allParents);
    Set<MDFObject> newChildrens = new HashSet<> ();
    if (!newChildrens.isEmpty())
    {
      propagate(resultSet, newChildrens, withChildren);
    }
  }

  /**
   * Writes the whole model to the given file.
   *
   * @param theFile
   *          the file to write the XMI to
   * @param theModel
   *          model that should be written
   * @param noZipfile
   *          write xmi as text instead of zipped
   * @param theIndent
   *          <code>true</code> causes text output inside the elements to be
   *          indented according to their hirachyical position
   * @param authorityModelFile
   *          the authority model file
   * @param pvSuccessionNumberForFiles
   *          the pv succession number for files
   * @param monitor
   *          the monitor
   *
   * @return a status describing how the export was performed
   * @throws MDFXMIWriterException
   *           Base exception class for MDFXMIWriter
   */
  public IStatus writeModel(File theFile, MDFObject theModel, boolean noZipfile, boolean theIndent, File authorityModelFile,
      long pvSuccessionNumberForFiles, IProgressMonitor monitor) throws MDFXMIWriterException
  {
    if (theModel == null)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.No_model_supplied.text"));
    }
    _pvSuccessNumberForFiles = pvSuccessionNumberForFiles;
    // Checkout flags are copied from the version object only when the database has no branch
    // support but the package supports reusable containers.
    if (!theModel.mdfGetOutermostPackage().getDB().getDatabaseSupportKnowledge().hasBranchSupport()
        && theModel.mdfGetOutermostPackage().hasReusableContainerSupport())
    {
      _copyFlagsFromVersionObject = true;
    }
    else
    {
      _copyFlagsFromVersionObject = false;
    }
    // The whole export runs with the scope handler disabled. Default value services are also
    // disabled until the try-with-resources block exits, even if the export throws.
    return theModel.mdfGetOutermostPackage().getMdfScopeHandler().runScopeDisabled(new ICallable<IStatus, MDFXMIWriterException>(){

      @Override
      @SneakyThrows
      public IStatus call() throws MDFXMIWriterException
      {
        try(MDFAutoCloseable disabledDefaultValue = ((IInternalMDFOutermostPackage) theModel.mdfGetOutermostPackage()).execWithDisabledDefaultValueServices();)
        {
          if (_doStatusOutput)
          {
            Log.printStatusBar(Messages.getString("MDFXMIWriter.Writing_XMI-file.text"));
          }
          // The parent directory is created so that the FileOutputStream can open the file. A path
          // with no directory part has a null parent and is used as is.
          File dir = theFile.getParentFile();
          if (dir != null)
          {
            if (!dir.isDirectory())
            {
              dir.mkdirs();
            }
          }
          IStatus success;
          if (noZipfile)
          {
            success = writeModelText(theFile, theModel, theIndent, monitor);
          }
          else
          {
            success = writeExtendedZipFile(theFile, theModel, theIndent, authorityModelFile, monitor);
          }
          if (_doStatusOutput)
          {
            Log.printInfoText(Messages.getString("MDFXMIWriter.Writing_XMI-file-DONE.text"));
          }
          if (_doStatusOutput)
          {
            Log.printStatusBar("MDFXMIWriter.ready"); //$NON-NLS-1$
          }
          return success;
        }
      }
    });
  }

  /**
   * Write authority model file.
   *
   * @param authorityModelFile
   *          the authority model file
   * @param pathOfModelFile
   *          the path of model file
   * @param zipOutputArchive
   *          the zip output archive
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  private void writeAuthorityModelFile(File authorityModelFile, String pathOfModelFile, ZipOutputStream zipOutputArchive) throws IOException
  {
    // The authority model file is added only if it exists as a regular file and is not the archive
    // being written, so an archive is never copied into itself.
    if (authorityModelFile != null && authorityModelFile.isFile() && (pathOfModelFile != null)
        && !pathOfModelFile.equals(authorityModelFile.getAbsolutePath()))
    {
      // Entry names are made relative to the authority file's parent. Parent "/data/models" has
      // length 12, plus 1 for the separator gives 13, so "/data/models/auth.zip" becomes
      // "auth.zip".
      int lengthOfPathToParent = authorityModelFile.getParent().length() + 1;
      try
      {
        List<Pair<File, Throwable>> errorFiles = new ArrayList<>();
        Zip64Util.addFileRecursively(zipOutputArchive, null, authorityModelFile, lengthOfPathToParent, null, "modelfile_V2", errorFiles, null);
      }
      catch (IOException e)
      {
        // On failure, the same relative name, with '\' replaced by '/' as used in zip entry names,
        // is queued for removal. The exception is then rethrown.
        String entryName = authorityModelFile.getAbsolutePath().substring(lengthOfPathToParent).replace('\\', '/');
        _entriesToRemove.add(entryName);
        throw e;
      }
    }
  }

  /**
   * Writes the whole model to a file in plain text
   *
   * @param theFile
   *          the file to write the model to
   * @param theModel
   *          the model to export
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param monitor
   *          the monitor
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  @SneakyThrows
  private IStatus writeModelText(File theFile, MDFObject theModel, boolean theIndent, IProgressMonitor monitor) throws MDFXMIWriterException
  {
    IStatus status;
    try
    {
      try (BufferedOutputStream fs = new BufferedOutputStream(new FileOutputStream(theFile));)
      {
        if (_doOutput)
        {
          Log.printInfoText(Messages.getString("MDFXMIWriter.open_xmi_theFile_({0}).text"), theFile.getPath());
        }
        status = writeModelText(fs, theModel, theIndent, monitor);
      }
    }
    catch (IOException ex)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), ex);
    }
    return status;
  }

  /**
   * Writes the whole model into a ZIP file.
   *
   * @param modelFile
   *          the file to write the model to
   * @param theModel
   *          the model to export
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param authorityModelFile
   *          the authority model file
   * @param monitor
   *          the monitor
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  @SneakyThrows
  private IStatus writeExtendedZipFile(File modelFile, MDFObject theModel, boolean theIndent, File authorityModelFile, IProgressMonitor monitor)
      throws MDFXMIWriterException
  {
    IStatus status;
    try (FileOutputStream stream = new FileOutputStream(modelFile);)
    { // create zip file stream in output stream
      status = writeExtendedZipFile(stream, theModel, theIndent, authorityModelFile, modelFile.getAbsolutePath(), monitor);
    }
    catch (IOException e)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), e);
    }
    finally
    {
      // This runs after try-with-resources has closed the file, so the entries queued by failed
      // steps are deleted from a finished archive. The list is cleared so that a reused writer
      // does not delete the same entries again.
      if (!_entriesToRemove.isEmpty())
      {
        Zip64Util.deleteEntry(modelFile, _entriesToRemove);
        _entriesToRemove.clear();
      }
    }
    return status;
  }

  /**
   * Method that writes the whole model on OutputStream.
   *
   * @param os
   *          the OutputStream
   * @param theModel
   *          the model
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param authorityModelFile
   *          the authority model file
   * @param pathOfModelFile
   *          the path of model file
   * @param monitor
   *          the monitor
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  @SneakyThrows
  private IStatus writeExtendedZipFile(OutputStream os, MDFObject theModel, boolean theIndent, File authorityModelFile, String pathOfModelFile,
      IProgressMonitor monitor) throws MDFXMIWriterException
  {
    IStatus status;
    Charset charset = Charset.forName("UTF-8");
    // Closing the ZipOutputStream also closes the given stream. A NullPointerException during the
    // export is reported as a writer exception.
    try (ZipOutputStream zipOutputArchive = new ZipOutputStream(new BufferedOutputStream(os, BUFFER_SIZE), charset);)
    {
      status = writeExtendedZip(zipOutputArchive, theModel, theIndent, authorityModelFile, pathOfModelFile, monitor);
    }
    catch (IOException e)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), e);
    }
    catch (NullPointerException e)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.UnknownError"), e);
    }

    return status;
  }


  /**
   * Write files.
   *
   * @param zipOutputArchive
   *          the zip output archive
   * @param monitor
   *          the monitor
   * @return the file export result
   */
  private FileExportResult writeFiles(ZipOutputStream zipOutputArchive, IProgressMonitor monitor)
  {
    try
    {
      // Files are limited to managed ones unless all files were requested. The succession number
      // is passed on only when it is non-negative; -1 means none was given.
      ExportFilesEnvironment exportFilesEnvironment = ExportFilesEnvironment.create().setFiles(_filesToExport)
          .setOnlyManagedFiles(!_exportAllFiles).setExportForBackup(_isForBackup);
      if (_pvSuccessNumberForFiles >= 0)
      {
        exportFilesEnvironment.setPvSuccNumberForFiles(_pvSuccessNumberForFiles);
      }
      return FileExportImportHelper.exportFiles(zipOutputArchive, exportFilesEnvironment, monitor);
    }
    finally
    {
      // The queued files are cleared even if the export throws, so the next export starts with an
      // empty set.
      _filesToExport.clear();
    }

  }

  /**
   * Export all rich texts.
   *
   * @param zipOutputStream
   *          the zip output stream
   * @param outermostPackage
   *          the outermost package
   * @param monitor
   *          the monitor
   * @return the rich text export result or <code>null</code> if there are no rich texts
   */
  private RichTextExportResult writeRichTextAttributes(ZipOutputStream zipOutputStream, final MDFOutermostPackage outermostPackage,
      IProgressMonitor monitor)
  {
    try
    {
      // Returns null when no rich text was collected. The collected rich texts are cleared in
      // every case.
      if (_richTexts.isEmpty())
      {
        return null;
      }

      return FileExportImportHelper.exportRichTextFiles(zipOutputStream, _richTexts, _richTextOwners, outermostPackage, _createTempDBForRichTextExport,
          false, false, monitor);
    }
    finally
    {
      _richTexts.clear();
    }
  }

  /**
   * Builds the XMI Tree for the theModel relativ to the root.
   *
   * @param writer
   *          the writer
   * @param theModel
   *          the model
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param monitor
   *          the monitor
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws MDFXMIInterruptException
   *           the MDFXMI interrupt exception
   */
  private void buildXML(final Writer writer, final MDFObject theModel, final boolean theIndent, final IProgressMonitor monitor)
      throws IOException, MDFXMIInterruptException
  {
    // The bridge, XMI reader and exporter version are set per export here. getNsURI, getNsPrefix
    // and getXMI11Name depend on them, so nothing may call those methods before buildXML.
    this._bridge = theModel.mdfGetOutermostPackage().getBridge();
    this._xmiReader = this._bridge.getXMIReader();
    this._exporterVersion = this._bridge.getExporterVersion();
    // If the bridge reports no exporter version, VERSIONNAME (V_1_0_0) is used.
    if (_exporterVersion == null)
    {
      _exporterVersion = VERSIONNAME;
    }

    _support.resetIndent();

    StringBuffer buffer1 = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<"); //$NON-NLS-1$
    buffer1.append("XMI");
    // The namespaces must be appended before any element name is built. For V_1_1_0, appendXMLns
    // fills _nsURI2nsPrefix, and getNsPrefix reads that map.
    appendXMLns(theModel, buffer1);
    buffer1.append(" xmi.version=\"" + _xmiVersionId + "\" >"); //$NON-NLS-1$ //$NON-NLS-2$
    writer.write(buffer1.toString());
    _support.increaseIndent();
    appendXMIHeader(writer, false, theModel);
    monitor.worked(1);
    appendXMIContent(writer, theModel, theIndent, monitor);
    _support.decreaseIndent();
    writer.write("\n</"); //$NON-NLS-1$
    writer.write("XMI");
    writer.write(">"); //$NON-NLS-1$

  }

  /**
   * Appends the required xml namespaces for the given theModel to the given StringBuffer.
   *
   * @param model
   *          An MDFObject for which the required xml namespaces should be added
   * @param b
   *          the b
   */
  private void appendXMLns(MDFObject model, StringBuffer b)
  {
    IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) model.mdfGetOutermostPackage();
    Set<String> nsURIs = outermostPackage.getNsURIs();

    b.append(" xmlns:UML=\"omg.org/UML/1.4\"");
    // V_1_0_0 declares only the UML namespace and leaves _nsURI2nsPrefix untouched. V_1_1_0
    // rebuilds the map for every export and gives each package namespace URI a generated prefix,
    // in the iteration order of getNsURIs.
    if (_exporterVersion.equals(XMIExporterVersion.V_1_0_0))
    {
      // NOP
    }
    else if (_exporterVersion.equals(XMIExporterVersion.V_1_1_0))
    {
      _nsURI2nsPrefix = new HashMap<>();
      b.append(" xmlns:vector=\"http://vector.com/\"");
      _nsURI2nsPrefix.put("http://vector.com/", "vector");
      AlphabeticalCharacterSequenceGenerator generator = new AlphabeticalCharacterSequenceGenerator();
      for (String nsURI : nsURIs)
      {
        String nsPrefix = generator.getNextSequence();
        b.append(" xmlns:" + nsPrefix + "=\"" + nsURI + "\"");
        _nsURI2nsPrefix.put(nsURI, nsPrefix);
      }
    }
  }

  /**
   * Append xmi content. This appends the whole content, i.e.
   * - the <xmi.content> section
   * - the <xmi.extensions> section with the branches
   *
   * @param writer
   *          the writer
   * @param theModel
   *          the model
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param monitor
   *          the monitor
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws MDFXMIInterruptException
   *           which may occur within this method
   */
  private void appendXMIContent(final Writer writer, final MDFObject theModel, final boolean theIndent, final IProgressMonitor monitor)
      throws IOException, MDFXMIInterruptException
  {
    _support.appendOpenElement(writer, "XMI.content", null, theIndent);
    writer.write("\n"); //$NON-NLS-1$

    appendObjectAsXML(writer, theModel, theIndent, monitor);

    _support.appendCloseElement(writer, "XMI.content", theIndent);
    writer.write("\n"); //$NON-NLS-1$
    _support.appendOpenElement(writer, "XMI.extensions", Collections.singletonMap("xmi.extender", "Example Software Ltd"), theIndent);
    // Branches are written after XMI.content on purpose. _branchesToExport is filled by
    // fillAttributeMap while the objects are written, so only branches that some exported UUID
    // refers to appear.
    appendBranchMapAsXML(writer, theModel.mdfGetOutermostPackage().getBranchesUuid2NameMap(), theIndent);
    writer.write("\n"); //$NON-NLS-1$
    appendReplacementUUIDMapAsXML(writer, theModel.mdfGetOutermostPackage(), theModel.mdfGetOutermostPackage().getOriginalContextUUIDsHavingReplacements(),
        theIndent);
    _support.appendCloseElement(writer, "XMI.extensions", theIndent);
  }

  /**
   * Append replacement uuid map as xml.
   *
   * @param writer
   *          the writer
   * @param outermostPackage
   *          the outermost packace
   * @param originalContextUUIDsHavingReplacements
   *          the original context uud is having replacements
   * @param theIndent
   *          the the indent
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  private void appendReplacementUUIDMapAsXML(Writer writer, MDFOutermostPackage outermostPackage,
      Collection<String> originalContextUUIDsHavingReplacements, boolean theIndent) throws IOException
  {
    Collection<String> replacementUUIDs;
    for (String originalContextUUID : originalContextUUIDsHavingReplacements)
    {
      replacementUUIDs = outermostPackage.getContextUUIDReplacements(originalContextUUID);
      for (String replacementUUID : replacementUUIDs)
      {
        Map<String, String> originalUUID2Replacement = new HashMap<>();
        originalUUID2Replacement.put("originaluuid", originalContextUUID);
        originalUUID2Replacement.put("replacementuuid", replacementUUID);
        _support.appendEmptyElement(writer, getNsPrefix("http://vector.com/") + ":" + "ContextUUIDReplacements", originalUUID2Replacement, theIndent);
      }

    }
  }

  /**
   * Append branch map as XML-Element. The appended data look like this
   *
   * <vector:Branch2UUID branch="Branch 1" uuid="" />
   *
   * using the namespace prefix assigned to our vector namespace.
   *
   * @param writer
   *          the writer
   * @param branchesUuid2Name
   *          the Map that diffrentiates uuid to names
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  private void appendBranchMapAsXML(Writer writer, Map<String, String> branchesUuid2Name, boolean theIndent) throws IOException
  {
    String branchName;
    for (Map.Entry<String, String> branch2UUIDEntry : branchesUuid2Name.entrySet())
    {
      if (_branchesToExport.contains(branch2UUIDEntry.getKey()))
      {
        writer.write("\n");
        Map<String, String> branch2UUID = new HashMap<>();
        branch2UUID.put("uuid", branch2UUIDEntry.getKey());
        branchName = XMLSupport.xmlEscape(branch2UUIDEntry.getValue());
        branch2UUID.put("branch", branchName);
        _support.appendEmptyElement(writer, getNsPrefix("http://vector.com/") + ":" + "Branch2UUID", true, branch2UUID, theIndent);
      }
    }
  }

  /**
   * Append object and all it's related subobjects (children & outgoing
   * associations) to the XML.
   *
   * @param theXml
   *          the target for all the XML data
   * @param theModel
   *          the the model object that should be appended
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param monitor
   *          the monitor
   * @throws MDFXMIInterruptException
   *           the MDFXMI interrupt exception
   * @throws MDFXMIWriterRuntimeException
   *           Writer runtime exception for MDFXMIWriter
   */
  private void appendObjectAsXML(final Writer theXml, final MDFObject theModel, final boolean theIndent, final IProgressMonitor monitor)
      throws MDFXMIInterruptException, MDFXMIWriterRuntimeException
  {
    iterateIterative(theModel, new IMDFObjectModelTraverseVisitor()
    {

      @Override
      public boolean visitRelation(MDFReference relation)
      {
        if (_filter != null)
        {
          String roleNameFullyQualified = relation.getRoleNameFullyQualified();
          if (_filter.isMetaReferenceFiltered(roleNameFullyQualified, relation.getSource()))
          {
            return false;
          }
        }
        return true;
      }

      @Override
      public void compositeRelationStarted(MDFReference relation)
      {
        openRelation(theXml, theIndent, relation.getRoleNameFullyQualified());
      }

      @Override
      public void compositeRelationFinished(MDFReference relation)
      {
        closeRelation(theXml, theIndent, relation.getRoleNameFullyQualified());
      }

      @Override
      public boolean visitArtifact(MDFObject mdfObject)
      {
        // The interrupt flag is checked on every visit, so setInterruptExport(true) stops the
        // export at the next visited object.
        if (_interruptExport)
        {
          Log.warning("Export interrupted");
          throw new MDFXMIInterruptException("Export interrupted");
        }
        return writeObject(mdfObject);
      }

      @Override
      public void artifactStarted(MDFObject toWrite)
      {
        MDFXMIWriter.this.writeOpenObjectXMLTag(theXml, theIndent, toWrite);
        monitor.worked(1);
      }

      @Override
      public void artifactFinished(MDFObject mdfObject)
      {
        MDFXMIWriter.this.writeClosingObjectXMLTag(theXml, theIndent, mdfObject);
      }

    });
  }

  /**
   * Iterate iterative through model.
   *
   * @param root
   *          the root
   * @param visitor
   *          the visitor
   */
  private void iterateIterative(final MDFObject root, final IMDFObjectModelTraverseVisitor visitor)
  {
    MDFIterativeTreeTraversalState currentWriterWrapper;
    MDFObject artifact;
    MDFObject nextChild;
    // The traversal uses an explicit stack instead of recursion, so the depth of the containment
    // tree does not grow the Java call stack. The top state is peeked again each time one of its
    // children is done. So visitArtifact, with its interrupt check, runs once per child step of an
    // object, not only once per object.
    Stack<MDFIterativeTreeTraversalState> toProcess = new Stack<>();
    toProcess.push(new MDFIterativeTreeTraversalState(root, visitor));

    while (!toProcess.isEmpty())
    {
      currentWriterWrapper = toProcess.peek();
      artifact = currentWriterWrapper.getMDFObject();
      // A rejected object is popped without start or finish events, so its whole subtree is left
      // out of the XML. This is why propagate also selects all ancestors of each selected object.
      if (!visitor.visitArtifact(artifact))
      {
        toProcess.pop();
        continue;
      }

      // The open tag is written only the first time this state is peeked, even though the state is
      // peeked again after every child.
      if (!currentWriterWrapper.isOpenend())
      {
        currentWriterWrapper.markOpenend();
        visitor.artifactStarted(artifact);
      }

      nextChild = currentWriterWrapper.getNextChild();
      // The state has no children left, so the close tag is written (post-order) and the object
      // leaves the stack.
      if (nextChild == null)
      {
        visitor.artifactFinished(artifact);
        toProcess.pop();
        continue;
      }
      toProcess.push(new MDFIterativeTreeTraversalState(nextChild, visitor));
    }
  }

  /**
   * Write closing object XML tag.
   *
   * @param theXml
   *          the xml target for all the data
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param toWrite
   *          the object for which the closing should be written
   */
  private void writeClosingObjectXMLTag(final Writer theXml, final boolean theIndent, MDFObject toWrite)
  {
    try
    {
      _support.appendCloseElement(theXml, getXMI11Name(toWrite), theIndent);
      theXml.write("\n"); //$NON-NLS-1$
    }
    catch (IOException e)
    {
      throw new MDFXMIWriterRuntimeException(e);
    }

  }

  /**
   * Write open object XML tag.
   *
   * @param theXml
   *          the xml target for all the data
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param toWrite
   *          the object for which the opening should be written
   */
  private void writeOpenObjectXMLTag(final Writer theXml, final boolean theIndent, MDFObject toWrite)
  {
    Map<String, CharSequence> attrMap = fillAttributeMap(toWrite);
    // add all non composite relations as attributes
    addNonCompositeRelations(toWrite, attrMap);
    try
    {
      _support.appendOpenElement(theXml, getXMI11Name(toWrite), attrMap, theIndent);
      theXml.write("\n"); //$NON-NLS-1$
    }
    catch (IOException e)
    {
      throw new MDFXMIWriterRuntimeException(e);
    }
  }

  /**
   * Returns <code>true</code> if the writer should export this given object,
   * otherwise <code>false</code>
   *
   * @param mdfobject
   *          the object in question
   * @return <code>true</code> if the writer should export this given object,
   *         otherwise <code>false</code>
   */
  private boolean writeObject(MDFObject mdfobject)
  {
    // An object is written only if it is selected (when a selection exists), not removed, and its
    // meta class passes the filter.
    if (_selectedElements != null)
    {
      if (!_selectedElements.contains(mdfobject))
      {
        return false;
      }
    }
    if (mdfobject.refIsRemoved())
    {
      Log.errorMessage("skipping object that has already been removed");
      return false;
    }
    if (_filter != null)
    {
      if (_filter.isMetaClassFiltered(mdfobject))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Write relation items to XML.
   *
   * @param theXml
   *          the xml target for all the data
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param roleNameFullyQualified
   *          the name of the relation
   */
  private void closeRelation(final Writer theXml, final boolean theIndent, String roleNameFullyQualified)
  {
    String nameRel = getXMI11Name(roleNameFullyQualified);
    try
    {
      _support.appendCloseElement(theXml, nameRel, theIndent);
      theXml.write("\n"); //$NON-NLS-1$
    }
    catch (IOException e)
    {
      throw new MDFXMIWriterRuntimeException(e);
    }
  }


  /**
   * Write relations items to XML.
   *
   * @param theXml
   *          the xml target for all the data
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param roleNameFullyQualified
   *          the name of the relation
   */
  private void openRelation(final Writer theXml, final boolean theIndent, String roleNameFullyQualified)
  {
    String nameRel = getXMI11Name(roleNameFullyQualified);
    try
    {
      _support.appendOpenElement(theXml, nameRel, null, theIndent);
      theXml.write("\n"); //$NON-NLS-1$
    }
    catch (IOException e)
    {
      throw new MDFXMIWriterRuntimeException(e);
    }
  }



  /**
   * Returns an attribute Map representing all attributes of the given element.
   *
   * @param theElement
   *          the element to take the attributes from.
   *
   * @return a map which contains all attributes of the element
   */
  private Map<String, CharSequence> fillAttributeMap(final MDFObject theElement)
  {
    // A TreeMap keeps the attributes sorted by name, so the attribute order in the XML is the same
    // on every run.
    Map<String, CharSequence> attrMap = new TreeMap<>();

    // ignore volatile attributes
    final IModelBridge<MDFObject, Object, Object, Object> bridge = theElement.mdfGetOutermostPackage().getBridge();
    boolean supportsFeatureInfo = theElement.mdfGetOutermostPackage().supportsFeatureInfo();
    if (supportsFeatureInfo)
    {
      for (MDFAttributeInfo mdfAttributeInfo : theElement.mdfGetClass().mdfGetAttributeInfos())
      {
        handleAttribute(theElement, attrMap, bridge, mdfAttributeInfo.getName());
      }
    }
    else
    {
      for (String attrName: MDFObjectUtil.getAllAttributesNames(theElement))
      {
        handleAttribute(theElement, attrMap, bridge, attrName);
      }
    }

    String value;
    // xmi.id always carries the "gsid:" prefix, and the prefix is never doubled. An id "123"
    // becomes "gsid:123", while "gsid:123" stays as it is.
    if (!theElement.getXMIID().startsWith("gsid:"))
    {
      value = "gsid:" + theElement.getXMIID();
    }
    else
    {
      value = theElement.getXMIID();
    }
    attrMap.put("xmi.id", value);
    if (!((IInternalMDFOutermostPackage) theElement.mdfGetOutermostPackage()).areUUIDsDisabled())
    {
      String uuid = theElement.getUUID();
      String branchUUID = ComposedUUIDParser.extractBranchUUID(uuid);
      if (branchUUID != null)
      {
        _branchesToExport.add(branchUUID);
      }
      if (uuid != null)
      {
        attrMap.put("xmi.uuid", uuid);
      }
    }
    if (isWriteCheckoutInformation())
    {
      // When _copyFlagsFromVersionObject is set, the checkout flags come from the version root
      // instead of the element. If no root is found, a warning is logged and the element's own
      // flags are used.
      if (_copyFlagsFromVersionObject)
      {
        MDFObject root = getVersionRoot(theElement);
        if (root == null)
        {
          Log.warning("Could not find version object for element {0} with UUID: {1}", theElement, theElement.getUUID());
          attrMap.put("gmd.checkout", String.valueOf(((GMDObject) theElement).isCheckedout()));
          attrMap.put("gmd.latest", String.valueOf(((GMDObject) theElement).isNewestRevision()));
        }
        else
        {
          attrMap.put("gmd.checkout", String.valueOf(((GMDObject) root).isCheckedout()));
          attrMap.put("gmd.latest", String.valueOf(((GMDObject) root).isNewestRevision()));
        }
      }
      else
      {
        attrMap.put("gmd.checkout", String.valueOf(((GMDObject) theElement).isCheckedout()));
        attrMap.put("gmd.latest", String.valueOf(((GMDObject) theElement).isNewestRevision()));
      }
    }
    if (theElement instanceof MDFFile)
    {
      // With _exportAllFiles every MDFFile is queued for export. Otherwise only files the file
      // manager reports as managed are queued, and none are queued when the package has no file
      // manager.
      if (_exportAllFiles)
      {
        _filesToExport.add((MDFFile) theElement);
      }
      else
      {
        IMDFFileManager fileManager = theElement.mdfGetOutermostPackage().getFileManager();
        if (fileManager != null && fileManager.isManagedFile(((MDFFile) theElement)))
        {
          _filesToExport.add((MDFFile) theElement);
        }
      }
    }
    return attrMap;
  }

  /**
   * This method is not intended to be called outside of this class.
   *
   * @param theElement
   *          the the element
   * @param attrMap
   *          the attr map
   * @param bridge
   *          the bridge
   * @param attrName
   *          the attr name
   */
  protected void handleAttribute(final MDFObject theElement, Map<String, CharSequence> attrMap,
      final IModelBridge<MDFObject, Object, Object, Object> bridge, String attrName)
  {
    if (bridge.isVolatileAttribute(attrName))
    {
      return;
    }
    if (_filter != null)
    {
      if (_filter.isMetaAttributeFiltered(attrName, theElement))
      {
        return;
      }
    }
    try
    {
      Object attributeValue = theElement.refGetAttributeValue(attrName);

      // A null value is treated as "". An empty value with no initial value is not written, and
      // neither is a value equal to its initial value. So only values that differ from the default
      // reach the XML.
      if (attributeValue == null)
      {
        attributeValue = ""; //$NON-NLS-1$
      }
      Object initialValue = theElement.mdfGetInitialValue(attrName);

      if ("".equals(attributeValue) && initialValue == null) //$NON-NLS-1$
      {
        return;
      }
      if (Objects.equals(attributeValue,initialValue))
      {
        return;
      }

      String value = null;
      // A rich text is written inline as escaped text. It is also queued by its UUID for separate
      // export, and every (attribute name, owner) pair is recorded so that rich text can be
      // matched back to all its owners.
      if (attributeValue instanceof MDFRichText)
      {
        value = XMLSupport.xmlEscape(attributeValue.toString());
        MDFRichText richText = (MDFRichText) attributeValue;
        _richTexts.put(richText.getUUID(), richText);
        if (_richTextOwners.get(richText.getUUID()) == null)
        {
          Set<Pair<String, MDFObject>> owners = new HashSet<>();
          _richTextOwners.put(richText.getUUID(), owners);
        }
        _richTextOwners.get(richText.getUUID()).add(new Pair<>(attrName, theElement));
      }
      else
      {
        if (attributeValue instanceof Date)
        {
          // Dates are formatted as ISO 8601 only when setConvertDateToISO8601String(true) has been
          // called. Otherwise MDFObjectUtil's default string form is used.
          if (_isConvertDateToISO8601)
          {
            value = MDFObjectUtil.convertToISO8601String((Date) attributeValue);
          }
          else
          {
            value = MDFObjectUtil.convertToString((Date) attributeValue);
          }
        }
        else
        {
          value = XMLSupport.xmlEscape(attributeValue.toString());
        }
      }

      attrMap.put(attrName, value);
    }
    catch (IllegalArgumentException e)
    {
      Log.logException("error on refGetAttributeValue", e);
    }
  }

  /**
   * If the given object is part of a version object, its root is returned. To be sure to get the version, needed for the checkout information,
   * we need to get the instance which has a direct relation to the version object. Additionally if the composite container is resolved,
   * {@link MDFObject#mdfGetMDFContainer()} has to be used to get the correct root, not just {@link MDFObject#mdfGetRoot()}. This approach works
   * also if the object has a reference pointing to the version.
   *
   * @param obj
   *          the obj
   * @return the version root
   */
  private MDFObject getVersionRoot(MDFObject obj)
  {
    // A container root is its own version root. Otherwise the root is taken through
    // mdfGetMDFContainer, as the method comment explains.
    if (obj.mdfIsMDFContainerRoot())
    {
      return obj;
    }
    else
    {
      return obj.mdfGetMDFContainer().mdfGetRoot();
    }
  }

  /**
   * Add all non composite relations to the XML attribute list.
   *
   * @param theElement
   *          the element
   * @param theAttrMap
   *          the attr map
   */
  private void addNonCompositeRelations(final MDFObject theElement, final Map<String, CharSequence> theAttrMap)
  {
    String roleName;
    String roleNameFully;

    // This iterates all associations plus the composite parent link. Composite children are not
    // written here; they become nested elements during the traversal.
    Iterator<MDFReference> referenceIterator = theElement.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.ALL_ASSOCIATIONS,MDFReferenceIteratorKind.COMPOSITE_PARENT));
    while (referenceIterator.hasNext())
    {
      MDFReference reference = referenceIterator.next();
      // The filter is checked with the fully qualified role name, but the attribute key is the
      // short role name.
      roleName = reference.getRoleName();
      roleNameFully = reference.getRoleNameFullyQualified();
      if (_filter != null)
      {
        if (_filter.isMetaReferenceFiltered(roleNameFully, theElement))
        {
          continue;
        }
      }
      for (final Iterator<MDFObject> iterator = reference.iterator(); iterator.hasNext();)
      {
        final MDFObject relationObject = iterator.next();
        // A reference target is written only if it is selected and its meta class passes the
        // filter, so the XML never points at an object it does not contain.
        if ((_selectedElements != null && !_selectedElements.contains(relationObject)) || (_filter != null && _filter.isMetaClassFiltered(relationObject)))
        {
          continue;
        }
        addToAttributeMap(theAttrMap, roleName, relationObject);
      }
    }
  }


  /**
   * Adds to attribute map.
   *
   * @param theAttrMap
   *          the attr map
   * @param relName
   *          the rel name
   * @param relationObject
   *          the relation object
   */
  private void addToAttributeMap(final Map<String, CharSequence> theAttrMap, final String relName, final RefObject relationObject)
  {
    if (relationObject.refIsRemoved())
    {
      Log.errorMessage("skipping object that has already been removed");
      return;
    }
    // Attributes and references share one map. A StringBuilder marks a reference value, and a
    // String marks a plain attribute. If a reference has the same name as an attribute, an error
    // is logged and the reference target is dropped.
    CharSequence charSequence = theAttrMap.get(relName);
    if (charSequence != null && !(charSequence instanceof StringBuilder))
    {
      Log.errorMessage("{0} is an attribute and also a relation", relName); //$NON-NLS-1$
      return;
    }
    StringBuilder stringBuilder = (StringBuilder) charSequence;
    if (stringBuilder == null)
    {
      stringBuilder = new StringBuilder();
      theAttrMap.put(relName, stringBuilder);
    }
    else
    {
      // Several targets of one role become a single space-separated value, for example "gsid:A
      // gsid:B".
      stringBuilder.append(" ");
    }
    // References always get the "gsid:" prefix, so they can match the xmi.id values written by
    // fillAttributeMap.
    stringBuilder.append("gsid:");
    stringBuilder.append(relationObject.getXMIID());
  }

  /**
   * Look up the correct, XMI 1.1 compatible name of the given object. The names are fetched from a cache. If the name was not yet known by
   * the cache, it is built from the namespace prefix and the shrunk type name.
   *
   * @param element
   *          the element
   *
   * @return the correct, XMI 1.1 compatible name of the given object
   */
  private String getXMI11Name(final MDFObject element)
  {
    String searchTerm = element.refGetType();

    // Names are cached per type name, so the prefix is resolved once for each type.
    String result = _longName2XMI11Name.get(searchTerm);
    if (result == null)
    {
      String nsURI = getNsURI(element);
      String nsPrefix = getNsPrefix(nsURI);
      result = nsPrefix + ":" + shrinkName(searchTerm);
      _longName2XMI11Name.put(searchTerm, result);
    }
    return result;
  }

  /**
   * Gets the ns URI.
   *
   * @param element
   *          the element
   * @return the ns URI
   */
  private String getNsURI(final MDFObject element)
  {
    // Only V_1_1_0 uses per-package namespace URIs. Earlier versions map every element to the UML
    // namespace.
    if (_exporterVersion.equals(XMIExporterVersion.V_1_1_0))
    {
      String nsURI = MDFObjectUtil.getNsURI(element);
      return nsURI;
    }
    return "omg.org/UML/1.4";
  }

  /**
   * returns the namespace prefix used for the given namespace.
   *
   * @param nsURI
   *          the namespace
   * @return the ns prefix
   */
  private String getNsPrefix(String nsURI)
  {
    // The generated prefixes are used only for V_1_1_0 once the map exists. In every other case
    // "UML" is returned, including for the Branch2UUID and ContextUUIDReplacements elements.
    if (_exporterVersion.equals(XMIExporterVersion.V_1_1_0) && _nsURI2nsPrefix != null)
    {
      return _nsURI2nsPrefix.get(nsURI);
    }
    return "UML";
  }

  /**
   * Gets the xMI11 name.
   *
   * @param searchTerm
   *          the search term
   *
   * @return the xMI11 name
   */
  private String getXMI11Name(final String searchTerm)
  {
    String result = _longName2XMI11Name.get(searchTerm);
    if (result == null)
    {
      // The search term must contain at least one '.', because lastIndexOf would return -1 and
      // substring would throw. For "pkg.Class.role" the owner "pkg.Class" is looked up first, then
      // "Class".
      String relationOwner = searchTerm.substring(0, searchTerm.lastIndexOf('.'));

      Class<? extends MDFObject> class4LocalName = _xmiReader.getClass4LocalName(relationOwner);
      if (class4LocalName == null)
      {
        class4LocalName = _xmiReader.getClass4LocalName(relationOwner.substring(relationOwner.lastIndexOf('.') + 1));
      }

      String nsURI = MDFObjectUtil.getNsURI(class4LocalName, _bridge.getGenericExtend());
      String nsPrefix = getNsPrefix(nsURI);

      result = nsPrefix + ":" + shrinkName(searchTerm);
      _longName2XMI11Name.put(searchTerm, result);
    }
    return result;
  }

  /**
   * Shrink name.
   *
   * @param longName
   *          the long name
   * @return the string
   */
  private String shrinkName(String longName)
  {
    // Keeps at most the last two dot-separated segments: "a.b.C" becomes "b.C". Names with one dot
    // or no dot, such as "Class.role", are returned unchanged.
    String returnName = longName;

    if (longName.indexOf('.') > -1)
    {
      String temp = longName.substring(0, longName.lastIndexOf('.'));
      if (temp.indexOf('.') > -1)
      {
        returnName = longName.substring(temp.lastIndexOf('.') + 1);
      }
    }
    return returnName;
  }

  /**
   * Append xmi header.
   *
   * @param theXml
   *          the xml target for all the data
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param theModel
   *          the model
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  private void appendXMIHeader(final Writer theXml, final boolean theIndent, MDFObject theModel) throws IOException
  {
    // XMI header
    // ----------------------------
    _support.appendOpenElement(theXml, "XMI.header", null, theIndent);
    theXml.write("\n"); //$NON-NLS-1$

    // XMI metamodel
    // -------------
    Map<String, String> attrMap = new HashMap<>();
    MDFOutermostPackage outermostPackage = theModel.mdfGetOutermostPackage();
    attrMap.put("xmi.name", Convert.toString(outermostPackage.mdfGetModelName()));
    attrMap.put("xmi.version", Convert.toString(outermostPackage.mdfGetModelVersion()));

    _support.appendEmptyElement(theXml, "XMI.metamodel", attrMap, theIndent);
    theXml.write("\n"); //$NON-NLS-1$

    // XMI documentation
    // ----------------------------------
    _support.appendOpenElement(theXml, "XMI.documentation", null, theIndent);
    theXml.write("\n"); //$NON-NLS-1$

    appendModelInfoIfNecessary(theXml, theIndent);

    IModelBridge<MDFObject, Object, Object, Object> bridge = outermostPackage.getBridge();
    // Exporter name and version are written only for an IMDFModelBridge. A missing exporter name
    // falls back to APPLICATIONNAME.
    if (bridge instanceof IMDFModelBridge)
    {
      IMDFModelBridge<?, ?, ?> mdfBridge = (IMDFModelBridge<?, ?, ?>)bridge;
      String exporter = mdfBridge.getExporter();
      if (exporter == null)
      {
        exporter = APPLICATIONNAME;
      }
      _support.appendValueElement(theXml, "XMI.exporter", null, exporter, theIndent);
      theXml.write("\n"); //$NON-NLS-1$
      _support.appendValueElement(theXml, "XMI.exporterVersion", null, _exporterVersion.toString(), theIndent);
      theXml.write("\n"); //$NON-NLS-1$
    }
    _support.appendValueElement(theXml, "XMI.notice", null, HeaderUtilities.createNotice(), theIndent);
    theXml.write("\n"); //$NON-NLS-1$

    _support.appendCloseElement(theXml, "XMI.documentation", theIndent);
    theXml.write("\n"); //$NON-NLS-1$
    _support.appendCloseElement(theXml, "XMI.header", theIndent);
    theXml.write("\n"); //$NON-NLS-1$

  }

  /**
   * Append model info if necessary.
   *
   * @param theXml
   *          the xml target for all the data
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  protected void appendModelInfoIfNecessary(Writer theXml, boolean theIndent) throws IOException
  {
    // The XMI.dbmodel element is written only when _modelInfo is set. xmi.uuid is added only when
    // the model has a UUID.
    if (_modelInfo != null)
    {
      Map<String, String> attrMap = new HashMap<>();
      attrMap.clear();
      if (_modelInfo.getModelUUID() != null)
      {
        attrMap.put("xmi.uuid", _modelInfo.getModelUUID());
      }
      attrMap.put("xmi.majorVersion", Convert.toString(_modelInfo.getMajorVersion()));
      attrMap.put("xmi.minorVersion", Convert.toString(_modelInfo.getMinorVersion()));
      _support.appendEmptyElement(theXml, "XMI.dbmodel", attrMap, theIndent);
      theXml.write("\n"); //$NON-NLS-1$
    }
  }

  /**
   * Sets the collection of elements to be exported.
   *
   * @param selectedElements
   *          a Collection of elements or <code>null</code> if
   *          everything is to be exported
   */
  public void setSelectedElements(final Collection<RefObject> selectedElements)
  {
    // The collection is copied into a set of this class's own, so later changes to the caller's
    // collection do not change the selection. Null means everything is exported.
    _selectedElements = null;
    if (selectedElements != null)
    {
      _selectedElements = new HashSet<>();
      _selectedElements.addAll(selectedElements);
    }
  }

  /**
   * Sets the filter to the theFilter.
   *
   * @param theFilter
   *          the object used as a filter. A null value disables filtering.
   */
  public void setFilter(IXMIMDFModelFilter theFilter)
  {
    this._filter = theFilter;
  }

  /**
   * Sets the create temp db for rich text export.
   *
   * @param createTempDB
   *          whenever if createTempDB should be set (by default true)
   */
  public void setCreateTempDbForRichTextExport(boolean createTempDB)
  {
    this._createTempDBForRichTextExport = createTempDB;
  }

  /**
   * Checks if is create temp db for rich text export.
   *
   * @return true, if is create temp db for rich text export
   */
  public boolean isCreateTempDbForRichTextExport()
  {
    return this._createTempDBForRichTextExport;
  }

  /**
   * Checks if is write checkout information.
   *
   * @return true, if is write checkout information
   */
  public boolean isWriteCheckoutInformation()
  {
    return _writeCheckoutInformation;
  }

  /**
   * Sets the write checkout information.
   *
   * @param writeCheckoutInformation
   *          the new write checkout information
   */
  public void setWriteCheckoutInformation(boolean writeCheckoutInformation)
  {
    _writeCheckoutInformation = writeCheckoutInformation;
  }

  /**
   * Sets the interrupt export.
   *
   * @param interruptExport
   *          the interruptExport to set
   */
  public void setInterruptExport(boolean interruptExport)
  {
    this._interruptExport = interruptExport;
  }

  /**
   * Method that writes the whole model to the specified output stream (os).
   *
   * @param os
   *          the output stream to write the model to
   * @param theModel
   *          the model to export
   * @param noZipfile
   *          write xmi as text instead of zipped
   * @param theIndent
   *          the switch for generating 'nice' xml indenting
   * @param monitor
   *          the monitor
   *
   * @return a status describing how the export was performed
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  public IStatus writeModel(final OutputStream os,final MDFObject theModel, boolean noZipfile, final boolean theIndent, final IProgressMonitor monitor) throws MDFXMIWriterException
  {
    if (theModel == null)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.No_model_supplied.text"));
    }
    return theModel.mdfGetOutermostPackage().getMdfScopeHandler().runScopeDisabled(new ICallable<IStatus, MDFXMIWriterException>(){
      @Override
      public IStatus call() throws MDFXMIWriterException
      {
        if (_doStatusOutput)
        {
          Log.printStatusBar(Messages.getString("MDFXMIWriter.Writing_XMI-file.text"));
        }

        IStatus success;
        if (noZipfile)
        {
          success = writeModelText(os, theModel, theIndent, monitor);
        }
        else
        {
          // With no authority file and no model path, the authority entry is never written for
          // stream targets.
          success = writeExtendedZipFile(os, theModel, theIndent, null, null, monitor);
        }
        if (_doStatusOutput)
        {
          Log.printInfoText(Messages.getString("MDFXMIWriter.Writing_XMI-file-DONE.text"));
        }
        if (_doStatusOutput)
        {
          Log.printStatusBar("MDFXMIWriter.ready"); //$NON-NLS-1$
        }
        return success;
      }
    });
  }

  /**
   * Writes the whole model to a OutputStream in plain text.
   *
   * @param os
   *          the OutputStream to write the model to
   * @param theModel
   *          the model to export
   * @param theIndent
   *          the the indent
   * @param monitor
   *          the monitor
   * @return the status
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  @SneakyThrows
  private IStatus writeModelText(final OutputStream os, final MDFObject theModel, final boolean theIndent, final IProgressMonitor monitor)
      throws MDFXMIWriterException
  {
    IStatus status = Status.OK_STATUS;
    // Closing this writer also closes the stream the caller passed in.
    try (Writer w = new OutputStreamWriter(os, "UTF-8");)
    {
      if (_doOutput)
      {
        Log.printInfoText(Messages.getString("MDFXMIWriter.build_xml.text"));
      }
      buildXML(w, theModel, theIndent, monitor);
      if (_doOutput)
      {
        Log.printInfoText(Messages.getString("MDFXMIWriter.build_done.text"));
      }
    }
    catch (MDFXMIInterruptException e)
    {
      return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", Messages.getString("MDFXMIWriter.UnknownError"));
    }
    catch (IOException ex)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), ex);
    }
    return status;
  }

  /**
   * Writes the whole model into a ZIP file.
   *
   * @param zipOutputArchive
   *          the zip output archive
   * @param theModel
   *          the model to export
   * @param theIndent
   *          <code>true</code> causes text output inside the elements to be
   *          indented according to their hierarchical position
   * @param authorityModelFile
   *          the authority model file
   * @param pathOfModelFile
   *          the path of model file
   * @param monitor
   *          the monitor
   * @return the i status
   * @throws MDFXMIWriterException
   *           the MDFXMI writer exception
   */
  private IStatus writeExtendedZip(ZipOutputStream zipOutputArchive, MDFObject theModel, boolean theIndent, File authorityModelFile, String pathOfModelFile,
      IProgressMonitor monitor) throws MDFXMIWriterException
  {
    IStatus status = Status.OK_STATUS;
    IStatus writeStatus = Status.OK_STATUS;

    try
    {
      // Entry order is model.cache, then model.xmi, then the authority model file, then
      // dbInfo.txt. Files and rich texts follow model.xmi because they are collected while the XML
      // is built.
      writeStatus = writeModelCache(theModel, zipOutputArchive);
      if (writeStatus.getSeverity() == IStatus.ERROR)
      {
        status = writeStatus;
      }
      // model.xmi
      writeStatus = writeModel(theModel, theIndent, zipOutputArchive, monitor);
      // 4 is the value of IStatus.ERROR. When model.xmi fails, the authority model file and the db
      // infos entries are skipped. An error from model.cache takes precedence, and the xmi error
      // replaces the status only when it is still OK. An IOException wrapped in the status is
      // rethrown, so the caller sees a real I/O failure as an exception, not as a status.
      if (4 == writeStatus.getSeverity())
      {
        if (writeStatus.getException() instanceof IOException)
        {
          throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), (Exception) writeStatus.getException());
        }
        if (status.isOK())
        {
          status = writeStatus;
        }
        return status;
      }
      // authority container
      writeAuthorityModelFile(authorityModelFile, pathOfModelFile, zipOutputArchive);
      writeDbInfos(zipOutputArchive);
    }
    catch (IOException e)
    {
      throw new MDFXMIWriterException(Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), e);
    }
        return status;
  }

  /**
   * Write files and rich texts.
   *
   * @param model
   *          the the model
   * @param zipOutputArchive
   *          the zip output archive
   * @param monitor
   *          the monitor
   */
  private void writeFilesAndRichTexts(MDFObject model, ZipOutputStream zipOutputArchive, IProgressMonitor monitor)
  {
    if (_doNotExportFilesAndRichtexts)
    {
      return;
    }
    // richTexts
    RichTextExportResult richTextExportResult = writeRichTextAttributes(zipOutputArchive, model.mdfGetOutermostPackage(), monitor);
    // files
    FileExportResult fileExportResult = writeFiles(zipOutputArchive, monitor);
    FileActionsInfoViewPrinterRegistry.getResultPriniter().mergeAndPrintExportResults(richTextExportResult, fileExportResult);
  }

  /**
   * Write model.
   *
   * @param model
   *          the model
   * @param indent
   *          the indent
   * @param zipOutputArchive
   *          the zip output archive
   * @param monitor
   *          the monitor
   * @return the i status
   */
  private IStatus writeModel(MDFObject model, boolean indent, ZipOutputStream zipOutputArchive, IProgressMonitor monitor)
  {
    // model.xmi
    ZipEntry entry = new ZipEntry("model.xmi");
    IStatus status = Status.CANCEL_STATUS;
    try
    {
      // If the writer mode excludes XML, an empty model.xmi entry is still added to the archive.
      // The status stays CANCEL_STATUS, not OK.
      if (!(_writerMode == MDFXMIWriterMode.onlyXml || _writerMode == MDFXMIWriterMode.all))
      {
        try
        {
          zipOutputArchive.putNextEntry(entry);
          zipOutputArchive.closeEntry();
        }
        catch (IOException e)
        {
          status = ResultStatus.createError("model.xmi", Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), e);
          return status;
        }
        return status;
      }

      try
      {
        zipOutputArchive.putNextEntry(entry);
        // This writer is flushed, never closed. Closing an OutputStreamWriter closes the
        // underlying ZipOutputStream, and that would end the whole archive.
        Writer writer = new BufferedWriter(new OutputStreamWriter(zipOutputArchive, "UTF-8"), BUFFER_SIZE);

        if (_doOutput)
        {
          Log.printInfoText(Messages.getString("MDFXMIWriter.build_xml.text"));
        }
        buildXML(writer, model, indent, monitor);
        writer.flush();
        // The status is set to OK before closeEntry. If closeEntry throws, the catch replaces it
        // with an error.
        status = ResultStatus.createOK("model.xmi");
        zipOutputArchive.closeEntry();
      }
      catch (Exception e)
      {
        Log.logException("", e);
        status = ResultStatus.createError("model.xmi", e.getLocalizedMessage(), e);
      }
    }
    finally
    {
      // Files and rich texts are written only after the XML, because fillAttributeMap and
      // handleAttribute collect them while the XML is built. After an XML error they are not
      // written. CANCEL_STATUS is not an error, so this also runs when no XML was produced; in
      // that case the collections are filled only from earlier work.
      if (status.getSeverity() != IStatus.ERROR)
      {
        writeFilesAndRichTexts(model, zipOutputArchive, monitor);
      }
    }
    return status;
  }

  /**
   * Write model cache.
   *
   * @param model
   *          the model
   * @param zipOutputArchive
   *          the zip output archive
   * @return the i status
   */
  private IStatus writeModelCache(MDFObject model, ZipOutputStream zipOutputArchive)
  {
    IStatus status = Status.CANCEL_STATUS;
    // model.cache
    IInternalMDFOutermostPackage outermostPackageImpl = (IInternalMDFOutermostPackage) model.mdfGetOutermostPackage();
    if (!outermostPackageImpl.supportsSerialization())
    {
      return status;
    }
    // if a selection or filter is set, we don't provide a model cache
    if (!(_selectedElements == null && _filter == null
        && (_writerMode == MDFXMIWriterMode.onlyModelCache || _writerMode == MDFXMIWriterMode.all)))
    {
      return status;
    }
    ZipEntry modelCache = new ZipEntry("model.cache");
    try
    {
      zipOutputArchive.putNextEntry(modelCache);
      try
      {
        // This stream is flushed, not closed, for the same reason: closing it would close the zip
        // archive. On failure the partly written entry is queued in _entriesToRemove, and the
        // status becomes an error with code 9999.
        ObjectOutputStream cacheOutputStream = new ObjectOutputStream(new BufferedOutputStream(zipOutputArchive, BUFFER_SIZE));
        outermostPackageImpl.writeModel(cacheOutputStream, new SerializationConfiguration(null, false, !isWriteCheckoutInformation(), false, 2));
        cacheOutputStream.flush();
        zipOutputArchive.closeEntry();
      }
      catch (Exception ex)
      {
        Log.logException("Cache file could not be written. So we throw cache away.", ex);
        status = ResultStatus.createError(Messages.getString("MDFXMIWriter.writingCacheFailed"), "vi.mdf.nodsl.modeling.legacy.util", 9999, ex,
            "model.cache");
        _entriesToRemove.add("model.cache");
      }
    }
    catch (IOException e)
    {
      // If opening the entry fails, the error is returned directly and nothing is queued for
      // removal.
      return ResultStatus.createError("model.cache", e.getLocalizedMessage(), e);
    }
    return status;
  }

  /**
   * Write the db infos file.
   *
   * @param zipOutputArchive
   *          the zip output archive
   */
  private void writeDbInfos(ZipOutputStream zipOutputArchive)
  {
    // dbInfo.txt is written only after setDBInfos. A write failure is logged and the entry is
    // queued for removal; it does not fail the export.
    if (_dbInfos == null)
    {
      return;
    }

    ZipEntry entry = new ZipEntry(DB_INFO_TXT);
    try
    {
      zipOutputArchive.putNextEntry(entry);
      BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(zipOutputArchive, "UTF-8"));
      bwriter.write(_dbInfos);
      bwriter.flush();
      zipOutputArchive.closeEntry();
    }
    catch (IOException e)
    {
      Log.logException("Problem writing DB Infos in File", e);
      _entriesToRemove.add(DB_INFO_TXT);
    }
  }

  /**
   * Sets the convert date to ISO 8601 String.
   *
   * @param convert
   *          the new convert date to ISO 8601 String
   */
  public void setConvertDateToISO8601String(boolean convert)
  {
    _isConvertDateToISO8601 = convert;
  }

  /**
   * Set db infos.
   *
   * @param dbInfos
   *          the db infos
   */
  public void setDBInfos(String dbInfos)
  {
    _dbInfos = dbInfos;
  }

  /**
   * Sets the write object stream.
   *
   * @param writeObjectStream
   *          the new writer mode
   */
  public void setWriteObjectStream(MDFXMIWriterMode writeObjectStream)
  {
    this._writerMode = writeObjectStream;
  }
}
