/*
 * Tells its listener, after each connectivity broadcast, whether the active network is connected.
 * Other broadcasts, and a receiver with no listener, are ignored.
 */
package com.fenneLin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by a screen for CONNECTIVITY_ACTION; tells its listener whether a network is
 * connected after each change.
 */
public class NetworkChangeRecever extends BroadcastReceiver {

	public interface NetworkChangeListener {
		void onNetworkChanged(boolean network);
	}

	private NetworkChangeListener listener;

	/**
	 * Only one listener is kept, and a later call replaces it; until one is set, onReceive does
	 * nothing.
	 */
	public void setListener(NetworkChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as disconnected and are
		// reported as false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		listener.onNetworkChanged(info != null && info.isConnected());
	}
}
