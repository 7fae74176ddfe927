/*
 * Renders a store card for a book bundle from one MBookStoreStyle. It binds a title, a count,
 * subscriber text, a struck-through original price, a monthly price, an intro and up to four cover
 * thumbnails, and sends taps on the order button to the sub-item handler. initViews must run
 * first, because bindData, onItemClick and applyTheme all use the view references it looks up.
 * applyTheme sets the card's themed background, and bindData then changes the alpha of whatever
 * background the view has.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.image.ImageLoader2;
import com.person.reader.R;

public class BookStoreStyle_38_Fragment extends BookStoreStyleBaseFragment
{
    private RelativeLayout coverLayout;
    private AutoNightTextView titleView;
    private AutoNightTextView countView;
    private AutoNightTextView orderCountView;
    private AutoNightTextView originalPriceView;
    private AutoNightTextView newPriceView;
    private AlignedTextView descView;
    private AutoSkinButton orderButton;

    private AutoNightImageView[] thumbs;

    public BookStoreStyle_38_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_38_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_38_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews()
    {
        coverLayout = (RelativeLayout)findViewById(R.id.layout_cover);
        // Index i of the url array in data.thumbs fills thumbs[i], in the order of the ids assigned
        // below.
        thumbs = new AutoNightImageView[4];
        thumbs[0] = (AutoNightImageView)findViewById(R.id.thumb_lt);
        thumbs[1] = (AutoNightImageView)findViewById(R.id.thumb_rt);
        thumbs[2] = (AutoNightImageView)findViewById(R.id.thumb_lb);
        thumbs[3] = (AutoNightImageView)findViewById(R.id.thumb_rb);
        titleView = (AutoNightTextView)findViewById(R.id.title_tv);
        countView = (AutoNightTextView)findViewById(R.id.count_tv);
        orderCountView = (AutoNightTextView)findViewById(R.id.ordercount_tv);
        originalPriceView = (AutoNightTextView)findViewById(R.id.orgprice_tv);
        // setFlags replaces the paint's whole flag set, so only strike-through and anti-aliasing
        // stay on and any other flag the paint had is cleared.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        newPriceView = (AutoNightTextView)findViewById(R.id.newprice_tv);
        descView = (AlignedTextView)findViewById(R.id.desc_tv);
        orderButton = (AutoSkinButton)findViewById(R.id.order_btn);
        // The fragment itself is the listener, and onItemClick below recognises this button by
        // identity.
        orderButton.setOnClickListener(this);

        // The base class's initViews is called only after every field here has been assigned.
        super.initViews();
    }

    @Override
    public void bindData(Object aData, int aIdx)
    {
        super.bindData(aData, aIdx);
        MBookStoreStyle data = (MBookStoreStyle)aData;
        // Display types -1 and 2 make the background fully transparent (alpha 0), and every other
        // value gives it full opacity (255). Both branches set the alpha, so a later bind never
        // keeps the value from an earlier one.
        if(data.displayType == -1 || data.displayType == 2)
        	this.getBackground().setAlpha(0);
        else
        	this.getBackground().setAlpha(255);
        descView.setText(data.intro);
        titleView.setText(data.title);
        // A value of 1 puts the red-packet icon to the right of the title with 2dp of padding. Any
        // other value clears all compound drawables and the padding, so an icon from an earlier
        // bind does not linger.
        if(data.hasRedPacket == 1)
        {
        	titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
        	titleView.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0F));
        }
        else
        {
        	titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        	titleView.setCompoundDrawablePadding(0);
        }
        // count goes through %d, so it must be an integral value; 12 shows as "12" followed by the
        // fixed unit suffix.
        countView.setText(String.format("%d本", data.count));
        orderCountView.setText(data.subscribeCount);
        originalPriceView.setText(String.format("%d元", data.originPrice));
        // The (int) cast drops any fractional part before %d formats it, so a price of 9.9 shows
        // as 9.
        newPriceView.setText(String.format("包月价%d元", (int)data.price));
        orderButton.setText("查看书包详情");
        // thumbs is an Object array. Slot 0, when not null, is a String array of thumbnail urls.
        Object[] objs = (Object[])(Object [])data.thumbs;
        // Only slot 0 is read, and when it is null the thumbnails keep their old images. Each url
        // at index i becomes thumbs[i]'s tag_first tag before ImageLoader2 loads that view. Two
        // urls fill thumb_lt and thumb_rt and leave the lower pair as they were.
        if(objs[0] != null)
        {
        	String[] urls = (String[])objs[0];
        	for(int i=0;i<urls.length;i++)
            {
        		thumbs[i].setTag(R.id.tag_first,urls[i]);
        		ImageLoader2.getInstance().loadImage(thumbs[i], false);
            }
        }
    }

    @Override
    public boolean onItemClick(View aView)
    {
        // Only the order button is handled, and it passes the whole card's data rather than a
        // sub-style. Every other view returns false.
        if(aView == orderButton)
            return onSubItemClick((MBookStoreStyle)data);

        return false;
    }

    @Override
    public void applyTheme()
    {
    	// The card background and the cover background come from ThemeManager drawables. Each text
    	// view then gets the color and tint from the same index of ThemeColor and ThemeTint, and
    	// the new price uses its own index.
    	setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider_up, new int[]{0}));
    	coverLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.welfare_bg, new int[]{0}));
    	titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
    	countView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
    	orderCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
    	originalPriceView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
    	newPriceView.setThemeColors(ThemeManager.getInstance().ThemeColor[4],ThemeManager.getInstance().ThemeTint[4]);
    	descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
        super.applyTheme();
    }
}
