/*
 * Builds an about screen as a preference list with three display-only entries (business contact,
 * follow channels, version info), under a toolbar with back, share and rating buttons. onCreate
 * sets the layout and wires the title and toolbar. It then registers the list's hierarchy listener
 * before the preference screen is set, so rows created later are recoloured as they appear. Last
 * comes applyTheme, which needs backButton and versionText to be looked up already. A tap on the
 * version row goes through onPreferenceClick to an update check.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityManager.BasePreferenceActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.effects.ShareManager;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

public class AboutiBook extends BasePreferenceActivity implements Preference.OnPreferenceClickListener,View.OnClickListener
{
    private TextView versionText;
    private ImageView backButton;
    private ImageView rightButton;
    
    private void initListeners()
    {
    	findViewById(R.id.share_btn).setOnClickListener(this);
    	findViewById(R.id.comment_btn).setOnClickListener(this);
    	// Rows are recoloured as the ListView adds them, not once up front, because the list
    	// creates row views itself after the screen is set. LinearLayout children are handled as
    	// title and summary rows, and bare TextView children get ThemeColor[4].
    	getListView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {

			}   
			@Override
			public void onChildViewAdded(View parent, View child) {
				// Both casts expect android.R.id.summary and android.R.id.title inside the row; a
				// LinearLayout row without either would throw NullPointerException here.
				if (child instanceof LinearLayout) {
					((TextView) child.findViewById(android.R.id.summary)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					((TextView) child.findViewById(android.R.id.title)).setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				} else if (child instanceof TextView) {
					((TextView) child).setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				}
			}
		});
    }
    private PreferenceScreen buildPreferenceScreen()
    {
        PreferenceManager manager = getPreferenceManager();
        PreferenceScreen root = manager.createPreferenceScreen(this);
        root.setKey("about_pref_head");
        // Non-persistent, so building this screen writes nothing to shared preferences; each child
        // entry repeats the setting for the same reason.
        root.setPersistent(false);
        
        //商务合作
        {
        	Preference cat = new Preference(this);
            cat.setPersistent(false);
            cat.setTitle("商务合作");
            // Every entry uses this layout, so the rows serve as information text rather than
            // editable settings.
            cat.setLayoutResource(R.layout.custom_pref_layout_disable);
            cat.setSummary("QQ: 10000001\nEmail: business@reader.example");
            root.addPreference(cat);
        }
        
        //关注领读
        {
        	Preference cat = new Preference(this);
            cat.setPersistent(false);
            cat.setTitle("关注领读");
            cat.setLayoutResource(R.layout.custom_pref_layout_disable);
            // The group number is read from OnlineParams when the screen is built, so it reflects
            // whatever value OnlineParams holds at onCreate time.
            cat.setSummary("新浪微博: 示例号\n微信公众号: sampledaily\n书友交流QQ群: "+OnlineParams.iQaqq);
            root.addPreference(cat);
        }
        
        //检查更新
        {
	        Preference cat = new Preference(this);
	        cat.setPersistent(false);
	        cat.setTitle("检查更新");
	        cat.setLayoutResource(R.layout.custom_pref_layout_disable);
	        // The version name and build info are joined by a full-width space to suit the Chinese
	        // text around them.
	        cat.setSummary("当前版本: "+MyApplication.versionName+"　"+MyApplication.buildInfo);
	        // Only this entry gets a click listener, so onPreferenceClick never sees the other two
	        // rows.
	        cat.setOnPreferenceClickListener(this);
	        root.addPreference(cat);
        }
        
        return root;
    }
   
    @Override
    public void applyTheme()
    {
    	this.findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
    	getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
    	backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
    	backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
    	ListView listView = this.getListView();
    	listView.setBackgroundColor(ThemeManager.getBackgroundColor());
    	listView.setDivider(ThemeManager.getDrawable(R.drawable.divider,new int[]{}));
    	// versionText must already be assigned in onCreate before this runs, or this line throws.
    	versionText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
    }

    @Override
    public void onClick(View v)
    {
	    // The back button is matched by reference and the other buttons by id; clicks from any
	    // other view fall through without effect.
	    if(v==backButton) finish();
            else
            {
                int id=v.getId();
                if(id==R.id.share_btn)
                {
                	ShareManager.getInstance().share(this, null);
                }
                else if(id==R.id.comment_btn)
                {
                	FileUtils.openAppRating(this);
                }
            }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_preferencelist);

        AlignedTextView t = (AlignedTextView) findViewById(R.id.title_tv);
        t.setStyleColorEnable(false);
        // t.setText below uses the string resource tts_engine_error_config as it stands, prefixed
        // with the word for "about".
        t.setTextAlign(2);
        t.setText("关于"+getResources().getString(R.string.tts_engine_error_config));
        t.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);

        backButton=(ImageView)findViewById(R.id.toolbar_left_btn);
        backButton.setOnClickListener(this);

        rightButton=(ImageView)findViewById(R.id.toolbar_right_btn);
        rightButton.setVisibility(View.INVISIBLE);

        versionText = (TextView) findViewById(R.id.verinfo_tv);
        versionText.setText("做阅读我们是认真且专业的");

        initListeners();
        setPreferenceScreen(buildPreferenceScreen());
        applyTheme();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Acting only on the first BACK event means a held key finishes once. Every other key
    	// returns false without reaching super, so the activity does not handle it.
    	if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
        {
    		finish();
            return true;
        }
        return false;
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The row is matched by its title text, not by a key, so changing the title set in
		// buildPreferenceScreen would silently stop the update check. The method returns true for
		// every preference.
		if(preference.getTitle().toString().contains("检查更新"))
        {
            ServerApiUtil.getInstance(getApplicationContext()).checkUpdate(false);
        }
		return true;
	}
}
