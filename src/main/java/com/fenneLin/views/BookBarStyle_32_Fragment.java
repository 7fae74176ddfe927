/*
 * Shows a hot post from a MbookBarStyle_2Item as a card with a cover image, title, content text
 * and a "heat" badge. initViews configures emoji support and paragraph spacing on the text views.
 * bind loads the first extra picture into the cover at a fixed 100dp request size, and otherwise
 * uses a bundled default. It also sets the badge text, background tint and visibility from the
 * item's hot rank. applyStyle re-themes the texts and resets the cover to the default.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.HashMap;
import java.util.Map;

public class BookBarStyle_32_Fragment extends BookBarStyleBaseFragment
{

	public BookBarStyle_32_Fragment(Context context)
	{
		super(context);
	}
	
	public BookBarStyle_32_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_32_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	AlignedTextView title;
	AlignedTextView content;
	AutoNightImageView cover;
	AutoNightTextView hotRank;
	/**
	 * Cover size of 100dp in pixels, computed once per instance and sent to the loader as both
	 * width and height.
	 */
	int coverSize = DisplayUtils.dip2px(100f);
	@Override
	public void initViews()
	{
		title = (AlignedTextView) findViewById(R.id.title_altv);
		content = (AlignedTextView) findViewById(R.id.content_altv);
		cover = (AutoNightImageView) findViewById(R.id.cover_atnimv);
		hotRank = (AutoNightTextView) findViewById(R.id.hot_rank);
		cover.setAutoNightEnabled(true);
		title.setSupportEmoji(true);
		content.setSupportEmoji(true);
		content.setPrgExtSpacing(0);
		content.setPrgIndSpaceSkip(true);
		super.initViews();
	}

	@Override
	public void bind(Object data, int position)
	{
		super.bind(data, position);
		BookShareMeta.MbookBarStyle_2Item item = (BookShareMeta.MbookBarStyle_2Item) data;
		setAlpha(item.iPosition);
		String[] otherPics = (String[]) item.iOtherPics;
		// Only the first picture is used, and only when it is a non-empty string. Otherwise the
		// bundled hot-post picture is shown.
		if(null != otherPics && otherPics.length > 0 && otherPics[0].length()>0)
		{
			cover.setTag(R.id.tag_first, otherPics[0]);
			cover.setTag(R.id.tag_second, MyApplication.isFirstRun);
			// This local map has the same name as the field, so the field is reached through
			// this.coverSize. The map travels to the loader under tag_ten.
			Map<String, Object> coverSize = new HashMap<String, Object>();
			coverSize.put("width", this.coverSize);
			coverSize.put("height", this.coverSize);
			cover.setTag(R.id.tag_ten, coverSize);
			ImageLoader2.getInstance().loadImage(cover, false);
		}
		else
		{
			cover.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_hot_def, new int[] { Color.TRANSPARENT }));
		}
		title.setText(item.iTitle);
		content.setText(item.iContent);
		// The badge background is the item's type color at alpha 50.
		hotRank.setBackgroundColor(DisplayUtils.withAlpha(item.iTypeStrColor, 50));
		// Ranks at or below 0 hide the badge. Ranks from 1 to 9999 show exactly, and anything from
		// 10000 up is capped, so 12345 shows "9999+".
		if(item.iHotRank > 0)
		{
			if(item.iHotRank >= 10000) hotRank.setText(String.format("热度:  %d+", 9999));
			else hotRank.setText(String.format("热度:  %d", item.iHotRank));
			hotRank.setVisibility(View.VISIBLE);
		}
		else
		{
			hotRank.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchClick(View v)
	{
		return super.dispatchClick(v);
	}

	@Override
	public void applyStyle()
	{
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[] { Color.TRANSPARENT }));
		title.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
		content.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		hotRank.setThemeColors(-1, Color.RED);
		// Resets the cover to the default picture. The next bind loads the real cover again.
		cover.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_hot_def, new int[] { Color.TRANSPARENT }));
		super.applyStyle();
	}

	@Override
	protected void applyDefaultPadding()
	{
		int pl = DisplayUtils.dip2px(13.f);
		int pt = DisplayUtils.dip2px(15.f);
		setPadding(pl, pt, pl, pt);
	}
	
}
