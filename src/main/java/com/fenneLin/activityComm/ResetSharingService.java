package com.fenneLin.activityComm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.effects.RapidUploadManager;
import com.fenneLin.font.FontManager;
import com.fenneLin.utils.BackgroundTask;

/**
 * Started when the user is signed in to the cloud disk and the app starts, comes back or gets a
 * network: it restarts the forum shares that stopped on an error (posts that failed to send and
 * interrupted saves to the cloud disk) and ends.
 */
public class ResetSharingService extends Service {

	public static void start(Context context) {
		context.startService(new Intent(context, ResetSharingService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, ResetSharingService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		for (BackgroundTask t : FontManager.getInstance().getTasks()) {
			if (t.type == 13) {
				BookShareMeta.MbookBarTaskItem task = (BookShareMeta.MbookBarTaskItem) t.payload;
				if (task.iState == 31 || task.iState == 23 || task.iState == 26 || task.iState == 29) {
					BookSharePublishManager.getInstance().reSendPublish(task);
				}
			} else if (t.type == 24) {
				BookShareMeta.MRapidUploadTask task = (BookShareMeta.MRapidUploadTask) t.payload;
				if (task.iState == RapidUploadManager.STATE_INTERRUPTED) {
					RapidUploadManager.getInstance().retry(task);
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
