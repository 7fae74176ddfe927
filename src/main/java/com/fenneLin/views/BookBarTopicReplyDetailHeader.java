/*
 * Header for a comment (reply) detail page. `initViews` finds the views and points the inherited
 * `contentText` at the same view as `contentText2`. `bindData` fills the label, title, body, time
 * and name, then calls `addEnterButton`. This class overrides `addEnterButton` to build a fresh
 * themed button on each call; clicking it opens the active-detail activity with the post id.
 * `applyTheme` sets a fixed type label, which `bindData` then replaces with `item.iTypeName`.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.activityComm.Activity_ShuBar_Active_Detail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarTopicReplyDetailHeader extends BookBarDetailBaseView {
	AlignedTextView typeText;
	AlignedTextView titleText;
	AlignedTextView contentText2;

	public BookBarTopicReplyDetailHeader(Context context) {
		super(context);
	}

	public BookBarTopicReplyDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarTopicReplyDetailHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		typeText = (AlignedTextView) findViewById(R.id.type_altv);
		titleText = (AlignedTextView) findViewById(R.id.title_altv);
		// content_altv goes into this class's own contentText2, and into the inherited contentText
		// that the base class sets up. Paragraph indent and emoji support are set here.
		contentText2 = (AlignedTextView) findViewById(R.id.content_altv);
		contentText = contentText2;
		contentText2.setPrgInded(true);
		contentText2.setPrgIndSpaceSkip(true);
		contentText2.setSupportEmoji(true);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		// Any other data type throws `ClassCastException` here.
		BookShareMeta.MbookSmallBarTopicDetail item = (BookShareMeta.MbookSmallBarTopicDetail) data;
		
		typeText.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0,
				ThemeManager.getInstance().ThemeColor[16].iValue));
		typeText.setTextColor(ThemeManager.getInstance().ThemeColor[16].iValue);
		typeText.setText(item.iTypeName);
		titleText.setText(item.iTitle);
		contentText2.setText(item.iContent);
		timeText.setText(DisplayUtils.formatTime(item.iPostTime));
		nameText.setText(item.iNickName);
		// The button gets a fixed label and the post id `iId`, not the forum.
		addEnterButton("帖子详情", item.iId);
	}


	/**
	 * Every call builds a new button. The earlier one is removed first, so binding several times
	 * leaves only one button in the header.
	 */
	public void addEnterButton(String type, final long id) {
		removeView(enterButton);
		LinearLayout.LayoutParams lp;
		int dimen;

		dimen = DisplayUtils.dip2px(12);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 12dp bottom margin, with the button centered horizontally in the vertical layout.
		lp.bottomMargin = dimen;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		int colorInt = DisplayUtils.withAlpha(
				ThemeManager.getInstance().ThemeColor[3].iValue, 50);
		// All three drawables go to `createSelector`. The first and third share the same base
		// color, and the middle slot is null.
		Drawable src1 = ThemeManager.createShapeDrawable(colorInt, 0);
		Drawable src2 = null;
		Drawable src3 = ThemeManager.createShapeDrawable(colorInt, 0x14000000);
		Drawable[] bg = { src1, src2, src3 };
		enterButton = new AutoNightTextView(getContext());
		enterButton.setBackgroundDrawable(ThemeManager.createSelector(bg));
		enterButton.setPadding(DisplayUtils.dip2px(24), DisplayUtils.dip2px(8),
				DisplayUtils.dip2px(18), DisplayUtils.dip2px(8));
		enterButton.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		enterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
				.getResources().getDimension(R.dimen.listitem_text_height));
		enterButton.setLayoutParams(lp);
		enterButton.setText("进入" + type);
		// The click opens the activity with the captured id under `default_intent_key` and 0 under
		// `default_intent_key2`. Because the listener captures `id`, each new button keeps the id
		// it was built with.
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle mbundle = new Bundle();
				mbundle.putLong("default_intent_key", id);
				mbundle.putInt("default_intent_key2", 0);
				ActivityNavigator.getInstance().startActivity(
						Activity_ShuBar_Active_Detail.class, mbundle);

			}
		});
		Drawable drawable = getResources().getDrawable(
				R.drawable.iocn_setting_list_arrow);
		enterButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable, null);
		// The gap between text and arrow is a quarter of 12dp; at density 3 that is 36px / 4 =
		// 9px.
		enterButton.setCompoundDrawablePadding(dimen / 4);
		// `addView` with no index puts the button after all existing children.
		addView(enterButton);
	}

	@Override
	protected void applyPadding() {
		int paddingLeft = DisplayUtils.dip2px(0);
		int paddingTop = DisplayUtils.dip2px(0);
		// Zero padding on every side, replacing the base class's padding.
		setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
	}
	@Override
	public void applyTheme() {
		// This fixed label shows only until `bindData` sets the item's type name.
		typeText.setText("评论详情");
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2],
				ThemeManager.getInstance().ThemeTint[2]);
		int colorInt = DisplayUtils.withAlpha(
				ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		// The body text uses theme color 2 at alpha 80, the same value the topic header uses.
		contentText2.setTextColor(colorInt);
		super.applyTheme();
	}
}
