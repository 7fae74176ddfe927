package com.fenneLin.activityManager;

import com.fenneLin.application.MyApplication;

/**
 * Base of the screens built from fragments (the main screen, the web pages, the forum pages).
 */
public class BaseFragmentActivity extends BaseActivity {

	/**
	 * The side menu's day/night entry: with true the day/night state is flipped, with false the
	 * theme is brought in line with the reader's night-mode setting.
	 */
	public void onVisibilityChanged(boolean visible) {
		MyApplication.getInstance().applyNightMode(visible);
	}
}
