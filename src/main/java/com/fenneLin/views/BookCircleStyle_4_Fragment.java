/*
 * Shows exactly three book circles side by side, each with a picture, a formatted title and a
 * member count, and opens the matching circle when its area is tapped. initViews looks up the
 * three slots and gives each a themed background. bindData reads the three entries from the parent
 * item's iOthers list and hides the whole view when that data is missing or holds any count other
 * than three. applyLayout sets the divider background, the description colours and 13dp padding.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.OthersBookCircleActivity;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.image.fetcher.ImageFetcher;
import com.person.reader.R;

import java.util.List;

public class BookCircleStyle_4_Fragment extends BookCircleStyleBaseFragment{
    private View clickLayout1, clickLayout2, clickLayout3 ;
    private AutoNightImageView picView1, picView2, picView3;
    private TextView desc1View, desc2View, desc3View, readCount1View,readCount2View,readCount3View;
    public BookCircleStyle_4_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookCircleStyle_4_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCircleStyle_4_Fragment(Context context) {
        super(context);
    }

    /**
     * Passes the circle's user id as a string, along with its title and id, to the other-circle
     * screen. These are the same extras the style-2 grid sends.
     */
    private void openBookCircle(BookCircleItem item){
        Intent intent = new Intent(getContext(), OthersBookCircleActivity.class);
        intent.putExtra("userid", String.valueOf(item.iUserId));
        intent.putExtra("bookcircle_title", item.iTitle);
        intent.putExtra("id", item.iId);
        getContext().startActivity(intent);
    }
    @Override
    public void initViews() {
        super.initViews();
        clickLayout1 = findViewById(R.id.clickll1);
        clickLayout1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_newmenu_bg, new int[]{0}));
        clickLayout2 = findViewById(R.id.clickll2);
        clickLayout2.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_newmenu_bg, new int[]{0}));
        clickLayout3 = findViewById(R.id.clickll3);
        clickLayout3.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_newmenu_bg, new int[]{0}));
        picView1 = (AutoNightImageView) findViewById(R.id.pic1);
        picView2 = (AutoNightImageView) findViewById(R.id.pic2);
        picView3 = (AutoNightImageView) findViewById(R.id.pic3);
        desc1View = (TextView) findViewById(R.id.des_tv1);
        desc2View = (TextView) findViewById(R.id.des_tv2);
        desc3View = (TextView) findViewById(R.id.des_tv3);
        readCount1View = (TextView) findViewById(R.id.readcount_tv1);
        readCount2View = (TextView) findViewById(R.id.readcount_tv2);
        readCount3View = (TextView) findViewById(R.id.readcount_tv3);
    }

    @Override
    public void bindData(Object itemData, int sendbackid) {
        if(itemData != null){
            // Sets alpha 0 on whatever background is installed at bind time, so that background
            // draws nothing.
            getBackground().setAlpha(0);
            BookCircleItem parentItem = (BookCircleItem) itemData;
            if(parentItem != null && parentItem.iOthers != null){
                try {
                    // If iOthers is not a List, the cast throws inside the try and the view keeps
                    // its current visibility. An exception part way through leaves the earlier
                    // slots filled.
                    final List<BookCircleItem> others = ((List<BookCircleItem>) parentItem.iOthers);
                    // Any count other than three hides the view, so two or four entries show
                    // nothing.
                    if (others != null && others.size() == 3) {
                        setVisibility(VISIBLE);
                        desc1View.setText(DisplayUtils.formatTitle(others.get(0).iTitle));
                        readCount1View.setText(others.get(0).iBookFriendsCount + "");
                        if (TextUtils.isEmpty(others.get(0).iImage)) {
                            ImageFetcher.with(getContext()).loadResource(R.drawable.bookcircle_pic_def).into(picView1);
                        } else {
                            // Slot 1 uses the bookbar placeholder with the circle picture as its
                            // error image. Slots 2 and 3 use the circle picture as the placeholder
                            // and set no error image.
                            ImageFetcher.with(getContext()).load(others.get(0).iImage).placeholder(R.drawable.bookbar_pic_def).error(R.drawable.bookcircle_pic_def).into(picView1);
                        }
                        // Listeners are replaced on every bind and capture the final others list,
                        // so a tap opens the entry from the latest bind.
                        clickLayout1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBookCircle(others.get(0));
                            }
                        });
                        desc2View.setText(DisplayUtils.formatTitle(others.get(1).iTitle));
                        readCount2View.setText(others.get(1).iBookFriendsCount + "");
                        if (TextUtils.isEmpty(others.get(1).iImage)) {
                            ImageFetcher.with(getContext()).loadResource(R.drawable.bookcircle_pic_def).into(picView2);
                        } else {
                            ImageFetcher.with(getContext()).load(others.get(1).iImage).placeholder(R.drawable.bookcircle_pic_def).into(picView2);
                        }
                        clickLayout2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBookCircle(others.get(1));
                            }
                        });
                        desc3View.setText(DisplayUtils.formatTitle(others.get(2).iTitle));
                        readCount3View.setText(others.get(2).iBookFriendsCount + "");
                        if (TextUtils.isEmpty(others.get(2).iImage)) {
                            ImageFetcher.with(getContext()).loadResource(R.drawable.bookcircle_pic_def).into(picView3);
                        } else {
                            ImageFetcher.with(getContext()).load(others.get(2).iImage).placeholder(R.drawable.bookcircle_pic_def).into(picView3);
                        }
                        clickLayout3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBookCircle(others.get(2));
                            }
                        });
                    }else{
                        setVisibility(GONE);
                    }
                }catch(Exception e){
                }
            }else{
                setVisibility(GONE);
            }
        }else{
            setVisibility(GONE);
        }
    }

    @Override
    public void applyLayout() {
        // Replaces the background and sets 13dp padding on all sides each time it is called.
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
        desc1View.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        desc2View.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        desc3View.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        setPadding(DisplayUtils.dip2px(13), DisplayUtils.dip2px(13), DisplayUtils.dip2px(13), DisplayUtils.dip2px(13));
    }
}
