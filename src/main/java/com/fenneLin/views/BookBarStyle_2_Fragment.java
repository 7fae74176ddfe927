/*
 * Fills one list row for a forum post from a MbookBarStyle_2Item: cover pictures, poster avatar,
 * device model, title, top or digest badge, reply count, visit or upvote count, author line and
 * creation time. initViews looks up the child views once, and every later bind and applyStyle call
 * reuses those references, so initViews must run first. bind writes the item's values into the
 * views. applyStyle sets theme colors and default icons, and a later bind replaces those icons.
 * The base class runs its own part after each override.
 */
package com.fenneLin.views;

import common.base.util.strings.StringUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarStyle_2_Fragment extends BookBarStyleCommonBaseFragment
{

	public BookBarStyle_2_Fragment(Context context)
	{
		super(context);
	}
	
	public BookBarStyle_2_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_2_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Child view references filled by initViews. bind and applyStyle use them without null checks.
	 */
	BookBarAttachPics coverPics;
	CircleImageView portrait;
	AutoNightTextView userName;
	AutoNightTextView deviceModel;
	AutoNightTextView titleText;
	AutoNightImageView topImage;
	AutoNightTextView createTime;
	AutoNightTextView commentCount;
	AutoNightTextView voteCount;
	AutoNightImageView levelImage;
	ImageView voteIcon;
	/**
	 * Every child view is looked up before super.initViews runs, so the base class's own setup
	 * happens after these fields exist.
	 */
	@Override
	public void initViews()
	{
		coverPics = (BookBarAttachPics)findViewById(R.id.covers_ll);
		portrait = (CircleImageView) findViewById(R.id.portrait_cirimv);
		userName = (AutoNightTextView) findViewById(R.id.user_altv);
		deviceModel = (AutoNightTextView) findViewById(R.id.device_model_altv);
		titleText = (AutoNightTextView) findViewById(R.id.title_atntv);
		topImage = (AutoNightImageView) findViewById(R.id.top_imv);
		topImage.setVisibility(View.VISIBLE);
		createTime = (AutoNightTextView) findViewById(R.id.name_atntv);
		commentCount = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
		voteCount = (AutoNightTextView) findViewById(R.id.vote_count_atntv);
		levelImage = (AutoNightImageView) findViewById(R.id.level_atntv);
		voteIcon = (ImageView) findViewById(R.id.vote_count_atnimv);
		super.initViews();
	}

	@Override
	public void bind(Object obj, int position)
	{
		super.bind(obj, position);
		// Any exception thrown while binding, including a ClassCastException from a different item
		// type, ends binding at that point. Views not yet updated keep whatever they last showed.
		try
		{
			BookShareMeta.MbookBarStyle_2Item item = (BookShareMeta.MbookBarStyle_2Item) obj;
			// When the item has no extra pictures, the whole container holding coverPics is hidden
			// instead of the picture strip alone.
			if (item.iOtherPics != null)
			{
				coverPics.bindData(item, position);
			}
			else
			{
				View parent = (View) coverPics.getParent();
				parent.setVisibility(View.GONE);
			}
			// The avatar URL is stored on the view under tag_first before the loader is called,
			// because ImageLoader2 receives only the view. A null or empty URL shows the bundled
			// placeholder.
			if (item.iHeadImg != null && item.iHeadImg.length() > 0)
			{
				portrait.setTag(R.id.tag_first, item.iHeadImg);
				ImageLoader2.getInstance().loadImage(portrait, false);
			}
			else
			{
				portrait.setImageResource(R.drawable.portrait_small_bg);
			}
			deviceModel.setText(item.iDeviceModel);
			// The title is highlighted only in search mode. Indices out of the title drop the
			// highlight only.
			if(item.iSearchMode && StringUtils.isNotEmpty(item.iTitle))
			{
				SpannableString sp = new SpannableString(item.iTitle);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue);
				try {
					// The end index is exclusive. For example, start 2 and end 5 color characters
					// 2 to 4 of the title.
					sp.setSpan(foregroundColorSpan, item.iStartIndex, item.iEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				} catch (IndexOutOfBoundsException e) {
				}
				titleText.setText(sp);
			}
			else
			{
				titleText.setText(item.iTitle);
			}
			levelImage.setBackgroundDrawable(BookBarAdapter.levelDrawable(item.iLevel));
			// The top flag takes precedence over the digest flag. An item with iTopShow 1 and
			// iDigest 1 shows the top badge. When neither flag is 1, the badge goes INVISIBLE so
			// it still keeps its space in the layout.
			if (1 == item.iTopShow)
			{
				topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top));
				topImage.setVisibility(View.VISIBLE);
			}
			else
			{
				if (1 == item.iDigest)
				{
					topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing));
					topImage.setVisibility(View.VISIBLE);
				}
				else
				{
					topImage.setVisibility(View.INVISIBLE);
				}
			}
			commentCount.setText(item.iReplyCount + "");
			// A negative visit count switches the row to the upvote count and the thumbs-up icon.
			// For example, iVisitCount -1 with iUpCount 7 shows "7".
			if (item.iVisitCount >= 0)// 优先显示浏览数
			{
				voteCount.setText(DisplayUtils.formatCount(item.iVisitCount));
				voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_visit));
			}
			else
			{
				voteCount.setText(item.iUpCount + "");
				voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
			}
			// Creator type 0 shows the forum name and type 1 shows the creator's name. Any other
			// value leaves the previous text in place.
			if(item.iCreaterType == 0)
			{
				userName.setText(item.iForumName);
			}
			else if(item.iCreaterType == 1)
			{
				userName.setText(item.iCreaterName);
			}
			createTime.setText(DisplayUtils.formatTime(item.iCreateTime));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean dispatchClick(View v)
	{
		return super.dispatchClick(v);
	}

	/**
	 * The title uses theme slot 2. The secondary labels use slot 3 at alpha 50, in both normal and
	 * tinted form.
	 */
	@Override
	public void applyStyle()
	{
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[] { Color.TRANSPARENT }));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
		deviceModel.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		userName.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		createTime.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		commentCount.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		voteCount.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag));
		voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
		super.applyStyle();
	}

	/**
	 * Overrides the base padding with zero on all four sides.
	 */
	@Override
	protected void applyDefaultPadding()
	{
		int pl = DisplayUtils.dip2px(0.f);
		int pt = DisplayUtils.dip2px(0.f);
		setPadding(pl, pt, pl, pt);
	}
	
}
