/*
 * Renders one small comment row under a book-bar topic. prepare looks up the text view and the
 * bottom image, and routes taps on the first child to the base click handling. findViews then
 * applies themed backgrounds and colours. bindData sets padding and the bottom image per item,
 * then builds the text from the nickname, an optional reply target and the content, marking the
 * names for the emphasis colour.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarCommentStyle_4_Fragment extends BookBarCommentStyleBaseFragment {
    private ImageView bottomImageView;
    private AlignedTextView contentTextView;

    /**
     * Taps on the row's first child are wired up in prepare and forwarded to handleClick, with the
     * whole row as the view.
     */
    OnClickListener clickListener2 = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onContentClick();
        }
    };

    public BookBarCommentStyle_4_Fragment(Context context) {
        super(context);
    }

    public BookBarCommentStyle_4_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarCommentStyle_4_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onContentClick() {
        handleClick(this);
    }

    @Override
    public void findViews() {
        // This uses views assigned in prepare, so prepare must run before this, or these calls hit
        // null fields.
        contentTextView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_middle, 0));
        bottomImageView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_down, 0));
        ((View) this.getChildAt(0)).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, 0));
        contentTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        contentTextView.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        super.findViews();
    }

    @Override
    public void bindData(Object obj, int position) {
        super.bindData(obj, position);
        // Any other object type gets only super.bindData, so padding, bottom image and text keep
        // whatever the recycled row showed before.
        if (obj instanceof BookShareMeta.MBookBarCommentSmallItem) {
            BookShareMeta.MBookBarCommentSmallItem item = (BookShareMeta.MBookBarCommentSmallItem) obj;
            // iUseType 0 indents the left edge by an extra minHeight and iUseType 1 does not.
            // Within each, iType 2 gets no bottom padding and hides the bottom image, and iType 3
            // gets paddingMedium below and shows it. Other iType or iUseType values change
            // neither.
            if (item.iUseType == 0) {
                if (item.iType == 2) {
                    this.setPadding(paddingLarge + this.minHeight, 0, paddingLarge,
                            0);
                    bottomImageView.setVisibility(View.GONE);
                } else if (item.iType == 3) {
                    this.setPadding(paddingLarge + this.minHeight,
                            0, paddingLarge, paddingMedium);
                    bottomImageView.setVisibility(View.VISIBLE);
                }
            } else if (item.iUseType == 1) {
                if (item.iType == 2) {
                    this.setPadding(paddingLarge, 0, paddingLarge, 0);
                    bottomImageView.setVisibility(View.GONE);
                } else if (item.iType == 3) {
                    this.setPadding(paddingLarge, 0, paddingLarge, paddingMedium);
                    bottomImageView.setVisibility(View.VISIBLE);
                }
            }
            // Without a reply target the text is "nick: content", and only the nickname is
            // emphasised; for the nickname Ann that is range 0 to 3.
            if (StringUtils.isEmpty(item.iAtNickName)) {
                String preContent = item.iNickName + ": ";
                contentTextView.setText(preContent + item.iContent);
                contentTextView.addEmphasisRange(0, item.iNickName.length());
            } else {
                String preContent = item.iNickName + " 回复 " + item.iAtNickName + ": ";
                contentTextView.setText(preContent + item.iContent);
                int start = item.iNickName.length();
                // The separator between the names is four characters (a space, two characters and
                // a space), so the reply target starts four past the end of the nickname. For Ann
                // replying to Bob the emphasised ranges are 0 to 3 and 7 to 10.
                int end = start + 4;
                contentTextView.addEmphasisRange(0, start);
                contentTextView.addEmphasisRange(end, end + item.iAtNickName.length());
            }
        }
    }

    @Override
    protected void applyPadding() {
        // The default padding matches the iUseType 0, iType 2 case of bindData.
        this.setPadding(paddingLarge + this.minHeight, 0, paddingLarge,
                0);
    }

    @Override
    public boolean handleClick(View v) {
        return super.handleClick(v);
    }

    @Override
    public void prepare() {
        // The child views must be found before super.prepare runs, because findViews depends on
        // these fields being set.
        contentTextView = findViewById(R.id.content_alntv);
        bottomImageView = findViewById(R.id.bottom_imv);
        contentTextView.setSupportEmoji(true);
        contentTextView.setLineSpacing(DisplayUtils.dip2px(4.0F));
        this.getChildAt(0).setOnClickListener(clickListener2);
        super.prepare();
    }
}
