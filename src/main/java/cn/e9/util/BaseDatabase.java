package cn.e9.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite table of key and value columns; subclasses name the database, table and columns, then
 * call InitDatabase.
 */
public abstract class BaseDatabase {
	protected String dbName;
	protected String tableName;
	protected String keyColumn;
	protected String paramColumn;
	protected SQLiteOpenHelper dbHelper;
	private Context mContext;

	/**
	 * The table itself is made by createTable.
	 */
	protected void InitDatabase(Context context) {
		mContext = context;
		dbHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Reopens the database after closeConnection.
	 */
	protected SQLiteDatabase getConnection() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Drops the quote characters from a key; applying it twice gives the same key.
	 */
	protected String StringFilter(String str) {
		return str == null ? null : str.replace("'", "").replace("\"", "");
	}

	public synchronized void createTable() {
		getConnection().execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + keyColumn
				+ " TEXT PRIMARY KEY," + paramColumn + " BLOB);");
	}

	public synchronized void clearDB() {
		getConnection().delete(tableName, null, null);
	}

	/**
	 * Returns null when no row has the key.
	 */
	public synchronized byte[] queryTable(String key) {
		Cursor cu = getConnection().rawQuery("select " + paramColumn + " from " + tableName
				+ " where " + keyColumn + "= ?", new String[] { key });
		byte[] value = cu.moveToFirst() ? cu.getBlob(0) : null;
		cu.close();
		return value;
	}

	/**
	 * The key is stored through StringFilter, the form in which readers look it up.
	 */
	public synchronized void insertTable(String key, byte[] value) {
		ContentValues values = new ContentValues();
		values.put(keyColumn, StringFilter(key));
		values.put(paramColumn, value);
		getConnection().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Size of the database file in bytes.
	 */
	public long getDBSize() {
		return mContext.getDatabasePath(dbName).length();
	}

	public synchronized void closeConnection() {
		dbHelper.close();
	}
}
