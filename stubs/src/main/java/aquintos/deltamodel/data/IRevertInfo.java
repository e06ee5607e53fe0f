// Stand-in for the platform API type aquintos.deltamodel.data.IRevertInfo, written from its callers in this plug-in.
package aquintos.deltamodel.data;

/** What a revert (replay) of a binary delta model needs. */
public interface IRevertInfo {

	IBinaryModelWrapper getBinaryModelWrapper();

	boolean isOverwriteContextAttributes();

	/** Information on an object taking part in a revert. */
	class ObjectInfo {
	}
}
