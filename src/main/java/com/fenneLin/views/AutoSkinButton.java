/*
 * Builds the button's background and text colour from three settings: filled or outlined, the skin
 * colour, and the corner radius. The constructors run init, and each setter calls applySkinColor
 * again. That method makes a new StateListDrawable of GradientDrawable shapes and a matching text
 * colour.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * A button drawn in a skin colour: filled with it and lettered in the accent text colour, or
 * outlined and lettered in it. It starts filled in the theme's accent colour.
 */
public class AutoSkinButton extends Button {
	private boolean filled = true;
	private int skinColor;
	private float cornerRadius;

	public AutoSkinButton(Context context) {
		super(context);
		init();
	}

	public AutoSkinButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoSkinButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The radius is set before applySkinColor runs, because shape reads it for every state
		// drawable.
		cornerRadius = DisplayUtils.dip2px(4);
		skinColor = ThemeManager.getInstance().ThemeColor[4].iValue;
		applySkinColor();
	}

	public void setSkinColor(boolean filled, int color) {
		this.filled = filled;
		this.skinColor = color;
		applySkinColor();
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		applySkinColor();
	}

	/**
	 * Lets the enclosing grid or list take the clicks: the button only shows their pressed state.
	 */
	public void handleClick() {
		setClickable(false);
		setFocusable(false);
		// The button copies its parent's pressed state, so its pressed drawable shows when the
		// parent row is pressed.
		setDuplicateParentStateEnabled(true);
	}

	private GradientDrawable shape(int fill, int stroke) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(cornerRadius);
		d.setColor(fill);
		d.setStroke(DisplayUtils.dip2px(1), stroke);
		return d;
	}

	private void applySkinColor() {
		// The pressed fill is the skin colour passed through DisplayUtils.withAlpha with 70.
		int pressed = DisplayUtils.withAlpha(skinColor, 70);
		StateListDrawable states = new StateListDrawable();
		if (filled) {
			// StateListDrawable uses the first state that matches, so pressed is tested before
			// disabled. The empty set is added last and catches every other case, e.g. enabled and
			// not pressed.
			states.addState(new int[] { android.R.attr.state_pressed }, shape(pressed, pressed));
			states.addState(new int[] { -android.R.attr.state_enabled }, shape(DisplayUtils.withAlpha(skinColor, 40),
					DisplayUtils.withAlpha(skinColor, 40)));
			states.addState(new int[0], shape(skinColor, skinColor));
			// In filled mode the text takes the one accent colour in every state.
			setTextColor(ThemeManager.accentColor);
		} else {
			states.addState(new int[] { android.R.attr.state_pressed }, shape(DisplayUtils.withAlpha(skinColor, 20), skinColor));
			states.addState(new int[0], shape(Color.TRANSPARENT, skinColor));
			// This follows the same first-match rule: disabled gets the faded skin colour, and the
			// empty set covers the rest.
			setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
					new int[] { DisplayUtils.withAlpha(skinColor, 40), skinColor }));
		}
		// This replaces the whole background on each call, so a background set elsewhere is lost
		// on the next setter call.
		setBackgroundDrawable(states);
	}
}
