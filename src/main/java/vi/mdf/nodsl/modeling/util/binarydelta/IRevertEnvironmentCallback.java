/*
 * Single-method hook that receives a MDFDeltaModelBinaryTransformation.RevertEnvironment.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

public interface IRevertEnvironmentCallback {
	void callback(MDFDeltaModelBinaryTransformation.RevertEnvironment revertEnvironment);
}
