/*
 * Binds a list or search result into a row with a coloured type label, the title with an optional
 * highlighted match, the forum name and a formatted creation time. A body line is shown too unless
 * the item is type 2. applyStyle sets day-palette colours directly with setTextColor rather than
 * passing colour and tint pairs as the sibling rows do.
 */
package com.fenneLin.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookBarStyle_23_Fragment extends BookBarStyleBaseFragment
{
	public BookBarStyle_23_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BookBarStyle_23_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_23_Fragment(Context context)
	{
		super(context);
	}

	TextView typeView;
	TextView titleView;
	AlignedTextView contentView;
	TextView forumView;
	TextView timeView;

	@SuppressWarnings("deprecation")
	@Override
	public void initViews()
	{
		typeView = (TextView) findViewById(R.id.type_altv);
		titleView = (TextView) findViewById(R.id.title_atntv);
		contentView = (AlignedTextView) findViewById(R.id.content_atntv);
		contentView.setSupportEmoji(true);
		contentView.setPrgExtSpacing(0);
		forumView = (TextView) findViewById(R.id.forum_tv);
		timeView = (TextView) findViewById(R.id.time_tv);
		super.initViews();
	}

	@Override
	public void bind(Object item, int position)
	{
		super.bind(item, position);
		BookShareMeta.MbookBarBaseStyleItem dItem = (BookShareMeta.MbookBarBaseStyleItem) item;
		setAlpha(dItem.iPosition);
		typeView.setText(dItem.iHeadStr);
		// Both the label's border and its text use the colour carried by the item, not a theme
		// colour.
		typeView.setBackgroundDrawable(createBorderDrawable(0, dItem.iTypeStrColor));
		typeView.setTextColor(dItem.iTypeStrColor);
		titleView.setText(dItem.iTitle);
		// In search mode the matched part of the title is highlighted
		if (dItem.iSearchMode && StringUtils.isNotEmpty(dItem.iTitle))
		{
			// The range from iStartIndex to iEndIndex is coloured with palette index 4. For
			// example, title "Hello World" with 0 and 5 colours "Hello". setSpan throws
			// IndexOutOfBoundsException if the range falls outside the title.
			SpannableString ss2 = new SpannableString(dItem.iTitle);
			ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
					ThemeManager.getInstance().ThemeColor[4].iValue);
			ss2.setSpan(colorSpan2, dItem.iStartIndex, dItem.iEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			titleView.setText(ss2);
		}
		else
		{
			titleView.setText(dItem.iTitle);
		}
		// Type 2 items have no body line, so it is removed with GONE.
		if (dItem.iType != 2)
		{
			contentView.setText(dItem.iContent);
			contentView.setVisibility(View.VISIBLE);
		}
		else
		{
			contentView.setVisibility(View.GONE);
		}
		forumView.setText(dItem.iForumName);
		// DisplayUtils turns the creation time into the displayed string.
		timeView.setText(DisplayUtils.formatTime(dItem.iCreateTime));
	}

	@Override
	public boolean dispatchClick(View view)
	{
		return super.dispatchClick(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void applyStyle()
	{
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]
		{
			0 }));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		contentView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		forumView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		timeView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		super.applyStyle();
	}

}
