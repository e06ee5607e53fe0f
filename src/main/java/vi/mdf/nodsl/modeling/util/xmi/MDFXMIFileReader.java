/*
 * Loads an MDF model from a file, URL or reader and returns its single root object with a status.
 * For zip archives it first tries the serialized cache inside the archive. If there is no usable
 * cache, it parses the XMI with SAX, using this object as the content handler. During parsing,
 * startElement switches between header, content and extension handlers as each XMI section begins;
 * every handler adds its status to the shared MultiStatus, and the header handler can supply the
 * bridge. Per-read state lives in fields that the read methods set and the finally block clears,
 * so two reads running at once on one instance would overwrite each other.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.log.Log;
import aquintos.log.time.GTimeSupport;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.xmisynchronize.MDFXMIReaderException;
import aquintos.utilities.UtilitiesAccess;
import aquintos.utilities.caching.TempCacheRegistry;
import aquintos.utilities.fileaccess.ExtendedModelArchiveFile;
import aquintos.utilities.fileaccess.FileUtil;
import aquintos.utilities.fileaccess.IReader;
import aquintos.utilities.io.AuthorityMode;
import aquintos.utilities.io.ZIPUtil;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import aquintos.utilities.status.MultiResultStatus;
import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.serialization.IMDFSerializedCacheReader;
import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;
import vi.mdf.nodsl.modeling.util.filesupport.importexport.FileExportImportHelper;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.MDFRichTextLocalDataBaseManager;
import vi.status.nodsl.base.IResultStatus;

public class MDFXMIFileReader extends DefaultHandler implements IMDFReader {
	private IProgressMonitor _monitor;
	/**
	 * Handler for the current XMI section; it stays null until XMI.header, so any element before
	 * the header is dropped.
	 */
	private IMDFXMIReaderHandler _currentHandler = null;
	/**
	 * Collects the statuses of all handlers; the File read replaces it on every call, while the
	 * IReader read creates it only if it is still null.
	 */
	private MultiStatus _status = null;
	/**
	 * True only when the cache was deserialized without an exception; in that case the XMI parse
	 * and checkStructuredSync are skipped.
	 */
	private boolean _readModelFromCache = false;
	private boolean _fixRevisionBranch = false;
	private boolean _isConvertFromISO8601ToDate = false;
	private IMDFXMIReaderHandlerProvider _contentReaderHandlerProvider;
	private IMDFModelBridge<?, ?, ?> _bridge;
	private AuthorityMode _authorityMode;
	/**
	 * Passed to each default content handler; only the constructor sets it, and the finally block
	 * never resets it.
	 */
	private boolean _ignoreNewestRevisionFlag;

	public MDFXMIFileReader() {
	}

	public MDFXMIFileReader(boolean ignoreNewestRevisionFlag) {
		_ignoreNewestRevisionFlag = ignoreNewestRevisionFlag;
	}

	@Override
	public IResultStatus<MDFObject> read(File modelFile, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> modelBridge)
			throws MDFXMIReaderException {
		// Defaults to the built-in content handlers.
		return read(modelFile, monitor, modelBridge, null);
	}

	@Override
	public IResultStatus<MDFObject> read(File modelFile, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> modelBridge,
			IMDFXMIReaderHandlerProvider contentReaderHandlerProvider) throws MDFXMIReaderException {
		// Defaults to authority checks disabled and no branch revision fix.
		return read(modelFile, monitor, modelBridge, contentReaderHandlerProvider, AuthorityMode.DISABLED, false);
	}

	/**
	 * For a zip archive the reader comes from the archive's model entry; otherwise the file is
	 * read directly.
	 */
	private IReader createReader(File modelFile) throws IOException {
		boolean isZipArchive = ZIPUtil.isZipArchive(modelFile);
		if (isZipArchive) {
			ExtendedModelArchiveFile extendedModelArchiveFile = new ExtendedModelArchiveFile(modelFile);
			return extendedModelArchiveFile.getModelReader();
		}
		return UtilitiesAccess.getFileReaderFactory().createFileReader(modelFile, true);
	}

	/**
	 * Stores the arguments in fields because the SAX callbacks startElement and endDocument need
	 * them while parsing. Statuses are added to the existing _status, so when this is called from
	 * the File read they land in that read's MultiStatus.
	 */
	@Override
	public IStatus read(IReader reader, final IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> modelBridge,
			IMDFXMIReaderHandlerProvider contentReaderHandlerProvider, AuthorityMode authorityMode,
			boolean fixBranchRevision) throws MDFXMIReaderException, SAXException, IOException {
		_bridge = modelBridge;
		_contentReaderHandlerProvider = contentReaderHandlerProvider;
		_fixRevisionBranch = fixBranchRevision;
		_authorityMode = authorityMode;
		_monitor = monitor;

		if (_status == null) {
			_status = new MultiStatus("vi.mdf.nodsl.modeling.legacy.util", 0, "", null);
		}

		XMLReader xmlReader = XMLReaderFactory.createXMLReader();
		// do not resolve external entities
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xmlReader.setContentHandler(this);
		/*
		 * Cache ConstructorCalls, ClassForNameCalls and EnumForNameCalls for
		 * the duration of parsing XMI
		 */
		try (final TempCacheRegistry.RunState constructorRunState = TempCacheRegistry.execWithRegisteredCache(
				"CONSTRUCTOR_CREATE_MDF", HashMap.class); 
			 final TempCacheRegistry.RunState classForNameRunState = TempCacheRegistry.execWithRegisteredCache(
				"CLASS_FOR_NAME", HashMap.class);
			 final TempCacheRegistry.RunState enumForNameRunState = TempCacheRegistry.execWithRegisteredCache(
				"CLASS_FOR_ENUM", HashMap.class);) {
			// With a known bridge, lock checking is turned off for the whole parse and
			// operationStarted/operationFinished surround it. The lock state is restored in the
			// inner finally, before operationFinished runs.
			if (_bridge != null) {
				final boolean oldCheckLockState = ((IInternalMDFOutermostPackage) _bridge.getGenericExtend())
						.isCheckLockState();
				((IInternalMDFOutermostPackage) _bridge.getGenericExtend()).operationStarted();
				try {
					try {
						((IInternalMDFOutermostPackage) _bridge.getGenericExtend()).setCheckLockState(false);
						xmlReader.parse(new InputSource(reader.getReader()));
					} finally {
						((IInternalMDFOutermostPackage) _bridge.getGenericExtend()).setCheckLockState(oldCheckLockState);
					}
				} finally {
					((IInternalMDFOutermostPackage) _bridge.getGenericExtend()).operationFinished();
				}
			} else {
				// Without a bridge, the XMI header handler must create one, otherwise XMI.content
				// fails.
				xmlReader.parse(new InputSource(reader.getReader()));
			}
		}
		return _status;
	}

	@Override
	public IResultStatus<MDFObject> read(File modelFile, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> modelBridge,
			IMDFXMIReaderHandlerProvider contentReaderHandlerProvider, AuthorityMode authorityMode,
			boolean fixBranchRevision) throws MDFXMIReaderException {
		_monitor = monitor;
		// Reset so that a reused instance does not report a cache hit from an earlier read.
		_readModelFromCache = false;

		try {
			Log.printInfoText("Read model {0}...", modelFile.getAbsolutePath());
			_status = new MultiStatus("vi.mdf.nodsl.modeling.legacy.util", 0, MessageFormat.format(
					"Reading model from file {0}", modelFile.getAbsolutePath()), null);

			boolean isZipArchive = ZIPUtil.isZipArchive(modelFile);

			if (isZipArchive) {
				ExtendedModelArchiveFile extendedModelArchiveFile = new ExtendedModelArchiveFile(modelFile);
				try {
					// The cache is used only if authority mode is DISABLED, the archive has a
					// cache stream and no custom handler provider is given, because the cache path
					// never calls a provider.
					if (authorityMode.equals(AuthorityMode.DISABLED)
							&& extendedModelArchiveFile.getCacheFileInputStream() != null
							&& contentReaderHandlerProvider == null) {
						try (final ObjectInputStream inputStream = new ObjectInputStream(
								new BufferedInputStream(extendedModelArchiveFile.getCacheFileInputStream()))) {
							try {
								// With a bridge, the model is read into it with lock checks off;
								// without one, an OSGi service deserializes the package, and the
								// bridge is taken from that package.
								if (modelBridge != null) {
									_bridge = modelBridge;
									final boolean oldCheckLockState = ((IInternalMDFOutermostPackage) _bridge
											.getGenericExtend()).isCheckLockState();
									try {
										((IInternalMDFOutermostPackage) _bridge.getGenericExtend())
												.setCheckLockState(false);
										((IInternalMDFOutermostPackage) _bridge.getGenericExtend()).readModel(
												inputStream, null);
									} finally {
										((IInternalMDFOutermostPackage) _bridge.getGenericExtend())
												.setCheckLockState(oldCheckLockState);
									}
								} else {
									try (IShortTermedServiceUse<IMDFSerializedCacheReader> serializedCacheReaderService = new MandatoryOSGiServiceUse<>(
											MDFLegacyUtilActivator.getDefault().getBundle().getBundleContext(),
											IMDFSerializedCacheReader.class);) {
										MDFOutermostPackage outermostPackage = serializedCacheReaderService
												.getService().readFromSerializedCache(inputStream);
										_bridge = outermostPackage.getBridge();
									}
								}
								// Reached only if deserialization did not throw; any failure
								// leaves the flag false, so the XMI parse below runs instead.
								_readModelFromCache = true;
							} catch (MDFIncorrectSerializationException e) {
								Log.printInfoText(e.getMessage() + " - Reading model from XMI.");

							} catch (Exception e) {
								Log.logException(
										"Error while reading model from Cache file - reading will be continued by reading model from XMI",
										e);
							}
						}
					}
				} finally {
					// The archive's model reader is closed here whether or not the cache was used;
					// the XMI path opens a new reader through createReader.
					extendedModelArchiveFile.getModelReader().closeReader();
				}

			}

			if (_monitor.isCanceled()) {
				return ResultStatus.createCancel("MDFXMIRead was canceled.");
			}

			// The returned status is not needed because it is the same _status object that this
			// method fills.
			if (!_readModelFromCache) {
				try (IReader reader = createReader(modelFile);) {
					read(reader, monitor, modelBridge, contentReaderHandlerProvider, authorityMode, fixBranchRevision);
				}
			}

			// For archives, rich texts are imported into the bridge's rich text workspace
			// directory. Deletion candidates are then removed, and the database connection is
			// closed both before the import and after the cleanup.
			if (isZipArchive) {
				MDFRichTextLocalDataBaseManager.closeConnection(_bridge.getGenericExtend());
				FileExportImportHelper.importAllRichTexts(modelFile, _bridge.getGenericExtend()
						.getRichTextWorkspaceDirectory().getAbsolutePath(), monitor);
				if (_monitor.isCanceled()) {
					return ResultStatus.createCancel("MDFXMIRead was canceled.");
				}
				GTimeSupport cleanupTimer = new GTimeSupport();
				cleanupTimer.startTime("Cleaning RichText Database");
				MDFRichTextLocalDataBaseManager.removeAllDeletionCandidatesFromRichTextDatabase(
						_bridge.getGenericExtend(), monitor);
				MDFRichTextLocalDataBaseManager.closeConnection(_bridge.getGenericExtend());
				cleanupTimer.endTime();
			}

			if (_monitor.isCanceled()) {
				return ResultStatus.createCancel("MDFXMIRead was canceled.");
			}

			Set<MDFObject> roots = _bridge.getGenericExtend().getRoots();
			// Exactly one root is needed. With zero roots the error carries a null result; with
			// two or more, the result is whichever root the set's iterator returns first. Handler
			// statuses are added in both cases.
			if (roots.size() != 1) {
				MultiResultStatus<MDFObject> errorStatus = null;
				if (roots.isEmpty()) {
					errorStatus = MultiResultStatus.createError(null, MessageFormat.format(
							"Could not read model from file {0}", modelFile.getAbsolutePath()), null);
				} else {
					errorStatus = MultiResultStatus.createError(roots.iterator().next(), MessageFormat.format(
							"There are multiple roots after reading from file {0}", modelFile.getAbsolutePath()), null);
				}
				errorStatus.addAll(_status);
				return errorStatus;
			}

			MDFObject root = roots.iterator().next();

			// A root may exist even though a handler reported an error; this still returns an
			// error, with the root attached.
			if (_status.getSeverity() == IStatus.ERROR) {
				MultiResultStatus<MDFObject> errorStatus = MultiResultStatus.createError(root, MessageFormat.format(
						"There are errors while reading model from file {0}", modelFile.getAbsolutePath()), null);
				errorStatus.addAll(_status);
				return errorStatus;
			}

			// The structural sync check runs only after an XMI parse, not after loading from the
			// cache.
			if (!_readModelFromCache) {
				((IInternalMDFOutermostPackage) root.mdfGetOutermostPackage()).checkStructuredSync();
			}
			return MultiResultStatus.create(_status.getMessage(), root);

		} catch (IOException e) {
			// Any other exception is wrapped under a more general message below; both keep the
			// file path.
			throw new MDFXMIReaderException(MessageFormat.format("Can not read from File {0}",
					modelFile.getAbsolutePath()), e);
		} catch (Exception e) {
			throw new MDFXMIReaderException(MessageFormat.format("Error while reading file {0}",
					modelFile.getAbsolutePath()), e);
		} finally {
			// Only the per-read parameters are cleared here. _status, _monitor, _currentHandler
			// and _readModelFromCache remain, so modelReadFromCache can still be queried after the
			// read returns.
			Log.printInfoText("Read model {0} {1}", modelFile.getAbsolutePath(), "done.");
			/* clean up all references which are not needed anymore */
			_bridge = null;
			_contentReaderHandlerProvider = null;
			_fixRevisionBranch = false;
			_authorityMode = AuthorityMode.DISABLED;
		}
	}

	@Override
	public IResultStatus<MDFObject> read(URL url, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> modelBridge)
			throws MDFXMIReaderException {
		return read(url, monitor, modelBridge, AuthorityMode.DISABLED, false);
	}

	@Override
	public IResultStatus<MDFObject> read(URL url, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> modelBridge,
			AuthorityMode authorityMode, boolean fixBranchRevision) throws MDFXMIReaderException {
		try {
			// Only zip archives and file: URLs are converted to a File and read; every other URL
			// falls through to the exception below.
			if (ZIPUtil.isZipArchive(url) || "file".equals(url.getProtocol())) {
				return read(FileUtil.getFile(url), monitor, modelBridge, null, authorityMode, fixBranchRevision);
			}
		} catch (IOException e) {
			throw new MDFXMIReaderException(MessageFormat.format("Can not read from URL {0}", url.toString()), e);
		}

		throw new MDFXMIReaderException(MessageFormat.format("Can not read from URL {0}", url));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Once the monitor is cancelled, every later element is ignored, and the read methods then
		// return a cancel status.
		if (_monitor.isCanceled()) {
			return;
		}
		// Matching is done on localName. Only start events are forwarded to section handlers,
		// because end and character events go to DefaultHandler's empty defaults.
		if ("XMI.header".equals(localName)) {
			_currentHandler = new MDFXMIReaderHeaderHandler(_bridge);
		} else if ("XMI.content".equals(localName)) {
			// Content needs a header handler that has a bridge. Finishing that handler first adds
			// the header's status before content reading begins.
			if (_currentHandler == null || _currentHandler.getBridge() == null) {
				throw new SAXException("Bridge not initialized - can not read model");
			}
			_currentHandler.contentFinished();
			_status.addAll(_currentHandler.getHandlerStatus());

			// A bridge passed by the caller takes precedence over the one built by the header
			// handler.
			if (_bridge == null) {
				_bridge = _currentHandler.getBridge();
			}

			if (_contentReaderHandlerProvider == null) {

				_currentHandler = new MDFXMIReaderContentHandler(_bridge, _fixRevisionBranch, _ignoreNewestRevisionFlag,
						_authorityMode);
				_currentHandler.setConvertFromISO8601ToDate(_isConvertFromISO8601ToDate);

			} else {
				// A custom provider replaces the default content handler, so the ISO 8601 setting
				// and the revision flags do not apply.
				_currentHandler = _contentReaderHandlerProvider.create(_bridge);
			}
		} else if ("XMI.extensions".equals(localName)) {
			if (_currentHandler == null || _currentHandler.getBridge() == null) {
				throw new SAXException("Bridge not initialized - can not read model");
			}
			_currentHandler.contentFinished();
			_status.addAll(_currentHandler.getHandlerStatus());
			// The content handler is finished and its status collected before extensions are read,
			// just as the header handler was.
			_currentHandler = new MDFXMIReaderExtensionHandler(_bridge);
		} else if (_currentHandler != null) {
			_currentHandler.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Finishes whichever handler is still active, usually content or extensions, so its status
		// is not lost.
		if (_currentHandler != null) {
			_currentHandler.contentFinished();
			_status.addAll(_currentHandler.getHandlerStatus());
		}
		super.endDocument();
	}

	/**
	 * Valid after a File read returns, because the finally block does not reset this flag.
	 */
	public boolean modelReadFromCache() {
		return _readModelFromCache;
	}

	/**
	 * Must be set before reading; it is applied only when XMI.content creates the default content
	 * handler.
	 */
	public void setConvertFromISO8601ToDate(boolean convertFromISO8601ToDate) {
		_isConvertFromISO8601ToDate = convertFromISO8601ToDate;
	}

	@Override
	public IResultStatus<MDFObject> read(URL model, IProgressMonitor monitor, AuthorityMode authorityMode,
			boolean fixRevisionBranch) throws MDFXMIReaderException {
		// The bridge is left null, so it comes from the cache or from the XMI header.
		return read(model, monitor, null, authorityMode, fixRevisionBranch);
	}

	@Override
	public IResultStatus<MDFObject> read(URL model, IProgressMonitor monitor) throws MDFXMIReaderException {
		// The cast selects the bridge overload, not the AuthorityMode one.
		return read(model, monitor, (IMDFModelBridge<?, ?, ?>) null);
	}

	@Override
	public IResultStatus<MDFObject> read(File modelFile, IProgressMonitor monitor) throws MDFXMIReaderException {
		// The cast selects the bridge overload; without a bridge, the model's bridge comes from
		// the cache or the XMI header.
		return read(modelFile, monitor, (IMDFModelBridge<?, ?, ?>) null);
	}
	
}
