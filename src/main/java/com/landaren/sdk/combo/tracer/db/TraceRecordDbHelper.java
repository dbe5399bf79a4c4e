/*
 * Opens the COMBO_TRACE.db SQLite database at version 1, and on first creation makes the trace
 * table with an integer primary key and a TEXT event column.
 */
package com.landaren.sdk.combo.tracer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TraceRecordDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "COMBO_TRACE.db";
	public static final int DATABASE_VERSION = 1;
	public static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + TraceEntry.TABLE_NAME + " (" +
					TraceEntry._ID + " INTEGER PRIMARY KEY," +
					TraceEntry.COLUMN_NAME_EVENT + " TEXT" +
					")";

	public static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS " + TraceEntry.TABLE_NAME;

	public TraceRecordDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * A higher DATABASE_VERSION would run this with no changes, keeping the existing table and
	 * rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 模块升级时如需更新数据库应在此处处理
	}

	/**
	 * The base SQLiteOpenHelper implementation throws SQLiteException, so opening a file with a
	 * newer version fails.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}
}
