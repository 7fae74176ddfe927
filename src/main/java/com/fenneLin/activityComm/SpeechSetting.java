/*
 * Builds the text-to-speech settings screen: three toggles, a row that opens a filter-text dialog,
 * and a row that opens the speech engine's own settings. onCreate reads the launch mode from the
 * intent, then runs initViews, setupData and applyTheme in that order; the later two use views
 * that initViews finds. Toggle changes and the dialog's input are written straight into the static
 * Config.ReaderSec fields. Those fields are kept only when onPause calls Config.Save.
 */
package com.fenneLin.activityComm;

import common.base.util.strings.StringUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.AutoSkinButton;
import com.fenneLin.views.CustomListSetupView;
import com.fenneLin.views.CustomSeekBarSetupView;
import com.fenneLin.views.CustomSingleChoice;
import com.fenneLin.views.SlowStrechScrollView;
import com.person.reader.R;

public class SpeechSetting extends BaseActivity implements OnClickListener{
	CustomSingleChoice headsetEjectChoice, callEndChoice, timeQuitChoice;
	AutoNightTextView speechFilterText ,orgSpeechText;
	SlowStrechScrollView scrollPanel;
	View titleTextContainer;
	/**
	 * Stays -1 until onCreate reads the "default_intent_key" extra, and -1 is also the value when
	 * the extra is absent. A value of -1 hides the engine-settings row, and 2 picks the first
	 * branch in onClick for that row.
	 */
	private int defaultMode = -1;
	Bitmap[] bitmaps = new Bitmap[5];
	int filterIndex = -1, orgIndex = -1, callIndex = -1;
	private ImageView leftButton, rightButton;
	private void initViews(){
		titleTextContainer = findViewById(R.id.title_text_container);
		AlignedTextView title = (AlignedTextView)findViewById(R.id.title_tv);
		title.setStyleColorEnable(false);
		title.setTextAlign(2);
		title.setText("语音朗读设置");
		leftButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		headsetEjectChoice = (CustomSingleChoice)findViewById(R.id.headset_eject_sc);
		callEndChoice = (CustomSingleChoice)findViewById(R.id.call_end_sc);
		timeQuitChoice = (CustomSingleChoice)findViewById(R.id.timequit_sc);
		scrollPanel = (SlowStrechScrollView)findViewById(R.id.scroll_panel);
		speechFilterText = (AutoNightTextView)findViewById(R.id.speech_filter_atv);
		orgSpeechText = (AutoNightTextView)findViewById(R.id.orgspeech_atv);
		// Depends on onCreate having stored defaultMode before calling initViews. With -1, both
		// the row and its divider line are removed from the layout.
		if(defaultMode == -1){
			orgSpeechText.setVisibility(View.GONE);
			findViewById(R.id.line_orgspeech).setVisibility(View.GONE);
		}
		headsetEjectChoice.setOnClickListener(this);
		callEndChoice.setOnClickListener(this);
		timeQuitChoice.setOnClickListener(this);
		speechFilterText.setOnClickListener(this);
		orgSpeechText.setOnClickListener(this);
		// choiceListener is a field initializer, so it already exists when the activity is
		// constructed and is never null here.
		headsetEjectChoice.setOnCheckChangedListener(choiceListener);
		callEndChoice.setOnCheckChangedListener(choiceListener);
		timeQuitChoice.setOnCheckChangedListener(choiceListener);
	}
	
	private void setupData(){
		populateChoices();
	}
	
