/*
 * Binds one book item of a store list into a row of cover, title, status, author, intro and a
 * dynamic text, and themes it. initViews looks up the child views once, bindData fills them from a
 * BookMeta.MBookStoreStyle for each position, applyTheme recolours them, and onItemClick turns
 * taps on the dynamic text into a category page launch. bindData and onItemClick both cast to
 * MBookStoreStyle, so any other item type throws ClassCastException.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_Fragment_NormalBook extends BookStoreStyleBaseFragment {


    private AutoNightImageView thumb;
    private AutoNightTextView title;
    private AutoNightTextView status;
    private AutoNightTextView author;
    private AlignedTextView desc;
    private AutoNightTextView dynamic;

    public BookStoreStyle_Fragment_NormalBook(Context c) {
        super(c);
    }

    public BookStoreStyle_Fragment_NormalBook(Context c,
                AttributeSet attrs) {
        super(c, attrs);
    }

    public BookStoreStyle_Fragment_NormalBook(Context c,
                AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    @Override
    public void initViews() {
        thumb = (AutoNightImageView) findViewById(R.id.thumb_iv);
        // The default cover stays in place until bindData asks the image loader for the real one.
        thumb.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb
            , new int[]{1}));
        title = (AutoNightTextView) findViewById(R.id.title_tv);
        status = (AutoNightTextView) findViewById(R.id.status_tv);
        author = (AutoNightTextView) findViewById(R.id.author_tv);
        desc = (AlignedTextView) findViewById(R.id.desc_tv);
        dynamic = (AutoNightTextView) findViewById(R.id.dynamic_tv);
        // Only the dynamic text gets a click listener here, and that listener is this view itself.
        dynamic.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void bindData(Object itemObj, int pos) {
        super.bindData(itemObj, pos);

        BookMeta.MBookStoreStyle Style = (BookMeta.MBookStoreStyle) itemObj;
        // bindPosition receives the item's positionType along with the index.
        bindPosition(pos, Style.positionType);

        // Falls back to bookName when title is null or has no text.
        if (StringUtils.hasText(Style.title)) {
            this.title.setText(Style.title);
        } else {
            this.title.setText(Style.bookName);
        }
        status.setText(Style.status);
        author.setText(Style.author);
        desc.setText(Style.intro);
        dynamic.setText(Style.dynamicField);

        // coverUrl wins over bigCoverUrl when it is non-empty. display() takes only the view, so the
        // URL must be put on the R.id.tag_first tag before it is called.
        if (Style.coverUrl !=null && Style.coverUrl.length() > 0){
            thumb.setTag(R.id.tag_first, Style.coverUrl);
        }else{
            thumb.setTag(R.id.tag_first, Style.bigCoverUrl);
        }
        ImageLoader2.getInstance().loadImage(thumb, false);
    }

    @Override
    public boolean onItemClick(View v) {
        // The category page opens only when the dynamic text was hit and the bound item has a
        // positive subjectId; a subjectId of 0 or less, or a tap on any other view, goes to the
        // base handler.
        if (v == dynamic
                && ((BookMeta.MBookStoreStyle) data).subjectId > 0L) {
            Intent intent = new Intent(getContext(),
                Cmcc_BsCategoryDetail.class);
            // The category page gets the subject id and uses the dynamic text as its name.
            intent.putExtra("key_category_subject_id",
                ((BookMeta.MBookStoreStyle) data).subjectId);
            intent.putExtra("key_category_name",
                ((BookMeta.MBookStoreStyle) data).dynamicField);
            ActivityNavigator.getInstance().startActivity(intent);
            // Returning true marks the tap as handled, so the base handler is skipped.
            return true;
        }
        return super.onItemClick(v);
    }

    @Override
    public void applyTheme() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider
            , new int[]{0, 0}));
        title.setThemeColors(ThemeManager.getInstance().ThemeColor[2],
            ThemeManager.getInstance().ThemeTint[2]);
        status.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
            ThemeManager.getInstance().ThemeTint[3]);
        author.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
            ThemeManager.getInstance().ThemeTint[3]);
        desc.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
            ThemeManager.getInstance().ThemeTint[3]);
        dynamic.setThemeColors(ThemeManager.getInstance().ThemeColor[10],
            ThemeManager.getInstance().ThemeTint[10]);

        // Builds a thin vertical bar shown to the right of the status text. It is 1dp wide and 2dp
        // shorter than that text's size: 14px text at density 1 gives a 1 by 12 px bar. It is
        // filled with theme colour 3 passed through withAlpha with 80.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue
                ,80));
        divider.setSize(DisplayUtils.dip2px(1.0F), (int) status.getTextSize() - DisplayUtils.dip2px(2.0F));
        status.setCompoundDrawablesWithIntrinsicBounds(null, null, divider, null);

        super.applyTheme();
    }
}
