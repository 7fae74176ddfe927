package com.fenneLin.testutil;

import android.os.Environment;

import com.fenneLin.activityComm.BookstoreCmccBase;
import com.fenneLin.font.FontManager;
import com.fenneLin.utils.ScreenUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import server.BackendServer;
import server.Data;

/**
 * Starts the back-end replacement (stubs/server) on a free loopback port and points the JVM's
 * plain HTTP at it (http.proxyHost/http.proxyPort; no host is exempt, so loopback-looking names
 * go there too). As a rule: {@code @Rule public BackendRule backend = new BackendRule();}; or
 * start() and stop() by hand (the start driver). data() is what the server holds now. It also
 * mounts the external storage, as a phone has it (Robolectric's starts removed), and drops a
 * progress dialog and background tasks left by an earlier test.
 */
public class BackendRule extends ExternalResource {
	private BackendServer mServer;

	public BackendServer start() throws Exception {
		mServer = new BackendServer(new File(System.getProperty("backend.catalog", "stubs/server/catalog.json")));
		int port = mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScreenUtils.init();
		// the store screens' shared progress dialog (static) of an earlier test's screen, whose window is gone
		Field f = BookstoreCmccBase.class.getDeclaredField("progressDialog");
		f.setAccessible(true);
		f.set(null, null);
		// the background tasks (downloads, uploads) an earlier test's app left unfinished
		FontManager.release();
		return mServer;
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	public Data data() {
		return mServer.iData;
	}

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		stop();
	}
}
