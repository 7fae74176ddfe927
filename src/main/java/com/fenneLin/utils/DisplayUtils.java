package com.fenneLin.utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.effects.CatalogDbReader;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.person.reader.R;

/**
 * Static helpers for sizes, colours, window flags, formatting, ids and small dialogs.
 */
public class DisplayUtils {
	private static final String H5_HOST = "http://server.bookshop.example";

	public static boolean isTablet = false;
	/** The status bar is see-through and the content starts under it. */
	public static boolean translucentStatusBar = false;
	/** The status bar stays visible on the start screen. */
	public static boolean keepStatusBar = false;
	public static int navigationBarHeight = 0;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable screenOffTask;

	private static DisplayMetrics metrics() {
		MyApplication app = MyApplication.getInstance();
		return app != null ? app.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	public static int dip2px(float dp) {
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/** The colour with its alpha scaled to percent (0 to 100). */
	public static int withAlpha(int color, int percent) {
		int a = Color.alpha(color) * Math.max(0, Math.min(percent, 100)) / 100;
		return (color & 0x00ffffff) | (a << 24);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensityDpi() {
		return metrics().densityDpi;
	}

	/** A screen of at least 600dp on its short side counts as a tablet. */
	public static boolean detectTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
				|| (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void initDisplay() {
		initDisplay(MyApplication.getInstance());
	}

	/** Reads the screen facts: tablet, status and navigation bar heights, see-through bar. */
	public static void initDisplay(Context context) {
		if (context == null)
			return;
		Resources res = context.getResources();
		isTablet = detectTablet(context);
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0)
			ScreenUtils.statusBarHeight = res.getDimensionPixelSize(id);
		id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
		navigationBarHeight = id > 0 && showId > 0 && res.getBoolean(showId) ? res.getDimensionPixelSize(id) : 0;
		translucentStatusBar = Build.VERSION.SDK_INT >= 19 && !Config.SystemSec.iAppFullscreen;
	}

	/** With a see-through status bar, pads the title bar by the bar's height. */
	public static void fitStatusBar(View titleBar) {
		if (titleBar == null || !translucentStatusBar)
			return;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + ScreenUtils.statusBarHeight,
				titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
		if (lp != null && lp.height > 0)
			lp.height += ScreenUtils.statusBarHeight;
	}

	public static void applyFullscreen(WindowManager.LayoutParams lp, boolean fullscreen) {
		if (fullscreen) {
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		} else {
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			lp.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		}
	}

	/** Keeps the navigation buttons shown and the layout stable under them. */
	public static void setVirtualButtonFlag(WindowManager.LayoutParams lp) {
		lp.systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		lp.systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	}

	/** The start screen keeps the status bar when the app is not set to full screen. */
	public static boolean shouldKeepStatusBar(Context context) {
		return !Config.SystemSec.iAppFullscreen;
	}

	/** Colours the status bar of the top screen with the theme's title colour. */
	public static void onThemeApplied() {
		Activity act = ActivityNavigator.getInstance().getTopActivity();
		if (act == null || Build.VERSION.SDK_INT < 21)
			return;
		Window w = act.getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(ThemeManager.getInstance().ThemeColor[4].iValue);
	}

	/** The user's points changed: the main screen refreshes when the app comes back. */
	public static void onPointsChanged() {
		MyApplication.needRefresh = true;
	}

	public static ColorStateList createColorStateList(int normal, int selected) {
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_selected },
				{ android.R.attr.state_checked }, {} }, new int[] { selected, selected, selected, normal });
	}

	public static int getColor(int resId) {
		return MyApplication.getInstance().getResources().getColor(resId);
	}

