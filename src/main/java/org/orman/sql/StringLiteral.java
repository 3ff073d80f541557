/*
 * it's becomes 'it''s'; a null value becomes the quoted text null, not SQL NULL.
 */
package org.orman.sql;

/**
 * A string value written as an SQL literal: quoted, with its quotes doubled.
 */
public class StringLiteral {

	private final Object value;

	public StringLiteral(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
