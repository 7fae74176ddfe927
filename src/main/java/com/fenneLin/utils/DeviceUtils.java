/*
 * Reads screen sizes through ScreenUtils and shows short toasts from any thread by posting them to
 * the UI thread.
 */
package com.fenneLin.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;

/** Screen sizes and short messages for callers without a context. */
public class DeviceUtils {
	public static int getScreenWidth() {
		return ScreenUtils.getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return ScreenUtils.getScreenHeight();
	}

	public static int getStatusBarHeight() {
		// DisplayUtils.initDisplay fills this from the system dimension when it finds one.
		return ScreenUtils.statusBarHeight;
	}

	public static void showMessage(final String message, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Uses the application context and a main-looper handler, so worker threads can call it.
	 */
	public static void showMessage(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
