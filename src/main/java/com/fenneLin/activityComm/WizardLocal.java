/*
 * Builds a two-page ViewPager: a fixed image page, then either a version-notes page (when the
 * intent extra "for_close" is true) or a tag-picking page filled by an asynchronous
 * BookStoreDataHandler request. PageChangeListener records the selected page and calls
 * updatePageState, which shows or hides the enter or go button on the last page and recolors the
 * dot indicators. TagSelector receives the tag reply and counts keyword toggles. It requires three
 * picks before saving tags and opening MainSlidingActivity, unless loading failed. A connectivity
 * receiver, registered in onCreate and unregistered in onDestroy, switches the shared static
 * enterText between its online and offline wording.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.NetworkChangeRecever;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoSkinButton;
import com.fenneLin.views.DotView;
import com.fenneLin.views.KeywordsFlow;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class WizardLocal extends BaseActivity implements View.OnClickListener, NetworkChangeRecever.NetworkChangeListener
{    
    private IntentFilter intentFilter;
    private NetworkChangeRecever networkReceiver;
    private ViewPager viewPager;
    /**
     * updateIndicators dims the dot at previousPage and highlights the one at currentPage. Both
     * start at 0, so the first call recolors a single dot.
     */
    private int currentPage = 0;
    private int previousPage= 0;
    /**
     * Static, so it is shared by every instance of this activity. onCreate, onNetworkChanged and
     * onActivityResult rewrite it, and onClick checks it for the offline wording to decide whether
     * to open the settings screen.
     */
    private static String enterText = "开始免费畅读";
    private TextView enterButton;
    /**
     * Stays null in forClose mode; updatePageState and onClick branch on that.
     */
    private TagSelector tagSelector;
    /**
     * Read from the "for_close" extra in onCreate. It selects the notes page with goButton instead
     * of the tag page with tagSelector.
     */
    private boolean forClose = false;
    /**
     * Bullet shared by every line that createDescriptionView builds; onCreate colors it and gives
     * it a 6dp square bound.
     */
    GradientDrawable dotDrawable;
    LinearLayout descLayout;
    private TextView versionTitle;
    private TextView releaseTitle;
    private AutoSkinButton goButton;
    class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// previousPage must be saved before currentPage is overwritten, or the old dot would
			// never be dimmed.
			previousPage = currentPage;
			currentPage = arg0;
			updatePageState(); 
		}		
	}
    class TagSelector implements View.OnClickListener,DataArrivalListener
    {
    	WizardLocal host;
    	List<BookMeta.Tag> tags;
    	BookMeta.Tag defaultTag;
    	private KeywordsFlow keywordsFlow;
    	/**
    	 * Rises by one on select and falls by one on deselect. resetCount sets it back to 0 each
    	 * time updatePageState shows the last page after loading.
    	 */
    	private int selectedCount;
    	private boolean loaded;
    	/**
    	 * Set when the tag reply reports failure. It lets the enter button proceed without three
    	 * selections.
    	 */
    	private boolean loadFailed;
    	private BookMeta.Tag findTag(String tagText)
    	{
    		// Matching ignores case and the first match wins. With no match it returns null, and
    		// submitTags skips that keyword.
    		for (int k = 0; k < tags.size(); k++) {
				BookMeta.Tag atag = tags.get(k);
				if (atag.name.equalsIgnoreCase(tagText)) {
					return atag;
				}
			}
    		return null;
    	}
    	private void updateSelectionCount(boolean plus)
    	{
    		if (plus) {
				selectedCount++;
			}
			else{
				selectedCount--;
			}
			if (loadFailed) {
				if (selectedCount > 0) {
					host.enterButton.setText(enterText);
				}
				else {
					host.enterButton.setText(enterText);
				}
			}
    	}
    	/**
    	 * loaded is only set after this returns. If the user already sits on the last page,
    	 * updatePageState has hidden the button while loading, so it is revealed here.
    	 */
    	private void onTagsLoaded()
    	{
			if (tags != null) {
				for (final BookMeta.Tag atag: tags) {
					keywordsFlow.addKeyword(atag.name);
				}
			}
			// With two pages, getCount() - 1 is index 1, the tag page.
			if (host.currentPage == host.viewPager.getAdapter().getCount() - 1)
			{
				if (loadFailed) {
					host.enterButton.setText(enterText);
				}
				else {
		    		host.enterButton.setText(enterText);
				}
				if (host.enterButton.getVisibility() == View.GONE) {
					host.enterButton.setVisibility(View.VISIBLE);
					host.enterButton.startAnimation(AnimationUtils.loadAnimation(host, R.anim.transit_in_fromright));
				}
				host.tagSelector.refreshFlow();
			}
    	}
    	/**
    	 * Every child of keywordsFlow is cast to TextView, and its text is mapped back to a tag by
    	 * name. For example, three selected tags plus the default tag give a four-element tagids
    	 * array with the default tag's id first.
    	 */
    	private void submitTags()
    	{
    		int count = keywordsFlow.getChildCount();
    		List<BookMeta.Tag> selectedTags = new ArrayList<BookMeta.Tag>();
    		for(int i = 0;i < count;i++){
            	TextView view = (TextView) keywordsFlow.getChildAt(i);
            	if (view.isSelected()) {
					BookMeta.Tag aTag = findTag(view.getText().toString());
            		if (aTag != null) {
						selectedTags.add(aTag);
					}
				}
            }
            // When nothing selected matches a known tag, nothing is saved or sent.
            if (selectedTags.size() > 0) { 
            	if (defaultTag != null) {
					selectedTags.add(0, defaultTag);
				}
            	Config.PutBoolean("select_user_tags_v2", true);
				Config.SaveMyTags(selectedTags);
				int[] tagids = new int[selectedTags.size()]; 
				for (int i = 0;i < tagids.length; i++) {
					tagids[i] = selectedTags.get(i).id;
				}
				// The reply comes back to OnNewDataArrived. That method acts only on status 442,
				// so any other status just returns false.
				BookStoreDataHandler.getInstance().likeTags(tagids, (DataArrivalListener)this);
            }
    	}
    	/**
    	 * The first tag is taken out so it is never shown as a keyword, yet submitTags prepends it
    	 * to every saved selection. An empty list leaves defaultTag null.
    	 */
    	private void pollDefaultTag()
    	{
			if (tags.size() > 0) {
				defaultTag = tags.remove(0);
			}
    	}
		@Override
		public boolean OnNewDataArrived(int netStatus, int totalCounts, Object data,
				Object... arg) {
			// Once the activity is finishing, no views are touched.
			if (host.isFinishing()) {
				return true;
			}
			switch(netStatus)
    		{
    		// tag list response
    		case 442:
    			// A nonzero totalCounts counts as failure. tags is then left unchanged, so
    			// onTagsLoaded adds no keywords but still reveals the button.
    			if (totalCounts != 0) {
					loadFailed = true;
				}
				else {
					tags = (List<BookMeta.Tag>) data;
					pollDefaultTag();
					loadFailed = false;
			    }
    			onTagsLoaded();
    			// From now on, updatePageState takes its loaded branch on the last page.
    			loaded = true;
    			break;
    		}
			return false;
		}
    	public void refreshFlow()
    	{
    		keywordsFlow.playAnimation(1);
    	}
		public boolean isLoaded() {
			return loaded;
		}
		public boolean isLoadFailed() {
			return loadFailed;
		}
		public void resetCount()
		{
			selectedCount = 0;
		}
		/**
		 * Serves both the enter button, forwarded from the activity's onClick, and each keyword
		 * view, through setOnKeywordClickListener.
		 */
		public void onClick(View v) {
			if (v == host.enterButton) {
				// For example, with two picks and a successful load only a toast is shown; with
				// three, the tags are submitted and the main screen opens.
				if (selectedCount < 3) {
					if (loadFailed) {
						// After a failed load, the user moves on without saving tags, but the flag
						// is still set as if tags were chosen.
						Config.PutBoolean("select_user_tags_v2", true);
						Config.PutInt("sys_newversion_func", MyApplication.versionCode);
						ActivityNavigator.getInstance().startActivity(MainSlidingActivity.class, true);				
					}
					else {
						Toast.makeText(host, "请至少选择3个频道", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					//保存选择的tag
					submitTags();
					Config.PutInt("sys_newversion_func", MyApplication.versionCode);
					ActivityNavigator.getInstance().startActivity(MainSlidingActivity.class, true);
				}
				return;
			}
			// The view's selection state is flipped first, so the count follows the new state.
			v.setSelected(!v.isSelected());
			updateSelectionCount(v.isSelected());
		}
    }
    private void updatePageState()
    {
    	// Only the last page, index pageCount - 1, shows the go or enter button.
    	int pageCount = viewPager.getAdapter().getCount();
    	if (forClose) {
    		goButton.setVisibility(currentPage == pageCount - 1?View.VISIBLE:View.INVISIBLE);
		}
    	else {
			if (currentPage == pageCount - 1) {
				if (tagSelector != null && tagSelector.isLoaded()) {
					// The count is reset every time the last page is shown after loading.
					tagSelector.resetCount();
					if (tagSelector.isLoadFailed()) {
						enterButton.setText(enterText);
					}
					else {
			    		enterButton.setText(enterText);
					}
					if (enterButton.getVisibility() == View.GONE) {
						enterButton.setVisibility(View.VISIBLE);
						enterButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transit_in_fromright));
					}
					tagSelector.refreshFlow();
				}
				else if (tagSelector == null){
					enterButton.setText(enterText);
					if (enterButton.getVisibility() == View.GONE) {
						enterButton.setVisibility(View.VISIBLE);
						enterButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transit_in_fromright));
					}
				}
				else {
					// The tag reply is still pending; onTagsLoaded reveals the button when it
					// arrives.
					enterButton.setVisibility(View.GONE);
				}
			}
			else {
				// The exit animation plays only when the button was actually visible, so swiping
				// between earlier pages does nothing.
				if (enterButton.getVisibility() == View.VISIBLE) {
					enterButton.setVisibility(View.GONE);
					enterButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transit_out_fromleft));
				}
			}
		}      
    	updateIndicators();
    }
    private void updateIndicators()
    {
    	// Dots are built only once, on the first call with more than one page: each is a 6dp
    	// square with a 10dp left margin after the first. Later calls just recolor.
    	LinearLayout ll = (LinearLayout)findViewById(R.id.ind_ll);
		int pageCount = viewPager.getAdapter().getCount();
		if(pageCount > 1){
			// The dim color is ThemeColor[3] passed through DisplayUtils.withAlpha with 50; the
			// highlight is ThemeColor[4].
			int LightGreen = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50);
			int Green = ThemeManager.getInstance().ThemeColor[4].iValue;
			if (ll.getChildCount() <= 0) {
				int wh = DisplayUtils.dip2px(this, 6);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
				for (int i = 0; i < pageCount; i++) {  
					DotView iv = new DotView(this, LightGreen);  
					if (i != 0) {  
						lp.leftMargin = DisplayUtils.dip2px(this, 10);
					}  
					ll.addView(iv, lp);  
				}  
			}
			DotView iv = (DotView) ll.getChildAt(previousPage);  
			iv.setDotColor(LightGreen);  
			iv = (DotView) ll.getChildAt(currentPage);  
			iv.setDotColor(Green); 
		}
    }
     
    @Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		enterButton.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.wizard_enter_bg, ThemeManager.getInstance().ThemeColor[31].iValue));
	}
	@Override
	public void onNetworkChanged(boolean network) {
		if (network) {
			enterText = "开始免费畅读";
		}
		else{
			enterText = "检查APP网络授权";
		}
		enterButton.setText(enterText);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        unregisterReceiver(networkReceiver);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 100 belongs to the settings screen started in onClick. On return, the
		// online text is restored once DisplayUtils.getNetworkType() is nonzero; onCreate also
		// treats 0 as offline.
		if (requestCode == 100) {
			if(DisplayUtils.getNetworkType() != 0)
			{
				enterText = "开始免费畅读";
				enterButton.setText(enterText);
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		if (v == goButton) {
			if (forClose) {
				finish();
			}
			else {
				Config.PutInt("sys_newversion_func", MyApplication.versionCode);
				ActivityNavigator.getInstance().startActivity(MainSlidingActivity.class, true);				
			}
		}
		else if (v == enterButton) {
			if(tagSelector != null)
			{
				tagSelector.onClick(v);
			}
			else if(enterText.contains("网络"))
			{
				Intent intent = new Intent();
				// API 9 and up use the application-details action with a package URI. Older
				// versions open the settings app's InstalledAppDetails class by name.
				if (Build.VERSION.SDK_INT >= 9) {
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", getPackageName(), null));
				}else if (Build.VERSION.SDK_INT <= 8) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
				}
				startActivityForResult(intent, 100);
			}
			else {
				Config.PutInt("sys_newversion_func", MyApplication.versionCode);
				ActivityNavigator.getInstance().startActivity(MainSlidingActivity.class, true);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver and enterText are set up before the layout is inflated, so the button's
		// first text already reflects connectivity. applyTheme must come after enterButton is
		// looked up.
		super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();  
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeRecever();  
        networkReceiver.setListener(this);  
        registerReceiver(networkReceiver, intentFilter);
        if (DisplayUtils.getNetworkType() == 0) {
        	enterText = "检查APP网络授权";
		}
		setContentView(R.layout.wizard_local);
		
		dotDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.book_content_dot_normal);
		dotDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue,40));
		int dotWH = DisplayUtils.dip2px(this,6);
		dotDrawable.setBounds(0, 0, dotWH, dotWH);
		forClose = getIntent().getBooleanExtra("for_close", false);
		enterButton = (TextView) findViewById(R.id.enter_tv);
		enterButton.setOnClickListener(this);
		enterButton.setText(enterText);
		applyTheme();
		LayoutInflater inflater = getLayoutInflater();
        List<View> viewList = new ArrayList<View>();
        
        // Both modes add exactly one page after this image page, so viewList always holds two
        // views.
        View view = (RelativeLayout) inflater.inflate(R.layout.wizard_local_imgview, null);
        ImageView iv_pic = (ImageView) view.findViewById(R.id.pic_iv);
        iv_pic.setImageResource(R.drawable.wizard_1);
        viewList.add(view);
        
        if (forClose) {
	        view = inflater.inflate(R.layout.wizard_local_descview, null);
	        if(Build.VERSION.SDK_INT >= 19)
			{
	        	// From API 19, the top padding is widened by the status bar height.
	        	view.setPadding(view.getPaddingLeft(), view.getPaddingTop()+ScreenUtils.statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
			}
	        descLayout = (LinearLayout) view.findViewById(R.id.desc_llayout);
	        viewList.add(view);	
	        versionTitle = (TextView) view.findViewById(R.id.version_title);
			releaseTitle = (TextView) view.findViewById(R.id.release_title);
			view.findViewById(R.id.hr_fl).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));
			goButton = (AutoSkinButton) view.findViewById(R.id.go);
	        goButton.setOnClickListener(this);
        }
        else {
        	// the last page: the tags to pick from (reply 442)
        	view = inflater.inflate(R.layout.wizard_local_tagview, null);
        	tagSelector = new TagSelector();
        	tagSelector.host = this;
        	tagSelector.keywordsFlow = (KeywordsFlow) view.findViewById(R.id.keywords_kf);
        	tagSelector.keywordsFlow.setOnKeywordClickListener(tagSelector);
        	viewList.add(view);
        	// The reply arrives in tagSelector.OnNewDataArrived under status 442.
        	BookStoreDataHandler.getInstance().requestTags(tagSelector);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new PageChangeListener());  
        // onPageSelected does not fire for the initial item, so the dots are drawn here once.
        updateIndicators();
        if(forClose){
        	versionTitle.setText(getResources().getString(R.string.tts_engine_error_reselect)+" "+MyApplication.versionName);
        	versionTitle.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
    		releaseTitle.setText("发布日期:"+MyApplication.buildDate);
    		releaseTitle.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
        	descLayout.addView(createDescriptionView("全新书吧社区上线，支持自由分享，找书求书不再烦恼"));
        	descLayout.addView(createDescriptionView("新增读书助手领读，专属为您找书送福利"));
        	descLayout.addView(createDescriptionView("阅读时支持品书评书，书友互动玩不停"));
        	descLayout.addView(createDescriptionView("搜索全新改版和优化，找书更快更准"));
        	descLayout.addView(createDescriptionView("云书库书籍下载优化"));
        	descLayout.addView(createDescriptionView("书架分组支持置顶"));
        	descLayout.addView(createDescriptionView("语音朗读优化，朗读更流畅"));
        	descLayout.addView(createDescriptionView("自动阅读大大提速，控制面板一体化"));
        	descLayout.addView(createDescriptionView("皮肤机制优化，更多精美皮肤上线"));
        	goButton.setText("我是苦逼程序猿");
        	// With two pages, goButton stays invisible until updatePageState reaches the last
        	// page.
        	if (viewList.size() > 1) {
				goButton.setVisibility(View.INVISIBLE);
			}
        }
        else {
        	if (viewList.size() <= 1) {
        		enterButton.setVisibility(View.VISIBLE);
			}
		}
	}
	private View createDescriptionView(String text, Object... arg)
	{
		// An optional first extra argument is read as a Boolean. True gives full ThemeColor[2];
		// otherwise the color is passed through withAlpha with 70. Every call in onCreate omits
		// it.
		boolean hideheader = arg.length > 0?(Boolean)arg[0]:false;
		int lineSpacing = DisplayUtils.dip2px(this,4);
		int bottomPadding = DisplayUtils.dip2px(this,8);
		AlignedTextView headTitle = new AlignedTextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = bottomPadding;
		headTitle.setLayoutParams(lp);
		headTitle.setLineSpacing(lineSpacing);
		headTitle.setHeadListDrawable(dotDrawable);
		if (hideheader) {
			headTitle.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		}
		else {
			headTitle.setTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue,70));
		}
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel value is used unscaled.
		headTitle.setTextSize(0, getResources().getDimension(R.dimen.label_text_height));
		headTitle.setText(text);
        return headTitle;
	}
}
