package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenneLin.http.HttpCallback;

/**
 * The place of the launch ad. This version shows no ads: loading one ends in onAdFailed, and
 * the splash screen goes on with its own picture.
 */
public class SplashAddView extends FrameLayout {

	public interface OnSplashAdViewListener {
		void onAdReady();

		void onAdClicked();

		void onAdDismissed();

		void onAdFailed();
	}

	private OnSplashAdViewListener listener;

	/**
	 * Asks the ad service for a launch ad to show when the app comes back from the background. No
	 * ad service answers in this version: the callback hears status -1, no answer.
	 */
	public static void loadSplashAd(HttpCallback callback) {
		if (callback != null)
			callback.onComplete(0, -1, null, null);
	}

	public SplashAddView(Context context) {
		super(context);
	}

	public SplashAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSplashAdViewListener(OnSplashAdViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks for an ad; there is none to show.
	 */
	public void loadAd() {
		reportFailed();
	}

	/**
	 * Takes ad data handed over from an earlier start; none of it is shown.
	 */
	public void loadAdData(String adsString) {
		reportFailed();
	}

	/**
	 * Shows the loaded ad; with none loaded it is over at once.
	 */
	public void showAd() {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdDismissed();
			}
		});
	}

	private void reportFailed() {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailed();
			}
		});
	}
}
