package vi.mdf.nodsl.modeling.util.deletion;

import java.util.Collection;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * <p>
 * This interface is used for determination of the elements and contents to delete. For each element a propagation of the
 * deletion to the elements linked to it is evaluated and the linked elements are added to the return set if the filters
 * are passed.
 * </p>
 */
public interface IMDFDeletion {

	/**
	 * Collects the elements to be deleted including the original element.
	 * @param  objectToDelete The model element to be deleted. 
	 * @param monitor progress monitor
	 * @return The collection of elements to be deleted (containing at least the original element.
	 */
	public Set<MDFObject> gatherObjectsToDelete(MDFObject objectToDelete, IProgressMonitor monitor);

	/**
	 * Collects the elements to be deleted for each of the given objects and returns the collection of all evaluated
	 * results.
	 * @param  objectToDelete Collection of model elements to evaluate deletion for.
	 * @param monitor progress monitor
	 * @return The collection of elements to be deleted (containing at least the original element.
	 */
	public Set<RefObject> gatherObjectsToDelete(Collection<? extends RefObject> objectToDelete,
			IProgressMonitor monitor);

	/**
	 * <p>
	 * The provided objects are examined regarding authority protection. If such a protection exists the element cannot
	 * be deleted.
	 * </p>
	 * 
	 * @param  objectToDelete The objects to delete
	 * @param monitor progress monitor
	 * @return Result object containing all deletable elements and the authority protected elements.
	 */
	public DeletionPropagationCollectionResult getDeletePropagationResult(Collection<? extends RefObject> objectToDelete,
			IProgressMonitor monitor);

	/**
	 * <p>
	 * Collects the elements to be deleted including the original element.
	 * </p>
	 * 
	 * @param  objectToDelete The model element to be deleted.
	 * @param  checkMultiplicity Multiplicity of the element has to be checked and must be valid (i.e. lower() equal or
	 *         greater than number of existing relations).
	 * @param  checkAuthorityManagement The element can be excluded if there is no write access to it.
	 * @param monitor progress monitor
	 * @return The collection of elements to be deleted (containing at least the original element.
	 */
	Collection<MDFObject> gatherObjectsToDelete(MDFObject objectToDelete, boolean checkMultiplicity,
			boolean checkAuthorityManagement, IProgressMonitor monitor);
}
