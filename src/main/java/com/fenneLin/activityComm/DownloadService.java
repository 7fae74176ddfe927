package com.fenneLin.activityComm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenneLin.filetype.FileUtils;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.utils.DisplayUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an app package: the "downurl" extra goes to "path" + "title" + ".apk", then the
 * system installer opens it. A package that is already coming is not asked for twice; the
 * service stops once nothing is left to download.
 */
public class DownloadService extends Service implements HttpCallback {
	private static int nextRequestId = 740000;
	private final Set<String> running = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent != null ? intent.getStringExtra("downurl") : null;
		if (TextUtils.isEmpty(url)) {
			if (running.isEmpty())
				stopSelf();
			return START_NOT_STICKY;
		}
		String title = intent.getStringExtra("title");
		String dir = intent.getStringExtra("path");
		// The page names the file; only its last part is used, so the package stays in dir.
		String apkPath = dir + new File(String.valueOf(title)).getName() + ".apk";
		if (running.add(apkPath)) {
			FileUtils.ensureDirectory(dir);
			HttpRequest request = new HttpRequest(nextRequestId++, url, HttpRequest.HttpMethod.METHOD_GET, this, apkPath);
			request.setSavePath(apkPath);
			HttpManager.getInstance().addRequest(request, true);
			Toast.makeText(this, "正在下载" + title, Toast.LENGTH_SHORT).show();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
	}

	@Override
	public void onComplete(int requestId, int statusCode, Object result, Object userData) {
		String apkPath = (String) userData;
		running.remove(apkPath);
		if (statusCode == 200 && new File(apkPath).isFile()) {
			DisplayUtils.installApk(this, apkPath, "安装包无法打开");
		} else {
			new File(apkPath).delete();
			Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
		}
		if (running.isEmpty())
			stopSelf();
	}
}
