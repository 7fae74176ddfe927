package com.fenneLin.activityComm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * A web page of the app's own (surveys, payments, welfare, pages that a web page opens anew):
 * hosts AdRewardWebFragment with the intent's extras ("url", "title", ...) as its arguments. The
 * fragment sets this screen's result (RESULT_OK, or 100/101/102 for the pages' back links) and
 * closes it; the title follows the page unless "title" is given.
 */
public class SurveyWebView extends BaseFragmentActivity implements View.OnClickListener, AdRewardWebFragment.PageEventListener {
	private AlignedTextView titleView;
	private ImageView backButton;
	private ImageView pageBackButton;
	private AdRewardWebFragment fragment;
	private boolean fixedTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surveywebview);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		String title = getIntent().getStringExtra("title");
		fixedTitle = !TextUtils.isEmpty(title);
		if (fixedTitle)
			titleView.setText(title);
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		pageBackButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		pageBackButton.setOnClickListener(this);
		pageBackButton.setVisibility(View.INVISIBLE);
		applyTheme();

		fragment = new AdRewardWebFragment();
		Bundle args = new Bundle();
		if (getIntent().getExtras() != null)
			args.putAll(getIntent().getExtras());
		fragment.setArguments(args);
		fragment.setPageListener(this);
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
			fragment.goBackOrClose(true);
		} else if (v == pageBackButton) {
			fragment.goBackOrClose(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment != null && fragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTitleChanged(String title) {
		if (!fixedTitle && title != null)
			titleView.setText(title);
	}

	@Override
	public void onPageStateChanged(boolean canBack, String title) {
		pageBackButton.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
		if (!fixedTitle && !TextUtils.isEmpty(title))
			titleView.setText(title);
	}

	@Override
	public void onProgressChanged2(int value) {
	}

	@Override
	public void onBackRequested() {
		fragment.goBackOrClose(true);
	}
}
