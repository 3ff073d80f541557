/*
 * Joins values with the glue between neighbours only, passing each value through
 * Serializer.serialize. The int and Collection forms convert to an Object array and call the array
 * form.
 */
package org.orman.sql.util;

import java.util.Collection;

/**
 * Joins values, each serialized into its SQL literal, with a glue string.
 */
public class Glue {

	public static String concat(Object[] values, String glue) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// Three values get the glue twice; no values give an empty string.
			if (i > 0) {
				result.append(glue);
			}
			result.append(Serializer.serialize(values[i]));
		}
		return result.toString();
	}

	public static String concat(int[] values, String glue) {
		Object[] boxed = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return concat(boxed, glue);
	}

	public static String concat(Collection<?> values, String glue) {
		return concat(values.toArray(), glue);
	}
}
