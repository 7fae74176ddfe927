/* Stand-in for the Umeng analytics SDK: records nothing, sends nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void setSessionContinueMillis(long millis) {
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
	}

	public static void onKillProcess(Context context) {
	}
}
