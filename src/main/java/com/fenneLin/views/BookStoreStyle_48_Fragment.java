/*
 * Shows a book-store row that is a banner ad with one small picture, a title and a description.
 * bindData takes the ad from the item and loads its single image URL. onDraw reports the
 * impression the first time the row is drawn with that ad. handleAdClick, reached from a tap or a
 * long press, acts only after that report. dispatchTouchEvent keeps the last touch position, which
 * goes to GameWebView and into the click report together with the row size.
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
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

//////////////////single_small_picture_style///////////////
public class BookStoreStyle_48_Fragment extends BookStoreStyleBaseFragment {
	
	private AutoNightImageView firstImage;
	private AutoNightTextView descText,titleText;
	private ImageView adImage;
	private BannerAddView.BannerAdInfo adInfo;
	/**
	 * Limits the picture sizing in initViews to its first call on this instance.
	 */
	private boolean firstLayout = true;
	private int itemWidth,itemHeight;

	public BookStoreStyle_48_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookStoreStyle_48_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_48_Fragment(Context context) {
		super(context);
	}
	/**
	 * Last touch coordinates in this view's space, shared by dispatchTouchEvent, handleAdClick and
	 * the click listener.
	 */
	private Point clickPoint = new Point();
	private void markAdShown() {
		AdManager.getInstance().reportImpression(adInfo);
		// Setting the flag stops later redraws from reporting again and lets handleAdClick accept
		// taps.
		adInfo.impressionReported = true;
		
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing, not binding, triggers the report, so an ad that is bound but never drawn sends
		// no impression.
		if(adInfo != null && !adInfo.impressionReported){
			markAdShown();
		}
	}

	@Override
	public void initViews() {
		
		firstImage=(AutoNightImageView) findViewById(R.id.pic1);
		firstImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{0}));
		adImage = (ImageView) findViewById(R.id.ad_iv);
		descText = (AutoNightTextView) findViewById(R.id.des_tv);
		titleText = (AutoNightTextView) findViewById(R.id.title_tv);
		
		super.initViews();
		
		if(firstLayout) {
			firstLayout = false;
			// Fixed width that does not depend on screen size. If dip2px(90.0F) returns 270,
			// itemHeight is 270 * 6 / 9 = 180.
			itemWidth = DisplayUtils.dip2px(90.0F);	
			if(itemWidth > 0) {
				itemHeight = (int) ((float)itemWidth*6f/9f);
				firstImage.getLayoutParams().width = itemWidth;
				firstImage.getLayoutParams().height = itemHeight;
			}
		}
	}
	
	public void handleAdClick(Context context) {
		// Taps do nothing when no ad is bound or before the bound ad has been drawn.
		if(adInfo == null || !adInfo.impressionReported)
			return;
		
		GameWebView.HandleAdClick(context, adInfo.getClickUrl(), adInfo.getClickType(), clickPoint.x, clickPoint.y, getWidth(), getHeight(), false, 
				new GameWebView.AdClickListener() {
					@Override
					public void onAdShown() {}
					@Override
					public void onAdClosed() {}
					@Override
					public void onAdClicked() {
						// Same body as onAdAction. Whichever comes first fills in the click
						// position and view size, then reports; the other finds clickReported
						// already set.
						if(!adInfo.clickReported) {
							adInfo.setClickX(clickPoint.x).setClickY(clickPoint.y)
							.setViewWidth(getWidth())
							.setViewHeight(getHeight());
							AdManager.getInstance().reportClick(adInfo);
							adInfo.clickReported = true;
						}
					}
					@Override
					public void onAdAction() {
						if(!adInfo.clickReported) {
							adInfo.setClickX(clickPoint.x).setClickY(clickPoint.y)
							.setViewWidth(getWidth())
							.setViewHeight(getHeight());
							AdManager.getInstance().reportClick(adInfo);
							adInfo.clickReported = true;
						}
					}
				});
	}
	@Override
	public void bindData(Object item, int pos) {
		super.bindData(item, pos);
		BookMeta.MBookStoreStyle mItem=(BookMeta.MBookStoreStyle) item;
		bindPosition(pos, mItem.positionType);
		Object o = mItem.data;
		if (o != null){
			try{
				// If the object is not a BannerAdInfo, the cast throws and the catch ignores it.
				// Any ad bound earlier stays in adInfo.
				adInfo = (BannerAddView.BannerAdInfo) o;
				// The single image URL goes into the picture's tag_first tag before loadImage is
				// called on the picture.
				firstImage.setTag(R.id.tag_first,adInfo.getImageUrl());
				ImageLoader2.getInstance().loadImage(firstImage, false);
				descText.setText(adInfo.description);
				titleText.setText(adInfo.title);
			}catch(Exception e){
				
			}
		}
	}
	
	@Override
	public boolean onItemClick(View v) {
		// A tap opens the ad, as in the one-picture ad row.
		handleAdClick(getContext());
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press acts as a tap and returns true to consume the event.
		handleAdClick(getContext());
		return true;
	}
	
	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		// The title takes theme slot 2 and the description takes slot 3.
		descText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// Night mode passes the slot-3 tint for the ad image's drawable, and day mode passes the
		// slot-3 colour.
		if(Config.ReaderSec.iNightmode)
			ThemeManager.getTintedDrawable(adImage.getDrawable(), ThemeManager.getInstance().ThemeTint[3].iValue);
		else
			ThemeManager.getTintedDrawable(adImage.getDrawable(), ThemeManager.getInstance().ThemeColor[3].iValue);
		super.applyTheme();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event overwrites the point, cut to whole pixels, before the event is passed on.
		clickPoint.set((int)event.getX(), (int)event.getY());
		return super.dispatchTouchEvent(event);
	}
}
