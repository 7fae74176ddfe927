/*
 * Shows a book's chapter catalog in a pull-to-refresh list, fetches catalog pages and chapter text
 * through the book store handlers, and opens the text reader. onCreate binds the views and
 * requests the catalog from index 0, and every request reports back through OnNewDataArrived. That
 * method routes catalog results to showChapters and chapter text to openOnlineReader or
 * openYdxReader. showChapters owns the shared chapters list, the highlighted row and the page
 * gallery, while pulls and page taps call loadChapter with a neighbouring or page-start index.
 * Tapping a row opens the chapter on the detail page when the book has a unique id; otherwise it
 * fetches epub chapter text, or asks the detail page to add the book to the shelf and polls until
 * it can open the chapter.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.PageNumberAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookMeta.MBookContent;
import com.fenneLin.bookstore.BookMeta.MOnlineBookDetailInfo;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.storage.Utils;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.MyAdapterView;
import com.fenneLin.views.MyGallery;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is the listener for its own store requests, so every response lands in
 * OnNewDataArrived, and it also handles the list's pull-up and pull-down refreshes.
 */
public class Detail_BookContents extends BookstoreCmccBase implements DataArrivalListener,PullToRefreshListView.OnRefreshListener{
	private BookMeta.MOnlineBookDetailInfo bookInfo;
	private long uniqueId;
	private boolean hasUniqueId;
	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;
	public List<BookMeta.MBookContent> chapters;
	/**
	 * Stays Integer.MAX_VALUE unless the intent carries a "groupid", and is forwarded unchanged to
	 * the reader bundle.
	 */
	private int groupId=Integer.MAX_VALUE;
	
