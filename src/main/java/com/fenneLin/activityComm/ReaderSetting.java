/*
 * Reader settings screen that shows the current reader options and writes the user's changes back
 * into the static fields of Config.ReaderSec. onCreate inflates the layout, then initViews binds
 * the widgets and click handling, applySettings copies the stored values into them and attaches
 * the change listeners, and applyTheme paints themed drawables. That order matters, because the
 * later steps use fields that initViews assigns. Several switch changes are also pushed at once
 * into a running TextReader, found through ActivityNavigator. Edits live only in memory until
 * onPause calls Config.Save.
 */
package com.fenneLin.activityComm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.config.Config;
import com.fenneLin.config.SettingListModel;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.CustomListSetupView;
import com.fenneLin.views.CustomSeekBarSetupView;
import com.fenneLin.views.CustomSingleChoice;
import com.fenneLin.views.SlowStrechScrollView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener: a row click opens that row's dialog, and the dialog's result
 * comes back through the listener fields below.
 */
public class ReaderSetting extends BaseActivity implements View.OnClickListener{

	CustomSingleChoice directToReadSwitch, gravitySwitch, pageWireSwitch, volumePageSwitch, reserveLineSwitch, pageEdgeSwitch, fullScreenSwitch;
	CustomSeekBarSetupView readRestSeekBar, quitSeekBar;
	CustomListSetupView switchLayoutList;
	AutoNightTextView readRestTitle,quitTitle,readRestSummary, quitSummary;
	SlowStrechScrollView scrollPanel;
	Bitmap[] bitmaps = new Bitmap[5];
	List<Object> settingItems;
	/**
	 * These three heights stay -1 until initViews measures the quit seek bar's inner toolbar and
	 * header.
	 */
	int totalHeaderHeight = -1;
	int headerHeight = -1;
	int toolbarHeight = -1;
	private ImageView backButton,rightButton;
	
