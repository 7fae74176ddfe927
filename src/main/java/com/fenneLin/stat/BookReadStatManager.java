package com.fenneLin.stat;

import android.os.Handler;
import android.os.Looper;

import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.syn.InforSyn;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reading statistics: each event (a book added, read, shared or transferred, a book list or topic
 * shared) is queued as a reading record in Config; start sends the queued records and reading
 * times of a signed-in user through InforSyn, which drops them once the server has them.
 */
public class BookReadStatManager {

	private static void record(String aAction, String aIdKey, long aId, int aBookStore, String aName, String aAuthor) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", aAction);
			data.put(aIdKey, aId);
			if (aBookStore >= 0)
				data.put("book_store", aBookStore);
			if (aName != null)
				data.put("book_name", aName);
			if (aAuthor != null)
				data.put("author", aAuthor);
			data.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			Config.AddReadRecordLog(0, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onBookAdded(long aBookId, int aBookStore, String aName, String aAuthor) {
		record("add", "book_id", aBookId, aBookStore, aName, aAuthor);
	}

	public static void onBookRead(long aBookId, int aBookStore, String aName, String aAuthor) {
		record("read", "book_id", aBookId, aBookStore, aName, aAuthor);
	}

	public static void onBookShared(long aBookId, int aBookStore) {
		record("share", "book_id", aBookId, aBookStore, null, null);
	}

	public static void onBookTransferred(long aBookId) {
		record("transfer", "book_id", aBookId, -1, null, null);
	}

	public static void onTopicShared(long aTopicId) {
		record("topic_share", "topic_id", aTopicId, -1, null, null);
	}

	public static void recordBookSetShare(long aBoardId) {
		record("bookset_share", "board_id", aBoardId, -1, null, null);
	}

	/** After aDelay ms uploads what is queued, when a user is signed in. */
	public static void start(long aDelay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (InforSyn.getInstance().isLogin(MyApplication.getInstance())) {
					InforSyn.getInstance().commitBookReadRecord();
					InforSyn.getInstance().commitBookReadTime();
				}
			}
		}, aDelay);
	}
}
