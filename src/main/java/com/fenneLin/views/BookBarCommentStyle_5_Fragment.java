/*
 * Renders one book-bar comment row that shows only the comment content as a single title line.
 * prepare finds the title and the bottom image and routes taps on the first child to handleClick.
 * findViews applies themed backgrounds and the title colour. bindData sets the padding and the
 * text for each item.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarCommentStyle_5_Fragment extends BookBarCommentStyleBaseFragment {
    private ImageView bottomImageView;
    private TextView titleTextView;

    /**
     * Taps on the first child are wired in prepare and reach handleClick with the whole row as the
     * view.
     */
    OnClickListener clickListener3 = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onContentClick();
        }
    };

    public BookBarCommentStyle_5_Fragment(Context context) {
        super(context);
    }

    public BookBarCommentStyle_5_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarCommentStyle_5_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onContentClick() {
        handleClick(this);
    }

    @Override
    public void findViews() {
        // This relies on prepare having assigned titleTextView and bottomImageView first.
        titleTextView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_middle, 0));
        bottomImageView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_down, 0));
        ((View) this.getChildAt(0)).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, 0));
        titleTextView.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
        super.findViews();
    }

    @Override
    public void bindData(Object obj, int position) {
        super.bindData(obj, position);
        // obj must be an MBookBarCommentItem; unlike the style 4 row there is no instanceof check,
        // so any other type fails this cast.
        BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem) obj;
        // Bottom padding is always paddingMedium here. Only iUseType 0 adds minHeight on the left,
        // and every other value, not just 1, takes the plain branch.
        if (item.iUseType == 0) {
            this.setPadding(paddingLarge + this.minHeight, 0, paddingLarge,
                    paddingMedium);
        } else {
            this.setPadding(paddingLarge, 0, paddingLarge, paddingMedium);
        }
        titleTextView.setText(item.iContent);
    }

    @Override
    protected void applyPadding() {
        // This is the same padding as the iUseType 0 case of bindData.
        this.setPadding(paddingLarge + this.minHeight, 0, paddingLarge,
                paddingMedium);
    }

    @Override
    public boolean handleClick(View v) {
        return super.handleClick(v);
    }

    @Override
    public void prepare() {
        titleTextView = findViewById(R.id.title_tv);
        bottomImageView = findViewById(R.id.bottom_imv);
        this.getChildAt(0).setOnClickListener(clickListener3);
        super.prepare();
    }
}
