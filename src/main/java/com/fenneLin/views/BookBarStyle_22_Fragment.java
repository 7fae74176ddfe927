/*
 * Binds a chat-post item into a list row: title, emoji-capable body text, a pinned or featured
 * flag, author, reply and vote counts, level badge, and a thumbnail of the first attached picture
 * with the total picture count. initViews looks up and configures the views, bind fills them per
 * item, and applyStyle sets the theme colours and the flag image. bind and applyStyle both set
 * topImage's drawable, so whichever runs later decides the icon shown.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.HashMap;
import java.util.Map;

public class BookBarStyle_22_Fragment extends BookBarStyleBaseFragment
{
	public BookBarStyle_22_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BookBarStyle_22_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_22_Fragment(Context context)
	{
		super(context);
	}

	AlignedTextView typeView;
	AutoNightTextView titleView;
	AlignedTextView contentView;
	AutoNightImageView topImage;
	AutoNightTextView nameView;
	AutoNightTextView commentCountView;
	AutoNightTextView voteCountView;
	AutoNightImageView levelImage;

	AutoNightImageView coverImage;
	AutoNightTextView coverCountView;
	View coverLayout;

	@SuppressWarnings("deprecation")
	@Override
	public void initViews()
	{
		// The type label is hidden here, yet bind still sets its border, colour and text each
		// time.
		typeView = (AlignedTextView) findViewById(R.id.type_altv);
		titleView = (AutoNightTextView) findViewById(R.id.title_atntv);
		contentView = (AlignedTextView) findViewById(R.id.content_atntv);
		topImage = (AutoNightImageView) findViewById(R.id.top_imv);
		topImage.setVisibility(View.VISIBLE);
		nameView = (AutoNightTextView) findViewById(R.id.name_atntv);
		commentCountView = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
		voteCountView = (AutoNightTextView) findViewById(R.id.vote_count_atntv);
		levelImage = (AutoNightImageView) findViewById(R.id.level_atntv);
		coverImage = (AutoNightImageView) findViewById(R.id.cover_atnimv);
		coverCountView = (AutoNightTextView) findViewById(R.id.cover_count_atntv);
		coverLayout = findViewById(R.id.cover_rl);
		typeView.setVisibility(View.GONE);
		contentView.setPrgIndSpaceSkip(true);
		contentView.setSupportEmoji(true);
		contentView.setPrgExtSpacing(0);
		super.initViews();
	}

	/**
	 * Thumbnail edge in pixels, fixed at 100 dp when the view is created and used for every
	 * picture request.
	 */
	int thumbSize = DisplayUtils.dip2px(100);

	@Override
	public void bind(Object item, int position)
	{
		super.bind(item, position);
		// Night mode takes ThemeTint[10] and day mode takes ThemeColor[10]. Both the label border
		// and the label text use this colour.
		int typeColor = Config.ReaderSec.iNightmode ? ThemeManager.getInstance().ThemeTint[10].iValue
				: ThemeManager.getInstance().ThemeColor[10].iValue;
		BookShareMeta.MbookBarStyle_2Item dItem = (BookShareMeta.MbookBarStyle_2Item) item;
		// The label gets a border in the same colour as its text. Its text is always the fixed
		// chat label, whatever the item holds.
		typeView.setBackgroundDrawable(createBorderDrawable(0, typeColor));
		typeView.setTextColor(typeColor);
		typeView.setText("闲聊");
		titleView.setText(dItem.iTitle);
		contentView.setText(dItem.iContent);
		// A pinned post wins over a featured one: iTopShow 1 shows the top icon even when iDigest
		// is also 1. With neither, the icon turns INVISIBLE and keeps its space.
		if (1 == dItem.iTopShow)
		{
			topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top, new int[0]));
			topImage.setVisibility(View.VISIBLE);
		}
		else if (1 == dItem.iDigest)
		{
			topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing, new int[0]));
			topImage.setVisibility(View.VISIBLE);
		}
		else
		{
			topImage.setVisibility(View.INVISIBLE);
		}
		levelImage.setBackgroundDrawable(BookBarAdapter.levelDrawable(dItem.iLevel));
		String[] arr = (String[]) dItem.iOtherPics;
		// The URL, the first-run flag and a thumbSize square size map ride on view tags, since the
		// loader is given only the view. An empty first URL falls back to the default picture.
		if (arr != null && arr.length > 0 && arr[0].length() > 0)
		{
			coverImage.setTag(R.id.tag_first, arr[0]);
			coverImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("width", thumbSize);
			map.put("height", thumbSize);
			coverImage.setTag(R.id.tag_ten, map);
			ImageLoader2.getInstance().loadImage(coverImage, false);
		}
		else
		{
			coverImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]
			{
				0
			}));
		}
		// The picture block is hidden only when the array is null or empty. An array whose first
		// entry is empty still shows the default picture with its count, e.g. three entries give
		// "共3张".
		coverLayout.setVisibility(View.VISIBLE);
		if (arr == null || arr.length <= 0)
		{
			coverLayout.setVisibility(View.GONE);
		}
		else
		{
			coverCountView.setText(String.format("共%d张", arr.length));
		}
		nameView.setText(dItem.iCreaterName);
		// Concatenating an empty string turns the counts into text before they reach setText.
		commentCountView.setText(dItem.iReplyCount + "");
		voteCountView.setText(dItem.iUpCount + "");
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
		titleView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[2],
				ThemeManager.getInstance().ThemeTint[2]);
		contentView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		// Author, reply and vote text use the secondary colour and tint faded to alpha 50.
		nameView.setThemeColors(
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		commentCountView.setThemeColors(
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		voteCountView.setThemeColors(
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		coverCountView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[5],
				ThemeManager.getInstance().ThemeTint[5]);
		// This replaces any icon that bind chose for the item, until the next bind.
		topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[0]));
		super.applyStyle();
	}

	@Override
	protected void applyDefaultPadding()
	{
		// Zero dp on every side replaces the base class's default padding.
		int paddingHorizontal = DisplayUtils.dip2px(0);
		int paddingVertical = DisplayUtils.dip2px(0);
		setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
	}

}
