package vi.mdf.nodsl.modeling.util.filesupport.managedfiles;

import aquintos.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles reading and writing to the header of the file. Managed Files works like this: <br>
 * <br>
 * .metadata ( Automatically created) <br>
 * - ManagedFilesDescription lastOpenModelUniquePath lastOpenModelContextId <br>
 * - ModelDescription modelUniquePath <br>
 * - LocationMapping subPath mappedLocation=<generated id><br>
 * <br>
 * 
 * 
 * 
 */
public final class ManagedFilesMetadataFileHandler {

	/**
	 * Name of the metadata file in the managed files directory.
	 */
	public static final String METADATA_FILE_NAME = ".metadata";

	/**
	 * A constant used when no model path is open.
	 */
	public static final String NO_MODEL_OPEN = "$no_model_open";
	
	private String _openModelUniquePath = "";
	
	private Document _document;
	private File _file;
	private String _modelContextId;

	
	/**
	 * Model unique path to (sub path to mapped directory name). rewriteMappedLocation regenerates
	 * all ModelDescription elements from this map, so entries missing here are lost on the next
	 * write.
	 */
	private Map<String, Map<String, String>> _managedFileLocations = new HashMap<String, Map<String, String>>();

	/**
	 * Root element name.
	 */
	private static final String ELEMENT_MANAGED_FILES_DESCRIPTION = "ManagedFilesDescription";

	/**
	 * Element describing a model.
	 */
	private static final String ELEMENT_MODEL_DESCRIPTION = "ModelDescription";

	/**
	 * The mappings of the cache directory.
	 */
	private static final String ELEMENT_LOCATION_MAPPING = "LocationMapping";

	// -- attributes

	private static final String ATTRIBUTE_LAST_OPEN_MODEL_UNIQUE_PATH = "lastOpenModelUniquePath";
	private static final String ATTRIBUTE_LAST_OPEN_MODEL_CONTEXT_ID = "lastOpenModelContextId";

	/**
	 * Model uniopue path.
	 */
	private static final String ATTRIBUTE_MODEL_UNIQUE_PATH = "modelUniquePath";

	/**
	 * Sub path used as the mapping key.
	 */
	private static final String ATTRIBUTE_SUB_PATH = "subPath";

	/**
	 * Generated random string.
	 */
	private static final String ATTRIBUTE_MAPPED_LOCATION = "mappedLocation";

	/**
	 * Singleton instance.
	 */
	private static ManagedFilesMetadataFileHandler _instance;

	// -- private access.

	/**
	 * Constructor of the hander. <br>
	 * <br>
	 * Make the file as a new file the workspace. <br>
	 * If the file does not exist, it is created new with a basic structure.<br>
	 */
	private ManagedFilesMetadataFileHandler() {

		// Create before read: createEmptyFile sets _document, so readFile then skips parsing and
		// only loads the in-memory document.
		_file = getMetadataFile();

		if (!_file.exists()) {
			createEmptyFile();
		}

		readFile();

	}

	/**
	 * Returns the metadata file object.<br>
	 * 
	 * @return The metadata file,
	 */
	public File getMetadataFile() {
		IPath path = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		path = path.append("managedFiles").append(METADATA_FILE_NAME);
		return path.toFile();
	}

	/**
	 * Obtains a singleton instance of this singleton instance and loads the matefile if it is not loaded already.
	 * 
	 * @return
	 */
	public static synchronized ManagedFilesMetadataFileHandler getInstance() {

		if (_instance == null) {
			_instance = new ManagedFilesMetadataFileHandler();
		}
		return _instance;
	}

	/**
	 * Creates an XML file containing the root elements of the workspace.
	 */
	private void createEmptyFile() {

		try {

			File parent = _file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			_file.createNewFile();

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder;

			docBuilder = docFactory.newDocumentBuilder();

			// root elements
			_document = docBuilder.newDocument();
			Node rootElement = _document.createElement(ELEMENT_MANAGED_FILES_DESCRIPTION);
			Attr rootAttribute = _document.createAttribute(ATTRIBUTE_LAST_OPEN_MODEL_UNIQUE_PATH);
			rootAttribute.setNodeValue("");

			rootElement.getAttributes().setNamedItem(rootAttribute);

			Attr rootAttribute2 = _document.createAttribute(ATTRIBUTE_LAST_OPEN_MODEL_CONTEXT_ID);
			rootAttribute2.setNodeValue("");

			rootElement.getAttributes().setNamedItem(rootAttribute2);

			_document.appendChild(rootElement);

			saveDocument();

		} catch (ParserConfigurationException e) {
			// After a logged failure _document can remain null.
			Log.logException("", e);
		} catch (IOException e1) {
			Log.logException("", e1);
		}
	}

	/**
	 * Discards the loaded document and the cached mappings.
	 */
	public void closeDocument() {
		// The last-open model path and context id are kept. The next call that checks _document
		// rereads the file.
		_document = null;
		_managedFileLocations.clear();
	}

