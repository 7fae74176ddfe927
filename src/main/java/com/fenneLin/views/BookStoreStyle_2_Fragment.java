/*
 * Shows up to three outlined pill tags, one per sub-style of the bound entry. initViews builds one
 * rounded GradientDrawable per tag and registers the tag views for clicks; applyTheme installs
 * those drawables as the tag backgrounds, and bindData restyles them. Each title goes first to
 * setTagText. Only when that returns false does bindData draw a thin outline in translucent theme
 * colour 10, with a transparent fill and text in that colour. onItemClick maps a tapped tag to the
 * sub-style at its index.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_2_Fragment extends BookStoreStyleBaseFragment {
    /**
     * The same drawable objects are put on the views in applyTheme and changed in bindData, so
     * changes made in bindData show on the tags.
     */
    private GradientDrawable tag1Background, tag2Background, tag3Background;
    private AutoNightTextView tag1View, tag2View, tag3View;

    public BookStoreStyle_2_Fragment(Context context) {
        super(context);
    }

    public BookStoreStyle_2_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreStyle_2_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        // A corner radius of half the tag height rounds the ends fully. getDimension keeps the
        // fraction, so a 45.5 px height gives 22.75.
        float radius = getContext().getResources().getDimension(R.dimen.bookstore_tag_height) / 2.0f;
        tag1Background = new GradientDrawable();
        tag1Background.setShape(GradientDrawable.RECTANGLE);
        tag1Background.setCornerRadius(radius);

        tag2Background = new GradientDrawable();
        tag2Background.setShape(GradientDrawable.RECTANGLE);
        tag2Background.setCornerRadius(radius);

        tag3Background = new GradientDrawable();
        tag3Background.setShape(GradientDrawable.RECTANGLE);
        tag3Background.setCornerRadius(radius);

        tag1View = (AutoNightTextView) findViewById(R.id.tag1_tv);
        tag1View.setOnClickListener(this);
        tag2View = (AutoNightTextView) findViewById(R.id.tag2_tv);
        tag2View.setOnClickListener(this);
        tag3View = (AutoNightTextView) findViewById(R.id.tag3_tv);
        tag3View.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void bindData(Object data, int position) {
        super.bindData(data, position);
        int strokeDef = DisplayUtils.dip2px(1);
        // Theme colour 10 serves as the text colour at full strength and, passed through withAlpha
        // with 80, as the outline colour.
        int tintColor = ThemeManager.getInstance().ThemeColor[10].iValue;
        int strokeColor = DisplayUtils.withAlpha(tintColor, 80);

        MBookStoreStyle style = (MBookStoreStyle) data;
        if (style.subStyles.size() > 0) {
            tag1View.setVisibility(View.VISIBLE);
            if (!setTagText(tag1View, style.subStyles.get(0).title, strokeDef, 0)) {
                // The drawable is reused across bindings, so stroke and transparent fill are set
                // again on each bind rather than once in initViews.
                tag1Background.setStroke(strokeDef, strokeColor);
                tag1Background.setColor(Color.TRANSPARENT);
                tag1View.setThemeColors(tintColor, tintColor);
                tag1View.setText(style.subStyles.get(0).title);
            }
        } else {
            tag1View.setVisibility(View.INVISIBLE);
        }


        // A missing second sub-style hides this tag with INVISIBLE, which keeps its space in the
        // layout.
        if (style.subStyles.size() > 1) {
            tag2View.setVisibility(View.VISIBLE);
            if (!setTagText(tag2View, style.subStyles.get(1).title, strokeDef, 0)) {
                tag2Background.setStroke(strokeDef, strokeColor);
                tag2Background.setColor(Color.TRANSPARENT);
                tag2View.setThemeColors(tintColor, tintColor);
                tag2View.setText(style.subStyles.get(1).title);
            }
        } else {
            tag2View.setVisibility(View.INVISIBLE);
        }

        if (style.subStyles.size() > 2) {
            tag3View.setVisibility(View.VISIBLE);
            if (!setTagText(tag3View, style.subStyles.get(2).title, strokeDef, 0)) {
                tag3Background.setStroke(strokeDef, strokeColor);
                tag3Background.setColor(Color.TRANSPARENT);
                tag3View.setThemeColors(tintColor, tintColor);
                tag3View.setText(style.subStyles.get(2).title);
            }
        } else {
            tag3View.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean onItemClick(View view) {
        boolean res = false;
        // Views are matched by identity; any other view returns false.
        if (view == tag1View) {
            res = onSubItemClick(((MBookStoreStyle) data).subStyles.get(0));
        } else if (view == tag2View) {
            res = onSubItemClick(((MBookStoreStyle) data).subStyles.get(1));
        } else if (view == tag3View) {
            res = onSubItemClick(((MBookStoreStyle) data).subStyles.get(2));
        }
        return res;
    }

    @Override
    public void applyTheme() {
        tag1View.setBackgroundDrawable(tag1Background);
        tag2View.setBackgroundDrawable(tag2Background);
        tag3View.setBackgroundDrawable(tag3Background);
        super.applyTheme();
    }
}
