// Stand-in for the platform API type aquintos.utilities.comparator.NaturalStringComparator, written from its callers in this plug-in.
package aquintos.utilities.comparator;

/** Natural order of strings: runs of digits compare by their numeric value ("a2" before "a10"). */
public class NaturalStringComparator {

	public NaturalStringComparator() {
	}

	/** Compares naturally, case-sensitive; null sorts first. */
	public int compareNaturalCaseSensitive(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			char c1 = s1.charAt(i1);
			char c2 = s2.charAt(i2);
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int end1 = digitsEnd(s1, i1);
				int end2 = digitsEnd(s2, i2);
				int result = compareNumbers(s1.substring(i1, end1), s2.substring(i2, end2));
				if (result != 0) {
					return result;
				}
				i1 = end1;
				i2 = end2;
			} else {
				if (c1 != c2) {
					return c1 - c2;
				}
				i1++;
				i2++;
			}
		}
		int result = (s1.length() - i1) - (s2.length() - i2);
		return result != 0 ? result : s1.compareTo(s2);
	}

	private static int digitsEnd(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end;
	}

	private static int compareNumbers(String digits1, String digits2) {
		String n1 = stripLeadingZeros(digits1);
		String n2 = stripLeadingZeros(digits2);
		if (n1.length() != n2.length()) {
			return n1.length() - n2.length();
		}
		int result = n1.compareTo(n2);
		return result != 0 ? result : digits1.length() - digits2.length();
	}

	private static String stripLeadingZeros(String digits) {
		int i = 0;
		while (i < digits.length() - 1 && digits.charAt(i) == '0') {
			i++;
		}
		return digits.substring(i);
	}
}
