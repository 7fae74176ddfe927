/*
 * Runs the bookshelf screen: it loads read records into one flat list of books and groups, shows
 * that list either as a draggable shelf grid or as a plain list, and opens a popup folder for a
 * group. reloadBooks fills allBooks and shelfItems from Config, refreshAdapters pushes shelfItems
 * into the grid, list and folder adapters, and refreshShelf2 runs both and then re-syncs or closes
 * an open folder. A batch toolbar drives multi-select mode, whose delete, move, pin and share
 * actions write through Config and then reload or redraw. Network, download, font and sync results
 * arrive through the implemented callback interfaces and update items or their bound view holders
 * in place. Two inner holders bind grid cells and list rows, and two inner callbacks handle
 * uploading a book and choosing covers.
 */
package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.anim.AnimEndListener;
import com.fenneLin.anim.Rotate3dAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.PCSFile;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookstore.BookDownloader;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.core.ConnectionManager;
import com.fenneLin.core.ReaderStateManager;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.effects.AlarmScheduler;
import com.fenneLin.effects.DownloadManager;
import com.fenneLin.effects.ReaderTipManager;
import com.fenneLin.effects.ViewAnimCompat;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.Book;
import com.fenneLin.entity.BookManager;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpHelper;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.reader.FileTypeDetector;
import com.fenneLin.reader.ReadRecord;
import com.fenneLin.stat.BookReadStatManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerAddView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.BookStoreStyle_52_Fragment;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.DragGrid;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.FolderDragGrid;
import com.fenneLin.views.HoriPercentImage;
import com.fenneLin.views.InterceptRelativeLayout;
import com.fenneLin.views.LayerDragSlider;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.Refreshable;
import com.fenneLin.views.ScrollHelper;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.ShelfDragGrid;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Bookshelf screen: folder and item opening, event dispatch and skin refresh.
/**
 * Fragment for the bookshelf. It acts as the observer and callback target for shelf loading, font
 * and download tasks, cloud sync login and store data.
 * <p>
 * Lint's DefaultLocale check is suppressed for the whole class, so String.format calls such as the
 * month-package text below use the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener
, BookShelfLoader.ShelfEventListener, BatchToolBar.BatchToolListener, MultiLayoutAdapter.DataArrivedListener,
		FileSynHelper.MLoginObserver, FontManager.TaskListener, HttpCallback,DataArrivalListener, BackgroundTask.OnSettingChangeListener
{
	/**
	 * Progress dialog shared by every instance, because the field is static. showProgressDialog
	 * builds one only while this is null, and dismissLoadingDialog dismisses it and sets it back
	 * to null, so at most one is shown at a time.
	 */
	protected static Dialog dialog;

	/**
	 * Public static status value; onResume sets it back to 0 whenever the H5 reader was not in the
	 * foreground.
	 */
	public static int loadState = 0;
    /**
     * Public static status value; set back to 0 when request 564 returns no data.
     */
    public static int shareState = 0;
	/**
	 * Action remembered across the pattern screen (request 7): 1 opens the group, 2 unlocks it and
	 * 3 locks it. handleLockResult reads it once the result comes back.
	 */
	private int lockAction;
	/**
	 * Index into shelfItems of the group the pending lock action applies to. It is read only after
	 * the pattern screen returns, so shelfItems must still hold that group at this index by then.
	 */
	private int lockGroupIndex;
	/** Whether the pattern screen's last answer was its back-out (cancel) answer. */
	private boolean lockCancelled;
	
	/**
	 * Set back to null in onDestroy, and in onPause when the activity is finishing. onEvent checks
	 * getInstance() and drops events when it returns null.
	 */
	private static BookShelfFragment instance = null;

	/**
	 * Cover editor for one book. It owns the crop, temporary and final cover files that the
	 * camera, gallery and crop steps in onActivityResult pass between them.
	 */
	private BookCoverEditor bookshelfHelper;

	/**
	 * Style last taken from a request-564 result. pushListener overwrites its image, title and
	 * text with ad data before opening it.
	 */
	private BookMeta.MBookStoreStyle storeStyle = null;

	private BookMeta.MBookStoreStyle otherStoreStyle;

	/**
	 * Reading-box group built by buildReadingBox. It is assigned only there, so once set, later
	 * calls return the same group and do not rebuild it.
	 */
	private BookShelfGroup currentGroup;

	/**
	 * Labels loaded from a string array resource in onCreateView.
	 */
	String[] names;

	/**
	 * Single shelf entry reused by buildReadingBox when exactly one pushed style exists; only its
	 * cover, name and style are refreshed on later calls.
	 */
	BookShelfItem selectedItem;

	/**
	 * Pending book infos for cover downloads; onComplete(int, int, Object, Object) returns at once
	 * while this or bookItems is null, and removes one entry per finished cover.
	 */
	private List<BookMeta.MBookSimpleInfo> simpleInfos;

	/**
	 * Top-level shelf entries in display order, with the reading-box entry first and then
	 * otherBooks. The adapters hold this very list object, and reloadBooks clears and refills it
	 * rather than replacing it.
	 */
	private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
	/**
	 * Lookups by book id, download progress matching, the missing-file scan and the toolbar total
	 * all read this list rather than shelfItems.
	 */
	private List<BookShelfItem> allBooks = new ArrayList<BookShelfItem>(); //保存所有图书库真实数据
	/**
	 * Entries filled by Config.getAllBooks next to allBooks; reloadBooks appends them to
	 * shelfItems after the reading-box entry.
	 */
	private List<BookShelfItem> otherBooks = new ArrayList<BookShelfItem>();
	/**
	 * Flip parity toggled between 0 and 1 on each view switch; startFlipAnimation and flipRunnable
	 * choose their rotation angles by it.
	 */
	private int currentPage = 0;
	/**
	 * Despite its name, this only gates the one-time startup work in onResume; it becomes true
	 * after the first resume and multi-select state lives in editMode2 instead.
	 */
	private boolean editMode = false;
	/**
	 * Number of top-level entries currently selected. updateSelection and toggleTop keep it, and
	 * the pin tool (toolbar index 2) is enabled only while it is 0 or 1.
	 */
	private int selectedCount = 0; 

	/**
	 * Header button at the right. On the shelf it switches between grid and list; inside a folder
	 * showGroupToolbar rebinds it to ungroup the folder.
	 */
	private ImageView gridToggle;
	private AutoNightImageView backButton;
	private ImageView addButton;
	private TextView lockText;
	/**
	 * Title text view of the header. Its parent is hidden while a folder is in one of its edit
	 * headers and shown again by exitEditMode.
	 */
	private TextView emptyText;

	/**
	 * Tip text currently shown in the batch toolbar during a drag; onLeaveGroup restores it after
	 * the "release to merge" tip.
	 */
	private String filterText = "";
	/**
	 * Set to true once reloadBooks puts a reading-box entry on the shelf; refreshAdapters then
	 * switches the adapters to display mode 1.
	 */
	private boolean hasCurrentGroup = false;

	/**
	 * Popup showing one group's members. getData() is the shown group and getPosition() its index
	 * in shelfItems.
	 */
	private DragGridFolder dragGridFolder;
	private EditText searchEdit;

	Toast toast;

	private ShelvesView shelvesView;
	private ShelfListview shelfListView;
	/**
	 * Cleared together with columnCount by clearSelectionIndex.
	 */
	private int lastGroupIndex;
	/**
	 * Despite its name, isGroupSelected uses this as an index into shelfItems; -1 means no index.
	 */
	private int columnCount;
	/**
	 * Set by onPause and consumed by the next onResume, which then scrolls the shelf back to the
	 * top once.
	 */
	private boolean hasSelection = false;
	private ScrollableLinearLayout scrollLayout;
	private View headerView;
	/**
	 * Return value of Config.getAllBooks, stored on each reload.
	 */
	private int sortMode;
	private BookShelfPushFragment pushFragment;
	/**
	 * Books waiting for a downloaded cover; onComplete(int, int, Object, Object) matches them by
	 * name and removes each one it updates.
	 */
	private List<BookShelfItem> bookItems;
	/**
	 * Toolbar observer handed to the folder popup. It maps toolbar codes onto the open group's
	 * members: -1 closes, MAX_VALUE selects all, MIN_VALUE clears, 0 deletes, 1 moves and 2
	 * shares. The shelf-level codes in onSelectionChanged differ (2 pins and 3 shares there).
	 */
	private BatchToolBar.BatchToolListener selectionListener = new BatchToolBar.BatchToolListener()
	{
		
		@Override
		public void onSelectionChanged(int listID, int tabID)
		{
			// Nothing to act on when the folder has no group set.
			if(dragGridFolder.getData()==null)return; 
			switch(listID)
			{
				case -1:
				{
					dragGridFolder.close();
					break;
				}
				case Integer.MAX_VALUE:
				{
					// Position -1 tells updateSelection to select every member.
					updateSelection(-1, dragGridFolder.getData().iItems);
					break;
				}
				case Integer.MIN_VALUE:
				{
					// Position -2 tells updateSelection to clear every member.
					updateSelection(-2, dragGridFolder.getData().iItems);
					break;
				}
				case 0:
				{
		       		// showDeleteConfirm returns false when no member is checked, and the toast
		       		// asks the user to select files first. Passing true as the second argument
		       		// makes the delete result restore the folder selection rather than leave edit
		       		// mode.
		       		if(!showDeleteConfirm(false,true,dragGridFolder.getData().iItems))
		       			Toast.makeText(getActivity(), "请先选择要删除的文件", Toast.LENGTH_SHORT).show();
					break;
				}
				case 1:
				{
		       		// Returns false when nothing checked can be moved; passing true builds the
		       		// dialog for moving out of the open folder.
		       		if(!showMoveToGroupDialog(dragGridFolder.getData().iItems,true))
		       			Toast.makeText(activity, "请先选择要移动的书籍", Toast.LENGTH_SHORT).show();
					break;
				}
				case 2:
				{
					// The folder closes only after at least one checked local book was shared.
					if(shareLocalBooks(dragGridFolder.getData().iItems))
						dragGridFolder.close();
					else
						Toast.makeText(activity, "请先选择要分享的本地书籍", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	/**
	 * Tap handler shared by the grid and the list (bindItemClickListeners). In multi-select it
	 * toggles the tapped entry; otherwise it opens a group's folder or opens a book.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(editMode2)
			{
				// In multi-select a tap only toggles the check mark and never opens anything.
				updateSelection(position, shelfItems);
			}
			else if(((MultiLayoutAdapter)parent.getAdapter()).isGroupAt(position))
			{
				//进入组
				BookShelfItem si = shelfItems.get(position);

				if(si != null && si instanceof BookShelfGroup)
				{
					BookShelfGroup bsg = (BookShelfGroup) si;
					// A locked group needs the pattern first whenever isLoggedIn is true; action 1
					// makes handleLockResult open the folder after a pass.
					if (bsg.iLocked && isLoggedIn()) {
						askLockPattern(1, position);
						return;
					}
					// Locked groups fall through to here when isLoggedIn is false, so they open
					// without the pattern.
					openFolder(position, true);
				}
				else if(si!=null)
				{
					// openFolder returns at once for a non-group entry, so this only matters when
					// the adapter reports a group at a position holding some other entry type.
					openFolder(position, true);
				}
			}
			else
			{
				BookShelfItem si = shelfItems.get(position);
				// The close anchor is dropped (null) when last-read ordering is on and the entry
				// is not pinned; a pinned entry, or ordering off, keeps both anchors. For example,
				// iLastReadOrder true and iTop 0 gives reverse true and a null close anchor.
				boolean reverse = Config.SystemSec.iLastReadOrder;
				if(reverse && si.iTop<=0)
				{
					reverse = true;
				}
				else
				{
					reverse = false;
				}
				if(!isListMode())
				{
					// With caching on, getGridItemRect also stores a snapshot of the cover through
					// cacheCover. The rect is null when the cell is off screen, and openItem then
					// adds no anchors to the bundle.
					Rect r = getGridItemRect(position, true);
					openItem(si, r, reverse?null:r);	
				}
				else
				{
					Rect r = getListItemRect(position, true);
					openItem(si,r,reverse?null:r);
				}
			}
		}
	};
	/**
	 * Second half of the view-switch flip. startFlipAnimation turns the shelf edge-on,
	 * onAnimationEnd posts this, and it shows the view for the new mode, redraws it and turns it
	 * back to face the user with the same depth and 200 ms duration.
	 */
	private Runnable flipRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			final float midx = (float)scrollLayout.getWidth() / 2.0f;
			final float midy = (float)scrollLayout.getHeight() / 2.0f;	

			// Only the view for the mode now stored is made visible here; refreshAdapters only
			// hides the other one.
			if(isListMode())
			{
				shelfListView.setVisibility(View.VISIBLE);
				shelvesView.setVisibility(View.GONE);
				BaseAdapter ba = (BaseAdapter)shelfListView.getAdapter();
				if(ba!=null)ba.notifyDataSetChanged();
			}
			else
			{
				shelvesView.setVisibility(View.VISIBLE);
				shelfListView.setVisibility(View.GONE);
				BaseAdapter ba = (BaseAdapter)shelvesView.getAdapter();
				if(ba!=null)ba.notifyDataSetChanged();
			}

			Rotate3dAnimation _465465465;

			// Even pages come back from 90 to 0 degrees after the first half ran 360 to 270; odd
			// pages come back from 270 to 360 after 0 to 90. Both first halves end edge-on, so the
			// swap of views is not seen.
			if(currentPage % 2== 0){
				_465465465 = new Rotate3dAnimation(90.0f, 0.0f, midx, midy, 310.0f, false);
			}else{
				_465465465 = new Rotate3dAnimation(270.0f, 360.0f, midx, midy, 310.0f, false);
			}
			_465465465.setDuration(200);
			scrollLayout.startAnimation(_465465465);

		}
	};
	/**
	 * Compared by request 437 with a digest of the cached "subjectid_12_json" string; styles are
	 * reloaded when this is empty or the digest differs.
	 */
	private String lastSubjectId = null;
    /**
     * Retry budget for the push ad. Each requestPushAd call spends one before sending, and a
     * failed reply retries only while some remain, so at most 10 requests go out over the
     * fragment's life; the budget is not refilled.
     */
    private int adRetryCount = 10;
    /**
     * Pushed store styles from request 558. buildReadingBox turns them into the reading-box entry,
     * taking the first inner style of each.
     */
    private List<BookMeta.MBookStoreStyle> pushStyles = new ArrayList<BookMeta.MBookStoreStyle>();
    /**
     * Handles the push-ad reply, which arrives tagged 98. On success it copies the ad into
     * storeStyle and opens it; on failure it asks again while retries remain.
     */
    DataArrivalListener pushListener = new DataArrivalListener() {
        @Override
        public boolean OnNewDataArrived(int wtf, int errCode, Object notifyParam, Object... results) {
        	if(wtf==98) {
        		if(errCode==0) {
        			if(notifyParam!=null) {
        				BannerAddView.BannerAdInfo bi = (BannerAddView.BannerAdInfo) notifyParam;
        				// The ad replaces storeStyle's image, title, text and type, with a fixed
        				// image ratio of 0.56, before the style is opened.
        				if(storeStyle!=null) {
        					storeStyle.imageUrl = bi.getImageUrl();
        					storeStyle.imageRatio = 0.56f;
        					storeStyle.title = bi.title;
        					storeStyle.description = bi.description;
        					storeStyle.styleType = -99;
        					storeStyle.bannerAd = bi;
        				}
        				DisplayUtils.openStoreStyle(activity, storeStyle);
    				}
        		}else {
        			// Retries are chained: each failed reply sends the next request until
        			// adRetryCount reaches 0.
        			if(adRetryCount>0) {
        				requestPushAd();
        			}
        		}
        	}
        	return true;
        }
    };

    private void requestPushAd() {
    	// The count drops before the request goes out, so a reply with adRetryCount 0 stops the
    	// chain.
    	adRetryCount--;
        BookShareAPI.getInstance().GetBookStorePushVideoAdLists("/api/ad/ad/getNativeAd?ad_channal_code=ld20190705pushvideo&num=1",
        		pushListener);
	}

	/**
	 * Routes the cover editor's two picker choices to the camera (request 102) or to the gallery
	 * (request 101).
	 */
	BookCoverEditor.CoverPickListener dragListener = new BookCoverEditor.CoverPickListener()
	{

		@Override
		public void onTakePhoto()
		{
			openCamera();	
		}

		@Override
		public void onPickFile(View view)
		{
			pickImage(view);
		}

	};

	/**
	 * Receives the cover editor's shelf events: redraws, the invalid-book dialog, cloud upload and
	 * name search.
	 */
	BookCoverEditor.BookShelfCallback photoCallback = new ShelfUploadCallback();

	/**
	 * Single upload delegate, registered with the sync helper per upload and removed again once
	 * the file-info result is handled.
	 */
	private UploadDelegate syncDelegate = new UploadDelegate();

	/**
	 * Real multi-select state. Only toggleSelectionMode flips it, and it also sets or clears every
	 * entry's check icon.
	 */
	private boolean editMode2;
	/**
	 * Store style waiting for a login (request 114); onActivityResult opens it after RESULT_OK.
	 */
	private BookMeta.MBookStoreStyle pendingLoginStyle;
	/**
	 * Looks up the pull-down header and runs setupScrollLayout again. onCreateView calls
	 * setupScrollLayout once before pushFragment is found, and this second run registers the found
	 * header as the scroll content.
	 */
	private void initPushFragment()
	{
		pushFragment = (BookShelfPushFragment) rootView.findViewById(R.id.top_ll);
		setupScrollLayout();

		pushFragment.attachScrollLayout(scrollLayout);
	}
	

	/**
	 * Redraws the active view and an open folder without reloading data from Config; refreshShelf2
	 * is the variant that reloads.
	 */
	private void refreshShelf()
	{
		if(isListMode())
		{
			shelfListView.resetState();
			shelfListView.refreshList();
		}
		else
		{
			shelvesView.refresh(true);
			shelvesView.relayout();
		}
		if(dragGridFolder!=null && dragGridFolder.isShowing())
		{
			dragGridFolder.getDragGrid().refresh(true);
		}
	}
	/**
	 * List object reused as the reading-box group's members; buildReadingBox clears and refills
	 * it.
	 */
	private List<BookShelfItem> pendingItems = new ArrayList<BookShelfItem>();


	/**
	 * Wraps the shelf in a pull-down layout. The view to scroll is chosen by the current mode each
	 * time it is asked for, and releasing a pull starts the header's refresh.
	 */
	private void setupScrollLayout()
	{
		scrollLayout = (ScrollableLinearLayout) rootView.findViewById(R.id.ViewPagerLayout);
		scrollLayout.setmScrollInterface(new ScrollableLinearLayout.ScrollInterface()
		{

			@Override
			public View getScrollableView() {
				return isListMode()?shelfListView:shelvesView;
			}
			
			@Override
			public void onPullStart(boolean isOnTop)
			{
				
			}
			
			@Override
			public void onPullEnd(boolean isOnTop)
			{
				pushFragment.startRefresh();
			}
		});
		scrollLayout.setmPullDirection(10);
		scrollLayout.setScrollContentView(pushFragment,true);

		scrollLayout.setScrollable(true);
	}
	
	/**
	 * Builds the "new group" entry shown first in the move dialog. It is not stored; choosing it
	 * creates a real group through Config.addDefaultBookShelf instead.
	 */
	private BookShelfGroup createNewGroup()
	{
		BookShelfGroup g = new BookShelfGroup();
		g.iGroupName = "新分组";
		g.iName = g.iGroupName;
		g.iFileType = -1;
		g.iTop = 0;
		return g;
	}
	/**
	 * Treats columnCount as a shelf index. An index pointing at a non-group clears both stored
	 * indices and returns false; an index out of range returns false and leaves them unchanged.
	 */
	private boolean isGroupSelected(){
		if(columnCount>=0 && columnCount < shelfItems.size())
		{
			BookShelfItem bsi = shelfItems.get(columnCount);
			if(!(bsi instanceof BookShelfGroup))
			{
				clearSelectionIndex();	
			}
			else return true;
		}
		return false;
	}

	private void clearSelectionIndex(){
		columnCount = -1;
		lastGroupIndex = -1;
	}
	
	private void bindItemClickListeners()
	{
		shelvesView.setOnItemClickListener(itemClickListener);
		shelfListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Enters multi-select only when the active view's adapter exists and has entries, and only if
	 * not already selecting. It returns whether it switched, and resets selectedCount to 0.
	 */
	private boolean enterEditMode(){
		boolean good = false;
		if(isListMode()?shelfListView.getAdapter()!=null && !shelfListView.getAdapter().isEmpty():shelvesView.getAdapter()!=null && !shelvesView.getAdapter().isEmpty()){

			if(!editMode2){
				// toggleSelectionMode runs first so the entries carry their unselected icons
				// before the toolbar appears over them.
				toggleSelectionMode();
				showEditToolbar();
				if(!isListMode())shelvesView.setEditMode(true);
				pushFragment.setClickable(false);
				selectedCount = 0;
				good = true;
			}
		}
		return good;
	}
	
	/**
	 * Leaves multi-select and hides the toolbar. It returns false when not selecting, and
	 * onKeyDown then finishes the activity instead.
	 */
	private boolean dismissPopups(){
		boolean good = false;
		if(editMode2){
			if(pushFragment != null){
				pushFragment.setIntercept(false);
			}
			toggleSelectionMode();
			BatchToolBar.dismissIfShowing();
			if(!isListMode())shelvesView.setEditMode(false);
			pushFragment.setClickable(true);
			selectedCount = 0;
			good = true;
		}
		return good;
	}

	/**
	 * Scans allBooks for books whose file path is null or no longer exists; groups are skipped.
	 * Used when the user asks to delete other invalid books too.
	 */
	private List<BookShelfItem> collectMissingFiles() {
		List<BookShelfItem> invalidFiles = new ArrayList<BookShelfItem>();
		int size = allBooks.size();
		String filePath = "";
		for(int i = 0; i<size; i++){
			BookShelfItem bsi = allBooks.get(i);
			if(!(bsi instanceof BookShelfGroup)){
				filePath = bsi.iFileFullName;
				if(filePath == null || !(new File(filePath).exists())){
					invalidFiles.add(bsi);
				}
			}
		}
		return invalidFiles;
	}

	/**
	 * Bottom sheet with four ways to add books, placed using the header's height. Each choice
	 * first dismisses the sheet and then runs 300 ms later through scrollLayout's queue.
	 */
	private void showAddBookDialog() {
		final BottomDialog dialog = DialogBuilder.create(activity, R.layout.dlg_addbook_entry, headerView.getHeight(),true).build();
		View.OnClickListener l = new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dialog.dismiss();
				final int id=v.getId();

				scrollLayout.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						// MAX_VALUE is the top-level group id; while a folder is open the open
						// group's id is passed instead, so the added books can go into that
						// folder.
						int groupId = Integer.MAX_VALUE;

						if(dragGridFolder!=null && dragGridFolder.isShowing())
						{
							groupId = dragGridFolder.getData().iGroupId;
						}
						
				       	if(id == R.id.localadd_tv)
				        {
				        	Bundle bundle = new Bundle();
				        	bundle.putInt("default_intent_key", groupId);
							ActivityNavigator.getInstance().startActivity(MyBooksActivity.class, bundle);
				        }
				       	else if(id==R.id.yunadd_tv)
				       	{
				       		FileSynHelper.getInstance().showYunBook(groupId);
				       	}
						else if(id==R.id.share_tv)
						{
							ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Share.class);
						}
						else if(id==R.id.fileman_tv)
						{
							openFileman(groupId);
						}
					}
				}, 300);
			}
		};
       	// The four choices are styled the same way: text and icon tinted with ThemeColor[0].
       	TextView localAdd = (TextView) dialog.findViewById(R.id.localadd_tv);
       	localAdd.setOnClickListener(l);
       	localAdd.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
       	localAdd.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getTintedDrawable(R.drawable.addbook_local, 
				ThemeManager.getInstance().ThemeColor[0].iValue), null, null);
       	TextView yunadd = (TextView) dialog.findViewById(R.id.yunadd_tv);
       	yunadd.setOnClickListener(l);
       	yunadd.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
       	yunadd.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getTintedDrawable(R.drawable.addbook_yun, 
				ThemeManager.getInstance().ThemeColor[0].iValue), null, null);
       	TextView share = (TextView) dialog.findViewById(R.id.share_tv);
       	share.setOnClickListener(l);
       	share.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
       	share.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getTintedDrawable(R.drawable.addbook_vip, 
				ThemeManager.getInstance().ThemeColor[0].iValue), null, null);
       	TextView fileman = (TextView) dialog.findViewById(R.id.fileman_tv);
       	fileman.setOnClickListener(l);
       	fileman.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
       	fileman.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getTintedDrawable(R.drawable.toptool_filemanager, 
            ThemeManager.getInstance().ThemeColor[0].iValue), null, null);
	}
	
	/**
	 * Drops the cover bitmap stored by cacheCover; run when request 105 returns.
	 */
	private void clearStatCache(){
		MyApplication.getInstance().setCachedBitmap(null);
	}

	/**
	 * Reloads the shelf and then opens the subject page with id "51"; run when request 100 returns
	 * RESULT_OK.
	 */
	private void openSubjectPage() {
		DisplayUtils.initDisplay();
		refreshShelf2();
		Intent intent = new Intent(activity, Activity_Subject.class);
		intent.putExtra("id", "51");
		activity.startActivity(intent);
	}

	/**
	 * Creates the grid and list adapters the first time, later only points them at shelfItems and
	 * redraws. Each adapter gets four layouts with matching root ids in the order placeholder,
	 * import, book, group, and the holders choose their views by that root id.
	 */
	private void refreshAdapters()
	{
		if(shelvesView.getAdapter() == null){
			BookGridHolder ih = new BookGridHolder(activity, shelfItems);
			MultiLayoutAdapter ma = new MultiLayoutAdapter(ih, 
					new int[]{R.layout.bookshelf_grid_fake_item,R.layout.bookshelf_grid_import_item,
					R.layout.bookshelf_grid_item ,R.layout.book_group_grid_item 
			},
			new int[]{R.id.bookshelf_fake_grid,R.id.bookshelf_import_grid,R.id.bookshelf_item_grid,R.id.bookshelf_group_grid});
			// Display mode 1 is set whenever a reading-box entry exists on the shelf.
			if(hasCurrentGroup){
				ma.setDisplayMode(1);
			}
			shelvesView.setAdapter(ma);
			ma.setDataArrivedListener(this);

		}else{
			MultiLayoutAdapter ie = (MultiLayoutAdapter)shelvesView.getAdapter();
			// Reassigning items keeps the adapter on the same shelfItems object that reloadBooks
			// refills.
			ie.items = shelfItems;
			if(hasCurrentGroup){
				ie.setDisplayMode(1);
			}
			ie.notifyDataSetChanged();
		}


		if(shelfListView.getAdapter() == null){
			BookShelfItemHolder ih = new BookShelfItemHolder(activity, shelfItems);
			MultiLayoutAdapter la = new MultiLayoutAdapter(ih, 
					new int[]{R.layout.bookshelf_list_fake_item,R.layout.bookshelf_list_import_item,R.layout.bookshelf_list_item ,R.layout.book_group_list_item },
					new int[]{R.id.bookshelf_fake_list,R.id.bookshelf_import_list,R.id.bookshelf_item_list,R.id.bookshelf_group_list});
			if(hasCurrentGroup){
				la.setDisplayMode(1);
			}
			shelfListView.setAdapter(la);
			la.setDataArrivedListener(this);

		}else{
			MultiLayoutAdapter la = (MultiLayoutAdapter)shelfListView.getAdapter();
			la.items = shelfItems;
			if(hasCurrentGroup){
				la.setDisplayMode(1);
			}
			la.notifyDataSetChanged();
		}

		// Only the view of the other mode is hidden here; flipRunnable is what makes a view
		// visible.
		if(isListMode())
		{
			shelvesView.setVisibility(View.GONE);
		}
		else
		{
			shelfListView.setVisibility(View.GONE);
		}

		// The folder's adapter is built here only once, with an empty list, for the mode current
		// at that time; switchViewMode replaces it when the mode changes.
		if(dragGridFolder.getDragGrid().getAdapter()==null)
		{
			MultiLayoutAdapter ie;
			if(isListMode())
			{
				BookShelfItemHolder ih = new BookShelfItemHolder(activity, new ArrayList<BookShelfItem>());
				ie = new MultiLayoutAdapter(ih, 
						new int[]{R.layout.folder_fake_item,R.layout.bookshelf_list_import_item,R.layout.folder_list_item ,R.layout.book_group_list_item },
						new int[]{R.id.bookshelf_fake_list,R.id.bookshelf_import_list,R.id.folder_item_list,R.id.bookshelf_group_list});
				dragGridFolder.setGridColumns(false);
			}
			else
			{
				BookGridHolder ih = new BookGridHolder(activity, new ArrayList<BookShelfItem>());	
				// Folder cells are created with the pin flag off, so pinned members show no pin
				// mark inside a folder.
				ih.setChecked(false);
				ie = new MultiLayoutAdapter(ih,
						new int[]{R.layout.bookshelf_grid_fake_item,R.layout.bookshelf_grid_import_item,R.layout.folder_grid_item ,R.layout.book_group_grid_item },
						new int[]{R.id.bookshelf_fake_grid,R.id.bookshelf_import_grid,R.id.folder_item_grid,R.id.bookshelf_group_grid});
				dragGridFolder.setGridColumns(true);
			}
			dragGridFolder.getDragGrid().setAdapter(ie);
		}	
	}
	
	private void dismissSelectionBar(){
		BatchToolBar.dismissIfShowing();
	}
	
	/**
	 * Shows the batch toolbar with its total set to allBooks.size(). The three tools are added in
	 * the order delete, move, pin, which gives the indexes 0, 1 and 2 that onSelectionChanged and
	 * setItemDisabled(2, …) use.
	 */
	private void showEditToolbar(){
		if(pushFragment != null){
			pushFragment.setIntercept(true);
		}
		// While selecting, the pull-down header is told to intercept touches.
		BatchToolBar.show(activity,false);
		BatchToolBar.setTotal(allBooks.size());

		ArrayList<Map<String,Object>> dataChild = new ArrayList<Map<String,Object>>();

		Map<String,Object> deleteTool = new HashMap<String,Object>();
		deleteTool.put("text", "删除");	
		deleteTool.put("image", R.drawable.seltool_del);
		dataChild.add(deleteTool);
		Map<String,Object> moveTool = new HashMap<String,Object>();
		moveTool.put("text", "移动至");	
		moveTool.put("image", R.drawable.seltool_move);
		dataChild.add(moveTool);
		Map<String,Object> pinTool = new HashMap<String,Object>();
		pinTool.put("text", "置顶");	
		pinTool.put("image", R.drawable.seltool_top);
		dataChild.add(pinTool);

		BatchToolBar.showItems(dataChild, this);
		BatchToolBar.showBottomBar();
	}

	/**
	 * Flips editMode2. Entering gives every entry and every group member, except raw types -1 and
	 * -2, the unselected icon; leaving sets all icons to 0 (none). The order matters because the
	 * rest of the selection code compares icons with R.drawable.unselected and
	 * R.drawable.selected_pin.
	 */
	private void toggleSelectionMode() {
		editMode2 = !editMode2;
		if(editMode2)
		{
			for(BookShelfItem g:shelfItems)
			{
				if(g instanceof BookShelfGroup)
				{
					BookShelfGroup bg = (BookShelfGroup)g;
					for(BookShelfItem si:bg.iItems)
					{
						if(si.iFileTypeRaw!=-1 && si.iFileTypeRaw!=-2)
							si.iCheckType=R.drawable.unselected;
					}
				}
				if(g.iFileTypeRaw!=-1 && g.iFileTypeRaw!=-2)
					g.iCheckType = R.drawable.unselected;
			}
		}
		else
		{
			for(BookShelfItem g:shelfItems)
			{
				if(g instanceof BookShelfGroup)
				{
					BookShelfGroup bg = (BookShelfGroup)g;
					for(BookShelfItem si:bg.iItems)
					{
						si.iCheckType = 0;
					}
				}
				g.iCheckType = 0;
			}
		}
		notifyAdapters();
	}

	/**
	 * Rebuilds the pinned set from the active view's adapter and writes it back through
	 * Config.resetTopItems.
	 */
	private void refreshTopItems()
	{
		MultiLayoutAdapter ma = null;
		if(isListMode())
		{
			ma = (MultiLayoutAdapter) shelfListView.getAdapter();
		}
		else
		{
			ma = (MultiLayoutAdapter) shelvesView.getAdapter();
		}
		if(ma!=null)
		{
			ma.updateTopItems();
			Config.resetTopItems(ma.topItems);
		}
	}

	private void refreshData(){
		notifyAdapters();
	}

	/**
	 * The camera writes its photo into the editor's crop file, and request 102 then hands that
	 * file to cropImage.
	 */
	private void openCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(bookshelfHelper.getCropCoverFile()));
        startActivityForResult(intent, 102);
    }

	/**
	 * Null after onDestroy, or after onPause while the activity is finishing.
	 */
	public static BookShelfFragment getInstance() {
		return instance;
	}
	
	// One pushed style becomes a single shelf item; several become the "reading box" group.
	private Object buildReadingBox() {
		// Any exception here is swallowed, and whatever currentGroup holds at that point, possibly
		// null, is returned.
		try {
		// Runs only while no group was built yet and pushed styles exist; with no styles it
		// returns null and no reading-box entry is added.
		if (currentGroup == null && pushStyles != null && pushStyles.size() > 0)
		{
			if (pushStyles.size() == 1)
			{
				// Each pushed entry contributes only the first style in its own styles list.
				BookMeta.MBookStoreStyle style = pushStyles.get(0).styles.get(0);
				if (selectedItem == null)
				{
					selectedItem = new BookShelfItem();
					selectedItem.iFileTypeRaw = -1;
					selectedItem.iLastRead = style.lastRead;
					selectedItem.iFileType = 0;
					selectedItem.iCheckType = 0;
					selectedItem.iReadPercentRaw = 0;
					selectedItem.iReadPercent = "";
					selectedItem.iFileFullName = "";
					selectedItem.iCoverType = -1;
					selectedItem.iBookId = "-1";
					selectedItem.iCharpterCount = 0;
					selectedItem.iOnlineType = 0;
					selectedItem.iHaveNew = false;
					selectedItem.iTop = 0;
					selectedItem.iPosition = Integer.MIN_VALUE;
				}
				selectedItem.iCoverPath = style.coverUrl;
				selectedItem.iName = style.name;
				// A single pushed style becomes an entry with fixed id 21004 and the style stored
				// in iOther, which openItem reads for raw type -1.
				selectedItem.iId = 21004L;
				selectedItem.iOther = style;
				return selectedItem;
			}
			currentGroup = new BookShelfGroup();
			currentGroup.iLastRead = "";
			currentGroup.iName = "阅读宝箱";
			// This id marks the reading box everywhere else: no check icon, no selection, no lock
			// text, no add or ungroup buttons and no dragging inside it.
			currentGroup.iId = 2147483548L;
			currentGroup.iCheckType = 0;
			currentGroup.iPosition = Integer.MIN_VALUE;
			if (pushStyles != null && pushStyles.size() > 0)
			{
				pendingItems.clear();
				int size = pushStyles.size();
				for (int i = 0; i < size; i++)
				{
					BookMeta.MBookStoreStyle style = pushStyles.get(i).styles.get(0);
					BookShelfItem item = newReadingBoxItem();
					item.iCoverPath = style.coverUrl;
					item.iName = style.name;
					item.iOther = style;
					// Member ids count down from the box id: with three styles they are
					// 2147483547, 2147483546 and 2147483545.
					item.iId = 2147483548 - (i + 1);
					pendingItems.add(item);
				}
			}
			currentGroup.iItems = pendingItems;
		}
		} catch (Exception e) {
			
		}
		return currentGroup;
	}
	/**
	 * Builds one reading-box member: raw type -1 so openItem treats iOther as a store style,
	 * iPosition MIN_VALUE so order renumbering resets from it, and group fields pointing back at
	 * the box.
	 */
	private BookShelfItem newReadingBoxItem() {
		BookShelfItem item = new BookShelfItem();
		item.iFileTypeRaw = -1;
		item.iLastRead = "";
		item.iFileType = 0;
		item.iCheckType = 0;
		item.iReadPercentRaw = 0;
		item.iReadPercent = "";
		item.iFileFullName = "";
		item.iCoverType = -1;
		item.iBookId = "-1";
		item.iCharpterCount = 0;
		item.iOnlineType = 0;
		item.iHaveNew = false;
		item.iTop = 0;
		item.iPosition = Integer.MIN_VALUE;
		item.iGroupId = 2147483548;
		item.iGroupName = "阅读宝箱";
		return item;
	}

	/**
	 * Decodes a whole image file, returning null when the file is missing or cannot be decoded;
	 * onActivityResult uses it only to check that a picked cover is a readable image.
	 */
	private Bitmap decodeBitmap(File file) {
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
        try {
        	fileInputStream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
        return bitmap;
	}

	/**
	 * First half of the view-switch flip, turning the shelf to edge-on in 200 ms; this fragment
	 * listens, and onAnimationEnd posts flipRunnable for the second half.
	 */
	private void startFlipAnimation(float start,float end) {
		final float centerX = scrollLayout.getWidth() / 2.0f;
        final float centerY = scrollLayout.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(start,end, centerX,centerY, 310.0f, true);
        rotation.setDuration(200);
        rotation.setAnimationListener(this);
        scrollLayout.startAnimation(rotation);
	}
	
	/**
	 * Confirms removal of one entry after its swipe option opened. listType picks the adapter: 0
	 * list, 1 grid, 2 folder grid; any other value returns without a dialog.
	 */
	private void showDeleteDialog(final int position,final int listType) {
		final MultiLayoutAdapter adapter;
		if (listType == 0) {
			adapter = (MultiLayoutAdapter)shelfListView.getAdapter();
		} else if (listType == 1) {
			adapter = (MultiLayoutAdapter)shelvesView.getAdapter();
		} else if (listType == 2) {
			adapter = (MultiLayoutAdapter)dragGridFolder.getDragGrid().getAdapter();
		} else {
			adapter = null;
		}
		if (adapter == null)
			return;
		// One-element array so the inner listener can clear it; the dismiss listener redraws only
		// while it is still true, that is, unless a successful delete started the animated
		// removal.
		final boolean[] reloadNeeded = new boolean[] { true };
		final BookShelfItem target = (BookShelfItem)adapter.getItem(position);
		DialogBuilder.create(activity, true)
		.setMessage(String.format("确定删除《%s》阅读记录？", target.iName))
		.setButtons("删除", "同时删除书籍文件", new String[0])
		.setButtonColors(-1, -2302756).setDimColor(1711276032)
		.setClickListener(new DialogBuilder.DialogClickListener() {
					@Override
					public void onClick(int whichButton) {
						boolean isDelete = false;
						// A button index of -1 sets isDelete, which is passed on as the
						// delete-files flag.
						if (whichButton == -1) {
							isDelete = true;
						}
						boolean result = false;
						List<BookShelfItem> data = new ArrayList<BookShelfItem>();
						// A group is deleted as a whole shelf group, and its members are collected
						// so their downloads are removed too.
						if (target instanceof BookShelfGroup) {
							BookShelfGroup group = (BookShelfGroup) target;
							result = Config.DeleteBookshelfById(group.iGroupId,
							        -1, false, isDelete);
							data.addAll(group.iItems);
						} else {
							result = Config.DeleteReadRecord(target.iId,
							        target.iFileFullName, target.iCoverPath,
							        target.iOnlineType, isDelete);
							data.add(target);
						}
						if (result) {
							DownloadManager.getInstance().removeBooks(data);
						}
						if (result) {
							if (listType==0) {
								shelfListView.removeItemWithAnimation(position, new AnimEndListener() {
									@Override
									public void onAnimationEnd(Animation arg0) {
										// The entry leaves adapter.items only after the row
										// animation ends, so position is still the right index
										// when it is removed. A removed group's members are also
										// taken out of allBooks.
										BookShelfItem valueRemoved = (BookShelfItem) adapter.items.remove(position);
										if (valueRemoved instanceof BookShelfGroup) {
											allBooks.removeAll(((BookShelfGroup) valueRemoved).iItems);
										} else {
											allBooks.remove(valueRemoved);
										}
										adapter.notifyDataSetChanged();
									}
								});
							} else if (listType==1) {
								shelvesView.removeItemWithAnimation(position, new AnimEndListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
										BookShelfItem valueRemoved = (BookShelfItem) adapter.items.remove(position);
										if (valueRemoved instanceof BookShelfGroup) {
											allBooks.removeAll(((BookShelfGroup) valueRemoved).iItems);
										} else {
											allBooks.remove(valueRemoved);
										}
										adapter.notifyDataSetChanged();
									}
								});
							} else if (listType==2) {
								dragGridFolder.getDragGrid().removeItemWithAnimation(position, new AnimEndListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
										List levelData = adapter.items;
										// Folder deletion removes from the folder's item list and
										// allBooks, then redraws the folder.
										allBooks.remove(levelData.remove(position));
										dragGridFolder.refresh();
									}
								});
							}
							reloadNeeded[0] = false;
						} else {
							// When Config reports failure the adapter is marked changed and
							// redrawn so the swiped row returns to normal.
							adapter.setDataChanged(true);
							adapter.notifyDataSetChanged();
						}
					}
				}).build().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (reloadNeeded[0]) {
					adapter.setDataChanged(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Only code -1003 is handled: a dialog saying the book no longer exists, with a check box to
	 * also remove every other book whose file is missing. Button 0 removes the records without
	 * deleting files; groups are ignored.
	 */
	private void showInvalidBookDialog(int code, final BookShelfItem target) {
		switch (code) {
			case -1003: {
				DialogBuilder builder = DialogBuilder.create(activity,
						com.person.reader.R.layout.dialog_invalidbook_delete_content_model, true, new Object[0])
						.setButtons("确定", "取消", new String[0]).setButtonColors(-1, -2302756);
				BottomDialog bottomDialog = builder.build();
				AlignedTextView titleView = (AlignedTextView) bottomDialog.findViewById(com.person.reader.R.id.title_tv);
				final CheckBox checkBox = (CheckBox) bottomDialog.findViewById(com.person.reader.R.id.txt_checkBox);
				titleView.setTextColor(-10066330);
				titleView.setText("当前书籍不存在或已被移除，点击\"确定\"将从书架中删除该记录");
				checkBox.setText("同时删除其他无效书籍");
				checkBox.setChecked(false);
				builder.setClickListener(new DialogBuilder.DialogClickListener() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0 && !(target instanceof BookShelfGroup)) {
							BookShelfItem item = target;
							long iId = item.iId;
							String iFileFullName = item.iFileFullName;
							int iOnlineType = item.iOnlineType;
							String iCoverPath = item.iCoverPath;
							if (checkBox.isChecked()) {
								// The check box widens the removal to everything
								// collectMissingFiles finds in allBooks, not just this entry.
								if (Config.DeleteReadRecord(collectMissingFiles(), false)) {
									refreshShelf2();
								}
							} else if (Config.DeleteReadRecord(iId, iFileFullName, iCoverPath, iOnlineType, false)) {
								refreshShelf2();
							}
						}
					}
				});
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Starts the system crop action with aspect and output taken from the cover view's pixel size,
	 * so a 90 x 120 view asks for a 90:120 crop saved as 90 x 120. The result is written as JPEG
	 * to the temporary cover file, not returned in the intent.
	 */
	private void cropImage(Uri uri, int requestCode, View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", Uri.fromFile(bookshelfHelper.getTmpCoverFile()));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	// Meizu devices get a plain image picker without crop extras.
	private void pickImage(View view) {
		// On other devices the picker itself gets the crop extras and writes to the temporary
		// cover file; on the one brand named, a plain picker returns a content URI, which
		// onActivityResult copies and then crops.
		if (!"Meizu".equalsIgnoreCase(Build.MANUFACTURER) && !"Meizu".equalsIgnoreCase(Build.BRAND)) {
			int width = view.getWidth();
			int height = view.getHeight();
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(bookshelfHelper.getTmpCoverFile()));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 101);
		} else {
			startActivityForResult(new Intent("android.intent.action.GET_CONTENT").setType("image/*"), 101);
		}
	}

	/**
	 * Moves checked books, and on the shelf also checked groups, into target. Items go to the
	 * front of target and their new group is saved with their pins cleared through
	 * Config.updateBooksGroupAndClearTop. Both paths end by leaving the folder edit header and
	 * reloading from Config.
	 */
	private void moveToGroup(BookShelfGroup target, BookShelfGroup source, boolean fromFolder, List<BookShelfItem> items,
			List<BookShelfGroup> groups) {
		// From a folder, each item leaves the open group; a group left empty is deleted from
		// Config and from shelfItems, and the folder closes without animation.
		if (fromFolder) {
			for (BookShelfItem item : items) {
				source.iItems.remove(item);
				item.iGroupId = target.iGroupId;
			}
			target.iItems.addAll(0, items);
			Config.updateBooksGroupAndClearTop(items, target.iGroupId);
			// A pinned target changes the pinned set, so it is rebuilt and saved.
			if (target.iTop > 0) {
				refreshTopItems();
			}
			if (source.iItems.size() == 0) {
				Config.DeleteBookshelfById(source.iGroupId, -1, false, false);
				shelfItems.remove(source);
			}
			dragGridFolder.close(false);
			dismissSelectionBar();
		} else {
			// From the shelf, chosen groups are dissolved: each is removed and deleted in Config,
			// and its members join the moved items, which are then sorted by saved position before
			// insertion.
			for (BookShelfItem item : items) {
				shelfItems.remove(item);
				item.iGroupId = target.iGroupId;
			}
			for (BookShelfGroup group : groups) {
				shelfItems.remove(group);
				Config.DeleteBookshelfById(group.iGroupId, -1, true, false);
				items.addAll(group.iItems);
			}
			Collections.sort(items, new BookShelfItem.positionComparator());
			target.iItems.addAll(0, items);
			Config.updateBooksGroupAndClearTop(items, target.iGroupId);
			if (target.iTop > 0) {
				refreshTopItems();
			}
			dismissPopups();
		}
		exitEditMode();
		refreshShelf2();
	}
	
	/**
	 * Shared by download and sync task callbacks: success true on completion, false for progress
	 * updates and failures. It finds the book by unique id in the open folder's members or in
	 * allBooks, updates its progress text and state, and rebinds only the views still showing it.
	 */
	private void onBookDownloadChanged(BackgroundTask job,boolean success) {
		if (activity.isFinishing())
			return;
		if (job.payload instanceof BookDownloader.DownloadTask|| job.payload instanceof FileSynHelper.BookSynTask) {
			long totalSize = 0;
			long completeSize = 0;
			String bookName = "";
			long uniqueId = 0;
			if (job.payload instanceof BookDownloader.DownloadTask) {
				uniqueId = ((BookDownloader.DownloadTask)job.payload).uniqueId;
				completeSize = ((BookDownloader.DownloadTask)job.payload).completeSize;
				totalSize = ((BookDownloader.DownloadTask)job.payload).totalSize;
				bookName = ((BookDownloader.DownloadTask)job.payload).name;
			} else if (job.payload instanceof FileSynHelper.BookSynTask){
				uniqueId = ((FileSynHelper.BookSynTask)job.payload).uniqueId;
				completeSize = ((FileSynHelper.BookSynTask)job.payload).completeFileSize;
				totalSize = ((FileSynHelper.BookSynTask)job.payload).totalFileSize;
				bookName = ((FileSynHelper.BookSynTask)job.payload).book.getName();
			}
			// An id of 0 means no download or sync payload was recognized, and nothing changes.
			if (uniqueId > 0) {
				boolean inFolder = false;
				List<BookShelfItem> books;
				if (dragGridFolder != null && dragGridFolder.isShowing()) {
					inFolder = true;
					books = dragGridFolder.getData().iItems;
				}else {
					inFolder = false;
					books = allBooks;
				}
				BookShelfItem item = null;
				int index = 0;
				for (; index < books.size(); index = index + 1) {
					if (books.get(index).iId == uniqueId) {
						item = books.get(index);
						break;
					}
				}
				if (success) {
					// Book-title brackets are stripped first and the format adds them back, so a
					// name "《A》" gives the message "《A》下载成功！".
					final String message = String.format("《%s》下载成功！",bookName.replaceAll("《|》", ""));
					Toast.makeText(MyApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					
				}
				if (item != null) {
					// With no known total the text shows megabytes done, e.g. 3145728 bytes gives
					// "3.0M"; otherwise a whole percent, e.g. 512000 of 1024000 gives "50%".
					if (totalSize <= 0)
						item.iDownloadPercentStr = String.format("%.1fM", completeSize / 1024.0f / 1024.0f);
					else
						item.iDownloadPercentStr = String.format("%d%%", (int) (completeSize * 100.0 / totalSize));
					// State 2 (in progress or failed) makes the holders show the download text
					// instead of read progress; success sets state 0.
					item.iBookState = success ? 0 : 2;
					if (inFolder) {
						// Holders are reused, so a holder is redrawn only if its itemId still
						// equals this book's id.
						if (item.iViewHolder instanceof BookGridHolder
					        && ((BookGridHolder) item.iViewHolder).itemId == item.iId) {
							((BaseAdapter) dragGridFolder.getDragGrid()
							        .getAdapter()).notifyDataSetChanged();
						}
					} else {
						// Top-level books rebind only their download parts; books inside a closed
						// group redraw the group cell, whose holder itemId is the group id.
						if (item.iGroupId == Integer.MAX_VALUE) {
							if (item.iViewHolder instanceof BookGridHolder
						        && ((BookGridHolder) item.iViewHolder).itemId == item.iId) {
								((BookGridHolder) item.iViewHolder).bindItem(item);
							} else if (item.iViewHolder instanceof BookShelfItemHolder
						        && ((BookShelfItemHolder) item.iViewHolder).itemId == item.iId) {
								((BookShelfItemHolder) item.iViewHolder).bindDownloadState(item);
							}
						} else {
							BookShelfGroup group = null;
							int groupIndex = 0;
							for (; groupIndex < shelfItems.size(); groupIndex = groupIndex + 1) {
								if (shelfItems.get(groupIndex) instanceof BookShelfGroup
							        && item.iGroupId == shelfItems.get(groupIndex).iGroupId) {
									group = (BookShelfGroup) shelfItems.get(groupIndex);
									break;
								}
							}
							if (group != null) {
								if (group.iViewHolder instanceof BookGridHolder
							        && ((BookGridHolder) group.iViewHolder).itemId == group.iGroupId) {
									((BookGridHolder) group.iViewHolder).bindItem(group);
								} else if (group.iViewHolder instanceof BookShelfItemHolder
							        && ((BookShelfItemHolder) group.iViewHolder).itemId == group.iGroupId) {
									((BookShelfItemHolder) group.iViewHolder).bindDownloadState(group);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Asks the store for books matching the edited name, with this fragment as listener.
	 */
	private void searchBook(String s) {
		BookStoreDataHandler.getInstance().searchBookByName(s, this);
	}
	
	/**
	 * Runs the deletion on a background task with a progress message. onDoTask reads the params by
	 * index (groups, books, delete-files flag, folder flag), and onComplete(Object, boolean)
	 * handles the result.
	 */
	private void deleteBooks(List<BookShelfGroup> delGroups,List<BookShelfItem> delItems,boolean deleteFiles,boolean hasGroup) {
		Object[] params = new Object[] { delGroups, delItems,deleteFiles,hasGroup};
		BackgroundTask backgroundTask = new BackgroundTask(activity, "正在删除书籍...", 3, this, 0);
		backgroundTask.startTask(params);
	}

	// With checkAll false only the first info is checked, and a toast tells when nothing changed.
	private void applyUpdateInfo(boolean checkAll, List<BookMeta.MBookSimpleInfo> infos) {
		// Matches each info to the book in allBooks with the same online type and numeric id and
		// only ever raises the chapter count. For example, an info with 120 chapters against a
		// book saved with 118 sets 120, marks it new and queues one update row.
		boolean updated = false;
		int size = infos.size();
		List<Map<String, Object>> updates = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			BookMeta.MBookSimpleInfo info = infos.get(i);
			int count = allBooks.size();
			for (int j = 0; j < count; j++) {
				BookShelfItem item = allBooks.get(j);
				long bookId = Long.parseLong(item.iBookId);
				if (item.iOnlineType != info.onlineType || bookId != info.bookId) {
					continue;
				}
				if (info.chapterCount > item.iCharpterCount) {
					item.iCharpterCount = info.chapterCount;
					item.iHaveNew = true;
					Map<String, Object> map = new HashMap<>();
					map.put("uniqueid", item.iId);
					map.put("chapter_count", info.chapterCount);
					map.put("lastUpdateTime", Long.parseLong(info.lastUpdateTime));
					map.put("status", item.iStatus);
					updates.add(map);
					updated = true;
				}
				// Only the first matching book is considered for each info, whether or not it was
				// updated.
				break;
			}
			if (!checkAll) {
				if (!updated) {
					Toast.makeText(activity, "没有更新章节", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		if (updated) {
			Config.UpdateBookUpdateInfo(updates);
		}
		// refreshShelf redraws without reloading, so the in-memory counts and new flags show at
		// once.
		refreshShelf();
	}

    /**
     * Changes check marks in itemList: position -1 selects all, -2 clears all, any other position
     * toggles that entry. It returns false, changing nothing, for a null or empty list, and
     * redraws the folder if it is showing or else the shelf adapters.
     */
    private boolean updateSelection(int position, List<BookShelfItem> itemList) {
        boolean isChanged = false;
        if (null != itemList && itemList.size() > 0) {
            // Select all counts books: each group adds its member count and each book adds 1
            // unless its raw type is -1, -2 or -3. A group of 3 plus a book and an import entry
            // gives 4.
            if (-1 == position) {
                int selectCount = 0;
                for (BookShelfItem item : itemList) {
                    if (item instanceof BookShelfGroup) {
                        selectCount += ((BookShelfGroup) item).iItems.size();
                        item.iCheckType = R.drawable.selected_pin;
                    } else {
                        if (item.iFileTypeRaw != -1
                                && item.iFileTypeRaw != -2
                                && item.iFileTypeRaw != -3) {
                            item.iCheckType = R.drawable.selected_pin;
                            ++selectCount;
                        }
                    }
                }
                MultiLayoutAdapter adp ;
                if(isListMode()){
                	 adp = (MultiLayoutAdapter) shelfListView.getAdapter();
                }else{
                   adp = (MultiLayoutAdapter) shelvesView.getAdapter();
                }
                // selectedCount becomes the number of shelf entries minus the adapter's
                // placeholders, and the pin tool is disabled because more than one entry is now
                // selected.
                selectedCount = shelfItems.size() - adp.getPlaceholderCount();
                BatchToolBar.updateSelectCount(selectCount);
                BatchToolBar.setItemDisabled(2, true);
            } else if (-2 == position) {
                for (BookShelfItem bookShelfItem : itemList) {
                    if (bookShelfItem instanceof BookShelfGroup) {
                        BookShelfGroup group = (BookShelfGroup) bookShelfItem;
                        if (group.iCheckType == R.drawable.selected_pin) {
                            group.iCheckType = R.drawable.unselected;
                        }
                        for (BookShelfItem bookItem : group.iItems) {
                            if (bookItem.iCheckType == R.drawable.selected_pin) {
                                bookItem.iCheckType = R.drawable.unselected;
                            }
                        }
                    } else {
                        if (bookShelfItem.iCheckType == R.drawable.selected_pin) {
                            bookShelfItem.iCheckType = R.drawable.unselected;
                        }
                    }
                }
                selectedCount = 0;
                BatchToolBar.updateSelectCount(0);
                BatchToolBar.setItemDisabled(2, false);
            } else {
                BookShelfItem item = itemList.get(position);
                // The reading-box group cannot be selected.
                if (!((item instanceof BookShelfGroup && item.iId == 2147483548L) )) {
                    if (item.iCheckType == R.drawable.unselected) {
                        item.iCheckType = R.drawable.selected_pin;
                        if (item instanceof BookShelfGroup) {
                            final BookShelfGroup currentGroup = (BookShelfGroup) item;
                            // Selecting a group adds its member count to the toolbar's count, e.g.
                            // 2 plus a group of 3 shows 5; selecting a book passes
                            // Integer.MAX_VALUE to updateSelectCount.
                            int selectCount = BatchToolBar.getSelectedCount();
                            BatchToolBar.updateSelectCount(currentGroup.iItems.size() + selectCount);
                        } else {
                            BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
                        }
                        selectedCount++;
                    } else if (item.iCheckType == R.drawable.selected_pin) {
                        item.iCheckType = R.drawable.unselected;
                        if (item instanceof BookShelfGroup) {
                            final BookShelfGroup currentGroup = (BookShelfGroup) item;
                            // Deselecting a group subtracts its member count, floored at 0: a
                            // count of 5 minus 3 gives 2, while 2 minus 3 gives 0.
                            if (BatchToolBar.getSelectedCount() >= currentGroup.iItems.size()) {
                                BatchToolBar.updateSelectCount(BatchToolBar.getSelectedCount() - currentGroup.iItems.size());
                            } else {
                                BatchToolBar.updateSelectCount(0);
                            }
                        } else {
                            BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                        }
                        selectedCount--;
                    }
                    // The pin tool acts on one entry only, so it stays enabled only while at most
                    // one is selected.
                    if (selectedCount <= 1) {
                        BatchToolBar.setItemDisabled(2, false);
                    } else {
                        BatchToolBar.setItemDisabled(2, true);
                    }
                }
            }

            if (null != dragGridFolder && dragGridFolder.isShowing()) {
                dragGridFolder.refresh();
            } else {
                notifyAdapters();
            }
            isChanged = true;
        }
        return isChanged;
    }
    /**
     * Returns the index of the first store style whose name equals text, ignoring case. Empty text
     * or no match gives 0, the same as a match at index 0, which the callers treat as nothing to
     * move.
     */
    private int indexOfStyle(String text) {
        int type = 0;
        if (StringUtils.isNotEmpty(text)) {
            final int count = MainSlidingActivity.sStoreStyles.size();
            for (int index = 0; index < count; ++index) {
                if (text.equalsIgnoreCase(MainSlidingActivity.sStoreStyles.get(index).name)) {
                    type = index;
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Opens the file manager; the group id tells it where added books should go.
     */
    private void openFileman(int t) {
        Intent intent = new Intent(BookShelfFragment.this.activity, Fileman.class);
        intent.putExtra("default_intent_key", t);
        startActivity(intent);
    }

    /**
     * Turns the header into folder controls: add, ungroup and a lock toggle, with a header tap
     * closing the folder. The reading box keeps add and ungroup hidden.
     */
    private void showGroupToolbar(long groupId) {
        dragGridFolder.enterEditMode();
        ((View) emptyText.getParent()).setVisibility(View.INVISIBLE); // 空书架提示
        gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_ungroup));
        backButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        if (groupId != 2147483548L) {
            addButton.setVisibility(View.VISIBLE);
            gridToggle.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
            gridToggle.setVisibility(View.INVISIBLE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddBookDialog();
            }
        });
        gridToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragGridFolder.ungroup();
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragGridFolder.close();
            }
        });
        showLockText();
        lockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-locked group asks for the pattern to unlock it (action 2), any other
                // group to lock it (action 3).
                askLockPattern(dragGridFolder.getData().iLocked ? 2 : 3, dragGridFolder.getPosition());
            }
        });
    }

    /** Unlock or lock for the open group, offered while an app lock pattern is set. */
    private void showLockText() {
        BookShelfGroup group = dragGridFolder.getData();
        boolean shown = dragGridFolder.isShowing() && isLoggedIn() && group != null && group.iId != 2147483548L;
        lockText.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (group != null)
            lockText.setText(group.iLocked ? "解锁" : "加锁");
    }

    /** Asks for the pattern (request 7); handleLockResult then opens (1), unlocks (2) or locks (3) the group. */
    private void askLockPattern(int action, int index) {
        // Stored before the activity starts because the answer arrives later in onActivityResult.
        lockAction = action;
        lockGroupIndex = index;
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("default_intent_key", 0);
        intent.putExtra("default_intent_key2", 1);
        startActivityForResult(intent, 7);
    }

    /**
     * 获取第position个内容的cover的区域
     *
     * @param position
     * @param bCacheCover
     * @return
     */
    private Rect getGridItemRect(int position, boolean bCacheCover) {
        // Converts the adapter position into a child index of the visible views; position 12 with
        // first visible 8 is child 4. Positions outside the visible range give null.
        int visibleItems = position - shelvesView.getFirstVisiblePosition();
        if (visibleItems >= 0 && visibleItems < shelvesView.getChildCount()) {
            Rect rect = new Rect();
            View relativeLayout = shelvesView.getChildAt(visibleItems).findViewById(R.id.layout_cover);
            if (relativeLayout == null) {
                return null;
            }
            ImageView iv = (ImageView) relativeLayout.findViewById(
                    R.id.cover);
            if (iv == null) {
                return null;
            }
            int bitmapPosition[] = new int[2];
            iv.getLocationInWindow(bitmapPosition);
            // With caching on, the cover's drawing cache is copied at the view's size and stored
            // through cacheCover before the cache is destroyed.
            if (bCacheCover) {
                iv.buildDrawingCache();
                Bitmap bitmap = iv.getDrawingCache();
                bitmap = Bitmap.createScaledBitmap(bitmap, iv.getWidth(),
                        iv.getHeight(), false);
                cacheCover(bitmap);
                iv.destroyDrawingCache();
            }
            // The rect is in window coordinates and covers the whole cover view.
            rect.set(bitmapPosition[0], bitmapPosition[1], bitmapPosition[0]
                    + iv.getWidth(), bitmapPosition[1] + iv.getHeight());

            return rect;
        }
        return null;
    }

    /**
     * Returns the window rect of a visible list row's thumbnail, excluding its padding, or null
     * when the row is off screen or has no thumbnail.
     */
    private Rect getListItemRect(int position, boolean bCacheCover) {
        int visibleItems = position - shelfListView.getFirstVisiblePosition();
        if (visibleItems >= 0 && visibleItems < shelfListView.getChildCount()) {
            Rect rect = new Rect();
            View item = shelfListView.getChildAt(visibleItems);
            View scaleImageView = item.findViewById(
                    R.id.thumb_iv);
            if (scaleImageView == null) {
                return null;
            }
            int p_left = scaleImageView.getPaddingLeft();
            int p_top = scaleImageView.getPaddingTop();
            int p_right = scaleImageView.getPaddingRight();
            int p_bottom = scaleImageView.getPaddingBottom();
            int bitmapPosition[] = new int[2];
            scaleImageView.getLocationInWindow(bitmapPosition);
            // The cached copy is the drawing cache cropped to the content area inside the padding;
            // the intermediate crop is recycled only when scaling produced a different bitmap.
            if (bCacheCover) {
                scaleImageView.buildDrawingCache();
                Bitmap bitmap = scaleImageView.getDrawingCache();
                bitmap = Bitmap.createBitmap(bitmap, p_left, p_top,
                        scaleImageView.getWidth() - p_right - p_left,
                        scaleImageView.getHeight() - p_bottom - p_top);
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                cacheCover(scaled);
                scaleImageView.destroyDrawingCache();
                if (scaled != bitmap && !bitmap.isRecycled())
                    bitmap.recycle();
            }

            // Padding is removed from each side: a thumb at (20, 300), 80 x 110 with 4 px padding
            // all round, gives (24, 304, 96, 406).
            rect.set(p_left + bitmapPosition[0], p_top + bitmapPosition[1],
                    bitmapPosition[0] + scaleImageView.getWidth() - p_right,
                    bitmapPosition[1] + scaleImageView.getHeight() - p_bottom);
            return rect;
        }
        return null;
    }

    /**
     * Picks one style, adds it to the shared style list if absent, moves the styles named by
     * sTitle and sSubtitle to the first two slots, prefetches the first section's background
     * texture and hands the first style to the header. Any exception is swallowed.
     */
    private void loadStyles(List<BookMeta.MBookStoreStyle> styles) {
        try {
            if (styles != null && styles.size() > 0) {
                BookMeta.MBookStoreStyle getSubStyle = styles.get(0);
                int vipLvl = VipManager.getInstance().getCircleMaster();
                final String styleName = vipLvl != 1 && vipLvl != 2 ? "" : "";
                int size = styles.size();
                for (int index = 0; index < size; ++index) {
                    BookMeta.MBookStoreStyle style = styles.get(index);
                    if (styleName.equalsIgnoreCase(style.name)) {
                        getSubStyle = style;
                        break;
                    }
                }

                if (TextUtils.isEmpty(getSubStyle.name)) {
                    getSubStyle.name = styleName;
                }

                MainSlidingActivity.addStyleIfAbsent(getSubStyle, true);

                // Reordering happens only with more than one style. For [A, B, C] with sTitle "C"
                // the list becomes [C, A, B]; an index of 0 leaves the list as it is.
                if (MainSlidingActivity.sStoreStyles.size() > 1) {
                    int typeIndex = 0;
                    typeIndex = indexOfStyle(MainSlidingActivity.sTitle);
                    if (typeIndex > 0) {
                        BookMeta.MBookStoreStyle tempSubStyle = MainSlidingActivity.sStoreStyles.remove(typeIndex);
                        MainSlidingActivity.sStoreStyles.add(0, tempSubStyle);
                    }

                    typeIndex = indexOfStyle(MainSlidingActivity.sSubtitle);
                    if (typeIndex > 0) {
                        BookMeta.MBookStoreStyle tempSubStyle = MainSlidingActivity.sStoreStyles.remove(typeIndex);
                        MainSlidingActivity.sStoreStyles.add(1, tempSubStyle);
                    }
                }
                getSubStyle = MainSlidingActivity.sStoreStyles.get(0);
                final String backgroundTexure = getSubStyle.sections.get(0).textureUrl;
                if (!TextUtils.isEmpty(backgroundTexure)) {
                    // The cache file name comes from the texture URL plus ".jpg"; the download is
                    // queued only when that file is missing.
                    String covName = ImageLoader2.getInstance().getCachePath(backgroundTexure + ".jpg",
                            ImageLoader2.getInstance().cacheDir);
                    if (!new File(covName).exists()) {
                        HttpRequest getcoverHttpRequest = new HttpRequest(0,
                                backgroundTexure,
                                HttpRequest.HttpMethod.METHOD_GET, null);
                        getcoverHttpRequest.setSavePath(covName);
                        HttpManager.getInstance().addRequest(getcoverHttpRequest);
                    }
                }
                pushFragment.setStoreStyle(getSubStyle);
                refreshPage(1);
            } else {
                // With no styles, page 0 of the existing list is shown instead.
                refreshPage(0);
            }
            if (StringUtils.isNotEmpty(MainSlidingActivity.sTitle)) {
                pushFragment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                }, 1000);
            }
            // The title is used once: after scheduling the scroll it is cleared so later loads do
            // not scroll again.
            if (StringUtils.isNotBlank(MainSlidingActivity.sTitle)) {
                MainSlidingActivity.sTitle = "";
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Disabled while the folder popup animates (onAnimGoing) and enabled again when it opens or is
     * dismissed.
     */
    private void setToolbarEnabled(boolean isEnabled) {
        backButton.setEnabled(isEnabled);
        gridToggle.setEnabled(isEnabled);
        addButton.setEnabled(isEnabled);
    }

    /**
     * Shows the toolbar with the "release to enter multi-select" tip when a shelf drag starts.
     */
    private void enterMultiSelect(int index) {
        BatchToolBar.show(activity,false);
        filterText = "松手进入多选模式";
        BatchToolBar.setTipText(filterText);
    }

    /**
     * Acts on the first checked entry in itemList only. A pinned entry is unpinned and the shelf
     * reloaded from Config; an unpinned one is pinned and moved to the adapter's pin insert index.
     * Returns false when nothing is checked.
     */
    private boolean toggleTop(List<BookShelfItem> itemList) {
        BookShelfItem selectedItemTop = null;
        boolean isChanged = false;
        for (BookShelfItem bookShelfItem : itemList) {
            if (bookShelfItem.iCheckType == R.drawable.selected_pin) {
                selectedItemTop = bookShelfItem;
                break;
            }
        }
        if (null != selectedItemTop) {
            if (selectedItemTop.iTop > 0) {
                if (selectedItemTop instanceof BookShelfGroup) {
                    Config.UpdateGroupToTop(
                            (BookShelfGroup) selectedItemTop, false);
                } else {
                    Config.UpdateReadRecord(selectedItemTop.iId, 0);
                }
                // reloadBooks refills the same shelfItems object, so the adapters see the new
                // order after notifyAdapters; check icons are reset because the reload leaves the
                // stored icons.
                this.reloadBooks();

                for (BookShelfItem bookShelfItem : shelfItems) {
                    if (bookShelfItem instanceof BookShelfGroup) {
                        for (BookShelfItem bookItem : ((BookShelfGroup) bookShelfItem).iItems) {
                            if (bookItem.iFileTypeRaw != -1 && bookItem.iFileTypeRaw != -2) {
                                bookItem.iCheckType = R.drawable.unselected;
                            }
                        }
                    }
                    if (bookShelfItem.iFileTypeRaw != -1 && bookShelfItem.iFileTypeRaw != -2) {
                        bookShelfItem.iCheckType = R.drawable.unselected;
                    }
                }
                this.notifyAdapters();
            } else {
                int topValue = -1;
                if (selectedItemTop instanceof BookShelfGroup) {
                    topValue = Config.UpdateGroupToTop(
                            (BookShelfGroup) selectedItemTop, true);
                } else {
                    topValue = Config.UpdateReadRecordToTop(
                            selectedItemTop.iId, -1);
                }

                // Config returns the new pin value, and only a value above 0 moves the entry; if
                // getTopInsertIndex returns 2, the entry is taken out and re-inserted at index 2.
                if (topValue > 0) {
                    selectedItemTop.iTop = topValue;
                    selectedItemTop.iCheckType = R.drawable.unselected;
                    if (isListMode()) {
                        MultiLayoutAdapter adp = (MultiLayoutAdapter) shelfListView
                                .getAdapter();
                        itemList.remove(selectedItemTop);
                        itemList.add(adp.getTopInsertIndex(), selectedItemTop);
                        adp.notifyDataSetChanged();
                    } else {
                        MultiLayoutAdapter adp = (MultiLayoutAdapter) shelvesView
                                .getAdapter();
                        itemList.remove(selectedItemTop);
                        itemList.add(adp.getTopInsertIndex(), selectedItemTop);
                        adp.notifyDataSetChanged();
                    }
                }
            }
            // After pinning or unpinning the selection is treated as empty, so the pin tool is
            // enabled again.
            BatchToolBar.updateSelectCount(0);
            BatchToolBar.setItemDisabled(2, false);
            selectedCount = 0;
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Shows the style at index if the shared list holds that many; the flag tells the header
     * whether it is the first style.
     */
    private void refreshPage(int index) {
        if (MainSlidingActivity.sStoreStyles.size() > index) {
            BookMeta.MBookStoreStyle getSubStyle4Draw = MainSlidingActivity.sStoreStyles.get(index);
            pushFragment.setStoreStyle(getSubStyle4Draw, index == 0);
        }
    }

    /**
     * Logged in means the token key exists and holds a non-empty string.
     */
    public static boolean isLoggedIn() {
        return Config.ContainKey("syspref_usertoken_v4")
                && Config.GetString("syspref_usertoken_v4", "").length() > 0;
    }

    /** Whether locking is on: a lock pattern is set. */
    private boolean isLockEnabled() {
        return isLoggedIn();
    }

    /** Whether the pattern screen (request 7) passed: it answered other than by being backed out of. */
    private boolean checkLockPassword() {
        return !lockCancelled;
    }

    /*
     * 初始化DragGridView， 包括拖动缩放，是否透明，是否响应时间，是否可放下直接合成一个文件夹
     */
    private void configureDragGrid() {
        shelvesView.setDragScale(1);
        shelvesView.setDragTranslucent(false);
        shelvesView.setFolderEnable(true);// 设置是否可放下直接合成一个文件夹
        shelvesView.setResponseInTime(false);// 不立即响应
        shelvesView.setAutoScrollEnabled(true); // drag拖住边缘自动滚动
    }

    /**
     * Restricted folder header, used for month-package groups and for group id -2147483647: back,
     * toggle and add buttons are removed and a header tap closes the folder.
     */
    private void enterEditMode2() {
        dragGridFolder.enterEditMode();
        ((View) emptyText.getParent()).setVisibility(View.INVISIBLE); // 空书架提示
        backButton.setVisibility(View.GONE);// 回退按钮
        gridToggle.setVisibility(View.GONE);// 切换按钮
        addButton.setVisibility(View.GONE);// 增加按钮
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragGridFolder.close();
            }
        });
    }

    /**
     * Restores the shelf header: title parent shown, back and toggle visible, add hidden, lock
     * text updated, and the toggle icon set to the mode it would switch to.
     */
    private void exitEditMode() {
        dragGridFolder.exitEditMode();
        ((View) emptyText.getParent()).setVisibility(View.VISIBLE); // 空书架提示
        headerView.setOnClickListener(null);
        showLockText();
        backButton.setVisibility(View.VISIBLE);
        gridToggle.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.INVISIBLE);
        if (isListMode()) {
            gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_grid));
        } else {
            gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_list));
        }
        backButton.setOnClickListener(BookShelfFragment.this);
        gridToggle.setOnClickListener(BookShelfFragment.this);
    }

    /**
     * Wires the shelf's swipe options, drop-into-group, exchange and drag-drop events, the list's
     * options and the folder grid's long press. Most handlers post their work so it runs after the
     * current gesture event.
     */
    private void setupShelfListeners() {
        shelvesView.setOptionCallBack(new ShelfDragGrid.OptionCallback() {
            @Override
            public void onDeleteItem(final int position) {
                BookShelfFragment.this.shelvesView.post(new Runnable() {
                    @Override
                    public void run() {
                        final MultiLayoutAdapter adapter = (MultiLayoutAdapter)
                                BookShelfFragment.this.shelvesView.getAdapter();
                        if (adapter != null && adapter.getItemAt(position) != null) {
                            final BookShelfItem iBookShelfItem = adapter.getItemAt(position);
                            if (iBookShelfItem != null) {
                                BookShelfFragment.this.dismissSelectionBar();
                                String bookid = iBookShelfItem.iBookId;
                                // Local books (online type below 1) use an id derived from their
                                // local id, and their online type is sent as -1.
                                if (iBookShelfItem.iOnlineType < 1) {
                                    bookid = DisplayUtils.getEmbedBookId(iBookShelfItem.iId);
                                }
                                BookStoreDataHandler.getInstance()
                                        .deleteReadProgress(bookid, iBookShelfItem.iOnlineType > 0 ? iBookShelfItem.iOnlineType : -1, new DataArrivalListener() {
                                            @Override
                                            public boolean OnNewDataArrived(int requestCode, int errorCode, Object data, Object... params) {
                                                if (BookStoreTabFragment.getInstance() != null) {
                                                    BookStoreTabFragment.getInstance().reloadCurrent();
                                                }
                                                MyApplication.updateBookTopic(iBookShelfItem.iId, 0);
                                                Toast.makeText
                                                        (BookShelfFragment.this.activity, "取消分享成功", 0).show();
                                                return true;
                                            }
                                        });
                            }
                        }
                    }
                });
            }

            @Override
            public void onOptionToggled(boolean isLongPress, boolean isDrop) {
                // Shows "release to cancel sharing" while the option is held, or "release to enter
                // multi-select" otherwise.
                BookShelfFragment.this.filterText = isLongPress ? "松手取消分享" : "松手进入多选模式";
                BatchToolBar.setTipText(BookShelfFragment.this.filterText);
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onItemOpened(final int position) {
                // Opening an entry's option on the grid asks to delete it (list type 1).
                BookShelfFragment.this.showDeleteDialog(position, 1);
            }
        });

        shelvesView.setOnDropInGroupListener(new DragGrid.OnDropInGroupListener() {
            @Override
            public void onEnterGroup() {
                // Outside multi-select, hovering over a group shows the "release to merge" tip.
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            BatchToolBar.setTipText("松手完成合并");
                        }
                    });
                }
            }

            @Override
            public void onDropInGroup(int startPos, int endPos) {
                // In multi-select, dropping onto a group fixes the check state. A freshly merged
                // group (icon 0) reads its first two members, so it must hold at least two: both
                // selected selects the group and drops selectedCount by one; mixed clears all
                // three.
                if (editMode2) {
                    BookShelfItem holdItem = shelfItems.get(startPos);
                    BookShelfItem targetItem = shelfItems.get(endPos);
                    if (targetItem instanceof BookShelfGroup) {
                        if (targetItem.iCheckType == 0) {
                            BookShelfItem inner0 = ((BookShelfGroup) targetItem).iItems.get(0);
                            BookShelfItem inner1 = ((BookShelfGroup) targetItem).iItems.get(1);
                            if (inner0.iCheckType == R.drawable.selected_pin
                                    && inner1.iCheckType == R.drawable.selected_pin) {
                                selectedCount--;
                                targetItem.iCheckType = R.drawable.selected_pin;
                            } else if (inner0.iCheckType == R.drawable.unselected
                                    && inner1.iCheckType == R.drawable.unselected) {
                                targetItem.iCheckType = R.drawable.unselected;
                            } else {
                                targetItem.iCheckType = R.drawable.unselected;
                                inner1.iCheckType = R.drawable.unselected;
                                inner0.iCheckType = R.drawable.unselected;
                                BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                                selectedCount--;
                            }

                        } else if (targetItem.iCheckType == R.drawable.selected_pin
                                && holdItem.iCheckType == R.drawable.unselected) {
                            // A selected group taking an unselected item adds it to the toolbar
                            // count; two selected entries merging drop selectedCount by one; an
                            // unselected group taking a selected item clears it from the count.
                            BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
                        } else if (targetItem.iCheckType == R.drawable.selected_pin
                                && holdItem.iCheckType == R.drawable.selected_pin) {
                            selectedCount--;
                        } else if (targetItem.iCheckType == R.drawable.unselected
                                && holdItem.iCheckType == R.drawable.selected_pin) {
                            BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                            selectedCount--;
                        }
                    }
                }
            }

            @Override
            public void onLeaveGroup() {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            BatchToolBar.setTipText(filterText);
                        }
                    });
                }
            }
        });

        // Outside multi-select, the tip says "release to finish moving" once the drag left its
        // start cell and returns to the multi-select tip when back.
        shelvesView.setOnExchangeListener(new DragGrid.OnExchangeListener() {
            @Override
            public void onExchange(final int position) {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (shelvesView.getStartDragPosition() != position) {
                                filterText = "松手完成移动";
                            } else {
                                filterText = "松手进入多选模式";
                            }
                            BatchToolBar.setTipText(filterText);
                        }
                    });
                }
            }
        });

        shelvesView.setOnDragDropListener(new DragGrid.OnDragDropListener() {
            @Override
            public void onDrop(int x, int y, final int position) {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A drop on another cell ends the drag and hides the tip bar. A drop
                            // back on the start cell with no move and no merge acts as a long
                            // press: multi-select starts with that entry selected.
                            if (shelvesView.getStartDragPosition()
                                    != position) {
                                dismissSelectionBar();
                            } else {
                                if (!shelvesView.isItemMoved()
                                        && !shelvesView.isDropInGroup()) {
                                    enterEditMode();
                                    updateSelection(shelvesView.getStartDragPosition(),
                                            shelfItems);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDragMove(int startX, int startY, int endX, int endY) {
            }

            @Override
            public void onDragStart(final int oldPosition, int newPosition, int animationType) {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tip bar appears at the start of every shelf drag outside
                            // multi-select.
                            enterMultiSelect(oldPosition);
                        }
                    });
                }
            }
        });

        shelfListView.setOptionCallBack(new ShelfListview.OptionCallback() {
            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onItemOpened(final int position) {
                // Opening an option on a list row asks to delete it (list type 0).
                BookShelfFragment.this.showDeleteDialog(position, 0);
            }

            @Override
            public void onItemLongClicked(final int position) {
                if (!editMode2) {
                    shelfListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A long press on a list row starts multi-select and selects that row.
                            enterEditMode();
                            updateSelection(position, shelfItems);
                        }
                    });
                }
            }
        });

        dragGridFolder.getDragGrid().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // In list mode a long press disables dragging and starts selection with that
                // member, except in the reading box. In grid mode it enables dragging, again
                // except in the reading box.
                if (BookShelfFragment.this.isListMode()) {
                    BookShelfFragment.this.dragGridFolder.getDragGrid().setDragEnabled(false);
                    if (BookShelfFragment.this.dragGridFolder.getData().iId != 2147483548L) {
                        BookShelfFragment.this.dragGridFolder.startSelection();
                        BookShelfFragment.this.updateSelection(position, BookShelfFragment.this.dragGridFolder.getData()
                                .iItems);
                    }
                } else if (BookShelfFragment.this.dragGridFolder.getData().iId != 2147483548L) {
                    BookShelfFragment.this.dragGridFolder.getDragGrid().setDragEnabled(true);
                } else {
                    BookShelfFragment.this.dragGridFolder.getDragGrid().setDragEnabled(false);
                }

                return true;
            }
        });
    }

    /**
     * Wires dragging inside the folder. The listener keeps a movedOut flag: dragging an item below
     * the folder's grid takes it out of the group, puts it on the shelf and continues the same
     * drag there, and the later drop animates onto the shelf.
     */
    private void setupFolderListeners() {
        dragGridFolder.setOnFolderItemDragDropListener(new DragGrid.OnDragDropListener() {
            // true once the dragged item has left the folder and been put onto the shelf
            private boolean movedOut;

            {
                movedOut = false;
            }


            @Override
            public void onDrop(int x, int y, final int position) {
                // Reading-box members cannot be dragged or dropped.
                if (dragGridFolder.getData().iId != 2147483548L) {
                    if (!(BookShelfFragment.this.isListMode()) && movedOut) {
                        int[] location = new int[2];
                        // After a move-out, the drop animates to the shelf's drop location, or
                        // back out (null target) when the shelf has none; the shelf's folder
                        // listener is then removed.
                        if (!shelvesView.getDropLocation(location, false)) {
                            dragGridFolder.getDragGrid().animateDropTo(null, -1, -1);
                            shelvesView.setDropping(false);
                        } else {
                            dragGridFolder.getDragGrid().animateDropTo(shelvesView,
                                    location[0], location[1]);
                            dragGridFolder.getDragGrid().setDropIngroup(shelvesView.isDropInGroup());
                            dragGridFolder.getDragGrid().setDropAnimEndListener(new FolderDragGrid.DropAnimEndListener() {
                                @Override
                                public void onDropAnimEnd() {
                                    shelvesView.clearAnimation();
                                    shelvesView.endDrop();
                                    shelvesView.setDropping(false);
                                }
                            });
                        }
                        shelvesView.setOnFolderListener(null);
                    }
                    // A drop that stayed inside the folder saves the new order if the item moved
                    // cells; dropping on its own cell without moving starts folder selection with
                    // it.
                    if (!dragGridFolder.getDragGrid().isMoveOut()
                            && !dragGridFolder.isAnimating()) {
                        if (dragGridFolder.getDragGrid()
                                .getStartDragPosition() != position) {
                            dragGridFolder.saveOrder();
                        } else {
                            if (!dragGridFolder.getDragGrid().isItemMoved()) {
                                dragGridFolder.startSelection();
                                updateSelection(dragGridFolder.getDragGrid().getStartDragPosition(), dragGridFolder.getData().iItems);
                            }
                        }
                    }
                    movedOut = false;
                }
            }

            @Override
            public void onDragMove(int x, int y, int rawX, int rawY) {
                if (dragGridFolder.getData().iId != 2147483548L) {
                    // Raw screen coordinates are converted to the shelf's own coordinates for hit
                    // testing and for continuing the drag.
                    int localX = shelvesView.toLocalX(rawX);
                    int localY = shelvesView.toLocalY(rawY);
                    if (!BookShelfFragment.this.isListMode() && movedOut) {
                        shelvesView.dragMoveTo(localX, localY);
                    }
                    // the item was dragged below the open folder: move it out onto the shelf
                    if (dragGridFolder.isShowing() && y > dragGridFolder.getDragGrid().getHeight()
                            && !movedOut && !isListMode()) {
                        MultiLayoutAdapter multiLayoutAdapter = (MultiLayoutAdapter)
                                shelvesView.getAdapter();
                        dragGridFolder.getDragGrid().stopDrag();
                        dragGridFolder.getDragGrid().resetDrag();
                        dragGridFolder.getDragGrid().setMoveOut(true);
                        int dropPos = shelvesView.pointToPosition(localX, localY);
                        // The insert index is at least header count plus group count and at most
                        // pin count plus 1. With 1 header and 3 groups (base 4), 2 pins (limit 3)
                        // and a drop at 7, the drop is clamped to 3, stays below 4, and the item
                        // goes in at 4.
                        int maxPos = multiLayoutAdapter.getTopCount() + 1;
                        int targetPos = multiLayoutAdapter.getHeaderCount() + multiLayoutAdapter.getGroupCount();
                        // With the pointer over no cell, the move-out waits unless the shelf is
                        // scrolled to its last item; then the drop counts as the limit position.
                        if (dropPos == -1) {
                            if (shelvesView.getLastVisiblePosition()
                                    != multiLayoutAdapter.getCount() - 1) {
                                return;
                            }
                            dropPos = maxPos;
                        }
                        exitEditMode();
                        setToolbarEnabled(true);
                        if (dropPos > maxPos) {
                            dropPos = maxPos;
                        }
                        if (dropPos >= targetPos) {
                            targetPos = dropPos;
                        }
                        int iPosition = dragGridFolder.getPosition();
                        final List<BookShelfItem> oMList = multiLayoutAdapter.items;
                        BookShelfGroup iBookShelfGroup = (BookShelfGroup) oMList.get(iPosition);
                        BookShelfItem iBookShelfItem = dragGridFolder.getDragItem();
                        // The taken-out item becomes a top-level entry: unchecked, in group
                        // MAX_VALUE, unlocked and unpinned, and this is saved at once.
                        iBookShelfItem.iCheckType = 0;
                        iBookShelfItem.iGroupId = Integer.MAX_VALUE;
                        iBookShelfItem.iLocked = false;
                        Config.UpdateBookShelfAndClearTop(iBookShelfItem.iId, Integer.MAX_VALUE);
                        iBookShelfItem.iTop = 0;
                        // Taking the last member removes the group from the list and from Config.
                        // The insert index then shifts: 0 when only one entry is left, or one less
                        // when it lay beyond the pinned area.
                        if (iBookShelfGroup.iItems.size() == 1) {
                            oMList.remove(iPosition);
                            Config.DeleteBookshelfById(iBookShelfGroup.iGroupId, Integer.MAX_VALUE, false, false);
                            if (multiLayoutAdapter.getCount() == 1) {
                                targetPos = 0;
                            } else if (targetPos > multiLayoutAdapter.getTopCount() + 1) {
                                targetPos--;
                            }
                        } else {
                            iBookShelfGroup.iItems.remove(iBookShelfItem);
                        }
                        int lastPosition;
                        // Numbering continues from the entry before the insert point: a group's
                        // last member's position or the book's own; the sentinel values MIN_VALUE
                        // and MAX_VALUE restart at 0.
                        if (targetPos < 1) {
                            lastPosition = 0;
                        } else {
                            BookShelfItem previousEntry = oMList.get(targetPos - 1);
                            if (previousEntry instanceof BookShelfGroup) {
                                BookShelfGroup previousGroup = (BookShelfGroup) previousEntry;
                                lastPosition = previousGroup.iItems.get(previousGroup.iItems.size() - 1).iPosition;
                            } else {
                                lastPosition = previousEntry.iPosition;
                            }
                        }
                        if (lastPosition == Integer.MIN_VALUE || lastPosition == Integer.MAX_VALUE) {
                            lastPosition = 0;
                        }
                        oMList.add(targetPos, dragGridFolder.getDragItem());
                        // renumber the shelf order from the inserted item on
                        List<BookShelfItem> transList = new ArrayList<>();
                        int end = oMList.size() - 1;
                        for (int index = targetPos; index < end; index++) {
                            BookShelfItem shelfEntry = oMList.get(index);
                            if (shelfEntry instanceof BookShelfGroup) {
                                // Starting from 5, a book becomes 6 and a following group of two
                                // takes 7 itself, with members 7 and 8.
                                shelfEntry.iPosition = lastPosition + 1;
                                Iterator<BookShelfItem> it = ((BookShelfGroup) shelfEntry).iItems.iterator();
                                while (it.hasNext()) {
                                    lastPosition++;
                                    BookShelfItem inner = it.next();
                                    inner.iPosition = lastPosition;
                                    transList.add(inner);
                                }
                            } else {
                                lastPosition++;
                                shelfEntry.iPosition = lastPosition;
                                transList.add(shelfEntry);
                            }
                        }
                        // Only the renumbered books are saved; the shelf adapter leaves edit mode
                        // and marks the inserted index as the dragged one.
                        Config.updateBooksOrder(transList);
                        multiLayoutAdapter.setEditMode(false);
                        multiLayoutAdapter.setDraggingPosition(targetPos);
                        multiLayoutAdapter.notifyDataSetChanged();
                        // The shelf continues the drag from the inserted index, and hovering
                        // groups is forwarded to the folder grid so its drop animation can enter
                        // or leave them.
                        shelvesView.setDragStartPosition(targetPos);
                        shelvesView.setOnFolderListener(new DragGrid.OnFolderListener() {
                            @Override
                            public void onFolderStateChanged(int i, boolean z) {
                            }

                            @Override
                            public void onGroupEnter(ViewGroup viewGroup, int i, boolean z) {
                                dragGridFolder.getDragGrid().enterGroup(viewGroup,
                                        shelvesView, i, z);
                            }

                            @Override
                            public void onGroupExit(ViewGroup viewGroup, int i, boolean z) {
                                dragGridFolder.getDragGrid().exitGroup(viewGroup,
                                        shelvesView, i, z);
                            }
                        });
                        shelvesView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Closed without animation on the next pass, after the shelf took
                                // over the drag.
                                dragGridFolder.close(false);
                            }
                        });
                        // Lets the following move and drop events of this drag go to the shelf.
                        movedOut = true;
                    }
                }
            }

            @Override
            public void onDragStart(final int oldPosition, int newPosition, int animationType) {
                if (dragGridFolder.getData().iId != 2147483548L) {
                    movedOut = false;
                    if (!dragGridFolder.isAnimating()) {
                        dragGridFolder.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so the folder starts dragging the item after the current
                                // touch event, and only when the folder is not animating.
                                dragGridFolder.startItemDrag(oldPosition);
                            }
                        });
                    }
                }
            }
        });

        // One drag slider is shared by the shelf grid, the list and the folder grid.
        LayerDragSlider laySlider = new LayerDragSlider(this.activity);
        shelvesView.setDragSlider(laySlider);
        shelfListView.setDragSlider(laySlider);
        dragGridFolder.getDragGrid().setDragSlider(laySlider);
    }

    @Override
    public void OnLogin(boolean success) {
        if (success) {
            // After a successful cloud login, null makes the upload callback fall back to the item
            // stored before login.
            photoCallback.onItemSelected((BookShelfItem) null);
        }
    }

    @Override
    public void OnLogout() {
    }

    @Override
    public boolean OnNewDataArrived(int requestId, int status, Object data, Object... extras) {
        // Routes replies by request id. 564 opens a share dialog or a store style, 558 stores
        // pushed styles, 437 loads store styles, 26 feeds the cover chooser and 17 applies one
        // book's update info.
        if (requestId == 564) {
            int shareType = 0;
            try {
                // The share type is taken from extras[1] when present; anything that cannot be
                // read gives 0.
                shareType = extras != null && extras[1] != null ? Integer.parseInt(extras[1].toString()) : 0;
            } catch (Exception ignore) {
            }
            if (data != null) {
                final List styles = (List) data;
                if (shareType == 1) {
                    // Share type 1 shows a share dialog using the first style's text, keeping the
                    // built-in text if reading it fails; both are posted through scrollLayout's
                    // queue.
                    scrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            String desc = "分享后好友打开阅读即可获得对应金币奖励。";
                            String title = "分享好友赚100金币";
                            try {
                                desc = ((BookMeta.MBookStoreStyle) styles.get(0)).desc;
                                title = ((BookMeta.MBookStoreStyle) styles.get(0)).title;
                            } catch (Exception ignore) {
                            }
                            DisplayUtils.showShareDialog(BookShelfFragment.this.activity, desc, title);
                        }
                    });
                } else if (styles.size() > 0 && ((BookMeta.MBookStoreStyle) styles.get(0)).subStyles != null
                        && ((BookMeta.MBookStoreStyle) styles.get(0)).subStyles.size() > 0) {
                    scrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            BookShelfFragment.this.storeStyle = ((BookMeta.MBookStoreStyle) styles.get(0)).subStyles.get(0);
                            // A first sub-style with code "1000" asks for the push ad instead, and
                            // pushListener opens the style once the ad arrives.
                            if (BookShelfFragment.this.storeStyle != null && BookShelfFragment.this.storeStyle.code != null
                                    && BookShelfFragment.this.storeStyle.code.equalsIgnoreCase("1000")) {
                                BookShelfFragment.this.requestPushAd();
                            } else {
                                DisplayUtils.openStoreStyle(BookShelfFragment.this.activity, BookShelfFragment.this.storeStyle);
                            }
                        }
                    });
                }
            } else {
                shareState = 0;
            }
        } else if (requestId == 558) {
            if (data != null) {
                try {
                    // The new styles show only after the next reloadBooks, since refreshShelf only
                    // redraws and buildReadingBox runs from reloadBooks.
                    pushStyles = (List) data;
                    refreshShelf();
                } catch (Exception ignore) {
                }
            }
        } else if (requestId == 437) {
            if (data != null) {
                if (TextUtils.isEmpty(lastSubjectId)) {
                    loadStyles((List) data);
                } else if (!lastSubjectId.equalsIgnoreCase(HttpHelper.getDigest(Config.GetString("subjectid_12_json", null)))) {
                    loadStyles((List) data);
                }
            }
        } else if (requestId == 26) {
            // For cover results MIN_VALUE shows the empty state, another nonzero status an error
            // plus a network toast, and 0 hands the list to the chooser.
            if (status == Integer.MIN_VALUE) {
                bookshelfHelper.showEmpty();
            } else if (status != 0) {
                bookshelfHelper.showError("");
                Toast.makeText(activity, "~网络异常，请检查网络稍后再试~", 0).show();
            } else if (status == 0) {
                List list = (List) data;
                bookshelfHelper.showCoverChooser(list);
            }
        } else if (requestId == 17) {
            if (status != 0) {
                Toast.makeText(activity, "网络异常或服务器繁忙", 0).show();
            } else {
                // A single update check: only the first info is applied and a toast says when
                // nothing changed.
                applyUpdateInfo(false, (List) data);
            }
        }
        return true;
    }

    /**
     * Linear search of allBooks by unique id; null when the list is empty or nothing matches.
     */
    public BookShelfItem getBookById(long id) {
        if (allBooks != null && allBooks.size() >= 1) {
            for (int index = 0; index < allBooks.size(); index++) {
                if (allBooks.get(index).iId == id) {
                    return allBooks.get(index);
                }
            }
            return null;
        }
        return null;
    }

    // checked books, with groups expanded into their members
    List<BookShelfItem> getCheckedBooks(List<BookShelfItem> list) {
        List<BookShelfItem> checked = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (BookShelfItem item : list) {
                // Placeholders of raw type -1 and -2 are skipped, and a checked group adds all its
                // members whatever their own check marks.
                if (item.iFileTypeRaw != -1 && item.iFileTypeRaw != -2
                        && item.iCheckType == R.drawable.selected_pin) {
                    if (item instanceof BookShelfGroup) {
                        for (BookShelfItem inner : ((BookShelfGroup) item).iItems) {
                            checked.add(inner);
                        }
                        continue;
                    }
                    checked.add(item);
                }
            }
        }
        return checked;
    }

    public void handleLockResult(int result) {
        // Activity.RESULT_CANCELED (0) still locks the group for action 3 when the pattern screen
        // was not backed out of, without reloading the shelf. Any other code except RESULT_OK only
        // closes the progress dialog.
        if (result == 0 && isLockEnabled() && lockAction == 3 && checkLockPassword()) {
            BookShelfGroup group = (BookShelfGroup) shelfItems.get(lockGroupIndex);
            Config.UpdateBookshelfLock(group.iGroupId, true);
            group.iLocked = true;
            Iterator<BookShelfItem> iterator = group.iItems.iterator();
            while (iterator.hasNext()) {
                iterator.next().iLocked = true;
            }
            dismissLoadingDialog();
        } else if (result != -1) {
            dismissLoadingDialog();
        } else if (!checkLockPassword()) {
            dismissLoadingDialog();
        } else {
            // After RESULT_OK the stored action runs on the group at the stored index: 1 opens it,
            // 3 locks and 2 unlocks it together with every member, saving the flag and reloading.
            BookShelfGroup group = (BookShelfGroup) shelfItems.get(lockGroupIndex);
            if (lockAction == 1) {
                openFolder(lockGroupIndex, true);
            } else if (lockAction == 3) {
                Config.UpdateBookshelfLock(group.iGroupId, true);
                group.iLocked = true;
                Iterator<BookShelfItem> iterator = group.iItems.iterator();
                while (iterator.hasNext()) {
                    iterator.next().iLocked = true;
                }
                refreshShelf2();
            } else if (lockAction == 2) {
                Config.UpdateBookshelfLock(group.iGroupId, false);
                group.iLocked = false;
                Iterator<BookShelfItem> iterator = group.iItems.iterator();
                while (iterator.hasNext()) {
                    iterator.next().iLocked = false;
                }
                refreshShelf2();
            }
            dismissLoadingDialog();
        }
    }

    /**
     * Opens the folder for the group at position; anything else returns at once. It rewires the
     * folder's callbacks for this group each time, then opens it animated or directly.
     */
    public void openFolder(int position, boolean animate) {
        BookShelfItem bookShelfItem = shelfItems.get(position);
        if (bookShelfItem == null || !(bookShelfItem instanceof BookShelfGroup)) {
            return;
        }
        final BookShelfGroup bookShelfGroup = (BookShelfGroup)bookShelfItem;
        dragGridFolder.setPosition(position);
        dragGridFolder.setData(bookShelfGroup);
        dragGridFolder.setMBatchSelectToolObserver(selectionListener);
        dragGridFolder.getDragGrid().setOptionCallBack(new ShelfDragGrid.OptionCallback() {

            @Override
            public void onDeleteItem(int paramInt) {
                // Indexes outside the group's member list are ignored.
                if (paramInt < 0 || paramInt >= dragGridFolder.getData().iItems.size()) {
                    return;
                }
                dragGridFolder.closeOptions();
                BookShelfItem bookShelfItem = dragGridFolder.getData().iItems.get(paramInt);
                // A member's swipe option opens the cover menu for that book.
                bookshelfHelper.showCoverMenu(bookShelfItem);
            }

            @Override
            public void onOptionToggled(boolean enlarge,
                                        boolean shareOnline) {
                // Shows "release to cancel sharing" while the option is held, or "release to enter
                // multi-select" otherwise.
                BatchToolBar.setTipText(enlarge?"松手取消分享":"松手进入多选模式");
            }

            @Override
            public void onItemSelected(int paramInt) {

            }

            @Override
            public void onItemOpened(int paramInt) {
                // Opening a member's option asks to delete it (list type 2).
                showDeleteDialog(paramInt, 2);
            }
        });
        dragGridFolder.getDragGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
                if (dragGridFolder.isBatchMode()) {
                    updateSelection(paramInt, dragGridFolder.getData().iItems);
                } else {
                    // Members of raw type -3 open the subject page 2678 instead of a book.
                    if (dragGridFolder.getData().iItems.get(paramInt).iFileTypeRaw == -3) {
                        Intent intent = new Intent(activity, Activity_Subject.class);
                        intent.putExtra("id", String.valueOf(2678L));
                        activity.startActivity(intent);
                    } else {
                        // Last-read ordering drops the close anchor, as for shelf entries; the
                        // member's cover is cached before opening.
                        boolean needs = Config.SystemSec.iLastReadOrder;
                        Rect openRect = dragGridFolder.getItemRect(paramInt, true);
                        cacheCover(dragGridFolder.getSelectedCover());
                        openItem(dragGridFolder.getData().iItems.get(paramInt), openRect, needs ? null : openRect);
                    }
                }
            }
        });
        dragGridFolder.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // A group emptied while open is gone from Config, so the shelf is reloaded;
                // otherwise a redraw is enough.
                if (dragGridFolder.getData().iItems.size() == 0) {
                    refreshShelf2();
                } else {
                    notifyAdapters();
                }
                setToolbarEnabled(true);
                exitEditMode();
            }
        });
        dragGridFolder.setOnAnimGoingListener(new DragGridFolder.OnAnimGoingListener() {

            @Override
            public void onAnimGoing(boolean fromOrToLocation) {
                setToolbarEnabled(false);
            }
        });
        dragGridFolder.setOnOpenedListener(new DragGridFolder.OnOpenedListener() {

            @Override
            public void onOpened() {
                setToolbarEnabled(true);
                // Month-package groups and group id -2147483647 get the restricted header; others
                // get the full folder toolbar.
                if (bookShelfGroup.iMonthPkgId > 0 || bookShelfGroup.iGroupId == -2147483647) {
                    enterEditMode2();
                } else {
                    showGroupToolbar(bookShelfGroup.iId);
                }
            }
        });
        if (animate) {
            if(isListMode()) {
                // In list mode the folder opens at the vertical middle of the tapped row: a row at
                // window y 400 and 120 px tall opens at 460; a row off screen, or grid mode,
                // passes -1.
                final ShelfListview shelfListView_ = shelfListView;
                int firstVisiblePosition = shelfListView_.getFirstVisiblePosition();
                View childAt = shelfListView_.getChildAt(position - firstVisiblePosition);
                if (childAt != null) {
                    int[] loc = new int[2];
                    childAt.getLocationInWindow(loc);
                    dragGridFolder.openAt(loc[1] + childAt.getHeight() / 2);
                } else {
                    dragGridFolder.openAt(-1);
                }
            } else {
                dragGridFolder.openAt(-1);
            }
        } else {
            dragGridFolder.openDirectly();
        }
    }
    @Override
    public void onEvent(int event, Object... args) {
        // Events after destruction are logged and dropped.
        if (getInstance() == null) {
            Log.e("Bookshelf", "Bookshelf 已经销毁，回调无效！");
            return;
        }
        switch (event) {
            // 4 applies update info for all books, 7 shows a pushed style in the header, 5
            // reloads, and 1 shows the welcome message once and reloads.
            case 4:
                applyUpdateInfo(true, (List)args[0]);
                break;
            case 7: {
                MBookStoreStyle ms = (MBookStoreStyle)args[0];
                pushFragment.showPush(ms);
                break;
            }
            case 5:
                refreshShelf2();
                break;
            case 1:
                // The welcome message shows only while the stored flag is false and an online
                // message exists; the flag is set to true afterwards either way.
                if (!Config.GetBoolean("show_init_primemsg", false)
                        && StringUtils.isNotEmpty(OnlineParams.KPrimeMsg.iMsg)) {
                    MBookStoreStyle ms = new MBookStoreStyle();
                    ms.styleType = 9;
                    ms.content = OnlineParams.KPrimeMsg.iMsg;
                    ms.fxIcon = 5;
                    ms.fxLayout = OnlineParams.KPrimeMsg.iId > 0 ? 4 : 30;
                    ms.showType = 2;
                    ms.title = "欢迎使用领读";
                    ms.id = OnlineParams.KPrimeMsg.iId;
                    pushFragment.showPush(ms);
                }
                Config.PutBoolean("show_init_primemsg", true);
                refreshShelf2();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the bitmap in the application's single shared slot; clearStatCache empties it.
     */
    public void cacheCover(Bitmap cover) {
        MyApplication.getInstance().setCachedBitmap(cover);
    }

    /**
     * Re-inserts a pinned group right after the other pinned entries and saves the new order; null
     * or unpinned groups, or no adapter, change nothing.
     */
    public void moveGroupToTop(BookShelfGroup group) {
        if (null == group) {
            return;
        }
        if (group.iTop <= 0) {
            return;
        }
        MultiLayoutAdapter multiLayoutAdapter;
        if (isListMode()) {
            multiLayoutAdapter = (MultiLayoutAdapter)shelfListView.getAdapter();
        } else {
            multiLayoutAdapter = (MultiLayoutAdapter)shelvesView.getAdapter();
        }
        if (null == multiLayoutAdapter) {
            return;
        }
        shelfItems.remove(group);
        multiLayoutAdapter.updateTopItems();
        // updateTopItems runs after the removal, so the count leaves this group out. With 1
        // header and 2 other pinned items, the group goes back in at index 3, right after them.
        shelfItems.add(multiLayoutAdapter.getHeaderCount()+multiLayoutAdapter.getTopCount(), group);
        // The shelf order is saved through saveBooksOrder, which numbers the members of groups.
        saveBooksOrder();
    }

    public void onDataEvent(String paramString, long paramLong) {

    }

    public void onDataEventWithArgs(String paramString, long paramLong, String... paramVarArgs) {

    }

    public void openItem(BookShelfItem item) {
        openItem(item, null, null);
    }
    /**
     * Opens one shelf entry. Store links, entries still downloading, pushed styles and the import
     * entry each take their own path; books go to the H5 reader, the text reader or the cartoon
     * reader with a bundle describing the book.
     */
    public void openItem(final BookShelfItem item, Rect openAnchor, Rect closeAnchor) {
        if (null == item) {
            return;
        }
        try {
            // Online books take the current chapter and position from the store fragment's list
            // entry with the same book id; any exception is ignored.
            if (item.iOnlineType > 0) {
                int itemCount = BookStoreStyle_52_Fragment.shelfItems.size();
                for (int i = 0; i < itemCount; i++) {
                    BookShelfItem compareItem = BookStoreStyle_52_Fragment.shelfItems.get(i);
                    if (compareItem.iBookId.equalsIgnoreCase(item.iBookId)) {
                        item.iCurrentCharpter = compareItem.iCurrentCharpter;
                        item.iPosition = compareItem.iPosition;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        // State MAX_VALUE entries hold a store style as JSON in intro and open it as a style.
        // Everything from "&&" on is cut from the URL, so "a?x=1&&y" becomes "a?x=1".
        if (item.iBookState == Integer.MAX_VALUE) {
            try {
                JsonObject2 jInfo = new JsonObject2(item.intro);
                MBookStoreStyle ms = new MBookStoreStyle();
                ms.id = jInfo.getLong("id");
                ms.itemType = 5;
                ms.contentType = jInfo.getInt("contentType");
                ms.bookStore = jInfo.optInt("bookstore", 1);
                ms.content = jInfo.getString("name");
                ms.name = ms.content;
                ms.url = jInfo.getString("url");
                int removeIdx = ms.url.indexOf("&&");
                if (removeIdx != -1) {
                    ms.url = ms.url.substring(0, removeIdx);
                }
                ms.labelId = jInfo.getLong("labelId");
                ms.targetId= ms.labelId;
                ms.flag = 1;
                BookStoreStyleBaseFragment.openStyle(activity, ms, Integer.MAX_VALUE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // A book still downloading opens the task screen instead.
        if (item.isDownloading()) {
            //缓存进行中
            startActivity(new Intent(activity, Activity_StarShareTopicTask.class));
            return;
        }
        switch (item.iFileTypeRaw) {
            case -1: {
                try {
                    MBookStoreStyle ms = (MBookStoreStyle)item.iOther;
                    // A pushed style whose URL equals the given class name only closes the folder.
                    if (!TextUtils.isEmpty(ms.url) && ms.url.equalsIgnoreCase("com.fenneLin.activityComm.BookStore")) {
                        dragGridFolder.close();
                    } else {
                        String linkObj = ms.title;
                        // A title containing "_needloginbeforemonthpay=1" requires a store login
                        // first; the style is kept and opened after request 114 returns RESULT_OK.
                        boolean needLogin = !TextUtils.isEmpty(linkObj) && linkObj.contains("_needloginbeforemonthpay=1")
                                ? !InforSyn.getInstance().isLogin(activity) : false;
                        if (needLogin) {
                            pendingLoginStyle = ms;
                            FileSynHelper.getInstance().login(this, "all", 114);
                        } else {
                            BookStoreStyleBaseFragment.openStyle(activity, ms, Integer.MAX_VALUE);
                        }
                    }
                } catch (Exception e) {

                }
                return;
            }
            case -2: {
                showAddBookDialog();
                return;
            }
        }
        Bundle bundle = new Bundle();
        // The open and close rects go into the bundle only in portrait.
        if (openAnchor != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bundle.putParcelable("openrect", openAnchor);
            bundle.putParcelable("closerect", closeAnchor);
        }
        long localId = item.iId;
        boolean hasSyn = item.iHasSyn;
        final String filepath = item.iFileFullName;
        int filetype = item.iFileType;
        int groupId = item.iGroupId;
        String groupName = item.iGroupName;
        MBookSimpleInfo sinfo = new MBookSimpleInfo();
        DisplayUtils.fillBookInfo(sinfo, item);
        // Raw types other than 2, 3, 4, 5, 10 and 11 are detected from the file. When detectType
        // returns 0, its type field picks the reader: 1 text, 2 cartoon, anything else a toast
        // that the format is not supported.
        if (item.iFileTypeRaw != 2 &&
                item.iFileTypeRaw != 3 &&
                item.iFileTypeRaw != 10 &&
                item.iFileTypeRaw != 11 &&
                item.iFileTypeRaw != 4 &&
                item.iFileTypeRaw != 5) {
            if (FileTypeDetector.getInstance().detectType(filepath) == 0) {
                if (FileTypeDetector.getInstance().type == 1) {
                    bundle.putLong("uniqueid", localId);
                    bundle.putBoolean("hasSyn", hasSyn);
                    bundle.putString("filename", filepath);
                    bundle.putInt("onlinetype", item.iOnlineType);
                    bundle.putParcelable("bookinfo", sinfo);
                    setInterceptEnabled(true);
                    TextReader.launch(bundle);
                } else if (FileTypeDetector.getInstance().type == 2) {
                    Bundle data = new Bundle();
                    data.putString("default_intent_key", filepath);
                    data.putLong("default_intent_key2", localId);
                    data.putBoolean("hasSyn", hasSyn);
                    ActivityNavigator.getInstance().startActivity(ReaderOfUmdCartoon.class, data);
                } else {
                    Toast.makeText(activity, "不支持的UMD格式", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Serial types 4 and 5 clear their new-chapter and extra badges before opening, save
            // both fields and redraw the shelf.
            if ((item.iFileTypeRaw == 4
                    || item.iFileTypeRaw == 5)
                    && (item.iHaveNew || StringUtils.isNotEmpty(item.iExtraValue))) {
                item.iHaveNew = false;
                item.iExtraValue = "";
                Config.UpdateReadRecord(item, new String[]{"havenew", "extraValue"});
                BaseAdapter adapter;
                if (isListMode()) {
                    adapter = (BaseAdapter)shelfListView.getAdapter();
                } else {
                    adapter = (BaseAdapter)shelvesView.getAdapter();
                }
                adapter.notifyDataSetChanged();
            }
            bundle.putLong("uniqueid", localId);
            bundle.putBoolean("hasSyn", hasSyn);
            bundle.putString("filename", filepath);
            bundle.putString("bid", item.iBookId);
            bundle.putInt("onlinetype", item.iOnlineType);
            bundle.putInt("groupid", groupId);
            bundle.putString("groupname", groupName);
            bundle.putParcelable("bookinfo", sinfo);
            bundle.putInt("html_pos", item.iPosition);
            // Touch interception stays on while a reader starts; onResume turns it off again.
            setInterceptEnabled(true);
            // The H5 reader is used unless the user level is 12, the raw type is 3, 10 or 11, or
            // the entry came from H5.
            if (VipManager.getInstance().resolveUserLevel() != 12
                    && item.iFileTypeRaw != 3
                    && item.iFileTypeRaw != 10
                    && item.iFileTypeRaw != 11
                    && !item.iFromH5ToApp) {
                Intent intent = new Intent(activity, ReadH5WebView.class);
                String baseUrl = DisplayUtils.getH5Host();
                String url;
                if (item.iOnlineType > 0) {
                    ReadRecord.LastReadInfo rInfo = new ReadRecord.LastReadInfo();
                    Config.GetLastReadInfo(localId, rInfo);
                    // Online books open at the saved chapter index plus one, never below 1: a
                    // saved -1 opens chapter 1 and a saved 4 opens chapter 5.
                    int chapterIdx = rInfo.chapterIndex + 1;
                    if ( chapterIdx < 1)
                        chapterIdx = 1;
                    url = baseUrl + "/app/reader/"
                            + item.iBookId + "/" + chapterIdx + "?"+"channel="
                            + DisplayUtils.getChannel()+"&" + "bookStore=" + item.iOnlineType+"&"+"localId=" + localId;
                } else {
                    intent.putExtra("isTxt", true);
                    String bookname = item.iName;
                    if (TextUtils.isEmpty(bookname)) {
                        bookname = "书名为空";
                    }
                    // Local books are identified by the hash of their name, with a fixed text used
                    // for an empty name; the chapter is iCurrentCharpter, or 1 when it is 0 or
                    // less.
                    String bookId = String.valueOf(bookname.hashCode());
                    int chapterIdx = item.iCurrentCharpter;
                    int chapter = chapterIdx <= 0 ? 1 : chapterIdx;
                    url = baseUrl + "/app/local/books/chapters/"
                            + chapter + "?" + "channel=" + DisplayUtils.getChannel()+"&"
                            + "bookId="+ bookId + "&" +"bookName="+ URLEncoder.encode(bookname)+"&"+"localId=" + localId;
                }
                if (!TextUtils.isEmpty(OnlineParams.iQueryParameters)) {
                    url += "&" + OnlineParams.iQueryParameters;
                }
                // When logged in, the state flags are added if continue_read is 0 and the v3 task
                // time is today, or else if the task time is today and task_status is 0.
                if (InforSyn.getInstance().isLogin(activity)) {
                    boolean continueRead = Config.GetInt("continue_read", 1) == 0;
                    int continueReadTime = Config.GetInt("task_status", 1);
                    long nowTime = Config.GetLong("task_status_time", 0);
                    long nowTime_v3 = Config.GetLong("task_status_time_v3", 0);
                    boolean continueRead_v3 = DisplayUtils.isToday(nowTime_v3);
                    if (continueRead && continueRead_v3) {
                        url += "&iState=1"+"&tState=1";
                        intent.putExtra("ih5state", 1);
                    } else {
                        if (DisplayUtils.isToday(nowTime) && continueReadTime == 0) {
                            url += "&iState=1"+"&tState=1";
                            intent.putExtra("ih5state", 1);
                        }
                    }
                }
                intent.putExtra("url", url);
                intent.putExtra("iBookCharpterCount", item.iCharpterCount);
                intent.putExtra("iUniqueId", localId);
                intent.putExtra("BookName", item.iName);
                intent.putExtra("file_name", item.iFileFullName);
                intent.putExtra("CoverPath", item.iCoverPath);
                intent.putExtra("BookStore", item.iOnlineType);
                intent.putExtra("frombookshelf", true);
                startActivity(intent);
                /*
                 * 延时调整
                 */
                if (scrollLayout != null) {
                    // After 1.5 s, unless the activity is finishing, the book is moved to the
                    // front of the saved order and the shelf reloaded; a reload exception is
                    // ignored.
                    scrollLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (activity != null && !activity.isFinishing()) {
                                if (localId > 0) {
                                    Config.UpdateBookOrderToFirst(localId);
                                }
                                try {
                                    refreshShelf2();
                                }catch (Exception e){}
                            }
                        }
                    }, 1500);
                }
            } else {
                // Native reader path: entries coming from H5 pass their two tip flags, and local
                // books also get their derived embedded id.
                if (item.iFromH5ToApp) {
                    if (item.iOpen_Svip_Tips) {
                        bundle.putBoolean("open_svip_tips", true);
                    }
                    if (item.iOpen_ShuYouQuan) {
                        bundle.putBoolean("open_shuyouquan", true);
                    }
                }
                bundle.putBoolean("frombookshelf", true);
                bundle.putBoolean("not_needs_delayed", true);
                if (localId > 0) {
                    if (item.iOnlineType < 1) {
                        bundle.putString("embedbookid", DisplayUtils.getEmbedBookId(localId));
                    }
                }
                TextReader.launch(bundle);
            }
        }
    }

    /**
     * Reapplies skin drawables and colors; each view is null-checked, so it also works before
     * onCreateView built them.
     */
    @Override
    public void applyTheme(boolean changed) {
        if (rootView != null) {
            rootView.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.clientbg, new int[0]));
        }
        if (emptyText != null) {
            emptyText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (dragGridFolder != null) {
            dragGridFolder.applySkin();
        }
        if (pushFragment != null) {
            pushFragment.applySkin();
        }
        if (shelfListView != null) {
            shelfListView.setSelector(ThemeManager.getDrawable(com.person.reader.R.drawable.listselector, new int[]{0}));
            shelfListView.setDivider(ThemeManager.getDrawable(com.person.reader.R.drawable.divider, new int[]{0}));
            // Bottom padding from ThemeManager with clipping off lets the last row scroll clear of
            // the padding while content draws through it.
            shelfListView.setPadding(shelfListView.getPaddingLeft(), shelfListView.getPaddingTop(),
                    shelfListView.getPaddingRight(), ThemeManager.bottomPadding);
            shelfListView.setClipToPadding(false);
            shelfListView.applySkin();
        }
        if (shelvesView != null) {
            shelvesView.setShelfDrawables(ThemeManager.getDrawable(com.person.reader.R.drawable.bookshelf_bg, new int[0]),
                    ThemeManager.getDrawable(com.person.reader.R.drawable.bookshelf_leftedge, new int[0]),
                    ThemeManager.getDrawable(com.person.reader.R.drawable.bookshelf_rightedge, new int[0]));
            shelvesView.setPadding(shelvesView.getPaddingLeft(), shelvesView.getPaddingTop(),
                    shelvesView.getPaddingRight(), ThemeManager.bottomPadding);
            shelvesView.setClipToPadding(false);
            shelvesView.applySkin();
        }
        if (headerView != null) {
            headerView.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.titlebg, new int[]{0}));
        }
        if (backButton != null) {
            backButton.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.toolbar_back, new int[0]));
            backButton.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.group_img_circleselector,
                    new int[]{0}));
        }
        if (addButton != null) {
            addButton.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.toolbar_add, new int[0]));
            addButton.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.group_img_circleselector,
                    new int[]{0}));
        }
        if (gridToggle != null) {
            gridToggle.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.group_img_circleselector,
                    new int[]{0}));
            if (isListMode()) {
                gridToggle.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.toolbar_grid, new int[0]));
                ScrollHelper.Styler.apply(shelfListView);
            } else {
                gridToggle.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.toolbar_list, new int[0]));
                ScrollHelper.Styler.apply(shelvesView);
            }
        }
        Refreshable.RefreshHelper.refreshViews(rootView);
    }

    /**
     * Reloads from Config, rebinds the adapters and then checks an open folder: if the same group
     * id is still at its index it is refreshed in place, otherwise the folder closes and the shelf
     * header returns.
     */
    public void refreshShelf2() {
        reloadBooks();
        refreshAdapters();
        if (dragGridFolder != null && dragGridFolder.isShowing()) {
            int pos = dragGridFolder.getPosition();
            if (shelfItems.size() > pos && pos >= 0) {
                BookShelfItem item = shelfItems.get(pos);
                if (dragGridFolder.getData() != null && item instanceof BookShelfGroup && item.iGroupId == dragGridFolder.getData().iGroupId) {
                    dragGridFolder.setData((BookShelfGroup) item);
                    dragGridFolder.refresh();
                    return;
                }
            }
            dragGridFolder.close(false);
            exitEditMode();
            setToolbarEnabled(true);
        }
    }

    /**
     * Stored view type 0 means list, anything else grid; switchViewMode toggles it between 0 and
     * 1.
     */
    public boolean isListMode() {
        return Config.SystemSec.iBookshelfViewType == 0;
    }

    @Override
    public boolean isViewCreated() {
        return rootView != null;
    }

    /**
     * Creates the shared progress dialog, using the first hint if any; nothing happens while one
     * exists or when the activity is finishing.
     */
    protected void showProgressDialog(String... hint) {
        if (dialog == null && !activity.isFinishing()) {
            if (hint.length <= 0) {
                dialog = DialogFactory.createProgressDialog(activity);
            } else {
                dialog = DialogFactory.createProgressDialog(activity, hint[0], new Object[0]);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Menu is left unhandled only while the folder is closed.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (dragGridFolder != null && !dragGridFolder.isShowing()) {
                    handled = false;
                }
                break;
            case KeyEvent.KEYCODE_BACK: {
                // Back first refreshes a folder in edit mode or closes it, then leaves
                // multi-select, and finishes the activity only when neither applies.
                if (dragGridFolder != null && dragGridFolder.isShowing()) {
                    if (dragGridFolder.isEditing()) {
                        dragGridFolder.refresh();
                    } else {
                        dragGridFolder.close();
                    }
                } else if (!dismissPopups()) {
                    activity.finish();
                }
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * Shows the group chooser for moving checked entries and returns false when nothing checked
     * can move. On the shelf, checked groups move too, except month packages and group id
     * -2147483647; in a folder, only checked books.
     */
    boolean showMoveToGroupDialog(final List<BookShelfItem> selectedItems,final boolean isInGroup) {
       final List<BookShelfGroup> selectedGroup = new ArrayList<BookShelfGroup>();
       if(!isInGroup)
       for(BookShelfItem item:selectedItems){
           if(item instanceof BookShelfGroup && item.iCheckType == R.drawable.selected_pin && item.iMonthPkgId<=0 && item.iGroupId!=-2147483647)
               selectedGroup.add((BookShelfGroup) item);
       }
       final List<BookShelfItem> selectedBooks = new ArrayList<BookShelfItem>();
        for(BookShelfItem item:selectedItems){
            if(!(item instanceof BookShelfGroup) && item.iCheckType == R.drawable.selected_pin)
                selectedBooks.add(item);
        }

        if(selectedBooks.isEmpty() && selectedGroup.isEmpty())
            return false;
        // A new group is inserted at the open folder's own shelf index, or on the shelf at the
        // index of the first checked movable entry.
        int insertPosition=0;
        if(isInGroup){
            for(int i=0;i<shelfItems.size();i++){
                if(selectedItems.get(0).iGroupId == shelfItems.get(i).iGroupId){
                    insertPosition=i;
                    break;
                }
            }
        }
        else{
            for(int i=0;i<shelfItems.size();i++){
                BookShelfItem item = shelfItems.get(i);
                if(item.iCheckType == R.drawable.selected_pin && item.iMonthPkgId<=0 && item.iGroupId!=-2147483647){
                    insertPosition = i;
                    break;
                }
            }
        }
        // Choices start with the unsaved new-group entry, then copies of existing groups, leaving
        // out the open folder's group, group ids MIN_VALUE and -2147483647 and month packages.
        final List<BookShelfGroup> groups = new ArrayList<BookShelfGroup>();
        groups.add(createNewGroup());
        for (BookShelfItem item : shelfItems) {
            if (item instanceof BookShelfGroup) {
                BookShelfGroup group = (BookShelfGroup) item;
                if ((isInGroup && dragGridFolder.getData() != null && dragGridFolder.getData().iGroupId == group.iGroupId) || group.iGroupId == Integer.MIN_VALUE || group.iGroupId == -2147483647 || group.iMonthPkgId > 0)
                    continue;
                groups.add(group.copy());
            }
        }

        final int insertIndex = insertPosition;
        BottomDialog tDialog=new BottomDialog(activity,R.layout.dlg_choosegroup_entry);
        tDialog.setContentBackground(ThemeManager.getDrawable(R.drawable.dlg_bottombg));
        tDialog.setAnimations(R.anim.translate_in_from_bottom,R.anim.translate_out_to_bottom);
        tDialog.setPosition(Gravity.BOTTOM,0,activity.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(),true);
        tDialog.setDimColor(0x66000000);
        final BottomDialog dialog = tDialog;
        final GridView grid = (GridView) dialog.findViewById(R.id.bookGroupGridView);
        NetRequestEmptyView noData = ((NetRequestEmptyView)dialog.findViewById(R.id.netrequest_emptyview));
        grid.setEmptyView(noData);
        noData.setLoadingState(1, new String[0]);
        // With six or more choices the grid adapter is set 400 ms later; until then the empty view
        // shows its loading state.
        if (groups.size() >= 6) {
            scrollLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookGridHolder adapter = new BookGridHolder(activity, groups);
                    MultiLayoutAdapter mlAdapter = new MultiLayoutAdapter(adapter, new int[] { 0, R.layout.bookshelf_grid_import_item,
                            R.layout.bookshelf_grid_item, R.layout.book_group_grid_item }, new int[] { 0, R.id.bookshelf_import_grid,
                            R.id.bookshelf_item_grid, R.id.bookshelf_group_grid });
                    grid.setAdapter(mlAdapter);
                }
            }, 400);
        }
        else{
            BookGridHolder adapter = new BookGridHolder(activity, groups);
            MultiLayoutAdapter mlAdapter = new MultiLayoutAdapter(adapter, new int[] { 0, R.layout.bookshelf_grid_import_item,
                    R.layout.bookshelf_grid_item, R.layout.book_group_grid_item }, new int[] { 0, R.id.bookshelf_import_grid,
                    R.id.bookshelf_item_grid, R.id.bookshelf_group_grid });
            grid.setAdapter(mlAdapter);
        }
        final BookShelfGroup currentGroup=dragGridFolder.getData();
        TextView title=(TextView)dialog.findViewById(R.id.bf_tv);
        // Inside a folder the title row moves items back to the shelf. A temporary group with id
        // MAX_VALUE carries only the id: moveToGroup saves the new group id and reloads, and the
        // temporary list is cleared.
        if(!isInGroup)
            title.setVisibility(View.GONE);
        else{
            title.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
            title.setText("我的书架");
            title.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.toolbar_bookshelf,ThemeManager.getInstance().ThemeColor[4].iValue), null, null, null);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookShelfGroup group = new BookShelfGroup();
                    group.iGroupId = Integer.MAX_VALUE;
                    group.iItems.addAll(shelfItems);
                    moveToGroup(group, currentGroup, isInGroup, selectedBooks, selectedGroup);
                    group.iItems.clear();
                    dialog.dismiss();
                }
            });
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 creates a real group through Config, inserts it at the chosen index
                // and moves into it; on failure a toast says the group could not be created.
                if (position == 0) {
                    BookShelfGroup group = Config.addDefaultBookShelf();
                    if (group != null) {
                        shelfItems.add(insertIndex, group);
                        moveToGroup(group, currentGroup, isInGroup, selectedBooks, selectedGroup);
                        dialog.dismiss();
                    } else
                        Toast.makeText(activity, "创建分组失败！", Toast.LENGTH_SHORT).show();
                } else {
                    BookShelfGroup group = groups.get(position);
                    selectedGroup.remove(group);
                    moveToGroup(group, currentGroup, isInGroup, selectedBooks, selectedGroup);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    /**
     * Collects checked groups and books and asks whether to also delete files. It returns false
     * without a dialog when the list is empty or nothing is checked; originBook travels to
     * onComplete as the folder flag.
     */
    boolean showDeleteConfirm(boolean deleteFile, final boolean originBook, List<BookShelfItem> originItems) {
        if (originItems != null && originItems.size() > 0) {
            final List<BookShelfGroup> groups = new ArrayList<BookShelfGroup>();
            final List<BookShelfItem> books = new ArrayList<BookShelfItem>();
            for (BookShelfItem item : originItems) {
                if (item instanceof BookShelfGroup){
                        if(item.iCheckType==R.drawable.selected_pin)
                        groups.add((BookShelfGroup) item);
                } else if (item.iCheckType == R.drawable.selected_pin)
                    books.add(item);
            }
            if (groups.size() <= 0 && books.size() <= 0)
                return false;

            DialogBuilder.create(activity,true).setMessage("确定删除所标记书籍的阅读记录？")
                    .setButtons("删除", "同时删除书籍文件", new String[0]).setButtonColors(-1,-2302756)
                    .setClickListener(new DialogBuilder.DialogClickListener() {
                        @Override
                        public void onClick(int buttonIndex) {
                            deleteBooks(groups, books, buttonIndex == -1, originBook);
                        }
                    });
        }
        else return false;

        return true;
    }

    /**
     * Shelf toolbar codes: MIN_VALUE clears, MAX_VALUE selects all, 0 deletes, 1 moves, 2 pins, 3
     * shares and -1 leaves multi-select.
     */
    @Override
    public void onSelectionChanged(int type, int count) {
        switch (type) {
            case Integer.MIN_VALUE:
                updateSelection(-2, shelfItems);
                break;
            case Integer.MAX_VALUE:
                updateSelection(-1, shelfItems);
                break;
            case 0:
                if (!showDeleteConfirm(false, false, shelfItems))
                    Toast.makeText(getActivity(), "请先选择书籍", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (!toggleTop(shelfItems))
                    Toast.makeText(activity, "请先选择书籍", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                if (!shareLocalBooks(shelfItems))
                    Toast.makeText(activity, "请先选择书籍", Toast.LENGTH_SHORT).show();
                else
                    dismissPopups();
                break;
            case 1:
                if (!showMoveToGroupDialog(shelfItems,false))
                    Toast.makeText(activity, "请先选择书籍", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                dismissPopups();
                break;
            default:
                break;
        }
    }

    /**
     * rootView must be an InterceptRelativeLayout and dragGridFolder non-null, or this throws.
     */
    public void setInterceptEnabled(boolean enable) {
        ((InterceptRelativeLayout) rootView).setIntercept(enable);
        dragGridFolder.setIntercept(enable);
    }

    /**
     * Shares the files of checked local books (online type 0) as file URIs and returns true when
     * at least one was found.
     */
    boolean shareLocalBooks(List<BookShelfItem> originItems) {
        ArrayList<Uri> files = new ArrayList<>();
        for(BookShelfItem bookitem:getCheckedBooks(originItems)){
            if(bookitem.iCheckType==R.drawable.selected_pin && bookitem.iOnlineType==0)
                files.add(Uri.parse("file://"+bookitem.iFileFullName));
        }
        boolean ret = files != null && files.size() > 0;
        FileUtils.shareUris(activity, files);
        return ret;

    }

    /**
     * Rebuilds the shelf from Config into the same list objects: the reading-box entry first, if
     * any, then otherBooks. Fonts are bound to the reloaded books.
     */
    public void reloadBooks() {
        sortMode = Config.getAllBooks(allBooks, otherBooks, null);
        FontManager.getInstance().bindBooks(allBooks);
        shelfItems.clear();
        Object obj = buildReadingBox();
        if (obj!=null) try {
            if (obj instanceof BookShelfGroup) {
                hasCurrentGroup = true;
                shelfItems.add((BookShelfGroup)obj);
            } else if (obj instanceof BookShelfItem) {
                hasCurrentGroup = true;
                shelfItems.add((BookShelfItem) obj);
            }
        } catch (Exception e) {
        }
        shelfItems.addAll(otherBooks);
    }

    public int getShelvesPosition(){
        return shelvesView.getScrollPosition();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BookShelfItem> getAllBooks() {
        return allBooks;
    }

    /**
     * Keeps only books in state 0, leaving out downloading or failed (2) and store-link
     * (MAX_VALUE) entries.
     */
    public List<BookShelfItem> getNormalBooks() {
        List<BookShelfItem> shelfBooks = new ArrayList<BookShelfItem>();
        for (BookShelfItem item : allBooks) {
            if (item.iBookState != 0) {
                continue;
            }
            shelfBooks.add(item);
        }
        return shelfBooks;
    }

    /**
     * Redraws only the active view's adapter, plus the folder popup.
     */
    public void notifyAdapters() {
        if (isListMode()) {
            if (shelfListView.getAdapter() != null)
                ((MultiLayoutAdapter) shelfListView.getAdapter()).notifyDataSetChanged();
        } else {
            if (shelvesView.getAdapter() != null)
                ((MultiLayoutAdapter) shelvesView.getAdapter()).notifyDataSetChanged();
        }
        dragGridFolder.refresh();
    }

    /**
     * Scrolls the active view and the header back to the top after 500 ms; only when more than one
     * store style exists. Errors while scrolling are ignored.
     */
    public void scrollToTop() {
        if (MainSlidingActivity.sStoreStyles != null && MainSlidingActivity.sStoreStyles.size() > 1 && pushFragment != null) {
            pushFragment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            if (isListMode())
                                shelfListView.smoothScrollToPosition(0);
                            else
                                shelvesView.smoothScrollToPosition(0);
                            pushFragment.resetScroll();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Inside an open folder the folder locates its current book; otherwise the adapter's current
     * index plus header count is selected, but only when that position is off screen.
     */
    public void revealCurrentBook() {
        if (dragGridFolder != null && dragGridFolder.isShowing()) {
            dragGridFolder.locateCurrent();
            return;
        }
        if (isListMode()) {
            MultiLayoutAdapter lAdater = (MultiLayoutAdapter) shelfListView.getAdapter();
            int position = lAdater.getHeaderCount() + lAdater.getCurrentIndex();
            if (position < shelfListView.getFirstVisiblePosition() || position > shelfListView.getLastVisiblePosition())
                shelfListView.setSelection(position);
        } else {
            MultiLayoutAdapter mAdapter = (MultiLayoutAdapter) shelvesView.getAdapter();
            int position = mAdapter.getHeaderCount() + mAdapter.getCurrentIndex();
            if (position < shelvesView.getFirstVisiblePosition() || position > shelvesView.getLastVisiblePosition())
                shelvesView.setSelection(position);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting lets the first animation finish before flipRunnable swaps the views.
        scrollLayout.post(flipRunnable);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Rect of the current book's cover without caching a bitmap; null when it is off screen.
     */
    public Rect getFirstItemRect() {
        Rect rect = null;
        if (dragGridFolder != null && dragGridFolder.isShowing()) {
            rect = dragGridFolder.getTopRect();
        } else if (isListMode()) {
            MultiLayoutAdapter lAdapter = (MultiLayoutAdapter) shelfListView.getAdapter();
            int offset = lAdapter.getCurrentIndex();
            int position = lAdapter.getHeaderCount() + offset;
            rect = getListItemRect(position, false);
        } else {
            MultiLayoutAdapter mAdapter = (MultiLayoutAdapter) shelvesView.getAdapter();
            int offset = mAdapter.getCurrentIndex();
            int position = mAdapter.getHeaderCount() + offset;
            rect = getGridItemRect(position, false);
        }
        return rect;
    }

    @Override
    public void onClick(View v) {
        if (v == gridToggle) {
            // The icon is set before switching: from list it shows the list icon, which then
            // offers a return to list from the grid.
            if (isListMode()) {
                gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_list,new int[0]));
            }else {
                gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_grid,new int[0]));
            }
            switchViewMode();
        }else if (v == backButton) {
            activity.finish();
        } else if (v.getId() == R.id.title_rl) {
            ActivityNavigator.getInstance().startActivity(BookshelfSearchActivity.class);
        }
    }

    @Override
    public void onComplete(BackgroundTask call) {
        onBookDownloadChanged(call, true);
    }

    /**
     * Registers this fragment as the static instance and prepares a centered short toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        editMode2 = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshShelf();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pattern result is handled whatever the result code, and the lock text is refreshed
        // afterwards.
        if (requestCode == 7) {
            // The pattern screen reports being backed out of through its boolean extra; a missing
            // intent counts as not backed out.
            lockCancelled = data != null && data.getBooleanExtra("default_intent_key", false);
            handleLockResult(resultCode);
            showLockText();
            return;
        } else if (requestCode == 105) {
            clearStatCache();
        } else if (resultCode == Activity.RESULT_OK) {
            // A camera photo waiting in the crop file is cropped next, with the crop returning as
            // request 103.
            if (requestCode == 102) {
                if (bookshelfHelper.isCropCoverReady()) {
                    cropImage(Uri.fromFile(bookshelfHelper.getCropCoverFile()),
                            103,
                            bookshelfHelper.getCoverView());
                }
            } else if (requestCode == 101
                    || requestCode == 103) {
                // A crop written to the temporary file becomes the cover file; it is applied, with
                // type 1, only if it decodes, and the crop file is deleted then.
                if (bookshelfHelper.isCoverFileReady()) {
                    File bitmapFile = bookshelfHelper.getTmpCoverFile();
                    bitmapFile.renameTo(bookshelfHelper.getCoverFile());
                    if (decodeBitmap(bookshelfHelper.getCoverFile()) != null) {
                        String path = bookshelfHelper.getCoverFile().getAbsolutePath();
                        bookshelfHelper.applyCoverResult(path, 1);
                        bookshelfHelper.getCropCoverFile().delete();
                    }
                } else {
                    // A picker that returned only a content URI has its image copied into the crop
                    // file and cropped; copy errors are ignored.
                    Uri mImageCaptureUri = data.getData();
                    ContentResolver resolver = getActivity().getContentResolver();
                    try {
                        InputStream source = resolver.openInputStream(mImageCaptureUri);
                        boolean ret = FileUtils.copyToFile(source,
                                bookshelfHelper.getCropCoverFile());
                        source.close();
                        if (ret) {
                            cropImage(Uri.fromFile(bookshelfHelper.getCropCoverFile()),
                                    103,
                                    bookshelfHelper.getCoverView());
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (requestCode == 104) {
                refreshShelf2();
            } else if (requestCode == 114) {
                if (pendingLoginStyle != null) {
                    BookStoreStyleBaseFragment.openStyle(activity, pendingLoginStyle, Integer.MAX_VALUE);
                }
            } else if (requestCode == 100) {
                openSubjectPage();
            }
        }
    }

    /**
     * Cover download finished: value is the file path and extra the book name. The first pending
     * book with that name, ignoring case, gets cover type 1 and the path, saved through Config,
     * and the matching info is dropped; the view redraws once none is left.
     */
    @Override
    public void onComplete(int type, int errType, Object value, Object extra) {
        if (bookItems == null || simpleInfos == null)
            return;
        String filePath = (String) value;
        String bookName = (String) extra;
        BookShelfItem shelfItem;
        for (int i = 0, s = bookItems.size(); i < s; i++) {
            shelfItem = bookItems.get(i);
            String name = shelfItem.iName;
            long id = shelfItem.iId;
            if (!name.equalsIgnoreCase(bookName))
                continue;
            shelfItem.iCoverType = 1;
            shelfItem.iCoverPath = filePath;
            Config.UpdateReadRecord(id, filePath);
            bookItems.remove(shelfItem);
            break;
        }
        for (int i = 0, s = simpleInfos.size(); i < s; i++) {
            BookMeta.MBookSimpleInfo simBook = simpleInfos.get(i);
            if (!simBook.bookName.equalsIgnoreCase(bookName))
                continue;
            simpleInfos.remove(simBook);
            break;
        }
        if (simpleInfos.size() <= 0) {
            BaseAdapter adapter = isListMode() ? (BaseAdapter) shelfListView.getAdapter()
                    : (BaseAdapter) shelvesView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete(Object result, boolean finished) {
        if (getInstance() != null) {
            // The result array comes from onDoTask: [success, folder flag, selected books, deleted
            // books]. The deleted books go to FontManager first.
            Object[] objs = (Object[])result;
            List batchUsersInfo = (List)objs[3];
            FontManager.getInstance().updateInfos(batchUsersInfo);
            // After a successful delete the shelf reloads; from a folder the folder's selection is
            // restored, otherwise multi-select ends.
            if ((Boolean)objs[0]) {
                refreshShelf2();
                if ((Boolean)objs[1]) {
                    List spotlight = (List)objs[2];
                    dragGridFolder.setSelectedItems(spotlight);
                    dragGridFolder.refresh();
                }else{
                    dismissPopups();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root view is reused after detaching it from its old parent, so setup runs only
        // once per fragment.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.bookshelf, null);
            //title
            headerView = rootView.findViewById(R.id.bookshelf_title);
            gridToggle = (ImageView) headerView.findViewById(R.id.toolbar_right_btn);
            addButton = (ImageView) headerView.findViewById(R.id.toolbar_left_btn_imv);
            lockText = (TextView) headerView.findViewById(R.id.lock_tv);
            bookshelfHelper = new BookCoverEditor(activity);
            bookshelfHelper.setCallback(photoCallback);
            bookshelfHelper.setCoverPickListener(dragListener);
            emptyText = (TextView) headerView.findViewById(R.id.title_tv);
            emptyText.setText(getString(R.string.tts_engine_error_reselect));
            headerView.findViewById(R.id.title_rl).setOnClickListener(this);
            dragGridFolder = DragGridFolder.create(activity);
            searchEdit = (EditText) headerView.findViewById(R.id.et_folder_name);
            dragGridFolder.setNameEdit(searchEdit);
            shelfListView = (ShelfListview) rootView.findViewById(R.id.bookshelfListView);
            shelvesView = (ShelvesView) rootView.findViewById(R.id.bookshelfGridView);
            backButton = (AutoNightImageView) headerView.findViewById(R.id.toolbar_left_btn);
            backButton.setOnClickListener(this);
            gridToggle.setOnClickListener(this);
            // Order matters: the scroll layout and drag grid are set up before the header is
            // found, data loads before the theme and listeners, and the observers and store
            // requests come last.
            setupScrollLayout();
            configureDragGrid();
            initPushFragment();
            refreshShelf2();
            names = getResources().getStringArray(R.array.bookshelf_list_items);
            applyTheme(true);
            setupShelfListeners();
            setupFolderListeners();
            bindItemClickListeners();
            BookShelfLoader.addShelfObserver(this);
            BookShelfLoader.addReadObserver(this);
            BookShelfLoader.addSyncObserver(this);
            FontManager.getInstance().addListener(this);
            AlarmScheduler.getInstance().schedule();
            BookStoreDataHandler.getInstance().getFreeSubject(12L, this);
            BookStoreDataHandler.getInstance().getBookSubject(13L, this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the folder, unregisters the loader and font observers and clears the static
        // instance, so later onEvent calls are dropped.
        dragGridFolder.release();
        BookShelfLoader.removeObservers(this);
        FontManager.getInstance().removeListener(this);
        instance = null;
    }

    @Override
    public Object onDoTask(Object... objs) {
        // Runs on the background task. Books are deleted first, then each group with its members;
        // deleteFile decides whether files go too.
        @SuppressWarnings("unchecked") List<BookShelfGroup> selectedGroups = (List<BookShelfGroup>) objs[0];
        List selectedBooks = (List) objs[1];

        List deletedBooks = new ArrayList();
        boolean deleteFile = (Boolean) objs[2], deleleConfirmed = (Boolean) objs[3];
        boolean delete = Config.DeleteReadRecord(selectedBooks, deleteFile);
        if (delete)
            deletedBooks.addAll(selectedBooks);
        boolean groupsDeleted = true;
        for (BookShelfGroup aGroup : selectedGroups) {
            // The &= always calls Config, so after one group fails the later groups are still
            // deleted, but their members are no longer added to deletedBooks.
            groupsDeleted &= Config.DeleteBookshelfById(aGroup.iGroupId, -1, false, deleteFile);
            if (groupsDeleted) {
                deletedBooks.addAll(aGroup.iItems);
            }
        }
        // Success needs both the books and every group deleted; the folder flag and the selected
        // books pass through unchanged.
        return new Object[]{groupsDeleted & delete, deleleConfirmed, selectedBooks, deletedBooks};
    }

    @Override
    public void onDownloadUpdate(BackgroundTask task) {
        onBookDownloadChanged(task, false);
    }

    @Override
    public void onFail(BackgroundTask task) {
        onBookDownloadChanged(task, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onPause() {
        super.onPause();
        // A finishing activity drops the font listener and the static instance here, before
        // onDestroy.
        if (activity.isFinishing()) {
            FontManager.getInstance().removeListener(this);
            instance = null;
        }
        hasSelection = true;
    }

    @Override
    public void onProgressUpdate(Object... objs) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Touch interception, turned on when a reader starts, is turned off again.
        setInterceptEnabled(false);
        // Connection check, task cleanup, reader state and statistics run only on the first
        // resume.
        if (editMode == false) {
            ConnectionManager.check(false, 0);
            Config.RemoveUnCompleteTaskRecord();
            ReaderStateManager.getInstance().update();
            BookReadStatManager.start(500L);
            ReaderTipManager.getInstance().prepare();
            editMode = true;
        }

        scrollLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A font size change flagged by the text reader shows its tip once, 500 ms after
                // resume.
                if (TextReader.fontSizeC) {
                    ReaderTipManager.getInstance().showTip(activity);
                    TextReader.fontSizeC = false;
                }
            }
        }, 500);
        ReadH5WebView.bookContent = "";
        CommonWebView.iCallBackMethodName = null;
        // Coming back from the H5 reader asks for the store push again; otherwise loadState is
        // reset.
        if (ReadH5WebView.isForeground) {
            ReadH5WebView.isForeground = false;
            BookStoreDataHandler.getInstance().getBookStorePush(this);
        } else {
            loadState = 0;
        }
        if (hasSelection) {
            hasSelection = false;
            scrollToTop();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        refreshShelf();
    }

    @Override
    public void onUpdate(int iwidth, int its, int n, Object param) {

    }

    @Override
    public void onUploadUpdate(BackgroundTask task) {

    }

    /** Shows the mode stored in SystemSec.iBookshelfViewType (chosen in the settings). */
    public void refreshShelfMode() {
        // When the visible view disagrees with the stored mode, the flag is flipped back first so
        // that onClick's switch restores it and plays the flip. Stored grid with the list visible:
        // 1 becomes 0, then the switch makes it 1 again.
        if (isListMode() != (shelfListView.getVisibility() == View.VISIBLE)) {
            Config.SystemSec.iBookshelfViewType ^= 1;
            onClick(gridToggle);
        }
    }

    public void switchViewMode() {
        // A folder edit header is restored before the mode changes.
        if (editMode2) {
            exitEditMode();
        }
        // Page and view type both toggle: page 0 with list (0) becomes page 1 with grid (1), and
        // the flip runs 0 to 90 then 270 to 360.
        currentPage = ++currentPage % 2;
        Config.SystemSec.iBookshelfViewType = ++Config.SystemSec.iBookshelfViewType % 2;
        if (currentPage % 2 == 0) {
            startFlipAnimation(360.0F, 270.0F);
        } else {
            startFlipAnimation(0.0F, 90.0F);
        }
        // The folder's adapter is rebuilt, empty, for the new mode.
        if (isListMode()) {
            BookShelfItemHolder listHolder = new BookShelfItemHolder(activity, new ArrayList());
            MultiLayoutAdapter adapter = new MultiLayoutAdapter(listHolder,
                    new int[]{R.layout.folder_fake_item, R.layout.bookshelf_list_import_item,
                            R.layout.folder_list_item, R.layout.book_group_list_item},
                    new int[]{R.id.folder_fake_list, R.id.bookshelf_import_list,
                            R.id.folder_item_list, R.id.bookshelf_group_list});
            dragGridFolder.getDragGrid().setAdapter(adapter);
            dragGridFolder.setGridColumns(false);
        } else {
            BookGridHolder gridHolder = new BookGridHolder(activity, new ArrayList());
            gridHolder.setChecked(false);
            MultiLayoutAdapter adapter = new MultiLayoutAdapter(gridHolder,
                    new int[]{R.layout.bookshelf_grid_fake_item, R.layout.bookshelf_grid_import_item,
                            R.layout.folder_grid_item, R.layout.book_group_grid_item},
                    new int[]{R.id.bookshelf_fake_grid, R.id.bookshelf_import_grid,
                            R.id.folder_item_grid, R.id.bookshelf_group_grid});
            dragGridFolder.getDragGrid().setAdapter(adapter);
            dragGridFolder.setGridColumns(true);
        }
    }

    public void saveBooksOrder() {
        List<BookShelfItem> orderedItems = new ArrayList<BookShelfItem>();
        int position = -1;
        // Books inside groups are flattened; pinned items and raw file types -1 / -2 get no position
        for (BookShelfItem item : shelfItems) {
            if (item instanceof BookShelfGroup) {
                for (BookShelfItem child : ((BookShelfGroup) item).iItems) {
                    position++;
                    child.iPosition = position;
                    orderedItems.add(child);
                }
                continue;
            }
            if (item.iTop <= 0 && item.iFileTypeRaw != -1 && item.iFileTypeRaw != -2) {
                position++;
                item.iPosition = position;
                orderedItems.add(item);
            }
        }
        Config.updateBooksOrder(orderedItems);
    }

    public void reload() {
        refreshShelf2();
    }

    public void onBatchToolShow() {
    }

    public void onBatchToolHide() {
    }

    /**
     * Returns whether a progress dialog was showing and is now dismissed.
     */
    protected boolean dismissLoadingDialog() {
        boolean dismissed;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            dismissed = true;
        } else {
            dismissed = false;
        }
        return dismissed;
    }

    /**
     * Holds the views of one shelf cell and fills them in bind(). The same holder binds a group
     * cell, an import or placeholder cell, or a single-book cell, depending on viewId. Holders are
     * reused, so every branch must reset each view it touches.
     * <p>
     * Grid cell holder. What gets bound and styled depends on viewId: group grids fill up to four
     * sub-cells, item and folder grids a single cover, and import and fake grids a fixed image.
     */
    class BookGridHolder extends BaseItemAdapter {
        private AutoNightImageView coverImage;
        private ImageView bottomBar;
        private AlignedTextView nameView;
        private ImageView checkIcon;
        private TextView countView, groupNameText;
        public long itemId;
        private HoriPercentImage progressBar;
        private AutoNightTextView monthPkgText;
        private ImageView topFlagIcon;
        private View groupCover;
        private View backView;
        private AutoNightImageView disableImageView;
        private AutoNightTextView downloadPercentText;
        /**
         * Despite its name, a pin-flag switch: 1 shows the pin mark on pinned cells, 0 hides it.
         * Adapter-level holders start at -1, and createHolder leaves new cells at their default 1
         * unless setChecked was called.
         */
        private int boundPosition = -1;
        int viewId;
        // 书架分组

        private RelativeLayout[] cellLayouts = new RelativeLayout[4];

        private ImageView[] coverViews = new ImageView[4];

        private AlignedTextView[] groupNames = new AlignedTextView[4];
        private HoriPercentImage[] groupProgress = new HoriPercentImage[4];
        private AutoNightImageView[] disableImageViews = new AutoNightImageView[4];
        private AutoNightTextView[] groupPercents = new AutoNightTextView[4];
        /**
         * Cover size in pixels, sent with local cover paths so the image loader can size them;
         * only the per-cell constructor sets it.
         */
        private int coverWidth, coverHeight;

        /**
         * Per-cell holder made by createHolder; reads the grid cover size from resources.
         */
        public BookGridHolder() {
            super(null, null);
            boundPosition = 1;
            coverWidth = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_grid_cover_width);
            coverHeight = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_grid_cover_height);

        }

        /**
         * Adapter-level holder holding the item list; createHolder copies its pin-flag setting to
         * each cell.
         */
        public BookGridHolder(Context context, List bookList) {
            super(context, bookList);
        }

        @Override
        public BaseItemAdapter createHolder(View convertView, int type) {
            BookGridHolder holder = new BookGridHolder();

            if (boundPosition == 0) {
                holder.setChecked(false);
            } else if (boundPosition == 1) {
                holder.setChecked(true);
            }
            // The cell's root id decides which views are looked up: group cells fill four
            // quadrants, import and placeholder cells one cover, book and folder cells the full
            // set.
            holder.viewId = convertView.getId();
            if (holder.viewId == R.id.bookshelf_group_grid) {
                holder.cellLayouts[0] = (RelativeLayout) convertView.findViewById(R.id.layout_lt);
                holder.cellLayouts[1] = (RelativeLayout) convertView.findViewById(R.id.layout_rt);
                holder.cellLayouts[2] = (RelativeLayout) convertView.findViewById(R.id.layout_lb);
                holder.cellLayouts[3] = (RelativeLayout) convertView.findViewById(R.id.layout_rb);
                for (int i = 0; i < 4; i++) {
                    holder.coverViews[i] = (ImageView) holder.cellLayouts[i].findViewById(R.id.cover);
                    holder.groupNames[i] = (AlignedTextView) holder.cellLayouts[i].findViewById(R.id.name);
                    holder.groupNames[i].setTextAlign(2);
                    holder.groupNames[i].setLineSpacing(4);
                    holder.groupProgress[i] = (HoriPercentImage) holder.cellLayouts[i].findViewById(R.id.percent_iv);
                    // 分组cover还需要一个禁用
                    holder.disableImageViews[i] = (AutoNightImageView) holder.cellLayouts[i].findViewById(R.id.disable_iv);
                    holder.groupPercents[i] = (AutoNightTextView) holder.cellLayouts[i].findViewById(R.id.percent_tv);
                }

                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_type);

                holder.groupNameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.groupCover = convertView.findViewById(R.id.layout_cover);
                holder.backView = convertView.findViewById(R.id.backview);
                holder.topFlagIcon = (ImageView) convertView.findViewById(R.id.topflag_iv);
                holder.monthPkgText = (AutoNightTextView) convertView.findViewById(R.id.remainday_tv);

            } else if (holder.viewId == R.id.bookshelf_import_grid || holder.viewId == R.id.bookshelf_fake_grid) {
                holder.coverImage = (AutoNightImageView) convertView.findViewById(R.id.cover);
                holder.bottomBar = (ImageView) convertView.findViewById(R.id.cover_conner);
                if (holder.viewId == R.id.bookshelf_fake_grid) {
                    holder.countView = (TextView) convertView.findViewById(R.id.recommendTv);
                    holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_type);
                }
            } else {
                holder.groupCover = convertView.findViewById(R.id.layout_cover);
                holder.backView = convertView.findViewById(R.id.backview);
                holder.coverImage = (AutoNightImageView) convertView.findViewById(R.id.cover);
                holder.nameView = (AlignedTextView) convertView.findViewById(R.id.name);
                holder.nameView.setMaxLines(3);
                holder.nameView.setAutoAligned(true);
                holder.nameView.setLineSpacing(4);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_type);
                holder.bottomBar = (ImageView) convertView.findViewById(R.id.cover_conner);
                holder.progressBar = (HoriPercentImage) convertView.findViewById(R.id.percent_iv);
                holder.topFlagIcon = (ImageView) convertView.findViewById(R.id.topflag_iv);
                holder.countView = (TextView) convertView.findViewById(R.id.recommendTv);

                holder.disableImageView = (AutoNightImageView) convertView.findViewById(R.id.disable_iv);
                holder.downloadPercentText = (AutoNightTextView) convertView.findViewById(R.id.percent_tv);
            }
            return holder;
        }

        @Override
        public void bindData(int viewType, Object data) {
            boolean show;
            BookShelfItem book=(BookShelfItem)data;
            // The item records the holder bound to it, and itemId lets download callbacks check
            // that the holder still shows that item.
            book.iViewHolder = this;
            itemId = book.iId;
            if(viewId == R.id.bookshelf_group_grid){
                groupCover.clearAnimation();
                groupNameText.setVisibility(View.VISIBLE);
                groupCover.setVisibility(View.VISIBLE);
                BookShelfGroup group=(BookShelfGroup)data;
                // For groups the holder's itemId is the group id, which onBookDownloadChanged
                // compares with iGroupId.
                itemId = group.iGroupId;
                if(group.iId != 2147483548L){
                    checkIcon.setImageResource(group.iCheckType);
                }else{
                    checkIcon.setImageResource(0);
                }
                groupNameText.setText(group.iName);
                int i = 0;
                String coverPath;
                int mBookShelfMode;
                // Fills up to four quadrants, skipping members of raw type -3 without using a
                // slot: members [-3, A, B, C, D, E] show A to D.
                for(BookShelfItem member:group.iItems){
                    if(i>=4) break;
                    if(member.iFileTypeRaw == -3) continue;
                    coverPath = member.iCoverPath;
                    // The path tag is cleared before a cover source is chosen; each branch that
                    // loads sets it again.
                    coverViews[i].setTag(R.id.tag_first,"");
                    cellLayouts[i].setVisibility(View.VISIBLE);
                    mBookShelfMode = member.iCoverType;
                    if(mBookShelfMode == 2){
                        String userCover = member.iUserDefinedCoverPath;
                        // A user cover whose file vanished is cleared in Config and in memory, and
                        // the default cover for the raw type is shown.
                        if (!new File(userCover).exists()) {
                            Config.UpdateUserDefinedReadRecord(member.iId,
                                    mBookShelfMode, "");
                            // Also clears the in-memory user-defined cover path.
                            member.iUserDefinedCoverPath = "";
                            mBookShelfMode = ((int) member.iFileTypeRaw);
                            coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                            show = false;
                        } else {
                            coverViews[i].setTag(R.id.tag_first, userCover);
                            coverViews[i].setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                            HashMap<String, Object> extraInfo = new HashMap<>();
                            extraInfo.put("width",coverWidth);
                            extraInfo.put("height",coverHeight);
                            coverViews[i].setTag(R.id.tag_ten,extraInfo);
                            // loadCached() returning false leaves the default cover for the file type in
                            // place.
                            if (!ImageLoader2.getInstance().loadCached(coverViews[i])) {
                                mBookShelfMode = ((int) member.iFileTypeRaw);
                                coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                            }
                            show = true;

                        }
                    }else if(coverPath.length() > 0){
                        // "res_" paths are loaded directly and always count as a real cover,
                        // whatever loadCached() returns.
                        if(coverPath.startsWith("res_")){
                            coverViews[i].setTag(R.id.tag_first,coverPath);
                            ImageLoader2.getInstance().loadCached(coverViews[i]);
                            show = true;
                        }else{
                            // A local cover path that no longer exists is cleared in Config and
                            // memory; an existing one with cover type 0 still shows the default.
                            if (!coverPath.startsWith("http://") && !coverPath.startsWith("https://")) {
                                if (!new File(coverPath).exists()) {
                                    // 是本地书但是没找到，则更新阅读记录置空所有封面路径
                                    Config.UpdateReadRecord(member.iId,
                                            mBookShelfMode, "");
                                    member.iCoverPath = "";
                                    mBookShelfMode = ((int) member.iFileTypeRaw);
                                    coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                    show = false;
                                } else {
                                    if (mBookShelfMode == 0) {
                                        mBookShelfMode = ((int) member.iFileTypeRaw);
                                        coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                        show = false;
                                    } else {
                                        coverViews[i].setTag(R.id.tag_first, coverPath);
                                        coverViews[i].setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                                        if (member.iOnlineType == 0){
                                            HashMap<String, Object> extraInfo = new HashMap<>();
                                            extraInfo.put("width",coverWidth);
                                            extraInfo.put("height",coverHeight);
                                            coverViews[i].setTag(R.id.tag_ten,extraInfo);
                                        }
                                        if (!ImageLoader2.getInstance().loadCached(coverViews[i])) {
                                            mBookShelfMode = ((int) member.iFileTypeRaw);
                                            coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                        }
                                        show = true;
                                    }
                                }
                            } else {
                                // A remote cover with cover type 0 shows the default cover
                                // instead.
                                if (mBookShelfMode == 0) {
                                    mBookShelfMode = ((int) member.iFileTypeRaw);
                                    coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                    show = false;
                                } else {
                                    coverViews[i].setImageDrawable(null);
                                    coverViews[i].setTag(R.id.tag_first,coverPath);
                                    coverViews[i].setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);


                                    // For paths BookShelfLoader accepts, a hit in ImageLoader2 is
                                    // used first, and BookShelfLoader fetches on a miss. Other
                                    // paths fall back from loadCached to loadImage. show
                                    // is true in all three outcomes.
                                    if (BookShelfLoader.isCollectCover(coverPath)) {
                                        if (!ImageLoader2.getInstance().loadCached(coverViews[i])) {
                                            BookShelfLoader.loadCollectCover(coverPath,
                                                    coverViews[i]);
                                        }
                                        show = true;
                                    }else if (!ImageLoader2.getInstance().loadCached(coverViews[i])) {
                                        ImageLoader2.getInstance().loadImage(coverViews[i], false);
                                        show = true;
                                    }else{
                                        show = true;
                                    }
                                }
                            }
                        }
                    }else{
                        mBookShelfMode = ((int) member.iFileTypeRaw);
                        coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                        show = false;
                    }
                    groupNames[i].setTextColor(ThemeManager.getInstance().ThemeColor[6].iValue);
                    groupNames[i].setText(member.iName);
                    // Over a default cover the name is always shown; over a real cover only when
                    // iShowBookName is nonzero.
                    if (!show) {
                        groupNames[i].setVisibility(View.VISIBLE);
                    } else {
                        groupNames[i].setVisibility(member.iShowBookName == 0 ? View.INVISIBLE
                                : View.VISIBLE);
                    }
                    Double percent = null;
                    // State 2 shows the download text with an empty progress bar instead of read
                    // progress.
                    if (member.iBookState == 2) {
                        groupProgress[i].setPercent(0);
                        groupPercents[i].setVisibility(View.VISIBLE);
                        groupPercents[i].setText(member.iDownloadPercentStr);
                    } else {
                        percent= member.iReadPercentRaw;
                        if (percent == null)
                            percent = 0.0;
                        groupProgress[i].setPercent(percent);
                        groupPercents[i].setVisibility(View.GONE);
                    }
                    if (member.isDownloading()) {
                        disableImageViews[i]
                                .setVisibility(View.VISIBLE);
                    } else {
                        disableImageViews[i]
                                .setVisibility(View.GONE);
                    }
                    i++;
                }
                // Quadrants left unused are hidden, keeping their space.
                for(;i<4;i++){
                    cellLayouts[i].setVisibility(View.INVISIBLE);
                }
                Integer top = group.iTop;
                if(top != null && top >= 1){
                    // The pin mark shows only with the pin flag on; folder adapters switch it off.
                    if (boundPosition == 1) {
                        topFlagIcon.setVisibility(View.VISIBLE);
                        topFlagIcon.setBackgroundDrawable(ThemeManager.getDrawable(
                                R.drawable.top_flag_bg, new int[0]));
                        topFlagIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[0]));
                    } else {
                        topFlagIcon.setVisibility(View.GONE);
                    }
                }else{
                    topFlagIcon.setVisibility(View.GONE);
                }
                if(group.iMonthPkgId>0){
                    monthPkgText.setVisibility(View.VISIBLE);
                    ShapeDrawable background = (ShapeDrawable) monthPkgText.getBackground();
                    if (background == null) {
                        background = new ShapeDrawable(
                                new OvalShape());
                        monthPkgText.setBackgroundDrawable(background);
                    }

                    // Month-package badge: remaining days above 0, e.g. 12 shows "剩余 \n12天";
                    // MIN_VALUE shows "not ordered" and anything else "expired", all on the same
                    // oval colour.
                    if (group.iMonthPkgRemainDays > 0) {
                        monthPkgText.setText(String.format("剩余 \n%d天", group.iMonthPkgRemainDays));
                        monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
                                ThemeManager.getInstance().ThemeColor[14]);
                        background.getPaint().setColor(
                                ThemeManager.getInstance().ThemeColor[31].iValue);
                    } else if (group.iMonthPkgRemainDays == Integer.MIN_VALUE) {
                        monthPkgText.setText("未订购");
                        monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
                                ThemeManager.getInstance().ThemeColor[14]);
                        background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
                    } else {
                        monthPkgText.setText("已过期");
                        monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
                                ThemeManager.getInstance().ThemeColor[14]);
                        background.getPaint().setColor(
                                ThemeManager.getInstance().ThemeColor[31].iValue);
                    }
                }else{
                    monthPkgText.setVisibility(View.GONE);
                }
            }else if(viewId == R.id.bookshelf_import_grid||viewId == R.id.bookshelf_fake_grid){

                if(viewId == R.id.bookshelf_fake_grid){
                    // Placeholder cells: raw type -3 gets a fixed drawable, "res_" paths load from
                    // the cache, web URLs load with width hint 320 in tag_nine, anything else
                    // shows the sign drawable.
                    BookShelfItem fake=(BookShelfItem)data;
                    String coverPath = fake.iCoverPath;
                    if(fake.iFileTypeRaw == -3){
                        coverImage.setImageDrawable(ThemeManager.getDrawable(
                                R.drawable.cmccstore,
                                new int[] { 1, 0, 0 }));
                    }else{
                        if(coverPath.startsWith("res_")){
                            coverImage.setTag(R.id.tag_first,coverPath);
                            ImageLoader2.getInstance().loadCached(coverImage);
                        }else if(coverPath.startsWith("http://") || coverPath.startsWith("https://")){
                            coverImage.setImageDrawable(null);
                            coverImage.setTag(R.id.tag_first, coverPath);
                            coverImage.setTag(R.id.tag_forth,ImageLoader2.DEFAULT_FLAG);
                            coverImage.setTag(R.id.tag_nine, 320);
                            if (!ImageLoader2.getInstance().loadCached(coverImage)) {
                                ImageLoader2.getInstance().loadImage(coverImage,false);
                            }
                        }else{
                            coverImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.sign, new int[]{1,0,0}));
                        }
                    }

                    if(StringUtils.isNotEmpty(fake.iName)){
                        if (fake.iGroupId != 2147483548) {
                            countView.setBackgroundDrawable(ThemeManager.getTintedDrawable(
                                    R.drawable.bookrecword_bg,
                                    ThemeManager.getInstance().ThemeColor[13].iValue));
                            if(fake.iName.length()>1){
                                countView.setVisibility(View.INVISIBLE);
                                countView.setText(fake.iName);
                            }else{
                                countView.setVisibility(View.INVISIBLE);
                            }

                        }else{
                            countView.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        countView.setVisibility(View.INVISIBLE);
                    }

                    checkIcon.setImageResource(fake.iCheckType);
                }

            }else{
                // Book cells are reused, so the cover, animations and back view are reset before
                // binding.
                String coverPath = book.iCoverPath;
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setTag(R.id.tag_first,"");
                coverImage.setBackgroundDrawable(null);
                coverImage.setImageDrawable(null);
                groupCover.clearAnimation();
                backView.clearAnimation();
                backView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                if(book.isDownloading()) {
                    disableImageView.setVisibility(View.VISIBLE);
                }else {
                    disableImageView.setVisibility(View.GONE);
                }
                // Corner badge: new chapters show the update time, otherwise the extra value;
                // either empty hides it.
                if(book.iHaveNew){
                    if(StringUtils.isNotEmpty(book.iLastUpdateTime)){
                        countView.setVisibility(View.VISIBLE);
                        countView.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg,ThemeManager.getInstance().ThemeColor[31].iValue));
                        countView.setText(book.iLastUpdateTime);
                    }else{
                        countView.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(StringUtils.isNotEmpty(book.iExtraValue)){
                        countView.setVisibility(View.VISIBLE);
                        countView.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg,ThemeManager.getInstance().ThemeColor[13].iValue));
                        countView.setText(book.iExtraValue);
                    }else{
                        countView.setVisibility(View.INVISIBLE);
                    }
                }
                int mBookShelfMode = (int) book.iCoverType;
                if(mBookShelfMode == 2){
                    String userCoverPath = book.iUserDefinedCoverPath;
                    if (!new File(userCoverPath).exists()) {
                        Config.UpdateUserDefinedReadRecord(book.iId,
                                mBookShelfMode, "");
                        book.iUserDefinedCoverPath = "";
                        mBookShelfMode = (int) book.iFileTypeRaw;
                        coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                        show = false;
                    } else {
                        coverImage.setTag(R.id.tag_first, userCoverPath);
                        coverImage.setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                        HashMap<String, Object> extraInfo = new HashMap<>();
                        extraInfo.put("width",coverWidth);
                        extraInfo.put("height",coverHeight);
                        coverImage.setTag(R.id.tag_ten,extraInfo);
                        if (!ImageLoader2.getInstance().loadCached(coverImage)) {
                            mBookShelfMode = (int) book.iFileTypeRaw;
                            coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                        }
                        show = true;

                    }
                }else if(coverPath.length() > 0){
                    if(coverPath.startsWith("res_")){
                        coverImage.setTag(R.id.tag_first,coverPath);
                        ImageLoader2.getInstance().loadCached(coverImage);
                        show = true;
                    }else{
                        if (!coverPath.startsWith("http://")&&!coverPath.startsWith("https://")) {
                            if (!new File(coverPath).exists()) {
                                Config.UpdateReadRecord(book.iId,
                                        mBookShelfMode, "");
                                book.iCoverPath = "";
                                mBookShelfMode = (int) book.iFileTypeRaw;
                                coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                show = false;
                            } else {
                                if (mBookShelfMode == 0) {
                                    mBookShelfMode = (int) book.iFileTypeRaw;
                                    coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                    show = false;
                                } else {
                                    coverImage.setTag(R.id.tag_first, coverPath);
                                    coverImage.setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                                    if (book.iOnlineType == 0){
                                        HashMap<String, Object> extraInfo = new HashMap<>();
                                        extraInfo.put("width",coverWidth);
                                        extraInfo.put("height",coverHeight);
                                        coverImage.setTag(R.id.tag_ten,extraInfo);
                                    }
                                    if (!ImageLoader2.getInstance().loadCached(coverImage)) {
                                        mBookShelfMode =(int) book.iFileTypeRaw;
                                        coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                    }
                                    show = true;
                                }
                            }
                        } else {
                            if (mBookShelfMode == 0) {
                                mBookShelfMode =  (int) book.iFileTypeRaw;
                                coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                show = false;
                            } else {
                                coverImage.setImageDrawable(null);
                                coverImage.setTag(R.id.tag_first,coverPath);
                                coverImage.setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);


                                if (BookShelfLoader.isCollectCover(coverPath)) {
                                    if (!ImageLoader2.getInstance().loadCached(coverImage)) {
                                        BookShelfLoader.loadCollectCover(coverPath,
                                                coverImage);
                                    }
                                    show = true;
                                }else if (!ImageLoader2.getInstance().loadCached(coverImage)) {
                                    ImageLoader2.getInstance().loadImage(coverImage, false);
                                    show = true;
                                }else{
                                    show = true;
                                }
                            }
                        }
                    }
                }else{
                    mBookShelfMode = (int) book.iFileTypeRaw;
                    coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                    show = false;
                }

                nameView.setTextColor(ThemeManager.getInstance().ThemeColor[6].iValue);
                nameView.setText(book.iName);
                if (!show) {
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setVisibility(book.iShowBookName == 0 ? View.INVISIBLE
                            : View.VISIBLE);
                }
                Double percent;
                if (book.iBookState == 2) {
                    progressBar.setPercent(0);
                    downloadPercentText.setVisibility(View.VISIBLE);
                    downloadPercentText.setText(book.iDownloadPercentStr);
                } else {
                    percent = book.iReadPercentRaw;
                    if (percent == null)
                        percent = 0.0;
                    progressBar.setPercent(percent);
                    downloadPercentText.setVisibility(View.GONE);
                }
                checkIcon.setImageResource(book.iCheckType);
                Integer top = book.iTop;
                if(top != null && top >= 1){
                    if (boundPosition == 1) {

                        topFlagIcon.setVisibility(View.VISIBLE);
                        topFlagIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.top_flag_bg,new int[0]));
                        topFlagIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag,new int[0]));
                    } else {
                        topFlagIcon.setVisibility(View.GONE);
                    }
                }else{
                    topFlagIcon.setVisibility(View.GONE);
                }



            }
        }
		/**
		 * Partial rebind for download progress without touching covers or names. Outside state 2
		 * it also sets the item's iReadPercentRaw to 0 and shows empty progress.
		 */
		public void bindItem(BookShelfItem data)
		{
			if (viewId == R.id.bookshelf_group_grid)
			{
				int cellIdx = 0;
				for (BookShelfItem member : ((BookShelfGroup)data).iItems)
				{
					if (cellIdx >= 4)
					{
						break;
					}
					if (member.iFileTypeRaw != -3)
					{
						cellLayouts[cellIdx].setVisibility(View.VISIBLE);
						if (member.iBookState == 2)
						{
							groupProgress[cellIdx].setPercent(0.0d);
							groupPercents[cellIdx].setVisibility(View.VISIBLE);
							groupPercents[cellIdx].setText(member.iDownloadPercentStr);
						}
						else
						{
							member.iReadPercentRaw = 0;
							groupProgress[cellIdx].setPercent(0.0);
							groupPercents[cellIdx].setVisibility(View.GONE);
						}
						if (member.isDownloading())
						{
							disableImageViews[cellIdx].setVisibility(View.VISIBLE);
						}
						else
							disableImageViews[cellIdx].setVisibility(View.GONE);
						++cellIdx;
					}
				}
				// groupPercents has four slots, so the leftover quadrants up to four are hidden.
				for (;cellIdx < groupPercents.length;++cellIdx)
					cellLayouts[cellIdx].setVisibility(View.INVISIBLE);
				groupCover.invalidate();
			}
			else if (viewId == R.id.bookshelf_item_grid || viewId == R.id.folder_item_grid)
			{
				if (data.iBookState == 2)
				{
					progressBar.setPercent(0.0d);
					downloadPercentText.setVisibility(View.VISIBLE);
					downloadPercentText.setText(data.iDownloadPercentStr);
				}
				else
				{
					data.iReadPercentRaw = 0;
					progressBar.setPercent(0.0);
					downloadPercentText.setVisibility(View.GONE);
				}
				if (data.isDownloading())
				{
					disableImageView.setVisibility(View.VISIBLE);
				}
				else
					disableImageView.setVisibility(View.GONE);
				groupCover.invalidate();
			}
		}
		/**
		 * true sets the pin flag to 1, false to 0.
		 */
		public void setChecked(boolean ischecked)
		{
			if (ischecked)
			{
				boundPosition = 1;		
			}
			else
			{
				boundPosition = 0;
			}
		}
		
		@Override
		public void onItemClick2(View convertView, int position)
		{
			// Sizes the cell from ThemeManager's dimensions and applies skin drawables and
			// colours; no item data is touched. Group covers are 2 dp wider: a 180 px cover with
			// dip2px(2) = 6 gives 186.
			if (viewId == R.id.bookshelf_group_grid)
			{
				int coverRound = DisplayUtils.dip2px(2.0F);
				convertView.getLayoutParams().height = ThemeManager.itemHeight;
				RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) convertView
						.findViewById(R.id.layout_cover).getLayoutParams();

				coverLP.width = ThemeManager.coverWidth + coverRound;
				coverLP.height = ThemeManager.coverHeight;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.backview).getLayoutParams();
				coverLP.width = ThemeManager.coverWidth + coverRound;
				coverLP.height = ThemeManager.coverHeight;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.flag_layout).getLayoutParams();
				coverLP.width = ThemeManager.coverWidth + coverRound;
				coverLP.height = ThemeManager.coverHeight;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				ViewGroup.LayoutParams backLP = convertView.findViewById(R.id.lock_iv).getLayoutParams();
				backLP.width = ThemeManager.coverWidth + coverRound;
				backLP.height = ThemeManager.coverHeight;
				
				coverLP = (RelativeLayout.LayoutParams) groupNameText.getLayoutParams();
				coverLP.width = coverRound + ThemeManager.coverWidth;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				
				Rect rrr = new Rect();
				{
					// The cell's bottom padding comes from the cover-corner drawable, and the
					// cover's padding from the group background drawable.
					ThemeManager.getDrawable(R.drawable.cover_noconner, new int[]{0}).getPadding(rrr);
					convertView.setPadding(0, 0, 0, rrr.bottom);
					final Drawable backDrawable = ThemeManager.getDrawable(R.drawable.welfare_bg,
							new int[]{1, -4144960, 0});
					backView.setBackgroundDrawable(backDrawable);
					backDrawable.getPadding(rrr);
					convertView.findViewById(R.id.layout_cover).setPadding(rrr.left, rrr.top, rrr.right,
							rrr.bottom);
				}
				groupNameText.setPadding(0, 0, 0, 0);
				groupNameText
						.setBackgroundDrawable(
								ThemeManager.getDrawable(
										R.drawable.welfare_tip_bg,
										new int[] { 0, ThemeManager.getInstance().ThemeColor[13].iValue, 10 }));
				groupNameText.setTextColor(
						ThemeManager.getInstance().ThemeColor[14].iValue);
				// All four quadrants get the same progress colours and oval download badge.
				for(int i=0;i<groupProgress.length;++i)
				{
					groupProgress[i].setColors(ThemeManager.getInstance().ThemeColor[27].iValue,
							ThemeManager.getInstance().ThemeColor[9].iValue);
					ShapeDrawable shapeDrawable = (ShapeDrawable) groupPercents[i].getBackground();
					if (shapeDrawable == null)
					{
						shapeDrawable = new ShapeDrawable(new OvalShape());
						groupPercents[i].setBackgroundDrawable(shapeDrawable);
					}
					shapeDrawable.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
					groupPercents[i].setThemeColors(ThemeManager.getInstance().ThemeColor[14],
							ThemeManager.getInstance().ThemeColor[14]);
				}

			}
			else if (viewId == R.id.bookshelf_item_grid || viewId == R.id.folder_item_grid)
			{
				{
					Rect rrr = new Rect();
					final Drawable coverDrooable = ThemeManager.getDrawable(R.drawable.cover_noconner, new int[]{0});
					coverDrooable.getPadding(rrr);
					bottomBar.setImageDrawable(coverDrooable);
					// Only shelf book cells get fixed sizes; folder cells only get padding and
					// colours.
					if (viewId == R.id.bookshelf_item_grid)
					{
						convertView.getLayoutParams().height = ThemeManager.itemHeight;
						RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) convertView
								.findViewById(R.id.layout_cover).getLayoutParams();
						coverLP.bottomMargin = ThemeManager.coverBottomMargin;
						coverLP.width = ThemeManager.coverWidth;
						coverLP.height = ThemeManager.coverHeight;
						coverLP = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
						coverLP.bottomMargin = ThemeManager.coverBottomMargin;
						coverLP.width = ThemeManager.coverWidth;
						coverLP.height = ThemeManager.coverHeight;
						coverLP = (RelativeLayout.LayoutParams) backView.getLayoutParams();
						coverLP.bottomMargin = ThemeManager.coverBottomMargin;
					}
					((View) coverImage.getParent()).setPadding(rrr.left, rrr.top, rrr.right,
							rrr.bottom);
				}
				progressBar.setColors(
						ThemeManager.getInstance().ThemeColor[27].iValue,
						ThemeManager.getInstance().ThemeColor[9].iValue);
				countView.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
				ShapeDrawable shapeDrawable = (ShapeDrawable) downloadPercentText.getBackground();
				if (shapeDrawable == null)
				{
					shapeDrawable = new ShapeDrawable(new OvalShape());
					downloadPercentText.setBackgroundDrawable(shapeDrawable);
				}
				shapeDrawable.getPaint().setColor(ThemeManager.getInstance()
						.ThemeColor[31].iValue);
				downloadPercentText.setThemeColors(
						ThemeManager.getInstance().ThemeColor[14],
						ThemeManager.getInstance().ThemeColor[14]);
			}
			else if (viewId == R.id.bookshelf_import_grid || viewId == R.id.bookshelf_fake_grid)
			{
				Rect rrr = new Rect();
				final Drawable coverDrooable = ThemeManager.getDrawable(R.drawable.cover_noconner, new int[] { 0 });
				coverDrooable.getPadding(rrr);
				bottomBar.setImageDrawable(coverDrooable);
				convertView.getLayoutParams().height = ThemeManager.itemHeight;
				RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) convertView.findViewById(
						R.id.layout_cover).getLayoutParams();
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP.width = ThemeManager.coverWidth;
				coverLP.height = ThemeManager.coverHeight;
				convertView.findViewById(R.id.layout_cover).setLayoutParams(coverLP);
				coverLP = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP.width = ThemeManager.coverWidth;
				coverLP.height = ThemeManager.coverHeight;
				bottomBar.setLayoutParams(coverLP);
				((View) coverImage.getParent()).setPadding(rrr.left, rrr.top, rrr.right, rrr.bottom);
				if (viewId == R.id.bookshelf_import_grid)
				{
					coverImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.import_book_bg, new int[] { 1, 0, 0 }));
				}
				else
				{
					coverImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.sign, new int[] { 1, 0, 0 }));
					countView.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
				}

			}
		}
    }


    /**
     * Waits for the cloud file-info reply for the book being uploaded. A reply for its remote
     * path, matched ignoring case, closes the progress dialog, asks about overwriting when the
     * file exists, and removes the delegate 100 ms later.
     */
    class UploadDelegate implements FileSynHelper.FileSynDelegate {
        private Book book;

        /**
         * overwrite true asks before uploading, and button 0 uploads; false uploads at once.
         */
        private void showConfirmDialog(final Book book, boolean overwrite) {
            if (overwrite) {
                final DialogBuilder builder = DialogBuilder.create(activity, true);
                builder.setMessage("您要上传的书籍已存在，坚持上传则会覆盖原书籍")
                        .setButtons("覆盖上传", "取消", new String[0]).setDimColor(0x66000000)
                        .setCancelable(true).setClickListener(new DialogBuilder.DialogClickListener() {

                    @Override
                    public void onClick(int resId) {
                        builder.getDialog().dismiss();
                        if (resId == 0)
                            FileSynHelper.getInstance().uploadBooks(true, book);
                    }
                });
            } else {
                FileSynHelper.getInstance().uploadBooks(true, book);
            }
        }

        public void setBook(Book book) {
            this.book = book;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDeleteFinish(boolean success, List<FileSynHelper.BookSynTask> tasks) {
        }

        @Override
        public void onGetFileInfoFinish(String path, List<PCSFile> yuns) {
            if (book != null && book.getRemoteFullPath().equalsIgnoreCase(path)) {
                dismissLoadingDialog();
                if (yuns != null)
                    showConfirmDialog(book, true);
                else
                    showConfirmDialog(book, false);
                // The book is cleared so a second reply for the same path is ignored.
                book = null;
                scrollLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileSynHelper.getInstance().removeDelegate(syncDelegate);
                    }
                }, 100);
            }
        }

        @Override
        public void onGetUserStorageInfo(long iUsedBytes, long iTotalBytes) {
        }

        @Override
        public void onGetYunBooksFinish(boolean success, List<FileSynHelper.BookSynTask> tasks) {
        }

        @Override
        public void onMakeDirFinish(boolean success, Object path) {
        }

        @Override
        public void onSearchFilesFinish(boolean success, List<FileSynHelper.BookSynTask> tasks) {
        }

        @Override
        public void onSynFail(FileSynHelper.BookSynTask data) {
        }

        @Override
        public void onSynFilish(FileSynHelper.BookSynTask data) {
        }

        @Override
        public void onUpdateProgress(FileSynHelper.BookSynTask data) {
        }
    }

    /**
     * Handles the cover editor's callbacks for this shelf. pendingItem holds the book chosen
     * before a cloud login so OnLogin can continue the upload.
     */
    class ShelfUploadCallback extends BookCoverEditor.BookShelfCallback {
        BookShelfItem pendingItem;

        @Override
        public void onShelfChanged() {
            refreshData();
        }

        @Override
        public void onItemAction(int action, BookShelfItem item) {
            showInvalidBookDialog(action, item);
        }

        @Override
        public void onDownloadRequest(long id, String bookId, String coverPath, int onlineType, int fileType) {
        }

        @Override
        public void onItemSelected(BookShelfItem value) {
            // A null value, as sent by OnLogin, means "use the book stored before login".
            if (value == null && pendingItem != null) {
                value = pendingItem;
            }
            if (FileSynHelper.getInstance().isLogin(activity)) {
                final BookShelfItem target = value;
                DialogBuilder.create(activity, true).setMessage("即将上传“" + value.iName + "”到“云书库、默认上传”目录下。本功能支持秒传，无需消耗流量1秒完成上传。").setButtons("开始上传", null, new String[0])
                        .setButtonColors(-1, 0xFFDCDCDC).setDimColor(0x66000000).setClickListener(new DialogBuilder.DialogClickListener() {

                    @Override
                    public void onClick(int resId) {
                        // The upload task compares file types; a matching task already queued in
                        // FontManager only shows a toast.
                        FileSynHelper.BookSynTask task = new FileSynHelper.BookSynTask(
                                FileSynHelper.BookSynTask.UPLOAD_BOOK_TASK,
                                BookManager.createUploadBookFromMap(target, null));
                        task.isCompareType = true;
                        if (FontManager.getInstance().containsTask(new BackgroundTask(-10, 11, 0, task))) {
                            Toast.makeText(MyApplication.getInstance(), "书籍文件已在上传中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Otherwise a progress dialog shows, the delegate is registered with
                            // this book and the remote file info is requested; onGetFileInfoFinish
                            // continues.
                            showProgressDialog(new String[]{"准备上传书籍..."});
                            FileSynHelper.getInstance().addDelegate(syncDelegate);
                            syncDelegate.setBook(task.book);
                            FileSynHelper.getInstance().getFileInfo(task.book.getRemoteFullPath());
                        }

                    }
                });
            } else {
                // 跳登录
                pendingItem = value;
                // This fragment observes the login, and OnLogin repeats the selection with the
                // stored book after success.
                FileSynHelper.getInstance().addBaiduYunLoginOvserver(BookShelfFragment.this);
                FileSynHelper.getInstance().loginBaiduYun(activity, false);
            }
        }

        @Override
        public void onNameEdited(String name) {
            searchBook(name);
        }
    }

	/**
	 * List row holder. createHolder builds a fresh holder for each row view and looks up children
	 * according to the row's id. Fields not looked up for that layout stay null, so code using a
	 * holder has to check listId first.
	 * <p>
	 * Binds one shelf entry to its row. listId decides the layout: the group list, the import and
	 * fake lists, or the regular book lists. Each branch only touches the views its own layout
	 * uses.
	 * <p>
	 * Row holder shared by several shelf lists. listId picks the branch, and each branch touches
	 * only the views that belong to that list type.
	 */
	class BookShelfItemHolder extends BaseItemAdapter
	{

		@Override
		public BaseItemAdapter createHolder(View convertView, int position)
		{
			// A new holder per row view; the row's root id decides which children it looks up.
			BookShelfItemHolder holder = new BookShelfItemHolder();
			holder.listId = convertView.getId();
			holder.itemRoot = convertView;
			if (holder.listId == R.id.bookshelf_group_list)
			{
				// Group rows have four quadrants (lt, rt, lb, rb) with cover, name, progress,
				// download text and icon each.
				holder.coverLayouts[0] = (RelativeLayout) convertView.findViewById(R.id.layout_lt);
				holder.coverLayouts[1] = (RelativeLayout) convertView.findViewById(R.id.layout_rt);
				holder.coverLayouts[2] = (RelativeLayout) convertView.findViewById(R.id.layout_lb);
				holder.coverLayouts[3] = (RelativeLayout) convertView.findViewById(R.id.layout_rb);
				for (int i = 0; i < holder.coverLayouts.length; ++i)
				{
					holder.groupCovers[i] = (ImageView) holder.coverLayouts[i].findViewById(R.id.cover);
					holder.groupNames[i] = (AlignedTextView) holder.coverLayouts[i].findViewById(R.id.name);
					holder.groupNames[i].setTextAlign(2);
					holder.groupNames[i].setLineSpacing(4);
					holder.groupProgress[i] = (HoriPercentImage) holder.coverLayouts[i]
							.findViewById(R.id.percent_iv);
					holder.groupDownloadText[i] = (AutoNightTextView) holder.coverLayouts[i]
							.findViewById(R.id.percent_tv);
					holder.groupDownloadIcons[i] = (AutoNightImageView) holder.coverLayouts[i]
							.findViewById(R.id.disable_iv);

				}

				holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
				holder.groupTitleText = (TextView) convertView.findViewById(R.id.book_group_tv);
				holder.contentView = (AlignedTextView) convertView.findViewById(R.id.content_tv);
				holder.coverFrame = convertView.findViewById(R.id.layout_cover);
				holder.topFlag = (ImageView) convertView.findViewById(R.id.topflag_iv);
				holder.monthPkgText = (AutoNightTextView) convertView.findViewById(R.id.remainday_tv);
			}
			else if (holder.listId == R.id.bookshelf_import_list || holder.listId == R.id.bookshelf_fake_list
					 || holder.listId == R.id.folder_fake_list)
			{
				holder.backgroundImage = (ImageView) convertView.findViewById(R.id.thumb_iv);
				holder.bookNameView = (TextView) convertView.findViewById(R.id.bookname_tv);
				holder.contentView = (AlignedTextView)convertView.findViewById(R.id.content_tv);
				// Only placeholder rows have a check icon, and only folder placeholder rows a
				// divider.
				if (holder.listId == R.id.bookshelf_fake_list || holder.listId == R.id.folder_fake_list)
					holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
				if (holder.listId == R.id.folder_fake_list)
					holder.dividerImage = (ImageView) convertView.findViewById(R.id.item_list_divider);
			}
			else
			{
				// Book rows, including folder rows, share one layout set; the divider exists only
				// in folder rows.
				holder.coverFrame = convertView.findViewById(R.id.thumb_bg);
				holder.backgroundImage = (ImageView) convertView.findViewById(R.id.thumb_iv);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
				holder.bookNameView = (TextView) convertView.findViewById(R.id.bookname_tv);
				holder.percentageView = (TextView) convertView.findViewById(R.id.percentage_tv);
				holder.formatText = (TextView) convertView.findViewById(R.id.format_tv);
				holder.lastReadDateText = (TextView) convertView.findViewById(R.id.lastread_tv);
				holder.sizeText = (TextView) convertView.findViewById(R.id.size_tv);
				holder.daysText = (TextView) convertView.findViewById(R.id.readtime_tv);
				holder.topFlag = (ImageView) convertView.findViewById(R.id.topflag_iv);
				holder.downloadPercentText = (AutoNightTextView) convertView.findViewById(R.id.percent_tv);
				holder.disableImage = (AutoNightImageView) convertView.findViewById(R.id.disable_iv);
				if (holder.listId == R.id.folder_item_list)
				{
					holder.dividerImage = (ImageView) convertView.findViewById(R.id.item_list_divider);
				}
				holder.folderNameText = (TextView) convertView.findViewById(R.id.tuiguang_name_tv);
				holder.authorText = (AlignedTextView) convertView.findViewById(R.id.tuiguang_content_tv);
				holder.itemCountText = (TextView) convertView.findViewById(R.id.recommendTv);
			}
			return holder;
		}
		/**
		 * Per-row holder; reads the list thumbnail width and row height as the cover size for the
		 * image loader.
		 */
		public BookShelfItemHolder() {
			super(null,null);
			this.coverWidth = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_list_item_imageview_width);
			this.coverHeight = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_list_item_height );
		}

		public BookShelfItemHolder(Context context,List list){
			super(context,list);

		}

		private ImageView backgroundImage;
		private ImageView checkIcon;
		private TextView groupTitleText;
		private TextView bookNameView;
		private TextView percentageView;
		private TextView formatText;
		private TextView lastReadDateText;
		private TextView sizeText;
		private TextView daysText;
		private AutoNightTextView monthPkgText;
		private ImageView topFlag;
		private AutoNightTextView downloadPercentText;
		private AutoNightImageView disableImage;
		private View coverFrame;
		private ImageView dividerImage;

		private RelativeLayout[] coverLayouts = new RelativeLayout[4];
		private ImageView[] groupCovers = new ImageView[4];
		private AlignedTextView[] groupNames = new AlignedTextView[4];
		private HoriPercentImage groupProgress[] = new HoriPercentImage[4];
		private AutoNightImageView groupDownloadIcons[] = new AutoNightImageView[4];
		private AutoNightTextView groupDownloadText[] = new AutoNightTextView[4];

		private TextView folderNameText;
		private AlignedTextView authorText;
		private TextView itemCountText;
		private AlignedTextView contentView;

		public long itemId;
		private View itemRoot;
		int listId;
		private int coverWidth;
		private int coverHeight;

		@Override
		public void bindData(int position, Object obj) {
			BookShelfItem book = (BookShelfItem) obj;
			book.iViewHolder = this;
			itemId = book.iId;
			// Each bind starts with the row's alpha at 0.
			ViewAnimCompat.setAlpha(itemRoot, 0.0F);
			if (listId == R.id.bookshelf_group_list) {
				BookShelfGroup group = (BookShelfGroup) obj;
				itemId = group.iGroupId;
				if (group.iId != 2147483548L) {
					checkIcon.setImageResource(group.iCheckType);
				} else {
					checkIcon.setImageResource(0);
				}
				groupTitleText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				groupTitleText.setText(group.iName);
				contentView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				int size = group.iItems.size();
				// The count leaves one out when the group itself has raw type -3: five members
				// then show "(共4本）".
				int count = group.iFileTypeRaw == -3 ? size - 1 : size;
				contentView.setText("(共" + count + "本）");
				int shown = 0;
				for (BookShelfItem child : group.iItems) {
					if (shown >= 4) {
						break;
					}
					// items of file type -3 are not shown as covers
					if (child.iFileTypeRaw != -3) {
						String iCoverPath = child.iCoverPath;
						groupCovers[shown].setTag(R.id.tag_first, "");
						coverLayouts[shown].setVisibility(View.VISIBLE);
						int iCoverType = child.iCoverType;
						boolean hasCover;
						// A user cover counts as no cover here even when it loads, so the name
						// stays visible.
						if (iCoverType == 2) {
							String iUserDefinedCoverPath = child.iUserDefinedCoverPath;
							if (!new File(iUserDefinedCoverPath).exists()) {
								Config.UpdateUserDefinedReadRecord(child.iId, iCoverType, "");
								child.iUserDefinedCoverPath = "";
								groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
							} else {
								groupCovers[shown].setTag(R.id.tag_first, iUserDefinedCoverPath);
								groupCovers[shown].setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
								Map<String, Object> sizeMap = new HashMap<String, Object>();
								sizeMap.put("width", coverWidth);
								sizeMap.put("height", coverHeight);
								groupCovers[shown].setTag(R.id.tag_ten, sizeMap);
								if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
									groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								}
							}
							hasCover = false;
						} else if (iCoverPath.length() <= 0) {
							groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
							hasCover = false;
						} else if (iCoverPath.startsWith("res_")) {
							hasCover = true;
							groupCovers[shown].setTag(R.id.tag_first, iCoverPath);
							ImageLoader2.getInstance().loadCached(groupCovers[shown]);
						} else if (!iCoverPath.startsWith("http://") && !iCoverPath.startsWith("https://")) {
							if (!new File(iCoverPath).exists()) {
								Config.UpdateReadRecord(child.iId, iCoverType, "");
								child.iCoverPath = "";
								groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								hasCover = false;
							} else if (iCoverType == 0) {
								groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								hasCover = false;
							} else {
								hasCover = true;
								groupCovers[shown].setTag(R.id.tag_first, iCoverPath);
								groupCovers[shown].setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
								if (child.iOnlineType == 0) {
									Map<String, Object> sizeMap = new HashMap<String, Object>();
									sizeMap.put("width", coverWidth);
									sizeMap.put("height", coverHeight);
									groupCovers[shown].setTag(R.id.tag_ten, sizeMap);
								}
								if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
									groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								}
							}
						} else if (iCoverType == 0) {
							groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
							hasCover = false;
						} else {
							hasCover = true;
							groupCovers[shown].setImageDrawable(null);
							groupCovers[shown].setTag(R.id.tag_first, iCoverPath);
							groupCovers[shown].setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
							// On a cache miss, URLs that BookShelfLoader accepts are fetched by
							// it. Any other URL goes to ImageLoader2.loadImage.
							if (BookShelfLoader.isCollectCover(iCoverPath)) {
								if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
									BookShelfLoader.loadCollectCover(iCoverPath, groupCovers[shown]);
								}
							} else if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
								ImageLoader2.getInstance().loadImage(groupCovers[shown], false);
							}
						}
						groupNames[shown].setTextColor(ThemeManager.getInstance().ThemeColor[6].iValue);
						groupNames[shown].setText(child.iName);
						if (!hasCover) {
							groupNames[shown].setVisibility(View.VISIBLE);
						} else {
							groupNames[shown].setVisibility(child.iShowBookName == 0 ? View.INVISIBLE : View.VISIBLE);
						}
						if (child.iBookState == 2) {
							groupProgress[shown].setPercent(0.0);
							groupDownloadText[shown].setVisibility(View.VISIBLE);
							groupDownloadText[shown].setText(child.iDownloadPercentStr);
						} else {
							Double percent = child.iReadPercentRaw;
							if (percent == null) {
								percent = 0.0;
							}
							groupProgress[shown].setPercent(percent.doubleValue());
							groupDownloadText[shown].setVisibility(View.GONE);
						}
						if (child.isDownloading()) {
							groupDownloadIcons[shown].setVisibility(View.VISIBLE);
						} else {
							groupDownloadIcons[shown].setVisibility(View.GONE);
						}
						shown++;
					}
				}
				// The pin mark here does not depend on any holder flag.
				Integer top = group.iTop;
				if (top != null && top.intValue() >= 1) {
					topFlag.setVisibility(View.VISIBLE);
					topFlag.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.top_flag_bg, new int[0]));
					topFlag.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[0]));
				} else {
					topFlag.setVisibility(View.GONE);
				}
				for (; shown < 4; shown++) {
					coverLayouts[shown].setVisibility(View.INVISIBLE);
				}
				// Month-package groups end with the badge and return; other groups hide it.
				if (group.iMonthPkgId > 0L) {
					monthPkgText.setVisibility(View.VISIBLE);
					ShapeDrawable background = (ShapeDrawable) monthPkgText.getBackground();
					if (background == null) {
						background = new ShapeDrawable(new OvalShape());
						monthPkgText.setBackgroundDrawable(background);
					}
					if (group.iMonthPkgRemainDays > 0) {
						monthPkgText.setText(String.format("剩余 \n%d天", Integer.valueOf(group.iMonthPkgRemainDays)));
						monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
								ThemeManager.getInstance().ThemeColor[14]);
						background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
						return;
					}
					if (group.iMonthPkgRemainDays == Integer.MIN_VALUE) {
						monthPkgText.setText("未订购");
						monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
								ThemeManager.getInstance().ThemeColor[14]);
						background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
						return;
					}
					monthPkgText.setText("已过期");
					monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
							ThemeManager.getInstance().ThemeColor[14]);
					background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
					return;
				}
				monthPkgText.setVisibility(View.GONE);
				return;
			}
			// Regular book rows: cover, badges, centre text and corner icons.
			if (listId != R.id.bookshelf_import_list && listId != R.id.bookshelf_fake_list
					&& listId != R.id.folder_fake_list) {
				int iFileTypeRaw = book.iFileTypeRaw;
				String iCoverPath = book.iCoverPath;
				// 封面部分;
				coverFrame.setVisibility(View.GONE);
				backgroundImage.setVisibility(View.VISIBLE);
				backgroundImage.setTag(R.id.tag_first, "");
				int iCoverType = book.iCoverType;
				if (iCoverType == 2) {
					String iUserDefinedCoverPath = book.iUserDefinedCoverPath;
					if (!new File(iUserDefinedCoverPath).exists()) {
						Config.UpdateUserDefinedReadRecord(book.iId, iCoverType, "");
						book.iUserDefinedCoverPath = "";
						iFileTypeRaw = book.iFileTypeRaw;
						backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
					} else {
						backgroundImage.setTag(R.id.tag_first, iUserDefinedCoverPath);
						backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
						Map<String, Object> sizeMap = new HashMap<String, Object>();
						sizeMap.put("width", coverWidth);
						sizeMap.put("height", coverHeight);
						backgroundImage.setTag(R.id.tag_ten, sizeMap);
						if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
							iFileTypeRaw = book.iFileTypeRaw;
							backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
						}
					}
				} else if (iCoverPath.length() <= 0) {
					backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
				} else if (iCoverPath.startsWith("res_")) {
					backgroundImage.setTag(R.id.tag_first, iCoverPath);
					ImageLoader2.getInstance().loadCached(backgroundImage);
				} else if (iCoverPath.startsWith("http://")
						|| iCoverPath.startsWith("https://")) {
					if (iCoverType == 0) {
						backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
					} else {
						backgroundImage.setImageDrawable(null);
						backgroundImage.setTag(R.id.tag_first, iCoverPath);
						backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
						if (BookShelfLoader.isCollectCover(iCoverPath)) {
							if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
								BookShelfLoader.loadCollectCover(iCoverPath, backgroundImage);
							}
						} else if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
							ImageLoader2.getInstance().loadImage(backgroundImage, false);
						}
					}
				} else {
					if (!new File(iCoverPath).exists()) {
						Config.UpdateReadRecord(book.iId, iCoverType, "");
						book.iCoverPath = "";
						backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
					} else {
						if (iCoverType == 0) {
							backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
						} else {
							backgroundImage.setTag(R.id.tag_first, iCoverPath);
							backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
							if (book.iOnlineType == 0) {
								Map<String, Object> sizeMap = new HashMap<String, Object>();
								sizeMap.put("width", coverWidth);
								sizeMap.put("height", coverHeight);
								backgroundImage.setTag(R.id.tag_ten, sizeMap);
							}
							if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
								backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(
										iFileTypeRaw, 3));
							}
						}
					}
				}

				// The row badge appears only for new chapters with an update time.
				if (book.iHaveNew) {
					if (StringUtils.isNotEmpty(book.iLastUpdateTime)) {
						itemCountText.setVisibility(View.VISIBLE);
						itemCountText
								.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg,
										ThemeManager.getInstance().ThemeColor[31].iValue));
						itemCountText.setText("   " + book.iLastUpdateTime);
					} else {
						itemCountText.setVisibility(View.INVISIBLE);
					}
				} else {
					itemCountText.setVisibility(View.INVISIBLE);
				}
				// 中央内容部分;
				if (book.iBookState == Integer.MAX_VALUE) {
					((View) folderNameText.getParent())
							.setVisibility(View.VISIBLE);
					((View) bookNameView.getParent()).setVisibility(View.GONE);

					// Store-link entries (state MAX_VALUE) use the alternate text block with their
					// name and iLastRead.
					folderNameText.setText(book.iName);
					authorText.setText(book.iLastRead);
				} else {
					((View) folderNameText.getParent()).setVisibility(View.GONE);
					((View) bookNameView.getParent())
							.setVisibility(View.VISIBLE);

					bookNameView
							.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
					bookNameView.setText(book.iName);
					percentageView
							.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
					percentageView.setText(book.iReadPercent);
					daysText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					daysText.setText(book.iReadDays);
					lastReadDateText
							.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					lastReadDateText.setText(DisplayUtils.formatTime(book.iLastRead));
					String sizeText = book.iMapSize;
					String format;
					// Label by raw type: 0 UMD, 1 comics, 3 EPUB, 10 MOBI, 11 AZW, other TXT.
					// Types 4 and 5 replace the size with a chapter count: 30 chapters show "共30章"
					// or "最新: 30章".
					if (iFileTypeRaw == 0) {
						format = "UMD";
					} else if (iFileTypeRaw == 1) {
						format = "漫画";
					} else if (iFileTypeRaw == 3) {
						format = "EPUB";
					} else if (iFileTypeRaw == 4) {
						format = "完结";
						sizeText = String.format("共%d章", Integer.valueOf(book.iCharpterCount));
					} else if (iFileTypeRaw == 5) {
						format = "连载";
						sizeText = String.format("最新: %d章", Integer.valueOf(book.iCharpterCount));
					} else if (iFileTypeRaw == 10) {
						format = "MOBI";
					} else if (iFileTypeRaw == 11) {
						format = "AZW";
					}
					else {
						format = "TXT";
					}
					formatText.setText(format);
					this.sizeText.setText(sizeText);
					this.sizeText
							.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					formatText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				}
				// 右侧角标,置顶和选择图标
				Integer top = book.iTop;
				// Pinned rows show the pin mark except in folder lists.
				if (top != null && top.intValue() > 0 && listId != R.id.folder_item_list) {
					topFlag.setVisibility(View.VISIBLE);
					topFlag.setBackgroundDrawable(ThemeManager.getDrawable(
							R.drawable.top_flag_bg, new int[0]));
					topFlag.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[0]));
				} else {
					topFlag.setVisibility(View.GONE);
				}
				checkIcon.setImageResource(book.iCheckType);
				if (book.isDownloading()) {
					disableImage.setVisibility(View.VISIBLE);
				} else {
					disableImage.setVisibility(View.GONE);
				}
				if (book.iBookState == 2) {
					downloadPercentText.setVisibility(View.VISIBLE);
					downloadPercentText.setText(book.iDownloadPercentStr);
				} else {
					downloadPercentText.setVisibility(View.GONE);
				}
				if (listId == R.id.folder_item_list) {
					dividerImage
							.setImageDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
				}
			} else {
				// Import and placeholder rows show the name and iLastRead, and placeholders also
				// choose a thumbnail by path as the grid does.
				bookNameView.setText(book.iName);
				contentView.setText(book.iLastRead);
				if (listId == R.id.bookshelf_fake_list || listId == R.id.folder_fake_list) {
					String iCoverPath = book.iCoverPath;
					if (book.iFileTypeRaw == -3) {
						backgroundImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.cmccstore, new int[]{1,0,1}));
					} else if (iCoverPath.startsWith("res_")) {
						backgroundImage.setTag(R.id.tag_first, iCoverPath);
						ImageLoader2.getInstance().loadCached(backgroundImage);
					} else if (iCoverPath.startsWith("http://") || iCoverPath.startsWith("https://")) {
						backgroundImage.setImageDrawable(null);
						backgroundImage.setTag(R.id.tag_first, iCoverPath);
						backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
						backgroundImage.setTag(R.id.tag_nine, Integer.valueOf(320));
						if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
							ImageLoader2.getInstance().loadImage(backgroundImage, false);
						}
					} else {
						backgroundImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.sign, new int[]{1,0,1}));
					}
					checkIcon.setImageResource(book.iCheckType);
					if (listId == R.id.folder_fake_list) {
						// A folder placeholder with iPosition -1 hides its divider.
						if (book.iPosition != -1) {
							dividerImage.setVisibility(View.VISIBLE);
							dividerImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
						}
						else {
							dividerImage.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		/**
		 * List version of bindItem for download progress; only group rows and shelf book rows are
		 * handled. Outside state 2 it also sets iReadPercentRaw to 0.
		 */
		public void bindDownloadState(BookShelfItem item) {
			if (listId == com.person.reader.R.id.bookshelf_group_list) {
				int i = 0;
				for (BookShelfItem it : ((BookShelfGroup) item).iItems) {
					if (i>=4) {
						break;
					}
					if (it.iFileTypeRaw==-3) {
						continue;
					}
					// Quadrants follow the same skipping as bindData, so they line up with the
					// covers already shown.
					coverLayouts[i].setVisibility(View.VISIBLE);
					if (it.iBookState == 2) {
						groupProgress[i].setPercent(0.0);
						groupDownloadText[i].setVisibility(View.VISIBLE);
						groupDownloadText[i].setText(it.iDownloadPercentStr);
					} else {
						it.iReadPercentRaw = 0;
						groupProgress[i].setPercent(0.0);
						groupDownloadText[i].setVisibility(View.GONE);
					}
					if (it.isDownloading()) {
						groupDownloadIcons[i].setVisibility(View.VISIBLE);
					}
					else {
						groupDownloadIcons[i].setVisibility(View.GONE);
					}
					i++;
				}
				for (; i < 4; i++) {
					coverLayouts[i].setVisibility(View.INVISIBLE);
				}
			}
			else if (listId == com.person.reader.R.id.bookshelf_item_list) {
				if (item.iBookState == 2) {
					 downloadPercentText.setVisibility(View.VISIBLE);
					 downloadPercentText.setText(item.iDownloadPercentStr);
				} else {
					item.iReadPercentRaw = 0;
					downloadPercentText.setVisibility(View.GONE);
				}
				if (item.isDownloading()) {
					disableImage.setVisibility(View.VISIBLE);
				}
				else {
					disableImage.setVisibility(View.GONE);
				}
			}
		}

		// Applies the current skin's colors and drawables to the views of this list type
		@Override
		public void onItemClick2(View view, int position) {
			if (listId == com.person.reader.R.id.bookshelf_item_list || listId == com.person.reader.R.id.folder_item_list) {
				GradientDrawable gd = new GradientDrawable();
				// One muted colour, ThemeColor[3] with alpha 80, is used for the format separator
				// and the dashed outline.
				int aitem = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80);
				gd.setColor(aitem);
				// This draws a 1dp-wide bar to the right of the format text, a little shorter than
				// the text. For example, if dip2px(2) is 6 and the text size is 30px, the bar is
				// 24px tall.
				gd.setSize(DisplayUtils.dip2px(1.0F), (int)(formatText.getTextSize() - DisplayUtils.dip2px(2.0F)));
				formatText.setCompoundDrawablesWithIntrinsicBounds(null, null, gd, null);
				Drawable bg = ThemeManager.getDrawable(
						com.person.reader.R.drawable.bookthumb_bg,
						new int[0]);
				coverFrame.setBackgroundDrawable(bg);
				GradientDrawable itemgd = new GradientDrawable();
				itemgd.setColor(0x00000000);
				// A 1 px dashed outline, 8 px dash and 2 px gap, around the percentage block.
				itemgd.setStroke(1, aitem, 8, 2);
				((View)percentageView.getParent()).setBackgroundDrawable(itemgd);
				ShapeDrawable sd_ = (ShapeDrawable)downloadPercentText.getBackground();
				if (sd_ == null) {
					sd_ = new ShapeDrawable(new OvalShape());
					downloadPercentText.setBackgroundDrawable(sd_);
				}
				sd_.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
				downloadPercentText.setThemeColors(ThemeManager.getInstance().ThemeColor[14], ThemeManager.getInstance().ThemeColor[14]);
				if (listId == com.person.reader.R.id.folder_item_list) {
					dividerImage.setImageDrawable(ThemeManager.getDrawable(
							com.person.reader.R.drawable.divider, new int[]{0}));
				}
				folderNameText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				authorText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				itemCountText.setBackgroundDrawable(ThemeManager.getTintedDrawable(
						com.person.reader.R.drawable.bookrecword_bg,
						ThemeManager.getInstance().ThemeColor[31].iValue));
				itemCountText.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
			}
			else if (listId == com.person.reader.R.id.bookshelf_group_list) {
				// Group rows get the group background and the same oval download badges in all
				// four quadrants.
				coverFrame.setBackgroundDrawable(ThemeManager.getDrawable(
						com.person.reader.R.drawable.welfare_bg, new int[]{1, -4144960, 1}));
				for (int i = 0; i < 4; i++) {
					groupProgress[i].setProgressColor(ThemeManager.getInstance().ThemeColor[9].iValue);
					ShapeDrawable sd = (ShapeDrawable)groupDownloadText[i].getBackground();
					if (sd == null) {
						sd = new ShapeDrawable(new OvalShape());
						groupDownloadText[i].setBackgroundDrawable(sd);
					}
					sd.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
					groupDownloadText[i].setThemeColors(ThemeManager.getInstance().ThemeColor[14], ThemeManager.getInstance().ThemeColor[14]);
				}
			} else if (listId == com.person.reader.R.id.bookshelf_import_list) {
				// Import rows only get text colours.
				bookNameView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				contentView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			} else if (listId == com.person.reader.R.id.bookshelf_fake_list || listId == com.person.reader.R.id.folder_fake_list) {
				// Placeholder rows also get the sign drawable as background, and folder
				// placeholders their divider.
				bookNameView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				contentView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				backgroundImage.setBackgroundDrawable(ThemeManager.getDrawable(
						com.person.reader.R.drawable.sign, new int[]{1, 0, 1}));
				if (listId == com.person.reader.R.id.folder_fake_list) {
					dividerImage.setImageDrawable(ThemeManager.getDrawable(
							com.person.reader.R.drawable.divider, new int[]{0}));
				}
			}
		}
	}

}
