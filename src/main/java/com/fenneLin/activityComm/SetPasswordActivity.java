/*
 * Draws a gesture-pattern lock screen that either checks a drawn pattern against a stored digest
 * or records a new pattern after two matching draws. The int extra "default_intent_key" sets mode,
 * and refreshUi and applyTheme branch on mode and on whether a saved token exists to pick texts,
 * colours and layout. onPasswordComplete moves mode forward (0 to 1, 2 to 3, or to 4) and calls
 * refreshUi again, so the next draw is handled the new way. The second extra (secondMode) decides
 * what a successful check in mode 2 does and which lock-type value is stored. The back button, the
 * back key and the setup dialog all leave through finishWithResult.
 */
package com.fenneLin.activityComm;

import common.base.util.strings.StringUtils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.LocusPassWordView;
import com.person.reader.R;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener,LocusPassWordView.OnCompleteListener {
	// 普通界面
	private ImageView backButton;
	private ImageView rightButton;
	private AutoNightTextView titleView;
	private AutoNightTextView tipView;
	private AutoNightTextView forgetPasswordView;
	CircleImageView userIconView;
	private LocusPassWordView lockPatternView;
	View rootView;
	/**
	 * Digest of the saved pattern read from "syspref_usertoken_v4"; an empty string means no
	 * pattern is stored, which sends modes 0 and 2 into the set-a-new-pattern path.
	 */
	private String savedToken;
	/**
	 * First pattern drawn while setting; while empty, the next draw is taken as the first input,
	 * otherwise it is compared with this value.
	 */
	private String firstInput = "";
	private String pinCode;
	/**
	 * True when a draw must match savedToken, false when draws are recording a new pattern;
	 * refreshUi sets it.
	 */
	private boolean verifying = false;
	/**
	 * Screen state: 0 and 2 check a saved pattern when one exists, 1 follows a successful check in
	 * mode 0, 3 records a new pattern after a check, 4 follows a newly saved pattern.
	 */
	private int mode;
	private int secondMode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setpassword_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A missing extra gives mode 0.
		mode = this.getIntent().getIntExtra("default_intent_key", 0);
		secondMode = this.getIntent().getIntExtra("default_intent_key2", 0);
		backButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (AutoNightTextView)findViewById(R.id.title_tv);
		tipView = (AutoNightTextView)findViewById(R.id.tip_tv);		
		forgetPasswordView = (AutoNightTextView)findViewById(R.id.forgetpwd_btn);
		forgetPasswordView.setOnClickListener(this);
        userIconView = (CircleImageView)findViewById(R.id.UserIconImV);
        rootView = findViewById(R.id.root_ll);
		// Read before applyTheme and refreshUi, since both test the token's length.
		savedToken = Config.GetString("syspref_usertoken_v4", "");
		lockPatternView = ((LocusPassWordView) this
				.findViewById(R.id.mLocusPassWordView));
		// 设置密码的最小长度
		lockPatternView.setPasswordMinLength(3);
		// 回调接口
		lockPatternView.setOnCompleteListener(this);
		applyTheme();
        refreshUi();
	}
	/**
	 * Maps the caller's value to the emergency screen's key: 1 (setup dialog) sends 4, 2 (forget
	 * link) sends 0, any other value puts no key in the bundle. The answer arrives in
	 * onActivityResult under request code 200.
	 */
	private void startEmergencyLock(int mode) {
		Bundle bundle = new Bundle();
		if(mode == 1)
			bundle.putInt("default_intent_key", 4);
		else if (mode == 2)
			bundle.putInt("default_intent_key", 0);
		ActivityNavigator.getInstance().startActivityForResult(SetPasswordActivity.this, EmergencyLockActivity.class,200,bundle);
	}
	/**
	 * verifying becomes true only for modes 0 and 2 with a saved token; mode 1 changes only the
	 * tip and leaves verifying as it was.
	 */
	private void refreshUi() {
		if (mode == 0) {
			if (savedToken.length() > 0) {
				verifying = true;
				titleView.setText("请输入手势密码解锁");
				tipView.setVisibility(View.INVISIBLE);
				forgetPasswordView.setVisibility(View.VISIBLE);
				forgetPasswordView.setText("忘记密码");
			} else {
				applyLayout(false);
                tipView.setVisibility(View.VISIBLE);
				verifying = false;
				titleView.setText("密码机制改版，请重新设置");
				tipView.setText(String.format("绘制解锁图案 , 至少连接%d个点 ",3));
			}
		} else if (mode == 1) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("密码正确，正在跳转...");
		} else if (mode == 2){
			if (savedToken.length() > 0) {
                tipView.setVisibility(View.VISIBLE);
				verifying = true;
				titleView.setText("请输入手势密码解锁");
				tipView.setText("(验证后可修改密码或取消密保)");
                forgetPasswordView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
				forgetPasswordView.setVisibility(View.VISIBLE);
				forgetPasswordView.setText("忘记密码");
			} else {
                tipView.setVisibility(View.VISIBLE);
				verifying = false;
				titleView.setText("软件加锁");
				tipView.setText(String.format("绘制解锁图案 , 至少连接%d个点 ",3));
				forgetPasswordView.setVisibility(View.GONE);
			}
		} else if (mode == 3){
			applyLayout(false);
            tipView.setVisibility(View.VISIBLE);
			verifying = false;
			titleView.setText("软件加锁");
			tipView.setText(String.format("绘制解锁图案 , 至少连接%d个点 ",3));
			forgetPasswordView.setVisibility(View.INVISIBLE);
		} else if (mode == 4) {
			applyLayout(false);
            tipView.setVisibility(View.VISIBLE);
			verifying = false;
			titleView.setText("密码设置成功");
		}
	}
	/**
	 * true gives the unlock look: translucent background, round user icon, hidden back button and
	 * a title bar that wraps its content. false gives the themed title bar at a fixed 160dp with
	 * the back button shown.
	 */
	private void applyLayout(boolean portrait) {
        LinearLayout title_bar = (LinearLayout)findViewById(R.id.toppanel_rl);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title_bar.getLayoutParams();
        if (portrait) {
            userIconView.setImageResource(R.drawable.portrait_small_bg);
            userIconView.setBorderWidth(DisplayUtils.dip2px(2f));
            userIconView.setBorderColor(0xFFFFFFFF);
            userIconView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            loadPortrait();
            tipView.setVisibility(View.INVISIBLE);
            title_bar.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg,new int[]{0}));
            if (Config.ReaderSec.iNightmode) {
                rootView.setBackgroundColor(DisplayUtils.withAlpha(0xff303030, 95));
            } else {
                rootView.setBackgroundColor(DisplayUtils.withAlpha(0xfff4f4f4, 95));
            }
            lockPatternView.setTransparentStyle(true);
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
            backButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            userIconView.setVisibility(View.GONE);
            rootView.setBackgroundColor(0xffffff);
            title_bar.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_yunshuku_title,new int[]{0}));
			lockPatternView.setTransparentStyle(false);
			lp.height = DisplayUtils.dip2px(160f);
        }
		title_bar.setLayoutParams(lp);
	}
    /**
     * Prefers the synced user's portrait, then the one from FileSynHelper, else the default
     * drawable; the loader reads the image source from the tag_first tag.
     */
    private void loadPortrait() {
        if (StringUtils.isNotEmpty(InforSyn.getInstance().getUser().getPortrait())) {
            userIconView.setTag(R.id.tag_first, InforSyn.getInstance().getUser().getPortrait());
            userIconView.setTag(R.id.tag_eight, false);
            ImageLoader2.getInstance().loadImage(userIconView,false);
        } else {
            if (FileSynHelper.getInstance().getBaiduPortrait() != null) {
                userIconView.setTag(R.id.tag_first, FileSynHelper.getInstance().getBaiduPortrait());
                userIconView.setTag(R.id.tag_eight, false);
                ImageLoader2.getInstance().loadImage(userIconView, false);
            } else {
                userIconView.setImageResource(R.drawable.portrait_small_bg);
            }
        }
    }
	/**
	 * Three exits: with a saved token, mode 0 and secondMode other than 1 go back to
	 * MainSlidingActivity without setting a result; modes 2 and 4 return RESULT_OK; every other
	 * case returns RESULT_CANCELED carrying a boolean extra true. The constant true lets onKeyDown
	 * consume the back key.
	 */
	private boolean finishWithResult(){
		if (mode == 0&&savedToken.length() > 0&&secondMode != 1) {
		    ActivityNavigator.getInstance().backToActivity(MainSlidingActivity.class);
		}
		else if (mode == 2 || mode == 4) {
			setResult(RESULT_OK);
			finish();		
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("default_intent_key", true);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return true;
	}
	/**
	 * Shown only after a new pattern is saved while no pin code exists, so mode is 4 when it
	 * appears and the delayed finishWithResult returns RESULT_OK.
	 */
	private void showSetupDialog() {
		DialogBuilder.create(this, true).setMessage("手势密码设置成功，建议您设置紧急解锁码，在您忘记手势密码时使用。")
		.setButtons("立即设置", "暂不设置", new String[0]).setButtonColors(0xffffffff,0xffdcdcdc).setDimColor(0x66000000).setClickListener(new DialogBuilder.DialogClickListener() {
			@Override 
			public void onClick(int idx) {
				// Index -1 finishes after a 500 ms delay posted on the UI thread through the back
				// button; index 0 opens emergency-code setup.
				if (idx == -1)	
					backButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishWithResult();
							}
						},500);
				else if (idx == 0)
					startEmergencyLock(1);
			}
		});	
	}
	/**
	 * Only mode 0 with a saved token gets the larger title and the portrait layout; every other
	 * case gets the standard title bar.
	 */
	@Override
	public void applyTheme() {
        backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int[]{0}));
        backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		forgetPasswordView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		lockPatternView.setTransparentStyle(false);
		if (mode == 0 && savedToken.length() > 0){
			titleView.setTextSize(22f);
			titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			tipView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			applyLayout(true);
		}
		else {
			titleView.setTextSize(18f);
            titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
			tipView.setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
			applyLayout(false);
		}
	}
    /**
     * The drawn pattern is never stored raw: verification compares its DisplayUtils.digest with
     * savedToken as an exact string match, and setup stores the digest of the first input.
     */
    @Override
	public void onPasswordComplete(String pwd) {
		Logger.log("onComplete");
		if(verifying){
			if(this.savedToken.compareTo(DisplayUtils.digest(pwd)) == 0){
				if(mode == 0){
					// Switching to mode 1 shows the success tip before finish; backgroundTime is
					// still set afterwards because finish does not stop this method.
					mode = 1;
					refreshUi();
					setResult(RESULT_OK);
					finish();
					MyApplication.backgroundTime = -1;
				}
				else if (secondMode == 1 && mode == 2){
					// Sets the lowest bit of the stored lock type, e.g. a stored 2 becomes 3; a
					// stored 0 becomes 1, the same as 0|1.
					int lock_sum = Config.GetInt("syspref_usertoken_type", 0);
					if(lock_sum == 0){
						Config.PutInt("syspref_usertoken_type", 1);
					}
					else {
						Config.PutInt("syspref_usertoken_type", lock_sum|1);
					}
					setResult(RESULT_OK);
					finish();										
				}
				else if (secondMode == 5 && mode == 2) {
					Bundle bundle = new Bundle();
					bundle.putInt("default_intent_key", 2);
					ActivityNavigator.getInstance().startActivity(LockSetting.class, bundle);
					finish();
				}
				else if (mode == 2){
					// Any other secondMode moves to mode 3, where refreshUi clears verifying so
					// the next two draws set a new pattern.
					mode = 3;
					refreshUi();
				}
			}
			else{
				// A wrong pattern only clears the view; attempts are not counted.
				lockPatternView.clearPassword();
			}				
		} else {
			if(firstInput.length() > 0 ) {
				// Equal raw strings, ignoring case, confirm the pattern.
				if (firstInput.equalsIgnoreCase(pwd)){
					Config.PutString("syspref_usertoken_v4", DisplayUtils.digest(firstInput));
					int lock_sum = Config.GetInt("syspref_usertoken_type", 0);
					// This write is overwritten right away: a stored 0 becomes 1 for secondMode 1
					// and 2 otherwise, and any other stored value is written back unchanged (e.g.
					// 3 stays 3).
					Config.PutInt("syspref_usertoken_type",  secondMode == 1 ? 1 : 2);
					if(lock_sum == 0){
						Config.PutInt("syspref_usertoken_type", secondMode == 1 ? 1 : 2);
					}
					else{
						Config.PutInt("syspref_usertoken_type",  lock_sum);
					}
					pinCode = Config.GetString("syspref_pincode", "");
					// With an emergency pin code already saved, the screen closes at once; without
					// one it switches to mode 4 and offers to set it.
					if (pinCode.length() > 0){
				        Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}
                    else {
						mode = 4;
						refreshUi();
						showSetupDialog();
					}	
				}
				else{
			        // firstInput is kept, so the next draw is compared with the first pattern
			        // again rather than starting over.
			        lockPatternView.clearPassword();
			        Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				firstInput = pwd;
		        Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			}	
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // The emergency screen reporting success closes this screen with RESULT_OK as well.
        if (requestCode == 200 && resultCode == RESULT_OK) {
			Toast.makeText(this, "密码已取消", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish(); 
		}
	}
	@Override
	public void onClick(View v) {
		if(v == backButton){
			finishWithResult();
		}
		else if(v == forgetPasswordView)
			startEmergencyLock(2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// On API 19 and above, the first child of the top panel is pushed down by the status bar
		// height; its layout params are changed in place before the first layout pass.
		if(Build.VERSION.SDK_INT >= 19){
			LinearLayout topPanel = (LinearLayout)findViewById(R.id.toppanel_rl);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((RelativeLayout)topPanel.getChildAt(0)).getLayoutParams();
			lp.topMargin += ScreenUtils.statusBarHeight;
		}
	}
	
}
