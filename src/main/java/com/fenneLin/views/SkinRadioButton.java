/*
 * Tints the button picture with checkedFilterColor while the button is checked, and clears the
 * tint otherwise. The tint is reapplied on every drawable state change, so checking and unchecking
 * update it without further calls.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton whose button picture is drawn in a colour while it is checked.
 */
public class SkinRadioButton extends RadioButton {
	/**
	 * 0 means no tint, even while the button is checked.
	 */
	private int checkedFilterColor = 0;

	public SkinRadioButton(Context context) {
		super(context);
	}

	public SkinRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckedFilterColor(int color) {
		checkedFilterColor = color;
		applyFilter();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyFilter();
	}

	private void applyFilter() {
		Drawable d = getButtonDrawable();
		if (d == null)
			return;
		// SRC_IN keeps the picture's shape and replaces its colours with the given one.
		if (isChecked() && checkedFilterColor != 0)
			d.setColorFilter(checkedFilterColor, PorterDuff.Mode.SRC_IN);
		else
			d.clearColorFilter();
	}
}
