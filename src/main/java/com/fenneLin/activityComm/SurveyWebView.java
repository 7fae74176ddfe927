package com.fenneLin.activityComm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.person.reader.R;

/**
 * A web page of the app's own (surveys, payments, welfare, pages that a web page opens anew):
 * hosts AdRewardWebFragment with the intent's extras ("url", "title", ...) as its arguments. The
 * fragment sets this screen's result (RESULT_OK, or 100/101/102 for the pages' back links) and
 * closes it; the title follows the page unless "title" is given.
 */
public class SurveyWebView extends WebPageActivity implements AdRewardWebFragment.PageEventListener {
	private AdRewardWebFragment fragment;
	private boolean fixedTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageLayout(R.layout.activity_surveywebview);
		String title = getIntent().getStringExtra("title");
		fixedTitle = !TextUtils.isEmpty(title);
		if (fixedTitle)
			titleView.setText(title);
		applyTheme();

		fragment = (AdRewardWebFragment) getSupportFragmentManager().findFragmentById(R.id.content_fl);
		if (fragment != null) {
			fragment.setPageListener(this);
			return;
		}
		fragment = new AdRewardWebFragment();
		Bundle args = new Bundle();
		if (getIntent().getExtras() != null)
			args.putAll(getIntent().getExtras());
		fragment.setArguments(args);
		fragment.setPageListener(this);
		addPage(fragment);
	}

	@Override
	protected void goBack(boolean close) {
		fragment.goBackOrClose(close);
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
