/*
 * Shows a tabbed action center whose tabs come from a JSON array passed in the "params" intent
 * extra. loadTabs reads at most four entries. It turns contentType 4 into an ActionListFragment
 * given the entry's id, and contentType 25 into an ActionWebFragment given its url. onCreate
 * finishes the activity when no tab was produced. Otherwise the pager adapter serves pages from
 * fragments, and the TextIndicator and ViewPager follow each other through onPageSelected and
 * onIndicatorSelected. Key events and, for list tabs, activity results go to the fragment on the
 * current page first.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonException;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.TextIndicator;
import com.fenneLin.views.IntereptableViewPage;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;

public class Activity_ActionCenter extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,TextIndicator.TextIndicatorListener
{
	private IntereptableViewPage viewPager;
	private TextIndicator indicator;
	/**
	 * fragments and tabTitles are parallel lists that are always appended together, so index i is
	 * the same tab in the pager, the indicator and the key and result forwarding.
	 */
	private ArrayList<BaseFragment> fragments=new ArrayList<BaseFragment>();
	private ArrayList<String> tabTitles = new ArrayList<String>();

	private AlignedTextView titleView;
	private ImageView backButton;
    private ImageView rightButton;
    private String title;
    /**
     * Stays true unless the "scrollable" extra equals "0", ignoring case; any other value, or no
     * extra, keeps swiping enabled.
     */
    private boolean scrollable = true;
	
	class ActionCenterPagerAdapter extends FragmentPagerAdapter
	{
		public ActionCenterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count is read from the list on each call; the list is filled in loadTabs before
			// the adapter is created, and never changed afterward.
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
	}
	
	private void loadTabs()
	{
		if(getIntent().hasExtra("scrollable")&&"0".equalsIgnoreCase(getIntent().getStringExtra("scrollable")))
		{
			scrollable = false;
		}
		title = getIntent().getStringExtra("title");
		String taburl = getIntent().getStringExtra("params");
		// With null or empty params the activity finishes, and fragments stays empty, so onCreate
		// also sees zero titles and finishes.
		if(TextUtils.isEmpty(taburl))
		{
			finish();
		}
		else
		{
			JsonArrayWrapper jsonarraywrapper;
			try {
				jsonarraywrapper = new JsonArrayWrapper(taburl);
				if(jsonarraywrapper!=null&&jsonarraywrapper.length()>0)
				{
					// at most four tabs are shown
					int tabsize = jsonarraywrapper.length();
					// Only the first four entries are examined, and entries of other content types
					// are skipped, so there can be fewer than four tabs. For example, types
					// [4,25,7,4,25] examine the first four and yield three tabs, from entries 0, 1
					// and 3.
					if(tabsize>4) tabsize =4;
					for(int i=0;i<tabsize;i++)
					{
						JsonObject2 jsObj = jsonarraywrapper.getObject(i);
						if(jsObj.optInt("contentType")==4)
						{
							ActionListFragment fragment = new ActionListFragment();
							Bundle args = new Bundle();
							String ids = String.valueOf(jsObj.optLong("id"));
							args.putString("id", ids);
							fragment.setArguments(args);
							fragments.add(fragment);
							tabTitles.add(jsObj.optString("name"));
						}
						else if(jsObj.optInt("contentType")==25)
						{
							ActionWebFragment fragment = new ActionWebFragment();
							Bundle args = new Bundle();
							args.putString("url",jsObj.optString("url"));
							fragment.setArguments(args);
							fragments.add(fragment);
							tabTitles.add(jsObj.optString("name"));
						}
					}
				}
			}
			catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void applyTheme() {
		this.getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg,new int[] {}));
		this.findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		indicator.setTextColors(ThemeManager.getInstance().ThemeColor[4].iValue, ThemeManager.getInstance().ThemeColor[2].iValue);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actioncenter);
		loadTabs();
		int tabsize = tabTitles.size();
		if(tabsize<1)
		{
			finish();
		}
		else
		{
			indicator = (TextIndicator)findViewById(R.id.pageIndicator);
			indicator.setTabs(tabTitles.toArray(new String[tabsize]), null,0);
			indicator.setIndicatorListener(this);
			// Page changes are reported back through onIndicatorSelected and shown again through
			// onPageSelected.
			indicator.setHighlightEnabled(false);
			
			viewPager=(IntereptableViewPage)findViewById(R.id.vPager);
			viewPager.setAdapter(new ActionCenterPagerAdapter(getSupportFragmentManager()));
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(this);
			viewPager.setScrollAble(scrollable);

			titleView = (AlignedTextView) findViewById(R.id.title_tv);
			titleView.setStyleColorEnable(false);
			titleView.setTextAlign(2);
			if(StringUtils.isNotEmpty(title))
			{
				titleView.setText(title);
			}
			else
			{
				titleView.setText("活动中心");
			}
			
			backButton=(ImageView)findViewById(R.id.toolbar_left_btn);
			backButton.setOnClickListener(this);
			
			rightButton=(ImageView)findViewById(R.id.toolbar_right_btn);
			rightButton.setVisibility(View.INVISIBLE);
			
			applyTheme();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==backButton)
		{
			finish();
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The current tab's fragment gets the key first; only keys it does not handle reach the
    	// activity's default handling.
    	boolean handled = fragments.get(viewPager.getCurrentItem()).onKeyDown(keyCode, event);
    	if(handled) return handled;
    	return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int arg0) {
		indicator.setCurrentIndex(arg0);
	}
	@Override
	public void onIndicatorSelected(int newId, int oldId) {
		// Reselecting the tab that is already shown is ignored, so the pager is not moved to the
		// page it already displays.
		if(newId!=oldId)
		{
			viewPager.setCurrentItem(newId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// List tabs receive the result directly from this method; for web tabs the result goes to
		// the superclass's handling instead.
		BaseFragment currentFragment = fragments.get(viewPager.getCurrentItem());
		if(currentFragment instanceof ActionListFragment)
		{
			currentFragment.onActivityResult(requestCode,  resultCode, data);
		}
		else if(currentFragment instanceof ActionWebFragment)
		{
			super.onActivityResult(requestCode,  resultCode, data);
		}
	}
}
