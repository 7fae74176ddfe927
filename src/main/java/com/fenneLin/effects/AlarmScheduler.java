package com.fenneLin.effects;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenneLin.application.MyApplication;

/**
 * Keeps one repeating alarm that sends the app's widget-update broadcast every half hour, so
 * the home-screen widget shows the shelf's current state while the app is in the background.
 */
public class AlarmScheduler {

	private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

	private static AlarmScheduler instance;

	private boolean scheduled = false;

	public static synchronized AlarmScheduler getInstance() {
		if (instance == null) {
			instance = new AlarmScheduler();
		}
		return instance;
	}

	private PendingIntent createIntent(Context context) {
		Intent intent = new Intent("com.fenneLin.APPWIDGET_UPDATE");
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Sets the alarm unless it is already set.
	 */
	public void schedule() {
		if (scheduled) {
			return;
		}
		Context context = MyApplication.getInstance();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, createIntent(context));
		scheduled = true;
	}

	/**
	 * Replaces the alarm with one counting from now.
	 */
	public void reschedule() {
		Context context = MyApplication.getInstance();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(createIntent(context));
		scheduled = false;
		schedule();
	}
}
