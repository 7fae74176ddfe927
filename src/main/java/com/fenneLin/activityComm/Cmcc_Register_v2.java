/*
 * Shows a themed title bar over a web view that loads a sign-up page, passing the current user's
 * id and the device id in its query. The page client hides the progress bar when a page finishes
 * and checks each navigation. When the page moves to the sign-up result address, the mobile and
 * password values are read from that URL's query and returned to the caller as the activity
 * result, and the activity closes. Any other navigation goes to the base page client.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baiduoauth.QueryBundleParser;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.SkinProgressBar;
import com.person.reader.R;

public class Cmcc_Register_v2 extends BaseActivity implements View.OnClickListener{

	private ImageView backButton;
	private ImageView rightButton;
	private AlignedTextView titleText;
	
	private CommonWebView webView;
	private SkinProgressBar progressBar;
	
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
	}

	@Override
	public void onClick(View arg0) {
		// Only the back button acts. The title text is registered as a listener too, but clicks on
		// it fall through and do nothing.
		if(arg0 == backButton){
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_register_v2);
		
		
		
		titleText = (AlignedTextView) findViewById(R.id.title_tv);
		titleText.setTextAlign(2);
		titleText.setOnClickListener(this);
		titleText.setText("移动注册");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		// INVISIBLE hides the right button but keeps its layout space in the toolbar.
		rightButton.setVisibility(View.INVISIBLE);
		
		webView = (CommonWebView) findViewById(R.id.content_wv);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSupportZoom(true);

		progressBar = (SkinProgressBar) findViewById(R.id.progressBar1);
		// applyTheme dereferences backButton and titleText, so it must run after both are looked
		// up.
		applyTheme();
		
		webView.setWebViewClient(new CommonWebView.PageClient(){

			//加载完成界面
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
				// The bar is hidden after any page finishes, and nothing here shows it again.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
				boolean handled;
		        // This is a prefix match, so the result page matches whatever query string follows
		        // it.
		        if (arg1.startsWith("http://api.reader.example/cmcc/sign_up_result.html")) {
		        	
		        	Uri uri = Uri.parse(arg1);
		        	// The encoded query becomes a Bundle. A key that is absent yields null from
		        	// getString, and that null is then passed on as the extra.
		        	Bundle values = QueryBundleParser.parseQuery(uri.getEncodedQuery());
		        	final String mobile = values.getString("mobile");
		        	final String password = values.getString("password");
		        	
		        	Logger.log(">>>>>>>>>>>>>>>>>>>>>>>>>>>>mobile = "+values.getString("mobile"));
		        	
		        	
		        	// Setting the result and finishing are posted to the view's queue, so they run
		        	// after shouldOverrideUrlLoading has returned to the WebView.
		        	arg0.post(new Runnable(){
		        		@Override
		                public void run() {
		        			Intent intent = new Intent();
		        			intent.putExtra("default_intent_key", mobile);
		        			intent.putExtra("default_intent_key2", password);
		        			setResult(RESULT_OK,intent);
		        			finish();
		                	}
		        	});
		        	
		        	
		        	
		        	
		            // Returning true stops the WebView from loading the result page itself.
		            handled = true;
		        } else {
		            // Let the system handle it.
		            handled = super.shouldOverrideUrlLoading(arg0, arg1);
		        }
		        return handled;
			}
			
		
		
		
		});
		
		// The start URL carries the user id and MyApplication.deviceId as query values. InforSyn
		// must already hold a user at this point, or getUserId is called on null.
		StringBuilder builder = new StringBuilder("http://api.reader.example/cmcc/sign_up.html");
		builder.append("?userId=").append(InforSyn.getInstance().getUser().getUserId())
			.append("&imei=").append(MyApplication.deviceId);
		webView.loadUrl(builder.toString());
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)  
    {  
        super.onConfigurationChanged(newConfig);  
    }  
}
