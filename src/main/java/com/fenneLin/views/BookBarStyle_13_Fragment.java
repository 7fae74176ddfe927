/*
 * Binds a row with a name, a book count with a suffix, a title and a single line of tags. bind
 * passes iListTags to showTags, which splits it on whitespace and adds tag views while their
 * running width stays below the row width. initViews must run first to assign the four view fields
 * that bind and applyStyle use.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_13_Fragment extends BookBarStyleBaseFragment {

    AutoNightTextView shubaName;

    AutoNightTextView title;
    
    AutoNightTextView bookCount;
    
    LinearLayout tagContainer;

    public BookBarStyle_13_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_13_Fragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BookBarStyle_13_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void showTags(String tags) {
        // Clearing first keeps tags from a previously bound item out of the row.
        tagContainer.removeAllViews();
        if (StringUtils.isNotEmpty(tags)) {
            // The budget is the screen width minus this row's own left and right padding; the tag
            // container's own position and padding are not subtracted.
            int viewWidth = ScreenUtils.getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
            int curWidth = 0;
            tagContainer.setVisibility(VISIBLE);
            int c = DisplayUtils.dip2px(6);
            int h = DisplayUtils.dip2px(3); 
            // Runs of whitespace count as one separator, so "a  b\tc" gives three tags.
            String[] t = tags.split("\\s+");
            for (String string : t) {
                AutoNightTextView child = new AutoNightTextView(getContext());
                // Text size is set before measuring so the width comes from the child's paint at
                // size 12.
                child.setTextSize(12);
                // Each tag costs its text width plus the 6dp right margin plus 2 x 3dp side
                // padding. Worked case at 1px per dp with viewWidth 1000: widths 300, 400 and 350
                // give running totals 312, 724 and 1086, so the third tag and all after it are
                // dropped; a total landing exactly on 1000 also drops that tag.
                curWidth += (int)child.getPaint().measureText(string) + c + 2*h;
                // Only as many tags as fit in a single row are shown
                if (curWidth >= viewWidth) {
                    // The child built for the overflowing tag is discarded without being added.
                    break;
                }
                child.setBackgroundDrawable(ThemeManager.createShapeDrawable(ThemeManager.getInstance().getTagBackgroundStyle(), new Object[0]));
                child.setPadding(h,0,h,0);
                child.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
                child.setGravity(Gravity.CENTER);
                child.setSingleLine();
                child.setText(string);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = c;
                tagContainer.addView(child, lp);
            }
        } else {
            // An empty tag string hides the container with GONE, removing its space.
            tagContainer.setVisibility(GONE);
        }
    }

    @Override
    public void initViews() {
        title = (AutoNightTextView)findViewById(R.id.title_atntv);
        shubaName = (AutoNightTextView)findViewById(R.id.shuba_name_atntv);
        bookCount = (AutoNightTextView)findViewById(R.id.count_atntv);
        tagContainer = (LinearLayout)findViewById(R.id.ll);
        super.initViews();
    }

    @Override
    public void bind(Object obj, int position) {
        super.bind(obj, position);
        BookShareMeta.MbookBarStyle_2Item i = (BookShareMeta.MbookBarStyle_2Item)obj;
        // Type 0 shows iForumName, 1 shows iCreaterName; other values keep the current text.
        if (i.iCreaterType == 0) {
            shubaName.setText(i.iForumName);
        } else if (i.iCreaterType == 1) {
            shubaName.setText(i.iCreaterName);
        }
        bookCount.setText(String.format("%d本", i.iBookCount));
        title.setText(i.iTitle);
        showTags(i.iListTags);
    }
    
    @Override
    public boolean dispatchClick(View v) {
        return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
        bookCount.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        shubaName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        title.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        super.applyStyle();
    }
}
