package com.fenneLin.baidupcs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenneLin.activityComm.BaiduPCSFileManager_v2;
import com.fenneLin.activityComm.PersonalCenterFragment;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baiduoauth.QueryBundleParser;
import com.fenneLin.config.Config;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.entity.Book;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.HttpRequest.HttpMethod;
import com.fenneLin.http.MultipartForm;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.ScreenUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Sign-in and the cloud library.
 * <p>
 * Signing in runs the cloud account's OAuth authorize request (response_type=token): its answer
 * redirects to KRedirectUrl with the token in the fragment. The account's uid, name and portrait
 * come from the user-info call; login() then signs the app's own account in with them
 * (InforSyn.syncLogin, source "baidu"). The tokens are kept in the settings.
 * <p>
 * The library is the cloud storage's folder /apps/ibook/books/. Its REST calls go through
 * HttpManager and answer the delegates on the main thread. Uploads and downloads are entries of
 * FontManager's task list (type 11, subType 2 for a font) with their BookSynTask as payload.
 */
public class FileSynHelper implements HttpCallback {

	/** Told when a sign-in ends, and on sign-out. */
	public interface MLoginObserver {
		void OnLogin(boolean success);

		/** Observers that only wait for a sign-in (BookBarLeiTai) leave this out. */
		default void OnLogout() {
		}
	}

	/** Told of the cloud library's answers and of the transfers. */
	public interface FileSynDelegate {
		void onSynFilish(BookSynTask task);

		void onSynFail(BookSynTask task);

		void onUpdateProgress(BookSynTask task);

		void onGetYunBooksFinish(boolean success, List<BookSynTask> tasks);

		void onSearchFilesFinish(boolean success, List<BookSynTask> tasks);

		/** files is null when there is no such file. */
		void onGetFileInfoFinish(String path, List<PCSFile> files);

		void onDeleteFinish(boolean success, List<BookSynTask> tasks);

		/** result: the folder's path, or the BaiduPCSError. */
		void onMakeDirFinish(boolean success, Object result);

		/** Bytes; -1, -1 when the quota could not be read. */
		void onGetUserStorageInfo(long used, long total);

		/** The user cancelled the waiting dialog of a delete. */
		void onCancel();
	}

	/** A cloud file or folder, or a transfer of one (a row of the task list). */
	public static class BookSynTask {
		public static final int DOWNLOAD_BOOK_TASK = -9;
		public static final int UPLOAD_BOOK_TASK = -10;
		/** An entry of a listing or a search. */
		public static final int YUN_BOOK_TASK = -11;
		public static final int UPLOAD_BOOK_COVER_TASK = -12;

		public static final int STATUS_READY = 0;
		public static final int STATUS_PRE_RAPID_UPLOAD = 1;
		public static final int STATUS_BEGIN_UPLOAD = 2;
		public static final int STATUS_UPDATE_UPLOAD_PROGRESS = 3;
		public static final int STATUS_UPLOAD_FINISH = 4;
		public static final int STATUS_UPLOAD_ERROR = 5;
		public static final int STATUS_UPLOAD_PAUSE = 6;
		public static final int STATUS_BEGIN_UPLOAD_COVER = 7;
		public static final int STATUS_UPLOAD_COVER_ERROR = 8;
		public static final int STATUS_UPLOAD_COVER_PAUSE = 9;
		public static final int STATUS_DOWNLOAD_BEGIN = 10;
		public static final int STATUS_UPDATE_DOWNLOAD_PROGRESS = 11;
		public static final int STATUS_DOWNLOAD_FINISH = 12;
		public static final int STATUS_DOWNLOAD_ERROR = 13;
		public static final int STATUS_DOWNLOAD_PAUSE = 14;

		public int type;
		public int status = STATUS_READY;
		public Book book;
		/** The shelf row that a download fills, else 0. */
		public long uniqueId;
		public long completeFileSize;
		public long totalFileSize;
		/** Picked in the cloud list. */
		public boolean iChoiceMode;
		/** Tasks are equal when their cloud paths are; with this set their types must be too. */
		public boolean isCompareType;
		// the task list's entry; whether an upload replaces a cloud file of the same name
		BackgroundTask entry;
		boolean overwrite = true;

