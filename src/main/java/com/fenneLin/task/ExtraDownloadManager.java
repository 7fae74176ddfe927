package com.fenneLin.task;

import com.fenneLin.activityComm.ExtraReader;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.utils.BackgroundTask;

/**
 * Downloads of skins, themes and fonts (transfer tasks of type 12). A task's state: 1 waiting,
 * 2 downloading, 3 paused, 4 failed, 5 done.
 */
public class ExtraDownloadManager implements HttpCallback {
	private static final ExtraDownloadManager callback = new ExtraDownloadManager();
	private static int nextRequestId = 720000;

	/** Downloads the task's url to its path again from the start. */
	public static void resume(ExtraReader.ExtraReaderTask task) {
		task.state = 2;
		task.done = 0;
		task.requestId = nextRequestId++;
		HttpRequest request = new HttpRequest(task.requestId, task.url, HttpRequest.HttpMethod.METHOD_GET, callback,
				task);
		request.setSavePath(task.path);
		HttpManager.getInstance().addRequest(request, true);
		FontManager.getInstance().notifyDownloadUpdate(transferOf(task));
	}

	public static void pause(ExtraReader.ExtraReaderTask task) {
		HttpManager.getInstance().cancelRequest(task.requestId);
		task.state = 3;
		FontManager.getInstance().notifyFail(transferOf(task));
	}

	private static BackgroundTask transferOf(ExtraReader.ExtraReaderTask task) {
		return new BackgroundTask(-10, 12, task.kind, task);
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
		ExtraReader.ExtraReaderTask task = (ExtraReader.ExtraReaderTask) userData;
		task.done = current;
		task.total = total;
		FontManager.getInstance().notifyDownloadUpdate(transferOf(task));
	}

	@Override
	public void onComplete(int requestId, int status, Object result, Object userData) {
		ExtraReader.ExtraReaderTask task = (ExtraReader.ExtraReaderTask) userData;
		if (status == 200) {
			task.state = 5;
			task.done = task.total = new java.io.File(task.path).length();
			FontManager.getInstance().notifyComplete(transferOf(task));
		} else {
			task.state = 4;
			FontManager.getInstance().notifyFail(transferOf(task));
		}
	}
}
