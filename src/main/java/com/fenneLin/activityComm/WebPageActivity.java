package com.fenneLin.activityComm;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * A screen that hosts a web page fragment (in R.id.content_fl) under a title bar: the title, the
 * back button that closes the page, and the right button, shown while the page can go back, that
 * goes back a page.
 */
public abstract class WebPageActivity extends BaseFragmentActivity implements View.OnClickListener {
	protected AlignedTextView titleView;
	protected ImageView backButton;
	protected ImageView pageBackButton;

	/** Sets the screen's layout and its title bar. */
	protected void setPageLayout(int layout) {
		setContentView(layout);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		pageBackButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		pageBackButton.setOnClickListener(this);
		pageBackButton.setVisibility(View.INVISIBLE);
	}

	protected void addPage(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.content_fl, fragment).commitAllowingStateLoss();
	}

	/** close: the page closes (the back button); otherwise it goes back a page if it can. */
	protected abstract void goBack(boolean close);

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
			goBack(true);
		} else if (v == pageBackButton) {
			goBack(false);
		}
	}
}
