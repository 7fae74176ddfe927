package com.fenneLin.effects;

import com.fenneLin.application.MyApplication;

/**
 * Keeps the push registration in step with the network: whenever the device is on Wi-Fi the
 * user's push alias is synced again (alias calls made while offline are lost).
 */
public class PushManager {

	private static PushManager instance;

	private boolean autoSync = false;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Called on every network change; onWifi tells whether the device is now on Wi-Fi.
	 */
	public void setAutoSync(boolean onWifi) {
		if (onWifi && !autoSync) {
			PushHelper.getInstance().syncPushAlias(MyApplication.getInstance());
		}
		autoSync = onWifi;
	}
}
