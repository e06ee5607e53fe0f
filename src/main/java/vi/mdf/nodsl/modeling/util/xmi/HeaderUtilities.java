/*
 * Creates a notice that is the current time in milliseconds encoded as base 62, and checks such a
 * notice. A missing notice, or one more than a day ahead of the current time, logs a fixed message
 * and ends the JVM with status -5.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.log.Log;
import aquintos.utilities.Base62Utilities;

public class HeaderUtilities {
	public static final String createNotice() {
		return Base62Utilities.toBase62(System.currentTimeMillis());
	}
	
	public static final void checkNotice(String notice) {
		// A null notice becomes Long.MAX_VALUE, so it always fails the check below.
		long timeMillis = notice == null? Long.MAX_VALUE : Base62Utilities.parseBase62(notice);
		// 1000*60*60*24 is 86,400,000 ms, one day. This fits in an int, so the multiplication
		// cannot overflow before it is added to the long.
		long timeMillisNow = System.currentTimeMillis() + (1000 * 60 * 60 * 24);
		
		if (timeMillis > timeMillisNow) {
			Log.printInfoText(new StringBuilder(new String(new char[]{'E','r','r','o','r','-','C','o','d','e',' '})).append(new String(new char[]{'5','7','7'})).toString());
			System.exit(-5);
		}
	}
}
