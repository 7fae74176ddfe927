/*
 * Shows a pull-to-refresh list of coin-reward tasks and opens the screen a task points to when it
 * is tapped. onCreate finds the views, themes them and asks BookStoreDataHandler for the tasks,
 * passing this activity as the listener. The reply comes back through OnNewDataArrived with id 568
 * and goes to showTasks, which fills the list through TaskListAdapter wrapped in AdapterWrapper. A
 * tap is only acted on for a logged-in user; otherwise a login starts. Request codes 100 to 103
 * tie each launched screen to how onActivityResult reloads the list.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

public class Activity_TaskCenter extends BaseFragmentActivity implements View.OnClickListener,com.fenneLin.net.DataArrivalListener
{
	protected AlignedTextView titleView;
	protected ImageView backButton;
    protected ImageView moreButton;
    private PullToRefreshListView listView;
    private AdapterWrapper adapter;
    /**
     * Request code for the web task screen; onActivityResult matches it, together with 103 from
     * the reward ad launch, to reload the tasks.
     */
    private final int requestCode = 100;
    
    @Override
    public boolean OnNewDataArrived(int id, int nErr, Object data,
			Object... extraData) 
	{
		// Only replies to the task request (id 568) are handled. The refresh spinner stops even
		// when the fetch failed, and the list is redrawn only when nErr is 0 and data is present.
		// Returns true for every id.
		if(id == 568)
		{
			listView.finishRefresh();
			if(nErr == 0 && data!=null)
			{
				// The adapter is detached before showTasks runs; showTasks then either appends to
				// what getInnerAdapter returns or wraps the tasks in a new adapter.
				listView.setAdapter(null);
				showTasks((List<com.fenneLin.m.TaskItem>)data);
			}		
		}
		return true;
	}
    private void showTasks(List<com.fenneLin.m.TaskItem> params)
    {
    	// A null or empty task list leaves the list view as OnNewDataArrived left it.
    	if(params!=null && params.size()>0)
    	{
			adapter = (AdapterWrapper) listView.getInnerAdapter();
			if (adapter != null)
			{
				// Appends rather than replaces: rows already held stay and the new tasks follow
				// them.
				adapter.itemAdapter.data.addAll(params);
				adapter.notifyDataSetChanged();
			}
			else
			{
				com.fenneLin.activityComm.Activity_TaskCenter.TaskListAdapter taskAdapter = new com.fenneLin.activityComm.Activity_TaskCenter.TaskListAdapter(this, params);
				adapter = new AdapterWrapper(taskAdapter, R.layout.task_center_item);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
    }
    private void loadTasks()
    {
    	// The tasks come back through OnNewDataArrived, since this activity is passed as the
    	// listener.
    	com.fenneLin.bookstore.BookStoreDataHandler.getInstance().fetchScoreTasks(this);
    }
    /**
     * Uses the views found in initViews, which is why onCreate calls it afterwards.
     */
    @Override
    public void applyTheme() 
	{
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		findViewById(R.id.title_text_container).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.titlebg, 0));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		backButton.setImageDrawable(ThemeManager.getDrawable(
				R.drawable.toolbar_back));
		moreButton.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.group_img_circleselector, 0));
		moreButton.setImageDrawable(ThemeManager.getDrawable(
				R.drawable.toolbar_more, 0));
		// Row separators come from the style_divider background set in bindData, so the list's own
		// divider is removed.
		listView.setDivider(null);
		listView.setSelector(ThemeManager.getDrawable( R.drawable.listselector, 0));
	}
    protected void initViews()
	{
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		// Callers may pass a title extra; an empty or missing one falls back to the fixed default
		// title.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
			titleView.setText(title);
		else
			titleView.setText("小任务大金币");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		moreButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		moreButton.setOnClickListener(this);
		// The right button keeps its space but is hidden, and onClick only reacts to the back
		// button.
		moreButton.setVisibility(View.INVISIBLE);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh(int mode)
			{	
				// Only mode 0 reloads the tasks; other refresh modes do nothing.
				if(mode==0)
				{
					loadTasks();
				}
			}
		});
		listView.setPullDownEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position,long id)
			{				
				// Reads from the adapter built in showTasks, taking the clicked position as an
				// index into its task list.
				com.fenneLin.m.TaskItem task = (com.fenneLin.m.TaskItem) adapter.itemAdapter.data.get(position);
				if(InforSyn.getInstance().isLogin(Activity_TaskCenter.this))
				{
					// skipType picks the destination: 1 a web task page (only for actionType 1,
					// otherwise a toast asks for an upgrade), 2 a reward ad, 3 to 5 a book store
					// style page built from linkUrl. Other values do nothing.
					if(task.skipType==1)
					{
						{
							if(task.actionType==1)
							{
								Intent intent = new Intent(Activity_TaskCenter.this, GoldCoinTaskWebView.class);
								intent.putExtra("url", task.linkUrl);
								intent.putExtra("task_deep", task.adClickDeep);
								intent.putExtra("task_duration", task.adDuration);
								intent.putExtra("task_title", task.name);
								intent.putExtra("task_description", task.description);
								intent.putExtra("task_coin", task.coinRewardCount);
								intent.putExtra("task_id", task.id);
								intent.putExtra("task_complete", task.complete);
								intent.putExtra("task_remark", task.remark);
								// The result returns with requestCode 100, which reloads the tasks
								// and sets the PersonalCenterFragment and BookStoreTabFragment
								// flags.
								startActivityForResult(intent, requestCode);
							}
							else
							{
								Toast.makeText(Activity_TaskCenter.this, "不支持的类型，请升级新版本", Toast.LENGTH_SHORT).show();
							}
						}
					}
					else if(task.skipType==2)
					{
						//激励广告
						String countStr = task.channelCode;
						// channelCode is passed as the count string; request code 103 makes
						// onActivityResult reload the tasks when the ad screen returns.
						RewardAdProxyActivity.launch(Activity_TaskCenter.this, 103, countStr, task.id, task.name, task.description, task.coinRewardCount);
					}
					else if(task.skipType==3)
					{
						BookMeta.MBookStoreStyle currentStyle = new BookMeta.MBookStoreStyle();
						currentStyle.itemType = 42;
						currentStyle.title = task.name;
						// linkUrl must hold a decimal number here; Long.parseLong throws
						// NumberFormatException otherwise. The same holds for type 5.
						currentStyle.targetId = Long.parseLong(task.linkUrl);
						BookStoreStyleBaseFragment.openStyle(Activity_TaskCenter.this, currentStyle, Integer.MAX_VALUE);
					}
					else if(task.skipType==4)
					{
						BookMeta.MBookStoreStyle currentStyle = new BookMeta.MBookStoreStyle();
						currentStyle.itemType = 2;
						currentStyle.contentType = 17;
						currentStyle.url = task.linkUrl;
						BookStoreStyleBaseFragment.openStyle(Activity_TaskCenter.this, currentStyle, Integer.MAX_VALUE);
					}
					else if(task.skipType==5)
					{
						BookMeta.MBookStoreStyle currentStyle = new BookMeta.MBookStoreStyle();
						currentStyle.itemType = 2;
						currentStyle.contentType = 104;
						currentStyle.targetId = Long.parseLong(task.linkUrl);
						BookStoreStyleBaseFragment.openStyle(Activity_TaskCenter.this, currentStyle, Integer.MAX_VALUE);
					}
				}
				else
				{
					// Not logged in: a login starts with code 101, and the list reloads only if it
					// returns RESULT_OK; the tapped task is not opened afterwards.
					FileSynHelper.getInstance().login(Activity_TaskCenter.this, "all", 101);
				}
			}
		});
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Web tasks (100) and reward ads (103) reload regardless of resultCode and set the static
    	// flags on PersonalCenterFragment and BookStoreTabFragment.
    	if(requestCode == this.requestCode || requestCode==103)
    	{
    		{
    			PersonalCenterFragment.refreshOnResume = true;
    			BookStoreTabFragment.sPendingReload = true;
    			loadTasks();
    		}
    	}
    	else if(requestCode == 101)
    	{
    		if(resultCode == RESULT_OK)
    			loadTasks();
    	}
    	else if(requestCode == 102)
    	{
    		// The login started in onCreate (102) is required: cancelling it closes this screen,
    		// while a cancelled login from a tap (101) leaves it open.
    		if(resultCode == RESULT_OK)
    			loadTasks();
    		else
    			this.finish();
    	}
    }
    @Override
    public void onClick(View v) 
	{
		if (v == backButton)
		{
			this.finish();
		}
	}
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_center);
		initViews();
		applyTheme();
		// The fetch starts even without a login; a successful login started below fetches again
		// through onActivityResult.
		loadTasks();
		if(!InforSyn.getInstance().isLogin(Activity_TaskCenter.this))
		{
			FileSynHelper.getInstance().login(Activity_TaskCenter.this, "all", 102);
		}
    }
	/**
	 * Acts both as the list adapter and, through createHolder, as the per-row view holder: the
	 * instance built with data knows the row count, while each instance from createHolder owns one
	 * row's views.
	 */
	public class TaskListAdapter extends BaseItemAdapter
	{
		private AutoNightImageView thumbView;
		private AutoNightTextView titleView;
		private AutoNightTextView dynamicView;
		private AutoNightTextView descView;
		private TextView dynamicNoneView;
		private AutoNightTextView coinCountView;
		/**
		 * Number of tasks when the adapter was built; bindData compares positions against it to
		 * drop the divider on the last row.
		 */
		private int itemCount = 1;
		private View rowView;

		public TaskListAdapter()
		{
			super(null, null);
		}

		public TaskListAdapter(Context context, List<?> data)
		{
			super(context, data);
			// data must not be null here, since its size is read at once.
			itemCount = data.size();
		}
		@Override
		public BaseItemAdapter createHolder(View convertView, int position)
		{
			// A fresh holder from the no-argument constructor; it copies itemCount so its own
			// bindData can spot the last row.
			TaskListAdapter item = new TaskListAdapter();
			item.thumbView = (AutoNightImageView) convertView.findViewById(R.id.thumb_iv);
			item.thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 0));
			item.titleView = (AutoNightTextView) convertView.findViewById(R.id.title_tv);
			item.dynamicView = (AutoNightTextView) convertView.findViewById(R.id.dynamic_tv);
			item.descView = (AutoNightTextView) convertView.findViewById(R.id.desc_tv);
			item.dynamicNoneView = (TextView) convertView.findViewById(R.id.dynamic_none_tv);
			item.coinCountView = (AutoNightTextView) convertView.findViewById(R.id.coin_count_tv);
			item.coinCountView.setThemeColors(0xffffffff,Color.parseColor("#ffababab"));
			item.coinCountView.setBackgroundColor(0xffee423a);
			item.titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], 
					ThemeManager.getInstance().ThemeTint[2]);
			item.descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], 
					ThemeManager.getInstance().ThemeTint[3]);
			item.dynamicNoneView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			item.dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[4].iValue,ThemeManager.getInstance().ThemeTint[4].iValue);
			item.rowView = convertView;
			item.itemCount = itemCount;
			convertView.setPadding(DisplayUtils.dip2px(12.0F), DisplayUtils.dip2px(13.0F), DisplayUtils.dip2px(12.0F), DisplayUtils.dip2px(13.0F));
			return item;
		}
		@Override
		public void bindData(int position, Object o)
		{
			// bindData reads the view fields set by createHolder, so it must run on a holder
			// instance; a null item leaves the row untouched. With 5 tasks itemCount is 5, so
			// position 4 gets no background and positions 0 to 3 get style_divider.
			if(o == null)
			{
				return;
			}
			// the last item gets no divider
			if(position != itemCount - 1)
				rowView.setBackgroundDrawable(ThemeManager.getDrawable( R.drawable.style_divider, 0));
			else
				rowView.setBackgroundDrawable(null);
			// Padding is set again after the background, since setting a background drawable can
			// replace the view's padding.
			rowView.setPadding(DisplayUtils.dip2px(12.0F), DisplayUtils.dip2px(13.0F), DisplayUtils.dip2px(12.0F), DisplayUtils.dip2px(13.0F));
			com.fenneLin.m.TaskItem task = (com.fenneLin.m.TaskItem)o;
			if (task.taskBannerUrl != null && task.taskBannerUrl.length() > 0)
			{
				// The URL is stored under tag_first before loadImage is given only the view;
				// clearing the tag when there is no banner keeps a reused row from keeping the
				// previous one.
				thumbView.setTag(R.id.tag_first, task.taskBannerUrl);
				com.fenneLin.image.ImageLoader2.getInstance().loadImage(thumbView, false);
			}
			else
			{
				thumbView.setTag(R.id.tag_first, null);
				thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 0));
			}
			// Empty or null names and descriptions clear the text so a reused row shows nothing
			// stale.
			if (task.name != null && task.name.length() > 0)
			{
				titleView.setText(task.name);
			}
			else
				titleView.setText("");
			if (task.description != null && task.description.length() > 0)
			{
				descView.setText(task.description);
			}
			else
				descView.setText("");
			if (task.taskCount > 0)
			{
				dynamicView.setVisibility(View.VISIBLE);
				dynamicView.setText("剩余"+task.taskCount+"次");
			}
			else
				dynamicView.setVisibility(View.GONE);
			if (task.coinRewardCount > 0)
			{
				coinCountView.setVisibility(View.VISIBLE);
				coinCountView.setText("+"+task.coinRewardCount+"金币");
			}
			else
				coinCountView.setVisibility(View.GONE);
			// complete overrides the count: with taskCount 3 and complete false the "剩余3次" view
			// shows, but with complete true dynamicNoneView shows instead even though the count
			// text was set above.
			if (task.complete)
			{
				dynamicNoneView.setVisibility(View.VISIBLE);
				dynamicView.setVisibility(View.GONE);
			}
			else
			{
				dynamicNoneView.setVisibility(View.GONE);
				dynamicView.setVisibility(task.taskCount > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}
}
