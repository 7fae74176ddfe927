/*
 * Shows the detail view of one small-bar topic: an author header, the content text, attached
 * pictures, an optional banner gallery and an optional button that either opens the small bar or
 * asks for an app rating. initViews looks up the children, setupContent configures the content
 * text and makes this view its link listener, and applyTheme sets the colours. bindData casts the
 * item to MbookSmallBarTopicDetail and fills the header, pictures, banners and the content's topic
 * id. bindNickname and addEnterButton are optional later steps. onLinkClick routes link taps to
 * login, the comment callback or the general link handler.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_StarShareTopic_SmallBar;
import com.fenneLin.activityComm.BookBarBookSharePublish;
import com.fenneLin.activityComm.WebPictureBrowserFragment;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.link.LinkHandler;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BookBarDetailBaseView extends BaseCustomDefinedView implements
        AlignedTextView.OnLinkClickListener {
    TextView timeText;
    TextView nameText;
    CircleImageView portraitView, portraitView2;
    AutoNightImageView tagImage, sexImage, typeImage;
    AlignedTextView contentText;
    BookBarAttachPics attachPics;

    LinearLayout bannerContainer;

    BannerViewGallery_New bannerGallery;
    TextView hotText, deviceModelText;
    // 相关书名分割线
    View bookNameDivider;

    View deviceInfoLayout;
    // 进入相关小书吧
    AutoNightTextView enterButton;
    int specialType = 0; // 决定进入按钮的类型,0进入对应小吧,1显示好评提示。

    LinearLayout imagesContainer;
    AutoNightImageView imageLeft, imageMiddle, imageRight;
    /**
     * imageHeight is set in every constructor from the screen width, and imageSize is passed to
     * the image loader as both the width and the height hint.
     */
    int imageHeight, imageSize;
    /**
     * There are three fixed slots, and the picture loops never use more than three URLs.
     */
    AutoNightImageView imageViews[] = new AutoNightImageView[3];
    private CommentListener commentListener;// 增加评论点击回调

    /**
     * The host implements this to react when a link of type 26 is tapped in the screenshot topic;
     * see onLinkClick.
     */
    public interface CommentListener {
        void onComment();
    }

    public BookBarDetailBaseView(Context context) {
        super(context);
        ScreenUtils.init();
        // The screen width minus 52 one-dip steps, divided over three thumbnails in a row. At 1080
        // px wide and 3 px per dip this gives (1080 - 156) / 3 = 308.
        imageHeight = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(1.0F) * 4 * 13) / 3;
    }

    public BookBarDetailBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtils.init();
        imageHeight = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(1.0F) * 4 * 13) / 3;
    }

    public BookBarDetailBaseView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        ScreenUtils.init();
        imageHeight = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(1.0F) * 4 * 13) / 3;
    }

    OnClickListener imageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The Integer tag is the slot index set last in the image loops. It becomes the start
            // position in the picture browser, which receives every URL in iOthers, not only the
            // three shown.
            int index = (Integer) v.getTag();
            BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) data;
            Bundle bundle = new Bundle();
            ArrayList<String> imageUrls = new ArrayList<String>();
            Collections.addAll(imageUrls, (String[]) detail.iOthers);
            bundle.putStringArrayList("image_iUrls", imageUrls);
            bundle.putInt("image_index", index);
            ActivityNavigator.getInstance().startActivity(
                    WebPictureBrowserFragment.class, bundle);
        }
    };
    /**
     * This gives the name and the portrait a listener that does nothing, so their taps stop at
     * those views instead of reaching the parent.
     */
    OnClickListener emptyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Requires a non-null list, which bindData checks. The gallery is created once and reused on
     * later binds. An empty list hides it only if it was ever created; otherwise the container
     * stays hidden, as initViews left it.
     */
    private void setBanners(List<BookShareMeta.MBookBarBanner> banners, long bookId) {
        if (banners.size() > 0) {
            if (bannerGallery == null) {
                bannerGallery = new BannerViewGallery_New(getContext());
                bannerContainer.addView(bannerGallery);
            }
            bannerGallery.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            bannerGallery.setBanners(banners);
            bannerGallery.setItemInfo(bookId, 4);
            bannerGallery.applyOrientation(getResources().getConfiguration().orientation,
                    false);// 根据横竖屏显示不同样式的banner
        } else if (bannerGallery != null) {
            bannerGallery.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the constructor's imageHeight to all three slots; the casts assume each slot sits in
     * a LinearLayout.
     */
    private void adjustImageHeights() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLeft
                .getLayoutParams();
        layoutParams.height = imageHeight;
        imageLeft.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) imageMiddle.getLayoutParams();
        layoutParams.height = imageHeight;
        imageMiddle.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) imageRight.getLayoutParams();
        layoutParams.height = imageHeight;
        imageRight.setLayoutParams(layoutParams);
    }

    private void setHeaderView(BookShareMeta.MbookSmallBarTopicDetail detail) {
        timeText.setText(DisplayUtils.formatTime(detail.iPostTime));
        nameText.setTextColor(BookBarAdapter.getBadgeColor(detail.iBadgeIndex));
        nameText.setText(detail.iNickName);
        nameText.setOnClickListener(emptyClickListener);
        portraitView.setOnClickListener(emptyClickListener);
        // The portrait source is tried in this order: iPortrait as a full URL, then iBaiduPortrait
        // appended to a fixed URL prefix, else the default resource. The loader receives the view
        // with the URL and the first-run flag in its tags.
        if (detail.iPortrait != null && detail.iPortrait.length() > 0) {
            portraitView.setTag(R.id.tag_first, (String) detail.iPortrait);
            portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
            ImageLoader2.getInstance().loadImage(portraitView, false);
        } else if (detail.iBaiduPortrait != null
                && detail.iBaiduPortrait.length() > 0) {
            portraitView.setTag(R.id.tag_first,
                    "http://tb.himg.baidu.com/sys/portrait/item/"
                            + detail.iBaiduPortrait);
            portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
            ImageLoader2.getInstance().loadImage(portraitView, false);
        } else {
            // 默认的头像
            portraitView.setImageResource(R.drawable.portrait_small_bg);
        }
        // Gender 0 selects the female icon; every other value shows the male icon.
        if (detail.iGender == 0) {
            sexImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_female, 0));
        } else {
            sexImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_male, 0));
        }
        // The type icon is given a drawable but is then hidden on every bind.
        typeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.hosted, 0));
        tagImage.setImageDrawable(BookBarAdapter.levelDrawable(detail.iBadgeIndex));
        typeImage.setVisibility(View.GONE);
        hotText.setText(DisplayUtils.formatCount(detail.iVisitCount));
        // An empty device model hides the whole device row; bindNickname may later reuse that row
        // for the nickname.
        if (StringUtils.isEmpty(detail.iDeviceModel)) {
            deviceInfoLayout.setVisibility(View.GONE);
        } else {
            deviceModelText.setText("来自" + detail.iDeviceModel);
            deviceInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setImages(Object obj) {
        // Layouts without an image container skip pictures entirely.
        if (null == imagesContainer) {
            return;
        }
        BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) obj;
        // All three slots are reset to the placeholder and the container is hidden first, so a
        // recycled view shows no pictures from a previous item.
        imageViews[0].setImageDrawable(ThemeManager.getDrawable(
                R.drawable.bookbar_pic_def, 1));
        imageViews[1].setImageDrawable(ThemeManager.getDrawable(
                R.drawable.bookbar_pic_def, 1));
        imageViews[2].setImageDrawable(ThemeManager.getDrawable(
                R.drawable.bookbar_pic_def, 1));
        imagesContainer.setVisibility(View.GONE);

        Object other = detail.iOthers;
        if (other != null) {
            String[] others = (String[]) other;
            // loopCount is the smaller of three and the URL count. Five URLs fill all three slots,
            // one URL fills only slot 0, and slots past loopCount keep their previous visibility.
            int loopCount = 0;
            if (imageViews.length > others.length) {
                loopCount = others.length;
            } else {
                loopCount = imageViews.length;
            }
            for (int loop = 0; loop < loopCount; loop++) {
                // The used slots are hidden while their heights are adjusted, and each is shown
                // again once its load has been requested.
                imageViews[loop].setVisibility(View.INVISIBLE);
            }
            adjustImageHeights();
            for (int loop = 0; loop < loopCount; loop++) {
                imageViews[loop].setTag(R.id.tag_first, (String) others[loop]);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("width", imageSize);
                map.put("height", imageSize);
                imageViews[loop].setTag(R.id.tag_ten, map);
                ImageLoader2.getInstance().loadImage(imageViews[loop], false);
                imageViews[loop].setVisibility(View.VISIBLE);
                imageViews[loop].setOnClickListener(imageClickListener);
                // The plain tag must end as the Integer index because imageClickListener casts
                // getTag() to Integer, so setTag(loop) has to stay last.
                imageViews[loop].setTag(others[loop]);
                imageViews[loop].setTag(loop);
            }
            // The container is shown only when at least one URL was present; an empty array leaves
            // it hidden.
            if (loopCount > 0) {
                imagesContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does the same as setImages, except that heights are adjusted before the null check and the
     * slots are not hidden before loading.
     */
    private void setImagesOld(Object obj) {
        if (null == imagesContainer) {
            return;
        }
        BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) obj;
        imageViews[0].setImageDrawable(ThemeManager.getDrawable(
                R.drawable.bookbar_pic_def, 1));
        imageViews[1].setImageDrawable(ThemeManager.getDrawable(
                R.drawable.bookbar_pic_def, 1));
        imageViews[2].setImageDrawable(ThemeManager.getDrawable(
                R.drawable.bookbar_pic_def, 1));
        imagesContainer.setVisibility(View.GONE);
        adjustImageHeights();
        Object iOthers = detail.iOthers;
        if (iOthers != null) {
            String[] others = (String[]) iOthers;
            int loopCount = 0;
            if (imageViews.length > others.length) {
                loopCount = others.length;
            } else {
                loopCount = imageViews.length;
            }
            for (int loop = 0; loop < loopCount; loop++) {
                imageViews[loop].setTag(R.id.tag_first, (String) others[loop]);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("width", imageSize);
                map.put("height", imageSize);
                imageViews[loop].setTag(R.id.tag_ten, map);
                ImageLoader2.getInstance().loadImage(imageViews[loop], false);
                imageViews[loop].setVisibility(View.VISIBLE);
                imageViews[loop].setOnClickListener(imageClickListener);
                imageViews[loop].setTag(others[loop]);
                imageViews[loop].setTag(loop);
            }
            if (loopCount > 0) {
                imagesContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViews() {
        // contentText is not looked up here, so it has to be assigned by the time the line-spacing
        // call below runs.
        super.initViews();
        timeText = findViewById(R.id.time_altv);
        nameText = findViewById(R.id.name_altv);
        portraitView = findViewById(R.id.portrait_altv);
        portraitView2 = findViewById(R.id.portrait_altv2);
        tagImage = findViewById(R.id.tag_cicimv);
        sexImage = findViewById(R.id.sex_cicimv);
        typeImage = findViewById(R.id.type_cicimv);
        attachPics = findViewById(R.id.covers_ll);
        bannerContainer = findViewById(R.id.banner_container_ll);
        // The banners stay hidden until setBanners receives a non-empty list.
        bannerContainer.setVisibility(View.GONE);
        hotText = findViewById(R.id.hot_tv);
        deviceModelText = findViewById(R.id.device_model_tv);
        contentText.setLineSpacing(DisplayUtils.dip2px(8.0F));

        bookNameDivider = findViewById(R.id.book_name_divider);
        deviceInfoLayout = findViewById(R.id.device_info_ll);
    }

    @Override
    public void onLinkClick(AlignedTextView.LinkSpan link, long itemId, int type) {
        // Routing has three branches. A link whose URL contains either subscription marker opens
        // login when nobody is logged in, and the context must be an Activity for that cast.
        // Otherwise, a type 26 link in the screenshot topic goes to the comment listener if one is
        // set. Everything else, including marker links once a user is logged in, goes to
        // LinkHandler.
        if (link != null && StringUtils.isNotEmpty(link.url)
                && (link.url.contains("pure_subscribe.html")
                || link.url.contains("_needloginbeforemonthpay=1"))
                && !InforSyn.getInstance().isLogin(
                MyApplication.getInstance())) {
            // 未登录时打开登录页面
            FileSynHelper
                    .getInstance()
                    .login((Activity) getContext(),
                            "all", -1);
        } else if (itemId == BookBarBookSharePublish.SCREENSHOT_TOPIC_ID
                && link.type == 26) {
            if (commentListener != null) {
                commentListener.onComment();
            }
        } else {
            LinkHandler.handleLinkClick(link, itemId, type);
        }
    }

    @Override
    public void bindData(Object obj, int position) {
        super.bindData(obj, position);
        // obj must be an MbookSmallBarTopicDetail. The header is filled on every bind, pictures
        // and content only when those views exist, and banners only when the item has a list.
        BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) obj;
        setHeaderView(detail);
        if (null != attachPics) {
            attachPics.bindData(obj, position);
        }

        if (bannerContainer != null && detail.iBanners != null) {
            setBanners(detail.iBanners, detail.iId);
        }
        if (null != contentText) {
            contentText.setTopicInfo(detail.iId, 4);
        }
    }

    // 进入小吧
    public void addEnterButton(final String intentStr, final int intentKey) {
        // Drops any earlier button, so repeated calls leave a single one, which is always added
        // after the other children.
        removeView(enterButton);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DisplayUtils.dip2px(12f);

        // The same value, the theme colour at alpha 50, goes to both shape drawables of the
        // selector; they differ only in their second argument.
        int radius = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50);
        final Drawable d = ThemeManager.createSelector(new Drawable[]{ThemeManager.createShapeDrawable(radius, 0),
                null, ThemeManager.createShapeDrawable(radius, 335544320)});

        enterButton = new AutoNightTextView(getContext());
        enterButton.setBackgroundDrawable(d);
        enterButton.setPadding(DisplayUtils.dip2px(24f),
                DisplayUtils.dip2px(8f),
                DisplayUtils.dip2px(18f),
                DisplayUtils.dip2px(8f));
        enterButton.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
        enterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                .getResources().getDimension(R.dimen.listitem_text_height));
        enterButton.setLayoutParams(params);
        // The text and arrow depend on specialType at the time of this call, while the click
        // handler reads it only when tapped, so call setSpecialType before this. An intentStr
        // containing 活动 keeps the button hidden.
        if (specialType == 0) {
            enterButton.setText("进入" + intentStr);
            if (intentStr.contains("活动")) {
                enterButton.setVisibility(View.GONE);
            }
            final Drawable d1 = ThemeManager.getTintedDrawable(R.drawable.iocn_setting_list_arrow,
                    ThemeManager.getInstance().ThemeColor[10].iValue);
            enterButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    d1, null);
            enterButton.setCompoundDrawablePadding(DisplayUtils.dip2px(3.0F));
            enterButton.setStyleColorEnable(false);
        } else {
            // 喜欢就给我们个好评
            enterButton.setText("喜欢就给我们个好评吧");
        }
        enterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // specialType 0 opens the small-bar activity with intentKey and 1 opens app
                // rating. Any other value shows the rating text but does nothing on tap.
                if (specialType == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("default_intent_key", intentKey);
                    ActivityNavigator
                            .getInstance()
                            .startActivity(Activity_StarShareTopic_SmallBar.class, bundle);
                } else if (specialType == 1) {
                    FileUtils.openAppRating(getContext());
                }
            }
        });
        addView(enterButton);
    }

    @Override
    public void setupContent() {
        // Without contentText nothing is configured, and link taps never reach onLinkClick.
        if (null != contentText) {
            contentText.setPrgInded(false);
            contentText.setAutoPrgInded(true);
            contentText.setPrgIndSpaceSkip(true);
            contentText.setSupportEmoji(true);
            contentText.setSupportBookName(true);
            contentText.setOnLinkClickListener(this);
        }
    }

    @Override
    public void applyTheme() {
        // This hides portraitView2, so calling it after bindNickname hides the second portrait
        // again.
        super.applyTheme();
        timeText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        portraitView.setImageDrawable(ThemeManager.getDrawable(
                R.drawable.portrait_small_bg, 0));
        portraitView2.setImageDrawable(ThemeManager.getDrawable(
                R.drawable.portrait_small_bg, 0));
        portraitView2.setVisibility(View.GONE);
        hotText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        deviceModelText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        bookNameDivider.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));

        // The visit icon is drawn to the left of the visit count.
        final Drawable d1 = ThemeManager.getDrawable(R.drawable.pic_visit);
        hotText.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
    }

    /**
     * This reads data, so call it after bindData. It hides the name row, time and visit count, and
     * shows the nickname in the device row next to portraitView2. An empty nickname leaves the
     * device row as setHeaderView set it.
     */
    public void bindNickname() {
        hotText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        ((View) nameText.getParent()).setVisibility(View.GONE);
        // The portrait lookup follows the same order as setHeaderView but fills portraitView2.
        BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) data;
        if (StringUtils.isNotEmpty(detail.iNickName)) {
            deviceModelText.setText(detail.iNickName);
            deviceInfoLayout.setVisibility(View.VISIBLE);
            portraitView2.setVisibility(View.VISIBLE);

            if (detail.iPortrait != null && detail.iPortrait.length() > 0) {
                portraitView2.setTag(R.id.tag_first, (String) detail.iPortrait);
                portraitView2.setTag(R.id.tag_second, MyApplication.isFirstRun);
                ImageLoader2.getInstance().loadImage(portraitView2, false);
            } else if (detail.iBaiduPortrait != null
                    && detail.iBaiduPortrait.length() > 0) {
                portraitView2.setTag(R.id.tag_first,
                        "http://tb.himg.baidu.com/sys/portrait/item/"
                                + detail.iBaiduPortrait);
                portraitView2.setTag(R.id.tag_second, MyApplication.isFirstRun);
                ImageLoader2.getInstance().loadImage(portraitView2, false);
            } else {
                // 默认的头像
                portraitView2.setImageResource(R.drawable.portrait_small_bg);
            }
        }
    }

    /**
     * Needs addEnterButton to have run first, since enterButton is null until then. Showing checks
     * the button's text, which contains intentStr when specialType was 0, so an entry containing
     * 活动 stays hidden.
     */
    public void setEnterToSmallBarVisiable(boolean visiable) {
        if (visiable) {
            if (!enterButton.getText().toString().contains("活动")) {
                enterButton.setVisibility(View.VISIBLE);
            }
        } else {
            enterButton.setVisibility(View.GONE);
        }
    }

    public void setOnCommentListener(CommentListener listener) {
        commentListener = listener;
    }

    /**
     * 设置进入按钮的类型
     *
     * @param specialType :0 显示进入小吧按钮 1:直接显示喜欢就给我们个好评吧!默认是0
     */
    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }
}
