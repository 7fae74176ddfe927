/*
 * Shows up to three pill-shaped text tags, one per sub-style of the bound entry. initViews builds
 * one rounded GradientDrawable per tag and registers the tag views for clicks; applyTheme installs
 * those drawables as the tag backgrounds, and bindData recolours them. Each title is first offered
 * to setTagText. Only when that returns false does bindData fill the tag with translucent theme
 * colour 10 and set white text, or the fixed night colour in night mode. onItemClick sends a
 * tapped tag to the sub-style at its index.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.config.Config;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_27_Fragment extends BookStoreStyleBaseFragment
{
	/**
	 * These are kept as fields so bindData can change the fill of the same drawable that
	 * applyTheme put on each tag view.
	 */
	private GradientDrawable tag1Background,tag2Background,tag3Background;
	private AutoNightTextView tag1View,tag2View,tag3View;
	
	public BookStoreStyle_27_Fragment(Context context)
	{
		super(context);
	}
	
	public BookStoreStyle_27_Fragment(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	public BookStoreStyle_27_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews()
	{
		// A corner radius of half the tag height gives fully rounded ends. Integer division rounds
		// down, so a 45 px height gives a radius of 22.
		int heightTag = getContext().getResources().getDimensionPixelSize(R.dimen.bookstore_tag_height);
		int radius = heightTag/2;
		tag1Background = new GradientDrawable();
		tag1Background.setShape(GradientDrawable.RECTANGLE);
		tag1Background.setCornerRadius(radius);
		
		tag2Background = new GradientDrawable();
		tag2Background.setShape(GradientDrawable.RECTANGLE);
		tag2Background.setCornerRadius(radius);
		
		tag3Background = new GradientDrawable();
		tag3Background.setShape(GradientDrawable.RECTANGLE);
		tag3Background.setCornerRadius(radius);

		tag1View = (AutoNightTextView) findViewById(R.id.tag1_tv);
		tag1View.setOnClickListener(this);
		tag2View = (AutoNightTextView) findViewById(R.id.tag2_tv);
		tag2View.setOnClickListener(this);
		tag3View = (AutoNightTextView) findViewById(R.id.tag3_tv);
		tag3View.setOnClickListener(this);

		super.initViews();
	}

	@Override
	public void bindData(Object data,int position)
	{
		super.bindData(data,position);
		// strokeColor is used below as the fill colour of the tag, not as an outline.
		int strokeDef = DisplayUtils.dip2px(1);
		int strokeColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue,80);
		int colorDef = Color.WHITE;
		// In night mode the text colour switches from white to a fixed night colour.
		if (Config.ReaderSec.iNightmode) {
			colorDef = 0xFFC0C0C0;
		}
		MBookStoreStyle style = (MBookStoreStyle) data;
		if (style.subStyles.size() > 0)
		{
			tag1View.setVisibility(View.VISIBLE);
			// A true result means setTagText has already set up this tag, so the default colours
			// and text are skipped.
			if (!setTagText(tag1View,style.subStyles.get(0).title,strokeDef,0)) {
				tag1Background.setColor(strokeColor);
				tag1View.setThemeColors(colorDef, colorDef);
				tag1View.setText(style.subStyles.get(0).title);
			}
		}else {
			tag1View.setVisibility(View.INVISIBLE);
		}
		
		
		if (style.subStyles.size() > 1)
		{
			tag2View.setVisibility(View.VISIBLE);
			if (!setTagText(tag2View,style.subStyles.get(1).title,strokeDef,0)) {
				tag2Background.setColor(strokeColor);
				tag2View.setThemeColors(colorDef, colorDef);
				tag2View.setText(style.subStyles.get(1).title);
			}
		}else {
			tag2View.setVisibility(View.INVISIBLE);
		}
		
		if (style.subStyles.size() > 2)
		{
			tag3View.setVisibility(View.VISIBLE);
			if (!setTagText(tag3View,style.subStyles.get(2).title,strokeDef,0)) {
				tag3Background.setColor(strokeColor);
				tag3View.setThemeColors(colorDef, colorDef);
				tag3View.setText(style.subStyles.get(2).title);
			}
		}else {
			tag3View.setVisibility(View.INVISIBLE);
		}
	}	
	
	@Override
	public boolean onItemClick(View view)
	{
		boolean res = false;
		// Tags are matched by identity, in order. A view that matches none returns false.
		if (view == tag1View) {
			res = onSubItemClick(((MBookStoreStyle)data).subStyles.get(0));
		}else if (view == tag2View) {
			res = onSubItemClick(((MBookStoreStyle)data).subStyles.get(1));
		}else if (view == tag3View) {
			res = onSubItemClick(((MBookStoreStyle)data).subStyles.get(2));
		}
		return res;
	}
	
	@Override
	public void applyTheme()
	{
		tag1View.setBackgroundDrawable(tag1Background);
		tag2View.setBackgroundDrawable(tag2Background);
		tag3View.setBackgroundDrawable(tag3Background);

		super.applyTheme();
	}
}
