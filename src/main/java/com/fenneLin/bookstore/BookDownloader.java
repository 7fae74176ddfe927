package com.fenneLin.bookstore;

import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a bought store book to its shelf file. Each download is a transfer task (type 10)
 * in FontManager's list, which the shelf and the task screen follow.
 */
public class BookDownloader implements HttpCallback {
	public static class DownloadRequest {
		/** The shelf item the book belongs to. */
		public long uniqueId;
		public long bookId;
		public int bookStore;
		public String name;
		/** The order token the store gave: the book file's address. */
		public String url;
		public String fileType;
		public String filePath;
		public String coverUrl;
		public String tag;
		/** The line the task screen shows under the name: the book's size. */
		public String summary;
	}

	public static class DownloadTask {
		public long uniqueId;
		public String name;
		public long completeSize;
		public long totalSize;
		/** 0: downloading, 1: paused or failed. */
		public int status;
		/** Files in the task. */
		public int count = 1;
		public String summary;
		public DownloadRequest request;
		int requestId;
		BackgroundTask entry;
	}

	private static final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private static int nextRequestId = 710000;
	private static final BookDownloader callback = new BookDownloader();

	public static DownloadRequest createRequest(BookMeta.MBookDetailInfo info, String fileType, String filePath,
			String tag) {
		DownloadRequest request = new DownloadRequest();
		request.bookId = info.bookId;
		request.bookStore = info.bookStore;
		request.name = info.bookName;
		request.coverUrl = info.coverUrl;
		request.url = info.fileInfo != null ? info.fileInfo.orderToken : null;
		request.fileType = fileType;
		request.filePath = filePath;
		request.tag = tag;
		request.summary = info.fileInfo != null ? info.fileInfo.sizeText : null;
		return request;
	}

	/** Whether the book file of this request is being downloaded now. */
	public static boolean isDownloading(DownloadRequest request) {
		for (DownloadTask task : tasks) {
			if (task.status == 0 && task.request.filePath.equals(request.filePath))
				return true;
		}
		return false;
	}

	public static void startDownload(DownloadRequest request) {
		DownloadTask task = new DownloadTask();
		task.request = request;
		task.uniqueId = request.uniqueId;
		task.name = request.name;
		task.summary = request.summary;
		tasks.add(task);
		task.entry = FontManager.getInstance().addTask(new BackgroundTask(-10, 10, 0, task));
		run(task);
	}

	public static void resumeTask(DownloadTask task) {
		run(task);
	}

	public static void pauseTask(DownloadTask task) {
		HttpManager.getInstance().cancelRequest(task.requestId);
		task.status = 1;
		FontManager.getInstance().notifyFail(task.entry);
	}

	private static void run(DownloadTask task) {
		task.status = 0;
		task.completeSize = 0;
		task.requestId = nextRequestId++;
		HttpRequest request = new HttpRequest(task.requestId, task.request.url, HttpRequest.HttpMethod.METHOD_GET,
				callback, task);
		request.setSavePath(task.request.filePath);
		HttpManager.getInstance().addRequest(request, true);
		FontManager.getInstance().notifyDownloadUpdate(task.entry);
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
		DownloadTask task = (DownloadTask) userData;
		task.completeSize = current;
		task.totalSize = total;
		FontManager.getInstance().notifyDownloadUpdate(task.entry);
	}

	@Override
	public void onComplete(int requestId, int status, Object result, Object userData) {
		DownloadTask task = (DownloadTask) userData;
		if (status == 200) {
			task.totalSize = task.completeSize = new java.io.File((String) result).length();
			tasks.remove(task);
			FontManager.getInstance().notifyComplete(task.entry);
		} else {
			task.status = 1;
			FontManager.getInstance().notifyFail(task.entry);
		}
	}
}
