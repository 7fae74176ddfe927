package com.fenneLin.activityManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.utils.DisplayUtils;

/**
 * Base of the app's screens: registers itself in ActivityNavigator, applies the full-screen
 * preference, reports visibility to the application and re-themes itself on a theme switch.
 * It is the cancel listener that the progress dialogs of its subclasses get.
 */
public class BaseActivity extends FragmentActivity implements DialogInterface.OnCancelListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityNavigator.getInstance().addActivity(this);
		applyWindowFlag(Config.SystemSec.iAppFullscreen);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActivityNavigator.getInstance().setActivityReady(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityNavigator.getInstance().setActivityReady(this);
		MyApplication.getInstance().onAppVisibilityChanged(false);
	}

	/**
	 * Lets the application check, a moment later, whether another app took the screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.getInstance().onAppVisibilityChanged(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityNavigator.getInstance().removeActivity(this);
	}

	/**
	 * Sets or clears the window's full-screen flag; called from onCreate with the preference.
	 */
	public void applyWindowFlag(boolean hasFullFlag) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayUtils.applyFullscreen(lp, hasFullFlag);
		getWindow().setAttributes(lp);
	}

	/**
	 * Themes the screen's views; subclasses override it and call it once their views exist.
	 */
	public void applyTheme() {
	}

	/**
	 * Themes the title bar; subclasses with their own title bar override it.
	 */
	public void applyTitleTheme() {
	}

	/**
	 * Called for every open screen when the day/night theme or the skin changes.
	 */
	public void onThemeChanged() {
		applyTheme();
		applyTitleTheme();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Whether the touch lies within this window (with the system's touch slop), for dialog-like
	 * screens that close on a touch outside.
	 */
	protected boolean isTouchInside(MotionEvent event) {
		View decorView = getWindow().getDecorView();
		int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
		int x = (int) event.getX();
		int y = (int) event.getY();
		return x >= -slop && y >= -slop && x <= decorView.getWidth() + slop
				&& y <= decorView.getHeight() + slop;
	}

	public void finishWithAnimation(int enterAnim, int exitAnim) {
		finish();
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Plays the given transition for the activity change that was just requested.
	 */
	public void applyTransitionAnim(int enterAnim, int exitAnim) {
		overridePendingTransition(enterAnim, exitAnim);
	}
}
