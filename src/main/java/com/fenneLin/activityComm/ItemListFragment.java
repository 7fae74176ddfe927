package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

/**
 * A page of store items in a list, for the screens that host it (Activity_SignIn): the items of
 * the store page whose id is the String argument "id". The host reaches the list through
 * getRefreshListView.
 */
public class ItemListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DataArrivalListener {
	protected PullToRefreshListView listView;
	protected NetRequestEmptyView emptyView;
	protected long itemId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_itemlistfragment, container, false);
		Bundle args = getArguments();
		try {
			itemId = Long.parseLong(args.getString("id"));
		} catch (Exception e) {
			itemId = 0;
		}
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		emptyView = (NetRequestEmptyView) rootView.findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setPullUpEnable(false);
		listView.setPullDownEnable(false);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		emptyView.setLoadingState(1);
		loadItems();
		return rootView;
	}

	public PullToRefreshListView getRefreshListView() {
		return listView;
	}

	/**
	 * Asks for the items; the answer comes to OnNewDataArrived.
	 */
	protected void loadItems() {
		BookStoreDataHandler.getInstance().getSubject(itemId, 0, this);
	}

	/**
	 * The request code of the answer to loadItems.
	 */
	protected int getRequestCode() {
		return 437;
	}

	@Override
	public boolean OnNewDataArrived(int what, int code, Object data, Object... params) {
		if (what != getRequestCode() || activity == null || activity.isFinishing())
			return true;
		if (code == 0 && data != null) {
			List<BookMeta.MBookStoreStyle> styles = (List<BookMeta.MBookStoreStyle>) data;
			if (styles.isEmpty())
				emptyView.setLoadingState(0);
			else
				listView.setAdapter(new BookStoreAdapter(new AdapterHost(activity, styles)));
		} else {
			emptyView.setLoadingState(2);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row views open their items themselves.
		view.performClick();
	}

	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			emptyView.setLoadingState(1);
			loadItems();
		}
	}
}
