/*
 * Renders a card with one cover image and three text rows, each filled from one of the first three
 * entries of subStyles, with an optional red-packet icon and mark image. Taps are caught on each
 * row's parent view, and onItemClick maps the tapped row back to its sub-style index. applyTheme
 * builds the bordered rectangle once and refreshes its stroke color on every call, so a theme
 * change recolors the border without a new drawable. initViews must run before the other methods,
 * which all use the views it looks up.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_40_Fragment extends BookStoreStyleBaseFragment
{
    private GradientDrawable borderDrawable;
    private RelativeLayout containerLayout;
    private AutoNightImageView thumbView;
    private AutoNightTextView msg1View;
    private AutoNightImageView newFlag1View;
    private AutoNightTextView msg2View;
    private AutoNightImageView newFlag2View;
    private AutoNightTextView msg3View;
    private AutoNightImageView newFlag3View;
    private View line1View;
    private View line2View;

    public BookStoreStyle_40_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_40_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_40_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews()
    {
    	containerLayout = (RelativeLayout)findViewById(R.id.container);
    	thumbView = (AutoNightImageView)findViewById(R.id.thumb_iv);
        // A themed default picture is set before any url is bound. A bind with an empty imageUrl
        // leaves whatever image the view already shows.
        thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
        msg1View = (AutoNightTextView)findViewById(R.id.msg1_tv);
        newFlag1View = (AutoNightImageView)findViewById(R.id.newflag1_iv);
        ((View)msg1View.getParent()).setOnClickListener(this);
        msg2View = (AutoNightTextView)findViewById(R.id.msg2_tv);
        newFlag2View = (AutoNightImageView)findViewById(R.id.newflag2_iv);
        ((View)msg2View.getParent()).setOnClickListener(this);
        msg3View = (AutoNightTextView)findViewById(R.id.msg3_tv);
        newFlag3View = (AutoNightImageView)findViewById(R.id.newflag3_iv);
        ((View)msg3View.getParent()).setOnClickListener(this);
        line1View = findViewById(R.id.line1);
        line2View = findViewById(R.id.line2);

        super.initViews();
    }

    @Override
    public void bindData(Object aData, int aIdx)
    {
        super.bindData(aData, aIdx);
        MBookStoreStyle style = (MBookStoreStyle)aData;

        // The cover loads only when imageUrl is non-empty: the url goes into tag_first, and
        // ImageLoader2 loads the view from it.
        if(StringUtils.isNotEmpty(style.imageUrl))
        {
    		thumbView.setTag(R.id.tag_first,style.imageUrl);
    		ImageLoader2.getInstance().loadImage(thumbView, false);
        }
        // A row whose index is at or beyond subStyles.size() is not touched, so it keeps any text,
        // icon and flag left by an earlier bind.
        if(style.subStyles.size() > 0)
        {
        	MBookStoreStyle book = style.subStyles.get(0);
        	msg1View.setText(book.title);
        	// A value of 1 adds the red-packet icon on the right with 2dp of padding, and any
        	// other value clears it.
        	if(book.hasRedPacket == 1)
            {
            	msg1View.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
            	msg1View.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0F));
            }
            else
            {
            	msg1View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            	msg1View.setCompoundDrawablePadding(0);
            }
        	// A non-empty mark shows the flag and loads it as an image from that url, with
        	// tag_nine set to 320 before the load. An empty mark hides the flag with GONE, so it
        	// takes no space.
        	if(StringUtils.isNotEmpty(book.mark))
        	{
        		newFlag1View.setVisibility(View.VISIBLE);
        		newFlag1View.setTag(R.id.tag_first,book.mark);
            	newFlag1View.setTag(R.id.tag_nine,320);
        		ImageLoader2.getInstance().loadImage(newFlag1View, false);
        	}
    		else
    			newFlag1View.setVisibility(View.GONE);
        }
        // The second row is bound the same way, from index 1.
        if(style.subStyles.size() > 1)
        {
        	MBookStoreStyle book = style.subStyles.get(1);
        	msg2View.setText(book.title);
        	if(book.hasRedPacket == 1)
        	{
        		msg2View.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
        		msg2View.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0F));
        	}
        	else
        	{
        		msg2View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            	msg2View.setCompoundDrawablePadding(0);
        	}
        	if(StringUtils.isNotEmpty(book.mark))
        	{
        		newFlag2View.setVisibility(View.VISIBLE);
        		newFlag2View.setTag(R.id.tag_first,book.mark);
            	newFlag2View.setTag(R.id.tag_nine,320);
        		ImageLoader2.getInstance().loadImage(newFlag2View, false);
        	}
    		else
    			newFlag2View.setVisibility(View.GONE);
        }
        // The third row is bound the same way, from index 2.
        if(style.subStyles.size() > 2)
        {
        	MBookStoreStyle book = style.subStyles.get(2);
        	msg3View.setText(book.title);
        	if(book.hasRedPacket == 1)
        	{
        		msg3View.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
        		msg3View.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0F));
        	}
        	else
        	{
        		msg3View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            	msg3View.setCompoundDrawablePadding(0);
        	}
        	if(StringUtils.isNotEmpty(book.mark))
        	{
        		newFlag3View.setVisibility(View.VISIBLE);
        		newFlag3View.setTag(R.id.tag_first,book.mark);
            	newFlag3View.setTag(R.id.tag_nine,320);
        		ImageLoader2.getInstance().loadImage(newFlag3View, false);
        	}
    		else
    			newFlag3View.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemClick(View aView)
    {
        // Rows are matched by their parent views. The second and third branches also check that
        // subStyles has enough entries before calling get.
        if(aView == msg1View.getParent())
            return onSubItemClick(((MBookStoreStyle)data).subStyles.get(0));
        else if(aView == msg2View.getParent() && ((MBookStoreStyle)data).subStyles.size() > 1)
            return onSubItemClick(((MBookStoreStyle)data).subStyles.get(1));
        else if(aView == msg3View.getParent() && ((MBookStoreStyle)data).subStyles.size() > 2)
            return onSubItemClick(((MBookStoreStyle)data).subStyles.get(2));

        return false;
    }

    @Override
    public void applyTheme()
    {
    	// The drawable is created and given a transparent rectangle fill only once. Later calls
    	// reuse it.
    	if(borderDrawable == null)
    	{
    		borderDrawable = new GradientDrawable();
    		borderDrawable.setColor(0);
    		borderDrawable.setShape(GradientDrawable.RECTANGLE);
    	}
    	// The stroke is 0.5dp, colored with theme index 3 passed through withAlpha with 30. It is
    	// reset on every call so the border follows the current theme.
    	borderDrawable.setStroke(DisplayUtils.dip2px(0.5F),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,30));
    	containerLayout.setBackgroundDrawable(borderDrawable);
    	// After the border is attached, 8dp of padding on every side keeps the rows inside it.
    	int padding = DisplayUtils.dip2px(8.0F);
    	containerLayout.setPadding(padding, padding, padding, padding);
    	// All three rows share color and tint index 2, and both divider lines use the themed
    	// divider drawable.
    	msg1View.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
    	msg2View.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
    	msg3View.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
    	line1View.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
    	line2View.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
        super.applyTheme();
    }
}
