/*
 * Renders a compact reply row under a comment. bindData writes "nickname: content", or the reply
 * form naming the target, into one text view and marks the names as emphasis ranges. It then sets
 * the padding and the bottom cap from the item's use type and iType. findViews themes the three
 * bubble pieces and the tappable second child. prepare must run first, to find those views and
 * attach the click listener that passes taps to the base class.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import common.base.util.strings.StringUtils;
import com.person.reader.R;

public class BookBarCommentStyle_2_Fragment extends BookBarCommentStyleBaseFragment
{
    private AlignedTextView contentView;
    private ImageView headImage;
    private ImageView bottomImage;

    public BookBarCommentStyle_2_Fragment(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookBarCommentStyle_2_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BookBarCommentStyle_2_Fragment(Context context) {
        super(context);
    }

    private void onReplyClick() {
        handleClick(BookBarCommentStyle_2_Fragment.this);
    }

    OnClickListener itemClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onReplyClick();
        }
    };
    @Override
    public void findViews() {
        contentView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_middle, new int[]{0}));
        headImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_up, new int[]{0}));
        bottomImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_down, new int[]{0}));
        // The list selector goes on child 1, the same child that gets the click listener in
        // prepare.
        getChildAt(1).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
        contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        contentView.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        super.findViews();
    }

    @Override
    public void bindData(Object data_, int pos) {
        super.bindData(data_, pos);
        // Items of any other type go only to the base bindData, so this row's text and padding
        // stay as they were.
        if (data_ instanceof BookShareMeta.MBookBarCommentSmallItem) {
            BookShareMeta.MBookBarCommentSmallItem data = (BookShareMeta.MBookBarCommentSmallItem) data_;
            // Use type 0 adds minHeight to the left padding. iType 1 shows the bottom cap and adds
            // paddingMedium below; for example, use type 1 with iType 1 gives padding
            // (paddingLarge, 0, paddingLarge, paddingMedium).
            if (data.iUseType == 0) {
                setPadding(paddingLarge + minHeight, 0, paddingLarge, 0);
                if (data.iType == 1) {
                    bottomImage.setVisibility(View.VISIBLE);
                    setPadding(paddingLarge + minHeight, 0, paddingLarge, paddingMedium);
                } else {
                    bottomImage.setVisibility(View.GONE);
                }
            } else {
                setPadding(paddingLarge, 0, paddingLarge, 0);
                if (data.iType == 1) {
                    bottomImage.setVisibility(View.VISIBLE);
                    setPadding(paddingLarge, 0, paddingLarge, paddingMedium);
                } else {
                    bottomImage.setVisibility(View.GONE);
                }
            }
            // Emphasis ranges are character offsets into the combined text. For example, "Ann"
            // replying to "Bo" gives "Ann 回复 Bo: ..."; the first range is 0–3, start becomes 3 + 4
            // = 7, and the second range is 7–9.
            if (StringUtils.isEmpty(data.iAtNickName)) {
                String content = data.iNickName + ": ";
                contentView.setText(content + data.iContent);
                contentView.addEmphasisRange(0, data.iNickName.length());
            } else {
                String content = data.iNickName + " 回复 " + data.iAtNickName + ": ";
                contentView.setText(content + data.iContent);
                int start = data.iNickName.length();
                contentView.addEmphasisRange(0, start);
                start += 4;
                contentView.addEmphasisRange(start, start + data.iAtNickName.length());
            }
        }
    }

    @Override
    public boolean handleClick(View v) {
        return super.handleClick(v);
    }

    @Override
    public void prepare() {
        contentView = (AlignedTextView) findViewById(R.id.content_alntv);
        headImage = (ImageView) findViewById(R.id.head_imv);
        bottomImage = (ImageView) findViewById(R.id.bottom_imv);
        // The second child is the tap target; its taps go through onReplyClick to the base
        // handleClick.
        getChildAt(1).setOnClickListener(itemClickListener);
        contentView.setSupportEmoji(true);
        contentView.setLineSpacing(DisplayUtils.dip2px(4.0f));
        super.prepare();
    }

    /**
     * The default padding matches the use type 0 case in bindData.
     */
    @Override
    protected void applyPadding() {
        setPadding(paddingLarge + minHeight, 0, paddingLarge, 0);
    }
}
