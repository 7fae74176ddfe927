/*
 * Looks up a book's name and author in a SQLite catalog database stored in the same directory as
 * the book file. A reader holds at most one open database and remembers its directory. Later
 * lookups for books in that directory reuse the connection, while a book in another directory
 * closes it and opens that directory's catalog. Callers use the static queryCatalogInfo and
 * closeCatalog wrappers, and closeCatalog releases the connection, which otherwise stays open.
 */
package com.fenneLin.effects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenneLin.application.MyApplication;
import com.fenneLin.utils.FileNameUtils;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CatalogDbReader {

	/**
	 * Directory of the catalog last selected, kept with a trailing slash; it starts empty, so the
	 * first query always counts as a new directory.
	 */
	private String             dbDir = "";
	private SQLiteDatabase database;

	public static CatalogDbReader create() {
		return new CatalogDbReader();
	}

	public static Map<String, Object> queryCatalogInfo(CatalogDbReader dbHelper, String bookPath, String bookIdentity) {
		return dbHelper.queryCatalog(bookPath, bookIdentity);
	}

	private Map<String, Object> queryCatalog(String bookPath, String bookIdentity) {
		Map<String, Object> bookInfo = null;
		// The first element of splitPath is used as the directory, and a slash is appended so it
		// compares equal to dbDir, which is stored in the same form.
		String bookDir = FileNameUtils.splitPath(bookPath)[0];
		if (!bookDir.endsWith("/")) bookDir += "/";

		String catalogDbName = getCatalogDbName();
		if (!isCurrentDir(bookDir)) {
			// dbDir is updated before the file checks. If the catalog is missing or lacks its
			// table, later queries for the same directory skip reopening and return null while
			// database stays null.
			dbDir = bookDir;
			if (!StringUtils.isEmpty(catalogDbName)) {
				File catalogDbFile = new File(bookDir + catalogDbName);
				// Closing first releases the previous directory's connection even when this
				// directory turns out to have no catalog.
				closeDatabase();
				if (!catalogDbFile.exists()) return null;
				database = MyApplication.getInstance().getApplicationContext().openOrCreateDatabase(bookDir + catalogDbName, Context.MODE_PRIVATE, null);
				// A file without CATALOG_TABLE is closed at once, leaving database null.
				if (!hasCatalogTable()) {
					closeDatabase();
					return null;
				}
			}
		}
		if (database != null) bookInfo = queryBookInfo(bookIdentity);
		return bookInfo;
	}

	public static void closeCatalog(CatalogDbReader dbHelper) {
		dbHelper.closeDatabase();
	}

	/**
	 * Reads the first row matching book_id. It returns null when no row matches or the query
	 * throws; otherwise it returns a map with the keys novel_name and novel_author.
	 */
	private Map<String, Object> queryBookInfo(String bookIdentity) {
		Map<String, Object> bookInfo = null;
		Cursor cursor = null;
		try{
			cursor = database.rawQuery("SELECT novel_name,novel_author FROM CATALOG_TABLE WHERE book_id = ?", new String[]{String.valueOf(bookIdentity)});
			if (cursor.moveToNext()) {
				bookInfo = new HashMap<String, Object>();
				String bookName = cursor.getString(cursor.getColumnIndex("novel_name"));
				String bookAuthor = cursor.getString(cursor.getColumnIndex("novel_author"));
				bookInfo.put("novel_name", bookName);
				bookInfo.put("novel_author", bookAuthor);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			if (cursor != null) cursor.close();
		}
		return bookInfo;
	}

	/**
	 * Nulling the field makes the database != null check in queryCatalog reflect the closed state,
	 * and makes a second close do nothing.
	 */
	private void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Checks sqlite_master for a table named CATALOG_TABLE; any exception counts as the table
	 * being absent.
	 */
	private boolean hasCatalogTable() {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select name from sqlite_master where type='table' and name = 'CATALOG_TABLE'", null);
			if (cursor.moveToFirst()) {
				return true;
			}
		}catch(Exception e){
		}
		finally{
			if (cursor != null) cursor.close();
		}
		return false;
	}

	/**
	 * Returns the fixed catalog file name that is looked for in each book directory.
	 */
	private String getCatalogDbName() {
		String fileName = null;
		Map<String, Object> info = null;
		if (fileName == null) {
			fileName = "com.UCMobile_catalog";
		} else if (info.containsKey("dbName")) {
			fileName = (String) info.get("dbName");
		} else {
			fileName = "com.UCMobile_catalog";
		}
		return fileName;
	}

	/**
	 * The comparison ignores case, so paths that differ only in letter case reuse the same open
	 * database.
	 */
	boolean isCurrentDir(String bookDir) {
		return dbDir.equalsIgnoreCase(bookDir);
	}
}
