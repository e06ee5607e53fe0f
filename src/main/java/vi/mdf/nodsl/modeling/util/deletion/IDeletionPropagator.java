package vi.mdf.nodsl.modeling.util.deletion;

import java.util.Collection;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * This interface provides additional elements to delete during the deletion
 * flow.
 * <p>
 * All additional elements are collected by these methods to be also deleted if
 * the other deletion elements are.
 * 
 */
public interface IDeletionPropagator {

	/**
	 * Collects the elements to which the deletion of the given element is
	 * propagated.
	 * 
	 * @param objectToDelete
	 *            The model element currently processed.
	 * @param originalObjectToDelete
	 *            The model element whose deletion was requested.
	 * @param monitor
	 *            progress monitor
	 * @return The set of elements to be deleted additionally.
	 */
	Set<MDFObject> propagateDeletion(MDFObject objectToDelete, MDFObject originalObjectToDelete, IProgressMonitor monitor);

	/**
	 * Collects the additional elements specified for concrete model elements
	 * during the deletion flow.
	 * <p>
	 * Methods may return objects of other kind than the {@link RefObject}
	 * objects that are provided as parameter.
	 * </p>
	 * 
	 * @param objectsToDelete
	 *            The model elements to be deleted.
	 * @return The collection of additional elements to be deleted.
	 */
	Collection<RefObject> getAdditionalElementsToDelete(Collection<? extends RefObject> objectsToDelete);
}
