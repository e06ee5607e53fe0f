/*
 * Contract for a shared free-memory budget. Clients register, allocation requests are checked and
 * deducted against the budget, the budget can be recomputed from a system figure less client
 * reservations, and listeners are told about requests.
 */
package vi.mdf.nodsl.modeling.util.memory;

import java.util.Collection;

import vi.mdf.nodsl.modeling.memory.IMemoryHighWatermark;

public interface ISystemMemoryManager
{	
	public boolean isAllocationOK(long artifactSize);
	
	public boolean isAllocationOK(IMemoryHighWatermark memoryHighWatermark, long artifactSize);
	
	public void register(IMemoryHighWatermark memoryHighWatermark);
	
	public void deregister(IMemoryHighWatermark memoryHighWatermark);

	public void setFreeMemory(long freeMemory);

	public long getFreeMemory();

	public Collection<IMemoryHighWatermark> getMemoryHighwatermarkClients();

	public void calculateFreeMemory(long systemNewFreeMemory);

	public void calculateFreeMemory();

	public void setBlockRecalculatingFreeMemory(boolean isBlockRecalculatingFreeMemory);
	
	public void addListener(IMemoryAllocationListener memoryListener);
	
	public void removeListener(IMemoryAllocationListener memoryListener);
}
