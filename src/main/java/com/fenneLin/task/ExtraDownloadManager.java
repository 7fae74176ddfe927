package com.fenneLin.task;

import com.fenneLin.activityComm.ExtraReader;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.utils.BackgroundTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads of skins, themes and fonts (transfer tasks of type 12 in FontManager's list, which
 * is told of each change). A task's state: 1 waiting, 2 downloading, 3 paused, 4 failed, 5 done.
 */
public class ExtraDownloadManager implements HttpCallback {
	private static final ExtraDownloadManager callback = new ExtraDownloadManager();
	private static int nextRequestId = 720000;
	private static final Map<ExtraReader.ExtraReaderTask, Integer> requestIds = new HashMap<ExtraReader.ExtraReaderTask, Integer>();

	/** The task's entry in FontManager's list, listed now if it was not. */
	private static BackgroundTask entry(ExtraReader.ExtraReaderTask task) {
		return FontManager.getInstance().addTask(new BackgroundTask(-10, 12, 0, task));
	}

	/** Downloads the task's url to its path again from the start. */
	public static void resume(ExtraReader.ExtraReaderTask task) {
		task.state = 2;
		task.done = 0;
		int requestId = nextRequestId++;
		requestIds.put(task, requestId);
		HttpRequest request = new HttpRequest(requestId, task.url, HttpRequest.HttpMethod.METHOD_GET, callback,
				task);
		request.setSavePath(task.path);
		HttpManager.getInstance().addRequest(request, true);
		FontManager.getInstance().notifyDownloadUpdate(entry(task));
	}

	public static void pause(ExtraReader.ExtraReaderTask task) {
		Integer requestId = requestIds.remove(task);
		if (requestId != null)
			HttpManager.getInstance().cancelRequest(requestId);
		task.state = 3;
		FontManager.getInstance().notifyFail(entry(task));
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
		ExtraReader.ExtraReaderTask task = (ExtraReader.ExtraReaderTask) userData;
		task.done = current;
		task.total = total;
		FontManager.getInstance().notifyDownloadUpdate(entry(task));
	}

	@Override
	public void onComplete(int requestId, int status, Object result, Object userData) {
		ExtraReader.ExtraReaderTask task = (ExtraReader.ExtraReaderTask) userData;
		requestIds.remove(task);
		if (status == 200) {
			task.state = 5;
			task.done = task.total = new java.io.File(task.path).length();
			FontManager.getInstance().notifyComplete(entry(task));
		} else {
			task.state = 4;
			FontManager.getInstance().notifyFail(entry(task));
		}
	}
}
