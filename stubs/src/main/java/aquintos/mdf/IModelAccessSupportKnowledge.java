// Stand-in for the platform API type aquintos.mdf.IModelAccessSupportKnowledge, written from its callers in this plug-in.
package aquintos.mdf;

/** What the data store behind an {@link IMDFModelAccess} supports. */
public interface IModelAccessSupportKnowledge {

	boolean hasLockSupport();

	boolean hasRevisionSupport();

	boolean hasBranchSupport();

	boolean isDynamicLoadActivated();

	boolean isPartialModelSupportActivated();
}
