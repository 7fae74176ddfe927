/*
 * Header row for a comment list that switches between an empty-state message and a titled header
 * with a badge and a link that toggles sort order. bindData picks the mode from the item's count,
 * restores the stored order and the background, then refreshes the link label. Tapping the link
 * flips the order, tells the OnTitleClickListener and relabels the link. A listener must be set
 * through setOnTitleClick before the link is first tapped.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarListCommentDetailHeader extends BaseCustomDefinedView {
    public interface OnTitleClickListener {
        void onOrderChanged(boolean ascending);
    }

    private AutoNightTextView titleText, moreText;
    private BadgeView indicator;
    /**
     * true means ascending; the link label always offers the other order.
     */
    private boolean ascending = true;
    OnTitleClickListener titleClickListener;

    public BookBarListCommentDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarListCommentDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleOrder();
        }
    };

    /**
     * Flips first so the listener receives the new order, e.g. true becomes false and
     * onOrderChanged(false) is sent before the label changes.
     */
    private void toggleOrder() {
        ascending = !ascending;
        titleClickListener.onOrderChanged(ascending);
        updateOrderLabel();
    }

    /**
     * Both branches set the same icon; only the text differs, offering reverse order while
     * ascending and forward order otherwise.
     */
    private void updateOrderLabel() {
        if(ascending) {
            moreText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_go_enter, new int[]{0}), null, null, null);
            moreText.setText("倒序查看");
        } else {
            moreText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_go_enter, new int[]{0}), null, null, null);
            moreText.setText("正序查看");
        }
    }

    /**
     * Model 1 is the empty state: centred title with 20dp top padding, link and badge hidden.
     * Model 0 shows title and badge left-aligned with an 8dp gap and top padding equal to the
     * bottom padding, leaving the link's visibility to the caller. Any other value changes
     * nothing.
     */
    private void setBlankViewStyle(int model) {
        if(model == 1) {
            titleText.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);

            titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            params.leftMargin = 0;
            titleText.setGravity(Gravity.CENTER);
            titleText.setPadding(titleText.getPaddingLeft(), DisplayUtils.dip2px(20.0f), titleText.getPaddingRight(), titleText.getPaddingBottom());
        } else if(model == 0) {
            titleText.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);

            titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            params.leftMargin = DisplayUtils.dip2px(8.0f);
            titleText.setGravity(Gravity.LEFT);
            titleText.setPadding(titleText.getPaddingLeft(), titleText.getPaddingBottom(), titleText.getPaddingRight(), titleText.getPaddingBottom());
        }
    }

    @Override
    public void initViews() {
        titleText = (AutoNightTextView)findViewById(R.id.title_tv);
        moreText = (AutoNightTextView)findViewById(R.id.more_tv);
        moreText.setOnClickListener(moreClickListener);

        int padding = DisplayUtils.dip2px(3.0f);
        // The badge is built in code and inserted at index 0 so it sits before the title; it is
        // 3dp wide and 2dp shorter than the title's text size, so the title must be found first.
        indicator = new BadgeView(getContext(), 0, padding / 2.0f);
        addView(indicator, 0);
        indicator.setSize(padding, (int) titleText.getTextSize() - DisplayUtils.dip2px(2.0f));
        super.initViews();
    }
    @Override
    public void bindData(Object data, int extra) {
    	// data must be a MbookBarCommentHeaderItem; a count of zero or less shows iDefTitle in the
    	// empty style.
    	BookShareMeta.MbookBarCommentHeaderItem item = (BookShareMeta.MbookBarCommentHeaderItem)data;
        if (item.iCount <= 0) {
            titleText.setText(item.iDefTitle);
            setBlankViewStyle(1);
        } else {
            setBlankViewStyle(0);
            titleText.setText(item.iTitle);
            moreText.setVisibility(item.iMore == 0 ? View.INVISIBLE : View.VISIBLE);
            // The stored order is taken only when there are items; in the empty state the previous
            // order stays.
            ascending = item.iOrder;
        }
        // iBg 0 gives a transparent background with 13dp sides, 12dp top and no bottom padding;
        // any other value uses the title background and keeps the current vertical padding.
        if(item.iBg == 0) {
            setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg, new int[]{0}));
            int padding = DisplayUtils.dip2px(13.0f);
            int paddingTop = DisplayUtils.dip2px(12.0f);
            int paddingBot = 0;
            setPadding(padding, paddingTop, padding, paddingBot);
        } else {
            setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg,
                    new int[]{0}));
            int padding = DisplayUtils.dip2px(13.0f);
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        // Runs in both modes so the label matches the order even while the link is hidden.
        updateOrderLabel();
    }

    @Override
    public void applyTheme() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg,
                new int[]{0}));
        indicator.setColor(ThemeManager.getInstance().ThemeColor[4].iValue);
        titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
        moreText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        // Hidden here; bindData shows it again only when the item has entries and a non-zero
        // iMore.
        moreText.setVisibility(View.INVISIBLE);
        super.applyTheme();
    }

    /**
     * Must be set before the first tap on the link.
     */
    public void setOnTitleClick(OnTitleClickListener listener) {
        titleClickListener = listener;
    }
}
