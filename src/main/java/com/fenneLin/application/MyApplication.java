/*
 * Application subclass that starts the reader app, keeps app-wide static state, and handles what
 * happens when the user leaves and returns. onCreate records the package name, user agent, device
 * id and channel key. It then runs the full set-up (init helper, screen, sync, online params,
 * statistics, config, day/night switch, receivers, scheduler) only in processes whose names do not
 * carry the auxiliary suffixes, and it starts the TT ad SDK only in the main process.
 * onAppVisibilityChanged and backgroundCheckTask share backgroundTime: the task stamps a time when
 * another app is on top, and the return path reads that time to decide on the privacy lock and a
 * fresh splash ad, then clears it. Theme changes reach every open base activity through
 * applyTheme, and exitApp releases services in a fixed order before ending the process.
 */
package com.fenneLin.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.view.WindowManager;
import android.webkit.WebView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.person.reader.R;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.core.ConnectionManager;
import com.fenneLin.core.ReaderStateManager;
import com.fenneLin.activityComm.AdAssistService;
import com.fenneLin.activityComm.BookShelfFragment;
import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityComm.ConnectivityReceiver;
import com.fenneLin.activityComm.ForegroundService;
import com.fenneLin.activityComm.HomeKeyEventBroadCastReceiver;
import com.fenneLin.activityComm.HttpServer;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.ResetSharingService;
import com.fenneLin.activityComm.SetPasswordActivity;
import com.fenneLin.activityComm.Splash;
import com.fenneLin.activityComm.SystemSetting;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.activityManager.BaseActivityGroup;
import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.activityManager.BasePreferenceActivity;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.effects.AlarmScheduler;
import com.fenneLin.effects.AppInitHelper;
import com.fenneLin.effects.PushHelper;
import com.fenneLin.effects.SessionManager;
import com.fenneLin.effects.TaskScheduler;
import com.fenneLin.effects.VipManager;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.DownloadService;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequestPool;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.syn.InforSynHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.UpdateChecker;
import com.fenneLin.views.SplashAddView;
import com.qq.e.ads.LandscapeADActivity;
import com.qq.e.ads.PortraitADActivity;
import com.sigmob.sdk.base.common.AdActivity;
import com.umeng.analytics.MobclickAgent;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application
{
	public static String versionName = "V1.10";

	public static String buildInfo = " Build20190923 19:00";

	public static String buildDate = " 2019-09-23";

	public static String userAgent;

	public static boolean isDebug = false;
	
	public static boolean isInitialized = false;
	
	public static String packageName;

	public static int displayMode = 1;

	public static int ttsPort = 7600;

	public static String apiLevel = "24";

	public static int httpPort = 8116;

    public static int pageSize = 20;

    public static int sessionCount;

    public static long topicId;

    public static int topicType;

    public static long topicSubId;

    public static int topicSubType;

    public static String extraParams = "";

    public static int listenPort = 8400;

    public static boolean isSwitchingTheme = false;

    public static String deviceId;

    public static String productName = "ibook";

    /** The app's folder on the download host, read by ConstantValues.KShareDownloadUrl. */
    public static String appDownloadPath = productName;

    public static String vendorName = "nduo";

    public static String downloadUrl = "http://shouji.360tpcdn.com/360sjop/auto/20130311/com.snda.tts.service_14_150602.apk";

    public static boolean isFirstRun = true;

    public static int versionCode = 0;

    public static boolean isUmengReady = false;

    public static List<Map<String, Object>> pendingSessions = new ArrayList<>();
    
    public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Set to the ad SDK activity most recently started, and cleared when such an activity is
     * destroyed; null when none is known.
     */
    public static Activity adActivity;

    /**
     * Millisecond timestamp taken when another app was seen on top. -1 means no away period is
     * pending, and in that state the return path of onAppVisibilityChanged does nothing.
     */
    public static long backgroundTime = -1;

    public static boolean needRefresh = false;

    public static boolean isAppForeground = false;

    public static boolean isBackupDone = false;

    /**
     * Assigned in onCreate and cleared in exitApp, so getInstance returns null before onCreate and
     * once exit has begun.
     */
    private static MyApplication instance;

    public static MyApplication getInstance()
    {
        return instance;
    }

    private static Handler handler = new Handler();

    public static boolean isRecreating = false;

    /**
     * Sets the four topic fields together; resetTopicInfo zeroes the same four.
     */
    public static void setTopicInfo(long id, int type, long subId, int subType) {
	    topicId = id;
	    topicType = type;
	    topicSubId = subId;
	    topicSubType = subType;
    }

    /**
     * Does nothing for ids of zero or less. Otherwise it stores the new topic id and then tells
     * the shelf and any open reader, each only if its instance exists.
     */
    public static void updateBookTopic(long id, long newTopicId) {
	    if (id > 0) {
		    Config.UpdateBookTopicId(id, newTopicId);
		    BookShelfFragment tab = BookShelfFragment.getInstance();
		    if (tab != null)
			    tab.refreshShelf2();
		    TextReader reader = TextReader.getInstance();
		    if (reader != null)
			    reader.updateServerOffset(id, newTopicId);
	    }
    }

    public static void resetTopicInfo() {
	    topicId = 0;
	    topicType = 0;
	    topicSubId = 0;
	    topicSubType = 0;
    }

    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    private Bitmap cachedBitmap;

    private HomeKeyEventBroadCastReceiver homeKeyReceiver = null;

    private ConnectivityReceiver connectivityReceiver = null;

    /**
     * Only the started and destroyed events are used, to keep adActivity pointing at a live
     * activity of one of the four ad SDK classes.
     */
    private void registerLifecycleCallbacks()
    {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                if (activity != null && (activity instanceof AdActivity || activity instanceof PortraitADActivity ||
                        activity instanceof LandscapeADActivity || activity instanceof TTRewardVideoActivity))
                {
                    adActivity = activity;
                }
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                if (activity != null && (activity instanceof AdActivity || activity instanceof PortraitADActivity ||
                        activity instanceof LandscapeADActivity || activity instanceof TTRewardVideoActivity))
                {
                    adActivity = null;
                }
            }
        });
    }

    /**
     * Recycles the bitmap held before replacing it, so a bitmap handed in earlier must not be
     * drawn after a new one is set.
     */
    public void setCachedBitmap(Bitmap mCachedBitmap)
    {
        if (cachedBitmap != null && !cachedBitmap.isRecycled())
        {
            cachedBitmap.recycle();
        }
        cachedBitmap = mCachedBitmap;
    }

    /**
     * A true argument queues backgroundCheckTask. A false argument runs the return steps, but only
     * when that task has stamped backgroundTime since the last return.
     */
    public void onAppVisibilityChanged(boolean visible)
    {
        // Cancels any pending check first, so several calls in quick succession leave at most one
        // check queued.
        handler.removeCallbacks(backgroundCheckTask);
        if (visible) {
            // The top-task check runs on the static handler 50 ms after the call, not at the
            // moment of the call.
            handler.postDelayed(backgroundCheckTask, 50);
        } else if (backgroundTime != -1) {
            // Whole seconds spent away; for example, 330000 ms away gives 330.
            long elapsed = (System.currentTimeMillis() - backgroundTime)/1000;
            //隐私锁定
            if (StringUtils.isNotEmpty(Config.GetString("syspref_usertoken_v4", "")) && (Config.GetInt("syspref_usertoken_type", 2) & 2)!=0 && elapsed>=Config.SystemSec.iBackgroundLock*60) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_intent_key", 0);
                bundle.putInt("default_intent_key2", 2);
                ActivityNavigator.getInstance().startActivity(SetPasswordActivity.class, bundle);
            }
            //开屏广告
            if (elapsed > 60 * OnlineParams.iSplashShow) {
                if (MainSlidingActivity.getInstance() != null) {
                    MainSlidingActivity.getInstance().initStartupConfig();
                }
                if (BookStoreTabFragment.getInstance() != null) {
                    BookStoreTabFragment.getInstance().refreshCurrent();
                }
                // The splash ad request is skipped when the user level resolves to 12.
                if (VipManager.getInstance().resolveUserLevel() != 12) {
                    SplashAddView.loadSplashAd(new HttpCallback() {
                        @Override
                        public void onUpdate(int code, int contentLength, int readlen, Object c) {

                        }

                        @Override
                        public void onComplete(int code, int statuscode, Object c, Object msgs) {
                            // Opens the splash screen only for a successful call (code 0, HTTP
                            // 200) with a non-empty body, passing that body and a fromback flag.
                            if (code == 0 && statuscode == 200) {
                                String strResp = (String) c;
                                if (StringUtils.isNotEmpty(strResp)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ads_string", strResp);
                                    bundle.putBoolean("fromback", true);
                                    ActivityNavigator.getInstance().startActivityWithAnim(Splash.class, bundle, 0, 0);
                                }
                            }
                        }
                    });
                }
            }
            // Cleared here, so later calls with false do nothing until backgroundCheckTask stamps
            // a new time.
            backgroundTime = -1;
            if (FileSynHelper.getInstance().isLogin(MyApplication.this)) {
                ResetSharingService.start(MyApplication.this);
            }
            // Takes the service out of the foreground mode that backgroundCheckTask switched on.
            updateForegroundService(false);
            SessionManager.getInstance().refreshSession();
            AlarmScheduler.getInstance().reschedule();
            VipManager.getInstance().querySubscribeState(false, null);
            // Any exception from re-initialising is swallowed, so the update check and refresh
            // below still run.
            try {
                AppInitHelper.init(this);
            } catch (Exception ex) {

            }
            UpdateChecker.check();
            // One-shot flag: it is cleared before the trial check, so each setting triggers a
            // single check.
            if (needRefresh) {
                needRefresh = false;
                if (MainSlidingActivity.getInstance() != null) {
                    MainSlidingActivity.getInstance().checkTrial(true);
                }
            }
        }
    }

    /**
     * Runs 50 ms after onAppVisibilityChanged(true). It records the time and promotes the service
     * only if another package owns the top task, which arms the return path.
     */
    Runnable backgroundCheckTask = new Runnable() {
        @Override
        public void run() {
            if (isOtherAppOnTop()) {
                backgroundTime = System.currentTimeMillis();
                updateForegroundService(true);
            }
        }
    };

    /**
     * Mirrors the last mode sent to ForegroundService, so updateForegroundService sends an intent
     * only when the mode changes.
     */
    private boolean foregroundStarted = false;

    /**
     * Returns whatever switchTheme reports. Open activities are notified only when that result is
     * true.
     */
    public boolean applyTheme(String theme)
    {
        boolean isNight = ThemeManager.getInstance().switchTheme(theme, true);
        if (isNight)
        {
            // Raised only for the length of the notification loop; if an onThemeChanged call
            // throws, the flag stays true.
            isSwitchingTheme = true;
            Iterator<Activity> acti = ActivityNavigator.getInstance().activityIterator();
            while (acti.hasNext())
            {
                Activity ac = acti.next();
                // Activities that extend none of these four base classes are not notified.
                if (ac instanceof BaseActivity)
                {
                    BaseActivity ba = (BaseActivity) ac;
                    ba.onThemeChanged();
                }
                else if (ac instanceof BaseFragmentActivity)
                {
                    BaseFragmentActivity bfa = (BaseFragmentActivity) ac;
                    bfa.onThemeChanged();
                }
                else if (ac instanceof BasePreferenceActivity)
                {
                    BasePreferenceActivity bpa = (BasePreferenceActivity) ac;
                    bpa.onThemeChanged();
                }
                else if (ac instanceof BaseActivityGroup)
                {
                    BaseActivityGroup ba = (BaseActivityGroup) ac;
                    ba.onThemeChanged();
                }
            }
            isSwitchingTheme = false;
        }
        return isNight;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // From Lollipop on, the runtime loads multiple dex files natively, so only older platforms
        // need MultiDex installed into the class loader.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //将MultiDex注入到系统加载器中
            MultiDex.install(this);
        }
    }

	/**
	 * Finds this process's pid among the running processes and returns null when no entry matches.
	 */
	String getCurrentProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * With delayed true, the broadcast is posted 200 ms later on the static handler; otherwise it
	 * is sent at once.
	 */
	public void sendWidgetUpdate(boolean delayed) {
		Runnable UpdateWidget = new Runnable() {
			
			@Override
			public void run() {
				Intent update = new Intent("com.fenneLin.APPWIDGET_UPDATE");
				sendBroadcast(update);
			}
		};
		
		if (delayed)
			handler.postDelayed(UpdateWidget, 200);
		else
			sendBroadcast(new Intent("com.fenneLin.APPWIDGET_UPDATE"));
	}

	
	/**
	 * Does nothing when the high-background-run preference is false (it defaults to true) or when
	 * the requested mode already equals foregroundStarted.
	 */
	public void updateForegroundService(boolean goforeground) {
		if (Config.GetBoolean("syspref_highbackground_run", true)) {
			if (goforeground != foregroundStarted) {
				Intent intent = new Intent(this, ForegroundService.class);
				intent.setAction(goforeground?"com.fenneLin.FOREGROUND" : "com.fenneLin.BACKGROUND");
				startService(intent);
				foregroundStarted = goforeground;
			}

		}
    }

	/**
	 * Looks only at the single top task. An empty list counts as this app being on top and returns
	 * false.
	 */
	public boolean isOtherAppOnTop() {
		ActivityManager activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE) ;
		List<ActivityManager.RunningTaskInfo> listTaskInfo = activityManager.getRunningTasks(1);
		return !listTaskInfo.isEmpty() && !listTaskInfo.get(0).topActivity.getPackageName().equals(
				getPackageName());
	}
	
	public void startMsgNotify() {
		Intent intent = new Intent(this, ForegroundService.class);
		intent.setAction("com.fenneLin.MSGNOTIFY");
		startService(intent);
	}
	
	/**
	 * With force set, it toggles between the fixed night theme and the stored themeName. Without
	 * force, it follows Config.ReaderSec.iNightmode and applies a theme only when the current one
	 * does not match.
	 */
	public void applyNightMode(boolean force) {
		if (force) {
			if (ThemeManager.getInstance().isNightTheme()) {
				applyTheme(ThemeManager.getInstance().themeName);
			}else {
				applyTheme("夜间模式");
			}
		}else if (Config.ReaderSec.iNightmode) {
			if (!ThemeManager.getInstance().isNightTheme()) {
				applyTheme("夜间模式");
			}
		}else if (ThemeManager.getInstance().isNightTheme()) {
			applyTheme(ThemeManager.getInstance().themeName);
		}
	}
	
	public void deleteMsgNotify() {
		Intent intent = new Intent(this, ForegroundService.class);
		intent.setAction("com.fenneLin.MSGDELETE");
		startService(intent);
	}
	
	public void stopForegroundService() {
		stopService(new Intent(this, ForegroundService.class));
	}
	/**
	 * Releases receivers, schedulers, network pools, caches, fonts and the database in sequence,
	 * then always ends the process.
	 */
	public void exitApp() {
        try {
        	AppInitHelper.release(this);
            AdAssistService.onAppExit(this, true);
			MobclickAgent.onKillProcess(this);
			unregisterReceiver(connectivityReceiver);
	    	connectivityReceiver = null;
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
			TaskScheduler.getInstance().stop();
	    	ReaderStateManager.release();
	    	ConnectionManager.release();
	    	BookShelfLoader.release();
                // Backs up at most once per process, and only when backup type 1 is configured.
                if (Config.FilemanSec.iSysBackupType == 1
                        && !isBackupDone) {
                    SystemSetting.backupData(this, System.currentTimeMillis(), new Object[]{});
                    isBackupDone = true;
                }
            sendWidgetUpdate(false);
	    	ScreenUtils.getInstance().release();
	    	DownloadService.shutdown();
	    	HttpRequestPool.shutdown();
	    	ImageLoader2.release();
	    	HttpManager.shutdown();
	    	InforSynHelper.destory();
	    	FontManager.release();
	    	stopForegroundService();
			ServerApiUtil.release();
			BooksDatabase.Destroy();
			Logger.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			instance = null;
			System.exit(0);
		}
    }
	
	public void refreshForegroundActivity() {
		BookShelfFragment f = BookShelfFragment.getInstance();
		if (f != null)
    		f.refreshShelf2();
	}
	
	/**
	 * Drops a bitmap that was recycled elsewhere, so callers get either null or one that is not
	 * recycled.
	 */
	public Bitmap getCachedBitmap() {
	    if (cachedBitmap != null && cachedBitmap.isRecycled()) {
            cachedBitmap = null;
        }

		return cachedBitmap;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
        instance = this;
		packageName = getPackageName();
		// Builds a throwaway WebView only to read its default user agent string.
		userAgent = new WebView(this).getSettings().getUserAgentString();
		deviceId = DisplayUtils.getDeviceId();
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);  
		    versionCode = packInfo.versionCode;
            ApplicationInfo app = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		    // Reads the channel from the manifest meta-data. With a value of xyz, KChannelKey
		    // becomes "xyz" and KChannelKeyPrefix "xyz_entry"; a NameNotFoundException leaves both
		    // unchanged.
		    Object key = app.metaData.get("UMENG_CHANNEL");
            OnlineParams.KChannelKeyPrefix = key+"_entry";
            OnlineParams.KChannelKey = String.valueOf(key);
        } catch (PackageManager.NameNotFoundException e) {
		}
		PushHelper.getInstance().initPush(this);
		String processName = getCurrentProcessName();
		// skip full initialization in the auxiliary processes
		if ((!StringUtils.isNotEmpty(processName) || (!processName.endsWith(":widget") && !processName.endsWith(":cloud_book") && !processName.endsWith(":download")))
                && (!StringUtils.isNotEmpty(processName) || !processName.endsWith(":channel"))) {
			try {
				AppInitHelper.init(this);
			} catch (Exception ex) {

			}
        	HttpServer.UploadServer.clearUploadCache();
        	ScreenUtils.init();
            registerLifecycleCallbacks();
            InforSynHelper.init();
            OnlineParams.ParseParamsDelay(this, 0);
            OnlineParams.PrepareCmccParams(this, 0);
            //配置统计
            MobclickAgent.setSessionContinueMillis(10*60*1000);
			MobclickAgent.setCatchUncaughtExceptions(OnlineParams.iUmengErrReport);
            StatService.setSessionTimeOut(10*60);
            StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
            Config.Parse();

            // -1 and 1 report an automatic switch to day or night mode with a toast; any other
            // value shows nothing.
            int dayOrNight = ThemeManager.autoSwitchDayNight();
            if (dayOrNight==-1){
                DisplayUtils.showToast(this, "领读自动为您切换到白天模式\n(提示：可在设置中修改)", 1);
            }else if (dayOrNight==1){
                DisplayUtils.showToast(this, "领读自动为您切换到夜间模式\n(提示：可在设置中修改)", 1);
            }

            // These two receivers are the ones unregistered in exitApp.
            homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            connectivityReceiver = new ConnectivityReceiver();
			registerReceiver(connectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			TaskScheduler.getInstance().start();
			DisplayUtils.showToast(this, "海词词典", 0);

            // The ad SDK starts only in the main process, whose name equals the package name when
            // compared ignoring case.
            if (StringUtils.isNotEmpty(processName) && processName.equalsIgnoreCase(packageName)) {
                TTAdConfig config = new TTAdConfig.Builder()
                        .appId(OnlineParams.KSNSSDKAPPID)
                        .useTextureView(true)
                        .appName(getResources().getString(R.string.tts_engine_error_config))
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(true)
                        .titleBarTheme(0)
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(false)
                        .build();
                TTAdSdk.init(this, config);
            }
        }
	}

	@Override
	public void onLowMemory()
	{
		// Asks the VM to collect garbage after the framework reports low memory.
		super.onLowMemory();
		System.gc();
	}
}
