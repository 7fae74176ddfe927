package com.fenneLin.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour of a screen. */
public class StatusBarUtils {
	/**
	 * Colours the status bar (0 leaves it see-through). A given view, such as the title bar, is
	 * padded by the status bar's height so that it is not drawn under it.
	 */
	public static void setStatusBar(Activity activity, View titleView, int color) {
		if (Build.VERSION.SDK_INT < 21)
			return;
		Window w = activity.getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(color);
		if (titleView != null && color == 0) {
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + ScreenUtils.statusBarHeight,
					titleView.getPaddingRight(), titleView.getPaddingBottom());
		}
	}
}
