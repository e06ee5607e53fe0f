// Stand-in for the platform API type aquintos.utilities.collections.Triple, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.Objects;

/** A mutable triple of three values, with value equality. */
public class Triple<T0, T1, T2> {
	private T0 _value1;
	private T1 _value2;
	private T2 _value3;

	public Triple(T0 value1, T1 value2, T2 value3) {
		_value1 = value1;
		_value2 = value2;
		_value3 = value3;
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

	public T2 getValue3() {
		return _value3;
	}

	public void setValue3(T2 value3) {
		_value3 = value3;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Triple)) {
			return false;
		}
		Triple<?, ?, ?> other = (Triple<?, ?, ?>) obj;
		return Objects.deepEquals(_value1, other._value1) && Objects.deepEquals(_value2, other._value2)
			&& Objects.deepEquals(_value3, other._value3);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_value1, _value2, _value3);
	}

	@Override
	public String toString() {
		return "(" + _value1 + ", " + _value2 + ", " + _value3 + ")";
	}
}
