// Stand-in for the platform API type aquintos.utilities.concurrent.CallableAdapter, written from its callers in this plug-in.
package aquintos.utilities.concurrent;

/** An {@link ICallable} that is given an input before each call (in {@link #_input}). */
public abstract class CallableAdapter<T_Result, T_Input, T_CallException extends Exception>
	implements ICallable<T_Result, T_CallException> {
	protected T_Input _input;

	public void setInput(T_Input input) {
		_input = input;
	}
}
