/*
 * Launcher screen that shows a splash ad or a fallback image, can require a password first, and
 * then sends the user onward. onCreate reads the intent extras and stored config (the last book
 * and the user token). It then starts loading the ad and, when a token is set, opens the password
 * activity. Ad callbacks, activity results and onResume all lead into
 * SplashPermissionsDispatcher.startWithPermissionCheck, gated by the shared fields userToken,
 * adResultPending and wasPaused. openMainOrReader and checkVersionAndRoute choose the next screen:
 * the main screen with forwarded extras, the last book, the tag wizard after an upgrade, or plain
 * closing.
 */
package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.reader.FileTypeDetector;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.FileNameUtils;
import com.fenneLin.utils.StatusBarUtils;
import com.fenneLin.utils.UpdateChecker;
import com.fenneLin.views.SplashAddView;
import com.fenneLin.views.SplashAddView.OnSplashAdViewListener;
import com.person.reader.R;
import permissions.dispatcher.PermissionRequest;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class Splash 
extends BaseActivity
  implements OnSplashAdViewListener{
	/**
	 * When true, onAdDismissed returns without continuing; onActivityResult clears it before it
	 * schedules a retry.
	 */
	private boolean adResultPending;
	private SplashAddView splashAdView;
	private ImageSwitcher splashSwitcher;
	/**
	 * A non-empty value means a password check is pending; onAdDismissed waits until a RESULT_OK
	 * from the password screen clears it.
	 */
	private String userToken;
	/**
	 * Set in onCreate when the token came from the older syspref_usertoken key instead of
	 * syspref_usertoken_v4.
	 */
	private boolean usingLegacyToken;
	private File cropTempFile;
	private File cropOutputFile;
	private File splashImageFile;
	private Handler handler=new Handler();
	private boolean fromWeb=false;
	private boolean fromBack=false;
	private String adsString = "";
	private String lastBookPath;
	private boolean lastBookIsCartoon;
	private int enterType;
	private int currentTab;
	private int lastBookFileType;
	private int onlineType;
	private String lastBookKey;
	private long lastBookUniqueId;
	private MBookSimpleInfo lastBookInfo;
	private boolean lastBookHasSyn;
	private boolean directToRead;
	/**
	 * Set by startPasswordVerify and cleared when the request-8 result arrives.
	 */
	private boolean awaitingPasswordResult=false;
	private boolean fromPushNotification=false;
	
	/**
	 * 0 while the ad loads, 1 after onAdReady and -1 after onAdFailed; it is read after the
	 * password check to replay the ad outcome that arrived meanwhile.
	 */
	private int splashAdState=0;
	/**
	 * Set by onPause; it blocks onAdDismissed and makes onResume rerun the permission check.
	 */
	private boolean wasPaused=false;
	/**
	 * 1 when onCreate found a live activity already on top and the launch came from the web or a
	 * push; openMainOrReader then forwards extras instead of routing.
	 */
	private int launchedFromOutside=0;
	private boolean widgetOpenTab=false;
	private AlertDialog permissionDialog;

	public Splash() {
		this.adResultPending = false;
		this.usingLegacyToken = false;
	}

	/**
	 * Decodes the whole file into a bitmap. A missing file yields null, and decodeStream also
	 * returns null for undecodable data, so callers check for null.
	 */
	private Bitmap loadBitmap(File file) {
		Bitmap bitmap;
		try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
        }
        catch(FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            bitmap = null;
        }
		return bitmap;
	}

	/**
	 * type picks the display and is stored as the view's tag. 2 swaps in with slide animations, 1
	 * shows the custom image as clickable with a fade-in, and any other value ignores bitmap and
	 * fades in the bundled default drawable. That is why onAdFailed can pass null with type 0.
	 */
	private void showSplashImage(Bitmap bitmap, int type) {
		ImageView imageView = (ImageView)this.splashSwitcher.getCurrentView();
		imageView.setClickable(false);
		imageView.setTag(type);
        if(type == 2) {
        	imageView.setScaleType(ScaleType.FIT_XY);
        	this.splashSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.transit_in_fromright));
        	this.splashSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.transit_out_fromright));
            imageView.setImageDrawable(new BitmapDrawable(bitmap));
        }
        else if(type == 1) {
        	imageView.setClickable(true);
        	imageView.setScaleType(ScaleType.FIT_XY);
        	imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_logo_anim));
        	imageView.setImageDrawable(new BitmapDrawable(bitmap));
        }
        else {
        	imageView.setScaleType(ScaleType.FIT_XY);
        	imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_logo_anim));
            imageView.setImageResource(R.drawable.splash_click);
        }
	}

	/**
	 * Asks the system crop activity to crop uri to the switcher's current pixel size and write a
	 * JPEG into cropOutputFile instead of returning data. The result comes back to
	 * onActivityResult with target as the request code. For a 1080x1920 switcher, both the aspect
	 * ratio and the output are 1080x1920.
	 */
	private void startCrop(Uri uri, int target) {
		int width = this.splashSwitcher.getWidth();
		int height = this.splashSwitcher.getHeight();
		Intent tempIntent = new Intent("com.android.camera.action.CROP");
		tempIntent.setDataAndType(uri, "image/*");
		tempIntent.putExtra("crop", "true");
		tempIntent.putExtra("aspectX", width);
		tempIntent.putExtra("aspectY", height);
		tempIntent.putExtra("outputX", width);
		tempIntent.putExtra("outputY", height);
		tempIntent.putExtra("scale", true);
		tempIntent.putExtra("scaleUpIfNeeded", true);
		tempIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.cropOutputFile));
		tempIntent.putExtra("return-data", false);
		tempIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		tempIntent.putExtra("noFaceDetection", true);
		this.startActivityForResult(tempIntent, target);
	}

	/**
	 * Sends an asynchronous GET to an IP lookup service. On HTTP 200 with a JSON code of 0, it
	 * stores data.city under local_city. Every exception, whether from building the request or
	 * parsing the reply, is swallowed, so this never stops the splash.
	 */
	private void requestCityByIp() {
		try{
			HttpRequest request=new HttpRequest(-1,"http://ip.taobao.com/service/getIpInfo.php?ip=myip",HttpRequest.HttpMethod.METHOD_GET,new HttpCallback() {
				
				@Override
				public void onUpdate(int taskid, int curLen, int totalLen, Object attach) {
				}
				
				@Override
				public void onComplete(int taskid, int statuCode, Object content,Object attach) {
					if(statuCode==200){
						try{
							JSONObject jsonObject=new JSONObject(content.toString());
							int code=jsonObject.optInt("code",-1);
							if(code==0){
								jsonObject=jsonObject.optJSONObject("data");
								String city=jsonObject.optString("city");
								Config.PutString("local_city",city);
							}
						}catch(Exception e){}
					}
				}
			});
			
			// Browser-like headers: a desktop user agent and gzip, with the default Accept headers
			// removed.
			request.addHeader("user-agent","Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
            request.addHeader("Accept-Encoding", "gzip");
            request.removeHeader("Accept-Language");
            request.removeHeader("Accept-Charset");
            request.removeHeader("Accept");
			HttpManager.getInstance().addRequest(request);
		}catch(Exception e){}
	}
	
	/**
	 * Reloads the routing flags from the current intent; onNewIntent calls it after setIntent.
	 * currenttab falls back to the stored last_index, which defaults to 1.
	 */
	private void readIntentExtras() {
		Intent intent=this.getIntent();
		widgetOpenTab=intent.getBooleanExtra("widget_open_TAB", false);
		currentTab=intent.getIntExtra("currenttab", Config.GetInt("last_index", 1));
		fromWeb=intent.getBooleanExtra("fromweb", false);
		fromBack=intent.getBooleanExtra("fromback", false);
		adsString=intent.getStringExtra("ads_string");
		fromPushNotification=intent.getBooleanExtra("pushNotification", false);
	}
	
	/**
	 * Opens SetPasswordActivity through the navigator with request code 8, which onActivityResult
	 * matches.
	 */
	private void startPasswordVerify() {
		this.awaitingPasswordResult=true;
		Intent intent=new Intent(this, com.fenneLin.activityComm.SetPasswordActivity.class);
		intent.putExtra("default_intent_key", 0);
		intent.putExtra("default_intent_key2", 2);
		ActivityNavigator.getInstance().startActivityForResult(intent, 8);
	}

	/**
	 * Runs the update check when today's day of month differs from lastupdateday, or on the same
	 * day while updatecount_pday is below KMaxUpdateCountPDay. Only the day of month is compared,
	 * so the 5th of one month counts as the same day as the 5th of the next.
	 */
	private void checkDailyUpdate() {
		int lastUpdate=Config.GetInt("lastupdateday", -1);
		int perDayUpdateCount=Config.GetInt("updatecount_pday", 0);
		Time timer=new Time();
		timer.setToNow();
		if(timer.monthDay!=lastUpdate){
			ServerApiUtil.getInstance(this.getApplicationContext()).checkUpdate(true);
		}else if((perDayUpdateCount<OnlineParams.KMaxUpdateCountPDay)){
			ServerApiUtil.getInstance(this.getApplicationContext()).checkUpdate(true);
		}
	}

	void goNext(){
		SplashPermissionsDispatcher.startWithPermissionCheck(this);
	}

	/**
	 * Receives a PermissionRequest to resume or cancel, with at most one dialog showing at a time.
	 * The negative button closes the splash and cancels the request; the positive one proceeds to
	 * the system prompt.
	 */
	@SuppressLint("NoCorrespondingNeedsPermission")
	void showPermissionRationale(final PermissionRequest request) {
		if(permissionDialog == null ||!permissionDialog.isShowing()){
			permissionDialog = new AlertDialog.Builder(this).setView(R.layout.permission_tips).setCancelable(false)
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							request.cancel();
						}
					}).setPositiveButton("前往开启", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							request.proceed();
						}
					}).show();
		}
	}

	/**
	 * The positive button clicks the tip view, which opens this app's details page in system
	 * settings. Leaving for that page triggers onPause, so returning triggers onResume, which
	 * rechecks the permissions.
	 */
	void showPermissionDeniedDialog(){
		if(permissionDialog == null ||!permissionDialog.isShowing()){
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			final View v = mLayoutInflater.inflate(R.layout.permission_tips, null);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
			});
			permissionDialog = new AlertDialog.Builder(this).setView(v).setCancelable(false)
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setPositiveButton("前往开启", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							v.performClick();
						}
					}).show();
		}
	}

	/**
	 * Clears FLAG_FORCE_NOT_FULLSCREEN, then either adds FLAG_FULLSCREEN or, when the status bar
	 * is kept, switches to startwin_style2. The edited attributes are written back last, so both
	 * flag changes apply together.
	 */
	@Override
	public void applyTheme()
	{
		DisplayUtils.keepStatusBar=DisplayUtils.shouldKeepStatusBar(this);
		android.view.WindowManager.LayoutParams attrs=getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	if(!DisplayUtils.keepStatusBar)
    		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    	else
    		this.setTheme(R.style.startwin_style2);
    	StatusBarUtils.setStatusBar(this,null, 0);
		getWindow().setAttributes(attrs);
	}
	
	/**
	 * A web or push launch onto a running app forwards all extras and the tab to the main screen,
	 * unless a web intent carries brongtofront, and then closes. Every other launch goes through
	 * checkVersionAndRoute.
	 */
	void openMainOrReader()
	{
		if(launchedFromOutside==1)
		{
			Bundle bundle=getIntent().getExtras();
			if(!fromWeb || bundle.get("brongtofront")==null){
				Intent intent=new Intent(this,MainSlidingActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("currenttab", currentTab);
				ActivityNavigator.getInstance().startActivity(intent);
			}
			finish();
		}else
			checkVersionAndRoute();
	}
	/**
	 * A stored version at or above MyApplication.versionCode means a normal start. Back-launches
	 * just close; other starts reopen the last book or show the main screen. A lower or missing
	 * stored version means the first start after an install or upgrade: migrations run, then the
	 * tag wizard or the main screen opens.
	 */
	public void checkVersionAndRoute() {
		int savedVersionCode = Config.GetInt("sys_newversion_func", -1);
		if (savedVersionCode >= MyApplication.versionCode) {
			if(fromBack)
	    	{
				finish();
	    	}
	    	else
	    	{
		    	// Reopening needs the direct-to-read setting, a stored last book, and a launch
		    	// that came neither from the web nor from a push.
		    	if(directToRead && this.lastBookPath!= null && !fromWeb && !fromPushNotification)
		    	{
		    		String file_path=lastBookPath;
		    		// For file types 4 and 5, the existence check uses the path that
		    		// getArchiveFilePath derives, not lastBookPath itself.
		    		if(lastBookFileType== 5 || lastBookFileType== 4)
		    			file_path= FileNameUtils.getArchiveFilePath(lastBookPath);
		    		File filePath=new File(file_path);
		    		if(filePath.exists())
		    		{
		    			if(lastBookIsCartoon)
		    			{
		    				// A cartoon opens only when detectType returns 0. Otherwise nothing is
		    				// opened, but the splash still finishes.
		    				if(FileTypeDetector.getInstance().detectType(lastBookPath)==0)
		    				{
		    					Bundle bundle=new Bundle();
		    					bundle.putString("default_intent_key", lastBookPath);
		    					ActivityNavigator.getInstance().startActivity(ReaderOfUmdCartoon.class,bundle);
		    				}
		    			}
		    			else
		    			{
		    				// Any other book goes to TextReader with its stored id, sync flag,
		    				// path, book info and the online and enter types.
		    				Bundle bundle=new Bundle();
		    				bundle.putLong("uniqueid", lastBookUniqueId);
		    				bundle.putBoolean("hasSyn", lastBookHasSyn);
		    				bundle.putString("filename", lastBookPath);
		    				bundle.putString("bid", String.valueOf(lastBookInfo.bookId));
		    				bundle.putInt("onlinetype", onlineType);
		    				bundle.putInt("entertype", enterType);
		    				bundle.putParcelable("bookinfo", lastBookInfo);
		    				TextReader.launch(bundle);
		    			}
		    			finish();
		    		}
		    		else
		    		{
		    			Toast.makeText(this, "最后阅读书籍已被移除", Toast.LENGTH_SHORT).show();
		    			startActivity(new Intent(this, MainSlidingActivity.class));
		    			finish();
		    		}
		    	}
		    	else
		    	{
		    		// Web and push launches pass their extras through so the main screen can act
		    		// on them.
		    		Intent mainIntent = new Intent(this, MainSlidingActivity.class);
		    		if(fromWeb || fromPushNotification){
		    			mainIntent.putExtras(this.getIntent().getExtras());
		    		}
					mainIntent.putExtra("currenttab", currentTab);
					ActivityNavigator.getInstance().startActivity(mainIntent);
					finish();
		    	}
	    	}
		} else {
			// -1 means no version was ever stored, so a fresh install skips both migrations. A
			// stored 20 deletes the themes and migrates to the database; 30 only migrates.
			if(savedVersionCode>-1 && savedVersionCode<24){//从24之前的版本升级时删除旧皮肤
					if(Config.DeleteAllAppTheme()){
						DisplayUtils.showToast(this, "~您的皮肤版本过低,请前往\"个性阅读\"下载最新最炫皮肤包~", 1);
					}
			}
			if(savedVersionCode>-1 && savedVersionCode<=45)
				Config.MigrateToDB(false);
			if (!fromBack && !Config.GetBoolean("select_user_tags_v2", false)) {
				// no tags picked yet: the wizard picks them, then stores the version and opens the main screen
				startActivity(new Intent(this, WizardLocal.class));
				finish();
				return;
			}
			// Back-launches close without recording the version, so the upgrade path runs again on
			// the next normal start.
			if (!fromBack) {
				Config.PutInt("sys_newversion_func", MyApplication.versionCode);
				startActivity(new Intent(this, MainSlidingActivity.class));
			}
			finish();
		}
	}
	
	@Override
	public void onAdClicked() {
	}
	@Override
	public void onAdDismissed() {
		// Continues only when no password is pending, no picker or crop result is awaited, and the
		// activity was never paused; after a pause, onResume carries on instead.
		if(userToken.length()>0 || adResultPending || wasPaused)
			return;
		SplashPermissionsDispatcher.startWithPermissionCheck(this);
	}

	/**
	 * Detaches the listener so the ad view sends no more callbacks. Records -1 so the failure can
	 * be replayed after the password check, and shows the default image. After 2 seconds it tries
	 * onAdDismissed, which still applies its own guards.
	 */
	@Override
	public void onAdFailed() {
		this.splashAdView.setOnSplashAdViewListener(null);
		this.splashAdState=-1;
		this.splashSwitcher.setVisibility(View.VISIBLE);
		this.splashAdView.setVisibility(View.GONE);
        this.showSplashImage(null, 0);
		this.splashAdView.postDelayed(new Runnable() {
        	public void run() {
        		onAdDismissed();
        	}
        }, 2000L);
	}

	/**
	 * Only records readiness; in this class showAd is called from onActivityResult after a
	 * successful password check.
	 */
	@Override
	public void onAdReady() {
		splashAdState=1;
	}

	/**
	 * The first parameter holds the request code and the second the result code. Request 8 is the
	 * password screen. Any other request with RESULT_OK (-1) is treated as an image pick or crop.
	 * Every path that does not return early resets adResultPending and retries onAdDismissed after
	 * 2 seconds.
	 */
	@Override
	public void onActivityResult(int resultCode, int intentFlag, Intent intent) {
		super.onActivityResult(resultCode, intentFlag, intent);
		// result of the password check started in startPasswordVerify()
		if(resultCode==8)
		{
			this.awaitingPasswordResult=false;
			// Success clears the token, which lifts the onAdDismissed guard, and replays the ad
			// outcome recorded while waiting; state 0 leaves it to the ad callbacks.
			if(intentFlag == Activity.RESULT_OK) {
				userToken="";
				if(splashAdState==1)
					splashAdView.showAd();
				else if(splashAdState==-1)
					onAdFailed();
			}
			else if(intentFlag == 0 && intent != null)
				finish();
		}
		else if(intentFlag == -1) {
			switch(resultCode) {
				case 100:
				// If the crop wrote its output, that file replaces the splash image and its path
				// is saved as splash_path. Otherwise the returned content URI is copied to
				// cropTempFile and cropped with request 102. That path returns early, so no retry
				// is scheduled yet.
				case 102: {
					if(this.cropOutputFile.exists() && this.cropOutputFile.length() > 0L) {
						cropOutputFile.renameTo(this.splashImageFile);
						Bitmap bitmap = this.loadBitmap(this.splashImageFile);
						if(bitmap != null) {
							Config.PutString("splash_path", this.splashImageFile.getAbsolutePath());
							this.showSplashImage(bitmap, 1);
						}
					}
					else {
						Uri uriCrop = intent.getData();
						ContentResolver contentResolver = this.getContentResolver();
						try {
							InputStream inputStream = contentResolver.openInputStream(uriCrop);
							boolean isCropSuccess=FileUtils.copyToFile(inputStream,this.cropTempFile);
							inputStream.close();
							if(isCropSuccess) {
								startCrop(Uri.fromFile(cropTempFile), 102);
								return;
							}
						}
						catch(Exception e) {}
					}
					break;
				}
				// When cropTempFile has content, it goes on to cropping; a missing or empty file
				// falls through to the retry.
				case 101: {
					if(this.cropTempFile.exists() && this.cropTempFile.length() > 0L) {
						this.startCrop(Uri.fromFile(this.cropTempFile), 102);
						return;
					}
					break;
				}
			}
			adResultPending = false;
			this.splashAdView.postDelayed(new Runnable() {
	        	public void run() {
	        		onAdDismissed();
	        	}
	        }, 2000L);
		}
		else {
			adResultPending = false;
			this.splashAdView.postDelayed(new Runnable() {
	        	public void run() {
	        		onAdDismissed();
	        	}
	        }, 2000L);
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onThemeChanged();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestCityByIp();
		DisplayUtils.initDisplay();
		this.readIntentExtras();
		MyApplication.sessionCount=0;
		ActivityNavigator lunch=ActivityNavigator.getInstance();
		Activity actSplash = lunch.getTopActivity();
		// A live activity already on top means the app is running. Web and push launches go
		// straight to the permission check. Widget launches jump back to the main screen's tab, or
		// build the splash as usual if that screen's instance is gone. Plain launches just close,
		// and back-launches build the splash.
		if(actSplash != null&& !actSplash.isFinishing())
		{
			if(fromWeb || fromPushNotification)
			{
				launchedFromOutside=1;
	    		SplashPermissionsDispatcher.startWithPermissionCheck(this);
	    		return;
	    	}
			else if(widgetOpenTab)
		    {
		    	lunch.backToActivity(MainSlidingActivity.class);
		    	MainSlidingActivity mainActivity = MainSlidingActivity.getInstance();
		    	if(mainActivity != null)
		    	{
		    		mainActivity.selectPage(currentTab);
		    		this.finish();
		    		return;
		    	}
		    }
		    else if(!fromBack)
		    {
		    	this.finish();
				return;
		    }
			//else 返回首页直接走就行
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		UpdateChecker.check();
		setContentView(R.layout.splash);
		splashSwitcher=(ImageSwitcher) this.findViewById(R.id.splash_is);
		ImageView view = new ImageView(this);
		this.splashSwitcher.addView(view);
		this.splashAdView=(SplashAddView) this.findViewById(R.id.splashAd);
		this.splashAdView.setOnSplashAdViewListener(this);
		// A back-launch that carries ad data reuses it; otherwise the ad view loads its own.
		if (this.fromBack && StringUtils.isNotEmpty(this.adsString)) {
			this.splashAdView.loadAdData(this.adsString);
		} else {
			this.splashAdView.loadAd();
		}
		this.applyTheme();
		checkDailyUpdate();
		this.directToRead=Config.ReaderSec.iDirectToRead;
		// The map values are cast directly, so uniqueid must be a Long, hasSyn a Boolean, and
		// file_type and onlinetype Integers; file type 1 marks a cartoon.
		Map<String, Object> lastBookInfo= Config.getLastBookInfo();
		if(lastBookInfo!=null)
		{
			this.lastBookInfo=new MBookSimpleInfo();
			DisplayUtils.fillBookInfo(this.lastBookInfo, lastBookInfo);
			this.lastBookKey=this.lastBookInfo.key;
			this.lastBookUniqueId=(Long) (lastBookInfo.get("uniqueid"));
			this.lastBookHasSyn = (Boolean)(lastBookInfo.get("hasSyn"));
			this.lastBookPath=(String) lastBookInfo.get("file_fullname");
			this.lastBookFileType=(Integer) (lastBookInfo.get("file_type"));
			this.onlineType=(Integer) (lastBookInfo.get("onlinetype"));
			this.lastBookIsCartoon= (this.lastBookFileType== 1) ? true: false;
		}
		usingLegacyToken = false;
		// The v4 key takes priority, but its token is dropped unless bit 0x2 of
		// syspref_usertoken_type is set: the default 2 keeps it, type 1 drops it. Without the v4
		// key, the legacy token is used and an empty v4 key is written, so later starts read only
		// the empty v4 value.
		if(Config.ContainKey("syspref_usertoken_v4")) {
			userToken = Config.GetString("syspref_usertoken_v4", "");
			if(userToken.length() > 0 && (Config.GetInt("syspref_usertoken_type", 2) & 0x2) == 0)
				userToken = "";
		}
		else {
			usingLegacyToken = true;
			userToken = Config.GetString("syspref_usertoken", "");
			Config.PutString("syspref_usertoken_v4", "");
		}
		if(userToken.length() > 0)
			this.startPasswordVerify();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		this.readIntentExtras();
		if(StringUtils.isNotEmpty(userToken))
			this.startPasswordVerify();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("ttttttttttttttttt onPause");
		wasPaused = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SplashPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("ttttttttttttttttt onResume");
		// Only a resume that follows a pause reruns the permission check; the first onResume after
		// onCreate does nothing here.
		if(wasPaused)
			SplashPermissionsDispatcher.startWithPermissionCheck(this);
	}
	
	Runnable toMainRunnable=new Runnable() {
		@Override
		public void run() {
			SplashPermissionsDispatcher.startWithPermissionCheck(Splash.this);
		}
	};
}
