/*
 * Shows a shared-book entry from a MbookBarStyle_3Item: the title (highlighted in search results),
 * a cover loaded through Picasso or a generated default, file size, forum name, sharer line,
 * sharer avatar, format label and description text. bind fills these views and resets, on each
 * call, any state that an earlier bind or image callback may have changed. The Picasso callback
 * hides the format label once a cover is shown, and onImageLoaded hides the label stored on an
 * image view when ImageLoader2 serves that image from cache. applyStyle re-themes the same views
 * that initViews looked up.
 */
package com.fenneLin.views;

import common.base.util.strings.StringUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.Random;

public class BookBarStyle_30_Fragment extends BookBarStyleBaseFragment implements ImageLoader2.ImageLoadListener
{

	public BookBarStyle_30_Fragment(Context context)
	{
		super(context);
	}
	
	public BookBarStyle_30_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_30_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	AutoNightTextView bookTitle;
	AutoNightTextView shareTime;
	AutoNightTextView forumName;
	AutoNightTextView shareInfo;
	CircleImageView portrait;
	AlignedTextView description;
	LinearLayout searchTitleLayout;
	AutoNightImageView cover;
	AutoNightTextView formatText;
	AutoNightTextView sizeText;
	@Override
	public void initViews()
	{
		description = (AlignedTextView) findViewById(R.id.desc_tv);
		// The description uses 2dp of extra line spacing and no extra paragraph spacing.
		description.setLineSpacing(DisplayUtils.dip2px(2.f));
		description.setPrgExtSpacing(0);
		description.setPrgIndSpaceSkip(false);
		searchTitleLayout = (LinearLayout) findViewById(R.id.searchtitlell);
		bookTitle = (AutoNightTextView) findViewById(R.id.book_title_atntv);
		sizeText = (AutoNightTextView) findViewById(R.id.size_atntv);
		shareInfo = (AutoNightTextView) findViewById(R.id.state_alntv);
		forumName = (AutoNightTextView) findViewById(R.id.from_tv);
		shareTime = (AutoNightTextView) findViewById(R.id.state_alntv_time);
		
		portrait = (CircleImageView)findViewById(R.id.portrait_cirimv);
		// The avatar starts as the placeholder portrait until bind assigns it a URL.
		portrait.setImageDrawable(ThemeManager.getDrawable(R.drawable.portrait_small_bg, new int[]{Color.TRANSPARENT}));
		cover = (AutoNightImageView) findViewById(R.id.cover_atnImv);
		formatText = (AutoNightTextView) findViewById(R.id.state_formatTv);
	}

	/**
	 * Runs only for cache hits. It hides the TextView that was stored on the loaded image view
	 * under tag_format, and ignores any other tag value.
	 */
	@Override
	public void onImageLoaded(ImageView imageView, boolean fromCache, String url)
	{
		if(fromCache)
		{
			Object tag = imageView.getTag(R.id.tag_format);
			if(null != tag && tag instanceof TextView)
			{
				((TextView)tag).setVisibility(View.GONE);
			}
		}
	}

