package vi.mdf.nodsl.modeling.util.memory;

import vi.mdf.nodsl.modeling.memory.ResultSetOutOfMemoryException;

/**
 * This class should be used iterating over the content of a list of classes and calculates the
 * peak of the consumed memory. In case of insufficient memory an OutOfMemory exception is thrown,
 * before the overall application runs into memory problems.
 */
public class LookAheadMemoryHighWatermark extends AbstractMemoryHighWatermark
{
	// Number of runs where no memory is needed, because it is still determined as needed memory from the last run.
	public static int DEFAULT_LOOK_AHEAD_ITERATIONS = 50;
	/**
	 * Ranges from 0 to DEFAULT_LOOK_AHEAD_ITERATIONS. It counts the rows already consumed from the
	 * current reservation.
	 */
	private int _resultSetCount = 0;
	private long _lookAheadSize;
	
	protected LookAheadMemoryHighWatermark(long rowMemorySize)
	{
		// The iteration count is read once here. With 2000 bytes per row and 50 iterations, each
		// check reserves 100000 bytes. Later changes to the static value affect the counting but
		// not this size.
		this._lookAheadSize = rowMemorySize * DEFAULT_LOOK_AHEAD_ITERATIONS;
	}

	/** 
	 * Handle out of memory error. A specific exception is thrown.
	 */
	@Override
	protected void handleOutOfMemory()
	{
		// Because this throws, iterationStep does not increment the counter. The next call checks
		// again instead of consuming an unreserved block.
		throw new ResultSetOutOfMemoryException("Not enough free memory to iterate over result set.");
	}
	
	/**
	 *  This method is called before any iteration continues and checks whether enough memory is left.
	 *  Checking is done in pre-steps to ensure that OutOfMemory exception happens before the overall
	 *  application has any memory issues. 
	 */
	public void iterationStep()
	{
		// Wraps after a full block, so checks happen on steps 1, 51, 101, and so on.
		if(_resultSetCount>=DEFAULT_LOOK_AHEAD_ITERATIONS)
			_resultSetCount=0;
		
		// Only the first step of a block reserves memory, and it reserves enough for the whole
		// block.
		if(_resultSetCount==0)
			super.checkArtifactSizeAgainstWatermark(_lookAheadSize);	
		
		_resultSetCount++;
	}

	public long getLookAheadSize()
	{
		return _lookAheadSize;
	}

	@Override
	public long getAlreadyReservedFreeMemory()
	{
		long currentlyAllocated = getCurrentlyAllocated();
		// Float division keeps the fraction. With 100000 allocated and 20 rows consumed, 40000 is
		// in use and 60000 is still reserved. After all 50 rows nothing remains reserved.
		long alreadyInUse = (long) ((_resultSetCount / (float) DEFAULT_LOOK_AHEAD_ITERATIONS) * currentlyAllocated);
		long value = currentlyAllocated - alreadyInUse;
		return value;
	}
	
	/**
	 * The instance is already registered. isStillValid is always true, so only close() removes it
	 * from the manager, which makes try-with-resources the intended use.
	 */
	public static LookAheadMemoryHighWatermark getAutoClosable(long rowMemorySize)
	{
		LookAheadMemoryHighWatermark retVal = new LookAheadMemoryHighWatermark(rowMemorySize);
		return retVal;
	}

	@Override
	public boolean isStillValid()
	{
		return true;
	}
}
