/*
 * Moves the settings backup zip between local storage and a fixed folder of the user's cloud disk,
 * using HttpURLConnection requests that carry the signed-in account's access token. Each public
 * transfer checks sign-in first and shows a prompt instead when the user is not signed in.
 * Otherwise it runs the blocking request on a new thread and hands the outcome to finish, which
 * posts back to the main thread for a toast and the registered ResultListener. There is one
 * process-wide instance, so the listener set last receives every outcome.
 */
package com.fenneLin.effects;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.filetype.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the settings backup (a zip) in the user's Baidu cloud disk: uploads it and fetches it
 * back through the cloud disk's file service, with the signed-in account's token.
 */
public class CloudBackupHelper {

	/**
	 * Told of the outcome: state 1 on success, 0 on failure.
	 */
	public interface ResultListener {
		void onUploadFinished(int state);

		void onDownloadFinished(int state);
	}

	private static final String FILE_SERVICE = FileSynHelper.KFileUrl;
	private static final String DOWNLOAD_SERVICE = FileSynHelper.KDownloadUrl;
	private static final String CLOUD_DIR = "/apps/ibook/backup/";
	/** The name the backup is uploaded under (SystemSetting.backupData's zip). */
	private static final String BACKUP_NAME = "config.zip";

	private static CloudBackupHelper instance;

	/**
	 * Bound to the main looper so that finish can show toasts and call the listener from the
	 * worker threads.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ResultListener resultListener;

	public static synchronized CloudBackupHelper getInstance() {
		if (instance == null) {
			instance = new CloudBackupHelper();
		}
		return instance;
	}

	public void setResultListener(ResultListener listener) {
		resultListener = listener;
	}

	/**
	 * Asks the user to sign in to the cloud disk first; the positive button starts the sign-in.
	 */
	public void showLoginPrompt(final Activity activity, boolean forUpload) {
		DialogBuilder.create(activity, true)
				.setMessage(forUpload ? "备份到云端需要先登录百度网盘" : "从云端恢复需要先登录百度网盘")
				.setButtons("登录", "取消").setClickListener(new DialogBuilder.DialogClickListener() {
					@Override
					public void onClick(int which) {
						// Id 0 is the first button, the sign-in one; the cancel button does
						// nothing beyond closing the dialog.
						if (which == 0) {
							FileSynHelper.getInstance().loginBaiduYun(activity, false);
						}
					}
				});
	}

	/**
	 * Uploads the zip at path, replacing the cloud copy of the same name.
	 */
	public void uploadBackup(final Activity activity, final String path) {
		if (!FileSynHelper.getInstance().isLogin(activity)) {
			showLoginPrompt(activity, true);
			return;
		}
		// The token is read on the calling thread before the worker starts.
		final String token = FileSynHelper.getInstance().getBaiduAccessToken();
		final File file = new File(path);
		new Thread() {
			@Override
			public void run() {
				boolean ok = upload(file, token);
				finish(activity, true, ok);
			}
		}.start();
	}

	/**
	 * Fetches the uploaded backup into localPath.
	 */
	public void downloadBackup(final Activity activity, final String localPath) {
		if (!FileSynHelper.getInstance().isLogin(activity)) {
			showLoginPrompt(activity, false);
			return;
		}
		final String token = FileSynHelper.getInstance().getBaiduAccessToken();
		final File file = new File(localPath);
		new Thread() {
			@Override
			public void run() {
				boolean ok = download(file, token);
				finish(activity, false, ok);
			}
		}.start();
	}

	private void finish(final Activity activity, final boolean upload, final boolean ok) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Picks one of four toasts, first by upload or download, then by success or
				// failure.
				Toast.makeText(activity, upload ? (ok ? "数据已备份到云端" : "数据备份到云端失败")
						: (ok ? "云端备份已下载" : "云端备份下载失败"), Toast.LENGTH_SHORT).show();
				if (resultListener != null) {
					if (upload) {
						// The listener gets 1 or 0 rather than a boolean.
						resultListener.onUploadFinished(ok ? 1 : 0);
					} else {
						resultListener.onDownloadFinished(ok ? 1 : 0);
					}
				}
			}
		});
	}

	private boolean upload(File file, String token) {
		// The boundary is made per call from the clock, so it is unlikely to occur inside the zip
		// bytes.
		String boundary = "----backup" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			// ondup=overwrite replaces a cloud file of the same name; the cloud path is the fixed
			// folder plus the local file's own name, and both token and path are URL-encoded.
			String url = FILE_SERVICE + "?method=upload&ondup=overwrite&access_token=" + Uri.encode(token)
					+ "&path=" + Uri.encode(CLOUD_DIR + file.getName());
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Writes the multipart body by hand: one part named file with the zip's name and type,
			// then the raw file bytes, then the closing boundary with its trailing two dashes.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks; read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Only HTTP 200 counts as success; reading the response code is also what completes
			// the request.
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			// Any failure, such as a network error or an unreadable file, becomes false instead of
			// escaping the worker thread.
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean download(File file, String token) {
		HttpURLConnection conn = null;
		try {
			String url = DOWNLOAD_SERVICE + "?method=download&access_token=" + Uri.encode(token)
					+ "&path=" + Uri.encode(CLOUD_DIR + BACKUP_NAME);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// On a non-200 reply nothing is copied to the local file.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			// Success then rests on the result of FileUtils.copyToFile.
			return FileUtils.copyToFile(conn.getInputStream(), file);
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
