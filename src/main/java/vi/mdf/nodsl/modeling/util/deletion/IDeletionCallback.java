package vi.mdf.nodsl.modeling.util.deletion;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * This interface gives the opportunity to allow or disallow the delete operation from an external dialog or process.
 * 
 */
public interface IDeletionCallback {

	/**
	 * Will be called in the context of a deletion. This method should return whether the deletion will proceed (
	 * {@code true}) or is cancelled ( {@code false} ).
	 * 
	 * @param objectsToDelete
	 *            List of {@link MDFObject}.
	 * @return Whether the deletion action should proceed.
	 */
	boolean isDeleteObjects(Collection<MDFObject> objectsToDelete);
}
