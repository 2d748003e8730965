package cn.e9.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Local diary drafts: the draft JSON kept under the epoch milliseconds string of its first save.
 */
public class DiaryDraftProvider extends BaseDatabase {

	public static class DiaryDraft {
		public String time;
		public String content;
	}

	static DiaryDraftProvider sInstance = null;

	/**
	 * Lazy singleton; the first context passed in is kept.
	 */
	public static DiaryDraftProvider getDiaryDraftProvider(Context context) {
		if (sInstance == null) {
			sInstance = new DiaryDraftProvider(context);
			sInstance.createTable();
		}
		return sInstance;
	}

	private DiaryDraftProvider(Context context) {
		dbName = "DRAFT_DB";
		tableName = "DRAFT_TABLE";
		keyColumn = "time";
		paramColumn = "content";
		InitDatabase(context);
	}

	/**
	 * A second save under the same key replaces the first.
	 */
	public synchronized void insertDiaryTable(String time, String json) {
		ContentValues values = new ContentValues();
		values.put(keyColumn, time);
		values.put(paramColumn, json);
		getConnection().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void updateDiary(String time, String json) {
		ContentValues values = new ContentValues();
		values.put(paramColumn, json);
		getConnection().update(tableName, values, keyColumn + "= ?", new String[] { time });
	}

	/**
	 * A null key (the diary was not a draft) deletes nothing.
	 */
	public synchronized void deleteDiary(String time) {
		if (time != null)
			getConnection().delete(tableName, keyColumn + "= ?", new String[] { time });
	}

	/**
	 * Oldest first.
	 */
	public synchronized DiaryDraft[] queryDiaryTable() {
		Cursor cu = getConnection().rawQuery("select " + keyColumn + "," + paramColumn + " from "
				+ tableName + " order by cast(" + keyColumn + " as integer)", null);
		DiaryDraft[] drafts = new DiaryDraft[cu.getCount()];
		for (int i = 0; cu.moveToNext(); i++) {
			drafts[i] = new DiaryDraft();
			drafts[i].time = cu.getString(0);
			drafts[i].content = cu.getString(1);
		}
		cu.close();
		return drafts;
	}

	public synchronized int getTableRows() {
		return (int) DatabaseUtils.queryNumEntries(getConnection(), tableName);
	}
}
