// Stand-in for the platform API type aquintos.utilities.string.AlphabeticalCharacterSequenceGenerator, written from its callers in this plug-in.
package aquintos.utilities.string;

/** Generates the sequences a, b, ..., z, aa, ab, ..., az, ba, ..., zz, aaa, ... */
public class AlphabeticalCharacterSequenceGenerator {
	private long _count;

	public AlphabeticalCharacterSequenceGenerator() {
	}

	public String getNextSequence() {
		StringBuilder sequence = new StringBuilder();
		long n = _count++;
		do {
			sequence.append((char) ('a' + n % 26));
			n = n / 26 - 1;
		} while (n >= 0);
		return sequence.reverse().toString();
	}
}
