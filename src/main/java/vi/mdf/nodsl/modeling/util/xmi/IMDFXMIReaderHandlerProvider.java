package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.mdf.bridge.IMDFModelBridge;

/**
 * Interface for a class that is able to provide an {@link IMDFXMIReaderHandler}
 * for a given {@link IMDFModelBridge}.
 */
public interface IMDFXMIReaderHandlerProvider
{
    /**
     * Creates an {@link IMDFXMIReaderHandler} for the given mdfModelBridge.
     * @param mdfModelBridge
     * @return the {@link IMDFXMIReaderHandler}
     */
    public IMDFXMIReaderHandler create(IMDFModelBridge<?, ?, ?> mdfModelBridge);
}
