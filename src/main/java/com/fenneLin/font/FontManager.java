package com.fenneLin.font;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import com.fenneLin.utils.BackgroundTask;

/**
 * The list of running transfers (downloads and uploads of books, fonts, skins, posts) shown on
 * the task screen. Producers add their entries and report progress; listeners hear of it on the
 * UI thread.
 */
public class FontManager {

	public interface TaskListener {
		void onComplete(BackgroundTask task);

		void onDownloadUpdate(BackgroundTask task);

		void onFail(BackgroundTask task);

		void onUploadUpdate(BackgroundTask task);
	}

	private static FontManager instance;

	private final List<BackgroundTask> tasks = new CopyOnWriteArrayList<BackgroundTask>();
	private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<?> books;
	private List<?> infos;
	private int nextId = 1;

	public static synchronized FontManager getInstance() {
		if (instance == null)
			instance = new FontManager();
		return instance;
	}

	public static synchronized void release() {
		if (instance != null) {
			instance.listeners.clear();
			instance = null;
		}
	}

	public static int getTaskCount() {
		return getInstance().tasks.size();
	}

	public void addListener(TaskListener l) {
		if (l != null && !listeners.contains(l))
			listeners.add(l);
	}

	public void removeListener(TaskListener l) {
		listeners.remove(l);
	}

	/** The current entries, in the order they were added. */
	public List<BackgroundTask> getTasks() {
		return tasks;
	}

	public boolean containsTask(BackgroundTask task) {
		return tasks.contains(task);
	}

	/** Adds an entry (with a new id when it has none) unless the same task is listed. */
	public synchronized BackgroundTask addTask(BackgroundTask task) {
		int i = tasks.indexOf(task);
		if (i >= 0)
			return tasks.get(i);
		if (task.id <= 0)
			task.id = nextId++;
		tasks.add(task);
		return task;
	}

	/** Removes the entries; with notify the listeners hear of each as completed. */
	public void deleteTasks(List<BackgroundTask> list, boolean notify) {
		for (BackgroundTask t : new ArrayList<BackgroundTask>(list)) {
			tasks.remove(t);
			if (notify)
				post(t, 0);
		}
	}

	/** Takes a finished entry off the list; with keep it stays listed. */
	public void refreshTask(BackgroundTask task, boolean keep) {
		if (!keep)
			tasks.remove(task);
	}

	/** The shelf's books, whose download entries the shelf shows progress for. */
	public void bindBooks(List<?> shelfBooks) {
		books = shelfBooks;
	}

	/** The latest user facts of the shelf's shared books. */
	public void updateInfos(List<?> userInfos) {
		infos = userInfos;
	}

	public void notifyComplete(BackgroundTask task) {
		post(task, 0);
	}

	public void notifyDownloadUpdate(BackgroundTask task) {
		post(task, 1);
	}

	public void notifyFail(BackgroundTask task) {
		post(task, 2);
	}

	public void notifyUploadUpdate(BackgroundTask task) {
		post(task, 3);
	}

	private void post(final BackgroundTask task, final int what) {
		handler.post(new Runnable() {
			public void run() {
				for (TaskListener l : listeners) {
					if (what == 0)
						l.onComplete(task);
					else if (what == 1)
						l.onDownloadUpdate(task);
					else if (what == 2)
						l.onFail(task);
					else
						l.onUploadUpdate(task);
				}
			}
		});
	}
}
