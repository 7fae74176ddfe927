package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * A settings row: a tip text and an on/off switch. A tap on the row (showDialog) or on the switch
 * flips it and tells the listener.
 */
public class CustomSingleChoice extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	public interface OnCheckChangedListener {
		void onCheckChanged(CustomSingleChoice view, boolean isChecked);
	}

	private final AutoNightTextView tipText;
	private final CheckSwitchButton switchButton;
	private OnCheckChangedListener listener;
	private boolean settingDefault;

	public CustomSingleChoice(Context context) {
		this(context, null);
	}

	public CustomSingleChoice(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = DisplayUtils.dip2px(16);
		setPadding(pad, DisplayUtils.dip2px(12), pad, DisplayUtils.dip2px(12));
		tipText = new AutoNightTextView(context);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tipText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		addView(tipText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		switchButton = new CheckSwitchButton(context);
		switchButton.setOnCheckedChangeListener(this);
		addView(switchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTipText(String text) {
		tipText.setText(text);
	}

	/**
	 * Sets the state without telling the listener.
	 */
	public void setDefChecked(boolean checked) {
		settingDefault = true;
		switchButton.setChecked(checked);
		settingDefault = false;
	}

	public boolean getCheckState() {
		return switchButton.isChecked();
	}

	/**
	 * Whether the switch can be flipped.
	 */
	public boolean isCheckEnabled() {
		return isEnabled() && switchButton.isEnabled();
	}

	public void setOnCheckChangedListener(OnCheckChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Flips the switch, as a tap on the row does.
	 */
	public void showDialog() {
		if (isCheckEnabled())
			switchButton.setChecked(!switchButton.isChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!settingDefault && listener != null)
			listener.onCheckChanged(this, isChecked);
	}
}
