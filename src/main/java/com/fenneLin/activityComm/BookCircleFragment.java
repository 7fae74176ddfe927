/*
 * Shows a paged, themed list of book circles with a search box, loading 20 entries at a time from
 * BookStoreDataHandler and rendering them through BookCircleAdapter. loadCircles requests the page
 * at offset, and the answer comes back through OnNewDataArrived, which hands the items to
 * showBookCircles and moves offset on by 20 or marks the end of data. showBookCircles groups some
 * rows into style-4 items and, for the first page, puts three style 1–3 header rows in front
 * before replacing or appending adapter contents. Scrolling to the end shows the footer and starts
 * the next load, while a tap on the empty view or a downward refresh resets offset and noMoreData
 * to start over from the first page.
 */
package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookCircleAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.Refreshable;
import com.fenneLin.views.RoundRectLayout;
import com.fenneLin.views.SmallBarListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

import common.base.util.strings.StringUtils;

@SuppressLint("DefaultLocale") 
public class BookCircleFragment extends BaseFragment implements View.OnClickListener, DataArrivalListener, PullToRefreshListView.OnRefreshListener {
    private SmallBarListView listView;
    /**
     * Set in onCreate and cleared in onDestroy, so it holds the current fragment only between
     * those two callbacks.
     */
    private static BookCircleFragment instance = null;
    private NetRequestEmptyView emptyView;
    private ImageView backButton;
    private ImageView voiceButton;
    private EditText searchInput;
    private View footerView;
    private View backView;
    private View headerView;
    
    private RoundRectLayout searchPanel;
    private AutoNightImageView searchIcon;
    private AutoNightImageView clearButton;
    
    /**
     * True while footerView is attached to the list; only dismissFooter(true) sets it back to
     * false.
     */
    private boolean footerShown=false;
    /**
     * Set once a load returns nothing or fails; it blocks further end-of-list loads until a reset
     * sets offset to 0 again.
     */
    private boolean noMoreData=false;
    /**
     * Y position of the first list child, last recorded while row 0 was the first visible row;
     * onScroll reuses it once row 1 becomes first.
     */
    private float scrollOffset =0;
    
    // Wraps the items from start to end (inclusive) into one grouped item
    private BookCircleItem groupItems(int start,int end, List<BookCircleItem> list){
    	List<BookCircleItem> groupedItems = new ArrayList<>();
    	for (int i = start; i <= end; i++) {
			groupedItems.add(list.get(i));
		}
    	BookCircleItem item = new BookCircleItem();
    	item.iOthers = groupedItems;
    	item.iStyle = 4;
    	return item;
    }
    
