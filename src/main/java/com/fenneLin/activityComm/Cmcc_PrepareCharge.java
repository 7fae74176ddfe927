/*
 * A voucher top-up screen with two panels: six fee choices, and a charge panel holding a web view.
 * Picking a fee stores its amount in selectedAmount. Submit passes that amount to
 * BookStoreDataHandler.requestBuyTicket and shows the charge panel. When the handler calls back
 * with action 307 and state 0, the returned string is the target URL, and the amount is POSTed to
 * it inside the web view. The forward button first steps back through web history; once none is
 * left, it swaps the charge panel back out for the fee panel.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.utils.NightModeUtils;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoSkinButton;
import com.person.reader.R;

public class Cmcc_PrepareCharge extends BaseActivity implements OnClickListener, DataArrivalListener{
	private WebView contentWebView;
	private ImageView backButton,forwardButton;
	private AlignedTextView descTextView;
	/**
	 * Both dismissDialog and OnNewDataArrived dismiss this dialog and then null it, so null means
	 * there is nothing to dismiss.
	 */
	private Dialog progressDialog;
	/**
	 * Set from the label of the chosen fee view. It is read once in startCharge and again in
	 * postCharge when the response arrives, so a selection change between those two points changes
	 * the amount that is posted.
	 */
	private int selectedAmount;
	private AutoSkinButton submitButton;
	/**
	 * The fee view that is currently selected, kept so it can be deselected when another fee is
	 * picked; setupFeeButtons selects fee_1 at startup.
	 */
	private View selectedFeeView;
	/**
	 * Restyles the title bar, toolbar buttons, description and wait tip from ThemeManager. Each
	 * fee view gets its own selector built from the same two shape drawables, which use theme
	 * colors 3 and 4.
	 */
	@Override
	public void applyTheme() {
		((RelativeLayout)findViewById(R.id.toppanel_rl)).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_yunshuku_title, new int[]{0}));
		((TextView)findViewById(R.id.title_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));	
		forwardButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		forwardButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_backward));	
		descTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
		((TextView)findViewById(R.id.waittip_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		int rectoff=DisplayUtils.dip2px(8);
		Drawable[] bgs=new Drawable[]{
				ThemeManager.createShapeDrawable(ThemeManager.getInstance().ThemeColor[3].iValue,0,(float)rectoff),
				ThemeManager.createShapeDrawable(ThemeManager.getInstance().ThemeColor[4].iValue,0,(float)rectoff)
		};
		((TextView)findViewById(R.id.fee_1_tv)).setBackgroundDrawable(ThemeManager.createSelector(bgs));
		((TextView)findViewById(R.id.fee_2_tv)).setBackgroundDrawable(ThemeManager.createSelector(bgs));
		((TextView)findViewById(R.id.fee_3_tv)).setBackgroundDrawable(ThemeManager.createSelector(bgs));
		((TextView)findViewById(R.id.fee_4_tv)).setBackgroundDrawable(ThemeManager.createSelector(bgs));
		((TextView)findViewById(R.id.fee_5_tv)).setBackgroundDrawable(ThemeManager.createSelector(bgs));
		((TextView)findViewById(R.id.fee_6_tv)).setBackgroundDrawable(ThemeManager.createSelector(bgs));
		// The text tint uses the same color pair, in the same order, as the fee backgrounds, so
		// text and background change state together.
		ColorStateList tint=DisplayUtils.createColorStateList(ThemeManager.getInstance().ThemeColor[3].iValue,
				ThemeManager.getInstance().ThemeColor[4].iValue);
		((TextView)findViewById(R.id.fee_1_tv)).setTextColor(tint);
		((TextView)findViewById(R.id.fee_2_tv)).setTextColor(tint);
		((TextView)findViewById(R.id.fee_3_tv)).setTextColor(tint);
		((TextView)findViewById(R.id.fee_4_tv)).setTextColor(tint);
		((TextView)findViewById(R.id.fee_5_tv)).setTextColor(tint);
		((TextView)findViewById(R.id.fee_6_tv)).setTextColor(tint);
	}
	/**
	 * Returns true only if a dialog was present; the field is cleared, so a second call returns
	 * false.
	 */
	protected boolean dismissDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
			return true;
		}
		return false;
	}
	/**
	 * Cancelling the dialog also cancels every outstanding request on the shared
	 * BookStoreDataHandler.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		BookStoreDataHandler.getInstance().cancelAllRequests();
	}
	
	@Override
	public void onClick(View v) {
		if(v==backButton){
			exitActivity();
		}else if(v==forwardButton){
			if(contentWebView.canGoBack()){
				contentWebView.goBack();
			}else{
				if(this.findViewById(R.id.charge_rl).getVisibility()==View.VISIBLE){
					findViewById(R.id.precharge_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.charge_rl).setVisibility(View.GONE);
				}
			}
		}else if(v==submitButton){
			startCharge();
		}
	}

	/**
	 * Views are bound before setupFeeButtons and applyTheme run, because applyTheme dereferences
	 * backButton, forwardButton and descTextView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_preparecharge);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		((TextView)findViewById(R.id.title_tv)).setText("移动阅读基地书券充值");
		backButton=(ImageView)this.findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		forwardButton=(ImageView)this.findViewById(R.id.toolbar_right_btn);
		forwardButton.setVisibility(View.VISIBLE);
		forwardButton.setOnClickListener(this);
		descTextView=(AlignedTextView)findViewById(R.id.desc_tv1);
		// Night mode and day mode pass different large-character colors to the description view.
		if(Config.ReaderSec.iNightmode){
			descTextView.setBigCharTextColor(-3881788);
		}else{
			descTextView.setBigCharTextColor(-1);
		}
		descTextView.setText(
				"特别说明: 充值书券仅限购买“移动阅读基地”书籍，移动阅读基地是国内最大的文学作品集散地，拥有超过100万的原创作品和出版图书"
			);
		submitButton=(AutoSkinButton)findViewById(R.id.submit_btn);
		submitButton.setText("提交充值");
		submitButton.setOnClickListener(this);
		contentWebView=(WebView)this.findViewById(R.id.content_wv);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setSupportZoom(true);
		
		// Every link is loaded by calling loadUrl on this same view and returning true, so
		// navigation stays inside it. Any finished page hides the spinner and the wait tip.
		contentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				findViewById(R.id.waittip_tv).setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		NightModeUtils.applyToWindow(Config.ReaderSec.iNightmode, getWindow());
		setupFeeButtons();
		applyTheme();
	}
	
	/**
	 * One listener is shared by all six fee views. It acts only on a view that is not yet
	 * selected, so tapping the current choice again changes nothing. The new view is selected
	 * before the old one is cleared, which leaves exactly one selected. Each label must be an
	 * integer followed by a single character. For example, a three-character label "50" plus one
	 * unit character loses its last character and yields 50; a label whose prefix is not an
	 * integer makes Integer.valueOf throw NumberFormatException.
	 */
	private void setupFeeButtons(){
		OnClickListener click=new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!v.isSelected()){
					v.setSelected(true);
					((TextView)v).setSelected(true);
					// the label ends with a unit character, the rest is the amount
					String text=((TextView)v).getText().toString();
					text=text.substring(0, text.length()-1);
					selectedAmount=Integer.valueOf(text);
					if(selectedFeeView!=null){
						selectedFeeView.setSelected(false);
						((TextView)selectedFeeView).setSelected(false);
					}
					selectedFeeView=v;
				}
			}
		};
		View tv=findViewById(R.id.fee_1_tv);
		tv.setOnClickListener(click);
		// This must follow setOnClickListener, or no listener runs and selectedAmount stays 0. The
		// click makes fee_1 the default before the other fees are wired.
		tv.performClick();
		findViewById(R.id.fee_2_tv).setOnClickListener(click);
		findViewById(R.id.fee_3_tv).setOnClickListener(click);
		findViewById(R.id.fee_4_tv).setOnClickListener(click);
		findViewById(R.id.fee_5_tv).setOnClickListener(click);
		findViewById(R.id.fee_6_tv).setOnClickListener(click);
	}
	/**
	 * The request is sent first and the charge panel is then shown; its web view stays empty until
	 * OnNewDataArrived supplies the URL.
	 */
	private void startCharge(){
		BookStoreDataHandler.getInstance().requestBuyTicket(selectedAmount, this);
		findViewById(R.id.charge_rl).setVisibility(View.VISIBLE);
	}
	private void exitActivity(){
		finish();
	}
	/**
	 * Only the first back press, with repeat count 0, closes the screen. Repeats from a held back
	 * key, and all other keys, return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 exitActivity();
			 return true;
		 }
		return false;
	}
	
	/**
	 * Any dialog is dismissed for every response. Only state 0 together with action 307 proceeds,
	 * with msg cast to String as the charge URL. The method returns true in every case.
	 */
	@Override
	public boolean OnNewDataArrived(int action, int STATE, Object msg, Object... params) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(STATE==0){
			if(action==307){
				postCharge((String)msg);
			}
		}
		return true;
	}
	/**
	 * The body is the form string "bt=<amount>" encoded in the platform default charset; for
	 * example, amount 30 produces the bytes of "bt=30", which are POSTed to chargeUrl.
	 */
	private void postCharge(String chargeUrl){
		int amount=selectedAmount;
		byte[]postData=("bt="+amount).getBytes();
		contentWebView.postUrl(chargeUrl, postData);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// leave room for the status bar on KitKat and later
		if (Build.VERSION.SDK_INT >= 19) {
			((RelativeLayout.LayoutParams) ((RelativeLayout) ((RelativeLayout) findViewById(R.id.toppanel_rl))
					.getChildAt(0)).getLayoutParams()).topMargin += ScreenUtils.statusBarHeight;
			((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.charge_rl)).getLayoutParams()).topMargin += ScreenUtils.statusBarHeight;
		}
	}

}
