package com.fenneLin.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shelf database "book.db": shelf books and their reading progress (readrecord), shelf groups
 * (bookshelf), book remarks (bookremark) and records waiting for upload (synclog). Config does the
 * reading and writing; this class only opens the file and keeps one instance.
 */
public class BooksDatabase extends SQLiteOpenHelper {

	public static final String DB_NAME = "book.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_RECORD = "readrecord";
	public static final String TABLE_SHELF = "bookshelf";
	public static final String TABLE_REMARK = "bookremark";
	public static final String TABLE_SYNC = "synclog";

	/** Group id of books that are in no group. */
	public static final int NO_GROUP = Integer.MAX_VALUE;

	private static BooksDatabase instance = null;

	private Context context;

	private BooksDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// Every commit lands in book.db itself, so a backup that copies the file is complete.
		setWriteAheadLoggingEnabled(false);
	}

	/** The instance of the running application; another application gets its own. */
	public static synchronized BooksDatabase getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance != null && instance.context != app)
			Destroy();
		if (instance == null)
			instance = new BooksDatabase(app);
		return instance;
	}

	/**
	 * Closes the open file; the next getInstance opens it again, e.g. after a restored backup has
	 * replaced it.
	 */
	public static synchronized void Destroy() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	public String getDatabasePath() {
		return context.getDatabasePath(DB_NAME).getAbsolutePath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECORD + " ("
				+ "uniqueid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "file_fullname TEXT,"
				+ "file_type INTEGER DEFAULT 0,"
				+ "read_percent REAL DEFAULT 0,"
				+ "info TEXT,"
				+ "cover_path TEXT,"
				+ "cover_type INTEGER DEFAULT 0,"
				+ "user_cover_path TEXT,"
				+ "show_name INTEGER DEFAULT 1,"
				+ "hidden INTEGER DEFAULT 0,"
				+ "finished INTEGER DEFAULT 0,"
				+ "book_state INTEGER DEFAULT 0,"
				+ "add_way INTEGER DEFAULT 0,"
				+ "group_id INTEGER DEFAULT " + NO_GROUP + ","
				+ "position INTEGER DEFAULT 0,"
				+ "top INTEGER DEFAULT 0,"
				+ "onlinetype INTEGER DEFAULT 0,"
				+ "bookid TEXT,"
				+ "chapter_count INTEGER DEFAULT 0,"
				+ "current_chapter INTEGER DEFAULT 0,"
				+ "chapter_id INTEGER DEFAULT 0,"
				+ "chapter_name TEXT,"
				+ "last_chapter INTEGER DEFAULT 0,"
				+ "last_offset INTEGER DEFAULT 0,"
				+ "lastUpdateTime TEXT,"
				+ "status TEXT,"
				+ "havenew INTEGER DEFAULT 0,"
				+ "extraValue TEXT,"
				+ "hasSyn INTEGER DEFAULT 0,"
				+ "intro TEXT,"
				+ "topic_id INTEGER DEFAULT 0,"
				+ "user_id INTEGER DEFAULT 0,"
				+ "add_time TEXT,"
				+ "last_read TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHELF + " ("
				+ "group_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "group_name TEXT,"
				+ "top INTEGER DEFAULT 0,"
				+ "locked INTEGER DEFAULT 0,"
				+ "month_pkg_id INTEGER DEFAULT 0,"
				+ "month_pkg_remain_days INTEGER DEFAULT 0,"
				+ "add_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REMARK + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uniqueid INTEGER DEFAULT 0,"
				+ "bookid TEXT,"
				+ "onlinetype INTEGER DEFAULT 0,"
				+ "file_fullname TEXT,"
				+ "bookname TEXT,"
				+ "chapter TEXT,"
				+ "content TEXT,"
				+ "note TEXT,"
				+ "time TEXT,"
				+ "last_chapter INTEGER DEFAULT 0,"
				+ "last_offset INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SYNC + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "kind INTEGER DEFAULT 0,"
				+ "uniqueid INTEGER DEFAULT 0,"
				+ "data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