	private void populateChoices(){
		headsetEjectChoice.setTipText("拔出耳机停止朗读");
		// Each toggle's starting state comes from the current config value.
		headsetEjectChoice.setDefChecked(Config.ReaderSec.iTtsAutoStopWhenUnplug);
		callEndChoice.setTipText("通话结束自动开始");
		callEndChoice.setDefChecked(Config.ReaderSec.iTtsAutoResumeWhenHangup);
		timeQuitChoice.setTipText("定时朗读连续有效");
		// The toggle is shown in inverted form. Checked means the timer stays in effect, which is
		// stored as iTtsTimeQuitOnlyOne being false.
		timeQuitChoice.setDefChecked(!Config.ReaderSec.iTtsTimeQuitOnlyOne);
	}
	CustomListSetupView.OnItemSelectedListener listSetupListener = new CustomListSetupView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(View v, int id) {
			
		}
	};
	
	CustomListSetupView.OnItemSelectedListener itemListener = new CustomListSetupView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(View v, int id) {
			
		}
	};
	
	private void showFilterDialog() {
		// The dialog is built on each click, after layout, so the title container's measured
		// height is already set when it is passed in.
		final BottomDialog bd = DialogBuilder.create(this, R.layout.tts_filter_layout, titleTextContainer.getHeight(),
				   true).build();
		// Asks for the soft keyboard to open with the dialog, and pans the window instead of
		// resizing it, so the edit field stays visible.
		bd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		TextView titleTextView = (TextView)bd.findViewById(R.id.title_tv);
		titleTextView.setText("朗读文字过滤");
		titleTextView.setTextColor(ThemeManager.getInstance().paletteColors[0]);
		final EditText filterEdit = (EditText)bd.findViewById(R.id.name_et);
		filterEdit.setHint("请输入过滤字、词或句，用“,”分隔");
		// Pre-fills the field with the saved filter so the user edits the current list rather than
		// retyping it.
		filterEdit.setText(Config.ReaderSec.iTtsFilterChars);
		// Picks the night or day text, hint and background set from the global night-mode flag.
		if (Config.ReaderSec.iNightmode) {
			filterEdit.setTextColor(getResources().getColor(
					R.color.custom_edit_text_color_night));
			filterEdit.setHintTextColor(getResources().getColor(
					R.color.custom_edit_text_hint_color_night));
			filterEdit.setBackgroundResource(R.drawable.edit_bg_night);
		} else {
			filterEdit.setTextColor(getResources().getColor(
					R.color.custom_edit_text_color));
			filterEdit.setHintTextColor(getResources().getColor(
					R.color.custom_edit_text_hint_color));
			filterEdit.setBackgroundResource(R.drawable.edit_bg);
		}
		AutoSkinButton action = (AutoSkinButton)bd.findViewById(R.id.action_tv);
		action.setSkinColor(false, ThemeManager.getInstance().paletteColors[0]);
		action.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first is harmless because filterEdit is still held by the final
				// reference, so its text can be read afterwards.
				bd.dismiss();
				String newString = filterEdit.getText().toString();
				// The raw text is stored even when it is empty; only the empty case shows the
				// cancellation toast.
				Config.ReaderSec.iTtsFilterChars = newString;
				if(!StringUtils.isEmpty(newString)) {
					// The compiled expression is rebuilt only when the new text is non-empty and
					// an expression already exists. For example, typing "a,b" while
					// iFilterExpression is empty leaves it unchanged.
					if(!StringUtils.isEmpty(Config.ReaderSec.iFilterExpression)) {
						Config.ReaderSec.iFilterExpression = TextReader.buildFilterExpression(newString);
					}
				}else {
					Toast.makeText(SpeechSetting.this, "朗读文字过滤已取消", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void applyTheme() {
		View titleContainer = findViewById(R.id.title_text_container);
		// The title background and all divider and list-selector drawables come from ThemeManager,
		// so a theme change only needs this method to run again.
		titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
		AlignedTextView titleTextView = (AlignedTextView)titleContainer.findViewById(R.id.title_tv);
		titleTextView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		this.getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		// Uses leftButton, speechFilterText and the choice views found by initViews, so it must
		// run after initViews.
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		findViewById(R.id.line_call_end).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));
		findViewById(R.id.line_timequit).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));
		findViewById(R.id.line_speech_filter).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));
		findViewById(R.id.line_orgspeech).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));
		speechFilterText.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, ThemeManager.getInstance().ThemeTint[2].iValue);
		orgSpeechText.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, ThemeManager.getInstance().ThemeTint[2].iValue);
		// Converts the left-margin dimension resource to whole pixels, and it is used as the left
		// padding of both text rows.
		int paddingLeft = (int) this.getResources().getDimension(R.dimen.custom_setup_item_margin_left);
		headsetEjectChoice.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, 0));
		callEndChoice.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, 0));
		timeQuitChoice.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, 0));
		speechFilterText.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, 0));
		// Only the left and right padding change: left from the resource, right fixed at 12 dp.
		// Top and bottom keep their current values.
		speechFilterText.setPadding(paddingLeft, speechFilterText.getPaddingTop(), DisplayUtils.dip2px(12), speechFilterText.getPaddingBottom());
		orgSpeechText.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, 0));
		orgSpeechText.setPadding(paddingLeft, orgSpeechText.getPaddingTop(), DisplayUtils.dip2px(12), orgSpeechText.getPaddingBottom());
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by comparing view identity against the fields set in initViews.
		if(v == leftButton) {
			finish();
		}else if(v == headsetEjectChoice) {
			boolean checked = headsetEjectChoice.getCheckState();
			if(headsetEjectChoice.isCheckEnabled()) {
				if (!checked) {
				}
			}
		}else if(v == callEndChoice) {
			boolean checked = callEndChoice.getCheckState();
			if(callEndChoice.isCheckEnabled()) {
				if (!checked) {
				}
			}
		}else if(v == timeQuitChoice) {
			boolean checked = timeQuitChoice.getCheckState();
			if(timeQuitChoice.isCheckEnabled()) {
				if (!checked) {
				}
			}
		}else if(v == speechFilterText) {
			showFilterDialog();
		}else if(v == orgSpeechText) {
			// Mode 2 makes a direct call into the bundled speech library. Every other mode,
			// including -1, goes to the system text-to-speech settings.
			if(defaultMode == 2){
				com.iflytek.cloud.h.a().b(null);
			} else {
				// A false result means no system settings screen could be opened, and the user
				// gets a toast instead.
				boolean ret = TextReader.openSystemTtsSettings(this);
				if(!ret){
	                Toast.makeText(this, "~找不到系统语音设置~", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	CustomSingleChoice.OnCheckChangedListener choiceListener = new CustomSingleChoice.OnCheckChangedListener() {
		
		@Override
		public void onCheckChanged(CustomSingleChoice choice, boolean checkState) {
			// Each branch copies the new state straight into Config.ReaderSec, and nothing is
			// saved to storage until onPause.
			if (choice == headsetEjectChoice) {
				Config.ReaderSec.iTtsAutoStopWhenUnplug = checkState;
			} else if (choice == callEndChoice) {
				Config.ReaderSec.iTtsAutoResumeWhenHangup = checkState;
			}else if (choice == timeQuitChoice) {
				// Stored negated, matching the inversion used when the toggle was filled in
				// populateChoices.
				Config.ReaderSec.iTtsTimeQuitOnlyOne = !checkState;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_setting_speech);
		// Must come before initViews, which reads defaultMode to decide whether the
		// engine-settings row is shown.
		defaultMode = this.getIntent().getIntExtra("default_intent_key", -1);
		initViews();
		setupData();
		applyTheme();
	}
	
	CustomSeekBarSetupView.OnProgressSelectedListener seekBarListener = new CustomSeekBarSetupView.OnProgressSelectedListener() {
		
		@Override
		public void onProgressSelected(View v, int progress) {
		}
	};
	
	@Override
	protected void onPause() {
		// Writes every config change from this screen, including ones made when leaving through
		// the back button's finish(). It is called before super.onPause.
		Config.Save();
		super.onPause();
	}
}
