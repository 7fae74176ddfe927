/*
 * Shows book lists from the bookstore in a tabbed ViewPager, in one of three modes picked in
 * onCreate from the launching intent: featured lists, lists related to a given board, or lists for
 * one tag. Requests go through BookStoreDataHandler with this activity as the callback, and
 * results come back into OnNewDataArrived, which fills the tag grid and hands the albums to
 * updateBookList. Fields such as currentPage, mode, currentTag and currentListView are shared
 * state read by the click listeners, the loaders and the response handler, so loadBooks must run
 * after currentPage points at the page that should receive data. Tapping a tag either opens a new
 * instance of this screen in tag mode or reloads the current one in place.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightRoundedImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.NoScrollGridView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cmcc_BsReadingList extends BookstoreCmccBase 
implements PullToRefreshListView.OnRefreshListener, TextIndicator.TextIndicatorListener
{
    /**
     * Pager holding one inflated page per tab; pages is its backing list, indexed the same way as
     * tabNames and currentPage.
     */
    private ViewPager viewPager;
    private TextIndicator pageIndicator;
    private String[] tabNames;
    private NetRequestEmptyView emptyView;
    private AlignedTextView titleView;
    /**
     * Index of the visible tab. Loaders, the item click listener and the response handler all look
     * up the page through it, so PageChangeListener updates it before loading.
     */
    int currentPage = 0;
    private List<View> pages = new ArrayList<View>(2);
    private String title;
    /**
     * Set only when the intent carries default_intent_key3; a non-null value forces mode 1 and is
     * shown in the related-lists header text.
     */
    private String boardTitle;
	private long boardId = 0;
	private int sourceType;
	/**
	 * List that the title tap scrolls to top; assigned in loadBooks, loadRelatedBooks and
	 * onPageSelected, so it is set by the end of onCreate.
	 */
	private PullToRefreshListView currentListView;
	private int mode = 0;//0:精选书单，1：关联书单，2：标签书单
	/**
	 * Tag sent with every album request; stays empty in modes 0 and 1 unless a tag grid item is
	 * tapped, and starts as the intent's tag_name in mode 2.
	 */
	private String currentTag = "";
	
	/**
	 * Static, so the default cover rotation continues across every adapter and every instance of
	 * this screen.
	 */
	private static int bgIndex = 0;
    
    private AdapterView.OnItemClickListener bookItemClickListener =
    	new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick (AdapterView<?> parent, View v,
    				int position, long id)
    		{
    			// Looks up the adapter of the visible page rather than the clicked parent, then
    			// indexes its data with the click position.
    			final View twoPage = pages.get(currentPage);
    		    final PullToRefreshListView listView = (PullToRefreshListView)twoPage.findViewById(R.id.listView);
    			AdapterWrapper adapterWrapper = (AdapterWrapper)listView.getInnerAdapter();
    			// No adapter means no data has arrived for this page yet, so there is nothing to
    			// open.
    			if (adapterWrapper == null)
    				return;
    			BookMeta.MCmccBoardItemInfo item = (BookMeta.MCmccBoardItemInfo)adapterWrapper.itemAdapter.data.get(position);
    			openBookSet(item);
    		}
    };
    
    
    /**
     * Starts the book set screen for one board; the long id is narrowed to int for
     * default_intent_key, and title, remarks, source type and count travel under keys 2 to 5.
     */
    private void openBookSet(BookMeta.MCmccBoardItemInfo item){
    	Intent intent = new Intent(this, Activity_BookSet.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("default_intent_key", (int)item.id);
		bundle.putString("default_intent_key2", item.title);
		bundle.putString("default_intent_key3", item.remarks);
		bundle.putInt("default_intent_key4", item.sourceType);
		bundle.putInt("default_intent_key5", item.count);
		intent.putExtras(bundle);
		
		startActivity(intent);
    	
    }
    
    private AdapterView.OnItemClickListener tagItemClickListener =
        	new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick (AdapterView<?> parent, View v,
        				int position, long id)
        		{
        			TagGridAdapter tagGridAdapter = (TagGridAdapter)parent.getAdapter();
        			if (tagGridAdapter == null)
        				return;
        			final String tagName = (String)tagGridAdapter.getItem(position);
        			// Stored only when reloading in place, so later reloads and refreshes on this
        			// screen use the clicked tag.
        			if (mode == 0){
        				//在集合界面中点击了一个标签
        				openTagPage(tagName);
        			}else{
        				//在标签界面中点击了另外一个标签
        				currentTag = tagName;
        				loadBooks(true, currentTag);
        			}
        		}
    };
    
    /**
     * Click handler given to the up to three tag labels inside each list row by
     * BoardItemAdapter.bindData.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final AutoNightTextView tv = (AutoNightTextView)v;
			final String tagName = tv.getText().toString();
			// A new screen opened by openTagPage receives tag_name and so starts in mode 2; only
			// mode 2 reloads itself.
			if (mode == 0 || mode == 1){
				//在推荐首页或者关联书单界面，打开该标签的书单界面
				openTagPage(tagName);
			}else{
				//在标签界面中点击了某个标签，就地重新加载
				currentTag = tagName;
				loadBooks(true, tagName);
			}
		}
	};
    
    /**
     * Launches another copy of this activity with only tag_name, so onCreate takes the tag branch
     * because no default_intent_key3 is present.
     */
    private void openTagPage(String tagName){
		Intent intent = new Intent(this, Cmcc_BsReadingList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tag_name", tagName);
		startActivity(intent);
    }

	@Override
	public void onCreate(Bundle bundle){
	    super.onCreate(bundle);
	    setContentView(R.layout.cmcc_bsreading_list);
	    
		// Missing extras fall back to boardId 0 and sourceType 1; a boardId of 0 keeps loadBooks
		// off the related-lists path even in mode 1.
		boardId = getIntent().getLongExtra("default_intent_key", 0);
		sourceType = getIntent().getIntExtra("default_intent_key2", 1);
		boardTitle = getIntent().getStringExtra("default_intent_key3");
		title = getIntent().getStringExtra("tag_name");
		
	    titleView = (AlignedTextView)findViewById(R.id.title_tv);
	    titleView.setStyleColorEnable(false);
	    titleView.setTextAlign(2);
		titleView.setOnClickListener(this);
		// Mode is chosen by precedence: a board title wins over a tag name, and an empty tag name
		// counts as absent, falling through to the featured mode.
		if (boardTitle != null){//关联书单
			title = "关联书单";
			titleView.setText(title);
		    tabNames = new String[]{"关联书单"};
		    mode = 1;
		}else if (title != null && title.length() != 0){//某个标签的书单
			tabNames = new String[] {"好评榜", "新上线"};
			titleView.setText(title);
			currentTag = title;
			mode = 2;
		}else{//精选书单
			title = "精选书单";
			tabNames = new String[] {"好评榜", "新上线"};
			titleView.setText(title);
			mode = 0;
		}		
		emptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
        emptyView.setRetryListener(this);        
		// One page is inflated per tab name: two for modes 0 and 2, one for mode 1.
		final int len = tabNames.length;
		for (int index = 0; index < len; ++index){
			View twoPage = LayoutInflater.from(this).inflate(R.layout.cmcc_bsreading_list_layout, null);
			NoScrollGridView tagsGrid = (NoScrollGridView)twoPage.findViewById(R.id.hot_category_gv);
			tagsGrid.setOnItemClickListener(tagItemClickListener);
			PullToRefreshListView twoListView = (PullToRefreshListView)twoPage.findViewById(R.id.listView);
			twoListView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
			twoListView.setDivider(null);
			twoListView.setDividerHeight(DisplayUtils.dip2px(this, 0.0F));
			twoListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			twoListView.setOnItemClickListener(bookItemClickListener);
			// Pull-to-refresh on any page calls onRefresh, which reloads whichever page is
			// current.
			twoListView.setonRefreshListener(this);
			
			pages.add(twoPage);
		}		
		currentPage = 0;
		final View twoPage = pages.get(currentPage);
		final PullToRefreshListView twoListView = (PullToRefreshListView)twoPage.findViewById(R.id.listView);
		// Only the first page gets the empty view now; other pages receive it in onPageSelected
		// when first shown.
		twoListView.setEmptyView(emptyView);

		final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pages);
		viewPager = (ViewPager)findViewById(R.id.vPager);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		pageIndicator = (TextIndicator)findViewById(R.id.pageIndicator);
		Drawable transparentImage = getResources().getDrawable(R.color.transparent);
		pageIndicator.setIndicatorDrawables(transparentImage, transparentImage);
		// Tab text size is a dimension minus 4 pixels; for example a 40 px dimension gives 36 px
		// titles.
		final int titleSize = getResources().getDimensionPixelSize(R.dimen.listitem_bigtext_height_px) - 4;
		pageIndicator.setTitleSize(titleSize);
		// Night mode takes its two text colours from the tint table, day mode from the colour
		// table, both at indexes 4 and 2.
		if (Config.ReaderSec.iNightmode)
			pageIndicator.setTextColors(ThemeManager.getInstance().ThemeTint[4].iValue, 
					ThemeManager.getInstance().ThemeTint[2].iValue);
		else
			pageIndicator.setTextColors(ThemeManager.getInstance().ThemeColor[4].iValue, 
					ThemeManager.getInstance().ThemeColor[2].iValue);
		pageIndicator.setTabs(tabNames, null, currentPage);
		pageIndicator.setIndicatorListener(this);
		// Mode 1 has a single tab, so the indicator is hidden.
		if (mode == 1){
			pageIndicator.setVisibility(View.GONE);
		}
		initToolbar();
        this.rightButton.setVisibility(View.INVISIBLE);
        applyTheme();
		// Initial load for page 0; currentListView is set here as a side effect.
		loadBooks(true, currentTag);
	}

	@Override
	public void onBackPressed(){
	    super.onBackPressed(); 
	}
	
	// 轮流使用四张默认封面
	private void setDefaultCover(AutoNightRoundedImageView iv){
		// Post-increment cycles covers 01 to 04 in order; the default branch is reached only if
		// the remainder turns negative after bgIndex wraps past Integer.MAX_VALUE.
		switch (bgIndex++%4){
		case 0:
			iv.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default01, new int[0]));
			break;
		case 1:
			iv.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default02, new int[0]));
			break;
		case 2:
			iv.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default03, new int[0]));
			break;
		case 3:
			iv.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default04, new int[0]));
			break;
		default:
			iv.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default00, new int[0]));
			break;
		}
	}
	
	/**
	 * Doubles as its own view holder: createHolder builds a fresh instance whose fields point
	 * at one row's views, and bindData fills those views.
	 */
	class BoardItemAdapter extends BaseItemAdapter {
		/**
		 * These fields are filled only on instances built by createHolder; the instance set on the
		 * list keeps them null and only carries the data list.
		 */
		private View itemView;//Item的根视图
		private AutoNightRoundedImageView bannerCover;//书单封面
		private AutoNightImageView likeIcon;//赞的图标
		private AutoNightRoundedImageView coverView;//书集图像
		private AutoNightTextView nameView;//书单名称
		private AutoNightTextView totalView;//书单的图书总数
		private LinearLayout tagsContainer;//标签容器
		private AutoNightTextView tagViews[]= new AutoNightTextView[3];//标签
		private AlignedTextView bannerText;
		public BoardItemAdapter() {
			super(null, null);
		}
		public BoardItemAdapter(Context context, List<?> data) {
			super(context, data);
		}
		@Override
		public BaseItemAdapter createHolder (View view, int viewType){
			BoardItemAdapter holder = new BoardItemAdapter();
			holder.itemView = view;
			holder.bannerCover = (AutoNightRoundedImageView)view.findViewById(R.id.banner_atnimv);
			// Rounded 4dp corners with a zero border colour; the default cover is set at creation
			// so a row never shows an empty banner.
			holder.bannerCover.setCornerRadius((float)DisplayUtils.dip2px(4.0F));
			holder.bannerCover.setBorderColor(0);
			holder.bannerCover.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default00, new int[0]));
			
			holder.likeIcon = (AutoNightImageView)view.findViewById(R.id.agree_atnimv);
			holder.coverView = (AutoNightRoundedImageView)view.findViewById(R.id.banner_cover_atnimv);
			holder.coverView.setCornerRadius((float)DisplayUtils.dip2px(4.0F));
			holder.coverView.setBorderColor(0);
			holder.nameView = (AutoNightTextView)view.findViewById(R.id.name_atntv);
			holder.totalView = (AutoNightTextView)view.findViewById(R.id.total_tv);
			holder.tagViews[0] = (AutoNightTextView)view.findViewById(R.id.tag_1);
			holder.tagViews[1] = (AutoNightTextView)view.findViewById(R.id.tag_2);
			holder.tagViews[2] = (AutoNightTextView)view.findViewById(R.id.tag_3);
			holder.bannerText = (AlignedTextView)view.findViewById(R.id.banner_alntv);
			holder.tagsContainer = (LinearLayout)view.findViewById(R.id.tags_container);
			
			holder.nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			holder.totalView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			holder.tagViews[0].setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			holder.tagViews[1].setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			holder.tagViews[2].setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			holder.tagViews[0].setStyleColorEnable(false);
			holder.tagViews[1].setStyleColorEnable(false);
			holder.tagViews[2].setStyleColorEnable(false);
			
			// Banner text starts hidden and is shown by bindData only for rows without a cover
			// URL; its colour depends on night mode at creation time.
			holder.bannerText.setVisibility(View.GONE);
			holder.bannerText.setTextColor(Config.ReaderSec.iNightmode?0xFF6F4D7A:0xFF5F4D53);
			
			// All three tag slots start invisible and inert; bindData enables only as many as the
			// item has tags.
			for (int index = 0; index < 3; index++){
				holder.tagViews[index].setBackgroundDrawable(createTagBackground());
				holder.tagViews[index].setClickable(false);
				holder.tagViews[index].setVisibility(View.INVISIBLE);
				holder.tagViews[index].setOnClickListener(null);
			}
			return holder;
		}
		
		@Override
		public void bindData (int position, Object data){
			// The first row gets a transparent background and a 10dp top padding, every later row
			// the title background and 30dp, so spacing differs only above the first row.
			if (position != 0){
				itemView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{0}));
				itemView.setPadding(0, DisplayUtils.dip2px(30.0F), 0, DisplayUtils.dip2px(10.0F));
			}else{
				itemView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg, new int[]{0}));
				itemView.setPadding(0, DisplayUtils.dip2px(10.0F), 0, DisplayUtils.dip2px(10.0F));
			}
			BookMeta.MCmccBoardItemInfo item = (BookMeta.MCmccBoardItemInfo)data;
			nameView.setText(item.title);
			totalView.setText("" + item.count);
			if (item.voteStatus == 1){
				likeIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_on, new int[]{0}));
			}else{
				likeIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_off, new int[]{0}));
			}
			// With a cover URL the image view shows a placeholder and the URL plus the first-run
			// flag are stored as view tags, because loadImage is given only the view.
			if(item.coverUrl!=null&&item.coverUrl.length()>0){
				coverView.setVisibility(View.VISIBLE);
		        coverView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default00, new int[0]));
		        coverView.setTag(R.id.tag_first,item.coverUrl);
		        coverView.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
		        ImageLoader2.getInstance().loadImage(coverView,false);
		        bannerText.setVisibility(View.GONE);
			}else{
				// Without a URL the image view is hidden and the banner shows a rotating default
				// cover with the item's remarks over it.
				coverView.setVisibility(View.GONE);
				setDefaultCover(bannerCover);
				bannerText.setText(item.remarks);
				bannerText.setVisibility(View.VISIBLE);
				
			}
			
			// Container visibility follows whether the tag string is empty; a null string yields
			// no tags below.
			if (!StringUtils.isEmpty(item.tags)){
				tagsContainer.setVisibility(View.VISIBLE);
			}else{
				tagsContainer.setVisibility(View.GONE);
			}
			// Tags are split on single spaces and capped at three; for example "a b c d" shows a,
			// b and c, while "a" shows a and leaves slots 2 and 3 invisible.
			String tags[] = (item.tags == null ? new String[0] : item.tags.split(" "));
			int tagCount = (tags.length >= 3 ? 3:tags.length);
			int index = 0;
			for (index = 0; index < 3; index++){
				// Both branches set visibility, clickability and listener, since a recycled row
				// may still carry a previous item's state.
				if (index < tagCount){
					tagViews[index].setText(tags[index]);
					tagViews[index].setOnClickListener(tagClickListener);
					tagViews[index].setVisibility(View.VISIBLE);
					tagViews[index].setClickable(true);
				}else{
					// INVISIBLE rather than GONE keeps the unused slots taking space, so the
					// visible tags keep their positions.
					tagViews[index].setBackgroundDrawable(createTagBackground());
					tagViews[index].setClickable(false);
					tagViews[index].setVisibility(View.INVISIBLE);
					tagViews[index].setOnClickListener(null);
				}
			}
		}
	}
	
	/**
	 * Builds a new pill shape each call: the corner radius is half the tag height, for example a
	 * 24 px height gives a 12 px radius, with a 1dp stroke of theme colour 3 at alpha 30 and a
	 * transparent fill.
	 */
	private GradientDrawable createTagBackground() {
		float solid = getResources().getDimension(R.dimen.bookstore_tag_height) / 2.0F;
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(solid);
		gradientDrawable.setStroke(DisplayUtils.dip2px(1.0F),
				DisplayUtils.withAlpha(
						ThemeManager.getInstance().ThemeColor[3].iValue, 30));
		gradientDrawable.setColor(android.graphics.Color.TRANSPARENT);
		return gradientDrawable;
	}
	
	/**
	 * Backs the tag grid; tags is the live list the grid draws from, and OnNewDataArrived clears
	 * and refills it in place on later responses.
	 */
	class TagGridAdapter extends BaseAdapter{
		class TagViewHolder {
			TextView nameView;
		}
		public List<Object> tags;
		private LayoutInflater inflater;
		public TagGridAdapter(List<Object> data){
			tags = data;
			inflater = LayoutInflater.from(Cmcc_BsReadingList.this);
		}
		@Override
		public int getCount() {
			return tags.size();
		}
		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String tagName = (String) getItem(position);
			TagViewHolder holder;
			// A new cell gets its text colour and background once; reused cells only have their
			// text changed.
			if (convertView == null){
				holder = new TagViewHolder();
				convertView = inflater.inflate(R.layout.tags_gridview_item, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
				holder.nameView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				GradientDrawable unSelector = new GradientDrawable();
				unSelector.setShape(GradientDrawable.RECTANGLE);
				unSelector.setStroke(DisplayUtils.dip2px(1.0F),
						DisplayUtils.withAlpha(
								ThemeManager.getInstance().ThemeColor[3].iValue, 30));
				unSelector.setColor(android.graphics.Color.TRANSPARENT);
				GradientDrawable onSelector = new GradientDrawable();
				onSelector.setShape(GradientDrawable.RECTANGLE);
				onSelector.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30));
				StateListDrawable bg = new StateListDrawable();
				// The pressed state is added before the empty state set because StateListDrawable
				// picks the first matching entry and the empty set matches every state.
				bg.addState(new int[]{android.R.attr.state_pressed}, onSelector);
				bg.addState(new int[]{}, unSelector);
				convertView.setBackgroundDrawable(bg);
				convertView.setTag(holder);
			}else {
				holder = (TagViewHolder)convertView.getTag();
			}
			holder.nameView.setText(tagName);
			return convertView;
		}
	}
	
	
	@Override
	public void onRefresh(int type) {
		// Pull-to-refresh passes first as false; the refresh or append choice comes from the
		// response's own flag.
		loadBooks(false, currentTag);
	}

	@Override
	public void onIndicatorSelected(int newIndex, int oldIndex) {
		// Only moves the pager; onPageSelected then updates currentPage and starts any needed
		// load.
		if (newIndex != oldIndex){
			viewPager.setCurrentItem(newIndex);
		}
	}
	
    @Override
    public boolean onLeftButtonClick(View v){
        // Clicks the base class does not consume are handled here; the method reports the click as
        // handled in every case.
        if (!super.onLeftButtonClick(v)){
        	if (v == this.rightButton){
        		ActivityNavigator.getInstance().startActivity(Cmcc_BsGoSearch.class);
        	}else if (v == emptyView){//网络加载失败，重试
      		    // The empty view's retry reloads the current page as a first load.
      		    loadBooks(true, currentTag);
      	    }else if (v == titleView){
      	    	currentListView.smoothScrollToPosition(0);
      	    }
        }
        return true;
    }
    
    private void loadBooks(boolean first, String album){
    	// Related lists need a non-zero board id; mode 1 without one falls through to the ordinary
    	// album request.
    	if (mode == 1 && boardId != 0/*来自书单关联书单*/){
    		loadRelatedBooks(first);
    		return;
    	}
		final View twoPage = pages.get(currentPage);
		PullToRefreshListView twoListView = (PullToRefreshListView)twoPage.findViewById(R.id.listView);
		currentListView = twoListView;
		AdapterWrapper adapterWrapper = (AdapterWrapper)twoListView.getInnerAdapter();
		int currentSize = 0;
		if (adapterWrapper != null){
			currentSize = adapterWrapper.itemAdapter.data.size();
		}
		// The first argument is 1 for page 0 and 0 for page 1, so each tab asks for a different
		// list; the page index is sent along and comes back in the response.
		BookStoreDataHandler.getInstance().requestAlbumList(currentPage == 0 ? 1 : 0, 
    			album, currentPage, -1L, -1, this, first);
    }
    
    private void loadRelatedBooks(boolean first){
    	/*来自书单关联书单*/  
    	if (!first){
    		PullToRefreshListView twoListView = (PullToRefreshListView)pages.get(currentPage).findViewById(R.id.listView);
    		AdapterWrapper adapterWrapper = (AdapterWrapper)twoListView.getInnerAdapter();
    		int currentSize = 0;
    		if (adapterWrapper != null){
    			currentSize = adapterWrapper.itemAdapter.data.size();
    		}
    	}
		currentListView = (PullToRefreshListView)pages.get(currentPage).findViewById(R.id.listView);
		// Related-list request: no tag, the board id and source type from the intent, and -1 in
		// the first argument.
		BookStoreDataHandler.getInstance().requestAlbumList(-1,
				"", currentPage, boardId, sourceType, this, first);
    }
    
	@Override
	public boolean OnNewDataArrived(int flag, int resultcode,
			Object data, Object... args) {
		((PullToRefreshListView)pages.get(currentPage).findViewById(R.id.listView)).finishRefresh();
		if (resultcode != 0){
			// Integer.MIN_VALUE marks no more data: a toast when the list already has content,
			// otherwise the empty view state, and in mode 1 a header reporting zero lists.
			if (resultcode == Integer.MIN_VALUE){
				if (emptyView.getVisibility() != View.VISIBLE)
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				else {
					emptyView.setLoadingState(0, new String[0]);
					if (mode == 1){
						AutoNightTextView headTipATNTV = (AutoNightTextView)this.findViewById(R.id.head_tip_atntv);
						headTipATNTV.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
						headTipATNTV.setVisibility(View.VISIBLE);
						headTipATNTV.setText(String.format("共有（%d）个书单包含《%s》", 
								0, boardTitle));
					}
				}
				
			}else{
				// Any other non-zero code is a failure: a toast if content is showing, otherwise
				// the empty view offers retry.
				if (emptyView.getVisibility() != View.VISIBLE)
					Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				else {
					emptyView.setLoadingState(2, new String[0]);
				}
			}
			return true;
		}
		// Only flag 510 is handled as an AlbumPage; other flags and null data are dropped.
		if (flag != 510 || data == null){
			return true;
		}
		// In mode 1, args[0] is an array whose first element is the refresh flag, and args[1] is
		// the count shown in the header; the header changes only on refresh.
		if (mode == 1){
	    	boolean refresh = (Boolean)((Object[])args[0])[0];
			int page = (Integer)args[1];
			AutoNightTextView headTipATNTV = (AutoNightTextView)this.findViewById(R.id.head_tip_atntv);
			headTipATNTV.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			headTipATNTV.setVisibility(View.VISIBLE);
			if (refresh){
				headTipATNTV.setText(String.format("共有（%d）个书单包含《%s》", 
						page, boardTitle));
			}
		}else if (mode == 0){
			// In mode 0 the page's space-separated tag string fills the hot tag grid; an empty or
			// null string leaves the grid container as it was.
			String tagNames = ((BookMeta.AlbumPage)data).tags;
			String tags[] = null;
			if (tagNames != null && tagNames.length() > 0){
				tags = tagNames.split(" ");
			}
			final View twoPage = pages.get(currentPage);
			View tagsContainer = twoPage.findViewById(R.id.hot_category_rl);
			if (tags != null){
				tagsContainer.setVisibility(View.VISIBLE);
				int dp_13 = DisplayUtils.dip2px(13.0F);
				int dp_10 = DisplayUtils.dip2px(10.0F);
				// Padding is 13dp on the top and sides and 20dp at the bottom.
				tagsContainer.setPadding(dp_13, dp_13, dp_13, 2*dp_10);
				final NoScrollGridView tagsGrid = (NoScrollGridView)pages.get(currentPage).findViewById(R.id.hot_category_gv);
				tagsGrid.setOnItemClickListener(tagItemClickListener);
				TagGridAdapter tagGridAdapter = (TagGridAdapter)tagsGrid.getAdapter();
				List<Object> tagList = new ArrayList<Object>();
				Collections.addAll(tagList, tags);
				// The first response creates the grid adapter; later ones replace its contents in
				// place and notify, so the grid keeps its adapter.
				if (tagGridAdapter == null){
					tagsGrid.setAdapter(new TagGridAdapter(tagList));
				}else {
					tagGridAdapter.tags.clear();
					tagGridAdapter.tags.addAll(tagList);
					tagGridAdapter.notifyDataSetChanged();
				}
			}
		}
		// args[0] holds the refresh flag and the page index the request was made for; the index,
		// not currentPage, decides which page gets the albums.
		Object[] infos = (Object[])args[0];
		boolean refresh = (Boolean)infos[0];
		int page = (Integer)infos[1];
		updateBookList(((BookMeta.AlbumPage)data).albums, page, refresh);
		return true;
	}
	
	/**
	 * Links the hot tag header on the current page to its list so the header can scroll with it;
	 * the null check keeps this to one setup per page layout.
	 */
	private void setupScrollLayout(){
		final ScrollableLinearLayout scrollableLayout = (ScrollableLinearLayout)pages.get(currentPage).findViewById(R.id.ViewPagerLayout);
        if (scrollableLayout.getScrollContentView() == null){
           scrollableLayout.setmScrollInterface(new ScrollableLinearLayout.ScrollInterface() {
				@Override
				public View getScrollableView() {
					return Cmcc_BsReadingList.this.getScrollableView();
				}
				
				@Override
				public void onScrollStateChanged(boolean zoom) {
					Logger.log(">>>");
				}
			});
            scrollableLayout.setScrollContentView(pages.get(currentPage).findViewById(R.id.hot_category_rl), true);
            scrollableLayout.setmPullDirection(10);
            scrollableLayout.setScrollable(true);
            scrollableLayout.setScrollRatios(0.1, 0.2);
            scrollableLayout.setDuration(400);
        }        
	}
	
	private AbsListView getScrollableView(){
		return (AbsListView)pages.get(currentPage).findViewById(R.id.listView);
	}
	
	/**
	 * An empty albums list changes nothing, so existing rows stay and no adapter is created for an
	 * empty first result.
	 */
	private void updateBookList(List<BookMeta.MCmccBoardItemInfo> data, int page, boolean refresh){
		if (data.size() > 0){
			final View twoPage = pages.get(page);
			PullToRefreshListView twoListView = (PullToRefreshListView)twoPage.findViewById(R.id.listView);
			AdapterWrapper adapterWrapper = (AdapterWrapper)twoListView.getInnerAdapter();
			if (adapterWrapper != null){
				// Refresh replaces the rows in the existing data list; otherwise the new albums
				// are appended, as when a further page arrives.
				if (refresh){
					List items = adapterWrapper.itemAdapter.data;
					items.clear();
					items.addAll(data);
					adapterWrapper.notifyDataSetChanged();
				}else{
					adapterWrapper.itemAdapter.data.addAll(data);
					adapterWrapper.notifyDataSetChanged();
				}
			}else{
				// The scroll header is set up only in featured mode and only when the page's first
				// adapter is created.
				if (mode == 0)
					setupScrollLayout();
				BoardItemAdapter adapter = new BoardItemAdapter(this, data);
				// The wrapper inflates cmcc_bsboardbooks_listitem rows and binds them through
				// BoardItemAdapter's createHolder and bindData.
				twoListView.setAdapter(new AdapterWrapper(adapter, R.layout.cmcc_bsboardbooks_listitem));
			}
		}
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			// currentPage must change before loadBooks, since the loader and the response handler
			// both read it.
			currentPage = arg0;
			pageIndicator.setCurrentIndex(currentPage);
			final PullToRefreshListView twoListView = (PullToRefreshListView)pages.get(currentPage).findViewById(R.id.listView);
			currentListView = twoListView;
			AdapterWrapper adapterWrapper = (AdapterWrapper)twoListView.getInnerAdapter();
			// A page without an adapter has never received data, so it gets the empty view in its
			// loading state and a first load; pages already loaded are left as they are.
			if (adapterWrapper == null) {
				emptyView.setLoadingState(1, new String[0]);
				twoListView.setEmptyView(emptyView);
			    loadBooks(true, currentTag);
			}
		}
	}
	
	
	public void applyTheme(){
		View layout = findViewById(R.id.title_text_container);
		layout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		this.pageIndicator.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, new int[]{0}));
		// Only mode 1 shows the header tip; its text is filled in when related lists arrive.
		if (mode == 1){
			final AutoNightTextView headTipATNTV = (AutoNightTextView)this.findViewById(R.id.head_tip_atntv);
			headTipATNTV.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, new int[]{0}));
			headTipATNTV.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			headTipATNTV.setVisibility(View.VISIBLE);
		}
		// Restores the title from onCreate, which in tag mode stays the launching tag even after
		// in-place reloads change currentTag.
		this.titleView.setText(title);
	}
}
