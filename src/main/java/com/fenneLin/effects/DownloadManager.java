package com.fenneLin.effects;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.application.MyApplication;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a book file from a url, to its preview path when it has one, else to its save
 * path; a preview opens in the reader once it is there.
 */
public class DownloadManager implements HttpCallback {
	public static class DownloadRequest {
		public String url;
		/** Where the book is kept in the library. */
		public String savePath;
		/** A scratch copy to read before keeping the book; null downloads to savePath. */
		public String previewPath;
		public String title;
		/** Where the book comes from, e.g. the cloud's name. */
		public String source;
		public long fileSize;
		public int type;
		int groupId;
		boolean open;
		int requestId;
	}

	private static DownloadManager instance;
	private static int nextRequestId = 730000;
	private final List<DownloadRequest> running = new ArrayList<DownloadRequest>();

	public static DownloadManager getInstance() {
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}

	private static String targetOf(DownloadRequest request) {
		return request.previewPath != null ? request.previewPath : request.savePath;
	}

	/**
	 * Starts the download unless the same file is already coming. open: the finished file opens
	 * in the reader, in shelf group groupId.
	 */
	public void startDownload(Activity activity, DownloadRequest request, int groupId, boolean open) {
		for (DownloadRequest r : running) {
			if (targetOf(r).equals(targetOf(request))) {
				Toast.makeText(activity, "《" + request.title + "》正在下载", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		request.groupId = groupId;
		request.open = open;
		request.requestId = nextRequestId++;
		running.add(request);
		HttpRequest http = new HttpRequest(request.requestId, request.url, HttpRequest.HttpMethod.METHOD_GET, this,
				request);
		http.setSavePath(targetOf(request));
		HttpManager.getInstance().addRequest(http, true);
		Toast.makeText(activity, "正在下载《" + request.title + "》...", Toast.LENGTH_SHORT).show();
	}

	/** Stops the downloads of these shelf books. */
	public void removeBooks(List<BookShelfItem> books) {
		for (BookShelfItem book : books) {
			for (int i = running.size() - 1; i >= 0; i--) {
				DownloadRequest r = running.get(i);
				if (r.savePath.equals(book.iFileFullName)) {
					HttpManager.getInstance().cancelRequest(r.requestId);
					running.remove(i);
				}
			}
		}
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
	}

	@Override
	public void onComplete(int requestId, int status, Object result, Object userData) {
		DownloadRequest request = (DownloadRequest) userData;
		running.remove(request);
		if (status != 200) {
			Toast.makeText(MyApplication.getInstance(), "《" + request.title + "》下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (request.open) {
			Bundle bundle = new Bundle();
			bundle.putString("filename", (String) result);
			bundle.putInt("groupid", request.groupId);
			TextReader.launch(bundle);
		}
	}
}
