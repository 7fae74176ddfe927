package com.fenneLin.activityComm;

import android.view.View;

/**
 * Base of the store screens of the second store (the book detail): the toolbar, progress dialog
 * and request listener of BookstoreCmccBase, with clicks, the skin and closing routed through
 * methods the screens override.
 */
public class BookstoreYdxBase extends BookstoreCmccBase {

	/**
	 * Called by the screen once its views are found: sets up the toolbar, which themes the screen.
	 */
	protected void onViewsCreated() {
		initToolbar();
	}

	/**
	 * Themes the title bar and the window; screens override it to theme their own views too.
	 */
	public void refreshSkin() {
		super.applyTheme();
	}

	@Override
	public void applyTheme() {
		refreshSkin();
	}

	/**
	 * Returns true when the click was handled; the left button closes the screen.
	 */
	public boolean handleClick(View v) {
		if (v == leftButton) {
			closeWithResult();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	/**
	 * Closes the screen; screens override it to set their result first.
	 */
	protected void closeWithResult() {
		closeActivity();
	}

	protected void hideProgress() {
		dismissProgress();
	}
}
