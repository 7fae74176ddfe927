package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the rewarded-video ad screen (an ad service, not rebuilt): it shows no ad and
 * returns RESULT_CANCELED at once, so the caller's onActivityResult reloads its tasks.
 */
public class RewardAdProxyActivity extends Activity {

	public static void launch(Activity activity, int requestCode, String channelCode, int taskId, String name, String description, int coinCount) {
		Intent intent = new Intent(activity, RewardAdProxyActivity.class);
		intent.putExtra("channelCode", channelCode);
		intent.putExtra("taskId", taskId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
