/*
 * Shows the user's account balance and points, lets the user pick one of six recharge amounts and
 * open a payment web page, and redeems codes typed into a bottom dialog. onCreate reads the
 * current book context from the launching intent, wires the views, selects a default amount,
 * applies theme colors and requests user info. Balance and discount-banner data arrive in
 * OnNewDataArrived, keyed by data type. Code redemption is queued on HttpManager with job id 5 and
 * comes back through onComplete. Pulling the scroll view, or returning from a web page opened with
 * request code 100, requests the balance again.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.config.DataMeta;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.json.JsonException;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.AutoSkinButton;
import com.fenneLin.views.OverScrollView;
import com.person.reader.R;

import java.net.URLEncoder;

import common.base.util.strings.StringUtils;

/**
 * The four interfaces are all served by this activity: clicks on toolbar and buttons, HTTP job
 * completion, typed data arrival, and the scroll view's over-scroll pull.
 */
public class Activity_UserDetail extends BaseActivity implements View.OnClickListener,HttpCallback, DataArrivalListener, OverScrollView.OverScrollListener
{
	private ImageView backButton;
	private ImageView rightButton;
	private AutoNightTextView titleTv;
	private AlignedTextView exchangeTv;
	private ViewGroup chargeRoot;
	private ViewGroup exchangeLayout;
	OverScrollView scrollView;
	private LinearLayout discountLayout;
	private TextView discountTitleTv;
	private TextView discountSubtitleTv;
	private AlignedTextView discountExtTv;
	
	AutoNightTextView balanceTv;
	AutoNightTextView pointsTv;
	/**
	 * Points are written both by showBalance and by handleBalanceResponse, whichever result
	 * arrives last.
	 */
	private int points;
	private int codeScale;
	private int grantScale;
	private AutoSkinButton payBtn;
	private AutoSkinButton exchangeBtn;
	/**
	 * bookId, charpterIndex and bookStore stay null or 0 when the intent has no extras; with no
	 * bookId the pay URL carries no return address to the reader.
	 */
	private String bookId;
	private int charpterIndex;
	private int bookStore;
	/**
	 * Non-null only between a redemption request and its completion; dismissProgressDialog clears
	 * it so it is dismissed at most once.
	 */
	protected Dialog progressDialog;	
	/**
	 * Integer parsed from the selected fee label and sent as the price of the payment page.
	 */
	private int selectedFee;
	/**
	 * The currently selected fee label, kept so that selecting another one can deselect it and
	 * only one stays selected.
	 */
	private View selectedFeeView;
	/**
	 * Copies the balance record into fields and views; the balance is shown with two decimals,
	 * e.g. 12.5 becomes "12.50元".
	 */
	private void showBalance(DataMeta.UserBalance userBalance)
	{
		points = userBalance.iPoint;
		codeScale = userBalance.iCodeScale;
		grantScale = userBalance.iGrantScale;
		balanceTv.setText(String.format("%.2f元",userBalance.iBalance));
		pointsTv.setText(String.valueOf(userBalance.iPoint));
	}
	
	private void exchangeCode(String code)
	{
		// Job id 5 is the value onComplete checks to route the reply to handleRedeemResponse; the
		// code is URL-encoded so spaces or symbols survive the query string.
		HttpManager.getInstance().addRequest(new HttpRequest(5,"http://server.bookshop.example/redeem/code?code="+URLEncoder.encode(code),HttpRequest.HttpMethod.METHOD_GET,this),false);
		progressDialog = DialogFactory.createProgressDialog(this,"正在兑换，请稍后");
	}
	
