package vi.mdf.nodsl.modeling.util.filesupport.managedfiles;

import aquintos.log.utility.WorkBenchWorkspaceHelper;
import aquintos.mdf.filesupport.IManagedFiles;
import aquintos.mdf.filesupport.filehandler.IManagedFilesDefinition;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Basis class for copying and sychronizing managed files to a cache directory.
 * 
 * Abstract.
 * 
 */
public abstract class AbstractManagedFilesDefinition implements IManagedFilesDefinition {

	private static final String METADATA_PLUGINS_SUBDIRECTORY = ".metadata\\.plugins";
	
	/**
	 * Determines the root location directory and returns an unique cache location,
	 * that serves a basis including model context for the target system and the cache directory location.<br>
	 * The context is a substring from the local workspace path that starts from .metadata.plugins onwards.
	 * 
	 * @param uniqueModelPath
	 * @param workspacePath
	 */
	protected String getCacheDirectoryForMetadataPlugins(String uniqueModelPath, String workspacePath){
		
		// This cache root is computed only, with nothing created on disk here. The default methods
		// below use getManagedFilesCachePath instead, which goes through WorkBenchWorkspaceHelper.
		IPath targetBaseCachePath = getRootCacheDirectory();
		
		// Everything starting at .metadata\\.plugins\org.eclipse.core.resources
		// E.g.: C:\MyWorkspace\.metadata\.plugins\org.eclipse.core.resources
		//		 C:\MyWorkspace\.metadata\.plugins\org.eclipse.core.runtime\.settings
		//       C:\MyWorkspace\.metadata\.plugins\org.eclipse.core.runtime
		int index = workspacePath.lastIndexOf(".metadata\\.plugins");
		// If workspacePath has no ".metadata\.plugins" segment, index is -1 and substring throws
		// StringIndexOutOfBoundsException, so callers must pass such a path. Only the last
		// occurrence counts: "C:\MyWorkspace\.metadata\.plugins\org.eclipse.core.runtime" gives
		// ".metadata\.plugins\org.eclipse.core.runtime".
		String workspaceMetaDataModelSubPath = workspacePath.substring(index);
		// That sub path is the mapping key under uniqueModelPath. The first call stores a new
		// random directory name in the metadata file, and later calls with the same pair return
		// the same one.
		IPath cacheLocationSuffix = targetBaseCachePath.append(ManagedFilesMetadataFileHandler.getInstance().getOrCreateManagedFileCacheLocation(uniqueModelPath, workspaceMetaDataModelSubPath));
		return cacheLocationSuffix.toOSString();
	}
	
	/**
	 * Returns the root cache directory for the workspace directory.
	 * @return path to the cache directory.
	 */
	public static IPath getRootCacheDirectory(){
		IWorkspace workspace = ResourcesPlugin.getWorkspace(); 
		IPath path = null;
		IPath folderInWorkspacResource = workspace.getRoot().getRawLocation();
		path = folderInWorkspacResource.append("managedFiles");
		return path;
	}
	
	/**
	 * Determines the root location directory and returns an unique cache location,
	 * that serves a basis including model context for the target system and the cache directory location.<br>
	 * 
	 * @param uniqueModelPath
	 * @param subDir Directory name in the target system that is used instead of the base target path. (.templates, .configuration, others)
	 */
	protected String getCacheDirectoryForTemplates(String uniqueModelPath, String subDir){
		
		IPath targetBaseCachePath = getRootCacheDirectory();
		IPath cacheLocationSuffix = targetBaseCachePath.append(ManagedFilesMetadataFileHandler.getInstance().
			getOrCreateManagedFileCacheLocation(uniqueModelPath, subDir));
		return cacheLocationSuffix.toOSString();
	}
	
