package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenneLin.activityComm.ReadH5WebView;

/**
 * Opens the landing page of a clicked ad in the web reader and tells the listener how it went.
 */
public class GameWebView {

	/**
	 * Hears what became of an ad click; every call has a default that does nothing.
	 */
	public interface AdClickListener {
		default void onOpen() {
		}

		default void onAdOpened() {
		}

		default void onAdClicked() {
		}

		default void onAdRedirected() {
		}

		default void onJump() {
		}

		default void onSuccess() {
		}

		default void onComplete() {
		}

		default void onAdShown() {
		}

		default void onAdAction() {
		}

		default void onAdLoading() {
		}

		default void onAdClosed() {
		}

		default void onClose() {
		}

		default void onCancel() {
		}

		default void onFail() {
		}
	}

	/**
	 * Opens url for an ad clicked at (x, y) in a view of width by height; adData is what the ad
	 * network gave with it. With inBackground the page is not brought up.
	 */
	public static void HandleAdClick(Context context, String url, Object adData, float x, float y, int width, int height,
			boolean inBackground, AdClickListener listener) {
		if (url == null || url.length() == 0 || !(url.startsWith("http://") || url.startsWith("https://"))) {
			if (listener != null)
				listener.onFail();
			return;
		}
		if (listener != null) {
			listener.onAdClicked();
			listener.onAdRedirected();
			listener.onJump();
		}
		if (!inBackground) {
			Intent intent = new Intent(context, ReadH5WebView.class);
			intent.putExtra("url", url);
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (listener != null) {
				listener.onOpen();
				listener.onAdOpened();
			}
		}
		if (listener != null) {
			listener.onSuccess();
			listener.onComplete();
		}
	}
}
