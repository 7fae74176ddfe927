/*
 * Lists reading-community forums. On each refresh, the first four forums returned fill a
 * two-column grid at the top of a pull-to-refresh list, section views built from a second title
 * list follow, and the remaining forums fill the list rows. Requests go through BookShareAPI with
 * this activity as the callback, and OnNewDataArrived dispatches on type: 40 for forum pages, 21
 * for follow or unfollow results. Follow buttons in grid cells call toggleFocus, which needs a
 * login first, and a successful toggle triggers a delayed full reload. headerContainer, gridView
 * and the list adapter are kept and reused across refreshes.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_4Item;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.BookBarSpecialForumHeader;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.NoScrollGridView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_StarShareTopicAllBar extends BookBarBaseActivity  implements OnClickListener, PullToRefreshListView.OnRefreshListener {
	ImageView backButton;
	ImageView rightButton;
	AlignedTextView titleView;
	PullToRefreshListView listView;
	LinearLayout headerContainer;
	NoScrollGridView gridView;
	private NetRequestEmptyView emptyView;
	/**
	 * Forwards a row tap to performClick on that row's view, so whatever click listener the row
	 * view carries handles it.
	 */
	OnItemClickListener noopItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			view.performClick();
		}
    };
    OnItemClickListener forumClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the item straight from the wrapped adapter's data; the grid has no header, so
			// position indexes that list directly.
			List<?>data=((AdapterWrapper)gridView.getAdapter()).itemAdapter.data;
			data.get(position);
			MbookBarStyle_4Item forumInfo = (MbookBarStyle_4Item) data.get(position);
			Bundle bundle = new Bundle();
			// The target screen receives the forum id under default_intent_key.
			bundle.putInt("default_intent_key", forumInfo.iForumId);
			ActivityNavigator.getInstance().startActivity(Activity_StarShareTopic_SmallBar.class, bundle);
		}
    };
    /**
     * Swaps data in place when the grid already exists, otherwise builds it, and then appends the
     * grid to headerContainer. The caller must have emptied headerContainer first, as
     * OnNewDataArrived does, because a view that already has a parent cannot be added again.
     */
    private void showForumGrid(List<MbookBarBaseStyleItem> forumTopics)
	{
		if(gridView==null)
		{
			initForumGrid(forumTopics);
		}else {
			AdapterWrapper adapter = (AdapterWrapper) gridView.getAdapter();
			List data = adapter.itemAdapter.data;
			data.clear();
			data.addAll(forumTopics);
			adapter.notifyDataSetChanged();
		}
		headerContainer.addView(gridView);
	}
	/**
	 * The adapter is created on the first result whatever isRefresh says; after that a refresh
	 * replaces all rows and a load-more appends them.
	 */
	private void updateForumList(List<MbookBarBaseStyleItem>forumList,boolean isRefresh)
	{
		BookBarAdapter listAdapter = (BookBarAdapter) listView.getInnerAdapter();
		if (listAdapter != null)
		{
			if(isRefresh)
				listAdapter.replaceItems(forumList);
			else
				listAdapter.appendItems(forumList,true);
			listAdapter.notifyDataSetChanged();
		}
		else
		{
			AdapterHost host = new AdapterHost(this, forumList);
			BookBarAdapter adapter = new BookBarAdapter(host);
			listView.setAdapter(adapter);
		}
	}
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("读书部落");
		titleView.setVisibility(View.VISIBLE);
		
		emptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setDividerHeight(DisplayUtils.dip2px(0));
		listView.setPadding(0, 0, 0, 0);
		listView.setonRefreshListener(this);
		listView.setOnItemClickListener(noopItemClickListener);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(true);
		listView.setEmptyView(emptyView);
		// One vertical LinearLayout is added once as the list header; the grid, spacers and
		// section views are later added to and removed from it, so the header itself is never
		// re-added.
		headerContainer = new LinearLayout(this);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerContainer.setLayoutParams(lp);
		listView.addHeaderView(headerContainer);
	}
	private void initForumGrid(List<MbookBarBaseStyleItem>forumTopics)
	{
		// kDP is one dp in pixels, so the spacing and padding below scale with density; for
		// example, 18 dp of vertical spacing is 36 px at a density factor of 2.
		final int kDP = DisplayUtils.dip2px(1.f);
		gridView = new NoScrollGridView(this);
		gridView.setNumColumns(2);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalSpacing(kDP*18);
		gridView.setHorizontalSpacing(kDP*16);
		gridView.setSelector(ThemeManager.getDrawable(R.drawable.transparentbg,new int[]{0}));
		gridView.setPadding(kDP*12, kDP*18, kDP*12, kDP*12);
		// AdapterWrapper pairs the adapter with the cell layout; forumClickListener and
		// showForumGrid get the data back through itemAdapter.
		ForumFocusAdapter forumAdapter = new ForumFocusAdapter(this,forumTopics);
		AdapterWrapper adapter = new AdapterWrapper(forumAdapter, R.layout.activity_shuba_all_forum_item);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(forumClickListener);
	}
	/**
	 * invalidate true asks for the first page from offset 0; false asks for the next page, using
	 * the number of forums already shown as the offset.
	 */
	private void requestForumList(boolean invalidate)
	{
		if(invalidate)
		{
			BookShareAPI.getInstance().GetPersonalForumList(2, 0, this,true);
		}else {
			if(listView.getInnerAdapter()!=null && gridView!=null && gridView.getAdapter()!=null)
			{
				// Example: 4 grid forums plus 16 list rows give offset 20, which matches the 20
				// forums received so far, since the grid's forums were removed from the list data.
				BookShareAPI.getInstance().GetPersonalForumList(2, listView.getInnerAdapter().getCount()+gridView.getAdapter().getCount(), this,false);
			}else {
				// Without both adapters nothing has loaded yet, so the pull spinner is just
				// stopped.
				listView.finishRefresh();
			}
		}
	}

	private void addSectionHeaders(List<MbookBarBaseStyleItem> forumTitles) {
		// A non-empty container means the grid was added, so a spacer with a 10 dp bottom margin
		// separates it from the sections.
		if (headerContainer.getChildCount() > 0)
		{
			View view = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = DisplayUtils.dip2px(10);
			view.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[] { 1 }));
			headerContainer.addView(view, lp);
		}
		final int groupSize = 2;
		// Titles go two per section view, and integer division drops an odd last title; for
		// example, 5 titles give 2 sections showing titles 0 to 3, with i passed to bind as the
		// section index.
		int count=forumTitles.size()/groupSize;
		for (int i = 0; i < count; i++) {
			BookBarSpecialForumHeader sectionView = (BookBarSpecialForumHeader) getLayoutInflater().inflate(R.layout.bookbar_specialforum_header, null);
			sectionView.bind(forumTitles.subList(i*groupSize, i*groupSize+groupSize),i);
			headerContainer.addView(sectionView);
		}
		// The closing spacer is added only when at least one section was added.
		if(count>0)
		{
			View view = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = DisplayUtils.dip2px(10);
			view.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[] { 1 }));
			headerContainer.addView(view, lp);
		}
	}

	private void refreshForums() {
		requestForumList(true);
	}

	@Override
	public boolean OnNewDataArrived(int type, int code, Object obj,Object... extra) {
		// The spinner is stopped for every callback, including failures and follow results.
		listView.finishRefresh();
		if(type==40)
		{
			if (code == 0)
			{
				// extra[1] carries the refresh flag and counts as a refresh when null; extra[0]
				// holds the section titles.
				boolean isRefresh = extra[1]!=null?((Boolean) extra[1]):true;
				List<MbookBarBaseStyleItem> forumTopics = (List<MbookBarBaseStyleItem>) obj;
				if(isRefresh)
				{
					// A refresh rebuilds the whole header, so it is cleared before showForumGrid
					// re-adds the grid.
					headerContainer.removeAllViews();
					// The first forums go into the grid header, the rest into the list.
					final int kFocusForumCount = 4;
					// With fewer than four forums no grid is shown and all of them go to the list;
					// with ten, four are removed from obj into the grid and six remain for the
					// list.
					if(forumTopics.size()>=kFocusForumCount)
					{
						List<MbookBarBaseStyleItem> focusForums = new ArrayList<MbookBarBaseStyleItem>();
						for (int i = 0; i < kFocusForumCount; i++) {
							focusForums.add(forumTopics.remove(0));
						}
						showForumGrid(focusForums);
					}
					addSectionHeaders((List<MbookBarBaseStyleItem>) extra[0]);
				}
				updateForumList(forumTopics, isRefresh);
			}else if (code == Integer.MIN_VALUE)
			{
				if(emptyView.getVisibility()!=View.VISIBLE)
					Toast.makeText(this, "~没有更多数据~",Toast.LENGTH_SHORT).show();
				else
					emptyView.setLoadingState(0, new String[0]);
			} else 
			{
				// Any other code is a failure, reported the same two ways, with empty view state
				// 2.
				if(emptyView.getVisibility()!=View.VISIBLE)
					Toast.makeText(this,"获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				else
					emptyView.setLoadingState(2, new String[0]);
			}
		}
		else if(type==21)
		{
			// For a follow result, extra[0] is an array whose first element is true for a follow
			// request and false for an unfollow.
			boolean focus = (Boolean) ((Object[])extra[0])[0];
			if(code == 0)
			{
				if(focus)
					Toast.makeText(this, "关注成功",2000).show();
				else
					Toast.makeText(this, "取消关注成功",2000).show();
				// Sets the static BookShareTopicFragment.sNeedReload flag, which onActivityResult
				// here also checks, then reloads this list 500 ms later through the list view's
				// message queue.
				BookShareTopicFragment.sNeedReload = true;
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshForums();
					}
				}, 500);
			}
			else {
				if(focus)
					Toast.makeText(this, "关注失败",2000).show();
				else
					Toast.makeText(this,"取消关注失败",2000).show();
			}
		}
		return false;
	}

	/**
	 * Runs from onCreate after initViews, since it uses the views found there.
	 */
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,new int[]{0}));
	}
	@Override
	public void onRefresh(int state) {
		// State 1 loads the next page, state 0 reloads from the start, and any other state does
		// nothing.
		if(state==1)
			requestForumList(false);
		else if(state==0)
			refreshForums();
	}

	public void toggleFocus(int forumId,int iConcerned)
	{
		// Without a login, the login flow starts with request code 100, which onActivityResult
		// answers by reloading on RESULT_OK; the toggle itself is not retried.
		if (!InforSyn.getInstance().isLogin(this)) {
			FileSynHelper.getInstance().login(this, "all",100);
		} else {
			// iConcerned 0 sends a follow; any other value sends an unfollow.
			if(iConcerned==0)
			{
				BookShareAPI.getInstance().BookShareSmallBarFocus(forumId, true, this);
			}else {
				BookShareAPI.getInstance().BookShareSmallBarFocus(forumId, false, this);
			}
		}
	}
	/**
	 * Acts as both the grid adapter and the per-cell holder. createHolder returns a new
	 * instance with its view fields filled, and bindData relies on those fields, so it only
	 * works on such an instance.
	 */
	public class ForumFocusAdapter extends BaseItemAdapter
	{
		/**
		 * These view fields are filled only on holder instances made by createHolder and stay null
		 * on the adapter itself.
		 */
		AutoNightImageView portraitView;
		TextView forumNameView;
		TextView noteCountView;
		TextView focusCountView;
		TextView focusButton;
		public ForumFocusAdapter(Context context,List<?>forumTopics)
		{
			super(context,forumTopics);
		}

		/**
		 * Used only for holders, so there is no context and no data.
		 */
		public ForumFocusAdapter() {
			super(null, null);
		}
		@Override
		public BaseItemAdapter createHolder(View container,int pos)
		{
			// Theme colors are applied once here, when the cell is created; only the focus
			// button's text color is set again per item in bindData.
			ForumFocusAdapter holder = new ForumFocusAdapter();
			holder.portraitView = (AutoNightImageView)container.findViewById(R.id.portrait);
			holder.forumNameView = (TextView)container.findViewById(R.id.forum_name);
			holder.noteCountView = (TextView)container.findViewById(R.id.note_count);
			holder.focusCountView = (TextView)container.findViewById(R.id.focus_count);
			holder.focusButton = (TextView)container.findViewById(R.id.focus);
			holder.forumNameView.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
			holder.noteCountView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			holder.focusCountView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			holder.focusButton.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
			holder.forumNameView.setBackgroundColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			holder.portraitView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def,new int[]{0}));
			// The button background is a selector built from shapes in ThemeColor[3] at alpha 50.
			int alphaColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50);
			Drawable bg = ThemeManager.createShapeDrawable(alphaColor, new Object[]{0});
			Drawable focusBG = ThemeManager.createSelector(
					new Drawable[] {
							bg,
							null,
							ThemeManager.createShapeDrawable(alphaColor, new Object[]{335544320})});
			holder.focusButton.setBackgroundDrawable(focusBG);
			return holder;
		}
		@Override
		public void bindData(int pos, Object item)
		{
			MbookBarStyle_4Item forumInfo = (MbookBarStyle_4Item)item;

			// The placeholder is set before any load, so a reused cell does not keep the previous
			// forum's avatar while the new one loads or when the new forum has none.
			portraitView.setImageResource(R.drawable.portrait_small_bg);
			if (forumInfo.iAvatar != null&&forumInfo.iAvatar.length()>0)
			{
				// The avatar URL and the first-run flag are stored as view tags before loadImage,
				// which is passed only the view.
				portraitView.setTag(R.id.tag_first, forumInfo.iAvatar);
				portraitView.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
				ImageLoader2.getInstance().loadImage(portraitView, false);
			}
			forumNameView.setText(forumInfo.iTitle);
			// Only iConcerned 1 shows the unfollow label in ThemeColor[3]; any other value shows
			// the follow label in ThemeColor[10], matching the color createHolder sets.
			if(1==forumInfo.iConcerned)
			{
				focusButton.setText("取消关注");
				focusButton.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			}
			else {
				focusButton.setText("关注");
				focusButton.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
			}
			
			noteCountView.setText(String.format("帖子 %d", forumInfo.iNoteCount));
			focusCountView.setText(String.format("关注 %d",forumInfo.iConcernedCount));
			// The item is stored as the button's tag so the click listener knows which forum was
			// tapped.
			focusButton.setTag(forumInfo);
			focusButton.setOnClickListener(focusClickListener);
		}
		/**
		 * Each holder has its own listener, which reads the forum from the tag and passes its id
		 * and follow state to the outer toggleFocus.
		 */
		OnClickListener focusClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v!=null)
				{
					MbookBarStyle_4Item forumInfo = (MbookBarStyle_4Item) v.getTag();
					toggleFocus(forumInfo.iForumId, forumInfo.iConcerned);
				}
			}
		};
	}
	@Override
	public void onBackPressed() {
		// RESULT_OK is set before finishing, so the caller gets it on every back press.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		if (v == backButton)
		{
			// The back button goes through onBackPressed so it also sets RESULT_OK.
			Activity_StarShareTopicAllBar.this.onBackPressed();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the login started by toggleFocus; any other result reloads only when a
		// follow change has set sNeedReload.
		if(requestCode==100)
		{
			if(resultCode==RESULT_OK)
			{
				refreshForums();
			}
		}else {
			if(BookShareTopicFragment.sNeedReload)
				refreshForums();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews, which finds the views, and initViews before
		// applyTheme, which uses them; the first load starts last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookbar_allbar_layout);
		initViews();
		applyTheme();
		refreshForums();
	}
}
