/*
 * Stores one OAuth token and secret per key in a SQLite table, encrypting them through OAuthToken
 * on insert and decrypting them on read. A single lazily built instance is shared through
 * getSyncParamsProvider, which creates the table when it first builds the instance. Every public
 * method is synchronized on that instance. The byte-array queryTable and insertTable overrides
 * store nothing: queryTable returns null.
 */
package cn.e9.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.e9.share.oauth.OAuthToken;

public class SyncParamsProvider extends BaseDatabase {

	private static final String secretColumn       = "secret";

	static SyncParamsProvider sInstance = null;

	public static SyncParamsProvider getSyncParamsProvider(Context context) {
		if (sInstance == null) {
			sInstance = new SyncParamsProvider(context);
			sInstance.createTable();

			return sInstance;
		}
        return sInstance;
	}

	public SyncParamsProvider(Context context) {
		dbName = "SYNC_DB";
		tableName = "SYNC_TABLE";
		keyColumn = "key";
		paramColumn ="token";

		this.InitDatabase(context);
	}

	@Override
	public synchronized void createTable() {
		SQLiteDatabase db = getConnection();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + keyColumn
				+ " TEXT," + paramColumn + " TEXT," +secretColumn + " TEXT);");
	}

	@Override
	public synchronized void clearDB() {
		try {
			SQLiteDatabase db = getConnection();
			db.execSQL("DROP TABLE " + tableName);
			this.createTable();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public synchronized byte[] queryTable(String key) {
		return null;
	}

	/**
	 * Reads only the first row the query returns. Returns null when the cursor is null, when no
	 * row matches, or when reading or decrypting the row throws IllegalStateException.
	 */
	public synchronized OAuthToken querySyncTable(String key) {
		String sql = "select * from " + tableName + " where " + keyColumn
				+ "= ?";
		OAuthToken value = null;

		Cursor cu = this.getConnection().rawQuery(sql, new String[] { StringFilter(key) });
		if (cu == null)
			return value;
		if (cu.getCount() > 0) {
			cu.moveToFirst();
			try {
				OAuthToken token = new OAuthToken(cu.getString(cu.getColumnIndex(paramColumn)), cu.getString(cu.getColumnIndex(secretColumn)));
				value = OAuthToken.getDecryptedToken(token);
			} catch (IllegalStateException e) {
				cu.close();
				return null;
			}
		}
		cu.close();

		return value;
	}

	public synchronized void deleteParams(String key) {

		String sql = "delete from " + tableName + " where " + keyColumn + "= ?";
		this.getConnection().execSQL(sql, new Object[] { StringFilter(key) });
	}

	@Override
	public synchronized void insertTable(String param, byte[] bytes) {

	}

	/**
	 * Always adds a new row and never replaces an old one, so inserting the same key twice leaves
	 * two rows, and querySyncTable reads only the first. Returns false on any exception, including
	 * one from encryption.
	 */
	public synchronized boolean insertSyncTable(String key, OAuthToken token) {

		try {
			token = OAuthToken.getEncryptedToken(token);

			ContentValues values = new ContentValues();
			values.put(keyColumn, this.StringFilter(key));
			values.put(paramColumn, token.getToken());
			values.put(secretColumn, token.getSecret());
			dbHelper.getWritableDatabase().insert(tableName, null, values);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