	/**
	 * Returns the default location for the configurations and templates directories that are in the metadata path,
	 * since default templates and mappings serves as an case where these variation points are not overwritten.
	 * 
	 * This will not only point to .metadata but will include the interface plugin name directory relative to .metadata.
	 * 
	 * @return The default location for the plugins for accessing the cache files in .metadata.
	 */
	protected IPath getDefaultCacheDirectoryForMetadataPlugins(){
		
		IPath targetBaseCachePath = getManagedFilesCachePath();
		// An override of getBaseWorkspaceDirectory must still contain ".metadata\.plugins", or the
		// substring below throws.
		String workspacePath = getBaseWorkspaceDirectory();
		
		// Everything starting at .metadata\\.plugins\org.eclipse.core.resources
		// E.g.: C:\MyWorkspace\.metadata\.plugins\org.eclipse.core.resources
		//		 C:\MyWorkspace\.metadata\.plugins\org.eclipse.core.runtime\.settings
		//       C:\MyWorkspace\.metadata\.plugins\org.eclipse.core.runtime
		int index = workspacePath.lastIndexOf(".metadata\\.plugins");
		String workspaceMetaDataModelSubPath = workspacePath.substring(index);
		IPath cacheLocationSuffix = targetBaseCachePath.append(ManagedFilesMetadataFileHandler.getInstance().
			getOrCreateManagedFileCacheLocation("$default_managed_files", workspaceMetaDataModelSubPath));
		return cacheLocationSuffix;
	}
	
	/**
	 * Returns the default location for a subfolder in the targetcache directory, based on another mapping key.<br>
	 * 
	 * @param key Subfolder of the target cache in the root directory that is used as a directory.
	 */
	protected IPath getDefaultCacheDirectoryForSubFolder(String key){
		
		IPath targetBaseCachePath = getManagedFilesCachePath();
		
		IPath cacheLocationSuffix = targetBaseCachePath.append(ManagedFilesMetadataFileHandler.getInstance().
			getOrCreateManagedFileCacheLocation("$default_managed_files", key));
		return cacheLocationSuffix;
	}
	
	/**
	 * Returns the managed files base directory in the cache.
	 * @return Location of the managed files directory.
	 */
	private IPath getManagedFilesCachePath(){
		IPath targetBaseCachePath = WorkBenchWorkspaceHelper.getProjectInWorkspaceResource( // Create Project.
			"managedFiles", null, new NullProgressMonitor()).getLocation();
		return targetBaseCachePath;
	}
	
	/**
	 * Copies the default managed files to the cache. Does nothing by default.
	 * 
	 * @throws IOException
	 */
	public void copyDefaultManagedFilesToCache() throws IOException{
	}
	
	/**
	 * Use this when overriding a method and a modification of the location or a part of it should be added to the cache. *
	 * 
	 * Enables tweaking base directories.<br> For example, when you need to isolate the workspace from registry files, a default base directory may
	 * be used, but you do not want to use the whole workspace as the base directory for the cache. <br>
	 * This value should be an absolute value and not a relative one. Relative values do not make sense.
	 * 
	 * For a default module, this method should not be overwritten.
	 * @return
	 */
	public String getBaseWorkspaceDirectory(){
		return getWorkspaceDirectory();
	}
	
	/**
	 * This should be used when taking directories into account, in order to initialize them for the manage files mechanism.
	 * @return
	 */
	public boolean isSupportingDirectories(){
		// Off by default; subclasses return true to have directories included.
		return false;
	}
	
	@Override
	public abstract void bindManagedFiles(IManagedFiles managedFiles);
	

	@Override
	public abstract void unbindManagedFiles(IManagedFiles managedFiles);

	@Override
	public abstract void activate();
	
	@Override
	public abstract void deactivate();
	
	/**
	 * Holds the currently bound service; bindManagedFiles and unbindManagedFiles in subclasses are
	 * expected to set and clear it.
	 */
	protected AtomicReference<IManagedFiles> _managedFiles = new AtomicReference<IManagedFiles>();
	
	/**
	 * Initiates the permanent caching of files and configurations in the cache. The managedFile interface is filled with the
	 * collection of files from the user.<br>
	 * <br>
	 * This can overriden by a subclass.
	 */
	protected void handleManagedFilesService(){
		// Read once into a local so a concurrent unbind between the null check and the call cannot
		// cause a NullPointerException.
		IManagedFiles managedFiles = _managedFiles.get();
		if (managedFiles != null){
			// With no bound service, this method does nothing.
			managedFiles.preCacheFiles(this);
		}
	}
}
