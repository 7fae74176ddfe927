/*
 * Shows the detail screen for one store book and lets the user preview it, add it to the shelf,
 * read it, comment on it or share it. onCreate reads the book from the intent extras and calls
 * loadBookData. Every network reply then comes back through OnNewDataArrived, which branches on
 * its what code. Detail and ad replies rebuild the screen through updateBookDetailView, and
 * chapter or catalog replies lead to opening the reader or adding the book to the shelf. The
 * fields requestedChapter and pendingPreview carry the user's intent across these asynchronous
 * round trips: a requested chapter of -1 means add to the shelf, and any other value means open
 * the book. The static instance is set in onCreate and cleared in finish.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.anim.CoverFlyAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookDownloader;
import com.fenneLin.bookstore.BookMeta.FileInfo;
import com.fenneLin.bookstore.BookMeta.MBookContent;
import com.fenneLin.bookstore.BookMeta.MBookDetailInfo;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookMeta.MOnlineBookDetailInfo;
import com.fenneLin.bookstore.BookMeta.MYdxBookDetailInfo;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreApi.RechargeInfo;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.effects.ShareImageMaker;
import com.fenneLin.effects.ShareManager;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.storage.Utils;
import com.fenneLin.reader.ReadRecord;
import com.fenneLin.record.ReadRecordManager;
import com.fenneLin.stat.BookReadStatManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.ActivityResultHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerAddView;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.BookStoreStyle_52_Fragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.HideWebView;
import com.fenneLin.views.InnerNotScrollListView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.SkinRatingBar;
import com.fenneLin.views.Refreshable;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is also the listener for three things: the cover fly animation (whose end hides the
 * animated copy), cover image loads (which tag the cover view) and scrolling of the content area
 * (which shows or hides the top background).
 */
