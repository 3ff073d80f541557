/*
 * Holds SQL text with the values array as passed, without copying it; when no values are given,
 * varargs makes the array empty.
 */
package org.orman.sql;

/**
 * An SQL text with the values bound to its question marks, in order.
 */
public class Query {

	private final String sql;
	private final Object[] args;

	public Query(String sql, Object... args) {
		this.sql = sql;
		this.args = args;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getArgs() {
		return args;
	}

	/** The query in parentheses, to be used inside another one. */
	public String nest() {
		// Only the text is wrapped; the outer query must carry these values itself.
		return "(" + sql + ")";
	}

	@Override
	public String toString() {
		return sql;
	}
}
