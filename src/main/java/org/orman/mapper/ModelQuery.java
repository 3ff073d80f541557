/*
 * Assembles SQL text for Model: select or delete picks the command, from turns the class name into
 * the table name, and where and orderBy add the rest. getQuery joins the parts with the
 * condition's values. Call from before getQuery; where keeps only the last condition, so combine
 * several with C.and.
 */
package org.orman.mapper;

import org.orman.sql.C;
import org.orman.sql.Query;

/**
 * Builds a select or a delete on an entity's table.
 */
public class ModelQuery {

	private final String command;
	private String table;
	private C condition;
	private final StringBuilder order = new StringBuilder();

	private ModelQuery(String command) {
		this.command = command;
	}

	public static ModelQuery select() {
		return new ModelQuery("SELECT * FROM ");
	}

	public static ModelQuery delete() {
		return new ModelQuery("DELETE FROM ");
	}

	public ModelQuery from(Class<?> type) {
		table = EntityMapping.toSqlName(type.getSimpleName());
		return this;
	}

	public ModelQuery where(C condition) {
		this.condition = condition;
		return this;
	}

	/**
	 * Java names with a sign: "-NimbusFile.folder" sorts descending,
	 * "+NimbusFile.fileName" ascending.
	 */
	public ModelQuery orderBy(String... fields) {
		for (String field : fields) {
			order.append(order.length() == 0 ? " ORDER BY " : ", ")
					.append(EntityMapping.toSqlName(field.replaceFirst("^[-+]", "")))
					.append(field.startsWith("-") ? " DESC" : " ASC");
		}
		return this;
	}

	public Query getQuery() {
		if (condition == null) {
			return new Query(command + table + order);
		}
		return new Query(command + table + " WHERE " + condition.getSql() + order,
				condition.getArgs().toArray());
	}
}