	/** Decodes an image file no larger than maxWidth x maxHeight (-1: no limit); null if none. */
	public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
		if (path == null || !new File(path).exists())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (maxWidth > 0 || maxHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while ((maxWidth > 0 && opts.outWidth / (sample * 2) >= maxWidth)
					|| (maxHeight > 0 && opts.outHeight / (sample * 2) >= maxHeight))
				sample *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeSampled(InputStream in, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Downloads the image in the background to the image cache and stores its cache name under
	 * key, where a later screen finds it with ImageLoader2.getCachePath(name + ".jpg", cacheDir).
	 */
	public static void saveImage(final String url, final String key) {
		if (TextUtils.isEmpty(url)) {
			Config.PutString(key, "");
			return;
		}
		final String name = digest(url);
		new Thread() {
			public void run() {
				String path = ImageLoader2.getInstance().getCachePath(name + ".jpg", ImageLoader2.getInstance().cacheDir);
				if (download(url, new File(path)))
					Config.PutString(key, name);
			}
		}.start();
	}

	/** Saves the image of the first style that has one, as saveImage does. */
	public static void saveBannerImage(List<MBookStoreStyle> styles, String key) {
		if (styles != null)
			for (MBookStoreStyle s : styles)
				if (s != null && !TextUtils.isEmpty(s.coverUrl)) {
					saveImage(s.coverUrl, key);
					return;
				}
		Config.PutString(key, "");
	}

	/** Saves a picture from the web to the pictures folder and tells the gallery. */
	public static void saveImage(final Context context, final String url) {
		final Context app = context.getApplicationContext();
		new Thread() {
			public void run() {
				File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "iBook");
				dir.mkdirs();
				final File file = new File(dir, System.currentTimeMillis() + ".jpg");
				final boolean ok = download(url, file);
				if (ok)
					app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(app, ok ? "图片已保存到" + file.getParent() : "图片保存失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	static boolean download(String url, File to) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200)
				return false;
			File tmp = new File(to.getPath() + ".tmp");
			return FileUtils.copyToFile(conn.getInputStream(), tmp) && tmp.renameTo(to);
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** 9999 stays as it is, 12345 gives "1.2万". */
	public static String formatCount(int count) {
		if (count < 10000)
			return String.valueOf(count);
		return String.format(Locale.US, "%.1f万", count / 10000f);
	}

	/** A past time as "刚刚", "5分钟前", "3小时前", "昨天 12:30", "03-05" or "2019-03-05" (ms). */
	public static String formatTime(long time) {
		if (time <= 0)
			return "";
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < 60 * 1000L && diff >= 0)
			return "刚刚";
		if (diff < 3600 * 1000L && diff > 0)
			return (diff / 60000) + "分钟前";
		Calendar c = Calendar.getInstance();
		Calendar t = Calendar.getInstance();
		t.setTimeInMillis(time);
		if (isToday(time))
			return (diff / 3600000) + "小时前";
		c.add(Calendar.DAY_OF_YEAR, -1);
		if (c.get(Calendar.YEAR) == t.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR))
			return new SimpleDateFormat("昨天 HH:mm", Locale.CHINA).format(new Date(time));
		if (Calendar.getInstance().get(Calendar.YEAR) == t.get(Calendar.YEAR))
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** As formatTime(long), from a stored "yyyy-MM-dd HH:mm:ss" time; "" when it can't be read. */
	public static String formatTime(String time) {
		try {
			return formatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime());
		} catch (Exception e) {
			return "";
		}
	}

	/** Time left until endTime (ms): "已过期", "2个月", "5天", "3小时" or "20分钟". */
	public static String formatRemainingTime(long endTime) {
		long left = endTime - System.currentTimeMillis();
		if (left <= 0)
			return "已过期";
		long days = left / (24 * 3600 * 1000L);
		if (days >= 30)
			return (days / 30) + "个月";
		if (days >= 1)
			return days + "天";
		long hours = left / (3600 * 1000L);
		if (hours >= 1)
			return hours + "小时";
		return Math.max(1, left / 60000) + "分钟";
	}

	public static boolean isToday(long time) {
		Calendar c = Calendar.getInstance();
		Calendar t = Calendar.getInstance();
		t.setTimeInMillis(time);
		return c.get(Calendar.YEAR) == t.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR);
	}

	/** Tips text from the server: "\n" written as two characters becomes a line break. */
	public static String formatTips(String tips) {
		return tips == null ? "" : tips.replace("\\n", "\n").trim();
	}

	/** A book title in 《》. */
	public static String formatTitle(String title) {
		if (TextUtils.isEmpty(title))
			return "";
		title = title.trim();
		return title.startsWith("《") ? title : "《" + title + "》";
	}

	/** MD5 of the text as lower-case hex. */
	public static String digest(String text) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte x : b)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getH5Host() {
		return H5_HOST;
	}

	public static String getChannel() {
		return OnlineParams.KChannelKey;
	}

	public static int getClientVersion() {
		return MyApplication.versionCode;
	}

	/** The Android id, or a random id kept in the settings when there is none. */
	public static String getDeviceId() {
		String id = null;
		try {
			id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			id = Config.GetString("local_device_id", "");
			if (TextUtils.isEmpty(id)) {
				id = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
				Config.PutString("local_device_id", id);
			}
		}
		return id;
	}

	/** A positive id for a user who has not signed in, the same on every start. */
	public static long getLocalUserId() {
		long id = Config.GetLong("local_user_id", 0L);
		if (id <= 0) {
			id = (digest(getDeviceId()).hashCode() & 0x7fffffffL) + 1;
			Config.PutLong("local_user_id", id);
		}
		return id;
	}

	/** A random 16-character hex string for a request signature. */
	public static String getNonce() {
		return Long.toHexString(new Random().nextLong() | Long.MIN_VALUE);
	}

	/** The URL without query and fragment, to tell pages apart. */
	public static String getUrlKey(String url) {
		if (url == null)
			return "";
		int end = url.length();
		int q = url.indexOf('?');
		if (q >= 0)
			end = q;
		int h = url.indexOf('#');
		if (h >= 0 && h < end)
			end = h;
		String key = url.substring(0, end);
		while (key.endsWith("/"))
			key = key.substring(0, key.length() - 1);
		return key;
	}

	/** The shelf id of a local book from its book id: the number itself, else a hash. */
	public static long getLocalBookId(String bookId) {
		if (TextUtils.isEmpty(bookId))
			return 0;
		String s = bookId.startsWith("L") ? bookId.substring(1) : bookId;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return (bookId.hashCode() & 0x7fffffffL) + 1;
		}
	}