	private int currentReadedChapter = -1;
	private GradientDrawable gd;
	private MyGallery pageGallery;
	private TextView charpter_count_tv;
	private AutoNightTextView mCatalogText;
	private AlignedTextView mTitleText;
	/**
	 * Zero-based page shown in the gallery and in the catalog label; it only moves once a gallery
	 * adapter exists.
	 */
	private int mCurrentPageIndex;
	/**
	 * List position of the last-read chapter, or -1; bindData compares each row position against
	 * it to pick the highlight colour.
	 */
	private int mCurrentReadedChapterIndex;
	private GradientDrawable mRoundCornerBackground;
	private boolean reverseSort=false;
	/**
	 * Chapter index of the chapter text last requested; the reader methods read it after the
	 * response arrives to build the cache path, so overlapping requests share this one value.
	 */
	private int contentOffset;
	/**
	 * Indices below 0 or at or past the chapter count send no request and only end the refresh
	 * animation, so pulls past either end of the book are harmless. Otherwise the request goes to
	 * the handler matching bookInfo.bookStore (1 or 3).
	 */
	private void loadChapter(int chapterIndex,boolean progress,boolean reverse){
		if(chapterIndex<0)
			listView.finishRefresh();
		else if(chapterIndex>=bookInfo.chapterCount)
			listView.finishRefresh();
		else
		{
			if(bookInfo.bookStore==1)
				BookStoreDataHandler.getInstance().requestCatalog((int)bookInfo.bookId, chapterIndex, false,reverse, this);
			else if(bookInfo.bookStore==3)
				BookStoreApi.getInstance().requestChapterList(bookInfo.bookId, chapterIndex, false,reverse, this);
			if(progress)
				showProgress(new String[]{"正在获取目录..."});
		}
		
	}
	/**
	 * Fetches the given URL without caching; the response comes back through OnNewDataArrived.
	 */
	private void requestChapterList(String url)
	{
		BookStoreApi.getInstance().requestUrl(url, false, this);
		showProgress(new String[]{"正在获取章节..."});
	}
	/**
	 * contentOffset must be set before the request is sent, because the response handler uses it
	 * to name the cache file.
	 */
	private void requestChapterContent(String url,int offset)
	{
		contentOffset=offset;
		BookStoreApi.getInstance().requestUrlCached(url, false, this);
		showProgress(new String[]{"正在获取章节..."});
	}
	private void openOnlineReader(StringBuilder content)
	{
		BookMeta.MOnlineBookDetailInfo info=bookInfo;
		// The cache file is keyed by book id, store, chapter index and name, the same key
		// isChapterCached checks; a null return means caching failed and the reader is not opened.
		String filename=Utils.cacheContent(Ydx_BsBookDetail_v2.buildOnlineCachePath(info.bookId,info.bookStore,contentOffset,info.name), content);
		if(filename==null)
		{
			Toast.makeText(this, "预览失败，请检查存储卡剩余空间", Toast.LENGTH_SHORT).show();
		}
		else
		{
			int configStatus=0;
			// serialized books are saved with status 5, others with 4
			if(info.status.contains("连"))
				configStatus=5;
			else
				configStatus=4;
				// Characters * \ / ? in the book name become underscores before the chapter list
				// is saved under that name.
				Config.SaveOnlineContents(info.name.replaceAll("[*\\\\/?]", "_"), chapters, info.chapterCount, this.bookInfo.bookId,configStatus,info.bookStore);
			// The book is added to the shelf only when the detail page is the top activity at this
			// moment.
			Activity ad=ActivityNavigator.getInstance().getTopActivity();
			if(ad!=null&&ad instanceof Ydx_BsBookDetail_v2)
			{
				Ydx_BsBookDetail_v2 detail=(Ydx_BsBookDetail_v2)ad;
				detail.addBookToShelf((BookMeta.MYdxBookDetailInfo)info);
			}
			info.mExtra=bookInfo.mExtra;
			// The bundle carries the cached file, the group id and the book info into
			// TextReader.launch, marked as a try-read.
			Bundle bd=new Bundle();
			bd.putString("filename", filename);
			bd.putBoolean("tryread", true);
			bd.putInt("groupid", groupId);
			bd.putParcelable("bookinfo", info);
			bd.putInt("onlinetype", info.bookStore);
			bd.putString("bid", String.valueOf(info.bookId));
			TextReader.launch(bd);
		}
	}
	/**
	 * Follows openOnlineReader but casts bookInfo to MYdxBookDetailInfo, always saves status 4,
	 * and adds the "isjd" flag to the bundle.
	 */
	private void openYdxReader(StringBuilder content)
	{
		BookMeta.MYdxBookDetailInfo info=(BookMeta.MYdxBookDetailInfo)bookInfo;
		String filename=Utils.cacheContent(Ydx_BsBookDetail_v2.buildOnlineCachePath(info.bookId,info.bookStore, contentOffset,info.name), content);
		if(filename==null)
		{
			Toast.makeText(this, "预览失败，请检查存储卡剩余空间", Toast.LENGTH_SHORT).show();
		}
		else
		{
				Config.SaveOnlineContents(info.name.replaceAll("[*\\\\/?]", "_"), chapters, info.chapterCount, this.bookInfo.bookId,4,info.bookStore);
			Activity ad=ActivityNavigator.getInstance().getTopActivity();
			if(ad!=null&&ad instanceof Ydx_BsBookDetail_v2)
			{
				Ydx_BsBookDetail_v2 detail=(Ydx_BsBookDetail_v2)ad;
				detail.addBookToShelf(info);
			}
			info.mExtra=bookInfo.mExtra;
			Bundle bd=new Bundle();
			bd.putString("filename", filename);
			bd.putBoolean("tryread", true);
			bd.putInt("groupid", groupId);
			bd.putParcelable("bookinfo", info);
			bd.putInt("onlinetype", info.bookStore);
			bd.putString("bid", String.valueOf(info.bookId));
			bd.putBoolean("isjd", true);
			TextReader.launch(bd);
		}
	}
	/**
	 * Replaces the contents of the existing chapters list rather than the list itself, because the
	 * row adapter is built on that same list object; the first call builds the adapter, and later
	 * calls notify it and scroll to the top.
	 */
	private void showChapters(List<MBookContent> list)
	{
		if(chapters==null)
		{
			chapters=new ArrayList<BookMeta.MBookContent>();
		}
		else
			chapters.clear();
		chapters.addAll(list);
		// The highlight position is recomputed after every replacement because the same chapter
		// sits at a different row on each page.
		mCurrentReadedChapterIndex=indexOfChapter(currentReadedChapter);
		AdapterWrapper adapter=(AdapterWrapper)listView.getInnerAdapter();
		if(adapter==null)
		{
			BaseItemAdapter baseAdapter = new ContentItemAdapter(this, chapters);
			AdapterWrapper wrapper=new AdapterWrapper(baseAdapter,R.layout.cmcc_bookcontents_listitem);
			listView.setAdapter(wrapper);
		}
		else
		{
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
		
		charpter_count_tv.setText(String.format("共%d章", bookInfo.chapterCount));
		// Page count is a ceiling division: with 120 chapters and a page size of 50, 120%50=20
		// gives remain 1 and 120/50=2, so 3 pages.
		int remain=bookInfo.chapterCount%Config.BookSec.iBookConentPageSize==0?0:1;
		int pageCount=bookInfo.chapterCount/Config.BookSec.iBookConentPageSize+remain;
		// The gallery has an adapter only after the txt branch below built one, so non-txt books
		// never set the page index here.
		adapter=(AdapterWrapper)pageGallery.getAdapter();
		if(adapter!=null)
		{
			// Labels are rebuilt only when the page count changed, reusing the adapter's own data
			// list.
			if(adapter.getCount()!=pageCount)
			{
				List<String> labels=new ArrayList<String>();
				for(int i=0;i<pageCount;++i)
				{
					labels.add(String.valueOf(i+1));
				}
				adapter.itemAdapter.data.clear();
				((ArrayList)adapter.itemAdapter.data).addAll(labels);
				adapter.notifyDataSetChanged();
			}
			// The page shown is the one holding the last loaded chapter. For example, with a page
			// size of 50 and a last index of 149, the page index is 149/50 = 2, shown as page 3.
			mCurrentPageIndex=chapters.get(chapters.size()-1).index/Config.BookSec.iBookConentPageSize;
			pageGallery.setLayoutTag(true);
			pageGallery.setSelection(mCurrentPageIndex);
		}else if("txt".equalsIgnoreCase(bookInfo.format)){
			List<String> labels=new ArrayList<String>();
			for(int i=0;i<pageCount;++i)
			{
				labels.add(String.valueOf(i+1));
			}
			PageNumberAdapter baseAdapter = new PageNumberAdapter(this,labels,pageGallery);
			AdapterWrapper wrapper=new AdapterWrapper(baseAdapter,R.layout.gallery_item_textview);
			
			pageGallery.clearItems();
			pageGallery.setAdapter(wrapper);
			
			pageGallery.setOnItemClickListener(new MyAdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(MyAdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a different page loads from its first chapter: position 2 with a
					// page size of 50 requests index 100, showing a progress dialog.
					if(mCurrentPageIndex!=position)
						{
							loadChapter(position*Config.BookSec.iBookConentPageSize, true,reverseSort);
					}
				}
			});	
		}
		// The label shows the page as 1-based, for example "目录(3/3)" when mCurrentPageIndex is 2.
		mCatalogText.setText(String.format("目录(%s/%s)", mCurrentPageIndex+1,pageCount));
	}
	/**
	 * Row adapter in which createHolder returns a new instance of this same class as the view
	 * holder, and bindData then runs on that holder.
	 */
	class ContentItemAdapter extends BaseItemAdapter
	{
		private AlignedTextView catalog_text;
		
