/*
 * Callback given the requesting watermark and the requested size of a memory check before it is
 * decided.
 */
package vi.mdf.nodsl.modeling.util.memory;

import vi.mdf.nodsl.modeling.memory.IMemoryHighWatermark;

public interface IMemoryAllocationListener
{
	
	public void notifyAllocation(IMemoryHighWatermark memoryHighWatermark, long artifactSize);
	
}
