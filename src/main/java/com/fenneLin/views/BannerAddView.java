package com.fenneLin.views;

import android.view.View;

/**
 * Holds the kinds of ad data the store, shelf and book bar rows show. This version shows no ads
 * of its own, so the lists of them stay empty unless the server sends some.
 */
public class BannerAddView {

	/**
	 * One ad: its texts, its picture(s), where a click leads and what kind of click it is, whether
	 * its showing and its click were reported, and where it was clicked.
	 */
	public static class BannerAdInfo {
		public String title;
		public String description;
		public String iconType;
		public String buttonText;
		public String imageUrl;
		public String[] imageUrls = new String[0];
		public String clickUrl;
		public Object clickType;
		/** 1: a picture ad drawn by the row itself. */
		public int adType;
		/** The view an ad network made for the ad, if it made one. */
		public View adView;
		public boolean impressionReported;
		public boolean clickReported;
		public float clickX, clickY;
		public int viewWidth, viewHeight;

		public View getAdView() {
			return adView;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String[] getImageUrls() {
			return imageUrls;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public Object getClickType() {
			return clickType;
		}

		public BannerAdInfo setClickX(float x) {
			clickX = x;
			return this;
		}

		public BannerAdInfo setClickY(float y) {
			clickY = y;
			return this;
		}

		public BannerAdInfo setViewWidth(int width) {
			viewWidth = width;
			return this;
		}

		public BannerAdInfo setViewHeight(int height) {
			viewHeight = height;
			return this;
		}
	}

	/**
	 * An ad of the store's own ad list as the server sends it.
	 */
	public static class AdInfo {
		public int bannerType;
		public String content;
		public String textTitle;
		public long adId;
		public String adIcon;
		public String hotActionParam;
		public String hotActionType;
		public String adPic;
		public String[] adPics;
		public String[] showUrls;
		public String[] clickUrls;
		public double adRate;
		public long clickInterval;
		public boolean macro;

		public void setHotActionParam(String param) {
			hotActionParam = param;
		}

		public void setHotActionType(String type) {
			hotActionType = type;
		}

		public void setAdPic(String pic) {
			adPic = pic;
		}

		public void setAdPics(String[] pics) {
			adPics = pics;
		}

		public void setShowUrls(String[] urls) {
			showUrls = urls;
		}

		public void setClickUrls(String[] urls) {
			clickUrls = urls;
		}

		public void setAdRate(double rate) {
			adRate = rate;
		}

		public void setClickInterval(long interval) {
			clickInterval = interval;
		}

		public void setMacro(boolean macro) {
			this.macro = macro;
		}
	}

	/**
	 * An ad shown on a book's page.
	 */
	public static class AdData {
	}
}
