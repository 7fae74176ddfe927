/*
 * Renders a bundle card from one MBookStoreStyle. The card shows a name, a book count, subscriber
 * text, an intro, up to four cover thumbnails, a run of book names and a subscribed flag.
 * initViews looks up the views that bindData and applyTheme write to, so it must run first. No
 * click listener is set here, and onItemClick passes every tap on to the base class.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.image.ImageLoader2;
import com.person.reader.R;

public class BookStoreStyle_39_Fragment extends BookStoreStyleBaseFragment
{
    private RelativeLayout coverLayout;
    private AutoNightTextView nameView;
    private AutoNightTextView totalView;
    private AutoNightTextView totalReplayView;
    private AlignedTextView introView;
    private AlignedTextView bookNamesView;
    private AutoNightImageView orderedFlagView;

    private AutoNightImageView[] thumbs;

    public BookStoreStyle_39_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_39_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_39_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews()
    {
        coverLayout = (RelativeLayout)findViewById(R.id.layout_cover);
        thumbs = new AutoNightImageView[4];
        thumbs[0] = (AutoNightImageView)findViewById(R.id.thumb_lt);
        thumbs[1] = (AutoNightImageView)findViewById(R.id.thumb_rt);
        thumbs[2] = (AutoNightImageView)findViewById(R.id.thumb_lb);
        thumbs[3] = (AutoNightImageView)findViewById(R.id.thumb_rb);
        nameView = (AutoNightTextView)findViewById(R.id.name_tv);
        totalView = (AutoNightTextView)findViewById(R.id.total_tv);
        totalReplayView = (AutoNightTextView)findViewById(R.id.total_replay_tv);
        introView = (AlignedTextView)findViewById(R.id.intro_tv);
        // The intro gets 2dp of extra line spacing, and setPrgExtSpacing is given 0. Both are set
        // once here rather than on each bind.
        introView.setLineSpacing(DisplayUtils.dip2px(2.0F));
        introView.setPrgExtSpacing(0);
        bookNamesView = (AlignedTextView)findViewById(R.id.book_names_atv);
        orderedFlagView = (AutoNightImageView)findViewById(R.id.ordered_iv);

        super.initViews();
    }

    @Override
    public void bindData(Object aData, int aIdx)
    {
        super.bindData(aData, aIdx);
        MBookStoreStyle data = (MBookStoreStyle)aData;
        nameView.setText(data.title);
        // The count is wrapped in parentheses with a unit suffix, so 5 shows as "(5" plus the
        // suffix plus ")".
        totalView.setText(String.format("(%d本)", data.count));
        totalReplayView.setText(data.subscribeCount);
        introView.setText(data.intro);
        // Slot 0 of thumbs holds thumbnail urls and slot 1 holds book names. A null slot is
        // skipped, and its views keep what they showed before.
        Object[] objs = (Object[])(Object [])data.thumbs;
        if(objs[0] != null)
        {
        	String[] urls = (String[])objs[0];
        	// Url i is stored as thumbs[i]'s tag_first tag, then ImageLoader2 loads that view from
        	// it.
        	for(int i=0;i<urls.length;i++)
            {
        		thumbs[i].setTag(R.id.tag_first,urls[i]);
        		ImageLoader2.getInstance().loadImage(thumbs[i], false);
            }
        }
        if(objs[1] != null)
        {
        	StringBuilder sb = new StringBuilder();
        	String[] names = (String[])objs[1];
        	// Each name is wrapped in 《 》 and the names are joined with no separator, so {"A","B"}
        	// gives "《A》《B》". An empty array sets empty text.
        	for(int i=0;i<names.length;i++)
        	{
        		sb.append("《").append(names[i]).append("》");
        	}
        	bookNamesView.setText(sb.toString());
        }
        // Any subscribed value other than 0 shows the flag. GONE at 0 also removes the space it takes
        // up.
        if(data.subscribed == 0)
        	orderedFlagView.setVisibility(View.GONE);
        else
        	orderedFlagView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onItemClick(View aView)
    {
        // Adds nothing to the base class's handling.
        return super.onItemClick(aView);
    }

    @Override
    public void applyTheme()
    {
    	// This card uses the style_divider drawable as its background. Book names take color and
    	// tint index 10, the name index 2, and the other text index 3.
    	setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
    	coverLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.welfare_bg, new int[]{0}));
    	nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
    	totalView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
    	totalReplayView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
    	introView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
    	bookNamesView.setThemeColors(ThemeManager.getInstance().ThemeColor[10],ThemeManager.getInstance().ThemeTint[10]);
        super.applyTheme();
    }
}
