/*
 * Shows the topics of one forum in a pull-to-refresh list, taking the forum id from the intent's
 * default_intent_key (1 if absent) and requesting topicType 3. Pull-down reloads from the start,
 * and pull-up pages on from the subject id of the last topic shown. A floating BookBarPanel hides
 * while the list scrolls and returns when it stops; its button opens the publish screen after a
 * login check. Results come back through OnNewDataArrived, which lets the base class handle them
 * first.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.config.Config;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.BookBarPanel;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

public class Activity_StarShareTopicChat extends BookBarBaseActivity implements OnClickListener, PullToRefreshListView.OnRefreshListener {
	PullToRefreshListView listView;
	ImageView backButton;
	ImageView rightButton;
	AlignedTextView titleView;
	RelativeLayout titleContainer;
	BookBarPanel chatPanel;
	/**
	 * Topic type sent with every request; sortMode stays 0 because nothing here assigns it.
	 */
	int topicType=3;
	int forumId;
	int sortMode;
	/**
	 * Cursor for load-more: the subject id of the last listed topic.
	 */
	long lastSubjectId;
	/**
	 * Title from the intent extra default_intent_key2; applyTheme falls back to a default when it
	 * is null.
	 */
	String title="";
	private NetRequestEmptyView emptyView;
	OnItemClickListener noopItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			view.performClick();
		}
    };
	/**
	 * Touch scrolling and flings both hide the panel; only the idle state brings it back.
	 */
	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				hidePanel();
			}else if(scrollState==OnScrollListener.SCROLL_STATE_FLING){
				hidePanel();
			}else if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
				showPanel();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * These fields are overwritten before use on each logged-in click, so the initial color 20 and
	 * label never reach the bundle.
	 */
	View.OnClickListener panelClickListener = new View.OnClickListener() {
		int typeCode = 3;
		int typeColor = ThemeManager.getInstance().ThemeColor[20].iValue;
		String typeLabel = "闲聊";
		int originalType=1;
		@Override
		public void onClick(View v) {
			if(R.id.btn_show_atnimv==v.getId()){
				// Without a login, only the login flow starts; with a login, the publish screen
				// gets the forum id, type 3 and the display strings in its bundle.
				if (!InforSyn.getInstance().isLogin(Activity_StarShareTopicChat.this)) {
					FileSynHelper.getInstance().login(Activity_StarShareTopicChat.this, "all");
				}else{
					typeCode = 3;
					typeColor = ThemeManager.getInstance().ThemeColor[16].iValue;
					typeLabel = "话题";
					Bundle bundle = new Bundle();
					bundle.putInt("from_src", 0);
					bundle.putInt("forumId", forumId);
					bundle.putString("creater_str", "闲聊吧");
					bundle.putString("type_str", typeLabel);
					bundle.putInt("str_color", typeColor);
					bundle.putInt("type", typeCode);
					bundle.putInt("original_type", originalType);
					ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, bundle);
				}
			}
			// The panel is hidden after every click, whether or not a screen opened.
			chatPanel.hide();
		}
	};

	private void showTopics(List<MbookBarBaseStyleItem> forumTopics, boolean isRefresh) {
		// An empty load-more page shows a toast and leaves the list alone; an empty refresh still
		// goes through, so the list is cleared.
		if(forumTopics.size()>0||isRefresh)
		{
			BookBarAdapter listAdapter = (BookBarAdapter) listView.getInnerAdapter();
			if (listAdapter != null)
			{
				if(isRefresh)
				{
					listAdapter.replaceItems(forumTopics);
					listAdapter.notifyDataSetChanged();
				}
				else
				{
					listAdapter.appendItems(forumTopics, true);
					listAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				AdapterHost host = new AdapterHost(this, forumTopics);
				BookBarAdapter adapter = new BookBarAdapter(host);
				listView.setAdapter(adapter);
			}
		}else{
			Toast.makeText(Activity_StarShareTopicChat.this,"~没有更多数据~",Toast.LENGTH_SHORT).show();
		}

	}

	private void initViews() {
		titleContainer=(RelativeLayout)findViewById(R.id.title_text_container);
		titleView = (AlignedTextView)titleContainer.findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(this);
		backButton = (ImageView) titleContainer.findViewById(R.id.toolbar_left_btn);
		rightButton = (ImageView)titleContainer.findViewById(R.id.toolbar_right_btn);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setDividerHeight(DisplayUtils.dip2px(0));
		listView.setPadding(0, 0, 0, 0);
		listView.setonRefreshListener(this);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(true);
		listView.setOnItemClickListener(noopItemClickListener);
		backButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		emptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView.setEmptyView(emptyView);
		forumId = getIntent().getIntExtra("default_intent_key", 1);
		title=getIntent().getStringExtra("default_intent_key2");
		// The first load starts here, before the scroll listener and panel are set up.
		refreshTopics();
		listView.setOnScrollListener(scrollListener);

		chatPanel = new BookBarPanel(this, true);
		// mode and the two image views are set before setup() is called.
		chatPanel.mode=1;
		chatPanel.btnShowImage = (ImageView) findViewById(R.id.btn_show_atnimv);
		chatPanel.bgImage = (ImageView) findViewById(R.id.bg_imv);
		findViewById(R.id.panel).setVisibility(View.VISIBLE);
		chatPanel.setOnButtonClickListener(panelClickListener);
		chatPanel.setup();
	}
	private void showPanel(){
		chatPanel.show();
	}
	private void hidePanel(){
		chatPanel.hide();
	}

	private void refreshTopics() {
		requestTopics(forumId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean OnNewDataArrived(int type, int code, Object obj,Object... extra) {
		boolean handled = false;
		listView.finishRefresh();
		// The base class gets each callback first; only when it returns false does this method
		// handle the callback and return true.
		if(!super.OnNewDataArrived(type, code, obj, extra))
		{
			if (code == 0)
			{
				// Only type 17 carries topics, with extra[0] as the refresh flag; a success of any
				// other type is consumed with no effect.
				if(type==17)
				{
					boolean isRefresh = ((Boolean)extra[0]).booleanValue();
					List<MbookBarBaseStyleItem> forumTopics = (List<MbookBarBaseStyleItem>) obj;
					showTopics(forumTopics,isRefresh);
				}
			} else
			{
				// Errors are handled for any type: Integer.MIN_VALUE means no more data and
				// anything else is a failure. Each is shown as a toast when the empty view is
				// hidden, or as empty view state 0 or 2 when it is shown.
				if (code == Integer.MIN_VALUE)
				{
					if(emptyView.getVisibility()!=View.VISIBLE)
						Toast.makeText(this, "~没有更多数据~",Toast.LENGTH_SHORT).show();
					else
						emptyView.setLoadingState(0, new String[0]);
				} else
				{
					if(emptyView.getVisibility()!=View.VISIBLE)
						Toast.makeText(this,"获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					else
						emptyView.setLoadingState(2, new String[0]);
				}
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,new int[]{0}));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
		if(title==null)
			title="阅读杂谈";
		titleView.setText(title);
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_deleteall, new int[]{}));
		// These later calls override the earlier title color and both button images: light gray
		// 0xffc0c0c0 in night mode, white otherwise, and the right button ends up with the tinted
		// toolbar_edit icon.
		int color=Config.ReaderSec.iNightmode?0xffc0c0c0:0xffffffff;
		titleView.setTextColor(color);
		backButton.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.toolbar_back, color));
		rightButton.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.toolbar_edit, color));
		DisplayUtils.onThemeApplied();
	}
	@Override
	public void onRefresh(int state) {
		if(state==1)
		{
			// Load-more uses the last row's iSubjectId as the cursor, so it assumes the adapter
			// exists and holds at least one topic; it passes false where requestTopics passes
			// true, and starts from this cursor instead of 0.
			BookBarAdapter adapter=(BookBarAdapter)listView.getInnerAdapter();
			MbookBarBaseStyleItem topic =( MbookBarBaseStyleItem) adapter.getItem(listView.getInnerAdapter().getCount()-1);
			lastSubjectId = topic.iSubjectId;
			BookShareAPI.getInstance().GetBookShareSmallBarTopics(false, forumId, lastSubjectId, sortMode, topicType, this);
		}
		else if(state==0)
			refreshTopics();
	}

	protected void requestTopics(int forumId)
	{
		BookShareAPI.getInstance().GetBookShareSmallBarTopics(true, forumId, 0L, sortMode, topicType, this);
	}

	@Override
	public void onClick(View v) {
		// The empty view is registered as the retry listener, so tapping it reloads; tapping the
		// title scrolls back to the top.
		if (v == emptyView)
		{
			refreshTopics();
		}
		else if(v==backButton)
		{
			finish();
		}else if(v==titleView){
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews, which also starts the first load, and
		// initViews before applyTheme, which uses the views it found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booksharetopic_chat);
		initViews();
		applyTheme();
	}
}
