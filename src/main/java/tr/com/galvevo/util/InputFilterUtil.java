/*
 * Provides one shared pair of EditText input filters for file names. The first caps the length at
 * Config.MAX_FOLDER_NAME_LENGH. The second strips any character in ILLEGAL_CHARACTERS from what
 * the user types. Callers get the array through INSTANCE.getInputFilterForFileName().
 */
package tr.com.galvevo.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import tr.com.galvevo.enums.Config;

public class InputFilterUtil {

	private static final char[] ILLEGAL_CHARACTERS = { '/', '\n', '\r', '\t',
			'\0', '\f', '`', '&', '?', '*', '\\', '<', '>', '|', '\"', ':' };

	private boolean isCharValid(char c) {
		boolean isValid = false;
		for (char invalidChar : ILLEGAL_CHARACTERS) {
			if (c == invalidChar) {
				return isValid;
			}
		}
		isValid = true;
		return isValid;
	}

	private InputFilter[] fileNameInputFilter = new InputFilter[] {
			new InputFilter.LengthFilter(Config.MAX_FOLDER_NAME_LENGH
					.getIntValue()), new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {

					if (source instanceof SpannableStringBuilder) {
						SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
						// Deletes in place from the end backwards, so removing a character never
						// shifts the indexes still to be checked.
						for (int i = end - 1; i >= start; i--) {
							char currentChar = source.charAt(i);
							if (!isCharValid(currentChar)) {
								sourceAsSpannableBuilder
										.delete(i, i + 1);
							}
						}
						return source;
					} else {
						// For other sources a new String of only the valid characters is returned.
						// For example, typed "a/b?" becomes "ab".
						StringBuilder filteredStringBuilder = new StringBuilder();
						for (int i = start; i < end; i++) {

							char currentChar = source.charAt(i);

							if (isCharValid(currentChar)) {
								filteredStringBuilder.append(currentChar);
							}
						}
						source = filteredStringBuilder.toString();
						return source;
					}
				}

			} };

	private InputFilterUtil() {
	};

	public static final InputFilterUtil INSTANCE = new InputFilterUtil();

	public InputFilter[] getInputFilterForFileName() {
		return this.fileNameInputFilter;
	}
}
