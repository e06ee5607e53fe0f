/*
 * Keeps one process-wide free-memory budget in bytes that callers draw down through
 * isAllocationOK. The budget is JVM heap headroom less a safety buffer and less what registered
 * watermark clients report as already reserved. It is recomputed on register, on deregister and
 * whenever a request would drive it negative. Listeners in a static list hear of each check made
 * for a named watermark. Most public methods synchronize on the single instance returned by
 * getInstance.
 */
package vi.mdf.nodsl.modeling.util.memory;

import aquintos.log.Log;
import aquintos.utilities.status.ResultStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import vi.mdf.nodsl.modeling.memory.IMemoryHighWatermark;
import vi.status.nodsl.base.IResultStatus;

public class SystemMemoryManager implements ISystemMemoryManager
{
	// abs Number of Bytes, where the low Memory Warning should be issued
	private static final String LOW_MEMORY_WARNING_LEVEL_ABS = "lowMemoryWarningLevelAbs";
	/**
	 * Remaining budget in bytes; isAllocationOK deducts from it, and recalculation replaces it
	 * wholesale.
	 */
	private long _freeMemory;
	/**
	 * Volatile, so the unlocked first null check in getInstance sees a fully built instance.
	 */
	private static volatile ISystemMemoryManager _instance = null;
	/**
	 * Clients whose reported reservations are subtracted on each recalculation; as a HashSet it
	 * keeps one entry per equal client.
	 */
	private Set<IMemoryHighWatermark> _memoryHighwatermarkClients = new HashSet<>();
	/**
	 * When true, recalculation still prunes and visits clients but leaves _freeMemory unchanged.
	 */
	private boolean _isBlockRecalculatingFreeMemory = false;
	/**
	 * Safety margin in bytes kept out of the budget; replaced by the lowMemoryWarningLevelAbs
	 * system property when that parses as a long.
	 */
	public static long DEFAULT_MEMORY_BUFFER = 10000000;
	private final long _runtimeMaxMemory;
	public static Collection<IMemoryAllocationListener> _memoryAllocationListener = new ArrayList<>();
		
	private SystemMemoryManager()
	{
	    _runtimeMaxMemory = Runtime.getRuntime().maxMemory();
	    
	    // Read before the first calculation so a configured buffer already applies to the initial
	    // budget.
	    readLowMemoryWarningLevelAbsFromSystemProperty();
	    calculateFreeMemory();
	}
	
	public static ISystemMemoryManager getInstance() 
	{
		// The outer check skips the lock once the instance exists; the inner one stops two threads
		// that both saw null from building two managers.
		if(_instance == null)
			synchronized (SystemMemoryManager.class)
			{
				if(_instance == null)
					_instance = new SystemMemoryManager();
			}
		
		return _instance;
    }

	@Override
	public synchronized boolean isAllocationOK(long artifactSize)
	{
		// Passing null skips listener notification.
		return isAllocationOK(null, artifactSize);
	}
	
	@Override
	public synchronized boolean isAllocationOK(IMemoryHighWatermark memoryHighWatermark, long artifactSize)
	{
		// Listeners hear of the request before its outcome, including requests that are then
		// refused.
		if(memoryHighWatermark != null && _memoryAllocationListener.size() > 0)
			notifyListener(memoryHighWatermark, artifactSize);
		
		// Example: budget 50 MB and request 80 MB gives -30 MB, so the budget is rebuilt from the
		// runtime and the request retried once; if it is still negative, the budget stays as
		// recalculated, a trace is logged and false is returned.
		long newFreeMemory = _freeMemory - artifactSize;
		if(newFreeMemory < 0)
		{
			calculateFreeMemory();
			newFreeMemory = _freeMemory - artifactSize;
			if(newFreeMemory < 0)
			{
				traceFreeMemoryCalculation();
				return false;
			}
		}
		_freeMemory = newFreeMemory;
		return true;
	}
	
	private synchronized void notifyListener(IMemoryHighWatermark memoryHighWatermark, long artifactSize)
	{
		// Listeners run while this instance's lock is held.
		for (IMemoryAllocationListener memoryAllocationListener : _memoryAllocationListener)
			memoryAllocationListener.notifyAllocation(memoryHighWatermark, artifactSize);
	}

	@Override
	public void calculateFreeMemory()
	{
		Runtime runtime = Runtime.getRuntime();
		// Headroom is max heap minus allocated heap plus the unused part of allocated heap; for
		// example, max 1000 MB, total 400 MB and free 100 MB give 700 MB, then the buffer
		// (10,000,000 bytes by default) is taken off.
		long systemNewFreeMemory = _runtimeMaxMemory - runtime.totalMemory() + runtime.freeMemory();
		systemNewFreeMemory -= DEFAULT_MEMORY_BUFFER;
		calculateFreeMemory(systemNewFreeMemory);
	}