    /**
     * Mutates the caller's items list in place, so the list passed from OnNewDataArrived ends up
     * holding the grouped rows and any header rows.
     */
    private void showBookCircles(List<BookCircleItem> items,boolean first) {
		// Copy taken before grouping so the catch block can restore the ungrouped order.
		List<BookCircleItem> tmpItems = new ArrayList<>();
		tmpItems.addAll(items);
		try {
    		// A full page of 20 becomes 16 rows: items 0–6, a group of 7–9, items 10–16, then a
    		// group of 17–19 at the end.
    		if (items.size() == 20) {
    			List<BookCircleItem> tmp = new ArrayList<>();
    			tmp.addAll(items);
				BookCircleItem firstGroup = groupItems(7,9,tmp);
				BookCircleItem secondGroup = groupItems(17,19,tmp);
				tmp.clear();
				for (int i = 0; i < 20; i++) {
					if ((i>=0 && i <7) || (i >= 10 && i < 17)) {
						tmp.add(items.get(i));
					}
				}
				tmp.add(7, firstGroup);
				tmp.add(secondGroup);
				items.clear();
				items.addAll(tmp);
			}else if (items.size() >= 10 && items.size() < 20) {
    			List<BookCircleItem> tmp = new ArrayList<>();
    			tmp.addAll(items);
				BookCircleItem firstGroup = groupItems(7,9,tmp);
				tmp.clear();
				for (int i = 0; i < items.size(); i++) {
					if ((i>=0 && i <7) || i >= 10) {
						tmp.add(items.get(i));
					}
				}
				tmp.add(7, firstGroup);
				items.clear();
				items.addAll(tmp);
			}
		} catch (Exception e) {
			// restore the ungrouped list
			items.clear();
			items.addAll(tmpItems);
		}
		
        BookCircleAdapter adapter = (BookCircleAdapter) listView.getInnerAdapter();
        // Hiding the footer here sets it back to GONE, which the scroll listener needs before it
        // will start the next load.
        dismissFooter(false);
        // First display ever: style 1, 2 and 3 rows are placed at indices 0–2 ahead of the data,
        // the third carrying the section title.
        if (adapter == null) {
        	listView.setSelectionBottom(true);
            BookCircleItem b = new BookCircleItem();
            b.iStyle = 1;
            items.add(0,b);
            
            BookCircleItem header = new BookCircleItem();
            header.iStyle = 2;
            items.add(1,header);
            
            BookCircleItem titleHeader = new BookCircleItem();
            titleHeader.iStyle = 3;
            titleHeader.iTitle = "特色书友圈 - 万千题材任君选择";
            items.add(2,titleHeader);
            
            adapter = new BookCircleAdapter(new AdapterHost(getContext(), items));
            listView.setAdapter(adapter);
        }else{
        	// offset was 0 when this page was requested, so the list is rebuilt with the same
        	// three header rows instead of being appended to.
        	if (first) {
        		listView.setSelectionBottom(true);
        		
        		BookCircleItem b = new BookCircleItem();
        		b.iStyle = 1;
        		items.add(0,b);
        		
        		BookCircleItem item = new BookCircleItem();
        		item.iStyle = 2;
        		items.add(1,item);
        		
        		BookCircleItem titleHeader = new BookCircleItem();
        		titleHeader.iStyle = 3;
        		titleHeader.iTitle = "特色书友圈 - 万千题材任君选择";
        		items.add(2,titleHeader);
        		
        		adapter.replaceItems(items);
			}else{
				// When appending a page whose first item is not style 24, the last row already
				// shown is cast to BookMeta.MBookStoreStyle and its styleItems is set to 0; any
				// failure, such as a cast error, is ignored and the append still happens.
				try {
					if (items!= null && items.size() > 0) {
						if(items.get(0).iStyle != 24){
							((BookMeta.MBookStoreStyle) adapter.host.items.get(adapter.host.items.size() - 1)).styleItems = 0;
						}
					}
				} catch (Exception e) {
				}
				adapter.appendItems(items,true);
			}
        	adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * With remove true the footer is detached and footerShown cleared; with false it stays
     * attached but GONE, so reaching the end again can show it and load.
     */
    private void dismissFooter(boolean remove){
    	if (footerView != null) {
			if (remove) {
				listView.removeFooterView(footerView);
				footerShown=false;
			}else{
				footerView.setVisibility(View.GONE);
			}
		}
    }
    
    /**
     * Start index of the next page to request; 0 means the next result replaces the list instead
     * of being appended.
     */
    private int offset =0;
	@Override
    public boolean OnNewDataArrived(int iDataTypeID, int itemID, Object data, Object... args)
	{
		// Only type 570 answers from getCircleList are handled; every call returns true whatever
		// the type.
		switch (iDataTypeID) {
		case 570:
			listView.finishRefresh();
			// itemID 0 marks a successful answer; any other value is handled as a failure in the
			// else branch.
			if (itemID==0){
				if (data!= null) {
					@SuppressWarnings("unchecked")
					ArrayList<BookCircleItem> tmp = (ArrayList<BookCircleItem>)data;
					if(tmp.size()>0) {
						if (offset == 0) {
							showBookCircles(tmp,true);
						}else{
							showBookCircles(tmp,false);
						}
						// Next offset is the request offset passed back in args[0] plus the page
						// size of 20; an answer for offset 40 moves it to 60.
						offset = Integer.parseInt(args[0].toString()) + 20;
					} else {
						dismissFooter(true);
						noMoreData = true;
						Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
				}else{
					dismissFooter(true);
					noMoreData = true;
					Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			}else{
				dismissFooter(true);
				noMoreData = true;
				BookCircleAdapter adapter = (BookCircleAdapter)listView.getInnerAdapter();
				// A failure before any adapter exists puts the empty view into state 2; once rows
				// are shown, only a toast appears.
				if (adapter == null) {
					emptyView.setLoadingState(2);
				}else{
					Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
        return true;
	}
	
	public void loadCircles() {
		BookStoreDataHandler.getInstance().getCircleList(offset, this);
	}
	
	@Override
	public void onRefresh(int direction) {
	    // Direction 1 requests the next page unless paging has ended; any other direction resets
	    // offset and noMoreData and reloads from the first page.
	    if(direction == 1)
	    {
	        try {
	        	if (noMoreData) {
	        		listView.finishRefresh();
		        	Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}else{
					loadCircles();
				}
			} catch (Exception e) {
			}
	    }
	    else
	    {
	    	offset = 0;
	    	noMoreData = false;
	    	loadCircles();
	    }
	}
	
	@Override
	public void applyTheme(boolean transit)
	{
		// Dereferences searchPanel, searchInput and the buttons without null checks, so it must
		// run only after onCreateView has bound them, as the call at the end of that method does.
		if(rootView != null){
			rootView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
			View titleContainer=rootView.findViewById(R.id.title_text_container);
			titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
		}
		
		if (headerView != null)
		{
			listView.setBackViewDrawable(ThemeManager.getDrawable(R.drawable.top_bg, 0));
		}
		searchPanel.setColors(134217728, -2144128205);
		searchInput.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		searchInput.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue,80));
		
		searchIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		voiceButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice));
		voiceButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		Refreshable.RefreshHelper.refreshListView(listView);
		emptyView.setLoadingDrawable();
		
		onThemeApplied();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to page 0 of MainSlidingActivity; every other key is also reported as handled
		// by returning true.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			MainSlidingActivity.getInstance().selectPage(0);
			return true;
		}
		return true;
	}
	
	@Override
	public boolean isViewCreated()
	{
		return rootView!=null;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			MainSlidingActivity.getInstance().selectPage(0);
		}else if (v == emptyView){
        	noMoreData = false;
        	offset = 0;
			loadCircles();
			emptyView.setLoadingState(1);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		// A second call reuses the existing view tree, detaching it from its old parent, so list
		// contents and paging state survive; the views are built and the first page requested only
		// once.
		if(rootView != null)
		{
			if(rootView.getParent() != null)
				((ViewGroup)rootView.getParent()).removeView(rootView);
		}
		else
		{
			rootView = inflater.inflate(R.layout.bookcircle, null);
			footerView = LayoutInflater.from(getContext()).inflate(R.layout.auto_loading_tips, null);
			TextView myfoot_tipsTextView = (TextView) footerView.findViewById(R.id.my_foot_tipsTextView);
			myfoot_tipsTextView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			
			listView = (SmallBarListView)rootView.findViewById(R.id.listView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
						long id) {
					// Forwards the row click to the row view's own click handling.
					itemView.performClick();
				}
			});
			listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
			listView.setonRefreshListener(this);
			listView.setPullDownEnable(false);
			listView.setPullUpEnable(false);
			listView.setClipToPadding(false);
			emptyView = (NetRequestEmptyView) rootView.findViewById(R.id.netrequest_emptyview);
			emptyView.setOnClickListener(this);
			listView.setEmptyView(emptyView);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// A load starts only when the list is idle with its last row visible and the
					// footer is GONE; the load is posted 150 ms later, after the list has scrolled
					// to the footer.
					if(scrollState == SCROLL_STATE_IDLE)
					{
						// reached the end of the list: show the footer and load the next page
						if(view.getLastVisiblePosition() == view.getCount() - 1){
							try {
								if (noMoreData) {
									listView.finishRefresh();
									Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
								}else{
									if(!footerShown && footerView != null)
									{
										// Removing before adding keeps a single footer instance
										// attached, added as not selectable.
										listView.removeFooterView(footerView);
										listView.addFooterView(footerView,null,false);
										footerShown=true;
									}
									if (footerView!=null && footerView.getVisibility() == View.GONE) {
										footerView.setVisibility(View.VISIBLE);
										listView.setSelection(listView.getCount() - 1);
										listView.setSelectionBottom(false);
										listView.postDelayed(new Runnable() {
											@Override
											public void run()
											{
												loadCircles();
											}
										}, 150);
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// keeps the background view in step with the top of the list
					 if(firstVisibleItem == 0) {
						 try {
							 backView.setY(view.getChildAt(0).getY());
							 scrollOffset = view.getChildAt(0).getY();
						 } catch (Exception e) {
						 }
			        } else if(firstVisibleItem == 1) {
			        	try {
			        		backView.setY(scrollOffset+view.getChildAt(0).getY());
						} catch (Exception e) {
						}
			        }
				}
			});
			backView = rootView.findViewById(R.id.backview_ll);
			ImageView iv = (ImageView)rootView.findViewById(R.id.backview_iv);
			listView.setBackView(backView,iv);
			
			headerView = LayoutInflater.from(getContext()).inflate(R.layout.top_special_headerview,null);
			listView.setHeaderView(headerView);

			backButton=(ImageView)rootView.findViewById(R.id.toolbar_left_btn);
			backButton.setOnClickListener(this);
			voiceButton=(ImageView)rootView.findViewById(R.id.toolbar_right_btn);
			voiceButton.setOnClickListener(this);
			voiceButton.setVisibility(View.INVISIBLE);
			
			searchPanel=(RoundRectLayout)rootView.findViewById(R.id.cutomer_search_panel);
			searchInput=(EditText)rootView.findViewById(R.id.cutomer_go_search_et);
			searchInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchInput.setFocusable(true);
					searchInput.setFocusableInTouchMode(true);
				}
			});
			searchInput.setHint("搜索感兴趣的书友圈");
			searchInput.setSelectAllOnFocus(true);
			searchIcon=(AutoNightImageView)rootView.findViewById(R.id.cutomer_search_iv);
			clearButton=(AutoNightImageView)rootView.findViewById(R.id.search_clear_iv);
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchInput != null) {
						searchInput.setText("");
						clearButton.setVisibility(View.GONE);
					}
				}
			});
			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(android.widget.TextView v,
						int actionId, KeyEvent event) {
					// Reacts to the keyboard search action or to the Enter key; Enter acts only on
					// key-up, but both its down and up events are consumed by returning true.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| event.getAction() == KeyEvent.ACTION_UP)
						{
							String searchText = searchInput.getText().toString();
							// A keyword with text opens SearchBookCircleActivity with it under
							// "keyword" and clears the box a second later; otherwise a toast asks
							// for a keyword.
							if (StringUtils.hasText(searchText)) {
								Intent intent = new Intent(activity,SearchBookCircleActivity.class);
								intent.putExtra("keyword", searchText);
								startActivity(intent);
								searchInput.postDelayed(new Runnable() {
									@Override
									public void run() {
										searchInput.setText("");
									}
								}, 1000);
							}else{
								Toast.makeText(activity, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
							}
						}
						return true;
					}
					return false;
				}
			});
			
			searchInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					try {
						if (clearButton!= null && searchInput!= null ) {
							// Keeps the clear button visible only while the search box holds text.
							if (TextUtils.isEmpty(searchInput.getText()
									.toString())) {
								clearButton.setVisibility(View.GONE);
							} else {
								clearButton.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			// Theme is applied after all views above are bound, then paging starts from offset 0.
			applyTheme(true);
			offset = 0;
			loadCircles();
		}
		
		return rootView;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
	    super.onHiddenChanged(hidden);
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume resets ReadH5WebView.bookContent and clears the CommonWebView callback name.
		ReadH5WebView.bookContent="";
	    CommonWebView.iCallBackMethodName=null;
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