	static Random random = new Random(System.currentTimeMillis());
	@Override
	public void bind(Object data, int position)
	{
		super.bind(data, position);
		final BookShareMeta.MbookBarStyle_3Item item = (BookShareMeta.MbookBarStyle_3Item) data;
		// Search hits get theme color 10 over iStartIndex to iEndIndex, with the end index
		// exclusive. Unlike the plain title path, indices outside the name throw here.
		if(item.iSearchMode && StringUtils.isNotEmpty(item.iBookInfo.iBookName))
		{
			SpannableString sp = new SpannableString(item.iBookInfo.iBookName);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[10].iValue);
			sp.setSpan(foregroundColorSpan, item.iStartIndex, item.iEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			bookTitle.setText(sp);
		}
		else
		{
			bookTitle.setText(item.iBookInfo.iBookName);
		}
		// The label is made visible again on every bind because an earlier successful cover load
		// into this recycled view may have hidden it.
		formatText.setVisibility(View.VISIBLE);
		if(StringUtils.isEmpty(item.iBookInfo.iCover))
		{
			// Cancels any Picasso request still pending for this view, so an older cover cannot
			// arrive later and replace the default cover.
			com.squareup.picasso.Picasso.with(getContext()).cancelRequest(cover);
			// The default cover variant is chosen by file size modulo 5. For example, a 12-byte
			// file gets variant 2, so the same book always gets the same cover.
			cover.setImageDrawable(ThemeManager.getDefaultCover((int)(item.iBookInfo.iFileSize %5L), 10000));
		}
		else
		{
			com.squareup.picasso.Picasso.with(getContext()).load(item.iBookInfo.iCover).into(cover, new com.squareup.picasso.Callback() {
				
				// load failed: fall back to a generated cover
				@Override
				public void onError()
				{
					cover.setImageDrawable(ThemeManager.getDefaultCover((int)(item.iBookInfo.iFileSize %5L), 10000));
				}
				
				// cover loaded: the format label is no longer needed
				@Override
				public void onSuccess()
				{
					formatText.setVisibility(View.GONE);
				}
			});
		}
		// Files over 1 MiB show in M, after first truncating to whole kilobytes. For example,
		// 1,572,864 bytes becomes 1536 KB and shows "1.5 M". Exactly 1,048,576 bytes stays in the
		// k branch and shows "1024.0 k".
		if(item.iBookInfo.iFileSize > 1024*1024)
		{
			sizeText.setText(String.format("%.1f M", item.iBookInfo.iFileSize/1024L/1024.0f));
		}
		else
		{
			sizeText.setText(String.format("%.1f k", item.iBookInfo.iFileSize/1024.0f));
		}
		if(!StringUtils.isEmpty(item.iForumName))
		{
			forumName.setText(item.iForumName);
			forumName.setVisibility(View.VISIBLE);
		}
		else
		{
			forumName.setVisibility(View.GONE);
		}
		// Builds the sharer line. It includes the nickname when one is present, and adds the
		// formatted share end time only when that time is positive.
		if(StringUtils.isNotEmpty(item.iBookInfo.iPosterNickName))
		{
			if(item.iBookInfo.iShareEndTime>0)
			{
				String sE = DisplayUtils.formatTime(item.iBookInfo.iShareEndTime);
				shareInfo.setText("圈主【"+item.iBookInfo.iPosterNickName+"】"+sE+"分享");
			}
			else
			{
				shareInfo.setText("圈主【"+item.iBookInfo.iPosterNickName+"】分享");
			}
		}
		else
		{
			shareInfo.setText("圈主分享");
		}
		if(StringUtils.isNotEmpty(item.iBookInfo.iPosterPortrait))
		{
			// Passes the URL under tag_first and the application's first-run flag under tag_second
			// to ImageLoader2.
			portrait.setTag(R.id.tag_first, item.iBookInfo.iPosterPortrait);
			portrait.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portrait, false);
		}
		else
		{
			portrait.setImageResource(R.drawable.portrait_small_bg);
		}
		formatText.setText(item.iBookInfo.iFormat.toUpperCase());
		if(!TextUtils.isEmpty(item.iBookInfo.iTopicContent))
		{
			description.setText(item.iBookInfo.iTopicContent);
		}
		else
		{
			description.setText("");
		}
		// Only a row at position 2 gets a fully transparent background. Every other row restores
		// the background to full opacity, so a recycled view does not keep the transparent state.
		if(item.iPosition == 2)
		{
			getBackground().setAlpha(0);
		}
		else
		{
			getBackground().setAlpha(255);
		}
	}

	@Override
	public boolean dispatchClick(View v)
	{
		return super.dispatchClick(v);
	}

	/**
	 * Refreshes the cover and redraws the portrait so they pick up the current theme. The
	 * description gets a background drawable tinted with a fixed #d9d9d9 rather than a theme
	 * color.
	 */
	@Override
	public void applyStyle()
	{
		cover.refresh();
		portrait.invalidate();
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[] { Color.TRANSPARENT }));
		bookTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
		sizeText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		forumName.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		shareInfo.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		shareTime.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		formatText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		description.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
		description.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bg_shuba_comment_middle_v9, Color.parseColor("#d9d9d9")));
		super.applyStyle();
	}	
}
