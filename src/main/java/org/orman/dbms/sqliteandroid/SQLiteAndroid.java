/*
 * Carries the mapper's statements to an app SQLite file. Each method asks SQLiteOpenHelper for the
 * writable database, which creates or opens the file on first use, and then runs a plain
 * statement, an insert or a query with bound values.
 */
package org.orman.dbms.sqliteandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.orman.dbms.Database;

/**
 * An SQLite database file of the application. Nothing is opened before the
 * first statement runs.
 */
public class SQLiteAndroid extends SQLiteOpenHelper implements Database {

	public SQLiteAndroid(Context context, String fileName, int version) {
		super(context, fileName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables are made by MappingSession.start, after its creation policy.
	}

	/**
	 * A changed version number runs nothing here, so existing tables and rows stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void execute(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	@Override
	public long insert(String sql, Object[] args) {
		SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				// Statement positions start at 1, so args[0] binds to the first question mark.
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
			}
			return statement.executeInsert();
		} finally {
			// Runs even when binding or the insert throws, so the compiled statement is always
			// released.
			statement.close();
		}
	}

	@Override
	public Cursor query(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}
}
