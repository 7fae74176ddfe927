/* Stand-in for the Meizu push channel of the Umeng push SDK: registers nothing. */
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
	public static void register(Context context, String appId, String appKey) {
	}
}
