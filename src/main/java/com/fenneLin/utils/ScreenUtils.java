package com.fenneLin.utils;

import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.fenneLin.application.MyApplication;

/**
 * Screen metrics, the status bar height and the storage root. The instance tells whether the
 * external storage can be used.
 */
public class ScreenUtils {
	public static int statusBarHeight = 0;
	/** The external storage folder (without trailing "/"). */
	public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static ScreenUtils instance;

	public boolean sdCardAvailable;

	private ScreenUtils() {
		sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static synchronized ScreenUtils getInstance() {
		if (instance == null)
			instance = new ScreenUtils();
		return instance;
	}

	/** Reads the storage root and the status bar height again. */
	public static void init() {
		storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		Resources res = MyApplication.getInstance() != null ? MyApplication.getInstance().getResources() : Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0)
			statusBarHeight = res.getDimensionPixelSize(id);
		getInstance().sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void release() {
		instance = null;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return MyApplication.getInstance() != null ? MyApplication.getInstance().getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}
}
