/*
 * Builds and drives a personal-center screen with the user's avatar, display name, a voucher and
 * coin panel, fixed menu rows, and menu rows supplied by a server. onCreateView inflates the
 * layout once and caches it, looks up the views, binds clicks, applies the theme and fires the
 * user-info and menu requests. Every reply returns through OnNewDataArrived, which branches on the
 * info code and redraws the matching part of the screen. Changing the avatar spans three steps:
 * showAvatarPicker sets the shared file fields, a picker or camera activity runs, and
 * onActivityResult crops, shows and uploads the image. Login-gated actions pass a request code to
 * the login call, and onActivityResult resumes that action once the login succeeds.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.font.FontManager;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.effects.PushHelper;
import com.fenneLin.effects.SessionManager;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.User;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.syn.InforSynHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.AutoSkinButton;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.PersonalCenterItem;
import com.fenneLin.views.Refreshable;
import com.fenneLin.views.SlidingMenu;
import com.fenneLin.views.ZoomOverScrollView;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenterFragment extends BaseFragment implements OnClickListener, FontManager.TaskListener, DataArrivalListener, SlidingMenu.OnMenuStateListener, SlidingMenu.OnMenuChangeListener
{
	/**
	 * Shared loading dialog. submitNickname creates it only when none exists and the activity is
	 * not finishing, and OnNewDataArrived dismisses and clears it on any reply, whatever the info
	 * code.
	 */
	private static Dialog progressDialog;
	/**
	 * Assigned in onCreate and cleared in onDestroy, so getInstance returns null outside that
	 * window and callers must check for it.
	 */
	private static PersonalCenterFragment instance = null;
	public static PersonalCenterFragment getInstance()
	{
		return instance;
	}
	
    /**
     * Decodes the whole file in one pass. Returns null when the file is missing (the stack trace
     * is printed) or when BitmapFactory cannot decode the bytes. The stream is closed in finally,
     * and errors from close are ignored.
     */
    private Bitmap loadBitmap(File in_business_file){
        FileInputStream fis = null;
 
        Bitmap bitmap = null;
        try{
            fis = new FileInputStream(in_business_file);
            bitmap = BitmapFactory.decodeStream(fis);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            if(fis!=null){
                try{
                    fis.close();
                }catch (IOException e) {
                }
            }
        }
 
       return bitmap;
    } 
	
	/**
	 * btn_txt needs at least three entries: the first labels the pers_take_pic_fr_file row, the
	 * second pers_take_pic_tv and the third perstodefault_tv. All three rows share one listener,
	 * so callers switch on the clicked view's id. need_del gives the third row white text on a red
	 * fill.
	 */
	private void showBottomDialog(Dialog dialog,OnClickListener listener,Boolean need_del,String... btn_txt){
	    Window window = dialog.getWindow();
		//设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_animation);
		View vv = View.inflate(getContext(), R.layout.btn_panel_v1, null);
		vv.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_bg));
		window.setContentView(vv);
		//设置宽高
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		vv.findViewById(R.id.btngroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		if(need_del){
			vv.findViewById(R.id.btnclosegroup_ll).setBackgroundDrawable(ThemeManager.createShapeDrawable(0, new Object[]{Integer.valueOf(Config.ReaderSec.iNightmode?0xff414141:0xffffffff)}));
		}else{
			vv.findViewById(R.id.btnclosegroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		}
		vv.findViewById(R.id.lineView).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_spaceline));
		AutoNightTextView tv = (AutoNightTextView) vv.findViewById(R.id.pers_take_pic_fr_file);
		tv.setThemeColors(0xff4c4c4c, 0xff888888);
		tv.setOnClickListener(listener);
		tv.setText(btn_txt[0]);
		tv = (AutoNightTextView) vv.findViewById(R.id.pers_take_pic_tv);
		tv.setThemeColors(0xff4c4c4c, 0xff888888);
		tv.setOnClickListener(listener);
		tv.setText(btn_txt[1]);
		tv = (AutoNightTextView)vv.findViewById(R.id.perstodefault_tv);
		tv.setText(btn_txt[2]);
		tv.setOnClickListener(listener);
		if(need_del){
			tv.setThemeColors(0xffffffff, 0xffdcdcdc);
			((GradientDrawable)vv.findViewById(R.id.btnclosegroup_ll).getBackground()).setColor(0xffee423a);
		}else{
			tv.setThemeColors(0xff4c4c4c, 0xff888888);
		}
	}

	/**
	 * Final location of the chosen avatar. It receives the crop output by rename and is then
	 * decoded and uploaded.
	 */
	private File avatarFile;
	/**
	 * Crop output target. onActivityResult checks whether this file exists and is non-empty to
	 * tell a cropped result from a raw picked image.
	 */
	private File cropTempFile;
	/**
	 * Camera output target. It also receives a copy of a raw picked image before that image is
	 * cropped. All three file fields are assigned only in showAvatarPicker, so results 100, 101
	 * and 102 depend on it having run first.
	 */
	private File cameraFile;
	/**
	 * For the avatar view the crop is a fixed 100 by 100 square. For any other view it uses the
	 * view's current pixel size: a 300x120 view gives aspect 300:120 and a 300x120 output. The
	 * JPEG goes to cropTempFile rather than into the result intent, and the result returns under
	 * requestCode.
	 */
	private void startCrop(Uri uri,int requestCode,View view){
		int aspectX,aspectY,outputX,outputY;
		aspectX = view == userIcon?100:view.getWidth();
		aspectY = view == userIcon?100:view.getHeight();
		outputX = aspectX;
		outputY = aspectY;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropTempFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
	
	private void pickImage(View view)  
	{
		// On devices matching this manufacturer or brand string, the picker is asked for a plain
		// image with no crop extras. Result 100 then arrives with cropTempFile empty, so
		// onActivityResult copies the image and crops it itself.
		if("Meizu".equalsIgnoreCase(android.os.Build.MANUFACTURER) || "Meizu".equalsIgnoreCase(android.os.Build.BRAND))
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 100);
		}
		else
		{
			// On other devices the picker is asked to crop directly into cropTempFile, using the
			// same size rule as startCrop. Both branches use request code 100.
			int aspectX,aspectY,outputX,outputY;
			aspectX = view == userIcon?100:view.getWidth();
			aspectY = view == userIcon?100:view.getHeight();
			outputX = aspectX;
			outputY = aspectY;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropTempFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 100);
		}
	}
	
	/**
	 * Decides in onClick whether tapping the avatar opens the user action sheet or starts a login.
	 */
	private boolean loggedIn = false;//是否已经登录
	private CircleImageView userIcon;//头像
	private AutoNightTextView userNameView;//用户名
	/**
	 * Static, set by showAvatarPicker. onActivityResult crops and applies an image only while this
	 * equals defaultAvatarPath.
	 */
	private static String avatarPath = null;//头像文件路径
	/**
	 * Relative segment placed between the storage root plus the temp folder and the file name. For
	 * example, the avatar becomes storageRoot + "/.iBook_tmp123/Resource/Avater/customlogo.jpg".
	 */
	private final String defaultAvatarPath = "/Resource/Avater/";//默认头像文件路径
	/**
	 * Static so other screens can request a refresh. onShow and onResume both test and clear it,
	 * so whichever runs first consumes the request.
	 */
	public static boolean refreshOnResume = false;//是否要在onResume时刷新页面
	private ImageView settingIcon;
	
	
	private ImageView dayNightIcon;
	private ZoomOverScrollView scrollView;
	private LinearLayout userInfoPanel;
	private AutoNightImageView voucherBg;//阅读券背景
	private AutoNightImageView goldCoinBg;//金币背景
	private AutoNightTextView voucherText;//阅读券天数
	private AutoNightTextView goldCoinText;//金币数量
	/**
	 * With empty text it only shows a toast and leaves the dialog open. Otherwise it closes the
	 * dialog, shows the progress dialog and sends the update. The reply is handled under code
	 * 100117 in OnNewDataArrived.
	 */
	private void submitNickname(final BottomDialog dialog,EditText et){
		if(TextUtils.isEmpty(et.getText())){
			Toast.makeText(getActivity(), "用户昵称不能为空", 0).show();
		}else{
			dialog.dismiss();
			if(progressDialog==null&&!activity.isFinishing()){
				progressDialog = DialogFactory.createProgressDialog(activity, "正在修改昵称...");
			}
			BookStoreApi.getInstance().updateNickname(this, et.getText().toString());
		}
	}
	
	/**
	 * Builds all three file paths under one folder. mkdirs on avatarFile's parent covers the other
	 * two files as well, because they share that parent.
	 */
	private void showAvatarPicker(boolean is_from_position_menu,String avater_path,String btn_txt)
	{
		avatarPath = avater_path;
		avatarFile = new File(ScreenUtils.storageRoot+"/.iBook_tmp123"+avatarPath+"customlogo.jpg");
		avatarFile.getParentFile().mkdirs();
		cropTempFile = new File(ScreenUtils.storageRoot+"/.iBook_tmp123"+avatarPath+"customlogo_tmp.jpg");
		cameraFile = new File(ScreenUtils.storageRoot+"/.iBook_tmp123"+avatarPath+"customlogo_123.jpg");
		final Dialog dialog = new Dialog(getContext(), R.style.dialog_bottom_full);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		showBottomDialog(dialog,new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.pers_take_pic_fr_file://从相册选择
				{
					// The album option opens the picker only for the default avatar path. The
					// camera option always proceeds, and the third button just closes the sheet
					// through the default branch.
					if(avatarPath.equals(defaultAvatarPath))
					{
	                    pickImage(userIcon);
					}
				}
				break;
				case R.id.pers_take_pic_tv://拍照
				{
					takePhoto();
				}
				break;
				default:
					break;
				}
			}
		},Boolean.valueOf(false),"从相册选择","拍照","取消");
	}
	
	
	/**
	 * The camera writes the full-size photo to cameraFile. Result 101 then checks that file and
	 * sends it on to cropping.
	 */
	private void takePhoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, 101);
	}
	
	/**
	 * Last server menu list received under code 559. When onShow finds it empty, it forces a
	 * reload.
	 */
	private ArrayList<MBookStoreStyle> menuStyles = new ArrayList<MBookStoreStyle>();

	/**
	 * Menu index values. Each row map stores one of them under "index", and openMenuItem
	 * dispatches on it. The About row uses the literal 8.
	 */
	private final int MENU_SYSTEM_SETTING = 0;
	private final int MENU_EXTRA_READER = 1;
	private final int MENU_SET_PASSWORD = 2;
	private final int MENU_RESERVED_3 = 3;
	private final int MENU_STAR_SHARE_TOPIC = 4;
	private final int MENU_SLIDING_MENU = 5;
	private final int MENU_SURVEY_WEBVIEW = 6;
	private final int MENU_SHOPPING_MALL = 7;
	private final int MENU_BOOK_SUBJECT = 18;
	private final int MENU_MY_ORDER = 12;
	private final int MENU_READ_HISTORY = 9;
	private final int MENU_RESERVED_10 = 10;
	private final int MENU_RESERVED_11 = 11;
	private final int MENU_BOOK_REMARK = 13;
	private final int MENU_RESERVED_14 = 14;
	private final int MENU_READING_COURSE = 16;
	private final int MENU_NIGHT_TOGGLE = 17;
	
	/**
	 * Holds the server-built rows, which are cleared and refilled under code 559 and re-themed in
	 * applyTheme. The fixed rows live in a separate menu_rows layout, so server updates do not
	 * remove them.
	 */
	LinearLayout container;
	ImageView newMsgFlag;
	//初始化用户信息界面
	private void initUserInfo(){
		userIcon = (CircleImageView) rootView.findViewById(R.id.UserIconImV);
		// Shows the logged-out icon first. For a logged-in user the avatar is then updated from
		// the sync helper.
		userIcon.setImageResource(R.drawable.user_head_icon_logout);
		userIcon.setBorderWidth(3);
		userNameView = (AutoNightTextView) rootView.findViewById(R.id.UserNameTV);
		if(InforSyn.getInstance().isLogin(activity))
		{
			loggedIn = true;
			InforSynHelper.getInstance().updateUserAvatar();
		}
		else
		{
			loggedIn = false;
		}
	}
	
	//初始化容器界面
	private void initContainer(){
		container = (LinearLayout) rootView.findViewById(R.id.container);
	    //新消息标记
		newMsgFlag = (ImageView) rootView.findViewById(R.id.newmsgFlagIv);
		// Hidden until setNewMsgFlagVisibility is called.
		newMsgFlag.setVisibility(View.INVISIBLE);
		addMenuRows();
	}

	//菜单自己的入口，服务器的菜单项到来时保留
	private void addMenuRows(){
		// idx and titles are parallel arrays and must keep the same length and order. The last row
		// gets bg 5 and every other row gets 3: with eight entries, only i = 7 gets 5.
		int[] idx = {MENU_SET_PASSWORD, MENU_STAR_SHARE_TOPIC, MENU_READ_HISTORY, MENU_MY_ORDER, MENU_READING_COURSE, MENU_SHOPPING_MALL, MENU_SURVEY_WEBVIEW, 8};
		String[] titles = {"设置密码", "任务列表", "阅读记录", "我的订购", "领读课堂", "积分商城", "问卷调查", "关于"};
		LinearLayout rows = (LinearLayout) rootView.findViewById(R.id.menu_rows);
		for (int i = 0; i < idx.length; i++)
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", titles[i]);
			item.put("index", idx[i]);
			item.put("bg", i == idx.length - 1 ? 5 : 3);
			PersonalCenterItem row = new PersonalCenterItem(activity);
			row.setDefData(item);
			row.setOnItemClickListener(itemClickListener);
			rows.addView(row);
		}
	}
	
	
	//菜单项是否有改变
	boolean menuDirty = false;
	/**
	 * One map per server row, rebuilt under code 559.
	 */
	List<Map<String,Object>> menuItems = new ArrayList<Map<String,Object>>(); 
	/**
	 * Every row map must carry an Integer under "index". A missing entry fails when unboxed.
	 */
	PersonalCenterItem.OnItemClickListener itemClickListener = new PersonalCenterItem.OnItemClickListener() {
		@Override
		public void onItemClick(PersonalCenterItem layout, Map<String, Object> map) {
			int idx = (Integer) map.get("index");
			openMenuItem(idx);
		}
	};
	
	
	
	/**
	 * Public so other code can open a menu entry by index. Reserved indexes, and any value not
	 * listed, do nothing.
	 */
	public void openMenuItem(int idx)
	{
		switch (idx)
		{
			case MENU_SYSTEM_SETTING:
			{
				startActivity(new Intent(activity,SystemSetting.class));
			}
			
			break;
			case MENU_EXTRA_READER:
			{
				startActivity(new Intent(activity,ExtraReader.class));
			}
	
			break;
			case MENU_SET_PASSWORD:
			{
				
				// When a user token is saved, a second mode extra of 5 is added. Otherwise only
				// mode 2 is sent.
				String token = Config.GetString("syspref_usertoken_v4", "");
				if(token.length()>0)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("default_intent_key", 2);
					bundle.putInt("default_intent_key2", 5);
					ActivityNavigator.getInstance().startActivity(SetPasswordActivity.class, bundle);
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putInt("default_intent_key", 2);
					ActivityNavigator.getInstance().startActivity(SetPasswordActivity.class, bundle);
				}
			}
			break;
			case MENU_STAR_SHARE_TOPIC:
			{
				startActivity(new Intent(activity,Activity_StarShareTopicTask.class));
			}
			break;
			case MENU_RESERVED_14:
			case MENU_RESERVED_11:
			case MENU_RESERVED_3:
			case MENU_RESERVED_10:
			{
				
			}
			break;
			case MENU_SLIDING_MENU:
			{
				// Needs MainSlidingActivity's instance to exist. MENU_NIGHT_TOGGLE makes the same
				// call.
				MainSlidingActivity.getInstance().onVisibilityChanged(true);
			}
			break;
			case MENU_SURVEY_WEBVIEW:
			{
				Bundle bundle = new Bundle();
				bundle.putString("url", "https://mobile.example/");
				ActivityNavigator.getInstance().startActivity(SurveyWebView.class, bundle);
			}
			break;
			case MENU_SHOPPING_MALL:
			{
				ActivityNavigator.getInstance().bringToFront(ShoppingMallWebView.class);
			}
			break;
			case 8:
			{
				startActivity(new Intent(activity,AboutiBook.class));
			}
			break;
			case MENU_BOOK_SUBJECT:
			{
			    // A logged-out user is sent to login with request code 105. On a successful login,
			    // onActivityResult case 105 opens the same subject page.
			    if(InforSyn.getInstance().isLogin(activity))
				{
					Intent intent = new Intent(activity, Activity_Subject.class);
					intent.putExtra("id", "51");
					activity.startActivity(intent);
				}
				else
				{
					FileSynHelper.getInstance().login(this, "all", 105);;
				}
			}
			break;
			case MENU_READ_HISTORY:
			{
			    startActivity(new Intent(activity,MyReadHistory.class));
			}
			break;
			case MENU_MY_ORDER:
			{
				startActivity(new Intent(activity,Activity_MyOrder.class));
			}
			break;
			case MENU_BOOK_REMARK:
			{
				startActivity(new Intent(activity,MyBookRemark.class));
			}
			break;
			case MENU_READING_COURSE:
			{
				// Opens a subject page with a fixed id and a fixed title, with no login check.
				Intent intent = new Intent(activity, Activity_Subject.class);
				intent.putExtra("id", String.valueOf(1619));
				intent.putExtra("title", "领读课堂");
				startActivity(intent);
			}
			break;
			case MENU_NIGHT_TOGGLE:
			{
				MainSlidingActivity.getInstance().onVisibilityChanged(true);
			}
			break;
		}
	}
	
	//初始化事件监听器
	private void bindClickListeners(){
		//圈币充值
		rootView.findViewById(R.id.chargemoneyTv).setOnClickListener(this);
		//消息中心
		rootView.findViewById(R.id.msgCenterRl).setOnClickListener(this);
		//我的阅读记录
		rootView.findViewById(R.id.myreadhistoryTV).setOnClickListener(this);
		//yueli
		settingIcon.setOnClickListener(this);
		// Every bound view routes to this fragment's onClick. The fields used here are assigned in
		// onCreateView before this method runs.
		dayNightIcon.setOnClickListener(this);
		// The root view also routes to onClick. Its id matches none of the id branches there, so a
		// tap on it does nothing.
		rootView.setOnClickListener(this);
		//头像
		userIcon.setOnClickListener(this);
		voucherBg.setOnClickListener(this);
		goldCoinBg.setOnClickListener(this);
	}

	//更换用户名
	private void refreshUserName(){
		// Fallback order: the account nickname, then the user name from the file-sync helper, then
		// the anonymous label.
		if(StringUtils.isNotEmpty(InforSyn.getInstance().getUser().getNickName())){
			userNameView.setText(InforSyn.getInstance().getUser().getNickName());
		}else if(StringUtils.isNotEmpty(FileSynHelper.getInstance().getBaiduUserName())){
			userNameView.setText(FileSynHelper.getInstance().getBaiduUserName());
		}else{
			userNameView.setText("匿名用户");
		}
	}
	
	//更换标题背景
	private void refreshTitleBackground(){
		scrollView.setBackViewDrawable(ThemeManager.getDrawable(R.drawable.personal_title_bg,new int[0]));
	}
	
	//显示用户头像下拉菜单
	private void showUserActions(){
		// Passes need_del true, so the third button, log out, is drawn in red. The first button
		// opens the avatar picker and the second opens the rename dialog.
		final Dialog dialog = new Dialog(getContext(), R.style.dialog_bottom_full);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		showBottomDialog(dialog,new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.pers_take_pic_fr_file://自定义头像
				{
					showAvatarPicker(false,defaultAvatarPath,"自定义头像");
				}
				break;
				case R.id.pers_take_pic_tv://修改昵称
				{
					// The rename sheet has no default buttons and closes itself. The field takes
					// focus and the soft keyboard opens at once.
					final BottomDialog bottomDialog = DialogBuilder.create(getActivity(),R.layout.dlg_user_rename,true).setButtons(null,null).setAutoDismiss(true).setInsets(0,-1,0,0).build();
					final EditText et = (EditText) bottomDialog.findViewById(R.id.nickname_et);
					et.requestFocus();//自动获得焦点
					et.setHint("请输入用户昵称");
					bottomDialog.showSoftInput(et,true);
					OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
	
		                @Override
		                public boolean onEditorAction(TextView v, int actionId,
		                        KeyEvent event) {
		                    // Done, or any Enter event, is consumed so the key does not reach the
		                    // field. Submission happens only on Done or on Enter key-up, so a
		                    // single key press submits once even though both its down and up
		                    // events arrive here.
		                    boolean enterKey = (event != null
		                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
		                    boolean isEnterKeyUp = (event != null
		                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
		                        && event.getAction() == KeyEvent.ACTION_UP);
		                    if ((actionId == EditorInfo.IME_ACTION_DONE)
		                        || enterKey) {
		                        // 完成键或回车抬起时提交昵称
		                        if(isEnterKeyUp || actionId == EditorInfo.IME_ACTION_DONE){
		                        	submitNickname(bottomDialog,et);
		                        }
		                        return true;
		                    }
		                    return false;
		                }
	                };
	                et.setOnEditorActionListener(onEditorActionListener);
	                // The confirm button calls the same submit path as the keyboard.
	                AutoSkinButton btn = (AutoSkinButton) bottomDialog.findViewById(R.id.action_tv);
					btn.setSkinColor(false, ThemeManager.getInstance().ThemeColor[3].iValue);
					btn.setOnClickListener(new OnClickListener() { //confirm clicked
						@Override
						public void onClick(View v) {
							submitNickname(bottomDialog,et);
						}
					});
				}
				break;
				case R.id.perstodefault_tv://退出登录
				{
					FileSynHelper.getInstance().logout(true,false);
				}
				break;
				default:
					break;
				}
			}
		},Boolean.valueOf(true),"修改头像","修改昵称","退出登录");
	}
	
	//打开支付页面
	private void openPayUrl(){
		// Opens the pay page only when the main activity exists and the pay_url config is
		// non-empty. Any exception is swallowed.
		try {
			if(MainSlidingActivity.getInstance()!=null)
			{
				String url = Config.GetString("pay_url", "");
				if(!TextUtils.isEmpty(url))
				{
					Intent intent = new Intent(activity, SurveyWebView.class);
					intent.putExtra("url", url);
					ActivityNavigator.getInstance().startActivity(intent);
				}
			}
        } catch (Exception e) {
        }
	}
	
	/**
	 * Does nothing for a logged-out user. The product query value comes from
	 * MyApplication.httpPort.
	 */
	private void openWelfare (){
		//福利社
		if(InforSyn.getInstance().isLogin(activity))
		{
			Intent intent = new Intent(activity, SurveyWebView.class);
			intent.putExtra("url", "http://welfare.example/webview/welfare?product="+MyApplication.httpPort);
			activity.startActivity(intent);
		}
	}

	//登录返回后是否打开福利页
	private boolean welfarePending = false;
    /**
     * Dispatches on iInfor and always returns false. The progress dialog is closed first, whatever
     * the code.
     */
    public boolean OnNewDataArrived(final int iInfor, int iResult, Object data, Object... param) 
    {
    	if(progressDialog !=null){
    		progressDialog.dismiss();
			progressDialog = null;
    	}
    	// The UI work is posted to the root view's thread.
    	if(iInfor == 100116)
        {
    		rootView.post(new Runnable() {
				@Override
				public void run() {
					long circleId = Config.GetLong("masterUserId", 0L);
					// The voucher is shown, and the coin background narrowed to 117dp, when circle
					// master is 3, or when there is no master user id, the user is logged in and
					// the user level is not 10. Otherwise the voucher is hidden and the coin
					// background widened to 160dp.
					if(VipManager.getInstance().getCircleMaster() == 3)
					{
						voucherBg.setVisibility(View.VISIBLE);
						voucherText.setVisibility(View.VISIBLE);
						goldCoinBg.setImageDrawable(ThemeManager.getDrawable(R.drawable.jb,new int[0]));
						((RelativeLayout.LayoutParams)goldCoinBg.getLayoutParams()).width = DisplayUtils.dip2px(117.0f);
					}
					else if(circleId<=0&&InforSyn.getInstance().isLogin(activity)&&VipManager.getInstance().resolveUserLevel() != 10){
						voucherBg.setVisibility(View.VISIBLE);
						voucherText.setVisibility(View.VISIBLE);
						goldCoinBg.setImageDrawable(ThemeManager.getDrawable(R.drawable.jb,new int[0]));
						((RelativeLayout.LayoutParams)goldCoinBg.getLayoutParams()).width = DisplayUtils.dip2px(117.0f);
					}else{
						voucherBg.setVisibility(View.GONE);
						voucherText.setVisibility(View.GONE);
						goldCoinBg.setImageDrawable(ThemeManager.getDrawable(R.drawable.jb_2,new int[0]));
						((RelativeLayout.LayoutParams)goldCoinBg.getLayoutParams()).width = DisplayUtils.dip2px(160.0f);
					}
					// With a circle id, the circle's reading progress is requested. Without one,
					// any pending welfare page is opened and the bookstore styles are reset with
					// null.
					if(circleId > 0L)
    		    	{
    		    		//请求圈子信息
    		    		BookStoreDataHandler.getInstance().requestReadProgressCircle(circleId, PersonalCenterFragment.this);
    		    	}
    		    	else
    		    	{
    		    		//没有加入圈子，重新加载配置
    		    		if(welfarePending){
							welfarePending = false;
							openWelfare();
						}
    		    		BookStoreTabFragment.getInstance().updateStyles((ArrayList<MBookStoreStyle>)null);
    		    	}
					refreshUserStatus();
				}
			});
		}
        else if (iInfor == 576)
        {
            ArrayList<MBookStoreStyle> styles = null;
            if(data != null)
            {
            	styles = (ArrayList<MBookStoreStyle>)data;
            	// A fixed style (type 54, display mode 1) is put at the head only when the list is
            	// non-empty. Null data is passed on as null.
            	if(styles.size() > 0)
            	{
            		MBookStoreStyle style = new MBookStoreStyle();
            		style.styleType = 54;
            		style.summary = "圈主领读书单";
            		style.displayMode = 1;
            		styles.add(0, style);
            	}
            }
            BookStoreTabFragment.getInstance().updateStyles(styles);
        }
        else if(iInfor == 559)
        {
			if(iResult == 0 && data!=null)
			{
				try {
					menuStyles = (ArrayList<MBookStoreStyle>)data;
					// Existing rows are cleared only when the new list is non-empty, so an empty
					// reply keeps the rows already shown.
					if(menuStyles.size()>0)
					{
						menuItems.clear();
						container.removeAllViews();
					}
					Map<String, Object> item = new HashMap<String, Object>();
					int stylesize = menuStyles.size();
					for (int idx = 0; idx < stylesize; idx++)
					{
	            		MBookStoreStyle style = menuStyles.get(idx);
	            		// First pass: the row just before each itemType 31 row, and the last row,
	            		// get bgFlag -99. For types [1, 31, 1], indexes 0 and 2 are marked. The
	            		// flag is written onto the style objects themselves.
	            		if(style!=null&&style.itemType == 31)
	            		{
	            			if(idx-1>=0)
	            			{
	            				MBookStoreStyle s = menuStyles.get(idx-1);
	            				if(s!=null) s.bgFlag = -99;
	            			}
	            		}
	            		if(idx == stylesize-1)///the last one
	            		{
	            			MBookStoreStyle s = menuStyles.get(idx);
	            			if(s!=null) s.bgFlag = -99;
	            		}
	            	}
					for (int idx = 0; idx < stylesize; idx++)
					{
	            		MBookStoreStyle style = menuStyles.get(idx);
	            		if(style!=null)
	            		{
	            			// A row whose link contains "shuyouquan" saves its target URL, title
	            			// and summary to config.
	            			if(!TextUtils.isEmpty(style.link)&&style.link.contains("shuyouquan"))
	            			{
	            				Config.PutString("shuyouquan_url", style.targetUrl);
	            				Config.PutString("shuyouquan_title", style.title);
	            				Config.PutString("shuyouquan_des", style.summary);
	            			}
	                		item = new HashMap<String, Object>(); 
	                		menuItems.add(item);
	                		item.put("title", style.title);
	                		// bg is 5 for marked rows; otherwise 4 for itemType 31 and 3 for the
	                		// rest. Every server row uses MENU_BOOK_SUBJECT as its index.
	                		if(style.bgFlag == -99)
	                		{
	                			item.put("bg", 5);
	                		}
	                		else
	                		{
	                			item.put("bg", style.itemType==31?4:3);
	                		}
	                		item.put("index", MENU_BOOK_SUBJECT);
	                		item.put("summary", style.summary);
	                		item.put("image_url", style.imageUrl);
	                		final PersonalCenterItem curItem = new PersonalCenterItem(getActivity());
	                		curItem.setDefData(item);
	                		curItem.setOnItemClickListener(new PersonalCenterItem.OnItemClickListener() {
								
								@Override
								public void onItemClick(PersonalCenterItem layout, Map<String, Object> map) {
									try {
										// Only rows whose itemType is not 31 get the style as a
										// tag, so a click on a type 31 row finds no tag and does
										// nothing.
										Object obj = layout.getTag();
										if(obj!=null)
										{
											MBookStoreStyle style = (MBookStoreStyle) obj;
											PersonalCenterFragment.this.selectedStyle = style;
											String url = style.link;
											// Links that require login take a logged-out user to
											// login with code 106. The saved selectedStyle is then
											// reopened in onActivityResult.
											if(!TextUtils.isEmpty(url)&&url.contains("_needloginbeforemonthpay=1")&&!InforSyn.getInstance().isLogin(activity))
								            {
								            	FileSynHelper.getInstance().login(activity, "all", 106);
								            }
											else
											{
								            	BookStoreStyleBaseFragment.openStyle(activity, style, Integer.MAX_VALUE);
								            }
										}
									} catch (Exception e) {
									}
								}
							});
	                		if(style.itemType != 31)
	                		{
	                			curItem.setTag(style);
	                		}
	                		container.addView(curItem);
	            		}
	            	}
				} 
				catch (Exception e) {
				}
			}
        }
        else if(iInfor == 100125)
        {
        	if(iResult == 0){
        		try {
        			// A failure to read the value, or any non-zero result, shows "0".
        			String coin = data.toString();
        			goldCoinText.setText(coin);
				} catch (Exception e) {
					goldCoinText.setText("0");
				}
			}else{
				goldCoinText.setText("0");
			}
        }
        else if(iInfor == 100117)
        {
        	if(iResult == 0)
        	{
        		// On success the returned text becomes the nickname. Integer.MAX_VALUE carries a
        		// server message to show, and any other result shows the generic failure toast.
        		User user = InforSyn.getInstance().getUser();
        		user.setNickName(data.toString());
        		InforSyn.getInstance().setUser(user);
        		refreshUserName();
        		Toast.makeText(getActivity(), "修改昵称成功", 0).show();
        	}
        	else if(iResult == Integer.MAX_VALUE)//错误提示信息
        	{
        		if(data!=null){
        			Toast.makeText(getActivity(), data.toString(), 0).show();
        		}
        	}
        	else//失败
        	{
        		Toast.makeText(getActivity(), "修改昵称失败", 0).show();
        	}
        }
		return false;
	}
    
    /**
     * The server row most recently tapped, reopened after login result 106.
     */
    MBookStoreStyle selectedStyle;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled login or picker leaves every pending state as it
		// was.
		if(resultCode == Activity.RESULT_OK)//正确返回
		{
			switch(requestCode)
			{
				case 101://拍照上传			
				{
					// The camera output must exist and be non-empty. It is then cropped, and the
					// crop returns as 102.
					if(cameraFile.exists() &&cameraFile.length()>0 && avatarPath.equals(defaultAvatarPath))
					{
						startCrop(Uri.fromFile(cameraFile), 102, userIcon);// 新拍照成功后，对图片进行裁剪
					}
				}
				break;
				case 100://选择头像
				case 102://裁切完毕
				{
					// If no crop output exists, the picker returned an uncropped image. It is
					// copied into cameraFile and sent to startCrop, returning as 102.
					if(!cropTempFile.exists() || cropTempFile.length() <= 0L)
					{
						Uri uri = data.getData();
						ContentResolver cr = getActivity().getContentResolver();
						try 
						{
							InputStream input = cr.openInputStream(uri);
							boolean re = FileUtils.copyToFile(input, cameraFile);
							input.close();
							if(re)
							{
								if(avatarPath.equals(defaultAvatarPath))
								{
									startCrop(Uri.fromFile(cameraFile), 102, userIcon);
								}
							}
						} 
						catch (Exception e) 
						{
						}
					}
					else
					{
						// Moving the crop output away also leaves cropTempFile absent, so the next
						// 100 or 102 result starts from the copy branch.
						cropTempFile.renameTo(avatarFile);
						Bitmap bm = loadBitmap(avatarFile);
						if(bm!=null)
						{
							String path = avatarFile.getAbsolutePath();
							if(avatarPath.equals(defaultAvatarPath))
							{
								userIcon.setImageBitmap(bm);
								// The bookstore tab's avatar is updated too when that fragment and
								// its view exist. The camera file is deleted only after a
								// successful decode.
								if(BookStoreTabFragment.getInstance()!=null&&BookStoreTabFragment.getInstance().getAvatarView()!=null)
								{
									BookStoreTabFragment.getInstance().getAvatarView().setImageBitmap(bm);
								}
								InforSynHelper.getInstance().uploadUserAvatar(path);
							}
							cameraFile.delete();
						}
					}
				}
				break;
				case 105:
				{
					Intent intent = new Intent(activity, Activity_Subject.class);
					intent.putExtra("id", "51");
					activity.startActivity(intent);
				}
				break;
				case 106:
				{
					if(selectedStyle != null){
						BookStoreStyleBaseFragment.openStyle(activity, selectedStyle, Integer.MAX_VALUE);
					}
				}
				break;
				// Reached after a login started from the coin panel.
				case 107://领读券支付
				{
					openPayUrl();
				}
				break;
				case 108://领取福利
				{
					welfarePending = true;
				}
				break;
			}
		}
	}   
	
	/**
	 * Only a successful login does anything here. It refreshes the profile, menu, share topics and
	 * bookshelf, starts the sharing service if the file-sync login holds, syncs push and
	 * subscription state, and transfers reading progress.
	 */
	public void onLoginResult(boolean is_success,final boolean is_login)
	{
		if(is_success)//新登陆
		{
			loggedIn = true;
			BookStoreApi.getInstance().requestUserInfo(new DataArrivalListener() {
				@Override
				public boolean OnNewDataArrived(int what, int result, Object data, Object... ext) {
					return true;
				}
			});
			refreshAvatar();
			refreshUserName();
			loadMenu();
			if(BookShareTopicFragment.getInstance()!=null)
			{
				BookShareTopicFragment.getInstance().reloadData();
			}
			BookShelfLoader.reload();
			if(FileSynHelper.getInstance().isLogin(activity))
			{
				ResetSharingService.start(activity);
			}
			
			PushHelper.getInstance().syncPushAlias(activity);
			VipManager.getInstance().querySubscribeState(false, null);
			BookStoreDataHandler.getInstance().transferReadProgress(InforSyn.getInstance().getUser().getUserId(), (long) DisplayUtils.getClientVersion(), new DataArrivalListener() {
				@Override
				public boolean OnNewDataArrived(int what, int result, Object data, Object... ext) {
					return true;
				}
			});
			// The fragment's own user-info request is delayed by 1000 ms after the other refreshes
			// are started.
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestUserInfo();
				}
			}, 1000);
			String toastMsg = "登录成功";
			Toast.makeText(activity, toastMsg, 0).show();
		}
	}
	
	/**
	 * Requires the view to exist, because newMsgFlag is assigned in initContainer.
	 */
	public void setNewMsgFlagVisibility(int visibility)//是否显示新消息小点
	{
		newMsgFlag.setVisibility(visibility);
	}
	
	/**
	 * On failure, the avatar reverts to the stored portrait through refreshAvatar.
	 */
	public void onAvatarUploaded(boolean is_success)
	{
		if(!is_success)//修改失败
		{
			Toast.makeText(getActivity(), "头像修改失败", 0).show();
			refreshAvatar();
		}
	}
	
	@Override
	public boolean isViewCreated()
	{
		if(rootView!=null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Mirrors onLoginResult for logout but stops the sharing service instead of starting it, then
	 * reloads the menu and user info.
	 */
	public void onLogout()//退出登录
	{
		loggedIn = false;
		refreshAvatar();
		refreshUserName();
		if(BookShareTopicFragment.getInstance()!=null)
		{
			BookShareTopicFragment.getInstance().reloadData();
		}
		BookShelfLoader.reload();
		ResetSharingService.stop(activity);
		PushHelper.getInstance().syncPushAlias(activity);
		VipManager.getInstance().querySubscribeState(false, null);
		loadMenu();
		requestUserInfo();
	}
	
	public void refreshUserViews()
	{
		refreshAvatar();
		refreshUserName();
	}

	@Override
	public void onHide()
	{
		
	}
	
	@Override
	public void onShow()
	{	
		try 
		{
			// An empty menu forces a config and menu reload. Otherwise the config is refreshed
			// once more than 3,600,000 ms (one hour) have passed since update_menu_time.
			if(menuStyles!=null&&menuStyles.size()<=0)
			{
				//菜单为空时强制更新
				refreshMenuConfig();
				loadMenu();
			}
			else
			{
				// A missing timestamp defaults to now, so the difference is about 0 and no refresh
				// happens.
				long lastTime = Config.GetLong("update_menu_time", System.currentTimeMillis());
				if(System.currentTimeMillis()-lastTime>3600000)//1小时更新一次
				{
					refreshMenuConfig();
				}
			}
		} 
		catch (Exception e) {}
		if(refreshOnResume)//返回个人中心页，刷新下列表
		{
			refreshOnResume = false;
			loadMenu();
		}
	}
	
	/**
	 * Only switches the panel to its visible state and never hides it. Errors are swallowed.
	 */
	public void refreshVoucherPanel()
	{
		try 
		{
			if(VipManager.getInstance().getCircleMaster() == 3)
		 	{
				voucherBg.setVisibility(View.VISIBLE);
				voucherText.setVisibility(View.VISIBLE);
				goldCoinBg.setImageDrawable(ThemeManager.getDrawable(R.drawable.jb,new int[0]));
				((RelativeLayout.LayoutParams)goldCoinBg.getLayoutParams()).width = DisplayUtils.dip2px(117.0f);
			}
		} 
		catch (Exception e) 
		{
			
		}
		
	}
	
	public void loadMenu()
	{
	    // The reply returns through this fragment's OnNewDataArrived.
	    BookStoreApi.getInstance().requestMenuStyles(this);
	}
	
	private void refreshMenuConfig()
	{
	    // The cached URL is cleared and the timestamp written before the request, so onShow's
	    // hourly check counts from the request, not from the reply.
	    Config.PutString("shuyouquan_url", "");
		Config.PutLong("update_menu_time", System.currentTimeMillis());
		BookStoreDataHandler.getInstance().requestConfig(52L, this);
	}
	
	@Override
	public void refreshAvatar()
	{
		if(MainSlidingActivity.getInstance()!=null)
		{
			MainSlidingActivity.getInstance().notifyFragmentsRefresh();
		}
		String path = InforSyn.getInstance().getUser().getPortrait();
		if(StringUtils.isNotEmpty(path))
		{
			// Picasso loads the portrait URL and shows the default head while loading and on
			// error. Without a URL, logged-in users get the default head and others the logged-out
			// icon.
			com.squareup.picasso.Picasso.with(activity).load(path).placeholder(R.drawable.user_head_icon_def).error(R.drawable.user_head_icon_def).into(userIcon);
		}
		else
		{
			if(InforSyn.getInstance().isLogin(activity))
			{
				userIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.user_head_icon_def,new int[0]));
			}
			else
			{
				userIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.user_head_icon_logout,new int[0]));
			}
			
		}
	}
	
	/**
	 * Posted to the UI thread. Master level 1 and level 2 each get their own label, and other
	 * values set none. A logged-out user gets the bordered login label and the anonymous name.
	 */
	public void refreshUserStatus(){
		PersonalCenterFragment.this.rootView.post(new Runnable() {
			@Override
			public void run() {
		        voucherText.setText(VipManager.pendingCount+"天");
		        if(userIcon != null){
		            if(InforSyn.getInstance().isLogin(activity)){
		                userIcon.setIsMerge(true);
		                int master = VipManager.getInstance().getCircleMaster();
		                if(master == 1){
		                    userIcon.setLabel(0xffee423a, "准圈主");
		                }else if(master == 2){
		                    userIcon.setLabel(0xffee423a, "圈主");
		                }
		            }else{
		                userIcon.setIsMerge(true);
		                userIcon.setLabelWithBorder(-4605511, "登录",ThemeManager.getInstance().ThemeColor[4].iValue);
		                userNameView.setText("匿名用户");//退出登录时
		            }
		            userIcon.invalidate();//强制刷新
		        }
			}
		});
	}
	
	@Override
	public void onComplete(BackgroundTask task)
	{
		
	}
	
	@Override
	public void onDownloadUpdate(BackgroundTask task)
	{
		
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}
	
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) 
	{
		// The cached root view is detached from its old parent so it can be reattached, and all
		// setup is skipped.
		if(rootView!=null)
		{
			ViewParent vp = rootView.getParent();
			if(vp!=null)
			{
				((ViewGroup)vp).removeView(rootView);
			}
			return rootView;
		}
		rootView = paramLayoutInflater.inflate(R.layout.personal_center_layout,null);
		rootView.setClickable(true);
		// From here on, initUserInfo and initContainer must run before bindClickListeners and
		// applyTheme, which use userIcon, newMsgFlag and container.
		FontManager.getInstance().addListener(this);
    	
		userInfoPanel = (LinearLayout) rootView.findViewById(R.id.UserInfoPannel);
		scrollView = (ZoomOverScrollView) rootView.findViewById(R.id.scroll_panel);
		scrollView.setOverScroll(true);
        final View v1 = rootView.findViewById(R.id.backview_ll);
        final View v2 = rootView.findViewById(R.id.backview_iv);
        scrollView.setBackViews(v1, v2);
        scrollView.setHeaderView(userInfoPanel);
        
		settingIcon = (ImageView) rootView.findViewById(R.id.yueli_iv);
		dayNightIcon = (ImageView) rootView.findViewById(R.id.day_night_iv);
		voucherBg = (AutoNightImageView) rootView.findViewById(R.id.book_voucher_bg);
		goldCoinBg = (AutoNightImageView) rootView.findViewById(R.id.gold_coin_bg);
		voucherText = (AutoNightTextView) rootView.findViewById(R.id.book_voucher_tv);
		goldCoinText = (AutoNightTextView) rootView.findViewById(R.id.gold_coin_tv);
		//初始化用户信息界面
		initUserInfo();
		//初始化容器界面【用于包裹相关功能按钮】
		initContainer();
		//事件监听器绑定
		bindClickListeners();
		//设置背景
		applyTheme(true);
		requestUserInfo();
		
		SessionManager.getInstance().refreshSession();

		//获取menu_config
		loadMenu();
		refreshMenuConfig();
		return rootView;
	}
	
	@Override
	public void onFail(BackgroundTask task)
	{
		
	}
	
	public void onResume()
	{
		super.onResume();
		// menuDirty is a package-visible field that this class only clears. When set, the menu is
		// reloaded here.
		if(menuDirty)//菜单项发生变化时，在onresume中刷新菜单
		{
			menuDirty = false;
			loadMenu();
		}
		if(refreshOnResume)//需要时刷新天数与菜单
		{
			refreshOnResume = false;
			if(voucherText != null)
			{
				voucherText.setText(VipManager.pendingCount+"天");
			}
			loadMenu();
		}
	}
	
	@Override
	public void onUploadUpdate(BackgroundTask task)
	{
		
	}

	/**
	 * Keeps the status-bar margin from being added twice when onViewCreated runs again for the
	 * cached view. For example, a 10px margin with a 72px bar becomes 82, not 154.
	 */
	private boolean headerInsetApplied = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19 && !headerInsetApplied)
		{
			headerInsetApplied = true;
			LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.UserIconLl);
			LinearLayout.LayoutParams lll = (LinearLayout.LayoutParams)ll.getLayoutParams();
			lll.topMargin+=ScreenUtils.statusBarHeight;
		}
	}

    @Override
    public void onClick(View v) {
        // Views are matched by identity first, and remaining ids are checked in the else branch.
        if(v == userIcon){
            if(loggedIn){
                showUserActions();
            }else{
                FileSynHelper.getInstance().login(this, "all", -1);
            }
        }else if(v == settingIcon){
            startActivity(new Intent(activity,SystemSetting.class));
        }else if(v == dayNightIcon){
        	MyApplication.getInstance().applyNightMode(true);
        }
        else if(v == voucherBg)
        {
            // A tap on the voucher background is handled as a tap on the coin background.
            goldCoinBg.performClick();
        }
        else if(v == goldCoinBg)
        {
            // The "hascoin" config must be positive. Logged-in users get the pay page; others log
            // in with code 107, and onActivityResult then opens the pay page.
            int circleId = Config.GetInt("hascoin", -1);
            if(circleId > 0){
                if(InforSyn.getInstance().isLogin(activity)){
                	openPayUrl();
    			}else{
    				FileSynHelper.getInstance().login(this, "all", 107);
    			}
            }else{
            	Toast.makeText(activity, "阅读奖励还未开启", 0).show();
            }
        } else{
            int id = v.getId();
            if(id == R.id.msgCenterRl){//消息中心
            	{
            		Bundle bundle=new Bundle();
            		ActivityNavigator.getInstance().startActivityForResult(activity, Activity_StarShareTopicPersonalNotifies.class, 200, bundle);
				}
            } else if(id == R.id.myreadhistoryTV)
            {
                startActivity(new Intent(activity,MyBookRemark.class));
            } else if(id == R.id.chargemoneyTv)
            {//圈币充值
                startActivity(new Intent(activity,ExtraReader.class));
            }
        }

    }

    @Override
    public void applyTheme(boolean isDay) {
        // With isDay true, explicit theme colours are set on the three tool labels and the name.
        // Otherwise the views are refreshed through RefreshHelper.
        rootView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg,new int[0]));
		rootView.findViewById(R.id.parentLl).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.person_clientbg,new int[0]));
		refreshAvatar();
		refreshUserName();
		Drawable d = ThemeManager.getTintedDrawable(R.drawable.vertical_line, ThemeManager.getInstance().ThemeColor[8].iValue);
		rootView.findViewById(R.id.vert_spbar_fl1).setBackgroundDrawable(d);
		rootView.findViewById(R.id.vert_spbar_fl2).setBackgroundDrawable(d);
		AutoNightTextView msgTv = (AutoNightTextView) rootView.findViewById(R.id.chargemoneyTv);
		msgTv.setStyleColorEnable(false);
		AutoNightTextView historyTv = (AutoNightTextView) rootView.findViewById(R.id.myOrderTv);
		historyTv.setStyleColorEnable(false);
		AutoNightTextView noteTv = (AutoNightTextView) rootView.findViewById(R.id.myreadhistoryTV);
		noteTv.setStyleColorEnable(false);

		if(isDay){
			msgTv.setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
			historyTv.setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
			noteTv.setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
			userNameView.setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[7]);
		}else{
			Refreshable.RefreshHelper.refreshViews(rootView);
		}

		//yueli
		settingIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.setting,ThemeManager.getInstance().ThemeColor[4].iValue));
		settingIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.myspace_icon_bg,new int[0]));
		// In night mode the icon shown is the day icon, and the reverse in day mode.
		if(Config.ReaderSec.iNightmode){
			dayNightIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.myspace_icon_day,ThemeManager.getInstance().ThemeColor[4].iValue));
			dayNightIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.myspace_icon_bg,new int[0]));
			noteTv.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getDrawable(R.drawable.persontool_wdbj,new int[0]), null, null);
		}else{
			dayNightIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.myspace_icon_night,ThemeManager.getInstance().ThemeColor[4].iValue));
			dayNightIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.myspace_icon_bg,new int[0]));
			noteTv.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getDrawable(R.drawable.persontool_wdbj,new int[0]), null, null);
		}
		
		
		noteTv.setText("我的笔记");
		historyTv.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getDrawable(R.drawable.persontool_msg,new int[0]), null, null);
		msgTv.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getDrawable(R.drawable.persontool_skin,new int[0]), null, null);
		newMsgFlag.setImageDrawable(ThemeManager.getDrawable(R.drawable.pc_redpoint, new int[0]));
		refreshTitleBackground();
		//头像边框颜色
		userIcon.setBorderColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		//强制刷新图标
		userInfoPanel.invalidate();
		userIcon.invalidate();
		//容器中的文本颜色
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) 
		{
			View v = container.getChildAt(i);
			if(v instanceof PersonalCenterItem)
			{
				((PersonalCenterItem)v).applyTheme();
			}
		}

		// Only the images are reset. The coin background's width from the 100116 handler is left
		// as it is.
		voucherBg.setImageDrawable(ThemeManager.getDrawable(R.drawable.sq,new int[0]));
		goldCoinBg.setImageDrawable(ThemeManager.getDrawable(R.drawable.jb,new int[0]));
		voucherText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		goldCoinText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);

    }
	
    public void requestUserInfo(){
		// The reply returns through this fragment's OnNewDataArrived.
		BookStoreApi.getInstance().requestUserInfo(this);
    }

}
