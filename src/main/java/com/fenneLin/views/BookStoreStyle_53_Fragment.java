/*
 * Shows a web page in a row: initViews sizes the embedded CommonWebView and configures its
 * settings, and bindData loads a page into it only once per instance. The page is either the
 * item's url, when linkType is 1, or a page built from the item's share code and source.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;

public class BookStoreStyle_53_Fragment extends BookStoreStyleBaseFragment {

	CommonWebView webView;
	/**
	 * Set once the first load has started; later binds never load another page.
	 */
	private boolean loaded = false;
	
	public BookStoreStyle_53_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_53_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_53_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		// The height, despite the variable name, is 16/15 of the screen width minus 20dp: a 1080
		// px screen at density 3 gives 1020 * 16 / 15 = 1088 px.
		int width = (int) (16 / 15.f * (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(20)));
		webView = (CommonWebView) findViewById(R.id.webview_circleoffriends);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11)  
        {  
            // setDisplayZoomControls exists only from API 11, so it is gated. Pinch zoom stays
            // enabled while the on-screen zoom buttons are hidden.
            webView.getSettings().setDisplayZoomControls(false);  
        } 
		if (Build.VERSION.SDK_INT > 8) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
		webView.getSettings().setTextZoom(100);
        webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true); 
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.setDrawingCacheEnabled(true);
		// The web view and its background drawable are both made transparent so that the row's own
		// background shows through.
		webView.setBackgroundColor(0); 
		if (webView.getBackground() != null) {
			webView.getBackground().setAlpha(0);
		}
	}
	
	@Override
	public void bindData(Object data, int pos) {
		super.bindData(data, pos);
		try {
			if (!loaded) {
				// loaded is set before loading, so a load that throws is not retried on later
				// binds.
				loaded = true;
				MBookStoreStyle item = (MBookStoreStyle) data;
				if (item.linkType == 1) {
					webView.loadUrl(item.url);
				} else {
					// Builds the URL from the app's httpPort, the item's shareCode and its source,
					// appended as they are.
					String url = "http://bookstore.example/webview/other?product="+ MyApplication.httpPort +"&shareCode=" + item.shareCode;
					url += "&from=" + item.source;
					webView.loadUrl(url);
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void applyDefaultPadding() {
		// No padding, so the web view fills the row from edge to edge.
		setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
	}

}
