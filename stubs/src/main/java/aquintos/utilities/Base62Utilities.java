// Stand-in for the platform API type aquintos.utilities.Base62Utilities, written from its callers in this plug-in.
package aquintos.utilities;

/** Base 62 texts (digits 0-9, A-Z, a-z) of non-negative numbers. */
public final class Base62Utilities {
	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private Base62Utilities() {
	}

	public static String toBase62(long value) {
		if (value < 0) {
			throw new IllegalArgumentException("negative value: " + value);
		}
		if (value == 0) {
			return "0";
		}
		StringBuilder text = new StringBuilder();
		long rest = value;
		while (rest > 0) {
			text.append(DIGITS.charAt((int) (rest % 62)));
			rest /= 62;
		}
		return text.reverse().toString();
	}

	/** @throws NumberFormatException if the text is no base 62 number or too large for a long */
	public static long parseBase62(String text) {
		if (text == null || text.isEmpty()) {
			throw new NumberFormatException("empty base 62 text");
		}
		long value = 0;
		for (int i = 0; i < text.length(); i++) {
			int digit = DIGITS.indexOf(text.charAt(i));
			if (digit < 0) {
				throw new NumberFormatException("no base 62 text: " + text);
			}
			if (value > (Long.MAX_VALUE - digit) / 62) {
				throw new NumberFormatException("base 62 text too large: " + text);
			}
			value = value * 62 + digit;
		}
		return value;
	}
}
