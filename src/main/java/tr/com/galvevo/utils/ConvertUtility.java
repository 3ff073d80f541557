/*
 * Turns raw numbers into short phrases built from the Context's string resources. A byte count
 * becomes a size with one unit, and an elapsed time in milliseconds becomes a count of one time
 * unit. getDateDifferenceString passes each chosen count and unit word to getStringForLang, which
 * decides the word order.
 */
package tr.com.galvevo.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Locale;

import tr.com.galvevo.androidcore.R;

public class ConvertUtility {
	public static final int secondsInMinute = 60;
	public static final int secondsInHour = secondsInMinute * 60;
	public static final int secondsInDay = secondsInHour * 24;
	public static final int secondsInWeek = secondsInDay * 7;
	public static final int secondsInMonth = 2629744;
	public static final int secondsInYear = 31556926;

	/**
	 * Binary units: each step up is a factor of 1024.
	 */
	public static final double bytesInKb = 1024;
	public static final double bytesInMb = 1024 * bytesInKb;
	public static final double bytesInGb = 1024 * bytesInMb;

	public static String getFileSizeString(long byteSize, Context context) {
		DecimalFormat df = new DecimalFormat("#.##");

		// Picks the largest unit whose whole-number quotient is at least 1 and prints up to two
		// decimals. For example, 1536 bytes gives 1536/1024 = 1.5, so "1.5" plus the kb string,
		// while 500 bytes stays "500" plus the byt string with no decimals.
		return ((int) (byteSize / bytesInGb)) > 0 ? df.format(byteSize / bytesInGb) + " " + context.getResources().getString(R.string.gb) : ((int) (byteSize / bytesInMb)) > 0 ? df.format(byteSize / bytesInMb)
				+ " " + context.getResources().getString(R.string.mb) : ((int) (byteSize / bytesInKb)) > 0 ? df.format(byteSize / bytesInKb) + " " + context.getResources().getString(R.string.kb) : byteSize + " " + context.getResources().getString(R.string.byt);
	}

	public static String getStringForLang(long date, String dateType, Context context) {
		// getDisplayLanguage() is rendered in the default locale, so this matches only when that
		// locale's language is English; then the changed word comes first, otherwise last.
		if (Locale.getDefault().getDisplayLanguage().equals("English")) {
			return context.getString(R.string.changed) + " " + date + " " + dateType;
		} else {
			return date + " " + dateType + " " + context.getString(R.string.changed);
		}
	}

	public static String getDateDifferenceString(long diffInMiliseconds, Context context) {
		// Integer division drops the remainder, so 1999 ms counts as 1 second.
		long diffInSec = diffInMiliseconds / 1000;

		// Tests units from year down to minute and uses the first whose quotient exceeds 0, with
		// the singular word when the quotient is exactly 1. For example, 90,000,000 ms is 90,000
		// s, which is under a month and under a week but gives 90,000/86,400 = 1 day, so the
		// day_ago word with 1. A negative difference passes no unit test and ends in the seconds
		// branch, clamped to 0.
		return (diffInSec / secondsInYear) > 0 ? (diffInSec / secondsInYear) == 1 ? getStringForLang(diffInSec / secondsInYear, context.getResources().getString(R.string.year_ago), context) : getStringForLang(diffInSec / secondsInYear, context.getResources().getString(R.string.years_ago), context)
				: (diffInSec / secondsInMonth) > 0 ? (diffInSec / secondsInMonth) == 1 ? getStringForLang(diffInSec / secondsInMonth, context.getResources().getString(R.string.month_ago), context) : getStringForLang(diffInSec / secondsInMonth, context.getResources().getString(R.string.months_ago), context)
						: (diffInSec / secondsInWeek) > 0 ? (diffInSec / secondsInWeek) == 1 ? getStringForLang(diffInSec / secondsInWeek, context.getResources().getString(R.string.week_ago), context) : getStringForLang(diffInSec / secondsInWeek, context.getResources().getString(R.string.weeks_ago), context)
								: (diffInSec / secondsInDay) > 0 ? (diffInSec / secondsInDay) == 1 ? getStringForLang(diffInSec / secondsInDay, context.getResources().getString(R.string.day_ago), context) : getStringForLang(diffInSec / secondsInDay, context.getResources().getString(R.string.days_ago), context)
										: (diffInSec / secondsInHour) > 0 ? (diffInSec / secondsInHour) == 1 ? getStringForLang(diffInSec / secondsInHour, context.getResources().getString(R.string.hour_ago), context) : getStringForLang(diffInSec / secondsInHour, context.getResources().getString(R.string.hours_ago), context)
												: (diffInSec / secondsInMinute) > 0 ? ((diffInSec / secondsInMinute) == 1 ? getStringForLang(diffInSec / secondsInMinute, context.getResources().getString(R.string.minute_ago), context) : getStringForLang(diffInSec / secondsInMinute, context.getResources().getString(R.string.minutes_ago), context)) : diffInSec == 1 ? getStringForLang(diffInSec, context.getResources().getString(R.string.second_ago), context) : getStringForLang(diffInSec < 0 ? 0 : diffInSec, context.getResources().getString(R.string.seconds_ago), context);
	}
}
