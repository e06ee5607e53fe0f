// Stand-in for the platform API type aquintos.utilities.concurrent.ICallable, written from its callers in this plug-in.
package aquintos.utilities.concurrent;

/** A callable whose checked exception type is a type parameter. */
@FunctionalInterface
public interface ICallable<T_Result, T_CallException extends Exception> {
	T_Result call() throws T_CallException;
}