	@Override
	public synchronized void calculateFreeMemory(long systemNewFreeMemory)
	{
		// Invalid clients are dropped first, so their reservations are not subtracted.
		checkObsoleteClients();
		long accumulatedClientSizeAlreadyReserved = 0;
		for (IMemoryHighWatermark memoryHighWatermark : _memoryHighwatermarkClients)
		{
			// One blocking client aborts the whole recalculation and leaves _freeMemory at its old
			// value.
			if(memoryHighWatermark.isBlockingResettingFreeMemoryFromSystem())
				return;
			// Example: a system figure of 600 MB and two clients reserving 100 MB and 50 MB yield
			// 450 MB.
			accumulatedClientSizeAlreadyReserved = accumulatedClientSizeAlreadyReserved + memoryHighWatermark.getAlreadyReservedFreeMemory();
		}
		
		long newFreeMemory = systemNewFreeMemory - accumulatedClientSizeAlreadyReserved;
		// Checked only after the clients are visited, so obsolete clients are still pruned while
		// recalculation is blocked.
		if(_isBlockRecalculatingFreeMemory)
			return;
		setFreeMemory(newFreeMemory);
	}

	private void traceFreeMemoryCalculation()
	{
		Runtime runtime = Runtime.getRuntime();
		// Same formula as calculateFreeMemory, computed here only for the log; the budget is not
		// changed.
		long systemNewFreeMemory = _runtimeMaxMemory - runtime.totalMemory() + runtime.freeMemory();
		systemNewFreeMemory -= DEFAULT_MEMORY_BUFFER;
		Log.printInfoText("SystemMemoryManager FreeMemoryCalculation:", new Object[0]);
		Log.printInfoText("   current free memory: {0}", new Object[] { systemNewFreeMemory });
		Log.printInfoText("   already reserved memory:", new Object[0]);
		
		for(IMemoryHighWatermark memoryHighWatermark : _memoryHighwatermarkClients)
		{
			Log.printInfoText("      {0}: {1}", new Object[] { memoryHighWatermark.getClass().getSimpleName(),  memoryHighWatermark.getAlreadyReservedFreeMemory() });
		}
	}

	private synchronized void checkObsoleteClients()
	{
		// Collected first and removed afterwards, because removing from a HashSet while iterating
		// it throws ConcurrentModificationException.
		Collection<IMemoryHighWatermark> toRemove = new ArrayList<>();
		for(IMemoryHighWatermark memoryHighWatermark: _memoryHighwatermarkClients)
		{
			// Clients not yet marked registered are kept even when invalid.
			if(memoryHighWatermark.isRegistered() && !memoryHighWatermark.isStillValid())
				toRemove.add(memoryHighWatermark);
		}
		_memoryHighwatermarkClients.removeAll(toRemove);
	}

	@Override
	public synchronized void deregister(IMemoryHighWatermark memoryHighWatermark)
	{
		_memoryHighwatermarkClients.remove(memoryHighWatermark);
		// Recalculating after removal returns the client's reservation to the budget.
		calculateFreeMemory();
	}

	@Override
	public synchronized void register(IMemoryHighWatermark memoryHighWatermark)
	{
		_memoryHighwatermarkClients.add(memoryHighWatermark);
		calculateFreeMemory();
		// Marked registered only after the recalculation, so the pruning step inside it never
		// drops this new client.
		memoryHighWatermark.setRegistered();
	}
	
	@Override
	public synchronized long getFreeMemory()
	{
		return _freeMemory;
	}

	@Override
	public synchronized void setFreeMemory(long freeMemory)
	{
		this._freeMemory = freeMemory;
	}

	@Override
	public Collection<IMemoryHighWatermark> getMemoryHighwatermarkClients()
	{
		// Returns the live set, not a copy.
		return _memoryHighwatermarkClients;
	}

	@Override
	public void setBlockRecalculatingFreeMemory(boolean isBlockRecalculatingFreeMemory)
	{
		this._isBlockRecalculatingFreeMemory = isBlockRecalculatingFreeMemory;		
	}

	@Override
	public synchronized void addListener(IMemoryAllocationListener memoryListener)
	{
		_memoryAllocationListener.add(memoryListener);
	}

	@Override
	public synchronized void removeListener(IMemoryAllocationListener memoryListener)
	{
		_memoryAllocationListener.remove(memoryListener);
	}
	
	public static IResultStatus<Long> getLowMemoryWarningLevelAbs()
	{
		String lowMemoryWarningLevelAbs = System.getProperty(LOW_MEMORY_WARNING_LEVEL_ABS);

		if (lowMemoryWarningLevelAbs == null)
			return ResultStatus.createError();

		try
		{
			// Non-numeric text makes Long.valueOf throw NumberFormatException, which is logged and
			// turned into an error status below.
			long lowMemoryAbs = Long.valueOf(lowMemoryWarningLevelAbs);

			Log.printInfoText("Setting absolute low memory level to " + lowMemoryAbs + " Bytes (" + getMB(lowMemoryAbs) + "MB)", new Object[0]);
			return ResultStatus.createOK(lowMemoryAbs);
		}
		catch (NumberFormatException nfe)
		{
			Log.logException("Couldn't read parameter " + LOW_MEMORY_WARNING_LEVEL_ABS, nfe, new Object[0]);
		}

		return ResultStatus.createError();
	}

	public static String getMB(long bytes)
	{
		// The long division runs before the conversion to double, so 1,572,864 bytes gives "1.0".
		return Double.toString(bytes / (1024 * 1024));
	}

	private void readLowMemoryWarningLevelAbsFromSystemProperty()
	{
		IResultStatus<Long> status = getLowMemoryWarningLevelAbs();
		// On an error status the current buffer stays.
		if(status.isOK())
			DEFAULT_MEMORY_BUFFER = status.getResult();
	}

}
