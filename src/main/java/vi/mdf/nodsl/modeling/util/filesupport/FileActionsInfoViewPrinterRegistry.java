/*
 * Looks up an IFileActionsInfoViewPrinter OSGi service through the bundle context of the
 * MDFLegacyUtilActivator. When no such service is registered, it hands back an anonymous printer
 * whose methods all do nothing. Nothing is cached, so every call repeats the lookup and a service
 * registered later is found by the next call. Callers get null only when the activator's default
 * instance is null, so in every other case they can call the printing methods without their own
 * null check.
 */
package vi.mdf.nodsl.modeling.util.filesupport;

import aquintos.log.Log;
import aquintos.mdf.filesupport.IMDFResource;
import aquintos.mdf.filesupport.validator.IFileObjectValidator;
import aquintos.utilities.Pair;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.OptionalOSGiServiceUse;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.MultiStatus;
import org.osgi.framework.BundleContext;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;
import vi.mdf.nodsl.modeling.util.filesupport.importexport.FileExportResult;
import vi.mdf.nodsl.modeling.util.filesupport.importexport.FileImportResult;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextExportResult;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextImportResult;
import vi.status.nodsl.base.IResultStatus;

public class FileActionsInfoViewPrinterRegistry {

	@SneakyThrows
	public static final synchronized IFileActionsInfoViewPrinter getResultPriniter() {
		final MDFLegacyUtilActivator mdfActivator = MDFLegacyUtilActivator.getDefault();
		// With no activator there is no bundle context to query, so null is returned instead of
		// the no-op printer, and callers must still handle null.
		if (mdfActivator == null) {
			return null;
		}
		final BundleContext bundleContext = mdfActivator.getBundle().getBundleContext();
		IFileActionsInfoViewPrinter printer = null;

		// The service use is closed as soon as the reference has been read, and the printer object
		// obtained inside the block is returned after it closes.
		try (IShortTermedServiceUse<IFileActionsInfoViewPrinter> usePrinter = new OptionalOSGiServiceUse<>(bundleContext,
				IFileActionsInfoViewPrinter.class)) {
			printer = usePrinter.getService();
		}

		// The fallback is built anew and the warning is logged on every call without a service,
		// because nothing is stored between calls.
		if (printer == null) {

			Log.warning("Use default implementation for service: {0}", IFileActionsInfoViewPrinter.class.getName());

			// Every override is empty, so import, export, download, repair and merge results
			// passed to this printer are dropped without output.
			printer = new IFileActionsInfoViewPrinter() {

				@Override
				public void resetShowFileActionQuestionWithToggle() {
					// do nothing
				}

				@Override
				public void printRichTextRepairResult(final Set<MDFObject> repairedRichTextOwners) {
					// do nothing
				}

				@Override
				public void printRichTextImportResult(final RichTextImportResult richTextImportresult) {
					// do nothing
				}

				@Override
				public void printLocallyDeletedCachedFileResut(final MultiStatus multiStatus) {
					// do nothing

				}

				@Override
				public void printLocalExportResultInvalidPathSegments(final Set<MDFObject> invlaidPathSegments, final String title) {
					// do nothing
				}

				@Override
				public void printLocalExportResultInvalidPathSegments(final Set<MDFObject> invlaidPathSegments) {
					// do nothing
				}

				@Override
				public void printLocalExportResult(final Set<IMDFResource> exportedFiles) {
					// do nothing

				}

				@Override
				public void printInformationNotExistingFiles(final Set<Pair<MDFObject, String>> failedToResolveFiles) {
					// do nothing

				}

				@Override
				public void printInformationResuedFileOutOfSync(final Collection<IResultStatus<Collection<MDFFile>>> reuseStates) {
					// do nothing
				}

				@Override
				public void printInformationCanExecuteAction(final IFileObjectValidator.CanExecuteActionResult newInfoResult) {
					// do nothing
				}

				@Override
				public void printFileImportResult(final FileImportResult fileImportresult) {
					// do nothing
				}

				@Override
				public void printDownloadResult(final Set<IMDFResource> downloadedResoruces, final boolean isImportScenario) {
					// do nothing
				}

				@Override
				public void mergeAndPrintExportResults(final RichTextExportResult richtTextExportResult,
						final FileExportResult fileExportResult) {
				}

				@Override
				public void printOnMergeError(final Map<MDFObject, Map<String, MDFRichText>> merged) {
				}
			};
		}
		return printer;
	}

}
