/*
 * Serves as the static storage facade of the app: every method is static and there is no instance.
 * Settings live in static section fields that start at defaults, are overwritten by Parse (which
 * resets them first) and are written back only by Save. Database methods get book.db through db(),
 * build arguments with args, turn cursors into items or maps, run multi-row changes in one
 * transaction and usually catch exceptions, print them and return a fallback (0, -1, false, null
 * or an empty list). The list files are read whole, changed in memory and rewritten whole on each
 * change.
 */
package com.fenneLin.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.reader.ReadRecord;
import com.fenneLin.reader.data.BackgroundTask;
import com.fenneLin.reader.data.BookRemark;
import com.fenneLin.record.ReadRecordManager;
import com.fenneLin.utils.FileNameUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.person.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local storage of the app.
 * - Key/value store: the SharedPreferences file "com.fenneLin.activity_preferences", each Put is
 *   written at once.
 * - Settings sections (ReaderSec, SystemSec, FilemanSec, BookSec): files/ibookconfig.json, read
 *   by Parse and written by Save.
 * - Shelf, groups, read progress, remarks, upload logs: BooksDatabase (book.db).
 * - Themes readtheme.json, fonts readttf.json, folder marks pathrecord.json and chapter lists
 *   "<name>_<onlinetype>_ibe_c1o2n3tent" in files/; tags in the key/value store.
 */
public class Config {

	/**
	 * Parse and Save pass this name to Config_v2.ReadText and WriteText; it is public so other
	 * code can reach the same file.
	 */
	public static final String configFileName = "ibookconfig.json";
	private static final String PREFS_NAME = "com.fenneLin.activity_preferences";
	private static final String THEME_FILE = "readtheme.json";
	private static final String TTF_FILE = "readttf.json";
	private static final String PATH_FILE = "pathrecord.json";
	private static final String LASTREAD_FILE = "lastreadinfo.json";
	/**
	 * contentsFile appends this to "<name>_<onlinetype>" to name the chapter list file of an
	 * online book.
	 */
	private static final String CONTENTS_SUFFIX = "_ibe_c1o2n3tent";
	/**
	 * Key in the key/value store under which ReadMyTags and SaveMyTags keep the tag list as Gson
	 * JSON text.
	 */
	private static final String KEY_MYTAGS = "mytags";
	/** A feed refreshed longer ago than this is refreshed again. */
	private static final long REFRESH_INTERVAL = 30 * 60 * 1000L;

	/**
	 * Integer.MAX_VALUE; it is also the group_id column default, so a book inserted without a
	 * group id shows at the top level.
	 */
	private static final int NO_GROUP = BooksDatabase.NO_GROUP;

	/**
	 * Cached store handle, reused while sPrefsOwner is the current application instance.
	 */
	private static SharedPreferences sPrefs = null;
	private static Context sPrefsOwner = null;
	/**
	 * One Gson shared by the tag list and the chapter list code.
	 */
	private static Gson sGson = new Gson();

	/**
	 * Static fields read across the process; the static block runs reset when the class is first
	 * used, so they hold defaults before Parse.
	 */
	public static class ReaderSec {
		public static boolean iNightmode;
		public static int iBgColor;
		public static int iNightBgColor;
		public static boolean iFullScreen;
		public static boolean iDirectToRead;
		public static boolean iGravity;
		public static boolean iReserveLine;
		public static boolean iPageEdgeOn;
		public static boolean iPageBywire;
		/** 2 turns pages with the volume keys, 1 leaves the keys to the volume. */
		public static int iVolumePageAction;
		/** Minutes of reading before a rest reminder, 0 for none. */
		public static int iReadRestTime;
		/** Idle minutes before the reader quits, 0 for never. */
		public static int iIdleExitMode;
		public static int iRotationOrientation;
		public static boolean iTtsAutoStopWhenUnplug;
		public static boolean iTtsAutoResumeWhenHangup;
		public static boolean iTtsTimeQuitOnlyOne;
		public static String iTtsFilterChars;
		/** Built from iTtsFilterChars while filtering is on, empty otherwise. */
		public static String iFilterExpression;

		static {
			reset();
		}

		/**
		 * Package-private so Parse and ClearPreferenceAll can put every field back to its default
		 * before loading or after clearing.
		 */
		static void reset() {
			iNightmode = false;
			// Colours are packed ARGB ints; with a high alpha byte they are negative as Java ints,
			// and Parse and Save carry them through JSON as plain numbers.
			iBgColor = 0xfff5efdc;
			iNightBgColor = 0xff1e1e1e;
			iFullScreen = false;
			iDirectToRead = false;
			iGravity = false;
			iReserveLine = false;
			iPageEdgeOn = true;
			iPageBywire = false;
			iVolumePageAction = 2;
			iReadRestTime = 0;
			iIdleExitMode = 0;
			iRotationOrientation = 0;
			iTtsAutoStopWhenUnplug = true;
			iTtsAutoResumeWhenHangup = true;
			iTtsTimeQuitOnlyOne = false;
			iTtsFilterChars = "";
			iFilterExpression = "";
		}
	}

	/**
	 * iActivityOpenEnterAnim and iActivityOpenExitAnim are not written by Save; applyAnimStyle
	 * recomputes them from iActivityAnimStyle.
	 */
	public static class SystemSec {
		public static int iActivityAnimStyle;
		/** Derived from iActivityAnimStyle by SetActivityAnimStyle. */
		public static int iActivityOpenEnterAnim;
		public static int iActivityOpenExitAnim;
		public static boolean iAppFullscreen;
		/** Minutes in the background after which the lock asks again. */
		public static int iBackgroundLock;
		public static String iBeginSearchPath;
		/** 0 list, 1 grid. */
		public static int iBookshelfViewType;
		/** The shelf sorts by last reading time instead of the user's order. */
		public static boolean iLastReadOrder;
		public static int iNameMatchMode;
		public static int iSmartScan;
		public static int iShareBookSort;

		static {
			reset();
		}

		static void reset() {
			iActivityAnimStyle = 1;
			iAppFullscreen = false;
			iBackgroundLock = 0;
			// The external storage root is read each time reset runs, with a trailing slash added.
			iBeginSearchPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			iBookshelfViewType = 1;
			iLastReadOrder = false;
			iNameMatchMode = 0;
			iSmartScan = 1;
			iShareBookSort = 0;
			// Keeps the derived animation fields matching the default style 1, which falls to the
			// slide animations.
			applyAnimStyle(iActivityAnimStyle);
		}
	}

	public static class FilemanSec {
		public static String sLastDir;
		public static String iUserInitDir;
		/** 1 goes up one folder on back, 2 leaves the file manager. */
		public static int iBackAction;
		/** 1 backs the data up when the app exits. */
		public static int iSysBackupType;
		public static int iFileFolderOrderType;
		public static int iSortType;
		public static boolean iSortAscend;
		public static boolean iHideFilesVisible;
		public static boolean iLockStartDirectory;

		static {
			reset();
		}

		static void reset() {
			// Both the last folder and the start folder begin at the external storage root.
			String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			sLastDir = root;
			iUserInitDir = root;
			iBackAction = 1;
			iSysBackupType = 0;
			iFileFolderOrderType = 0;
			iSortType = 0;
			iSortAscend = true;
			iHideFilesVisible = false;
			iLockStartDirectory = false;
		}
	}

	/**
	 * Not reset, parsed or saved: it keeps 50 unless other code assigns it.
	 */
	public static class BookSec {
		/** Chapters in one page of a chapter list. */
		public static int iBookConentPageSize = 50;
	}

	// ---------------------------------------------------------------- key/value store

	/** The store of the running application. */
	private static SharedPreferences prefs() {
		Context app = MyApplication.getInstance();
		// A new application instance (compared by identity) gets a fresh handle, so a store bound
		// to an old context is not reused.
		if (sPrefs == null || sPrefsOwner != app) {
			sPrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			sPrefsOwner = app;
		}
		return sPrefs;
	}

	public static String GetString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void PutString(String key, String value) {
		// commit writes synchronously before returning; every Put and RemoveKey below does the
		// same.
		prefs().edit().putString(key, value).commit();
	}

	public static int GetInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void PutInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static long GetLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static void PutLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static boolean GetBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void PutBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static boolean ContainKey(String key) {
		return prefs().contains(key);
	}

	public static void RemoveKey(String key) {
		prefs().edit().remove(key).commit();
	}

	/**
	 * aClearStorage true empties the key/value store and puts the sections back to their defaults.
	 * Either way the in-memory copy is dropped, so a store file restored from a backup is read
	 * again.
	 */
	public static void ClearPreferenceAll(boolean aClearStorage) {
		Context ctx = MyApplication.getInstance();
		if (aClearStorage) {
			// Cleared through the current handle before the sections go back to defaults; the
			// settings file itself is not touched here.
			prefs().edit().clear().commit();
			ReaderSec.reset();
			SystemSec.reset();
			FilemanSec.reset();
		}
		// The fresh handle is opened with MODE_MULTI_PROCESS and owned by the same application
		// instance, so prefs() keeps using it from now on.
		sPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		sPrefsOwner = ctx;
	}

	public static boolean DeleteFile(String name) {
		// Deletes a file in the app's private files folder; false when it does not exist.
		return MyApplication.getInstance().deleteFile(name);
	}

	// ---------------------------------------------------------------- settings sections

