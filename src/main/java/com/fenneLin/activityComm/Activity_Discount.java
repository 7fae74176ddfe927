/*
 * Shows the styles fetched for one book id, with a sticky grid of shortcut buttons above the list
 * that jump to sections of it. onCreate reads the id and title from intent extras, themes the
 * screen and requests the list with fetchActivityList. OnNewDataArrived takes event type 438 and
 * passes the styles to showStyles. showStyles builds the list adapter, records which rows have
 * styleType 24 and gives those rows to showCategories for the grid. styleIndexes links each grid
 * position to a list row and is read by onItemClick.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.NoScrollGridView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_Discount extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,DataArrivalListener{
	/**
	 * Header that holds the grid; it stays GONE until showCategories has enough entries to fill a
	 * full row.
	 */
	private LinearLayout categoryHeadLayout;
	private NoScrollGridView categoryGridView;
	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;
	
	private AlignedTextView titleView;
	private ImageView backButton;
	
	private long bookId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_layout);
		bookId=getIntent().getLongExtra("default_intent_key", 0);
		String title=getIntent().getStringExtra("default_intent_key2");
		titleView=(AlignedTextView)findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText(title);
		backButton=(ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		((ImageView)findViewById(R.id.toolbar_right_btn)).setVisibility(View.INVISIBLE);
		
		categoryHeadLayout=(LinearLayout)findViewById(R.id.category_head_ll);
		categoryHeadLayout.setVisibility(View.GONE);
		categoryGridView=(NoScrollGridView)findViewById(R.id.category_head_gv);
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		// List rows forward their click to the row view itself; the activity's own onItemClick is
		// registered only on the grid.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.performClick();
			}
		});
		emptyView=(NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		// The empty view uses a plain click listener, and onClick recognises it by identity to
		// retry the request.
		emptyView.setOnClickListener(this);
		listView.setEmptyView(emptyView);
		applyTheme();
		BookStoreDataHandler.getInstance().fetchActivityList(bookId, this);
	}

	/**
	 * Parallel to the grid entries: element i is the list row of the i-th grid button. It is
	 * rebuilt on each showStyles call.
	 */
	private List<Integer> styleIndexes;
	/**
	 * Each call creates a fresh list adapter, replacing any earlier one, then scans every style in
	 * order. Example: if entries 2 and 5 have styleType 24, the grid gets those two entries and
	 * styleIndexes becomes [2, 5].
	 */
	private void showStyles(List<BookMeta.MBookStoreStyle> styles) {
		AdapterHost adapterHost=new AdapterHost(this, styles);        
        BookStoreAdapter bsa = new BookStoreAdapter(adapterHost);
        listView.setAdapter(bsa);
        List<BookMeta.MBookStoreStyle> tabStyles=new ArrayList<BookMeta.MBookStoreStyle>();
        styleIndexes=new ArrayList<Integer>();
        for(int i=0,count=styles.size();i<count;i++){
        	BookMeta.MBookStoreStyle s=styles.get(i);
        	if(s.styleType==24){
        		tabStyles.add(s);
        		styleIndexes.add(i);
        	}
        }
        showCategories(tabStyles);
	}

	private void showCategories(List<BookMeta.MBookStoreStyle> styles) {
		if(!styles.isEmpty()){
			int count=styles.size();
			// Three columns unless the screen is above 240 dpi. On such a screen, 6 entries give
			// 6%4=2 and 6%3=0, so 3 columns; 8 entries give 4 columns; 5 entries give 4 columns.
			int cw=3;
			DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);  
			// four columns on dense screens unless only a multiple of three fits evenly
			if(metrics.densityDpi>240){
				if(count%4==0)
					cw=4;
				else if(count%3==0)
					cw=3;
				else
					cw=4;
			}
			// The header appears only when at least one full row fits. With 2 entries and 3
			// columns it stays GONE and no grid listener is set.
			if(styles.size()>=cw){
				categoryGridView.setNumColumns(cw);
				DiscountStyleAdapter adapter=(DiscountStyleAdapter)categoryGridView.getAdapter();
				if(adapter==null) {
					adapter=new DiscountStyleAdapter(styles);
					categoryGridView.setAdapter(adapter);
				}else{
					// The existing grid adapter's list, which is the one handed to its
					// constructor, is refilled in place rather than replaced.
					adapter.items.clear();
					adapter.items.addAll(styles);
					adapter.notifyDataSetChanged();
				}
				
				categoryHeadLayout.setVisibility(View.VISIBLE);
				listView.stickHeader(categoryHeadLayout);
				categoryGridView.setOnItemClickListener(this);
			}
		}
	}
	
	/**
	 * Grid adapter that renders each style as a centred text button showing its title; the item id
	 * is simply the position.
	 */
	class DiscountStyleAdapter extends BaseAdapter{
		public List<BookMeta.MBookStoreStyle> items;
		public DiscountStyleAdapter(List<BookMeta.MBookStoreStyle> styles){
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
			
			// A recycled view only gets new text. Its size, background and colour are set once,
			// when the TextView is first created, so the colour comes from the theme at creation
			// time.
			TextView button=(TextView)convertView;
			if(button==null){
				button=new TextView(Activity_Discount.this);
				button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(40)));
				button.setBackgroundResource(R.drawable.group_readtoolbarbtnselector);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				button.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				button.setGravity(Gravity.CENTER);
			}
			button.setText(style.title);
			return button;
		}
		
	}

	@Override
	public boolean OnNewDataArrived(int eventType, int errorCode, Object data,
			Object... params) {
		// Only event 438 is handled. A non-empty list is shown; an empty list, or any non-zero
		// error code, changes the empty view's state instead.
		if(eventType==438){
			if(errorCode==0){
				List<BookMeta.MBookStoreStyle> styles=(List<BookMeta.MBookStoreStyle>)data;
				if(styles.size()>0){
					showStyles(styles);
				}else{
					emptyView.setLoadingState(0);
				}
			}else{
				emptyView.setLoadingState(2);
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v==emptyView){
			// Retry repeats the same fetch and puts the empty view back into its loading state.
			BookStoreDataHandler.getInstance().fetchActivityList(bookId, this);
			emptyView.setLoadingState(1);
		}else if(v==backButton)
			finish();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==categoryGridView){
			// The bounds check skips positions with no recorded row. setSelection adds the header
			// count because list positions include header views. Example: grid item 1, with
			// styleIndexes [2, 5] and one header, selects position 6.
			if(position<styleIndexes.size()){
				int index=styleIndexes.get(position);
				listView.setSelection(index+listView.getHeaderViewsCount());
			}
		}
		// Runs for every click that reaches this listener, including one that is out of range.
		listView.animateStickyHide();
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}
}
