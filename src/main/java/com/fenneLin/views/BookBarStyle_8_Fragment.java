/*
 * Renders a title-only row from a MbookBarStyle_8Item on a transparent background, with the title
 * in ThemeColor[3] and ThemeTint[3]. initViews finds the title view, bind sets its text, and
 * applyStyle applies the theme.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarStyle_8_Fragment extends BookBarStyleBaseFragment {

    AutoNightTextView titleView;

    public BookBarStyle_8_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_8_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_8_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        // The layout must contain title_atntv, or titleView stays null and bind throws.
        titleView = (AutoNightTextView) findViewById(R.id.title_atntv);

        super.initViews();
    }

    @Override
    public void bind(Object item, int position) {
        super.bind(item, position);

        // Throws ClassCastException if the item is not a MbookBarStyle_8Item.
        BookShareMeta.MbookBarStyle_8Item barItem = (BookShareMeta.MbookBarStyle_8Item)item;

        titleView.setText(barItem.iTitle);
    }

    @Override
    public boolean dispatchClick(View v) {
        return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg, new int[]{0}));
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);

        super.applyStyle();
    }
}
