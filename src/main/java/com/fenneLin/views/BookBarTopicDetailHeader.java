/*
 * Header for a topic detail page. `initViews` looks up the type label, the title and the body, and
 * assigns the inherited `contentText` before calling the base class. `bindData` fills these views
 * plus the inherited time and name views, and adds an enter button built from the forum name and
 * id. `applyTheme` writes a fixed label into `typeText`; that label holds only until `bindData`
 * overwrites it with the item's type name.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarTopicDetailHeader extends BookBarDetailBaseView {
	AlignedTextView typeText;
	AlignedTextView titleText;

	public BookBarTopicDetailHeader(Context context) {
		super(context);
	}

	public BookBarTopicDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarTopicDetailHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		typeText = (AlignedTextView) findViewById(R.id.type_altv);
		titleText = (AlignedTextView) findViewById(R.id.title_altv);
		// `contentText` is inherited, so it is assigned before `super.initViews`, which comes
		// after it.
		contentText = (AlignedTextView) findViewById(R.id.content_altv);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		BookShareMeta.MbookSmallBarTopicDetail item = (BookShareMeta.MbookSmallBarTopicDetail) data;
		// The type label is given theme color 16 for both its border and its text each time data
		// is bound.
		typeText.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0,
				ThemeManager.getInstance().ThemeColor[16].iValue));
		typeText.setTextColor(ThemeManager.getInstance().ThemeColor[16].iValue);
		typeText.setText(item.iTypeName);
		titleText.setText(item.iTitle);
		contentText.setText(item.iContent);
		timeText.setText(DisplayUtils.formatTime(item.iPostTime));
		nameText.setText(item.iNickName);
		addEnterButton(item.iForumName, item.iForumId);

	}

	@Override
	protected void applyPadding() {
		int paddingLeft = DisplayUtils.dip2px(0);
		// Only the bottom gets padding, 12dp. The sides are 0.
		setPadding(paddingLeft, 0, paddingLeft, DisplayUtils.dip2px(12));
	}
	@Override
	public void applyTheme() {
		typeText.setText("话题");
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2],
				ThemeManager.getInstance().ThemeTint[2]);
		// The body text is theme color 2 at alpha 80, which makes it dimmer than the title.
		int colorInt = DisplayUtils.withAlpha(
				ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		contentText.setTextColor(colorInt);
		super.applyTheme();
	}
}
