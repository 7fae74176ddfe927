/*
 * Runs the app's HTTP back-end inside one process. start binds a JDK HttpServer to a free loopback
 * port and serves it from a four-thread pool. Each request becomes a Call: the host comes from the
 * absolute URL or else the Host header, the query and body give form fields, and multipart bodies
 * give their parts. dispatch then picks a handler by host and path while holding the Data lock, so
 * requests change the shared state one at a time. An unmatched host falls through to the store. A
 * handler that declines gets a 404, and a thrown exception gets a 500 unless an answer was already
 * sent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The back-end replacement (test and start driver only; the app does not know it). A plain JDK
 * HTTP server on a free loopback port: the JVM's http.proxyHost/http.proxyPort point the app's
 * plain HTTP here, each request comes with its absolute URL, and it is handed on by host to the
 * store, forum, account and cloud parts, which answer from the catalogue (catalog.json) and from
 * what the app sent before (kept in Data). https never comes here.
 */
public class BackendServer {
	private HttpServer mServer;
	private ExecutorService mExecutor;
	public final Data iData;
	private final StoreApi mStore;
	private final ForumApi mForum;
	private final AccountApi mAccount;
	private final CloudApi mCloud;

	/** aCatalog: the catalogue file, e.g. stubs/server/catalog.json. */
	public BackendServer(File aCatalog) throws IOException {
		iData = new Data(aCatalog);
		mStore = new StoreApi(iData);
		mForum = new ForumApi(iData);
		mAccount = new AccountApi(iData);
		mCloud = new CloudApi(iData);
	}

