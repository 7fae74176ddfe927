/*
 * Fills one book-share list row from a MbookBarStyle_3Item, setting its title, poster nickname,
 * share expiry time, poster portrait and cover tag, and restyles those views from the current
 * ThemeManager colours. initViews must run before bind or applyStyle, because both use the view
 * fields it looks up. In search mode the title is highlighted over the item's start and end
 * indexes, and otherwise it is set as plain text.
 */
package com.fenneLin.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_33_Fragment extends BookBarStyleBaseFragment {
    AutoNightTextView titleView;
    AutoNightTextView nicknameView;
    AutoNightTextView timeView;
    CircleImageView portraitView;
    AutoNightImageView coverView;
    AutoNightTextView formatView;

    public BookBarStyle_33_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_33_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_33_Fragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        titleView = (AutoNightTextView) findViewById(R.id.book_title_atntv);
        nicknameView = (AutoNightTextView) findViewById(R.id.state_alntv);
        timeView = (AutoNightTextView) findViewById(R.id.state_alntv_time);
        portraitView = (CircleImageView) findViewById(R.id.portrait_cirimv);
        // The portrait starts out showing the themed small placeholder, and bind later replaces it
        // with a loaded image or with the plain resource.
        portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.portrait_small_bg, new int[]{0}));
        coverView = (AutoNightImageView) findViewById(R.id.cover_atnImv);
        formatView = (AutoNightTextView) findViewById(R.id.state_formatTv);
    }

    @Override
    public void bind(Object item, int pos) {
        super.bind(item, pos);
        BookShareMeta.MbookBarStyle_3Item newsItem = (BookShareMeta.MbookBarStyle_3Item) item;
        // The highlight applies only when the item is in search mode and has a non-empty title.
        // For example, the title "Java Basics" with start 0 and end 4 colours "Java" using theme
        // colour slot 4. SPAN_EXCLUSIVE_INCLUSIVE means text inserted right at the span's end
        // would also take the colour.
        if (newsItem.iSearchMode && StringUtils.isNotEmpty(newsItem.iBookInfo.iTopicTitle)) {
            SpannableString sp = new SpannableString(newsItem.iBookInfo.iTopicTitle);
            sp.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue),
                    newsItem.iStartIndex, newsItem.iEndIndex,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(sp);
        } else {
            titleView.setText(newsItem.iBookInfo.iTopicTitle);
        }
        // The format label is hidden on every bind in this style, even though its text is still
        // set at the end of bind.
        formatView.setVisibility(GONE);
        // The cover URL is only stored as a tag here, and this method starts no load for the cover
        // view.
        coverView.setTag(R.id.tag_first, newsItem.iBookInfo.iCover);
        // A countdown string is shown only for a positive end time. A zero or negative value shows
        // a fixed label instead.
        if (newsItem.iBookInfo.iShareEndTime > 0) {
            String timeStr = DisplayUtils.formatRemainingTime(newsItem.iBookInfo.iShareEndTime);
            timeView.setText(timeStr);
        } else {
            timeView.setText("长期有效");
        }
        if (StringUtils.isNotEmpty(newsItem.iBookInfo.iPosterNickName)) {
            nicknameView.setText(newsItem.iBookInfo.iPosterNickName);
        } else {
            // Setting the text to empty explicitly keeps a row bound earlier from showing its
            // previous nickname.
            nicknameView.setText("");
        }
        // With a portrait URL, the URL and the first-run flag are stored as tags before the loader
        // is asked to load into the view. Without one, the bundled placeholder replaces any image
        // left from an earlier bind.
        if (StringUtils.isNotEmpty(newsItem.iBookInfo.iPosterPortrait)) {
            portraitView.setTag(R.id.tag_first, newsItem.iBookInfo.iPosterPortrait);
            portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
            ImageLoader2.getInstance().loadImage(portraitView, false);
        } else {
            portraitView.setImageResource(R.drawable.portrait_small_bg);
        }
        formatView.setText(newsItem.iBookInfo.iFormat.toUpperCase());
    }

    @Override
    public boolean dispatchClick(View view) {
        return super.dispatchClick(view);
    }

    @Override
    public void applyStyle() {
        coverView.refresh();
        portraitView.invalidate();
        // Theme slots used: title and format take slot 2, nickname takes slot 3, and time takes
        // slot 4, which is the same colour as the search highlight.
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        nicknameView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        timeView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
        formatView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        // The base styling runs last, after this row's own views have been restyled.
        super.applyStyle();
    }
}
