/*
 * Binds one book-store entry to a detailed row: cover, title, status, author, description, up to
 * four keyword chips, a mark image and a remark label. initViews looks up the views and sets
 * spacing on the description. bindData fills the views from the MBookStoreStyle, choosing between
 * alternative fields where one may be empty. applyTheme draws the row divider, colours the texts,
 * gives each keyword chip a tag background and adds a thin separator bar after the status text.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_29_Fragment extends BookStoreStyleBaseFragment
{
	private AutoNightImageView thumbView;
	private AutoNightTextView titleTv,statusTv,authorTv;
	private AutoNightImageView flagView;
	private AlignedTextView descTv;
	/**
	 * There are exactly four slots; keywords beyond the fourth are not shown.
	 */
	private AutoNightTextView[] keyTvs = new AutoNightTextView[4];
	private TextView recommendTv;
	
	public BookStoreStyle_29_Fragment(Context context)
	{
		super(context);
	}

	public BookStoreStyle_29_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookStoreStyle_29_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews()
	{
		thumbView = (AutoNightImageView) findViewById(R.id.thumb_iv);
		// The placeholder stays until bindData loads a cover.
		thumbView
				.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]
				{ 1 }));
		titleTv = (AutoNightTextView) findViewById(R.id.title_tv);
		flagView = (AutoNightImageView) findViewById(R.id.flag_iv);
		statusTv = (AutoNightTextView) findViewById(R.id.status_tv);
		authorTv = (AutoNightTextView) findViewById(R.id.author_tv);
		descTv = (AlignedTextView) findViewById(R.id.desc_tv);
		descTv.setLineSpacing(DisplayUtils.dip2px(2));
		descTv.setPrgExtSpacing(0);
		keyTvs[0] = (AutoNightTextView) findViewById(R.id.key1_tv);
		keyTvs[1] = (AutoNightTextView) findViewById(R.id.key2_tv);
		keyTvs[2] = (AutoNightTextView) findViewById(R.id.key3_tv);
		keyTvs[3] = (AutoNightTextView) findViewById(R.id.key4_tv);
		recommendTv = (TextView) findViewById(R.id.recommendTv);
		super.initViews();
	}	

	@Override
	public void bindData(Object data,int position)
	{
		super.bindData(data,position);
		MBookStoreStyle style = (MBookStoreStyle) data;
		
		bindPosition(position,style.positionType);
		
		// displayName takes precedence over title when non-empty, and longSubTitle likewise over
		// intro.
		if (StringUtils.isNotEmpty(style.displayName)) {
			titleTv.setText(style.displayName);
		}else {
			titleTv.setText(style.title);
		}
		// hasRedPacket 1 adds an icon to the right of the title. Any other value clears it, because
		// the view is reused across bindings.
		if (style.hasRedPacket == 1) {
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
			titleTv.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
		}else {
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			titleTv.setCompoundDrawablePadding(0);
		}
		// status and author are set as given, with no empty check.
		statusTv.setText(style.status);
		authorTv.setText(style.author);
		if (StringUtils.isNotEmpty(style.longSubTitle)) {
			descTv.setText(style.longSubTitle);
		}else {
			descTv.setText(style.intro);
		}
        
        // bigCoverUrl takes precedence. When it is null or empty, the cover falls back to coverUrl.
        if(style.bigCoverUrl!=null && style.bigCoverUrl.length()>0)
    		thumbView.setTag(R.id.tag_first, style.bigCoverUrl);
        else
    		thumbView.setTag(R.id.tag_first, style.coverUrl);
        // The chosen URL sits in tag_first before loadImage is called, and loadImage receives only
        // the view.
        ImageLoader2.getInstance().loadImage(thumbView, false);
        
        if (StringUtils.isNotEmpty(style.keywords)) {
        	// Keywords are split on runs of whitespace. For example, "a  b c" fills chips 0 to 2
        	// and sets chip 3 to GONE, so the hidden chip takes no space.
        	String [] keys = style.keywords.split("\\s+");
        	for(int i=0;i < keyTvs.length;i++)
        	{
        		if (i < keys.length) {
        			keyTvs[i].setVisibility(View.VISIBLE);
        			keyTvs[i].setText(keys[i]);
				}else {
					keyTvs[i].setVisibility(View.GONE);
				}
        	}
		}else
		{
			// With no keywords, every chip is GONE.
			for(int i=0;i < keyTvs.length;i++)
			{
				keyTvs[i].setVisibility(View.GONE);
			}
		}
        
        if (StringUtils.isNotEmpty(style.mark)) {
        	flagView.setVisibility(View.VISIBLE);
        	// The mark image goes through the same loader, with tag_nine carrying a value of 320
        	// alongside the URL.
        	flagView.setTag(R.id.tag_first, style.mark);
        	flagView.setTag(R.id.tag_nine, 320);
            ImageLoader2.getInstance().loadImage(flagView, false);
		}else {
			// INVISIBLE keeps the mark's space, unlike the GONE keyword chips.
			flagView.setVisibility(View.INVISIBLE);
		}
        
        
        
        // An empty remark hides the label but keeps its space.
        if (StringUtils.isNotEmpty(style.remark)) {
			recommendTv.setVisibility(View.VISIBLE);
			recommendTv.setText(style.remark);
		}else {
			recommendTv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void applyTheme()
	{
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]
				{ 0 }));
		
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		
		statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		
		for(int i=0;i < keyTvs.length;i++)
		{
			// createShapeDrawable is called once per chip, so each key view is given the result of
			// its own call.
			GradientDrawable drawable = ThemeManager.createShapeDrawable(ThemeManager.getInstance().getTagBackgroundStyle(),new Object[0]);
			keyTvs[i].setBackgroundDrawable(drawable);
			keyTvs[i].setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		}
		
		// The separator bar after the status text is 1 dp wide and 2 dp shorter than the text
		// size. With a 36 px text size and dip2px(2) = 6, the bar is 30 px tall. Its colour is
		// theme colour 3 passed through withAlpha with 80.
		GradientDrawable drawable=new GradientDrawable();
        drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,80));
        drawable.setSize(DisplayUtils.dip2px(1), (int)statusTv.getTextSize()-DisplayUtils.dip2px(2));
        statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        
        
        // The remark label takes bookrecword_bg tinted with theme colour slot 4, with text in slot
        // 5.
        recommendTv.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
        recommendTv.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
        
        super.applyTheme();
	}

}
