/*
 * Shows one pinned announcement row in a list. bindData sets the title from a
 * BookShareMeta.MbookBarAnnouncement. applyTheme draws the row selector, a divider on the inner
 * container, the 顶 badge and the shared padding.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarAnnouncement extends BaseCustomDefinedView{
	
	LinearLayout container;
	AlignedTextView titleText;
	TextView leftText;
	/**
	 * 12dp, used both for the row's side padding and for the container's top and bottom padding.
	 */
	int paddingPx=DisplayUtils.dip2px(12);
	
	public BookBarAnnouncement(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public BookBarAnnouncement(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public BookBarAnnouncement(Context context) {
		super(context);
		
	}

	@Override
	protected void applyPadding() {
		int horSpace=DisplayUtils.dip2px(13);
		int verSpace=DisplayUtils.dip2px(12);
		setPadding(paddingPx, 0, paddingPx, 0);
	}

	@Override
	public void initViews() {
		titleText=(AlignedTextView)findViewById(R.id.title_alntv);
		leftText=(TextView)findViewById(R.id.left_atntv);
		container=(LinearLayout)findViewById(R.id.anounce_container);
	}

	@Override
	public void bindData(Object item, int pos) {
		super.bindData(item, pos);
		// Items of any other type leave the previous title in place.
		if(item instanceof BookShareMeta.MbookBarAnnouncement)
		{
			BookShareMeta.MbookBarAnnouncement tipItem=(BookShareMeta.MbookBarAnnouncement)item;
			titleText.setText(tipItem.iTitle);
		}
		// The first row gets a transparent container instead of the divider applyTheme sets, so no
		// line sits above the top item. Other positions keep whatever background the container
		// already has.
		if(pos==0) {
			container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg, new int[] {0}));
		}
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider_up, new int[] {0}));
		setPadding(paddingPx, 0, paddingPx, 0);
		container.setPadding(0, paddingPx, 0, paddingPx);
		leftText.setText("顶");
		leftText.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		leftText.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.shuba_up, new int[] {}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		super.applyTheme();
	}

}
