/*
 * Hosts a PersonalTopicFragment in content_fl and passes it the long extra "default_intent_key"
 * (-1 when absent) as an argument under the same key. When the activity is recreated from saved
 * state, the fragment restored by the FragmentManager is reused rather than a second one being
 * added. applyTheme needs titleText, so it runs at the end of onCreate.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

public class Activity_StarShareTopicPersonal extends BaseFragmentActivity {
	PersonalTopicFragment topicFragment;
	AlignedTextView titleText;
	@Override
	public void applyTheme() 
	{
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
        findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
    	titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0],ThemeManager.getInstance().ThemeTint[0]);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booksharetopic_personal);
    	titleText=(AlignedTextView) findViewById(R.id.title_tv);
    	titleText.setStyleColorEnable(false);
    	titleText.setTextAlign(2);
		long userId=-1;
		if(this.getIntent()!=null)
		userId=getIntent().getLongExtra("default_intent_key", -1);
		// Only with saved state can the manager already hold a restored fragment, and reusing it
		// avoids adding a duplicate.
		if(savedInstanceState!=null)
			topicFragment=(PersonalTopicFragment) getSupportFragmentManager().findFragmentById(R.id.content_fl);
		if(topicFragment==null){
		topicFragment=new PersonalTopicFragment();
		// 绑定想要显示的Fragment需要的参数，类似Intent传递参数
		Bundle args=new Bundle();
		args.putLong("default_intent_key", userId);
		topicFragment.setArguments(args);
		// commitAllowingStateLoss commits even after the activity's state has been saved, instead
		// of throwing.
		getSupportFragmentManager().beginTransaction().add(R.id.content_fl, topicFragment) .commitAllowingStateLoss();
		}
		applyTheme();
	}
}
