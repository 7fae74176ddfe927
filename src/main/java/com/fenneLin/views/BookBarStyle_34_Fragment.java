/*
 * Shows a banner ad row built from the BannerAdInfo carried in an item's iOthers field: a
 * thumbnail, a title, a description and an optional ad badge. dispatchTouchEvent records the
 * latest touch point. onDraw reports an impression on the first draw after an ad is bound. A click
 * passes the ad's click URL, click type, touch point and view size to GameWebView. Clicks do
 * nothing until the impression has been reported, and the impressionReported and clickReported
 * flags on the ad object limit each report to once per ad object.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.adMgr.AdManager;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_34_Fragment extends BookBarStyleBaseFragment {

    private AutoNightImageView thumbView;
    private AutoNightTextView titleView;
    private AutoNightTextView descView;
    private ImageView adIconView;
    /**
     * Stays null until bind sees a non-null iOthers. If a later item has null iOthers, the
     * previously bound ad is kept.
     */
    private BannerAddView.BannerAdInfo adItem;
    /**
     * One Point object is reused and overwritten on every touch event, holding coordinates
     * relative to this view.
     */
    private Point touchPoint = new Point();

    public BookBarStyle_34_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_34_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_34_Fragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag is set after reporting so that later draws in onDraw do not report the same ad
     * again.
     */
    private void markAdShown() {
        AdManager.getInstance().reportImpression(adItem);
        adItem.impressionReported = true;
    }

    @Override
    public void initViews() {
        thumbView = (AutoNightImageView) findViewById(R.id.thumb_iv);
        // The default picture stays in place until an ad image URL is bound and loaded.
        thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        descView = (AutoNightTextView) findViewById(R.id.des_tv);
        adIconView = (ImageView) findViewById(R.id.ad_iv);
        super.initViews();
    }

    /**
     * Does nothing unless an ad is bound and its impression has already been reported.
     */
    public void onAdClick(Context context) {
        if (adItem != null) {
            if (adItem.impressionReported) {
                GameWebView.HandleAdClick(context, adItem.getClickUrl(), adItem.getClickType(), touchPoint.x, touchPoint.y,
                        getWidth(), getHeight(), false, new GameWebView.AdClickListener() {

                            // onComplete and onSuccess share the same guarded reporting, so
                            // whichever fires first records the touch point and view size and
                            // reports the click once. onFail and onCancel report nothing.
                            @Override
                            public void onComplete() {
                                if (!adItem.clickReported) {
                                    adItem.setClickX(touchPoint.x).setClickY(touchPoint.y).setViewWidth(getWidth()).setViewHeight(getHeight());
                                    AdManager.getInstance().reportClick(adItem);
                                    adItem.clickReported = true;
                                }
                            }

                            @Override
                            public void onFail() {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSuccess() {
                                if (!adItem.clickReported) {
                                    adItem.setClickX(touchPoint.x).setClickY(touchPoint.y).setViewWidth(getWidth()).setViewHeight(getHeight());
                                    AdManager.getInstance().reportClick(adItem);
                                    adItem.clickReported = true;
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void bind(Object item, int pos) {
        super.bind(item, pos);
        // The item must be a MbookBarBaseStyleItem, and a non-null iOthers must be a BannerAdInfo,
        // or these casts throw ClassCastException.
        BookShareMeta.MbookBarBaseStyleItem newsItem = (BookShareMeta.MbookBarBaseStyleItem) item;
        Object tag = newsItem.iOthers;
        if (tag != null) {
            adItem = (BannerAddView.BannerAdInfo) tag;
            // An empty image URL leaves the thumbnail as it was, which is the default picture on a
            // fresh view.
            if (StringUtils.isNotEmpty(adItem.getImageUrl())) {
                thumbView.setTag(R.id.tag_first, adItem.getImageUrl());
                ImageLoader2.getInstance().loadImage(thumbView, false);
            }
            titleView.setText(adItem.title);
            descView.setText(adItem.description);
            // The badge is shown only when iconType equals "ad-icon" ignoring case, so "AD-ICON"
            // also shows it. An empty or different type hides it.
            if (StringUtils.isEmpty(adItem.iconType) || !adItem.iconType.equalsIgnoreCase("ad-icon"))
                adIconView.setVisibility(View.GONE);
            else
                adIconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchClick(View view) {
        // Every click is consumed here and routed to ad handling, and the base click dispatch is
        // not called.
        onAdClick(getContext());
        return true;
    }

    @Override
    public void applyStyle() {
        thumbView.refresh();
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        // Night mode uses tint slot 3 and day mode uses colour slot 3, the same slot that descView
        // uses.
        if (Config.ReaderSec.iNightmode) {
            ThemeManager.getTintedDrawable(adIconView.getDrawable(), ThemeManager.getInstance().ThemeTint[3].iValue);
        } else {
            ThemeManager.getTintedDrawable(adIconView.getDrawable(), ThemeManager.getInstance().ThemeColor[3].iValue);
        }
        super.applyStyle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The point is recorded before dispatching so that a click resulting from this touch reads
        // current coordinates. Float positions are truncated to whole pixels.
        this.touchPoint.set((int) ev.getX(), (int) ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reports only on the first draw after an unreported ad is bound.
        if (adItem != null && !adItem.impressionReported)
            markAdShown();
    }
}
