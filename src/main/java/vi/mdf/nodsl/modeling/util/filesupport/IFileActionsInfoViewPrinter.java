/*
 * Declares the callbacks through which file actions report their outcomes for display. These
 * outcomes include import and export results, download and reuse state, validation results, rich
 * text repairs and merge errors. FileActionsInfoViewPrinterRegistry supplies an implementation
 * from the OSGi service registry or a fallback whose methods are empty, so a call may have no
 * visible effect.
 */
package vi.mdf.nodsl.modeling.util.filesupport;

import aquintos.mdf.filesupport.IMDFResource;
import aquintos.mdf.filesupport.validator.IFileObjectValidator;
import aquintos.utilities.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.MultiStatus;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.util.filesupport.importexport.FileExportResult;
import vi.mdf.nodsl.modeling.util.filesupport.importexport.FileImportResult;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextExportResult;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextImportResult;
import vi.status.nodsl.base.IResultStatus;

/**
 *
 * Interface needs to be implemented by Eclipse Plugins which require to print
 * information for performed on demand file actions (rename/copy/export/import)
 *
 */
public interface IFileActionsInfoViewPrinter {

	void printFileImportResult(FileImportResult fileImportResult);

	void printRichTextImportResult(RichTextImportResult richTextImportResult);

	void printInformationResuedFileOutOfSync(Collection<IResultStatus<Collection<MDFFile>>> reuseStates);

	void printInformationNotExistingFiles(Set<Pair<MDFObject, String>> failedToResolveFiles);

	void printInformationCanExecuteAction(IFileObjectValidator.CanExecuteActionResult newInfoResult);

	void printLocalExportResult(Set<IMDFResource> exportedFiles);

	void printDownloadResult(Set<IMDFResource> downloadedResoruces, boolean isImportScenario);

	void resetShowFileActionQuestionWithToggle();

	void printRichTextRepairResult(Set<MDFObject> repairedRichTextOwners);

	/**
	 * Takes the rich text export result and the file export result together in one call rather
	 * than as two separate prints.
	 */
	void mergeAndPrintExportResults(final RichTextExportResult richtTextExportResult, final FileExportResult fileExportResult);

	void printLocallyDeletedCachedFileResut(MultiStatus deleteResult);

	void printLocalExportResultInvalidPathSegments(Set<MDFObject> invlaidPathSegments);

	void printLocalExportResultInvalidPathSegments(Set<MDFObject> invlaidPathSegments, final String title);

	void printOnMergeError(final Map<MDFObject, Map<String, MDFRichText>> merged);

}
