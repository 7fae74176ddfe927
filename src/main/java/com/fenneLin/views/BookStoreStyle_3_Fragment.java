/*
 * Shows up to four round tag buttons, one for each of the first four entries of subStyles, and
 * sends a tap on tag N to onSubItemClick with sub-style N. Each tag has its own oval
 * GradientDrawable, built in initViews and attached in applyTheme. bindData restyles those same
 * drawable objects, so changes show without reattaching them. A title may carry an inline style
 * block that setTagText parses to override colors; a title without one gets a themed outline with
 * a transparent fill.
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

public class BookStoreStyle_3_Fragment extends BookStoreStyleBaseFragment
{
    private AutoNightTextView tag1View;
    private AutoNightTextView tag2View;
    private AutoNightTextView tag3View;
    private AutoNightTextView tag4View;
	private GradientDrawable tag1Background, tag2Background, tag3Background, tag4Background;

    public BookStoreStyle_3_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_3_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_3_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews()
    {
    	// Each tag has its own drawable, so coloring one tag never changes another.
    	tag1Background = new GradientDrawable();
    	tag1Background.setShape(tag1Background.OVAL);
    	tag2Background = new GradientDrawable();
    	tag2Background.setShape(tag2Background.OVAL);
    	tag3Background = new GradientDrawable();
    	tag3Background.setShape(tag3Background.OVAL);
    	tag4Background = new GradientDrawable();
    	tag4Background.setShape(tag4Background.OVAL);
    	tag1View = (AutoNightTextView)findViewById(R.id.tag1_tv);
    	// Each tag uses the fragment as its listener, and onItemClick tells the tags apart by
    	// identity.
    	tag1View.setOnClickListener(this);
    	tag2View = (AutoNightTextView)findViewById(R.id.tag2_tv);
    	tag2View.setOnClickListener(this);
    	tag3View = (AutoNightTextView)findViewById(R.id.tag3_tv);
    	tag3View.setOnClickListener(this);
    	tag4View = (AutoNightTextView)findViewById(R.id.tag4_tv);
    	tag4View.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void bindData(Object aData, int aIdx)
    {
        super.bindData(aData, aIdx);

        // Outline and text both use theme color index 10, and the outline passes it through
        // withAlpha with 80. These values are computed once per bind and shared by all four tags,
        // with a 1dp stroke converted to pixels.
        int iStrokeColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue,80);
        int iTextColor = ThemeManager.getInstance().ThemeColor[10].iValue;
        int iStrokeWidth = DisplayUtils.dip2px(1.0F);

        MBookStoreStyle style = (MBookStoreStyle)aData;
        // A tag is shown only if its index exists in subStyles. Missing tags become INVISIBLE,
        // which keeps their layout space so the remaining tags do not shift.
        if(style.subStyles.size() > 0)
        {
        	tag1View.setVisibility(View.VISIBLE);
        	String title = style.subStyles.get(0).title;
        	// setTagText returns false when the title has no style block, and only then are the
        	// default outline and transparent fill applied. The title is then split after its
        	// second character: "Romance" becomes "Ro", a newline, then "mance". A title of two
        	// characters or fewer is kept as it is.
        	if(!setTagText(tag1View,title,iStrokeWidth,0))
        	{
        		tag1Background.setStroke(iStrokeWidth, iStrokeColor);
        		tag1Background.setColor(0);
				tag1View.setThemeColors(iTextColor, iTextColor);
        		tag1View.setText(title.length() > 2?title.substring(0, 2)+"\n"+title.substring(2):title);
        	}
        }
        else
        	tag1View.setVisibility(View.INVISIBLE);
        // The second tag follows the same rule, using index 1.
        if(style.subStyles.size() > 1)
        {
        	tag2View.setVisibility(View.VISIBLE);
        	String title = style.subStyles.get(1).title;
        	if(!setTagText(tag2View,title,iStrokeWidth,0))
        	{
        		tag2Background.setStroke(iStrokeWidth, iStrokeColor);
        		tag2Background.setColor(0);
        		tag2View.setThemeColors(iTextColor, iTextColor);
        		tag2View.setText(title.length() > 2?title.substring(0, 2)+"\n"+title.substring(2):title);
        	}
        }
        else
        	tag2View.setVisibility(View.INVISIBLE);
        // The third tag follows the same rule, using index 2.
        if(style.subStyles.size() > 2)
        {
        	tag3View.setVisibility(View.VISIBLE);
        	String title = style.subStyles.get(2).title;
        	if(!setTagText(tag3View,title,iStrokeWidth,0))
        	{
        		tag3Background.setStroke(iStrokeWidth, iStrokeColor);
        		tag3Background.setColor(0);
        		tag3View.setThemeColors(iTextColor, iTextColor);
        		tag3View.setText(title.length() > 2?title.substring(0, 2)+"\n"+title.substring(2):title);
        	}
        }
        else
        	tag3View.setVisibility(View.INVISIBLE);
        // The fourth tag follows the same rule, using index 3.
        if(style.subStyles.size() > 3)
        {
        	tag4View.setVisibility(View.VISIBLE);
        	String title = style.subStyles.get(3).title;
        	if(!setTagText(tag4View,title,iStrokeWidth,0))
        	{
        		tag4Background.setStroke(iStrokeWidth, iStrokeColor);
        		tag4Background.setColor(0);
        		tag4View.setThemeColors(iTextColor, iTextColor);
        		tag4View.setText(title.length() > 2?title.substring(0, 2)+"\n"+title.substring(2):title);
        	}
        }
        else
        	tag4View.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onItemClick(View aView)
    {
        // A tag is visible only when bindData found more than N sub-styles, and INVISIBLE views
        // receive no taps.
        if(aView == tag1View)
            return onSubItemClick(((MBookStoreStyle)data).subStyles.get(0));
        if(aView == tag2View)
            return onSubItemClick(((MBookStoreStyle)data).subStyles.get(1));
        if(aView == tag3View)
            return onSubItemClick(((MBookStoreStyle)data).subStyles.get(2));
        if(aView == tag4View)
            return onSubItemClick(((MBookStoreStyle)data).subStyles.get(3));

        return false;
    }
    
    // A title may start with a style block "<{...}>" whose "n" object gives the
    // background ("b") and text ("c") colors; mode 0 styles the background drawable,
    // mode 1 sets a plain background color.
    @Override
	protected boolean setTagText(AutoNightTextView view,String title,int iStrokeWidth,int iCornerRadius)
	{
		// This stays false unless the title starts with "<{" and a closing "}>" is found, in which
		// case the text is set here.
		boolean ret = false;
		if(title.startsWith("<{"))
		{
			// The first "}>" ends the block, so nested objects still work. For
			// <{"n":{"b":"#336699"}}>Fiction, index lands on the last brace, so style becomes
			// {"n":{"b":"#336699"}} and title becomes "Fiction".
			int index = title.indexOf("}>");
			if(index != -1)
			{
				String style = title.substring(1,index+1);
				title = title.substring(index+2);
				try {
					JsonObject2 json = new JsonObject2(style);
					json = json.optObject("n");
					if(json != null)
					{
						String background = json.optString("b");
						// A non-empty b is parsed as a color. In mode 0, a GradientDrawable
						// background gets that color as both stroke and fill, a ShapeDrawable gets
						// a filled paint of that color, and any other background is left alone.
						if(background.length() > 0)
						{
							int color = Color.parseColor(background);
							if(iCornerRadius == 0)
							{
								Drawable bgDrawable = view.getBackground();
								if(bgDrawable instanceof GradientDrawable)
								{
						        	((GradientDrawable)bgDrawable).setStroke(iStrokeWidth, color);
						    		((GradientDrawable)bgDrawable).setColor(color);
								}
								else if(bgDrawable instanceof ShapeDrawable)
								{
									((ShapeDrawable) bgDrawable).getPaint().setStyle(Paint.Style.FILL);
									((ShapeDrawable) bgDrawable).getPaint().setColor(color);
								}
							}
							else if(iCornerRadius == 1)
								view.setBackgroundColor(color);
						}
						String textcolor = json.optString("c");
						if(textcolor.length() > 0)
						{
							// c sets the view's color pair, which is c itself plus c passed
							// through withAlpha with 60. Only when b was empty does the outline
							// follow c: it uses c by day and the alpha version in night mode, with
							// a transparent fill.
							int color = Color.parseColor(textcolor);
							int color1 = DisplayUtils.withAlpha(color,60);
							view.setThemeColors(color,color1);
							if(background.length() <= 0)
							{
								Drawable bgDrawable = view.getBackground();
								if(bgDrawable instanceof GradientDrawable)
								{
									color = !Config.ReaderSec.iNightmode?color:color1;
						        	((GradientDrawable)bgDrawable).setStroke(iStrokeWidth, color);
						    		((GradientDrawable)bgDrawable).setColor(0);
								}
							}
						}
					}
				} catch (Exception e) {
				}
				// Any exception while parsing the JSON or a color stops the remaining color steps,
				// and colors already applied stay. The text is still split after two characters
				// and set, and true is returned, so the caller skips its default outline.
				if(title.length() > 2)
					title = title.substring(0, 2)+"\n"+title.substring(2);
				view.setText(title);
				ret = true;
			}
		}
		
		return ret;
	}

    @Override
    public void applyTheme()
    {
    	// These are the drawables that bindData restyles; the base applyTheme is called after they
    	// are attached.
    	tag1View.setBackgroundDrawable(tag1Background);
    	tag2View.setBackgroundDrawable(tag2Background);
    	tag3View.setBackgroundDrawable(tag3Background);
    	tag4View.setBackgroundDrawable(tag4Background);
        super.applyTheme();
    }
}
