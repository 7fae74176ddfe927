/*
 * Renders one book-bar post row from a MbookBarStyle_3Item, with a title that can carry a search
 * highlight, the poster's avatar and name, reply and visit counts, a top or digest badge, attached
 * pictures and an attached-book panel. initViews looks up the child views and stores them in
 * fields, and both bind and applyStyle dereference those fields, so initViews has to run first.
 * bind fills the data and applyStyle sets the day and night colour pairs from ThemeManager; each
 * hands off to the base class, bind at the start and the other two at the end. A private helper,
 * setBookData, holds the logic that fills a share-book card (action icon, author or size line,
 * expiry text, cover) from an MBookBarShareItem.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_3_Fragment extends BookBarStyleCommonBaseFragment {
    BookBarAttachPics coversContainer;
    CircleImageView portrait;
    AutoNightTextView userName;
    AutoNightTextView deviceModel;
    AutoNightImageView typeIcon;
    AutoNightTextView title;
    AutoNightImageView topIcon;
    AutoNightTextView createTime;
    AutoNightTextView commentCount;
    AutoNightTextView visitCount;
    AlignedTextView content;
    LinearLayout bookContainer;
    AutoNightImageView levelIcon;
    AutoNightImageView cover;
    AutoNightImageView reUploadIcon;
    AutoNightTextView bookTitle;
    AutoNightTextView author;
    AutoNightTextView size;
    AlignedTextView stateText;
    /**
     * Container that holds reUploadIcon; setBookData only ever makes it unclickable, when the icon
     * is hidden or the share has expired.
     */
    View reUploadLayout;
    BookBarAttachBook attachBook;
    ImageView voteIcon;

    public BookBarStyle_3_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_3_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_3_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Casts item straight to MBookBarShareItem, so any other type throws ClassCastException. Steps
     * run in this order: action icon, author and size line, expiry text, then cover.
     */
    private void setBookData(Object item) {
        BookShareMeta.MBookBarShareItem ebook = (BookShareMeta.MBookBarShareItem) item;
        // Icon choice for iType 1: a store book (iBookStore not 0) gets the read icon, otherwise a
        // non-empty iCloudLink gets the download icon. Any other iType hides the icon but keeps
        // its space (INVISIBLE). For example, iBookStore 0, a non-empty link and iType 1 give the
        // visible download icon.
        if (ebook.iBookStore != 0 && ebook.iType == 1) {
            reUploadIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read));
            reUploadIcon.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmpty(ebook.iCloudLink) && ebook.iType == 1) {
            reUploadIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_download));
            reUploadIcon.setVisibility(View.VISIBLE);
        } else {
            reUploadIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_download));
            reUploadIcon.setVisibility(View.INVISIBLE);
            reUploadLayout.setClickable(false);
        }
        bookTitle.setText(ebook.iBookName);
        author.setVisibility(View.VISIBLE);
        size.setVisibility(View.VISIBLE);
        // The thin separator drawn left of the size text is built only when both author and size
        // are present. Otherwise the drawable and its padding are cleared and size is hidden.
        if (!StringUtils.isEmpty(ebook.iAuthor) && ebook.iFileSize > 0) {
            GradientDrawable d = new GradientDrawable();
            if (Config.ReaderSec.iNightmode)
                d.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 100));
            else
                d.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
            // The separator is dip2px(1) wide and as tall as the size text's pixel size minus
            // dip2px(2), so it stays slightly shorter than a line of text.
            d.setSize(DisplayUtils.dip2px(1), (int) (size.getTextSize() - DisplayUtils.dip2px(2)));
            size.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            size.setCompoundDrawablePadding(DisplayUtils.dip2px(12));
        } else {
            size.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            size.setCompoundDrawablePadding(DisplayUtils.dip2px(0));
            size.setVisibility(View.GONE);
        }
        // Four cases, one for each combination of empty or non-empty author and size above or at
        // most 0; the last one fills author and leaves size visible.
        if (StringUtils.isEmpty(ebook.iAuthor) && ebook.iFileSize <= 0) {
            author.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
        } else if (!StringUtils.isEmpty(ebook.iAuthor) && ebook.iFileSize <= 0) {
            author.setText("作者: " + ebook.iAuthor);
            author.setVisibility(View.VISIBLE);
            size.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(ebook.iAuthor) && ebook.iFileSize > 0) {
            // Sizes above 1 MiB are shown in M, all others in k. 3,145,728 gives 3145728/1024 =
            // 3072, then /1024 = "3.0 M". Exactly 1,048,576 is not above the limit, so it shows
            // "1024.0 k".
            if (ebook.iFileSize > 1024 * 1024)
                author.setText(String.format("大小: %.1f M", ebook.iFileSize / 1024 / 1024f));
            else
                author.setText(String.format("大小: %.1f k", ebook.iFileSize / 1024f));
            author.setVisibility(View.VISIBLE);
            size.setVisibility(View.GONE);
        } else if (!StringUtils.isEmpty(ebook.iAuthor) && ebook.iFileSize > 0) {
            author.setText("作者: " + ebook.iAuthor);
            if (ebook.iFileSize > 1024 * 1024)
                author.setText(String.format("大小: %.1f M", ebook.iFileSize / 1024 / 1024f));
            else
                author.setText(String.format("大小: %.1f k", ebook.iFileSize / 1024f));
            author.setVisibility(View.VISIBLE);
            size.setVisibility(View.VISIBLE);
        }
        // The default state colour is set before the expiry check, so the expired colour applied
        // below lasts only for the item that has expired.
        stateText.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
        // A positive iShareEndTime marks a share with a deadline. Zero or a negative value shows
        // the fixed no-expiry label instead.
        if (ebook.iShareEndTime > 0) {
            String timeText = DisplayUtils.formatRemainingTime(ebook.iShareEndTime);
            stateText.setText(timeText);
            // Expiry is detected by matching the formatted text. If formatRemainingTime changes this
            // wording, the expired colour and the hidden, unclickable icon stop applying.
            if (timeText.equals("已过期")) {
                stateText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
                reUploadIcon.setVisibility(View.INVISIBLE);
                reUploadLayout.setClickable(false);
            }
        } else {
            stateText.setText("长期有效");
        }
        // With a cover URL, the URL and MyApplication.isFirstRun are placed on the view as tags
        // and ImageLoader2 is handed the view. Without one, a default cover is chosen from the
        // file format's type index.
        if (ebook.iCover != null && ebook.iCover.length() > 0) {
            cover.setAutoNightEnabled(true);
            cover.setTag(R.id.tag_first, ebook.iCover);
            cover.setTag(R.id.tag_second, MyApplication.isFirstRun);
            ImageLoader2.getInstance().loadImage(cover, false);
        } else {
            int pos = FileUtils.getFormatType(ebook.iFormat);
            cover.setAutoNightEnabled(true);
            cover.setImageDrawable(ThemeManager.getDefaultCover(pos, 4));
        }
    }

    @Override
    public void initViews() {
        coversContainer = (BookBarAttachPics) findViewById(R.id.covers_ll);
        portrait = (CircleImageView) findViewById(R.id.portrait_cirimv);
        userName = (AutoNightTextView) findViewById(R.id.user_altv);
        deviceModel = (AutoNightTextView) findViewById(R.id.device_model_altv);
        typeIcon = (AutoNightImageView) findViewById(R.id.type_iv);
        title = (AutoNightTextView) findViewById(R.id.title_atntv);
        topIcon = (AutoNightImageView) findViewById(R.id.top_imv);
        topIcon.setVisibility(View.VISIBLE);
        createTime = (AutoNightTextView) findViewById(R.id.name_atntv);
        commentCount = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
        visitCount = (AutoNightTextView) findViewById(R.id.vote_count_atntv);
        bookContainer = (LinearLayout) findViewById(R.id.book_container_ll);
        content = (AlignedTextView) findViewById(R.id.content_atntv);
        levelIcon = (AutoNightImageView) findViewById(R.id.level_atntv);
        bookTitle = (AutoNightTextView) findViewById(R.id.book_title_atntv);
        author = (AutoNightTextView) findViewById(R.id.author_atntv);
        size = (AutoNightTextView) findViewById(R.id.size_atntv);
        reUploadIcon = (AutoNightImageView) findViewById(R.id.re_upload_atnimv);
        cover = (AutoNightImageView) findViewById(R.id.cover_atnImv);
        stateText = (AlignedTextView) findViewById(R.id.state_alntv);
        reUploadLayout = findViewById(R.id.re_upload_ll);
        voteIcon = (ImageView) findViewById(R.id.vote_count_atnimv);
        attachBook = (BookBarAttachBook) findViewById(R.id.attach_book_container);
        // The AlignedTextView options are set once at lookup, not on every bind.
        content.setPrgIndSpaceSkip(true);
        content.setSupportEmoji(true);
        content.setPrgExtSpacing(0);
        super.initViews();
    }

    @Override
    public void bind(Object obj, int extraIndex) {
        super.bind(obj, extraIndex);
        // Any exception, such as a wrong item type, is caught here. The
        // row then keeps whatever was bound before the failure.
        try {
            BookShareMeta.MbookBarStyle_3Item post = (BookShareMeta.MbookBarStyle_3Item) obj;
            // Without extra pictures, the parent of coversContainer is hidden rather than the
            // container alone, which removes the whole pictures area.
            if (post.iOtherPics != null) {
                coversContainer.bindData(post, extraIndex);
            } else {
                ((View) coversContainer.getParent()).setVisibility(View.GONE);
            }
            // An empty or null head-image URL falls back to the bundled small portrait.
            if (post.iHeadImg != null && post.iHeadImg.length() > 0) {
                portrait.setTag(R.id.tag_first, post.iHeadImg);
                ImageLoader2.getInstance().loadImage(portrait, false);
            } else {
                portrait.setImageResource(R.drawable.portrait_small_bg);
            }
            deviceModel.setText(post.iDeviceModel);
            // Indices out of the title drop the highlight only.
            if (post.iSearchMode && StringUtils.isNotEmpty(post.iTitle)) {
                // The highlight uses ThemeColor[4] from iStartIndex to iEndIndex. For the title
                // "Java入门" with indices 0 and 4, "Java" is coloured. SPAN_EXCLUSIVE_INCLUSIVE also
                // colours text inserted right at the end of the range.
                SpannableString span = new SpannableString(post.iTitle);
                try {
                    span.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue), post.iStartIndex, post.iEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                }
                title.setText(span);
            } else
                title.setText(post.iTitle);
            // For store values 0 and 2 the content line is "(FORMAT/size)" plus the book name. For
            // example, iFormat "epub" at 1,572,864 bytes becomes "(EPUB/1.5 M)" followed by the
            // name. For other store values it is the name alone, or empty text when there is no
            // book or no name.
            if (post.iBookInfo != null && (post.iBookInfo.iBookStore == 0 || post.iBookInfo.iBookStore == 2)) {
                String fileSize;
                if (post.iBookInfo.iFileSize > 1024 * 1024)
                    fileSize = String.format("%.1f M", post.iBookInfo.iFileSize / 1024 / 1024f);
                else
                    fileSize = String.format("%.1f k", (float) post.iBookInfo.iFileSize / 1024f);
                if (post.iBookInfo.iBookName != null && post.iBookInfo.iBookName.length() > 0) {
                    content.setText("(" + post.iBookInfo.iFormat.toUpperCase() + "/" + fileSize + ")" + post.iBookInfo.iBookName);
                } else {
                    content.setText("(" + post.iBookInfo.iFormat.toUpperCase() + "/" + fileSize + ")");
                }
            } else if (post.iBookInfo != null && post.iBookInfo.iBookName != null && post.iBookInfo.iBookName.length() > 0) {
                content.setText(post.iBookInfo.iBookName);
            } else {
                content.setText("");
            }
            if (1 == post.iTopShow) {
                topIcon.setVisibility(VISIBLE);
            } else {
                topIcon.setVisibility(INVISIBLE);
            }
            levelIcon.setBackgroundDrawable(BookBarAdapter.levelDrawable(post.iLevel));
            // The top flag wins over the digest flag. When neither is 1, the badge turns
            // INVISIBLE, which keeps its space in the layout.
            if (1 == post.iTopShow) {
                topIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top));
                topIcon.setVisibility(VISIBLE);
            } else if (1 == post.iDigest) {
                topIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing));
                topIcon.setVisibility(VISIBLE);
            } else {
                topIcon.setVisibility(INVISIBLE);
            }
            commentCount.setText(post.iReplyCount + "");
            // A negative iVisitCount switches the counter to up-votes with the good icon. For
            // example, iVisitCount -1 and iUpCount 12 show "12".
            if (post.iVisitCount >= 0) {
                visitCount.setText(DisplayUtils.formatCount(post.iVisitCount));
                voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_visit));
            } else {
                visitCount.setText(post.iUpCount + "");
                voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
            }
            // Creator type 0 shows the forum name and 1 shows the creator's name. Any other value
            // leaves the text from the previous bind.
            if (post.iCreaterType == 0) {
                userName.setText(post.iForumName);
            } else if (post.iCreaterType == 1) {
                userName.setText(post.iCreaterName);
            }
            createTime.setText(DisplayUtils.formatTime(post.iCreateTime));
            // A post with book info shows the attached-book panel, bound at index 0. A post
            // without it hides the panel.
            if (post.iBookInfo != null) {
                attachBook.setVisibility(View.VISIBLE);
                attachBook.bindData(post.iBookInfo, 0);
                ((View) bookView.getParent()).setVisibility(View.GONE);
            } else {
                attachBook.setVisibility(View.GONE);
            }
        } catch (Exception e) {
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
        deviceModel.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        userName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        content.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        createTime.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        commentCount.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        visitCount.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        topIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag));

        // The attached-book panel is given a shape drawable filled with the current background
        // colour, so it follows theme changes.
        attachBook.setBackgroundDrawable(ThemeManager.createShapeDrawable(0, new Object[]{ThemeManager.getBackgroundColor()}));
        author.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        size.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        stateText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        bookTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        typeIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read));
        cover.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 0));
        voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
        super.applyStyle();
    }

    @Override
    protected void applyDefaultPadding() {
        int h = DisplayUtils.dip2px(0);
        int v = DisplayUtils.dip2px(0);
        setPadding(h, v, h, v);
    }
}