	/**
	 * Writes the model path of a model that was opened in the workspace to a file. <br>
	 * 
	 * @param uniqueModelPath
	 */
	public synchronized void writeOpenModelUniquePath(String uniqueModelPath, String contextId) {

		// A document discarded by closeDocument is reloaded from disk before the attributes are
		// changed.
		if (_document == null) {
			readFile();
		}

		setLastOpenModelUniquePath(uniqueModelPath, contextId);
		saveDocument();

		// saveDocument logs instead of throwing, so these fields are updated even when the write
		// fails.
		_openModelUniquePath = uniqueModelPath;
		_modelContextId = contextId;
	}

	private void setLastOpenModelUniquePath(String uniqueModelPath, String contextId) {

		Node rootNode = _document.getDocumentElement();

		NamedNodeMap nodeMap = rootNode.getAttributes();
		Node currentModelPathNode = nodeMap.getNamedItem(ATTRIBUTE_LAST_OPEN_MODEL_UNIQUE_PATH);
		currentModelPathNode.setNodeValue(uniqueModelPath);
		rootNode.getAttributes().setNamedItem(currentModelPathNode);

		Node currentModelContextNode = nodeMap.getNamedItem(ATTRIBUTE_LAST_OPEN_MODEL_CONTEXT_ID);
		if (currentModelContextNode != null) {
			// A null context id is stored as an empty string. A file without the context attribute
			// is left without it.
			if (contextId == null) {
				currentModelContextNode.setNodeValue("");
			} else {
				currentModelContextNode.setNodeValue(contextId);
			}
		}
	}

	private void saveDocument() {

		try {

			Source source = new DOMSource(_document);

			try (OutputStream file = new BufferedOutputStream(new FileOutputStream(_file))) {

				Result result = new StreamResult(new OutputStreamWriter(file));

				TransformerFactory factory = TransformerFactory.newInstance();
				// The JDK's built-in transformer honours this attribute. A factory that does not
				// know it throws IllegalArgumentException, which the catch below logs, and the
				// document is not written.
				factory.setAttribute("indent-number", Integer.valueOf(2));
				Transformer transformer = factory.newTransformer();
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");

				transformer.transform(source, result);
			}

		} catch (Exception e) {
			Log.logException("", e);
		}
	}

	/**
	 * Reads the metadata file from the managed files data store and loads the managed file locations.
	 */
	public void readFile() {

		try {

			if (_document == null) {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				// no DOCTYPE, so no external entities are resolved
				docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				_document = docBuilder.parse(_file);
			}

			Node rootNode = _document.getDocumentElement();
			NamedNodeMap nodeMap = rootNode.getAttributes();

			Node currentModelPathNode = nodeMap.getNamedItem(ATTRIBUTE_LAST_OPEN_MODEL_UNIQUE_PATH);
			// The root must carry lastOpenModelUniquePath. Without it this throws, the catch below
			// logs it, and the previous mappings stay loaded. The context id attribute is
			// optional.
			_openModelUniquePath = currentModelPathNode.getNodeValue();

			Node currentModelContextNode = nodeMap.getNamedItem(ATTRIBUTE_LAST_OPEN_MODEL_CONTEXT_ID);
			if (currentModelContextNode != null) {
				_modelContextId = currentModelContextNode.getNodeValue();
			}

			// Cleared before rebuilding so mappings no longer in the document do not survive a
			// reload.
			_managedFileLocations.clear();

			// Elements are visited in document order. A later ModelDescription with the same path
			// replaces the earlier one's mappings.
			NodeList nList = _document.getElementsByTagName(ELEMENT_MODEL_DESCRIPTION);

			if (nList != null) {

				for (int temp = 0; temp < nList.getLength(); temp++) {

					Node nNode = nList.item(temp);
					Node uniquePathNode = nNode.getAttributes().getNamedItem(ATTRIBUTE_MODEL_UNIQUE_PATH);

					if (uniquePathNode != null) {

						String uniqueModelPath = uniquePathNode.getNodeValue();
						if (uniqueModelPath != null) {

							Map<String, String> locationMapping = new HashMap<String, String>();
							_managedFileLocations.put(uniqueModelPath, locationMapping);

							determineMappedLocations(nNode, locationMapping);
						}
					}

				}
			}

		} catch (Exception e) {
			Log.logException("", e);
		} finally {
			// Reached when the file could not be parsed. The unreadable file is replaced by an
			// empty structure, so its mappings are discarded.
			if (_document == null) {
				// file missing or unreadable
				createEmptyFile();
			}
		}
	}

