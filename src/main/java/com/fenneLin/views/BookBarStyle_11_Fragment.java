/*
 * Fills one list row from a BookShareMeta.MbookBarStyle_2Item: a portrait, device model, title
 * with optional search highlight, a book summary line, a pinned or digest badge, reply and visit
 * or up counts, a name and a formatted creation time. initViews must run first, since it assigns
 * every child view field that bind and applyStyle dereference. bind runs its steps inside a try
 * block, so a bad cast or null field logs the row position and leaves the views after the failing
 * step untouched. applyStyle sets default badge and vote icon drawables that bind replaces per
 * item.
 */
package com.fenneLin.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_11_Fragment extends BookBarStyleCommonBaseFragment {

    BookBarAttachPics covers;

    CircleImageView portrait;

    AutoNightTextView userName;

    AutoNightTextView deviceModel;

    AutoNightTextView title;

    AutoNightImageView topImage;

    AutoNightTextView authorName;

    AutoNightTextView commentCount;

    AutoNightTextView voteCount;

    AlignedTextView content;
    
    AutoNightImageView level;
    
    View bookContainer;
    
    BookBarAttachBook attachBook;
    
    ImageView voteIcon;

    public BookBarStyle_11_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_11_Fragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BookBarStyle_11_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        covers = (BookBarAttachPics) findViewById(R.id.covers_ll);
        portrait = (CircleImageView) findViewById(R.id.portrait_cirimv);
        userName = (AutoNightTextView) findViewById(R.id.user_altv);
        deviceModel = (AutoNightTextView) findViewById(R.id.device_model_altv);
        title = (AutoNightTextView) findViewById(R.id.title_atntv);
        topImage = (AutoNightImageView) findViewById(R.id.top_imv);
        // The badge starts visible here; bind later gives it a pinned or digest drawable or makes
        // it INVISIBLE.
        topImage.setVisibility(VISIBLE);
        authorName = (AutoNightTextView) findViewById(R.id.name_atntv);
        commentCount = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
        voteCount = (AutoNightTextView) findViewById(R.id.vote_count_atntv);
        content = (AlignedTextView) findViewById(R.id.content_atntv);
        level = (AutoNightImageView) findViewById(R.id.level_atntv);
        bookContainer = findViewById(R.id.book_container_ll);
        attachBook = (BookBarAttachBook) findViewById(R.id.attach_book_container);
        voteIcon = (ImageView) findViewById(R.id.vote_count_atnimv);
        content.setPrgIndSpaceSkip(true);
        content.setSupportEmoji(true);
        content.setPrgExtSpacing(0);
        super.initViews();
    }

    @Override
    public void bind(Object obj, int position) {
        // super.bind runs before the try block, so an exception thrown by the base class is not
        // caught here.
        super.bind(obj, position);
        try {
            final BookShareMeta.MbookBarStyle_2Item i = (BookShareMeta.MbookBarStyle_2Item)obj;
            // When iOtherPics is null the covers view is not bound, and its parent container is
            // hidden with GONE, which also removes its space from the layout.
            if (null != i.iOtherPics) {
                covers.bindData(i, position);
            } else {
                ((View)covers.getParent()).setVisibility(View.GONE);
            }

            if (null != i.iHeadImg && i.iHeadImg.length() > 0) {
                // The image address is stored as a tag on the portrait under R.id.tag_first just
                // before the load call, which is passed only the view and a flag; a null or empty
                // address shows the bundled placeholder drawable instead.
                portrait.setTag(R.id.tag_first, i.iHeadImg);
                ImageLoader2.getInstance().loadImage(portrait, false);
            } else {
                portrait.setImageResource(R.drawable.portrait_small_bg);
            }
            deviceModel.setText(i.iDeviceModel);

            // In search results the matched part of the title is highlighted
            if (i.iSearchMode && StringUtils.isNotEmpty(i.iTitle)) {
                // iStartIndex..iEndIndex are clamped to iTitle. Typing just after the end extends
                // the span (EXCLUSIVE_INCLUSIVE).
                SpannableString sb = new SpannableString(i.iTitle);
                ForegroundColorSpan color = new ForegroundColorSpan(
                        ThemeManager.getInstance().ThemeColor[4].iValue);
                // Worked case: title "abcdef" (length 6), iStartIndex 4 and iEndIndex 10 give
                // start 4 and end 6, coloring "ef"; an iStartIndex of -2 becomes 0, and an end
                // below start is raised to start, giving an empty span instead of an
                // IndexOutOfBoundsException from setSpan.
                int start = Math.max(0, Math.min(i.iStartIndex, i.iTitle.length()));
                int end = Math.max(start, Math.min(i.iEndIndex, i.iTitle.length()));
                sb.setSpan(color, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                title.setText(sb);
            } else {
                title.setText(i.iTitle);
            }

            // Only book store values 0 and 2 get the "(FORMAT/size)" prefix; any other store
            // value, or a null iBookInfo, shows the bare book name or an empty string.
            if (null != i.iBookInfo && (i.iBookInfo.iBookStore == 0 || i.iBookInfo.iBookStore == 2)) {
                String size = "";
                String format = i.iBookInfo.iFormat == null ? "" : i.iBookInfo.iFormat.toUpperCase();
                // Sizes strictly above 1048576 are shown in M, the rest in k, both with one
                // decimal: 3145728 gives "3.0 M", exactly 1048576 stays in the k branch as "1024.0
                // k", and 512000 gives "500.0 k". A null iFormat yields e.g. "(/3.0 M)".
                // String.format uses the default locale, so the decimal separator can differ.
                if (i.iBookInfo.iFileSize > 1024 * 1024) {
                    size = String.format("%.1f M", i.iBookInfo.iFileSize/1024/1024.f);
                } else {
                    size = String.format("%.1f k", i.iBookInfo.iFileSize/1024.f);
                }
                if (i.iBookInfo.iBookName != null
                        && i.iBookInfo.iBookName.length() > 0) {
                    content.setText("(" + format + "/" + size + ")" + i.iBookInfo.iBookName);
                } else {
                    content.setText("(" + format + "/" + size + ")");
                }
            } else {
                if (i.iBookInfo != null && i.iBookInfo.iBookName != null
                        && i.iBookInfo.iBookName.length() > 0) {
                    content.setText(i.iBookInfo.iBookName);
                } else {
                    content.setText("");
                }
            }

            level.setBackgroundDrawable(BookBarAdapter.levelDrawable(i.iLevel));
            // iTopShow == 1 takes precedence over iDigest == 1; with neither, the badge is
            // INVISIBLE rather than GONE, so it keeps its place in the layout.
            if (1 == i.iTopShow) {
                topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top));
                topImage.setVisibility(VISIBLE);
            } else if (1 == i.iDigest) {
                topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing));
                topImage.setVisibility(VISIBLE);
            } else {
                topImage.setVisibility(INVISIBLE);
            }
            
            commentCount.setText("" + i.iReplyCount);
            // Zero or more visits takes the visit branch with the visit icon; only a negative
            // iVisitCount switches to the plain up count with the good icon.
            if (i.iVisitCount >= 0) {
                voteCount.setText(DisplayUtils.formatCount(i.iVisitCount));
                voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_visit));
            } else {
                voteCount.setText(""+i.iUpCount);
                voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
            }
            // iCreaterType 0 shows iForumName and 1 shows iCreaterName; any other value leaves
            // whatever text the view already holds.
            if (i.iCreaterType == 0) {
                userName.setText(i.iForumName);
            } else if (i.iCreaterType == 1) {
                userName.setText(i.iCreaterName);
            }
            authorName.setText(DisplayUtils.formatTime(i.iCreateTime));
        } catch (Exception e) {
            // Catching Exception keeps a malformed item from propagating to the caller; the log
            // carries the position to locate it.
            Log.e("BookBarStyle_11", "bind failed at position " + position, e);
        }
    }
    
    @Override
    public boolean dispatchClick(View v) {
        return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
        title.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        // The title uses theme index 2 and the other texts index 3; device model, time and counts
        // pass index 3 through withAlpha with 50.
        deviceModel.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        userName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        content.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        authorName.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        commentCount.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        voteCount.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,50));
        topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag));
        voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
        super.applyStyle();
    }

    @Override
    protected void applyDefaultPadding() {
        // dip2px(0) is 0, so this row has no padding on any side.
        int hSpace = DisplayUtils.dip2px(0);
        int vSpace = DisplayUtils.dip2px(0);
        setPadding(hSpace, vSpace, hSpace, vSpace);
    }
}
