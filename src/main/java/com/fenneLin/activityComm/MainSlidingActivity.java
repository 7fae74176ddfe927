/*
 * Runs the app's main screen: a two-page ViewPager (store tab at index 0, book bar at index 1)
 * under a sliding side menu that holds a PersonalCenterFragment. onCreate builds the menu and
 * pager, swaps in a custom scroller by reflection, routes web or push launch intents, and starts
 * initStartupConfig, whose asynchronous callbacks write their results into Config and
 * OnlineParams. For logged-in users a launch push can open a reward dialog, sometimes after a
 * video ad has been fetched first. Back and menu keys go to the current page fragment first, then
 * toggle the menu or run a double-press exit check.
 */
package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adMgr.AdManager;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.helper.AppBootstrap;
import com.fenneLin.effects.PushHelper;
import com.fenneLin.effects.TaskScheduler;
import com.fenneLin.effects.VipManager;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.NightModeUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.BannerAddView.BannerAdInfo;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.IntereptableViewPage;
import com.fenneLin.views.DepthPageTransformer;
import com.fenneLin.views.GameWebView;
import com.fenneLin.views.SlidingMenu;
import com.person.reader.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainSlidingActivity extends SlidingFragmentActivity
		implements BookShelfLoader.ShelfEventListener, TaskScheduler.ReadEventListener
{
	/**
	 * Static, so the value lives for the whole process rather than one activity instance.
	 */
	public static String sTitle= "";
	public static String sSubtitle = "";
	/**
	 * Shared process-wide list, appended to only through addStyleIfAbsent, which keeps the tags
	 * unique ignoring case.
	 */
	public static List<MBookStoreStyle> sStoreStyles = new ArrayList<MBookStoreStyle>();

	/**
	 * Set at the start of onCreate and cleared in onDestroy, and in onPause when finishing, so it
	 * is null outside that window.
	 */
	private static MainSlidingActivity sInstance = null;

	public IntereptableViewPage mainPager;
	private List<BaseFragment> fragments;

	private PersonalCenterFragment menuFragment;

	/**
	 * Quintic ease-out f(t) = (t-1)^5 + 1, which moves fast at first and settles slowly: t=0 gives
	 * 0, t=0.5 gives -0.03125+1 = 0.96875, and t=1 gives 1.
	 */
	private static final Interpolator sScrollInterpolator = new Interpolator()
	{
		@Override
		public float getInterpolation(float t)
		{
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	};

	/**
	 * Zero means no back press has been recorded yet; handleBackPress stores the time of the last
	 * press that showed the exit toast.
	 */
	private long lastBackPressTime= 0;

	/**
	 * Returns null before onCreate has run, and again once the activity is finishing or destroyed.
	 */
	public static MainSlidingActivity getInstance()
	{
		return sInstance;
	}

	/**
	 * Null-guarded because selectPage can reach this without checking that the pager exists.
	 */
	private void setCurrentPage(int index)
	{
		if (mainPager != null) mainPager.setCurrentItem(index, true);
	}

	/**
	 * Acts only when the intent carries "fromweb"=true. For a re-delivered intent (isCreate false)
	 * the activities above this one are popped first. The style is then opened 50 ms later through
	 * the pager's queue, so it runs after the current lifecycle call has returned.
	 */
	private void handleWebIntent(boolean isCreate)
	{
		if (getIntent().getBooleanExtra("fromweb", false))
		{
			if (!isCreate)
			{
				ActivityNavigator.getInstance().backToActivity(MainSlidingActivity.class);
			}
			final Bundle bundle = getIntent().getExtras();
			mainPager.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					openStyleFromBundle(MainSlidingActivity.this, bundle);
				}
			}, 50);
		}
	}

	/**
	 * Same routing as handleWebIntent, but the extras choose the target in a fixed order: a
	 * non-empty push_url opens a survey page, otherwise a non-empty push_activity opens that
	 * activity by name, otherwise the extras are read as a store style.
	 */
	private void handlePushIntent(boolean isCreate)
	{
		if (getIntent().getBooleanExtra("pushNotification", false))
		{
			if (!isCreate)
			{
				ActivityNavigator.getInstance().backToActivity(MainSlidingActivity.class);
			}
			final Bundle bundle = getIntent().getExtras();
			mainPager.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					String url = bundle.getString("push_url", "");
					String activityname = bundle.getString("push_activity", "");
					if (!TextUtils.isEmpty(url))
					{
						PushHelper.openSurveyPage(url);
					}
					else if (!TextUtils.isEmpty(activityname))
					{
						PushHelper.openActivityByName(activityname);
					}
					else
					{
						openStyleFromBundle(MainSlidingActivity.this, bundle);
					}
				}
			}, 50);
		}
	}

	/**
	 * Builds a store style from string extras, parsing each numeric one and giving a default to
	 * each missing key. A present but non-numeric value, such as contentType="abc", throws
	 * NumberFormatException and jumps to the catch. Fields parsed before that point keep their
	 * values, later ones are never set, and the style is still opened.
	 */
	public static void openStyleFromBundle(Context context, Bundle bundle)
	{
		MBookStoreStyle style = new MBookStoreStyle();
		try
		{
			if (bundle.containsKey("contentType"))
				style.contentType = Integer.parseInt(bundle.getString("contentType"));
			else
				style.contentType = Integer.MIN_VALUE;
			if (bundle.containsKey("name"))
				style.name = bundle.getString("name");
			else
				style.name = "";
			// The display name always mirrors the name read above, including the empty default.
			style.displayName = style.name;
			if (bundle.containsKey("id"))
				style.styleId = Long.parseLong(bundle.getString("id"));
			else
				style.styleId = 0;
			style.bookId = style.styleId; // a pushed book comes by its id
			if (bundle.containsKey("bookstore"))
				style.storeType = Integer.parseInt(bundle.getString("bookstore"));
			else
				style.storeType = 1;
			if (bundle.containsKey("url"))
				style.url = bundle.getString("url");
			else
				style.url = "";
			if (bundle.containsKey("labelId"))
				style.labelId = Long.parseLong(bundle.getString("labelId"));
			else
				style.labelId = 0;
			if (bundle.containsKey("insertid"))
				style.insertId = Long.parseLong(bundle.getString("insertid"));
			else
				style.insertId = 0;
			if (bundle.containsKey("inserttype"))
				style.insertType = Integer.parseInt(bundle.getString("inserttype"));
			else
				style.insertType = 0;
			if (bundle.containsKey("subjectid"))
				style.subjectId = Long.parseLong(bundle.getString("subjectid"));
			else
				style.subjectId = 9223372036854775804L;
			if (bundle.containsKey("subjecttype"))
				style.subjectType = Integer.parseInt(bundle.getString("subjecttype"));
			else
				style.subjectType = 7;
			if (bundle.containsKey("itemType"))
				style.itemType = Integer.parseInt(bundle.getString("itemType"));
			else
				style.itemType = 5;
		}
		catch (Exception e)
		{
			// Integer.MIN_VALUE in itemType is the only trace of a parse failure that reaches
			// openStyle.
			style.itemType = Integer.MIN_VALUE;
		}
		BookStoreStyleBaseFragment.openStyle(context, style, Integer.MAX_VALUE);
	}

	/**
	 * The menu fragment is added with tag "3", and applyBackground later finds it again by that
	 * same tag. setBehindContentView2 must run first so that R.id.menu_frame exists for the
	 * transaction.
	 */
	private void initMenu(Bundle savedInstanceState)
	{
		menuFragment = new PersonalCenterFragment();
		setSlidingActionBarEnabled(false);
		setBehindContentView2(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment, String.valueOf(3)).commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(0);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.5f);
		sm.setTouchModeAbove(1);
		sm.setTouchModeBehind(1);
		sm.setSlidingEnabled(true);
		// The same fragment receives both the open and the close callbacks.
		sm.setOnOpenedListener(menuFragment);
		sm.setOnClosedListener(menuFragment);
	}

	/**
	 * Sets the menu's above-content touch mode. Mode 2 also stops the pager from swiping, and any
	 * other mode turns swiping back on.
	 */
	public void updateSwipeMode(int mode)
	{
		getSlidingMenu().setTouchModeAbove(mode);
		if (mode == 2)
		{
			mainPager.setScrollAble(false);
		}
		else
		{
			mainPager.setScrollAble(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the fragment of the page now showing and then to the menu
		// fragment. It relies on initPager having filled fragments.
		Fragment fragment= fragments.get(mainPager.getCurrentItem());
		if (fragment != null)
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		if (menuFragment != null)
		{
			menuFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Tells every non-null page fragment that the host's visibility changed. The menu fragment is
	 * not included.
	 */
	@Override
	public void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
		if (fragments != null)
		{
			for (int i= 0; i < fragments.size(); i++)
			{
				BaseFragment fragment= fragments.get(i);
				if (fragment != null)
				{
					fragment.onHostVisibilityChanged();
				}
			}
		}
	}

	/**
	 * Adds the style unless a listed style already has the same tag, compared ignoring case: with
	 * "Abc" listed, "ABC" is skipped. isStatus puts the new style at the front instead of the end.
	 * A listed style with a null tag throws inside the loop, the exception is swallowed, and
	 * nothing is added.
	 */
	public static void addStyleIfAbsent(MBookStoreStyle style, boolean isStatus)
	{
		try
		{
			boolean addAble= true;
			for (int i= 0, j= sStoreStyles.size(); i < j; i++)
			{
				MBookStoreStyle temp= sStoreStyles.get(i);
				if (temp.tag.equalsIgnoreCase(style.tag))
				{
					addAble= false;
					break;
				}
			}
			if (addAble)
			{
				if (isStatus)
				{
					sStoreStyles.add(0, style);
				}
				else
				{
					sStoreStyles.add(style);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Overrides the duration only for scrolls whose distance equals the full screen width. On a
	 * 1080 px screen, dx=-1080 takes 600 ms, while dx=500 keeps the duration the caller passed.
	 */
	class FixedDurationScroller extends Scroller
	{
		private int duration= 600;

		public FixedDurationScroller(Context context, Interpolator interpolator)
		{
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration)
		{
			int fullW= ScreenUtils.getDisplayMetrics().widthPixels;
			if (fullW == Math.abs(dx))
			{
				super.startScroll(startX, startY, dx, dy, this.duration);
			}
			else
			{
				super.startScroll(startX, startY, dx, dy, duration);
			}
		}
	}

	/**
	 * Holds the same list object as fragments, so initPager's clear and add calls change what the
	 * adapter serves. getItem hands back the existing instances rather than creating new ones.
	 */
	public class MainPagerAdapter extends FragmentPagerAdapter
	{
		private List<BaseFragment> pages;

		public MainPagerAdapter(FragmentManager fm, List<BaseFragment> list)
		{
			super(fm);
			this.pages= list;
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return pages.get(position);
		}
	}

	public class TabPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		/**
		 * Page 0 puts the sliding menu in touch mode 1, and every other page puts it in mode 2.
		 */
		@Override
		public void onPageSelected(int arg0)
		{
			switch (arg0)
			{
				case 0:
					getSlidingMenu().setTouchModeAbove(1);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(2);
					break;
			}
		}
	}

	/**
	 * Message id used both to schedule checkTrial(true) and to cancel it.
	 */
	private final int pushMessageWhat= 1004;
	private Handler handler= new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == pushMessageWhat)
			{
				checkTrial(true);
			}
		}
	};

	@Override
	public void onEvent(int eventtype, Object... obj)
	{
	}

	/**
	 * Cancels any pending message first, so only the latest call counts. Calling with 5000 and
	 * then with 2000 fires checkTrial(true) once, 2000 ms after the second call, on the main
	 * looper.
	 */
	public void scheduleTimeout(long millsecond)
	{
		if (handler != null)
		{
			handler.removeMessages(pushMessageWhat);
			Message msg= new Message();
			msg.what= pushMessageWhat;
			handler.sendMessageDelayed(msg, millsecond);
		}
	}

	/**
	 * Both arguments are ignored; it pops back to this activity and then finishes it.
	 */
	public void finishWithActivity(Activity activity, boolean isForeground)
	{
		ActivityNavigator.getInstance().backToActivity(MainSlidingActivity.class);
		finish();
	}

	/**
	 * When MyApplication.backgroundTime is -1, the pending timeout is cancelled and is_trial_svip
	 * is cleared. With flag true, a centered custom toast appears and the activity is brought to
	 * the front 5000 ms later. With flag false, the posted runnable runs at once but does nothing.
	 * Any other backgroundTime only sets needRefresh, which onResume resets.
	 */
	public void checkTrial(final boolean flag)
	{
		if (MyApplication.backgroundTime == -1)
		{
			handler.removeMessages(pushMessageWhat);
			if(flag){
				Toast mToast = Toast.makeText(MainSlidingActivity.this, "", Toast.LENGTH_LONG);
				View toastRoot = LayoutInflater.from(MainSlidingActivity.this).inflate(R.layout.toast_background_tips, null);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.setView(toastRoot);
				mToast.show();
			}
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(flag)ActivityNavigator.getInstance().bringToFront(MainSlidingActivity.class);
				}
			}, flag ? 5000 : 0);
			Config.PutBoolean("is_trial_svip", false);
		}
		else
		{
			MyApplication.needRefresh = true;
		}
	}

	private BannerAdInfo adInfo;
	/**
	 * Handles only result type 97. On success (val 0) with a non-null ad, it stores the ad,
	 * rewrites pendingStyle to show it, and opens the dialog. On failure it asks again while
	 * pushAdRetries is above zero. Since the counter starts at 10 and drops before each request,
	 * at most 10 requests are made in total.
	 */
	DataArrivalListener adCallback= new DataArrivalListener()
	{
		@Override
		public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
		{
			if (ty == 97)
			{
				if (val == 0)
				{
					if (object != null)
					{
						adInfo= (BannerAdInfo) object;
						if (pendingStyle != null)
						{
							pendingStyle.coverUrl= adInfo.getImageUrl();
							pendingStyle.ratio= 0.56f;
							pendingStyle.name= adInfo.title;
							pendingStyle.buttonText = adInfo.buttonText;
							// -99 marks a style that is backed by the loaded ad
							pendingStyle.actionType= -99;
						}
						showAdDialog();
					}
				}
				else
				{
					if(pushAdRetries > 0) requestPushVideoAd();
				}
			}
			return true;
		}

	};

	/**
	 * The counter drops before the request is sent, so the retry check in adCallback sees the
	 * count left after this attempt.
	 */
	private void requestPushVideoAd()
	{
		pushAdRetries--;
		final String API_VIDEO_AD_LIST = "/api/ad/ad/getNativeAd?ad_channal_code=ld20190705pushvideo&num=1";
		BookShareAPI.getInstance().GetPushVideoAdLists(API_VIDEO_AD_LIST, adCallback);
	}

	private MBookStoreStyle pendingStyle;
	private int pushAdRetries= 10;
	private int showScore= 0;
	private int yesterdayDegree= 0;
	private int yesterdayScore= 0;
	/**
	 * Builds the dialog from pendingStyle and the three score fields, which the launch-push
	 * runnable sets just before calling this. Cancellation is turned off, so the confirm button is
	 * the route this code gives for closing it.
	 */
	private void showAdDialog()
	{
		BottomDialog dlg = DisplayUtils.createRewardDialog(MainSlidingActivity.this, pendingStyle, showScore, yesterdayScore, yesterdayDegree);
		if(null != dlg)
		{
			dlg.setCancelable(false);
			// An ad-backed style (actionType -99) opens the ad's click target. Any other style
			// opens as a store style. In both cases the push is reported with the style's
			// subjectId and chartType, and the dialog is dismissed even when pendingStyle is null.
			dlg.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (null != pendingStyle)
					{
						if (pendingStyle.actionType == -99)
						{
							if (adInfo != null)
							{
								GameWebView.HandleAdClick(MainSlidingActivity.this, adInfo.getClickUrl(), adInfo.getClickType(), 0, 0, 0, 0, false, null);
							}
						}
						else
						{
							BookStoreStyleBaseFragment.openStyle(MainSlidingActivity.this, pendingStyle, Integer.MAX_VALUE);
						}
						BookStoreDataHandler.getInstance().reportPush(new DataArrivalListener()
						{
							@SuppressLint("InflateParams")
							@Override
							public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
							{
								// A non-null reply is shown as the coin text. The personal center
								// and store tab are flagged to reload, SurveyWebView is closed,
								// and a 75 dp popup is pinned to the top of whatever activity is
								// now on top, then dismissed after 3000 ms.
								if (object != null)
								{
									try
									{
										String coin = String.valueOf(object);
										if (!TextUtils.isEmpty(coin))
										{
											PersonalCenterFragment.refreshOnResume= true;
											BookStoreTabFragment.sPendingReload = true;
											int popHeight = DisplayUtils.dip2px(75.0f);
											Activity activity = ActivityNavigator.getInstance().getTopActivity();
											View contentView	= LayoutInflater.from(activity).inflate(R.layout.toast_coin_tips,null);
											TextView tipsTextView = (TextView) contentView.findViewById(R.id.tips_title);
											tipsTextView.setText(coin);
											final PopupWindow window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, popHeight);
											window.setBackgroundDrawable(new ColorDrawable(0xcc3d3d3d));
											window.setFocusable(false);
											window.setOutsideTouchable(false);
											window.setAnimationStyle(R.style.from_top_anim);
											ActivityNavigator.getInstance().closeActivity(SurveyWebView.class);
											View	rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
											window.showAtLocation(rootView, Gravity.TOP, 0, 0);
											rootView.postDelayed(new Runnable()
											{
												@Override
												public void run()
												{
													try{window.dismiss();}catch(Exception e){};
												}

											},3000);
										}
									}
									catch (Exception e)
									{
									}
								}
								return true;
							}
						}, pendingStyle.subjectId, pendingStyle.chartType);
					}
					dlg.dismiss();
				}
			});
		}
	}

	/**
	 * Reuses the fragments list when it already exists. The order of the adds fixes the page
	 * indices (0 store, 1 book bar), which TabPageChangeListener and onResume depend on.
	 */
	private void initPager()
	{
		mainPager= (IntereptableViewPage) findViewById(R.id.main_vPager);
		if (fragments != null)
		{
			fragments.clear();
		}
		else
		{
			fragments= new ArrayList<BaseFragment>();
		}
		fragments.add(new BookStoreTabFragment());
		fragments.add(new BookBarFragment());
		mainPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
		mainPager.setOnPageChangeListener(new TabPageChangeListener());
		mainPager.setPageTransformer(false, new DepthPageTransformer());
	}

	/**
	 * Stores the status string from the UPPayAssistEx query in MyApplication.extraParams; errors
	 * leave that field unchanged.
	 */
	private void querySePayInfo()
	{
		UPPayAssistEx.getSEPayInfo(this, new UPQuerySEPayInfoCallback()
		{
			@Override
			public void onResult(String pkg, String status, int code, Bundle info)
			{
				MyApplication.extraParams=status;
			}

			@Override
			public void onError(String paramString1, String paramString2, String paramString3, String paramString4)
			{
			}
		});
	}

	/**
	 * Records the time of the first exit only: once the key holds a non-zero value it is never
	 * overwritten. Then the activity finishes.
	 */
	private void exitApp()
	{
		long now= System.currentTimeMillis();
		if (0 == Config.GetLong("syspref_backup_timestap", 0))
		{
			Config.PutLong("syspref_backup_timestap", now);
		}
		finish();
	}

	/**
	 * Starts several asynchronous requests whose callbacks fill Config and OnlineParams later, so
	 * those values may be missing right after onCreate. Some keys are reset to "" before their
	 * request, so a failed request leaves them empty rather than holding an older value.
	 */
	@SuppressWarnings("unchecked")
	public void initStartupConfig()
	{
		try
		{
			// NotificationChannel exists only from API 26, hence the version check; any failure is
			// ignored.
			if (Build.VERSION.SDK_INT >= 26)
			{
				String id = "readerlingdu";
				String name = "通知消息";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel channel = new NotificationChannel(id, name, importance);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.createNotificationChannel(channel);
			}
		}
		catch (Exception e)
		{
		}

		// The first run stores the current channel key, and later runs keep the stored one. If "a"
		// was stored and the build's key is now "b", KOldChannelKey becomes "a".
		if (TextUtils.isEmpty(Config.GetString("my_channel_id", "")))
		{
			Config.PutString("my_channel_id", OnlineParams.KChannelKey);
		}
		OnlineParams.KOldChannelKey = Config.GetString("my_channel_id", OnlineParams.KChannelKey);
		DisplayUtils.isTablet = DisplayUtils.detectTablet(this);
		// Stores hascoin from the reply on success and -1 otherwise, then passes it to
		// getReadDurationRange. On success, path[0] to path[3] carry the h5 url, a JSON settings
		// block, coin_mode and monitor_mode.
		BookStoreDataHandler.getInstance().fetchProductSetup(new DataArrivalListener()
		{
			@Override
			public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
			{
				if(val == 0 && object != null)
				{
					Config.PutInt("hascoin",Integer.valueOf(object.toString()));
				}else
				{
					Config.PutInt("hascoin",-1);
				}
				BookStoreDataHandler.getInstance().getReadDurationRange(Config.GetInt("hascoin",-1), new DataArrivalListener()
				{
					@Override
					public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
					{
						return true;
					}
				});
				if (val == 0)
				{
					if (path != null && path[0] != null)
					{
						Config.PutString("inh5_url", String.valueOf(path[0]));
					}
					// Reset to false before parsing, so a missing or unparsable JSON block leaves
					// it false.
					Config.PutBoolean("taskondlgwithcontinueread", false);
					if (path != null)
					{
						try
						{
							if (path[1] != null)
							{
								JsonObject2 json = new JsonObject2(path[1].toString());
								Config.PutBoolean("taskondlgwithcontinueread", json.optBoolean("taskOnDlgWithContinueRead", false));
								OnlineParams.iShowAdPromptCount= json.optInt("showAdPromptCount", 3);
								// getString throws when its key is absent, so a missing
								// QueryParameters or ChannelOfNewUser leaves both ad_page keys
								// below unwritten. The optInt defaults of 3, 8 and 20 apply only
								// to keys that are simply absent.
								OnlineParams.iQueryParameters= json.getString("QueryParameters");
								OnlineParams.iChannelOfNewUser= json.getString("ChannelOfNewUser");
								Config.PutInt("ad_page_alink_num", json.optInt("adPageALinkNum", 8));
								Config.PutInt("ad_page_task_delay", json.optInt("adPageTaskDelay", 20));
							}
						}
						catch (Exception ee)
						{

						}
					}
					if (path != null && path[2] != null)
					{
						try
						{
							Config.PutInt("coin_mode", Integer.parseInt(path[2].toString()));
						}
						catch (Exception e)
						{

						}
					}
					if (path != null && path[3] != null)
					{
						try
						{
							Config.PutInt("monitor_mode",Integer.parseInt(path[3].toString()));
						}catch (Exception e){}
					}
				}
				return true;
			}
		});

		Config.PutString("read_h5_des", "");
		Config.PutString("subjectid_14_json", "");
		// The first style of chart 14 supplies read_h5_des and read_h5_confirm, and a second
		// style, when present, supplies read_h5_tv, which is otherwise "". An empty list throws at
		// get(0), and the catch leaves every key untouched.
		BookStoreDataHandler.getInstance().getChartDefault(14, new DataArrivalListener()
		{
			@Override
			public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
			{
				try
				{
					if (object != null)
					{
						List<MBookStoreStyle> styles = (List<MBookStoreStyle>) object;
						//读时长页面文案样式
						MBookStoreStyle style = styles.get(0);
						if (null != style)
						{
							Config.PutString("read_h5_des", style.name);
							Config.PutString("read_h5_confirm", style.tag);
						}
						if (styles.size() > 1)
						{
							style = styles.get(1);
							if (null != style)
							{
								Config.PutString("read_h5_tv", style.name);
							}
							else
							{
								Config.PutString("read_h5_tv", "");
							}
						}
						else
						{
							Config.PutString("read_h5_tv", "");
						}
					}
				}
				catch (Exception e)
				{

				}
				return true;
			}
		});

		Config.PutString("dlg_tips_pic", "");
		// The first style's sub-styles are saved as the banner under dlg_tips_pic. A null reply or
		// any exception resets that key to "".
		BookStoreDataHandler.getInstance().getPackageDefault(10, new DataArrivalListener()
		{
			@Override
			public boolean OnNewDataArrived(int ty,int val,Object object,Object... path)
			{
				try
				{
					if(object != null)
					{
						List<MBookStoreStyle> styles = (List<MBookStoreStyle>) object;
						MBookStoreStyle style=styles.get(0);
						if(null != style)
						{
							DisplayUtils.saveBannerImage(style.subStyles, "dlg_tips_pic");
						}
					}else
					{
						Config.PutString("dlg_tips_pic", "");
					}
				}catch (Exception e)
				{
					Config.PutString("dlg_tips_pic", "");
				}
				return true;
			}
		});

		// Walks the returned styles in order. For three tag families the style's tag gets its list
		// index appended before addStyleIfAbsent, so tag T at index 2 is stored as "T2"; this
		// keeps entries from different positions distinct. The checks after that use the local
		// tag, which still holds the original value. An exception stops the walk for the remaining
		// styles.
		BookStoreDataHandler.getInstance().fetchUserInfo(53, new DataArrivalListener()
		{
			@Override
			public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
			{
				try
				{
					if (object != null)
					{
						ArrayList<MBookStoreStyle> styles= (ArrayList<MBookStoreStyle>) object;
						for(int i=0;i<styles.size();i++)
						{
							MBookStoreStyle style= styles.get(i);
							if (null != style)
							{
								final String tag = style.tag;
								if(!TextUtils.isEmpty(tag))
								{
									if (tag.contains("书架推送"))
									{
										style.tag = style.tag + i;
										addStyleIfAbsent(style, false);
									} else if(tag.equalsIgnoreCase("圈主"))
									{
										int circleMaster = VipManager.getInstance().getCircleMaster();
										if (circleMaster == 1 || circleMaster == 2)
										{
											style.tag = style.tag + i;
											addStyleIfAbsent(style, false);
										}
									} else if(tag.equalsIgnoreCase("非圈主"))
									{
										int circle = VipManager.getInstance().resolveUserLevel();
										if(circle != 12)
										{
											style.tag = style.tag + i;
											addStyleIfAbsent(style, false);
										}
									}
									if (tag.startsWith("隐藏2"))
									{
										String paypath = style.name;
										if (!TextUtils.isEmpty(paypath))
										{
											// The style's name is parsed as JSON, and only its
											// "url4" field is kept.
											JsonObject2 json = new JsonObject2(paypath);
											Config.PutString("pay_url", json.getString("url4"));
										}
									}else if(tag.contains("隐藏5")){//开通SVIP提示框文案样式
										Config.PutString("open_svip_tips_des", style.name);
										Config.PutString("open_svip_tips_confirm", style.buttonText);
										DisplayUtils.saveImage(style.coverUrl, "open_svip_tips_pic");
									}
								}
							}
						}
					}
				}
				catch (Exception e)
				{
				}
				return true;
			}
		});
		// Full screen reading is switched off when a status bar is present and is_set_full_screen
		// is true, which is also its default.
		if (Config.ReaderSec.iFullScreen && ScreenUtils.statusBarHeight > 0 && Config.GetBoolean("is_set_full_screen", true))
		{
			Config.ReaderSec.iFullScreen = false;
		}

		// Logged-in users get the launch push, and everyone else gets the operation info used for
		// new-user texts.
		if(InforSyn.getInstance().isLogin(this))
		{
			BookStoreDataHandler.getInstance().getLaunchPush(new DataArrivalListener()
			{
				@Override
				public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
				{
					// Only result type 563 with a non-empty first style that has sub-styles leads
					// anywhere. One second later that first sub-style becomes pendingStyle.
					if (ty == 563)
					{
						if (object != null)
						{
							final List< MBookStoreStyle > sty = (List< MBookStoreStyle >)object;
							if(sty != null && sty.size() > 0)
							{
								MBookStoreStyle st = sty.get(0);
								if(st.subStyles != null && st.subStyles.size() > 0)
								{
									mainPager.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											pendingStyle = sty.get(0).subStyles.get(0);
											showScore = 0;
											yesterdayDegree = 0;
											yesterdayScore = 0;
											try
											{
												// path[0] is read as a map. A missing or null score
												// entry throws during unboxing, which skips the
												// rest: the scores stay 0, or only partly set, and
												// reward_url is not stored.
												Map<String, Object> map = (Map<String, Object>)path[0];
												showScore = (int)map.get("isShowScore");
												if(showScore == 1)
												{
													yesterdayDegree = (int)map.get("yesterd_degree");
													yesterdayScore = (int)map.get("yesterd_score");
												}
												Config.PutString("reward_url", pendingStyle.url);
											}
											catch(Exception e){}
											// Tag "1000" requests a video ad first, and adCallback
											// then shows the dialog. Any other tag shows it
											// straight away.
											if(pendingStyle != null && pendingStyle.tag != null && pendingStyle.tag.equalsIgnoreCase("1000"))
											{
												requestPushVideoAd();
											}else
											{
												showAdDialog();
											}
										}
									}, 1000);
								}
							}
						}
					}
					return true;
				}
			});
		}else
		{
			BookStoreDataHandler.getInstance().checkOperationInfo(new DataArrivalListener()
			{
				@Override
				public boolean OnNewDataArrived(int ty, int val, Object object, Object... path)
				{
					if(object != null)
					{
						try
						{
							List<MBookStoreStyle> list = (List<MBookStoreStyle>) object;
							for(int i = 0;i < list.size();i++)
							{
								MBookStoreStyle style = list.get(i);
								if (null != style)
								{
									final String tag = style.tag;
									// An exact tag match saves the banner, while a tag that merely
									// starts with the same text supplies the words and tips. For
									// "X-abc-def" the words are "abc", the second piece of the
									// split. A dash at index 0 is ignored.
									if(tag.equalsIgnoreCase("登陆"))
									{
										DisplayUtils.saveBannerImage(style.subStyles, "newperson_banner");
									}else if(tag.startsWith("登陆"))
									{
										if(tag.indexOf("-") > 0)
										{
											Config.PutString("newperson_words", tag.split("-")[1]);
										}
										String tips = style.name;
										tips = DisplayUtils.formatTips(tips);
										Config.PutString("newperson_tips", tips);
									}
								}
							}
						}catch (Exception e){}
					}
					return true;
				}
			});
		}
	}

	/**
	 * Passes val to whichever page fragment is showing now.
	 */
	@Override
	public void notifyCurrentFragment(int val)
	{
		BaseFragment fragment = fragments.get(mainPager.getCurrentItem());
		if(fragment != null)
		{
			fragment.onPageIndex(val);
		}
	}

	/**
	 * Applies night mode to the window, then re-themes the window, the menu and every page.
	 */
	@Override
	public void applyNightMode()
	{
		NightModeUtils.applyToWindow(Config.ReaderSec.iNightmode, getWindow());
		applyBackground(true);
	}

	/**
	 * Does nothing when index is already showing. If the pager is missing, the exception is
	 * ignored and setCurrentPage's null check stops the move.
	 */
	public void selectPage(int index)
	{
		try
		{
			if (index == mainPager.getCurrentItem())
			{
				return;
			}
		}
		catch (Exception e)
		{
		}
		setCurrentPage(index);
	}

	/**
	 * With isPage false, only the window background changes; onCreate uses this form before any
	 * fragment exists. With isPage true, the menu (found by tag "3") and every page fragment are
	 * re-themed as well.
	 */
	public void applyBackground(boolean isPage)
	{
		try
		{
			getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
			if(isPage)
			{
				BaseFragment menuFragment= (BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(3));
				if (menuFragment != null)
				{
					menuFragment.applyTheme(false);
				}
				for (int i= 0; i < fragments.size(); i++)
				{
					BaseFragment fragment= fragments.get(i);
					if (fragment != null)
					{
						fragment.applyTheme(false);
					}
				}
			}
		}catch(Exception e){}
	}

	@Override
	public void saveConfig()
	{
		Config.Save();
	}

	public void toggleMenu()
	{
		try
		{
			getSlidingMenu().toggle();
		}catch(Exception e){}
	}

	/**
	 * Calls onRefresh on every non-null page fragment; the menu fragment is not included.
	 */
	public void notifyFragmentsRefresh()
	{
		for (int i= 0; i < fragments.size(); i++)
		{
			BaseFragment fragment= fragments.get(i);
			if (fragment != null)
			{
				fragment.onRefresh();
			}
		}
	}

	/**
	 * The order matters here. setContentView must come before initMenu and initPager, which look
	 * up views. replaceScroller needs mainPager from initPager. The intent handlers post on the
	 * pager, so they come after it too.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sInstance= MainSlidingActivity.this;
		try { MyApplication.deviceId = DisplayUtils.getDeviceId(); }catch(Exception e){}
		enableStrictMode();
		setContentView(R.layout.mainactivity);
		applyBackground(false);
		initMenu(savedInstanceState);
		initPager();
		replaceScroller();
		setCurrentPage(0);
		Config.checkDefaultGroup();
		AppBootstrap.getInstance().initAll();
		handleWebIntent(true);
		handlePushIntent(true);
		TaskScheduler.getInstance().addListener(MainSlidingActivity.this);
		if (FileSynHelper.getInstance().isLogin(this))
		{
			ResetSharingService.start(this);
		}
		VipManager.getInstance().querySubscribeState(false, null);
		AdAssistService.start(this);
		AdManager.getInstance().init();
		DisplayUtils.initDisplay(this);
		initStartupConfig();
		querySePayInfo();
		BookShelfLoader.addShelfObserver(this);
	}

	private void enableStrictMode()
	{
		try
		{
			// the policy is installed before the builder is changed, so no file uri check is active
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			if (android.os.Build.VERSION.SDK_INT >= 18)
			{
				builder.detectFileUriExposure();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Replaces the support ViewPager's private mScroller field with the fixed-duration scroller.
	 * If the field lookup or set fails, the stack trace is printed and the default scroller stays
	 * in place.
	 */
	private void replaceScroller()
	{
		try
		{
			Field scroll = ViewPager.class.getDeclaredField("mScroller");
			scroll.setAccessible(true);
			FixedDurationScroller mScroller = new FixedDurationScroller(this, sScrollInterpolator);
			scroll.set(mainPager, mScroller);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * With syspref_quitconfirm true (the default), the first press stores its time and shows a
	 * toast, and a second press within 3500 ms exits. A press at 10000 followed by one at 12000
	 * exits (2000 < 3500); one followed at 14000 (4000 later) restarts the wait instead. With the
	 * preference false, the app exits at once.
	 */
	public void handleBackPress()
	{
		if (Config.GetBoolean("syspref_quitconfirm", true))
		{
			if (0 >= lastBackPressTime)
			{
				lastBackPressTime= System.currentTimeMillis();
				Toast.makeText(MainSlidingActivity.this, "再次按返回键退出应用", Toast.LENGTH_SHORT).show();
			}
			else
			{
				long now= System.currentTimeMillis();
				if (now - lastBackPressTime < 3500)
				{
					exitApp();
				}
				else
				{
					lastBackPressTime= now;
					Toast.makeText(MainSlidingActivity.this, "再次按返回键退出应用", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			exitApp();
		}
	}

	/**
	 * Always returns true, so no key ever reaches the default handling. While the menu is open,
	 * only back and menu act, and both close it. Otherwise the current page fragment gets the key
	 * first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int key= event.getKeyCode();
		if (getSlidingMenu().isMenuShowing())
		{
			if (key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_MENU)
			{
				toggleMenu();
			}
		}
		else
		{
			BaseFragment fragment= fragments.get(mainPager.getCurrentItem());
			if (!fragment.onKeyDown(keyCode, event))
			{
				if (key == KeyEvent.KEYCODE_MENU)
				{
					toggleMenu();
				}
				else if (key == KeyEvent.KEYCODE_BACK)
				{
					handleBackPress();
				}
			}
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The intent handlers read getIntent(), so the new intent has to be stored before they
		// run.
		setIntent(intent);
		handleWebIntent(false);
		handlePushIntent(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// This cleanup runs only when the activity is finishing; an ordinary pause keeps the
		// listener and sInstance.
		if (isFinishing())
		{
			TaskScheduler.getInstance().removeListener(this);
			Config.Save();
			Config.PutInt("last_index", mainPager.getCurrentItem());
			sInstance= null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A set MyApplication.isUmengReady is consumed once and moves the pager to page 1.
		// needRefresh, set by checkTrial, is cleared on every resume.
		if (MyApplication.isUmengReady)
		{
			MyApplication.isUmengReady= false;
			if (mainPager.getCurrentItem() != 1)
			{
				setCurrentPage(1);
			}
		}
		MyApplication.needRefresh= false;
		Config.PutBoolean("is_trial_svip", false);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The config is written before the framework saves its own state.
		Config.Save();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Undoes the listener and observer registrations made in onCreate and records the page that
	 * was showing.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		TaskScheduler.getInstance().removeListener(this);
		BookShelfLoader.removeObservers(this);
		Config.PutInt("last_index", mainPager.getCurrentItem());
		sInstance= null;
	}

	/**
	 * Phones always get FLAG_FULLSCREEN, and then DisplayUtils.applyFullscreen adjusts the flags
	 * for the app's fullscreen setting. A missing SD card opens the USB dialog on every start.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		WindowManager.LayoutParams params= getWindow().getAttributes();
		if (!DisplayUtils.isTablet)
		{
			params.flags|= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		DisplayUtils.applyFullscreen(params, Config.SystemSec.iAppFullscreen);
		getWindow().setAttributes(params);
		if (!ScreenUtils.getInstance().sdCardAvailable)
		{
			showUsbDialog();
		}
	}

	/**
	 * The dialog's only handler finishes the activity, whichever button is pressed.
	 */
	public void showUsbDialog()
	{
		DialogBuilder.create(this, true).setMessage("USB模式下无法加载存储卡，退出USB模式后将自动恢复").setButtons("退出应用", null, new String[0]).setClickListener(new DialogBuilder.DialogClickListener()
		{
			@Override
			public void onClick(int which)
			{
				finish();
			}
		});
	}
}
