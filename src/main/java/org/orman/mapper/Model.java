/*
 * Turns entity objects and Query objects into bound statements on the session's database.
 * EntityMapping supplies the table, the columns and the value conversion. Each method builds its
 * SQL and converts its arguments through toSql before it runs anything. Fetches read every row of
 * the cursor into new objects before closing it.
 */
package org.orman.mapper;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.orman.dbms.Database;
import org.orman.sql.Query;

/**
 * Base class of the entities: an entity inserts and updates itself, the
 * static methods run queries. Related rows are not written along (no
 * cascades). Every call holds the session's database, so tasks on several
 * threads take turns.
 */
public abstract class Model<T> {

	/**
	 * An auto-increment key is left out, and the key that the database
	 * generated is written back into the object.
	 */
	public void insert() {
		EntityMapping mapping = EntityMapping.of(getClass());
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Field field : mapping.fields) {
			// For fields id (auto key), name and size this builds INSERT INTO t (name, size)
			// VALUES (?, ?), with the two values in that order.
			if (field == mapping.key && mapping.autoIncrement) {
				continue;
			}
			columns.append(values.isEmpty() ? "" : ", ").append(EntityMapping.column(field));
			marks.append(values.isEmpty() ? "?" : ", ?");
			values.add(mapping.get(this, field));
		}
		Database db = MappingSession.getDatabase();
		synchronized (db) {
			long key = db.insert("INSERT INTO " + mapping.table + " (" + columns + ") VALUES ("
					+ marks + ")", values.toArray());
			if (mapping.autoIncrement) {
				// A key that is not auto-increment was bound from the field, so nothing is written
				// back.
				mapping.setKey(this, key);
			}
		}
	}

	/** Writes every column of the row with this object's primary key. */
	public void update() {
		EntityMapping mapping = EntityMapping.of(getClass());
		StringBuilder sets = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Field field : mapping.fields) {
			if (field != mapping.key) {
				sets.append(values.isEmpty() ? "" : ", ").append(EntityMapping.column(field)).append(" = ?");
				values.add(mapping.get(this, field));
			}
		}
		// Appended after the SET values so that it meets the last question mark, the one in WHERE;
		// every non-key column is overwritten, nulls included.
		values.add(mapping.get(this, mapping.key));
		execute(new Query("UPDATE " + mapping.table + " SET " + sets + " WHERE "
				+ EntityMapping.column(mapping.key) + " = ?", values.toArray()));
	}

	/** The first row of the query, or null when it has none. */
	public static <T> T fetchSingle(Query query, Class<T> type) {
		// Every row is read, related entities included, before the first is taken.
		List<T> result = fetchQuery(query, type);
		return result.isEmpty() ? null : result.get(0);
	}

	public static <T> List<T> fetchQuery(Query query, Class<T> type) {
		EntityMapping mapping = EntityMapping.of(type);
		Object[] args = query.getArgs();
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// Database.query takes strings, so each converted value is turned into text: true
			// becomes 1, and a Date becomes its milliseconds.
			values[i] = String.valueOf(EntityMapping.toSql(args[i]));
		}
		List<T> result = new ArrayList<T>();
		Database db = MappingSession.getDatabase();
		synchronized (db) {
			Cursor cursor = db.query(query.getSql(), values);
			try {
				while (cursor.moveToNext()) {
					result.add(type.cast(mapping.read(cursor)));
				}
			} finally {
				// Runs even when read throws, so the cursor never stays open.
				cursor.close();
			}
		}
		return result;
	}

	public static <T> List<T> fetchAll(Class<T> type) {
		return fetchQuery(ModelQuery.select().from(type).getQuery(), type);
	}

	/** Runs a query that returns no rows, such as a delete. */
	public static void execute(Query query) {
		Object[] args = query.getArgs();
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			// Here the converted values stay objects, so numbers bind as numbers.
			values[i] = EntityMapping.toSql(args[i]);
		}
		Database db = MappingSession.getDatabase();
		synchronized (db) {
			db.execute(query.getSql(), values);
		}
	}
}
