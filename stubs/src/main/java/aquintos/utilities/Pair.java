// Stand-in for the platform API type aquintos.utilities.Pair, written from its callers in this plug-in.
package aquintos.utilities;

import java.util.Objects;

/** A mutable pair of two values, with value equality. */
public class Pair<T0, T1> {
	private T0 _value1;
	private T1 _value2;

	public Pair(T0 value1, T1 value2) {
		_value1 = value1;
		_value2 = value2;
	}

	public T0 getValue1() {
		return _value1;
	}

	public void setValue1(T0 value1) {
		_value1 = value1;
	}

	public T1 getValue2() {
		return _value2;
	}

	public void setValue2(T1 value2) {
		_value2 = value2;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.deepEquals(_value1, other._value1) && Objects.deepEquals(_value2, other._value2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_value1, _value2);
	}

	@Override
	public String toString() {
		return "(" + _value1 + ", " + _value2 + ")";
	}
}
