/*
 * Hosts the bookstore tab: a title bar (avatar, search box, tag strip, page indicator) above a
 * non-swipeable ViewPager whose pages are pooled BookStoreFragment views, and also opens shelf
 * books in the right reader. loadTabs fills the tab list, and the adapter takes page views from
 * obtainFragment and records each in fragmentMap by position. getCurrentFragment uses that map to
 * find the style-52 view, and the refresh, filter and reload helpers act on it. Network results
 * arrive in OnNewDataArrived: a push reply sets selectedStyle, which dataListener may fill from an
 * ad before the style is opened. Static flags set elsewhere are consumed in onResume.
 */
package com.fenneLin.activityComm;

import common.base.util.strings.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookMeta.MBookContent;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookMeta.StoreTab;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.reader.FileTypeDetector;
import com.fenneLin.reader.ReadRecord.LastReadInfo;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.BannerAddView;
import com.fenneLin.views.BookStoreFragment;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.BookStoreStyle_52_Fragment;
import com.fenneLin.views.BookStoreTagsLayout;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.IntereptableViewPage;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.RoundRectLayout;
import com.fenneLin.views.TabPageIndicator_v2;
import com.person.reader.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookStoreTabFragment extends BaseFragment implements
		 ViewPager.OnPageChangeListener,OnClickListener ,DataArrivalListener,
		 TabPageIndicator_v2.OnTabReselectedListener
{
	private View titleLayout;
	private ImageView rightButton;
	
	/**
	 * Search box in the title bar; a tap opens the search-all screen and applyTheme sets its fill
	 * colours.
	 */
	private RoundRectLayout searchLayout;
	private AutoNightImageView searchIcon;
	private TextView searchText;
	private BookStoreTagsLayout tagsLayout;

	private IntereptableViewPage viewPager;
	private TabPageIndicator_v2 pageIndicator;
	private CircleImageView avatarView;
	private AlignedTextView titleText;
	
	/**
	 * Style chosen from the latest push reply; it is shared with dataListener, which overwrites
	 * its display fields from an ad before opening it.
	 */
	private MBookStoreStyle selectedStyle;
	
	/**
	 * Pool of page views handed out by obtainFragment. It only grows, and applyTheme re-themes
	 * every entry, attached or not.
	 */
	private List<BookStoreFragment> fragments=new ArrayList<BookStoreFragment>();
	/**
	 * Maps pager position to the page view shown there. Entries are added in instantiateItem and
	 * removed in destroyItem, so a lookup finds only live pages.
	 */
	private HashMap<Integer, BookStoreFragment> fragmentMap=new HashMap<Integer, BookStoreFragment>();
	/**
	 * Tab list behind the adapter's count and titles; loadTabs clears and refills it.
	 */
	private List<StoreTab> tabs=new ArrayList<StoreTab>();
	
	private NetRequestEmptyView emptyView=null;
	
	/**
	 * Adapter whose page objects are the BookStoreFragment views themselves, so isViewFromObject
	 * is a plain identity check.
	 */
	class TabPagerAdapter extends PagerAdapter 
	{

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getCount() {
			return tabs==null?0:tabs.size();
		}
		public CharSequence getPageTitle(int position) {
			return tabs==null?"":tabs.get(position).name;
		}

		public Object instantiateItem(ViewGroup container, int position) 
		{
			BookStoreFragment fragment=obtainFragment(position);
			container.addView(fragment);
			fragmentMap.put(position, fragment);
			return fragment;
		}

		public void destroyItem(ViewGroup container,
				int position, Object object) 
		{
			// Removes the page from the map and detaches it from the container, which leaves it
			// parentless so obtainFragment can reuse it.
			container.removeView(fragmentMap.remove(position));
		}
	}
	/**
	 * Returns the first pooled view that has no parent, that is, one not currently attached to the
	 * pager. A new view is created and pooled only when every existing one is in use.
	 */
	private BookStoreFragment obtainFragment(int position) 
	{
		BookStoreFragment fragment=null;
		for (int i = 0,size=fragments.size(); i < size; i++) {
			if(fragments.get(i).getParent()==null)
			{
				fragment=fragments.get(i);
				break;
			}
		}
		if(fragment==null)
		{
			fragment=new BookStoreFragment(activity);
			fragments.add(fragment);
		}
		return fragment;
	}
	
	/**
	 * Resets the tabs to the single default tab with id 1, updates the tag strip, then reselects
	 * the tab that was current before the reset, or the first tab if that id is gone. When the
	 * list is empty and loadOnline is true, it requests the store tags and shows the loading
	 * state.
	 */
	private void loadTabs(boolean loadOnline)
	{
		StoreTab tab=new StoreTab();
		tab.id=1;
		tab.name="默认";
		tabs.clear();
		tabs.add(tab);
		// the reader's tags on the strip; the first is the implied default one
		List<BookMeta.Tag> myTags=Config.ReadMyTags();
		// With tags [A, B, C] the strip gets [B, C]. With one tag or none it gets null.
		tagsLayout.setTags(myTags.size()>1?myTags.subList(1, myTags.size()):null);
		// Read after the list is refilled, so it looks up the pager's current index in the new
		// list.
		final int sel=getCurrentTabId();
		if(tabs.size()>0)
			emptyView.setVisibility(View.GONE);
		else if(loadOnline)
		{
			BookStoreDataHandler.getInstance().requestStoreTags(true, this);
			emptyView.setLoadingState(1, new String[0]);
		}
		pageIndicator.notifyDataSetChanged();
		if(tabs.size()>0)
		{
			// Linear search for the previous tab id. If it is not found, i ends at size and is
			// reset to 0.
			int i=0;
			for (int size=tabs.size(); i < size; i++) {
				if(sel==tabs.get(i).id)
					break;
			}
			if(i>=tabs.size())
				i=0;
			pageIndicator.onPageSelected(i);
		}
	}
	private int getCurrentTabId() {
		// Returns -1 when there are no tabs; otherwise the id of the tab at the pager's current
		// index.
		return tabs!=null&&tabs.size()>0?tabs.get(viewPager.getCurrentItem()).id:-1;
	}
	/**
	 * Null until onCreateView runs, and cleared again in onDestroy or when onPause sees the
	 * activity finishing.
	 */
	private static BookStoreTabFragment sInstance=null;
	public static BookStoreTabFragment getInstance()
	{
		return sInstance;
	}
	private void onTabListArrived(List<StoreTab> tabs) 
	{
			loadTabs(false);
			
	}
	public static boolean sNeedRefresh=false;
	/**
	 * Reset to 0 in onResume when the reader was not in the foreground, and when a push reply
	 * carries no result.
	 */
	public static int sReadState=0;
	/**
	 * Each call uses up one unit of mAdRetryTime before the request is sent, whether it was the
	 * first try or a retry.
	 */
	private void loadPushVideoAd()
	{
		mAdRetryTime--;
		BookShareAPI.getInstance().GetBookStorePushVideoAdLists(
				"/api/ad/ad/getNativeAd?ad_channal_code=ld20190705pushvideo&num=1",
				dataListener);
	}
	@Override
	public boolean OnNewDataArrived(int tag, final int ierrcode, Object res, Object... objects) 
	{
		// Tag 564 reply: objects[1] gives the action. If it is missing, too short or not an
		// integer, the exception is swallowed and action stays 0.
		if(tag==564)
		{
			int action=0;
			try{
				if(objects!=null&&objects[1]!=null)
					action=Integer.parseInt(objects[1].toString());
			}catch(Exception e){}
			if(res != null){
				// Action 1 shows the share dialog on the UI thread. The first style's name and
				// subTitle replace the built-in message and title; if the list is empty, get(0)
				// throws and the built-in texts are kept.
				if(action==1){
					@SuppressWarnings("unchecked")
					final List<MBookStoreStyle> list=(List<MBookStoreStyle>) res;
					rootView.post(new Runnable() {
						public void run() {
							String message = "分享后好友打开阅读即可获得对应金币奖励。";
							String title = "分享好友赚100金币";
							try {
								message = list.get(0).name;
								title = list.get(0).subTitle;
							} catch (Exception e) {
							}
							DisplayUtils.showShareDialog(activity, message , title);
						}
					});
				}else{
                    @SuppressWarnings("unchecked")
                    final List<MBookStoreStyle> list=(List<MBookStoreStyle>) res;
                    // Acts only when there is a first style with at least one sub-style; that
                    // sub-style becomes selectedStyle on the UI thread.
                    if(list.size()>0 && list.get(0).subStyles!=null && list.get(0).subStyles.size()>0)
                    {
						rootView.post(new Runnable() {
							public void run() {
								selectedStyle=list.get(0).subStyles.get(0);
								
								// A code equal to "1000", compared without regard to case, first
								// fetches an ad so dataListener can fill the style. Any other code
								// opens the style at once.
								if(null!=selectedStyle && null!=selectedStyle.code && selectedStyle.code.equalsIgnoreCase("1000"))
								{
									loadPushVideoAd();
								}else
									DisplayUtils.openStoreStyle(activity, selectedStyle);
							}
						});
                    }
				}
			}
			else
				sReadState=0;
		}
		else if(tag==431)
		{
			// Tag 431 is the store-tag reply. On success the tabs are rebuilt without a new
			// request; on error the empty view shows state 2.
			if(ierrcode==0)
				onTabListArrived((List<StoreTab>) res);
			else
				emptyView.setLoadingState(2, new String[0]);
		}
		return true;
	}
	
	/**
	 * Shared budget of ad requests for this fragment's lifetime; nothing here restores it.
	 * Starting at 10, calls run at values 10 down to 1, so at most ten requests are made in total.
	 */
	private int mAdRetryTime=10;
	
	/**
	 * Receives the ad reply (tag 98). On success the ad's image, title and description are copied
	 * into selectedStyle, with aspect ratio 0.56 and itemType -99, and the style is opened. On
	 * error another request is sent while budget remains.
	 */
	DataArrivalListener dataListener=new DataArrivalListener() 
	{
		public boolean OnNewDataArrived(int tag, int ierrcode, Object res, Object... objects) {
			if(tag==98)
			{
				if(ierrcode==0)
				{
						if(null!=res)
						{
							BannerAddView.BannerAdInfo mAd=(BannerAddView.BannerAdInfo)res;
							if(selectedStyle!=null)
							{
								selectedStyle.imageUrl=mAd.getImageUrl();
								selectedStyle.aspectRatio=0.56f;
								selectedStyle.name=mAd.title;
								selectedStyle.subTitle=mAd.description;
								selectedStyle.itemType=-99;
								selectedStyle.adInfo=mAd;
							}
							// This call is reached even when selectedStyle is null, because only
							// the field copy is guarded.
							DisplayUtils.openStoreStyle(activity, selectedStyle);
						}
				}else{
					if(mAdRetryTime>0)
						loadPushVideoAd();
				}
			}
			return true;
		}
	};

	@Override
	public void onTabReselected(int position) {
		
	}
	/**
	 * Moves the book with this id to the front of the current style-52 view and redraws it.
	 * Nothing happens if there is no such view or it has no adapter.
	 */
	public void refreshBook(long id)
	{
		BookStoreStyle_52_Fragment fragment=getCurrentFragment();
		if(fragment!=null&&fragment.adapter!=null)
		{
			fragment.moveToFrontById(id);
			fragment.adapter.notifyDataSetChanged();
			fragment.updateVisibility();
		}
	}
	/**
	 * Picks how to open a shelf item: a stored store style, the task screen while downloading, the
	 * H5 web reader, the native text reader, or the UMD cartoon reader. The open and close rects
	 * are passed only when from is non-null and the screen is in portrait.
	 */
	public void openBook(BookShelfItem sel,Rect from,Rect to) 
	{
		if(sel==null) return;
		
		int ifiletype=sel.iFileTypeRaw;
		Bundle bundle=new Bundle();
        if(from!=null&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	bundle.putParcelable("openrect", from);
        	bundle.putParcelable("closerect", to);
        }

		// A book state of Integer.MAX_VALUE means intro holds JSON for a store style, which is
		// opened instead of a book. Parse errors are printed, and the method returns either way.
		if(sel.iBookState==Integer.MAX_VALUE)
		{
			try
			{
				JsonObject2 json = new JsonObject2(sel.intro);
				MBookStoreStyle style = new MBookStoreStyle();
				style.id = json.optLong("id");
				style.itemType = 5;
				style.contentType = json.optInt("contentType");
				style.bookStore = json.optInt("bookstore", 1);
				style.name = json.optString("name");
				style.displayName = style.name;
				style.url = json.optString("url");
				// The URL is cut at the first "&&", for example "a?x=1&&y" becomes "a?x=1".
				int pos = style.url.indexOf("&&");
				if (pos != -1) {
					style.url = style.url.substring(0, pos);
				}
				style.labelId = json.optLong("labelId");
				style.targetId = style.labelId;
				style.showType = 1;
				BookStoreStyleBaseFragment.openStyle(getContext(), style,Integer.MAX_VALUE);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		if(sel.isDownloading()){
			getContext().startActivity(new Intent(getContext(), Activity_StarShareTopicTask.class));
			return ;
		}
		long nid=sel.iId;
		// For a local book without a positive id, the id is looked up from the book id string.
		if(sel.iOnlineType<=0&&nid<=0)
			nid=DisplayUtils.getLocalBookId(sel.iBookId);
		boolean hasSyn=sel.iHasSyn;
        String url=sel.iFileFullName;
		int mGroupId=sel.iGroupId;
        String mGroupName = sel.iGroupName;
        MBookSimpleInfo mbookinfo = new MBookSimpleInfo();
		DisplayUtils.fillBookInfo(mbookinfo, sel);
        // File types 2, 3, 4, 5, 10 and 11 share one bundle. Every other type goes to the
        // detection branch below.
        if(ifiletype == 2 || ifiletype == 3 || ifiletype == 10 || ifiletype == 11 || ifiletype == 4 || ifiletype == 5)
        {
	       	 bundle.putLong("uniqueid", nid);
       		 bundle.putBoolean("hasSyn", hasSyn);
      		 bundle.putString("filename", url);
      		 bundle.putString("bid", sel.iBookId);
      		 bundle.putInt("onlinetype", sel.iOnlineType>0?3:0);
      		 bundle.putInt("groupid", mGroupId);
      		 bundle.putString("groupname", mGroupName);
      		 bundle.putParcelable("bookinfo", mbookinfo);
      		 bundle.putInt("html_pos", sel.iPosition);
       		 // The H5 web reader is used unless the user level is 12, the type is 3, 10 or 11, or
       		 // the item came from H5. In practice only types 2, 4 and 5 can reach it.
       		 if(VipManager.getInstance().resolveUserLevel()!=12&&ifiletype!=3&&ifiletype!=10&&ifiletype!=11&&!sel.iFromH5ToApp)
      		 {
				Intent intent = new Intent(getContext(), ReadH5WebView.class);
				String url_to="";
				if (ifiletype == 2){
					intent.putExtra("isTxt", true);
					String name = sel.iName;              
					if ( TextUtils.isEmpty(name) ) 
						name = "书名为空";
	                // For a text file, the book id sent is the hash of the book name. An empty
	                // name falls back to a fixed placeholder, so all unnamed text books share one
	                // id.
	                String bookid = String.valueOf(name.hashCode());
	                int charpterid = sel.iCurrentCharpter;
	                if ( charpterid <= 0 ) 
	                	charpterid = 1;
					url_to =DisplayUtils.getH5Host()+"/app/local/books/chapters/"+(charpterid)+"?channel="+DisplayUtils.getChannel()+"&bookId="+bookid+"&bookName="+URLEncoder.encode(name)+"&localId="+nid;
	            }else{
					// The chapter in the URL is 1-based, taken from the item's position when
					// logged in or from the saved last-read record otherwise. Position 4 gives 5,
					// and -3 gives -2, which is clamped to 1.
					int mOffset = 1;
					if(InforSyn.getInstance().isLogin(activity))
					{
						mOffset=sel.iPosition+1;
						if(mOffset<1)
							mOffset=1;
					}else{
						LastReadInfo mLastRead = new LastReadInfo();
						Config.GetLastReadInfo(nid, mLastRead);
						mOffset=mLastRead.position+1;
						if(mOffset<1)
							mOffset=1;
					}
	            	url_to =DisplayUtils.getH5Host()+"/app/reader/"+sel.iBookId+"/"+(mOffset)+"?channel="+DisplayUtils.getChannel()+"&bookStore=3&localId="+nid;
				}
				if(!TextUtils.isEmpty(OnlineParams.iQueryParameters))
					url_to=url_to+"&"+OnlineParams.iQueryParameters;	
				
	            // Adds the two state flags when a task timestamp falls on today and its counter is
	            // 0. The newer keys are checked first, then the older ones. Counters default to 1,
	            // so missing keys never add the flags.
	            if(InforSyn.getInstance().isLogin(getContext()))
	            {
					long time_t = Config.GetLong("task_status_time_v3", 0);
					int continue_read_task=Config.GetInt("continue_read", 1);
					boolean newUserdays=DisplayUtils.isToday(time_t);
					boolean can_gift_gold = newUserdays?continue_read_task==0:false;
					if(can_gift_gold){
						url_to+="&iState=1&tState=1";
						intent.putExtra("ih5state",1);
					}else{
						long oldTaskTime=Config.GetLong("task_status_time", 0);
						int old_continue_read_task_new_user=Config.GetInt("task_status", 1);
						boolean oldUserdays=DisplayUtils.isToday(oldTaskTime);
						boolean oldcan_gift_gold= oldUserdays?(old_continue_read_task_new_user==0):false;
						if(oldcan_gift_gold)
						{
							url_to+="&iState=1&tState=1";
							intent.putExtra("ih5state",1);
						}
					}
	            }
				url = url_to;
				intent.putExtra("url",	 url);
				intent.putExtra("iBookCharpterCount",sel.iCharpterCount);
		        intent.putExtra("iUniqueId", nid);
		        intent.putExtra("BookName", sel.iName);
		        intent.putExtra("file_name", sel.iFileFullName);
		        intent.putExtra("CoverPath",sel.iCoverPath);
		        intent.putExtra("BookStore",sel.iOnlineType);
				getContext().startActivity(intent);
				// After the H5 reader starts, a positive id moves the book to the front of the
				// shelf order.
				if(nid>0)
		        	Config.UpdateBookOrderToFirst(nid);
      		 }else
      		 {
	       		 // For types 4 and 5, the content cache key is the name with *, \, / and ?
	       		 // replaced by '_' (for example "a/b?" becomes "a_b_"). When nothing is cached, a
	       		 // one-chapter list is seeded from the item's current chapter.
	       		 if(ifiletype == 4 ||ifiletype == 5)
	       		 {
					String aFileName = sel.iName.replaceAll("[*\\\\/?]", "_");
					Object obj = Config.GetOnlineContents(aFileName,3, new Object[3]);
					if(obj == null){
						List<MBookContent> tempChapterList = new ArrayList<MBookContent>();
						MBookContent  nChatper = new MBookContent();
						nChatper.chapterId = sel.iCharpterId;
						nChatper.chapterName = sel.iCharpterName;
						nChatper.chapterIndex = sel.iCurrentCharpter;
						tempChapterList.add(nChatper);
						Config.SaveOnlineContents(aFileName, tempChapterList, sel.iCharpterCount, sel.iBookId, 4,3);
	                 }
					
	             }
	             if(sel.iFromH5ToApp){
	                if(sel.iOpen_Svip_Tips)
						bundle.putBoolean("open_svip_tips", true);
	                if(sel.iOpen_ShuYouQuan)
						bundle.putBoolean("open_shuyouquan", true);
				}
				bundle.putBoolean("not_needs_delayed", true);
				// Only books with an online type of 0 or less get the embedded book id.
				if(sel.iOnlineType<=0)
					bundle.putString("embedbookid", sel.iBookId);
       		 	TextReader.launch(bundle);
      		 }
        }
        else
        {
        	// Other local files: the detected type picks the text reader or the UMD cartoon reader
        	if(FileTypeDetector.getInstance().detectType(url)==0)
        	{
        		if(FileTypeDetector.getInstance().type==1)
        		{
        			bundle.putLong("uniqueid", nid);
        			bundle.putBoolean("hasSyn", hasSyn);
        			bundle.putString("filename", url);
        			bundle.putInt("onlinetype", sel.iOnlineType);
        			bundle.putParcelable("bookinfo", mbookinfo);
        			TextReader.launch(bundle);
        		}
        		else if(FileTypeDetector.getInstance().type==2)
        		{
        			Bundle umdBundle=new Bundle();
        			umdBundle.putString("default_intent_key", url);
        			umdBundle.putLong("default_intent_key2", nid);
        			umdBundle.putBoolean("hasSyn", hasSyn);
        			ActivityNavigator.getInstance().startActivity(ReaderOfUmdCartoon.class, umdBundle);
        		}
        		else
        			Toast.makeText(getContext(), "不支持的UMD格式", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	public void filterBooks(String bookname)
	{
		filterBooks(bookname,true);
	}
	/**
	 * The scroll flag decides whether the named book is moved to the front before the current
	 * style-52 view is redrawn.
	 */
	public void filterBooks(String bookname,boolean scroll) 
	{
		BookStoreStyle_52_Fragment fragment=getCurrentFragment();
		if(fragment != null&&fragment.adapter!=null){
			if(scroll)
				fragment.moveToFrontByBookId(bookname);
			fragment.adapter.notifyDataSetChanged();
			fragment.updateVisibility();
		}
	}

	/**
	 * Posted to the UI thread. It is dropped if the activity is gone or finishing, and the styles
	 * go only to the page currently shown.
	 */
	public void updateStyles(final ArrayList<MBookStoreStyle> styles) 
	{
		rootView.post(new Runnable() {
			public void run() {
				if(activity==null||activity.isFinishing()) return;
				BookStoreFragment fragment=fragmentMap.get(viewPager.getCurrentItem());
				if(fragment!=null)
					fragment.setStyles(styles);
			}
		});
	}

	@Override
	public void applyTheme(boolean clean) 
	{
		// Does nothing before onCreateView has inflated the views.
		if(!isViewCreated()) return;
		rootView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		
		titleLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_circle, new int[]{0}));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		if(avatarView != null){
			avatarView.setImageResource(R.drawable.user_head_icon_def);
			avatarView.setBorderWidth(3);
			avatarView.setBorderColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		}
		pageIndicator.applyTheme();
		for (int i = 0; i < fragments.size(); i++) {
			fragments.get(i).applyTheme();
		}
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0],ThemeManager.getInstance().ThemeTint[0]);
		
		searchIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.bookstore_titlebar_search, ThemeManager.getInstance().ThemeColor[0].iValue));
		searchText.setTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue,80));
		// Also reloads the avatar, because applying the theme resets it to the default head icon
		// above.
		searchLayout.setColors(0x08000000,0x2F4F5156);
		refreshAvatar();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean isViewCreated() 
	{
		return rootView!=null;
	}

	public void onShow() {
		
	}

	/**
	 * Only unregisters the current style-52 view's observer. Nothing here changes the scroll
	 * position.
	 */
	public void scrollToTop() 
	{
		BookStoreStyle_52_Fragment fragment=getCurrentFragment();
		if(fragment!=null) fragment.unregisterObserver();
	}

	/**
	 * On the current style-52 view: refreshes shelf state, reloads the web view, then unregisters
	 * the observer, in that order.
	 */
	public void reloadCurrent() 
	{
		BookStoreStyle_52_Fragment fragment=getCurrentFragment();
		if(fragment != null){
			fragment.refreshShelfState();
			fragment.reloadWebView();
			fragment.unregisterObserver();
		}
	}

	public void refreshCurrent() 
	{
		BookStoreStyle_52_Fragment fragment=getCurrentFragment();
		if(fragment != null) fragment.reloadWebView();
	}

	public void pauseCurrent() 
	{
		BookStoreStyle_52_Fragment fragment=getCurrentFragment();
		if(fragment != null) fragment.refreshShelfState();
	}

	/**
	 * Scans the children of the current page's list for the first BookStoreStyle_52_Fragment. It
	 * returns null if the page is missing or no such child is laid out.
	 */
	public BookStoreStyle_52_Fragment getCurrentFragment() 
	{
		BookStoreFragment fragment=fragmentMap.get(viewPager.getCurrentItem());
		if(fragment==null) return null;
		BookStoreStyle_52_Fragment fragment_52 = null;
		for(int i = 0, size = fragment.getListView().getChildCount();i < size; i++){
			if(fragment.getListView().getChildAt(i) instanceof BookStoreStyle_52_Fragment){
				fragment_52 = (BookStoreStyle_52_Fragment)fragment.getListView().getChildAt(i);
				break;
			}
		}
		return fragment_52;
	}
	public CircleImageView getAvatarView() {
		return avatarView;
	}
	@Override
	public void refreshAvatar() 
	{
		if(isViewCreated() && avatarView != null){
			String head=InforSyn.getInstance().getUser().getPortrait();
			if(StringUtils.isNotEmpty(head))
			{
				com.squareup.picasso.Picasso.with(activity).load(head).placeholder(R.drawable.user_head_icon_def).error(R.drawable.user_head_icon_def).into(avatarView);
			}
			else if(InforSyn.getInstance().isLogin(activity))
				avatarView.setImageDrawable(ThemeManager.getDrawable(R.drawable.user_head_icon_def, new int[0]));
			else
				avatarView.setImageDrawable(ThemeManager.getDrawable(R.drawable.user_head_icon_logout, new int[0]));
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 30101 with RESULT_OK rebuilds the tabs locally, without a network request.
		if(requestCode==30101&&resultCode==Activity.RESULT_OK)
		{
			loadTabs(false);
		}
	}
	public void onClick(View v) {
		if(v==titleText)
		{
			try
			{
				// Scrolls the current page's list to the top. Any failure, such as no page at this
				// position, is ignored.
				fragmentMap.get(viewPager.getCurrentItem()).getListView().smoothScrollToPosition(0);
			}catch (Exception e) {}
		}
		else if(v==rightButton)
		{
			if(MainSlidingActivity.getInstance()!=null)
				MainSlidingActivity.getInstance().selectPage(1);
		}
		else if(v==searchLayout)
		{
			ActivityNavigator.getInstance().startActivity(Activity_SearchAll.class);
		}
		else if(v==avatarView){
			MainSlidingActivity.getInstance().toggleMenu();
		}
		else if(v==emptyView)
		{
			BookStoreDataHandler.getInstance().requestStoreTags(true, this);
			emptyView.setLoadingState(1, new String[0]);
		}
	}
	
	
	/**
	 * The view hierarchy is built once and kept. On later calls it is detached from its old
	 * parent, since Android lets a view have only one parent.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView!=null)
		{
			if(rootView.getParent()!=null)
			{
				((ViewGroup)rootView.getParent()).removeView(rootView);
			}
			return rootView;
		}
		sInstance=this;
		rootView= inflater.inflate(R.layout.bookstore, null);
		titleLayout=rootView.findViewById(R.id.title_layout);
		rightButton=(ImageView)titleLayout.findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		pageIndicator=(TabPageIndicator_v2)titleLayout.findViewById(R.id.page_indicator);
		pageIndicator.setOnPageChangeListener(this);
		pageIndicator.setOnTabReselectedListener(this);
		viewPager=(IntereptableViewPage)rootView.findViewById(R.id.vPager);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new TabPagerAdapter());
		viewPager.setScrollAble(false);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setMode(1);
		pageIndicator.setBottomTabEnable(false);
		searchLayout=(RoundRectLayout)rootView.findViewById(R.id.search_rl);
		searchLayout.setOnClickListener(this);
		searchIcon=(AutoNightImageView) rootView.findViewById(R.id.search_iv);
		searchText=(TextView)rootView.findViewById(R.id.search_tv);
		searchText.setText("大家都在看");
		tagsLayout=(BookStoreTagsLayout)rootView.findViewById(R.id.tags_rl);
		emptyView=(NetRequestEmptyView)rootView.findViewById(R.id.netrequest_emptyview);
		avatarView=(CircleImageView)titleLayout.findViewById(R.id.toolbar_left_btn);
		avatarView.setOnClickListener(this);
		// Needs tagsLayout, emptyView, pageIndicator and viewPager assigned above. titleText is
		// not used by loadTabs, so it can be set up afterwards.
		loadTabs(true);
		titleText=(AlignedTextView)rootView.findViewById(R.id.title_tv);
		titleText.setStyleColorEnable(false);
		titleText.setTextAlign(2);
		titleText.setOnClickListener(this);
		titleText.setText(getString(R.string.tts_engine_error_reselect));
		
		// Runs last because it touches every view looked up above.
		applyTheme(true);
		return rootView;
	}
	public void onDestroy() 
	{
		super.onDestroy();
		sInstance=null;
	}
	
	/**
	 * When shown again, the first page gets swipe mode 1 and any other page gets mode 2, matching
	 * onPageSelected.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(viewPager.getCurrentItem()==0)
				MainSlidingActivity.getInstance().updateSwipeMode(1);
			else
				MainSlidingActivity.getInstance().updateSwipeMode(2);
		}
	}
	public void onPageScrollStateChanged(int arg0) 
	{
		
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		
	}

	public void onPageSelected(final int arg0) 
	{
		if(MainSlidingActivity.getInstance()!=null)
		{
			if(arg0==0)
				MainSlidingActivity.getInstance().updateSwipeMode(1);
			else
				MainSlidingActivity.getInstance().updateSwipeMode(2);
		}
	}
	
	/**
	 * Drops the singleton once the activity is finishing, so getInstance returns null from then
	 * on.
	 */
	public void onPause() {
		super.onPause();
		if(activity.isFinishing())
			sInstance=null;
	}
	/**
	 * Clears the reader's shared book content and the web view callback name on every resume.
	 */
	public void onResume() {
		super.onResume();
		ReadH5WebView.bookContent = "";
		CommonWebView.iCallBackMethodName = null;
		
		// If the reader was in the foreground, that flag is cleared and a push request is sent
		// with this fragment as listener; otherwise the read state resets to 0.
		if ( ReadH5WebView.isForeground ) {
			ReadH5WebView.isForeground = false;
			BookStoreDataHandler.getInstance().getBookStorePush(this);
		} else 
			sReadState = 0;
		
		// A pending refresh refreshes the shelf state one second later on the pager. Errors at
		// that point are ignored.
		if ( sPendingRefresh ) {
			sPendingRefresh = false;
    		if (viewPager != null) {
    			viewPager.postDelayed(new Runnable() {
    				public void run() {
						try{
							pauseCurrent();
						}catch(Exception e)
						{
							
						}
    				}
    			}, 1000);
    		}
    	}
		
		// A pending reload reloads the current web view through the singleton, which is null if
		// this fragment is no longer active.
		if ( sPendingReload ) {
			sPendingReload = false;
			if (BookStoreTabFragment.getInstance()!= null) {
				BookStoreTabFragment.getInstance().refreshCurrent();
			}
    	}
	}
	/**
	 * One-shot flags read and cleared in onResume.
	 */
	public static boolean sPendingRefresh=false;
	public static boolean sPendingReload=false;
}
