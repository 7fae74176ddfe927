/*
 * Hosts ShoppingMallFragment under a themed title bar and passes back clicks, share clicks, key
 * presses and activity results to it. The fragment calls back through TitleListener to change the
 * title and to reveal the share button, which starts invisible. When a fragment is already present
 * in content_fl it is reused and only linked as listener again; otherwise a new one is added with
 * the intent extras as its arguments.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

public class ShoppingMallWebView extends BaseFragmentActivity implements View.OnClickListener,ShoppingMallFragment.TitleListener {
    private AlignedTextView titleView;
	private ImageView backButton;
	private ImageView shareButton;
	private ShoppingMallFragment shareFragment;
	@Override
	public void applyTheme() {
		View title_bar = findViewById(R.id.title_text_container);
		title_bar.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,new int[]{0}));
		((AlignedTextView)title_bar.findViewById(R.id.title_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int []{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		shareButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int []{0}));
		shareButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_titlebar_share));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded by hand so the fragment receives every result this activity gets.
		shareFragment.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// The fragment's goBack decides what the back button does; this activity does not
			// finish here.
			shareFragment.goBack();
		}
		else if (v == shareButton) {
			shareFragment.share();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_shoppingmall);
        titleView = (AlignedTextView)findViewById(R.id.title_tv);
        titleView.setStyleColorEnable(false);
        titleView.setTextAlign(2);
        titleView.setText("积分商城");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		shareButton.setVisibility(View.INVISIBLE);
		shareButton.setOnClickListener(this);
		// Must run after both buttons are assigned, since applyTheme styles them.
		applyTheme();
		shareFragment = (ShoppingMallFragment) getSupportFragmentManager().findFragmentById(R.id.content_fl);
		// A fragment restored by the manager already has its arguments, but the listener must
		// point at this new activity instance.
		if (shareFragment != null) {
			shareFragment.setTitleListener(this);
			return;
		}
		shareFragment = new ShoppingMallFragment();		
		shareFragment.setTitleListener(this);
		shareFragment.setArguments(getIntent().getExtras());
		// commitAllowingStateLoss lets the add go through even if state has already been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.content_fl, shareFragment).commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment sees each key first; only keys it does not consume reach the default
		// handling.
		if (shareFragment.onKeyDown(keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setTitleText(String title) {
		titleView.setText(title);
	}
	@Override
	public void showShareButton() {
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_titlebar_share));
	}
}
