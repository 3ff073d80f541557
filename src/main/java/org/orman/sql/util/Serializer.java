package org.orman.sql.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.orman.sql.Query;
import org.orman.sql.StringLiteral;

/**
 * This static Serializer utility is an internal
 * mechanism to allow values for attributes to be
 * converted into their SQL standard values.
 * 
 * From Strings to Dates and lists of values,
 * everything has its translation into an SQL
 * compatible literal.
 *
 */
public class Serializer {

	/** The name constant for NULL values. */
	private static final String NULL_CONSTANT = "NULL";
	
	/** SQL default date format; each call makes its own formatter, since one is not thread-safe. */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Static method used for serialization of any object
	 * to an SQL standard value.
	 * 
	 * @param object	Object to be "translated" into a valid SQL
	 * 					value.
	 * 
	 * @return			String representation of that object, valid
	 * 					for an SQL query.
	 */
	public static String serialize(Object object) {
		String result;
		
		// Enums are stored as their ordinal, so reordering or inserting constants changes the
		// value written for existing data. The null check is needed because getClass cannot be
		// called on null.
		if (object != null && object.getClass().isEnum()) {
			result = String.valueOf(((Enum<?>) object).ordinal());
		} else if (object instanceof Query) {
			result = ((Query) object).nest();
		} else if (object instanceof String) {
			result = new StringLiteral(object).toString();
		} else if (object instanceof Date) {
			// Dates are quoted in the "yyyy-MM-dd HH:mm:ss" pattern, using the default time zone.
			result = new StringLiteral(new SimpleDateFormat(DATE_TIME_PATTERN).format((Date) object)).toString();
		} else if (object instanceof String[]) {
			// A String[] is also an Object[], and both branches produce the same parenthesized,
			// comma-separated list.
			String[] ar = (String[]) object;
			result = "(" + Glue.concat(ar, ", ") + ")"; 
		} else if (object instanceof Object[]) {
			Object[] ar = (Object[]) object;
			result = "(" + Glue.concat(ar, ", ") + ")"; 
		} else if (object instanceof int[]) {
			int[] ar = (int[]) object;
			result = "(" + Glue.concat(ar, ", ") + ")"; 
		} else if (object instanceof List) {
			Collection<?> ar = (List<?>) object;
			result = "(" + Glue.concat(ar, ", ") + ")"; 
		} else {
			if (object != null && object instanceof Boolean) {
				// Booleans are written as 1 or 0, not TRUE or FALSE.
				result = object.equals(Boolean.TRUE) ? "1" : "0"; 
			} else {
				// Null becomes the unquoted keyword NULL. Any other type falls through to
				// toString() without quoting.
				result = object == null ? NULL_CONSTANT : object.toString();
			}
		}
		return result;
	}	
	

}
