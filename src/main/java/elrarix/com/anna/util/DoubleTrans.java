/*
 * Formats a double with no trailing ".0" for whole numbers and at most two decimals otherwise. For
 * example, 3.0 becomes "3" and 2.456 becomes "2.46".
 */
package elrarix.com.anna.util;

import java.text.DecimalFormat;

public class DoubleTrans {
	public static String trans(double d) {
		String result = "";
		if (d % 1.0 == 0) {
			// The long cast drops the fraction, which is zero on this branch, so the output has no
			// decimal point.
			result = String.valueOf((long) d);
		} else {
			DecimalFormat df = new DecimalFormat("#.##");
			result = df.format(d);
		}
		return result;
	}

}
