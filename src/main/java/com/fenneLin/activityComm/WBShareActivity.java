package com.fenneLin.activityComm;

import android.os.Bundle;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.effects.ShareManager;

/**
 * Shares to Weibo: hands the "wbcontent" text and the "url" link to the Weibo app (share type 0
 * of ShareManager) and ends at once, RESULT_OK when the text reached the app, RESULT_CANCELED
 * otherwise. It has no view of its own.
 */
public class WBShareActivity extends BaseActivity implements ShareManager.ActionListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String content = getIntent().getStringExtra("wbcontent");
		String url = getIntent().getStringExtra("url");
		ShareManager.getInstance().share(this, 0, null, content, url, null, null, this);
	}

	@Override
	public void onShareSuccess(int shareType) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onShareError(int shareType) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onShareCancel(int shareType) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
