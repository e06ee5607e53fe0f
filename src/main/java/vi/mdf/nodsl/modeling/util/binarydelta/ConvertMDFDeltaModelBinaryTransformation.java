/*
 * Ties a ConvertEnvironment to the inherited conversion transformation. The constructor is
 * private, so instances come only from the static build method.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

public class ConvertMDFDeltaModelBinaryTransformation extends MDFDeltaModelConvertBinaryTransformation {

	/**
	 * The constructor replaces this initial value with its argument.
	 */
	private ConvertEnvironment _convertEnvironment = new ConvertEnvironment();
	
	private ConvertMDFDeltaModelBinaryTransformation(ConvertEnvironment convertEnvironment) {
		_convertEnvironment = convertEnvironment;
		
	}
	
	@Override
	protected ConvertEnvironment getConvertEnvironment() {
		return _convertEnvironment;
	}
	
	public static ConvertMDFDeltaModelBinaryTransformation build (ConvertEnvironment convertEnvironmentParam) {
		
		ConvertEnvironment convertEnvironment = convertEnvironmentParam;
		// A null argument is replaced by a default environment, so getConvertEnvironment on a
		// built instance never returns null.
		if (convertEnvironment == null) {
			convertEnvironment = new ConvertEnvironment();
		} 
		
		return new ConvertMDFDeltaModelBinaryTransformation(convertEnvironment);
	}
	
}
