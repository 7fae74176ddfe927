package com.fenneLin.activityManager;

import android.app.ActivityGroup;

/**
 * Base of a screen hosting child activities; the children, being screens of their own, are
 * re-themed by the application directly.
 */
@SuppressWarnings("deprecation")
public class BaseActivityGroup extends ActivityGroup {

	public void onThemeChanged() {
	}
}
