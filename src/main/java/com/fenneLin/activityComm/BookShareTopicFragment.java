/*
 * Drives the book-share community screen, which has a pull-to-refresh main list with a sticky grid
 * of followed forums, a banner header and a feed, plus a search mode that swaps the main container
 * for a second list. Network requests go through BookShareAPI with this fragment as the
 * DataArrivalListener. OnNewDataArrived sorts replies by type code and feeds them to updateForums,
 * updateBanners and updateMainList, or to updateSearchResults. onCreateView must run first,
 * because it finds the views, applies the theme, seeds the grid with a placeholder cell and sends
 * the first main-page request. Taps on either list or on the grid open detail screens through
 * ActivityNavigator, and the back key undoes the title-to-search toggle.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookShareMeta.MBookBarBanner;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_0Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_12Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_1Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_6Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_7Item;
import com.fenneLin.bookshare.BookShareMeta.TopForum;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerViewGallery_New;
import com.fenneLin.views.BookBarStyle_29_Fragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.HotCommentLineDivider;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.NoScrollGridView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.PullToRefreshListView.OnRefreshListener;
import com.fenneLin.views.Refreshable;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShareTopicFragment extends BaseFragment implements OnClickListener, DataArrivalListener
{
    /**
     * Static flag read in onActivityResult; when it is set, the next result clears it and reloads
     * the main page with a visible head refresh.
     */
    public static boolean sNeedReload = false;
    /**
     * Set to the fragment that last ran onCreateView, and cleared in onDestroy or in onPause when
     * the activity is finishing, so getInstance may return null.
     */
    private static BookShareTopicFragment sInstance = null;
    public static BookShareTopicFragment getInstance()
    {
        return sInstance;
    }
    private NetRequestEmptyView mainEmptyView;
    private NetRequestEmptyView searchEmptyView;
    PullToRefreshListView listView;
    PullToRefreshListView searchResultListView;
    ImageView leftButton;
    AlignedTextView titleText;
    AutoNightTextView rightButton;
    ImageView rightImage;
    View rightLayout;
    RoundRectLayout titleLayout;
    EditText searchEditText;
    FrameLayout mainContainer;
    LinearLayout stickyHeader;
    /**
     * The first tap on the right toolbar area reveals the search box. Later taps, while the box is
     * visible, run a reset search with the trimmed text.
     */
    OnClickListener rightClickListener = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if(titleLayout.getVisibility()==View.VISIBLE)
            {
                search(searchEditText.getText().toString().trim(),true);
            }
            else
            {
                // The title animates out while the search box scales in; the text button is hidden
                // and the search icon shown.
                Animation searchTo = AnimationUtils.loadAnimation(activity, R.anim.scale_alpha_out_from_right);
                Animation searchInfrom = AnimationUtils.loadAnimation(activity, R.anim.scale_alpha_in_from_left);
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                titleLayout.startAnimation(searchInfrom);
                titleText.startAnimation(searchTo);
                
            }
        }
    };

    /**
     * Shared by the main list and the search list. It reads the item from the list's inner adapter
     * and dispatches on iType; other types and non-style items do nothing.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // parent is cast to PullToRefreshListView, so this listener only fits the two lists it
            // is set on.
            Object item=((PullToRefreshListView) parent).getInnerAdapter().getItem(position);
            if(item!=null&&item instanceof MbookBarBaseStyleItem)
            {
                int itemStyle=((MbookBarBaseStyleItem) item).iType;
                if(itemStyle==7)
                {
                    MbookBarStyle_7Item styleItem=(MbookBarStyle_7Item)item;
                    Intent intent = new Intent();
                    // Forum ids prefixed with t_ open the detail screen as type 4 with the prefix
                    // stripped, so t_123 passes topic 123; any other id opens it as type 2 with
                    // the id unchanged.
                    if(styleItem.iForumId.startsWith("t_"))
                    {
                        intent.putExtra("type", 4);
                        intent.putExtra("topic", styleItem.iForumId.substring(2));
                        ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Detail.class,intent.getExtras());
                    }
                    else
                    {
                        intent.putExtra("type", 2);
                        intent.putExtra("topic", styleItem.iForumId);
                        ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Detail.class,intent.getExtras());
                    }
                }
                else if(itemStyle==1)
                {
                    MbookBarStyle_1Item styleItem=(MbookBarStyle_1Item)item;
                    // Only this Intent's extras bundle reaches the navigator, which gets the
                    // target class separately.
                    Intent intent =new Intent(activity, Activity_BookDetailNew_V2.class);
                    intent.putExtra("oBookFile", styleItem.oBookFile);
                    ActivityNavigator.getInstance().startActivity(Activity_BookDetailNew_V2.class,intent.getExtras());
                }
                else if(itemStyle==6)
                {
                    // Style 6 is handled like style 1 and opens book detail with its oBookFile.
                    MbookBarStyle_6Item styleItem = (MbookBarStyle_6Item)item;
                    Intent intent = new Intent(activity, Activity_BookDetailNew_V2.class);
                    intent.putExtra("oBookFile", styleItem.oBookFile);
                    ActivityNavigator.getInstance().startActivity(Activity_BookDetailNew_V2.class,intent.getExtras());
                }
                else if(itemStyle==12)
                {
                    MbookBarStyle_12Item styleItem=(MbookBarStyle_12Item)item;
                    // Style 12 opens the personal page for iUserId with the bookshelf flag on.
                    Intent intent =new Intent(activity, Activity_StarShareTopicPersonal.class);
                    intent.putExtra("default_intent_key", styleItem.iUserId);
                    intent.putExtra("showBookShelf", true);
                    ActivityNavigator.getInstance().startActivity(Activity_StarShareTopicPersonal.class,intent.getExtras());
                }
            }
            
        }
    };
    /**
     * Any editor action, not only a search or enter action, runs a reset search with the trimmed
     * text and consumes the event.
     */
    OnEditorActionListener editorActionListener = new OnEditorActionListener()
    {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            String keyword=searchEditText.getText().toString().trim();
            search(keyword,true);
            return true;
        }
    };
    HotCommentLineDivider todayHeader;
    BannerViewGallery_New bannerGallery;
    BookBarStyle_29_Fragment bannerFragment;
    View spacerView;
    /**
     * Main list refresh. A pull-down re-requests the main page, and a pull-up goes through
     * reloadData, which also starts a head refresh; initViews turns pull-up off for this list.
     */
    OnRefreshListener mainRefreshListener = new OnRefreshListener()
    {

        @Override
        public void onRefresh(int direction)
        {
            // 1 is a pull-up, any other direction a pull-down.
            if (direction == 1)
                onFootRefresh();
            else
                onHeadRefresh();
        }

        public void onHeadRefresh()
        {
            requestMainPage();
        }

        // reloadData checks that the activity is not finishing before it refreshes.
        public void onFootRefresh()
        {
            reloadData();
            
        }
    };

    /**
     * Search list refresh. Both directions call the search API with the stored searchKeyword, and
     * only the reset flag differs: true on pull-down, false on pull-up. OnNewDataArrived reads
     * that flag back to choose between replacing and appending rows.
     */
    OnRefreshListener searchRefreshListener = new OnRefreshListener()
    {

        @Override
        public void onRefresh(int direction)
        {
            // 1 is a pull-up, any other direction a pull-down.
            if (direction == 1)
                onFootRefresh();
            else
                onHeadRefresh();
        }

        public void onHeadRefresh()
        {
            BookShareAPI.getInstance().GetBookShareBarSearchResult(true,searchKeyword,0,0L,0,BookShareTopicFragment.this);
        }

        // A pull-up asks for more only when the adapter exists, has items and its last item is
        // non-null. A null last item ends the refresh with a no-more-data toast, and an empty
        // adapter just ends the refresh.
        public void onFootRefresh()
        {

            BookBarAdapter adapt=(BookBarAdapter) searchResultListView.getInnerAdapter();
            if(adapt!=null)
            {

                if(adapt.getCount()>0)
                {
                    Object lastItem=adapt.getItem(adapt.getCount()-1);
                    if(lastItem!=null)
                    {
                        BookShareAPI.getInstance().GetBookShareBarSearchResult(false,searchKeyword,0,0L,0,BookShareTopicFragment.this);
                    }
                    else
                    {
                        searchResultListView.finishRefresh();
                        Toast.makeText(activity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    searchResultListView.finishRefresh();
                }
            }
        }
    };
    /**
     * The first argument sets the main container and the second the search list; GONE/VISIBLE
     * enters search mode and VISIBLE/GONE leaves it.
     */
    private void setContainerVisibility(int container1,int container2)
    {
        mainContainer.setVisibility(container1);
        searchResultListView.setVisibility(container2);
    }
    /**
     * Keyword of the last search, reused by the search list's refresh handlers.
     */
    String searchKeyword;
    /**
     * Stores the keyword, shows the search list with its empty view in loading state 1, sends the
     * request and hides the soft keyboard. The reset flag travels with the request and comes back
     * in the reply's aReset parameter.
     */
    private void search(String keyword,boolean reset)
    {
        searchKeyword = keyword;
        setContainerVisibility(View.GONE, View.VISIBLE);
        searchEmptyView.setLoadingState(1, new String[0]);
        BookShareAPI.getInstance().GetBookShareBarSearchResult(reset,keyword,0,0L,0,this);
        // The input method service lookup can return null, so the keyboard is hidden only when it
        // is present.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
    /**
     * Header views are created on the first call that needs them, and later calls only rebind or
     * show or hide them, because each addHeaderView call would add another copy. Header order
     * follows creation order: the today divider, then the banners, then the spacer.
     */
    private void updateBanners(List<MBookBarBanner> iBanners)
    {
        // The today-hot-topics divider is added once and stays whatever the banner count is.
        if(todayHeader==null)
        {
            todayHeader = (HotCommentLineDivider) LayoutInflater.from(activity).inflate(R.layout.hot_comment_line_divider, null);
            // margin is 1dp in pixels, so the padding is 25dp on each side and 6dp at the bottom.
            todayHeader.setTitle("今 日 热 点",1);int margin = DisplayUtils.dip2px(1.0f);
            todayHeader.setPadding(25 * margin, 0, 25 * margin, 6 * margin);
            listView.addHeaderView(todayHeader);
        }
        if (iBanners.size() > 0)
        {
            // The banners are wrapped in one style item, with style 29 set on the wrapper and on
            // every banner, so the style-29 header view can bind them as a unit.
            MbookBarBaseStyleItem mBanners = new MbookBarBaseStyleItem();
            mBanners.iBanners = iBanners;
            for (int i = 0; i < mBanners.iBanners.size(); i++)
            {
                mBanners.iBanners.get(i).iStyle = 29;
            }
            mBanners.iStyle = 29;
            // Created only when banners first arrive; a later empty list hides it rather than
            // removing it.
            if (bannerFragment == null)
            {
                bannerFragment = new BookBarStyle_29_Fragment(getActivity());
                bannerFragment.setPadding(DisplayUtils.dip2px(15), DisplayUtils.dip2px(8), DisplayUtils.dip2px(15), DisplayUtils.dip2px(8));

                listView.addHeaderView(bannerFragment);
            }
            bannerFragment.setVisibility(View.VISIBLE);
            bannerFragment.bind(mBanners , 0);
        }
        else
        {
            if(bannerFragment!=null)
                bannerFragment.setVisibility(View.GONE);
        }
        // Whatever the banner count, the spacer ends up hidden in every branch below.
        if(iBanners.size()>0)
        {
            if (spacerView == null)
            {
                spacerView = new View(getActivity());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                params.height=DisplayUtils.dip2px(20);
                spacerView.setLayoutParams(params);
                spacerView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[]{0}));
                // Passing false for isSelectable keeps the spacer out of click and selection
                // handling.
                listView.addHeaderView(spacerView,null,false);
                spacerView.setVisibility(View.GONE);
            }
            else
            {
                spacerView.setVisibility(View.GONE);
            }
        }
        else
        {
            if (spacerView != null)
            {
                spacerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On reset the adapter's items are replaced; otherwise the new items are appended. If no
     * adapter exists yet, one is created around infoList whatever reset is.
     */
    private void updateSearchResults(List<MbookBarBaseStyleItem> infoList, boolean reset)
    {
        BookBarAdapter adapter = (BookBarAdapter)this.searchResultListView.getInnerAdapter();
        if (adapter != null)
        {
            if (reset)
            {
                adapter.replaceItems(infoList);
            }
            else
            {
                adapter.appendItems(infoList, false);
            }
            adapter.notifyDataSetChanged();
        }
        else
        {
            // AdapterHost holds the activity and the data, and BookBarAdapter wraps it to become
            // the inner adapter that later calls read back.
            AdapterHost adapterHost = new AdapterHost(this.activity, infoList);
            BookBarAdapter wrapadapter = new BookBarAdapter(adapterHost);
            this.searchResultListView.setAdapter(wrapadapter);
        }
    }
    
    /**
     * Each main-page reply replaces every row; the first reply creates the adapter instead.
     */
    private void updateMainList(List<MbookBarBaseStyleItem> infoList)
    {
        BookBarAdapter adapt=(BookBarAdapter) listView.getInnerAdapter();
        if(adapt!=null)
        {
            adapt.replaceItems(infoList);
            adapt.notifyDataSetChanged();
        }
        else
        {
            AdapterHost adapterHost = new AdapterHost(activity, infoList);
            BookBarAdapter wrapadapter = new BookBarAdapter(adapterHost);
            listView.setAdapter(wrapadapter);
        }
    }
    
    /**
     * The first call builds the grid inside the sticky header and then makes that header stick.
     * Later calls refill the grid adapter's own data list in place and notify it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void updateForums(List<TopForum> forums)
    {
        if (forumGrid == null)
        {
            addForumGrid(forums);
            // stickHeader is posted to the list's message queue, so it runs after this call
            // returns and the grid is already in the header.
            listView.post(new Runnable() {
                
                @Override
                public void run()
                {
                    listView.stickHeader(stickyHeader, true, true);
                }
            });
        }
        else
        {
            AdapterWrapper adapter = (AdapterWrapper)forumGrid.getAdapter();
            // Raw list, because the wrapped adapter's data is untyped. Clearing and refilling it
            // keeps the same list object that the adapter reads from.
            List data = adapter.itemAdapter.data;
            data.clear();
            data.addAll(forums);
            adapter.notifyDataSetChanged();
        }
    }
    NoScrollGridView forumGrid;
    /**
     * A tap on the MIN_VALUE placeholder does nothing, and the MAX_VALUE trailing cell opens the
     * all-bars screen. A real forum opens the detail screen as type 4 with topicId for t_ ids, or
     * as type 2 with forumId otherwise.
     */
    AdapterView.OnItemClickListener forumItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            final Object item = parent.getItemAtPosition(position);
            if(item!=null&&item instanceof TopForum)
            {
                TopForum f = (TopForum)item;
                if(f.iId == Integer.MIN_VALUE)
                {
                    
                }
                else if(f.iId == Integer.MAX_VALUE)
                {
                    Intent intent = new Intent(activity,Activity_StarShareTopicAllBar.class);
                    ActivityNavigator.getInstance().startActivity(Activity_StarShareTopicAllBar.class,intent.getExtras());
                }
                else
                {
                    // A null forum id falls into the type 2 branch and is passed as it is.
                    if(f.iForumId!=null&&f.iForumId.startsWith("t_"))
                    {
                        final Intent intent = new Intent();
                        intent.putExtra("type", 4);
                        intent.putExtra("topicId", f.iForumId.substring(2));
                        ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Detail.class,intent.getExtras());
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("type", 2);
                        intent.putExtra("forumId", f.iForumId);
                        ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Detail.class,intent.getExtras());
                    }
                }
            }
        }
    };
    /**
     * Five stretched columns with no vertical spacing, and padding of 12dp at the sides and 15dp
     * top and bottom, all counted in 1dp units. Each cell inflates activity_shuba_forum_item
     * through an AdapterWrapper around a ForumGridAdapter.
     */
    private void addForumGrid(List<TopForum> forums)
    {
        int margin = DisplayUtils.dip2px(1.0f);
        forumGrid = new NoScrollGridView(activity);
        forumGrid.setNumColumns(5);
        forumGrid.setStretchMode(NoScrollGridView.STRETCH_COLUMN_WIDTH);
        forumGrid.setVerticalSpacing(0 * margin);
        forumGrid.setSelector(ThemeManager.getDrawable(R.drawable.transparentbg,new int[]{0}));
        forumGrid.setPadding(12 * margin, 15 * margin, 12 * margin, 15 * margin);
        ForumGridAdapter adapter = new ForumGridAdapter(getActivity(),forums);
        
        AdapterWrapper wrapsharebook = new AdapterWrapper(adapter, R.layout.activity_shuba_forum_item);
        forumGrid.setAdapter(wrapsharebook);
        forumGrid.setOnItemClickListener(forumItemClickListener);
        stickyHeader.addView(forumGrid);
    }
    /**
     * Must run before applyTheme and before any callback, because every view field used later is
     * assigned here.
     */
    private void initViews()
    {
        titleText = (AlignedTextView)this.rootView.findViewById(R.id.title_tv);
        this.titleText.setStyleColorEnable(false);
        this.titleText.setTextAlign(2);
        this.titleText.setText("书友圈");
        this.titleText.setOnClickListener(this);
        this.titleText.setVisibility(View.VISIBLE);
        this.rightButton = (AutoNightTextView)this.rootView.findViewById(R.id.toolbar_right_btn);
        this.leftButton = (ImageView)this.rootView.findViewById(R.id.toolbar_left_btn);
        this.listView = (PullToRefreshListView)this.rootView.findViewById(R.id.listView);
        this.searchResultListView = (PullToRefreshListView)this.rootView.findViewById(R.id.listview_search_result);
        this.rightLayout = this.rootView.findViewById(R.id.toolbar_right_rl);
        this.rightImage = (ImageView)this.rootView.findViewById(R.id.toolbar_right_imv);
        searchEditText = (EditText)rootView.findViewById(R.id.search_et);
        
        searchEditText.setOnEditorActionListener(editorActionListener);
        mainEmptyView = (NetRequestEmptyView) this.rootView.findViewById(R.id.main_emptyview);
        searchEmptyView = (NetRequestEmptyView) this.rootView.findViewById(R.id.search_emptyview);
        // Retry taps on both empty views come to onClick, which tells them apart by identity.
        mainEmptyView.setRetryListener(this);
        listView.setEmptyView(mainEmptyView);
        searchEmptyView.setRetryListener(this);
        searchResultListView.setEmptyView(searchEmptyView);
        listView.setDividerHeight(DisplayUtils.dip2px(0.0f));
        listView.setonRefreshListener(mainRefreshListener);
        listView.setPullDownEnable(true);
        listView.setOnItemClickListener(itemClickListener);
        // Pull-up is turned off on the main list, so only a pull-down refreshes it; the search
        // list's pull-up setting is not touched here.
        listView.setPullUpEnable(false);
        searchResultListView.setDividerHeight(DisplayUtils.dip2px(0.0f));
        searchResultListView.setonRefreshListener(searchRefreshListener);
        searchResultListView.setPullDownEnable(true);
        searchResultListView.setOnItemClickListener(itemClickListener);
        listView.setDissmissAlpha(255);
        titleLayout = (RoundRectLayout) this.rootView.findViewById(R.id.title_rl);
        leftButton.setOnClickListener(this);
        mainContainer = (FrameLayout) this.rootView.findViewById(R.id.main_container);
        stickyHeader = (LinearLayout) rootView.findViewById(R.id.sticky_header);
    }
    
    private void initTitleBarStyle()
    {
        this.titleLayout.setColors(0x08000000,0x80333333);
    }
    
    /**
     * The reply is handled by OnNewDataArrived.
     */
    private void requestMainPage()
    {
        BookShareAPI.getInstance().GetBookShareBarMainPage(this);
    }
    
    // Invisible placeholder cell so the forum grid has a row before the main page arrives
    private void showAddFollowForum()
    {
        // One-element list holding the MIN_VALUE placeholder, which bindData draws invisible and
        // the grid click ignores. Because forumGrid is still null, updateForums builds the grid
        // from it.
        final List<BookShareMeta.TopForum> forums = new ArrayList<TopForum>();
        BookShareMeta.TopForum dummy = new BookShareMeta.TopForum();
        dummy.iId = Integer.MIN_VALUE;
        dummy.iBadgeIndex = 0;
        dummy.iName = "添加关注";
        dummy.iPortrait = "";
        forums.add(dummy);
        updateForums(forums);
    }
    
    /**
     * Called with the request type, a result code, the payload map and the request parameters in
     * args[0]. Both lists' refresh indicators are stopped first, whichever request finished, and
     * the method returns false in every path.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public boolean OnNewDataArrived(int type, int result, Object data, Object... args)
    {
        listView.finishRefresh();
        searchResultListView.finishRefresh();
        // 15: main page, 47: search results; result 0 is success, Integer.MIN_VALUE means no more data
        if (type == 15)
        {
            if (result == 0)
            {
                // The payload map has the keys forums, recommends, focusedFeeds and banners. Only
                // forums is replaced by an empty list when it is absent.
                Map<String,Object> pairs = (Map<String,Object>)data;
                List<TopForum> forums = (List<TopForum>)pairs.get("forums");
                
                List<MbookBarBaseStyleItem> recommendItems = (List<BookShareMeta.MbookBarBaseStyleItem>) pairs.get("recommends");
                List<MbookBarBaseStyleItem> dataItems = (List<MbookBarBaseStyleItem>) pairs.get("focusedFeeds");
                List<MBookBarBanner> banners = (List<MBookBarBanner>) pairs.get("banners");
                // Trailing grid cell that opens the book club
                TopForum dummy =  new BookShareMeta.TopForum();
                dummy.iId = Integer.MAX_VALUE;
                dummy.iBadgeIndex = 0;
                dummy.iName = "读书部落";
                dummy.iPortrait = "";
                dummy.iRole = 0;
                if(forums==null)
                    forums = new ArrayList<TopForum>();
                // The book club cell is always appended last, so two followed forums give a
                // three-cell grid that ends with it.
                forums.add(dummy);
                updateForums(forums);
                // Only the last recommended item gets iPosition 2.
                if(recommendItems.size()>0)
                {
                    recommendItems.get(recommendItems.size()-1).iPosition = 2;
                }
                List<MbookBarBaseStyleItem> all = new ArrayList<MbookBarBaseStyleItem>();
                all.addAll(recommendItems);
                // Section header of type 10, inserted before the focused feed only when the feed
                // has items, so an empty feed shows no header.
                MbookBarStyle_0Item dum = new MbookBarStyle_0Item();
                dum.iTitle = "热门书吧动态 - 只推荐你关注的";
                dum.iMore = 0;
                dum.iBg = 1;
                dum.iSubTitle = "全部书吧";
                dum.iStyle = 0;
                dum.iType=10;
                if(dataItems.size()>0)
                    dataItems.add(0,dum);
                all.addAll(dataItems);
                // Banners are refreshed only when there are recommendations or banners; when both
                // are empty, the header views keep their previous state.
                if(recommendItems.size()>0||banners.size()>0)
                {
                    updateBanners(banners);
                }
                // Row order is recommends, then the feed header, then the feed items; three
                // recommends and five feed items give nine rows.
                updateMainList(all);
            }
            else
            {
                // On failure, a toast is shown when the empty view is hidden because rows are on
                // screen. Otherwise the empty view changes state: 0 for the no-more-data code and
                // 2 for any other error.
                if (result == Integer.MIN_VALUE)
                {
                    if(mainEmptyView.getVisibility()!=View.VISIBLE)
                    {
                        Toast.makeText(activity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        mainEmptyView.setLoadingState(0, new String[0]);
                    }
                }
                else
                {
                    if(mainEmptyView.getVisibility()!=View.VISIBLE)
                    {
                        Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        mainEmptyView.setLoadingState(2, new String[0]);
                    }
                }
            }
        }
        else if(type == 47)
        {
            if(result == 0)
            {
                Map<String,Object> pairs = (Map<String,Object>)data;
                // Forum and topic results each get a titled header only on a reset search, so
                // appended pages add rows without repeating the headers.
                List<MbookBarStyle_0Item> items1 = (List<MbookBarStyle_0Item>) pairs.get("forums");
                List<MbookBarStyle_0Item> items2 = (List<MbookBarStyle_0Item>) pairs.get("topics");
                List<MbookBarBaseStyleItem> allItems = new ArrayList<MbookBarBaseStyleItem>();
                
                // args[0] is the request's parameter map, and its aReset entry decides between
                // replacing and appending.
                Map<String,Object> parameters= (Map<String, Object>) args[0];
                boolean reset = (Boolean)parameters.get("aReset");
                if(items1.size()>0&&reset)
                {
                    MbookBarStyle_0Item dum = new MbookBarStyle_0Item();
                    dum.iTitle = "小吧搜索结果";
                    dum.iMore = 0;
                    dum.iBg = 0;
                    dum.iSubTitle = "    ";
                    dum.iStyle = 0;
                    items1.add(0,dum);
                }
                if(items2.size()>0&&reset)
                {
                    MbookBarStyle_0Item dum = new MbookBarStyle_0Item();
                    dum.iTitle = "帖子搜索结果";
                    dum.iMore = 0;
                    // The topic header uses background 1 when a forum section comes before it and
                    // 0 when it comes first. For example, 2 forums and 4 topics on a reset search
                    // give 1+2+1+4 = 8 rows.
                    dum.iBg = items1.size()>0 ? 1 : 0;
                    dum.iSubTitle = "    ";
                    dum.iStyle = 0;
                    items2.add(0,dum);
                }
                allItems.addAll(items1);
                allItems.addAll(items2);
                updateSearchResults(allItems,reset);
            }
            else
            {
                // A failed reset search clears the existing rows, so the list is empty and its
                // empty view can show the state set below; a failed appended page keeps the rows
                // already shown.
                Map<String,Object> parameters= (Map<String, Object>) args[0];
                boolean reset = (Boolean)parameters.get("aReset");
                BookBarAdapter adapter=(BookBarAdapter)searchResultListView.getInnerAdapter();
                if(adapter!=null)
                {
                    if(reset)
                    {
                        adapter.replaceItems(new ArrayList<BookShareMeta.MbookBarBaseStyleItem>());
                        adapter.notifyDataSetChanged();
                    }
                }
                if(result ==Integer.MIN_VALUE)
                {
                    if(searchEmptyView.getVisibility()!=View.VISIBLE)
                    {
                        Toast.makeText(activity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // On an empty list, the no-more-data code for a search is shown as no
                        // search results.
                        searchEmptyView.setLoadingState(0, "无搜索结果");
                    }
                }
                else{
                    if(searchEmptyView.getVisibility()!=View.VISIBLE)
                    {
                        Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        searchEmptyView.setLoadingState(2, new String[0]);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reapplies themed drawables and colors to the toolbar, the lists and the headers. With isInit
     * false it also refreshes views built after creation; onCreateView calls it with true before
     * those lazy headers exist.
     */
    @Override
    public void applyTheme(boolean isInit)
    {
        final Drawable bookbarDrawable = ThemeManager.getDrawable(R.drawable.clientbg, new int[0]);
        rootView.setBackgroundDrawable(bookbarDrawable);
        
        rootView.findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,new int[]{0}));
        this.leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int[]{0}));
        this.leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_vip,new int[0]));
        this.titleText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        this.rightButton.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
        
        this.rightImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int[]{0}));
        this.rightImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_searchbook,new int[0]));
        ((AutoNightImageView)rootView.findViewById(R.id.search_imv)).setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new int[0]));
        
        // The text button stays hidden and the search icon is shown.
        this.rightButton.setVisibility(View.GONE);
        this.rightImage.setVisibility(View.VISIBLE);
        this.searchEditText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        this.searchEditText.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue ,80));
        
        // The bottom padding comes from ThemeManager, and clipToPadding false lets rows scroll
        // into it. The search list copies the main list's other paddings.
        listView.setPadding(listView.getPaddingLeft(),listView.getPaddingTop(),listView.getPaddingRight(),ThemeManager.bottomPadding);
        listView.setClipToPadding(false);
        listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,new int[]{0}));
        searchResultListView.setPadding(listView.getPaddingLeft(),listView.getPaddingTop(),listView.getPaddingRight(),ThemeManager.bottomPadding);
        searchResultListView.setClipToPadding(false);
        searchResultListView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,new int[]{0}));
        Refreshable.RefreshHelper.refreshListView(listView);
        Refreshable.RefreshHelper.refreshListView(searchResultListView);
        listView.captureStickyBackground(true);
        if (!isInit)
        {
            this.mainEmptyView.setLoadingDrawable();
            this.listView.applyDrawables();
            this.searchResultListView.applyDrawables();
            if(todayHeader!=null)
            {
                todayHeader.refreshTheme();
                int margin = DisplayUtils.dip2px(1.0f);
                // The padding is set again after refreshTheme, with the same values as in
                // updateBanners.
                todayHeader.setPadding(25 * margin, 0, 25 * margin, 6 * margin);
            }
            if (this.bannerFragment!=null)
            {
                this.bannerFragment.applyStyle();
            }
        }
        initTitleBarStyle();
        DisplayUtils.onThemeApplied();
        // invalidateViews rebuilds the grid cells, so bindData runs again and fetches the current
        // theme drawables.
        if(forumGrid!=null)
            forumGrid.invalidateViews();
        if(bannerGallery!=null)
            bannerGallery.refreshTheme();
    }
    /**
     * Acts as both the grid adapter and its per-cell holder. createHolder returns a new instance
     * that keeps one cell's views, and bindData writes through those fields.
     */
    public class ForumGridAdapter extends BaseItemAdapter
    {
        AutoNightImageView levelImage;
        CircleImageView portraitView;
        TextView nameView; 
        View itemView;
        /**
         * No-argument form used only for holders, with null context and data.
         */
        public ForumGridAdapter ()
        {
            super(null, null);
        }
        @Override
        public BaseItemAdapter createHolder(View convertView, int pos)
        {
            // The circular portrait is inserted at index 0 of portrait_rl, so it draws beneath the
            // other children. Its default drawable is then replaced by the small background image.
            final CircleImageView portrait =new CircleImageView(BookShareTopicFragment.this.activity);
            portrait.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
            ((RelativeLayout)convertView.findViewById(R.id.portrait_rl)).addView(portrait,0,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            ForumGridAdapter holder = new ForumGridAdapter();
            holder.levelImage = (AutoNightImageView) convertView.findViewById(R.id.level_atnimv);
            holder.portraitView = portrait;
            holder.nameView= (TextView) convertView.findViewById(R.id.forum_atntv);
            holder.nameView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
            holder.portraitView.setImageResource(R.drawable.portrait_small_bg);
            holder.itemView = convertView;
            return holder;
        }
        public ForumGridAdapter (Context context, List<?> data)
        {
            super(context,data);
        }
        @Override
        public void bindData(int position, Object data)
        {
            // The badge and cell visibility are reset first because cells are reused. The
            // MIN_VALUE placeholder hides the whole cell, and MAX_VALUE shows the add image
            // without a badge. Other forums load their portrait and show the badge only when
            // iFocused is 1.
            final TopForum model = (TopForum)data;
            this.levelImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bar_concened_bg, new int[]{1}));
            this.levelImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bar_concened, new int[]{1}));
            this.levelImage.setVisibility(View.VISIBLE);
            this.itemView.setVisibility(View.VISIBLE);
            if(model.iId ==  Integer.MIN_VALUE)
            {
                this.itemView.setVisibility(View.INVISIBLE);
            }
            else if(model.iId == Integer.MAX_VALUE)
            {
                this.portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_add, new int[0]));
                this.levelImage.setVisibility(View.INVISIBLE);
            }
            else
            {
                if(model.iPortrait!=null&&model.iPortrait.length()>0)
                {
                    // loadImage receives only the view, so the URL travels in tag_first and a 92dp
                    // by 92dp size map travels in tag_ten.
                    this.portraitView.setTag(R.id.tag_first, model.iPortrait);
                    final Map<String,Object> loadOptions = new HashMap<String, Object>();
                    loadOptions.put("width", DisplayUtils.dip2px(92.0f));
                    loadOptions.put("height", DisplayUtils.dip2px(92.0f));
                    portraitView.setTag(R.id.tag_ten, loadOptions);
                    ImageLoader2.getInstance().loadImage(portraitView, false);
                }
                if(model.iFocused==1 )
                    this.levelImage.setVisibility(View.VISIBLE);
                else
                    this.levelImage.setVisibility(View.INVISIBLE);
            }
            this.nameView.setText(model.iName);
        }
        
    }
    @Override
    public void onShow()
    {
        super.onShow();
        if(listView!=null)
        {
            listView.captureStickyBackground(true);
        }
    }
    /**
     * Also run when the title is tapped, through onClick.
     */
    public void scrollToTop()
    {
        listView.showSticky();
        listView.smoothScrollToPosition(0);
    }
    /**
     * A first back press while the search box is visible leaves search mode, clears the text,
     * restores the title and reports the key as handled. In any other case it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if(titleLayout.getVisibility()==View.VISIBLE)
            {
                // The main container comes back and the search list is hidden before the
                // animations run.
                setContainerVisibility(View.VISIBLE, View.GONE);
                Animation searchTo = AnimationUtils.loadAnimation(activity, R.anim.scale_alpha_out_from_left);
                Animation searchInfrom = AnimationUtils.loadAnimation(activity, R.anim.translate_alpha_in_frombottom_anim);
                titleLayout.startAnimation(searchTo);
                titleText.startAnimation(searchInfrom);
                searchEditText.setText("");
                titleLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                ret = true;
            }
            else if (event.getRepeatCount() == 0)
            {
            }
        }
        return ret;
    }
    /**
     * Skipped when the activity is finishing; otherwise it shows the head refresh indicator and
     * requests the main page.
     */
    public void reloadData()
    {
        if(!activity.isFinishing())
        {
            listView.startHeadRefresh();
            requestMainPage();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload depends only on the static flag, not on the request or result codes.
        if(sNeedReload)
        {
            sNeedReload = false;
            listView.startHeadRefresh();
            requestMainPage();
        }
    }
    /**
     * The toolbar left button is matched by id. The two empty views and the title are matched by
     * identity; the empty views arrive here as retry listeners.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.toolbar_left_btn)
        {
            ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Share.class);
        }
        else if(v==mainEmptyView)
        {
            // A retry on the main empty view re-requests the page and shows loading state 1.
            requestMainPage();
            mainEmptyView.setLoadingState(1, new String[0]);
        }
        else if(v==searchEmptyView)
        {
            String keyword=searchEditText.getText().toString().trim();
            search(keyword,true);
        }
        else if(v ==  titleText)
        {
            scrollToTop();
        }
    }
    /**
     * Views are found before applyTheme uses them. The title bar then starts in title mode, the
     * right area gets the search toggle, and the placeholder grid cell is shown before the main
     * page request goes out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        sInstance = this;
        // Inflated with no parent, so the layout's root parameters are not resolved against
        // container.
        this.rootView = inflater.inflate(R.layout.activity_booksharetopic_new, null);
        this.initViews();
        this.applyTheme(true);
        titleLayout.setVisibility(View.GONE);
        rightLayout.setOnClickListener(this.rightClickListener);
        this.showAddFollowForum();
        requestMainPage();
        return rootView;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        sInstance = null;
    }
    /**
     * Clears the static instance early when the activity is finishing, ahead of onDestroy.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(this.activity.isFinishing())
        {
            sInstance= null;
        }
    }
    
}
