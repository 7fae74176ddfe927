package com.fenneLin.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.filetype.FileUtils;
import com.person.reader.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shelf event hub and loader of the covers of books collected from the operator's store.
 * Observers get shelf events (5 = the shelf must reload) on the main thread. Covers of the
 * operator's store are fetched with its Referer into an own cache folder, one at a time, and
 * only while the network is up (start/stop).
 */
public class BookShelfLoader {
	/** Event sent by reload(): the shelf data changed and must be read again. */
	public static final int EVENT_RELOAD = 5;

	public interface ShelfEventListener {
		void onEvent(int eventtype, Object... obj);
	}

	private static final List<ShelfEventListener> shelfObservers = new ArrayList<ShelfEventListener>();
	private static final List<ShelfEventListener> readObservers = new ArrayList<ShelfEventListener>();
	private static final List<ShelfEventListener> syncObservers = new ArrayList<ShelfEventListener>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static final LinkedList<Object[]> pending = new LinkedList<Object[]>();
	private static boolean running = true;
	private static Thread worker;

	public static synchronized void addShelfObserver(ShelfEventListener l) {
		if (!shelfObservers.contains(l))
			shelfObservers.add(l);
	}

	public static synchronized void addReadObserver(ShelfEventListener l) {
		if (!readObservers.contains(l))
			readObservers.add(l);
	}

	public static synchronized void addSyncObserver(ShelfEventListener l) {
		if (!syncObservers.contains(l))
			syncObservers.add(l);
	}

	/** Takes the listener out of all three lists. */
	public static synchronized void removeObservers(ShelfEventListener l) {
		shelfObservers.remove(l);
		readObservers.remove(l);
		syncObservers.remove(l);
	}

	/** Tells every shelf observer, on the main thread, to read the shelf again. */
	public static void reload() {
		final List<ShelfEventListener> copy;
		synchronized (BookShelfLoader.class) {
			copy = new ArrayList<ShelfEventListener>(shelfObservers);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ShelfEventListener l : copy)
					l.onEvent(EVENT_RELOAD);
			}
		});
	}

	/** Covers on the operator's store hosts need its Referer, so this loader fetches them. */
	public static boolean isCollectCover(String url) {
		if (url == null)
			return false;
		String u = url.toLowerCase();
		if (!u.startsWith("http://") && !u.startsWith("https://"))
			return false;
		int start = u.indexOf("://") + 3;
		int end = u.indexOf('/', start);
		String host = end < 0 ? u.substring(start) : u.substring(start, end);
		return host.endsWith("cmread.com") || host.endsWith("10086.cn");
	}

	/**
	 * Shows the cached cover at once, or queues the download. The view gets the bitmap only if
	 * its tag_first still holds this url when the download ends.
	 */
	public static void loadCollectCover(String url, ImageView view) {
		File f = cacheFile(url);
		if (f.exists() && f.length() > 0) {
			Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bm != null) {
				view.setImageBitmap(bm);
				return;
			}
		}
		synchronized (pending) {
			pending.add(new Object[]{url, view});
			pending.notifyAll();
		}
		ensureWorker();
	}

	/** Network is back: queued covers are fetched again. */
	public static void start() {
		synchronized (pending) {
			running = true;
			pending.notifyAll();
		}
		ensureWorker();
	}

	/** No network: downloads wait in the queue. */
	public static void stop() {
		synchronized (pending) {
			running = false;
		}
	}

	/** App exit: drops the queue, the worker and every observer. */
	public static void release() {
		synchronized (pending) {
			pending.clear();
			running = false;
			if (worker != null)
				worker.interrupt();
			worker = null;
		}
		synchronized (BookShelfLoader.class) {
			shelfObservers.clear();
			readObservers.clear();
			syncObservers.clear();
		}
	}

	private static File cacheFile(String url) {
		File dir = new File(MyApplication.getInstance().getCacheDir(), "shelfcovers");
		dir.mkdirs();
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".jpg");
	}

	private static void ensureWorker() {
		synchronized (pending) {
			if (worker != null)
				return;
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "shelf-covers");
			worker.start();
		}
	}

	private static void work() {
		while (true) {
			Object[] job;
			synchronized (pending) {
				try {
					while (!running || pending.isEmpty()) {
						if (worker != Thread.currentThread())
							return;
						pending.wait();
					}
				} catch (InterruptedException e) {
					return;
				}
				job = pending.removeFirst();
			}
			final String url = (String) job[0];
			final ImageView view = (ImageView) job[1];
			File f = cacheFile(url);
			if (!f.exists() || f.length() == 0) {
				if (!download(url, f)) {
					// kept for a later start() when the network dropped meanwhile
					synchronized (pending) {
						if (!running)
							pending.addFirst(job);
					}
					continue;
				}
			}
			final Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bm == null)
				continue;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (url.equals(view.getTag(R.id.tag_first)))
						view.setImageBitmap(bm);
				}
			});
		}
	}

	private static boolean download(String url, File dest) {
		HttpURLConnection conn = null;
		File tmp = new File(dest.getPath() + ".part");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Referer", "http://wap.cmread.com/");
			if (conn.getResponseCode() != 200)
				return false;
			if (!FileUtils.copyToFile(conn.getInputStream(), tmp)) {
				tmp.delete();
				return false;
			}
			return tmp.renameTo(dest);
		} catch (Exception e) {
			tmp.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
