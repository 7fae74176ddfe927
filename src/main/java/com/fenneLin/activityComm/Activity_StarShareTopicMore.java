/*
 * Lists book-bar items for one board, chosen by the launching Intent: the int extra
 * "default_intent_key" becomes boardType and the string extra "default_intent_key2" becomes
 * boardName. Board type 10 pages through a forum list with pull-up loading, fetching either the
 * full list or the followed list depending on whether the name is 全部书吧. Any other type loads a
 * single page through GetBookShareBarMoreMainPage. Replies reach OnNewDataArrived by destination
 * code: 40 and 51 replace or append rows, 49 gets a header built from boardName, and 21 reports
 * follow changes and reloads. The title is set in applyTheme, so that method must run after
 * initViews has read the Intent.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_0Item;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

import common.base.util.strings.StringUtils;

public class Activity_StarShareTopicMore extends BookBarBaseActivity implements OnClickListener,PullToRefreshListView.OnRefreshListener {
	PullToRefreshListView listView;
    AlignedTextView titleText;
    ImageView backButton;
    AutoNightTextView rightButton;
    ImageView rightImage;
    View rightContainer;
    View titleLayout;
    EditText searchEdit;
	/**
	 * Set to -1 when the Intent carries no int extra.
	 */
	int boardType;
    /**
     * For type 10 this is never null after initViews, because an empty name is replaced with 全部书吧;
     * other types keep the raw extra, which may be null.
     */
    String boardName;
    private NetRequestEmptyView emptyView;

	OnClickListener placeholderClickListener=new OnClickListener()
    {
    	public void onClick(View v)
    	{
    	}
    };
 	/**
 	 * Closes the activity when attached as a click listener.
 	 */
 	OnClickListener finishClickListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
    OnClickListener spareClickListener=new OnClickListener()
    {
    	public void onClick(View v)
    	{
    	}
    };
    /**
     * If no adapter exists yet, one is created from the items whatever the replace flag says.
     * Otherwise true replaces all rows and false appends to the existing ones.
     */
    private void updateAdapter(List<MbookBarBaseStyleItem> items,boolean replace)
    {
    	BookBarAdapter adapter=(BookBarAdapter) listView.getInnerAdapter();
    	if(adapter!=null)
    	{
    		if(replace)
    			adapter.replaceItems(items);
    		else
    			adapter.appendItems(items,true);
    		adapter.notifyDataSetChanged();
    	}
    	else
    	{
    		AdapterHost host=new AdapterHost(this, items);
    		adapter=new BookBarAdapter(host);
    		listView.setAdapter(adapter);
    	}
    }
    private void initViews()
    {
    	titleText=(AlignedTextView) findViewById(R.id.title_tv);
    	titleText.setStyleColorEnable(false);
    	titleText.setTextAlign(2);
    	titleText.setText("发现吧");
    	titleText.setVisibility(View.VISIBLE);
        rightButton=(AutoNightTextView) findViewById(R.id.toolbar_right_btn);
        backButton=(ImageView) findViewById(R.id.toolbar_left_btn);
        listView=(PullToRefreshListView) findViewById(R.id.listView);
    	rightContainer=findViewById(R.id.toolbar_right_rl);
    	rightImage=(ImageView) findViewById(R.id.toolbar_right_imv);
    	searchEdit=(EditText) findViewById(R.id.search_et);
		listView.setDividerHeight(DisplayUtils.dip2px(0.0F));
		listView.setPadding(0, 0, 0, 0);
		listView.setonRefreshListener(Activity_StarShareTopicMore.this);
		listView.setOnItemClickListener(itemClickListener);
        titleLayout=findViewById(R.id.title_rl);
        backButton.setOnClickListener(this);
    	Intent intent=getIntent();
    	boardType=intent.getIntExtra("default_intent_key", -1);
    	boardName=intent.getStringExtra("default_intent_key2");
        emptyView=(NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
        // Only type 10 enables pull-up, so it is the only type whose onRefresh can ask for a next
        // page.
        if(boardType==10)
        {
        	if(StringUtils.isEmpty(boardName))
        		boardName="全部书吧";
        	listView.setPullDownEnable(true);
    		listView.setPullUpEnable(true);
        }
        else
        {
    		listView.setPullDownEnable(true);
    		listView.setPullUpEnable(false);
        }
        emptyView.setRetryListener(this);
        listView.setEmptyView(emptyView);
    }
    /**
     * With refresh true, a type-10 list starts at offset 0. With refresh false, the current row
     * count is sent as the offset, so after 20 rows the next request starts at 20. Non-10 types
     * always refetch the same main page whatever refresh says. The refresh value is passed on to
     * the forum calls.
     */
    private void loadData(boolean refresh)
    {
    	if(refresh)
    	{
    		if(boardType==10)
    		{
    			// boardName is non-null here, because initViews defaulted it for type 10.
    			if(boardName.equalsIgnoreCase("全部书吧"))
    				BookShareAPI.getInstance().GetPersonalForumList(2,0, this, refresh);
    			else
    				BookShareAPI.getInstance().GetPersonalForumFocusedList(0, this, refresh);
    		}
    		else
    			BookShareAPI.getInstance().GetBookShareBarMoreMainPage(boardType, this);
    	}
    	else
    	{
    		if(boardType==10)
    		{
    			// With no rows loaded there is nothing to continue from, so no request is sent.
    			if(listView.getInnerAdapter().getCount()>0)
    			{
        			int timeStamp=listView.getInnerAdapter().getCount();
        			if(boardName.equalsIgnoreCase("全部书吧"))
        				BookShareAPI.getInstance().GetPersonalForumList(2,timeStamp, this, refresh);
        			else
        				BookShareAPI.getInstance().GetPersonalForumFocusedList(timeStamp, this, refresh);
    			}
    		}
    		else
    			BookShareAPI.getInstance().GetBookShareBarMoreMainPage(boardType, this);
    	}
    }
    private void refresh()
    {
    	loadData(true);
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public boolean OnNewDataArrived(int dest, int err, Object result, Object... obj) 
	{
		// The refresh header is finished before anything else, so it also closes for replies the
		// base class consumes.
		listView.finishRefresh();
		if(super.OnNewDataArrived(dest, err, result, obj)) return false;
		// Success is handled by destination code below; every failure falls to the later branches,
		// where only code 21 gets a follow-specific message.
		if(err==0)
		{
	    	if(dest==40 ||
	    			dest==51)
	    	{
	            // obj[1] is passed straight to updateAdapter as its replace flag: true replaces
	            // the list and false appends to it.
	            boolean append=(Boolean) obj[1];
	    		List<MbookBarBaseStyleItem> items=(List<MbookBarBaseStyleItem>) result;
	    		updateAdapter(items,append);
	    	}
	    	else if(dest==49)
	        {
	        	List<MbookBarBaseStyleItem> items=(List<MbookBarBaseStyleItem>) result;
	        	// The header carries boardName and is inserted only when the list has rows, so an
	        	// empty reply yields an empty list rather than a lone header.
	        	MbookBarStyle_0Item titlePad=new MbookBarStyle_0Item();
	        	titlePad.iTitle=boardName;
	        	titlePad.iMore=0;
	        	titlePad.iBg=0;
	        	titlePad.iSubTitle="";
	        	titlePad.iStyle=0;
	        	if(items.size()>0)
	        		items.add(0, titlePad);
	        	updateAdapter(items,true);
	        }
	    	else if(dest==21)
	    	{
	    		// obj[0] must be an Object[] holding a Boolean, where true means a follow and
	    		// false means an unfollow.
	    		boolean flag=(Boolean)((Object[])obj[0])[0];
	    		if(err==0)
    			{
    				if(flag)
    					Toast.makeText(this, "关注成功", 2000).show();
    				else
    					Toast.makeText(this, "取消关注成功", 2000).show();
    				
    				// The shared static flag lets BookShareTopicFragment and onActivityResult know
    				// a reload is needed; the header refresh is shown while refresh() reloads.
    				BookShareTopicFragment.sNeedReload=true;
    				listView.startHeadRefresh();
    				refresh();
    			}

	    	}
		}
		else if(dest==21)
		{
			boolean flag=(Boolean)((Object[])obj[0])[0];
			if(flag)
				Toast.makeText(this, "关注失败", 2000).show();
			else
				Toast.makeText(this, "取消关注失败", 2000).show();
		}
		else if(err==Integer.MIN_VALUE)
		{
			// With the empty view hidden, rows are already on screen, so only a toast appears;
			// otherwise the empty view gets loading state 0.
			if(emptyView.getVisibility()!=View.VISIBLE)
				Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			else
				emptyView.setLoadingState(0, new String[0]);
		}
		else
		{
			// With the empty view hidden, only a toast appears; otherwise the empty view gets
			// loading state 2.
			if(emptyView.getVisibility()!=View.VISIBLE)
				Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			else
				emptyView.setLoadingState(2, new String[0]);
		}
		return false;
	}
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener()
    {
    	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
    	{
    		view.performClick();
    	}
    };
	@Override
	public void applyTheme() {
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
        findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
        backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
        titleText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
        rightButton.setThemeColors(ThemeManager.getInstance().ThemeColor[5],ThemeManager.getInstance().ThemeTint[5]);
        rightImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{}));
        rightImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_edit, new int[]{0}));
        ((AutoNightImageView)findViewById(R.id.search_imv)).setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new int[]{0}));
        rightButton.setVisibility(View.GONE);
        rightImage.setVisibility(View.INVISIBLE);
        // For non-10 types with a name, the title becomes 更多 plus boardName from index 2 on, so
        // "ABCD" gives 更多CD. Type 10 shows boardName as it is. An empty name on another type keeps
        // the text set in initViews.
        if(boardType!=10)
        {
        	if(!StringUtils.isEmpty(boardName))
        		titleText.setText("更多"+boardName.substring(2));
        }
        else
        	titleText.setText(boardName);
        DisplayUtils.onThemeApplied();
	}
	/**
	 * Flag 1 loads the next page and flag 0 reloads from the start; any other value is ignored.
	 */
	@Override
	public void onRefresh(int flag) 
	{
		if(flag==1)
			loadData(false);
		else if(flag==0)
			refresh();
	}
    /**
     * A user who is not logged in is sent to login with request code 100; otherwise a currentFocus
     * of 0 follows (true) and any other value unfollows (false).
     */
    public void toggleFocus(int targetId,int currentFocus)
    {
    	if(!InforSyn.getInstance().isLogin(this))
    		FileSynHelper.getInstance().login(this, "all", 100);
    	else if(currentFocus==0)
    		BookShareAPI.getInstance().BookShareSmallBarFocus(targetId, true, this);
    	else
    		BookShareAPI.getInstance().BookShareSmallBarFocus(targetId, false, this);
    	
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 matches toggleFocus's login and reloads only on RESULT_OK. Other codes reload
		// when sNeedReload is set, and the flag is not cleared here.
		if(requestCode==100)
		{
			if (resultCode == Activity.RESULT_OK)
				refresh();
		}
		else
		{
			if(BookShareTopicFragment.sNeedReload)
			{
				refresh();
			}
		}
	}
    public void onClick(View view) {
        if (view.getId()==R.id.toolbar_left_btn) {
            finish();
        }
        else if(view==emptyView)
        {
        	refresh();
        }
    }
	/**
	 * initViews must come first, because it reads the Intent that both applyTheme and refresh
	 * depend on.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booksharetopic_more);
		initViews();
        titleLayout.setVisibility(View.GONE);
        rightContainer.setOnClickListener(placeholderClickListener);
        applyTheme();
        refresh();
	}
	/**
	 * The Intent is not replaced or re-read here, so boardType and boardName keep the values
	 * initViews set.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
