/*
 * Provides a blank spacer row between store sections: it fills with the theme's page background
 * colour, stays at least 8 dp tall and has no padding.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * Gap row that opens a new section of store books; it shows only the page background.
 */
public class BookStoreStyle_25_Fragment extends BookStoreStyleBaseFragment {

	public BookStoreStyle_25_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_25_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_25_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void applyTheme() {
		setBackgroundColor(ThemeManager.getInstance().ThemeColor[1].iValue);
		setMinimumHeight(DisplayUtils.dip2px(8));
		// The base applyTheme calls applyDefaultPadding, which this class overrides to zero. The
		// row's height therefore comes only from the minimum height.
		super.applyTheme();
	}

	@Override
	protected void applyDefaultPadding() {
		setPadding(0, 0, 0, 0);
	}
}
