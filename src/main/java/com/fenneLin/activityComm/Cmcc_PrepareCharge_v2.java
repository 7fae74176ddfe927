/*
 * A web-only top-up screen that loads OnlineParams.iCmccRechargeUrl into a CommonWebView. A custom
 * client swallows loads of certain site pages and hides the spinner whenever a page finishes. The
 * back key and the forward toolbar button both step back through history but never past the start
 * URL; the back key exits when no step back is allowed. Views are bound in onCreate before
 * applyTheme uses them and before the first load.
 */
package com.fenneLin.activityComm;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.utils.NightModeUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.CommonWebView;
import com.person.reader.R;

public class Cmcc_PrepareCharge_v2 extends BaseActivity implements OnClickListener {
	private CommonWebView webView;
	private ImageView backButton,forwardButton;
	private View progressBar;
	private TextView titleTextView, waitTipTextView;
	private RelativeLayout topPanel;
	/**
	 * Each entry is matched as a substring anywhere in the URL, not only at the end. For example,
	 * ".../index.jsp?p=2" matches "index.jsp", and loads of matching URLs are swallowed.
	 */
	private final static String[] whitelistPages={
		"bookType.jsp",
		"rank_new.jsp",
		"self_sj.jsp",
		"guestbook.jsp",
		"bangzhu1.jsp",
		"choosemoney.jsp",
		"clientdlwap.jsp",
		"wechat.jsp",
		"mianfei.jsp",
		"sdpd.jsp",
		"index.jsp",
		"centerV1_1.jsp",
	};
	/**
	 * A linear scan using indexOf that returns true on the first hit. An empty array gives false,
	 * and a null url throws NullPointerException.
	 */
	private boolean matchesAny(String url, String[]prefixes){
		boolean match=false;
		for(String prefix:prefixes){
			if(url.indexOf(prefix)!=-1){
				match=true;
				break;
			}
		}
		return match;
	}
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		topPanel.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		titleTextView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));	
		forwardButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		forwardButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_backward));	
		waitTipTextView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
	}
	@Override
	public void onClick(View v) {
		if(v==backButton){
			finish();
		}else if(v==forwardButton){
			// Goes back only when history exists and the current URL differs, ignoring case, from
			// the start URL. Otherwise the press does nothing.
			if(webView.canGoBack()&&!OnlineParams.iCmccRechargeUrl.equalsIgnoreCase(webView.getUrl())){
				webView.goBack();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_preparecharge_v2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		titleTextView=(TextView)findViewById(R.id.title_tv);
		titleTextView.setText("移动阅读基地书券充值");
		backButton=(ImageView)this.findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		forwardButton=(ImageView)this.findViewById(R.id.toolbar_right_btn);
		forwardButton.setVisibility(View.VISIBLE);
		forwardButton.setOnClickListener(this);
		progressBar=findViewById(R.id.progressBar1);
		waitTipTextView=(TextView)findViewById(R.id.waittip_tv);
		topPanel=(RelativeLayout)findViewById(R.id.toppanel_rl);
		
		webView=(CommonWebView)findViewById(R.id.content_wv);
		// URLs that start with the fixed vt= prefix, or contain a listed page name, return true
		// without being loaded, so the view stays on the current page. All other URLs fall through
		// to PageClient's own handling.
		webView.setWebViewClient(new CommonWebView.PageClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!(url.startsWith("http://wap.cmread.com/r/?vt=")||matchesAny(url, whitelistPages)))
					return super.shouldOverrideUrlLoading(view, url);
				// navigation to these reading-site pages is swallowed
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				waitTipTextView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		NightModeUtils.applyToWindow(Config.ReaderSec.iNightmode, getWindow());
		applyTheme();
		// The client is set before this first load so that its onPageFinished hides the spinner
		// for the first page too.
		webView.loadUrl(OnlineParams.iCmccRechargeUrl);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 // On the start page or with no history, back exits. Anywhere else it steps back in history instead.
			 if(webView.canGoBack()&&!OnlineParams.iCmccRechargeUrl.equalsIgnoreCase(webView.getUrl()))webView.goBack();
			 else finish();
			 return true;
		 }
		return false;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// leave room for the status bar on KitKat and later
		if (Build.VERSION.SDK_INT >= 19) {
			// Only the title bar's first child is shifted here; its cast requires it to be a
			// RelativeLayout.
			RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) ((RelativeLayout) topPanel.getChildAt(0)).getLayoutParams();
			lP.topMargin += ScreenUtils.statusBarHeight;
		}
	}
}
