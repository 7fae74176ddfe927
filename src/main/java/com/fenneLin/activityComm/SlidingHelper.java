package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenneLin.views.SlidingMenu;

/**
 * Puts an activity's content into a SlidingMenu: the window (or, with setSlidingActionBarEnabled
 * false, only the content view the activity sets) becomes the sliding part and the behind view its
 * menu. SlidingFragmentActivity drives it from its own lifecycle calls.
 */
public class SlidingHelper {
	private static final String KEY_OPEN = "sliding_menu_open";

	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View aboveView;
	private ViewGroup.LayoutParams aboveParams;
	private boolean attached = false;
	/** true: the whole window (title bar included) slides; false: only the content view. */
	private boolean slidingActionBar = true;

	public SlidingHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(activity);
	}

	/**
	 * Moves the content into the menu's sliding part once the activity has laid out its views.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		if (aboveView == null)
			return;
		attached = true;
		if (slidingActionBar) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			slidingMenu.setContent(decorChild, decorChild.getLayoutParams());
			decor.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN))
				slidingMenu.showMenu(false);
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (aboveView.getParent() != null)
			((ViewGroup) aboveView.getParent()).removeView(aboveView);
		slidingMenu.setContent(aboveView, aboveParams);
		content.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN))
			slidingMenu.showMenu(false);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
	}

	/**
	 * Back closes an open menu; returns whether it did.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent(true);
			return true;
		}
		return false;
	}

	public void setAboveView(View view, ViewGroup.LayoutParams params) {
		aboveView = view;
		aboveParams = params;
		if (attached && !slidingActionBar) {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			slidingMenu.setContent(view, params);
		}
	}

	public void setBehindView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setMenu(view, params);
	}

	/** Must be called before onPostCreate. */
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBar = enabled;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingMenu.setSlidingEnabled(enabled);
	}

	/**
	 * Finds a view in the menu or the sliding content.
	 */
	public View findViewById(int id) {
		return slidingMenu == null ? null : slidingMenu.findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
