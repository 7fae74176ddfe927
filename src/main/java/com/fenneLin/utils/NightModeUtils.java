/*
 * Colors the status and navigation bars from the theme for night or day; below API 21 it does
 * nothing.
 */
package com.fenneLin.utils;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Night look of a window's system bars. */
public class NightModeUtils {
	public static void applyToWindow(boolean night, Window window) {
		if (Build.VERSION.SDK_INT < 21)
			return;
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		int color = night ? ThemeManager.getInstance().ThemeTint[6].iValue : ThemeManager.getInstance().ThemeColor[4].iValue;
		window.setStatusBarColor(color);
		// By day the navigation bar is opaque black; at night it matches the status bar.
		window.setNavigationBarColor(night ? color : 0xff000000);
	}
}
