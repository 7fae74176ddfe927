/*
 * A section-header row for the book bar, made of a thin colored bar, a title and a "more" link
 * that shows the item's subtitle. At inflate time, initViews finds the title and link and inserts
 * the bar, and applyStyle sets theme colors and hides the link. bind then reads an
 * MbookBarStyle_0Item: it shows the link only when iMore is nonzero, chooses the background and
 * padding from iBg, and collapses the title and bar when the title is empty. Tapping the link
 * calls dispatchClick with the row itself, so the base class opens the style-0 target.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_0Item;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarStyle_0_Fragment extends BookBarStyleBaseFragment {

    private AutoNightTextView titleView;
    private BadgeView barView;
    private TextView moreView;

    public BookBarStyle_0_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_0_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_0_Fragment(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing the row instead of the link view satisfies the view == this check in the base
     * dispatchClick, so tapping the link acts like tapping the row.
     */
    View.OnClickListener moreClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onMoreClick();
        }
    };

    private void onMoreClick() {
        dispatchClick(this);
    }

    @Override
    public void initViews() {
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        moreView = (TextView) findViewById(R.id.more_tv);
        moreView.setOnClickListener(moreClickListener);
        // The bar is 3dp wide with a corner radius of half its width, and it is inserted at index
        // 0 so it sits before the title. Its height is the title's text size minus 2dp. For
        // example, a 42 px text size with dip2px(2) = 4 gives a 38 px bar. barView must exist
        // before applyStyle colors it.
        int barWidth = DisplayUtils.dip2px(3);
        barView = new BadgeView(getContext(), 0, barWidth / 2f);
        addView(barView, 0);
        barView.setSize(barWidth, (int) titleView.getTextSize() - DisplayUtils.dip2px(2));
        super.initViews();
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        MbookBarStyle_0Item _data = (MbookBarStyle_0Item) data;
        // INVISIBLE rather than GONE keeps the link's space in the layout when iMore is 0.
        moreView.setVisibility((_data.iMore == 0) ? INVISIBLE : VISIBLE);
        Drawable img = ThemeManager.getDrawable(R.drawable.shuba_go_enter, new int[]{1, ThemeManager.getInstance().ThemeColor[10].iValue});
        moreView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        moreView.setCompoundDrawablePadding(DisplayUtils.dip2px(10));
        moreView.setText(_data.iSubTitle);
        // When iBg is 0, the background is transparent and the bottom padding drops to 0.
        // Otherwise, the themed title background is used and the vertical padding is left as it
        // was.
        if (_data.iBg == 0) {
            setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg, new int[]{}));
            int pdd = DisplayUtils.dip2px(13);
            setPadding(pdd, DisplayUtils.dip2px(12), pdd, 0);
        } else {
            setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{}));
            int pdd = DisplayUtils.dip2px(13);
            setPadding(pdd, getPaddingTop(), pdd, getPaddingBottom());
        }
        // An empty or null title hides both the title and the bar and removes the top and bottom
        // padding, which leaves only the link row.
        if (TextUtils.isEmpty(_data.iTitle)) {
            titleView.setVisibility(GONE);
            barView.setVisibility(GONE);
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        } else {
            titleView.setVisibility(VISIBLE);
            barView.setVisibility(VISIBLE);
            titleView.setText(_data.iTitle);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public boolean dispatchClick(View view) {
        return super.dispatchClick(view);
    }

    @Override
    public void applyStyle() {
        // This runs once at inflate, before any bind. The link stays hidden until bind decides
        // from iMore. super.applyStyle sets the 13dp/12dp padding, which bind then partly
        // overwrites.
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{0}));
        barView.setColor(ThemeManager.getInstance().ThemeColor[4].iValue);
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
        moreView.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
        Drawable img = ThemeManager.getDrawable(R.drawable.shuba_go_enter, new int[]{});
        moreView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        moreView.setVisibility(INVISIBLE);
        super.applyStyle();
    }
}
