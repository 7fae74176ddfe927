/*
 * Renders one forum row from a MbookBarStyle_4Item: a title with an optional highlighted search
 * match, post and follower counts, a round avatar and a follow button. initViews looks up the
 * child views once and wires the button. bind fills them for each item, and applyStyle sets the
 * theme colours and the button's selector background. A tap on the follow button goes to the
 * hosting activity's toggleFocus, with the item's forum id and its current follow flag. Both bind
 * and applyStyle set the button's colours, so whichever runs later decides them.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Activity_StarShareTopicAllBar;
import com.fenneLin.activityComm.Activity_StarShareTopicDiscovery;
import com.fenneLin.activityComm.Activity_StarShareTopicMore;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.util.HashMap;

public class BookBarStyle_5_Fragment extends BookBarStyleBaseFragment {

    /**
     * Child views are looked up in initViews and stay null until then, so bind, applyStyle and the
     * click listener must not run before it.
     */
    AutoNightTextView titleView, noteCountView, signedCountView, followButton;
    CircleImageView avatarView;

    public BookBarStyle_5_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_5_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_5_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        noteCountView = (AutoNightTextView) findViewById(R.id.note_count_tv);
        signedCountView = (AutoNightTextView) findViewById(R.id.signed_count_tv);
        followButton = (AutoNightTextView) findViewById(R.id.btn_tv);
        avatarView = (CircleImageView) findViewById(R.id.bar_header_imv);

        // findViewById returns null for an id missing from the inflated layout, so this call
        // throws if btn_tv is absent.
        followButton.setClickable(true);
        followButton.setOnClickListener(clickListener);

        super.initViews();
    }

    /**
     * Checks the context against three host activity types in turn and calls toggleFocus on the
     * first match; any other context makes the tap do nothing. It casts the inherited data field
     * to MbookBarStyle_4Item, so the row must hold that item type.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // instanceof only matches when the view's context is the activity itself, not a
            // wrapper around it.
            Context ctx = BookBarStyle_5_Fragment.this.getContext();
            if (ctx instanceof Activity_StarShareTopicDiscovery) {
                ((Activity_StarShareTopicDiscovery)ctx).toggleFocus(((BookShareMeta.MbookBarStyle_4Item)data).iForumId, ((BookShareMeta.MbookBarStyle_4Item)data).iConcerned);
            } else if (ctx instanceof Activity_StarShareTopicMore) {
                ((Activity_StarShareTopicMore)ctx).toggleFocus(((BookShareMeta.MbookBarStyle_4Item)data).iForumId, ((BookShareMeta.MbookBarStyle_4Item)data).iConcerned);
            } else if (ctx instanceof Activity_StarShareTopicAllBar) {
                ((Activity_StarShareTopicAllBar)ctx).toggleFocus(((BookShareMeta.MbookBarStyle_4Item)data).iForumId, ((BookShareMeta.MbookBarStyle_4Item)data).iConcerned);
            }

        }
    };

    @Override
    public void bind(Object item, int position) {
        super.bind(item, position);

        // The cast throws ClassCastException if the caller passes any other item type.
        BookShareMeta.MbookBarStyle_4Item barItem = (BookShareMeta.MbookBarStyle_4Item)item;

        //标题搜索
        if (barItem.iSearchMode && StringUtils.isNotEmpty(barItem.iTitle)) {
            SpannableString spanString = new SpannableString(barItem.iTitle);
            ForegroundColorSpan foSpan = new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue);
            // Colours the range from iStartIndex to iEndIndex with ThemeColor[4]; both indices
            // must lie within the title, or setSpan throws. For the title "Night Reader" with
            // indices 6 and 12, only "Reader" is coloured.
            spanString.setSpan(foSpan, barItem.iStartIndex, barItem.iEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            titleView.setText(spanString);
        } else {
            titleView.setText(barItem.iTitle);
        }

        noteCountView.setText(String.format("帖子 %d", barItem.iNoteCount));
        signedCountView.setText(String.format("关注 %d", barItem.iConcernedCount));
        // Builds a thin vertical bar drawn to the left of the follower count, 1dp wide and as tall
        // as the count's text size minus 2dp, so a larger font gets a longer bar.
        GradientDrawable drawable = new GradientDrawable();
        // Night mode uses ThemeTint[3] passed through withAlpha with 100; day mode uses
        // ThemeColor[3] with 80.
        if (Config.ReaderSec.iNightmode) {
            drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 100));
        } else {
            drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
        }
        drawable.setSize(DisplayUtils.dip2px(1.0F), (int)(signedCountView.getTextSize()-DisplayUtils.dip2px(2.0F)));
        signedCountView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        signedCountView.setCompoundDrawablePadding(DisplayUtils.dip2px(8.0F));

        //关注
        if (1 == barItem.iConcerned) {
            followButton.setClickable(false);
            followButton.setText("已关注");
            followButton.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        } else {
            followButton.setClickable(true);
            followButton.setText("关注");
            followButton.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
        }

        //图片
        avatarView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
        if(null != barItem.iAvatar && barItem.iAvatar.length() > 0) {
            // The URL and a 92dp square size map go onto view tags before the view is handed to
            // the loader.
            avatarView.setTag(R.id.tag_first, barItem.iAvatar);
            HashMap<String, Object> param = new HashMap<>();
            param.put("width", DisplayUtils.dip2px(92.0F));
            param.put("height", DisplayUtils.dip2px(92.0F));
            avatarView.setTag(R.id.tag_ten, param);
            ImageLoader2.getInstance().loadImage(avatarView, false);
        }

    }

    @Override
    public boolean dispatchClick(View v) {
        return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        noteCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        signedCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);

        // ThemeColor[10] here is overridden by bind with ThemeColor[3] for an item that is already
        // followed.
        followButton.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
        int whiteColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50);
        Drawable bgDrawable = ThemeManager.createShapeDrawable(whiteColor, new Object[]{0});
        Drawable pressedDrawable = ThemeManager.createShapeDrawable(whiteColor, new Object[]{0x14000000});
        Drawable[] dr = new Drawable[]{bgDrawable, null, pressedDrawable};
        followButton.setBackgroundDrawable(ThemeManager.createSelector(dr));

        super.applyStyle();
    }
}
