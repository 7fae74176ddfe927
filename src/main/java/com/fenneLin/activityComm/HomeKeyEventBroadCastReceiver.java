package com.fenneLin.activityComm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenneLin.application.MyApplication;

/**
 * Registered by the application for ACTION_CLOSE_SYSTEM_DIALOGS: a press of the home or the
 * recent-apps key lets the application check whether it went to the background.
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			return;
		}
		String reason = intent.getStringExtra("reason");
		if ("homekey".equals(reason) || "recentapps".equals(reason)) {
			MyApplication app = MyApplication.getInstance();
			if (app != null) {
				app.onAppVisibilityChanged(true);
			}
		}
	}
}
