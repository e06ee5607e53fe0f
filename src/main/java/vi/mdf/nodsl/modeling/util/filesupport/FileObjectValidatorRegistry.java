/*
 * Resolves the IFileObjectValidator OSGi service on each call through the activator's bundle
 * context, without caching the result. When no service is registered, it builds an anonymous
 * validator that approves every request and logs a warning each time. Null is returned only when
 * the activator's default instance is absent, so callers otherwise always receive a validator.
 */
package vi.mdf.nodsl.modeling.util.filesupport;

import aquintos.log.Log;
import aquintos.mdf.filesupport.validator.ChangedFileData;
import aquintos.mdf.filesupport.validator.IFileObjectValidator;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.OptionalOSGiServiceUse;
import aquintos.utilities.status.ResultStatus;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;
import vi.status.nodsl.base.IResultStatus;

/**
 * Registry that looks up the file object validator service and falls back to
 * a permissive default implementation if none is registered.
 */
public class FileObjectValidatorRegistry {

	@SneakyThrows
	public static final synchronized IFileObjectValidator getFileObjectValidator() {

		final MDFLegacyUtilActivator mdfActivator = MDFLegacyUtilActivator.getDefault();
		if (mdfActivator == null) {
			return null;
		}

		final BundleContext bundleContext = mdfActivator.getBundle().getBundleContext();
		IFileObjectValidator fileObjectValidator = null;

		// The service use is closed right after the reference is read, and the validator obtained
		// inside the block is returned afterward.
		try (final IShortTermedServiceUse<IFileObjectValidator> useFileObjectValidator = new OptionalOSGiServiceUse<>(bundleContext,
				IFileObjectValidator.class)) {
			fileObjectValidator = useFileObjectValidator.getService();
		}

		if (fileObjectValidator == null) {

			Log.warning("Use default implementation for service: {0}", IFileObjectValidator.class.getName());

			fileObjectValidator = new IFileObjectValidator() {

				@Override
				public IStatus canCreate(final MDFObject newOwner, final Set<MDFFile> childFileObjects, final List<String> location,
						final Class<? extends MDFFile> clazz) {
					// canCreate approves every creation regardless of owner, child files, location
					// or class, returning an OK status whose value is null.
					return ResultStatus.createOK(null);
				}

				@Override

				public String getPossibleNewNameForMDFFile(final MDFObject fileOwner, final String desiredFileName) {
					// No name check is made: the desired name comes back unchanged, with no lookup
					// of the owner's existing files.
					return desiredFileName;
				}

				@Override
				public IResultStatus<Collection<ChangedFileData>> areFileObjectsValidForCommit(final Set<MDFObject> rootObjects,
						final boolean isAfterFirstTransformation) {

					// Reports no changed files by returning an OK status that carries an empty
					// set, so commit validation has nothing to flag.
					return ResultStatus.createOK(Collections.<ChangedFileData>emptySet());
				}

				@Override
				public IResultStatus<CanExecuteActionResult> canReuse(final MDFObject newOwner,
						final Map<MDFFile, File> validReuseSources) {
					// canReuse, canCopy, canRename and canMove all return OK with a null
					// CanExecuteActionResult, so callers that read the value must allow for null.
					return ResultStatus.createOK(null);
				}

				@Override
				public IResultStatus<CanExecuteActionResult> canCopy(final MDFObject newOwner, final String copyNamePrefix,
						final Map<MDFFile, File> validCopySources) {
					return ResultStatus.createOK(null);
				}

				@Override
				public IResultStatus<CanExecuteActionResult> canRename(final MDFObject fileOwner, final String newNamePrefix,
						final String attributeName) {
					return ResultStatus.createOK(null);
				}

				@Override
				public IResultStatus<CanExecuteActionResult> canMove(final MDFObject newOwner,
						final Map<MDFFile, File> validMoveSources) {
					return ResultStatus.createOK(null);
				}
			};
		}

		return fileObjectValidator;
	}
}
