// Stand-in for the platform API type aquintos.log.utility.WorkBenchWorkspaceHelper, written from its callers in this plug-in.
package aquintos.log.utility;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** Access to folders and projects of the Eclipse workspace. */
public final class WorkBenchWorkspaceHelper {
	private WorkBenchWorkspaceHelper() {
	}

	/**
	 * Returns the project of the given name, created (at the given location, or the default one if null)
	 * and opened if needed.
	 */
	public static IProject getProjectInWorkspaceResource(String projectName, IPath location, IProgressMonitor monitor) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);
		try {
			if (!project.exists()) {
				IProjectDescription description = workspace.newProjectDescription(projectName);
				description.setLocation(location);
				project.create(description, monitor);
			}
			if (!project.isOpen()) {
				project.open(monitor);
			}
		} catch (CoreException e) {
			throw new IllegalStateException("Could not create or open the workspace project " + projectName, e);
		}
		return project;
	}

	/** Returns the given folder below the workspace root folder, created if asked for. */
	public static File getWorkspaceFolderAsFile(String relativePath, boolean create) {
		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		File folder = relativePath == null || relativePath.isEmpty() ? root : new File(root, relativePath);
		if (create && !folder.isDirectory()) {
			folder.mkdirs();
		}
		return folder;
	}
}