		/**
		 * Used only by createHolder, so holders carry no context or data.
		 */
		public ContentItemAdapter() {
			super(null, null);
		}
		public ContentItemAdapter(Context ctx,List<?> data)
		{
			super(ctx, data);
		}
		@Override
		public BaseItemAdapter createHolder(View v,int type) {
			ContentItemAdapter holder = new ContentItemAdapter();
			holder.catalog_text = (AlignedTextView) v.findViewById(R.id.name);
			// The dot drawable gd is prepared in onCreate before any catalog request is made, so
			// it is ready when rows are first created.
			holder.catalog_text.setHeadListDrawable(gd);
			holder.catalog_text.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			return holder;
		}
		@Override
		public void bindData(int index, Object data) {
			MBookContent c=(MBookContent)data;
			if(c.feeLabel!=null&&c.feeLabel.length()>0)
				catalog_text
				.setText(String.format("%s %s", c.feeLabel,c.name));
			else
				catalog_text
				.setText(c.name);
			
			// Colour priority is the last-read chapter first, then a chapter whose cache file
			// exists, then the default; night mode takes the ThemeTint entry instead of
			// ThemeColor.
			if(index==mCurrentReadedChapterIndex)
			{
				catalog_text.setTextColor(Config.ReaderSec.iNightmode?ThemeManager.getInstance().ThemeTint[4].iValue:ThemeManager.getInstance().ThemeColor[4].iValue);
			}else if(isChapterCached(c.index)){
				catalog_text.setTextColor(Config.ReaderSec.iNightmode?ThemeManager.getInstance().ThemeTint[2].iValue:ThemeManager.getInstance().ThemeColor[2].iValue);
			}
			else{
				catalog_text.setTextColor(Config.ReaderSec.iNightmode?ThemeManager.getInstance().ThemeTint[3].iValue:ThemeManager.getInstance().ThemeColor[3].iValue);
			}
		}
	}
	private AutoNightTextView sortText;
	/**
	 * Checks for the file at the same cache path the reader methods write, using the chapter index
	 * as the offset; it runs for each bound row.
	 */
	private boolean isChapterCached(int cIndex)
	{
		String path=Ydx_BsBookDetail_v2.buildOnlineCachePath(bookInfo.bookId, bookInfo.bookStore, cIndex, bookInfo.name);
		File f=new File(path);
		return f.exists();
	}
	/**
	 * Returns the list position of the chapter with this index, or -1 when it is not listed or no
	 * chapters are loaded yet.
	 */
	private int indexOfChapter(int cIndex)
	{
		if(chapters!=null)
		{
			int size=chapters.size();
			for(int i=0;i<size;++i)
			{
				MBookContent c=chapters.get(i);
				if(cIndex==c.index)
					return i;
			}
			return -1;
		}else return -1;
	}
	/**
	 * Sets currentReadedChapter from the saved book record; showChapters turns it into a list
	 * position, and any exception leaves the value at -1.
	 */
	private void restoreCurrentChapter()
	{
		try{
		Map<String, Object> info=Config.getBookInfoByBid(bookInfo.bookId, bookInfo.bookStore);
		if(info!=null)
		{
			Object o=info.get("current_chapter");
			if(o!=null)
			{
				// The stored chapter number is one higher than the index used by the list, so 1
				// is subtracted. If the lookup throws, currentReadedChapter keeps -1 and no row is
				// highlighted.
				currentReadedChapter=(Integer)o-1;
			}
		}
		}catch(Exception e){
			
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.detail_bookcontents);
		// bookInfo is dereferenced throughout onCreate, so the intent must carry it under
		// "default_intent_key".
		bookInfo = getIntent().getParcelableExtra("default_intent_key");
		groupId = getIntent().getIntExtra("groupid", Integer.MAX_VALUE);
		int[] status=new int[1];
		// The one-element array is an out parameter; a 1 in it sets hasUniqueId, and onResume
		// repeats the lookup.
		uniqueId=Config.getUniqueIdByBid(bookInfo.bookId,bookInfo.bookStore,status);
		hasUniqueId=status[0]==1;
		gd = (GradientDrawable) getResources().getDrawable(R.drawable.book_content_dot_normal);
		// The row dot takes the theme's colour 2 (tint in night mode) at alpha 40, sized to 6 dp
		// square.
		gd.setColor(DisplayUtils.withAlpha(Config.ReaderSec.iNightmode?ThemeManager.getInstance().ThemeTint[2].iValue:ThemeManager.getInstance().ThemeColor[2].iValue, 40));
		int wh = DisplayUtils.dip2px(this, 6);
		gd.setBounds(0, 0, wh, wh);
		
		charpter_count_tv = (TextView) findViewById(R.id.charptercount_tv);
		pageGallery = (MyGallery) findViewById(R.id.gallery_container);
		mTitleText=(AlignedTextView)findViewById(R.id.title_tv);
		mTitleText.setTextAlign(2);
		mTitleText.setText(bookInfo.name);
		leftButton=(ImageView)findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		
		rightButton=(ImageView)findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);

