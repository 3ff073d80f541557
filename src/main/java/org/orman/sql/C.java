/*
 * Builds WHERE text and its ordered values together, which ModelQuery copies into a Query; eq
 * makes one comparison, and and wraps each part in parentheses.
 */
package org.orman.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition for a WHERE clause. Column names are given as they are in the
 * table; values are bound, never written into the text.
 */
public class C {

	private final String sql;
	private final List<Object> args = new ArrayList<Object>();

	private C(String sql) {
		this.sql = sql;
	}

	public static C eq(String column, Object value) {
		C c = new C(column + " = ?");
		c.args.add(value);
		return c;
	}

	public static C and(C... conditions) {
		StringBuilder sql = new StringBuilder();
		for (C condition : conditions) {
			// and(eq("a", 1), eq("b", 2)) gives (a = ?) AND (b = ?) with the values 1 and 2; with
			// no conditions the text is empty.
			sql.append(sql.length() == 0 ? "(" : " AND (").append(condition.sql).append(")");
		}
		C c = new C(sql.toString());
		for (C condition : conditions) {
			c.args.addAll(condition.args);
		}
		return c;
	}

	public String getSql() {
		return sql;
	}

	public List<Object> getArgs() {
		return args;
	}
}
