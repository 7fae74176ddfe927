package com.fenneLin.http;

import android.os.Handler;

import com.fenneLin.bookstore.BookMeta;

import java.util.List;

/**
 * Batch downloads of an operator's book: its chapter pages, on an HttpRequestPool of its own
 * (the same messages), which can also be paused.
 */
public class DownloadService {
	private static DownloadService instance;
	private final HttpRequestPool pages = new HttpRequestPool(true);

	public static synchronized DownloadService getInstance() {
		if (instance == null)
			instance = new DownloadService();
		return instance;
	}

	/** Stops the batch. */
	public static synchronized void release() {
		if (instance != null) {
			instance.pages.stop();
			instance = null;
		}
	}

	public static void shutdown() {
		release();
	}

	public static synchronized boolean isIdle() {
		return instance == null || !instance.pages.isRunning();
	}

	/** The format does not change how pages are read. */
	public void setBook(long bookId, String bookName, int source, String format) {
		pages.setBook(bookId, bookName, source);
	}

	public void setHandler(Handler handler) {
		pages.setHandler(handler);
	}

	public void start(List<BookMeta.MBookContent> chapters, int count, int concurrency) {
		pages.start(chapters, count, concurrency);
	}

	public void setPaused(boolean paused) {
		pages.setPaused(paused);
	}
}
