/*
 * The ad row keeps three kinds of state: the BannerAdInfo taken from the item's data field, the
 * latest touch position, and report flags stored on the ad object itself. A tap reaches
 * handleAdClick, which passes the click URL, click type, touch point and view size to
 * GameWebView.HandleAdClick. That happens only once the impression flag is set. Because the flags
 * live on the ad object, binding the same object again repeats neither report.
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
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

/**
 * Row showing the ad item carried in data. An impression is reported on the first draw, and a
 * click is reported when the ad opens or jumps.
 */
public class BookStoreStyle_46_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightRoundedImageView thumbImage;
	private AutoNightTextView titleText;
	private AutoNightTextView descText;
	private ImageView adImage;
	private BannerAddView.BannerAdInfo adInfo;
	private Point touchPoint = new Point(); // 记录最近一次触摸事件的坐标

	public BookStoreStyle_46_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_46_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_46_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The flag is set after the report so later draws skip it.
	 */
	private void registerAd() {
		AdManager.getInstance().reportImpression(adInfo);
		adInfo.impressionReported = true;
	}

	@Override
	public void initViews() {
		thumbImage = (AutoNightRoundedImageView) findViewById(R.id.thumb_iv);
		thumbImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
		titleText = (AutoNightTextView) findViewById(R.id.title_tv);
		descText = (AutoNightTextView) findViewById(R.id.des_tv);
		adImage = (ImageView) findViewById(R.id.ad_iv);
		super.initViews();
	}

	public void handleAdClick(final Context context) {
		// A tap before the ad has been drawn, or with no ad bound, does nothing.
		if (adInfo != null && adInfo.impressionReported) {
			GameWebView.HandleAdClick(context, adInfo.getClickUrl(), adInfo.getClickType(), touchPoint.x, touchPoint.y, getWidth(),
					getHeight(), false, new GameWebView.AdClickListener() {

						@Override
						public void onClose() {

						}

						@Override
						public void onFail() {

						}

						@Override
						public void onJump() {
							// Guarded by clickReported, so the click is sent at most once per ad
							// object. onClose and onFail send nothing.
							if (!adInfo.clickReported) {
								// The click position is the last recorded touch, relative to this
								// row, together with the row's current size.
								adInfo.setClickX(touchPoint.x).setClickY(touchPoint.y).setViewWidth(BookStoreStyle_46_Fragment.this.getWidth()).setViewHeight(BookStoreStyle_46_Fragment.this.getHeight());
								AdManager.getInstance().reportClick(adInfo);
								adInfo.clickReported = true;
							}
						}

						@Override
						public void onOpen() {
							if (!adInfo.clickReported) {
								adInfo.setClickX(touchPoint.x).setClickY(touchPoint.y).setViewWidth(BookStoreStyle_46_Fragment.this.getWidth()).setViewHeight(BookStoreStyle_46_Fragment.this.getHeight());
								AdManager.getInstance().reportClick(adInfo);
								adInfo.clickReported = true;
							}
						}
					});
		}
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		BookMeta.MBookStoreStyle bookInfo = (BookMeta.MBookStoreStyle) data;
		bindPosition(position, bookInfo.positionType);
		// Without data, the row keeps the previous ad and its texts.
		Object adObj = bookInfo.data;
		if (adObj != null) {
			// The cast requires data to hold a BannerAdInfo.
			adInfo = (BannerAddView.BannerAdInfo) adObj;
			if (StringUtils.hasText(adInfo.getImageUrl())) {
				thumbImage.setTag(R.id.tag_first, adInfo.getImageUrl());
				ImageLoader2.getInstance().loadImage(thumbImage, false);
			}
			titleText.setText(adInfo.title);
			descText.setText(adInfo.description);
		}
	}

	@Override
	public boolean onItemClick(View view) {
		handleAdClick(getContext());
		// Always returns true, so the tap counts as handled even when handleAdClick ignores it.
		return true;
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		descText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		if (Config.ReaderSec.iNightmode) {
			// Night mode uses ThemeTint[3] and day mode uses ThemeColor[3] for the ad image
			// drawable.
			ThemeManager.getTintedDrawable(adImage.getDrawable(), ThemeManager.getInstance().ThemeTint[3].iValue);
		} else {
			ThemeManager.getTintedDrawable(adImage.getDrawable(), ThemeManager.getInstance().ThemeColor[3].iValue);
		}
		super.applyTheme();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Stored before the event is passed on, so a click raised by this touch already sees its
		// coordinates.
		touchPoint.set((int) event.getX(), (int) event.getY());
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The first draw with an unreported ad sends the impression.
		if (adInfo != null && !adInfo.impressionReported) {
			registerAd();
		}
	}

}
