/*
 * Handles four actions sent through startService: entering the foreground with an ongoing
 * notification, leaving it, posting a message notification and removing it. Each command first
 * makes sure the notification channel exists and then acts on the intent's action; a missing or
 * unknown action does nothing. The foreground flag decides whether the service stops itself after
 * a command, so it keeps running only while its ongoing notification is up.
 */
package com.fenneLin.activityComm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.person.reader.R;

/**
 * The application's notification service. FOREGROUND (the app went to the background with the
 * "keep running" setting on) puts it in the foreground with an ongoing notification that
 * returns to the app; BACKGROUND takes that away. MSGNOTIFY posts the "new messages"
 * notification, which opens the message screen; MSGDELETE removes it.
 */
public class ForegroundService extends Service {

	public static final String ACTION_FOREGROUND = "com.fenneLin.FOREGROUND";
	public static final String ACTION_BACKGROUND = "com.fenneLin.BACKGROUND";
	public static final String ACTION_MSGNOTIFY = "com.fenneLin.MSGNOTIFY";
	public static final String ACTION_MSGDELETE = "com.fenneLin.MSGDELETE";

	/** The channel the main screen creates; created here too when the service runs first. */
	private static final String CHANNEL_ID = "readerlingdu";
	/**
	 * The two notification ids also serve as the PendingIntent request codes, so each notification
	 * keeps its own open intent.
	 */
	private static final int FOREGROUND_ID = 1001;
	private static final int MESSAGE_ID = 1002;

	private boolean foreground = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is handled as an action that matches none of the four.
		String action = intent != null ? intent.getAction() : null;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		createChannel(nm);
		if (ACTION_FOREGROUND.equals(action)) {
			Intent open = new Intent(this, Splash.class);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open.putExtra("fromback", true);
			startForeground(FOREGROUND_ID, buildNotification(getAppName(), "正在后台运行，点击返回", open, true));
			foreground = true;
		} else if (ACTION_BACKGROUND.equals(action)) {
			stopForeground(true);
			foreground = false;
		} else if (ACTION_MSGNOTIFY.equals(action)) {
			Intent open = new Intent(this, Activity_StarShareTopicPersonalNotifies.class);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nm.notify(MESSAGE_ID, buildNotification(getAppName(), "您有新的消息", open, false));
		} else if (ACTION_MSGDELETE.equals(action)) {
			nm.cancel(MESSAGE_ID);
		}
		// stopSelf with a startId does nothing if a newer start command has been delivered since,
		// so the latest command decides whether the service ends.
		if (!foreground) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private String getAppName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	private void createChannel(NotificationManager nm) {
		if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知消息",
					NotificationManager.IMPORTANCE_HIGH));
		}
	}

	private Notification buildNotification(String title, String text, Intent open, boolean ongoing) {
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code; FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
		PendingIntent pi = PendingIntent.getActivity(this, ongoing ? FOREGROUND_ID : MESSAGE_ID, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing)
				.build();
	}

	@Override
	public void onDestroy() {
		// Leaves the foreground and removes the ongoing notification whenever the service is
		// destroyed.
		stopForeground(true);
		foreground = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
