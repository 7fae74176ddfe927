/*
 * Backs up, restores and resets the reader's settings and data, and edits a few system options on
 * the settings screen. onCreate wires the views, fills the two list pickers and two switches from
 * Config, then applies theme colors. Backup gathers files under the app data directory into a zip
 * on external storage and can upload it through CloudBackupHelper. Restore either wipes the
 * config, unzips a local zip, or first downloads one, and then asks for a restart that reloads
 * config, theme and database. Cache cleaning runs through BackgroundTask, which calls back into
 * onDoTask and onComplete here, keyed by a type code of 10.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.config.SettingListModel;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.effects.CloudBackupHelper;
import com.fenneLin.file.FileListModel;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.ZipUtil;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.CustomListSetupView;
import com.fenneLin.views.CustomSingleChoice;
import com.fenneLin.views.SlowStrechScrollView;
import com.person.reader.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemSetting extends BaseActivity implements 
						View.OnClickListener,BackgroundTask.OnSettingChangeListener {
	/**
	 * Mode codes passed to restoreByMode; only restoreDefaultMode leads to a wipe rather than an
	 * unzip.
	 */
	public static int restoreDefaultMode = 1;
	public static int restoreLocalMode = 2;
	public static int restoreNetMode = 3;
	AutoNightTextView readSettingView;
	AutoNightTextView speechSettingView;
	AutoNightTextView versionView;
	AutoNightTextView qqDescView;
	CustomListSetupView pageSwitchList;
	CustomListSetupView bookshelfModeList;
	SlowStrechScrollView scrollPanel;
	CustomSingleChoice dayModeSwitch;
	CustomSingleChoice flowSwitch;
	Bitmap[] bitmapCache = new Bitmap[5];
	public int selectedMode = -1;
	
	/**
	 * Builds the data for a picker: the current config value is looked up in the values array and
	 * its index marks the same position in the labels array. For example, if the values array
	 * holds "0","1","2" and currentValue is 2, index 2 of the label list is flagged selected. The
	 * labels array must be at least as long as the matched index, or get throws.
	 */
	private SettingListModel.listContent buildListContent(String subTitle, int currentValue, 
			int valuesArrayId, int labelsArrayId) {
		SettingListModel.listContent content = new SettingListModel.listContent();
		content.subTitle = subTitle;
		int selectedIndex = indexOfValue(valuesArrayId, currentValue);
		content.selectedPosition = selectedIndex;
		content.list = this.loadItemList(labelsArrayId);
		content.list.get(selectedIndex).selected = true;
		return content;
	}
	
	/**
	 * Collects config, content, database and shared-preference files and zips them to a fixed path
	 * on external storage. When the card is unavailable, it only shows a toast and writes nothing,
	 * not even the timestamp. Any failure in zipping or in the follow-up upload is caught and
	 * reported with a toast.
	 */
	public static void backupData(final Context ctx, long timestamp,Object... params)
    {
        if(!ScreenUtils.getInstance().sdCardAvailable)
            Toast.makeText(ctx, "无法进行本地备份：SD不存在", Toast.LENGTH_SHORT).show();
        else {
            // A timestamp of 0 or less is replaced by the current time. It is saved before the
            // files are gathered, so the stored value is written out ahead of zipping.
            Config.PutLong("syspref_backup_timestap", (timestamp > 0 ? timestamp : System.currentTimeMillis()));
            Config.Save();
            // Restore reads this same path back in restoreConfig, so the two must stay in step.
            String tgt = Environment.getExternalStorageDirectory().getAbsolutePath() 
            			+ "/.iBook_tmp123/backup/config.zip";
            // Every path below is built from the app data directory, the parent of the files
            // directory; restoreConfig unzips into that same directory.
            String filePath = ctx.getFilesDir().getParent();
            List<File> files = new ArrayList<File>(6);
            File configSec = new File(filePath + "/files");
            files.add(configSec);
            // listFiles returns null when the directory can't be read, hence the null check below.
            File[] configContents = configSec.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.contains("_ibe_c1o2n3tent");
				}
			});
            if(configContents != null) {
            	for(File s : configContents)
            		files.add(s);
            }
            File configFile = new File(filePath + "/files/ibookconfig.json");
            if(configFile.exists())
                files.add(configFile);
            File themeFile = new File(filePath + "/files/readtheme.json");
            if(themeFile.exists())
                files.add(themeFile);
            File fontFile = new File(filePath + "/files/readttf.json");
            if(fontFile.exists())
            	files.add(fontFile);
            File lastPathRecord = new File(filePath + "/files/pathrecord.json");
            if(lastPathRecord.exists())
                files.add(lastPathRecord);
            File lastSyncRecord = new File(filePath + "/files/lastuploadordownload.json");
            if(lastSyncRecord.exists())
                files.add(lastSyncRecord);
            File themeStyleFile = new File(filePath + "/files/themestyle.json");
            if(themeStyleFile.exists())
                files.add(themeStyleFile);
            File dbPath = new File(BooksDatabase.getInstance(ctx).getDatabasePath());
            File dbParent = dbPath.getParentFile();
            // The database directory itself is added, followed only by its files whose names
            // contain the database name.
            files.add(dbParent);
            File[] dbFiles = dbParent.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					
					return filename.contains("book.db");
				}
			});
            if(dbFiles != null) {
            	for(File f : dbFiles)
            		files.add(f);
            }
            
            files.add(new File(filePath + "/shared_prefs"));
            File prefFile = new File(filePath + "/shared_prefs/com.fenneLin.activity_preferences.xml");
            if(prefFile.exists())
                files.add(prefFile);
            try {
            	ZipUtil.zipFiles(files, tgt);
				// Reached only when zipping did not throw; an upload exception is caught by the
				// same handler and reported as a failed backup.
				shareBackupFile(ctx, tgt, params);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ctx, "数据备份失败", Toast.LENGTH_SHORT).show();
			}
        }
    }
	
	/**
	 * Uploads only when the first extra argument is Boolean true; in that case ctx must be an
	 * Activity, since it is cast. With no extra arguments, the zip just stays on local storage.
	 */
	private static void shareBackupFile(Context ctx, String path, Object... params) {
		if(params != null && params.length > 0 && params[0] instanceof Boolean && (Boolean)params[0]) {
			CloudBackupHelper.getInstance().uploadBackup((Activity)ctx, path);
		}
	}
	
	/**
	 * Returns the index of the first entry in the integer string array equal to targetValue, or 0
	 * when none matches, so an unknown stored value shows the first option. Every entry must parse
	 * as an int, or parseInt throws.
	 */
	private int indexOfValue(int valuesArrayId, int targetValue) {
		String[] values = getResources().getStringArray(valuesArrayId);
		for(int i = 0; i < values.length; ++i) {
			if(Integer.parseInt(values[i]) == targetValue)
				return i;
		}
		return 0;
	}

	private ImageView toolbarLeftButton;
	private ImageView toolbarRightButton;
	/**
	 * Must run before loadSettings and applyTheme, which use the fields assigned here. The right
	 * toolbar button is hidden but keeps its space.
	 */
	private void initViews() {
		AlignedTextView titleTv = (AlignedTextView)findViewById(R.id.title_tv);
		titleTv.setStyleColorEnable(false);
		titleTv.setTextAlign(2);
		titleTv.setText("设置");
		toolbarLeftButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		toolbarLeftButton.setOnClickListener(this);
		toolbarRightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		toolbarRightButton.setVisibility(View.INVISIBLE);

		versionView = (AutoNightTextView)findViewById(R.id.setting_vesion);
		qqDescView = (AutoNightTextView)findViewById(R.id.qqdes);
		
		readSettingView = (AutoNightTextView)findViewById(R.id.read_setting);
		readSettingView.setOnClickListener(this);
		
		speechSettingView = (AutoNightTextView)findViewById(R.id.speech_setting);
		speechSettingView.setOnClickListener(this);

		pageSwitchList = (CustomListSetupView)findViewById(R.id.page_switch_pd);
		bookshelfModeList = (CustomListSetupView)findViewById(R.id.bookshelf_mode_pd);
		dayModeSwitch = (CustomSingleChoice)findViewById(R.id.day_mode_swb);
		flowSwitch = (CustomSingleChoice)findViewById(R.id.flow_swb);
		dayModeSwitch.setOnClickListener(this);
		flowSwitch.setOnClickListener(this);
		
		scrollPanel = (SlowStrechScrollView)findViewById(R.id.scroll_panel);
		
		pageSwitchList.setOnClickListener(this);
		bookshelfModeList.setOnClickListener(this);
		flowSwitch.setOnClickListener(this);
		findViewById(R.id.cache_clean).setOnClickListener(this);
		findViewById(R.id.title_data_backup).setOnClickListener(this);
		findViewById(R.id.title_data_restore).setOnClickListener(this);
		findViewById(R.id.lock_setting).setOnClickListener(this);
		findViewById(R.id.announce).setOnClickListener(this);
		versionView.setText(MyApplication.versionName + "-" + MyApplication.buildDate.replace("-", ""));
		qqDescView.setText("QQ:123456789");
	}
	
	/**
	 * The default mode wipes config and needs no file. The local mode unzips the existing local
	 * zip. The net mode first checks the login state; when signed out it shows the login prompt
	 * and stops, and when signed in it downloads the zip, restoring only on a download state of 1.
	 */
	private void restoreByMode(int mode) {
		boolean isDefaultMode = false;
		if(SystemSetting.restoreDefaultMode == mode) {
			isDefaultMode = true;
		}
		if(restoreNetMode == mode && !FileSynHelper.getInstance().isLogin(SystemSetting.this)) {
			CloudBackupHelper.getInstance().showLoginPrompt(SystemSetting.this, false);
		}else if(restoreNetMode == mode) {
			// In the net branch mode is never restoreDefaultMode, so this copy is always false and
			// the downloaded zip is unpacked rather than wiped.
			final boolean isDefaultCopy = isDefaultMode;
			final CloudBackupHelper backHelper = CloudBackupHelper.getInstance();
			backHelper.setResultListener(new CloudBackupHelper.ResultListener() {
				
				@Override
				public void onUploadFinished(int state) {
				}
				
				@Override
				public void onDownloadFinished(int state) {
					if(state == 1) {
						// Passing true makes restoreConfig pick the net zip instead of the local
						// one, matching the download target below.
						restoreConfig(SystemSetting.this, isDefaultCopy, new Object[]{true});
					}
				}
			});
			backHelper.downloadBackup(this,
					Environment.getExternalStorageDirectory().getAbsolutePath() + 
					"/.iBook_tmp123/backup/confignet.zip");
		}else {
			restoreConfig(this, isDefaultMode);
		}
	}
	
	/**
	 * Called once from onCreate after initViews, so the picker and switch fields are already
	 * bound.
	 */
	private void loadSettings() {
		setupSettingItems();
	}
	
	/**
	 * Shared by both pickers; the picked position is turned into a value by reading the values
	 * array at that index, not the label. For example, picking position 1 of the bookshelf picker
	 * stores the integer parsed from entry 1 of its values array.
	 */
	CustomListSetupView.OnItemSelectedListener itemSelectedListener = new CustomListSetupView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(View targetView, int mCur) {
			if(targetView == pageSwitchList) {
				Config.SetActivityAnimStyle(Integer.parseInt(
						loadItemList(R.array.sys_activityanim_list_preference_values).get(mCur).name));
			} else if(targetView == bookshelfModeList) {
				Config.SystemSec.iBookshelfViewType = Integer.parseInt(
						loadItemList(R.array.sys_bookshelf_mode_preference_values).get(mCur).name);
				// The bookshelf screen is refreshed only if it currently exists; otherwise the new
				// type is simply kept in Config.
				if(BookshelfHost.getInstance() != null)
					BookshelfHost.getInstance().refreshShelfMode();
			}
		}
	};
	
	/**
	 * Fills the two pickers from the current Config values. The traffic switch shows the inverse
	 * of the "savetraffic" flag: with its default of true, the switch starts unchecked.
	 */
	private void setupSettingItems() {
		SettingListModel.listContent content = buildListContent("界面切换效果", 
				     Config.SystemSec.iActivityAnimStyle, 
				     R.array.sys_activityanim_list_preference_values, R.array.sys_activityanim_list_preference);
		pageSwitchList.setDataList(content);
		pageSwitchList.setOnItemSelected(itemSelectedListener);
		
		content = buildListContent("书架模式", 
				Config.SystemSec.iBookshelfViewType, 
			     R.array.sys_bookshelf_mode_preference_values, R.array.sys_bookshelf_mode_preference);
		bookshelfModeList.setDataList(content);
		bookshelfModeList.setOnItemSelected(itemSelectedListener);
		boolean autoDayNightSwitch = Config.GetBoolean("syspref_autoswitchdaynightskin", true);
		dayModeSwitch.setTipText("启动时自动切换白天模式");
		dayModeSwitch.setDefChecked(autoDayNightSwitch);

		boolean saveTraffic = !Config.GetBoolean("savetraffic", true);
		flowSwitch.setTipText("2/3G网络下载书籍封面");
		flowSwitch.setDefChecked(saveTraffic);
		// Seeds a download path the first time this screen loads with no path stored; it is kept
		// in memory until onPause calls Config.Save.
		if(Config.GetString("syspref_downloadpath", null) == null)
			Config.PutString("syspref_downloadpath", ScreenUtils.storageRoot + "/iBook/downbooks/");

		// Listeners are attached after setDefChecked, so setting the initial state here goes
		// through the default setter, not the change callback.
		flowSwitch.setOnCheckChangedListener(checkChangedListener);
		dayModeSwitch.setOnCheckChangedListener(checkChangedListener);
	}
	
	
	/**
	 * Bottom sheet confirming cache cleanup. It can be dismissed by touching outside, and its
	 * cancel group is hidden, so the confirm button is the only action.
	 */
	private void showClearCacheDialog() {
		final Dialog cleanCacheDlg = new Dialog(this, R.style.dialog_bottom_full);
		cleanCacheDlg.setCanceledOnTouchOutside(true);
		cleanCacheDlg.setCancelable(true);
		Window w = cleanCacheDlg.getWindow();  
		w.setGravity(Gravity.BOTTOM);  
		w.setWindowAnimations(R.style.share_animation);  
		View view = View.inflate(this, R.layout.dialog_titlebase_v1, null);
		view.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_bg));
		w.setContentView(view);  
		// -1 and -2 are the platform values for match-parent width and wrap-content height.
		w.setLayout(-1, -2);
		cleanCacheDlg.show(); 
		AlignedTextView title_tv = (AlignedTextView)view.findViewById(R.id.title_tv);
		title_tv.setTextColor(0xff666666);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		title_tv.setText("清理缓存将删除浏览网络书库产生的书籍封面图片");
		// The background set here is recolored just below via the GradientDrawable cast, so the
		// day/night color passed in is overwritten by the red confirm color.
		view.findViewById(R.id.btngroup_ll).setBackgroundDrawable(
				ThemeManager.createShapeDrawable(
						0,
						new Object[]{Config.ReaderSec.iNightmode ? 0xff414141 
								: 0xffffffff}));
		AutoNightTextView sure_tv = (AutoNightTextView)view.findViewById(R.id.confirm_tv);
		sure_tv.setThemeColors(0xffffffff, 0xffdcdcdc);
		((GradientDrawable)view.findViewById(R.id.btngroup_ll).getBackground()).setColor(0xffee423a);
		sure_tv.setText("立即清理");
		sure_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes only the cover-image folder under the storage root, not downloaded books
				// or config.
				String path = ScreenUtils.storageRoot + "/.iBook_tmp123/netbookcover/";
				clearCache(SystemSetting.this, path);
				cleanCacheDlg.dismiss();
			}
		});
		LinearLayout canceLl = (LinearLayout)view.findViewById(R.id.btnclosegroup_ll);
		canceLl.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		canceLl.setVisibility(View.GONE);
	}
	
	/**
	 * Passing true makes backupData upload the zip after creating it, so every backup started from
	 * this screen also goes to the cloud.
	 */
	private void backupConfig() {
		backupData(this, 0L, new Object[]{true});
	}
	
	//弹出数据恢复方式选择对话框
	private void showRestoreDialog() {
		final BottomDialog dialog = new BottomDialog(this, R.layout.custom_setup_dialog_restore);
		dialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
		// With a height of 0, the y position equals the full content-view height.
		float height = 0;
		dialog.setPosition(Gravity.BOTTOM, 0, getWindow().getDecorView().findViewById(android.R.id.content).getHeight()-(int)height, true);
		dialog.show();		
		dialog.setDimColor(0x66000000);
		dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg));
		dialog.findViewById(R.id.btngroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		dialog.findViewById(R.id.btnclosegroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		dialog.findViewById(R.id.lineView).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_spaceline));
		dialog.findViewById(R.id.lineView2).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_spaceline));
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View tv) {
				// The dialog is dismissed for every button, including the close button, which
				// matches no case below.
				dialog.dismiss();
				switch (tv.getId()) {
				case R.id.systodefault_tv:
					restoreByMode(restoreDefaultMode);
					break;
				case R.id.sysrestore_tv:
					// The local restore is offered only when Config reports an existing backup;
					// otherwise only a toast appears.
					if(Config.isBackup())
						restoreByMode(restoreLocalMode);
					else
						Toast.makeText(SystemSetting.this, "没有发现备份数据", Toast.LENGTH_SHORT).show();
					break;
				case R.id.sysrestore_net_tv:
					restoreByMode(restoreNetMode);
					break;
				}
			}
		};
		
		AutoNightTextView restoreItem = (AutoNightTextView) dialog.findViewById(R.id.sysrestore_tv);
		restoreItem.setThemeColors(0xff4c4c4c, 0xff888888);
		restoreItem.setOnClickListener(listener);

		restoreItem = (AutoNightTextView) dialog.findViewById(R.id.sysrestore_net_tv);
		restoreItem.setThemeColors(0xff4c4c4c, 0xff888888);
		restoreItem.setOnClickListener(listener);

		restoreItem = (AutoNightTextView) dialog.findViewById(R.id.systodefault_tv);
		restoreItem.setThemeColors(0xff4c4c4c, 0xff888888);
		restoreItem.setOnClickListener(listener);
		
		restoreItem = (AutoNightTextView) dialog.findViewById(R.id.close_tv);
		restoreItem.setThemeColors(0xff4c4c4c, 0xff888888);
		restoreItem.setOnClickListener(listener);
	}
	
	/**
	 * Wraps each string of the given array as an unselected item; used both for display labels
	 * and, in the picker listener, to read values by position.
	 */
	public List<SettingListModel.dataContent> loadItemList(int labelsArrayId) {
		String[] temp = getResources().getStringArray(labelsArrayId);
		List<SettingListModel.dataContent> list = new ArrayList<SettingListModel.dataContent>();
		for(int i = 0; i < temp.length; ++i) {
			list.add(new SettingListModel.dataContent(temp[i].toString(), false));
		}
		return list;
	}
	
	@Override
	public void applyTheme() {
		View titlebarBg = findViewById(R.id.title_text_container);
		titlebarBg.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 
				new int[]{0}));
		AlignedTextView titleText = (AlignedTextView)titlebarBg.findViewById(R.id.title_tv);
		titleText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);

		getWindow().getDecorView()
				.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		
		toolbarLeftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 
				new int[]{0}));
		toolbarLeftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));

		findViewById(R.id.divider_group_one).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));
		findViewById(R.id.divider_group_two).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));

		findViewById(R.id.divider_group_three).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));
		findViewById(R.id.divider_group_two).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));

		findViewById(R.id.line_speech).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		findViewById(R.id.line_flow_2).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		findViewById(R.id.line_flow_3).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));

		findViewById(R.id.line_flow).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		findViewById(R.id.line_flow_h).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		findViewById(R.id.line_data_restore).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		findViewById(R.id.line_flow_1).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		findViewById(R.id.line_cache_clean).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));

		// The same arrow drawable object is given to both the read and speech rows, so the alpha
		// change affects both. 153 of 255 is 60% opacity, used only in night mode.
		Drawable drawable=getResources().getDrawable(R.drawable.iocn_setting_list_arrow);
		if(Config.ReaderSec.iNightmode)
			drawable.setAlpha(153);
		((AutoNightTextView)findViewById(R.id.read_setting)).setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
		((AutoNightTextView)findViewById(R.id.read_setting)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 				
				ThemeManager.getInstance().ThemeTint[2].iValue);
		((AutoNightTextView)findViewById(R.id.speech_setting)).setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
		((AutoNightTextView)findViewById(R.id.speech_setting)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 				
				ThemeManager.getInstance().ThemeTint[2].iValue);
		
		((AutoNightTextView)findViewById(R.id.cache_clean)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 
				ThemeManager.getInstance().ThemeTint[2].iValue);
		((AutoNightTextView)findViewById(R.id.title_data_backup)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 
				ThemeManager.getInstance().ThemeTint[2].iValue);
		((AutoNightTextView)findViewById(R.id.title_data_restore)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 
				ThemeManager.getInstance().ThemeTint[2].iValue);
		((AutoNightTextView)findViewById(R.id.lock_setting)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 				
				ThemeManager.getInstance().ThemeTint[2].iValue);
		((AutoNightTextView)findViewById(R.id.about)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 				
				ThemeManager.getInstance().ThemeTint[2].iValue);
		((AutoNightTextView)findViewById(R.id.qqtitle)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 				
				ThemeManager.getInstance().ThemeTint[2].iValue);
		((AutoNightTextView)findViewById(R.id.announce)).setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 				
				ThemeManager.getInstance().ThemeTint[2].iValue);
		versionView.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue, 				
				ThemeManager.getInstance().ThemeTint[3].iValue);
		qqDescView.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue, 				
				ThemeManager.getInstance().ThemeTint[3].iValue);
		// Rows get a left padding from the margin dimension and a fixed 12dp right padding,
		// replacing their original horizontal padding while keeping top and bottom.
		int margin = (int) getResources().getDimension(R.dimen.custom_setup_item_margin_left);
		View area = readSettingView;
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());
		area = speechSettingView;
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());
		pageSwitchList.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		bookshelfModeList.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		dayModeSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		flowSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area = findViewById(R.id.cache_clean);
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());

		area = findViewById(R.id.title_data_backup);
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());

		area = findViewById(R.id.title_data_restore);
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());
		area = findViewById(R.id.about);
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());
		
		area = findViewById(R.id.qqtitle);
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());
		
		area = findViewById(R.id.announce);
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());
		
		area = findViewById(R.id.lock_setting);
		area.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		area.setPadding(margin, area.getPaddingTop(), DisplayUtils.dip2px(12), area.getPaddingBottom());
	}
	
	/**
	 * Only stores new values in Config; they are written out when onPause calls Config.Save. The
	 * traffic flag is stored inverted, so checking the switch sets "savetraffic" to false.
	 */
	CustomSingleChoice.OnCheckChangedListener checkChangedListener = new CustomSingleChoice.OnCheckChangedListener() {
		
		@Override
		public void onCheckChanged(CustomSingleChoice targetView, boolean isChecked) {
			if(targetView == flowSwitch) {
				Config.PutBoolean("savetraffic", !isChecked);
			} else if(targetView == dayModeSwitch) {
				Config.PutBoolean("syspref_autoswitchdaynightskin", isChecked);
			}
		}
	};

	/**
	 * The confirm button stays live until tapped, because auto-dismiss is off. The restart work is
	 * posted 200 ms ahead on a Handler made in the click callback, which runs on the main thread;
	 * the dialog is dismissed at once, before it runs.
	 */
	public void showRestartDialog(final Activity mActivity) {
		final BottomDialog dialog = DisplayUtils.showMessageDialog(this, null, "数据恢复成功，重启软件后生效", "立即重启", null, false, false);
		dialog.setAutoDismiss(false);
		dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The order matters: config is re-read from the restored files before the
						// theme reloads. The database singleton is destroyed so it reopens on the
						// restored file. Sign-in state is cleared, and the main activity is closed
						// and started fresh.
						Config.Parse();
						ThemeManager.reloadTheme();
						BooksDatabase.Destroy();
						FileSynHelper.getInstance().logout(true, false);
						ActivityNavigator.getInstance()
								.closeActivity(MainSlidingActivity.class);
						mActivity.startActivity(new Intent(MyApplication.getInstance(),MainSlidingActivity.class));
					}
				}, 200);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Default mode deletes the config and theme-style files and clears all preferences. Otherwise
	 * it unzips the net zip when the first extra argument is Boolean true, or the local zip
	 * otherwise, into the app data directory. A missing zip shows a hint and returns without the
	 * restart dialog; an unzip failure shows a failure toast.
	 */
	public void restoreConfig(Activity activity, boolean isDefaultCopy, Object... params) {
		boolean ret = true;
		if (isDefaultCopy) {
			MyApplication.getInstance().deleteFile(Config.configFileName);
			MyApplication.getInstance().deleteFile("themestyle.json");
			Config.ClearPreferenceAll(true);
		}else{
			File configFile = null;
			if((params != null && params.length > 0 && (params[0] instanceof Boolean) && ((Boolean)params[0]))) {
				configFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.iBook_tmp123/backup/confignet.zip");			
			} else
				configFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.iBook_tmp123/backup/config.zip");			
			if(configFile.exists()) {
				// Unzipped into the parent of the files directory, the same base that backupData
				// built its paths from, so files land at their original relative locations.
				File tgt = activity.getFilesDir().getParentFile();
				try {
					ZipUtil.unzip(configFile, tgt);
					// After unzipping, an old-format read-info file is migrated into the database
					// when the restored data contains one.
					if(new File(activity.getFilesDir().getAbsolutePath() + "/lastreadinfo.json").exists())
						Config.MigrateToDB(true);
					Config.ClearPreferenceAll(false);
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
			} else {
				DisplayUtils.showToast(activity, 
						"~您还没做过数据备份~\n备份数据后可方便的恢复书架信息、阅读记录和各种配置参数", 
						Toast.LENGTH_LONG);
				return;
			}
		}
		if (ret)
			showRestartDialog(activity);
		else
			Toast.makeText(activity, "软件数据恢复失败", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Type code 10 is how onDoTask and onComplete recognize the cleanup task; the path travels as
	 * the second parameter. This activity is passed as the task listener.
	 */
	public void clearCache(Context ctx, String path) {
		Object[] params = new Object[]{10, path};
		new BackgroundTask(ctx, " ", "正在清理缓存", 
				2, this, 0).startTask(params);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK is handled; the returned path is stored under the
		// same key that setupSettingItems seeds.
		if(requestCode == 100) {
			if(resultCode == Activity.RESULT_OK)
					Config.PutString("syspref_downloadpath", data.getStringExtra("default_intent_key"));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views kept as fields are matched by reference; the others are matched by id.
		final int vId = v.getId();
		if(v == readSettingView) {
			startActivity(new Intent(this, ReaderSetting.class));
		} else if(v == speechSettingView) {
			startActivity(new Intent(this, SpeechSetting.class));
		} else if(v == toolbarLeftButton) {
			finish();
		} else if(v == pageSwitchList || v == bookshelfModeList) {
			((CustomListSetupView)v).showDialog();
		} else if(v == flowSwitch) {
			boolean isChecked = flowSwitch.getCheckState();
			if(flowSwitch.isCheckEnabled() && !isChecked) {
			}
		} else if(v == dayModeSwitch) {
			boolean isChecked = dayModeSwitch.getCheckState();
			if(dayModeSwitch.isCheckEnabled() && !isChecked) {
			}
		}else if(vId == R.id.cache_clean) {
			showClearCacheDialog();
		}else if(vId == R.id.title_data_backup) {
			backupConfig();
		}else if(vId == R.id.title_data_restore) {
			showRestoreDialog();
		}else if(vId == R.id.lock_setting) {
			// A stored non-empty user token adds a second extra with value 5 to the password
			// screen; otherwise only the first extra, 2, is passed.
			if(Config.GetString("syspref_usertoken_v4", "").length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("default_intent_key", 2);
				bundle.putInt("default_intent_key2", 5);
				ActivityNavigator.getInstance().startActivity(SetPasswordActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("default_intent_key", 2);
				ActivityNavigator.getInstance().startActivity(SetPasswordActivity.class, bundle);
			}
		}else if(vId == R.id.announce) {
			DisplayUtils.showAnnouncement(this, "确定", null, false);
		}
	}

	@Override
	public void onComplete(Object result, boolean userCancel) {
		@SuppressWarnings("unchecked")
		Map<String, Object> ret = (Map<String, Object>)result;
		int type = (Integer)ret.get("type");
		switch(type) {
		case 10:
			Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the views must be bound before settings fill them and before the theme is
		// applied to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_setting_main_page);
		initViews();
		loadSettings();
		applyTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public Object onDoTask(Object... param) {
		Map<String, Object> ret = new HashMap<String, Object>();
		int type = (Integer)param[0];
		ret.put("type", type);
		switch(type) {
		case 10:
			ret.put("ret", FileListModel.deleteFolder((String)param[1]));
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		// Writes out every Config change made on this screen, including the switch and picker
		// values that the listeners only put in memory.
		Config.Save();
		super.onPause();
	}
	
	@Override
	public void onProgressUpdate(Object... params) {
	}

}