	/** Listens on a free loopback port; returns it. */
	public int start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange aExchange) throws IOException {
				Call call = new Call(aExchange);
				try {
					synchronized (iData) {
						dispatch(call);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!call.iAnswered)
						call.text(500, e.toString());
				} finally {
					aExchange.close();
				}
			}
		});
		mExecutor = Executors.newFixedThreadPool(4);
		mServer.setExecutor(mExecutor);
		mServer.start();
		return getPort();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
		}
	}

	private void dispatch(Call aCall) throws Exception {
		String host = aCall.iHost;
		boolean done;
		if (host.equals("api.reader.example"))
			done = aCall.iPath.startsWith("/bookbar/") ? mForum.handle(aCall) : mAccount.handle(aCall);
		else if (host.equals("pcs.baidu.com") || host.equals("d.pcs.baidu.com"))
			done = mCloud.handle(aCall);
		else if (host.equals("openapi.baidu.com") || host.equals("upload.qiniu.com") || host.equals("tb.himg.baidu.com")
				|| host.equals("ip.taobao.com") || host.equals("sso.novelstore.example") || host.equals("m.readerhub.example"))
			done = mAccount.handle(aCall);
		else if (aCall.iPath.startsWith("/circle/") || host.equals("circle.example"))
			done = mForum.handleCircle(aCall);
		else
			done = mStore.handle(aCall);
		if (!done)
			aCall.text(404, "no such endpoint: " + aCall.iHost + aCall.iPath);
	}

	/** One request: host, path, query and form fields, uploaded files; and its answer. */
	public static class Call {
		public final HttpExchange iExchange;
		public final String iHost;
		public final String iPath;
		public final String iMethod;
		public final Map<String, String> iParams = new HashMap<String, String>();
		public final Map<String, byte[]> iFiles = new HashMap<String, byte[]>();
		public final Map<String, String> iFileNames = new HashMap<String, String>();
		public boolean iAnswered;

		Call(HttpExchange aExchange) throws IOException {
			iExchange = aExchange;
			iMethod = aExchange.getRequestMethod();
			URI uri = aExchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = aExchange.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') > 0)
					host = host.substring(0, host.indexOf(':'));
			}
			iHost = host == null ? "" : host.toLowerCase();
			iPath = uri.getRawPath() == null ? "/" : URLDecoder.decode(uri.getRawPath(), "UTF-8");
			parseForm(uri.getRawQuery());
			byte[] body = readAll(aExchange.getRequestBody());
			String type = aExchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			else if (body.length > 0)
				parseForm(new String(body, "UTF-8"));
		}

		private void parseForm(String aText) throws IOException {
			if (aText == null || aText.length() == 0)
				return;
			for (String pair : aText.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				iParams.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void parseMultipart(byte[] aBody, String aBoundary) throws IOException {
			byte[] marker = ("--" + aBoundary).getBytes("ISO-8859-1");
			int pos = indexOf(aBody, marker, 0);
			while (pos >= 0) {
				int start = pos + marker.length + 2;
				int next = indexOf(aBody, marker, start);
				if (next < 0)
					break;
				int headEnd = indexOf(aBody, "\r\n\r\n".getBytes("ISO-8859-1"), start);
				String head = new String(aBody, start, headEnd - start, "UTF-8");
				byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
				System.arraycopy(aBody, headEnd + 4, value, 0, value.length);
				String name = attribute(head, "name");
				String fileName = attribute(head, "filename");
				if (fileName != null) {
					iFiles.put(name, value);
					iFileNames.put(name, fileName);
				} else {
					iParams.put(name, new String(value, "UTF-8"));
				}
				pos = next;
			}
		}

		private static String attribute(String aHead, String aName) {
			String key = "; " + aName + "=\"";
			int i = aHead.indexOf(key);
			if (i < 0)
				return null;
			i += key.length();
			return aHead.substring(i, aHead.indexOf('"', i));
		}

		private static int indexOf(byte[] aData, byte[] aPattern, int aFrom) {
			outer:
			for (int i = aFrom; i <= aData.length - aPattern.length; i++) {
				for (int j = 0; j < aPattern.length; j++) {
					if (aData[i + j] != aPattern[j])
						continue outer;
				}
				return i;
			}
			return -1;
		}

		public String get(String aKey, String aDefault) {
			String v = iParams.get(aKey);
			return v == null ? aDefault : v;
		}

		public String get(String aKey) {
			return get(aKey, "");
		}

		public long getLong(String aKey, long aDefault) {
			try {
				return Long.parseLong(iParams.get(aKey).trim());
			} catch (Exception e) {
				return aDefault;
			}
		}

		public int getInt(String aKey, int aDefault) {
			return (int) getLong(aKey, aDefault);
		}

		/** The caller's address, as the server sees it. */
		public String remoteAddress() {
			return iExchange.getRemoteAddress().getAddress().getHostAddress();
		}

		public void json(Object aJson) throws IOException {
			send(200, "application/json; charset=UTF-8", aJson.toString().getBytes("UTF-8"));
		}

		/** A status other than 200 with a JSON body. */
		public void json(int aStatus, JSONObject aJson) throws IOException {
			send(aStatus, "application/json; charset=UTF-8", aJson.toString().getBytes("UTF-8"));
		}

		/** A plain web page: its title as heading over the body. */
		public void html(String aTitle, String aBody) throws IOException {
			send(200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>" + aTitle + "</title></head><body><h3>"
					+ aTitle + "</h3>" + aBody + "</body></html>").getBytes("UTF-8"));
		}

		public void text(int aStatus, String aText) throws IOException {
			send(aStatus, "text/plain; charset=UTF-8", aText.getBytes("UTF-8"));
		}

		public void redirect(String aLocation) throws IOException {
			iExchange.getResponseHeaders().set("Location", aLocation);
			send(302, "text/plain", new byte[0]);
		}

		public void send(int aStatus, String aType, byte[] aBody) throws IOException {
			iAnswered = true;
			iExchange.getResponseHeaders().set("Content-Type", aType);
			iExchange.sendResponseHeaders(aStatus, aBody.length == 0 ? -1 : aBody.length);
			if (aBody.length > 0) {
				OutputStream out = iExchange.getResponseBody();
				out.write(aBody);
				out.close();
			}
		}
	}

	static byte[] readAll(InputStream aIn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = aIn.read(buf)) > 0)
			out.write(buf, 0, n);
		aIn.close();
		return out.toByteArray();
	}
}
