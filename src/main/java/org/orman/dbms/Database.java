package org.orman.dbms;

import android.database.Cursor;

/**
 * A database that the mapping session runs its SQL on. The values are bound
 * to the question marks of the SQL.
 */
public interface Database {

	/** Runs a statement that returns no rows. */
	void execute(String sql, Object[] args);

	/** Runs an INSERT and returns the row id that it generated. */
	long insert(String sql, Object[] args);

	/** Runs a SELECT. The caller closes the cursor. */
	Cursor query(String sql, String[] args);
}
