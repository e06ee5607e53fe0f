package vi.mdf.nodsl.modeling.util.filesupport.managedfiles;

import aquintos.mdf.filesupport.IMDFResource;
import aquintos.mdf.filesupport.filehandler.IManagedFilesChangedListener;
import aquintos.mdf.filesupport.filehandler.ManagedFilesChangedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * Handles listeners for activators and deactivators.
 * This serves of means of the a listener to react to a change event.
 * 
 * The provided information about the current file changes can be retrieved.
 * 
 * 
 */
public final class ManagedFilesListenerHandler {

	private static ManagedFilesListenerHandler instance;

	private List<IManagedFilesChangedListener> _managedFilesChangedListeners;

	private ManagedFilesListenerHandler() {
		_managedFilesChangedListeners = new ArrayList<IManagedFilesChangedListener>();
	}

	public static ManagedFilesListenerHandler getInstance() {
		// The instance is created on first call.
		if (instance == null) {
			instance = new ManagedFilesListenerHandler();
		}
		return instance;
	}

	/**
	 * Adds a listener that listens to mdf file changes.<br>
	 * This can be used to use a caching mechanism for templates.<br>
	 * <br>
	 * Caching may require intense resource access and file access, so this should only be used for performance enhancing where the MDF File Provider
	 * proves to be too slow when accessing the model again and again.
	 * 
	 * @param iManagedFilesChangedListener
	 */
	public synchronized void addManagedFileChangedListener(IManagedFilesChangedListener iManagedFilesChangedListener) {
		// Duplicates by equals are ignored, so each listener is notified at most once per event.
		if (!_managedFilesChangedListeners.contains(iManagedFilesChangedListener)) {
			_managedFilesChangedListeners.add(iManagedFilesChangedListener);
		}
	}

	/**
	 * Removes a listener that listens to mdf file changes.
	 * 
	 * @param iManagedFilesChangedListener
	 */
	public synchronized void removeManagedFileChangedListener(IManagedFilesChangedListener iManagedFilesChangedListener) {
		_managedFilesChangedListeners.remove(iManagedFilesChangedListener);
	}

	/**
	 * Notifies listeners that a full managed files cache is needed.
	 * 
	 * @param rootPackage
	 * @param type
	 * @param managedFilesResources
	 *            Managed files resources.
	 */
	public void notifyToFillCache(MDFOutermostPackage rootPackage, ManagedFilesChangedEvent.TYPE type,
		Collection<IMDFResource> managedFilesResources) {

		// Resources that share one MDFFile collapse into a single entry, and their order is not
		// kept.
		Set<MDFFile> managedFiles = new HashSet<MDFFile>();
		for (IMDFResource resource : managedFilesResources) {
			managedFiles.add(resource.getMDFFile());
		}
		
		notifyToFillCache(rootPackage, managedFiles, type);

	}

	/**
	 * 
	 * @param rootPackage
	 * @param managedFiles
	 * @param type
	 */
	public void notifyToFillCache(MDFOutermostPackage rootPackage, Collection<MDFFile> managedFiles,
		ManagedFilesChangedEvent.TYPE type) {
	
		ManagedFilesChangedEvent managedFileChangedEvent = new ManagedFilesChangedEvent(rootPackage, managedFiles, type);

		// ignore if there is nothing to to with this change event.
		if (ManagedFilesChangedEvent.TYPE.CHANGED == type && (managedFiles == null || managedFiles.isEmpty())) {
			return;
		}

		// Iterating a snapshot lets a listener add or remove listeners during its callback without
		// a ConcurrentModificationException.
		List<IManagedFilesChangedListener> copyOfManagedFilesChangedListeners = new ArrayList<IManagedFilesChangedListener>(
			_managedFilesChangedListeners);
		for (IManagedFilesChangedListener listener : copyOfManagedFilesChangedListeners) {
			// An exception thrown by one listener stops delivery to the remaining ones and reaches
			// the caller.
			listener.managedFilesChanged(managedFileChangedEvent);
		}
		
	}
}
