package com.fenneLin.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenneLin.config.Config;
import com.fenneLin.config.DataMeta;

/**
 * A TextView that follows the night mode (Config.ReaderSec.iNightmode). With a day/night colour
 * pair from setThemeColors it shows the colour of the current mode. Without one, and while style
 * colours are enabled, the colours it got from its layout are dimmed at night; a colour set in
 * code with setTextColor is left as it is. The background is dimmed at night too unless
 * setNightBackgroundEnabled(false).
 */
public class AutoNightTextView extends TextView implements Refreshable {
	private DataMeta.MWrapInt dayColorItem;
	private DataMeta.MWrapInt nightColorItem;
	private int dayColor;
	private int nightColor;
	private boolean hasThemeColors;
	private boolean styleColorEnabled;
	private boolean nightBackgroundEnabled;
	private boolean manualColor;
	private boolean applying;
	private ColorStateList layoutColors;
	private int appliedMode;

	public AutoNightTextView(Context context) {
		super(context);
		init();
	}

	public AutoNightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoNightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		hasThemeColors = false;
		styleColorEnabled = true;
		nightBackgroundEnabled = true;
		manualColor = false;
		applying = false;
		layoutColors = getTextColors();
		appliedMode = -1;
	}

	protected static boolean isNight() {
		return Config.ReaderSec.iNightmode;
	}

	/**
	 * Colours for day and night. The colour items are read each time the colour is applied, so a
	 * theme change that updates them shows on the next refresh.
	 */
	public void setThemeColors(DataMeta.MWrapInt day, DataMeta.MWrapInt night) {
		dayColorItem = day;
		nightColorItem = night;
		hasThemeColors = true;
		manualColor = false;
		refresh();
	}

	public void setThemeColors(int day, int night) {
		dayColorItem = null;
		nightColorItem = null;
		dayColor = day;
		nightColor = night;
		hasThemeColors = true;
		manualColor = false;
		refresh();
	}

	/**
	 * Whether the layout's colours follow the night mode; false keeps them as they are.
	 */
	public void setStyleColorEnable(boolean enabled) {
		styleColorEnabled = enabled;
		refresh();
	}

	public void setNightBackgroundEnabled(boolean enabled) {
		nightBackgroundEnabled = enabled;
		refresh();
	}

	/**
	 * Applies the colours of the current mode again.
	 */
	@Override
	public void refresh() {
		boolean night = isNight();
		appliedMode = night ? 1 : 0;
		applying = true;
		try {
			if (hasThemeColors) {
				int day = dayColorItem != null ? dayColorItem.iValue : dayColor;
				int nightValue = nightColorItem != null ? nightColorItem.iValue : nightColor;
				setTextColor(night ? nightValue : day);
			} else if (!manualColor && layoutColors != null) {
				if (night && styleColorEnabled) {
					int normal = layoutColors.getDefaultColor();
					setTextColor(ColorStateList.valueOf(dimColor(normal)));
				} else {
					setTextColor(layoutColors);
				}
			}
		} finally {
			applying = false;
		}
		Drawable bg = getBackground();
		if (bg != null) {
			bg = bg.mutate();
			if (night && nightBackgroundEnabled)
				bg.setColorFilter(0xffa0a0a0, PorterDuff.Mode.MULTIPLY);
			else
				bg.clearColorFilter();
		}
	}

	/**
	 * The colour at about 60% of its brightness, keeping its alpha.
	 */
	protected static int dimColor(int color) {
		return Color.argb(Color.alpha(color), Color.red(color) * 3 / 5, Color.green(color) * 3 / 5,
				Color.blue(color) * 3 / 5);
	}

	@Override
	public void setTextColor(int color) {
		if (!applying)
			markManualColor();
		super.setTextColor(color);
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		if (!applying)
			markManualColor();
		super.setTextColor(colors);
	}

	private void markManualColor() {
		// TextView's constructor sets the layout colour before init runs; init resets this flag.
		manualColor = true;
		hasThemeColors = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refresh();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (appliedMode != (isNight() ? 1 : 0))
			refresh();
		super.onDraw(canvas);
	}
}
