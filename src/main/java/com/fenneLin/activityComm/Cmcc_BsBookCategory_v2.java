/*
 * Shows book categories on three swipeable pages, each with a grid of hot categories above a list
 * of categories. onCreate inflates the three pages, attaches them to a ViewPager and requests page
 * 0; responses to request 421 are stored in categoryData under their page index and bound to that
 * page's grid and list by refreshPage. Later pages are requested when first selected, and the
 * empty view reports loading and failure. The tab list from the first successful response sets the
 * id sent with later requests and the indicator labels. Taps in a grid or list look up the current
 * page's stored data and open the category detail screen.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.NoScrollGridView;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cmcc_BsBookCategory_v2 extends BookstoreCmccBase implements AdapterView.OnItemClickListener,TextIndicator.TextIndicatorListener {

	/**
	 * Serves two roles: the instance built with a context and list is the item adapter inside
	 * AdapterWrapper, while createHolder makes a data-less instance per row view that caches the
	 * row's child views for bindData.
	 */
	class CategoryItemHolder extends BaseItemAdapter{

		private TextView nameView;
		private AlignedTextView introView;
		private TextView countView;
		public CategoryItemHolder() {
			super(null, null);
		}
		public CategoryItemHolder(Context context, List<?> list) {
			super(context, list);
		}
		@Override
		public BaseItemAdapter createHolder(View paramView, int selectid) {
			CategoryItemHolder holder = new CategoryItemHolder();
			
			// The themed segment background is set once per created row view, not on every bind.
			paramView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_segbg));
			
			holder.nameView = (TextView)paramView.findViewById(R.id.name_tv);
			holder.introView = (AlignedTextView)paramView.findViewById(R.id.intro_tv);
			holder.introView.setLineSpacing(DisplayUtils.dip2px(4));
			holder.introView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
			
			holder.countView = (TextView)paramView.findViewById(R.id.bookcount_tv);
			holder.countView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			return holder;
		}
		/**
		 * Cycles four colours by position modulo 4, so rows 0 and 4 match; night mode keeps the
		 * same RGB but uses alpha 0x99 instead of opaque 0xFF. A negative index gives a negative
		 * remainder in Java, hits default and leaves the background unchanged.
		 */
		private void applyRowBackground(TextView tv, int index){
			int color = 0;
			switch (index % 4) {
			case 0:
				color = Config.ReaderSec.iNightmode ? 0x99FDB138 : 0xFFFDB138;
				break;
			case 1:
				color = Config.ReaderSec.iNightmode ? 0x9997D54D : 0xFF97D54D;
				break;
			case 2:
				color = Config.ReaderSec.iNightmode ? 0x99E36C6C : 0xFFE36C6C;
				break;
			case 3:
				color = Config.ReaderSec.iNightmode ? 0x9978CFEB : 0xFF78CFEB;
				break;
			default:
				return;
			}
			tv.setBackgroundColor(color);
		}

		@Override
		public void bindData(int position, Object data) {
			BookMeta.MCategoryInfo info = (BookMeta.MCategoryInfo)data;
			// names longer than two characters are split over two lines
			if(info.name.length() > 2){
				nameView.setText(info.name.substring(0, 2)+"\n"+ info.name.substring(2));
			}else{
				nameView.setText(info.name);
			}
			applyRowBackground(nameView,position);

			introView.setText(info.description);
			countView.setText(info.count +"本");

		
		}
		
	}
	
	/**
	 * Adapter for a page's hot-category grid; refreshPage replaces the contents of items in place
	 * and calls notifyDataSetChanged instead of building a new adapter.
	 */
	class HotCategoryAdapter extends BaseAdapter{
		
		public List<BookMeta.MHotCategory> items;
		
		public HotCategoryAdapter(List<BookMeta.MHotCategory> info){
			super();
			this.items = info;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			BookMeta.MHotCategory r = (BookMeta.MHotCategory) getItem(position);
			// Recycled views are reused as is; a new TextView (40dp high, 18sp, centred, themed)
			// is built only when none is passed in.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(Cmcc_BsBookCategory_v2.this);
				tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						DisplayUtils.dip2px(40)));
				tv.setBackgroundResource(R.drawable.group_readtoolbarbtnselector);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				tv.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				tv.setGravity(Gravity.CENTER);
			}
			tv.setText(r.name);
			return tv; 
		}
		
	}
	
	/**
	 * Keeps currentPage and the tab indicator in step with swipes, and starts the first load of a
	 * page when it is selected.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// currentPage is shared state: onItemClick, findCategoryInfo and the retry in
			// onLeftButtonClick all read data for this page.
			currentPage = arg0;
			pageIndicator.setCurrentIndex(currentPage);
			
			PullToRefreshListView listView = (PullToRefreshListView) pageViews
					.get(currentPage).findViewById(R.id.listView);
			AdapterWrapper adapterWrapper = (AdapterWrapper) listView
					.getInnerAdapter();
			// load the page's data the first time it is shown
			if (adapterWrapper == null) {
				emptyView.setLoadingState(1);
				listView.setEmptyView(emptyView);
				loadCategory(currentPage);
			}

		}
		
	}
	
	private ViewPager pager;
	/**
	 * Holds exactly the three page views added in onCreate; page indices elsewhere index into it.
	 */
	private List<View> pageViews = new ArrayList<View>(3);
	
	private NetRequestEmptyView emptyView;
	
	private int currentPage = 0;
	
	/**
	 * Stays null until the first successful response; after that it is never replaced.
	 */
	private List<Map<String, Object>> tabList = null;
	
	/**
	 * Keyed by page index; each successful response replaces that page's entry.
	 */
	private HashMap<Integer, BookMeta.MBookCategories> categoryData = new HashMap<Integer, BookMeta.MBookCategories>();
	
	private TextIndicator pageIndicator;
	

	/**
	 * Searches the current page's categories for the one whose id equals cat.parentId and whose
	 * subcategories contain cat.id, writes that subcategory's index into ret[0] and returns the
	 * parent. For example, parentId 7 matching a category with subcategory ids [3, 9] and cat.id 9
	 * gives ret[0] = 1. Returns null when the page has no data or nothing matches, leaving ret
	 * untouched.
	 */
	private BookMeta.MCategoryInfo findCategoryInfo(BookMeta.MHotCategory cat, int[] ret){
		BookMeta.MBookCategories category = categoryData.get(Integer.valueOf(currentPage));
		if (category == null || category.categories == null) {
			return null;
		}
		for(int i = 0;i < category.categories.size();i++){
			BookMeta.MCategoryInfo info = category.categories.get(i);
			if (info.id == cat.parentId && info.subCategories != null) {
				for (int j = 0; j < info.subCategories.size(); j++) {
					if(cat.id == info.subCategories.get(j).id){
						ret[0] = j;
						return info;
					}
				}
			}
		}
		return null;
	}
	
	private void loadCategory(int type) {
		// Until the first tab list arrives, requests use 0. Afterwards they use the "id" of the
		// tab at this page index, when the list has such a tab.
		int sex = 0;
		if(tabList != null && type < tabList.size()){
			sex = (Integer) tabList.get(type).get("id");
		}
		// The page index is passed as the request type; OnNewDataArrived reads the page index back
		// from pages[0].
		BookStoreDataHandler.getInstance().requestCategories(sex,type, this);
	}

	/**
	 * Runs its setup only once per page, guarded by the missing scroll content view: the page's
	 * first child becomes collapsible content, the page's list is the scrollable view, with ratios
	 * 0.1 and 0.2 and a 400 ms duration.
	 */
	private void setupScrollLayout(final int index) {
		ScrollableLinearLayout sllHomePage = (ScrollableLinearLayout) pageViews.get(index);
		if(sllHomePage.getScrollContentView() == null){
			sllHomePage.setScrollContentView(sllHomePage.getChildAt(0),true);
			sllHomePage.setmScrollInterface(new ScrollableLinearLayout.ScrollInterface() {

				@Override
				public View getScrollableView() {
					return pageViews.get(index).findViewById(
							R.id.listView);
				}
			});
			sllHomePage.setScrollable(true);
			sllHomePage.setScrollRatios(0.1, 0.2);
			sllHomePage.setDuration(400);
		}
	}
	
	/**
	 * Binds stored data for one page; callers must have put categoryData for index first, and
	 * tabList must be set when index is 0.
	 */
	private void refreshPage(int index){
		if(index == 0){
			pageIndicator.setVisibility(View.VISIBLE);
			// Labels are capped at three to match the three pages: five tabs give three labels,
			// two tabs give two.
			String [] texts = new String[tabList.size() > 3 ? 3 : tabList.size()];
			for(int i = 0; i < texts.length; i++){
				texts[i] = (String) tabList.get(i).get("name");
			}
			pageIndicator.setTabs(texts, null, index);
		}
		final BookMeta.MBookCategories recommend = categoryData.get(index);
		// The hot section is shown, and the collapsing scroll set up, only when the page has hot
		// categories.
		if(recommend.hotCategories != null && recommend.hotCategories.size() > 0){
			pageViews.get(index).findViewById(R.id.hot_category_rl).setVisibility(View.VISIBLE);
			
			NoScrollGridView gridView = (NoScrollGridView) pageViews.get(index).findViewById(R.id.hot_category_gv);
			HotCategoryAdapter adapter = (HotCategoryAdapter) gridView.getAdapter();
			if(adapter == null){//第一次加载
				adapter = new HotCategoryAdapter(recommend.hotCategories );
				gridView.setAdapter(adapter);
			}else{
				adapter.items.clear();
				adapter.items.addAll(recommend.hotCategories);
				adapter.notifyDataSetChanged();
			}
			
			setupScrollLayout(index);
		}

		
		if(recommend.categories != null){
			PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(index).findViewById(R.id.listView);
			AdapterWrapper adapterWrapper = (AdapterWrapper) listView.getAdapter();
			// On later refreshes the wrapped data list is cleared and refilled in place, so the
			// existing adapter keeps its list object.
			if (adapterWrapper == null) {
				CategoryItemHolder itemHolder = new CategoryItemHolder(this, recommend.categories);
				adapterWrapper = new AdapterWrapper(itemHolder,
				R.layout.cmcc_bscategory_item);
				listView.setAdapter(adapterWrapper);
			} else {
				@SuppressWarnings("unchecked")
				List<BookMeta.MCategoryInfo> datas = (List<BookMeta.MCategoryInfo>) adapterWrapper.itemAdapter.data;
				datas.clear();
				datas.addAll(recommend.categories);
				adapterWrapper.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public boolean OnNewDataArrived(int reqid, int result_code, Object alc_obj,
			Object... pages) {
		// Only request 421 is handled, yet true is returned for every request id.
		if (reqid == 421) {
			int tabId = (Integer)pages[0];
			// Integer.MIN_VALUE and other non-zero codes store nothing and put the empty view into
			// states 0 and 2 respectively.
			if (result_code == Integer.MIN_VALUE) {
				emptyView.setLoadingState(0);
			} else if (result_code != 0) {
				emptyView.setLoadingState(2);
			} else {
				// Only the first tab list received is kept; later ones in pages[1] are ignored.
				if(tabList == null){
					tabList = (List<Map<String, Object>>) pages[1];
				}
				BookMeta.MBookCategories recommend = (BookMeta.MBookCategories) alc_obj;
				categoryData.put(tabId, recommend);
				refreshPage(tabId);
			}
		}
		return true;
	}

	@Override
	public void applyTitleTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		findViewById(R.id.title_text_container).setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.titlebg, 0));
		// The general background drawable is applied only outside night mode.
		if (!Config.ReaderSec.iNightmode) {
			findViewById(R.id.parentLl).setBackgroundResource(
					R.drawable.bookrec_generalbg);
		}
	}

	@Override
	public void handleResultCode(int requestCode, int resultCode) {
		// When the two codes differ, the pager turns to the page numbered by requestCode.
		if(requestCode != resultCode){
			pager.setCurrentItem(requestCode);
		}
		
	}

	@Override
	public boolean onLeftButtonClick(View source) {
		if (!super.onLeftButtonClick(source)) {
			// A tap that the base class does not handle and that comes from the empty view retries
			// the current page's request.
			if (source.getId() == R.id.netrequest_emptyview) {
				loadCategory(currentPage);
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_bsbookcategory_v2);

		AlignedTextView titleTv = (AlignedTextView) findViewById(R.id.title_tv);
		titleTv.setStyleColorEnable(false);
		titleTv.setTextAlign(2);
		titleTv.setText("分类");

		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);

		View pageView;
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// All three pages are built alike; the grid and list both report to this activity, and
		// onItemClick tells them apart by whether the parent is a GridView.
		for (int i = 0; i < 3; i++) {
			pageView = layoutInflater.inflate(R.layout.cmcc_bsbookcategory_layout,
					null);

			//hot
			LinearLayout llHotCategory = (LinearLayout) pageView.findViewById(R.id.hot_category_ll);
			llHotCategory.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_segbg,0));
			
			//grid
			NoScrollGridView gridView = (NoScrollGridView)llHotCategory.findViewById(R.id.hot_category_gv);
			
			gridView.setOnItemClickListener(this);
			
			//list
			PullToRefreshListView listView = (PullToRefreshListView) pageView
					.findViewById(R.id.listView);
			listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
			listView.setDivider(null);
			listView.setDividerHeight(DisplayUtils.dip2px(this, 8));
			listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			listView.setOnItemClickListener(this);
			
			pageViews.add(pageView);
		}
		
		currentPage = 0;
		PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(currentPage)
				.findViewById(R.id.listView);
		// Only page 0 gets the empty view now; other pages receive it in onPageSelected when first
		// loaded.
		listView.setEmptyView(emptyView);

		ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
		pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPage);
		pager.setOnPageChangeListener(new PageChangeListener());
		
		pageIndicator = (TextIndicator) findViewById(R.id.pageIndicator);
		// Hidden until page 0's data arrives, when refreshPage fills and shows it.
		pageIndicator.setVisibility(View.GONE);
		pageIndicator.setIndicatorListener(this);

		// The right toolbar button is hidden only after initToolbar has run.
		initToolbar();
		rightButton.setVisibility(View.INVISIBLE);

		loadCategory(currentPage);

	}

	
	
	@Override
	public void onIndicatorSelected(int newIndex, int oldIndex) {
		// A tapped tab turns the pager to its page.
		if (newIndex != oldIndex)
			pager.setCurrentItem(newIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A hot category opens the detail screen for its parent category with the subcategory's
		// index; if no parent matches, nothing opens.
		if(parent instanceof GridView ){
			BookMeta.MHotCategory cat = categoryData.get(currentPage).hotCategories.get(position);
			int [] ret = new int [1];
			BookMeta.MCategoryInfo info = findCategoryInfo(cat,ret);
			if(info != null){
				Bundle bund = new Bundle();
				bund.putParcelable("key_category", info);
				bund.putInt("key_category_idx", ret[0]);
				ActivityNavigator.getInstance().startActivity(Cmcc_BsCategoryDetail.class, bund);
			}
		}else{
			// A list row opens the detail screen at subcategory 0, and only when the category has
			// at least one subcategory.
			BookMeta.MCategoryInfo categoryInfo= categoryData.get(currentPage).categories.get(position);
			if(categoryInfo.subCategories != null && categoryInfo.subCategories.size() > 0){
				Bundle bund = new Bundle();
				bund.putParcelable("key_category", categoryInfo);
				bund.putInt("key_category_idx", 0);
				ActivityNavigator.getInstance().startActivity(Cmcc_BsCategoryDetail.class, bund);
			}
		}
	}

}
