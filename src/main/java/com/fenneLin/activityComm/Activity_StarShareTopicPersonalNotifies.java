/*
 * Shows the signed-in user's messages as two swipeable tabs, replies to the user and system
 * messages, each a pull-to-refresh list filled by BookShareAPI requests whose results come back
 * through OnNewDataArrived. currentTab is the shared cursor: loading, editing, deleting and item
 * clicks all act on the list at that index, and the pager listener keeps it in step with the
 * indicator. Nothing loads until a login exists; after that, refresh and load-more requests feed
 * updateList, which builds a tab's adapter on its first data and afterwards replaces or appends
 * items. Edit mode marks items through their iCheckType field, and deletion sends the checked ids
 * and then reloads the tab.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.application.MyApplication;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MBookBarPersonalNotifies;
import com.fenneLin.bookshare.BookShareMeta.MbookSmallBarTopicDetail;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.effects.SessionManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.TextIndicator;
import com.fenneLin.views.IntereptableViewPage;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_StarShareTopicPersonalNotifies extends BookBarBaseActivity
implements View.OnClickListener, BatchToolBar.BatchToolListener, PullToRefreshListView.OnRefreshListener, TextIndicator.TextIndicatorListener {
	/**
	 * Read in initViews to pick the opening tab and reset to false once the replies tab is
	 * refreshed; being static, its value outlives any single instance of this screen.
	 */
	public static boolean replyTabPending = false;//回复我的
	/**
	 * Chooses the system tab at start only when the reply flag is false, adds the new-message icon
	 * to the system tab when the screen opens on replies, and is cleared when the system tab is
	 * refreshed.
	 */
	public static boolean systemTabPending = false;//系统消息
	
	ImageView leftButton;
	ImageView rightButton;
	AlignedTextView titleView;
	RelativeLayout titleContainer;
	private TextIndicator pageIndicator;
	private View bottomBar;
	private IntereptableViewPage viewPager;
	private NetRequestEmptyView emptyView;
	
	/**
	 * True while the batch toolbar is up; setEditMode flips it, and while it is true item clicks
	 * toggle checks instead of opening the message, and swiping between tabs is locked.
	 */
	private boolean editMode;
	private String[] tabTitles = new String[]{"回复我的", "系统消息"};
	/**
	 * Index into pageViews and tabTitles, 0 for replies and 1 for system messages; it is sent to
	 * the server as the tab selector and decides which adapter type updateList builds.
	 */
	int currentTab = 0;
	/**
	 * Holds the inflated root of each tab's list in tab order and is also the pager's page list.
	 */
	private List<View> pageViews = new ArrayList<>(2);
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booksharetopic_personal_notifies);
		initViews();
		applyTheme();
		
		// Request code 100 ties the login screen to the branch in onActivityResult that either
		// loads the messages or closes this screen.
		if(!InforSyn.getInstance().isLogin(this)){
			FileSynHelper.getInstance().login(Activity_StarShareTopicPersonalNotifies.this, "all", 100);
		}else {
			refresh();	
			MyApplication.getInstance().deleteMsgNotify();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login started in onCreate uses 100; any result other than RESULT_OK finishes
		// the activity instead of leaving an empty inbox.
		if(requestCode == 100){
			if(resultCode == RESULT_OK){
				refresh();	
				MyApplication.getInstance().deleteMsgNotify();
			}else {
				finish();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and stays here; only a press outside edit mode leaves the
		// screen, reporting RESULT_OK to the caller.
		if(editMode)exitEditMode();
		else {
			goToMain();
			setResult(RESULT_OK);
			finish();			
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.toolbar_left_btn){
			onBackPressed();
		}else if(view==emptyView){
			refresh();
		}else if(view==rightButton){
			enterEditMode();
		}
	}
	
	@Override
	public void applyTheme() {
		// Each drawable goes through ThemeManager so the active theme's variant is used; this runs
		// after initViews because it needs the title views found there.
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		//标题栏
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_deleteall, new int[0]));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		titleView.setText("我的消息");
		DisplayUtils.onThemeApplied();
	}

	private void initViews(){
		titleContainer=(RelativeLayout)findViewById(R.id.title_text_container);
		titleView=(AlignedTextView)titleContainer.findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(this);
		leftButton=(ImageView)titleContainer.findViewById(R.id.toolbar_left_btn);
		rightButton=(ImageView)titleContainer.findViewById(R.id.toolbar_right_btn);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		emptyView=(NetRequestEmptyView) this.findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		bottomBar=findViewById(R.id.bottom_fl);
		
		// Builds one independent list per tab title, all sharing this activity as item-click and
		// refresh listener, so the listener methods tell the tabs apart only through currentTab or
		// the tab index carried in a response.
		int size=tabTitles.length;
		for(int i=0;i<size;i++){
			View view=LayoutInflater.from(Activity_StarShareTopicPersonalNotifies.this).inflate(R.layout.pulllistview, null);
			PullToRefreshListView listview=(PullToRefreshListView)view.findViewById(R.id.listView);
			listview.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
			listview.setDivider(null);
			listview.setDividerHeight(DisplayUtils.dip2px(Activity_StarShareTopicPersonalNotifies.this,0));
			listview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			listview.setOnItemClickListener(itemClickListener);
			listview.setonRefreshListener(this);
			listview.setPullDownEnable(true);
			listview.setPullUpEnable(true);
			pageViews.add(view);
		}
		// The reply flag wins when both flags are set; with neither set, currentTab keeps 0.
		if(Activity_StarShareTopicPersonalNotifies.replyTabPending) {
			currentTab =0;
		}else if(Activity_StarShareTopicPersonalNotifies.systemTabPending) {
			currentTab =1;
		}
		( (PullToRefreshListView)pageViews.get(currentTab)).setEmptyView(emptyView);
		// The empty view was just given only to the opening tab's list; onPageSelected attaches it
		// to the other list the first time that tab is shown.
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager = (IntereptableViewPage) findViewById(R.id.vPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentTab);
		viewPager.setOnPageChangeListener(new PageChangeListener());
			
		pageIndicator = (TextIndicator) findViewById(R.id.pageIndicator);
		int pageIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.listitem_bigtext_height_px);
		pageIndicator.setIndicatorHeight(pageIndicatorHeight  - 4);
		pageIndicator.setTextColors(ThemeManager.getInstance().ThemeColor[4].iValue, ThemeManager.getInstance().ThemeColor[2].iValue);
		// The badge goes on the system tab only when the screen opens on replies; opening on the
		// system tab refreshes it, which clears the flag anyway.
		if(currentTab==0){
			if(systemTabPending){
				// mark the system tab as having new messages
				pageIndicator.setTabIcons(new int[]{0,R.drawable.bookbar_new_notifies});
			}
		}
		pageIndicator.setTabs(tabTitles, null, currentTab);
		pageIndicator.setIndicatorListener(this);
	}
	
	@Override
	public void onRefresh(int flag){
		// Flag 1 continues after the last loaded item, flag 0 reloads the tab from the beginning,
		// and any other flag is ignored.
		if(flag==1){
			loadNotifies(false);
		}else if(flag==0){
			refresh();
		}
	}
	
	@Override
	public void onIndicatorSelected(int newIndex, int oldIndex){
		// Picking the tab already shown does nothing; otherwise the pager animates there and its
		// listener updates currentTab.
		if(newIndex==oldIndex)return;
		    viewPager.setCurrentItem(newIndex, true);
	}
	
	/**
	 * isRefresh true asks for the first page with cursor 0L and first clears the pending flag of
	 * the tab being loaded; false asks for the page after the last item held, e.g. if the list
	 * ends with id 812, then 812 is sent as the cursor.
	 */
	private void loadNotifies(boolean isRefresh){
		if(isRefresh){
			if(currentTab==1){
				if(systemTabPending){
					systemTabPending = false;
					pageIndicator.setTabIcon(0,1);
				}
			}
			if(currentTab==0){
				if(replyTabPending) {
					replyTabPending = false;
				}
			}
			BookShareAPI.getInstance().GetPersonalNotifies(isRefresh, currentTab,0L,this);
		}else{
			AdapterWrapper wrapper=(AdapterWrapper) ( (PullToRefreshListView)pageViews.get(currentTab) ).getInnerAdapter();
			// With no adapter or an empty list there is no cursor, so no request is sent.
			if(wrapper!=null&&wrapper.getCount()>0){
				MBookBarPersonalNotifies notify=(MBookBarPersonalNotifies)wrapper.getItem(wrapper.getCount()-1);
				BookShareAPI.getInstance().GetPersonalNotifies(isRefresh, currentTab,notify.id,this);
			}
		}
	}
	
	@Override
	public boolean OnNewDataArrived(final int did, final int code, final Object data,final Object ...extData){
		if(did==18){// topic detail
			if(code==0){
				MbookSmallBarTopicDetail topicDetial=(MbookSmallBarTopicDetail)data;
				Bundle args = new Bundle();
				args.putLong("default_intent_key", topicDetial.iId);
				ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Active_Detail.class, args);
			}else {
				// On a failed topic lookup localArgs[0] is read as the notice id and handed to
				// confirmDelete as the id to remove.
				Object[]localArgs=(Object[])extData[0];
				long refId=Long.valueOf((Long)(localArgs[0]));//发信息的Id
				int next=Integer.valueOf((Integer)(localArgs[1]));
				confirmDelete("您要查看的帖子已被删除或者屏蔽", String.valueOf(refId));
			}
		}else if(did==56){// reply replies
			// The reply arguments sit at index 6 of the first extra array; entries 1 to 3 become
			// the three keys of the reply detail screen and entry 0 is the notice id offered for
			// deletion on failure, so this order has to match the data the reply request returns.
			Object[] localArgs =(Object[])((Object[])extData[0])[6];
			if(code==0){
				long replyId=Long.valueOf((Long)(localArgs[1]));
				long detailId=Long.valueOf((Long)(localArgs[2]));
				long bodyId=Long.valueOf((Long)(localArgs[3]));
				Bundle args=new Bundle();
				args.putLong("default_intent_key", replyId);
				args.putLong("default_intent_key2", detailId);
				args.putLong("default_intent_key3", bodyId);
				ActivityNavigator.getInstance().startActivity(Activity_StarShareTopicReplyDetail.class, args);
			}else {
				long ref=Long.valueOf((Long)(localArgs[0]));
				confirmDelete("您要查看的评论已被删除或者屏蔽", String.valueOf(ref));
			}
			
		}else if(did==32){// notifies removed
			// After a successful removal the tab named in the response, not currentTab, is
			// reloaded from its first page; a failed removal leaves the list as it is.
			int tab=(Integer)extData[0];
			if(code==0){
				BookShareAPI.getInstance().GetPersonalNotifies(true, tab,0L,this);
			}
		}else{
			// Every other did is treated as a list response whose extra array holds the tab index
			// at 0 and the refresh flag at 1.
			Object []otherData=(Object[])extData[0];
    		boolean isRefresh=(Boolean)otherData[1];//看看是否是刷新数据
    		int direcation=(Integer)otherData[0];	
			PullToRefreshListView listview=(PullToRefreshListView)pageViews.get(direcation);
			if(listview==null)return false;
			// Refresh state is finished before the base class check, so it ends even when super
			// consumes the result and this method returns early.
			listview.finishRefresh();//停止刷新
			if(super.OnNewDataArrived(did, code, data, extData))return false;
			if(code==0){//正确返回
				if(did==30){	//获取消息成功
					List<MBookBarPersonalNotifies> list=(List<MBookBarPersonalNotifies>) data;
					updateList(listview, list, direcation, isRefresh);
					// updateList has already run, so an empty refresh page clears the list; then,
					// with items still on screen the empty view is hidden and a toast says there
					// is no more data, otherwise the empty view switches to state 0.
					if(list.size() == 0){
						if(emptyView.getVisibility() != View.VISIBLE){
							Toast.makeText(Activity_StarShareTopicPersonalNotifies.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
						}else{
							emptyView.setLoadingState(0,new String[0]);
						}
					}
				}
			}else if(code==Integer.MIN_VALUE){
				if(emptyView.getVisibility() != View.VISIBLE){
					Toast.makeText(Activity_StarShareTopicPersonalNotifies.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}else{
					emptyView.setLoadingState(0,new String[0]);
				}
			}else{//无返回
				if(emptyView.getVisibility() != View.VISIBLE){
					Toast.makeText(Activity_StarShareTopicPersonalNotifies.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				}else{
					emptyView.setLoadingState(2,new String[0]);
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * isHead true replaces the adapter's items and false appends them. A tab's first data builds
	 * its adapter around the received list itself, so later calls change that same list. The
	 * currentTab parameter comes from the response and shadows the field, so a reply for a tab no
	 * longer shown still lands in its own list.
	 */
	private void updateList(PullToRefreshListView listview,List<MBookBarPersonalNotifies> list,int currentTab,boolean isHead){
		AdapterWrapper wrapper=(AdapterWrapper) listview.getInnerAdapter();
		if(wrapper!=null){
			if(isHead){
				List<MBookBarPersonalNotifies> items=(List<MBookBarPersonalNotifies>) wrapper.itemAdapter.data;
				items.clear();
				items.addAll(list);
				wrapper.notifyDataSetChanged();
			}else{
				List<MBookBarPersonalNotifies> items=(List<MBookBarPersonalNotifies>) wrapper.itemAdapter.data;
				items.addAll(list);
				wrapper.notifyDataSetChanged();
			}
			wrapper.notifyDataSetChanged();
		}else{
			if(currentTab==0){
				PersonalNotifyAdapter adapter=new PersonalNotifyAdapter(this, list);
				wrapper=new AdapterWrapper(adapter, R.layout.activity_bookshare_personal_notify);
				listview.setAdapter(wrapper);
			}else if(currentTab==1){
				SystemNotifyAdapter adapter=new SystemNotifyAdapter(this, list);
				wrapper=new AdapterWrapper(adapter, R.layout.activity_bookshare_system_notify);
				listview.setAdapter(wrapper);
			}
		}
	} 
	
	private void refresh(){
    	loadNotifies(true);
    } 
	
	/**
	 * Releases the session, then opens the main screen on its tab 2 only when no instance of it
	 * exists.
	 */
	private void goToMain(){
		SessionManager.getInstance().release();
		if(MainSlidingActivity.getInstance()==null){
			Intent intent=new Intent(this, MainSlidingActivity.class);
			intent.putExtra("currenttab", 2);
			startActivity(intent);
		}
	}
	
	/**
	 * Edit mode starts only when the current list has at least one item and edit mode is off; the
	 * return value tells whether it started, and onClick ignores it.
	 */
	private boolean enterEditMode(){
		boolean editEnable = false;
		PullToRefreshListView listview=(PullToRefreshListView)pageViews.get(currentTab);
		if(listview.getInnerAdapter()!=null&&listview.getInnerAdapter().getCount()>0){
			if(!editMode){
				bottomBar.setVisibility(View.VISIBLE);
				setEditMode(true);
				showEditMenu();
				editEnable = true;
			}
		}
		return editEnable;
	}
	
	/**
	 * setEditMode flips the flag, so passing true here turns edit mode off, resets every item's
	 * check to 0 and redraws; the return value is whether edit mode was on.
	 */
	private boolean exitEditMode(){
		boolean eanbaledit = editMode;
		if(editMode){
			bottomBar.setVisibility(View.GONE);
			setEditMode(true);
			BatchToolBar.dismissIfShowing();
		}
		return eanbaledit;
	}
	
	private void showEditMenu(){
		BatchToolBar.show(Activity_StarShareTopicPersonalNotifies.this);
		// The toolbar's total is the current list's item count at the moment edit mode starts.
		BatchToolBar.setTotal((( PullToRefreshListView)pageViews.get(currentTab)).getInnerAdapter().getCount());
		ArrayList<Map<String,Object>> bts_ls = new ArrayList<Map<String,Object>>(); 
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "删除");
		map.put("image", R.drawable.seltool_del); 
		// The delete button's colour depends on night mode.
		map.put("color", Config.ReaderSec.iNightmode?-4144960:-1); 
		bts_ls.add(map);
		BatchToolBar.showItems(bts_ls, this);
	}

	@Override
	public void onSelectionChanged(int event, final int num) {
		switch (event) {
		case 0:
			if(BatchToolBar.getSelectedCount()>0){
				DialogBuilder.create(Activity_StarShareTopicPersonalNotifies.this, true).setMessage("确定删除所标记的全部消息？")
					.setButtons("删除", null, new String[0]).setButtonColors(-1, -2302756)
					.setClickListener(new DialogBuilder.DialogClickListener() {
						
						@Override
						public void onClick(int which) {
							// getCheckedIds runs as the argument, before deleteNotifies calls
							// exitEditMode, which resets iCheckType to 0; reading the ids after
							// that would find none.
							deleteNotifies(getCheckedIds());
						}
					});  
			}else{
				Toast.makeText(this, "请先选择要删除的文件", Toast.LENGTH_SHORT).show();
			}
			break;
		case Integer.MIN_VALUE:
			toggleItemCheck(-2);
			break;
		case Integer.MAX_VALUE:
			toggleItemCheck(-1);
			break;
		case -1:
			exitEditMode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Joins the ids of items whose iCheckType is the selected drawable with commas and drops the
	 * trailing comma, e.g. checked ids 5 and 9 give "5,9," then "5,9"; no adapter or nothing
	 * checked gives an empty string.
	 */
	private String getCheckedIds(){
		String ids="";
		 PullToRefreshListView listview=(PullToRefreshListView)pageViews.get(currentTab).findViewById(R.id.listView);
		 AdapterWrapper wrapper=(AdapterWrapper)listview.getInnerAdapter();
		 if(wrapper==null)return ids;
		 List<MBookBarPersonalNotifies> datas=(List<MBookBarPersonalNotifies>) wrapper.itemAdapter.data;
		 for(MBookBarPersonalNotifies notify:datas){
			 if(notify.iCheckType==R.drawable.selected_pin)ids+=notify.id+",";
		 }
		 if(!StringUtils.isEmpty(ids)){
			 ids=ids.substring(0,ids.length()-1);
		 }
		return ids;
	}
	
    private void deleteNotifies(String ids){
    	// Edit mode closes even when nothing was selected.
    	exitEditMode();
    	if(StringUtils.isEmpty(ids)){
    		Toast.makeText(Activity_StarShareTopicPersonalNotifies.this, "请选择要删除的消息", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// The removal names currentTab; its result arrives in OnNewDataArrived as did 32, which
    	// reloads that tab on success.
    	BookShareAPI.getInstance().GetPersonalNotifiesRemove(currentTab, ids, this);
    	((PullToRefreshListView)pageViews.get(currentTab)).startHeadRefresh();
    }
	
	/**
	 * pos -1 checks every item and reports the full count, -2 unchecks all and reports 0, and any
	 * other value is a list position whose check is flipped, after which the toolbar gets
	 * Integer.MAX_VALUE for a newly checked item and Integer.MIN_VALUE for a newly unchecked one
	 * instead of a total. An item whose iCheckType is neither drawable, such as 0 outside edit
	 * mode, is left as it is.
	 */
	private void toggleItemCheck(int pos){
		 PullToRefreshListView listview=(PullToRefreshListView)pageViews.get(currentTab).findViewById(R.id.listView);
		 AdapterWrapper wrapper=(AdapterWrapper)listview.getInnerAdapter();
		 if(wrapper!=null){
			int count=0;
			 List<MBookBarPersonalNotifies> datas=(List<MBookBarPersonalNotifies>) wrapper.itemAdapter.data;
			 if(-1==pos){
				 // Checking all sets editMode directly rather than through setEditMode, so the
				 // pager and indicator locks are not changed here.
				 editMode = true;
				 for(MBookBarPersonalNotifies notify:datas){
					 count++;
					 notify.iCheckType = R.drawable.selected_pin;
				 }
				 BatchToolBar.updateSelectCount(count);
			 }else if(-2==pos){
				 for(MBookBarPersonalNotifies notify:datas){
					 notify.iCheckType = R.drawable.unselected;
				 }
				 BatchToolBar.updateSelectCount(0);
			 }else {
				 MBookBarPersonalNotifies notify = datas.get(pos);
				 int checkType = notify.iCheckType;
					if(checkType == R.drawable.unselected){
						notify.iCheckType = R.drawable.selected_pin;
						BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
					}else if(checkType == R.drawable.selected_pin){
						notify.iCheckType = R.drawable.unselected;
						BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
					}
			 }
			 if(wrapper!=null)wrapper.notifyDataSetChanged();
		 }
	}
	
	/**
	 * Every call flips editMode whatever the argument; toggleChck only decides whether the list is
	 * redrawn. Turning it on locks swiping and marks all items unselected so their check drawable
	 * shows; turning it off unlocks and sets iCheckType to 0, which getCheckedIds never counts.
	 */
	private void setEditMode(boolean toggleChck){
		editMode = !editMode;
		if(editMode){
			viewPager.setScrollAble(false);
			pageIndicator.setSwitchAble(false);
		}else{
			viewPager.setScrollAble(true);
			pageIndicator.setSwitchAble(true);
		}
		 PullToRefreshListView listview=(PullToRefreshListView)pageViews.get(currentTab).findViewById(R.id.listView);
		 AdapterWrapper wrapper=(AdapterWrapper)listview.getInnerAdapter();
		 if(wrapper!=null){
			 List datas=wrapper.itemAdapter.data;
			 if(editMode){
				 for(Object item:datas){
					 ((MBookBarPersonalNotifies)item).iCheckType = R.drawable.unselected;
				 }
			 }else{
				 for(Object item:datas){
					 ((MBookBarPersonalNotifies)item).iCheckType = 0;
				 }
			 }
			 if(toggleChck&&wrapper!=null)wrapper.notifyDataSetChanged();
		 }
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Both swipes and indicator taps arrive here, so this is where currentTab and the
			// indicator are brought in step with the pager.
			currentTab = pos;
			pageIndicator.setCurrentIndex(currentTab);
			PullToRefreshListView listview=(PullToRefreshListView)pageViews.get(currentTab).findViewById(R.id.listView);
			AdapterWrapper wrapper=(AdapterWrapper) listview.getInnerAdapter();
			// A tab with no adapter has not yet received list data, so it gets the empty view in
			// state 1 and a full refresh; a tab already loaded is only redrawn.
			if(wrapper==null){
				emptyView.setLoadingState(1,new String[0]);
				listview.setEmptyView(emptyView);
				refresh();
			}else{
				wrapper.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Row adapter for the replies tab: createHolder makes a fresh instance of this class for each
	 * row view to act as its holder, and bindData fills that holder's views from one notice.
	 */
	class PersonalNotifyAdapter extends BaseItemAdapter{
		CircleImageView portraitView;
		AutoNightTextView nameView;
		AutoNightTextView timeView;
		AlignedTextView titleView;
		AlignedTextView contentView;
		ImageView checkView;
		 
		public PersonalNotifyAdapter(){
			super(null,null);
		}
		public PersonalNotifyAdapter(Context context, List<?>items) {
			super(context, items);
		}
		@Override
		public BaseItemAdapter createHolder(View convertView, int startPos) {
			PersonalNotifyAdapter viewHolder=new PersonalNotifyAdapter();
			viewHolder.nameView=(AutoNightTextView) convertView.findViewById(R.id.name);
			viewHolder.timeView=(AutoNightTextView) convertView.findViewById(R.id.time);
			viewHolder.titleView=(AlignedTextView) convertView.findViewById(R.id.title);
			viewHolder.contentView=(AlignedTextView) convertView.findViewById(R.id.content);
			viewHolder.portraitView=(CircleImageView) convertView.findViewById(R.id.portrait);
			viewHolder.checkView=(ImageView) convertView.findViewById(R.id.check_type);
			viewHolder.nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			viewHolder.timeView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			viewHolder.titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			viewHolder.contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			// Padding is built from one dip in pixels, e.g. 3 px per dip gives 36 px left and
			// right and 6 px top and bottom.
			int padding=DisplayUtils.dip2px(1.0F);
			viewHolder.contentView.setPrgIndSpaceSkip(true);
			viewHolder.contentView.setSupportEmoji(true);
			viewHolder.contentView.setPrgExtSpacing(0);
			viewHolder.titleView.setPrgIndSpaceSkip(true);
			viewHolder.titleView.setSupportEmoji(true);
			viewHolder.titleView.setPrgExtSpacing(0);
			viewHolder.contentView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.notifies_up_bg, new int[]{0}));
			convertView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
			convertView.setPadding(padding*2*6, padding*2, padding*2*6, padding*2);
			return viewHolder;
		}
		@Override
		public void bindData(int startPos, Object item) {
			final MBookBarPersonalNotifies notify=(MBookBarPersonalNotifies)item;
			nameView.setText(notify.iNickName);
			// iCheckType is a drawable id, or 0 outside edit mode, so the mark shown follows the
			// selection state directly.
			checkView.setImageDrawable(ThemeManager.getDrawable(notify.iCheckType, new int[0]));
			// Date reads iCreateTime as epoch milliseconds, and SimpleDateFormat formats it in the
			// device's default time zone.
			String date=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(notify.iCreateTime));
			timeView.setText(date);
			titleView.setText(notify.iTitle);
			contentView.setText(notify.iContent);
			// Characters 0 to 5 of the title get the highlight colour.
			titleView.setHighlightSpan(0, 5, ThemeManager.getInstance().ThemeColor[2].iValue, 0);
			// The placeholder is set first so a reused row for a notice without a portrait does
			// not keep the previous row's image.
			portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.portrait_small_bg, new int[]{0}));
			if(notify.iPortrait!=null&&notify.iPortrait.length()>0){
				portraitView.setVisibility(View.VISIBLE);
				// The URL and first-run flag go on the view as tags before ImageLoader2 is given
				// the view.
				portraitView.setTag(R.id.tag_first, notify.iPortrait);
				portraitView.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
				ImageLoader2.getInstance().loadImage(portraitView, false);
			}
		}
	}
	
	
	/**
	 * Row adapter for the system tab with the same holder pattern; it shows the forum name instead
	 * of a nickname and has no portrait.
	 */
	class SystemNotifyAdapter extends BaseItemAdapter{
		AutoNightTextView nameView;
		AutoNightTextView timeView;
		AlignedTextView titleView;
		AlignedTextView contentView;
		ImageView checkView;
		 
		public SystemNotifyAdapter(){
			super(null,null);
		}
		public SystemNotifyAdapter(Context context, List<?>items) {
			super(context, items);
		}

		@Override
		public BaseItemAdapter createHolder(View convertView, int startPos) {
			SystemNotifyAdapter viewHolder=new SystemNotifyAdapter();
			viewHolder.nameView=(AutoNightTextView) convertView.findViewById(R.id.name);
			viewHolder.timeView=(AutoNightTextView) convertView.findViewById(R.id.time);
			viewHolder.titleView=(AlignedTextView) convertView.findViewById(R.id.title);
			viewHolder.contentView=(AlignedTextView) convertView.findViewById(R.id.content);
			viewHolder.checkView=(ImageView) convertView.findViewById(R.id.check_type);
			viewHolder.nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			viewHolder.timeView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			viewHolder.titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			viewHolder.contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			viewHolder.contentView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_middle, new int[]{0}));
				int padding=DisplayUtils.dip2px(1.0F);
			viewHolder.contentView.setPrgIndSpaceSkip(true);
			viewHolder.contentView.setSupportEmoji(true);
			viewHolder.contentView.setPrgExtSpacing(0);
			viewHolder.titleView.setPrgExtSpacing(0);
			convertView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
			// Same padding scheme with four vertical units at the bottom, e.g. 24 px at 3 px per
			// dip.
			convertView.setPadding(padding*2*6, padding*2, padding*2*6, padding*2*4);
			return viewHolder;
		}

		@Override
		public void bindData(int startPos, Object item) {
			final MBookBarPersonalNotifies notify=(MBookBarPersonalNotifies)item;
			checkView.setImageDrawable(ThemeManager.getDrawable(notify.iCheckType, new int[0]));
			nameView.setText(notify.iForumName);
			String date=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(notify.iCreateTime));
			timeView.setText(date);
			// A notice without a title hides the title row and gives the content the middle
			// background; both branches set every property because holders are reused across rows.
			if(StringUtils.isEmpty(notify.iTitle)){
				contentView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_shuba_comment_middle, new int[]{0}));
				titleView.setVisibility(View.GONE);
				titleView.setText("");
			}else {
				contentView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.notifies_up_bg, new int[]{0}));
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(notify.iTitle);
				titleView.setHighlightSpan(0, 5, ThemeManager.getInstance().ThemeColor[2].iValue, 0);
			}
			contentView.setText(notify.iContent);
		}
	}
	
	/**
	 * Outside edit mode a click opens what the notice refers to: iType 0 asks for the topic
	 * detail, answered as did 18, 1 and 2 ask for the reply thread, answered as did 56, and
	 * anything else opens its push item if it has one. Navigation happens only when those
	 * responses arrive.
	 */
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(editMode){
				// In edit mode the row position is used directly as the index into the adapter's
				// data.
				toggleItemCheck(position);
				return;
			}
			AdapterWrapper wrapper=(AdapterWrapper) ( (PullToRefreshListView)pageViews.get(currentTab).findViewById(R.id.listView) ).getInnerAdapter();
			if(wrapper!=null){
				List<MBookBarPersonalNotifies> items=(List<MBookBarPersonalNotifies>)wrapper.itemAdapter.data;
				MBookBarPersonalNotifies notify=items.get(position);
				if(0==notify.iType){//帖子
					long topicId=notify.iTopicId;
					long refId=notify.id;
					BookShareAPI.getInstance().GetBookShareBarTopicDetail(topicId,refId,position,Activity_StarShareTopicPersonalNotifies.this);
				}else if(1==notify.iType||notify.iType==2){//评论
					long replyId=notify.iCommentId;
					long refId=notify.iReplyId;
					// The did 56 handler reads four ids in a fixed order from the response; the
					// trailing ids here are the notice, topic, reply and comment ids, in that
					// order.
					BookShareAPI.getInstance().GetReplyReplies(replyId, refId, 20, 0,0, 1,0,0, Activity_StarShareTopicPersonalNotifies.this,notify.id,notify.iTopicId,notify.iReplyId,notify.iCommentId);
				}else{//系统消息
					if(notify.iPushItem!=null)BookStoreStyleBaseFragment.openStyle(Activity_StarShareTopicPersonalNotifies.this, notify.iPushItem,Integer.MAX_VALUE);
				}
			}
		}
	};  
	
	
	/**
	 * Offers to delete one notice after the item it pointed to could not be loaded; button 0
	 * passes the given id to deleteNotifies, and any other button only closes the dialog.
	 */
	private void confirmDelete(String tips,final String topicId){
		DialogBuilder.create(Activity_StarShareTopicPersonalNotifies.this, true).setMessage(tips)
		.setButtons("删除本条消息","暂不删除", new String[0]).setButtonColors(-1, -2302756)
		.setClickListener(new DialogBuilder.DialogClickListener() {
			
			@Override
			public void onClick(int which) {
				if(which==0){
					deleteNotifies(topicId);
				}
			}
		});
	}
	
}
