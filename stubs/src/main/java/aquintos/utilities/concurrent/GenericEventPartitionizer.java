// Stand-in for the platform API type aquintos.utilities.concurrent.GenericEventPartitionizer, written from its callers in this plug-in.
package aquintos.utilities.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects enqueued items into partitions and hands each partition, in order and one at a time, to an
 * {@link IPartionizedRunnable} in a worker thread. A partition is handed over when it holds the maximum number of
 * items, or when the maximum delay has passed since its first item (or, if the delay restarts on each item, since
 * its latest item). The worker thread ends when idle and is started again by the next item.
 */
public class GenericEventPartitionizer<T> {
	private static final Logger LOGGER = Logger.getLogger(GenericEventPartitionizer.class.getName());
	private static final long IDLE_MILLIS = 1000L;

	private final String _name;
	private final int _maxPartitionSize;
	private final long _maxDelayMillis;
	private final IPartionizedRunnable<T> _runnable;
	private final boolean _restartDelayOnEachItem;
	private final boolean _daemon;
	private final Object _lock = new Object();
	private List<T> _partition = new ArrayList<>();
	private long _delayStartMillis;
	private Thread _worker;

	public GenericEventPartitionizer(String name, int maxPartitionSize, int maxDelayMillis, IPartionizedRunnable<T> runnable,
		boolean restartDelayOnEachItem, boolean daemon) {
		_name = name;
		_maxPartitionSize = Math.max(1, maxPartitionSize);
		_maxDelayMillis = Math.max(0, maxDelayMillis);
		_runnable = runnable;
		_restartDelayOnEachItem = restartDelayOnEachItem;
		_daemon = daemon;
	}

	public void enqueueItem(T item) {
		synchronized (_lock) {
			if (_partition.isEmpty() || _restartDelayOnEachItem) {
				_delayStartMillis = System.currentTimeMillis();
			}
			_partition.add(item);
			if (_worker == null) {
				_worker = new Thread(this::work, "GenericEventPartitionizer-" + _name);
				_worker.setDaemon(_daemon);
				_worker.start();
			}
			_lock.notifyAll();
		}
	}

	private void work() {
		while (true) {
			List<T> partition = nextPartition();
			if (partition == null) {
				return;
			}
			try {
				_runnable.run(partition);
			} catch (RuntimeException e) {
				LOGGER.log(Level.SEVERE, "Partition handler of " + _name + " failed", e);
			}
		}
	}

	/** Waits for the next partition; null if idle (the worker then ends). */
	private List<T> nextPartition() {
		synchronized (_lock) {
			try {
				while (true) {
					if (_partition.isEmpty()) {
						_lock.wait(IDLE_MILLIS);
						if (_partition.isEmpty()) {
							_worker = null;
							return null;
						}
						continue;
					}
					long waited = System.currentTimeMillis() - _delayStartMillis;
					if (_partition.size() >= _maxPartitionSize || waited >= _maxDelayMillis) {
						break;
					}
					_lock.wait(_maxDelayMillis - waited);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				_worker = null;
				return null;
			}
			List<T> partition;
			if (_partition.size() > _maxPartitionSize) {
				partition = new ArrayList<>(_partition.subList(0, _maxPartitionSize));
				_partition = new ArrayList<>(_partition.subList(_maxPartitionSize, _partition.size()));
				_delayStartMillis = System.currentTimeMillis();
			} else {
				partition = _partition;
				_partition = new ArrayList<>();
			}
			return partition;
		}
	}
}
