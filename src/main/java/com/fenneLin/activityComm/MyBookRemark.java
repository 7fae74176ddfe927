package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.KeyEvent;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * My notes: hosts AllBookRemarksFragment, the notes of every book, under a title bar whose back
 * and edit buttons the fragment takes over.
 */
public class MyBookRemark extends BaseFragmentActivity {
	private AlignedTextView titleView;
	private AllBookRemarksFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybookremark);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("我的笔记");
		applyTheme();
		fragment = new AllBookRemarksFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content_fl, fragment).commitAllowingStateLoss();
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment != null && fragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
