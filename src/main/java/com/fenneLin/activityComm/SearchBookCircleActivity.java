/*
 * Searches book circles by keyword and shows the results as a paged, themed list. onCreate wires
 * the views and starts a search with the "keyword" extra from the launching intent.
 * searchBookCircles asks BookStoreDataHandler for one page at the current offset and passes this
 * activity as the listener, so replies come back through OnNewDataArrived. That handler advances
 * offset, sets noMoreData when a page is short, empty or failed, and hands the items to
 * showBookCircles, which builds, replaces or appends to the adapter. Later pages load when the
 * list settles on its last row, after a loading footer is shown, and onNewIntent resets paging and
 * searches again.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookCircleAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.RoundRectLayout;
import com.fenneLin.views.SmallBarListView;
import com.fenneLin.views.Refreshable.RefreshHelper;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBookCircleActivity extends BaseActivity implements View.OnClickListener, DataArrivalListener, PullToRefreshListView.OnRefreshListener{
	private EditText searchInput;
	private AutoNightImageView clearButton;
	private RoundRectLayout searchPanel;
	private ImageView backButton;
	private ImageView voiceButton;
	private AutoNightImageView searchIcon;
	private View footerView;
	private SmallBarListView listView;
	private NetRequestEmptyView emptyView;
	private ViewGroup titleContainer;
	
	/**
	 * Position sent with the next request; while it is 0 the next reply is treated as a first page
	 * and replaces the list.
	 */
	private int offset = 0;
	/**
	 * True while the loading footer is attached to the list; cleared only when dismissFooter
	 * removes the footer.
	 */
	private boolean footerShown = false;
	/**
	 * Set once a page comes back short, empty or failed; blocks further page requests until
	 * onNewIntent clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Search text, taken from the intent extra at start and from the search box on submit;
	 * searches are skipped while it is null or empty.
	 */
	private String keyword;
	
	/**
	 * Creates the adapter on the first call; afterwards it replaces the items for a first page or
	 * appends them for later pages. The footer is only hidden here, so it stays attached for the
	 * next load.
	 */
	private void showBookCircles( List<BookCircleItem> bcItems, boolean firstPage ){
		BookCircleAdapter adapter = (BookCircleAdapter)listView.getInnerAdapter();
		dismissFooter(false);
		if ( adapter == null ){
			listView.setSelectionBottom(true);
			adapter = new BookCircleAdapter(new AdapterHost(this, bcItems));
			listView.setAdapter(adapter);
		}
		else{
			if ( firstPage ){
				listView.setSelectionBottom(true);
				adapter.replaceItems(bcItems);
			}
			else{
				try {
					// When an appended page does not start with a style-24 item, the last item
					// already in the list is cast to a bookstore style entry and its styleItems
					// reset to 0; if that item is no such entry, the exception is swallowed and
					// the append still happens.
					if ( bcItems != null && bcItems.size() > 0 && bcItems.get(0).iStyle != 24 ){
						BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle)adapter.host.items.get(adapter.host.items.size()-1);
						style.styleItems = 0;
					}
				}
				catch (Exception e) {
				}
				adapter.appendItems(bcItems, true);
			}
			// Only an existing adapter needs the change notice; a new one is set on the list
			// directly.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * With remove true the footer is detached and footerShown cleared, so the scroll listener
	 * re-adds it later; otherwise it is only hidden.
	 */
	private void dismissFooter(boolean remove){
		if ( footerView != null ){
			if ( remove ){
				listView.removeFooterView(footerView);
				footerShown = false;
			}
			else
				footerView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean OnNewDataArrived(int event, int status, Object data,Object... params) {
		// Only event 572 is handled; true is returned for every event.
		switch(event) {
		case 572:{
			// The refresh indicator is stopped before any branch, so success and failure both end
			// it.
			listView.finishRefresh();
			if ( status == 0 ){
				if ( data != null ){
					ArrayList<BookCircleItem> result = (ArrayList<BookCircleItem>)data;
					if ( result.size() > 0 ){
						// A full page is 20 items and anything fewer is taken as the last page,
						// e.g. 13 items sets noMoreData.
						if ( result.size() < 20 ) noMoreData = true;
						if ( offset == 0 ){
							showBookCircles(result, true);
						}
						else{
							showBookCircles( result, false);
						}
						// The next offset is params[0] plus 20, not the item count: params[0] of
						// 20 gives offset 40.
						offset = Integer.parseInt(params[0].toString()) + 20;
					}
					else{
						// An empty first page clears the list with an empty list so older results
						// do not remain, then removes the footer and shows the message.
						if ( offset == 0 ) showBookCircles(new ArrayList<BookCircleItem>(), true);
						dismissFooter(true);
						noMoreData = true;
						Toast.makeText(this, "~没有更多数据~",  Toast.LENGTH_SHORT).show();
					}
				}
				else{
					if ( offset == 0 ) showBookCircles(new ArrayList<BookCircleItem>(), true);
					dismissFooter(true);
					noMoreData = true;
					Toast.makeText(this, "~没有更多数据~",  Toast.LENGTH_SHORT).show();
				}
			}
			else{
				// A failed request ends paging the same way; on the first page the empty view is
				// also set to loading state 0.
				if ( offset == 0 ) showBookCircles(new ArrayList<BookCircleItem>(), true);
				dismissFooter(true);
				noMoreData = true;
				Toast.makeText(this, "~没有更多数据~",  Toast.LENGTH_SHORT).show();
				if ( offset == 0 ) emptyView.setLoadingState(0, new String[0]);
			}
		}
		break;
		default:
			break;
		}
		return true;
	}
	@Override
	public void applyTheme() {
		// Reapplies themed drawables and colors to the window, title bar, search box and list;
		// onCreate calls it once all views are found.
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
		searchPanel.setColors(0x8000000,0x80333333);
		searchInput.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		searchInput.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 0x50));
		searchIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		voiceButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice));
		voiceButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		RefreshHelper.refreshListView(listView);
		emptyView.setLoadingDrawable();
	}
	@Override
	public void onRefresh(int index) {
		try{
			// 1: pull-up
			if ( index == 1 ){
				if ( !noMoreData ) searchBookCircles();
				else{
					listView.finishRefresh();
					Toast.makeText(this, "~没有更多数据~",  Toast.LENGTH_SHORT).show();
				}
			}
		}catch(Exception e){}
	}
	
	public void searchBookCircles(){
		// A null or empty keyword makes no request, so the list stays as it is.
		if ( !TextUtils.isEmpty(keyword) ){
			BookStoreDataHandler.getInstance().searchCircle(keyword, offset, this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button acts here; the voice button and the empty view also use this
		// listener, and their clicks do nothing.
		if ( v == backButton ){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if ( imm != null ) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); 
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchbookcircle);
		titleContainer = (ViewGroup)findViewById(R.id.title_text_container);
		// With a translucent status bar the title bar is grown by 20dp once laid out; posting
		// waits for layout so getHeight is known, and a zero height leaves it unchanged.
		if ( DisplayUtils.translucentStatusBar ){
			titleContainer.post(new Runnable() {
				@Override
				public void run() {
					try {
						int height = titleContainer.getHeight();
						if ( height > 0 ){
							ViewGroup.LayoutParams params = titleContainer.getLayoutParams();
							params.height = height + DisplayUtils.dip2px(20.0F);
							titleContainer.setLayoutParams(params);
						}
					} catch (Exception e) {
					}
				}
			});
		}
		listView = (SmallBarListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Item clicks are forwarded to the row view's own click handling.
				view.performClick();
			}
		});
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		listView.setonRefreshListener(this);
		// Built-in pull gestures are off; paging is driven by the scroll listener below.
		listView.setPullDownEnable(false);
		listView.setPullUpEnable(false);
		listView.setClipToPadding(false);
		emptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setOnClickListener(this);
		listView.setEmptyView(emptyView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops on the last row and more data may exist, the footer is
				// attached once as a non-selectable row (removed first so it is never added
				// twice), shown and scrolled into view, and the next page is requested 150 ms
				// later. The GONE check keeps repeated idle events from firing a second request
				// while one is pending, since showBookCircles hides the footer again.
				if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
					if ( view.getLastVisiblePosition() == view.getCount()-1 ){
						try {
							if ( !noMoreData ){
								if (!footerShown && footerView!= null) {
					            	listView.removeFooterView(footerView);
					                listView.addFooterView(footerView,null,false);
					                footerShown = true;
								}
					            if (footerView!= null && footerView.getVisibility() == View.GONE) {
					            	footerView.setVisibility(View.VISIBLE);
					            	listView.setSelection(listView.getCount() - 1);
					            	listView.setSelectionBottom(false);
					            	listView.postDelayed(new Runnable() {
										@Override
										public void run() {
											searchBookCircles();
										}
									}, 150);
								}
							}
							else{
								listView.finishRefresh();
								Toast.makeText(SearchBookCircleActivity.this, "~没有更多数据~",  Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				}
			}
		});
		// Inflated without a parent; it reaches the list only through the scroll listener.
		footerView = LayoutInflater.from(this).inflate(R.layout.auto_loading_tips, null);
		((TextView)footerView.findViewById(R.id.my_foot_tipsTextView)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		backButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		voiceButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		voiceButton.setOnClickListener(this);
		// Hidden but still laid out, so the title bar keeps its spacing.
		voiceButton.setVisibility(View.INVISIBLE);
		searchPanel = (RoundRectLayout) findViewById(R.id.cutomer_search_panel);
		searchInput = (EditText)findViewById(R.id.cutomer_go_search_et);
		searchInput.setHint("搜索感兴趣的书友圈");
		searchInput.setSelectAllOnFocus(true);
		searchIcon = (AutoNightImageView)findViewById(R.id.cutomer_search_iv);
		clearButton = (AutoNightImageView) findViewById(R.id.search_clear_iv);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchInput != null) {
					searchInput.setText("");
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Handles both the IME search action and Enter; for a hardware Enter only
						// the key-up acts, though the down event is consumed as well.
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
							if (actionId == EditorInfo.IME_ACTION_SEARCH
									|| event.getAction() == KeyEvent.ACTION_UP) {
								String text = searchInput.getText().toString();
								// Blank text shows a prompt and leaves keyword unchanged.
								// Otherwise the keyboard is hidden, keyword is stored and the
								// activity brought to the front; no search is started directly
								// here.
								if (!common.base.util.strings.StringUtils.isNotBlank(text)) {
									Toast.makeText(SearchBookCircleActivity.this, "请输入搜索关键词",  Toast.LENGTH_SHORT).show();
								} else {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									if ( imm != null ) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); 
									keyword = text;
									ActivityNavigator.getInstance().bringToFront(SearchBookCircleActivity.class);
								}
							}
							handled = true;
						}
						return handled;
					}
				});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the box holds text.
				try {
					if ( clearButton != null && searchInput != null ){
						if ( TextUtils.isEmpty(searchInput.getText().toString()) ){
							clearButton.setVisibility(View.GONE);
						}
						else{
							clearButton.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		applyTheme();
		// A keyword from the caller is shown in the box and searched at once; without one,
		// searchBookCircles does nothing and the list stays empty.
		keyword = getIntent().getStringExtra("keyword");
		if ( !TextUtils.isEmpty(keyword) ){
			searchInput.setText(keyword);
		}
		searchBookCircles();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Paging restarts so the reply replaces the list as a first page; the search uses the
		// keyword field, not any extra in the new intent.
		offset = 0;
		noMoreData = false;
		searchBookCircles();
		super.onNewIntent(intent);
	}
}
