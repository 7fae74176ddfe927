/*
 * Shows either the built-in release notes of the installed version or a remote update offer read
 * from the "fromremote" UpdateInfo extra, together with the "isautoupdate" flag. For an offer, the
 * go button installs an apk already present under the storage root, or else starts DownloadService
 * with the version name, download URL and target folder. updateType 1 together with autoUpdate
 * marks a forced update: leaving through either button then closes the rest of the app through
 * ActivityNavigator and MainSlidingActivity. Key presses are consumed, so the screen can only be
 * left through its buttons.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoSkinButton;
import com.person.reader.R;

import java.io.File;

import common.base.util.strings.StringUtils;

public class Wizard extends BaseActivity implements View.OnClickListener {
	private boolean autoUpdate;
	private TextView versionTitle;
	private TextView releaseTitle;
	LinearLayout descLayout;
	ServerApiUtil.UpdateInfo updateInfo;
	private AutoSkinButton goButton;
	private AutoSkinButton cancelButton;
	/**
	 * Bullet shared by every item row; onCreate colours it and sets its bounds before any row is
	 * created.
	 */
	GradientDrawable dotDrawable;
	/**
	 * Builds one bulleted note row with 4dp line spacing, an 8dp bottom gap and theme colour 2 at
	 * alpha 70.
	 */
	private View createItemView(String desc) {
		int spacing = DisplayUtils.dip2px(this, 4.0f);
		int vSpace = DisplayUtils.dip2px(this, 8.0f);
		AlignedTextView textView = new AlignedTextView(this);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
		);
		ll.bottomMargin=vSpace;
		textView.setLayoutParams(ll);
		textView.setLineSpacing(spacing);
		textView.setHeadListDrawable(dotDrawable);
		textView.setTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue,70));
		// Unit 0 is pixels, matching getDimension, which already returns a pixel value.
		textView.setTextSize(0, getResources().getDimension(R.dimen.label_text_height));
		textView.setText(desc);
		return textView;
	}
	/**
	 * Builds the unbulleted heading row, with 8dp of padding above and 16dp below, in theme colour
	 * 10.
	 */
	private View createHeaderView(String desc) {
		int spacing = DisplayUtils.dip2px(this, 4.0f);
		int vSpace = DisplayUtils.dip2px(this, 8.0f);
		AlignedTextView textView = new AlignedTextView(this);
		textView.setPadding(0, vSpace, 0, vSpace*2);
		textView.setLineSpacing(spacing);
		textView.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		textView.setTextSize(0, getResources().getDimension(R.dimen.label_text_height));
		textView.setText(desc);
		return textView;
	}
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.hr_fl).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider,new int[]{0}));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key without calling super, so presses, back included, do not
		// close this screen.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v == goButton) {
			// With no update info the go button only closes the release-notes screen.
			if(updateInfo==null) {
				finish();
				return;
			}
			// onCreate sets the tag to the full apk path when the file exists and to an empty
			// string otherwise.
			String apkname = (String)goButton.getTag();
			if(StringUtils.isEmpty(apkname)){
				Intent intent = new Intent(this,DownloadService.class);
				intent.putExtra("title", updateInfo.versionName);
				intent.putExtra("downurl", updateInfo.downloadUrl);
				// This is the same folder that onCreate checks for "<versionName>.apk".
				intent.putExtra("path", ScreenUtils.storageRoot+"/."+"iBook_tmp123"+"/apks/");
				startService(intent);
				finish();
				// On a forced update the app does not keep running on the old version while the
				// download proceeds.
				if(updateInfo.updateType==1&&autoUpdate) {
					ActivityNavigator.getInstance().finishAll(Wizard.class);
					if(MainSlidingActivity.getInstance()!=null){
						MainSlidingActivity.getInstance().finishWithActivity(this,true);
					}
				}
			}else{
				DisplayUtils.installApk((Context) this, apkname, this.getResources().getString(R.string.tts_engine_error_reselect));
				// After the installer is launched the app is closed whatever the update type.
				ActivityNavigator.getInstance().finishAll(Wizard.class);
				if(MainSlidingActivity.getInstance()!=null){
					MainSlidingActivity.getInstance().finishWithActivity(this,true);
				}
			}
		}else if(v == cancelButton) {
			// This is the case in which onCreate labels the button as exiting the app; otherwise
			// it only dismisses this offer.
			if(updateInfo.updateType==1&&autoUpdate) {
				ActivityNavigator.getInstance().finishAll(Wizard.class);
				if(MainSlidingActivity.getInstance()!=null){
					MainSlidingActivity.getInstance().finishWithActivity(this,true);
				}
			}else{
				finish();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard);
		// From API 19 the root gets extra top padding equal to the status bar height so its
		// content starts below the status bar.
		if(Build.VERSION.SDK_INT>=19){
			final View root=findViewById(R.id.root_ll);
			root.setPadding(root.getPaddingLeft(),root.getPaddingTop()+ ScreenUtils.statusBarHeight,root.getPaddingRight(),root.getPaddingBottom());
		}
		dotDrawable=(GradientDrawable)getResources().getDrawable(R.drawable.book_content_dot_normal);
		dotDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue,40));
		int size=DisplayUtils.dip2px(this, 6.0f);
		// Gives the bullet fixed 6dp square bounds.
		dotDrawable.setBounds(0,0,size,size);
		autoUpdate = getIntent().getBooleanExtra("isautoupdate", false);
		updateInfo = getIntent().getParcelableExtra("fromremote");
		versionTitle = (TextView)findViewById(R.id.version_title);
		versionTitle.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		releaseTitle = (TextView)findViewById(R.id.release_title);
		releaseTitle.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		descLayout = (LinearLayout)findViewById(R.id.desc_llayout);
		goButton = (AutoSkinButton)findViewById(R.id.go);
		goButton.setOnClickListener(this);
		cancelButton = (AutoSkinButton)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		applyTheme();
		// No remote info means the screen lists what is new in the running version, using its
		// version name and build date from MyApplication.
		if(updateInfo==null) {
			versionTitle.setText(this.getResources().getString(R.string.tts_engine_error_reselect)+" "+MyApplication.versionName);
			releaseTitle.setText("发布日期:"+MyApplication.buildDate);
			descLayout.addView(createHeaderView("【--主要更新列表--】"));
			descLayout.addView(createItemView("新增书架分类功能，精细化管理您的书籍"));
			descLayout.addView(createItemView("新增阅读辅助，共享书友精美皮肤、字体和阅读主题"));
			descLayout.addView(createItemView("新增web在线阅读功能"));
			descLayout.addView(createItemView("优化书架默认显示风格，各种阅读信息完美表达"));
			descLayout.addView(createItemView("新增ttf字体独立导入功能，字体文件可存放在任意位置"));
			descLayout.addView(createItemView("阅读文本选择增加书签功能"));
			descLayout.addView(createItemView("增加版本自动更新开关控制"));
			descLayout.addView(createItemView("修复部分机器正常网络下出现书库访问异常的问题"));
			descLayout.addView(createItemView("修复部分平板机器边缘残留黑边的问题"));
		}else{
			versionTitle.setText(updateInfo.versionName);
			releaseTitle.setText("发布日期: "+updateInfo.releaseDate);
			// A forced update gets a warning heading above the notes.
			if(updateInfo.updateType==1){
				descLayout.addView(createHeaderView("※重大版本升级: 您当前正在使用的版本过低或核心功能需升级，为不影响正常使用，请立即更新至最新版"));
			}
			int descCount = updateInfo.descriptions.size();
			for(int i=0;i<descCount;i++){
				descLayout.addView(createItemView(updateInfo.descriptions.get(i)));
			}
			// An already downloaded apk is installed directly instead of downloading again
			String apkname = ScreenUtils.storageRoot+"/."+"iBook_tmp123"+"/apks/"+updateInfo.versionName+".apk";
			// The go button's label and tag depend on whether the apk for this version has already
			// been downloaded.
			if(new File(apkname).exists()){
				goButton.setTag(apkname);
				goButton.setText("安装");
			}else{
				goButton.setTag("");
				goButton.setText("立即更新");
			}
			cancelButton.setVisibility(View.VISIBLE);
			// The cancel label matches the onClick branch, which closes the whole app only for a
			// forced update reached through autoUpdate.
			if(updateInfo.updateType==1&&autoUpdate){
				cancelButton.setText("退出软件");
			}else{
				cancelButton.setText("忽略本次");
			}
		}
	}

}
