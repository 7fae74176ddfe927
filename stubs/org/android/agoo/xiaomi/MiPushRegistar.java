/* Stand-in for the Xiaomi push channel of the Umeng push SDK: registers nothing. */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
	public static void register(Context context, String appId, String appKey) {
	}
}
