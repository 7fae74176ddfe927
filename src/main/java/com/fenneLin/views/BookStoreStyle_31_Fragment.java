/*
 * Shows one ranked book entry: a rank number, cover, title with an optional red-packet icon,
 * status, author, intro and an optional dynamic field. initViews finds the views and registers a
 * click listener on the dynamic field only. bindData fills every view from a single
 * MBookStoreStyle. onItemClick can open a category screen from the dynamic field and otherwise
 * defers to the base class. applyTheme sets the colours and draws a thin bar at the end of the
 * status text.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_31_Fragment extends BookStoreStyleBaseFragment
{
    public BookStoreStyle_31_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_31_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_31_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private AutoNightTextView rankingView;
    private AutoNightImageView thumbView;
    private AlignedTextView descView;
    private AutoNightTextView statusView;
    private AutoNightTextView authorView;
    private AutoNightTextView dynamicView;
    private AutoNightTextView titleView;
    @Override
    public void initViews()
    {
        thumbView = (AutoNightImageView) findViewById(R.id.thumb_iv);
        thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        statusView = (AutoNightTextView) findViewById(R.id.status_tv);
        authorView = (AutoNightTextView) findViewById(R.id.author_tv);
        descView = (AlignedTextView) findViewById(R.id.desc_tv);
        // Sets 2dp of extra line spacing on the intro and passes 0 to setPrgExtSpacing.
        descView.setLineSpacing(DisplayUtils.dip2px(2));
        descView.setPrgExtSpacing(0);
        rankingView = (AutoNightTextView) findViewById(R.id.rankingNumber_tv);
        dynamicView = (AutoNightTextView) findViewById(R.id.dynamic_tv);
        // In this method only dynamicView is given this object as its click listener.
        dynamicView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void bindData(Object data, int position)
    {
        super.bindData(data, position);

        BookMeta.MBookStoreStyle info = (BookMeta.MBookStoreStyle) data;
        bindPosition(position, info.positionType);
        // index counts from zero and is shown one higher, so 0 displays as "1".
        rankingView.setText(String.valueOf(info.index + 1));
        // A null or empty title falls back to altTitle, which is shown as it is even when it is
        // empty too.
        if (StringUtils.isNotEmpty(info.title))
            titleView.setText(info.title);
        else
            titleView.setText(info.altTitle);
        // Only a hasRedPacket of 1 adds the icon_shucheng_hb icon after the title. The else
        // branch clears both the drawable and the padding, so a view bound again does not keep a
        // previous item's icon.
        if (info.hasRedPacket == 1)
        {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
            titleView.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
        }
        else
        {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleView.setCompoundDrawablePadding(0);
        }
        // Status, author and intro are set without checks, so a null value simply leaves the view
        // with no text.
        statusView.setText(info.status);
        authorView.setText(info.author);
        descView.setText(info.intro);
        if (StringUtils.isNotEmpty(info.dynamicField))
        {
            dynamicView.setText(info.dynamicField);
            // dynamicFieldType sets color and clickability. Type 6 uses slot 4 and is not clickable.
            // Type 4 uses slot 10 and is the only clickable case. Any other type uses slot 3.
            // onItemClick opens a category only for type 4, so the two places must agree.
            if (info.dynamicFieldType == 6)
            {
                dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
                dynamicView.setClickable(false);
            }
            else
            {
                if (info.dynamicFieldType == 4)
                {
                    dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
                    dynamicView.setClickable(true);
                }
                else
                {
                    dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
                    dynamicView.setClickable(false);
                }
            }
        }
        else
        {
            // An empty dynamicField clears only the text. The colours and clickability stay as the
            // previous bind left them.
            dynamicView.setText("");
        }
        // A null or empty coverUrl falls back to bigCoverUrl. The URL travels in the tag_first
        // tag, since loadImage takes only the view, so the tag is set first.
        if (info.coverUrl != null && info.coverUrl.length() > 0)
        {
            thumbView.setTag(R.id.tag_first, info.coverUrl);
        }
        else
        {
            thumbView.setTag(R.id.tag_first, info.bigCoverUrl);
        }
        ImageLoader2.getInstance().loadImage(thumbView, false);
    }

    @Override
    public boolean onItemClick(View v)
    {
        if (v == dynamicView)
        {
            BookMeta.MBookStoreStyle info = (BookMeta.MBookStoreStyle) this.data;
            // A click opens the category only when the type is 4 and subjectId is positive. The
            // dynamic field text, not the title, becomes the category name.
            if (info.dynamicFieldType == 4 && info.subjectId > 0)
            {
                Intent it = new Intent(getContext(), Cmcc_BsCategoryDetail.class);
                it.putExtra("key_category_subject_id", info.subjectId);
                it.putExtra("key_category_name", info.dynamicField);
                ActivityNavigator.getInstance().startActivity(it);
                return true;
            }
        }
        // Any other view, or a dynamic field that fails the check, is handled by the base
        // onItemClick.
        return super.onItemClick(v);
    }

    @Override
    public void applyTheme()
    {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0, 0}));
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        statusView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        rankingView.setThemeColors(-1, -1);
        rankingView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.rankingnumber_bg, new int[]{}));
        // The bar is 1dp wide and 2dp shorter than the status text size, coloured ThemeColor[3]
        // passed through withAlpha with 80. For example, if dip2px(2) gives 6, a 42px text size
        // gives a 36px bar.
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
        colorDrawable.setSize(DisplayUtils.dip2px(1), (int) statusView.getTextSize() - DisplayUtils.dip2px(2));
        // The bar goes in the end slot of the status view, so it appears right after the status
        // text.
        statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, colorDrawable, null);
        super.applyTheme();
    }
}
