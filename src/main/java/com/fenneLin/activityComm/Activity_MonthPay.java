/*
 * Shows a list of book-store styles and a sticky grid of jump buttons for the entries with subType
 * 5. BookstoreCmccBase supplies the toolbar (initToolbar, rightButton) and the left-button and
 * reload hooks. onCreate builds the views, sets backgrounds through openWirelessSettings and calls
 * loadData, which calls parseSimpleInfos with this activity as listener. OnNewDataArrived passes
 * data to showBooks, which replaces the list contents, rebuilds styleIndexes and hands the
 * matching entries to showCategories. Pull refresh and the empty-view retry both go through
 * loadData again.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.NoScrollGridView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_MonthPay extends BookstoreCmccBase implements AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener{
	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;
	private NoScrollGridView categoryGridView;
	private LinearLayout categoryHeadLayout;
	private long bookId=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthpay);
		AlignedTextView titleView=(AlignedTextView)findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("精品包月书包");
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		emptyView=(NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView.setEmptyView(emptyView);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.performClick();
			}
		});
		bookId=getIntent().getLongExtra("default_intent_key3",0);
		// initToolbar has to run before rightButton is touched on the next line.
		initToolbar();
		rightButton.setVisibility(View.INVISIBLE);
		categoryGridView=(NoScrollGridView)findViewById(R.id.category_head_gv);
		categoryHeadLayout=(LinearLayout)findViewById(R.id.category_head_ll);
		categoryHeadLayout.setVisibility(View.GONE);
		// openWirelessSettings dereferences categoryHeadLayout, so this call must come after the
		// lookup above.
		openWirelessSettings();
		loadData(true);
	}

	@Override
	public boolean OnNewDataArrived(int eventType, int errorCode, Object data,
			Object... params) {
		// Every event type lands here, since there is no event check. finishRefresh runs first so
		// that a pending pull refresh always ends.
		listView.finishRefresh();
		if(errorCode==0){
			// A success that carries null data changes nothing on screen.
			if(data!=null){
				List<BookMeta.MBookStoreStyle> styles=(List<BookMeta.MBookStoreStyle>)data;
				showBooks(styles);
			}
		}else if(errorCode==Integer.MIN_VALUE){
			// A visible empty view means no rows are shown, so its state changes; otherwise a
			// toast appears and the existing rows stay. That toast says there is no more data for
			// Integer.MIN_VALUE and asks the user to retry for other errors.
			if(emptyView.getVisibility()!=View.VISIBLE)
				Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			else
				emptyView.setLoadingState(0);
		}else{
			if(emptyView.getVisibility()!=View.VISIBLE)
				Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			else
				emptyView.setLoadingState(2);
		}
		return true;
	}

	/**
	 * Element i is the list row of the i-th grid button; it is rebuilt in each showBooks call.
	 */
	private List<Integer> styleIndexes;
	private void showCategories(List<BookMeta.MBookStoreStyle> styles) {
		int count=styles.size();
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		// Example on a screen above 240 dpi: 7 entries give 7%4=3 and 7%3=1, so the grid gets 4
		// columns.
		int cw=3;
		// four columns on dense screens unless only a multiple of three fits evenly
		if(metrics.densityDpi>240){
			if(count%4==0)
				cw=4;
			else if(count%3==0)
				cw=3;
			else
				cw=4;
		}
		// With fewer entries than columns, nothing here changes, so the header keeps whatever
		// visibility and buttons it had before.
		if(styles.size()>=cw){
			categoryGridView.setNumColumns(cw);
			MonthPayStyleAdapter adapter=(MonthPayStyleAdapter)categoryGridView.getAdapter();
			if(adapter==null) {
				adapter=new MonthPayStyleAdapter(styles);
				categoryGridView.setAdapter(adapter);
			}else{
				adapter.items.clear();
				adapter.items.addAll(styles);
				adapter.notifyDataSetChanged();
			}
			
			categoryHeadLayout.setVisibility(View.VISIBLE);
			listView.stickHeader(categoryHeadLayout);
			categoryGridView.setOnItemClickListener(this);
		}
	}
	
	/**
	 * Same grid adapter shape as the discount screen, but the text colour comes from ThemeColor[3]
	 * and is fixed when each TextView is created.
	 */
	class MonthPayStyleAdapter extends BaseAdapter{
		public List<BookMeta.MBookStoreStyle> items;
		public MonthPayStyleAdapter(List<BookMeta.MBookStoreStyle> styles){
			items=styles;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup vg) {
			BookMeta.MBookStoreStyle style=(BookMeta.MBookStoreStyle)getItem(position);
			TextView button=(TextView)convertView;
			if(button==null){
				button=new TextView(Activity_MonthPay.this);
				button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(40)));
				button.setBackgroundResource(R.drawable.group_readtoolbarbtnselector);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				button.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				button.setGravity(Gravity.CENTER);
			}
			button.setText(style.title);
			return button;
		}
		
	}
	
	/**
	 * Sets the window background and the category header background from ThemeManager; it does
	 * nothing else.
	 */
	private void openWirelessSettings() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		categoryHeadLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, 0));
	}
	
	/**
	 * A new result replaces the rows through replaceItems rather than appending, so each load
	 * shows the full set. The same list is then scanned for subType 5 entries to feed the grid.
	 */
	private void showBooks(List<BookMeta.MBookStoreStyle> styles) {
		BookStoreAdapter adapter=(BookStoreAdapter)listView.getInnerAdapter();
		if(adapter!=null){
			adapter.replaceItems(styles);
			adapter.notifyDataSetChanged();
		}else{
			AdapterHost adapterHost=new AdapterHost(this, styles);        
	       	BookStoreAdapter bsa = new BookStoreAdapter(adapterHost);
	      
	        listView.setAdapter(bsa);
		}
		styleIndexes=new ArrayList<Integer>();
        List<BookMeta.MBookStoreStyle> tabStyles=new ArrayList<BookMeta.MBookStoreStyle>();
        for(int i=0,count=styles.size();i<count;i++){
        	BookMeta.MBookStoreStyle s=styles.get(i);
        	if(s.subType==5){
        		tabStyles.add(s);
        		styleIndexes.add(i);
        	}
        }
        showCategories(tabStyles);
	}
	
	/**
	 * Sends the same request for every caller, passing this activity as the listener for the
	 * result.
	 */
	private void loadData(boolean refresh){
		BookStoreDataHandler.getInstance().parseSimpleInfos(this);
	}
	
	@Override
	public void reloadData(int num) {
		super.reloadData(num);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request code of 0 returning RESULT_OK is passed on as this activity's own RESULT_OK,
		// so its caller also sees the success.
		if(requestCode==0){
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
			}
		}
	}
	
	@Override
	public boolean onLeftButtonClick(View v) {
		// The base class handles the click first; only when it returns false are rightButton and
		// emptyView checked here. The method always reports the click as handled.
		if(!super.onLeftButtonClick(v)){
			if(v==rightButton)
				ActivityNavigator.getInstance().startActivity(Cmcc_BsGoSearch.class);
			else if(v==emptyView)
				loadData(false);
		}
		return true;
	}

	@Override
	public void onRefresh(int num) {
		// A pull refresh reloads everything through loadData, and showBooks then replaces the
		// rows.
		loadData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==categoryGridView){
			// Maps the grid position to its recorded list row and offsets it by the header count,
			// as on the discount screen.
			if(position<styleIndexes.size()){
				int index=styleIndexes.get(position);
				listView.setSelection(index+listView.getHeaderViewsCount());
			}
		}
		listView.animateStickyHide();
	}

}
