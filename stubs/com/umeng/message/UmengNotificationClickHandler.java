/* Stand-in for the Umeng push SDK: the handler of notification clicks. No notification arrives here. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void openUrl(Context context, UMessage msg) {
	}

	public void launchApp(Context context, UMessage msg) {
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	public void openActivity(Context context, UMessage msg) {
	}
}