		mCatalogText = (AutoNightTextView) findViewById(R.id.topbar_tv);
		sortText = (AutoNightTextView) findViewById(R.id.sort_tv);
		
		// Sets the sort icon and label to match the initial order before the click handler can
		// change it.
		openWirelessSettings();
		sortText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changing the sort order reloads the catalog from index 0 and updates the sort
				// label to match.
				reverseSort=!reverseSort;
				loadChapter(0,false,reverseSort);
				openWirelessSettings();
			}
		});
		emptyView=(NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setOnClickListener(this);
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,new int[1]));
		listView.setDivider(ThemeManager.getDrawable(R.drawable.divider, new int[1]));
		listView.setEmptyView(emptyView);
		// Only txt books get catalog labels and pull-up and pull-down paging; other formats show
		// just the loaded page.
		if("txt".equalsIgnoreCase(bookInfo.format)){
			listView.useCatalogLabels();
			listView.setonRefreshListener(this);
			listView.setPullUpEnable(true);
			listView.setPullDownEnable(true);
		}
		mRoundCornerBackground=new GradientDrawable();
		mRoundCornerBackground.setShape(GradientDrawable.RECTANGLE);
		mRoundCornerBackground.setCornerRadius(DisplayUtils.dip2px(3));
		if(Config.ReaderSec.iNightmode){
			mRoundCornerBackground.setColor(
					 ThemeManager.getInstance().ThemeTint[4].iValue);
		}else {
			mRoundCornerBackground.setColor(
					ThemeManager.getInstance().ThemeColor[4].iValue);
		}
		applyTitleTheme();
		
		((View)pageGallery.getParent()).setVisibility(View.GONE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// With a unique id the chapter is opened through the detail page.
				if(uniqueId>0){
					MBookContent c=chapters.get(position);
					int index=c.index;
					// In normal order, the index is mirrored before it is passed to
					// readFromChapter. For example, with 100 chapters, index 0 becomes 99.
					if(!reverseSort)
						index=bookInfo.chapterCount-c.index-1;
					Ydx_BsBookDetail_v2.getInstance().readFromChapter(index, true);
				}else
				{
					final MBookContent c=chapters.get(position);
					// An epub chapter is fetched by its own URL, and a chapter with no URL only
					// shows a toast.
					if("epub".equalsIgnoreCase(bookInfo.format)){
						if(StringUtils.isEmpty( c.url)){
							Toast.makeText(Detail_BookContents.this, "本章节不支持预览,请先加入书架", Toast.LENGTH_SHORT).show();
						}else requestChapterContent(c.url, c.index);
					}
					else if(previewEnabled){
						if(Ydx_BsBookDetail_v2.getInstance()!=null){
							previewEnabled=false;
							Ydx_BsBookDetail_v2.getInstance().readBookDirectly();
						
							// poll until the book has been added to the shelf, then open the chapter
							(new CountDownTimer(5000,100){
								@Override
								public void onFinish() {
									previewEnabled=true;
								}
								@Override
								public void onTick(long millisUntilFinished) {
									if(!Detail_BookContents.this.isFinishing()&&Ydx_BsBookDetail_v2.getInstance()!=null&&Ydx_BsBookDetail_v2.getInstance().addedToShelf)
									{
										int index=c.index;
										if(!reverseSort)
											index=bookInfo.chapterCount-c.index-1;
										Ydx_BsBookDetail_v2.getInstance().readFromChapter(index, true);
										// onFinish is called by hand after cancel so
										// previewEnabled returns to true, and addedToShelf is
										// cleared so the next tap waits for a fresh add.
										this.cancel();this.onFinish();
										Ydx_BsBookDetail_v2.getInstance().addedToShelf=false;
									}
								}
							}).start();
						}else{
							Toast.makeText(Detail_BookContents.this, "本章节不支持预览,请先加入书架", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		// The first catalog request runs without a progress dialog, and restoreCurrentChapter runs
		// after it is issued.
		loadChapter(0,false,reverseSort);
		restoreCurrentChapter();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Every callback first closes any progress dialog and ends a pending refresh, then routes on
	 * the action code; it always returns true.
	 */
	@Override
	public boolean OnNewDataArrived(int action, int actionData, Object result,
			Object... args) {
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog=null;
		}
		listView.finishRefresh();
		// catalog results
		if((action==7||action==100002)){
			if(actionData==0){
				MOnlineBookDetailInfo detail=(MOnlineBookDetailInfo)result;
				// Catalog data with no contents shows the empty view (state 0) only when nothing
				// has been listed yet.
				if(detail.contents==null){
					if(chapters==null)
						emptyView.setLoadingState(0, new String[0]);
				}
				else
					{
					// The chapter count is updated before showChapters so the page count uses the
					// new total.
					bookInfo.chapterCount=detail.chapterCount;
					showChapters(detail.contents);
					}
			}else{
				// A failed catalog request shows the empty view's state 2 on first load, or only a
				// toast when chapters are already listed.
				if(chapters==null)
				{
					emptyView.setLoadingState(2, new String[0]);
				}else{
					Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		// chapter content results
		}else if((action==6||action==100003)){
			// This one result code shows its own toast instead of the generic failure message.
			if(actionData==-2147483647)
			{
				Toast.makeText(this, "此书已经下架", Toast.LENGTH_SHORT).show();
			}
			else if(actionData==0){
				StringBuilder content=(StringBuilder)((List)result).get(0);
				// When args[2] is 1, the returned text is used as the URL of a second request
				// instead of being opened.
				if(((Integer)args[2]).intValue()==1)
				{
					requestChapterList(content.toString());
				}
				else openOnlineReader(content);
			}
			else Toast.makeText(this, "获取章节内容失败，请重试", Toast.LENGTH_SHORT).show();
		}else if(action==100109)
		{
			if(actionData!=0){
				Toast.makeText(this, "获取章节内容失败，请重试", Toast.LENGTH_SHORT).show();
			}else{
				openOnlineReader((StringBuilder)((List)result).get(0));
			}
		}else if(action==100017)
		{
			if(actionData!=0){
				Toast.makeText(this, "获取章节内容失败，请重试", Toast.LENGTH_SHORT).show();
			}else{
				openYdxReader((StringBuilder)((List)result).get(0));
			}
		}
		return true;
	}
	/**
	 * Updates only the sort control: its icon and label follow reverseSort, with 6 dp between icon
	 * and text.
	 */
	private void openWirelessSettings(){
		if(reverseSort){
			sortText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_comment_sort_up, new int[1]), null, null, null);
			sortText.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
			sortText.setText("倒序查看");
		}else {
			sortText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.shuba_comment_sort_down, new int[1]), null, null, null);
			sortText.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
			sortText.setText("正序查看");
		}
	}
	@Override
	public void applyTitleTheme(){
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[1]));
		this.getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[1]));
		mTitleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[1]));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		charpter_count_tv.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		
		((TextView)findViewById(R.id.pagenum_tv1)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		((TextView)findViewById(R.id.pagenum_tv2)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		mCatalogText.setThemeColors(ThemeManager.getInstance().ThemeColor[4].iValue,ThemeManager.getInstance().ThemeTint[4].iValue);
		if(Config.ReaderSec.iNightmode)	findViewById(R.id. line0).setBackgroundColor(ThemeManager.getInstance().ThemeTint[4].iValue);
		else findViewById(R.id. line0).setBackgroundColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		sortText.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
	}
	@Override
	public void onRefresh(int orientation) {

		// Orientation 1 loads after the last listed chapter, and any other value loads before the
		// first. For example, a last index of 49 requests 50, and a first index of 0 requests -1,
		// which loadChapter rejects.
		if(orientation==1)
		{
			AdapterWrapper adapter=(AdapterWrapper)listView.getInnerAdapter();
			loadChapter((((BookMeta.MBookContent)(adapter.itemAdapter.data.get(adapter.itemAdapter.data.size()-1))).index+1), false,reverseSort);
		}else{
			AdapterWrapper adapter=(AdapterWrapper)listView.getInnerAdapter();
			loadChapter((((BookMeta.MBookContent)(adapter.itemAdapter.data.get(0))).index-1), false,reverseSort);
		}
	}
	
	@Override
	public boolean onLeftButtonClick(View v)
	{
		if(v==leftButton)
			exitPage();
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		int[] status=new int[1];
		uniqueId=Config.getUniqueIdByBid(bookInfo.bookId,bookInfo.bookStore,status);
		hasUniqueId=status[0]==1;
	
	}
	
	private void exitPage()
	{
		this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& !isTouchInside(event)) {
			exitPage();
			return true;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Gate that keeps a second shelf poll from starting while one is running; it starts as true.
	 */
	private boolean previewEnabled=true;
}
