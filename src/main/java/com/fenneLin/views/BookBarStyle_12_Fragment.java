/*
 * Renders a compact row with a name, a reply count followed by a fixed suffix, the item title in
 * an AlignedTextView and a strip of overlapping hot icons. initViews looks up the four child views
 * and must run before bind or applyStyle touch them. bind calls super.bind, casts the item with no
 * try block, so a wrong item type throws ClassCastException to the caller, then hands iHotCount to
 * showHotIcons.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarStyle_12_Fragment extends BookBarStyleBaseFragment {

    AutoNightTextView shubaName;

    AutoNightTextView discussCount;

    LinearLayout tagContainer;

    AlignedTextView content;

    public BookBarStyle_12_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_12_Fragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BookBarStyle_12_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Adds one overlapping icon per hot count
    private void showHotIcons(int hotCount) {
        // Clearing first means a rebound row shows exactly hotCount icons instead of adding to the
        // previous item's icons.
        tagContainer.removeAllViews();
        if (hotCount > 0) {
            tagContainer.setVisibility(VISIBLE);
            int height = DisplayUtils.dip2px(24);
            LinearLayout.LayoutParams lp = null;
            // Negative margins make the icons overlap: with hotCount 3, each 24dp-tall child gets
            // left margins of -8dp, -18dp and -18dp and is shifted up by 6dp; a zero or negative
            // count hides the container with GONE.
            for (int i = 0; i < hotCount; i++) {
                AutoNightTextView child = new AutoNightTextView(getContext());
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
                if (i != 0) {
                    lp.leftMargin = DisplayUtils.dip2px(-18);
                } else {
                    lp.leftMargin = DisplayUtils.dip2px(-8);
                }
                lp.topMargin = DisplayUtils.dip2px(-6);
                tagContainer.addView(child, lp);
            }
        } else {
            tagContainer.setVisibility(GONE);
        }
    }

    @Override
    public void initViews() {
        content = (AlignedTextView)findViewById(R.id.content_atntv);
        shubaName = (AutoNightTextView)findViewById(R.id.shuba_name_atntv);
        discussCount = (AutoNightTextView)findViewById(R.id.discus_count_atntv);
        tagContainer = (LinearLayout)findViewById(R.id.ll);
        content.setPrgIndSpaceSkip(true);
        content.setSupportEmoji(true);
        content.setPrgExtSpacing(0);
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
        // The count here comes from iReplyCount, and the title goes into the content view.
        discussCount.setText(i.iReplyCount + "讨论");
        content.setText(i.iTitle);
        showHotIcons(i.iHotCount);
    }
    
    @Override
    public boolean dispatchClick(View v) {
        return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
        content.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        shubaName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        discussCount.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        super.applyStyle();
    }

}
