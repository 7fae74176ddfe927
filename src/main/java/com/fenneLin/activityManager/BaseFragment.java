package com.fenneLin.activityManager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base of the main screen's pages and the menu. The host activity hands its keys, theme changes
 * and refreshes to the pages through these methods.
 */
public class BaseFragment extends Fragment {

	/**
	 * The host activity, set when the fragment is attached.
	 */
	protected Activity activity;

	/**
	 * The page's root view; subclasses set it in onCreateView.
	 */
	protected View rootView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	public boolean isViewCreated() {
		return rootView != null;
	}

	public void applyTheme(boolean clean) {
	}

	/**
	 * Called by a page once it applied a theme: the page is drawn again in the new colours.
	 */
	protected void onThemeApplied() {
		if (rootView != null) {
			rootView.invalidate();
		}
	}

	/**
	 * Returns true when the page handled the key; the host then does nothing more with it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onRefresh() {
	}

	public void onPageIndex(int index) {
	}

	public void onHostVisibilityChanged() {
	}

	public void refreshAvatar() {
	}
}
