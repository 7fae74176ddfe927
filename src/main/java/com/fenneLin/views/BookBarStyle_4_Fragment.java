/*
 * Renders one book-bar entry row from a MbookBarStyle_4Item: a title with an optional search
 * highlight, a post count and a round avatar. initViews must run before bind and applyStyle
 * because both use the fields it assigns. bind applies item data after the base class binds its
 * part. applyStyle sets theme colours, hides the signed-count text and styles the entry button.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BookBarStyle_4_Fragment extends BookBarStyleBaseFragment {
    AutoNightTextView title;
    AutoNightTextView noteCount;
    AutoNightTextView signedCount;
    TextView buttonText;
    CircleImageView avatar;

    public BookBarStyle_4_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_4_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_4_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        title = (AutoNightTextView) findViewById(R.id.title_tv);
        noteCount = (AutoNightTextView) findViewById(R.id.note_count_tv);
        signedCount = (AutoNightTextView) findViewById(R.id.signed_count_tv);
        buttonText = (TextView) findViewById(R.id.btn_tv);
        avatar = (CircleImageView) findViewById(R.id.header_atnimv);
        super.initViews();
    }

    @Override
    public void bind(Object obj, int extraIndex) {
        super.bind(obj, extraIndex);
        // Any item that is not a MbookBarStyle_4Item throws ClassCastException here, after
        // super.bind has already run.
        BookShareMeta.MbookBarStyle_4Item item = (BookShareMeta.MbookBarStyle_4Item) obj;
        // iPosition picks the background's alpha (see setAlpha(int)): -1 and 2 hide it.
        setAlpha(item.iPosition);
        // The highlight colour follows night mode: ThemeTint[4] at night, ThemeColor[4] by day.
        // iStartIndex and iEndIndex must lie within the title, or setSpan throws.
        if (item.iSearchMode && StringUtils.isNotEmpty(item.iTitle)) {
            SpannableString span = new SpannableString(item.iTitle);
            int color = Config.ReaderSec.iNightmode ? ThemeManager.getInstance().ThemeTint[4].iValue : ThemeManager.getInstance().ThemeColor[4].iValue;
            span.setSpan(new ForegroundColorSpan(color), item.iStartIndex, item.iEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            title.setText(span);
        } else
            title.setText(item.iTitle);
        // The count is shown as "帖子 " followed by iNoteCount, so 37 shows "帖子 37".
        noteCount.setText(String.format("帖子 %d", item.iNoteCount));
        // The placeholder is set before any load, so an entry with no avatar URL never keeps a
        // previous entry's image.
        avatar.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, 0));
        if (item.iAvatar != null && item.iAvatar.length() > 0) {
            avatar.setTag(R.id.tag_first, item.iAvatar);
            // The requested size, 92dp square, travels to ImageLoader2 as a map under tag_ten
            // along with the URL under tag_first.
            Map<String, Object> args = new HashMap<>();
            args.put("width", DisplayUtils.dip2px(92));
            args.put("height", DisplayUtils.dip2px(92));
            avatar.setTag(R.id.tag_ten, args);
            ImageLoader2.getInstance().loadImage(avatar, false);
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
        noteCount.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        signedCount.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        buttonText.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
        buttonText.setCompoundDrawablesWithIntrinsicBounds(null, null, ThemeManager.getDrawable(R.drawable.shuba_go_enter, 1, Color.RED), null);
        signedCount.setVisibility(GONE);
        super.applyStyle();
    }
}
