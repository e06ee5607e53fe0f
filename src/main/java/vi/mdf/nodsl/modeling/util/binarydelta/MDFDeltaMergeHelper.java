/*
 * Reads the object section of a binary delta through a reader shared with MDFDeltaMergeAnalyser.
 * Each new or changed object record becomes a DeltaObjectInfo keyed by xmiid. Metadata records are
 * read and discarded so the reader moves past them. A static helper writes a text to a log file in
 * the system temp directory.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import aquintos.deltamodel.io.IBinaryReader;
import aquintos.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class MDFDeltaMergeHelper {

	private final IBinaryReader _deltaModelReader;
	
	public MDFDeltaMergeHelper(IBinaryReader deltaModelReader) {
		this._deltaModelReader = deltaModelReader;
	}
	
	private Map<String, DeltaObjectInfo> enhanceDeltaTreeObjectWithRelationsInfo(Map<String, DeltaObjectInfo> deltaObjects) {
		
		return null;
	}
	
	/**
	 * Returns the objects collected before the loop stops, and an empty map when the section holds
	 * no object records.
	 */
	public Map<String, DeltaObjectInfo> readContainedObjectsFromDelta() throws IOException {
		
		Map<String, DeltaObjectInfo> result = new HashMap<String, DeltaObjectInfo>();
		
		boolean continueReadingObjectsByteArray = true;
		// The first marker comes from readNextType; every later one comes from getNextMarker.
		int type = _deltaModelReader.readNextType();

		while (continueReadingObjectsByteArray) {
			// A non-negative marker stops the loop without entering the switch.
			if (type >= 0) {
				continueReadingObjectsByteArray = false;
				break; 
			}

			switch (type) {
			case -9:
				_deltaModelReader.readChangedUUID();
				break;
			case -19:
				_deltaModelReader.readReadOnlyMetaData();
				break;
			case -20:
				_deltaModelReader.readNoReadAccessMetaData();
				break;
			case -6:
				_deltaModelReader.readRemovedMetaData();
				break;
			case -8: // changed objects
			case -7: // new objects
				_deltaModelReader.readObjectInfo();
				String uuid = _deltaModelReader.getUuid();
				String xmiid = _deltaModelReader.getObjectName();
				String name = null;
				// Every attribute is read, not just the name, and the last name whose value text
				// is not "null" wins.
				if (_deltaModelReader.areAttributesFollowed()) {
					//read all attributes
					while (_deltaModelReader.readNextAttribute()) {
						if ("aquintos.mm.commoncore.NamedArtefact.name".equals(_deltaModelReader.getAttName()) && "null".equals(_deltaModelReader.getAttValue()) == false) {
							name = _deltaModelReader.getAttValue();
						}
					}
				}
				
				// The kind flag is true for marker -8 and false for -7.
				DeltaObjectInfo objectInfo = DeltaObjectInfo.createInstance(xmiid, uuid, name, _deltaModelReader.getObjectClass(), (type == -8));
				// A duplicate xmiid replaces the earlier entry.
				result.put(xmiid, objectInfo);
				break;				
			case -1: // no data
				continueReadingObjectsByteArray = false;
				break;
			// Unhandled markers read nothing more and go on to the next marker.
			default:
				break;
			}// end switch
			
			type = _deltaModelReader.getNextMarker();
		}// end while
		
		return result;
	}
	
	
	
	/**
	 * Replaces <fileName>.log in java.io.tmpdir with the given text. I/O errors are logged rather
	 * than thrown, and the writer is closed in finally even when writing fails.
	 */
	public static void saveLogToFile(String out, String fileName) {
		Writer writer = null;
		File tmpFile = null;
		try {
			tmpFile = new File(System.getProperty("java.io.tmpdir"), fileName + ".log");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			tmpFile.createNewFile();
			writer = new FileWriter(tmpFile);
			writer.write(out.toString());
		} catch (IOException ioe) {
			Log.logException("", ioe, new Object[0]);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.logException("", e, new Object[0]);
				}
			}
		}
	}

}
