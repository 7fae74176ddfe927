package com.fenneLin.core;

import android.os.Handler;
import android.os.Looper;

import com.fenneLin.http.HttpManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;

/**
 * Follows the network for the app's server connection: when it comes (back), the reading
 * records and times kept while offline go up to the server; when it goes, waiting requests
 * are dropped.
 */
public class ConnectionManager {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static boolean connected = false;

	private static final Runnable connect = new Runnable() {
		@Override
		public void run() {
			if (DisplayUtils.getNetworkType() == 0)
				return;
			connected = true;
			InforSyn.getInstance().commitBookReadRecord();
			InforSyn.getInstance().commitBookReadTime();
		}
	};

	/** Connects after delayMs when the network is up and not yet connected (or when force). */
	public static void check(boolean force, long delayMs) {
		if (force || !connected)
			connectAll(force, delayMs);
	}

	public static void connectAll(boolean force, long delayMs) {
		handler.removeCallbacks(connect);
		if (force)
			connected = false;
		handler.postDelayed(connect, delayMs);
	}

	public static void disconnectAll() {
		handler.removeCallbacks(connect);
		connected = false;
		HttpManager.getInstance().cancelAll();
	}

	public static void release() {
		handler.removeCallbacks(connect);
		connected = false;
	}
}
