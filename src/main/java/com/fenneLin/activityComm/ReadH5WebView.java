/*
 * Runs a book-reading screen whose pages are shown by a hosted web fragment, and keeps the title
 * bar, coin count, reward hints and floating popups in step with that page. Intent extras read in
 * onCreate fix the book's identity. Page callbacks from the fragment and its web view
 * (onPageChanged, onPageInfoChanged, onReadProgressJson, onTaskIdChanged) then update the position
 * fields, and finish() reads them to upload progress, save a local read record and refresh
 * shelves. Reading time is tracked across onResume and onPause: onResume stamps a start time and
 * schedules a handler message for the next minute threshold, onPause cancels it and adds the
 * elapsed seconds, and the handler reports the threshold and schedules the next one. Static fields
 * carry state to and from other screens between activity instances.
 */
package com.fenneLin.activityComm;

import common.base.util.strings.StringUtils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.anim.Rotate3dAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config_v2;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.RequestSigner;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.json.JsonException;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.reader.ReaderEngine;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.FileNameUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.BookStoreStyle_52_Fragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.CircleProgressView;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.InterceptRelativeLayout;
import com.person.reader.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Besides the page listener of AdRewardWebFragment, the activity registers itself on the
 * fragment's web view in onResume, so the web view can pull local text through loadLocalText and
 * getPageContent and push the book id and progress back.
 */
@SuppressWarnings("deprecation")
public class ReadH5WebView extends BaseFragmentActivity implements View.OnClickListener, AdRewardWebFragment.PageEventListener, CommonWebView.LocalTxtH5ReadListener, CommonWebView.GetUniqueIdListener{

	/**
	 * Set from the "iBookCharpterCount" extra in onCreate. If it is still zero or less when
	 * finish() runs, the length of the "contents" array in bookContent is used instead; it is the
	 * divisor of the saved read percent.
	 */
	public static int chapterCount = 0;
	
	/**
	 * Set before the login started from the new-person banner; onResume clears it and refetches
	 * the coin count once.
	 */
	public static boolean needRefreshCoin = false;
	
	public static boolean isForeground = false;
		
	/**
	 * Written by onTaskIdChanged: the id as received for store books, negated (zero or less) for
	 * txt books.
	 */
	public static long lastTaskId = -1;
	
	/**
	 * Updated only for txt books, with the same negated value as lastTaskId.
	 */
	public static long lastSignedTaskId = -1;
	
	/**
	 * bookNameCache, coverPathCache and bookStoreCache are filled from intent extras only when the
	 * book is not a txt file.
	 */
	public static String bookNameCache = "";
	
	public static String coverPathCache = "";
	
	public static int bookStoreCache = -1;
	
	/**
	 * True while the circle page started with request code 105 is open; cleared in onCreate and
	 * when that request returns.
	 */
	public static boolean shuyouquanOpening = false;
		
	/**
	 * Text cached by loadLocalText; getPageContent reloads the reader engine only while this is
	 * empty, and finish() parses it as JSON to count chapters.
	 */
	public static String bookContent = null;
	
	public TextView errorText;
	    
	public View progressExpandLayout;
	
	public View progressExpandBgV1;
	
	/**
	 * Clicking this background opens the reward style page through showRewardStyle.
	 */
	private View progressExpandBg;
	
	public RelativeLayout progressBarLayout;
	
	public RelativeLayout circleProgressLayout;
	
	public TextView tipsTitleText;
	
	public TextView tipsDesText;
	
	public CircleProgressView circleProgressView;
	
	public TextView circleCoinText;
	
	public ImageView circleProgressIcon;
	
	/**
	 * Container that showReaderMode spins with rotateAnim when a coin gain is shown.
	 */
	private RelativeLayout coinH5Layout;
	
	private View titleContainer;
	
	protected AlignedTextView titleText;
	
	/**
	 * Shows the coin count; its tag holds the count as an Integer, which showCoinGain adds the
	 * gained coins to.
	 */
	private AutoNightTextView titleText2;
	
	private ImageView coinIcon;
	
	private AutoNightTextView coinH5Text;
	
	protected ImageView toolbarLeftBtn;
	
	public ImageView toolbarRightBtn;
	
	private AutoNightImageView vipIcon;
	
	/**
	 * Its tag selects the click action: "h5_click" shows the stored reward tips as a toast, any
	 * other tag opens the reward style page.
	 */
	private TextView rewardText;
	
	/**
	 * Floating icon; a click opens the circle page when logged in, or starts a login with request
	 * code 104.
	 */
	private ImageView suspIcon;
	
	private View maskBg;
	
	/**
	 * Intercept is switched on while a float popup is shown and switched off when it closes.
	 */
	private InterceptRelativeLayout virtualRoot;
	
	private View virtualRootAnim;
	
	private View bookCircleRootAnim;
	
	private View maskView;
	
	private CircleImageView bookCircleHeadIv;
	
	/**
	 * Reused from the fragment manager after recreation, otherwise created in initViews.
	 * onKeyDown, onBackRequested and the default branch of onActivityResult call it without a null
	 * check.
	 */
	protected AdRewardWebFragment fragment;
	
	/**
	 * Static, so at most one loading dialog exists at a time; showLoadingDialog does nothing while
	 * it is non-null.
	 */
	protected static Dialog progressDialog;
	
	public String bookName;
	
	/**
	 * Last JSON received in onReadProgressJson; finish() reads bookId, position, chapterName and
	 * chapterId from it.
	 */
	private String bookJson;
	
	/**
	 * Runs on the main looper. Message 1001 carries arg1 = index into VipManager.pendingIds and
	 * arg2 = that list's size when the message was scheduled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler readTimeHandler = new Handler(Looper.getMainLooper())
	{
        public void handleMessage(Message msg)
        {
        	if(msg.what == 1001)
        	{
        		try {
        			int index = msg.arg1;
					int size = msg.arg2;					
					// The entry at the index is the threshold in minutes, and the same number is
					// sent in the bookId slot of the report.
					int minutes = VipManager.pendingIds.get(index);
					int bookId = minutes;
					String ts = String.valueOf(System.currentTimeMillis());
					long userId = InforSyn.getInstance().getUser().getUserId();
					// A user id of zero or less falls back to the local user id.
					if(0>=userId) userId = DisplayUtils.getLocalUserId();
					// Fields are concatenated with no separators in this order: user id, port,
					// device id, nonce, timestamp, id. The same timestamp and id are passed
					// alongside the signature.
					String rawSign = userId+""+MyApplication.httpPort+MyApplication.deviceId+DisplayUtils.getNonce()+ts+bookId;
					String signature = RequestSigner.sign(rawSign);
					
					BookStoreDataHandler.getInstance().reportReadTime(new DataArrivalListener() {
						
						@Override
						public boolean OnNewDataArrived(int control, int result,
								final Object info, Object... params) {
							try {
								// Only result 0 continues the chain; on any other result nothing
								// is rescheduled until the next onResume.
								if(0 == result)
								{
									// Last threshold reached (for example index 2 of size 3), so
									// the alive flag goes false and scheduleReadTimer stops
									// scheduling.
									if((index+1)==size)
									{
										Config.PutBoolean("current_read_time_alive", false);
									}
									else
									{
										// Order matters: saveReadTime adds the seconds since the
										// old stamp before the stamp is reset. Without the new
										// stamp, the same interval would be added again on the
										// next save.
										saveReadTime();
										Config.PutLong("current_read_time", System.currentTimeMillis());
										scheduleReadTimer();
									}
									
									if(null!=info)
									{
										// These flags make the personal center and the store tab
										// reload when they are next shown.
										PersonalCenterFragment.refreshOnResume = true;
										BookStoreTabFragment.sPendingReload = true;
										String infoStr = String.valueOf(info);
										if(!TextUtils.isEmpty(infoStr))
										{
											showCoinGain(true, infoStr);
										}
									}
								}
							}
							catch(Exception e){
								
							}
							return true;
						}
					}, signature, ts, bookId, userId);
				} catch (Exception e) {
					
				}
        	}
        }
	};
	
	/**
	 * Overwritten by onPageChanged (maxPage minus one) and by getPageContent (1-based page).
	 * finish() uses it as the fallback page index and as the numerator of the percent.
	 */
	private int currentPage;
	
