/*
 * Stand-in for the Umeng push SDK: registers nothing, sends nothing. Registration and the alias
 * calls answer at once that the push service is unavailable.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final String UNAVAILABLE = "push service unavailable";
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setResourcePackageName(String packageName) {
	}

	public void setNotificationPlaySound(int mode) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	public void register(IUmengRegisterCallback callback) {
		callback.onFailure("-1", UNAVAILABLE);
	}

	public void addAlias(String alias, String type, UTrack.ICallBack callback) {
		callback.onMessage(false, UNAVAILABLE);
	}

	public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
		callback.onMessage(false, UNAVAILABLE);
	}

	public void onAppStart() {
	}
}
