/*
 * Starts the task web page with the task id as the int extra "task_id", adding the new-task flag
 * when the context is not an Activity, since startActivity needs it then.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenneLin.activityComm.GoldCoinTaskWebView_v2;

/**
 * Shows the page of a reading task.
 */
public class HideWebView {

	public static void ShowBriefTaskDetail(Context context, long taskId) {
		Intent intent = new Intent(context, GoldCoinTaskWebView_v2.class);
		intent.putExtra("task_id", (int) taskId);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
