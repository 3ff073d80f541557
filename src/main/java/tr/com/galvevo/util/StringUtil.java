/*
 * Text helpers; capitalize changes only the first character, so "ankara" becomes "Ankara" and "a"
 * becomes "A".
 */
package tr.com.galvevo.util;

public class StringUtil {

	/**
	 * The text with its first letter in upper case; null and empty text are returned as they are.
	 */
	public static String capitalize(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
