package com.fenneLin.http;

import android.os.Handler;
import android.os.Message;

import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.reader.ChapterCache;
import com.fenneLin.utils.CryptoUtils;

import common.app.core.content.markup.parser.TextExtractor;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads a batch of a store book's chapters that are not cached yet, on a few threads, into
 * the chapter cache. Messages to the handler: what 1 progress (arg1 done, arg2 all), 2 an order
 * to confirm (obj {text, url, action, account}; confirmOrder goes on), -2 sign-in needed, -3
 * balance too low, -1 failed, -4 all done.
 */
public class HttpRequestPool {
	private static final String KChapterUrl = "http://api.novelstore.example/book/chapter?bid=%d&cid=%d&fetchad=0";
	private static HttpRequestPool instance;

	private long bookId;
	private String bookName;
	private int source;
	private Handler handler;
	/** Chapters of the book's own pages (the operator's store) rather than the novel store's api. */
	private final boolean pages;
	private final LinkedList<BookMeta.MBookContent> queue = new LinkedList<BookMeta.MBookContent>();
	private int done;
	private int all;
	private int working;
	private boolean running;
	private boolean paused;
	private boolean awaitingOrder;

	HttpRequestPool(boolean pages) {
		this.pages = pages;
	}

	public static synchronized HttpRequestPool getInstance() {
		if (instance == null)
			instance = new HttpRequestPool(false);
		return instance;
	}

	/** Stops the batch. */
	public static synchronized void release() {
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}

	public static void shutdown() {
		release();
	}

	public static synchronized boolean isIdle() {
		return instance == null || !instance.isRunning();
	}

	public void setBook(long bookId, String bookName, int source) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.source = source;
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	synchronized boolean isRunning() {
		return running;
	}

	synchronized void setPaused(boolean paused) {
		this.paused = paused;
		notifyAll();
	}

	synchronized void stop() {
		running = false;
		queue.clear();
		notifyAll();
	}

	/** Queues the first count chapters that are not cached and starts concurrency threads on them. */
	public synchronized void start(List<BookMeta.MBookContent> chapters, int count, int concurrency) {
		queue.clear();
		for (BookMeta.MBookContent c : chapters) {
			if (queue.size() >= count)
				break;
			if (!new File(pathOf(c)).exists())
				queue.add(c);
		}
		done = 0;
		all = queue.size();
		running = true;
		paused = false;
		awaitingOrder = false;
		send(1, done, all, null);
		if (all == 0) {
			running = false;
			send(-4, 0, 0, null);
			return;
		}
		working = Math.max(1, Math.min(concurrency, all));
		for (int i = 0; i < working; i++) {
			new Thread("chapter-batch") {
				@Override
				public void run() {
					work();
				}
			}.start();
		}
	}

	/** After an order prompt: ok buys through the url and goes on, else the batch stops. */
	public void confirmOrder(boolean ok, final String url) {
		if (!ok) {
			stop();
			return;
		}
		new Thread("chapter-order") {
			@Override
			public void run() {
				Object answer = HttpManager.getInstance().sendSync(
						new HttpRequest(0, url, HttpRequest.HttpMethod.METHOD_GET, null));
				synchronized (HttpRequestPool.this) {
					awaitingOrder = false;
					if (answer == null) {
						running = false;
						send(-1, 0, 0, null);
					}
					HttpRequestPool.this.notifyAll();
				}
			}
		}.start();
	}

	private String pathOf(BookMeta.MBookContent c) {
		return Ydx_BsBookDetail_v2.buildOnlineCachePath(bookId, source, c.index, bookName);
	}

	private void work() {
		while (true) {
			BookMeta.MBookContent chapter;
			synchronized (this) {
				while (running && (paused || awaitingOrder))
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				if (!running || queue.isEmpty()) {
					if (--working == 0 && running) {
						running = false;
						send(-4, done, all, null);
					}
					return;
				}
				chapter = queue.removeFirst();
			}
			String url = pages ? chapter.url : String.format(KChapterUrl, bookId, chapter.chapterId);
			Object body = HttpManager.getInstance().sendSync(new HttpRequest(0, url, HttpRequest.HttpMethod.METHOD_GET, null));
			if (body == null) {
				fail(-1, null);
				continue;
			}
			try {
				StringBuilder text = pages ? pageText((String) body) : chapterText(chapter, (String) body);
				if (text == null) {
					synchronized (this) {
						queue.addFirst(chapter);
					}
					continue;
				}
				com.fenneLin.storage.Utils.cacheContent(pathOf(chapter), text);
				synchronized (this) {
					send(1, ++done, all, null);
				}
			} catch (Exception e) {
				fail(-1, null);
			}
		}
	}

	/** The text of an operator's chapter page. */
	private static StringBuilder pageText(String html) throws Exception {
		TextExtractor te = new TextExtractor();
		if (!te.parse(new ByteArrayInputStream(html.getBytes("UTF-8")), true))
			throw new Exception("page without text");
		return new StringBuilder(te.getText());
	}

	/**
	 * The text of a novel-store chapter answer, as BookStoreApi reads it; null when the chapter
	 * needs an order first (the order prompt went out).
	 */
	private StringBuilder chapterText(BookMeta.MBookContent chapter, String body) throws Exception {
		JSONObject json = new JSONObject(body);
		if (json.getBoolean("success")) {
			JSONObject data = json.getJSONObject("data");
			StringBuilder text = new StringBuilder();
			String content = data.optString("content", "");
			if (data.optInt("contentType", 0) == 0) {
				String name = data.optString("name", "");
				if (name.length() > 0)
					text.append(name).append('\n');
				content = new String(CryptoUtils.decrypt(content.getBytes("ISO-8859-1"),
						CryptoUtils.toKeyBytes(data.optString("encryptKey"))));
			}
			return text.append(content);
		}
		int code = json.getInt("code");
		JSONObject data = json.optJSONObject("data");
		if (code == 1 && data != null && (data.optInt("type") == 1 || data.optInt("type") == 3)) {
			synchronized (this) {
				if (!awaitingOrder) {
					awaitingOrder = true;
					send(2, 0, 0, new ArrayList<String>(Arrays.asList(data.optString("msg"),
							data.getString("orderUrl"), data.optString("btn1"), data.optString("balanceText"))));
				}
			}
			return null;
		}
		fail(code == 2 ? -2 : code == 1 ? -3 : -1, null);
		throw new Exception("chapter " + chapter.chapterId + ": code " + code);
	}

	private synchronized void fail(int what, Object obj) {
		if (!running)
			return;
		running = false;
		queue.clear();
		notifyAll();
		send(what, 0, 0, obj);
	}

	private synchronized void send(int what, int arg1, int arg2, Object obj) {
		if (handler != null)
			handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
	}
}
