/*
 * Shows a book bundle: four cover thumbnails, a title with an optional red-packet icon, a book
 * count, an intro, a price and the bundled book names. bindData fills the text views directly,
 * then reads thumbs as a pair of arrays, the cover URLs first and the book names second. Clicks go
 * unchanged to the base class. applyTheme sets the colours, the divider background and the
 * background behind the cover group.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_35_Fragment extends BookStoreStyleBaseFragment
{
    public BookStoreStyle_35_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_35_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_35_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private AutoNightImageView[] thumbViews;
    private AutoNightTextView priceView;
    private AutoNightTextView titleView;
    private AutoNightTextView countView;
    private AlignedTextView descView;
    private AutoNightTextView bookTitlesView;
    private RelativeLayout coverLayout;

    @Override
    public void initViews()
    {
        coverLayout = (RelativeLayout) findViewById(R.id.layout_cover);
        // Cover URLs from thumbs are assigned to these four slots in array order, 0 to 3.
        thumbViews = new AutoNightImageView[4];
        thumbViews[0] = (AutoNightImageView) findViewById(R.id.thumb_lt);
        thumbViews[1] = (AutoNightImageView) findViewById(R.id.thumb_rt);
        thumbViews[2] = (AutoNightImageView) findViewById(R.id.thumb_lb);
        thumbViews[3] = (AutoNightImageView) findViewById(R.id.thumb_rb);
        priceView = (AutoNightTextView) findViewById(R.id.price_tv);
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        countView = (AutoNightTextView) findViewById(R.id.count_tv);
        descView = (AlignedTextView) findViewById(R.id.desc_tv);
        descView.setLineSpacing(DisplayUtils.dip2px(2));
        descView.setPrgExtSpacing(0);
        bookTitlesView = (AutoNightTextView) findViewById(R.id.book_tv);
        super.initViews();
    }

    @Override
    public void bindData(Object data, int position)
    {
        super.bindData(data, position);

        BookMeta.MBookStoreStyle info = (BookMeta.MBookStoreStyle) data;
        bindPosition(position, info.positionType);
        titleView.setText(info.title);
        if (info.hasRedPacket == 1)
        {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
            titleView.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
        }
        else
        {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleView.setCompoundDrawablePadding(0);
        }
        // The count is formatted with %d, so a count of 3 shows as 3本.
        countView.setText(String.format("%d本", info.count));
        descView.setText(info.intro);
        // The price is cast to int, which drops any fraction, so 12.9 shows as ￥12.
        priceView.setText(String.format("￥%d", (int) info.price));
        // thumbs[0]: cover urls, thumbs[1]: book names
        Object[] obs = (Object[]) info.thumbs;
        // thumbs must be an Object[] with at least two entries, or the cast or the index fails. A
        // null entry leaves that part of the view as it was.
        if (obs[0] != null)
        {
            String[] array = (String[]) obs[0];
            // URL i goes to thumbViews[i]. With fewer than four URLs, the unused slots keep
            // whatever image they showed before.
            for (int i = 0; i < array.length; i++)
            {
                thumbViews[i].setTag(R.id.tag_first, array[i]);
                ImageLoader2.getInstance().loadImage(thumbViews[i], false);
            }
        }
        if (obs[1] != null)
        {
            StringBuilder sb = new StringBuilder();
            String[] bookArray = (String[]) obs[1];
            // Each name is wrapped in 《》 and the names are joined with no separator, so A and B
            // give 《A》《B》. An empty array gives an empty text.
            for (int i = 0; i < bookArray.length; i++)
            {
                sb.append("《");
                sb.append(bookArray[i]);
                sb.append("》");
            }
            bookTitlesView.setText(sb.toString());
        }
    }

    @Override
    public boolean onItemClick(View v)
    {
        // Adds nothing beyond the base class handling.
        return super.onItemClick(v);
    }

    @Override
    public void applyTheme()
    {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0, 0}));
        coverLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.welfare_bg, new int[]{0}));
        // priceView gets ThemeColor[0] for both arguments, where the other views here pass a
        // ThemeTint entry second.
        priceView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeColor[0]);
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        countView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        // The bundled book names use ThemeColor[10] with ThemeTint[10].
        bookTitlesView.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
        super.applyTheme();
    }
}