	/** The book id the H5 reader uses for a local book with this shelf id. */
	public static String getEmbedBookId(long localId) {
		return "L" + localId;
	}

	/** 1 while the shelf keeps a record of the item, else 0, as text. */
	public static String getUnreadFlag(long id) {
		return String.valueOf(Config.GetRecordCount(id));
	}

	/** A format name such as "txt" or "epub" that the reader opens. */
	public static boolean isReadableFormat(String format) {
		return format != null && FileUtils.isBookFile("a." + format.trim().toLowerCase(Locale.US));
	}

	/** 0 without a connection, 1 Wi-Fi, 2 mobile data, 3 other. */
	public static int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected())
			return 0;
		if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
			return 2;
		return 3;
	}

	/** 1 when the screen is kept on, else 0. */
	public static int getScreenStatus(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? 1 : 0;
	}

	/**
	 * 0 lets the screen turn off, 1 keeps it on, a larger value keeps it on for that many ms.
	 */
	public static void setScreenStatus(final Activity activity, int status) {
		if (screenOffTask != null) {
			handler.removeCallbacks(screenOffTask);
			screenOffTask = null;
		}
		if (status <= 0) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (status > 1) {
			screenOffTask = new Runnable() {
				public void run() {
					screenOffTask = null;
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			};
			handler.postDelayed(screenOffTask, status);
		}
	}

	/** Opens the system installer for the APK; shows errorText when that fails. */
	public static void installApk(Context context, String apkPath, String errorText) {
		try {
			File f = new File(apkPath);
			if (!f.exists())
				throw new IllegalStateException();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
		}
	}

	public static String getClipboardText() {
		ClipboardManager cm = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0)
			return "";
		CharSequence t = cm.getPrimaryClip().getItemAt(0).getText();
		return t == null ? "" : t.toString();
	}

	public static void setClipboardText(String text) {
		ClipboardManager cm = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null)
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** Whether the screen point lies inside the view. */
	public static boolean isPointInView(View view, int rawX, int rawY) {
		if (view == null)
			return false;
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight()).contains(rawX, rawY);
	}

	/** The catalog facts (novel_name, novel_author) of a book, read with an open reader. */
	public static Map<String, Object> buildReadRecord(CatalogDbReader reader, String path, String name) {
		return CatalogDbReader.queryCatalogInfo(reader, path, name);
	}

	/** The catalog facts of one book; null when its folder has none. */
	public static Map<String, Object> getBookInfo(String path, String name) {
		CatalogDbReader reader = CatalogDbReader.create();
		try {
			return CatalogDbReader.queryCatalogInfo(reader, path, name);
		} finally {
			CatalogDbReader.closeCatalog(reader);
		}
	}

	public static void fillBookInfo(MBookSimpleInfo info, BookShelfItem item) {
		info.id = item.iId;
		info.bookId = getLocalBookId(item.iBookId);
		info.bookName = item.iName;
		info.bookStore = item.iOnlineType;
		info.format = String.valueOf(item.iFileTypeRaw);
		info.key = item.iFileFullName;
	}

	/** From a stored last-read record (uniqueid, file_fullname, file_type, onlinetype, ...). */
	public static void fillBookInfo(MBookSimpleInfo info, Map<String, Object> map) {
		Object v = map.get("uniqueid");
		if (v instanceof Number)
			info.id = ((Number) v).longValue();
		v = map.get("bookid");
		if (v != null)
			info.bookId = getLocalBookId(v.toString());
		v = map.get("name");
		if (v != null)
			info.bookName = v.toString();
		v = map.get("onlinetype");
		if (v instanceof Number)
			info.bookStore = ((Number) v).intValue();
		v = map.get("file_type");
		if (v instanceof Number)
			info.format = String.valueOf(((Number) v).intValue());
		v = map.get("file_fullname");
		if (v != null)
			info.key = v.toString();
	}

	/** Opens the recharge screen. */
	public static void openChargePage() {
		ActivityNavigator.getInstance().startActivity(com.fenneLin.activityComm.Cmcc_PrepareCharge_v2.class);
	}

	/** A dialog with a message and a confirm button that closes it; returned shown. */
	public static BottomDialog showMessageDialog(Context context, String title, String message, String confirmText,
			String cancelText, boolean cancelable, boolean outsideCancel) {
		final BottomDialog dialog = new BottomDialog(context, R.layout.dialog_titlebase_v1);
		TextView titleView = (TextView) dialog.findViewById(R.id.title_tv);
		if (titleView != null)
			titleView.setText(TextUtils.isEmpty(title) ? message : title + "\n" + message);
		TextView confirm = (TextView) dialog.findViewById(R.id.confirm_tv);
		if (confirm != null) {
			if (!TextUtils.isEmpty(confirmText))
				confirm.setText(confirmText);
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(outsideCancel);
		dialog.show();
		return dialog;
	}

	/** Shows the app notice from the online parameters. */
	public static BottomDialog showAnnouncement(Context context, String confirmText, String cancelText, boolean cancelable) {
		String msg = OnlineParams.KPrimeMsg != null ? OnlineParams.KPrimeMsg.iMsg : null;
		return showMessageDialog(context, "公告", TextUtils.isEmpty(msg) ? "暂无公告" : msg, confirmText, cancelText, cancelable, cancelable);
	}

	/** The daily reward dialog: yesterday's reading and coins, else the style's text. */
	public static BottomDialog createRewardDialog(Activity activity, MBookStoreStyle style, int showScore, int yesterdayScore,
			int yesterdayDegree) {
		if (style == null && showScore != 1)
			return null;
		String msg = showScore == 1 ? "昨日阅读" + yesterdayDegree + "分钟，获得" + yesterdayScore + "金币" : style.name;
		return showMessageDialog(activity, null, msg, style != null ? style.buttonText : null, null, true, false);
	}

	/**
	 * A dialog with a picture (R.id.image_des), a text, a confirm button (R.id.confirm_tv) and a
	 * close button (R.id.close_iv_ex). Returns its content view, or null without picture and text.
	 */
	public static View showBannerDialog(Activity activity, Bitmap picture, String text, String confirmText, String cancelText,
			boolean showClose, boolean cancelable, boolean showConfirm, boolean outsideCancel) {
		if (picture == null && TextUtils.isEmpty(text))
			return null;
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dip2px(activity, 16);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundDrawable(ThemeManager.createShapeDrawable(ThemeManager.getBackgroundColor(), 0, (float) dip2px(activity, 8)));
		ImageView close = new ImageView(activity);
		close.setId(R.id.close_iv_ex);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setVisibility(showClose ? View.VISIBLE : View.GONE);
		LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dip2px(activity, 32), dip2px(activity, 32));
		closeLp.gravity = Gravity.RIGHT;
		root.addView(close, closeLp);
		ImageView image = new ImageView(activity);
		image.setId(R.id.image_des);
		image.setAdjustViewBounds(true);
		if (picture != null)
			image.setImageBitmap(picture);
		else
			image.setVisibility(View.GONE);
		root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView tips = new TextView(activity);
		tips.setText(text);
		tips.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		tips.setPadding(0, pad, 0, pad);
		root.addView(tips);
		TextView confirm = new TextView(activity);
		confirm.setId(R.id.confirm_tv);
		confirm.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
		confirm.setGravity(Gravity.CENTER);
		confirm.setTextColor(0xffffffff);
		confirm.setBackgroundDrawable(ThemeManager.createShapeDrawable(ThemeManager.getInstance().ThemeColor[4].iValue, 0,
				(float) dip2px(activity, 20)));
		confirm.setPadding(pad, pad / 2, pad, pad / 2);
		confirm.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
		root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View.OnClickListener dismiss = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		close.setOnClickListener(dismiss);
		confirm.setOnClickListener(dismiss);
		dialog.setContentView(root, new ViewGroup.LayoutParams(getScreenWidth(activity) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(outsideCancel);
		dialog.show();
		return root;
	}

	/** A share dialog; its button hands the text to the system share sheet. */
	public static void showShareDialog(final Activity activity, final String message, String title) {
		BottomDialog dialog = showMessageDialog(activity, title, message, "分享", null, true, true);
		final BottomDialog dlg = dialog;
		View confirm = dialog.findViewById(R.id.confirm_tv);
		if (confirm != null)
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_TEXT, message);
					activity.startActivity(Intent.createChooser(send, "分享"));
				}
			});
	}

	/** A dialog showing a pushed style: its picture and name; confirm opens the style. */
	public static void openStoreStyle(Context context, final MBookStoreStyle style) {
		final Activity activity = context instanceof Activity ? (Activity) context : ActivityNavigator.getInstance().getTopActivity();
		if (style == null || activity == null)
			return;
		Bitmap picture = null;
		if (!TextUtils.isEmpty(style.coverUrl))
			picture = decodeBitmap(ImageLoader2.getInstance().getCachePath(digest(style.coverUrl) + ".jpg", ImageLoader2.getInstance().cacheDir), -1, -1);
		final View content = showBannerDialog(activity, picture, TextUtils.isEmpty(style.name) ? "查看详情" : style.name, null, null,
				true, true, true, true);
		if (content == null)
			return;
		content.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content.findViewById(R.id.close_iv_ex).performClick();
				BookStoreStyleBaseFragment.openStyle(activity, style, Integer.MAX_VALUE);
			}
		});
	}
}
