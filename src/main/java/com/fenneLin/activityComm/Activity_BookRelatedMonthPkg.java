/*
 * Shows a paged list of packages fetched for one book, whose id, total count and title arrive as
 * intent extras. onCreate wires up the list, empty view and toolbar, themes them, then requests
 * the first page from BookStoreDataHandler, passing this activity as the DataArrivalListener.
 * OnNewDataArrived handles event type 207 and hands each successful page to showBooks. loadedCount
 * is the shared paging offset: showBooks grows it, and both pull-up refresh and the empty-view
 * retry request from it.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

public class Activity_BookRelatedMonthPkg extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,DataArrivalListener,PullToRefreshListView.OnRefreshListener{
	private long bookId;
	
	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;
	/**
	 * Number of items shown so far, used as the offset of the next request; starting at 0 makes
	 * the first request ask from the beginning.
	 */
	private int loadedCount=0;
	
	private ImageView backButton;
	private AlignedTextView titleView;
	private AutoNightTextView headTipView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bookrelatedmonthpkg);
		
		// Missing extras fall back to 0 and null, so the head tip would then read a count of 0 and
		// the title "null".
		bookId=getIntent().getLongExtra("default_intent_key", 0);
		int totalCount=getIntent().getIntExtra("default_intent_key2",0);
		String bookTitle=getIntent().getStringExtra("default_intent_key3");
		headTipView=(AutoNightTextView)findViewById(R.id.head_tip_atntv);
		headTipView.setText(String.format("共有(%d)个包月包包含《%s》", totalCount,bookTitle));
		listView=(PullToRefreshListView)findViewById(R.id.listview);
		emptyView=(NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(this);
		// Only pulling up is enabled, so onRefresh always means loading the next page, never
		// reloading from the top.
		listView.setPullUpEnable(true);
		listView.setPullDownEnable(false);
		emptyView.setLoadingState(1);
		
		titleView=(AlignedTextView)findViewById(R.id.title_tv);
		titleView.setTextAlign(2);
		titleView.setText("关联包月包");
		backButton=(ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		((ImageView)findViewById(R.id.toolbar_right_btn)).setVisibility(View.INVISIBLE);
		// applyTheme dereferences backButton, titleView, headTipView and listView, so it must run
		// after all of them are assigned above.
		applyTheme();
		
		// First page: loadedCount is still 0 at this point.
		BookStoreDataHandler.getInstance().getUserBookPackage(bookId, loadedCount, this);
	}


	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		headTipView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, 0));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		headTipView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}


	
	/**
	 * Advances the offset before rendering, so a first page of 20 moves the next request from 0 to
	 * 20. The first page creates the adapter, and later pages are appended to it, so earlier rows
	 * stay in place.
	 */
	private void showBooks(List<BookMeta.MBookStoreStyle> styles) {
		loadedCount+=styles.size();
		BookStoreAdapter adapter=(BookStoreAdapter)listView.getInnerAdapter();
		if(adapter==null){
			AdapterHost adapterHost=new AdapterHost(this, styles);       
	        BookStoreAdapter bsa = new BookStoreAdapter(adapterHost);
	        listView.setAdapter(bsa);
		}else{
			adapter.appendItems(styles, true);
			adapter.notifyDataSetChanged();
		}
        
	}


	@Override
	public boolean OnNewDataArrived(int eventType, int errorCode, Object data,
			Object... params) {
		// Other event types are ignored but still return true. finishRefresh runs for every 207
		// result, success or failure, so the pull-up indicator is released either way.
		if(eventType==207){
			listView.finishRefresh();
			if(errorCode==0){
				List<BookMeta.MBookStoreStyle> styles=(List<BookMeta.MBookStoreStyle>)data;
				showBooks(styles);
			}else if(errorCode==Integer.MIN_VALUE){
				if(listView.getInnerAdapter()==null)
					emptyView.setLoadingState(0);
				else
					Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}else{
				// Any other error only changes the empty view while nothing is loaded; after the
				// first page, a failed page leaves the list untouched.
				if(listView.getInnerAdapter()==null)
					emptyView.setLoadingState(2);
			}
		}
		return true;
	}


	@Override
	public void onRefresh(int num) {
		// loadedCount only grows in showBooks, so retrying after a failed page asks for the same
		// offset again.
		BookStoreDataHandler.getInstance().getUserBookPackage(bookId, loadedCount, this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Forwards the row click to the row view's own click handling.
		view.performClick();
	}


	@Override
	public void onClick(View v) {
		if(v==backButton)
			finish();
		else if(v==emptyView){
			// Retry from the empty view reuses the current offset, which is still 0 while nothing
			// has loaded.
			BookStoreDataHandler.getInstance().getUserBookPackage(bookId, loadedCount, this);
		}
	}
}
