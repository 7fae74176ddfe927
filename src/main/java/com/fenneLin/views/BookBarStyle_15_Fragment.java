/*
 * Renders a row with a name, a comment count, a title, body text from iContent and a book name in
 * 《》 brackets. initViews finds the five child views and switches off style color and night
 * background on the book name view. applyStyle gives that label its own shape background from
 * ThemeManager.getLabelColor() and theme colors for every text. bind must follow initViews and
 * sets every text from the item.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_15_Fragment extends BookBarStyleBaseFragment {

    AutoNightTextView shubaName;

    AutoNightTextView discussCount;
    
    AlignedTextView content;
    
    AutoNightTextView title;
    
    AutoNightTextView bookName;

    public BookBarStyle_15_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_15_Fragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BookBarStyle_15_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        content = (AlignedTextView)findViewById(R.id.content_atntv);
        shubaName = (AutoNightTextView)findViewById(R.id.shuba_name_atntv);
        discussCount = (AutoNightTextView)findViewById(R.id.discus_count_atntv);;
        title = (AutoNightTextView)findViewById(R.id.title_atntv);
        bookName = (AutoNightTextView) findViewById(R.id.book_name_atntv);
        bookName.setStyleColorEnable(false);
        bookName.setNightBackgroundEnabled(false);
        content.setPrgIndSpaceSkip(true);
        content.setSupportEmoji(true);
        content.setPrgExtSpacing(0);
        super.initViews();
    }

    @Override
    public void bind(Object obj, int position) {
        super.bind(obj, position);
        BookShareMeta.MbookBarStyle_2Item i = (BookShareMeta.MbookBarStyle_2Item)obj;
        // 0 selects iForumName, 1 selects iCreaterName; other values leave the text as it is.
        if (i.iCreaterType == 0) {
            shubaName.setText(i.iForumName);
        } else if (i.iCreaterType == 1) {
            shubaName.setText(i.iCreaterName);
        }
        discussCount.setText(i.iCommentCount + "评论");
        title.setText(i.iTitle);
        content.setText(i.iContent);
        // A non-empty iBookName such as "X" shows as "《X》"; an empty one shows a fixed bracketed
        // placeholder text instead.
        if (!StringUtils.isEmpty(i.iBookName)) {
            bookName.setText(String.format("《%s》", i.iBookName));
        } else {
            bookName.setText(String.format("《忘了写书名》", i.iBookName));
        }
    }
    
    @Override
    public boolean dispatchClick(View v) {
        return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
        // Body text uses theme index 3, while the title below uses index 2.
        content.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        // A new shape drawable is built on each call, using the label color current at that
        // moment.
        bookName.setBackgroundDrawable(ThemeManager.createShapeDrawable(0, new Object[]{Integer.valueOf(ThemeManager.getLabelColor())}));
        bookName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        title.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        shubaName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        discussCount.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        super.applyStyle();
    }

}
