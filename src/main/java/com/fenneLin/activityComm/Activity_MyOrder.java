/*
 * Lists the reader's orders in two tabs, books and monthly packages, each held in its own list
 * that grows page by page. showTab puts the chosen tab's list behind a new adapter and, for an
 * empty tab that has not ended, asks BookStoreDataHandler.requestMixHistory for a page with source
 * tab + 1 and offset equal to the list's size. OnNewDataArrived sends each answer of type 204 back
 * to its tab by params[0], appends the rows, rewrites the tab titles with totals, and marks a tab
 * done when code is Integer.MIN_VALUE. Pull-up and a tap on the empty view ask for the next page
 * of the shown tab.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.SectionedOrderAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders: the ordered books (source 1) and monthly packages (source 2), each tab paged by
 * offset and grouped by month. A book row opens its store detail.
 */
public class Activity_MyOrder extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DataArrivalListener, PullToRefreshListView.OnRefreshListener, TextIndicator.TextIndicatorListener {
	private static final String[] TAB_NAMES = { "书籍", "包月" };

	private ImageView backButton;
	private AlignedTextView titleView;
	private TextIndicator indicator;
	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;

	/**
	 * Index of the tab on screen; an answer for the other tab fills that tab's list but leaves the
	 * list view alone.
	 */
	private int currentTab = 0;
	/** Loaded orders of each tab; the offset of the next page is the list's size. */
	private List<List<BookMeta.MBookSimpleInfo>> tabOrders = new ArrayList<List<BookMeta.MBookSimpleInfo>>();
	/**
	 * Set once a tab's source answers Integer.MIN_VALUE; after that, showTab and pull-up ask that
	 * tab for no more pages.
	 */
	private boolean[] tabDone = new boolean[TAB_NAMES.length];
	/**
	 * Totals of both tabs, taken from an answer's params[1] and params[2] and shown in the tab
	 * titles.
	 */
	private int[] tabTotals = new int[TAB_NAMES.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);

		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("我的订购");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);

		indicator = (TextIndicator) findViewById(R.id.pageIndicator);
		indicator.setTabs(TAB_NAMES, null, 0);
		indicator.setIndicatorListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(this);
		listView.setPullUpEnable(true);
		listView.setPullDownEnable(false);

		// Both lists must exist before showTab(0), which reads tabOrders.get(0); applyTheme
		// likewise needs the views found above.
		for (int i = 0; i < TAB_NAMES.length; i++)
			tabOrders.add(new ArrayList<BookMeta.MBookSimpleInfo>());
		applyTheme();
		showTab(0);
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		indicator.setTextColors(ThemeManager.getInstance().ThemeColor[4].iValue, ThemeManager.getInstance().ThemeColor[2].iValue);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}

	private void showTab(int tab) {
		currentTab = tab;
		indicator.setCurrentIndex(tab);
		List<BookMeta.MBookSimpleInfo> orders = tabOrders.get(tab);
		// A new adapter over the tab's own list, so rows already loaded show again at once without
		// a request.
		listView.setAdapter(new SectionedOrderAdapter(this, orders));
		// Only an empty tab is loaded here; a tab that already has rows waits for pull-up.
		if (orders.isEmpty()) {
			if (tabDone[tab]) {
				emptyView.setLoadingState(0);
			} else {
				emptyView.setLoadingState(1);
				loadPage(tab);
			}
		}
	}

	private void loadPage(int tab) {
		// The source is tab + 1 and the offset is the rows already held: tab 0 holding 20 books
		// calls requestMixHistory(1, 20, this).
		BookStoreDataHandler.getInstance().requestMixHistory(tab + 1, tabOrders.get(tab).size(), this);
	}

	@Override
	public boolean OnNewDataArrived(int what, int code, Object data, Object... params) {
		if (what != 204)
			return true;
		// The answer's tab comes from params[0], the source it was asked for: source 2 maps to tab
		// 1. Without that value the shown tab is assumed.
		int tab = (params != null && params.length > 0 && params[0] instanceof Integer) ? (Integer) params[0] - 1 : currentTab;
		if (tab < 0 || tab >= TAB_NAMES.length)
			return true;
		// The refresh indicator belongs to the shown tab only.
		if (tab == currentTab)
			listView.finishRefresh();
		List<BookMeta.MBookSimpleInfo> orders = tabOrders.get(tab);
		if (code == 0 && data != null) {
			orders.addAll((List<BookMeta.MBookSimpleInfo>) data);
			// An answer that carries both totals rewrites both tab titles, e.g. 书籍(12) and 包月(3);
			// setCurrentIndex then marks the shown tab again.
			if (params.length > 2) {
				tabTotals[0] = (Integer) params[1];
				tabTotals[1] = (Integer) params[2];
				for (int i = 0; i < TAB_NAMES.length; i++)
					indicator.updateTab(0, TAB_NAMES[i] + "(" + tabTotals[i] + ")", i);
				indicator.setCurrentIndex(currentTab);
			}
			// The list view's adapter wraps only the shown tab's list, so only that list is told
			// of the change; the other tab's new rows show when it is chosen.
			if (tab == currentTab)
				((SectionedOrderAdapter) listView.getInnerAdapter()).notifyDataSetChanged();
		} else if (code == Integer.MIN_VALUE) {
			tabDone[tab] = true;
			if (tab == currentTab) {
				if (orders.isEmpty())
					emptyView.setLoadingState(0);
				else
					Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
		} else if (tab == currentTab && orders.isEmpty()) {
			// Other failures show the error state only when the shown tab is empty; with rows
			// already listed, the pull-up just ends.
			emptyView.setLoadingState(2);
		}
		return true;
	}

	@Override
	public void onRefresh(int direction) {
		// Pull-down is switched off in onCreate, so this is always a pull-up for the next page.
		if (tabDone[currentTab]) {
			listView.finishRefresh();
			Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		} else {
			loadPage(currentTab);
		}
	}

	@Override
	public void onIndicatorSelected(int newId, int oldId) {
		// Choosing the tab already shown does nothing.
		if (newId != currentTab)
			showTab(newId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof BookMeta.MBookSimpleInfo) {
			BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) item;
			// Only type 1 rows with a positive book id open; the detail gets the info under
			// bookinfo and default_intent_key set to Integer.MAX_VALUE.
			if (info.type == 1 && info.bookId > 0) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("bookinfo", info);
				bundle.putInt("default_intent_key", Integer.MAX_VALUE);
				ActivityNavigator.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == emptyView) {
			emptyView.setLoadingState(1);
			loadPage(currentTab);
		}
	}
}
