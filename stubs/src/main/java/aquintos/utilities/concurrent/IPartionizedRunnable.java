// Stand-in for the platform API type aquintos.utilities.concurrent.IPartionizedRunnable, written from its callers in this plug-in.
package aquintos.utilities.concurrent;

import java.util.List;

/** Handles the items a {@link GenericEventPartitionizer} collected, one partition at a time. */
public interface IPartionizedRunnable<T> {
	void run(List<T> partition);
}
