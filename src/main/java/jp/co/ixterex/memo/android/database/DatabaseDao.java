/*
 * Reads and writes the memo_data table through a SQLiteDatabase handed in by the caller, with one
 * row per widget id holding a layout id, a path string and a version flag string. insert and the
 * two select methods convert between those columns and MemoData objects. The delete methods remove
 * rows by widget id or clear the whole table. The database is never opened or closed here.
 */
package jp.co.ixterex.memo.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDao extends Activity {

	private SQLiteDatabase db = null;
	private final static String TABLE = "memo_data";
	private final static String COLUMN_WGT_ID = "widget_id";
	private final static String COLUMN_LAYOUT_ID = "layout_id";
	private final static String COLUMN_PATH = "memo_path";
	private final static String COLUMN_ISNEWVER = "is_newver";
	/**
	 * The order of this array fixes the cursor indexes 0 to 3 that both select methods read, so
	 * reordering it changes which setter receives which column.
	 */
	private final static String[] COLUMNS = { COLUMN_WGT_ID, COLUMN_LAYOUT_ID,
			COLUMN_PATH, COLUMN_ISNEWVER };

	public DatabaseDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void deleteAll() {
		db.delete(TABLE, null, null);
	}

	public int insert(MemoData mData) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_WGT_ID, mData.getWidgetId());
		values.put(COLUMN_LAYOUT_ID, mData.getLayoutId());
		values.put(COLUMN_PATH, mData.getMemoPath());
		values.put(COLUMN_ISNEWVER, mData.getIsNewVer());

		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so a result of 0 from
		// this method means the row was not stored.
		long rtnSize = db.insert(TABLE, null, values);
		if (rtnSize == -1) {
			return 0;
		} else {
			return 2;
		}
	}

	// return
	// 0 : Delete Error;
	// 1 : Delete OK;

	public int deleteById(int id) {
		String where = COLUMN_WGT_ID + " = " + id;
		// delete returns the number of rows removed, so any positive count, for example 3 rows
		// sharing one widget id, gives 1.
		long rtnSize = db.delete(TABLE, where, null);
		if (rtnSize == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	public List<MemoData> selectAll() {
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
		List<MemoData> list = new ArrayList<MemoData>();
		while (c.moveToNext()) {
			MemoData memoData = new MemoData();
			memoData.setWidgetId(c.getInt(0));
			memoData.setLayoutId(c.getInt(1));
			memoData.setMemoPath(c.getString(2));
			memoData.setNewVer(c.getString(3));
			list.add(memoData);
		}
		// The cursor is closed once every row has been read, and an empty table yields an empty
		// list.
		c.close();

		return list;
	}

	public MemoData selectById(int widgetId) {
		String where = COLUMN_WGT_ID + " = " + widgetId;
		Log.v("tango", "select " );
		Cursor c = db.query(TABLE, COLUMNS, where, null, null, null, null);
		// If no row matches, the returned object keeps its defaults (ids -1, strings null). If
		// several rows match, each one overwrites the fields, so the last row read wins.
		MemoData memoData = new MemoData();
		while (c.moveToNext()) {
			memoData.setWidgetId(c.getInt(0));
			memoData.setLayoutId(c.getInt(1));
			memoData.setMemoPath(c.getString(2));
			memoData.setNewVer(c.getString(3));
		}
		c.close();

		return memoData;
	}
}
