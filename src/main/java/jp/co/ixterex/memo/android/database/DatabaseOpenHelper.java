/*
 * Gives SQLiteOpenHelper a fixed database file and schema version 1, so the first
 * getWritableDatabase call runs onCreate once and builds memo_data. The table has no key or
 * constraint, so one widget id may hold several rows.
 */
package jp.co.ixterex.memo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the memo database and creates the memo_data table that DatabaseDao reads and writes.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "memo.db";
	private final static int DB_VERSION = 1;

	public DatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE memo_data (widget_id INTEGER, layout_id INTEGER, memo_path TEXT, is_newver TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
