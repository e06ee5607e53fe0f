// Stand-in for the platform API type aquintos.mdf.filesupport.PutRichTextsEnvironment, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import aquintos.mdf.filesupport.richtext.RestoredRichTextData;
import aquintos.mdf.filesupport.richtext.StorableRichText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** Parameters and results of {@link IMDFFileManager#putRichTexts}. */
public class PutRichTextsEnvironment {

	private final List<StorableRichText> _storableRichTexts;
	private String _modelName;
	private boolean _keepFileId;
	private MDFOutermostPackage _outermostOfInitModel;
	private boolean _restoreRichTextFromPlainText;
	private final Map<String, Map<String, RestoredRichTextData>> _fromPlainTextRestoredRichTexts = new HashMap<>();

	public PutRichTextsEnvironment(Collection<StorableRichText> storableRichTexts) {
		_storableRichTexts = new ArrayList<>(storableRichTexts);
	}

	public PutRichTextsEnvironment setModelName(String modelName) {
		_modelName = modelName;
		return this;
	}

	public PutRichTextsEnvironment setKeepFileId(boolean keepFileId) {
		_keepFileId = keepFileId;
		return this;
	}

	public PutRichTextsEnvironment setOutermostOfInitModel(MDFOutermostPackage outermostOfInitModel) {
		_outermostOfInitModel = outermostOfInitModel;
		return this;
	}

	public PutRichTextsEnvironment setRestoreRichTextFromPlainText(boolean restoreRichTextFromPlainText) {
		_restoreRichTextFromPlainText = restoreRichTextFromPlainText;
		return this;
	}

	/** The rich texts restored from plain text while storing, filled by the file manager. */
	public Map<String, Map<String, RestoredRichTextData>> getFromPlainTextRestoredRichTexts() {
		return _fromPlainTextRestoredRichTexts;
	}

	/** The rich texts to store (read by the file manager). */
	public List<StorableRichText> getStorableRichTexts() {
		return _storableRichTexts;
	}

	public boolean isKeepFileId() {
		return _keepFileId;
	}

	public String getModelName() {
		return _modelName;
	}
}
