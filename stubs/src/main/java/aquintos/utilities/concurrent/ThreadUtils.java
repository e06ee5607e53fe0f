// Stand-in for the platform API type aquintos.utilities.concurrent.ThreadUtils, written from its callers in this plug-in.
package aquintos.utilities.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtils {
	private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

	private ThreadUtils() {
	}

	/** Runs the callable in a new daemon thread. @return its future */
	public static <T> Future<T> executeInSeparateThread(Callable<T> callable) {
		FutureTask<T> task = new FutureTask<>(callable);
		Thread thread = new Thread(task, "ThreadUtils-" + THREAD_COUNT.incrementAndGet());
		thread.setDaemon(true);
		thread.start();
		return task;
	}
}
