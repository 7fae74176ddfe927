/*
 * A settings row made of a title and a CheckSwitchButton that reports switch changes to one
 * OnCheckedChangedListener. A click anywhere on the row is passed to the switch. The switch's
 * change callback updates the checked field and forwards the change to the listener. Child views
 * are looked up in the one-argument constructor right after inflating, or in onFinishInflate when
 * the row is built from XML, and the setters need that done first.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.config.Config;
import com.fenneLin.effects.ViewAnimCompat;
import com.person.reader.R;

public class CheckSwitchBox extends RelativeLayout implements View.OnClickListener {
    TextView titleTv;
    CheckSwitchButton switchButton;
    OnCheckedChangedListener listener;
    /**
     * Mirror of the switch state, updated by checkedListener and setDefChecked.
     */
    boolean checked = false;
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checked = isChecked;
            if (listener != null) {
                listener.onCheckedChanged(CheckSwitchBox.this, checked);
            }
        }
    };

    public CheckSwitchBox(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.check_switch_box, this);
        initViews();
        updateNightMode();
    }

    public CheckSwitchBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckSwitchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.check_switch_box, this);
    }

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        switchButton = (CheckSwitchButton) findViewById(R.id.switchercb);
        switchButton.setOnCheckedChangeListener(checkedListener);
        setOnClickListener(this);
    }

    public void updateNightMode() {
        // Only acts in night mode; in day mode the switch's alpha is left as it is.
        if (Config.ReaderSec.iNightmode) {
            ViewAnimCompat.setAlpha(switchButton, 191.25f);//0.75*255
        }
    }

    /**
     * 设置开关的轨道颜色
     *
     * @param offColor 关闭的轨道颜色，为Integer.MIN_VALUE时不改变颜色
     * @param onColor  打开的轨道颜色，为Integer.MIN_VALUE时不改变颜色
     */
    public void setSwitchColors(int offColor, int onColor) {
        switchButton.setColorFilters(offColor, onColor);
    }

    /**
     * 设置开关的轨道
     *
     * @param offColor 关闭的轨道颜色，为Integer.MIN_VALUE时不改变颜色
     * @param onColor  打开的轨道颜色，为Integer.MIN_VALUE时不改变颜色
     * @param aloneOne 为true时不替换轨道图片
     */
    public void setSwitchBitmaps(int offColor, int onColor, boolean aloneOne) {
        switchButton.setBottomBitmaps(offColor, onColor, aloneOne);
    }

    public boolean getCheckState() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // performClick on the switch animates it to the other state, and the change reaches the
        // listener when the animation ends.
        switchButton.performClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        updateNightMode();
    }

    /**
     * setChecked on the switch fires checkedListener only if the state actually changes, so
     * passing the current value notifies nobody.
     */
    public void setDefChecked(boolean check) {
        checked = check;
        switchButton.setChecked(checked);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener l) {
        listener = l;
    }

    public void setTextColor(int color) {
        titleTv.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        titleTv.setTextSize(textSize);
    }

    public void setTipText(String text) {
        titleTv.setText(text);
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(CheckSwitchBox box, boolean checked);
    }

}
