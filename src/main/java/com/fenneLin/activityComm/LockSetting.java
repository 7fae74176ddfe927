/*
 * Shows and changes the gesture-lock settings stored in Config. refreshState reads the pattern,
 * the type bits and the emergency code each time the screen is created, resumed or relaunched, and
 * it closes the screen when no pattern is stored. The switch toggles only bit 2 of the type. The
 * rows open the pattern and emergency-code screens with a mode in default_intent_key. Closing the
 * lock asks for confirmation, then clears the pattern and sets the type to 0.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.CheckSwitchButton;
import com.person.reader.R;

/**
 * Settings of the gesture lock, opened once the pattern was verified (SetPasswordActivity mode 2)
 * or an emergency code was set: whether the app asks for the pattern at start and on return
 * (bit 2 of "syspref_usertoken_type"), changing the pattern (SetPasswordActivity mode 3), setting
 * the emergency code (EmergencyLockActivity, mode 2 to change a set one, 4 to set a first one),
 * and turning the lock off.
 */
public class LockSetting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView backButton;
	private AlignedTextView titleView;
	private CheckSwitchButton startLockSwitch;
	private View changePasswordRow, pinCodeRow, closeLockRow;
	private TextView pinCodeStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locksetting);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("密码锁设置");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);
		startLockSwitch = (CheckSwitchButton) findViewById(R.id.startlock_cb);
		changePasswordRow = findViewById(R.id.changepwd_rl);
		changePasswordRow.setOnClickListener(this);
		pinCodeRow = findViewById(R.id.pincode_rl);
		pinCodeRow.setOnClickListener(this);
		pinCodeStateView = (TextView) findViewById(R.id.pincode_state_tv);
		closeLockRow = findViewById(R.id.closelock_rl);
		closeLockRow.setOnClickListener(this);
		applyTheme();
		refreshState();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch.
		setIntent(intent);
		refreshState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, so a pattern or emergency code changed on the screens opened from
		// here shows at once, and a removed pattern closes this screen.
		refreshState();
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] { 0 }));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		pinCodeStateView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
	}

	/**
	 * Shows the stored settings; without a pattern there is nothing to set, so the screen closes.
	 */
	private void refreshState() {
		// The lock counts as set only when the stored pattern is non-empty; with none there is
		// nothing to configure here.
		if (Config.GetString("syspref_usertoken_v4", "").length() <= 0) {
			finish();
			return;
		}
		// The listener is removed while the switch is set from Config, so this update does not
		// write the type back through onCheckedChanged.
		startLockSwitch.setOnCheckedChangeListener(null);
		// The type defaults to 2 when unset, so the switch starts on; for example, type 3 shows on
		// and type 1 shows off.
		startLockSwitch.setChecked((Config.GetInt("syspref_usertoken_type", 2) & 2) != 0);
		startLockSwitch.setOnCheckedChangeListener(this);
		pinCodeStateView.setText(Config.GetString("syspref_pincode", "").length() > 0 ? "已设置" : "未设置");
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		int type = Config.GetInt("syspref_usertoken_type", 2);
		// Only bit 2 changes and the other bits are kept: type 3 switched off gives 1, and type 0
		// switched on gives 2.
		Config.PutInt("syspref_usertoken_type", checked ? (type | 2) : (type & ~2));
	}

	private void closeLock() {
		DialogBuilder.create(this, true).setMessage("关闭后打开软件将不再需要手势密码，确定关闭吗？")
				.setButtons("关闭", "取消", new String[0]).setButtonColors(0xffffffff, 0xffdcdcdc).setDimColor(0x66000000)
				.setClickListener(new DialogBuilder.DialogClickListener() {
					@Override
					public void onClick(int which) {
						// which 0 is the first button, 关闭; any other value leaves the settings
						// unchanged.
						if (which == 0) {
							Config.PutString("syspref_usertoken_v4", "");
							// Type 0 clears every bit, the start-lock bit included.
							Config.PutInt("syspref_usertoken_type", 0);
							Toast.makeText(LockSetting.this, "密码已取消", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == changePasswordRow) {
			Bundle bundle = new Bundle();
			bundle.putInt("default_intent_key", 3);
			ActivityNavigator.getInstance().startActivity(SetPasswordActivity.class, bundle);
		} else if (v == pinCodeRow) {
			Bundle bundle = new Bundle();
			// Mode 2 when an emergency code is stored, mode 4 when none is.
			bundle.putInt("default_intent_key", Config.GetString("syspref_pincode", "").length() > 0 ? 2 : 4);
			ActivityNavigator.getInstance().startActivity(EmergencyLockActivity.class, bundle);
		} else if (v == closeLockRow) {
			closeLock();
		}
	}
}
