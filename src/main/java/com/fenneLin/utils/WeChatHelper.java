package com.fenneLin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.fenneLin.filetype.FileUtils;

/**
 * Shares text to WeChat through WeChat's own share screens (chat or Moments).
 */
public class WeChatHelper {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String CHAT_UI = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	/** WeChat takes thumbnails of at most 32 KB; 150 px on the longer side stays below it. */
	private static final int THUMB_SIZE = 150;

	/**
	 * Sharing goes through WeChat's own screens, so the app has nothing to register with WeChat.
	 */
	public static void register(Context context) {
	}

	public static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Whether the installed WeChat has the Moments share screen.
	 */
	public static boolean supportsTimeline(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WECHAT_PACKAGE, TIMELINE_UI));
		intent.setType("text/plain");
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	/**
	 * Returns false when WeChat could not be opened.
	 */
	public static boolean sendText(Context context, String text, boolean timeline) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WECHAT_PACKAGE, timeline ? TIMELINE_UI : CHAT_UI));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("Kdescription", text);
		return FileUtils.startIntent(context, intent);
	}

	/**
	 * The bitmap scaled down (keeping its shape) to a WeChat thumbnail.
	 */
	public static Bitmap prepareThumbnail(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= THUMB_SIZE && h <= THUMB_SIZE) {
			return bitmap;
		}
		float scale = (float) THUMB_SIZE / Math.max(w, h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}
}
