package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * The reader's notes of all books (AllBookRemarksFragment) under this screen's title bar, whose
 * back and edit buttons the page uses. While the page selects notes to delete, its edit button
 * is hidden, and Back first leaves the selection.
 */
public class MyDynamicActivity extends BaseFragmentActivity
{
	private AllBookRemarksFragment remarksFragment;
	private AlignedTextView titleText;

	/**
	 * Called by the page when it enters or leaves its selection.
	 */
	public void setSelectMode(boolean selectMode)
	{
		findViewById(R.id.toolbar_right_btn).setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
	}

	protected String getScreenTitle()
	{
		return "我的动态";
	}

	@Override
	public void applyTheme()
	{
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (remarksFragment != null && remarksFragment.isViewCreated() && remarksFragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydynamicactivity);
		titleText = (AlignedTextView) findViewById(R.id.title_tv);
		titleText.setStyleColorEnable(false);
		titleText.setTextAlign(2);
		titleText.setText(getScreenTitle());
		remarksFragment = (AllBookRemarksFragment) getSupportFragmentManager().findFragmentById(R.id.content_fl);
		if (remarksFragment == null)
		{
			remarksFragment = new AllBookRemarksFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.content_fl, remarksFragment).commitAllowingStateLoss();
		}
		applyTheme();
	}
}
