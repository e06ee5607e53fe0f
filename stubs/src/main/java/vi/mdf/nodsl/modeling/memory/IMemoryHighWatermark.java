// Stand-in for the platform API type vi.mdf.nodsl.modeling.memory.IMemoryHighWatermark, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.memory;

public interface IMemoryHighWatermark {

	long getAlreadyReservedFreeMemory();

	boolean isBlockingResettingFreeMemoryFromSystem();

	boolean isStillValid();

	boolean isRegistered();

	void setRegistered();
}
