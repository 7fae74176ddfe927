/*
 * Renders a header row above a group of book-bar comments: a title with a small coloured bar
 * before it, and a sort label that switches the comment order in the hosting activity. prepare
 * looks up the title and sort labels and adds the bar before the base class prepares. findViews
 * then applies theme colours and hides the sort label. bindData picks either a normal header or a
 * centred empty-list placeholder, sets the background and padding, and redraws the sort label. The
 * reverseOrder flag is reset from the item on each bind and flipped on each tap of the sort label.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.activityComm.Activity_BookRelatedCommentTopics;
import com.fenneLin.activityComm.BookBarDetailBaseActivity;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarCommentStyle_0_Fragment extends BookBarCommentStyleBaseFragment
{
	BookBarCommentStyle_0_Fragment.OnTitleClickListener titleClickListener;
    private AutoNightTextView moreText;
	private BadgeView indicatorView;
	private AutoNightTextView titleText;
	/**
	 * When true, the label shows the up-arrow icon with the reverse-order text; when false, the
	 * down-arrow icon with the normal-order text.
	 */
	private boolean reverseOrder = true;
    public BookBarCommentStyle_0_Fragment(Context context) {
		super(context);
	}

	public BookBarCommentStyle_0_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarCommentStyle_0_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Only two host activities react; in any other Context the tap changes nothing. The detail
	 * activity gets the topic id, which needs the bound item to be an MbookBarCommentHeaderItem.
	 * The related-topics activity gets the new flag value.
	 */
	private void onMoreClick()
	{
		Context context = getContext();
		if(context instanceof BookBarDetailBaseActivity)
		{
			reverseOrder = !reverseOrder;
			((BookBarDetailBaseActivity)context).switchCommentOrder(((BookShareMeta.MbookBarCommentHeaderItem)item).iTopicId);
			updateSortLabel();
		}else if(context instanceof Activity_BookRelatedCommentTopics)
        {
            reverseOrder = !reverseOrder;
            ((Activity_BookRelatedCommentTopics)context).setHotOrder(reverseOrder);
            updateSortLabel();
        }
	}
	/**
	 * Uses moreText, so prepare must have run first; both branches use the same 6dp gap between
	 * icon and text.
	 */
	private void updateSortLabel()
	{
		if(reverseOrder)
		{
			moreText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_comment_sort_up, new int[]{0}), null, null, null);
			moreText.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
			moreText.setText("倒序查看");
		}else {
			moreText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_comment_sort_down, new int[]{0}), null, null, null);
			moreText.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
			moreText.setText("正序查看");
		}
	}
	OnClickListener moreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onMoreClick();
		}
	};

	/**
	 * Type 1 gives a centred placeholder in theme colour 3 with 20dp of top padding, and hides the
	 * sort label and bar. Type 0 gives a left-aligned title in colour 4 with an 8dp left margin.
	 * Any other value leaves the views as they are.
	 */
	private void setBlankViewStyle(int type)
	{
		if(type == 1)
		{
            titleText.setVisibility(VISIBLE);
			moreText.setVisibility(GONE);
			indicatorView.setVisibility(GONE);
            titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
            ((LinearLayout.LayoutParams)titleText.getLayoutParams()).leftMargin= 0;
            titleText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            titleText.setPadding(titleText.getPaddingLeft(), DisplayUtils.dip2px(20), titleText.getPaddingRight(), titleText.getPaddingBottom());
		}else if(type == 0)
		{
			titleText.setVisibility(VISIBLE);
			indicatorView.setVisibility(VISIBLE);
			titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
			((LinearLayout.LayoutParams)titleText.getLayoutParams()).leftMargin= DisplayUtils.dip2px(8);
			titleText.setGravity(Gravity.LEFT);
            // The top padding is copied from the bottom padding, so the 20dp placeholder padding
            // is removed when a recycled row becomes a normal header again.
            titleText.setPadding(titleText.getPaddingLeft(), titleText.getPaddingBottom(), titleText.getPaddingRight(), titleText.getPaddingBottom());
		}

	}
	@Override
	public void findViews() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{0}));

		indicatorView.setColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		moreText.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
        // Kept hidden until bindData reads iMore; INVISIBLE still reserves the label's space in
        // the row.
        moreText.setVisibility(INVISIBLE);
		super.findViews();
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		BookShareMeta.MbookBarCommentHeaderItem headerItem = (BookShareMeta.MbookBarCommentHeaderItem)data;
        // An iType 1 item always shows a normal header. Any other type falls back to the
        // placeholder with iDefTitle when iCount is zero or less; for example iType 0 with iCount
        // 0 shows the placeholder.
        if(headerItem.iType == 1)
        {
            setBlankViewStyle(0);
            titleText.setText(headerItem.iTitle);
            moreText.setVisibility(headerItem.iMore==0?INVISIBLE:VISIBLE);
            reverseOrder = headerItem.iOrder;
        }else {
            if (headerItem.iCount <= 0) {
                titleText.setText(headerItem.iDefTitle);
                setBlankViewStyle(1);
            } else {
                setBlankViewStyle(0);
                titleText.setText(headerItem.iTitle);
                moreText.setVisibility(headerItem.iMore==0?INVISIBLE:VISIBLE);
                reverseOrder = headerItem.iOrder;
            }
        }

        // A non-zero iBg keeps the title background and the current vertical padding. Otherwise
        // the row is transparent when iFloor is -99 and gets the divider background in every other
        // case, with 12dp of top padding and none at the bottom.
        if(headerItem.iBg != 0)
        {
            setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{0}));
            int horizontalPadding = DisplayUtils.dip2px(13);
            setPadding(horizontalPadding, getPaddingTop(), horizontalPadding, getPaddingBottom());
        }else {
            if(headerItem.iFloor == -99)
            {
                setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg, new int[]{}));
            }else {
                setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider_up, new int[]{0}));
            }
            int horizontalPadding = DisplayUtils.dip2px(13);
            setPadding(horizontalPadding, DisplayUtils.dip2px(12), horizontalPadding, 0);
        }


        // Runs last so the label matches reverseOrder as set above; in placeholder rows
        // reverseOrder keeps the previous value.
        updateSortLabel();
	}
	@Override
	public void prepare() {
		titleText = (AutoNightTextView)findViewById(R.id.title_tv);
		moreText = (AutoNightTextView)findViewById(R.id.more_tv);
		moreText.setOnClickListener(moreClickListener);
		int intrinsicWidth = DisplayUtils.dip2px(3);
		// The bar is 3dp wide, and a radius of half the width rounds its ends. It goes in at child
		// index 0 so it sits before the title. Its height is the title text size minus 2dp, so
		// titleText must be looked up before this.
		indicatorView = new BadgeView(getContext(), 0, (float)intrinsicWidth/2);
		addView(indicatorView, 0);
		indicatorView.setSize(intrinsicWidth, (int)titleText.getTextSize()-DisplayUtils.dip2px(2));

		super.prepare();
	}

	public void setOnTitleClick(OnTitleClickListener listener)
	{
		titleClickListener = listener;
	}

	public interface OnTitleClickListener
	{

	}


}
