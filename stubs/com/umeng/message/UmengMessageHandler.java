/* Stand-in for the Umeng push SDK: the handler of arriving messages. No message arrives here. */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithNotificationMessage(Context context, UMessage msg) {
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** null: no notification of its own. */
	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