		public BookSynTask(int aType, Book aBook) {
			type = aType;
			book = aBook;
			totalFileSize = aBook.getFilesize();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof BookSynTask))
				return false;
			BookSynTask t = (BookSynTask) o;
			if ((isCompareType || t.isCompareType) && type != t.type)
				return false;
			String path = book.getRemoteFullPath();
			return path != null && path.equalsIgnoreCase(t.book.getRemoteFullPath());
		}

		@Override
		public int hashCode() {
			String path = book.getRemoteFullPath();
			return path == null ? 0 : path.toLowerCase().hashCode();
		}
	}

	/** Where previews of cloud books are kept. */
	public static final String BAIDU_PREVIEW_DIR = ScreenUtils.storageRoot + "/iBook/.yunpreview/";

	private static final String TAG = "FileSynHelper";
	private static final String KAuthorizeUrl = "http://openapi.baidu.com/oauth/2.0/authorize";
	private static final String KRedirectUrl = "http://openapi.baidu.com/oauth/2.0/login_success";
	private static final String KUserInfoUrl = "http://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser";
	private static final String KPortraitUrl = "http://tb.himg.baidu.com/sys/portrait/item/";
	public static final String KFileUrl = "http://pcs.baidu.com/rest/2.0/pcs/file";
	private static final String KQuotaUrl = "http://pcs.baidu.com/rest/2.0/pcs/quota";
	public static final String KDownloadUrl = "http://d.pcs.baidu.com/rest/2.0/pcs/file";
	private static final String KClientId = "ibook";
	private static final String KScope = "basic,netdisk";
	/** Rapid upload's slice checksum covers the first 256 KiB. */
	private static final int KSliceSize = 256 * 1024;

	private static final int KRequestList = 1;
	private static final int KRequestSearch = 2;
	private static final int KRequestMeta = 3;
	private static final int KRequestQuota = 4;
	private static final int KRequestMkdir = 5;
	private static final int KRequestDelete = 6;
	private static final int KRequestRapidUpload = 7;
	private static final int KRequestUpload = 8;
	private static final int KRequestDownload = 9;

	private static final String KKeyToken = "baidu_access_token";
	private static final String KKeyRefreshToken = "baidu_refresh_token";
	private static final String KKeyExpiresIn = "baidu_expires_in";
	private static final String KKeyExpireTime = "baidu_expire_time";
	private static final String KKeyUid = "baidu_uid";
	private static final String KKeyUserName = "baidu_uname";
	private static final String KKeyPortrait = "baidu_portrait";

	private static FileSynHelper instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<FileSynDelegate> delegates = new CopyOnWriteArrayList<FileSynDelegate>();
	/** Waiting for the next cloud sign-in; each is told once. */
	private final List<MLoginObserver> yunLoginObservers = new ArrayList<MLoginObserver>();
	private MLoginObserver loginObserver;
	private Dialog deleteDialog;

	public static synchronized FileSynHelper getInstance() {
		if (instance == null)
			instance = new FileSynHelper();
		return instance;
	}

	// ---- sign-in

	public void login(Context aContext, String aType) {
		login(aContext, aType, -1);
	}

	/**
	 * Signs the app's account in; aType names the offered providers ("all"), of which the cloud
	 * account is the one here. With aRequestCode >= 0 the caller's onActivityResult gets the
	 * outcome (RESULT_OK or RESULT_CANCELED) under that code; the login observer is told too.
	 */
	public void login(Context aContext, String aType, int aRequestCode) {
		startLogin(aContext, aContext, aRequestCode, true, false);
	}

	public void login(Fragment aFragment, String aType, int aRequestCode) {
		startLogin(aFragment, aFragment.getActivity(), aRequestCode, true, false);
	}

	/**
	 * Signs the cloud account in; aForce asks the sign-in page for the account anew even when it
	 * is signed in. The observers added by addBaiduYunLoginOvserver are told.
	 */
	public void loginBaiduYun(Context aContext, boolean aForce) {
		startLogin(aContext, aContext, -1, false, aForce);
	}

	/** Whether the cloud account is signed in (its token is held and not expired). */
	public boolean isLogin(Context aContext) {
		return !TextUtils.isEmpty(getBaiduAccessToken())
				&& System.currentTimeMillis() < Config.GetLong(KKeyExpireTime, 0);
	}

	/**
	 * Signs out: with aAccount the app's account too; with aKeepYun the cloud account stays
	 * signed in. The side menu and the login observer are told.
	 */
	public void logout(boolean aAccount, boolean aKeepYun) {
		if (!aKeepYun)
			clearAccount();
		if (aAccount)
			InforSyn.getInstance().logout();
		PersonalCenterFragment menu = PersonalCenterFragment.getInstance();
		if (menu != null)
			menu.onLogout();
		if (loginObserver != null)
			loginObserver.OnLogout();
	}

	/** The observer of login(); null removes it. */
	public void addLoginOvserver(MLoginObserver aObserver) {
		loginObserver = aObserver;
	}

	public MLoginObserver getLoginOvserver() {
		return loginObserver;
	}

	/** Told once, when the next sign-in of the cloud account ends. */
	public void addBaiduYunLoginOvserver(MLoginObserver aObserver) {
		if (aObserver != null && !yunLoginObservers.contains(aObserver))
			yunLoginObservers.add(aObserver);
	}

	public String getBaiduAccessToken() {
		return Config.GetString(KKeyToken, null);
	}

	public String getBaiduRefreshToken() {
		return Config.GetString(KKeyRefreshToken, null);
	}

	/** The token's lifetime in seconds, as the sign-in gave it. */
	public long getBaiduExpiresIn() {
		return Config.GetLong(KKeyExpiresIn, 0);
	}

	/** The cloud account's uid, 0 when signed out. */
	public long getBaiduUid() {
		return Config.GetLong(KKeyUid, 0);
	}

	public String getBaiduUserName() {
		return Config.GetString(KKeyUserName, null);
	}

	/** The url of the cloud account's portrait, or null. */
	public String getBaiduPortrait() {
		String portrait = Config.GetString(KKeyPortrait, null);
		return TextUtils.isEmpty(portrait) ? null : KPortraitUrl + portrait;
	}

	/**
	 * Signs in on a worker thread behind a waiting dialog. aAccount: the app's account too (for
	 * login()); the cloud sign-in is skipped when it holds.
	 */
	private void startLogin(final Object aCaller, Context aContext, final int aRequestCode,
			final boolean aAccount, final boolean aForce) {
		final Dialog dialog = aContext instanceof Activity && !((Activity) aContext).isFinishing()
				? DialogFactory.createProgressDialog(aContext, "正在登录...") : null;
		new Thread("login") {
			@Override
			public void run() {
				boolean ok = (!aForce && isLogin(null)) || authorize(aForce);
				if (ok && aAccount)
					ok = InforSyn.getInstance().syncLogin(getBaiduUid(), getBaiduUserName(), ConstantValues.KAUTH_BAIDU,
							null);
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							try {
								dialog.dismiss();
							} catch (RuntimeException e) {
							}
						}
						onLoginFinished(aCaller, aRequestCode, aAccount, success);
					}
				});
			}
		}.start();
	}

	/**
	 * The OAuth authorize request. Its answer is a redirect to KRedirectUrl whose fragment holds
	 * access_token, expires_in (and refresh_token); HttpManager would follow it, so it is read
	 * here. Then the user-info call gives uid, uname and portrait. Runs on a worker thread.
	 */
	private boolean authorize(boolean aForce) {
		HttpURLConnection conn = null;
		try {
			String url = KAuthorizeUrl + "?response_type=token&client_id=" + KClientId + "&redirect_uri="
					+ Uri.encode(KRedirectUrl) + "&scope=" + Uri.encode(KScope) + "&display=mobile"
					+ (aForce ? "&force_login=1" : "");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			String location = conn.getResponseCode() / 100 == 3 ? conn.getHeaderField("Location") : null;
			if (location == null || !location.startsWith(KRedirectUrl))
				return false;
			// a refusal comes as error=... in the query, without a token
			Bundle values = QueryBundleParser.parseQuery(Uri.parse(location).getEncodedFragment());
			String token = values.getString("access_token");
			if (TextUtils.isEmpty(token))
				return false;
			HttpRequest request = new HttpRequest(0, KUserInfoUrl + "?access_token=" + Uri.encode(token),
					HttpMethod.METHOD_GET, null);
			Object answer = HttpManager.getInstance().sendSync(request);
			if (answer == null)
				return false;
			JSONObject user = new JSONObject(answer.toString());
			long uid = user.optLong("uid");
			if (uid <= 0)
				return false;
			long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
			Config.PutString(KKeyToken, token);
			Config.PutString(KKeyRefreshToken, values.getString("refresh_token"));
			Config.PutLong(KKeyExpiresIn, expiresIn);
			Config.PutLong(KKeyExpireTime, System.currentTimeMillis() + expiresIn * 1000L);
			Config.PutLong(KKeyUid, uid);
			Config.PutString(KKeyUserName, user.optString("uname"));
			Config.PutString(KKeyPortrait, user.optString("portrait"));
			return true;
		} catch (Exception e) {
			Log.w(TAG, "sign-in failed: " + e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void clearAccount() {
		for (String key : new String[]{KKeyToken, KKeyRefreshToken, KKeyExpiresIn, KKeyExpireTime, KKeyUid,
				KKeyUserName, KKeyPortrait})
			Config.RemoveKey(key);
	}

	private void onLoginFinished(Object aCaller, int aRequestCode, boolean aAccount, boolean aSuccess) {
		if (aSuccess && aAccount) {
			PersonalCenterFragment menu = PersonalCenterFragment.getInstance();
			if (menu != null)
				menu.onLoginResult(true, false);
		}
		if (!aSuccess)
			Toast.makeText(MyApplication.getInstance(), "登录失败", Toast.LENGTH_SHORT).show();
		if (aAccount && loginObserver != null)
			loginObserver.OnLogin(aSuccess);
		// login() signs the cloud account in too
		boolean yunSuccess = aAccount ? isLogin(null) : aSuccess;
		if (!aAccount || yunSuccess) {
			List<MLoginObserver> waiting = new ArrayList<MLoginObserver>(yunLoginObservers);
			yunLoginObservers.clear();
			for (MLoginObserver o : waiting) {
				if (!aAccount || o != loginObserver)
					o.OnLogin(yunSuccess);
			}
		}
		deliverResult(aCaller, aRequestCode, aSuccess);
	}

	/** Hands the outcome to the caller as the result of its request, as a sign-in screen would. */
	private static void deliverResult(Object aCaller, int aRequestCode, boolean aSuccess) {
		if (aRequestCode < 0)
			return;
		int result = aSuccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		if (aCaller instanceof Fragment) {
			Fragment fragment = (Fragment) aCaller;
			if (fragment.isAdded())
				fragment.onActivityResult(aRequestCode, result, new Intent());
		} else if (aCaller instanceof Activity && !((Activity) aCaller).isFinishing()) {
			try {
				// protected in Activity: called as the framework calls it
				Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
						Intent.class);
				method.setAccessible(true);
				method.invoke(aCaller, aRequestCode, result, new Intent());
			} catch (Exception e) {
				Log.w(TAG, "result not delivered: " + e);
			}
		}
	}

	// ---- the cloud library

	public void addDelegate(FileSynDelegate aDelegate) {
		if (aDelegate != null && !delegates.contains(aDelegate))
			delegates.add(aDelegate);
	}

	public void removeDelegate(FileSynDelegate aDelegate) {
		delegates.remove(aDelegate);
	}

	/** Opens the cloud library; books taken from it go into shelf group aGroupId. */
	public void showYunBook(int aGroupId) {
		Bundle bundle = new Bundle();
		bundle.putInt("default_intent_key", aGroupId);
		ActivityNavigator.getInstance().startActivity(BaiduPCSFileManager_v2.class, bundle);
	}

	/** Lists the folder; answers onGetYunBooksFinish. */
	public void getYunBooks(String aPath) {
		send(KRequestList, pcsUrl(KFileUrl, "list", "path", folder(aPath), "by", "name", "order", "asc"),
				HttpMethod.METHOD_GET, null, aPath);
	}

	/** Finds the files whose names hold aKeyword under aPath; answers onSearchFilesFinish. */
	public void searchFile(String aPath, String aKeyword, boolean aRecursive) {
		send(KRequestSearch, pcsUrl(KFileUrl, "search", "path", folder(aPath), "wd", aKeyword, "re",
				aRecursive ? "1" : "0"), HttpMethod.METHOD_GET, null, aPath);
	}

	/** Answers onGetFileInfoFinish, with null when there is no file at aPath. */
	public void getFileInfo(String aPath) {
		send(KRequestMeta, pcsUrl(KFileUrl, "meta", "path", aPath), HttpMethod.METHOD_GET, null, aPath);
	}

	/** Answers onGetUserStorageInfo. */
	public void getUserStorageInfo() {
		send(KRequestQuota, pcsUrl(KQuotaUrl, "info"), HttpMethod.METHOD_GET, null, null);
	}

	/** Answers onMakeDirFinish. */
	public void makeDir(String aPath) {
		String path = folder(aPath);
		send(KRequestMkdir, pcsUrl(KFileUrl, "mkdir", "path", path), HttpMethod.METHOD_POST, null, path);
	}

	/** Deletes the files and folders behind a waiting dialog; answers onDeleteFinish. */
	public void deleteYunBook(Context aContext, BookSynTask... aTasks) {
		Map<String, String> form = new HashMap<String, String>();
		try {
			JSONArray list = new JSONArray();
			for (BookSynTask task : aTasks)
				list.put(new JSONObject().put("path", task.book.getRemoteFullPath()));
			form.put("param", new JSONObject().put("list", list).toString());
		} catch (Exception e) {
			return;
		}
		if (aContext instanceof Activity && !((Activity) aContext).isFinishing()) {
			deleteDialog = DialogFactory.createProgressDialog(aContext, "正在删除...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							deleteDialog = null;
							HttpManager.getInstance().cancelRequest(KRequestDelete);
							for (FileSynDelegate d : delegates)
								d.onCancel();
						}
					});
		}
		send(KRequestDelete, pcsUrl(KFileUrl, "delete"), HttpMethod.METHOD_POST, form,
				new ArrayList<BookSynTask>(Arrays.asList(aTasks)));
	}

	/** The download url of a cloud file, good while the sign-in holds. */
	public String getCloudLink(String aPath) {
		return pcsUrl(KDownloadUrl, "download", "path", aPath);
	}

	// ---- transfers

	/** Whether a download of this cloud file is in the task list. */
	public boolean isContainTast(BookSynTask aTask) {
		for (BackgroundTask t : FontManager.getInstance().getTasks()) {
			if (t.type == 11 && t.payload instanceof BookSynTask) {
				BookSynTask p = (BookSynTask) t.payload;
				if (p.type == BookSynTask.DOWNLOAD_BOOK_TASK
						&& p.book.getRemoteFullPath().equalsIgnoreCase(aTask.book.getRemoteFullPath()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Downloads the cloud file to task.book's local path as a task-list entry; a book of the
	 * shelf (uniqueId) is marked downloaded when it is done. False when it is listed already.
	 */
	public boolean download(BookSynTask aTask) {
		if (isContainTast(aTask))
			return false;
		aTask.type = BookSynTask.DOWNLOAD_BOOK_TASK;
		aTask.isCompareType = true;
		int subType = aTask.book.getFullName().toLowerCase().endsWith(".ttf") ? 2 : 0;
		aTask.entry = FontManager.getInstance().addTask(new BackgroundTask(-10, 11, subType, aTask));
		startDownload(aTask);
		return true;
	}

	/** Downloads a failed or stopped download again from its start. */
	public void restartDownload(BookSynTask aTask) {
		if (aTask.entry == null)
			download(aTask);
		else
			startDownload(aTask);
	}

	private void startDownload(BookSynTask aTask) {
		aTask.status = BookSynTask.STATUS_DOWNLOAD_BEGIN;
		aTask.completeFileSize = 0;
		HttpRequest request = new HttpRequest(KRequestDownload, getCloudLink(aTask.book.getRemoteFullPath()),
				HttpMethod.METHOD_GET, this, aTask);
		request.setSavePath(aTask.book.getLocalFullPath());
		HttpManager.getInstance().addRequest(request, true);
		FontManager.getInstance().notifyDownloadUpdate(aTask.entry);
	}

	/**
	 * Uploads the books' local files to their cloud paths, each as a task-list entry unless it is
	 * listed already. aOverwrite: a cloud file of the same name is replaced, else a copy is made.
	 */
	public void uploadBooks(boolean aOverwrite, Book... aBooks) {
		for (Book book : aBooks) {
			BookSynTask task = new BookSynTask(BookSynTask.UPLOAD_BOOK_TASK, book);
			task.isCompareType = true;
			task.overwrite = aOverwrite;
			BackgroundTask entry = new BackgroundTask(-10, 11, 0, task);
			if (FontManager.getInstance().containsTask(entry))
				continue;
			task.entry = FontManager.getInstance().addTask(entry);
			startUpload(task, true);
		}
	}

	/** Uploads a failed or stopped upload again, trying the rapid upload first. */
	public void restartRapidUploadBook(BookSynTask aTask) {
		startUpload(aTask, true);
	}

	/** Uploads the task's file (a cover picture) again, as a plain upload. */
	public void uploadBookCover(BookSynTask aTask) {
		startUpload(aTask, false);
	}

	/**
	 * Puts a file that the cloud storage holds already (known by its checksums) at aPath without
	 * sending it; answers onSynFilish or onSynFail.
	 */
	public void RapidUpload(String aContentMd5, String aSliceMd5, String aCrc32, String aPath, long aSize) {
		Book book = new Book();
		book.setRemoteFullPath(aPath, true);
		book.setFilesize(aSize);
		BookSynTask task = new BookSynTask(BookSynTask.UPLOAD_BOOK_TASK, book);
		task.status = BookSynTask.STATUS_PRE_RAPID_UPLOAD;
		send(KRequestRapidUpload, rapidUploadUrl(aPath, aSize, aContentMd5, aSliceMd5, aCrc32, true),
				HttpMethod.METHOD_POST, null, task);
	}

	/**
	 * Uploads on a worker thread: with aRapid the checksums are offered first, and the file goes up
	 * only when the cloud storage has no such file.
	 */
	private void startUpload(final BookSynTask aTask, final boolean aRapid) {
		final boolean cover = aTask.type == BookSynTask.UPLOAD_BOOK_COVER_TASK;
		final File file = new File(aTask.book.getLocalFullPath());
		aTask.completeFileSize = 0;
		aTask.totalFileSize = file.length();
		setUploadStatus(aTask, cover ? BookSynTask.STATUS_BEGIN_UPLOAD_COVER
				: aRapid ? BookSynTask.STATUS_PRE_RAPID_UPLOAD : BookSynTask.STATUS_BEGIN_UPLOAD);
		new Thread("upload") {
			@Override
			public void run() {
				boolean ok = false;
				String path = aTask.book.getRemoteFullPath();
				try {
					if (aRapid) {
						String[] sums = checksums(file);
						HttpRequest request = new HttpRequest(KRequestRapidUpload, rapidUploadUrl(path, file.length(),
								sums[0], sums[1], sums[2], aTask.overwrite), HttpMethod.METHOD_POST, null);
						ok = HttpManager.getInstance().sendSync(request) != null;
					}
					if (!ok) {
						if (!cover)
							setUploadStatus(aTask, BookSynTask.STATUS_BEGIN_UPLOAD);
						MultipartForm form = new MultipartForm();
						form.addFile("file", file.getName(), new FileInputStream(file), "application/octet-stream");
						HttpRequest request = new HttpRequest(KRequestUpload, pcsUrl(KFileUrl, "upload", "path", path,
								"ondup", aTask.overwrite ? "overwrite" : "newcopy"), HttpMethod.METHOD_POST, null);
						request.setMultipartForm(form);
						ok = HttpManager.getInstance().sendSync(request) != null;
					}
				} catch (Exception e) {
					Log.w(TAG, "upload of " + path + " failed: " + e);
				}
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finishUpload(aTask, success);
					}
				});
			}
		}.start();
	}

	private void setUploadStatus(final BookSynTask aTask, int aStatus) {
		aTask.status = aStatus;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (aTask.entry != null)
					FontManager.getInstance().notifyUploadUpdate(aTask.entry);
				for (FileSynDelegate d : delegates)
					d.onUpdateProgress(aTask);
			}
		});
	}

	private void finishUpload(BookSynTask aTask, boolean aSuccess) {
		if (aSuccess) {
			aTask.status = BookSynTask.STATUS_UPLOAD_FINISH;
			aTask.completeFileSize = aTask.totalFileSize;
			if (aTask.entry != null) {
				FontManager.getInstance().refreshTask(aTask.entry, false);
				FontManager.getInstance().notifyComplete(aTask.entry);
			}
			for (FileSynDelegate d : delegates)
				d.onSynFilish(aTask);
		} else {
			aTask.status = aTask.type == BookSynTask.UPLOAD_BOOK_COVER_TASK ? BookSynTask.STATUS_UPLOAD_COVER_ERROR
					: BookSynTask.STATUS_UPLOAD_ERROR;
			if (aTask.entry != null)
				FontManager.getInstance().notifyFail(aTask.entry);
			for (FileSynDelegate d : delegates)
				d.onSynFail(aTask);
		}
	}

	private void finishDownload(BookSynTask aTask, boolean aSuccess) {
		if (aSuccess) {
			aTask.status = BookSynTask.STATUS_DOWNLOAD_FINISH;
			aTask.completeFileSize = aTask.totalFileSize = new File(aTask.book.getLocalFullPath()).length();
			if (aTask.uniqueId > 0) {
				BookShelfItem item = new BookShelfItem();
				item.iId = aTask.uniqueId;
				item.iBookState = 0;
				Config.UpdateReadRecord(item, new String[]{"book_state"});
			}
			FontManager.getInstance().refreshTask(aTask.entry, false);
			FontManager.getInstance().notifyComplete(aTask.entry);
			for (FileSynDelegate d : delegates)
				d.onSynFilish(aTask);
		} else {
			aTask.status = BookSynTask.STATUS_DOWNLOAD_ERROR;
			FontManager.getInstance().notifyFail(aTask.entry);
			for (FileSynDelegate d : delegates)
				d.onSynFail(aTask);
		}
	}

	// ---- requests

	/** A url of the cloud storage: method, the token, then name/value pairs. */
	private String pcsUrl(String aService, String aMethod, String... aParams) {
		String token = getBaiduAccessToken();
		StringBuilder sb = new StringBuilder(aService).append("?method=").append(aMethod).append("&access_token=")
				.append(Uri.encode(token == null ? "" : token));
		for (int i = 0; i + 1 < aParams.length; i += 2)
			sb.append('&').append(aParams[i]).append('=').append(Uri.encode(aParams[i + 1]));
		return sb.toString();
	}

	private String rapidUploadUrl(String aPath, long aSize, String aContentMd5, String aSliceMd5, String aCrc32,
			boolean aOverwrite) {
		return pcsUrl(KFileUrl, "rapidupload", "path", aPath, "content-length", String.valueOf(aSize),
				"content-md5", aContentMd5, "slice-md5", aSliceMd5, "content-crc32", aCrc32, "ondup",
				aOverwrite ? "overwrite" : "newcopy");
	}

	private void send(int aRequestId, String aUrl, HttpMethod aMethod, Map<String, String> aForm, Object aUserData) {
		HttpRequest request = new HttpRequest(aRequestId, aUrl, aMethod, this, aUserData);
		if (aForm != null)
			request.setParams(aForm);
		HttpManager.getInstance().addRequest(request);
	}

	/** A folder's path without its closing '/' (the root stays "/"). */
	private static String folder(String aPath) {
		return aPath.length() > 1 && aPath.endsWith("/") ? aPath.substring(0, aPath.length() - 1) : aPath;
	}

	/** {content MD5, MD5 of the first 256 KiB, CRC32}, in lower-case hex. */
	private static String[] checksums(File aFile) throws Exception {
		MessageDigest content = MessageDigest.getInstance("MD5");
		MessageDigest slice = MessageDigest.getInstance("MD5");
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(aFile);
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				content.update(buf, 0, n);
				crc.update(buf, 0, n);
				if (done < KSliceSize)
					slice.update(buf, 0, (int) Math.min(n, KSliceSize - done));
				done += n;
			}
		} finally {
			in.close();
		}
		return new String[]{hex(content.digest()), hex(slice.digest()), Long.toHexString(crc.getValue())};
	}

	private static String hex(byte[] aBytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : aBytes)
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		return sb.toString();
	}

	/** The entries of a list, search or meta answer: {"list":[...]}; null for another answer. */
	private static List<PCSFile> parseFiles(int aStatus, Object aResult) {
		if (aStatus != 200 || aResult == null)
			return null;
		try {
			FileList answer = new Gson().fromJson(aResult.toString(), FileList.class);
			return answer == null ? null : answer.list;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static class FileList {
		List<PCSFile> list;
	}

	private static List<BookSynTask> toTasks(List<PCSFile> aFiles) {
		List<BookSynTask> tasks = new ArrayList<BookSynTask>();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (PCSFile f : aFiles) {
			Book book = new Book();
			book.setRemoteFullPath(f.iPath, true);
			book.setDir(f.isDir());
			if (f.isDir())
				book.setName(book.getFullName());
			book.setFilesize(f.iSize);
			book.setRemoteUpdateTime(time.format(new Date(f.iMtime * 1000L)));
			tasks.add(new BookSynTask(BookSynTask.YUN_BOOK_TASK, book));
		}
		return tasks;
	}

	@Override
	public void onUpdate(int aRequestId, int aCurrent, int aTotal, Object aUserData) {
		if (aRequestId != KRequestDownload)
			return;
		BookSynTask task = (BookSynTask) aUserData;
		task.status = BookSynTask.STATUS_UPDATE_DOWNLOAD_PROGRESS;
		task.completeFileSize = aCurrent;
		if (aTotal > 0)
			task.totalFileSize = aTotal;
		FontManager.getInstance().notifyDownloadUpdate(task.entry);
		for (FileSynDelegate d : delegates)
			d.onUpdateProgress(task);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(int aRequestId, int aStatus, Object aResult, Object aUserData) {
		switch (aRequestId) {
		case KRequestList:
		case KRequestSearch: {
			List<PCSFile> files = parseFiles(aStatus, aResult);
			List<BookSynTask> tasks = files == null ? new ArrayList<BookSynTask>() : toTasks(files);
			for (FileSynDelegate d : delegates) {
				if (aRequestId == KRequestList)
					d.onGetYunBooksFinish(files != null, tasks);
				else
					d.onSearchFilesFinish(files != null, tasks);
			}
		}
			break;
		case KRequestMeta: {
			List<PCSFile> files = parseFiles(aStatus, aResult);
			if (files != null && files.isEmpty())
				files = null;
			for (FileSynDelegate d : delegates)
				d.onGetFileInfoFinish((String) aUserData, files);
		}
			break;
		case KRequestQuota: {
			long used = -1;
			long total = -1;
			if (aStatus == 200) {
				try {
					JSONObject answer = new JSONObject(aResult.toString());
					used = answer.getLong("used");
					total = answer.getLong("quota");
				} catch (Exception e) {
					used = total = -1;
				}
			}
			for (FileSynDelegate d : delegates)
				d.onGetUserStorageInfo(used, total);
		}
			break;
		case KRequestMkdir: {
			boolean ok = aStatus == 200;
			Object result = aUserData;
			if (!ok) {
				try {
					result = new Gson().fromJson(aResult.toString(), BaiduPCSError.class);
				} catch (RuntimeException e) {
					result = null;
				}
			}
			for (FileSynDelegate d : delegates)
				d.onMakeDirFinish(ok, result);
		}
			break;
		case KRequestDelete: {
			if (deleteDialog != null) {
				try {
					deleteDialog.dismiss();
				} catch (RuntimeException e) {
				}
				deleteDialog = null;
			}
			for (FileSynDelegate d : delegates)
				d.onDeleteFinish(aStatus == 200, (List<BookSynTask>) aUserData);
		}
			break;
		case KRequestRapidUpload:
			finishUpload((BookSynTask) aUserData, aStatus == 200);
			break;
		case KRequestDownload:
			finishDownload((BookSynTask) aUserData, aStatus == 200);
			break;
		}
	}
}
