/*
 * Computes a used-quota percentage and formats it as a whole number.
 */
package tr.com.galvevo.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class QuotaUtility {

	public static double getPercentage(long totalQuota, long inputQuota) {
		// For example, 250 of 1000 gives 25.0; a zero total gives Infinity, or NaN when the input
		// is also zero.
		double percent = (inputQuota + 0.0) / totalQuota * 100.0;
		return percent;
	}

	public static String formatPercent(double percent) {
		NumberFormat df = DecimalFormat.getInstance();
		df.setMaximumFractionDigits(0);
		df.setMinimumFractionDigits(0);
		return df.format(percent);
	}
}