	private int lastChapterIndex;
	
	private int pageOffset = 0;
	
    /**
     * Returns without doing anything when a dialog already exists or the activity is finishing;
     * otherwise the first text, if given, is the dialog message.
     */
    protected void showLoadingDialog(String...texts) {
        if(progressDialog!=null||isFinishing())
        {
        	return;
        }
        else
        	if(texts.length>0)
        		progressDialog = DialogFactory.createProgressDialog(this, texts[0], this);
        	else{
        		progressDialog = DialogFactory.createProgressDialog(this, this);
        	}
    }
	
	/**
	 * Returns true only when a dialog was present and has been dismissed and cleared.
	 */
	protected boolean dismissLoadingDialog() {
		boolean ret = false;
        if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			
			ret = true;
        }
        return ret;
    }

	/**
	 * Binds the views and listeners, sets up the reward hint, then attaches the web fragment last.
	 */
	protected void initViews()
    {
		maskView = findViewById(R.id.mask_view);
		bookCircleHeadIv = (CircleImageView) findViewById(R.id.bookcircle_head_iv);
		bookCircleRootAnim = findViewById(R.id.bookcircle_root_anim);
		
		virtualRootAnim = findViewById(R.id.virtual_root_anim);
		virtualRoot = (InterceptRelativeLayout) findViewById(R.id.virtual_root);
		
		suspIcon = (ImageView) findViewById(R.id.virtual_susp_iv);
		suspIcon.setOnClickListener(this);
		circleCoinText = (TextView) findViewById(R.id.circle_coin_tv);
		circleProgressIcon = (ImageView) findViewById(R.id.circleProgress_iv);
		progressExpandBg = findViewById(R.id.progressBar_Expand_bg);
		progressExpandBg.setOnClickListener(this);
		coinH5Layout = (RelativeLayout) findViewById(R.id.coin_h5_ll);
		coinH5Layout.setVisibility(View.VISIBLE);
		titleContainer = findViewById(R.id.title_text_container);
		errorText = (TextView) findViewById(R.id.error_tv);
		errorText.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.h5_error_tips_bg, 0xffee423a));
		progressBarLayout = (RelativeLayout) findViewById(R.id.progressBar_ll);
		circleProgressView = (CircleProgressView) findViewById(R.id.circleProgress);
		progressExpandLayout = findViewById(R.id.progressBar_Expand_ll);
		progressExpandBgV1 = findViewById(R.id.progressBar_Expand_bg_v1);
		circleProgressLayout = (RelativeLayout) findViewById(R.id.circleProgress_ll);
		tipsTitleText = (TextView) findViewById(R.id.tips_title_tv);
		tipsDesText = (TextView) findViewById(R.id.tips_des_tv);
		titleText = (AlignedTextView) findViewById(R.id.title_tv);
		titleText.setStyleColorEnable(false);
		titleText.setTextAlign(2);
		titleText.setVisibility(View.GONE);
		titleText2 = (AutoNightTextView) findViewById(R.id.title_tv2);
		titleText2.setVisibility(View.VISIBLE);
		titleText2.setText("");
		coinIcon = (ImageView) findViewById(R.id.coin_h5_iv);
		maskBg = findViewById(R.id.mask_bg);
		maskBg.setVisibility(View.VISIBLE);
		coinH5Text = (AutoNightTextView) findViewById(R.id.coin_h5_tv);
		toolbarLeftBtn = (ImageView) findViewById(R.id.toolbar_left_btn);
		toolbarLeftBtn.setOnClickListener(this);		
		toolbarRightBtn = (ImageView) findViewById(R.id.toolbar_right_btn);
		toolbarRightBtn.setOnClickListener(this);
		toolbarRightBtn.setVisibility(View.INVISIBLE);
		vipIcon = (AutoNightImageView) findViewById(R.id.read_app_des_tv);
		vipIcon.setOnClickListener(this);
		rewardText = (TextView) findViewById(R.id.read_h5_des_tv);
		rewardText.setVisibility(View.GONE);
		rewardText.setOnClickListener(this);
		if(Config.ReaderSec.iNightmode)
		{
			rewardText.setTextColor(ThemeManager.getInstance().ThemeTint[0].iValue);
		}
		else
		{
			rewardText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		}
		// refreshRewardHint first resets the tag to "read"; showRewardHint can then replace it
		// with "h5_click" when an extra reward was recorded today with a count above zero.
		refreshRewardHint();
		if(DisplayUtils.isToday(Config.GetLong("extra_reward_time", 0)))
		{
			int count = Config.GetInt("extra_reward_count", 0);
			if(count>0)
			{
				showRewardHint();
			}
		}
		else
		{
			// A reward time from an earlier day resets the stored count and tips, so yesterday's
			// hint is not shown again.
			Config.PutInt("extra_reward_count", 0);
			Config.PutString("extra_reward_tips", null);
		}

		// After recreation the fragment manager already holds the fragment; only the listener is
		// re-registered, so a second fragment is never added.
		fragment = (AdRewardWebFragment) getSupportFragmentManager().findFragmentById(R.id.content_fl);
		if (fragment != null) {
			fragment.setPageListener(this);
			return;
		}
		fragment = new AdRewardWebFragment();
		Bundle args = new Bundle();
	    // The fragment gets all intent extras as its arguments, so the extras read in onCreate
	    // reach it too.
	    args.putAll(getIntent().getExtras());
		fragment.setArguments(args);
		fragment.setPageListener(this);
		// commitAllowingStateLoss lets the add go through even if the activity state has already
		// been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.content_fl, fragment).commitAllowingStateLoss();
    }
	
	/**
	 * Tints the title bar background with bg and the title text and icons with colors, and stores
	 * colors in titleColor so hideReaderMode can reapply it.
	 */
	public void setTitleColors(String bg, String colors)
	{
		if(!TextUtils.isEmpty(colors)&&colors.length()==4)
		{
			// A four-character value such as "#333" has its '#' removed and the three digits
			// doubled, giving "333333".
			String same = colors.replace("#", "");
			colors = ""+same+same;
		}
		titleColor = colors;
		titleContainer.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.titlebg, Color.parseColor(bg)));
		toolbarLeftBtn.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.toolbar_back, Color.parseColor(colors)));
		toolbarRightBtn.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.goback, Color.parseColor(colors)));
		titleText2.setThemeColors(Color.parseColor(colors), Color.parseColor(colors));
		vipIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.vip_read, Color.parseColor(colors)));
		if(StringUtils.isNotEmpty(colors))
		{
			if(colors.equalsIgnoreCase(""))
			{
				setStatusBarLight(true);
			}
			else
			{
				setStatusBarLight(false);
			}
		}
	}
	
	/**
	 * Request code for the SVIP payment page; its result starts the polling timer in
	 * onActivityResult.
	 */
	private final int svipRequestCode = 215;
	
	/**
	 * Shared by showReaderMode and showSuspIcon; non-null means a spin is running, so no second
	 * spin starts until onAnimationEnd clears it.
	 */
	Rotate3dAnimation rotateAnim = null;
	
	/**
	 * Fades the mask in and the toolbar icons out over 200 ms, re-tints the title and icons, and
	 * spins the coin layout once over 800 ms.
	 */
	private void showReaderMode()
	{
		maskBg.setBackgroundColor(Color.parseColor(""));
		ObjectAnimator.ofFloat(maskBg, "alpha", 0, 1).setDuration(800).start();
		ObjectAnimator.ofFloat(titleText2, "alpha", 0.3f, 1).setDuration(800).start();
		ObjectAnimator.ofFloat(vipIcon, "alpha", 1, 0).setDuration(200).start();
		ObjectAnimator.ofFloat(toolbarLeftBtn, "alpha", 1, 0).setDuration(200).start();
		ObjectAnimator.ofFloat(toolbarRightBtn, "alpha", 1, 0).setDuration(200).start();
		titleText2.setThemeColors(Color.parseColor(""), Color.parseColor(""));
		toolbarLeftBtn.setImageDrawable(ThemeManager.getTintedDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{0}), Color.parseColor("")));
		toolbarRightBtn.setImageDrawable(ThemeManager.getTintedDrawable(ThemeManager.getDrawable(R.drawable.goback, new int[]{0}), Color.parseColor("")));
		
		if(null==rotateAnim)
		{
			// The pivot is the layout's center, taken from its size at call time.
			rotateAnim = new Rotate3dAnimation(0, 360, coinH5Layout.getWidth()/2, coinH5Layout.getHeight()/2, 0, true);
			rotateAnim.setDuration(800);
			rotateAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					rotateAnim = null;
				}
			});
			coinH5Layout.startAnimation(rotateAnim);
		}		
	}
	
	/**
	 * Reverses the fades over 800 ms. After 400 ms the icons are re-tinted with titleColor when it
	 * is set, or with the current theme otherwise.
	 */
	private void hideReaderMode()
	{
		ObjectAnimator.ofFloat(maskBg, "alpha", 1, 0).setDuration(800).start();
		ObjectAnimator.ofFloat(vipIcon, "alpha", 0, 1).setDuration(800).start();
		ObjectAnimator.ofFloat(toolbarLeftBtn, "alpha", 0, 1).setDuration(800).start();
		ObjectAnimator.ofFloat(toolbarRightBtn, "alpha", 0, 1).setDuration(800).start();
		toolbarLeftBtn.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!TextUtils.isEmpty(titleColor))
				{
					toolbarLeftBtn.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.toolbar_back, Color.parseColor(titleColor)));
					toolbarRightBtn.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.goback, Color.parseColor(titleColor)));
					titleText2.setThemeColors(Color.parseColor(titleColor), Color.parseColor(titleColor));
				}
				else
				{
					titleText2.setThemeColors(ThemeManager.getInstance().ThemeColor[0].iValue, ThemeManager.getInstance().ThemeTint[0].iValue);
					toolbarLeftBtn.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{0}));
					toolbarRightBtn.setImageDrawable(ThemeManager.getDrawable(R.drawable.goback, new int[]{0}));
				}
			}
		}, 400);
	}
	
	private void resetCoinHint()
	{
		titleText2.setText("");
		coinIcon.setVisibility(View.VISIBLE);
		coinH5Text.setVisibility(View.GONE);
	}
	
	/**
	 * Asynchronous. Only control 100125 with result 0 and non-null info is applied; the number is
	 * kept as the title tag for showCoinGain.
	 */
	private void refreshCoinCount()
	{
		BookStoreApi.getInstance().requestBookCoin(new DataArrivalListener() {
			
			@Override
			public boolean OnNewDataArrived(int control, int result, Object info,
					Object... params) {
				if(100125==control)
				{
					if(null!=info&&0==result)
					{
						int coin = Integer.parseInt(info.toString());
						String des = String.format("", String.valueOf(coin));
						titleText2.setText(des);
						titleText2.setTag(coin);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Launches with request code 100; its result resets the coin hint and refetches the count.
	 */
	private void showSurvey()
	{
		Intent intent = new Intent(ReadH5WebView.this, SurveyWebView.class);
		intent.putExtra("url", surveyUrl);
		startActivityForResult(intent, 100);
	}
	
	private String surveyUrl = "0";
	
	/**
	 * Read from the "iUniqueId" extra (a long cast to int) and overwritten by onPageChanged and
	 * onPageInfoChanged. Used to find the shelf item and as the key of the saved read record.
	 */
	private int uniqueId = 0;
	
	private long fileSize = 0;
	
	private String fileName = null;
	
	/**
	 * -1 unless the "force_encode" extra is set; handed to the reader engine before a reload.
	 */
	private int forceEncode = -1;
	
	/**
	 * Fire-and-forget GET with request id -1010. The name part is empty when bookName is null or
	 * empty or encoding fails; bookstore is fixed at 3 and the position fields at 0.
	 */
	private void addReadHistory()
	{
		String url_end = "";
		try {
			// The single-argument URLEncoder.encode uses the platform default charset.
			if(null!=bookName&&bookName.length()>0)
				url_end = URLEncoder.encode(bookName);
		} catch (Exception e1) {
			
		}
		String necessaryParam = "?imei="+MyApplication.deviceId+"&userid="+InforSyn.getInstance().getUser().getUserId();
		String unNecessaryParam = "&id="+0+"&name="+url_end+"&percent=0&filepos=0&offset=0&bookshelfname=&bookshelfid=0&filesize=0&updateversion="+0+"&bid="+bookId+"&bookstore="+3;
		HttpManager.getInstance().addRequest(new HttpRequest(-1010,
				"http://api.bookapp.example/personal/add_read_history"+necessaryParam+unNecessaryParam, HttpRequest.HttpMethod.METHOD_GET, null));
	}
	
	/**
	 * Dispatches on which view was clicked, compared by identity.
	 */
	@Override
	public void onClick(View v) {
		if(v==toolbarLeftBtn)
		{
			// Restores the screen timeout saved in onCreate before closing.
			DisplayUtils.setScreenStatus(ReadH5WebView.this, savedScreenStatus);
			VipManager.setTrialFlag(false);
			finish();
		}
		else if(v==toolbarRightBtn)
		{
			// Acts as the back key with a null event, so the fragment's onKeyDown receives null.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
		else if(v==suspIcon)
		{
			if(InforSyn.getInstance().isLogin(ReadH5WebView.this))
			{
				if(!TextUtils.isEmpty(shuyouquanUrl))
				{
					shuyouquanOpening = true;
					Intent intent = new Intent(ReadH5WebView.this, SurveyWebView.class);
					intent.putExtra("url", shuyouquanUrl);
					startActivityForResult(intent, 105);
				}
			}
			else
			{
				FileSynHelper.getInstance().login(ReadH5WebView.this, "all", 104);
			}
		}
		else if(v==progressExpandBg)
		{
			showRewardStyle();
		}
		else if(v==rewardText)
		{
			// Any error reading the tag leaves readClick false, which opens the reward style page.
			boolean readClick = false;
			try {
				Object tag = rewardText.getTag();
				if(null!=tag&&"h5_click".equalsIgnoreCase(tag.toString()))
				{
					readClick = true;
				}
			} catch (Exception e) {
				
			}
			if(readClick)
			{
				String tips = Config.GetString("extra_reward_tips", null);
				if(!TextUtils.isEmpty(tips))
					Toast.makeText(ReadH5WebView.this, tips, Toast.LENGTH_SHORT).show();
			}
			else
			{
				showRewardStyle();
			}
		}
		else if(v==vipIcon)
		{
			if(InforSyn.getInstance().isLogin(ReadH5WebView.this))
			{
				int userLevel = VipManager.getInstance().resolveUserLevel();
				// Level 12 opens the book directly in the app reader with the circle flag set;
				// other levels go through the trial count below.
				if(12==userLevel)
				{
					if(fromBookshelf)
					{
						if(BookShelfFragment.getInstance()!=null)
						{
							BookShelfItem item = BookShelfFragment.getInstance().getBookById(uniqueId);
							if(item!=null)
							{
								item.iOpen_ShuYouQuan = true;
								item.iFromH5ToApp = true;
								BookShelfFragment.getInstance().openItem(item);
								finish();
							}
						}
					}
					else
					{
						if(BookStoreTabFragment.getInstance() != null)
						{
							BookShelfItem item = null;
							int num = BookStoreStyle_52_Fragment.shelfItems.size();
							// Txt books are matched by their local iId; other books by iBookId
							// against bookId, the id last received in onTaskIdChanged.
							if(isTxt&&uniqueId>0)
							{
								for(int i=0; i<num; i++)
								{
									if(uniqueId==BookStoreStyle_52_Fragment.shelfItems.get(i).iId)
									{
										item = BookStoreStyle_52_Fragment.shelfItems.get(i);
										break;
									}
								}
							}
							else
							{
								for(int i=0; i<num; i++)
								{
									if(BookStoreStyle_52_Fragment.shelfItems.get(i).iBookId.equalsIgnoreCase(bookId+""))
									{
										item = BookStoreStyle_52_Fragment.shelfItems.get(i);
										break;
									}
								}
							}
							if(null!=item)
							{
								item.iOpen_ShuYouQuan = true;
								item.iFromH5ToApp = true;
								// The flags are set only for the openBook call and cleared
								// afterwards, so the shared shelf item does not keep them.
								BookStoreTabFragment.getInstance().openBook(item, null, null);
								item.iOpen_ShuYouQuan = false;
								item.iFromH5ToApp = false;
								finish();
							}
						}
					}
				}
				else
				{
					// A stored count above zero is reset to 0 when the last trial was today and
					// the daily count is at most OnlineParams.iAppReadTimes, or when the last
					// trial was on an earlier day (which also resets the daily count). Example:
					// count 1, last trial yesterday, gives tryCnt 0 and the book opens.
					int tryCnt = Config.GetInt("try_app_read_count", 0);
					if(tryCnt>0)
					{
						boolean isToday = DisplayUtils.isToday(Config.GetLong("try_app_read_time", 0));
						if(isToday)
						{
							int tryReadCnt = Config.GetInt("day_try_read_count", 0);
							if(tryReadCnt<=OnlineParams.iAppReadTimes)
							{
								tryCnt = 0;
							}
						}
						else
						{
							Config.PutInt("day_try_read_count", 0);
							tryCnt = 0;
						}
					}
					// A nonzero tryCnt here means no trial is allowed now, so the SVIP tips dialog
					// is shown instead.
					if(12!=userLevel&&0!=tryCnt)
					{
						showSvipTips();
					}
					else
					{
						if(fromBookshelf)
						{
							if(BookShelfFragment.getInstance()!=null)
							{
								BookShelfItem item = BookShelfFragment.getInstance().getBookById(uniqueId);
								if(item!=null)
								{
									if(12!=userLevel)
									{
										// Records the trial as tryCnt+1 with the current time;
										// after a reset this stores 1.
										Config.PutInt("try_app_read_count", tryCnt+1);
										Config.PutLong("try_app_read_time", System.currentTimeMillis());
										item.iOpen_Svip_Tips = true;
									}
									item.iFromH5ToApp = true;
									BookShelfFragment.getInstance().openItem(item);
									finish();
								}
							}
						}
						else
						{
							BookShelfItem item = null;
							int num = BookStoreStyle_52_Fragment.shelfItems.size();
							if(isTxt&&uniqueId>0)
							{
								for(int i=0; i<num; i++)
								{
									if(uniqueId==BookStoreStyle_52_Fragment.shelfItems.get(i).iId)
									{
										item = BookStoreStyle_52_Fragment.shelfItems.get(i);
										break;
									}
								}
							}
							else
							{
								for(int i=0; i<num; i++)
								{
									if(BookStoreStyle_52_Fragment.shelfItems.get(i).iBookId.equalsIgnoreCase(bookId+""))
									{
										item = BookStoreStyle_52_Fragment.shelfItems.get(i);
										break;
									}
								}
							}
							if(null!=item)
							{
								if(12!=userLevel)
								{
									Config.PutInt("try_app_read_count", tryCnt+1);
									Config.PutLong("try_app_read_time", System.currentTimeMillis());
									item.iOpen_Svip_Tips = true;
								}
								item.iFromH5ToApp = true;
								BookStoreTabFragment.getInstance().openBook(item, null, null);
								item.iFromH5ToApp = false;
								finish();
							}
						}
					}
				}
			}
			else
			{
				// Users who are not logged in get the new-person banner instead.
				showNewPersonBanner();
			}
		}
	}
	
	/**
	 * Shows only when tip text is configured. The default banner bitmap is replaced by a cached
	 * image when a banner name is stored. Confirm opens the payment page with svipRequestCode and
	 * closes the dialog by clicking its close view.
	 */
	private void showSvipTips()
	{
		String tips = Config.GetString("open_svip_tips_des", "");
		if(!TextUtils.isEmpty(tips))
		{
			Bitmap industry_bg = BitmapFactory.decodeResource(getResources(), R.drawable.banner_ponit);
			String banner = Config.GetString("open_svip_tips_pic", "");
			if(!TextUtils.isEmpty(banner))
			{
				industry_bg = DisplayUtils.decodeBitmap(ImageLoader2.getInstance().getCachePath(banner+".jpg", ImageLoader2.getInstance().cacheDir), -1, -1);
			}
			if(null!=industry_bg||!TextUtils.isEmpty(tips))
			{
				final View contentView = DisplayUtils.showBannerDialog(ReadH5WebView.this, industry_bg, tips, Config.GetString("open_svip_tips_confirm", ""), null, false, false, true, false);
				if(null!=contentView)
				{
					contentView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String openServic = "http://api.bookapp.example/pay/pay_sign_item.html?item=1000&product="+MyApplication.httpPort;
							Intent intent = new Intent(ReadH5WebView.this, SurveyWebView.class);
							intent.putExtra("url", openServic);
							startActivityForResult(intent, svipRequestCode);
							contentView.findViewById(R.id.close_iv_ex).performClick();
						}
					});
					contentView.findViewById(R.id.image_des).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								// Parses the cached style JSON for subject 51 and opens the first
								// parsed style whose title matches; parse errors are ignored.
								String json = Config.GetString("subjectid_51_json", "");
					    		List<BookMeta.MBookStoreStyle> fiveBuys = new ArrayList<BookMeta.MBookStoreStyle>();
					    		JsonObject2 data = new JsonObject2(json);
					    		int style = data.getInt("style");
					    		BookStoreDataHandler.parseStyles(data.getArray("items"), fiveBuys, style, 51, 1, 0, 0);
					    		for(int i=0; i<fiveBuys.size(); i++)
					    		{
					    			BookMeta.MBookStoreStyle cur = fiveBuys.get(i);
					    			if(null!=cur)
					    			{
					    				String title = cur.title;
										if(!TextUtils.isEmpty(title))
										{
											if(title.contains(""))
											{
												BookStoreStyleBaseFragment.openStyle(ReadH5WebView.this, cur, Integer.MAX_VALUE);
												break;
											}
										}
					    			}
					    		}
							} catch (Exception e) {
								
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Opens the first style parsed from the cached subject 14 JSON; does nothing when the JSON is
	 * empty, has no items or fails to parse.
	 */
	private void showRewardStyle()
	{
		try {
			String json = Config.GetString("subjectid_14_json", "");
    		if(null!=json&&json.length()>0)
    		{
    			List<BookMeta.MBookStoreStyle> fiveBuys = new ArrayList<BookMeta.MBookStoreStyle>();
    			JsonObject2 data = new JsonObject2(json);
    			int styleNo = data.getInt("style");
    			data.getString("name");
    			BookStoreDataHandler.parseStyles(data.getArray("items"), fiveBuys, styleNo, 14, 1, 0, 0);
    			
    			if(fiveBuys.size()>0)
    			{
    				BookStoreStyleBaseFragment.openStyle(ReadH5WebView.this, fiveBuys.get(0), Integer.MAX_VALUE);
    			}
    		}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shows when either a banner name or tip text is configured. The bitmap comes from the image
	 * cache and may be null, in which case the tips alone justify the dialog.
	 */
	private void showNewPersonBanner()
	{
		String banner = Config.GetString("newperson_banner", "");
		String tips = Config.GetString("newperson_tips", "");
		if(!TextUtils.isEmpty(banner)||!TextUtils.isEmpty(tips))
		{
			final Bitmap industry_bg = DisplayUtils.decodeBitmap(ImageLoader2.getInstance().getCachePath(banner+".jpg", ImageLoader2.getInstance().cacheDir), -1, -1);
			if(null!=industry_bg||!TextUtils.isEmpty(tips))
			{
				final View contentView = DisplayUtils.showBannerDialog(ReadH5WebView.this, industry_bg, tips, Config.GetString("newperson_words", "登录后可领取"), null, true, true, true, false);
				if(null!=contentView)
				{
					contentView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							contentView.findViewById(R.id.close_iv_ex).performClick();
							ReadH5WebView.needRefreshCoin = true;
							// Request code -1 matches no explicit branch in onActivityResult, so
							// that result goes to the fragment.
							FileSynHelper.getInstance().login(ReadH5WebView.this, "all", -1);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Screen timeout in effect before onCreate replaced it; restored on the back key and the left
	 * toolbar button.
	 */
	private int savedScreenStatus;
	    
	/**
	 * Read from config in onCreate. When empty, clicking the floating icon and showBookCircleFloat
	 * do nothing.
	 */
	private String shuyouquanUrl;
	
	/**
	 * Set only by onTaskIdChanged; used in the read-history request and in shelf matching.
	 */
	private int bookId;
	
	private String titleColor;
	
	/**
	 * Shows the popup over a mask with touch interception. Closing shrinks it toward the floating
	 * icon (offset 76dp left, 132dp up) over 1000 ms and, on end, shows the spinning icon; a
	 * cancelled animation only hides the popup. Opening hides it and clicks the icon.
	 */
	public void showVirtualSuspFloat()
	{
		final View close = findViewById(R.id.virtual_close_iv);
		final View open = findViewById(R.id.virtual_tv);
		virtualRootAnim.setVisibility(View.VISIBLE);
		virtualRoot.setIntercept(true);
		maskView.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						maskView.setVisibility(View.GONE);
						ObjectAnimator.ofFloat(virtualRootAnim, "", virtualRootAnim.getX(),
								suspIcon.getX() - DisplayUtils.dip2px(76)).setDuration(1000).start();
						ObjectAnimator.ofFloat(virtualRootAnim, "", virtualRootAnim.getY(),
								suspIcon.getY() - DisplayUtils.dip2px(132)).setDuration(1000).start();
						ObjectAnimator.ofFloat(virtualRootAnim, "scaleX", 1, 0).setDuration(1000).start();
						ObjectAnimator anim1 = ObjectAnimator.ofFloat(virtualRootAnim, "scaleY", 1, 0).setDuration(1000);
						anim1.addListener(new Animator.AnimatorListener() {	
							@Override
							public void onAnimationStart(Animator arg0) {
					
							}	
							@Override
							public void onAnimationRepeat(Animator arg0) {
						
							}	
							@Override
							public void onAnimationEnd(Animator arg0) {
								virtualRoot.setIntercept(false);
								virtualRootAnim.setVisibility(View.GONE);
								showSuspIcon();
							}	
							@Override
							public void onAnimationCancel(Animator arg0) {
								virtualRoot.setIntercept(false);
								virtualRootAnim.setVisibility(View.GONE);
							}
						});
						anim1.start();
					}
				});		
		open.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						maskView.setVisibility(View.GONE);
						virtualRoot.setIntercept(false);
						virtualRootAnim.setVisibility(View.GONE);
						suspIcon.setVisibility(View.VISIBLE);
						suspIcon.performClick();
					}
				});
	}
	
	/**
	 * Makes the floating icon visible and spins it once around its center, unless a spin is
	 * already running.
	 */
	public void showSuspIcon()
	{
		suspIcon.setVisibility(View.VISIBLE);
		if(null==rotateAnim)
		{
			rotateAnim = new Rotate3dAnimation(0, 360, suspIcon.getWidth()/2, suspIcon.getHeight()/2, 0, true);
			rotateAnim.setDuration(800);
			rotateAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					rotateAnim = null;
				}
			});
			suspIcon.startAnimation(rotateAnim);
		}
	}
	
	/**
	 * Same popup flow as showVirtualSuspFloat for the circle popup. It swaps the icon's drawable
	 * and shows the user's portrait through Picasso when logged in, or a default image otherwise.
	 */
	public void showBookCircleFloat()
	{
		if(!TextUtils.isEmpty(shuyouquanUrl))
		{
			final View close = findViewById(R.id.bookcircle_close_iv);
			final View open = findViewById(R.id.bookcircle_btn);
			bookCircleRootAnim.setVisibility(View.VISIBLE);
			virtualRoot.setIntercept(true);
			maskView.setVisibility(View.VISIBLE);
			suspIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookcircle_susp, new int[]{1}));
			String url = "";
			try {
				if(InforSyn.getInstance().isLogin(ReadH5WebView.this))
					url = InforSyn.getInstance().getUser().getPortrait();
			} catch (Exception e) {
				
			}
			if(!TextUtils.isEmpty(url)) com.squareup.picasso.Picasso.with(ReadH5WebView.this).load(url).into(bookCircleHeadIv);
			else bookCircleHeadIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.syq, new int[]{1}));
			close.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							maskView.setVisibility(View.GONE);
							ObjectAnimator.ofFloat(bookCircleRootAnim, "", bookCircleRootAnim.getX(),
									suspIcon.getX() - DisplayUtils.dip2px(76)).setDuration(1000).start();
							ObjectAnimator.ofFloat(bookCircleRootAnim, "", bookCircleRootAnim.getY(),
									suspIcon.getY() - DisplayUtils.dip2px(132)).setDuration(1000).start();
							ObjectAnimator.ofFloat(bookCircleRootAnim, "scaleX", 1, 0).setDuration(1000).start();
							ObjectAnimator anim1 = ObjectAnimator.ofFloat(bookCircleRootAnim, "scaleY", 1, 0).setDuration(1000);
							anim1.addListener(new Animator.AnimatorListener() {	
								@Override
								public void onAnimationStart(Animator arg0) {
							
								}	
								@Override
								public void onAnimationRepeat(Animator arg0) {
							
								}	
								@Override
								public void onAnimationEnd(Animator arg0) {
									virtualRoot.setIntercept(false);
									bookCircleRootAnim.setVisibility(View.GONE);
									showSuspIcon();
								}	
								@Override
								public void onAnimationCancel(Animator arg0) {
									virtualRoot.setIntercept(false);
									bookCircleRootAnim.setVisibility(View.GONE);
								}
							});
							anim1.start();
						}
					});		
			open.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							maskView.setVisibility(View.GONE);
							virtualRoot.setIntercept(false);
							bookCircleRootAnim.setVisibility(View.GONE);
							suspIcon.setVisibility(View.VISIBLE);
							suspIcon.performClick();
						}
					});
		}
	}
	
	@Override
	public void onProgressChanged2(int progress) {
		
	}

	/**
	 * Stores values as received: maxPage minus one (if positive) goes to currentPage and
	 * lastChapterIndex, and the currentPage argument goes to uniqueId. Example: maxPage 10 stores
	 * 9.
	 */
	@Override
	public void onPageChanged(int currentPage, int maxPage) {
		if(maxPage>0) --maxPage;
		this.currentPage = maxPage;
		this.uniqueId = currentPage;
		lastChapterIndex = maxPage;
	}
	
	/**
	 * Keeps the id, chapter index and offset that finish() saves with SaveLastReadInfo_v2.
	 */
	@Override
	public void onPageInfoChanged(int bookId, int chapterIndex, int offset) {
		this.uniqueId = bookId;
		pageOffset = offset;
		lastChapterIndex = chapterIndex;
	}

	@Override
	public void onTitleChanged(String title) {
		titleText.setText(title);
	}
	
	@Override
	public void onPageStateChanged(boolean isFinished, String url) {
		
	}

	/**
	 * Extras are read before initViews, because initViews copies the intent extras into the
	 * fragment and the fields set here are needed by later callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webhelp_h5);
		
		ReadH5WebView.isForeground = true;
		shuyouquanOpening = false;
		
		isTxt = getIntent().getBooleanExtra("isTxt", false);
		
		uniqueId = (int) getIntent().getLongExtra("iUniqueId", 0);
		bookName = getIntent().getStringExtra("BookName");
		fromBookshelf = getIntent().getBooleanExtra("frombookshelf", false);
		// The static caches are written only for non-txt books, so a txt book leaves the previous
		// store book's values in place.
		if(!isTxt)
		{
			bookNameCache = bookName;
			coverPathCache = getIntent().getStringExtra("CoverPath");
			bookStoreCache = getIntent().getIntExtra("BookStore", -1);
		}
						
		shuyouquanUrl = Config.GetString("shuyouquan_url", "");
		
		if(null!=getIntent())
		{
			forceEncode = getIntent().getIntExtra("force_encode", -1);
			fileSize = getIntent().getLongExtra("file_size", 0);
			fileName = getIntent().getStringExtra("file_name");
			chapterCount = getIntent().getIntExtra("iBookCharpterCount", 0);
		}
				
		savedScreenStatus = DisplayUtils.getScreenStatus(ReadH5WebView.this);
		// Keeps the screen on for iScreenKeepTime minutes converted to milliseconds; for example 5
		// gives 300000 ms.
		DisplayUtils.setScreenStatus(this, OnlineParams.iScreenKeepTime*60*1000);
    	initViews();
    	applyTheme();
    	resetCoinHint();
    	refreshCoinCount();
    	setTitleColors("", "#333");
    	if(!TextUtils.isEmpty(bookName))
    	{
    		Config.PutString("current_read_bookname", bookName);
    	}
	}
	
	/**
	 * Resets the tag to "read" and shows configured tips, hiding the view when there are none.
	 */
	public void refreshRewardHint()
	{
		if(null!=rewardText)
		{
			rewardText.setTag("read");
			String tips = Config.GetString("", "");
			if(TextUtils.isEmpty(tips))
			{
				rewardText.setVisibility(View.GONE);
			}
			else if(tips.contains(""))
			{
				rewardText.setVisibility(View.GONE);
			}
			else
			{
				rewardText.setText(tips);
			}
		}		
	}
	
	/**
	 * The "h5_click" tag switches rewardText clicks to the toast path in onClick.
	 */
	public void showRewardHint()
	{
		if(null!=rewardText)
		{
			rewardText.setText("您有1个阅读大金币可领 >>");
			rewardText.setTag("h5_click");
		}
	}
	
	@Override
	public void applyTheme() {
		titleText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		titleText2.setThemeColors(ThemeManager.getInstance().ThemeColor[0].iValue, ThemeManager.getInstance().ThemeTint[0].iValue);
		toolbarLeftBtn.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		toolbarLeftBtn.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{0}));
		toolbarRightBtn.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		toolbarRightBtn.setImageDrawable(ThemeManager.getDrawable(R.drawable.goback, new int[]{0}));
		vipIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.vip_read, new int[]{0}));
	}

	/**
	 * From the "frombookshelf" extra; selects lookup through BookShelfFragment instead of the
	 * store's shelf item list.
	 */
	private boolean fromBookshelf = false;

	/**是否是TXT文件，默认为false*/
	public boolean  isTxt = false;
		
	/**
	 * Routes results by request code: 100 survey, 105 circle page, 101 then survey, 104 login,
	 * 102/103/106 client tasks, svipRequestCode payment. Any other code goes to the fragment, and
	 * super runs for every code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100) {
			resetCoinHint();
			refreshCoinCount();
		}
		else if(requestCode==105) {
			shuyouquanOpening = false;
			if(resultCode==Activity.RESULT_OK)
			{
				suspIcon.setVisibility(View.GONE);
			}
		}
		else if(requestCode==101) {
			if(resultCode==Activity.RESULT_OK)
				showSurvey();
		}
		else if(requestCode==104) {
			// After a successful login, the page is switched to coin mode and the coin count is
			// refetched; on failure the floating icon is shown again.
			if(resultCode==Activity.RESULT_OK) {
				if(null!=fragment&&null!=fragment.webView)
					fragment.webView.loadUrl("javascript:switchCoinMode(1)");
				suspIcon.setVisibility(View.GONE);
				refreshCoinCount();
			}
			else
			{
				showSuspIcon();
			}
		}
		else if(requestCode==102||requestCode==103||requestCode==106)
		{
			try {
				if(resultCode==Activity.RESULT_OK)
				{
					if(null!=fragment&&null!=fragment.webView&&null!=data)
					{
						// Passes the returned "taskid" extra, or -1 if absent, to the page's
						// finishClientTask.
						fragment.webView.loadUrl("javascript:finishClientTask("+data.getIntExtra("taskid", -1)+")");
					}
				}
			} catch (Exception e) {
				
			}
		}
		else if(requestCode==svipRequestCode)
		{
			// Polls for the new level: 3 seconds normally, 10 with a loading dialog after a
			// successful payment, one user-info request per one-second tick.
			int duration = 3;
			if(resultCode==Activity.RESULT_OK)
			{
				duration = 10;
				showLoadingDialog("正在切换SVIP阅读");
			}
			new CountDownTimer(duration*1000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					BookStoreApi.getInstance().requestUserInfo(new DataArrivalListener() {
						
						@Override
						public boolean OnNewDataArrived(int control, int result, Object info,
								Object... params) {
							int userLevel = VipManager.getInstance().getCircleMaster();
							// A circle master level of 1 or 2 ends polling early: cancel stops the
							// ticks and onFinish is called directly.
							if(1==userLevel||2==userLevel)
							{
								PersonalCenterFragment fragment = PersonalCenterFragment.getInstance();
								if(null!=fragment)
								{
									fragment.refreshUserStatus();
								}
								cancel();
								onFinish();
							}
							return true;
						}
					});
				}
				
				@Override
				public void onFinish() {
					dismissLoadingDialog();
					// If the user now resolves to level 12, the VIP icon click is simulated to
					// open the book in the app reader.
					if(12==VipManager.getInstance().resolveUserLevel())
					{
						vipIcon.performClick();
					}										
				}
			}.start();
		}
		else
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// true clears the light-status-bar flag, false sets it
	private void setStatusBarLight(boolean isLightStatusBar) {
        // Acts only on API 21 and later; all other system UI visibility bits in the current flags
        // are kept.
        if(Build.VERSION.SDK_INT >= 21) {
        	int currentFlag = getWindow().getDecorView().getSystemUiVisibility();
        	int flags = isLightStatusBar
        			? currentFlag & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        			: currentFlag & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        	getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The trial flag is cleared for every key, not only back.
		VipManager.setTrialFlag(false);
		// 4 is KeyEvent.KEYCODE_BACK; the saved screen timeout is restored before the fragment
		// handles it.
		if(keyCode==4)
		{
			DisplayUtils.setScreenStatus(ReadH5WebView.this, savedScreenStatus);
		}
		// The fragment gets the first chance; if it handles the key, the activity's default
		// handling is skipped.
		if(fragment.onKeyDown(keyCode, event)) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The pending report is removed before time is saved, so no report fires while paused and
		// no threshold is reported early.
		readTimeHandler.removeMessages(1001);
		saveReadTime();
		if(null!=fragment&&null!=fragment.webView)
		{
			fragment.webView.loadUrl("javascript:switchCountDown(0)");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(null!=fragment&&null!=fragment.webView)
		{
			fragment.webView.loadUrl("javascript:switchCountDown(1)");
			// Listeners are set on every resume, so the web view always calls back into this
			// instance.
			fragment.webView.setOnLocalTxtH5ReadListener(ReadH5WebView.this);
			fragment.webView.setOnGetUniqueIdListener(ReadH5WebView.this);
		}
		
		if(needRefreshCoin)
		{
			needRefreshCoin = false;
			refreshCoinCount();
		}
		DisplayUtils.initDisplay();
		
		// The new start stamp must precede scheduleReadTimer, because the next saveReadTime
		// measures from it.
		Config.PutLong("current_read_time", System.currentTimeMillis());
		scheduleReadTimer();
	}
	
	// Schedules the report for the first minute threshold not yet reached, or reports the last one at once
	private void scheduleReadTimer()
	{
		int size = VipManager.pendingIds.size();
		boolean alive = Config.GetBoolean("current_read_time_alive", true);
		if(size>0&&alive)
		{
			// Despite the name, this is the total reading time in seconds.
			int min = Config.GetInt("current_read_time_value_v1", 0);
			boolean sended = false;
			for(int i=0; i<size; i++)
			{
				// Thresholds are minutes, turned into seconds. Example: pendingIds [5, 10] and 200
				// s read: 300 > 200 schedules index 0 after (300-200)*1000 = 100000 ms.
				int value = VipManager.pendingIds.get(i)*60;
				if(min<value)
				{
					Message msg = new Message();
					msg.what = 1001;
					msg.arg1 = i;
					msg.arg2 = size;
					readTimeHandler.sendMessageDelayed(msg, (value-min)*1000);
					sended = true;
					break;
				}
			}
			// When every threshold is already passed (for example 700 s against [5, 10]), the last
			// index is reported at once.
			if(!sended)
			{
				Message msg = new Message();
				msg.what = 1001;
				msg.arg1 = size-1;
				msg.arg2 = size;
				readTimeHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Adds whole seconds since the stamp to the stored total; 2500 ms adds 2. Math.abs makes a
	 * backward clock change count as positive, and without a stamp the default equals now and adds
	 * 0. The stamp itself is not reset here.
	 */
	private void saveReadTime()
	{
		long last = Config.GetLong("current_read_time", System.currentTimeMillis());
		long current = System.currentTimeMillis();
		long diff = Math.abs(current-last);
		int value = Config.GetInt("current_read_time_value_v1", 0);
		value += diff/1000;
		Config.PutInt("current_read_time_value_v1", value);
	}
	
	/**
	 * Shows the gain text in the title. Its digits are taken as the gain, so "+20" gives 20, and
	 * text with no digits gives 0.
	 */
	public void showCoinGain(boolean showAnim, String infoStr)
	{
		if(showAnim)
		{
			showReaderMode();
		}
		titleText2.setText(infoStr);
		int gain = 0;
		try {
			gain = Integer.parseInt(Pattern.compile("[^0-9]").matcher(infoStr).replaceAll("").trim());
		} catch (Exception e) {
			
		}
		if(showAnim)
		{
			final int _gain = gain;
			// After 3 s, unless finishing, the reader-mode overlay is hidden and the gain is added
			// to the count in the title tag; if the tag is missing or not a number, the count is
			// refetched instead.
			titleText2.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()) {
						hideReaderMode();
						try {
							int coinCnt = Integer.parseInt(titleText2.getTag().toString());
							coinCnt += _gain;
							String des = String.format("", String.valueOf(coinCnt));
							titleText2.setText(des);
							titleText2.setTag(coinCnt);
						} catch (Exception e) {
							refreshCoinCount();
						}
					}
				}
			}, 3000);
		}
	}

	@Override
	public void onBackRequested() {
		fragment.goBackOrClose(true);
	}

	/**
	 * The storage key is the file name without its extension, for example "book.txt" gives "book".
	 * The text is cached in bookContent; any failure, including a name with no '.', returns null.
	 */
	@Override
	public String loadLocalText() {
		String text = null;
		try {
			FileNameUtils fnu = new FileNameUtils(fileName);
			String hash = fnu.getFileName();
			hash = hash.substring(0,hash.lastIndexOf('.')) + "";
			text = Config_v2.ReadText(MyApplication.getInstance(), hash);
			bookContent = text;
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Records the requested page as 1-based in currentPage. With no cached text, it sets the
	 * encoding and reloads the engine when the file with that name and size is ready; any error
	 * returns null.
	 */
	@Override
	public String getPageContent(int pageIndex) {
		String ret = null;
		int page = pageIndex + 1;
		try {
			currentPage = page;
			if(TextUtils.isEmpty(bookContent))
			{
				ReaderEngine.getInstance().setForceEncode(forceEncode);
				if(ReaderEngine.getInstance().isFileReady(fileName, fileSize))
				{
					ReaderEngine.getInstance().reload();
				}
			}
			ret = ReaderEngine.getInstance().readPage(pageIndex);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Returns true when the fragment's web view reports progress 0.
	 */
	public boolean isPageEnd()
	{
		return fragment.webView.getProgress()==0;
	}

	/**
	 * Saves progress before closing. If bookJson is missing or invalid, lastPageIndex stays at
	 * currentPage and nothing is uploaded.
	 */
	@Override
	public void finish() {
		int lastPageIndex = currentPage;
		try {
			JsonObject2 json = new JsonObject2(bookJson);
			String bookId = json.getString("bookId");
			json.getInt("bookstore");
			lastPageIndex = json.getInt("position");
			// The uploaded index is position minus one when positive, so position 1 uploads 0.
			int pageIndex = lastPageIndex;
			if(pageIndex>0)
				--pageIndex;
			String lastChapterName = json.getString("chapterName");
			int lastChapterId = json.getInt("chapterId");
			try {
				if(!isTxt)
				{
					BookStoreDataHandler.getInstance().uploadReadProgress(new DataArrivalListener() {
		
							@Override
							public boolean OnNewDataArrived(int control,
									int result, Object info, Object... params) {
								return true;
							}
						}, Long.parseLong(bookId), 3, pageIndex, chapterCount, lastChapterName, lastChapterId, 0f);
				}					
			} catch (Exception e1) {
			}	
		} catch (Exception e) {
		}
		
		addReadHistory();
		// The local record keeps the 1-based position from the JSON, or currentPage when parsing
		// failed.
		Config.UpdateReadRecordOfH5(uniqueId, lastPageIndex);
		
		if(chapterCount<=0)
		{
			try {
				if(!TextUtils.isEmpty(bookContent))
				{
					JsonObject2 json = new JsonObject2(bookContent);
					chapterCount = json.getArray("contents").length();
				}
			} catch (JsonException e) {
				
			}
		}
		float percent = 0f;
		if(chapterCount>0)
		{
			// Example: currentPage 5 of 20 chapters saves 25.0; with no chapter count the percent
			// stays 0.
			percent = 100f*(currentPage*1f/chapterCount);
		}
		Config.SaveLastReadInfo_v2(uniqueId, lastChapterIndex, pageOffset, percent);
		if(null!=BookShelfFragment.getInstance()) {
			BookShelfFragment.getInstance().refreshShelf2();
		}
		
		if(null!=fragment)
		{
			Config.PutInt("continue_read", fragment.getNextButtonState());
			Config.PutLong("task_status_time_v3", System.currentTimeMillis());
		}
		// The reader engine is released last, after every step that could still read from it.
		ReaderEngine.release();
		super.finish();
	}
	
	/**
	 * Keeps the JSON for finish() and writes the position into the matching shelf item; when no
	 * item matches, the store tab is flagged to refresh.
	 */
	@Override
    public void onReadProgressJson(String json) {
		bookJson = json;
		
		try {
			JsonObject2 data = new JsonObject2(bookJson);
			String bookId = data.getString("bookId");
			int position = data.getInt("position");
			// Store books store position minus one (7 becomes 6). Txt books add one back below,
			// storing 7, but only when uniqueId is positive.
			if(position>0) --position;
			
			if(!isTxt)
			{
				boolean checked = false;
				int num = BookStoreStyle_52_Fragment.shelfItems.size();
				for(int i=0; i<num; i++)
				{
					if(bookId.equalsIgnoreCase(BookStoreStyle_52_Fragment.shelfItems.get(i).iBookId))
					{
						BookStoreStyle_52_Fragment.shelfItems.get(i).iPosition = position;
						BookStoreStyle_52_Fragment.shelfItems.get(i).iCurrentCharpter = position;
						if(BookStoreTabFragment.getInstance()!=null)
							BookStoreTabFragment.getInstance().filterBooks(bookId);
						checked = true;
						break;
					}
				}
				if(!checked)
				{
					BookStoreTabFragment.sPendingRefresh = true;
				}
			}
			else
			{
				if(uniqueId>0)
				{
					boolean checked = false;
					int num = BookStoreStyle_52_Fragment.shelfItems.size();
					for(int i=0; i<num; i++)
					{
						if(uniqueId==BookStoreStyle_52_Fragment.shelfItems.get(i).iId)
						{
							BookStoreStyle_52_Fragment.shelfItems.get(i).iCurrentCharpter = position+1;
							if(BookStoreTabFragment.getInstance()!=null)
								BookStoreTabFragment.getInstance().refreshBook(uniqueId);
							checked = true;
							break;
						}
					}
					if(!checked)
					{
						BookStoreTabFragment.sPendingRefresh = true;
					}
				}						
			}				
			
		} catch (Exception e) {
		}
    }

	/**
	 * Example: taskId 42 stores 42 for a store book and -42 for a txt book; bookId is set to 42
	 * either way.
	 */
	@Override
	public void onTaskIdChanged(int taskId) {
		if(!isTxt)
		{
			ReadH5WebView.lastTaskId = taskId;
		}
		else
		{
			ReadH5WebView.lastTaskId = -Math.abs(taskId);
			ReadH5WebView.lastSignedTaskId = ReadH5WebView.lastTaskId;
		}
		bookId = taskId;
	}
	
	/**
	 * Sets couponClaimed on the fragment; does nothing when there is no fragment.
	 */
	public void enableCountDown()
	{
		if(null!=fragment)
		{
			fragment.couponClaimed = true;
		}
	}
	
	/**
	 * Sets interactiveGame on the fragment; does nothing when there is no fragment.
	 */
	public void disableCountDown()
	{
		if(null!=fragment)
		{
			fragment.interactiveGame = true;
		}
	}
}
