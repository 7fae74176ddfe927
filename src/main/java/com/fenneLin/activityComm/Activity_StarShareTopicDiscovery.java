/*
 * Shows a pull-to-refresh list of book-bar items for a discovery page. The page is requested
 * through BookShareAPI with this activity as the callback, and every reply comes back to
 * OnNewDataArrived tagged with a numeric destination code. onCreate builds the views, applies the
 * theme, hides the title layout and starts the first load. Pull-down refresh, the empty view's
 * retry, a successful login and a set BookShareTopicFragment.sNeedReload flag all lead back to
 * loadMainPage. Follow or unfollow replies show a toast, set that static flag and reload the page.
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
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_0Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_8Item;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_StarShareTopicDiscovery extends BookBarBaseActivity implements OnClickListener,PullToRefreshListView.OnRefreshListener {
	PullToRefreshListView listView;
    AlignedTextView titleText;
    ImageView backButton;
    AutoNightTextView rightButton;
    ImageView rightImage;
    View rightContainer;
    View titleLayout;
    EditText searchEdit;
    private NetRequestEmptyView emptyView;

	/**
	 * Does nothing; onCreate attaches it to the right toolbar container, so taps there run no
	 * action.
	 */
	OnClickListener placeholderClickListener=new OnClickListener()
    {
    	public void onClick(View v)
    	{
    	}
    };
    /**
     * The first call wraps the items in an AdapterHost and a new BookBarAdapter and attaches it to
     * the list. Later calls refill the same adapter and notify it. This relies on the list's inner
     * adapter being either null or a BookBarAdapter.
     */
    private void updateAdapter(List<MbookBarBaseStyleItem> items)
    {
    	BookBarAdapter adapter=(BookBarAdapter) listView.getInnerAdapter();
    	if(adapter!=null)
    	{
    		adapter.replaceItems(items);
    		adapter.notifyDataSetChanged();
    	}
    	else
    	{
    		AdapterHost host=new AdapterHost(this, items);
    		adapter=new BookBarAdapter(host);
    		listView.setAdapter(adapter);
    	}
    }
    /**
     * Must run after setContentView and before applyTheme, because applyTheme dereferences the
     * view fields set here. Only pull-down is enabled, so onRefresh is reached just for a full
     * reload. The title and the empty view both route to onClick, where a title tap scrolls to the
     * top and an empty-view retry reloads.
     */
    private void initViews()
    {
    	titleText=(AlignedTextView) findViewById(R.id.title_tv);
    	titleText.setStyleColorEnable(false);
    	titleText.setTextAlign(2);
    	titleText.setOnClickListener(this);
    	titleText.setText("精选发现");
    	titleText.setVisibility(View.VISIBLE);
        rightButton=(AutoNightTextView) findViewById(R.id.toolbar_right_btn);
        backButton=(ImageView) findViewById(R.id.toolbar_left_btn);
        listView=(PullToRefreshListView) findViewById(R.id.listView);
    	rightContainer=findViewById(R.id.toolbar_right_rl);
    	rightImage=(ImageView) findViewById(R.id.toolbar_right_imv);
    	searchEdit=(EditText) findViewById(R.id.search_et);
		// Converting a divider height of 0 dip gives no gap between rows.
		listView.setDividerHeight(DisplayUtils.dip2px(0.0F));
		listView.setPadding(0, 0, 0, 0);
		listView.setonRefreshListener(Activity_StarShareTopicDiscovery.this);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(false);
		listView.setOnItemClickListener(itemClickListener);
        titleLayout=findViewById(R.id.title_rl);
        backButton.setOnClickListener(this);
        emptyView=(NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
        emptyView.setRetryListener(this);
        listView.setEmptyView(emptyView);
    }
    /**
     * The request is asynchronous: this activity is passed as the callback, and the reply is
     * handled in OnNewDataArrived.
     */
    private void loadMainPage()
    {
    	BookShareAPI.getInstance().GetBookShareBarDiscoveryMainPage(this);
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public boolean OnNewDataArrived(int dest, int err, Object result, Object... obj) 
	{
		// The refresh header is finished first, so it is dismissed on every reply, including ones
		// the base class consumes.
		listView.finishRefresh();
		// When the base class handles the reply itself, nothing below runs.
		if(super.OnNewDataArrived(dest, err, result, obj)) return false;
		if(dest==48)//优质发现首页
        {
			if(err==0)
			{
				// The result is cast to a map, and both the "recommends" and "focusedFeeds" lists
				// must be present, since size() is called on each.
				Map<String, List<BookShareMeta.MbookBarBaseStyleItem>> map=(Map<String, List<BookShareMeta.MbookBarBaseStyleItem>>) result;
				List<BookShareMeta.MbookBarBaseStyleItem> recommends=map.get("recommends");
				List<BookShareMeta.MbookBarBaseStyleItem> focusedFeeds=map.get("focusedFeeds");
				List<BookShareMeta.MbookBarBaseStyleItem> items=new ArrayList<BookShareMeta.MbookBarBaseStyleItem>();
				// This style-0 header item, with no "more" link and background 0, goes in front of
				// the recommendations.
				MbookBarStyle_0Item mb0=new MbookBarStyle_0Item();
				mb0.iTitle="热门书吧";
				mb0.iMore=0;
				mb0.iBg=0;
				mb0.iSubTitle="";
				mb0.iStyle=0;
				// This style-8 item, with type 10 and target id 8, goes after the recommendations.
				MbookBarStyle_8Item mb8=new MbookBarStyle_8Item();
				mb8.iTitle="发现更多";
				mb8.iType=10;
				mb8.iTargetId=8;
				mb8.iSubTitle="";
				mb8.iStyle=8;
				// Example: recommends [A, B] and focusedFeeds [C] give [header, A, B, style-8
				// item, C]. With recommends empty, the result is just focusedFeeds, with no header
				// or style-8 item added.
				if(recommends.size()>0)
				{
					recommends.add(0, mb0);
					recommends.add(mb8);
				}
				else
				{
					// If focusedFeeds holds at least one item and the first is a style-0 header,
					// its background is cleared.
					if(focusedFeeds.size()>0 && focusedFeeds.get(0) instanceof MbookBarStyle_0Item)
						((MbookBarStyle_0Item)focusedFeeds.get(0)).iBg=0;
				}
				// recommends is the list taken from the map, so the two added items also change
				// that list in place.
				items.addAll(recommends);
				items.addAll(focusedFeeds);
				updateAdapter(items);
			}
			else if(err==Integer.MIN_VALUE)
			{
				// If the empty view is hidden, the list already shows rows, so only a toast
				// appears; otherwise the empty view is switched to loading state 0.
				if(emptyView.getVisibility()!=View.VISIBLE)
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
    			else
    				emptyView.setLoadingState(0, new String[0]);
			}
			else
			{
				// Any other nonzero error code is handled the same way, but the empty view gets
				// loading state 2 instead.
				if(emptyView.getVisibility()!=View.VISIBLE)
					Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
    			else
    				emptyView.setLoadingState(2, new String[0]);
			}
        }
		else if(dest==21)
		{
			// obj[0] must be an Object[] whose first element is a Boolean: true for a follow
			// request, false for an unfollow.
			boolean flag=(Boolean)((Object[])obj[0])[0];
			if(err==0)
			{
				if(flag)
					Toast.makeText(this, "关注成功", 2000).show();
				else
					Toast.makeText(this, "取消关注成功", 2000).show();
				
				// The static flag is shared with BookShareTopicFragment and is read again in
				// onActivityResult; the header refresh is shown while the page reloads.
				BookShareTopicFragment.sNeedReload=true;
				listView.startHeadRefresh();
				loadMainPage();
			}
			else
			{
				if(flag)
					Toast.makeText(this, "关注失败", 2000).show();
				else
					Toast.makeText(this, "取消关注失败", 2000).show();
			}
		}
		return false;
	}
	/**
	 * A row tap is forwarded to the row view's own performClick, so whatever click listener that
	 * view carries handles it.
	 */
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
        rightImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        rightImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_edit, new int[]{0}));
        ((AutoNightImageView)findViewById(R.id.search_imv)).setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new int[]{0}));
        // On every theme pass the right button is removed from layout (GONE), while the right
        // image keeps its space (INVISIBLE).
        rightButton.setVisibility(View.GONE);
        rightImage.setVisibility(View.INVISIBLE);
        DisplayUtils.onThemeApplied();
	}
	/**
	 * The flag is ignored: with pull-up disabled, any refresh reloads the whole page.
	 */
	@Override
	public void onRefresh(int flag) 
	{
		loadMainPage();
	}
    /**
     * A user who is not logged in is sent to login with request code 100, which onActivityResult
     * checks. Otherwise a currentFocus of 0 sends a follow request (true), and any other value
     * sends an unfollow (false).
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
		// Code 100 matches the login started in toggleFocus, and the page reloads only when the
		// login returns RESULT_OK. Any other request code reloads when sNeedReload is set, and the
		// flag is not cleared here.
		if(requestCode==100)
		{
			if (resultCode == Activity.RESULT_OK)
				loadMainPage();
		}
		else
		{
			if(BookShareTopicFragment.sNeedReload)
			{
				loadMainPage();
			}
		}
	}
    public void onClick(View view) {
        // The back button is matched by id, while the empty view and the title are matched by
        // reference.
        if (view.getId()==R.id.toolbar_left_btn) {
            finish();
        }
        else if(view==emptyView)
        {
        	loadMainPage();
        }
        else if(view==titleText)
        {
    		listView.smoothScrollToPosition(0);
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booksharetopic_discovery);
		initViews();
		applyTheme();
        // The title layout is hidden only after applyTheme has styled its children.
        titleLayout.setVisibility(View.GONE);
        rightContainer.setOnClickListener(placeholderClickListener);
        loadMainPage();
	}
	
}
