// Stand-in for the platform API type aquintos.mdf.filesupport.validator.IFileObjectValidator, written from its callers in this plug-in.
package aquintos.mdf.filesupport.validator;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;

import vi.status.nodsl.base.IResultStatus;

/** Validates actions on file objects (OSGi service). */
public interface IFileObjectValidator {

	/** The information about an action on file objects that can or cannot be executed. */
	class CanExecuteActionResult {
	}

	IStatus canCreate(MDFObject newOwner, Set<MDFFile> childFileObjects, List<String> location, Class<? extends MDFFile> clazz);

	String getPossibleNewNameForMDFFile(MDFObject fileOwner, String desiredFileName);

	IResultStatus<Collection<ChangedFileData>> areFileObjectsValidForCommit(Set<MDFObject> rootObjects, boolean isAfterFirstTransformation);

	IResultStatus<CanExecuteActionResult> canReuse(MDFObject newOwner, Map<MDFFile, File> validReuseSources);

	IResultStatus<CanExecuteActionResult> canCopy(MDFObject newOwner, String copyNamePrefix, Map<MDFFile, File> validCopySources);

	IResultStatus<CanExecuteActionResult> canRename(MDFObject fileOwner, String newNamePrefix, String attributeName);

	IResultStatus<CanExecuteActionResult> canMove(MDFObject newOwner, Map<MDFFile, File> validMoveSources);
}
