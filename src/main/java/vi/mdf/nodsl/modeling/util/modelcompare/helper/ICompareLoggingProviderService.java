package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

/**
 * Interface Service to find the logging implementation of intermediate results from the compare calculation
 */
@Keep
@KeepPublicProtectedClassMembers
public interface ICompareLoggingProviderService {

	/**
	 * Services are registered and looked up under this interface's fully qualified class name.
	 */
	final public static String SERVICE_NAME = ICompareLoggingProviderService.class.getName();

	public ICompareLoggingProvider getCompareLoggingProvider();
}
