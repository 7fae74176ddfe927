/*
 * Shows an ad as a single full-width banner image taken from the BannerAdInfo in an item's iOthers
 * field. Impression and click reporting work as in the text banner style: the first draw reports
 * the impression, and a click is handled only after that, using the last touch point and the view
 * size. When a loaded image arrives with map set, onImageLoaded resizes the image view to the row
 * width with a 24:7 shape.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenneLin.adMgr.AdManager;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_35_Fragment extends BookBarStyleBaseFragment implements ImageLoader2.ImageLoadListener {

    private AutoNightImageView thumbView;
    /**
     * Stays null until an item with a non-null iOthers is bound, and keeps the last bound ad
     * otherwise.
     */
    private BannerAddView.BannerAdInfo adItem;
    private Point touchPoint = new Point();

    public BookBarStyle_35_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_35_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_35_Fragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag is set after reporting so that onDraw reports each ad object only once.
     */
    private void markAdShown() {
        AdManager.getInstance().reportImpression(adItem);
        adItem.impressionReported = true;
    }

    @Override
    public void initViews() {
        thumbView = (AutoNightImageView) findViewById(R.id.thumb_iv);
        thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
        super.initViews();
    }

    /**
     * Needs a bound ad whose impression is already reported; otherwise the click is ignored.
     */
    public void onAdClick(Context context) {
        if (adItem != null) {
            if (adItem.impressionReported) {
                GameWebView.HandleAdClick(context, adItem.getClickUrl(), adItem.getClickType(), touchPoint.x, touchPoint.y,
                        getWidth(), getHeight(), false, new GameWebView.AdClickListener() {

                            // Both completion callbacks report the click once, guarded by
                            // clickReported, with the touch point and current view size attached.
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
    public void onImageLoaded(ImageView imageView, boolean map, String key) {
        if (map) {
            try {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int width = getWidth();
                // getWidth returns 0 before the first layout pass, so the screen width is used
                // instead.
                if (width == 0)
                    width = DisplayUtils.getScreenWidth(getContext());
                // Worked example: a width of 1080 gives 0.29166666 × 1080 ≈ 314.99999, which the
                // int cast truncates to a height of 314.
                if (width > 0) {
                    layoutParams.width = width;
                    // banner keeps a 24:7 aspect ratio
                    layoutParams.height = (int) (0.29166666F * width);
                    imageView.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void bind(Object item, int pos) {
        super.bind(item, pos);
        BookShareMeta.MbookBarBaseStyleItem newsItem = (BookShareMeta.MbookBarBaseStyleItem) item;
        Object tag = newsItem.iOthers;
        if (tag != null) {
            adItem = (BannerAddView.BannerAdInfo) tag;
            if (StringUtils.isNotEmpty(adItem.getImageUrl())) {
                thumbView.setTag(R.id.tag_first, adItem.getImageUrl());
                // This view is stored under tag_third together with the URL under tag_first before
                // the load starts. The class implements ImageLoadListener.
                thumbView.setTag(R.id.tag_third, this);
                ImageLoader2.getInstance().loadImage(thumbView, false);
            }
        }
    }

    @Override
    public boolean dispatchClick(View view) {
        // Every click is consumed and routed to ad handling, and the base click dispatch is
        // skipped.
        onAdClick(getContext());
        return true;
    }

    @Override
    public void applyStyle() {
        // Only the thumbnail is refreshed. Unlike the other styles, this one sets no divider
        // background.
        thumbView.refresh();
        super.applyStyle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is recorded before dispatch so that click handling reads this touch's
        // view-local, truncated coordinates.
        this.touchPoint.set((int) ev.getX(), (int) ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Triggers the one impression report on the first draw after an unreported ad is bound.
        if (adItem != null && !adItem.impressionReported)
            markAdShown();
    }

}
