/*
 * Keeps each preference screen in ActivityNavigator across its lifecycle like the other base
 * screens: added in onCreate, marked ready after onCreate and on each resume, removed on destroy.
 */
package com.fenneLin.activityManager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Base of the preference-list screens, kept in ActivityNavigator like the other screens.
 */
public class BasePreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityNavigator.getInstance().addActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Marked ready only here, so a preference screen still inside onCreate is not yet returned
		// as the top activity.
		ActivityNavigator.getInstance().setActivityReady(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityNavigator.getInstance().setActivityReady(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityNavigator.getInstance().removeActivity(this);
	}

	public void applyTheme() {
	}

	public void onThemeChanged() {
		applyTheme();
	}
}
