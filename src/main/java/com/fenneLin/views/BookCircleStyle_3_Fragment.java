/*
 * Draws a section title bar with a coloured badge before the title, the title text and an optional
 * refresh area. initViews builds the badge and styles the bar. bindData sets the title and shows
 * the refresh area only when the item asks for it. applyLayout colours the badge and title from
 * the base class's extra array, or from a default theme colour when extra is null.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.config.DataMeta;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookCircleStyle_3_Fragment extends BookCircleStyleBaseFragment{
    private BadgeView counterView;
    private AutoNightTextView titleView;
    private View headerLayout;
    private ImageView refreshIcon;
    private AutoNightTextView changeText;
    public BookCircleStyle_3_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookCircleStyle_3_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCircleStyle_3_Fragment(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        headerLayout = findViewById(R.id.superbookcircle_ll);
        refreshIcon = (ImageView) findViewById(R.id.refreshiv);
        // The refresh icon is tinted with theme colour 10, the same entry used for the label text
        // below, so both follow the theme together.
        refreshIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.refreshicon, ThemeManager.getInstance().ThemeColor[10].iValue));
        changeText = (AutoNightTextView) findViewById(R.id.superbookcircle_tv);
        changeText.setText("换一批");
        changeText.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        int offset = DisplayUtils.dip2px(3);
        // The badge is inserted at index 0 so it sits before the inflated children. setSize pairs
        // the 3dp offset with the title text size minus 2dp, so the badge follows the title font.
        counterView = new BadgeView(getContext(), 0, offset/2.0f);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.rightMargin = DisplayUtils.dip2px(6);
        addView(counterView, 0, p);
        counterView.setSize(offset, (int) titleView.getTextSize() - DisplayUtils.dip2px(2));
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{0}));
        int p13dp = DisplayUtils.dip2px(13);
        setPadding(p13dp, getPaddingTop(), p13dp, getPaddingBottom());
    }

    @Override
    public void bindData(Object itemData, int sendbackid) {
        super.bindData(itemData, sendbackid);
        BookCircleItem item = (BookCircleItem) itemData;
        titleView.setText(item.iTitle);
        if(item.iShowRefresh){
            headerLayout.setVisibility(VISIBLE);
        }else{
            headerLayout.setVisibility(GONE);
        }
    }

    @Override
    public void applyLayout() {
        DataMeta.MWrapInt tintedColor = ThemeManager.getInstance().ThemeColor[4];
        // When set, extra must be an Object array holding a theme colour wrapper at index 0 and a
        // Boolean at index 1. A false flag hides the badge, and nothing in this class shows it
        // again.
        if(extra != null){
            tintedColor = (DataMeta.MWrapInt) ((Object[]) extra)[0];
            boolean ifShowCount = (boolean) ((Object[]) extra)[1];
            if(!ifShowCount){
                counterView.setVisibility(GONE);
            }
        }
        counterView.setColor(tintedColor.iValue);
        titleView.setThemeColors(tintedColor,  tintedColor);
    }
}
