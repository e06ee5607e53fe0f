// Stand-in for the platform API type aquintos.utilities.collections.Ref, written from its callers in this plug-in.
package aquintos.utilities.collections;

/** A mutable reference to a value (e.g. to return a value from a callback). */
public class Ref<T> {
	private T _value;

	public Ref() {
	}

	public Ref(T value) {
		_value = value;
	}

	public T getValue() {
		return _value;
	}

	public void setValue(T value) {
		_value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(_value);
	}
}
