/*
 * Draws a section header row for shared books from a MbookBarStyle_0Item. The row holds a title, a
 * "more" label that switches between two sort captions, and either an avatar or a thin colored
 * bar. bind stores the forum id and background type in fields, which the click listeners and
 * applyTheme read later. A positive forum id makes the title clickable and loads that forum's
 * avatar. Clicking "more" reloads the hosting share activity and updates the sort caption.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Activity_ShuBar_Share;
import com.fenneLin.activityComm.Activity_StarShareTopic_SmallBar;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarStyle_31_Fragment extends BookBarStyleBaseFragment
{

	public BookBarStyle_31_Fragment(Context context)
	{
		super(context);
	}
	
	public BookBarStyle_31_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_31_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private CircleImageView avatar;
	private AutoNightTextView titleView;
	private AutoNightTextView barView;
	private BadgeView spacerView;

	private AutoNightTextView moreView;

	/**
	 * Set by bind and read by the title click listener. Only a positive value opens the forum
	 * page.
	 */
	private int forumId;
	
	@Override
	public void initViews()
	{
		titleView = (AutoNightTextView) findViewById(R.id.title_tv);
		moreView = (AutoNightTextView) findViewById(R.id.more_tv);
		barView = (AutoNightTextView) findViewById(R.id.bar_tv);
		avatar = (CircleImageView) findViewById(R.id.Avatar);
		moreView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onMoreClicked();
			}
		});
		// Opens the forum page, passing the current forumId under "default_intent_key".
		titleView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(forumId>0)
				{
					Bundle args = new Bundle();
					args.putInt("default_intent_key", forumId);
					ActivityNavigator.getInstance().startActivity(Activity_StarShareTopic_SmallBar.class, args);
				}
			}
		});
		// Builds the small rounded bar shown when there is no avatar. It is 3dp wide, as tall as
		// the title text minus 2dp, and has a corner radius of half its width. It is added at
		// child index 0, before super.initViews runs.
		int markWidth = DisplayUtils.dip2px(3f);
		spacerView = new BadgeView(getContext(), 0, markWidth / 2.0F);
		addView(spacerView, 0);
		spacerView.setSize(markWidth, (int)titleView.getTextSize() - DisplayUtils.dip2px(2.0F));
		super.initViews();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void bind(Object data, int position)
	{
		super.bind(data, position);
		BookShareMeta.MbookBarStyle_0Item item = (BookShareMeta.MbookBarStyle_0Item) data;
		titleView.setText(item.iTitle);
		// An iMore of 0 makes the label INVISIBLE, so it still keeps its space. Any other value
		// shows it.
		moreView.setVisibility(item.iMore == 0 ? INVISIBLE : VISIBLE);
		moreView.setText(item.iSubTitle);
		forumId = item.iForumId;
		barView.setVisibility(GONE);
		// Stored so that applyTheme, which runs outside bind, picks the same background.
		backgroundType = item.iBg;
		// Background type 0 uses a transparent background with 12dp top and 0 bottom padding. Any
		// other type uses the title background and keeps the current vertical padding. Horizontal
		// padding is 13dp in both cases.
		if(item.iBg == 0)
		{
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg));
			int pl = DisplayUtils.dip2px(13.0F);
			setPadding(pl, DisplayUtils.dip2px(12.0F), pl, 0);
		}
		else
		{
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg));
			int pl = DisplayUtils.dip2px(13.0F);
			setPadding(pl, getPaddingTop(), pl, getPaddingBottom());
		}
		// Replaces the subtitle text set above with the sort caption chosen by iOrder.
		setSortLabel(item.iOrder);
		// A positive forum id shows the loaded forum avatar with title color 10. A title equal to
		// the fixed share-group name, compared ignoring case, shows a bundled icon. Every other
		// row hides the avatar and shows the colored bar.
		if(forumId>0)
		{
			avatar.setVisibility(VISIBLE);
			spacerView.setVisibility(GONE);
			titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[10],ThemeManager.getInstance().ThemeTint[10]);
			avatar.setTag(R.id.tag_first, item.iAvatar);
			ImageLoader2.getInstance().loadImage(avatar, false);
		}
		else if("百度网盘书友分享".equalsIgnoreCase(item.iTitle))
		{
			avatar.setVisibility(VISIBLE);
			spacerView.setVisibility(GONE);
			titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[4],ThemeManager.getInstance().ThemeTint[4]);
			avatar.setImageDrawable(ThemeManager.getDrawable(R.drawable.bdwp, new int[] { Color.TRANSPARENT }));
		}
		else
		{
			avatar.setVisibility(GONE);
			spacerView.setVisibility(VISIBLE);
		}
	}
	
	private int backgroundType;
	/**
	 * Re-applies the background chosen in bind, with the bar and title in theme color 4. If this
	 * runs after bind, it replaces the forum row's title color 10 with color 4.
	 */
	private void applyTheme()
	{
		if(backgroundType == 0)
		{
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg));
		}
		else
		{
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[] { Color.TRANSPARENT }));
		}
		spacerView.setColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[4],ThemeManager.getInstance().ThemeTint[4]);
		moreView.setThemeColors(ThemeManager.getInstance().ThemeColor[10],ThemeManager.getInstance().ThemeTint[10]);
		barView.setThemeColors(ThemeManager.getInstance().ThemeColor[10],ThemeManager.getInstance().ThemeTint[10]);
	}
	
	@Override
	public void applyStyle()
	{
		applyTheme();
		super.applyStyle();
	}
	
	/**
	 * Acts only when the row is hosted by Activity_ShuBar_Share. The caption reads the global sort
	 * setting after reloadData returns, and a value of 0 selects the hot caption.
	 */
	private void onMoreClicked()
	{
		Context ctx = getContext();
		if(ctx instanceof Activity_ShuBar_Share)
		{
			((Activity_ShuBar_Share)ctx).reloadData();
			setSortLabel(Config.SystemSec.iShareBookSort == 0);
		}
	}

	/**
	 * true shows the hot icon with the most-popular caption, and false shows the clock icon with
	 * the newest caption.
	 */
	private void setSortLabel(boolean b)
	{
		if(b)
		{
			moreView.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_bookshare_hot_icon, new int[] { Color.TRANSPARENT }), null, null, null);
			moreView.setText("最热分享");
		}
		else
		{
			moreView.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_bookshare_time_icon, new int[] { Color.TRANSPARENT }), null, null, null);
			moreView.setText("最新分享");
		}
	}
}
