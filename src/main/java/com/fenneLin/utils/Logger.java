/*
 * Sends each line to logcat under one tag. When the debug flag is set, it also appends the line,
 * with a timestamp and level letter, to a file in the storage root.
 */
package com.fenneLin.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.util.Log;

import com.fenneLin.application.MyApplication;

/** Log lines to logcat; in debug builds also to iBook_log.txt on the storage. */
public class Logger {
	private static final String TAG = "iBook";
	private static Writer writer;

	public static void log(String msg) {
		Log.i(TAG, msg);
		write("I", msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
		write("D", msg);
	}

	private static synchronized void write(String level, String msg) {
		if (!MyApplication.isDebug)
			return;
		try {
			// The writer opens on the first debug write and is shared by both levels. A failed
			// write closes it, so the next write opens the file again in append mode.
			if (writer == null)
				writer = new FileWriter(new File(ScreenUtils.storageRoot, "iBook_log.txt"), true);
			writer.write(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + level + " " + msg + "\n");
			writer.flush();
		} catch (IOException e) {
			close();
		}
	}

	public static synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
			writer = null;
		}
	}
}
