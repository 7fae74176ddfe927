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
		/**
		 * From the store's ad list: the ad's id, the addresses that report its showing and its click,
		 * its rate, the time between clicks (ms) and whether the addresses hold macros.
		 */
		public long adId;
		public String[] showUrls;
		public String[] clickUrls;
		public double adRate;
		public long clickInterval;
		public boolean macro;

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
}
