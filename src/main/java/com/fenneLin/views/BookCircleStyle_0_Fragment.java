/*
 * One book-circle row: a cover picture, a title and description with optional search highlights,
 * and a friend count. `bindData` copies the user id, title and id into fields, and `onItemClick3`
 * sends those fields to `OthersBookCircleActivity` on click. `applyLayout` replaces the base
 * padding step and sets the divider background. `bindData` later makes that background
 * transparent, so `applyLayout` must already have run. The picture is loaded with Picasso, with
 * separate drawables for a missing URL, for loading and for errors.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.OthersBookCircleActivity;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookCircleStyle_0_Fragment extends BookCircleStyleBaseFragment {
    private AutoNightImageView pic1;
    private AutoNightTextView title_tv;
    private AutoNightTextView des_tv;
    private TextView readcount_tv;

    /**
     * These hold the last bound item for the click handler. Before the first bind they are 0 or
     * null.
     */
    long userId;
    String circleTitle;
    int circleId;

    public BookCircleStyle_0_Fragment(Context context) {
        super(context);
    }

    public BookCircleStyle_0_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCircleStyle_0_Fragment(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        super.initViews();
        pic1 = (AutoNightImageView) findViewById(R.id.pic1);
        title_tv = (AutoNightTextView) findViewById(R.id.title_tv);
        des_tv = (AutoNightTextView) findViewById(R.id.des_tv);
        readcount_tv = (TextView) findViewById(R.id.readcount_tv);
        // The padding is set here. The overridden `applyLayout` skips `applyDefaultPadding`, so
        // this 12dp by 13dp padding stays in effect.
        setPadding(DisplayUtils.dip2px(12), DisplayUtils.dip2px(13),
                DisplayUtils.dip2px(12), DisplayUtils.dip2px(13));
    }

    @Override
    public void onItemClick3(View v) {
        Intent intent = new Intent(getContext(),
                OthersBookCircleActivity.class);
        // The user id is sent as a String, while the circle id is sent as an int.
        intent.putExtra("userid", String.valueOf(userId));
        intent.putExtra("bookcircle_title", circleTitle);
        intent.putExtra("id", circleId);
        getContext().startActivity(intent);
    }


    @Override
    public void bindData(Object item, int position) {
        if (item != null) {
            BookCircleItem circleItem = (BookCircleItem) item;
            // A span index out of range only drops that highlight. Any other exception ends
            // binding silently, and the fields after that point keep their old values.
            try {
                if (circleItem.iSearchMode && StringUtils.isNotEmpty(circleItem.iTitle))
                {
                	SpannableString sp_text = new SpannableString(circleItem.iTitle);
                	try {
                		// The title highlight uses theme color 10, while the description highlight
                		// below uses color 4.
                		sp_text.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[10].iValue), circleItem.iStartIndex, circleItem.iEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                	} catch (IndexOutOfBoundsException e) {
                	}
                	title_tv.setText(sp_text);
                }else
                	title_tv.setText(circleItem.iTitle);
                if (circleItem.iSearchModeDes && StringUtils.isNotEmpty(circleItem.iDescription))
                {
                	SpannableString sp_text = new SpannableString(circleItem.iDescription);
                	try {
                		sp_text.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue), circleItem.iStartIndexDes, circleItem.iEndIndexDes, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                	} catch (IndexOutOfBoundsException e) {
                	}
                	des_tv.setText(sp_text);
                }else
                	des_tv.setText(circleItem.iDescription);
                // Friend count shown as plain decimal text.
                readcount_tv.setText(circleItem.iBookFriendsCount + "");
                userId = circleItem.iUserId;
                circleTitle = circleItem.iTitle;
                circleId = circleItem.iId;

                // A null or empty image URL loads the bookcircle default. Otherwise the bookbar
                // default shows while loading and the bookcircle default shows on error.
                if (TextUtils.isEmpty(circleItem.iImage)) {
                    com.squareup.picasso.Picasso.with(getContext()).load(R.drawable.bookcircle_pic_def).into(pic1);
                } else {
                    com.squareup.picasso.Picasso.with(getContext()).load(circleItem.iImage)
                            .placeholder(R.drawable.bookbar_pic_def)
                            .error(R.drawable.bookcircle_pic_def).into(pic1);
                }
            } catch (Exception e) {
            }
        }
        // This runs even for a null item. It needs the background that `applyLayout` sets; without
        // a background, `getBackground` returns null.
        getBackground().setAlpha(0);
    }


    @Override
    public void applyLayout() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
        title_tv.setThemeColors(ThemeManager.getInstance().ThemeColor[2],
                ThemeManager.getInstance().ThemeTint[2]);
        des_tv.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
                ThemeManager.getInstance().ThemeTint[3]);
    }
}
