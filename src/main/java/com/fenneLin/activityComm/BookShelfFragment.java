package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.FolderAdapter;
import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.anim.Rotate3dAnimation;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.effects.EffectHelper;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.SettingManager;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.BannerAddView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener
, BookShelfLoader.LoadCallback, BatchToolBar.BatchToolListener, ItemAdapter.DataArrivedListener,
		FileSynHelper.MLoginObserver, FontManager.OnFontChangeListener, HttpCallback,DataArrivalListener, SettingManager.OnSettingChangeListener
{
	protected static Dialog shelfDialog;

	public static int loadState = 0;
	
	private static BookShelfFragment instance = null;

	private BookCoverEditor bookshelfHelper;

	private BookMeta.MBookStoreStyle storeStyle = null;

	private BookMeta.MBookStoreStyle otherStoreStyle;

	private BookShelfGroup targetGroup;

	String[] labels;

	BookShelfItem currentItem;

	private List<BookMeta.MBookSimpleInfo> simpleInfos;

	private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
	private List<BookShelfItem> allBooks = new ArrayList<BookShelfItem>(); //保存所有图书库真实数据
	private List<BookShelfItem> otherBooks = new ArrayList<BookShelfItem>();
	/**
	 * Its parity picks the rotation direction in flipRunnable.
	 */
	private int currentPage = 0;
	private boolean editMode = false;
	private int selectedCount = 0; 

	private ImageView gridToggle;
	private AutoNightImageView backButton;
	private ImageView addButton;
	private TextView emptyText;

	private String filterText = "";
	private boolean hasCurrentGroup = false;

	private DragGridFolder dragGridFolder;
	private EditText searchEdit;

	Toast toast;

	private ShelvesView shelvesView;
	private ShelfListview shelfListView;
	private int lastGroupIndex;
	private int columnCount;
	private boolean hasSelection = false;
	private ScrollableLinearLayout scrollLayout;
	private View headerView;
	private int sortMode;
	private BookShelfPushFragment pushFragment;
	private List<BookShelfItem> bookItems;
	/**
	 * Batch actions for the open folder, all applied to its group's items. -1 closes the folder;
	 * MAX_VALUE and MIN_VALUE pass -1 and -2 to updateSelection; 0 deletes, 1 moves, 2 shares.
	 * Other ids do nothing.
	 */
	private BatchToolBar.BatchToolListener selectionListener = new BatchToolBar.BatchToolListener()
	{
		
		@Override
		public void onSelectionChanged(int listID, int tabID)
		{
			// Nothing can be done without a folder group, and every case below reads
			// getData().iItems.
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
					updateSelection(-1, dragGridFolder.getData().iItems);
					break;
				}
				case Integer.MIN_VALUE:
				{
					updateSelection(-2, dragGridFolder.getData().iItems);
					break;
				}
				case 0:
				{
		       		if(!showDeleteConfirm(false,true,dragGridFolder.getData().iItems))
		       			Toast.makeText(getActivity(), "请先选择要删除的文件", Toast.LENGTH_SHORT).show();
					break;
				}
				case 1:
				{
		       		if(!showMoveToGroupDialog(dragGridFolder.getData().iItems,true))
		       			Toast.makeText(context, "请先选择要移动的书籍", Toast.LENGTH_SHORT).show();
					break;
				}
				case 2:
				{
					if(shareLocalBooks(dragGridFolder.getData().iItems))
						dragGridFolder.close();
					else
						Toast.makeText(context, "请先选择要分享的本地书籍", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3)
		{
			// In selection mode a tap changes the selection and never opens a book or folder.
			if(editMode2)
			{
				updateSelection(arg2, shelfItems);
			}
			else if(((ItemAdapter)parent.getAdapter()).isGroupAt(arg2))
			{
				//进入组
				BookShelfItem si = shelfItems.get(arg2);

				if(si != null && si instanceof BookShelfGroup)
				{
					BookShelfGroup bsg = (BookShelfGroup) si;
					openFolder(arg2, true);
				}
				else if(si!=null)
				{
					openFolder(arg2, true);
				}
			}
			else
			{
				BookShelfItem si = shelfItems.get(arg2);
				// Reverse is true only when last-read order is set and the item is not pinned
				// (iTop <= 0). In that case openItem gets null as its third argument instead of
				// the item rect.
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
					Rect r = getGridItemRect(arg2, true);
					openItem(si, r, reverse?null:r);	
				}
				else
				{
					Rect r = getListItemRect(arg2, true);
					openItem(si,r,reverse?null:r);
				}
			}
		}
	};
	/**
	 * Second half of the flip between list and grid: it shows the view for the new mode, refreshes
	 * its adapter, then rotates the layout back in around its centre over 200 ms. Even currentPage
	 * turns 90 to 0 degrees and odd turns 270 to 360, so both end flat and facing front.
	 */
	private Runnable flipRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			final float midx = (float)scrollLayout.getWidth() / 2.0f;
			final float midy = (float)scrollLayout.getHeight() / 2.0f;	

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

			if(currentPage % 2== 0){
				_465465465 = new Rotate3dAnimation(90.0f, 0.0f, midx, midy, 310.0f, false);
			}else{
				_465465465 = new Rotate3dAnimation(270.0f, 360.0f, midx, midy, 310.0f, false);
			}
			_465465465.setDuration(200);
			scrollLayout.startAnimation(_465465465);

		}
	};
	private String searchKeyword = null;
    /**
     * Shared by all push-ad requests and decremented before each one. With the start value 10,
     * failed answers stop causing new requests once it reaches 0.
     */
    private int adRetryCount = 10;
    private List<BookMeta.MBookStoreStyle> pushStyles = new ArrayList<BookMeta.MBookStoreStyle>();
    /**
     * Only answers with code 98 are handled. On success the banner ad fills storeStyle (styleType
     * -99, image ratio 0.56) and opens it; on error it asks again while adRetryCount is above 0.
     * It always returns true.
     */
    DataArrivalListener pushListener = new DataArrivalListener() {
        @Override
        public boolean OnNewDataArrived(int wtf, int errCode, Object notifyParam, Object... results) {
        	if(wtf==98) {
        		if(errCode==0) {
        			if(notifyParam!=null) {
        				BannerAddView.BannerAdInfo bi = (BannerAddView.BannerAdInfo) notifyParam;
        				if(storeStyle!=null) {
        					storeStyle.imageUrl = bi.getImageUrl();
        					storeStyle.imageRatio = 0.56f;
        					storeStyle.title = bi.title;
        					storeStyle.description = bi.description;
        					storeStyle.styleType = -99;
        					storeStyle.bannerAd = bi;
        				}
        				DisplayUtils.openStoreStyle(context, storeStyle);
    				}
        		}else {
        			if(adRetryCount>0) {
        				requestPushAd();
        			}
        		}
        	}
        	return true;
        }
    };

    private void requestPushAd() {
    	adRetryCount--;
        BookShareAPI.getInstance().GetBookStorePushVideoAdLists("/api/ad/ad/getNativeAd?ad_channal_code=ld20190705pushvideo&num=1",
        		pushListener);
	}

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

	BookCoverEditor.BookShelfCallback photoCallback = new ShelfUploadCallback();

	private UploadDelegate syncDelegate = new UploadDelegate();

	/**
	 * Selection-mode flag that item clicks read and toggleSelectionMode flips. It is separate from
	 * editMode.
	 */
	private boolean editMode2;
	/**
	 * setupScrollLayout assigns scrollLayout, so it has to run before attachScrollLayout.
	 * pushFragment must be set first because the pull header uses it.
	 */
	private void initPushFragment()
	{
		pushFragment = (BookShelfPushFragment) rootView.findViewById(R.id.top_ll);
		setupScrollLayout();

		pushFragment.attachScrollLayout(scrollLayout);
	}
	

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
		if(dragGridFolder!=null && dragGridFolder.isOpened())
		{
			dragGridFolder.getDragGrid().refresh(true);
		}
	}
	private List<BookShelfItem> pendingItems = new ArrayList<BookShelfItem>();


	private void setupScrollLayout()
	{
		scrollLayout = (ScrollableLinearLayout) rootView.findViewById(R.id.ViewPagerLayout);
		scrollLayout.setmScrollInterface(new ScrollableLinearLayout.ScrollInterface()
		{

			@Override
			public View getScrollableView() {
				// Scrolling follows whichever view the current mode shows.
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
		scrollLayout.setPullHeader(pushFragment,true);

		scrollLayout.setScrollable(true);
	}
	
	/**
	 * A new group starts with iTop 0, so the click handler treats it as not pinned.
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
	 * columnCount is used here as an index into shelfItems. Out of range returns false and keeps
	 * the indices; an in-range item that is not a group clears both indices.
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
	 * Starts selection mode only when the adapter for the current mode has items and selection
	 * mode is off. Returns true only if it started it.
	 */
	private boolean enterEditMode(){
		boolean good = false;
		if(isListMode()?shelfListView.getAdapter()!=null && !shelfListView.getAdapter().isEmpty():shelvesView.getAdapter()!=null && !shelvesView.getAdapter().isEmpty()){

			if(!editMode2){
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
	 * Reverses enterEditMode. Returns true only if selection mode was active.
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
	 * Scans allBooks, not the filtered shelfItems. Groups are skipped and their children are not
	 * checked. A null path counts as missing.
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
	 * The dialog closes first, and the chosen action runs 300 ms later. Integer.MAX_VALUE is the
	 * group id when no folder is open; otherwise the open folder's group id is passed on.
	 */
	private void showAddBookDialog() {
		final BottomDialog dialog = DialogBuilder.create(context, R.layout.dlg_addbook_entry, headerView.getHeight(),true).show();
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
						int groupId = Integer.MAX_VALUE;

						if(dragGridFolder!=null && dragGridFolder.isOpened())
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
							ActivityNavigator.getInstance().openActivity(Activity_ShuBar_Share.class);
						}
						else if(id==R.id.fileman_tv)
						{
							openFileman(groupId);
						}
					}
				}, 300);
			}
		};
       	TextView localAdd = (TextView) dialog.findViewById(R.id.localadd_tv);
       	localAdd.setOnClickListener(l);
       	localAdd.setTextColor(ThemeManager.getInstance().colors[0].iValue);
       	localAdd.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.tintDrawable(R.drawable.addbook_local, 
				ThemeManager.getInstance().colors[0].iValue), null, null);
       	TextView yunadd = (TextView) dialog.findViewById(R.id.yunadd_tv);
       	yunadd.setOnClickListener(l);
       	yunadd.setTextColor(ThemeManager.getInstance().colors[0].iValue);
       	yunadd.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.tintDrawable(R.drawable.addbook_yun, 
				ThemeManager.getInstance().colors[0].iValue), null, null);
       	TextView share = (TextView) dialog.findViewById(R.id.share_tv);
       	share.setOnClickListener(l);
       	share.setTextColor(ThemeManager.getInstance().colors[0].iValue);
       	share.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.tintDrawable(R.drawable.addbook_vip, 
				ThemeManager.getInstance().colors[0].iValue), null, null);
       	TextView fileman = (TextView) dialog.findViewById(R.id.fileman_tv);
       	fileman.setOnClickListener(l);
       	fileman.setTextColor(ThemeManager.getInstance().colors[0].iValue);
       	fileman.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.tintDrawable(R.drawable.toptool_filemanager, 
            ThemeManager.getInstance().colors[0].iValue), null, null);
	}
	
	private void clearStatCache(){
		EffectHelper.clear();
	}

	private void openSubjectPage() {
		DisplayUtils.reset();
		refreshShelf2();
		Intent intent = new Intent(context, Activity_Subject.class);
		intent.putExtra("id", "51");
		context.startActivity(intent);
	}

	/**
	 * Each adapter is built only on the first call; later calls just point it at the current
	 * shelfItems and notify. The layout and id arrays are parallel, in the order fake, import,
	 * item, group, and must stay that way. Display mode 1 is set when hasCurrentGroup is true and
	 * is not cleared here.
	 */
	private void refreshAdapters()
	{
		if(shelvesView.getAdapter() == null){
			BookGridHolder ih = new BookGridHolder(context, shelfItems);
			MultiLayoutAdapter ma = new MultiLayoutAdapter(ih, 
					new int[]{R.layout.bookshelf_grid_fake_item,R.layout.bookshelf_grid_import_item,
					R.layout.bookshelf_grid_item ,R.layout.book_group_grid_item 
			},
			new int[]{R.id.bookshelf_fake_grid,R.id.bookshelf_import_grid,R.id.bookshelf_item_grid,R.id.bookshelf_group_grid});
			if(hasCurrentGroup){
				ma.setDisplayMode(1);
			}
			shelvesView.setAdapter(ma);
			ma.setDataArrivedListener(this);

		}else{
			MultiLayoutAdapter ie = (MultiLayoutAdapter)shelvesView.getAdapter();
			ie.items = shelfItems;
			if(hasCurrentGroup){
				ie.setDisplayMode(1);
			}
			ie.notifyDataSetChanged();
		}


		if(shelfListView.getAdapter() == null){
			BookShelfItemHolder ih = new BookShelfItemHolder(context, shelfItems);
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

		// Only the inactive view is hidden here; the active view is not made visible here.
		if(isListMode())
		{
			shelvesView.setVisibility(View.GONE);
		}
		else
		{
			shelfListView.setVisibility(View.GONE);
		}

		// The folder adapter and its column setting are fixed by the list or grid mode at the time
		// it is first created.
		if(dragGridFolder.getDragGrid().getAdapter()==null)
		{
			FolderAdapter ie;
			if(isListMode())
			{
				BookShelfItemHolder ih = new BookShelfItemHolder(context, new ArrayList<BookShelfItem>());
				ie = new FolderAdapter(ih, 
						new int[]{R.layout.folder_fake_item,R.layout.bookshelf_list_import_item,R.layout.folder_list_item ,R.layout.book_group_list_item },
						new int[]{R.id.bookshelf_fake_list,R.id.bookshelf_import_list,R.id.folder_item_list,R.id.bookshelf_group_list});
				dragGridFolder.setGridColumns(false);
			}
			else
			{
				BookGridHolder ih = new BookGridHolder(context, new ArrayList<BookShelfItem>());	
				ih.setShelfStyle(false);
				ie = new FolderAdapter(ih,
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
	 * The total shown comes from allBooks, so it counts every shelf entry, not only the filtered
	 * ones.
	 */
	private void showEditToolbar(){
		if(pushFragment != null){
			pushFragment.setIntercept(true);
		}
		BatchToolBar.show(context,false);
		BatchToolBar.setTotal(allBooks.size());

		ArrayList<Map<String,Object>> dataChild = new ArrayList<Map<String,Object>>();

		Map<String,Object> tmp = new HashMap<String,Object>();
		tmp.put("text", "删除");	
		tmp.put("image", R.drawable.seltool_del);
		dataChild.add(tmp);
		Map<String,Object> tmp2 = new HashMap<String,Object>();
		tmp2.put("text", "移动至");	
		tmp2.put("image", R.drawable.seltool_move);
		dataChild.add(tmp2);
		Map<String,Object> tmp3 = new HashMap<String,Object>();
		tmp3.put("text", "置顶");	
		tmp3.put("image", R.drawable.seltool_top);
		dataChild.add(tmp3);

		BatchToolBar.showItems(dataChild, this);
		BatchToolBar.showBottomBar();
	}

	/**
	 * Entering selection mode gives an unselected mark to items whose iFileTypeRaw is not -1 or
	 * -2, at the top level and one level inside groups. Leaving it clears the mark on every item,
	 * including those.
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
	 * Stores the pinned items of the current mode's adapter in Config. Nothing is stored when that
	 * adapter is null.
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
	 * The camera writes straight to the cover crop file. Request code 102 has to match the code
	 * the result handler checks.
	 */
	private void openCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(bookshelfHelper.getCropCoverFile()));
        startActivityForResult(intent, 102);
    }

}
