/*
 * Base for memory clients that register with the shared system memory manager when constructed and
 * ask it, through checkArtifactSizeAgainstWatermark, whether a size fits. A refusal is passed to
 * the subclass's handleOutOfMemory. close deregisters the client, so try-with-resources releases
 * it.
 */
package vi.mdf.nodsl.modeling.util.memory;

import vi.mdf.nodsl.modeling.memory.IMemoryHighWatermark;

public abstract class AbstractMemoryHighWatermark implements IMemoryHighWatermark, AutoCloseable
{
	protected ISystemMemoryManager _systemMemory;
	private long _currentlyAllocated=0;
	private boolean _isRegistered = false;

	protected AbstractMemoryHighWatermark()
	{
		_systemMemory = SystemMemoryManager.getInstance();
		// Registration runs before any subclass constructor body, so subclass fields read during
		// the manager's recalculation still hold their defaults.
		_systemMemory.register(this);
	}
	
	public void checkArtifactSizeAgainstWatermark(long artifactSize)
	{
		// Reset first, so if handleOutOfMemory throws, getCurrentlyAllocated reports 0 rather than
		// the previous size.
		_currentlyAllocated=0;
		if(!_systemMemory.isAllocationOK(this, artifactSize))
			handleOutOfMemory();
		_currentlyAllocated=artifactSize;
	}
	
	protected abstract void handleOutOfMemory();

	@Override
	public long getAlreadyReservedFreeMemory()
	{
		return 0;
	}

	public long getCurrentlyAllocated()
	{
		return _currentlyAllocated;
	}

	@Override
	public boolean isBlockingResettingFreeMemoryFromSystem()
	{
		return false;
	}

	@Override
	public void close()
	{
		_systemMemory.deregister(this);
	}

	@Override
	public boolean isStillValid()
	{
		return true;
	}

	@Override
	public boolean isRegistered()
	{
		return _isRegistered;
	}

	@Override
	public void setRegistered()
	{
		_isRegistered = true;
	}
}
