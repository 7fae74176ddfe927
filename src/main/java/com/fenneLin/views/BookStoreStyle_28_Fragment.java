/*
 * Shows up to four circular text tags, one per sub-style of the bound entry, and breaks labels
 * longer than two characters onto two lines. initViews creates one oval GradientDrawable per tag
 * and registers the tag views for clicks; applyTheme installs those ovals as backgrounds, and
 * bindData recolours them. The setTagText override parses an optional inline JSON prefix in a
 * title to take the tag's colours from the data. bindData falls back to translucent theme fill and
 * white text only when that override returns false. onItemClick maps a tapped tag to the sub-style
 * at the same index.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.config.Config;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_28_Fragment extends BookStoreStyleBaseFragment
{
	private GradientDrawable tag1Background,tag2Background,tag3Background,tag4Background;
	private AutoNightTextView tag1View,tag2View,tag3View,tag4View;
	
	public BookStoreStyle_28_Fragment(Context context)
	{
		super(context);
	}
	
	public BookStoreStyle_28_Fragment(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public BookStoreStyle_28_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews()
	{
		tag1Background = new GradientDrawable();
		tag1Background.setShape(GradientDrawable.OVAL);
		tag2Background = new GradientDrawable();
		tag2Background.setShape(GradientDrawable.OVAL);
		tag3Background = new GradientDrawable();
		tag3Background.setShape(GradientDrawable.OVAL);
		tag4Background = new GradientDrawable();
		tag4Background.setShape(GradientDrawable.OVAL);

		tag1View = (AutoNightTextView) findViewById(R.id.tag1_tv);
		tag1View.setOnClickListener(this);
		tag2View = (AutoNightTextView) findViewById(R.id.tag2_tv);
		tag2View.setOnClickListener(this);
		tag3View = (AutoNightTextView) findViewById(R.id.tag3_tv);
		tag3View.setOnClickListener(this);
		tag4View = (AutoNightTextView) findViewById(R.id.tag4_tv);
		tag4View.setOnClickListener(this);
		super.initViews();
	}

	@Override
	public void bindData(Object data,int position)
	{
		super.bindData(data,position);
		int strokeDef = DisplayUtils.dip2px(1);
		int strokeColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue,80);
		int colorDef = Color.WHITE;
		if (Config.ReaderSec.iNightmode) {
			colorDef = 0xFFC0C0C0;
		}
		MBookStoreStyle style = (MBookStoreStyle) data;
		if (style.subStyles.size() > 0)
		{
			tag1View.setVisibility(View.VISIBLE);
			String tagText = style.subStyles.get(0).title;
			if (!setTagText(tag1View,tagText,strokeDef,0)) {
				tag1Background.setColor(strokeColor);
				tag1View.setThemeColors(colorDef, colorDef);
				// The title is split after its second character, so "ABCDE" shows as "AB" over
				// "CDE". Titles of two characters or fewer stay on one line.
				if (tagText.length() > 2) {
					tagText = tagText.substring(0, 2) +"\n" + tagText.substring(2);
				}
				tag1View.setText(tagText);
			}
		}else {
			tag1View.setVisibility(View.INVISIBLE);
		}
		
		
		if (style.subStyles.size() > 1)
		{
			tag2View.setVisibility(View.VISIBLE);
			String tagText = style.subStyles.get(1).title;
			if (!setTagText(tag2View,tagText,strokeDef,0)) {
				tag2Background.setColor(strokeColor);
				tag2View.setThemeColors(colorDef, colorDef);
				if (tagText.length() > 2) {
					tagText = tagText.substring(0, 2) +"\n" + tagText.substring(2);
				}
				tag2View.setText(tagText);
			}
		}else {
			tag2View.setVisibility(View.INVISIBLE);
		}
		
		if (style.subStyles.size() > 2)
		{
			tag3View.setVisibility(View.VISIBLE);
			String tagText = style.subStyles.get(2).title;
			if (!setTagText(tag3View,tagText,strokeDef,0)) {
				tag3Background.setColor(strokeColor);
				tag3View.setThemeColors(colorDef, colorDef);
				if (tagText.length() > 2) {
					tagText = tagText.substring(0, 2) +"\n" + tagText.substring(2);
				}
				tag3View.setText(tagText);
			}
		}else {
			tag3View.setVisibility(View.INVISIBLE);
		}
		
		
		if (style.subStyles.size() > 3)
		{
			tag4View.setVisibility(View.VISIBLE);
			String tagText = style.subStyles.get(3).title;
			if (!setTagText(tag4View, tagText,strokeDef,0)) {
				tag4Background.setColor(strokeColor);
				tag4View.setThemeColors(colorDef, colorDef);
				if (tagText.length() > 2) {
					tagText = tagText.substring(0, 2) +"\n" + tagText.substring(2);
				}
				tag4View.setText(tagText);
			}
		}else {
			tag4View.setVisibility(View.INVISIBLE);
		}
	
	}	

	@Override
	public boolean onItemClick(View view)
	{
		boolean res = false;
		if (view == tag1View) {
			res = onSubItemClick(((MBookStoreStyle)data).subStyles.get(0));
		}else if (view == tag2View) {
			res = onSubItemClick(((MBookStoreStyle)data).subStyles.get(1));
		}else if (view == tag3View) {
			res = onSubItemClick(((MBookStoreStyle)data).subStyles.get(2));
		}else if (view == tag4View) {
			res = onSubItemClick(((MBookStoreStyle)data).subStyles.get(3));
		}
		return res;
	}
	
	/**
	 * Handles text of the form &lt;{json}&gt;label, where the JSON's "n" object may give a
	 * background colour ("b") and a text colour ("c"); returns false for plain text.
	 */
	@Override
	protected boolean setTagText(AutoNightTextView view,String text,int strokeWidth,int flag)
	{
		boolean suc = false;
		// Worked example: for <{"n":{"b":"#FF0000"}}>Hot, pos is the index of the first "}>", the
		// JSON passed to JsonObject2 is {"n":{"b":"#FF0000"}}, and the label becomes "Ho" over
		// "t".
		if (text.startsWith("<{")) {
			int pos = text.indexOf("}>");
			// Without a closing "}>" the text is left alone and false is returned, so bindData
			// shows the raw title.
			if(pos != -1)
			{
				// The substring starts at index 1 to drop the '<' and ends at pos+1 to keep the
				// closing '}', which gives a complete JSON object.
				String tagConfig = text.substring(1, pos+1);
				JsonObject2 tagObj;
                try
                {
                	tagObj = new JsonObject2(tagConfig);
                	tagObj = tagObj.optObject("n");
                	if(tagObj != null)
                	{
                		String bgStr = tagObj.optString("b");
                		// A non-empty "b" sets the background. With flag 0, a GradientDrawable
                		// background gets both stroke and fill in that colour, and a ShapeDrawable
                		// gets a filled paint of that colour. With flag 1, the view background is
                		// painted directly.
                		if(bgStr.length()>0)
                		{
                			int iValue = Color.parseColor(bgStr);
    						if (flag == 0) {
    							Drawable drawable = view.getBackground();
    							if (drawable instanceof GradientDrawable){
    								((GradientDrawable)drawable).setStroke(strokeWidth, iValue);
    								((GradientDrawable)drawable).setColor(iValue);
    							}else if(drawable instanceof ShapeDrawable){
    								((ShapeDrawable) drawable).getPaint().setStyle(Paint.Style.FILL);
    							    ((ShapeDrawable) drawable).getPaint().setColor(iValue);
    							}
    						}else if (flag == 1) {
    							view.setBackgroundColor(iValue);
    						}
                		}
                		
                		String colorStr = tagObj.optString("c");
                		if(colorStr.length()>0)
                		{
                			int iValue = Color.parseColor(colorStr);
                			// setThemeColors receives the text colour as is, and the same colour
                			// with alpha 60 as the tint argument.
                			int tintColor = DisplayUtils.withAlpha(iValue, 60);
    						view.setThemeColors(iValue, tintColor);
    						// Without a "b", the tag becomes an outline: a transparent fill and a
    						// stroke in the text colour, or in its alpha-60 version in night mode.
    						if (bgStr.length()<=0) {
    							Drawable drawable = view.getBackground();
    							if (drawable instanceof GradientDrawable){
        							((GradientDrawable)drawable).setStroke(strokeWidth, Config.ReaderSec.iNightmode?tintColor:iValue);
        							((GradientDrawable)drawable).setColor(Color.TRANSPARENT);
        						}
							}
                		}
                		
                	}
                } catch (Exception e)
                {}
                // Any exception from parsing or Color.parseColor is swallowed above. Colours set
                // before the failure stay, and the label is still shown. Everything after "}>"
                // becomes the label.
                text = text.substring(pos+2);
                if (text.length() > 2) {
					text = text.substring(0, 2) +"\n" + text.substring(2);
				}
                view.setText(text);
                // Returning true tells bindData the tag is fully set up, so bindData skips its
                // default colours.
                suc = true;
			}
		}
		return suc;
	}
	
	@Override
	public void applyTheme()
	{
		// bindData edits these same drawable objects, while setTagText edits whatever background
		// the view currently has.
		tag1View.setBackgroundDrawable(tag1Background);
		tag2View.setBackgroundDrawable(tag2Background);
		tag3View.setBackgroundDrawable(tag3Background);
		tag4View.setBackgroundDrawable(tag4Background);
		super.applyTheme();
	}
}
