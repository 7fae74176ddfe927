package com.fenneLin.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.os.Handler;

import com.fenneLin.entity.BookShelfItem;

/**
 * Filters the shelf's books by a key on its own thread: a book matches when its name, its full
 * pinyin or its pinyin initials contain the key. The result replaces the target list on the
 * handler's thread, which then gets message 1. Only the latest request is worked on.
 */
public class BookFilterTask implements Runnable {
	private static BookFilterTask instance;

	private Handler handler;
	private boolean running;
	private List<BookShelfItem> pendingAll;
	private List<BookShelfItem> pendingTarget;
	private String pendingKey;
	private boolean hasRequest;

	public static synchronized BookFilterTask getInstance() {
		if (instance == null)
			instance = new BookFilterTask();
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Asks for target (the list shown) to be filled with the books of all (the full list kept
	 * aside) that match key (all of them when key is empty).
	 */
	public synchronized void filter(List<BookShelfItem> target, List<BookShelfItem> all, String key) {
		pendingAll = new ArrayList<BookShelfItem>(all);
		pendingTarget = target;
		pendingKey = key;
		hasRequest = true;
		notifyAll();
	}

	/** Stops the thread. */
	public synchronized void cancel() {
		running = false;
		hasRequest = false;
		notifyAll();
		if (instance == this)
			instance = null;
	}

	@Override
	public void run() {
		synchronized (this) {
			running = true;
		}
		while (true) {
			List<BookShelfItem> all;
			final List<BookShelfItem> target;
			String key;
			synchronized (this) {
				while (running && !hasRequest) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running)
					return;
				all = pendingAll;
				target = pendingTarget;
				key = pendingKey;
				hasRequest = false;
			}
			final List<BookShelfItem> result = new ArrayList<BookShelfItem>();
			String k = key == null ? "" : key.trim().toLowerCase(Locale.getDefault());
			for (BookShelfItem b : all)
				if (k.length() == 0 || contains(b.iName, k) || contains(b.iFullSpelling, k) || contains(b.iSimpleSpelling, k))
					result.add(b);
			final Handler h = handler;
			if (h == null)
				continue;
			h.post(new Runnable() {
				public void run() {
					synchronized (BookFilterTask.this) {
						if (hasRequest)
							return;
					}
					target.clear();
					target.addAll(result);
					h.sendEmptyMessage(1);
				}
			});
		}
	}

	private static boolean contains(String s, String key) {
		return s != null && s.toLowerCase(Locale.getDefault()).contains(key);
	}
}
