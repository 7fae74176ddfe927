/*
 * Binds one book row: cover image, title, status, author, description and a dynamic label, all
 * filled from an MBookStoreStyle. initViews finds the child views and then calls the base version.
 * bindData calls the base bindData before filling the views. onItemClick reads the bound object
 * back from the inherited data field. Taps on the dynamic label open a category detail screen for
 * type 4 labels only. applyTheme reapplies theme colors and rebuilds a small separator drawn
 * beside the status text.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookStoreStyle_0_Fragment extends BookStoreStyleBaseFragment
{
	private AutoNightImageView thumbView;
	private AutoNightTextView titleView;
	private AutoNightTextView statusView;
	private AutoNightTextView authorView;
	private AlignedTextView descView;
	private AutoNightTextView dynamicView;
	public BookStoreStyle_0_Fragment(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public BookStoreStyle_0_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookStoreStyle_0_Fragment(Context context)
	{
		super(context);
	}

	@Override
	public void initViews()
	{
		thumbView=(AutoNightImageView)findViewById(R.id.thumb_iv);
		
		// The cover starts with a themed placeholder until ImageLoader2 fills it in bindData.
		Drawable def_thumb=ThemeManager.getDrawable(R.drawable.def_thumb, 1);
		thumbView.setImageDrawable(def_thumb);
		titleView=(AutoNightTextView)findViewById(R.id.title_tv);
		statusView=(AutoNightTextView)findViewById(R.id.status_tv);
		authorView=(AutoNightTextView)findViewById(R.id.author_tv);
		descView=(AlignedTextView)findViewById(R.id.desc_tv);
		descView.setLineSpacing(DisplayUtils.dip2px(2));
		descView.setPrgExtSpacing(0);
		dynamicView=(AutoNightTextView)findViewById(R.id.dynamic_tv);
		// Clicks are always routed to this view, but bindData sets clickability on the label so
		// only type 4 labels respond.
		dynamicView.setOnClickListener(this);
		super.initViews();
	}

	@Override
	public void bindData(Object obj,int position)
	{
		super.bindData(obj,position);
		MBookStoreStyle iStyle=(MBookStoreStyle) obj;
		
        // positionType comes from the list data; BookStoreFragment sets it to 1 on the last item
        // of a short page and to 0 on the old last row before appending.
        bindPosition(position,iStyle.positionType);
        // Both branches set the right-side drawable and its padding, so the title never keeps the
        // red packet icon from an earlier binding.
        if(iStyle.hasRedPacket==1)
        {
        	titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
        	titleView.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
        }
        
        else{
        	titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        	titleView.setCompoundDrawablePadding(0);
        }
        // The title falls back to name when it is null or empty.
        if(StringUtils.isNotEmpty(iStyle.title))
        {
        	titleView.setText(iStyle.title);
        }
        else
        {
        	titleView.setText(iStyle.name);
        }
        statusView.setText(iStyle.status);
        authorView.setText(iStyle.author);
        descView.setText(iStyle.intro);
        if(StringUtils.isNotEmpty(iStyle.dynamicField))
        {
        	dynamicView.setText(iStyle.dynamicField);
        	// Only dynamicFieldType 4 makes the label clickable, matching the check in onViewClick.
        	// Type 6 uses theme color 4 and other types use color 3.
        	if(iStyle.dynamicFieldType==6)
        	{
        		dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
        		dynamicView.setClickable(false);
        	}
        	else if(iStyle.dynamicFieldType==4)
        	{
        		dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
        		dynamicView.setClickable(true);
        	}
        	else
        	{
        		dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        		dynamicView.setClickable(false);
        	}
        }
        else
        {
        	// With no dynamicField the label text is only cleared, and the colors and clickability
        	// stay unchanged.
        	dynamicView.setText("");
        }
        // bigCoverUrl is preferred; coverUrl is used when bigCoverUrl is null or empty. The chosen URL
        // is set as the tag_first tag before loadImage.
        if(iStyle.bigCoverUrl!=null && iStyle.bigCoverUrl.length()>0)
        {
        	thumbView.setTag(R.id.tag_first, iStyle.bigCoverUrl);
		}
		else
		{
			thumbView.setTag(R.id.tag_first, iStyle.coverUrl);
		}
		ImageLoader2.getInstance().loadImage(thumbView, false);	
	}
	
	@Override
	public boolean onItemClick(View view)
	{
		if(view==dynamicView)
		{
			MBookStoreStyle iStyle=(MBookStoreStyle)data;
			// Opens category detail only for dynamicFieldType 4 with a positive categoryId, passing
			// dynamicField as the name. Everything else goes to the base handler.
			if(iStyle.dynamicFieldType==4&&iStyle.categoryId>0)
			{
				Intent intent=new Intent(getContext(), Cmcc_BsCategoryDetail.class);
				intent.putExtra("key_category_subject_id", iStyle.categoryId);
				intent.putExtra("key_category_name", iStyle.dynamicField);
				ActivityNavigator.getInstance().startActivity(intent);
				return true;
			}
		}
		return super.onItemClick(view);
	}

	@Override
	public void applyTheme()
	{
		// The divider background is reapplied along with the theme colors of each text view.
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0, 0));
		
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		statusView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// The separator is drawn right of the status text. It is 1 dp wide and as tall as the text
		// size minus 2 dp; for example, 36 px text at 2 px per dp gives 32 px. Its color is theme
		// color 3 passed through withAlpha with 80.
		GradientDrawable separate=new GradientDrawable();
    	separate.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
    	separate.setSize(DisplayUtils.dip2px(1), (int)statusView.getTextSize()-DisplayUtils.dip2px(2));
    	statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, separate, null);
    	// The base theme is applied last, after this row's own views.
    	super.applyTheme();
	}
}
