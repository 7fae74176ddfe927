package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

/**
 * All the posts of a reader, the page behind "更多" on a reader's forum page. Its arguments: the
 * reader's id (default_intent_key, -1 for the reader signed in), the pronoun the title starts
 * with (default_intent_key2) and the kind (default_intent_key3). Kind 0 lists the posts, each
 * opening its detail; kind 2 lists the reader's own posts to pick one, which goes back to the
 * publish screen as a mention: its id (Long), title and type under default_intent_key,
 * default_intent_key2 and default_intent_key3.
 */
public class PersonHomeMoreFragment extends BaseFragment implements View.OnClickListener, DataArrivalListener,
		PullToRefreshListView.OnRefreshListener
{
	protected long userId = -1;
	protected String pronoun;
	protected int type = 0;
	protected PullToRefreshListView listView;
	protected NetRequestEmptyView emptyView;

	/**
	 * Which list the server gives: 0 the posts, 1 the comments.
	 */
	protected int listType()
	{
		return 0;
	}

	protected String getTitle()
	{
		if (type == 2)
			return "选择帖子";
		return (pronoun != null ? pronoun : "我") + "的发布";
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Object item = listView.getInnerAdapter().getItem(position);
			if (type == 2)
			{
				if (item instanceof MbookBarBaseStyleItem)
					pick((MbookBarBaseStyleItem) item);
			}
			else
				// The row opens what it shows.
				view.performClick();
		}
	};

	private void pick(MbookBarBaseStyleItem item)
	{
		Intent data = new Intent();
		data.putExtra("default_intent_key", Long.valueOf(item.iSubjectId));
		data.putExtra("default_intent_key2", item.iTitle != null ? item.iTitle : "");
		data.putExtra("default_intent_key3", String.valueOf(item.iType));
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	/**
	 * A refresh starts at the first entry; otherwise the page after the entries shown.
	 */
	protected void load(boolean refresh)
	{
		int offset = 0;
		if (!refresh && listView.getInnerAdapter() != null)
			offset = listView.getInnerAdapter().getCount();
		BookShareAPI.getInstance().GetPersonalTopicList(userId > 0 ? userId : 0, listType(), offset, this, refresh);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean OnNewDataArrived(int what, int code, Object data, Object... extra)
	{
		listView.finishRefresh();
		if (code == 401)
		{
			FileSynHelper.getInstance().login(this, "all", 100);
			return true;
		}
		boolean refresh = (Boolean) extra[0];
		if (code == 0)
		{
			List<MbookBarBaseStyleItem> items = (List<MbookBarBaseStyleItem>) data;
			BookBarAdapter adapter = (BookBarAdapter) listView.getInnerAdapter();
			if (adapter == null)
				listView.setAdapter(new BookBarAdapter(new AdapterHost(activity, items)));
			else
			{
				if (refresh)
					adapter.replaceItems(items);
				else
					adapter.appendItems(items, true);
				adapter.notifyDataSetChanged();
			}
			emptyView.setVisibility(View.GONE);
		}
		else if (emptyView.getVisibility() == View.VISIBLE)
		{
			if (code == Integer.MIN_VALUE)
				emptyView.setLoadingState(0, type == 2 || listType() == 0 ? "还没有发表过帖子哦" : "还没有发表过评论哦");
			else
				emptyView.setLoadingState(2, new String[0]);
		}
		else if (code == Integer.MIN_VALUE)
			Toast.makeText(activity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onRefresh(int direction)
	{
		// 1 asks for the next page, any other direction for the first.
		load(direction != 1);
	}

	@Override
	public void onClick(View v)
	{
		if (v == emptyView)
		{
			emptyView.setLoadingState(1, new String[0]);
			load(true);
		}
	}

	@Override
	public void applyTheme(boolean clean)
	{
		rootView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The sign-in started for a 401 answer: the list is asked for again, or the page closes.
		if (requestCode == 100)
		{
			if (resultCode == Activity.RESULT_OK)
				load(true);
			else
				activity.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			userId = args.getLong("default_intent_key", -1);
			pronoun = args.getString("default_intent_key2");
			type = args.getInt("default_intent_key3", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.activity_personhomemorefragment, null);
		emptyView = (NetRequestEmptyView) rootView.findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		listView.setDividerHeight(DisplayUtils.dip2px(0.0f));
		listView.setonRefreshListener(this);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(true);
		listView.setOnItemClickListener(itemClickListener);
		// The title bar belongs to the host screen.
		TextView titleView = (TextView) activity.findViewById(R.id.title_tv);
		if (titleView != null)
			titleView.setText(getTitle());
		applyTheme(true);
		emptyView.setLoadingState(1, new String[0]);
		load(true);
		return rootView;
	}
}
