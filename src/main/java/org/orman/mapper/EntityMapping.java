/*
 * Reflects an entity class once into its table name, column list and primary key, and caches that
 * mapping per class. Model and MappingSession get the mapping through of, then call schema, get,
 * setKey or read on it. Values leave through toSql and come back in read, so a change to one
 * conversion needs the matching change in the other.
 */
package org.orman.mapper;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.orman.mapper.annotation.Index;
import org.orman.mapper.annotation.OneToOne;
import org.orman.mapper.annotation.PrimaryKey;
import org.orman.sql.C;

/**
 * How an entity class maps to its table: every field that is neither static
 * nor transient is a column. Strings are TEXT; numbers, booleans (1 or 0),
 * dates (milliseconds), enums (ordinal) and one-to-one fields (the other
 * row's key) are INTEGER.
 */
class EntityMapping {

	/**
	 * Shared by every thread; only of touches it, under the class lock, so each class is scanned
	 * only once.
	 */
	private static final Map<Class<?>, EntityMapping> mappings = new HashMap<Class<?>, EntityMapping>();

	private final Class<?> type;
	final String table;
	final List<Field> fields = new ArrayList<Field>();
	/**
	 * Null when no field carries PrimaryKey; when several do, the last one scanned wins.
	 */
	Field key;
	boolean autoIncrement;

	private EntityMapping(Class<?> type) {
		this.type = type;
		table = toSqlName(type.getSimpleName());
		// getDeclaredFields gives only the class's own fields, so inherited fields get no column,
		// and its order sets the column order.
		for (Field field : type.getDeclaredFields()) {
			if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
			PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
			if (primaryKey != null) {
				key = field;
				autoIncrement = primaryKey.autoIncrement();
			}
		}
	}

	static synchronized EntityMapping of(Class<?> type) {
		EntityMapping mapping = mappings.get(type);
		if (mapping == null) {
			mapping = new EntityMapping(type);
			mappings.put(type, mapping);
		}
		return mapping;
	}

	/**
	 * An underscore before a capital that follows a lower-case letter, then all
	 * lower case: NimbusFile is nimbus_file, fileName file_name.
	 */
	static String toSqlName(String javaName) {
		return javaName.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ENGLISH);
	}

	static String column(Field field) {
		return toSqlName(field.getName());
	}

	/** The statements that make the table and its indexes; keep leaves an existing table as it is. */
	List<String> schema(boolean keep) {
		List<String> statements = new ArrayList<String>();
		StringBuilder columns = new StringBuilder();
		for (Field field : fields) {
			columns.append(columns.length() == 0 ? "" : ", ").append(column(field))
					.append(field.getType() == String.class ? " TEXT" : " INTEGER");
			if (field == key) {
				columns.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			Index index = field.getAnnotation(Index.class);
			if (index != null) {
				statements.add("CREATE " + (index.unique() ? "UNIQUE " : "") + "INDEX IF NOT EXISTS "
						+ table + "_" + column(field) + " ON " + table + " (" + column(field) + ")");
			}
		}
		// The table statement goes in front of the index statements, since an index needs its
		// table; with keep false, DROP goes in front of that. The order is DROP, CREATE TABLE,
		// then the indexes, which are made again because dropping a table removes its indexes.
		statements.add(0, "CREATE TABLE " + (keep ? "IF NOT EXISTS " : "") + table + " (" + columns + ")");
		if (!keep) {
			statements.add(0, "DROP TABLE IF EXISTS " + table);
		}
		return statements;
	}

	/** A value as it is bound to a statement. */
	static Object toSql(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		} else if (value instanceof Enum) {
			// Stored by position, so reordering an enum's constants changes what the stored
			// numbers read back as.
			return (long) ((Enum<?>) value).ordinal();
		} else if (value instanceof Model) {
			EntityMapping related = of(value.getClass());
			// A related entity is bound as its own key, which get converts in turn.
			return related.get(value, related.key);
		}
		return value;
	}

	/** The value of an entity's field, as it is bound. */
	Object get(Object entity, Field field) {
		try {
			return toSql(field.get(entity));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	void setKey(Object entity, long value) {
		try {
			// setLong needs a primitive long key field; for a boxed Long field it throws
			// IllegalArgumentException.
			key.setLong(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes an entity of the cursor's current row, with its one-to-one fields loaded. */
	Object read(Cursor cursor) {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (Field field : fields) {
				int i = cursor.getColumnIndexOrThrow(column(field));
				Class<?> t = field.getType();
				Object value;
				if (cursor.isNull(i)) {
					// A NULL column leaves a primitive field at the value its constructor gave it.
					if (t.isPrimitive()) {
						continue;
					}
					value = null;
				} else if (field.isAnnotationPresent(OneToOne.class)) {
					// Runs one more query per one-to-one field and row while the caller's cursor
					// is open and its lock is held; Java's reentrant monitor lets the same thread
					// take that lock again. A missing row gives null.
					value = Model.fetchSingle(ModelQuery.select().from(t)
							.where(C.eq(column(of(t).key), cursor.getLong(i))).getQuery(), t);
				} else if (t == String.class) {
					value = cursor.getString(i);
				} else if (t == Date.class) {
					value = new Date(cursor.getLong(i));
				} else if (t.isEnum()) {
					value = t.getEnumConstants()[cursor.getInt(i)];
				} else if (t == boolean.class || t == Boolean.class) {
					value = cursor.getLong(i) != 0;
				} else if (t == int.class || t == Integer.class) {
					value = cursor.getInt(i);
				} else {
					value = cursor.getLong(i);
				}
				field.set(entity, value);
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
