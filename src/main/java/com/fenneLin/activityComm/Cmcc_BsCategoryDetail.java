/*
 * Keeps one book list and one done flag per sub category tab, in lists indexed by tab. Each tab
 * loads page by page, and the size of its list is the next offset. Only one request is tracked at
 * a time: loadPage records requestTab and sets requestPending, and OnNewDataArrived files the
 * answer under requestTab, whichever tab is shown by then. When the sub categories are not known
 * yet, the first request fetches them, and its answer (440) also brings books in params[0], which
 * are filed under the selected tab. Pull-up, tab changes and the empty view's retry all go through
 * loadPage.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a store category, one tab per sub category, paged by offset. Opened either with a
 * category ("key_category", its sub categories known, "key_category_idx" the one to show) or with
 * an id and a name ("key_category_subject_id", "key_category_name"), whose sub categories the
 * first answer brings.
 */
public class Cmcc_BsCategoryDetail extends BookstoreCmccBase
		implements PullToRefreshListView.OnRefreshListener, TextIndicator.TextIndicatorListener, AdapterView.OnItemClickListener {
	private AlignedTextView titleView;
	private TextIndicator indicator;
	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;

	/** Id asked for when no category came with the intent. */
	private long subjectId;
	/**
	 * setSubCategories rebuilds this list, tabBooks and tabDone together, with one entry per tab.
	 * tabDone marks a tab whose last answer was Integer.MIN_VALUE; no further pages are asked for
	 * it.
	 */
	private List<BookMeta.MCategoryInfo> subCategories = new ArrayList<BookMeta.MCategoryInfo>();
	private List<List<BookMeta.MBookStoreStyle>> tabBooks = new ArrayList<List<BookMeta.MBookStoreStyle>>();
	private List<Boolean> tabDone = new ArrayList<Boolean>();
	private int currentTab = 0;
	/** Tab whose page was asked for last; the answer belongs to it. */
	private int requestTab = 0;
	/** A page request is out and its answer not yet in. */
	private boolean requestPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmcc_bscategorydetail);

		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		indicator = (TextIndicator) findViewById(R.id.pageIndicator);
		indicator.setIndicatorListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(this);
		listView.setPullUpEnable(true);
		listView.setPullDownEnable(false);
		initToolbar();
		rightButton.setVisibility(View.INVISIBLE);

		Bundle extras = getIntent().getExtras();
		// With no extras at all, category stays null and the id-and-name path is taken.
		BookMeta.MCategoryInfo category = extras != null ? (BookMeta.MCategoryInfo) extras.getParcelable("key_category") : null;
		// The empty view is put in state 1, the state that is set before each load, until the
		// first answer arrives.
		emptyView.setLoadingState(1);
		if (category != null) {
			titleView.setText(category.name);
			if (category.subCategories != null && category.subCategories.size() > 0)
				setSubCategories(category.subCategories, extras.getInt("key_category_idx", 0));
			else
				setSubCategories(java.util.Collections.singletonList(category), 0);
			loadPage(currentTab);
		} else {
			subjectId = getIntent().getLongExtra("key_category_subject_id", 0);
			titleView.setText(getIntent().getStringExtra("key_category_name"));
			// There are no tabs yet, so requestTab 0 is not below tabBooks.size(). An answer that
			// brings no category therefore stops at the early return in OnNewDataArrived.
			requestTab = 0;
			BookStoreDataHandler.getInstance().requestSubCategories((int) subjectId, true, this);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		indicator.setTextColors(ThemeManager.getInstance().ThemeColor[4].iValue, ThemeManager.getInstance().ThemeColor[2].iValue);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}

	/**
	 * Replaces all tabs and drops every loaded page and done flag, then clamps selected into
	 * range. With 3 tabs, a selected of 5 becomes 2 and -1 becomes 0; with no tabs, min gives -1
	 * and max lifts it to 0. The indicator shows only when there is more than one tab.
	 */
	private void setSubCategories(List<BookMeta.MCategoryInfo> subs, int selected) {
		subCategories.clear();
		subCategories.addAll(subs);
		tabBooks.clear();
		tabDone.clear();
		String[] names = new String[subs.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = subs.get(i).name;
			tabBooks.add(new ArrayList<BookMeta.MBookStoreStyle>());
			tabDone.add(Boolean.FALSE);
		}
		currentTab = Math.max(0, Math.min(selected, names.length - 1));
		indicator.setTabs(names, null, currentTab);
		indicator.setVisibility(names.length > 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Marks a request as out and remembers its tab before sending. The offset is the number of
	 * books the tab already holds, so after pages totalling 40 books the next request starts at
	 * 40. A tab index past the known sub categories, as before they arrive, asks for the sub
	 * categories again instead.
	 */
	private void loadPage(int tab) {
		requestPending = true;
		requestTab = tab;
		if (tab < subCategories.size()) {
			BookMeta.MCategoryInfo sub = subCategories.get(tab);
			BookStoreDataHandler.getInstance().requestCategoryBooks(sub.id, sub.filters, sub.style, tabBooks.get(tab).size(), this);
		} else {
			BookStoreDataHandler.getInstance().requestSubCategories((int) subjectId, true, this);
		}
	}

	/**
	 * Hands the adapter a copy of the tab's list, so later appends reach the screen only when
	 * showBooks runs again. The adapter is created on the first call and reused after that.
	 */
	private void showBooks(int tab) {
		List<BookMeta.MBookStoreStyle> books = tabBooks.get(tab);
		BookStoreAdapter adapter = (BookStoreAdapter) listView.getInnerAdapter();
		if (adapter == null) {
			listView.setAdapter(new BookStoreAdapter(new AdapterHost(this, new ArrayList<BookMeta.MBookStoreStyle>(books))));
		} else {
			adapter.replaceItems(new ArrayList<BookMeta.MBookStoreStyle>(books));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean OnNewDataArrived(int what, int code, Object data, Object... params) {
		dismissProgress();
		// Only answers 430 and 440 touch the page state; any other answer just dismisses the
		// progress dialog.
		if (what != 430 && what != 440)
			return true;
		requestPending = false;
		listView.finishRefresh();
		if (what == 440 && data instanceof BookMeta.MCategoryInfo) {
			BookMeta.MCategoryInfo category = (BookMeta.MCategoryInfo) data;
			// The tab to select comes as an Integer in params[1]; otherwise the first tab is
			// selected.
			int select = params.length > 1 && params[1] instanceof Integer ? (Integer) params[1] : 0;
			if (category.subCategories != null && category.subCategories.size() > 0)
				setSubCategories(category.subCategories, select);
			else if (subCategories.isEmpty()) {
				// without sub categories the answer holds the books of the id asked for
				category.id = (int) subjectId;
				setSubCategories(java.util.Collections.singletonList(category), 0);
			}
			if (tabDone.isEmpty())
				tabDone.add(Boolean.FALSE);
			// The books in this answer are filed under the tab that was just selected.
			requestTab = currentTab;
		}
		// When there is no tab for the answer, only a failure is shown: Integer.MIN_VALUE sets
		// state 0, and any other nonzero code sets state 2.
		if (requestTab >= tabBooks.size()) {
			if (code != 0)
				emptyView.setLoadingState(code == Integer.MIN_VALUE ? 0 : 2);
			return true;
		}
		List<BookMeta.MBookStoreStyle> books = tabBooks.get(requestTab);
		// A page is appended to the tab it was asked for. Only the visible tab is redrawn; a
		// hidden tab keeps its books until it is selected.
		if (code == 0 && data != null) {
			// A 430 answer holds the page in data, and a 440 answer holds it in params[0].
			List<BookMeta.MBookStoreStyle> page = (List<BookMeta.MBookStoreStyle>) (what == 430 ? data : params[0]);
			books.addAll(page);
			if (requestTab == currentTab)
				showBooks(currentTab);
		} else if (code == Integer.MIN_VALUE) {
			tabDone.set(requestTab, Boolean.TRUE);
			if (requestTab == currentTab) {
				if (books.isEmpty()) {
					showBooks(currentTab);
					emptyView.setLoadingState(0);
				} else {
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestTab == currentTab && books.isEmpty()) {
			emptyView.setLoadingState(2);
		}
		// If the user switched tabs while a request was out, the new tab is loaded now when it is
		// still empty and not finished. onIndicatorSelected skipped it while requestPending was
		// set.
		if (requestTab != currentTab && tabBooks.get(currentTab).isEmpty() && !tabDone.get(currentTab))
			loadPage(currentTab);
		return true;
	}

	@Override
	public void onRefresh(int direction) {
		// A finished tab ends the pull-up at once instead of asking again. The size check covers
		// the time before any tabs exist, when loadPage asks for the sub categories instead.
		if (currentTab < tabDone.size() && tabDone.get(currentTab)) {
			listView.finishRefresh();
			Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
		} else {
			loadPage(currentTab);
		}
	}

	@Override
	public void onIndicatorSelected(int newId, int oldId) {
		// Ignores a tap on the current tab and any index beyond the known tabs.
		if (newId == currentTab || newId >= tabBooks.size())
			return;
		currentTab = newId;
		indicator.setCurrentIndex(newId);
		showBooks(newId);
		// An empty tab that is not finished loads now, unless another request is out; in that case
		// the answer to that request loads it.
		if (tabBooks.get(newId).isEmpty()) {
			if (tabDone.get(newId)) {
				emptyView.setLoadingState(0);
			} else {
				emptyView.setLoadingState(1);
				if (!requestPending)
					loadPage(newId);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row views open their items themselves.
		view.performClick();
	}

	@Override
	public boolean onLeftButtonClick(View v) {
		// The base class handles its own buttons first. Otherwise a click on the empty view acts
		// as its retry and reloads the visible tab. The method returns true either way.
		if (!super.onLeftButtonClick(v)) {
			if (v == emptyView) {
				emptyView.setLoadingState(1);
				loadPage(currentTab);
			}
		}
		return true;
	}
}
