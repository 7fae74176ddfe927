package com.fenneLin.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenneLin.filetype.FileUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.RFC6265LaxSpec;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * Runs HttpRequests over HttpURLConnection on a small thread pool and hands each answer to the
 * request's callback on the main thread. Keeps the cookies of every answer and sends them back.
 */
public class HttpManager {
	private static final String TAG = "HttpManager";
	private static HttpManager instance;

	private final ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<HttpRequest> pending = new ArrayList<HttpRequest>();
	private final Object suspendLock = new Object();
	private boolean suspended = false;
	private final BasicCookieStore cookieStore = new BasicCookieStore();
	private final RFC6265LaxSpec cookieSpec = new RFC6265LaxSpec();
	private boolean loggedIn = false;

	private HttpManager() {
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "http");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null)
			instance = new HttpManager();
		return instance;
	}

	public static synchronized void shutdown() {
		if (instance != null) {
			instance.cancelAll();
			instance.executor.shutdownNow();
			instance = null;
		}
	}

	public void addRequest(HttpRequest request) {
		addRequest(request, false);
	}

	/**
	 * Queues the request. A background request is not dropped by cancelAll.
	 */
	public void addRequest(final HttpRequest request, boolean background) {
		request.background = background;
		synchronized (pending) {
			pending.add(request);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				waitWhileSuspended();
				if (request.cancelled) {
					finish(request);
					return;
				}
				final Object[] answer = perform(request);
				finish(request);
				if (request.cancelled || request.callback == null)
					return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!request.cancelled)
							request.callback.onComplete(request.requestId, (Integer) answer[0], answer[1], request.userData);
					}
				});
			}
		});
	}

	/**
	 * Runs the request on the calling thread. Returns the body for status 200 or 206, else null.
	 */
	public Object sendSync(HttpRequest request) {
		Object[] answer = perform(request);
		int status = (Integer) answer[0];
		return (status == 200 || status == 206) ? answer[1] : null;
	}

	public void cancelRequest(int requestId) {
		synchronized (pending) {
			for (HttpRequest r : pending) {
				if (r.requestId == requestId)
					r.cancelled = true;
			}
		}
	}

	/** Drops every queued or running request except the background ones; none of them answers. */
	public void cancelAll() {
		synchronized (pending) {
			for (HttpRequest r : pending) {
				if (!r.background)
					r.cancelled = true;
			}
		}
	}

	/** Requests wait in the queue until resumeRequests. */
	public void suspendRequests() {
		synchronized (suspendLock) {
			suspended = true;
		}
	}

	public void resumeRequests() {
		synchronized (suspendLock) {
			suspended = false;
			suspendLock.notifyAll();
		}
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	/** Called when a page's cookies show a signed-in operator account. */
	public void onLoginCookieFound() {
		loggedIn = true;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** The display name the operator's site keeps in its "showName" cookie, or "". */
	public String getDefaultShowName() {
		for (Cookie c : cookieStore.getCookies()) {
			if ("showName".equalsIgnoreCase(c.getName()) && c.getValue() != null)
				return c.getValue();
		}
		return "";
	}

	private void waitWhileSuspended() {
		synchronized (suspendLock) {
			while (suspended) {
				try {
					suspendLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void finish(HttpRequest request) {
		synchronized (pending) {
			pending.remove(request);
		}
	}

	/**
	 * Sends the request, following up to five redirects itself so that their cookies are kept.
	 * Returns {status, body}: status -1 when no answer came.
	 */
	private Object[] perform(HttpRequest request) {
		int status = -1;
		Object body = null;
		HttpURLConnection conn = null;
		try {
			// Characters a URL can't hold (a keyword in Chinese) go out percent-encoded, as Android's client sends them.
			String url = UrlCodec.encode(request.getFullUrl(), "UTF-8");
			boolean post = request.method == HttpRequest.HttpMethod.METHOD_POST;
			byte[] payload = post ? request.getBody() : null;
			for (int hop = 0; ; hop++) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod(post ? "POST" : "GET");
				for (java.util.Map.Entry<String, String> h : request.getHeaders().entrySet())
					conn.setRequestProperty(h.getKey(), h.getValue());
				String cookie = cookieHeader(url);
				if (cookie != null)
					conn.setRequestProperty("Cookie", cookie);
				if (post) {
					conn.setDoOutput(true);
					String type = request.getContentType();
					if (type != null)
						conn.setRequestProperty("Content-Type", type);
					conn.setFixedLengthStreamingMode(payload.length);
					OutputStream out = conn.getOutputStream();
					out.write(payload);
					out.close();
				}
				status = conn.getResponseCode();
				keepCookies(url, conn);
				String location = conn.getHeaderField("Location");
				if (status >= 300 && status < 400 && location != null && hop < 5) {
					url = new URL(new URL(url), location).toString();
					if (status != 307 && status != 308)
						post = false;
					conn.disconnect();
					continue;
				}
				break;
			}
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null && "gzip".equalsIgnoreCase(conn.getContentEncoding()))
				in = new GZIPInputStream(in);
			if (in == null) {
				body = null;
			} else if (request.getSavePath() != null && status == 200) {
				body = save(request, in, conn.getContentLength());
				if (body == null)
					status = -1;
			} else {
				body = new String(FileUtils.readAll(in), charsetOf(conn.getContentType()));
			}
		} catch (Exception e) {
			Log.w(TAG, request.url + ": " + e);
			status = -1;
			body = null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return new Object[]{status, body};
	}

	/** Writes the body to the request's save path; returns the path, or null if cancelled. */
	private String save(final HttpRequest request, InputStream in, final int total) throws IOException {
		File file = new File(request.getSavePath());
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		int done = 0;
		int reported = 0;
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				if (request.cancelled) {
					out.close();
					tmp.delete();
					return null;
				}
				out.write(buf, 0, n);
				done += n;
				if (request.callback != null && done - reported >= 64 * 1024) {
					reported = done;
					final int current = done;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							request.callback.onUpdate(request.requestId, current, total, request.userData);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
		}
		file.delete();
		if (!tmp.renameTo(file))
			throw new IOException("rename failed: " + file);
		return file.getPath();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
					return part.substring(8).replace("\"", "").trim();
			}
		}
		return "UTF-8";
	}

	private static CookieOrigin originOf(String url) throws IOException {
		URL u = new URL(url);
		int port = u.getPort() >= 0 ? u.getPort() : u.getDefaultPort();
		String path = u.getPath();
		return new CookieOrigin(u.getHost(), port, path.length() > 0 ? path : "/", "https".equals(u.getProtocol()));
	}

	private void keepCookies(String url, HttpURLConnection conn) throws IOException {
		CookieOrigin origin = originOf(url);
		for (int i = 0; ; i++) {
			String name = conn.getHeaderFieldKey(i);
			String value = conn.getHeaderField(i);
			if (name == null && value == null && i > 0)
				break;
			if (name == null || !name.equalsIgnoreCase("Set-Cookie"))
				continue;
			try {
				for (Cookie c : cookieSpec.parse(new BasicHeader(name, value), origin)) {
					cookieSpec.validate(c, origin);
					cookieStore.addCookie(c);
				}
			} catch (Exception e) {
				Log.w(TAG, "bad cookie from " + url + ": " + value);
			}
		}
	}

	private String cookieHeader(String url) throws IOException {
		CookieOrigin origin = originOf(url);
		cookieStore.clearExpired(new Date());
		List<Cookie> matched = new ArrayList<Cookie>();
		for (Cookie c : cookieStore.getCookies()) {
			if (cookieSpec.match(c, origin))
				matched.add(c);
		}
		if (matched.isEmpty())
			return null;
		return cookieSpec.formatCookies(matched).get(0).getValue();
	}
}