public class Ydx_BsBookDetail_v2 extends BookstoreYdxBase 
implements Animation.AnimationListener, ImageLoader2.ImageLoadListener, OverScrollView.OverScrollListener
{
	/**
	 * Assigned in onCreate and reset to null in finish, so getInstance returns null before
	 * creation and after the screen closes.
	 */
	private static Ydx_BsBookDetail_v2 instance = null;
	private MBookStoreStyle bookStoreStyle;
	
	private ImageView thumbView, thumbAnimView,rightAddView,rightAddView2;
	private AlignedTextView bookNameView, introView, titleView;
	private OverScrollView contentScrollView;
	private SkinRatingBar ratingBar;
	private AutoNightTextView authorView, wordCountView, sourceView,wordCountTipsView, onlinePersonsView, 
		onlinePersonsTipsView, fractionView;
	private LinearLayout keyTagLayout;
	private View topBgView;
	private NetRequestEmptyView emptyView;
	private InnerNotScrollListView chapterListView;
	private Button readOnlineButton, addToShelfButton, addToBookListButton;
	private CircleImageView portraitView, chapterIconView;
	private TextView replyView, chapterCountView, commentCountView;
	private RelativeLayout bookInfoLayout;
	
	/**
	 * Comment summary read by key: count (an Integer), reply and portrait. loadBookData clears it
	 * so a newly loaded book never shows the previous book's comments.
	 */
	private Map<String, Object> commentInfo = null;
	/**
	 * Ads from the native ad reply. updateBookDetailView takes entries off the front of this list
	 * with remove(0) while it builds rows, so a later rebuild sees only the ads left over.
	 */
	private List<BannerAddView.BannerAdInfo> adList = null;
	
	private CoverFlyAnimation thumbAnimation;
	/**
	 * Local shelf record id of this book. A value above 0 means the book is on the shelf, and
	 * refreshShelfButton and the read click branch on that. The value -1 means unknown.
	 */
	private long uniqueId = -1;
	/**
	 * Set from the found flag that Config.getUniqueIdByBid writes into its one-element array, and
	 * passed on to the reader bundle.
	 */
	private boolean hasUniqueId = false;
	/**
	 * Integer.MAX_VALUE means no shelf group was given in the intent. The add paths may replace it
	 * with -Integer.MAX_VALUE, and updateBookDetailView may replace it with a group derived from
	 * the book's package ids.
	 */
	private int groupId = Integer.MAX_VALUE;
	/**
	 * Null until a detail reply arrives with code 0. Most click handlers check it first, but the
	 * reply handlers for chapters and orders dereference it directly.
	 */
	private MOnlineBookDetailInfo bookDetail;
	private long bookSourceId;
	private long bookId;
	/**
	 * Store type of the current book. Type 3 requests go through BookStoreApi and type 1 requests
	 * through BookStoreDataHandler. Type 2 hides the read-online row and sends the add button down
	 * the order and download path.
	 */
	private int bookStoreType;		
	/**
	 * Set by loadBookInfo when a new intent switches store type. It is consumed and cleared on the
	 * next updateBookDetailView, which resets the button row.
	 */
	private boolean typeChanged = false;
	/**
	 * Set to 2 after addBookToShelf creates a new record, and to 0 when the book was already
	 * there. The read click refuses to open the book while this is nonzero and shelfDownload is
	 * still running.
	 */
	private int addState=0;
	/** The book file download that adding to the shelf started; reading waits while it runs. */
	private BookDownloader.DownloadRequest shelfDownload;
	/**
	 * Remembers why the catalog was fetched. The read click sets it to true (preview, so mode 0)
	 * and readOrAddBook sets it to false (add, so mode -1). The catalog reply then picks the
	 * chapter mode from it.
	 */
	private boolean pendingPreview = false;
	
	/**
	 * Purpose of the outstanding chapter request. The value -1 makes the content reply add the
	 * book to the shelf, and any other value opens it. It also forms the chapter segment of the
	 * cache path, which is why the add branch resets it to 0 before building that path.
	 */
	private int requestedChapter = 0;
	/**
	 * Gate for refreshShelfButton. The shelf query runs only when this is true, and
	 * refreshShelfButton clears it afterwards. Every step that may have changed shelf state sets
	 * it again.
	 */
	private boolean needShelfRefresh = true;
	
	private String shareImage = null;
	private String shareContent = null;
	private String shareTitle = null;
	/**
	 * Chosen in the share grid and read later by shareBookToFriends, once the server has returned
	 * the share text.
	 */
	private int shareType;
	
	/**
	 * True when the caller wants to go straight into a chapter (readBookDirectly or
	 * readFromChapter with refresh). It suppresses the fly animation, the success toast and the
	 * reader's open/close rectangles. onCreate and onNewIntent reset it.
	 */
	private boolean jumpToChapter = false;
	
	/**
	 * Set instead of showing a toast when a book is added while jumping straight to a chapter.
	 */
	public boolean addedToShelf = false;
	
	/**
	 * Both values come from intent extras. After a successful online add with needFocus set, the
	 * code calls focusCircle with bookCircleId. onNewIntent clears needFocus.
	 */
	public int bookCircleId;
	public boolean needFocus = false;
	/**
	 * Maps share types 0 to 5 to the name sent with requestShareDefault. Any other type keeps the
	 * initial value.
	 */
	public static String getShareTypeName(int aType)
	{
		String reFa = "";
		if(aType == 0)
			reFa = "";
		else if(aType == 1)
			reFa = "";
		else if(aType == 2)
			reFa = "";
		else if(aType == 3)
			reFa = "";
		else if(aType == 4)
			reFa = "";
		else if(aType == 5)
			reFa = "";
		return reFa;
	}
	/**
	 * Builds the cache file path for one chapter of a serial book as
	 * storageRoot/.iBook_tmp123/Books/<dir>/<bookId>/<transformed name>/<chapter>. Site 3 uses the
	 * OnlineC folder and every other site uses OnlineA. For example, book 42 on site 3, chapter 0,
	 * lands under OnlineC/42/<name>/0.
	 */
	public static String buildOnlineCachePath(long bookId, int bookSite, int chapter, String bookName)
	{
		String filename = null;
		if(bookSite == 3)
		{
			filename = new StringBuilder(256).append(ScreenUtils.storageRoot+"/.iBook_tmp123/Books/OnlineC/")
					.append(bookId).append('/').append(bookName.replaceAll("", "_")).append('/')
					.append(chapter).append("").toString();
		}
		else
		{
			filename = new StringBuilder(256).append(ScreenUtils.storageRoot+"/.iBook_tmp123/Books/OnlineA/")
					.append(bookId).append('/').append(bookName.replaceAll("", "_")).append('/')
					.append(chapter).append("").toString();
		}
		return filename;
	}
	/**
	 * Builds the local file path a book is read from or downloaded to. It returns null for an
	 * empty name, and readFromChapter then does nothing. Site 3 and the default case use a
	 * per-book folder with chapter 0 (site 3 epub uses <name>.ipub instead). Site 2 uses one flat
	 * file under OnlineD/<bookId>/ whose suffix depends on the format.
	 */
	public static String buildChapterFilePath(long bookId, int bookSiteType, String aFileType, String name)
	{
		String filepath = null;
		if(StringUtils.isEmpty(name))
			return filepath;
		if(bookSiteType == 3)
		{
			StringBuilder sbuilder = new StringBuilder(256);
			sbuilder.append(ScreenUtils.storageRoot+"/.iBook_tmp123/Books/OnlineC/");
			sbuilder.append(bookId).append('/');
			name = name.replaceAll("", "_");
			sbuilder.append(name).append('/');
			// Epub books on site 3 store a single .ipub file named after the book inside the
			// book's folder, instead of a chapter file.
			if("epub".equalsIgnoreCase(aFileType))
			{
				sbuilder.append(name).append(".ipub");
			}
			else
			{
				sbuilder.append(0).append("");
			}
			filepath = sbuilder.toString();
		}
		else if(bookSiteType == 2)
		{
			StringBuilder sbuilder = new StringBuilder(256);
			sbuilder.append(ScreenUtils.storageRoot+"/.iBook_tmp123/Books/OnlineD/");
			sbuilder.append(bookId).append('/');
			sbuilder.append(name.replaceAll("", "_"));
			// The format checks run in order and the first match decides the suffix. The
			// comparison ignores case, so EPUB and epub both get .ipub and MOBI gets .iobi.
			if("".equalsIgnoreCase(aFileType))
			{
				sbuilder.append("");
			}
			else if("epub".equalsIgnoreCase(aFileType))
			{
				sbuilder.append(".ipub");
			}
			else if("mobi".equalsIgnoreCase(aFileType))
			{
				sbuilder.append(".iobi");
			}
			else if(StringUtils.isNotEmpty(aFileType) && aFileType.toLowerCase().startsWith(""))
			{
				sbuilder.append("");
			}
			else
				sbuilder.append("");
			filepath = sbuilder.toString();
		}
		else
		{
			filepath = new StringBuilder(256).append(ScreenUtils.storageRoot+"/.iBook_tmp123/Books/OnlineA/")
					.append(bookId).append('/').append(name.replaceAll("", "_")).append('/')
					.append(0).append("").toString();
		}
		return filepath;
	}
	
	/**
	 * Only a successful share is counted, through BookReadStatManager. This reads bookDetail,
	 * which is set whenever the share dialog can be opened.
	 */
	ShareManager.ActionListener shareListener = new ShareManager.ActionListener(){
		@Override
		public void onShareSuccess(int shareType) 
		{
			BookReadStatManager.onBookShared(bookDetail.bookId, bookDetail.bookStore);
		}
		@Override
		public void onShareCancel(int shareType)
		{}
		@Override
		public void onShareError(int shareType)
		{}
	};
	/**
	 * Stores the chapter mode before the request goes out, so the reply handler knows whether to
	 * open the chapter or add the book. Store 3 asks BookStoreApi by chapter id. Store 1 asks
	 * BookStoreDataHandler with the book id cast to int. Other stores send nothing but still show
	 * the progress dialog.
	 */
	private void requestChapters(int bookType, int ret, String aSaveId, int chapter)
	{
		requestedChapter = chapter;
		if(bookType == 3)
			BookStoreApi.getInstance().requestChapterContent(bookId, ret, aSaveId, false, this);
		else if(bookType == 1)
			BookStoreDataHandler.getInstance().loadChapterDetail((int)bookId, ret, chapter, aSaveId, false, this);
		// The progress dialog is hidden at the top of OnNewDataArrived or in onCancel.
		showProgress(new String[]{"正在获取章节..."});
	}
	/**
	 * Captures the on-screen cover, minus its padding, into MyApplication's cached bitmap, and
	 * measures where the cover sits in the window so the reader can animate from it. For example,
	 * a 100x140 view at (20,300) with 4px padding gives a 92x132 bitmap and the rect
	 * (24,304,116,436).
	 */
	private void openReader(Bundle bundle)
	{
		int paddingLeft = thumbView.getPaddingLeft();
		int paddingTop = thumbView.getPaddingTop();
		int paddingRT = thumbView.getPaddingRight();
		int paddingBT = thumbView.getPaddingBottom();

		int[] location = new int[2];
		thumbView.getLocationInWindow(location);
		
		thumbView.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(thumbView.getDrawingCache(), paddingLeft, paddingTop, 
				thumbView.getWidth()- paddingRT - paddingLeft, thumbView.getHeight() - paddingBT - paddingTop);
		MyApplication.getInstance().setCachedBitmap(Bitmap.createScaledBitmap(bitmap, 
				bitmap.getWidth(), bitmap.getHeight(), false));

		thumbView.destroyDrawingCache();
		if(!bitmap.isRecycled())
			bitmap.recycle();
		
		// Window coordinates of the cover without padding: the left and top edges are offset by
		// the padding, and the right and bottom edges are pulled in by it.
		Rect rect = new Rect();
		rect.set(paddingLeft + location[0], paddingTop + location[1], 
				location[0] + thumbView.getWidth() - paddingRT, location[1] + thumbView.getHeight() - paddingBT);

		// The open/close rectangles are added only below API 26, only when not jumping to a
		// chapter and only in portrait. In every other case the reader gets neither key.
		if(Build.VERSION.SDK_INT < 26)
		{
			if(!jumpToChapter)
			{
				int orientation = getResources().getConfiguration().orientation;
				if(orientation == Configuration.ORIENTATION_PORTRAIT)
				{					
					bundle.putParcelable("openrect", rect);
					bundle.putParcelable("closerect", rect);					
				}
			}
		}
		// Opening the reader is skipped once this activity is finishing.
		if(!isFinishing())
			TextReader.launch(bundle);
	}
	/**
	 * Queries the shelf for this book by id and store, then restyles the two buttons. On the
	 * shelf, the add button is dimmed to alpha 50 and its row stops taking clicks. Off the shelf,
	 * the label depends on format and store. The query runs only when needShelfRefresh is set.
	 */
	private void refreshShelfButton(final MBookSimpleInfo aBookInfo)
	{
		if(!needShelfRefresh || aBookInfo == null)
			return;
		int[] foundWhenQuery = new int[1];
		uniqueId = Config.getUniqueIdByBid(aBookInfo.bookId, aBookInfo.bookStore, foundWhenQuery);
		hasUniqueId = foundWhenQuery[0] == 0 ? false : true;
		readOnlineButton.setText(uniqueId > 0L ? "" : "");
		// While the book is on the shelf the add row is left unclickable. onNewIntent makes it
		// clickable again before another book is loaded.
		if(uniqueId > 0L)
		{
			((View)readOnlineButton.getParent()).setVisibility(View.VISIBLE);
			addToShelfButton.setText("");
			addToShelfButton.setTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue,50));
			addToShelfButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.icon_bookdetail_shujia, 
					DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue,50)), null, null, null);
			((View)addToShelfButton.getParent()).setClickable(false);
		}
		else
		{
			// The cast to MYdxBookDetailInfo runs only after the epub test passes, because &&
			// short-circuits. Non-epub infos of other types therefore never reach it.
			if("epub".equalsIgnoreCase(aBookInfo.format) && StringUtils.isNotEmpty(((MYdxBookDetailInfo)aBookInfo).bookUrl)
					&& StringUtils.isEmpty(((MYdxBookDetailInfo)aBookInfo).orderToken))
			{
				addToShelfButton.setText("");
			}
			else if (bookStoreType == 2) 
			{
				addToShelfButton.setText("");
			}
			else
			{
				addToShelfButton.setText("");
			}
			((View)addToShelfButton.getParent()).setVisibility(View.VISIBLE);
		}
		needShelfRefresh = false;
	}
	/**
	 * Adds a downloadable (epub or store 2) book to the shelf. It writes a read record with addWay
	 * 2 pointing at the local file path, caches the cover, and then starts downloading the file to
	 * that path. The record status decides the result: -10 means newly added, 0 or more means
	 * already present and the method returns early, and any other value also reaches the download
	 * step.
	 */
	void addBookToShelf(final MYdxBookDetailInfo aDetailInfo)
	{
		String name = aDetailInfo.bookName.replaceAll("", "_");
		int fileType = FileUtils.getFileType(aDetailInfo.format);
		// The group is replaced only when the intent gave none, the book is from store 1 and
		// Config.AddBookshelfForCmcc returns 0.
		if(groupId==Integer.MAX_VALUE && aDetailInfo.bookStore==1 
				&& Config.AddBookshelfForCmcc()==0)
			groupId = -Integer.MAX_VALUE;
		
		String filePath = buildChapterFilePath(aDetailInfo.bookId, aDetailInfo.bookStore, aDetailInfo.format, name);
		ReadRecordManager.ReadRecordParams recParams = new ReadRecordManager.ReadRecordParams();
		recParams.isHidden = false;
		recParams.isFinished = false;
		recParams.groupId = groupId;
		recParams.fileType = fileType;
		recParams.filePath = filePath;
		recParams.readPercent = 0d;
		recParams.bookStore = aDetailInfo.bookStore;
        recParams.sizeText = FileUtils.formatSize(aDetailInfo.fileSize);
        recParams.addWay = 2;
		saveCoverToCache((MOnlineBookDetailInfo)aDetailInfo);
		// In the returned array, index 0 is the status and index 2 is the record's unique id,
		// which is copied into uniqueId in both handled branches.
		long[] addStatus = Config.AddReadRecord(-1L, recParams, aDetailInfo);
		if(addStatus[0] == -10L)
		{
			MyApplication.getInstance().refreshForegroundActivity();
			Toast.makeText(getApplicationContext(), 
					"书籍成功加入书架", Toast.LENGTH_SHORT).show();
			needShelfRefresh = true;
			uniqueId = addStatus[2];
			addState=2;
			refreshShelfButton(aDetailInfo);
		}
		else if(addStatus[0] >= 0L)
		{
			Toast.makeText(getApplicationContext(), 
					"此书已经在书架上", Toast.LENGTH_SHORT).show();	
			uniqueId = addStatus[2];
			addState=0;
			refreshShelfButton(aDetailInfo);
			return;
		}
		BookReadStatManager.onBookAdded(aDetailInfo.bookId, aDetailInfo.bookStore, 
				aDetailInfo.bookName, aDetailInfo.author);
		// The downloader receives a reduced detail object carrying only the id, store, name,
		// cover, order token and size text. The request is kept in shelfDownload so the read click
		// can tell whether the file is still downloading.
		MBookDetailInfo infoForDownload = new MBookDetailInfo();
		infoForDownload.bookId = aDetailInfo.bookId;
		infoForDownload.bookStore = aDetailInfo.bookStore;
		infoForDownload.bookName = aDetailInfo.bookName;
		infoForDownload.coverUrl = aDetailInfo.coverUrl;
		FileInfo fileChanges = new FileInfo();
		fileChanges.orderToken = aDetailInfo.orderToken; 
		fileChanges.sizeText = FileUtils.formatSize(aDetailInfo.fileSize);
		infoForDownload.fileInfo = fileChanges;
		BookDownloader.DownloadRequest aRequest = BookDownloader.createRequest(infoForDownload, aDetailInfo.format,filePath,"");
		shelfDownload = aRequest;
		aRequest.uniqueId = uniqueId;
		downloadChapter(aRequest);
	}
	/**
	 * Starts the download and the cover fly animation only if this request is not already
	 * downloading, so repeated taps do not start a second transfer.
	 */
	private void downloadChapter(BookDownloader.DownloadRequest aRequest)
	{
		if(!BookDownloader.isDownloading(aRequest))
		{
			thumbAnimView.setVisibility(View.VISIBLE);
			thumbAnimView.setImageDrawable(thumbView.getDrawable());
			thumbAnimView.clearAnimation();
			thumbAnimView.startAnimation(thumbAnimation);
			BookDownloader.startDownload(aRequest);
		}
	}
	/**
	 * Used when a chapter reply says its content is a URL to fetch (objs[2] == 1). The reply to
	 * this request comes back through OnNewDataArrived with requestedChapter still holding its
	 * earlier value.
	 */
	private void requestChapterListByKey(String aUrl)
	{
		BookStoreApi.getInstance().requestUrl(aUrl, false, this);
		showProgress(new String []{"正在获取章节..."});
	}
	/**
	 * Sets requestedChapter to the given mode, where 0 means open the chapter, before requesting
	 * the URL through the cached request path. Epub previews use this with the first content
	 * entry's url.
	 */
	private void requestChapterListWithMode(String aUrl, int aMode)
	{
		requestedChapter = aMode;
		BookStoreApi.getInstance().requestUrlCached(aUrl, false, this);
		showProgress(new String []{"正在获取章节..."});
	}
	/**
	 * Handles the what 100017 reply. It casts bookDetail to MYdxBookDetailInfo, caches the content
	 * at the chapter path and saves the contents with file type 4. It then copies the intro, ids
	 * and chapter count (taken from contents.size()) into the detail and opens the reader in
	 * try-read mode. If caching returns null it shows a toast and stops.
	 */
	private void saveAndOpenBook(StringBuilder content)
	{
		MYdxBookDetailInfo detail = (MYdxBookDetailInfo) bookDetail;
		String path = buildOnlineCachePath(detail.bookId, detail.bookStore, requestedChapter, detail.bookName);
		path = Utils.cacheContent(path, content);
		if(path == null)
		{
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		Config.SaveOnlineContents(detail.bookName.replaceAll("", "_")
				, detail.contents, detail.chapterCount, bookId, 4, detail.bookStore);
		saveCoverToCache(detail);
		detail.intro = introView.getText().toString();
		detail.bookId = bookId;
		detail.sourceId = bookSourceId;
		detail.chapterCount = detail.contents.size();
		Bundle bundle = new Bundle();
		bundle.putString("filename", path);
		bundle.putBoolean("tryread", true);
		bundle.putInt("groupid", groupId);
		bundle.putParcelable("bookinfo", detail);
		bundle.putInt("onlinetype", detail.bookStore);
		bundle.putString("", String.valueOf(detail.bookId));
		bundle.putBoolean("", true);
		openReader(bundle);
		needShelfRefresh = true;
	}
	/**
	 * Called from onNewIntent. It reloads only when the incoming id differs from the current one,
	 * so reopening the same book keeps the loaded screen. typeChanged is computed before
	 * bookStoreType is overwritten. The screen switches to the loading state until the detail
	 * reply arrives.
	 */
	private void loadBookInfo(MBookSimpleInfo bookInfo)
	{
		int bid = (int)bookInfo.bookId;
		if(bookId != bid)
		{
			bookDetail = null;
			typeChanged = bookStoreType != bookInfo.bookStore;
			needShelfRefresh = true;
			bookStoreType = bookInfo.bookStore;
			bookSourceId = bookInfo.sourceId;
			bookId = bid;
			contentScrollView.setVisibility(View.GONE);
			((View)emptyView.getParent()).setVisibility(View.VISIBLE);
			emptyView.setLoadingState(1, new String[0]);
			loadBookData();
		}
	}
	/**
	 * Sends the server-provided share text through the channel picked in shareType. For channels 1
	 * and 2 the nickname is masked when it matches the pattern: characters 3 to 6 become ****, so
	 * an 11-character name abcdefghijk becomes abc****hijk. Any exception leaves the name
	 * unchanged.
	 */
	private void shareBookToFriends(String shareContent)
	{
		String shareTitle = "";
		String iNickName = InforSyn.getInstance().getUser().getNickName();
		try
		{
			Pattern iPattern = Pattern.compile("");
			if(iPattern.matcher(iNickName).matches())
				iNickName = iNickName.substring(0, 3) + "****" + iNickName.substring(7, iNickName.length());
		} 
		catch (Exception e)
		{}
		// The title suffix embeds the count of readers of the same book from the detail's
		// syntheticData.
		shareTitle = String.format("(%d位书友正在阅读)", bookDetail.syntheticData.sameReaderCount);
		
		// Types 0, 3 and 4 share by cover URL. Types 1 and 2 send the cover bitmap taken from
		// thumbView, which must hold a BitmapDrawable. Type 5 publishes a post to the book bar
		// with this book's ids. Any other type sends nothing.
		switch (shareType)
		{
		case 0:
			ShareManager.getInstance().share(Ydx_BsBookDetail_v2.this,
					shareType, bookDetail.bookName + shareTitle, 
					bookDetail.bookName + shareTitle + "--" + bookDetail.intro, 
					shareContent, bookDetail.coverUrl, null,
					shareListener);
			break;
		case 1:
		case 2:
			BitmapDrawable thumbDrawable = (BitmapDrawable)thumbView.getDrawable();
			Bitmap thumbBitmap = thumbDrawable.getBitmap();
			ShareManager.getInstance().share(Ydx_BsBookDetail_v2.this, 
					shareType, "这里看小说不花钱，还能领红包哦！", 
					iNickName + "@你一起免费看小说《" + bookDetail.bookName + "", shareContent, 
					null, thumbBitmap,
					shareListener);
			break;
		case 3:
		case 4:
			ShareManager.getInstance().share(Ydx_BsBookDetail_v2.this, 
					shareType, bookDetail.bookName + shareTitle, bookDetail.intro, 
					shareContent, bookDetail.coverUrl, null,
					shareListener);
			break;
		case 5:
			BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
			args.iBid = bookDetail.bookId;
			args.iBookStore = bookDetail.bookStore;
			args.iBookName = bookDetail.bookName;
			args.iAttachmentChanged = false;
			args.iTypeStr = "";
			args.iStrColor = ThemeManager.getInstance().ThemeColor[20].iValue;
			args.iType = 2;
			args.iBookUniqueId = uniqueId;
			ShareManager.getInstance().publish(Ydx_BsBookDetail_v2.this, args,false, shareListener);
			break;
		}
	}

	/**
	 * Opens a serial book's chapter in try-read mode. It caches the content at the chapter path
	 * and saves the chapter list with file type 5 or 4 depending on the status text, then launches
	 * the reader with the detail, group, focus flag and circle id. If caching fails it shows a
	 * toast and stops.
	 */
	private void openOnlineBook(StringBuilder content)
	{
		MOnlineBookDetailInfo detail = bookDetail;
		String path = buildOnlineCachePath(detail.bookId, detail.bookStore, requestedChapter, detail.bookName);
		path = Utils.cacheContent(path, content);
		if(path == null)
		{
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		int fileType = detail.status.contains("") ? 5 : 4;
		Config.SaveOnlineContents(detail.bookName.replaceAll("", "_")
				, detail.contents, detail.chapterCount, bookId, fileType, detail.bookStore);
		saveCoverToCache(detail);
		detail.intro = introView.getText().toString();
		detail.bookId = bookId;
		detail.sourceId = bookSourceId;
		Bundle bundle = new Bundle();
		bundle.putString("filename", path);
		bundle.putBoolean("tryread", true);
		bundle.putInt("groupid", groupId);
		bundle.putParcelable("bookinfo", detail);
		bundle.putInt("onlinetype", detail.bookStore);
		bundle.putString("", String.valueOf(detail.bookId));
		bundle.putBoolean("need_focus", needFocus);
		bundle.putInt("bookcircle_id", bookCircleId);
		openReader(bundle);
		needShelfRefresh = true;
	}
	/**
	 * Reached when a chapter arrives with requestedChapter -1. It caches the first chapter, saves
	 * the chapter list and writes a read record that points at the cached chapter. On a new record
	 * it also adds an item to the store fragment's shelf, uploads reading progress 0 and
	 * optionally follows the book circle. Stats and the button refresh run after either outcome.
	 */
	private void addOnlineBookToShelf(StringBuilder content)
	{
		if(!jumpToChapter)
		{
			thumbAnimView.setVisibility(View.VISIBLE);
			thumbAnimView.setImageDrawable(thumbView.getDrawable());
			thumbAnimView.clearAnimation();
			thumbAnimView.startAnimation(thumbAnimation);
		}
		MOnlineBookDetailInfo detail = bookDetail;
		String path = buildOnlineCachePath(detail.bookId, detail.bookStore, requestedChapter, detail.bookName);
		// Failing to cache the chapter stops before any record is written, but by then the fly
		// animation may already be running.
		path = Utils.cacheContent(path, content);
		if(path == null)
		{
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		String name = detail.bookName.replaceAll("", "_");
		int fileType = detail.status.contains("") ? 5 : 4;
		Config.SaveOnlineContents(name, detail.contents, detail.chapterCount, bookId, fileType, detail.bookStore);
		
		if(groupId==Integer.MAX_VALUE && detail.bookStore==1 
				&& Config.AddBookshelfForCmcc()==0)
			groupId = -Integer.MAX_VALUE;
		ReadRecordManager.ReadRecordParams recParams = new ReadRecordManager.ReadRecordParams();
		recParams.isHidden = false;
		recParams.isFinished = false;
		recParams.groupId = groupId;
		recParams.fileType = fileType;
		recParams.filePath = path;
		recParams.readPercent = 0d;
		recParams.bookStore = detail.bookStore;
		recParams.sizeText = "";
		saveCoverToCache(detail);
		detail.intro = introView.getText().toString();
		detail.bookId = bookId;
		detail.sourceId = bookSourceId;
		long[] addStatus = Config.AddReadRecord(-1L, recParams, detail);
		if(addStatus[0] == -10L)
		{
			MyApplication.getInstance().refreshForegroundActivity();
			// When jumping straight to a chapter, the toast is replaced by the addedToShelf flag.
			if(!jumpToChapter)
				Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			else
				addedToShelf = true;
			needShelfRefresh = true;

			BookShelfItem shelf = new BookShelfItem();
			shelf.iCharpterCount = detail.chapterCount;
			shelf.iLastUpdateTime = detail.lastUpdateTime;
			shelf.intro=detail.intro;
			shelf.iUserId = InforSyn.getInstance().getUser().getUserId();
			shelf.iReadPercent="0";
			shelf.iName = detail.bookName;
			shelf.iBookId = String.valueOf(detail.bookId);
			shelf.iCoverPath = bookDetail.coverUrl;
			shelf.iPosition = 0;
			shelf.iCurrentCharpter=0;
			shelf.iFileTypeRaw = 4;
			// The shelf item's file name is built with site 3 and chapter 0, so it names the
			// OnlineC first-chapter path.
			shelf.iFileFullName = buildOnlineCachePath(detail.bookId, 3, 0, detail.bookName);
			shelf.iOnlineType = 3;
			shelf.iStatus = "";
			BookStoreStyle_52_Fragment.addBookToShelf(shelf);		
			// Reports progress 0 at the first chapter. The reply is ignored. contents.get(0) is
			// present here because this add path started from that first entry.
			BookStoreDataHandler.getInstance().uploadReadProgress
				(new DataArrivalListener() {
					@Override
					public boolean OnNewDataArrived(int what, int code,
							Object newData, Object... objs) {
						return true;
					}
				}, detail.bookId, 3, 0, detail.chapterCount, detail.contents.get(0).name, detail.contents.get(0).chapterId, 0.0F);
			if(needFocus)
			{
				// After the circle is followed, the store tab is scrolled to top. runOnUiThread
				// posts that view work to the main thread.
				BookStoreDataHandler.getInstance().focusCircle(bookCircleId, new DataArrivalListener() {
					@Override
					public boolean OnNewDataArrived(int code, int what, Object newData, Object... objs)
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(BookStoreTabFragment.getInstance()!=null)
								{
									BookStoreTabFragment.getInstance().scrollToTop();
								}
							}
						});
						return true;
					}
				});
			}
		}
		else if(addStatus[0] >= 0L)
		{
			Toast.makeText(getApplicationContext(), "~该书籍已在书架中~", Toast.LENGTH_SHORT).show();	
		}
		BookReadStatManager.onBookAdded(detail.bookId, detail.bookStore, 
				detail.bookName, detail.author);
		refreshShelfButton(detail);	
	}
	public static Ydx_BsBookDetail_v2 getInstance() 
	{
		return instance;
	}
	/**
	 * Clears the comment and ad data of any previous book, then requests the detail and the
	 * comment count. Both replies return to OnNewDataArrived, and the detail reply in turn
	 * requests the native ads.
	 */
	private void loadBookData()
	{
		commentInfo = null;
		adList = null;
		BookStoreApi.getInstance().requestBookDetail(bookId, bookStoreType, this);
		BookShareAPI.getInstance().GetBookCommentCount(bookId, bookStoreType, this);
	}
	/**
	 * Requests the first catalog page for store 3 or 1. For other store types nothing is
	 * requested.
	 */
	private void requestBookContents()
	{
		if(this.bookStoreType == 3)
			BookStoreApi.getInstance().requestChapterList(bookId, 1, false, true, this);
		else if(this.bookStoreType == 1)
			BookStoreDataHandler.getInstance().requestCatalog((int)bookId, 1, false, true, this);
	}
	/**
	 * If the comment count is above 0, shows the latest reply and the commenter portrait. The
	 * portrait is loaded through ImageLoader2 only for http or https URLs and otherwise falls back
	 * to a bundled drawable. With no comments it shows a comment icon with a themed background and
	 * a placeholder line.
	 */
	private void updateCommentView()
	{
		if(commentInfo != null && (Integer)commentInfo.get("count") > 0)
		{
			int count = (Integer)commentInfo.get("count");
			String reply = (String)commentInfo.get("reply");
			String portrait = (String)commentInfo.get("portrait");
			if(StringUtils.isNotEmpty(portrait) && (portrait.startsWith("http://") 
					|| portrait.startsWith("https://")))
			{
				portraitView.setTag(R.id.tag_first, portrait);
				ImageLoader2.getInstance().loadImage(portraitView, false);
			}
			else
				portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.portrait_small_bg, new int[0]));
			replyView.setText(reply);
			commentCountView.setText(String.format("", count));
		}
		else 
		{
			portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.icon_bookdetail_commet, 
					new int[0]));
			portraitView.setBackColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			replyView.setText("这本书暂时还没有评论");
			commentCountView.setText("");
		}
	}
	/**
	 * Rebuilds the whole screen from bookDetail, commentInfo and adList. It runs after the detail
	 * reply and again after the ad reply, so the rows are rebuilt with ads once they arrive. A
	 * null detail switches the empty view to loading state 2.
	 */
	private synchronized void updateBookDetailView()
	{
		if(bookDetail == null)
			emptyView.setLoadingState(2, new String[0]);
		else
		{
			contentScrollView.setVisibility(View.VISIBLE);
			((View)emptyView.getParent()).setVisibility(View.GONE);
			
			// The same comment rendering as updateCommentView, applied here so a full rebuild also
			// refreshes the comment row.
			if(commentInfo != null && (Integer)commentInfo.get("count") > 0)
			{
				int count = (Integer)commentInfo.get("count");
				String reply = (String)commentInfo.get("reply");
				String portrait = (String)commentInfo.get("portrait");
				if(StringUtils.isNotEmpty(portrait) && (portrait.startsWith("http://") 
						|| portrait.startsWith("https://")))
				{
					portraitView.setTag(R.id.tag_first, portrait);
					ImageLoader2.getInstance().loadImage(portraitView, false);
				}
				else
					portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.portrait_small_bg, new int[0]));
				replyView.setText(reply);
				commentCountView.setText(String.format("", count));
			}
			else 
			{
				portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.icon_bookdetail_commet, 
						new int[0]));
				portraitView.setBackColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				replyView.setText("这本书暂时还没有评论");
				commentCountView.setText("");
			}
			
			chapterIconView.setImageDrawable(ThemeManager.getDrawable(R.drawable.icon_bookdetail_contents, 
					new int[0]));
			chapterIconView.setBackColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			int chapterCount = bookDetail.chapterCount;			
			chapterCountView.setText(""+chapterCount+"");
			// Set so refreshShelfButton further down runs its shelf query for the newly shown
			// book.
			needShelfRefresh = true;
			
			if(typeChanged)
			{
				if (bookStoreType == 2) {
					((View)readOnlineButton.getParent()).setVisibility(View.GONE);
					addToShelfButton.setText("");
				}
				else
				{
					((View)readOnlineButton.getParent()).setVisibility(View.VISIBLE);
					addToShelfButton.setText("");
				}
				typeChanged = false;
			}
			
			bookNameView.setText(bookDetail.bookName);
			authorView.setText(String.format("", bookDetail.author));
			
			String resultString = bookDetail.intro;
			if(!TextUtils.isEmpty(resultString)) {
				// Newlines are replaced by spaces so the intro flows within introView's three
				// lines.
				String singleLineIntro = resultString.replace('\n', ' ');
				introView.setText(singleLineIntro);
			}
			
			if(bookStoreType == 2)
			{
				wordCountView.setText(String.format("", 
						FileUtils.formatSize(bookDetail.fileSize)));
				this.wordCountTipsView.setText("");
			}
			else
			{
				wordCountView.setText(String.format("", bookDetail.wordCount));
				this.wordCountTipsView.setText("");
			}
			
			if(StringUtils.isNotEmpty(bookDetail.status))
			{
				if(bookDetail.status.contains(""))
				{
					titleView.setText("");
				}				
				else if(bookDetail.status.contains("") || bookDetail.status.contains(""))
				{
					titleView.setText("");
				}
				else
					titleView.setText("");
			}
			else
			{
				titleView.setText("");
			}
			onlinePersonsView.setText(bookDetail.clickCount + "");
			fractionView.setText(bookDetail.score + "");
			ratingBar.setRating(bookDetail.score);	
			
			if(bookDetail.bookStore == 1)
			{
				sourceView.setText("");
			}
			else
				sourceView.setText(""+bookDetail.cp);
			// Posted so keyTagLayout has its measured width by the time updateKeyTags fits tags
			// into it.
			keyTagLayout.post(new Runnable() {			
				@Override
				public void run() {
					updateKeyTags();			
				}
			});
			refreshShelfButton(bookDetail);
			List<MBookStoreStyle> lt_all = new ArrayList<MBookStoreStyle>();
			if (bookDetail.recommendStyles != null) {
				if(bookDetail.recommendStyles.size() > 0)
				{
					int max = bookDetail.recommendStyles.size();
					// The last recommendation row gets dividerFlag -1.
					bookDetail.recommendStyles.get(max-1).dividerFlag = -1;
					for(int i = 0; i < max; i++)
					{
						// Style 12 is turned into 49. One ad is taken off the front of adList and
						// placed before each style-49 row. For example, rows [12,5,49] with three
						// ads become [ad, rec0, rec1, ad, rec2]; the third ad is appended by the
						// loop below and the like row comes last.
						if(bookDetail.recommendStyles.get(i).styleType==12)
							bookDetail.recommendStyles.get(i).styleType = 49;
						if(bookDetail.recommendStyles.get(i).styleType==49 && adList!=null && adList.size()>0)
						{
							MBookStoreStyle adStyle = new MBookStoreStyle();
						    // The ad row type is 47 when the ad already holds a view. Otherwise it
						    // is 48 for adType 1 and 51 for any other type.
						    if(adList.get(0).getAdView()==null)
						    {
						    	if(adList.get(0).adType==1)
						    		adStyle.styleType = 48;
						    	else
						    		adStyle.styleType = 51;
						    }else
						    	adStyle.styleType = 47;
							adStyle.data = adList.remove(0);
							lt_all.add(adStyle);
						}
						lt_all.add(bookDetail.recommendStyles.get(i));
					}
					// Ads left over after every style-49 row has been served are appended after
					// the recommendations.
					if(adList!=null && adList.size()>0)
					{
						int addmax = adList.size();
						for(int i = 0; i < addmax; i++)
						{
							MBookStoreStyle adStyle = new MBookStoreStyle();
						    if(adList.get(i).getAdView()==null)
						    {
							    if(adList.get(0).adType==1)
						    		adStyle.styleType = 48;
						    	else
						    		adStyle.styleType = 51;
						    }else
						    	adStyle.styleType = 47;
							adStyle.data = adList.get(i);
							lt_all.add(adStyle);
						}						
					}
					// closing row: more books like this one
					MBookStoreStyle likeStyle = new MBookStoreStyle();
					likeStyle.styleType = 36;
					likeStyle.title = "猜你喜欢";
					likeStyle.itemType = BookStoreStyleBaseFragment.ITEM_LINK;
					likeStyle.contentType = BookStoreStyleBaseFragment.LINK_RECOMMEND;
					likeStyle.bookId = bookDetail.bookId;
					likeStyle.bookStore = bookDetail.bookStore;
					likeStyle.name = bookDetail.bookName;
					lt_all.add(likeStyle);
				}
			}
			// Book circles are inserted at the top of the list. Three or more become a single
			// style-58 row holding the whole list. One or two become a style-24 title row followed
			// by one style-59 row per circle.
			if(bookDetail.bookCircles!=null && bookDetail.bookCircles.size()>0)
			{
				if(bookDetail.bookCircles.size()>=3)
				{
					MBookStoreStyle comStyle = new MBookStoreStyle();
					comStyle.styleType = 58;
					comStyle.data = bookDetail.bookCircles;
					comStyle.positionType = 1;
					comStyle.title = "包含本书的书友圈";
					lt_all.add(0, comStyle);
				}
				else if(bookDetail.bookCircles.size()==2)
				{
					MBookStoreStyle titleStyle = new MBookStoreStyle();
					titleStyle.styleType = 24;	
					titleStyle.title = "包含本书的书友圈";
					lt_all.add(0, titleStyle);
					MBookStoreStyle firstCircleStyle = new MBookStoreStyle();
					firstCircleStyle.styleType = 59;
					firstCircleStyle.data = bookDetail.bookCircles.get(0);
					lt_all.add(1, firstCircleStyle);
					
					MBookStoreStyle secondCircleStyle = new MBookStoreStyle();
					secondCircleStyle.styleType = 59;
					secondCircleStyle.data = bookDetail.bookCircles.get(1);
					lt_all.add(2, secondCircleStyle);
				}
				else if(bookDetail.bookCircles.size()==1)
				{
					MBookStoreStyle titleStyle = new MBookStoreStyle();
					titleStyle.styleType = 24;	
					titleStyle.title = "包含本书的书友圈";
					lt_all.add(0, titleStyle);
					MBookStoreStyle firstCircleStyle = new MBookStoreStyle();
					firstCircleStyle.styleType = 59;
					firstCircleStyle.data = bookDetail.bookCircles.get(0);
					lt_all.add(1, firstCircleStyle);					
				}				
			}
			// A new adapter is created on every rebuild, so list rows always reflect the current
			// lt_all.
			AdapterHost aHost = new AdapterHost(this, lt_all);
			BookStoreAdapter chapterChartAdapter = new BookStoreAdapter(aHost);
			chapterListView.setAdapter(chapterChartAdapter);
			
			// The cover URL goes in tag_first for ImageLoader2. The activity, which is an
			// ImageLoader2.ImageLoadListener, is stored in tag_third.
			thumbView.setTag(R.id.tag_first, bookDetail.coverUrl);
			thumbView.setTag(R.id.tag_third, this);
			ImageLoader2.getInstance().loadImage(thumbView, false);
			// The scroll to top is delayed 100 ms, after the new rows have been laid out.
			contentScrollView.postDelayed(new Runnable(){
				@Override
				public void run()
				{
					contentScrollView.smoothScrollTo(0, 0);
				}
			}, 100L);
			// A shelf group from the book's package ids is used only when the intent gave no
			// group.
			if(groupId==Integer.MAX_VALUE && bookDetail.syntheticData.packageIds!=null)
				groupId = Config.getBookShelfIdByMonthPkgIds(bookDetail.syntheticData.packageIds);
			topBgView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fills the tag row with keyword chips until they no longer fit. Each chip adds its text width
	 * plus the margin and two 3dp paddings to a running total, and the loop stops before the first
	 * chip whose total reaches the layout width. For example, on a 300px row with 24px of extras
	 * per chip, texts of 100, 120 and 80 px give 124, 268 and 372, so only two chips are shown.
	 */
	private void updateKeyTags()
	{
		keyTagLayout.removeAllViews();	
		if(StringUtils.isNotEmpty(bookDetail.keywords))
		{
			int ll_width = keyTagLayout.getWidth();
			int tempLength = 0;
			int margin =DisplayUtils.dip2px(6.0F);	
			int padding =DisplayUtils.dip2px(3.0F);
			 
			String[] tags = bookDetail.keywords.split("");
			for (String item : tags) {
				AutoNightTextView tagTv = new AutoNightTextView(this);
				tagTv.setTextSize(12);
				tempLength += (int)tagTv.getPaint().measureText(item) 
						+ margin + DisplayUtils.dip2px(3.0F) * 2;
				if(tempLength >= ll_width)
					break;
				tagTv.setBackgroundDrawable(ThemeManager.getDrawable(ThemeManager.getInstance().getTagBgResId()));
				tagTv.setPadding(padding, 0, padding, 0);
				tagTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], 
						ThemeManager.getInstance().ThemeTint[3]);
				tagTv.setGravity(Gravity.CENTER);
				tagTv.setSingleLine();
				tagTv.setText(item);
				LinearLayout.LayoutParams itemlLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemlLp.rightMargin = margin;
				keyTagLayout.addView(tagTv, itemlLp);							
			}
	
		}
		else
			keyTagLayout.setVisibility(View.GONE);
	}
	/**
	 * Opens from the last read position: -1 with refresh false makes readFromChapter use the saved
	 * record instead of a chosen chapter.
	 */
	private void readOnline()
	{
		readFromChapter(-1, false);
	}
	/**
	 * Adds the book once an order token is present. Without a token it requests the order URL. The
	 * what 100014 reply stores the token and calls this method again, which then reaches
	 * addBookToShelf. With neither a token nor a URL nothing happens.
	 */
	private void orderBook()
	{
		MYdxBookDetailInfo detail = (MYdxBookDetailInfo) bookDetail;
		if(StringUtils.isNotEmpty(detail.orderToken))
		{
			addBookToShelf(detail);
		}
		else if(StringUtils.isNotEmpty(detail.orderUrl))
		{
			BookStoreApi.getInstance().requestCategoryByPath(detail.orderUrl, this);
			showProgress(new String[]{"正在获取订购信息..."});
		}
	}
	/**
	 * Retry budget for requestPushAd. It is decremented on every call, so at most 10 requests go
	 * out while the screen lives.
	 */
	private int adRetryCount = 10;
	private void requestPushAd()
	{
		adRetryCount--;
		BookShareAPI.getInstance().GetBookStorePushVideoAdLists("",adCallback);		
	}
	/**
	 * Handles the push ad reply (what 98). On code 0 with data, it copies the banner's image,
	 * title and text into bookStoreStyle, when one is set, and opens it. Any other code retries
	 * while the budget lasts.
	 */
	DataArrivalListener adCallback = new DataArrivalListener(){
		@Override
		public boolean OnNewDataArrived(int what, int code, Object newData, Object... objs) 
		{
			if( what == 98) 
			{
				if(code==0)
				{
					if(newData!=null)
					{
						BannerAddView.BannerAdInfo bannerItem = (BannerAddView.BannerAdInfo)newData;
						if(bookStoreStyle!=null)
						{
							bookStoreStyle.imageUrl = bannerItem.getImageUrl();
	        				bookStoreStyle.imageRatio = 0.56f;
	        				bookStoreStyle.title = bannerItem.title;
	        				bookStoreStyle.description = bannerItem.description;
	        				bookStoreStyle.positionType = -99;
	        				bookStoreStyle.data = bannerItem;
						}
						DisplayUtils.openStoreStyle(Ydx_BsBookDetail_v2.this, bookStoreStyle);
        			}						
				}
				else
				{
					if(adRetryCount>0)
						requestPushAd();
				}
			}
			return true;
		}
	};		
	/**
	 * Central reply dispatcher for every request this screen issues with itself as listener. It
	 * hides the progress dialog first, branches on what, and returns true for every code.
	 */
	@Override
	public boolean OnNewDataArrived(int what, int code, 
			Object newData, Object...objs) 
	{
		int hasPush = 0;
		hideProgress();
		// Reply to getBookStorePush from onResume. objs[1] gives the push flag, and a missing or
		// unparseable value leaves it at 0. Flag 1 shows the share dialog using the first style's
		// title and description, or defaults if that lookup fails. Otherwise the first sub-style
		// is opened, or, when its code is 1000, a push ad is requested instead.
		if(what == 564)
		{	
			try
			{
				hasPush = objs != null && objs[1]!=null ? Integer.parseInt(objs[1].toString()) : 0;
			}
			catch(Exception e)
			{}
			if(newData!=null)
			{
				final List<MBookStoreStyle> list = (List<MBookStoreStyle>)newData;
				if(hasPush==1)
				{
					topBgView.post(new Runnable() {			
						@Override
						public void run() {
							String iTitle = "";
							String iContent = "分享好友赚100金币";
							try
							{
								iTitle = list.get(0).title;
								iContent = list.get(0).description;
							}
							catch(Exception e)
							{}
							DisplayUtils.showShareDialog(Ydx_BsBookDetail_v2.this, iContent, iTitle);		
						}
					});					
				}
				else
				{
					if(list.size()>0 && list.get(0).subStyles!=null && list.get(0).subStyles.size()>0)
					{
						topBgView.post(new Runnable() {			
							@Override
							public void run() {
								bookStoreStyle = list.get(0).subStyles.get(0);
								if(bookStoreStyle!=null && bookStoreStyle.code!=null && bookStoreStyle.code.equalsIgnoreCase("1000"))
								{
									requestPushAd();
								}
								else
									DisplayUtils.openStoreStyle(Ydx_BsBookDetail_v2.this, bookStoreStyle);
	        				}
						});
					}					
				}
			}
			else
				BookStoreTabFragment.sReadState=0;
		} 
		else if(what == 100001)
		{
			// Detail reply. Code 0 stores the new detail and any other code clears it, and the
			// screen is rebuilt either way. Native ads are requested afterwards unless
			// resolveUserLevel returns 12, and their reply rebuilds the screen again.
			if(code != 0)
				bookDetail = null;
			else
				bookDetail = (MOnlineBookDetailInfo)newData;
			updateBookDetailView();
			if (VipManager.getInstance().resolveUserLevel() != 12)
				{
					BookStoreApi.getInstance().requestAdUrl(String.format("/api/ad/ad/getNativeAd?ad_channal_code=%s&num=%d&book_id=%d&book_store=%d", "", 9, bookId,bookStoreType), this);
				}
		} 
		else if(what == 6 || what == 100003)
		{
			// Chapter content reply. Code -Integer.MAX_VALUE shows a toast. On code 0 the first
			// StringBuilder is either a URL to fetch (objs[2] == 1) or chapter text. The text then
			// goes to the shelf-add path when requestedChapter is -1, and to the reader otherwise.
			if(code == -Integer.MAX_VALUE)
				Toast.makeText(this, "此书已经下架", Toast.LENGTH_SHORT).show();
			else if(code == 0)
			{
				StringBuilder content = ((List<StringBuilder>)newData).get(0);
				if(((Integer)objs[2]).intValue() == 1)
					requestChapterListByKey(content.toString());
				// a requested chapter of -1 means the book is being added to the shelf
				else if(requestedChapter == -1)
				{
					requestedChapter = 0;
					addOnlineBookToShelf(content);
				}
				else
					openOnlineBook(content);
			}
			else
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
		else if(what == 100109)
		{
			// The same routing as above for this chapter reply, without the URL-key step.
			if(code != 0)
				Toast.makeText(this, "", 
						Toast.LENGTH_SHORT).show();
			else 
			{
				StringBuilder content = ((List<StringBuilder>)newData).get(0);
				if(requestedChapter == -1)
				{
					requestedChapter = 0;
					addOnlineBookToShelf(content);
				}
				else
					openOnlineBook(content);
			}
		}
		else if(what == 100017)
		{
			// The reply is passed to saveAndOpenBook without checking its code.
			saveAndOpenBook(((List<StringBuilder>)newData).get(0));
		}
		else if(what == 7 || what == 100002)
		{
			// Catalog reply. It replaces bookDetail's contents and takes the chapter count only
			// when that count is above 0, then requests the first chapter. For example, tapping
			// add on a book with no contents leaves pendingPreview false, so the mode is -1 and
			// the chapter reply adds the book. Epub books instead fetch the first entry's url in
			// mode 0, or show a toast when there is none.
			if(code == 0)
			{
				MOnlineBookDetailInfo newBook = (MOnlineBookDetailInfo)newData;
				if(newBook.contents!=null && newBook.contents.size()>0)
				{
					bookDetail.contents = newBook.contents;
					if(newBook.chapterCount>0)
						bookDetail.chapterCount = newBook.chapterCount;
					MBookContent preView = bookDetail.contents.get(0);
					if("epub".equalsIgnoreCase(bookDetail.format))
					{
						if(StringUtils.isEmpty(preView.url))
							Toast.makeText(this, "本书不支持预览,请先加入书架", Toast.LENGTH_SHORT).show();
						else
						{
							requestChapterListWithMode(preView.url, 0);
						}
					}
					else
					{
						int mode = -1;
						if(pendingPreview)
							mode = 0;
						requestChapters(bookDetail.bookStore, preView.chapterId, preView.name, mode);
					}
				}
				else
				{					
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{				
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			}
		}
		else if(what==100014)
		{
			// Order reply. Code 0 stores the token and reruns orderBook. Integer.MAX_VALUE shows
			// the order dialog and 2147483646 shows the login dialog. Integer.MIN_VALUE starts a
			// login with request code 100, and onActivityResult re-requests the order URL when
			// that login returns RESULT_OK.
			if(code == 0)
			{
				((MYdxBookDetailInfo) bookDetail).orderToken =  (String)newData;
				orderBook();
			}
			else if(code==Integer.MAX_VALUE)
			{
				showCmccOrderDialog();
			}
			else if(code==2147483646)
			{
				showLoginDialog();
			}
			else if(code==Integer.MIN_VALUE)
			{
				FileSynHelper.getInstance().login(Ydx_BsBookDetail_v2.this, "all",100);
			}
		}
		else if(what==100110)
		{
			// Share text reply from requestShareDefault. A non-empty string is shared through the
			// channel chosen earlier in shareType.
			if(code == 0)
			{
				String str = (String)newData;
				if(StringUtils.isNotEmpty(str))
					shareBookToFriends(str);
				else
				{
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			}
		}
		else if(what == 88)
		{
			// On failure commentInfo keeps its value, which is null after loadBookData, so the
			// placeholder row is shown.
			if(code == 0)
			{
				commentInfo = (Map<String, Object>)newData; 
			}
			updateCommentView();
		}
		else if(what == 100123)
		{
			if(code == 0)
				adList = (List<BannerAddView.BannerAdInfo>)newData;
			updateBookDetailView();
		}
		return true;
	}
	/**
	 * Reapplies theme colors and drawables to every view this screen owns. Icon backgrounds are
	 * recolored only when they already have a nonzero back color, meaning updateBookDetailView has
	 * set one. The add icons use the tint palette in night mode and the color palette otherwise.
	 */
	@Override
	public void refreshSkin()
	{
		super.refreshSkin();
		bookInfoLayout.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.header_detail, new int[]{0}));
		topBgView.setBackgroundDrawable(ThemeManager.getDrawable(  
				R.drawable.header_detail, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(  
				R.drawable.toolbar_circle, new int[]{0}));
		bookNameView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		wordCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		wordCountTipsView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		onlinePersonsView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		onlinePersonsTipsView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		fractionView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		addToShelfButton.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		addToShelfButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.icon_bookdetail_shujia, 
				ThemeManager.getInstance().ThemeColor[0].iValue), null, null, null);
		readOnlineButton.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		readOnlineButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.icon_bookdetail_read, 
				ThemeManager.getInstance().ThemeColor[0].iValue), null, null, null);
		addToBookListButton.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		addToBookListButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.icon_bookdetail_share, 
				ThemeManager.getInstance().ThemeColor[0].iValue), null, null, null);
		sourceView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		((View)findViewById(R.id.line0)).setBackgroundDrawable(ThemeManager.getDrawable(  
				R.drawable.divider, new int[]{0}));
		((View)findViewById(R.id.line1)).setBackgroundDrawable(ThemeManager.getDrawable(  
				R.drawable.divider, new int[]{0}));
		introView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		Refreshable.RefreshHelper.refreshViews(bookNameView);
		introView.setBigCharTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		Refreshable.RefreshHelper.refreshViews(introView);
		commentCountView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		replyView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		if(portraitView.getmBackColor() != 0)
			portraitView.setBackColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		chapterCountView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		if(chapterIconView.getmBackColor() != 0)
			chapterIconView.setBackColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		int childCount = keyTagLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			((AutoNightTextView)keyTagLayout.getChildAt(i)).setBackgroundDrawable(ThemeManager.getDrawable(ThemeManager.getInstance().getTagBgResId()));
		}
		chapterListView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[0]));
		if (Config.ReaderSec.iNightmode) {
			rightAddView.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeTint[3].iValue));		
			rightAddView2.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeTint[3].iValue));	
		}
		else {
			rightAddView.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeColor[3].iValue));
			rightAddView2.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeColor[3].iValue));	
		}
	}
	/**
	 * Scrolling up toward the top shows the header background once the offset drops below 40, and
	 * any downward scroll hides it. For example, 60 to 30 shows it and 30 to 50 hides it.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if(oldt > t && oldt - t > 0)
		{
			if(t < 40)
				topBgView.setVisibility(View.VISIBLE);
		}
		else if(oldt < t && t - oldt > 0)
			topBgView.setVisibility(View.GONE);
	}
	/**
	 * Opens an on-shelf book. preView is a 0-based chapter index, used only when refresh is true.
	 * Users at level 12 get the native reader. Everyone else gets ReadH5WebView with a 1-based
	 * chapter in the URL: the last read index + 1, or preView + 1 when jumping, raised to at least
	 * 1. For example, index 4 gives 5, and a jump with -1 gives 0, which becomes 1.
	 */
	public void readFromChapter(int preView, boolean refresh)
	{
		jumpToChapter = refresh;
		String path = buildChapterFilePath(bookDetail.bookId, bookDetail.bookStore,
				bookDetail.format, bookDetail.bookName);
		// An empty path (no book name) opens nothing.
		if(StringUtils.isNotEmpty(path))
		{
			bookDetail.bookId = bookId;
			bookDetail.sourceId = bookSourceId;
			Bundle bundle = new Bundle();
			bundle.putLong("uniqueid", uniqueId);
			bundle.putBoolean("", hasUniqueId);
			bundle.putString("filename", path);
			bundle.putString("", String.valueOf(bookDetail.bookId));
			bundle.putInt("onlinetype", bookDetail.bookStore);
			bundle.putParcelable("bookinfo", bookDetail);
			bundle.putBoolean("not_needs_delayed", true);
			if(refresh)
			{
				bundle.putInt("go_charpter", preView);
				bundle.putBoolean("is_go_charpter", refresh);
			}
			if (VipManager.getInstance().resolveUserLevel() == 12)
				{
					openReader(bundle);
				}
			else{
				ReadRecord.LastReadInfo lastInfo =new ReadRecord.LastReadInfo();
				Config.GetLastReadInfo(uniqueId, lastInfo);
				int chapterNumber=lastInfo.chapterIndex+1;
				if(refresh)
				{
					chapterNumber=preView+1;
				}
				if(chapterNumber<1)
				{
					chapterNumber=1;
				}
				String url=DisplayUtils.getH5Host()+ "/app/reader/" + bookDetail.bookId + "/" + chapterNumber + "?channel=" + DisplayUtils.getChannel()
						+ "&bookStore=" + bookDetail.bookStore + "&localId=" + uniqueId;

				if(!TextUtils.isEmpty(OnlineParams.iQueryParameters))
					url+="&"+OnlineParams.iQueryParameters;
	
				Intent h5WebView = new Intent(Ydx_BsBookDetail_v2.this, ReadH5WebView.class);
			
				// Logged-in users get extra state parameters when continue_read is 0 and
				// task_status_time_v3 is today. Failing that, they get them when task_status_time
				// is today and task_status is 0.
				if (InforSyn.getInstance().isLogin(Ydx_BsBookDetail_v2.this))
				{
					boolean today = DisplayUtils.isToday(Config.GetLong("task_status_time_v3", 0));
					if(Config.GetInt("continue_read", 1)==0 && today)
					{
						url += "&iState=1&tState=1";
						h5WebView.putExtra("",1);
					}
					else
					{
						today = DisplayUtils.isToday(Config.GetLong("task_status_time", 0));
						if(today)
						{
							if(Config.GetInt("task_status", 1)==0)
							{
								url += "&iState=1&tState=1";
								h5WebView.putExtra("",1);
							}
						}
					}
				}
				h5WebView.putExtra("url", url);
				h5WebView.putExtra("iBookCharpterCount", bookDetail.chapterCount);
				h5WebView.putExtra("file_name",bookDetail.bookName);
				h5WebView.putExtra("BookName",bookDetail.bookName);
				h5WebView.putExtra("CoverPath",bookDetail.coverUrl);
				h5WebView.putExtra("BookStore",bookDetail.bookStore);
				startActivity(h5WebView);
				// 1.5 s after the web reader starts, and only if this screen is not finishing, the
				// book is moved to the front of the shelf order and the shelf fragment is
				// refreshed. Exceptions from the refresh are ignored.
				if(contentScrollView!=null)
				{
					contentScrollView.postDelayed(new Runnable(){
					@Override
					public void run()
					{
						if(!isFinishing())
						{
							Config.UpdateBookOrderToFirst(uniqueId);
							try
							{
								if(BookShelfFragment.getInstance()!=null)
									BookShelfFragment.getInstance().refreshShelf2();
							}catch(Exception e)
							{}
						}
					}
					},1500L);
				}
			}
		}
	}

	/**
	 * When the cover loads and tag_six does not say false (a missing tag counts as true), the
	 * view's plain tag is set to 2. saveCoverToCache only writes the cover while that plain tag is
	 * non-null.
	 */
	@Override
	public void onImageLoaded(ImageView view, boolean loaded, String path)
	{
		Object oTag = view.getTag(R.id.tag_six);
		boolean immediately = oTag!=null ? (Boolean)oTag : true;
    	if(loaded && immediately)
    		view.setTag(Integer.valueOf(2));
	}
	/**
	 * Writes the displayed cover as JPEG at quality 100 to ImageLoader2's cover cache path for the
	 * given info's coverUrl. It runs only when thumbView has a plain tag, either 1 from onCreate
	 * or 2 from onImageLoaded, and holds a bitmap. Write failures are printed and otherwise
	 * ignored.
	 */
	public void saveCoverToCache(MOnlineBookDetailInfo bookInfo)
	{
		Bitmap thumbBmp = null;
		if(thumbView.getTag() != null)
		{
			BitmapDrawable bmpDrawable = (BitmapDrawable) thumbView.getDrawable();
			if(bmpDrawable != null)
				thumbBmp = bmpDrawable.getBitmap();
		}
		if(thumbBmp != null)
		{
			String path = ImageLoader2.getInstance().getCachePath(bookInfo.coverUrl, ImageLoader2.COVER_CACHE);			
			try 
			{
				FileOutputStream fos = new FileOutputStream(path);
				thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} 
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Gives the base class the first chance at the click, then matches the view by identity. Most
	 * targets are the parents of the buttons and labels, because onCreate registers the click
	 * listener on those containers. The method returns true for every view.
	 */
	@Override
	public boolean handleClick(View v)
	{
		if(!super.handleClick(v))
		{
			if(v == rightButton)
			{	
				// Sets a static MyApplication flag and returns to MainSlidingActivity.
				MyApplication.isUmengReady=true;
				ActivityNavigator.getInstance().backToActivity(MainSlidingActivity.class);
			}
			else if(v == chapterCountView.getParent())
			{
				if(bookDetail != null)
				{
					Bundle bundle = new Bundle();
					bundle.putParcelable("default_intent_key", bookDetail);
					bundle.putInt("groupid", groupId);
					ActivityNavigator.getInstance().startActivity(Detail_BookContents.class, bundle);
					needShelfRefresh = true;
				}
			}
			else if(v == readOnlineButton.getParent())
			{
				// A book on the shelf is opened unless the file download started by adding it is
				// still running. Otherwise the first chapter is previewed, with the catalog
				// fetched first when contents are empty. addState becomes nonzero only in
				// addBookToShelf, which also assigns shelfDownload in the same call.
				if(bookDetail != null)
				{
					if(uniqueId > 0L)
					{
						if(addState!=0 && BookDownloader.isDownloading(shelfDownload))
							Toast.makeText(this, "~书籍正在下载~", Toast.LENGTH_SHORT).show();
						else
							readOnline();
					}
					else
					{
						MOnlineBookDetailInfo detail = bookDetail;
						if(detail.contents == null || detail.contents.size() <= 0)
						{						
							requestBookContents();
							// Marks the pending catalog fetch as a preview, so its reply requests
							// the first chapter in mode 0.
							pendingPreview = true;
						}
						else 
						{
							MBookContent preView = detail.contents.get(0);
							if("epub".equalsIgnoreCase(detail.format))
							{
								if(StringUtils.isEmpty(preView.url))
									Toast.makeText(this, "本书不支持预览,请先加入书架", Toast.LENGTH_SHORT).show();
								else
								{
									requestChapterListWithMode(preView.url, 0);
								}
							}
							else
								requestChapters(detail.bookStore, preView.chapterId, preView.name, 0);
						}
					}
				}
			}
			else if(v == addToShelfButton.getParent())
			{
				readOrAddBook();
			}
			else if(v == emptyView)
			{
				loadBookData();
				emptyView.setLoadingState(1, new String[0]);
			}
			else if(v == commentCountView.getParent())
			{
				if(bookDetail == null)
					return true;
				Intent intent = new Intent(this,Activity_BookRelatedCommentTopics.class);
				intent.putExtra("BookStore",String.valueOf(bookDetail.bookStore));
				intent.putExtra("",String.valueOf(bookDetail.bookId));
				intent.putExtra("BookName",bookDetail.bookName);
				intent.putExtra("Author",bookDetail.author);
				intent.putExtra("Status",String.format("", 
		        		bookDetail.wordCount,bookDetail.status));
				intent.putExtra("Intro",bookDetail.intro);
				intent.putExtra("Thumb",bookDetail.coverUrl);
				ActivityNavigator.getInstance().startActivity(intent);
			}
			else if(v == addToBookListButton.getParent())
			{
				if(bookDetail == null)
					return true;
				final BottomDialog dialog = new BottomDialog(this,R.layout.custom_share_activity);
				dialog.setAnimations(R.anim.translate_in_from_bottom,  
						R.anim.translate_out_to_bottom);
				dialog.setPosition(Gravity.BOTTOM, 0, 
						getWindow().getDecorView().findViewById(android.R.id.content).getHeight() - 0, true); 
				dialog.show();
				dialog.setDimColor(0x66000000);
				
				dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg, new int[0]));
				final ArrayList<Map<String, Object>> lstImageItem = new ArrayList<Map<String, Object>>(); 
				new HashMap<String, Object>();
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("name", "");
				map1.put("image", R.drawable.share_icon_3);
				lstImageItem.add(map1);
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("name", "");
				map2.put("image", R.drawable.share_icon_2);
				lstImageItem.add(map2);

				final GridViewContainer bgv = (GridViewContainer) dialog.getContentView(); 
				bgv.setColumns(2);
				bgv.setItems(lstImageItem);
				bgv.setShareInfo(shareTitle, shareContent, shareImage);
				bgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialog.dismiss();
						if(position == 0)
						{
							shareType = 2;
						}
						else if(position == 1)
						{
							shareType = 1;
						}
						else if(position == 3)
						{
							shareType = 3;
						}
						else if(position == 4)
						{
							shareType = 4;
						}
						if(shareType == 6)
						{
							ShareImageMaker.getInstance().shareAsImage(Ydx_BsBookDetail_v2.this);
						}
						else
						{
							BookStoreApi.getInstance().requestShareDefault(bookDetail.bookId, bookDetail.bookStore, 0, getShareTypeName(shareType), Ydx_BsBookDetail_v2.this);	
							showProgress(new String[]{""});
						}
					}
				});
			}
			else if(v.getId()==R.id.title_tv)
			{
				contentScrollView.smoothScrollTo(0, 0);
			}
		}
		return true;
	}
	/**
	 * Reached from the back key through onKeyDown. The caller receives RESULT_OK.
	 */
	@Override
	protected void closeWithResult()
	{
		setResult(Activity.RESULT_OK);
		finish();
	}
	/**
	 * Clearing the static instance after super.finish makes getInstance return null from then on.
	 */
	@Override
	public void finish()
	{
		super.finish();
		instance=null;
	}

	/**
	 * Sets jumpToChapter first, so the add path below skips the fly animation and the toast and
	 * sets addedToShelf instead.
	 */
	public void readBookDirectly()
	{
		jumpToChapter = true;
		readOrAddBook();
	}
	/**
	 * Epub and store 2 books go through orderBook and a file download. Serial books request the
	 * first chapter with mode -1, so the reply adds them to the shelf. When there are no contents
	 * yet, the catalog is fetched first with pendingPreview false, which also leads to mode -1.
	 * Nothing happens before the detail has loaded.
	 */
	public void readOrAddBook()
	{
		if(bookDetail != null)
		{
			MOnlineBookDetailInfo detail = bookDetail;
			
			if("epub".equalsIgnoreCase(detail.format) || bookStoreType == 2)
			{
				orderBook();
			}
			else 
			{
				if(detail.contents == null || detail.contents.size() <= 0)
				{
					requestBookContents();
					pendingPreview = false;
				}
				else
				{
					MBookContent preView = detail.contents.get(0);
					requestChapters(detail.bookStore, preView.chapterId, preView.name, -1);
				}
			}
		}
	}
	
	/**
	 * Shows the order confirmation. Its first button requests the order URL again, and that reply
	 * comes back through OnNewDataArrived. The account line shows the current user's nickname and
	 * the extra tip line is hidden.
	 */
	private void showCmccOrderDialog()
	{			
    	BottomDialog dialog = DialogBuilder.create(this, R.layout.cmcc_dialog_orderconfirm,true,new Object[0])
					.setButtons(RechargeInfo.button1Text, RechargeInfo.button2Text,new String[0])
					.setButtonColors(DisplayUtils.getColor(R.color.popdlg_color_btn_e1)
							,DisplayUtils.getColor(R.color.popdlg_color_btn_e1_night))
					.setDimColor(0x66000000)
					.setCancelable(true)
					.setClickListener(new DialogBuilder.DialogClickListener() {
						@Override
						public void onClick(int iButtonIndex)
						{
							if(iButtonIndex==0)
								BookStoreApi.getInstance().requestCategoryByPath(RechargeInfo.orderUrl, Ydx_BsBookDetail_v2.this);	
						}
					}).build();
		TextView tvAccount = (TextView)dialog.findViewById(R.id.account_tv);
		tvAccount.setTextColor(DisplayUtils.getColor(R.color.popdlg_color_fucus));
		tvAccount.setText(InforSyn.getInstance().getUser().getNickName());
		AlignedTextView tvTip = (AlignedTextView)dialog.findViewById(R.id.tip_tv);
		tvTip.setText(RechargeInfo.message);
		TextView tvTipExt = (TextView)dialog.findViewById(R.id.exttip_tv);
		tvTipExt.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the same dialog layout. Its first button starts a login only if the user is not logged
	 * in yet. The extra tip line is shown only when RechargeInfo has a recharge tip.
	 */
	private void showLoginDialog()
	{				
		BottomDialog dialog = DialogBuilder.create(this, R.layout.cmcc_dialog_orderconfirm, true,
				new Object[0])
    			.setButtons(RechargeInfo.button1Text, RechargeInfo.button2Text,new String[0])
    			.setButtonColors(DisplayUtils.getColor(R.color.popdlg_color_btn_e1)
    					,DisplayUtils.getColor(R.color.popdlg_color_btn_e1_night))
    			.setDimColor(0x66000000)
    			.setClickListener(new DialogBuilder.DialogClickListener()
    			{
					@Override
					public void onClick(int iButtonIndex)
					{
						if(iButtonIndex==0)
						{
							if(!InforSyn.getInstance().isLogin(Ydx_BsBookDetail_v2.this))
								FileSynHelper.getInstance().login(Ydx_BsBookDetail_v2.this, "all");
						}
					}
				})
				.build();
		TextView tvAccount = (TextView)dialog.findViewById(R.id.account_tv);
		tvAccount.setTextColor(DisplayUtils.getColor(R.color.popdlg_color_fucus));
		tvAccount.setText(InforSyn.getInstance().getUser().getNickName());
		AlignedTextView tvTip = (AlignedTextView)dialog.findViewById(R.id.tip_tv);
		tvTip.setText(RechargeInfo.message);
		TextView tvTipExt = (TextView)dialog.findViewById(R.id.exttip_tv);
		if(StringUtils.isEmpty(RechargeInfo.rechargeTip))
			tvTipExt.setVisibility(View.GONE);
		else
			tvTipExt.setText(RechargeInfo.rechargeTip);
	}

	/**
	 * Request 100 is the login started from the order reply. Its RESULT_OK re-requests the order
	 * URL. Request 4000 with data opens the brief task detail for the returned taskId.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultHelper.handleActivityResult(requestCode,resultCode,data);
		if(requestCode == 100)
		{
			if(resultCode==Activity.RESULT_OK)
				BookStoreApi.getInstance().requestCategoryByPath
				(RechargeInfo.orderUrl, this);
		} else if(requestCode==4000 && data!=null) {
			long taskId = data.getLongExtra("taskId", 0);
			HideWebView.ShowBriefTaskDetail(this, taskId);
		}
	}
	/**
	 * Hides the animated cover copy once the fly animation finishes.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		thumbAnimView.setVisibility(View.GONE);
	}
	@Override
	public void onAnimationRepeat(Animation animation)
	{}
	@Override
	public void onAnimationStart(Animation animation)
	{}
	/**
	 * Cancelling the progress dialog cancels outstanding requests on the API the store uses:
	 * BookStoreApi for store 3 and BookStoreDataHandler for every other store.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		hideProgress();
		if(this.bookStoreType==3)
		{
			BookStoreApi.getInstance().cancelRequests();
		}
		else
		{
			BookStoreDataHandler.getInstance().cancelAllRequests();
		}
	}
	/**
	 * Reads the book from the extras; bookinfo must be present. It wires the views and keeps the
	 * content hidden behind the loading view until the detail reply arrives. bookId and
	 * bookSourceId are set before loadBookData because the requests use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_bookdetail);
		instance = this;
		
		Bundle bundle = getIntent().getExtras();
		int thumbDrawableCode = bundle.getInt("default_intent_key");
		groupId = bundle.getInt("groupid", Integer.MAX_VALUE);
		final MBookSimpleInfo bookInfo = bundle.getParcelable("bookinfo");
		bookStoreType = bookInfo.bookStore;
		needFocus = bundle.getBoolean("need_focus");
		bookCircleId = bundle.getInt("bookcircle_id");
		
		titleView = (AlignedTextView)findViewById(R.id.title_tv);     
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setOnClickListener(this);
		keyTagLayout = (LinearLayout)findViewById(R.id.keytag_ll);
		
		bookNameView = (AlignedTextView)findViewById(R.id.bookname_tv);
		bookNameView.setStyleColorEnable(false);
		authorView = (AutoNightTextView)findViewById(R.id.bookauthor_tv);
		wordCountView = (AutoNightTextView)findViewById(R.id.wordcount_tv);
		wordCountTipsView = (AutoNightTextView)findViewById(R.id.wordcount_tips_tv);
		wordCountTipsView.setText("");
		onlinePersonsView = (AutoNightTextView)findViewById(R.id.online_persons_tv);
		onlinePersonsTipsView = (AutoNightTextView)findViewById(R.id.online_persons_tips_tv);
		onlinePersonsTipsView.setText("");
		fractionView = (AutoNightTextView)findViewById(R.id.fraction_tv);
		ratingBar = (SkinRatingBar)findViewById(R.id.rating_rb);
		bookInfoLayout = (RelativeLayout)findViewById(R.id.bookinfo_rl);
		topBgView = findViewById(R.id.top_bg);
		introView = (AlignedTextView)findViewById(R.id.intro_tv);
		introView.setClickable(true);
		introView.setLineFoldable(false);
		introView.setMaxLines(3);
		introView.setPrgExtSpacing(0);
		introView.setLineSpacing(DisplayUtils.dip2px(4.0F));
		sourceView = (AutoNightTextView)findViewById(R.id.source_tv);
		portraitView = (CircleImageView)findViewById(R.id.portrait_iv);
		replyView = (TextView)findViewById(R.id.reply_tv);
		commentCountView = (TextView)findViewById(R.id.count_tv);
		chapterIconView = (CircleImageView)findViewById(R.id.chapter_iv);
		chapterCountView = (TextView)findViewById(R.id.chapter_tv);
		((View)chapterCountView.getParent()).setOnClickListener(this);
		((View)commentCountView.getParent()).setOnClickListener(this);
		thumbView = (ImageView)findViewById(R.id.bookthumb_iv);
		// Any default_intent_key value other than Integer.MAX_VALUE shows the cached cover at
		// once, while the full cover is fetched later by updateBookDetailView.
		if(thumbDrawableCode != Integer.MAX_VALUE)
		{
			int[] couldBeASmallImage = new int[]{0};
			Bitmap coverBitmap = ImageLoader2.getInstance().loadCachedBitmap(
					bookInfo.coverUrl, bookInfo.coverType, couldBeASmallImage);
			thumbView.setImageBitmap(coverBitmap);
			// Tag 1 marks a possibly small cached image. It also makes saveCoverToCache treat the
			// cover as present.
			if(couldBeASmallImage[0] == 1)
				thumbView.setTag(Integer.valueOf(1));
		}
		thumbAnimView = (ImageView)findViewById(R.id.bookthumb_anim_iv);
		chapterListView = (InnerNotScrollListView)findViewById(R.id.listview);
		
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Forwards list item clicks to the row view, so each row's own click handling
				// runs.
				view.performClick();
			}
		});
		try{	
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.sameread_foot_tips, null);
			((AutoNightTextView)view.findViewById(R.id.title_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[3], 
					ThemeManager.getInstance().ThemeTint[3]);
			((AutoNightTextView)view.findViewById(R.id.des_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[3], 
					ThemeManager.getInstance().ThemeTint[3]);
			// The footer is added as non-selectable. Any failure inflating or theming it is
			// ignored.
			chapterListView.addFooterView(view,null,false);
		}catch(Exception e){}
		readOnlineButton = (Button)findViewById(R.id.readonline_btn);
		
		((View)readOnlineButton.getParent()).setOnClickListener(this);
		readOnlineButton.setText("");
		if (bookStoreType == 2) {
			((View)readOnlineButton.getParent()).setVisibility(View.GONE);
		}
		addToShelfButton = (Button)findViewById(R.id.addtobookshelf_btn);
		
		((View)addToShelfButton.getParent()).setOnClickListener(this);

		if (bookStoreType == 2) {
			addToShelfButton.setText("");
		}
		else
		{
			addToShelfButton.setText("");
		}

		rightAddView = (ImageView)findViewById(R.id.right_add);
		rightAddView2 = (ImageView)findViewById(R.id.right_add2);
		addToBookListButton = (Button)findViewById(R.id.addtobooklist_btn);
		
		((View)addToBookListButton.getParent()).setOnClickListener(this);

		addToBookListButton.setText("");
		contentScrollView = (OverScrollView)findViewById(R.id.content_wrap);		
		contentScrollView.setVisibility(View.GONE);
		contentScrollView.setOverScrollListener(this);
		emptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setLoadingState(1, new String[0]);
		  
		// The fly animation runs for 1 s, and the activity's onAnimationEnd hides the animated
		// view afterwards.
		thumbAnimation = new CoverFlyAnimation(thumbAnimView); 
		thumbAnimation.setDuration(1000L);
		thumbAnimation.setAnimationListener(this);
		
		onViewsCreated();
		bookId = bookInfo.bookId;
		bookSourceId = bookInfo.sourceId;
		loadBookData();
		jumpToChapter = false;				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key code 4 is the Android back key. It closes the screen with RESULT_OK instead of the
		// default back handling.
		if(keyCode == 4)
		{
			closeWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reuses this screen for another book. The group is reset from the new extras, and the add row
	 * is made clickable and recolored, because refreshShelfButton may have disabled it for the
	 * previous book. loadBookInfo reloads only when the book id differs.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		if(this.topBgView != null)
			this.topBgView.setVisibility(View.GONE);
		Bundle bundle = intent.getExtras();
		groupId = bundle.getInt("groupid", Integer.MAX_VALUE);
		MBookSimpleInfo bookInfo = bundle.getParcelable("bookinfo");
		if(bookInfo != null)
		{
			if(addToShelfButton != null)
			{
				((View)addToShelfButton.getParent()).setClickable(true);
				addToShelfButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.icon_bookdetail_shujia, 
						ThemeManager.getInstance().ThemeColor[0].iValue), null, null, null);
				addToShelfButton.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
			}
			loadBookInfo(bookInfo);
		}
		jumpToChapter = false;
		needFocus = false;
	}

	/**
	 * Refreshes the shelf button, which re-queries only if needShelfRefresh is set, for example
	 * after the reader was opened. Then it scrolls to top. Coming back from ReadH5WebView clears
	 * that activity's foreground flag and requests the store push, whose reply (what 564) may show
	 * a dialog.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(bookDetail != null)
			refreshShelfButton(bookDetail);
		if(contentScrollView != null)
			contentScrollView.smoothScrollTo(0, 0);
		if(ReadH5WebView.isForeground)
		{
			ReadH5WebView.isForeground=false;
			BookStoreDataHandler.getInstance().getBookStorePush(this);
		}
		else
			BookStoreTabFragment.sReadState=0;
	}
	
}
