/*
 * Shows one tappable title drawn over a rounded GradientDrawable. initViews builds that drawable
 * once and applyTheme installs it as the title background, so bindData can restyle it for each
 * item without setting it again. The look comes from setTagText when that call returns true, and
 * otherwise from a themed outline. A tap on the title passes the whole item to onSubItemClick.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_36_Fragment extends BookStoreStyleBaseFragment
{
    public BookStoreStyle_36_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_36_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_36_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private GradientDrawable backgroundDrawable;
    private AutoNightTextView titleView;

    @Override
    public void initViews()
    {
        // dip2px returns an int and the division is done before widening to float, so an odd pixel
        // count loses half a pixel: 99 gives a radius of 49, not 49.5.
        float radius = DisplayUtils.dip2px(36) / 2;
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(radius);
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        titleView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void bindData(Object data, int position)
    {
        super.bindData(data, position);
        BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) data;
        int stroke = DisplayUtils.dip2px(1);
        int strokeColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30);
        int titleColor = ThemeManager.getInstance().ThemeColor[2].iValue;
        int textColor = 0;
        // backgroundDrawable is the same object applyTheme installs on titleView, so changes to it
        // here show without setting it again. Outline, fill and text are set only when
        // applyCustomStyle returns false. That fallback is a 1dp stroke of ThemeColor[3] passed
        // through withAlpha with 30, a fill of 0 (fully transparent) and ThemeColor[2] text.
        if (!setTagText(titleView, style.title, stroke, textColor))
        {
            backgroundDrawable.setStroke(stroke, strokeColor);
            backgroundDrawable.setColor(textColor);
            textColor = titleColor;
            titleView.setThemeColors(textColor, textColor);
            titleView.setText(style.title);
        }
    }

    @Override
    public boolean onItemClick(View v)
    {
        boolean b = false;
        // Any other view returns false, and this method has no base-class fallback.
        if (v == titleView)
        {
            BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) this.data;
            b = onSubItemClick(style);
        }
        return b;
    }

    @Override
    public void applyTheme()
    {
        titleView.setBackgroundDrawable(backgroundDrawable);
        int hpad = DisplayUtils.dip2px(13);
        int vpad = DisplayUtils.dip2px(12);
        // The bottom padding is twice the top, 12dp above and 24dp below, with 13dp on each side.
        setPadding(hpad, vpad, hpad, vpad * 2);
    }
}
