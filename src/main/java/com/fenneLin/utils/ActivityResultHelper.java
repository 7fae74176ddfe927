/*
 * Builds a send intent aimed at the QQ package, starts it for a result under one of two request
 * codes, and later turns the returned result into a short toast. shareToQq and shareToQzone differ
 * only in the request code they pass to share. handleActivityResult reacts to those two codes, so
 * a screen has to forward its onActivityResult here for the message to appear.
 */
package com.fenneLin.utils;

import java.io.File;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;

/**
 * Shares to QQ and Qzone through the QQ app's share screen, and reports the outcome when the
 * screen's result comes back through handleActivityResult.
 */
public class ActivityResultHelper {
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/** Passes on a screen result; results of the shares started here end in a short message. */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code returns false, so the caller goes on to handle its own results.
		if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)
			return false;
		// Only RESULT_OK counts as success; every other result code, RESULT_CANCELED included,
		// shows the cancelled message.
		Toast.makeText(MyApplication.getInstance(), resultCode == Activity.RESULT_OK ? "分享成功" : "分享已取消",
				Toast.LENGTH_SHORT).show();
		return true;
	}

	public static void shareToQq(Activity activity, String title, String summary, String url, String imagePath, String errorText) {
		share(activity, title, summary, url, imagePath, errorText, REQUEST_QQ_SHARE);
	}

	public static void shareToQzone(Activity activity, String title, String summary, String url, String imagePath, String errorText) {
		share(activity, title, summary, url, imagePath, errorText, REQUEST_QZONE_SHARE);
	}

	private static void share(Activity activity, String title, String summary, String url, String imagePath,
			String errorText, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + summary + "\n" + url);
		// An image is attached only when the path names an existing file; otherwise the share goes
		// as plain text.
		if (imagePath != null && new File(imagePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		try {
			// With QQ not installed, setPackage leaves no activity to match, so this throws
			// ActivityNotFoundException and errorText is shown instead.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
		}
	}
}
