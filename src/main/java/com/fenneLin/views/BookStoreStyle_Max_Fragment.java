/*
 * Shows a section header row: a title with a small coloured bar before it and an HH:mm time.
 * initViews builds and inserts the bar, and bindData picks the background and padding from the
 * position and styleType and fills in the text. applyTheme colours the title and bar, taking an
 * optional payload into account. baseTopPadding is captured on the first bind so later binds can
 * restore it after the first-row override.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.DataMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookStoreStyle_Max_Fragment extends BookStoreStyleBaseFragment {

    private AutoNightTextView timeTv;
    private AutoNightTextView titleTv;
    private BadgeView indicator;
    /**
     * -1 means not yet captured; bindData sets it from getPaddingTop the first time it runs.
     */
    private int baseTopPadding = -1;

    public BookStoreStyle_Max_Fragment(Context c) {
        super(c);
    }

    public BookStoreStyle_Max_Fragment(Context c,
                AttributeSet attrs) {
        super(c, attrs);
    }

    public BookStoreStyle_Max_Fragment(Context c,
                AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    @Override
    public void initViews() {
        titleTv = (AutoNightTextView) findViewById(R.id.title_tv);
        timeTv = (AutoNightTextView) findViewById(R.id.time_tv);

        // The bar is 3dp wide, and half of that is passed to BadgeView as its float argument.
        int indiSize = DisplayUtils.dip2px(3.0F);
        indicator = new BadgeView(getContext(),
            0, indiSize / 2.0f);
        ViewGroup.LayoutParams indi_lp = new LinearLayout.LayoutParams
            (ViewGroup.LayoutParams.WRAP_CONTENT
            , ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) indi_lp).rightMargin = DisplayUtils.dip2px(6.0F);
        ((ViewGroup) titleTv.getParent()).addView(indicator, 0, indi_lp);
        // Height is the title text size minus 2dp, so 16px text at density 1 gives 14px.
        indicator.setSize(indiSize, (int) titleTv.getTextSize() - DisplayUtils.dip2px(2.0F));
    }

    @Override
    public void bindData(Object itemObj, int pos) {
        super.bindData(itemObj, pos);
        BookMeta.MBookStoreStyle max = (BookMeta.MBookStoreStyle) itemObj;

        // Only the first row with styleType -1 gets the empty background and a 12dp top padding.
        // Every other row gets the top padding it had before its first bind. Both cases use 13dp horizontal padding.
        if (baseTopPadding < 0) baseTopPadding = getPaddingTop();
        if (pos == 0 && max.styleType == -1){
            setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg_empty, new int[]{}));
            int hpad = DisplayUtils.dip2px(13.0F);
            setPadding(hpad, DisplayUtils.dip2px(12.0F), hpad, getPaddingBottom());
        }else{
            setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{}));
            int hpad = DisplayUtils.dip2px(13.0F);
            setPadding(hpad, baseTopPadding, hpad, getPaddingBottom());
        }

        titleTv.setText(max.title);
        // lastUpdate is read as epoch milliseconds and shown as hours and minutes in the device's
        // default time zone; the date part is dropped.
        Date lastupdate = new Date(max.lastUpdate);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        timeTv.setText(sdf.format(lastupdate));
    }

    @Override
    public void applyTheme() {
        DataMeta.MWrapInt color = ThemeManager.getInstance().ThemeColor[4];
        // payload must be an Object[] holding {MWrapInt colour, Boolean showIndicator}. Any
        // other shape throws ClassCastException. When it is null, theme colour 4 is used.
        if (payload != null) {
            Object[] args = (Object[]) payload;
            color = (DataMeta.MWrapInt) args[0];
            indicator.setVisibility((Boolean) args[1] ? View.VISIBLE : View.GONE);
        }
        // Without a payload the bar keeps its current visibility, and only its colour follows
        // theme colour 4.
        indicator.setColor(color.iValue);
        // The title uses the same colour for both of its theme arguments.
        titleTv.setThemeColors(color, color);
        timeTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3]
            , ThemeManager.getInstance().ThemeTint[3]);
    }
}
