package com.fenneLin.activityComm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.fenneLin.adMgr.MTaskItem;
import com.fenneLin.utils.AdTaskUtils;
import com.person.reader.R;

/**
 * The coin task page: hosts CoinTaskFragment (which takes its task from AdTaskUtils, set from the
 * extras url, task_title and task_description when a push opens this page) under a title bar.
 * The fragment shows coinLayout while the task's ad page is open and reports titles, page state
 * and the coin text through PageCallback.
 */
public class CoinWebView extends WebPageActivity implements CoinTaskFragment.PageCallback {
	/** Shown by the fragment while the user is on the ad page. */
	public View coinLayout;

	private CoinTaskFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageLayout(R.layout.activity_coinwebview);
		coinLayout = findViewById(R.id.coin_ll);
		coinLayout.setVisibility(View.INVISIBLE);
		applyTheme();

		// opened by a push naming this screen: the task comes in the extras, as the other coin pages take it
		if (getIntent().getStringExtra("url") != null) {
			MTaskItem task = new MTaskItem();
			task.setLinkUrl(getIntent().getStringExtra("url"));
			task.setName(getIntent().getStringExtra("task_title"));
			task.setDescription(getIntent().getStringExtra("task_description"));
			AdTaskUtils.setTasks(task, null);
		}
		fragment = (CoinTaskFragment) getSupportFragmentManager().findFragmentById(R.id.content_fl);
		if (fragment != null) {
			fragment.setListener(this);
			return;
		}
		fragment = new CoinTaskFragment();
		fragment.setListener(this);
		addPage(fragment);
	}

	@Override
	protected void goBack(boolean close) {
		fragment.goBackOrFinish(close);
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
