// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.autolock.IAutoLockable, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal.autolock;

public interface IAutoLockable {

	void addMissingCheckOutState();
}