	/**
	 * Handles job id 4 replies: on success reads balance and points from the "data" object and
	 * shows them; on failure toasts the server's "msg" or a default text. JSON errors are only
	 * logged, leaving the views unchanged.
	 */
	private void handleBalanceResponse(String response)
	{
		try {
			JsonObject2 js = new JsonObject2(response);
			if(js.getBoolean("success"))
			{
				js = js.getObject("data");
				double balance = js.getDouble("balance");
				js.getDouble("redeemedGrants");
				points = js.getInt("points");
				balanceTv.setText(String.format("%.2f元",balance));
				pointsTv.setText(String.valueOf(points));
			}
			else
			{
				Toast.makeText(Activity_UserDetail.this, js.optString("msg", "积分兑换失败"), Toast.LENGTH_LONG).show();
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	/**
	 * On success shows the new balance and toasts the redeemed amount. On failure, a "data" object
	 * with type 1 means the server wants a web page opened at its "url"; any other failure toasts
	 * the server message or a default.
	 */
	private void handleRedeemResponse(String response)
	{
		try {
			JsonObject2 js = new JsonObject2(response);
			if(js.getBoolean("success"))
			{
				js = js.getObject("data");
				double balance = js.getDouble("balance");
				balanceTv.setText(String.format("%.2f元",balance));
				Toast.makeText(Activity_UserDetail.this, String.format("您已成功兑换%.2f元书券",js.getDouble("redeemedGrants")), Toast.LENGTH_LONG).show();
			}
			else
			{
				JsonObject2 data = js.optObject("data");
				if(data!=null)
				{
					if(data.optInt("type")==1)
					{
						String url = data.getString("url");
						Bundle bundle = new Bundle();
						bundle.putString("title", "充值");
						bundle.putString("url", url);
						Intent i = new Intent(Activity_UserDetail.this,SurveyWebView.class);
						i.putExtras(bundle);
						// Request code 100 makes onActivityResult refresh the balance once the
						// page is closed.
						startActivityForResult(i,100);
					}
					else
						Toast.makeText(Activity_UserDetail.this, js.optString("msg", "优惠码兑换失败"), Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(Activity_UserDetail.this, js.optString("msg", "优惠码兑换失败"), Toast.LENGTH_LONG).show();
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onComplete(int jobId, int httpCode, Object userData,Object userData2) 
	{
		// The progress dialog is dismissed for every job before routing, so it also closes on HTTP
		// errors and on unknown job ids.
		dismissProgressDialog();
		if(jobId==4)
		{
			if(httpCode==200)
			{
				// userData is expected to hold the response body as a String; only HTTP 200 is
				// parsed, any other code gives the generic service-error toast.
				handleBalanceResponse((String)userData);
			}
			else
				Toast.makeText(Activity_UserDetail.this, "服务异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		else if(jobId==5)
		{
			if(httpCode==200)
			{	
				handleRedeemResponse((String)userData);
			}
			else
				Toast.makeText(Activity_UserDetail.this, "服务异常，请稍后再试", Toast.LENGTH_SHORT).show();			
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdetail);
		// Both checks guard against an intent without extras; the defaults of 0 then apply for
		// chapter and store.
		if(getIntent()!=null)
		{
			if(getIntent().getExtras()!=null)
			{
				bookId = getIntent().getStringExtra("iBid");
				charpterIndex = getIntent().getIntExtra("iCurCharpterIndex", 0);
				bookStore = getIntent().getIntExtra("iBookStore", 0);
			}
		}
		titleTv = (AutoNightTextView)findViewById(R.id.title_tv);
		titleTv.setText("充值兑换");
		backButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		
		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		
		chargeRoot = (ViewGroup)findViewById(R.id.charge_root_ll);
		exchangeLayout = (ViewGroup)findViewById(R.id.exchange_ll);
		balanceTv = (AutoNightTextView)findViewById(R.id.status_1_value_tv);
		pointsTv = (AutoNightTextView)findViewById(R.id.status_2_value_tv);
		exchangeTv = (AlignedTextView)findViewById(R.id.exchange_tv);
		exchangeTv.setLineSpacing(DisplayUtils.dip2px(2.0F));
		exchangeTv.setText("关注悦览官方微信(examplereads)、微博(悦览书苑)，与悦览互动即可赢取免费书券，更多精彩回馈等您发现~");
		exchangeTv.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		exchangeTv.setBigCharTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		scrollView = (OverScrollView)findViewById(R.id.container_sv);
		// A pull on the scroll view calls onLoadMore, which requests the balance again.
		scrollView.setOverScrollListener(this);
		discountLayout = (LinearLayout)findViewById(R.id.discount_Rl);
		discountTitleTv = (TextView)findViewById(R.id.discount_title_tv);
		discountTitleTv.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		discountSubtitleTv = (TextView)findViewById(R.id.discount_subtitle_tv);
		discountSubtitleTv.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		discountExtTv = (AlignedTextView)findViewById(R.id.discount_ext_tv);
		discountExtTv.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		payBtn = (AutoSkinButton)findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(this);
		exchangeBtn = (AutoSkinButton)findViewById(R.id.exchange_btn);
		exchangeBtn.setOnClickListener(this);
		// Must run before applyTheme only for ordering of listener setup; the default selection
		// inside needs the listener attached before performClick.
		initFeeButtons();
		applyTheme();
		// Initial balance request; its reply resets the scroll view's refresh state in
		// OnNewDataArrived.
		BookStoreApi.getInstance().requestUserInfo(this);
	}
	/**
	 * One shared listener makes the six fee labels behave as a single-choice group and stores the
	 * chosen amount.
	 */
	private void initFeeButtons()
	{
		View.OnClickListener listener = 
				
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Clicking an already selected label does nothing, so one label always
						// stays selected after the default click.
						if(!v.isSelected())
						{
							v.setSelected(true);
							TextView tv = (TextView)v;
							tv.setSelected(true);
							// labels end with a one-character unit suffix
							String valueStr = tv.getText().toString();
							// Drops the one-character unit and parses the rest, e.g. "50元" gives
							// substring "50" and selectedFee 50; a label whose remaining text is
							// not an integer throws NumberFormatException.
							selectedFee = Integer.valueOf(valueStr.substring(0, valueStr.length()-1));
							if(selectedFeeView!=null)
							{
								selectedFeeView.setSelected(false);
								((TextView)selectedFeeView).setSelected(false);
							}
							selectedFeeView = v;
						}
					}
				};
		View fee2 = findViewById(R.id.fee_2_tv);
		fee2.setOnClickListener(listener);
		// Selects fee_2 as the default; at this point selectedFee comes from fee_2's layout text,
		// because the configured labels below are written afterwards and are read only on a later
		// click.
		fee2.performClick();
		findViewById(R.id.fee_1_tv).setOnClickListener(listener);
		findViewById(R.id.fee_3_tv).setOnClickListener(listener);
		findViewById(R.id.fee_4_tv).setOnClickListener(listener);
		findViewById(R.id.fee_5_tv).setOnClickListener(listener);
		findViewById(R.id.fee_6_tv).setOnClickListener(listener);
		// Labels are replaced only when at least six configured values exist, mapping indexes 0 to
		// 5 onto fee_1 to fee_6; otherwise the layout's own texts stay.
		if(OnlineParams.iRechargeValues != null && OnlineParams.iRechargeValues.size() >=6)
		{
			((TextView)findViewById(R.id.fee_1_tv)).setText(OnlineParams.iRechargeValues.get(0).toString()+"元");
			((TextView)findViewById(R.id.fee_2_tv)).setText(OnlineParams.iRechargeValues.get(1).toString()+"元");
			((TextView)findViewById(R.id.fee_3_tv)).setText(OnlineParams.iRechargeValues.get(2).toString()+"元");
			((TextView)findViewById(R.id.fee_4_tv)).setText(OnlineParams.iRechargeValues.get(3).toString()+"元");
			((TextView)findViewById(R.id.fee_5_tv)).setText(OnlineParams.iRechargeValues.get(4).toString()+"元");
			((TextView)findViewById(R.id.fee_6_tv)).setText(OnlineParams.iRechargeValues.get(5).toString()+"元");
		}
	}
	private void refreshBalance()
	{
		BookStoreApi.getInstance().requestUserInfo(this);
	}
	
	/**
	 * Opens the code-entry dialog as a top-anchored panel that starts below the toolbar's first
	 * child and fills the remaining content height.
	 */
	private void showExchangeDialog()
	{
		final BottomDialog dlg = new BottomDialog(this, R.layout.credits_manager);
        dlg.setContentBackground(ThemeManager.getDrawable(R.drawable.dlg_topbg));
        int offtop = ((ViewGroup)findViewById(R.id.toppanel_rl)).getChildAt(0).getHeight();
	    // On API 19 and above the toolbar was pushed down by the status bar height in
	    // onPostCreate, so the dialog offset adds the same amount.
	    if (Build.VERSION.SDK_INT >= 19)
	    {	    	
	    	offtop+= ScreenUtils.statusBarHeight;
	    }
	    int curHeight = getWindow().getDecorView().findViewById(android.R.id.content).getHeight() - offtop;
        dlg.setPosition(Gravity.TOP, offtop, curHeight, true);
        // The header height is the part of the top panel below the offset plus 8 pixels.
        int bh = findViewById(R.id.toppanel_rl).getHeight()-offtop+8;
        dlg.setHeaderHeight(bh);
        
        final EditText searchEt = (EditText)dlg.findViewById(R.id.search_et);
        final Button searchBtn = (Button)dlg.findViewById(R.id.search_btn);
        final AlignedTextView detailTv = (AlignedTextView)dlg.findViewById(R.id.discount_desc_atv);
        detailTv.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        detailTv.setText("关注悦览官方微博、微信，参与互动赢免费书券\n官方微博: 悦览书苑\n官方微信公众号: examplereads");
        dlg.show();
        searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty input is ignored and the dialog stays open; otherwise the dialog closes
				// before the request is queued.
				if(searchEt.length()>0)
				{
					dlg.dismiss();
					String code = searchEt.getText().toString();
					exchangeCode(code);
				}
			}
		});
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // The 200 ms delay lets the focus change settle; the keyboard is always hidden
                // first and toggled back on only when the field gained focus.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 显示或者隐藏输入法  
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                            if(hasFocus)
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            else
                                imm.hideSoftInputFromWindow(searchEt.getWindowToken(),0);
                        }  
                    }
                }, 200);
            }
        });
	}
	/**
	 * Safe to call repeatedly, since the field is cleared after the first dismissal.
	 */
	private void dismissProgressDialog()
	{
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Colors are picked by index from the theme's color and tint tables; the fee labels get a
	 * selector built from two rounded shapes of radius 8 dp plus a matching text color list, which
	 * is what makes the selected state visible.
	 */
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		//返回按钮
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,0));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		//优惠信息栏背景颜色
		discountLayout.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.activity_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		((RelativeLayout)findViewById(R.id.toppanel_rl)).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_yunshuku_title,0));
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		balanceTv.setThemeColors(ThemeManager.getInstance().ThemeColor[7],ThemeManager.getInstance().ThemeTint[7]);
		balanceTv.setStyleColorEnable(false);
		balanceTv.setCompoundDrawablesWithIntrinsicBounds(null,ThemeManager.getTintedDrawable(R.drawable.cz_card_icon, ThemeManager.getInstance().ThemeColor[0].iValue),null,null);
		pointsTv.setThemeColors(ThemeManager.getInstance().ThemeColor[7],ThemeManager.getInstance().ThemeTint[7]);
		pointsTv.setStyleColorEnable(false);
		pointsTv.setCompoundDrawablesWithIntrinsicBounds(null,ThemeManager.getTintedDrawable(R.drawable.cz_grade_icon, ThemeManager.getInstance().ThemeColor[0].iValue),null,null);
		((AutoNightTextView)findViewById(R.id.status_1_title_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[8],ThemeManager.getInstance().ThemeTint[8]);
		((AutoNightTextView)findViewById(R.id.status_2_title_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[8],ThemeManager.getInstance().ThemeTint[8]);
		
		final int radius = DisplayUtils.dip2px(8.0F);
		Drawable[] backgroundStates = {ThemeManager.createShapeDrawable(ThemeManager.getInstance().ThemeColor[3].iValue,0,(float)radius),ThemeManager.createShapeDrawable(ThemeManager.getInstance().ThemeColor[4].iValue,0,(float)radius)};
		((TextView)findViewById(R.id.fee_1_tv)).setBackgroundDrawable(ThemeManager.createSelector(backgroundStates));
		((TextView)findViewById(R.id.fee_2_tv)).setBackgroundDrawable(ThemeManager.createSelector(backgroundStates));
		((TextView)findViewById(R.id.fee_3_tv)).setBackgroundDrawable(ThemeManager.createSelector(backgroundStates));
		((TextView)findViewById(R.id.fee_4_tv)).setBackgroundDrawable(ThemeManager.createSelector(backgroundStates));
		((TextView)findViewById(R.id.fee_5_tv)).setBackgroundDrawable(ThemeManager.createSelector(backgroundStates));
		((TextView)findViewById(R.id.fee_6_tv)).setBackgroundDrawable(ThemeManager.createSelector(backgroundStates));
		ColorStateList cs = DisplayUtils.createColorStateList(ThemeManager.getInstance().ThemeColor[3].iValue, ThemeManager.getInstance().ThemeColor[4].iValue);
		((TextView)findViewById(R.id.fee_1_tv)).setTextColor(cs);
		((TextView)findViewById(R.id.fee_2_tv)).setTextColor(cs);
		((TextView)findViewById(R.id.fee_3_tv)).setTextColor(cs);
		((TextView)findViewById(R.id.fee_4_tv)).setTextColor(cs);
		((TextView)findViewById(R.id.fee_5_tv)).setTextColor(cs);
		((TextView)findViewById(R.id.fee_6_tv)).setTextColor(cs);
	}

	@Override
	public void onUpdate(int msgId, int param1, int param2, Object object) {
	}
	
	/**
	 * Data type 100018 fills or hides the discount banner; 100116 carries the user balance. The
	 * method always returns false.
	 */
	@Override
	public boolean OnNewDataArrived(int dataType, int ret, Object data,
			Object... extra) {
		if(dataType==100018)
		{
			String title = null;
			String sub1 = null;
			String ext = null;
			// Only a zero result reads the title from data and the subtitle and extra text from
			// extra[0] and extra[1]; otherwise the title stays null and the banner is hidden.
			if(ret==0)
			{
				title = (String)data;
				sub1 = (String)extra[0];
				ext = (String)extra[1];
			}
			if(StringUtils.isNotEmpty(title))
			{
				discountLayout.setVisibility(View.VISIBLE);
				discountTitleTv.setText(title);
				discountSubtitleTv.setText(sub1);
				// An empty extra text hides its view so the banner has no blank line.
				if(StringUtils.isEmpty(ext))
					discountExtTv.setVisibility(View.GONE);
				else
				{
					discountExtTv.setVisibility(View.VISIBLE);
					discountExtTv.setText(ext);
				}
			}
			else
				discountLayout.setVisibility(View.GONE);
		}
		else if(dataType==100116)
		{
			// The refresh indicator is stopped on both success and failure.
			scrollView.setRefreshStatus(OverScrollView.STATE_DONE);
			if(ret==0)
			{
				// The instanceof check also rejects null, so a zero result without a balance
				// record changes nothing.
				if(data!=null && data instanceof DataMeta.UserBalance)
				{
					showBalance((DataMeta.UserBalance)data);
				}
			}
			else
				Toast.makeText(Activity_UserDetail.this, "获取信息失败，请刷新重试", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The back button is matched by identity; other views are matched by id.
		if(v==backButton)
		{
			finish();
		}
		else
		{
			switch(v.getId())
			{
			case R.id.pay_btn:
			{
				// For selectedFee 30, bookId "b1", chapter 2 and store 0 this becomes price=30
				// plus a redirect parameter holding the encoded reader address ending in
				// "b1/2?bookStore=0". The whole URL is then encoded again as the url parameter of
				// the redirect page.
				String url = "http://server.bookshop.example/pay/pay.html?price="+selectedFee;
				if(bookId!=null && bookId.length()>0)
				{
					url += "&redirect=";
					url += URLEncoder.encode("http://server.bookshop.example/app/reader/"+bookId + "/"+charpterIndex+"?bookStore="+bookStore);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", "充值");
				bundle.putString("url", "http://server.bookshop.example/html/redirect?navi=dbnewopen&url="+URLEncoder.encode(url));
				Intent i = new Intent(Activity_UserDetail.this,SurveyWebView.class);
				i.putExtras(bundle);
				// Request code 100 causes a balance refresh when the payment page returns.
				startActivityForResult(i,100);
				break;
			}
			case R.id.exchange_btn:
			{
				showExchangeDialog();
				break;
			}
			}
		}
	}

	/**
	 * Called by the scroll view on an over-scroll pull; only refreshes the balance.
	 */
	@Override
	public void onLoadMore() {
		refreshBalance();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// On API 19 and above the window draws under the status bar, so the toolbar's first child
		// is moved down by its height; showExchangeDialog adds the same amount to its offset.
		if (Build.VERSION.SDK_INT >= 19)
		{
			((RelativeLayout.LayoutParams)((RelativeLayout)((RelativeLayout)findViewById(R.id.toppanel_rl)).getChildAt(0)).getLayoutParams()).topMargin += ScreenUtils.statusBarHeight;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code refreshes, so a cancelled payment also reloads the balance.
		if(requestCode==100)
		{
			// The 50 ms post shows the refreshing state before the request; the balance reply sets
			// it back to done.
			scrollView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scrollView.setRefreshStatus(OverScrollView.STATE_REFRESHING);
					refreshBalance();
				}
			},50);
		}
	}
}