	private void determineMappedLocations(Node nNode, Map<String, String> locationMapping) {

		NodeList temporaryLocationList = nNode.getChildNodes();

		for (int j = 0; j < temporaryLocationList.getLength(); j++) {
			Node locationMap = temporaryLocationList.item(j);

			// Skips the whitespace text nodes left by the indented output.
			if (ELEMENT_LOCATION_MAPPING.equals(locationMap.getNodeName())) {

				Node subPath = locationMap.getAttributes().getNamedItem(ATTRIBUTE_SUB_PATH);
				Node cacheMapping = locationMap.getAttributes().getNamedItem(ATTRIBUTE_MAPPED_LOCATION);

				// Both attributes must be present. A missing one throws inside readFile, which
				// stops loading the remaining mappings. A repeated subPath keeps the last value.
				locationMapping.put(subPath.getNodeValue(), cacheMapping.getNodeValue());

			}
		}
	}

	public String getLastOpenModelUniquePath() {
		return _openModelUniquePath;
	}

	public String getLastOpenModelContextId() {
		return _modelContextId;
	}

	/**
	 * Returns the cache locations for a uniquePath that can be used as a directory.<br>
	 * The cache location itself depends on the provided subPath.<br>
	 * 
	 * @param uniquePath
	 * @return A location map that specifies the unique path from templates to location.
	 */
	public Map<String, String> getManagedFileCacheLocations(String uniquePath) {

		if (_document == null) {
			readFile();
		}

		// Null for an unknown path. The returned map is the internal one, so changes to it alter
		// the cache without being written to disk.
		Map<String, String> freshLocationMap = _managedFileLocations.get(uniquePath);
		return freshLocationMap;
	}


	/**
	 * Returns a stored cache location or creates a new one and writes it to the metadata file. <br>
	 * 
	 * @param uniquePath Root location in the managed files directory.
	 * @param key Mapping key for mapping files or the workspace base location.
	 * @return The location of the cached file. The file is not mapped in this method but in the call to the caching method.
	 */
	public synchronized String getOrCreateManagedFileCacheLocation(String uniquePath, String key) {

		Map<String, String> locationMap = getManagedFileCacheLocations(uniquePath);

		if (locationMap == null) {
			locationMap = new HashMap<String, String>();
			_managedFileLocations.put(uniquePath, locationMap);
		}

		String freshLocation = locationMap.get(key);
		if (freshLocation == null) {
			// Random UUID text, 36 characters in 8-4-4-4-12 hex groups, used as the directory
			// name. Once stored, it stays fixed for this path and key.
			String uUID = UUID.randomUUID().toString();
			locationMap.put(key, uUID);
			// Writes the document to disk.
			rewriteMappedLocation();
			return uUID;
		} else {
			return freshLocation;
		}

	}

	/**
	 * Rewrites the mapped locations lots.
	 */
	private void rewriteMappedLocation() {
		Node rootNode = _document.getDocumentElement();

		// remove child nodes 
		while (rootNode.hasChildNodes()) {
			rootNode.removeChild(rootNode.getFirstChild());
		}

		// HashMap order, so element order in the file can change between writes.
		for (Map.Entry<String, Map<String, String>> entry : _managedFileLocations.entrySet()) {

			Node root = _document.createElement(ELEMENT_MODEL_DESCRIPTION);

			Attr attributeModelPath = _document.createAttribute(ATTRIBUTE_MODEL_UNIQUE_PATH);
			attributeModelPath.setNodeValue(entry.getKey());
			root.getAttributes().setNamedItem(attributeModelPath);

			rootNode.appendChild(root);

			Map<String, String> map = entry.getValue();
			for (Map.Entry<String, String> entry2 : map.entrySet()) {
				Node elName = _document.createElement(ELEMENT_LOCATION_MAPPING);
				Attr attributeSubPath = _document.createAttribute(ATTRIBUTE_SUB_PATH);
				Attr attributeMappedLocation = _document.createAttribute(ATTRIBUTE_MAPPED_LOCATION);
				attributeSubPath.setNodeValue(entry2.getKey());
				attributeMappedLocation.setNodeValue(entry2.getValue());

				elName.getAttributes().setNamedItem(attributeSubPath);
				elName.getAttributes().setNamedItem(attributeMappedLocation);
				root.appendChild(elName);
			}
		}

		saveDocument();

	}

	/**
	 * Returns the template location from the registry of cache locations.
	 * 
	 * @param uniquePath
	 * @param subPath
	 * @return
	 */
	public String getManagedFileCacheLocation(String uniquePath, String subPath) {
		Map<String, String> templateLocations = getManagedFileCacheLocations(uniquePath);
		if (templateLocations == null) {
			// Unlike getOrCreateManagedFileCacheLocation, nothing is created for an unknown path
			// or key.
			return null;
		}
		return templateLocations.get(subPath);
	}

	/**
	 * Removes all managed file locations.
	 */
	public void removeAllManagedFileCacheLocations() {
		if (_document == null) {
			readFile();
		}
		// Only the registry is emptied. The cache directories on disk are not touched here.
		_managedFileLocations.clear();
		rewriteMappedLocation();
	}
}
