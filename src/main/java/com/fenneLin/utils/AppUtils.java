package com.fenneLin.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/** Window set-up of screens that draw under the status bar. */
public class AppUtils {
	/** With a see-through status bar the screen's content starts under it. */
	public static void applyImmersive(Activity activity) {
		if (DisplayUtils.translucentStatusBar && Build.VERSION.SDK_INT >= 19)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
