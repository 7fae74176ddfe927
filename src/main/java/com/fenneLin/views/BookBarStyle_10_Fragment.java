/*
 * A single post row for the book bar. It shows attached covers, the author's portrait and name,
 * the device model, an optionally highlighted title, a pinned or featured flag, the creation time,
 * the reply count, and either the visit count or the like count. initViews finds the child views,
 * and applyStyle gives them theme colors before any bind. bind casts the data to
 * MbookBarStyle_2Item and fills every view inside a single try block whose catch does nothing. If
 * a step throws, the views after it keep their previous contents. Clicks on the row reach the base
 * navigation unchanged through dispatchClick.
 */
package com.fenneLin.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_2Item;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_10_Fragment extends BookBarStyleCommonBaseFragment {
    BookBarAttachPics coversView;
    CircleImageView portraitView;
    AutoNightTextView userNameView;
    AutoNightTextView deviceModelView;
    AutoNightTextView titleView;
    AutoNightImageView topFlagView;
    AutoNightTextView dateView;
    AutoNightTextView commentCountView;
    AutoNightTextView voteCountView;
    AutoNightImageView levelView;
    ImageView voteIconView;

    public BookBarStyle_10_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_10_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_10_Fragment(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        coversView = (BookBarAttachPics) findViewById(R.id.covers_ll);
        portraitView = (CircleImageView) findViewById(R.id.portrait_cirimv);
        userNameView = (AutoNightTextView) findViewById(R.id.user_altv);
        deviceModelView = (AutoNightTextView) findViewById(R.id.device_model_altv);
        titleView = (AutoNightTextView) findViewById(R.id.title_atntv);
        topFlagView = (AutoNightImageView) findViewById(R.id.top_imv);
        // The flag starts visible; bind then shows or hides it from iTopShow and iDigest.
        topFlagView.setVisibility(VISIBLE);
        dateView = (AutoNightTextView) findViewById(R.id.name_atntv);
        commentCountView = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
        voteCountView = (AutoNightTextView) findViewById(R.id.vote_count_atntv);
        levelView=(AutoNightImageView)findViewById(R.id.level_atntv);
        voteIconView = (ImageView) findViewById(R.id.vote_count_atnimv);
        super.initViews();
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        // Any exception in this block, including a ClassCastException from data of the wrong type,
        // is caught and ignored. Binding stops at that point.
        try {
            MbookBarStyle_2Item _item = (MbookBarStyle_2Item) data;
            // When there are no extra pictures, the covers view's parent container is hidden, not
            // the covers view itself.
            if (_item.iOtherPics != null) {
                coversView.bindData(_item, position);
            } else {
                ((View) coversView.getParent()).setVisibility(View.GONE);
            }
            // The portrait URL is stored under tag_first for ImageLoader2 to read. A null or empty
            // URL falls back to the small placeholder portrait.
            if (_item.iHeadImg != null && _item.iHeadImg.length() > 0) {
                portraitView.setTag(R.id.tag_first, _item.iHeadImg);
                ImageLoader2.getInstance().loadImage(portraitView, false);
            } else {
                portraitView.setImageResource(R.drawable.portrait_small_bg);
            }
            deviceModelView.setText(_item.iDeviceModel);
            // Only in search mode with a non-empty title is the range from iStartIndex to
            // iEndIndex tinted with theme color 4. For example, for the title "abcdef" with
            // indices 1 and 3, only "bc" is colored. EXCLUSIVE_INCLUSIVE means text inserted at
            // the end of the range would extend the tint.
            if (_item.iSearchMode && StringUtils.hasText(_item.iTitle)) {
                SpannableString info = new SpannableString(_item.iTitle);
                try {
                    info.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue), _item.iStartIndex, _item.iEndIndex,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    // Out-of-range indices: show the title without the highlight.
                }
                titleView.setText(info);
            } else {
                titleView.setText(_item.iTitle);
            }
            levelView.setBackgroundDrawable(BookBarAdapter.levelDrawable(_item.iLevel));
            // The pinned icon takes precedence: when iTopShow and iDigest are both 1, only the
            // pinned icon appears. When neither is 1, INVISIBLE keeps the flag's space in the
            // layout.
            if (1 == _item.iTopShow) {
                topFlagView.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top, new int[]{}));
                topFlagView.setVisibility(View.VISIBLE);
            } else if (1 == _item.iDigest) {
                topFlagView.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing, new int[]{}));
                topFlagView.setVisibility(View.VISIBLE);
            } else {
                topFlagView.setVisibility(View.INVISIBLE);
            }
            commentCountView.setText(_item.iReplyCount + "");
            // A visit count of 0 or more is shown through formatCount with the visit icon. A
            // negative value, such as -1, switches to the raw like count with the like icon.
            if (_item.iVisitCount >= 0) {
                voteCountView.setText(DisplayUtils.formatCount(_item.iVisitCount));
                voteIconView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_visit, new int[]{}));
            } else {
                voteCountView.setText(_item.iUpCount + "");
                voteIconView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good, new int[]{}));
            }

            // Creator type 0 shows the forum name and type 1 shows the creator's name. Any other
            // value leaves the text from the last bind.
            if (_item.iCreaterType == 0) {
                userNameView.setText(_item.iForumName);
            } else if (_item.iCreaterType == 1) {
                userNameView.setText(_item.iCreaterName);
            }
            dateView.setText(DisplayUtils.formatTime(_item.iCreateTime));

        } catch (Exception e) {

        }
    }

    @Override
    public boolean dispatchClick(View view) {
        return super.dispatchClick(view);
    }

    @Override
    public void applyStyle() {
        // The secondary labels use theme color and tint 3 passed through DisplayUtils.withAlpha
        // with 50. The title and user name use the unmodified theme colors.
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        deviceModelView.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        userNameView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        dateView.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        commentCountView.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        voteCountView.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50),DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        topFlagView.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[]{}));
        voteIconView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good, new int[]{}));
        super.applyStyle();
    }

    @Override
    protected void applyDefaultPadding() {
        // This replaces the base class's 13dp/12dp default with zero padding on all sides, so the
        // row's child layout controls all spacing.
        int pdd = DisplayUtils.dip2px(0);
        int pddY = DisplayUtils.dip2px(0);
        setPadding(pdd, pddY, pdd, pddY);
    }
}
