// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.serialization.DefaultSerializedModelInfoChecker, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal.serialization;

public class DefaultSerializedModelInfoChecker {
}
