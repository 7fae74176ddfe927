package com.fenneLin.activityComm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenneLin.adMgr.AdManager;

/**
 * Runs from the main screen's start until the app exits, so the ad reporting set up here lives
 * as long as the app and not as long as one screen.
 */
public class AdAssistService extends Service {

	public static void start(Context context) {
		context.startService(new Intent(context, AdAssistService.class));
	}

	/**
	 * With stopNow the service ends at once.
	 */
	public static void onAppExit(Context context, boolean stopNow) {
		if (stopNow) {
			context.stopService(new Intent(context, AdAssistService.class));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AdManager.getInstance().init();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
