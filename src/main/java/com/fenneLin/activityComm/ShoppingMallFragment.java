package com.fenneLin.activityComm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.SkinProgressBar;
import com.person.reader.R;

/**
 * The points mall page of ShoppingMallWebView: the "url" argument, else the app's mall page for
 * the signed-in user. It tells the host the page title, shows the host's share button once a
 * page is there, and goes back through the page history before closing.
 */
public class ShoppingMallFragment extends BaseFragment {
	private static final String KMallUrl = "http://api.reader.example/mall/index.html?userId=";

	/** The host's title bar. */
	public interface TitleListener {
		void setTitleText(String title);

		void showShareButton();
	}

	private TitleListener titleListener;
	private CommonWebView webView;
	private SkinProgressBar progressBar;
	private boolean shareShown = false;

	public void setTitleListener(TitleListener listener) {
		titleListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_shoppingmallfragment, container, false);
		progressBar = (SkinProgressBar) rootView.findViewById(R.id.progressBar1);
		webView = (CommonWebView) rootView.findViewById(R.id.content_wv);
		webView.setWebViewClient(new CommonWebView.PageClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				if (titleListener != null) {
					if (!TextUtils.isEmpty(view.getTitle()))
						titleListener.setTitleText(view.getTitle());
					if (!shareShown) {
						shareShown = true;
						titleListener.showShareButton();
					}
				}
			}
		});
		String url = getArguments() != null ? getArguments().getString("url") : null;
		if (TextUtils.isEmpty(url))
			url = KMallUrl + InforSyn.getInstance().getUser().getUserId();
		webView.loadUrl(url);
		return rootView;
	}

	/**
	 * One page back, or closes the screen on the first page.
	 */
	public void goBack() {
		if (webView != null && webView.canGoBack())
			webView.goBack();
		else
			activity.finish();
	}

	/**
	 * Shares the shown page (its title and address) through the system's share sheet.
	 */
	public void share() {
		if (webView == null || webView.getUrl() == null)
			return;
		String title = webView.getTitle() == null ? "" : webView.getTitle();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, title + " " + webView.getUrl());
		try {
			startActivity(Intent.createChooser(send, "分享"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未安装对应的应用，无法分享", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (webView != null)
			webView.onActivityResult(requestCode, resultCode, data);
	}
}
