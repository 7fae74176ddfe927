/*
 * Renders one ad row, with a picture, title, description and an optional badge, from the
 * BannerAddView.BannerAdInfo that the item carries in its data field. The first onDraw after an ad
 * is bound reports an impression and marks it on the ad. Taps and long presses call handleAdClick,
 * which acts only after that impression and reports the click at most once per ad.
 * dispatchTouchEvent records each touch point, and that point is sent with the click report
 * together with the view's size.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.adMgr.AdManager;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_51_Fragment extends BookStoreStyleBaseFragment {

	public BookStoreStyle_51_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_51_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_51_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private AutoNightImageView picView;
	private AutoNightTextView descView;
	private AutoNightTextView titleView;
	private ImageView adIcon;
	private BannerAddView.BannerAdInfo adItem;
	
	/**
	 * imageWidth and imageHeight are computed once per instance; firstLayout guards that
	 * computation.
	 */
	private int imageWidth;
	private int imageHeight;
	private boolean firstLayout = true;
	/**
	 * Coordinates of the most recent touch, relative to this view.
	 */
	private Point touchPoint = new Point();
	
	/**
	 * Sets the flag after reporting so that later draws of the same ad do not report again.
	 */
	private void reportAdShown() {
		AdManager.getInstance().reportImpression(adItem);
		adItem.impressionReported = true;
	}
	@Override
	public void initViews() {
		picView = (AutoNightImageView) findViewById(R.id.pic1);
		picView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[] {0}));
		adIcon = (ImageView) findViewById(R.id.ad_iv);
		descView = (AutoNightTextView) findViewById(R.id.des_tv);
		titleView = (AutoNightTextView) findViewById(R.id.title_tv);
		super.initViews();
		if (firstLayout) {
			firstLayout = false;
			// The picture spans the screen width minus 26dp and is one fifth as tall: a 1080 px
			// screen at density 3 gives 1002 by 200 px.
			imageWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(26);
			if (imageWidth > 0) {
				imageHeight = (int) (imageWidth * 0.2f);
			} else {
				// A non-positive width leaves the picture's layout size untouched. firstLayout has
				// already been cleared by then, so the size is not computed again.
				return;
			}
			picView.getLayoutParams().width = imageWidth;
			picView.getLayoutParams().height = imageHeight;
		}
	}
	
	public void handleAdClick(Context context) {
		// Clicks are ignored until an impression has been reported for the current ad.
		if (adItem != null && adItem.impressionReported) {
			GameWebView.HandleAdClick(context, adItem.getClickUrl(), adItem.getClickType(), touchPoint.x, touchPoint.y, getWidth(), getHeight(), false, new GameWebView.AdClickListener() {
				
				@Override
				public void onAdRedirected() {
					// Both onAdRedirected and onAdOpened report the click, and clickReported keeps
					// it to one report per ad whichever fires first.
					if (!adItem.clickReported) {
						adItem.setClickX(touchPoint.x).setClickY(touchPoint.y).setViewWidth(getWidth()).setViewHeight(getHeight());
						AdManager.getInstance().reportClick(adItem);
						adItem.clickReported = true;
					}
				}
				
				@Override
				public void onAdClosed() {
					
				}
				
				@Override
				public void onAdLoading() {
					
				}
				
				@Override
				public void onAdOpened() {
					if (!adItem.clickReported) {
						adItem.setClickX(touchPoint.x).setClickY(touchPoint.y).setViewWidth(getWidth()).setViewHeight(getHeight());
						AdManager.getInstance().reportClick(adItem);
						adItem.clickReported = true;
					}
				}
			});
		}
	}
	
	@Override
	public void bindData(Object data, int pos) {
		super.bindData(data, pos);
		MBookStoreStyle item = (MBookStoreStyle) data;
		// bindPosition receives the row position together with the item's positionType.
		bindPosition(pos, item.positionType);
		// data carries the ad info. If it is the wrong type, the cast throws, the
		// catch ignores it, and the previous ad stays bound.
		Object obj = item.data;
		try {
			if (obj != null) {
				adItem = (BannerAddView.BannerAdInfo) obj;
				picView.setTag(R.id.tag_first, adItem.getImageUrl());
				ImageLoader2.getInstance().loadImage(picView, false);
				descView.setText(adItem.description);
				titleView.setText(adItem.title);
				// No icon type hides the badge. An unrecognized non-empty type shows the badge but
				// keeps whatever drawable it had before.
				if (TextUtils.isEmpty(adItem.iconType)) {
					adIcon.setVisibility(GONE);
				} else {
					adIcon.setVisibility(VISIBLE);
					if ("activity-icon".equalsIgnoreCase(adItem.iconType)) {
						adIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.activity_icon_v2, new int[] {0}));
					} else if ("ad-icon".equalsIgnoreCase(adItem.iconType)) {
						adIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.ad_icon, ThemeManager.getInstance().ThemeColor[3].iValue));
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onItemClick(View v) {
		// A tap opens the ad, as in the one-picture ad row.
		handleAdClick(getContext());
		return true;
	}

	@Override
	public boolean onItemLongClick(View v) {
		// A long press behaves like a tap and is always consumed.
		handleAdClick(getContext());
		return true;
	}
	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[] {0}));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		super.applyTheme();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The point is recorded before dispatching, so the click handlers triggered by this event
		// already see it.
		touchPoint.set((int)ev.getX(), (int)ev.getY());
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The impression is reported on the first draw after a new ad is bound, because each ad
		// object carries its own flag.
		if (adItem != null && !adItem.impressionReported) {
			reportAdShown();
		}
	}
	
}
