/*
 * Opens the SQLite file ad.db with its TaskRecord table and keeps one helper per application
 * context. Callers get it through getInstance, then run raw SQL with execSQL, read rows through
 * query, whose CursorWrapper supplies fallbacks for absent or NULL columns, and write with update
 * or batchReplace.
 */
package com.fenneLin.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The ad task database "ad.db" with its one table TaskRecord, read and written by Config_v2.
 */
public class AdDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "ad.db";
	private static final int DB_VERSION = 1;

	/**
	 * Shared by every caller; getInstance swaps it when the application context changes.
	 */
	private static AdDatabase instance = null;

	/**
	 * A cursor whose opt getters give the fallback for a missing column (index -1) or a NULL value.
	 */
	public static class CursorWrapper extends android.database.CursorWrapper {

		public CursorWrapper(Cursor cursor) {
			super(cursor);
		}

		public long optLong(int columnIndex, long fallback) {
			// A column missing from the query (getColumnIndex gives -1) and a NULL cell both yield
			// the fallback instead of throwing or giving 0.
			if (columnIndex < 0 || isNull(columnIndex))
				return fallback;
			return getLong(columnIndex);
		}

		public int optInt(int columnIndex, int fallback) {
			if (columnIndex < 0 || isNull(columnIndex))
				return fallback;
			return getInt(columnIndex);
		}

		public String optString(int columnIndex, String fallback) {
			if (columnIndex < 0 || isNull(columnIndex))
				return fallback;
			return getString(columnIndex);
		}
	}

	private Context context;

	private AdDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** The instance of the running application; another application gets its own. */
	public static synchronized AdDatabase getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Contexts are compared by identity, so the old helper is closed before one for the new
		// application replaces it.
		if (instance != null && instance.context != app) {
			instance.close();
			instance = null;
		}
		if (instance == null)
			instance = new AdDatabase(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS TaskRecord ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "taskId INTEGER DEFAULT 0,"
				+ "adClickDeep INTEGER,"
				+ "adDuration INTEGER,"
				+ "channelCode TEXT,"
				+ "coinRewardCount INTEGER DEFAULT 0,"
				+ "complete INTEGER DEFAULT 0,"
				+ "taskCount INTEGER DEFAULT 0,"
				+ "description TEXT,"
				+ "linkUrl TEXT,"
				+ "name TEXT,"
				+ "skipType INTEGER DEFAULT 0,"
				+ "totalTaskCount INTEGER DEFAULT 0,"
				+ "bigPack INTEGER DEFAULT 0,"
				+ "remark TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is created with IF NOT EXISTS, so this keeps an existing TaskRecord table and
		// its rows as they are.
		onCreate(db);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public CursorWrapper query(String sql, String[] args) {
		return new CursorWrapper(getReadableDatabase().rawQuery(sql, args));
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	/**
	 * Inserts every row in one transaction; a row with an existing key replaces the old one.
	 */
	public void batchReplace(String table, List<ContentValues> rows) {
		SQLiteDatabase db = getWritableDatabase();
		// Without setTransactionSuccessful, endTransaction rolls back, so an exception in any
		// insert leaves none of the rows written.
		db.beginTransaction();
		try {
			for (ContentValues row : rows)
				db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