	/**
	 * Takes a selection and does nothing with it.
	 */
	CustomListSetupView.OnItemSelectedListener noopItemListener = new CustomListSetupView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(View v, int index) {
		}
	};
	
	/**
	 * Both seek bars share this listener and are told apart by reference identity. The raw
	 * progress value is stored as the new setting.
	 */
	CustomSeekBarSetupView.OnProgressSelectedListener seekBarListener = new CustomSeekBarSetupView.OnProgressSelectedListener() {
		
		@Override
		public void onProgressSelected(View view, int progress) {
			if (readRestSeekBar == view) {
				Config.ReaderSec.iReadRestTime = progress;
			}else if (quitSeekBar == view) {
				Config.ReaderSec.iIdleExitMode = progress;
			}
		}
	};
	
	/**
	 * Builds a list model with the value's entry marked as selected. The position comes from
	 * rawEntryValue and the labels from rawEntry, so the two arrays must line up by index. If the
	 * value is not found, index 0 is marked, so an empty labels array fails at get(0).
	 */
	private SettingListModel.listContent buildListContent(String summary, int value, int rawEntryValue, int rawEntry) {
		SettingListModel.listContent listItems = new SettingListModel.listContent();
		listItems.subTitle = summary;
		listItems.selectedPosition = findSelectedIndex(rawEntryValue, value);
		listItems.list = loadArrayItems(rawEntry);
		listItems.list.get(listItems.selectedPosition).selected = true;
		return listItems;
	}
	
	/**
	 * Measures a view before layout has run, since in onCreate getMeasuredHeight would otherwise
	 * still be 0. The parent spec is 0, which is UNSPECIFIED, so only a fixed positive width
	 * becomes exact. A positive layout height is forced exactly; any other height is left
	 * unbounded so the view reports its natural height.
	 */
	private void measureView(View child) {
	       ViewGroup.LayoutParams p = child.getLayoutParams();
	       if (p == null) {
	           // A view with no layout params is measured as full width and wrapped height.
	           p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	       }
	       
	       int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
	       int lpHeight = p.height;
	       int childHeightSpec;
	       if (lpHeight > 0) {
	           childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
	       }else {
	           childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	       }
	       child.measure(childWidthSpec, childHeightSpec);
	   }
	
	/**
	 * Scans the values array and returns the first index whose parsed integer equals value. For
	 * values {"0","1","2"} and value 2 it returns 2, and for value 7 it falls back to 0. A
	 * non-numeric entry throws NumberFormatException.
	 */
	private int findSelectedIndex(int rawEntryValue, int value) {
		String[] entryValues = getResources().getStringArray(rawEntryValue);
		int defaultIndex = 0;
		for (int i = 0; i < entryValues.length; i++) {
			if (Integer.parseInt(entryValues[i]) == value) {
				return i;
			}
		}
		return defaultIndex;
	}
	
	private void initViews(){
		AlignedTextView tv = (AlignedTextView) findViewById(R.id.title_tv);
		tv.setStyleColorEnable(false);
		tv.setTextAlign(2);
		tv.setText("阅读设置");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		switchLayoutList = (CustomListSetupView) findViewById(R.id.switch_screen_layout);
		directToReadSwitch = (CustomSingleChoice) findViewById(R.id.reries_reader_swb);
		gravitySwitch = (CustomSingleChoice) findViewById(R.id.place_on_file_swb);
		readRestSeekBar = (CustomSeekBarSetupView) findViewById(R.id.read_rest_gv);
		quitSeekBar = (CustomSeekBarSetupView) findViewById(R.id.read_quit_gv);
		scrollPanel = (SlowStrechScrollView) findViewById(R.id.scroll_panel);
		reserveLineSwitch = (CustomSingleChoice) findViewById(R.id.keep_line_swb);
		pageEdgeSwitch = (CustomSingleChoice) findViewById(R.id.book_edage_swb);
		fullScreenSwitch = (CustomSingleChoice) findViewById(R.id.switch_screen);
		// The summary and title text views live inside the seek bar views, and applyTheme colors
		// them from these references.
		readRestSummary = (AutoNightTextView) readRestSeekBar.findViewById(R.id.summary);
		quitSummary = (AutoNightTextView) quitSeekBar.findViewById(R.id.summary);
		readRestTitle = (AutoNightTextView) readRestSeekBar.findViewById(R.id.title);
		quitTitle = (AutoNightTextView) quitSeekBar.findViewById(R.id.title);
		pageWireSwitch = (CustomSingleChoice) findViewById(R.id.pagewire_sc);
		volumePageSwitch = (CustomSingleChoice) findViewById(R.id.pagevolume_sc);
		
		// The toolbar and header inside the quit seek bar are measured up front, because they are
		// not laid out yet at this point.
		View gvToolbar = quitSeekBar.findViewById(R.id.toolbar);
		View header = quitSeekBar.findViewById(R.id.header);
		measureView(gvToolbar);
		measureView(header);
		
		totalHeaderHeight = gvToolbar.getMeasuredHeight() + header.getMeasuredHeight();
		
		headerHeight = header.getMeasuredHeight();
		toolbarHeight = gvToolbar.getMeasuredHeight();

		switchLayoutList.setOnClickListener(this);
		directToReadSwitch.setOnClickListener(this);
		gravitySwitch.setOnClickListener(this);
		readRestSeekBar.setOnClickListener(this);
		quitSeekBar.setOnClickListener(this);
		pageWireSwitch.setOnClickListener(this);
		volumePageSwitch.setOnClickListener(this);
		reserveLineSwitch.setOnClickListener(this);
		pageEdgeSwitch.setOnClickListener(this);
		fullScreenSwitch.setOnClickListener(this);
	}
	
	private void initData() {
		applySettings();
	}
	
	
	/**
	 * Shared by every switch. It tells the views apart by identity and writes the new check state
	 * into the matching Config.ReaderSec field.
	 */
	CustomSingleChoice.OnCheckChangedListener choiceListener = new CustomSingleChoice.OnCheckChangedListener() {
		@Override
		public void onCheckChanged(CustomSingleChoice view, boolean isChecked) {
			if (view == directToReadSwitch) {
				Config.ReaderSec.iDirectToRead = isChecked;
			}else if(view == gravitySwitch){
				Config.ReaderSec.iGravity = isChecked;
				// If the reader activity is open, the gravity change is applied to it at once
				// rather than on its next start.
				TextReader activity = (TextReader) ActivityNavigator.getInstance().findActivity(TextReader.class);
				if (null != activity) {
					activity.refreshGravity(false);
				}
			}else if (view == reserveLineSwitch) {
				Config.ReaderSec.iReserveLine = isChecked;
			}else if (view == pageEdgeSwitch) {
				Config.ReaderSec.iPageEdgeOn = isChecked;
				TextReader activity = (TextReader) ActivityNavigator.getInstance().findActivity(TextReader.class);
				if (null != activity) {
					activity.refreshPageEdge();
				}
			}else if (view == pageWireSwitch) {
				Config.ReaderSec.iPageBywire = isChecked;
			}else if (view == volumePageSwitch) {
				// The volume-key option is stored as 2 when on and 1 when off; applySettings reads
				// it back by comparing against 2.
				Config.ReaderSec.iVolumePageAction = isChecked?2:1;
			}else if (view == fullScreenSwitch) {
				// On a tablet, full screen is always forced off whatever the switch says. On other
				// devices, is_set_full_screen is cleared. If a reader is open, it is asked to
				// refresh its full-screen state and iFullScreen is not written here. Otherwise the
				// checked value is stored.
				if (!DisplayUtils.isTablet) {
					Config.PutBoolean("is_set_full_screen", false);
					TextReader activity = (TextReader) ActivityNavigator.getInstance()
							.findActivity(TextReader.class);
					if (null != activity) {
						activity.refreshFullScreen(true);
					} else {
						Config.ReaderSec.iFullScreen = isChecked;
					}
				}else {
					Config.ReaderSec.iFullScreen = false;
				}
			}
		}
	};
	
	private void applySettings(){
		// Starts a fresh list each time the settings are applied.
		settingItems = new ArrayList<Object>();
		directToReadSwitch.setTipText("下次启动直接阅读");
		directToReadSwitch.setDefChecked(Config.ReaderSec.iDirectToRead);
		boolean gravity = Config.ReaderSec.iGravity;
		gravitySwitch.setTipText("自动转屏");
		gravitySwitch.setDefChecked(gravity);
		
		// Clamps the stored orientation to 0, 1 or 2: 0 and 1 are kept, and any other value, such
		// as 5 or -1, becomes 2.
		int rotationOrientation = Config.ReaderSec.iRotationOrientation;
		rotationOrientation = rotationOrientation == 0?0:
				rotationOrientation == 1?1:2;
		SettingListModel.listContent listItems = buildListContent("手动转屏方向", rotationOrientation, R.array.switch_layout_values, R.array.switch_layout_items);
		switchLayoutList.setDataList(listItems);
		// listSelectListener is declared below this method, but it is an instance field
		// initializer. It has therefore already been assigned by the time onCreate reaches this
		// line.
		switchLayoutList.setOnItemSelected(listSelectListener);
		
		pageWireSwitch.setTipText("线控翻页");
		pageWireSwitch.setDefChecked(Config.ReaderSec.iPageBywire);
		volumePageSwitch.setTipText("音量键翻页");
		// The switch shows as checked only when the stored mode is exactly 2.
		volumePageSwitch.setDefChecked(Config.ReaderSec.iVolumePageAction == 2 ? true:false);
		
		buildListContent("阅读休息提醒", Config.ReaderSec.iReadRestTime, R.array.srd_read_rest_list_preference_values, R.array.srd_read_rest_list_preference);
		readRestSeekBar.setOnProgressSelected(seekBarListener);
		// The rest-reminder bar ranges from 0 to 300 and starts at the stored value.
		readRestSeekBar.setup(0, 300, Config.ReaderSec.iReadRestTime,"阅读休息提醒");
		
		quitSeekBar.setOnProgressSelected(seekBarListener);
		// The idle-exit bar ranges from 0 to 30.
		quitSeekBar.setup(0, 30, Config.ReaderSec.iIdleExitMode,"阅读空闲退出");
		reserveLineSwitch.setTipText("翻页保留一行");
		reserveLineSwitch.setDefChecked(Config.ReaderSec.iReserveLine);
		pageEdgeSwitch.setTipText("书边效果");
		pageEdgeSwitch.setDefChecked(Config.ReaderSec.iPageEdgeOn);
		fullScreenSwitch.setTipText("全屏阅读");
		fullScreenSwitch.setDefChecked(Config.ReaderSec.iFullScreen);

		reserveLineSwitch.setOnCheckChangedListener(choiceListener);
		directToReadSwitch.setOnCheckChangedListener(choiceListener);
		gravitySwitch.setOnCheckChangedListener(choiceListener);
		pageEdgeSwitch.setOnCheckChangedListener(choiceListener);
		fullScreenSwitch.setOnCheckChangedListener(choiceListener);
		pageWireSwitch.setOnCheckChangedListener(choiceListener);
		volumePageSwitch.setOnCheckChangedListener(choiceListener);
	}
	/**
	 * Turns a selected position into a setting by parsing the entry at that position in the
	 * matching values array. For example, position 1 stores parseInt(values[1]). A position
	 * outside the array throws.
	 */
	CustomListSetupView.OnItemSelectedListener listSelectListener = new CustomListSetupView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(View view, int position) {
			if (view == readRestSeekBar) {
				Config.ReaderSec.iReadRestTime = Integer.parseInt(loadArrayItems(R.array.srd_read_rest_list_preference_values).get(position).name);
			}else if (view == quitSeekBar) {
				Config.ReaderSec.iIdleExitMode = Integer.parseInt(loadArrayItems(R.array.srd_read_exit_list_preference_values).get(position).name);
			}else if (view == switchLayoutList) {
				Config.ReaderSec .iRotationOrientation = Integer.parseInt(loadArrayItems(R.array.switch_layout_values).get(position).name);
			}
		}
	};
	
	/**
	 * Wraps each string of the array in an unselected item whose name is the raw string. A new
	 * list is built on every call, so marking one item selected never carries over into another
	 * list.
	 */
	public List<SettingListModel.dataContent> loadArrayItems(int rawEntry) {
		String[] entryValues = getResources().getStringArray(rawEntry);
		List<SettingListModel.dataContent> list = new ArrayList<SettingListModel.dataContent>();
		for (int i = 0; i < entryValues.length; i++) {
			list.add(new SettingListModel.dataContent(entryValues[i].toString(), false));
		}
		return list;
	}
	
	@Override
	public void applyTheme(){
		View title_text_container = findViewById(R.id.title_text_container);
		title_text_container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		((AlignedTextView)title_text_container.findViewById(R.id.title_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		
		this.backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		this.backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
		this.findViewById(R.id.divider_group_two).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));
		this.findViewById(R.id.divider_group_three).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));
		this.findViewById(R.id.divider_group_four).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));
		this.findViewById(R.id.line_right).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		this.findViewById(R.id.line_read).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		this.findViewById(R.id.line_history).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		this.findViewById(R.id.line_switch_screen_layout).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		this.findViewById(R.id.line_screen).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		this.findViewById(R.id.pagewire_divider).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		this.reserveLineSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		this.pageEdgeSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		this.pageWireSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		this.volumePageSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		
		// Seek bar titles use theme slot 2 for color and tint, while summaries use slot 3.
		readRestTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue,ThemeManager.getInstance().ThemeTint[2].iValue);
		quitTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue,ThemeManager.getInstance().ThemeTint[2].iValue);
		readRestSummary.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue,ThemeManager.getInstance().ThemeTint[3].iValue);
		quitSummary.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue,ThemeManager.getInstance().ThemeTint[3].iValue);
		
		int marginLeft = (int) getResources().getDimension(R.dimen.custom_setup_item_margin_left);
		switchLayoutList.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		directToReadSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		gravitySwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		readRestSeekBar.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		quitSeekBar.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		fullScreenSwitch.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}else {
			if (v instanceof CustomSeekBarSetupView) {
				CustomSeekBarSetupView seekV = (CustomSeekBarSetupView) v;
				seekV.showDialog();
			}else if (v instanceof CustomSingleChoice) {
				CustomSingleChoice singleChoice = (CustomSingleChoice) v;
				singleChoice.showDialog();
			}else if (v instanceof CustomListSetupView) {
				CustomListSetupView singleChoice = (CustomListSetupView) v;
				singleChoice.showDialog();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_setting_reader_page);
		initViews();
		initData();
		applyTheme();
	}
	
	@Override
	protected void onPause() {
		Config.Save();
		super.onPause();
	}
}
