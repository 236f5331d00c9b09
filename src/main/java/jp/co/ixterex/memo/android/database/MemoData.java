/*
 * Holds one memo_data row. DatabaseDao fills it from a cursor and reads it back when inserting.
 */
package jp.co.ixterex.memo.android.database;

public class MemoData {

	/**
	 * The -1 and null defaults stay in place when selectById finds no matching row.
	 */
	private int widgetId = -1;
	private String memoPath = null;
	private int layoutId = -1;
	private String isNewVer = null;
	
	public String getIsNewVer() {
		return isNewVer;
	}

	/**
	 * This setter pairs with getIsNewVer.
	 */
	public void setNewVer(String isNewVer) {
		this.isNewVer = isNewVer;
	}

	
	public int getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public String getMemoPath() {
		return memoPath;
	}

	public void setMemoPath(String memoPath) {
		this.memoPath = memoPath;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}
	
}