	/**
	 * Loads the sections from ibookconfig.json; a missing file or key gives the default.
	 */
	public static void Parse() {
		// Resetting first means a key, or a whole section, absent from the file keeps its default
		// instead of the value from an earlier Parse.
		ReaderSec.reset();
		SystemSec.reset();
		FilemanSec.reset();
		JSONObject root = null;
		try {
			// No file gives null text and unparsable text lands in the catch; both leave an empty
			// root, so every field stays at its default.
			String text = Config_v2.ReadText(MyApplication.getInstance(), configFileName);
			if (text != null)
				root = new JSONObject(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (root == null)
			root = new JSONObject();

		JSONObject rd = root.optJSONObject(ConstantValues.READER_SEC_KEYS.readerSec.name());
		if (rd != null) {
			ReaderSec.iNightmode = rd.optBoolean(ConstantValues.READER_SEC_KEYS.rd_nightmode.name(), ReaderSec.iNightmode);
			ReaderSec.iBgColor = rd.optInt(ConstantValues.READER_SEC_KEYS.rd_bgcolor.name(), ReaderSec.iBgColor);
			ReaderSec.iNightBgColor = rd.optInt(ConstantValues.READER_SEC_KEYS.rd_nightbgcolor.name(), ReaderSec.iNightBgColor);
			ReaderSec.iFullScreen = rd.optBoolean(ConstantValues.READER_SEC_KEYS.rd_fullscreen.name(), ReaderSec.iFullScreen);
			ReaderSec.iTtsAutoStopWhenUnplug = rd.optBoolean(ConstantValues.READER_SEC_KEYS.rd_ttsautostop.name(), ReaderSec.iTtsAutoStopWhenUnplug);
			ReaderSec.iTtsAutoResumeWhenHangup = rd.optBoolean(ConstantValues.READER_SEC_KEYS.rd_ttsautoresume.name(), ReaderSec.iTtsAutoResumeWhenHangup);
			ReaderSec.iTtsTimeQuitOnlyOne = rd.optBoolean(ConstantValues.READER_SEC_KEYS.rd_ttstimequitonlyone.name(), ReaderSec.iTtsTimeQuitOnlyOne);
			ReaderSec.iTtsFilterChars = rd.optString(ConstantValues.READER_SEC_KEYS.rd_ttsfilterchars.name(), ReaderSec.iTtsFilterChars);
			// Filtering is on while the stored expression is not empty.
			ReaderSec.iFilterExpression = rd.optString(ConstantValues.READER_SEC_KEYS.rd_ttsfilterenable.name(), ReaderSec.iFilterExpression);
			ReaderSec.iReserveLine = rd.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_reserveline.name(), ReaderSec.iReserveLine);
			ReaderSec.iPageEdgeOn = rd.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pageedgeon.name(), ReaderSec.iPageEdgeOn);
			ReaderSec.iDirectToRead = rd.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_directtoread.name(), ReaderSec.iDirectToRead);
			ReaderSec.iGravity = rd.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_gravity.name(), ReaderSec.iGravity);
			ReaderSec.iRotationOrientation = rd.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_rotationorientation.name(), ReaderSec.iRotationOrientation);
			ReaderSec.iReadRestTime = rd.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_resttime.name(), ReaderSec.iReadRestTime);
			ReaderSec.iIdleExitMode = rd.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_idleexitmode2.name(), ReaderSec.iIdleExitMode);
			ReaderSec.iPageBywire = rd.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pagebywire.name(), ReaderSec.iPageBywire);
			ReaderSec.iVolumePageAction = rd.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_volumepageaction.name(), ReaderSec.iVolumePageAction);
		}

		JSONObject sys = root.optJSONObject(ConstantValues.SYSTEM_SEC_KEYS.systemSec.name());
		if (sys != null) {
			// Stored as an int: only 1 selects last-read order, so 0, 2 or any other number gives
			// the user's order.
			SystemSec.iLastReadOrder = sys.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_booksorttype.name(), SystemSec.iLastReadOrder ? 1 : 0) == 1;
			SystemSec.iBookshelfViewType = sys.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_bookshelfviewtype.name(), SystemSec.iBookshelfViewType);
			SystemSec.iBeginSearchPath = sys.optString(ConstantValues.SYSTEM_SEC_KEYS.syspref_beginsearchpath.name(), SystemSec.iBeginSearchPath);
			SystemSec.iAppFullscreen = sys.optBoolean(ConstantValues.SYSTEM_SEC_KEYS.syspref_appfullscreen2.name(), SystemSec.iAppFullscreen);
			SystemSec.iActivityAnimStyle = sys.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_activityanimstyle.name(), SystemSec.iActivityAnimStyle);
			SystemSec.iBackgroundLock = sys.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_backgroundlock.name(), SystemSec.iBackgroundLock);
			SystemSec.iNameMatchMode = sys.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_namematchmode.name(), SystemSec.iNameMatchMode);
			SystemSec.iSmartScan = sys.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_smartscan.name(), SystemSec.iSmartScan);
			SystemSec.iShareBookSort = sys.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_sharebooksort.name(), SystemSec.iShareBookSort);
		}
		// Outside the section check so the derived animation fields match the style even when the
		// file has no system section.
		applyAnimStyle(SystemSec.iActivityAnimStyle);

		JSONObject fm = root.optJSONObject(ConstantValues.FILEMAN_SEC_KEYS.filemanSec.name());
		if (fm != null) {
			// Each optString or optInt falls back to the current value, which is the default set
			// by reset above.
			FilemanSec.sLastDir = fm.optString(ConstantValues.FILEMAN_SEC_KEYS.fm_lastdir.name(), FilemanSec.sLastDir);
			FilemanSec.iUserInitDir = fm.optString(ConstantValues.FILEMAN_SEC_KEYS.fm_userinitdir.name(), FilemanSec.iUserInitDir);
			FilemanSec.iBackAction = fm.optInt(ConstantValues.FILEMAN_SEC_KEYS.fm_backaction3.name(), FilemanSec.iBackAction);
			FilemanSec.iSysBackupType = fm.optInt(ConstantValues.FILEMAN_SEC_KEYS.fm_sysbackuptype.name(), FilemanSec.iSysBackupType);
			FilemanSec.iFileFolderOrderType = fm.optInt(ConstantValues.FILEMAN_SEC_KEYS.fm_filefolderordertype.name(), FilemanSec.iFileFolderOrderType);
			FilemanSec.iSortType = fm.optInt(ConstantValues.FILEMAN_SEC_KEYS.fm_sorttype.name(), FilemanSec.iSortType);
			FilemanSec.iSortAscend = fm.optBoolean(ConstantValues.FILEMAN_SEC_KEYS.fm_sortascend.name(), FilemanSec.iSortAscend);
			FilemanSec.iHideFilesVisible = fm.optBoolean(ConstantValues.FILEMAN_SEC_KEYS.fm_hidefilesvisible.name(), FilemanSec.iHideFilesVisible);
			FilemanSec.iLockStartDirectory = fm.optBoolean(ConstantValues.FILEMAN_SEC_KEYS.fm_lockstart.name(), FilemanSec.iLockStartDirectory);
		}
	}

	/**
	 * Writes the sections to ibookconfig.json.
	 */
	public static void Save() {
		// Any JSONException from a put skips the write, so the file keeps its previous content;
		// BookSec is not part of the file.
		try {
			JSONObject rd = new JSONObject();
			rd.put(ConstantValues.READER_SEC_KEYS.rd_nightmode.name(), ReaderSec.iNightmode);
			rd.put(ConstantValues.READER_SEC_KEYS.rd_bgcolor.name(), ReaderSec.iBgColor);
			rd.put(ConstantValues.READER_SEC_KEYS.rd_nightbgcolor.name(), ReaderSec.iNightBgColor);
			rd.put(ConstantValues.READER_SEC_KEYS.rd_fullscreen.name(), ReaderSec.iFullScreen);
			rd.put(ConstantValues.READER_SEC_KEYS.rd_ttsautostop.name(), ReaderSec.iTtsAutoStopWhenUnplug);
			rd.put(ConstantValues.READER_SEC_KEYS.rd_ttsautoresume.name(), ReaderSec.iTtsAutoResumeWhenHangup);
			rd.put(ConstantValues.READER_SEC_KEYS.rd_ttstimequitonlyone.name(), ReaderSec.iTtsTimeQuitOnlyOne);
			rd.put(ConstantValues.READER_SEC_KEYS.rd_ttsfilterchars.name(), ReaderSec.iTtsFilterChars);
			// Written under the ttsfilterenable key, the same key Parse reads the expression from.
			rd.put(ConstantValues.READER_SEC_KEYS.rd_ttsfilterenable.name(), ReaderSec.iFilterExpression);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_reserveline.name(), ReaderSec.iReserveLine);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pageedgeon.name(), ReaderSec.iPageEdgeOn);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_directtoread.name(), ReaderSec.iDirectToRead);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_gravity.name(), ReaderSec.iGravity);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_rotationorientation.name(), ReaderSec.iRotationOrientation);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_resttime.name(), ReaderSec.iReadRestTime);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_idleexitmode2.name(), ReaderSec.iIdleExitMode);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pagebywire.name(), ReaderSec.iPageBywire);
			rd.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_volumepageaction.name(), ReaderSec.iVolumePageAction);

			JSONObject sys = new JSONObject();
			// Mirrors Parse: the boolean goes out as 1 or 0.
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_booksorttype.name(), SystemSec.iLastReadOrder ? 1 : 0);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_bookshelfviewtype.name(), SystemSec.iBookshelfViewType);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_beginsearchpath.name(), SystemSec.iBeginSearchPath);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_appfullscreen2.name(), SystemSec.iAppFullscreen);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_activityanimstyle.name(), SystemSec.iActivityAnimStyle);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_backgroundlock.name(), SystemSec.iBackgroundLock);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_namematchmode.name(), SystemSec.iNameMatchMode);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_smartscan.name(), SystemSec.iSmartScan);
			sys.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_sharebooksort.name(), SystemSec.iShareBookSort);

			JSONObject fm = new JSONObject();
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_lastdir.name(), FilemanSec.sLastDir);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_userinitdir.name(), FilemanSec.iUserInitDir);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_backaction3.name(), FilemanSec.iBackAction);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_sysbackuptype.name(), FilemanSec.iSysBackupType);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_filefolderordertype.name(), FilemanSec.iFileFolderOrderType);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_sorttype.name(), FilemanSec.iSortType);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_sortascend.name(), FilemanSec.iSortAscend);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_hidefilesvisible.name(), FilemanSec.iHideFilesVisible);
			fm.put(ConstantValues.FILEMAN_SEC_KEYS.fm_lockstart.name(), FilemanSec.iLockStartDirectory);

			JSONObject root = new JSONObject();
			root.put(ConstantValues.READER_SEC_KEYS.readerSec.name(), rd);
			root.put(ConstantValues.SYSTEM_SEC_KEYS.systemSec.name(), sys);
			root.put(ConstantValues.FILEMAN_SEC_KEYS.filemanSec.name(), fm);
			// Replaces the whole file with all three sections.
			Config_v2.WriteText(MyApplication.getInstance(), configFileName, root.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void SetActivityAnimStyle(int style) {
		// Changes the fields in memory only; the style reaches ibookconfig.json when Save runs.
		SystemSec.iActivityAnimStyle = style;
		applyAnimStyle(style);
	}

	/** 0 no animation, 2 scale and fade, anything else slides in from the right. */
	private static void applyAnimStyle(int style) {
		// Style 0 sets both animation resources to 0.
		if (style == 0) {
			SystemSec.iActivityOpenEnterAnim = 0;
			SystemSec.iActivityOpenExitAnim = 0;
		} else if (style == 2) {
			SystemSec.iActivityOpenEnterAnim = R.anim.scale_alpha_in_from_right;
			SystemSec.iActivityOpenExitAnim = R.anim.scale_alpha_out_from_left;
		} else {
			SystemSec.iActivityOpenEnterAnim = R.anim.transit_in_fromright;
			SystemSec.iActivityOpenExitAnim = R.anim.transit_out_fromleft;
		}
	}

	/** True when a local backup (made by SystemSetting.backupData) exists. */
	public static boolean isBackup() {
		// Only checks that this one fixed archive path exists; its content is not looked at.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/.iBook_tmp123/backup/config.zip").exists();
	}

	public static boolean isNeedRefresh(long lastRefreshTime) {
		// Zero or negative means never refreshed. Example: a refresh 31 minutes ago gives
		// 1,860,000 ms, over the 1,800,000 ms interval, so true; 10 minutes ago gives false.
		return lastRefreshTime <= 0 || System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL;
	}

	public static String getAdBaseUrl() {
		// Returns the constant from ConstantValues unchanged.
		return ConstantValues.KAdBrushBaseUrl;
	}

	/** Drops the ad tasks that were not finished; the next task list brings them again. */
	public static void RemoveUnCompleteTaskRecord() {
		try {
			// Works on ad.db through AdDatabase, not on book.db; completed rows (complete not 0)
			// stay.
			AdDatabase.getInstance(MyApplication.getInstance()).execSQL("DELETE FROM TaskRecord WHERE complete=0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- database helpers

	private static SQLiteDatabase db() {
		// Fetched on each call, so after BooksDatabase.Destroy the next call opens book.db again.
		return BooksDatabase.getInstance(MyApplication.getInstance()).getWritableDatabase();
	}

	private static String now() {
		// Fixed-width digits under Locale.US, so comparing these strings as text orders them by
		// time, which getAllBooks and getLastBookInfo rely on.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String[] args(Object... values) {
		// Every value is bound as text via String.valueOf, so a null becomes the text "null".
		String[] ret = new String[values.length];
		for (int i = 0; i < values.length; i++)
			ret[i] = String.valueOf(values[i]);
		return ret;
	}

	private static String str(Cursor c, String column) {
		int idx = c.getColumnIndex(column);
		// An absent column and a NULL cell both give "", so callers such as the shelf comparator
		// can compare without null checks.
		if (idx < 0 || c.isNull(idx))
			return "";
		return c.getString(idx);
	}

	private static int integer(Cursor c, String column) {
		int idx = c.getColumnIndex(column);
		// An absent column gives 0 instead of an exception.
		return idx < 0 ? 0 : c.getInt(idx);
	}

	private static long longValue(String sql, String[] args, long fallback) {
		Cursor c = db().rawQuery(sql, args);
		try {
			// The fallback covers both no row and a NULL first cell; MAX or MIN over an empty
			// table returns one row holding NULL, so it gets the fallback too.
			if (c.moveToFirst() && !c.isNull(0))
				return c.getLong(0);
			return fallback;
		} finally {
			c.close();
		}
	}

	private static int update(String table, ContentValues values, String where, Object... whereArgs) {
		try {
			// An exception gives 0, which callers read as no row updated.
			return db().update(table, values, where, args(whereArgs));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static int updateRecord(long uniqueId, ContentValues values) {
		return update(BooksDatabase.TABLE_RECORD, values, "uniqueid=?", uniqueId);
	}

	/** Columns whose values come back as Long in a row map. */
	private static final String[] LONG_COLUMNS = {"uniqueid", "topic_id", "user_id"};
	/** Columns whose values come back as Boolean in a row map. */
	private static final String[] BOOLEAN_COLUMNS = {"hasSyn", "havenew", "hidden", "finished"};

	/**
	 * One row as a map keyed by column name: ids as Long, flags as Boolean, other numbers as
	 * Integer or Double, text as String.
	 */
	private static Map<String, Object> rowToMap(Cursor c) {
		// Column names become keys; callers read fields by column name, e.g. "bookid" or
		// "chapter_count".
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < c.getColumnCount(); i++) {
			String name = c.getColumnName(i);
			int type = c.getType(i);
			if (type == Cursor.FIELD_TYPE_NULL) {
				map.put(name, null);
			} else if (type == Cursor.FIELD_TYPE_INTEGER) {
				// Flag columns are checked before id columns; the two lists share no names.
				if (contains(BOOLEAN_COLUMNS, name))
					map.put(name, c.getInt(i) != 0);
				else if (contains(LONG_COLUMNS, name))
					map.put(name, c.getLong(i));
				else
					map.put(name, c.getInt(i));
			} else if (type == Cursor.FIELD_TYPE_FLOAT) {
				map.put(name, c.getDouble(i));
			} else {
				// Any other cell type is read with getString.
				map.put(name, c.getString(i));
			}
		}
		return map;
	}

	private static boolean contains(String[] names, String name) {
		for (String n : names)
			if (n.equals(name))
				return true;
		return false;
	}

	/**
	 * The reverse of rowToMap: Boolean becomes 1 or 0, Float widens to double, and any other
	 * object is stored by its toString text.
	 */
	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null)
			values.putNull(key);
		else if (value instanceof Boolean)
			values.put(key, ((Boolean) value) ? 1 : 0);
		else if (value instanceof Integer)
			values.put(key, (Integer) value);
		else if (value instanceof Long)
			values.put(key, (Long) value);
		else if (value instanceof Double || value instanceof Float)
			values.put(key, ((Number) value).doubleValue());
		else
			values.put(key, value.toString());
	}

	/**
	 * Only the first row is turned into a map; no row or a failing query gives null.
	 */
	private static Map<String, Object> queryRow(String sql, String[] args) {
		Cursor c = null;
		try {
			c = db().rawQuery(sql, args);
			if (c.moveToFirst())
				return rowToMap(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	private static String formatPercent(double percent) {
		// Example: 45.67 gives "45.7%"; Locale.US keeps a dot as the decimal mark.
		return String.format(Locale.US, "%.1f%%", percent);
	}

	private static BookShelfItem readBook(Cursor c) {
		BookShelfItem item = new BookShelfItem();
		// uniqueid, read_percent and user_id are read without an index check, so the cursor has to
		// come from a SELECT * on readrecord.
		item.iId = c.getLong(c.getColumnIndex("uniqueid"));
		item.iName = str(c, "name");
		item.iFileFullName = str(c, "file_fullname");
		item.iFileTypeRaw = integer(c, "file_type");
		item.iFileType = item.iFileTypeRaw;
		item.iReadPercentRaw = c.getDouble(c.getColumnIndex("read_percent"));
		item.iReadPercent = formatPercent(item.iReadPercentRaw);
		item.iMapSize = str(c, "info");
		item.iCoverPath = str(c, "cover_path");
		item.iCoverType = integer(c, "cover_type");
		item.iUserDefinedCoverPath = str(c, "user_cover_path");
		item.iShowBookName = integer(c, "show_name");
		item.iBookState = integer(c, "book_state");
		item.iGroupId = integer(c, "group_id");
		// Left empty here; getAllBooks sets the name for books whose group exists.
		item.iGroupName = "";
		item.iPosition = integer(c, "position");
		item.iTop = integer(c, "top");
		item.iOnlineType = integer(c, "onlinetype");
		item.iBookId = str(c, "bookid");
		item.iCharpterCount = integer(c, "chapter_count");
		item.iCurrentCharpter = integer(c, "current_chapter");
		item.iCharpterId = integer(c, "chapter_id");
		item.iCharpterName = str(c, "chapter_name");
		item.iLastUpdateTime = str(c, "lastUpdateTime");
		item.iStatus = str(c, "status");
		item.iHaveNew = integer(c, "havenew") != 0;
		item.iExtraValue = str(c, "extraValue");
		item.iHasSyn = integer(c, "hasSyn") != 0;
		item.intro = str(c, "intro");
		item.iUserId = c.getLong(c.getColumnIndex("user_id"));
		item.iLastRead = str(c, "last_read");
		return item;
	}

	/** The columns that a shelf item's fields are stored in. */
	private static ContentValues toValues(BookShelfItem item) {
		// Only these columns are covered; uniqueid, hidden, finished, add_way, topic_id,
		// last_chapter, last_offset and add_time are not, so UpdateReadRecord(item, columns)
		// cannot write them.
		ContentValues v = new ContentValues();
		v.put("name", item.iName);
		v.put("file_fullname", item.iFileFullName);
		v.put("file_type", item.iFileTypeRaw);
		v.put("read_percent", item.iReadPercentRaw);
		v.put("info", item.iMapSize);
		v.put("cover_path", item.iCoverPath);
		v.put("cover_type", item.iCoverType);
		v.put("user_cover_path", item.iUserDefinedCoverPath);
		v.put("show_name", item.iShowBookName);
		v.put("book_state", item.iBookState);
		v.put("group_id", item.iGroupId);
		v.put("position", item.iPosition);
		v.put("top", item.iTop);
		v.put("onlinetype", item.iOnlineType);
		v.put("bookid", item.iBookId);
		v.put("chapter_count", item.iCharpterCount);
		v.put("current_chapter", item.iCurrentCharpter);
		v.put("chapter_id", item.iCharpterId);
		v.put("chapter_name", item.iCharpterName);
		v.put("lastUpdateTime", item.iLastUpdateTime);
		v.put("status", item.iStatus);
		v.put("havenew", item.iHaveNew ? 1 : 0);
		v.put("extraValue", item.iExtraValue);
		v.put("hasSyn", item.iHasSyn ? 1 : 0);
		v.put("intro", item.intro);
		v.put("user_id", item.iUserId);
		v.put("last_read", item.iLastRead);
		return v;
	}

	/**
	 * BookShelfGroup is handled as a BookShelfItem in the shelf lists, so its group id is mirrored
	 * into iId and its name into iName, and iFileType is set to -1.
	 */
	private static BookShelfGroup readGroup(Cursor c) {
		BookShelfGroup g = new BookShelfGroup();
		g.iGroupId = integer(c, "group_id");
		g.iId = g.iGroupId;
		g.iGroupName = str(c, "group_name");
		g.iName = g.iGroupName;
		g.iFileType = -1;
		g.iTop = integer(c, "top");
		g.iLocked = integer(c, "locked") != 0;
		g.iMonthPkgId = integer(c, "month_pkg_id");
		g.iMonthPkgRemainDays = integer(c, "month_pkg_remain_days");
		g.iItems = new ArrayList<BookShelfItem>();
		return g;
	}

	/**
	 * Kept in ascending group id order, the order in which getAllBooks appends groups before
	 * sorting.
	 */
	private static LinkedHashMap<Integer, BookShelfGroup> loadGroups() {
		LinkedHashMap<Integer, BookShelfGroup> groups = new LinkedHashMap<Integer, BookShelfGroup>();
		Cursor c = db().rawQuery("SELECT * FROM " + BooksDatabase.TABLE_SHELF + " ORDER BY group_id", null);
		try {
			while (c.moveToNext()) {
				BookShelfGroup g = readGroup(c);
				groups.put(g.iGroupId, g);
			}
		} finally {
			c.close();
		}
		return groups;
	}

	private static boolean groupExists(int groupId) {
		return longValue("SELECT COUNT(*) FROM " + BooksDatabase.TABLE_SHELF + " WHERE group_id=?", args(groupId), 0) > 0;
	}

	/** The highest pin value of books and groups. */
	private static int maxTop() {
		// Example: books pinned up to 2 and groups up to 5 give 5; empty tables or no pins give 0.
		long books = longValue("SELECT MAX(top) FROM " + BooksDatabase.TABLE_RECORD, null, 0);
		long groups = longValue("SELECT MAX(top) FROM " + BooksDatabase.TABLE_SHELF, null, 0);
		return (int) Math.max(books, groups);
	}

	/** A position before every book, so a new or reopened book comes first. */
	private static int firstPosition() {
		// Example: the smallest position is -3, so the result is -4; an empty shelf gives the
		// fallback 1, so 0.
		long min = longValue("SELECT MIN(position) FROM " + BooksDatabase.TABLE_RECORD, null, 1);
		return (int) min - 1;
	}

	// ---------------------------------------------------------------- shelf and groups

	/**
	 * Fills aAllBooks with every shown book and aShelfItems with what the shelf shows at its top
	 * level: groups (holding their books) and books in no group. Pinned entries come first, the
	 * higher pin value first; the rest follow in the user's order, or by last reading time when
	 * SystemSec.iLastReadOrder is set. aGroups, when given, receives all groups. Returns the sort
	 * mode used: 1 by last reading time, 0 by the user's order.
	 */
	public static int getAllBooks(List<BookShelfItem> aAllBooks, List<BookShelfItem> aShelfItems, List<BookShelfGroup> aGroups) {
		// Read once into a final local so the comparator and the returned mode agree even if the
		// setting changes meanwhile.
		final boolean byLastRead = SystemSec.iLastReadOrder;
		aAllBooks.clear();
		aShelfItems.clear();
		if (aGroups != null)
			aGroups.clear();
		try {
			LinkedHashMap<Integer, BookShelfGroup> groups = loadGroups();
			List<BookShelfItem> books = new ArrayList<BookShelfItem>();
			// Hidden rows never reach either list.
			Cursor c = db().rawQuery("SELECT * FROM " + BooksDatabase.TABLE_RECORD + " WHERE hidden=0", null);
			try {
				while (c.moveToNext())
					books.add(readBook(c));
			} finally {
				c.close();
			}
			Comparator<BookShelfItem> order = new Comparator<BookShelfItem>() {
				@Override
				public int compare(BookShelfItem a, BookShelfItem b) {
					// Pin values decide only when at least one side is pinned. Example: tops 3 and
					// 0 put the first book ahead; two unpinned books go on to the next rule.
					if (a.iTop > 0 || b.iTop > 0) {
						if (a.iTop != b.iTop)
							return a.iTop > b.iTop ? -1 : 1;
					}
					if (byLastRead) {
						// Newest last_read first; a never-read book has "" and so sorts after
						// every read one.
						int r = b.iLastRead.compareTo(a.iLastRead);
						if (r != 0)
							return r;
					}
					if (a.iPosition != b.iPosition)
						return a.iPosition < b.iPosition ? -1 : 1;
					// Last tie-break: the higher id, the row added later, comes first.
					return a.iId == b.iId ? 0 : (a.iId > b.iId ? -1 : 1);
				}
			};
			Collections.sort(books, order);
			// Books are visited in sorted order, so aAllBooks and each group's iItems come out
			// already ordered.
			for (BookShelfItem book : books) {
				aAllBooks.add(book);
				// A book whose group id is not a shelf row, NO_GROUP included, stays at the top
				// level.
				BookShelfGroup g = groups.get(book.iGroupId);
				if (g != null) {
					book.iGroupName = g.iGroupName;
					book.iLocked = g.iLocked;
					g.iItems.add(book);
				} else {
					aShelfItems.add(book);
				}
			}
			for (BookShelfGroup g : groups.values()) {
				// A group sorts where its first book does; an empty group goes last.
				if (g.iItems.size() > 0) {
					// The first item is the group's highest-ranked book, so the group takes that
					// book's place in the shelf order.
					g.iPosition = g.iItems.get(0).iPosition;
					g.iLastRead = g.iItems.get(0).iLastRead;
				} else {
					g.iPosition = Integer.MAX_VALUE;
					g.iLastRead = "";
				}
				aShelfItems.add(g);
				if (aGroups != null)
					aGroups.add(g);
			}
			// Same comparator for books and groups; a group's pin value comes from its shelf row
			// and its ids from its group id.
			Collections.sort(aShelfItems, order);
			// the shelf ends with the add-book cell
			BookShelfItem add = new BookShelfItem();
			// -2 marks the add-book cell; its text fields are set to "" so nothing in it is null.
			add.iFileTypeRaw = -2;
			add.iName = add.iLastRead = add.iFileFullName = add.iCoverPath = add.iBookId = "";
			add.iGroupId = NO_GROUP;
			aShelfItems.add(add);
		} catch (Exception e) {
			// On an exception the lists keep whatever was added so far and the mode is still
			// returned.
			e.printStackTrace();
		}
		return byLastRead ? 1 : 0;
	}

	/**
	 * Adds a group and returns its id. When the name is taken the result is -1 if aUnique is set,
	 * else the id of the group with that name.
	 */
	public static int AddBookshelf(String aName, boolean aUnique) {
		try {
			// Long.MIN_VALUE marks no group with that name; the name is compared exactly.
			long existing = longValue("SELECT group_id FROM " + BooksDatabase.TABLE_SHELF + " WHERE group_name=?", args(aName), Long.MIN_VALUE);
			if (existing != Long.MIN_VALUE)
				return aUnique ? -1 : (int) existing;
			ContentValues v = new ContentValues();
			v.put("group_name", aName);
			v.put("add_time", now());
			// group_id is generated by the table; insert gives -1 on failure.
			long id = db().insert(BooksDatabase.TABLE_SHELF, null, v);
			return id < 0 ? -1 : (int) id;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Makes sure the operator store's group exists; 0 when it does. */
	public static int AddBookshelfForCmcc() {
		try {
			// Inserted with a fixed group_id from ConstantValues, so the group has the same id
			// every time it is created.
			if (groupExists(ConstantValues.BOOKSHELF_CMCC_ID))
				return 0;
			ContentValues v = new ContentValues();
			v.put("group_id", ConstantValues.BOOKSHELF_CMCC_ID);
			v.put("group_name", ConstantValues.BOOKSHELF_CMCC);
			v.put("add_time", now());
			return db().insert(BooksDatabase.TABLE_SHELF, null, v) == -1 ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Adds a group named "新分组" (with a number when taken); null when that fails. */
	public static BookShelfGroup addDefaultBookShelf() {
		String name = "新分组";
		int id = AddBookshelf(name, true);
		// The base name is tried first, then the base name followed by 1 up to 100, at most 101
		// attempts; any failure, a taken name or a failed insert, moves on to the next name.
		for (int i = 1; id == -1 && i <= 100; i++)
			id = AddBookshelf(name + i, true);
		if (id == -1)
			return null;
		BookShelfGroup g = new BookShelfGroup();
		g.iGroupId = id;
		g.iId = id;
		// Reads the stored name back for the new id.
		g.iGroupName = groupName(id);
		g.iName = g.iGroupName;
		g.iFileType = -1;
		g.iTop = 0;
		g.iItems = new ArrayList<BookShelfItem>();
		return g;
	}

	private static String groupName(int groupId) {
		Cursor c = db().rawQuery("SELECT group_name FROM " + BooksDatabase.TABLE_SHELF + " WHERE group_id=?", args(groupId));
		try {
			// "" when no group has this id.
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/** Books whose group no longer exists go back to the top level. */
	public static void checkDefaultGroup() {
		try {
			// Both placeholders are NO_GROUP: rows already at NO_GROUP are skipped, every other id
			// missing from the shelf table is set to NO_GROUP. Example: after group 7 is deleted,
			// its books get NO_GROUP.
			db().execSQL("UPDATE " + BooksDatabase.TABLE_RECORD + " SET group_id=? WHERE group_id<>? AND group_id NOT IN (SELECT group_id FROM "
					+ BooksDatabase.TABLE_SHELF + ")", new Object[]{NO_GROUP, NO_GROUP});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The group tied to one of the month packages, or Integer.MAX_VALUE when none is. */
	public static int getBookShelfIdByMonthPkgIds(String[] aMonthPkgIds) {
		try {
			for (String part : aMonthPkgIds) {
				// Null or blank entries are skipped; the first entry that matches a group wins.
				if (part == null || part.trim().length() == 0)
					continue;
				// A non-numeric entry throws NumberFormatException, caught below, so the search
				// ends with NO_GROUP without looking at later entries.
				long id = longValue("SELECT group_id FROM " + BooksDatabase.TABLE_SHELF + " WHERE month_pkg_id=?", args(Long.parseLong(part.trim())), Long.MIN_VALUE);
				if (id != Long.MIN_VALUE)
					return (int) id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NO_GROUP;
	}

	/**
	 * Deletes a group. Its books move to aMoveToGroupId when that is not -1; otherwise they stay
	 * as they are when aKeepBooks is set (the caller moves them), or are deleted with it, their
	 * files too when aDeleteFile is set.
	 */
	public static boolean DeleteBookshelfById(int aGroupId, int aMoveToGroupId, boolean aKeepBooks, boolean aDeleteFile) {
		SQLiteDatabase db = db();
		// The book and group changes commit together; an exception rolls both back and returns
		// false.
		db.beginTransaction();
		try {
			if (aMoveToGroupId != -1) {
				ContentValues v = new ContentValues();
				v.put("group_id", aMoveToGroupId);
				// Moved books lose their pin, as in UpdateBookShelfAndClearTop.
				v.put("top", 0);
				db.update(BooksDatabase.TABLE_RECORD, v, "group_id=?", args(aGroupId));
			} else if (!aKeepBooks) {
				if (aDeleteFile) {
					// Files are deleted while rows are read, before the rows are deleted; file
					// deletion is not part of the transaction.
					Cursor c = db.rawQuery("SELECT file_fullname, cover_path, onlinetype FROM " + BooksDatabase.TABLE_RECORD + " WHERE group_id=?", args(aGroupId));
					try {
						while (c.moveToNext())
							deleteBookFiles(c.getString(0), c.getString(1), c.getInt(2));
					} finally {
						c.close();
					}
				}
				db.delete(BooksDatabase.TABLE_RECORD, "group_id=?", args(aGroupId));
			}
			// The group row is deleted in all three cases.
			db.delete(BooksDatabase.TABLE_SHELF, "group_id=?", args(aGroupId));
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	public static void UpdateBookshelfName(int aGroupId, String aName) {
		ContentValues v = new ContentValues();
		v.put("group_name", aName);
		// Unlike AddBookshelf, the name is not checked against other groups.
		update(BooksDatabase.TABLE_SHELF, v, "group_id=?", aGroupId);
	}

	/** 1 while the shelf keeps the book's record, else 0. */
	public static int GetRecordCount(long aId) {
		// uniqueid is the primary key, so the count is 0 or 1; a hidden row counts as 0.
		return (int) longValue("SELECT COUNT(*) FROM " + BooksDatabase.TABLE_RECORD + " WHERE uniqueid=? AND hidden=0", args(aId), 0);
	}

	public static void UpdateBookshelfLock(int aGroupId, boolean aLocked) {
		ContentValues v = new ContentValues();
		v.put("locked", aLocked ? 1 : 0);
		update(BooksDatabase.TABLE_SHELF, v, "group_id=?", aGroupId);
	}

	/** Pins (above everything pinned so far) or unpins a group; returns its new pin value. */
	public static int UpdateGroupToTop(BookShelfGroup aGroup, boolean aTop) {
		// Example: the highest pin of books and groups is 4, so pinning gives 5; unpinning stores
		// 0.
		int top = aTop ? maxTop() + 1 : 0;
		ContentValues v = new ContentValues();
		v.put("top", top);
		// -1 when no row has that group id or the update failed.
		if (update(BooksDatabase.TABLE_SHELF, v, "group_id=?", aGroup.iGroupId) <= 0)
			return -1;
		return top;
	}

	/** Stores the pinned entries in the given order, the first one highest. */
	public static void resetTopItems(List<BookShelfItem> aTopItems) {
		if (aTopItems == null)
			return;
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Example: three entries get 3, 2 and 1; groups are updated by group_id, books by
			// uniqueid, and the in-memory iTop is set to match.
			int top = aTopItems.size();
			for (BookShelfItem item : aTopItems) {
				ContentValues v = new ContentValues();
				v.put("top", top);
				if (item instanceof BookShelfGroup)
					db.update(BooksDatabase.TABLE_SHELF, v, "group_id=?", args(item.iGroupId));
				else
					db.update(BooksDatabase.TABLE_RECORD, v, "uniqueid=?", args(item.iId));
				item.iTop = top;
				top--;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// ---------------------------------------------------------------- shelf books

	private static long findByPath(String aPath) {
		// -1 when no row has this exact path; generated ids start at 1, so callers test for > 0.
		return longValue("SELECT uniqueid FROM " + BooksDatabase.TABLE_RECORD + " WHERE file_fullname=?", args(aPath), -1);
	}

	private static long findByBid(String aBookId, int aOnlineType) {
		// bookid is a text column, so the id is compared as its decimal text; onlinetype tells
		// stores apart.
		return longValue("SELECT uniqueid FROM " + BooksDatabase.TABLE_RECORD + " WHERE bookid=? AND onlinetype=?", args(aBookId, aOnlineType), -1);
	}

	private static int validGroup(int aGroupId) {
		// An id that no shelf row has falls back to NO_GROUP, so a book never points at a missing
		// group.
		if (aGroupId == NO_GROUP || groupExists(aGroupId))
			return aGroupId;
		return NO_GROUP;
	}

	private static long[] existingResult(long aUniqueId) {
		// Group from the existing row, NO_GROUP if the row is gone.
		long group = longValue("SELECT group_id FROM " + BooksDatabase.TABLE_RECORD + " WHERE uniqueid=?", args(aUniqueId), NO_GROUP);
		return new long[]{0, group, aUniqueId};
	}

	/**
	 * Puts a book file on the shelf. Returns {state, group id, unique id}: state -10 when added, 0
	 * when the file (or aId) is already on the shelf, -1 on failure.
	 */
	public static long[] AddReadRecord(long aId, String aPath, String aName, int aFileType, double aPercent, String aInfo,
			String aCoverPath, boolean aHidden, boolean aFinished, int aBookState, int aAddWay, int aGroupId) {
		// The failure result, returned as is on an empty path, a failed insert or an exception.
		long[] ret = new long[]{-1, NO_GROUP, -1};
		if (TextUtils.isEmpty(aPath))
			return ret;
		try {
			// aId is used only when its row exists; otherwise the path decides. Hidden rows count
			// as existing.
			long existing = aId > 0 && longValue("SELECT COUNT(*) FROM " + BooksDatabase.TABLE_RECORD + " WHERE uniqueid=?", args(aId), 0) > 0
					? aId : findByPath(aPath);
			if (existing > 0)
				return existingResult(existing);
			// Example: "/sdcard/a/story.txt" with no name gives the file name without its
			// extension, as FileNameUtils.stripExtension returns it.
			String name = TextUtils.isEmpty(aName) ? FileNameUtils.stripExtension(new File(aPath).getName()) : aName;
			int group = validGroup(aGroupId);
			ContentValues v = new ContentValues();
			v.put("name", name);
			v.put("file_fullname", aPath);
			v.put("file_type", aFileType);
			v.put("read_percent", aPercent);
			v.put("info", aInfo);
			v.put("cover_path", aCoverPath);
			// Cover type 1 when a cover path is given, 0 otherwise.
			v.put("cover_type", TextUtils.isEmpty(aCoverPath) ? 0 : 1);
			v.put("hidden", aHidden ? 1 : 0);
			v.put("finished", aFinished ? 1 : 0);
			v.put("book_state", aBookState);
			v.put("add_way", aAddWay);
			v.put("group_id", group);
			v.put("position", firstPosition());
			// Local files get bookid "0"; BatchAddReadRecord does the same.
			v.put("bookid", "0");
			v.put("add_time", now());
			long id = db().insert(BooksDatabase.TABLE_RECORD, null, v);
			// insert gives -1 on failure, which leaves the failure result.
			if (id > 0) {
				ret[0] = -10;
				ret[1] = group;
				ret[2] = id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Puts an online book on the shelf; the book is known by its id and store. Returns as the
	 * other AddReadRecord. A book already there comes to the front unless aParams.keepPosition.
	 */
	public static long[] AddReadRecord(long aId, ReadRecordManager.ReadRecordParams aParams, BookMeta.MOnlineBookDetailInfo aInfo) {
		long[] ret = new long[]{-1, NO_GROUP, -1};
		try {
			// Stored and matched as decimal text, as findByBid expects.
			String bookId = String.valueOf(aInfo.bookId);
			long existing = aId > 0 && longValue("SELECT COUNT(*) FROM " + BooksDatabase.TABLE_RECORD + " WHERE uniqueid=?", args(aId), 0) > 0
					? aId : findByBid(bookId, aParams.bookStore);
			if (existing > 0) {
				if (!aParams.keepPosition)
					UpdateBookOrderToFirst(existing);
				return existingResult(existing);
			}
			int group = validGroup(aParams.groupId);
			// bookName first, then name; for the cover coverUrl first, then coverPath.
			String name = TextUtils.isEmpty(aInfo.bookName) ? aInfo.name : aInfo.bookName;
			String cover = TextUtils.isEmpty(aInfo.coverUrl) ? aInfo.coverPath : aInfo.coverUrl;
			ContentValues v = new ContentValues();
			v.put("name", name);
			v.put("file_fullname", aParams.filePath);
			v.put("file_type", aParams.fileType);
			v.put("read_percent", aParams.readPercent);
			v.put("info", aParams.sizeText);
			v.put("cover_path", cover);
			v.put("cover_type", TextUtils.isEmpty(cover) ? 0 : 1);
			v.put("hidden", aParams.isHidden ? 1 : 0);
			v.put("finished", aParams.isFinished ? 1 : 0);
			v.put("add_way", aParams.addWay);
			v.put("group_id", group);
			v.put("position", firstPosition());
			v.put("onlinetype", aParams.bookStore);
			v.put("bookid", bookId);
			v.put("chapter_count", aInfo.chapterCount);
			// Clamps the chapter: e.g. chapterIndex 120 with maxChapter 99 stores 99.
			v.put("current_chapter", Math.min(aParams.chapterIndex, aParams.maxChapter));
			v.put("lastUpdateTime", aInfo.lastUpdateTime);
			v.put("status", aInfo.status);
			v.put("intro", aInfo.intro);
			v.put("add_time", now());
			long id = db().insert(BooksDatabase.TABLE_RECORD, null, v);
			if (id > 0) {
				ret[0] = -10;
				ret[1] = group;
				ret[2] = id;
				// Queued only after a successful insert, as kind 0 under the new shelf id.
				if (aParams.pendingUpload) {
					JSONObject data = new JSONObject();
					data.put("book_id", bookId);
					data.put("book_store", aParams.bookStore);
					data.put("book_name", name);
					data.put("action", "add");
					data.put("time", now());
					AddReadRecordLog(id, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Puts the files on the shelf in aGroupId; aInfos holds, at the same index, the catalog facts
	 * of each file ("novel_name"), or null. Files already on the shelf are skipped. Returns how
	 * many were added, -1 on failure.
	 */
	public static int BatchAddReadRecord(List<File> aFiles, List<Map<String, Object>> aInfos, int aGroupId) {
		// Checked once before the transaction; every file goes to this group.
		int group = validGroup(aGroupId);
		int added = 0;
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The files keep their order and all come before the books already there.
			int position = firstPosition() - aFiles.size() + 1;
			// Example: firstPosition gives -1 and three files come in, so they get -3, -2 and -1;
			// a skipped file leaves its slot unused.
			for (int i = 0; i < aFiles.size(); i++) {
				File file = aFiles.get(i);
				String path = file.getAbsolutePath();
				// The lookup runs on the same database inside this transaction, so it sees rows
				// inserted earlier in this loop and a path listed twice is added once.
				if (findByPath(path) > 0)
					continue;
				// aInfos may be null or shorter than aFiles; missing entries mean no catalog
				// facts.
				Map<String, Object> info = aInfos != null && i < aInfos.size() ? aInfos.get(i) : null;
				Object novelName = info != null ? info.get("novel_name") : null;
				String name = file.getName();
				ContentValues v = new ContentValues();
				if (novelName != null && novelName.toString().length() > 0)
					v.put("name", novelName.toString());
				else
					v.put("name", FileNameUtils.stripExtension(name));
				v.put("file_type", FileUtils.getFileType(name));
				v.put("info", FileUtils.formatSize(file.length()));
				v.put("file_fullname", path);
				v.put("group_id", group);
				v.put("position", position++);
				v.put("bookid", "0");
				v.put("add_time", now());
				if (db.insert(BooksDatabase.TABLE_RECORD, null, v) > 0)
					added++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block ends the transaction without success, so none of the rows stay and
			// -1 is returned.
			return -1;
		} finally {
			db.endTransaction();
		}
		return added;
	}

	/**
	 * Columns UpdateBookUpdateInfo may write from a map; uniqueid, file_fullname, group_id,
	 * position, top, hidden and the reading progress columns are not in it.
	 */
	private static final String[] RECORD_COLUMNS = {"name", "file_type", "read_percent", "info", "cover_path",
			"cover_type", "user_cover_path", "show_name", "book_state", "add_way", "onlinetype", "bookid", "chapter_count",
			"current_chapter", "chapter_id", "chapter_name", "lastUpdateTime", "status", "havenew", "extraValue", "hasSyn",
			"intro", "topic_id", "user_id"};

	private static boolean isRecordColumn(String key) {
		return contains(RECORD_COLUMNS, key);
	}

	/** Deletes the book file, or for an online book its chapter folder, and a cached cover. */
	private static void deleteBookFiles(String aPath, String aCoverPath, int aOnlineType) {
		if (!TextUtils.isEmpty(aPath)) {
			File file = new File(aPath);
			// For an online book the whole parent folder of aPath is removed, not just the file.
			if (aOnlineType > 0 && file.getParentFile() != null)
				FileUtils.deleteDirectory(file.getParent());
			else
				file.delete();
		}
		// A cover path with "://" is a URL, so only a local cover file is deleted.
		if (!TextUtils.isEmpty(aCoverPath) && !aCoverPath.contains("://"))
			new File(aCoverPath).delete();
	}

	public static boolean DeleteReadRecord(long aId, String aFileFullName, String aCoverPath, int aOnlineType, boolean aDeleteFile) {
		try {
			// n is 0 when no row had that id; files are still deleted when aDeleteFile is set.
			int n = db().delete(BooksDatabase.TABLE_RECORD, "uniqueid=?", args(aId));
			if (aDeleteFile)
				deleteBookFiles(aFileFullName, aCoverPath, aOnlineType);
			return n > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean DeleteReadRecord(List<BookShelfItem> aItems, boolean aDeleteFile) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Returns true even when some ids matched no row; files are deleted as each row is,
			// outside the transaction.
			for (BookShelfItem item : aItems) {
				db.delete(BooksDatabase.TABLE_RECORD, "uniqueid=?", args(item.iId));
				if (aDeleteFile)
					deleteBookFiles(item.iFileFullName, item.iCoverPath, item.iOnlineType);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/** Sets the pin value of a book, 0 unpins it. */
	public static void UpdateReadRecord(long aId, int aTop) {
		ContentValues v = new ContentValues();
		// Any value is stored as given; getAllBooks treats values above 0 as pinned.
		v.put("top", aTop);
		updateRecord(aId, v);
	}

	public static void UpdateReadRecord(long aId, int aCoverType, String aCoverPath) {
		ContentValues v = new ContentValues();
		v.put("cover_type", aCoverType);
		v.put("cover_path", aCoverPath);
		updateRecord(aId, v);
	}

	/** A downloaded cover (cover type 1). */
	public static void UpdateReadRecord(long aId, String aCoverPath) {
		// Cover type 1, the same type AddReadRecord stores when a cover path is given.
		UpdateReadRecord(aId, 1, aCoverPath);
	}

	/** Writes the named columns (e.g. "havenew", "extraValue") from the item's fields. */
	public static void UpdateReadRecord(BookShelfItem aItem, String[] aColumns) {
		// All mapped columns are built from the item, then only the requested ones are copied
		// over.
		ContentValues all = toValues(aItem);
		ContentValues v = new ContentValues();
		for (String column : aColumns) {
			// Names not produced by toValues are ignored; when none match, no update runs.
			if (all.containsKey(column))
				putValue(v, column, all.get(column));
		}
		if (v.size() > 0)
			updateRecord(aItem.iId, v);
	}

	public static void UpdateUserDefinedReadRecord(long aId, int aCoverType, String aPath) {
		ContentValues v = new ContentValues();
		v.put("cover_type", aCoverType);
		v.put("user_cover_path", aPath);
		updateRecord(aId, v);
	}

	/** Pins a book with aTop, or above everything pinned when aTop is not positive. */
	public static int UpdateReadRecordToTop(long aId, int aTop) {
		// Example: aTop 0 with the highest pin at 2 stores 3; returns -1 when the book's row does
		// not exist.
		int top = aTop > 0 ? aTop : maxTop() + 1;
		ContentValues v = new ContentValues();
		v.put("top", top);
		return updateRecord(aId, v) > 0 ? top : -1;
	}

	/** The web reader's page (1-based chapter) and the reading time. */
	public static void UpdateReadRecordOfH5(long aId, int aChapter) {
		ContentValues v = new ContentValues();
		v.put("current_chapter", aChapter);
		// The timestamp also moves the book in last-read order and in getLastBookInfo.
		v.put("last_read", now());
		updateRecord(aId, v);
	}

	public static void UpdateBookShelfAndClearTop(long aId, int aGroupId) {
		ContentValues v = new ContentValues();
		v.put("group_id", aGroupId);
		v.put("top", 0);
		updateRecord(aId, v);
	}

	public static void updateBooksGroupAndClearTop(List<BookShelfItem> aItems, int aGroupId) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// One ContentValues serves every row, since all get the same group and a cleared pin.
			ContentValues v = new ContentValues();
			v.put("group_id", aGroupId);
			v.put("top", 0);
			for (BookShelfItem item : aItems)
				db.update(BooksDatabase.TABLE_RECORD, v, "uniqueid=?", args(item.iId));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/** Stores each book's iPosition as its place in the shelf order. */
	public static void updateBooksOrder(List<BookShelfItem> aItems) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// iPosition must be set by the caller; nothing is renumbered here.
			for (BookShelfItem item : aItems) {
				ContentValues v = new ContentValues();
				v.put("position", item.iPosition);
				db.update(BooksDatabase.TABLE_RECORD, v, "uniqueid=?", args(item.iId));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public static void UpdateBookOrderToFirst(long aId) {
		try {
			ContentValues v = new ContentValues();
			// firstPosition is one less than the current smallest position, so the book sorts
			// first in the user's order.
			v.put("position", firstPosition());
			updateRecord(aId, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each map holds "uniqueid" and the new values by column name (chapter_count, lastUpdateTime,
	 * status); the books are marked as having new chapters.
	 */
	public static void UpdateBookUpdateInfo(List<Map<String, Object>> aUpdates) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Map<String, Object> map : aUpdates) {
				Object id = map.get("uniqueid");
				// Maps without "uniqueid" are skipped.
				if (id == null)
					continue;
				ContentValues v = new ContentValues();
				for (Map.Entry<String, Object> e : map.entrySet()) {
					// Only RECORD_COLUMNS keys are written, so the "uniqueid" key itself, or any
					// unknown key, is not.
					if (isRecordColumn(e.getKey()))
						putValue(v, e.getKey(), e.getValue());
				}
				// Set after the loop, so a "havenew" value in the map is replaced with 1.
				v.put("havenew", 1);
				// The id from the map is bound as its text via args.
				db.update(BooksDatabase.TABLE_RECORD, v, "uniqueid=?", args(id));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public static void UpdateIsShowBookName(long aId, int aShow) {
		ContentValues v = new ContentValues();
		v.put("show_name", aShow);
		updateRecord(aId, v);
	}

	public static void UpdateBookTopicId(long aId, long aTopicId) {
		ContentValues v = new ContentValues();
		v.put("topic_id", aTopicId);
		updateRecord(aId, v);
	}

	/** The shelf id of an online book, -1 when not on the shelf; aFound[0] is 1 when found. */
	public static long getUniqueIdByBid(long aBookId, int aOnlineType, int[] aFound) {
		// -1 both when the book is not on the shelf and when the lookup throws.
		long id = -1;
		try {
			id = findByBid(String.valueOf(aBookId), aOnlineType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// aFound may be null or empty; it is then left alone.
		if (aFound != null && aFound.length > 0)
			aFound[0] = id > 0 ? 1 : 0;
		return id;
	}

	/** The shelf row of an online book keyed by column name, null when not on the shelf. */
	public static Map<String, Object> getBookInfoByBid(long aBookId, int aOnlineType) {
		// Values come typed as in rowToMap: ids as Long, flags as Boolean.
		return queryRow("SELECT * FROM " + BooksDatabase.TABLE_RECORD + " WHERE bookid=? AND onlinetype=?", args(aBookId, aOnlineType));
	}

	/** The row of the book read last, null when none has been read. */
	public static Map<String, Object> getLastBookInfo() {
		// last_read text sorts like time, so DESC with LIMIT 1 picks the most recent; hidden rows
		// are left out.
		return queryRow("SELECT * FROM " + BooksDatabase.TABLE_RECORD
				+ " WHERE hidden=0 AND last_read IS NOT NULL AND last_read<>'' ORDER BY last_read DESC LIMIT 1", null);
	}

	/** Fills aInfo with the chapter and offset read last; false when the book is not on the shelf. */
	public static boolean GetLastReadInfo(long aId, ReadRecord.LastReadInfo aInfo) {
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT last_chapter, last_offset FROM " + BooksDatabase.TABLE_RECORD + " WHERE uniqueid=?", args(aId));
			// A shelf book never read returns true with 0 and 0, the column defaults.
			if (c.moveToFirst()) {
				aInfo.chapterIndex = c.getInt(0);
				aInfo.position = c.getInt(1);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	public static void SaveLastReadInfo_v2(long aId, int aChapterIndex, int aOffset, float aPercent) {
		ContentValues v = new ContentValues();
		v.put("last_chapter", aChapterIndex);
		v.put("last_offset", aOffset);
		v.put("read_percent", aPercent);
		// Stamping last_read here is what orders the shelf by last reading time.
		v.put("last_read", now());
		updateRecord(aId, v);
	}

	/**
	 * Moves the reading progress of the old files/lastreadinfo.json into the shelf database and
	 * deletes the file. Its object maps a shelf id (or file path) to {"chapterIndex", "position",
	 * "percent"}. Progress already in the database is kept unless aOverwrite.
	 */
	public static void MigrateToDB(boolean aOverwrite) {
		Context ctx = MyApplication.getInstance();
		String text = Config_v2.ReadText(ctx, LASTREAD_FILE);
		// No file means nothing to migrate.
		if (text == null)
			return;
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			JSONObject root = new JSONObject(text);
			JSONArray names = root.names();
			// names() is null for an empty object, which ends the loop at once.
			for (int i = 0; names != null && i < names.length(); i++) {
				String key = names.getString(i);
				JSONObject info = root.optJSONObject(key);
				if (info == null)
					continue;
				ContentValues v = new ContentValues();
				v.put("last_chapter", info.optInt("chapterIndex", 0));
				v.put("last_offset", info.optInt("position", 0));
				v.put("read_percent", info.optDouble("percent", 0));
				// The key is bound twice: it matches a row whose id equals it or whose file path
				// equals it.
				String where = "(uniqueid=? OR file_fullname=?)";
				// Without aOverwrite only rows still at chapter 0, offset 0 take the migrated
				// values.
				if (!aOverwrite)
					where += " AND last_chapter=0 AND last_offset=0";
				db.update(BooksDatabase.TABLE_RECORD, v, where, args(key, key));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Runs after the transaction ends whatever its outcome, so the old file is read only once.
		ctx.deleteFile(LASTREAD_FILE);
	}

	// ---------------------------------------------------------------- remarks

	/** All remarks, grouped by book, the books and their remarks newest first. */
	public static List<BackgroundTask> GetAllBookRemarksData() {
		LinkedHashMap<String, BackgroundTask> groups = new LinkedHashMap<String, BackgroundTask>();
		Cursor c = null;
		try {
			// time is sortable text; id DESC orders remarks saved within the same second.
			c = db().rawQuery("SELECT * FROM " + BooksDatabase.TABLE_REMARK + " ORDER BY time DESC, id DESC", null);
			while (c.moveToNext()) {
				String path = str(c, "file_fullname");
				String bookId = str(c, "bookid");
				int store = integer(c, "onlinetype");
				// Online remarks group by store and id, e.g. store 2 with bookid "15" gives
				// "2:15"; local ones group by file path.
				String key = store > 0 ? store + ":" + bookId : path;
				BackgroundTask bt = groups.get(key);
				if (bt == null) {
					bt = new BackgroundTask();
					bt.title = str(c, "bookname");
					bt.filePath = path;
					bt.bookStore = store;
					try {
						// A bookid that is not a number gives 0.
						bt.bookId = Long.parseLong(bookId);
					} catch (NumberFormatException e) {
						bt.bookId = 0;
					}
					bt.remarks = new ArrayList<BookRemark>();
					groups.put(key, bt);
				}
				BookRemark remark = new BookRemark();
				remark.id = c.getLong(c.getColumnIndex("id"));
				remark.chapter = str(c, "chapter");
				remark.content = str(c, "content");
				remark.note = str(c, "note");
				remark.time = str(c, "time");
				remark.chapterIndex = integer(c, "last_chapter");
				remark.offset = integer(c, "last_offset");
				bt.remarks.add(remark);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		// Insertion order follows each book's newest remark, so books come newest first.
		return new ArrayList<BackgroundTask>(groups.values());
	}

	/** Saves a note taken in the reader on a page of a book (aRemark: its chapter, text, note, position). */
	public static void AddBookRemark(long aUniqueId, String aBookId, int aOnlineType, String aPath, String aBookName, BookRemark aRemark) {
		ContentValues v = new ContentValues();
		// The shelf id is stored, but GetAllBookRemarksData groups by store and book id or by path
		// instead.
		v.put("uniqueid", aUniqueId);
		v.put("bookid", aBookId);
		v.put("onlinetype", aOnlineType);
		v.put("file_fullname", aPath);
		v.put("bookname", aBookName);
		v.put("chapter", aRemark.chapter);
		v.put("content", aRemark.content);
		v.put("note", aRemark.note);
		v.put("time", now());
		v.put("last_chapter", aRemark.chapterIndex);
		v.put("last_offset", aRemark.offset);
		try {
			db().insert(BooksDatabase.TABLE_REMARK, null, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void UpdateBookRemark(long aId, String aNote) {
		ContentValues v = new ContentValues();
		v.put("note", aNote);
		// update swallows failures, so a missing id changes nothing.
		update(BooksDatabase.TABLE_REMARK, v, "id=?", aId);
	}

	public static void DeleteBookRemark(long aId) {
		try {
			db().delete(BooksDatabase.TABLE_REMARK, "id=?", args(aId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void DeleteBookRemarks(Collection<Long> aIds) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// All ids are removed in one transaction, or none when one delete throws.
			for (Long id : aIds)
				db.delete(BooksDatabase.TABLE_REMARK, "id=?", args(id));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// ---------------------------------------------------------------- records waiting for upload

	private static final int SYNC_READ_RECORD = 0;
	/**
	 * Kind 0 holds reading records, kind 1 reading times; both share the synclog table.
	 */
	private static final int SYNC_READ_TIME = 1;

	/** Queues one reading record (a JSON object) for the next batch upload. */
	public static void AddReadRecordLog(long aUniqueId, JSONObject aData) {
		addSyncData(SYNC_READ_RECORD, aUniqueId, aData);
	}

	/** Queues a reading time of a book (ms since 1970, from and to) for the next batch upload. */
	public static void AddReadTimeLog(long aUniqueId, long aBegin, long aEnd) {
		try {
			// Stored as {"begin_time":..., "end_time":...}; the values are passed through
			// unchanged.
			addSyncData(SYNC_READ_TIME, aUniqueId, new JSONObject().put("begin_time", aBegin).put("end_time", aEnd));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures are printed and dropped, so the record is lost when the insert fails.
	 */
	private static void addSyncData(int aKind, long aUniqueId, JSONObject aData) {
		try {
			ContentValues v = new ContentValues();
			v.put("kind", aKind);
			v.put("uniqueid", aUniqueId);
			v.put("data", aData.toString());
			db().insert(BooksDatabase.TABLE_SYNC, null, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The queued records of one book (-1: of all) as a JSON array, null when there are none. */
	private static String getSyncData(int aKind, long aUniqueId) {
		Cursor c = null;
		try {
			if (aUniqueId == -1)
				c = db().rawQuery("SELECT data FROM " + BooksDatabase.TABLE_SYNC + " WHERE kind=? ORDER BY id", args(aKind));
			else
				c = db().rawQuery("SELECT data FROM " + BooksDatabase.TABLE_SYNC + " WHERE kind=? AND uniqueid=? ORDER BY id", args(aKind, aUniqueId));
			// null rather than "[]" so callers can tell there is nothing to send.
			if (c.getCount() == 0)
				return null;
			// The stored texts are joined in id order: rows {"a":1} and {"b":2} give
			// [{"a":1},{"b":2}].
			StringBuilder sb = new StringBuilder("[");
			while (c.moveToNext()) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(c.getString(0));
			}
			return sb.append(']').toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	private static void removeSyncData(int aKind, long aUniqueId) {
		try {
			// -1 deletes every queued record of the kind, for all books.
			if (aUniqueId == -1)
				db().delete(BooksDatabase.TABLE_SYNC, "kind=?", args(aKind));
			else
				db().delete(BooksDatabase.TABLE_SYNC, "kind=? AND uniqueid=?", args(aKind, aUniqueId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String GetReadRecord(long aUniqueId) {
		// Both this and RemoveReadRecord take -1 for all books.
		return getSyncData(SYNC_READ_RECORD, aUniqueId);
	}

	public static void RemoveReadRecord(long aUniqueId) {
		removeSyncData(SYNC_READ_RECORD, aUniqueId);
	}

	public static String GetReadTime(long aUniqueId) {
		// Same as GetReadRecord but for kind 1, the reading times.
		return getSyncData(SYNC_READ_TIME, aUniqueId);
	}

	public static void RemoveReadTime(long aUniqueId) {
		removeSyncData(SYNC_READ_TIME, aUniqueId);
	}

	// ---------------------------------------------------------------- lists kept in files

	private static JSONArray readArray(String aFile) {
		try {
			// A missing or unparsable file gives an empty array, so callers start a new list.
			String text = Config_v2.ReadText(MyApplication.getInstance(), aFile);
			if (text != null)
				return new JSONArray(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	private static void writeArray(String aFile, JSONArray aArray) {
		// Overwrites the whole file with the array text.
		Config_v2.WriteText(MyApplication.getInstance(), aFile, aArray.toString());
	}

	/** Stores the entry last in the list file, in place of the entry with the same "path". */
	private static void putByPath(String aFile, JSONObject aEntry) {
		JSONArray list = readArray(aFile);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// Entries that are not JSON objects are dropped in the rewrite; an entry with the same
			// path is removed so the new one lands last.
			if (o != null && !aEntry.optString("path").equals(o.optString("path")))
				kept.put(o);
		}
		kept.put(aEntry);
		writeArray(aFile, kept);
	}

	/** Adds a folder mark; false when the folder is marked already. */
	public static boolean AddPathRecord(String aPath) {
		JSONArray marks = readArray(PATH_FILE);
		for (int i = 0; i < marks.length(); i++) {
			// Paths are compared as exact strings, so "/a" and "/a/" are two marks.
			if (aPath.equals(marks.optString(i)))
				return false;
		}
		marks.put(aPath);
		writeArray(PATH_FILE, marks);
		return true;
	}

	/** Deletes the folder mark at aIndex, or every mark for -1. */
	public static boolean DeletePathRecord(int aIndex) {
		JSONArray marks = readArray(PATH_FILE);
		JSONArray kept = new JSONArray();
		// -1 leaves kept empty, which clears the file; an index out of range returns false without
		// writing.
		if (aIndex != -1) {
			if (aIndex < 0 || aIndex >= marks.length())
				return false;
			for (int i = 0; i < marks.length(); i++) {
				if (i != aIndex)
					kept.put(marks.optString(i));
			}
		}
		writeArray(PATH_FILE, kept);
		return true;
	}

	/** The folder marks as maps with "path" and "image". */
	public static List<Map<String, Object>> GetFilePathMarks() {
		JSONArray marks = readArray(PATH_FILE);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < marks.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", marks.optString(i));
			// Every mark uses the same folder icon resource.
			map.put("image", R.drawable.folder);
			list.add(map);
		}
		return list;
	}

	/**
	 * Registers a skin file and returns its path, by which it is applied; null when the file does
	 * not exist.
	 */
	public static String AddAppTheme(String aPath, int aType, String aDesc) {
		File file = new File(aPath);
		// isFile is false for folders and missing paths alike.
		if (!file.isFile())
			return null;
		try {
			JSONObject theme = new JSONObject();
			// Shown name is the file name without its extension; registering the same path again
			// replaces its entry.
			theme.put("name", FileNameUtils.stripExtension(file.getName()));
			theme.put("path", aPath);
			theme.put("type", aType);
			theme.put("desc", aDesc == null ? "" : aDesc);
			putByPath(THEME_FILE, theme);
			return aPath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Fills aThemes with the registered skins as maps with "name", "path", "type" and "desc". */
	public static void GetAppThemes(List<Map<String, Object>> aThemes) {
		// Cleared first; entries that are not objects are skipped, and missing keys give "" or 0.
		aThemes.clear();
		JSONArray themes = readArray(THEME_FILE);
		for (int i = 0; i < themes.length(); i++) {
			JSONObject t = themes.optJSONObject(i);
			if (t == null)
				continue;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", t.optString("name"));
			map.put("path", t.optString("path"));
			map.put("type", t.optInt("type"));
			map.put("desc", t.optString("desc"));
			aThemes.add(map);
		}
	}

	/** Forgets every registered skin; true when there was one. */
	public static boolean DeleteAllAppTheme() {
		// Checked before deleting, since the count cannot be read afterwards.
		boolean had = readArray(THEME_FILE).length() > 0;
		MyApplication.getInstance().deleteFile(THEME_FILE);
		return had;
	}

	/** Registers a font file for the reader; false when the file does not exist. */
	public static boolean AddReadTtfs(String aName, String aPath) {
		if (!new File(aPath).isFile())
			return false;
		try {
			JSONObject font = new JSONObject();
			font.put("name", aName);
			font.put("path", aPath);
			// Same replace-by-path rule as skins, in readttf.json.
			putByPath(TTF_FILE, font);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static List<BookMeta.Tag> ReadMyTags() {
		List<BookMeta.Tag> tags = null;
		try {
			String json = GetString(KEY_MYTAGS, null);
			if (json != null)
				tags = sGson.fromJson(json, new TypeToken<List<BookMeta.Tag>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null, so callers can add to the result.
		return tags != null ? tags : new ArrayList<BookMeta.Tag>();
	}

	public static void SaveMyTags(List<BookMeta.Tag> aTags) {
		// Replaces the whole stored list with its Gson JSON text.
		PutString(KEY_MYTAGS, sGson.toJson(aTags));
	}

	private static String contentsFile(String aName, int aOnlineType) {
		// Example: name "abc" with onlinetype 3 gives "abc_3" followed by CONTENTS_SUFFIX.
		return aName + "_" + aOnlineType + CONTENTS_SUFFIX;
	}

	/** Stores the chapter list of an online book under its name and store. */
	public static void SaveOnlineContents(String aName, List<BookMeta.MBookContent> aChapters, int aChapterCount, String aBookId,
			int aFileType, int aOnlineType) {
		try {
			JSONObject root = new JSONObject();
			root.put("chapterCount", aChapterCount);
			root.put("bookId", aBookId);
			root.put("fileType", aFileType);
			// Gson text is parsed into a JSONArray so the chapters are stored as an array, not as
			// a quoted string.
			root.put("contents", new JSONArray(sGson.toJson(aChapters)));
			Config_v2.WriteText(MyApplication.getInstance(), contentsFile(aName, aOnlineType), root.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void SaveOnlineContents(String aName, List<BookMeta.MBookContent> aChapters, int aChapterCount, long aBookId,
			int aFileType, int aOnlineType) {
		// The id is stored as text, so GetOnlineContents hands it back as a String either way.
		SaveOnlineContents(aName, aChapters, aChapterCount, String.valueOf(aBookId), aFileType, aOnlineType);
	}

	/**
	 * The stored chapter list (List of BookMeta.MBookContent), null when none is stored. aOut
	 * receives the chapter count, the book id and the file type.
	 */
	public static Object GetOnlineContents(String aName, int aOnlineType, Object[] aOut) {
		try {
			String text = Config_v2.ReadText(MyApplication.getInstance(), contentsFile(aName, aOnlineType));
			if (text == null)
				return null;
			JSONObject root = new JSONObject(text);
			if (aOut != null) {
				// aOut may be shorter than three; only the slots that exist are filled.
				if (aOut.length > 0)
					aOut[0] = root.optInt("chapterCount");
				if (aOut.length > 1)
					aOut[1] = root.optString("bookId");
				if (aOut.length > 2)
					aOut[2] = root.optInt("fileType");
			}
			// A file without a "contents" array makes optJSONArray give null, and the resulting
			// exception lands in the catch, so null is returned.
			List<BookMeta.MBookContent> chapters = sGson.fromJson(root.optJSONArray("contents").toString(),
					new TypeToken<List<BookMeta.MBookContent>>() {}.getType());
			return chapters;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
