/*
 * Renders the simplest reply row: a single text view holding "nickname: content", or the reply
 * form with both names emphasised, padded by use type. The first child is the tap target and
 * forwards taps to the base class's handleClick. prepare must run before findViews or bindData,
 * because both use the content view it looks up.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import common.base.util.strings.StringUtils;
import com.person.reader.R;

public class BookBarCommentStyle_3_Fragment extends BookBarCommentStyleBaseFragment
{
    private AlignedTextView contentView;

    public BookBarCommentStyle_3_Fragment(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookBarCommentStyle_3_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BookBarCommentStyle_3_Fragment(Context context) {
        super(context);
    }

    private void onReplyClick() {
        handleClick(BookBarCommentStyle_3_Fragment.this);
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
        contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        contentView.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        // The selector goes on child 0, the same child that receives clicks in prepare.
        getChildAt(0).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
        super.findViews();
    }

    @Override
    public void bindData(Object data_, int pos) {
        super.bindData(data_, pos);
        // Items that are not small comment items reach only the base bindData.
        if (data_ instanceof BookShareMeta.MBookBarCommentSmallItem) {
            BookShareMeta.MBookBarCommentSmallItem data = (BookShareMeta.MBookBarCommentSmallItem) data_;
            // Use type 0 indents the row further by minHeight on the left; this style has no
            // bottom cap.
            if (data.iUseType == 0) {
                setPadding(paddingLarge + minHeight, 0, paddingLarge, 0);
            } else {
                setPadding(paddingLarge, 0, paddingLarge, 0);
            }
            // Offsets follow the combined string, and start is the nickname length plus 4 for " 回复
            // ". For example, when "Li" replies to someone, the target range starts at 6.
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
        contentView.setSupportEmoji(true);
        contentView.setLineSpacing(DisplayUtils.dip2px(4.0f));
        getChildAt(0).setOnClickListener(itemClickListener);
        super.prepare();
    }

    /**
     * Matches the use type 0 padding in bindData.
     */
    @Override
    protected void applyPadding() {
        setPadding(paddingLarge + minHeight, 0, paddingLarge, 0);
    }
}
