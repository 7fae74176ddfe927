/*
 * Renders a "hot" post card from a MbookBarStyle_3Item: a square cover loaded from the first
 * picture URL, a title, a content excerpt and a heat badge. The constructors fix the cover size at
 * 100dp. initViews configures the aligned text views, bind fills the card for each item, and
 * applyStyle sets the theme colours and resets the cover to its placeholder. applyDefaultPadding
 * replaces the base padding with 13dp horizontal and 15dp vertical.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.HashMap;

public class BookBarStyle_7_Fragment extends BookBarStyleBaseFragment {

    AlignedTextView titleView, contentView;
    AutoNightImageView coverView;
    AutoNightTextView hotRankView;

    /**
     * Side length of the cover in pixels, passed to the image loader as both width and height.
     */
    int coverSize;

    public BookBarStyle_7_Fragment(Context context) {
        super(context);

        coverSize = DisplayUtils.dip2px(100.0F);
    }

    public BookBarStyle_7_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);

        coverSize = DisplayUtils.dip2px(100.0F);
    }

    public BookBarStyle_7_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        coverSize = DisplayUtils.dip2px(100.0F);
    }

    @Override
    public void initViews() {
        titleView = (AlignedTextView) findViewById(R.id.title_altv);
        contentView = (AlignedTextView) findViewById(R.id.content_altv);
        coverView = (AutoNightImageView) findViewById(R.id.cover_atnimv);
        hotRankView = (AutoNightTextView) findViewById(R.id.hot_rank);

        // Lets the cover follow the night theme handled by AutoNightImageView.
        coverView.setAutoNightEnabled(true);

        titleView.setSupportEmoji(true);
        contentView.setSupportEmoji(true);
        contentView.setPrgExtSpacing(0);
        contentView.setPrgIndSpaceSkip(true);
        super.initViews();
    }

    @Override
    public void bind(Object item, int position) {
        super.bind(item, position);
        // Throws ClassCastException for any item that is not a MbookBarStyle_3Item.
        BookShareMeta.MbookBarStyle_3Item bookMeta = (BookShareMeta.MbookBarStyle_3Item) item;

        setAlpha(bookMeta.iPosition);

        // iOtherPics must hold a String array or this cast throws.
        String[] coverPics = (String[])bookMeta.iOtherPics;
        // Only the first picture is used, and only when it is non-empty; a null array, an empty
        // array or an empty first URL gets the placeholder instead.
        if (null != coverPics && coverPics.length > 0 && coverPics[0].length() > 0) {
            coverView.setTag(R.id.tag_first, coverPics[0]);
            // MyApplication.isFirstRun travels with the URL on a second tag so the loader receives
            // it together with the view.
            coverView.setTag(R.id.tag_second, MyApplication.isFirstRun);
            HashMap<String, Object> param = new HashMap<>();
            param.put("width", coverSize);
            param.put("height", coverSize);
            coverView.setTag(R.id.tag_ten, param);
            ImageLoader2.getInstance().loadImage(coverView, false);
        } else {
            coverView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_hot_def, new int[]{0}));
        }

        titleView.setText(bookMeta.iTitle);
        contentView.setText(bookMeta.iContent);

        // The badge background takes the item's own iTypeStrColor through withAlpha with 50.
        hotRankView.setBackgroundColor(DisplayUtils.withAlpha(bookMeta.iTypeStrColor, 50));
        // Caps the displayed heat: 12345 or exactly 10000 shows "9999+", 9999 shows "9999", and 0
        // or a negative value hides the badge completely.
        if (bookMeta.iHotRank > 0) {
            if (bookMeta.iHotRank >= 10000) {
                hotRankView.setText(String.format("热度:  %d+", 9999));
            } else {
                hotRankView.setText(String.format("热度:  %d", bookMeta.iHotRank));
            }
            hotRankView.setVisibility(VISIBLE);
        } else {
            hotRankView.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchClick(View v) {
        return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));

        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);

        hotRankView.setThemeColors(Color.WHITE, Color.RED);

        // A restyle replaces any loaded cover with the placeholder until the next bind loads it
        // again.
        coverView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_hot_def, new int[]{0}));
        super.applyStyle();
    }

    @Override
    protected void applyDefaultPadding() {
        int paddingHorizontal = DisplayUtils.dip2px(13.0F);
        int paddingVertical = DisplayUtils.dip2px(15.0F);

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }
}
