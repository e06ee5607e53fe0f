/*
 * Tests a look-ahead memory watermark that reserves room for a block of upcoming rows with the
 * system memory manager, charging row size times block size on the first step of each block. Free
 * memory can be fixed by blocking recalculation; an allocation that does not fit then makes the
 * step throw. The second test checks registration, recalculation against still-reserved rows,
 * allocation checks and listener notification.
 */
package vi.mdf.nodsl.modeling.util.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import vi.mdf.nodsl.modeling.memory.IMemoryHighWatermark;
import vi.mdf.nodsl.modeling.memory.ResultSetOutOfMemoryException;

/** Look-ahead memory watermark over the system memory manager. */
@ExtendWith(HostExtension.class)
class MemoryHighWatermarkTest {
	/**
	 * Shared singleton; each test resets recalculation blocking in finally.
	 */
	private final ISystemMemoryManager _manager = SystemMemoryManager.getInstance();

	private static void steps(LookAheadMemoryHighWatermark watermark, int count) {
		for (int i = 0; i < count; i++) {
			watermark.iterationStep();
		}
	}

	@Test
	void outOfMemoryWhenTheNextRowsDoNotFit() {
		// Blocked so the free memory set below is not replaced by a recalculated value.
		_manager.setBlockRecalculatingFreeMemory(true);
		// 10 bytes per row.
		LookAheadMemoryHighWatermark watermark = LookAheadMemoryHighWatermark.getAutoClosable(10);
		try (watermark) {
			_manager.setFreeMemory(1000);
			steps(watermark, 50); // the first step reserves 50 rows of 10 bytes
			assertEquals(500, _manager.getFreeMemory());
			// The 51st step reserves the next 50 rows: 500 − 500 = 0.
			steps(watermark, 50);
			assertEquals(0, _manager.getFreeMemory());
			// The next block of 500 bytes no longer fits into 0.
			assertThrows(ResultSetOutOfMemoryException.class, watermark::iterationStep);
		} finally {
			_manager.setBlockRecalculatingFreeMemory(false);
		}
	}

	@Test
	void managerRecalculatesFreeMemoryAndNotifiesListeners() {
		List<Long> notified = new ArrayList<>();
		IMemoryAllocationListener listener = (IMemoryHighWatermark memoryHighWatermark, long size) -> notified.add(size);
		_manager.addListener(listener);
		LookAheadMemoryHighWatermark watermark = LookAheadMemoryHighWatermark.getAutoClosable(10);
		try (watermark) {
			// Creating the watermark registers it with the manager.
			assertTrue(watermark.isRegistered());
			assertTrue(_manager.getMemoryHighwatermarkClients().contains(watermark));
			steps(watermark, 10);
			// 10 of the 50 reserved rows are used: 400 bytes stay reserved when the free memory is recalculated
			_manager.calculateFreeMemory(10_000);
			assertEquals(9_600, _manager.getFreeMemory());

			// 9,000 fits into 9,600 and is deducted, leaving 600.
			assertTrue(_manager.isAllocationOK(9_000));
			_manager.setBlockRecalculatingFreeMemory(true);
			// With recalculation blocked, 1,000 exceeds the remaining 600 and is refused without
			// being deducted.
			assertFalse(_manager.isAllocationOK(1_000));
			assertEquals(600, _manager.getFreeMemory());
			// The 500 is the watermark's first reservation of 50 rows of 10 bytes.
			assertEquals(List.of(500L), notified); // only allocations of a watermark are notified
		} finally {
			_manager.setBlockRecalculatingFreeMemory(false);
			_manager.removeListener(listener);
		}
		// Closing the watermark deregisters it.
		assertFalse(_manager.getMemoryHighwatermarkClients().contains(watermark));
	}
}
