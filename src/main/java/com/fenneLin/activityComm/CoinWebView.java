package com.fenneLin.activityComm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * The coin task page: hosts CoinTaskFragment (which takes its task from AdTaskUtils) under a
 * title bar. The fragment shows coinLayout while the task's ad page is open and reports titles,
 * page state and the coin text through PageCallback.
 */
public class CoinWebView extends BaseFragmentActivity implements View.OnClickListener, CoinTaskFragment.PageCallback {
	/** Shown by the fragment while the user is on the ad page. */
	public View coinLayout;

	private AlignedTextView titleView;
	private ImageView backButton;
	private ImageView pageBackButton;
	private CoinTaskFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coinwebview);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		pageBackButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		pageBackButton.setOnClickListener(this);
		pageBackButton.setVisibility(View.INVISIBLE);
		coinLayout = findViewById(R.id.coin_ll);
		coinLayout.setVisibility(View.INVISIBLE);
		applyTheme();

		fragment = new CoinTaskFragment();
		fragment.setListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.content_fl, fragment).commitAllowingStateLoss();
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] { 0 }));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		pageBackButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] { 0 }));
		pageBackButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.goback));
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			fragment.goBackOrFinish(true);
		} else if (v == pageBackButton) {
			fragment.goBackOrFinish(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment != null && fragment.handleKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollHeight(int height) {
	}

	@Override
	public void onTitleReceived(String title) {
		if (title != null)
			titleView.setText(title);
	}

	@Override
	public void onPageLoaded(boolean isOk, String currentTitle) {
		pageBackButton.setVisibility(isOk ? View.VISIBLE : View.INVISIBLE);
		if (!TextUtils.isEmpty(currentTitle))
			titleView.setText(currentTitle);
	}

	@Override
	public void onClose() {
		fragment.goBackOrFinish(true);
	}

	@Override
	public void onCoinText(String txt) {
		if (!TextUtils.isEmpty(txt))
			Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
}
