package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.SectionedListAdapter;
import com.fenneLin.anim.SlideAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.effects.GroupIndexer;
import com.fenneLin.effects.LetterIndexer;
import com.fenneLin.file.FileListModel;
import com.fenneLin.filetype.FileScanController;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.reader.FileTypeDetector;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.FileNameUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.AutoSkinButton;
import com.fenneLin.views.CheckSwitchBox;
import com.fenneLin.views.NetRequestEmptyViewForMyBook;
import com.fenneLin.views.PinnedHeaderPullToRefreshListView;
import com.person.reader.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the toolbar buttons, the option row and the empty view, all
 * routed through onClick, and as the BatchToolListener whose onSelectionChanged receives batch
 * toolbar actions.
 */
public class MyBooksActivity extends BaseActivity implements View.OnClickListener, BatchToolBar.BatchToolListener
{
	/**
	 * Shared scanner singleton taken in onCreate; this screen only keeps references to its lists
	 * and must call release on it in onDestroy.
	 */
	FileScanController controller;
	/**
	 * Filled by bindViews and themed by applyTheme, so bindViews has to run before applyTheme or
	 * these are still null.
	 */
	ImageView smartImportIcon,batchIcon,selectPathIcon,sortIcon;
	/**
	 * Shelf group from the launch intent, Integer.MAX_VALUE when the extra is missing; it is
	 * passed to the reader and to Config.AddReadRecord when a book is opened or imported.
	 */
	private int groupId;
	/**
	 * sortByName true selects the folder arrangement backed by dirList and a GroupIndexer; false
	 * selects the letter arrangement backed by fileList and a LetterIndexer. editMode turns item
	 * and header clicks into selection changes instead of opening.
	 */
	private boolean editMode, sortByName;
	int scanTimeout=8000;
	/**
	 * Parts returned by FileNameUtils.getRootParts for the external storage path with a trailing
	 * slash; the first part is replaced by "/" in the displayed search path when the storage-root
	 * check in applyTheme or onActivityResult does not match.
	 */
	private String[] rootPaths=FileNameUtils.getRootParts(Environment.getExternalStorageDirectory().getAbsolutePath()+"/");
	private PinnedHeaderPullToRefreshListView listView;
	private NetRequestEmptyViewForMyBook emptyView;
	private ImageView backButton,refreshButton;
	private AutoNightTextView pathTextView,sortTextView;
	private View smartImportView,scanAgainView,setPathView,fileNameView,bottomBar;
	boolean scanning=false;
	/**
	 * Row position of the last item action; the rename dialog passes this field, not its own
	 * position argument, to renameItem when confirmed.
	 */
	private int selectedIndex;
	/**
	 * Rows of the letter arrangement; assigned the controller's own list in onFileListChanged and
	 * null until that first callback.
	 */
	private List<Map<String, Object>> fileList;
	/**
	 * Rows of the folder arrangement, folder entries and file entries in one list in display
	 * order; assigned from controller.dirItems in onDirListChanged and null until then.
	 */
	private List<Map<String, Object>> dirList;
	/**
	 * Section names handed to LetterIndexer; copied into a new list on each letter rebuild so the
	 * adapter never holds this list itself.
	 */
	private List<String> groupNames=new ArrayList<>();
	/**
	 * Folder-view section data read by ItemHolder.refreshSections under the keys sections
	 * (String[]) and counts (int[]); replaced by the controller's map in onDirListChanged.
	 */
	Map<String, Object> headerInfo=new HashMap<>();
	/**
	 * Row entrance animation built once in onCreate and attached to the list on every rebuild.
	 */
	private LayoutAnimationController layoutAnimation;
	/**
	 * Runs controller messages on the main thread: msg.what picks the action and arg1 equal to 1
	 * becomes visibilityFirst for list rebuilds. Every case checks the weak reference first, so a
	 * message that arrives after the activity has been collected is dropped.
	 */
	static class MyBooksHandler extends Handler
	{
		private WeakReference<MyBooksActivity> activityRef; //弱引用，防止内存泄露
		public MyBooksHandler(MyBooksActivity activity)
		{
			activityRef = new WeakReference<MyBooksActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			// When true, refreshFolderList and refreshLetterList install an empty list instead of
			// the current rows.
			boolean visibilityFirst = msg.arg1==1;
			MyBooksActivity activity = activityRef.get();
			switch (msg.what) {
			// 10 rebuilds the folder arrangement, 11 the letter arrangement; each method returns
			// early when the other arrangement is active.
			case 10:
				if(activity!=null)
					activity.refreshFolderList(visibilityFirst);
				break;
			case 11:
				if(activity!=null)
					activity.refreshLetterList(visibilityFirst);
				break;
			case 12:
				// Clears the list and shows the scanning state before asking the controller for
				// action 4, so the old rows are gone before new results arrive.
				if(activity!=null)
				{
					activity.startScan();
					activity.requestRefresh();
				}
				break;
			case 13:
				// Messages 13 to 15 carry their text in obj and call toString on it, so they need
				// a non-null obj.
				if(activity!=null)
					activity.emptyView.setIntereptTip(msg.obj.toString());
				break;
			case 14:
				if(activity!=null)
					activity.emptyView.setIntereptBtnName(msg.obj.toString());
				break;
			case 15:
				if(activity!=null)
					activity.emptyView.setLoadingTitle(msg.obj.toString());
				break;
			case 16:
				// Redraw only; FileListAdapter.notifyDataSetChanged also rebuilds the section
				// indexer.
				if(activity!=null)
					activity.notifyAdapterChanged();
				break;
			case 17:
				if(activity!=null)
					activity.requestScan();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Created with the activity; onResume recreates it if it is null before handing it to the
	 * controller.
	 */
	private MyBooksHandler handler=new MyBooksHandler(this);
	private String pathPrefix="路径: ";
	private final String sortByFolderLabel = "按文件夹";
	private final String sortByLetterLabel = "按首字母";
	/**
	 * Last choices made in the smart import dialog, kept across openings of the dialog; both start
	 * at 1, so the second option of each group is preselected the first time.
	 */
	private int smartSortType = 1,smartImportType = 1;
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	/**
	 * Reapplies theme colors and drawables to the title bar, option row, path label, toolbar
	 * buttons and icons. It dereferences sortTextView, pathTextView, both toolbar buttons and the
	 * four icons, so it must run after onCreate has found them and bindViews has run.
	 */
	@Override
	public void applyTheme()
	{
		int index;
		View view=findViewById(R.id.title_text_container);
		view.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,0));
		((AlignedTextView)view.findViewById(R.id.title_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		// Option labels use theme color 2 passed through DisplayUtils.withAlpha with 70, and the
		// same value for both of their colors.
		index=ThemeManager.getInstance().ThemeColor[2].iValue;
		index=DisplayUtils.withAlpha(index, 70);
		findViewById(R.id.util_top).setBackgroundColor(Config.ReaderSec.iNightmode ?0x2F4F5156:0x08000000);

		((AutoNightTextView)findViewById(R.id.smart_import_tv)).setThemeColors(index, index);
		((AutoNightTextView)findViewById(R.id.scan_again_tv)).setThemeColors(index, index);
		((AutoNightTextView)findViewById(R.id.set_path_tv)).setThemeColors(index, index);
		sortTextView.setThemeColors(index, index);

		// If the search path starts with the first two storage-root strings joined, every
		// occurrence of the first root is replaced by "/"; for example roots "/storage/" and
		// "emulated/0" turn "/storage/emulated/0/Books" into "/emulated/0/Books". Otherwise the
		// first part of the external storage path is replaced the same way.
		String[] storages = FileNameUtils.getStorageRoots(this);
		if(storages!=null&&Config.SystemSec.iBeginSearchPath.startsWith(storages[0]+storages[1]))
			pathTextView.setText(pathPrefix+Config.SystemSec.iBeginSearchPath.replace(storages[0], "/"));
		else
			pathTextView.setText(pathPrefix+Config.SystemSec.iBeginSearchPath.replace(rootPaths[0], "/"));
		pathTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		refreshButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		refreshButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_refresh));
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		smartImportIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.mybooks_smart_import));
		batchIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.toptool_batchdel));
		selectPathIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.mybooks_path));
		sortIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.mybooks_by_filename));

	}
	/**
	 * Looks up the four option icons; kept apart from onCreate's other lookups and called just
	 * before applyTheme.
	 */
	public void bindViews()
	{
		smartImportIcon = (ImageView)findViewById(R.id.smart_imv);
		batchIcon = (ImageView) findViewById(R.id.batch_imv);
		selectPathIcon = (ImageView) findViewById(R.id.select_path_imv);
		sortIcon = (ImageView) findViewById(R.id.sort_imv);
	}
	/**
	 * Data callbacks from the controller. The two list callbacks only swap in the controller's
	 * objects and do not redraw; redrawing happens in refreshFolderList and refreshLetterList,
	 * which the handler runs for messages 10 and 11.
	 */
	FileScanController.FileDataListener dataListener=new FileScanController.FileDataListener() 
	{

		@Override
		public void onScanProgress(int delayMs, int found) 
		{
			// The found count is not used here; only the delay reaches postLoadDelayed.
			postLoadDelayed(delayMs,found);
		}

		@Override
		public void onButtonTextChanged(String name) 
		{
			emptyView.setIntereptBtnName(name);
		}

		@Override
		public void onDirListChanged(boolean visibilityFirst) 
		{
			// Shares the controller's map and list objects directly, so clearing headerInfo in
			// refreshFolderList also clears the controller's map.
			headerInfo = controller.headerInfo;
			dirList = controller.dirItems;
		}

		@Override
		public void onTipChanged(String tip) 
		{
			emptyView.setIntereptTip(tip);
		}

		@Override
		public void onFileListChanged(boolean visibilityFirst) 
		{
			fileList=controller.fileItems;
			groupNames=controller.groupNames;
		}
		
	};
	/**
	 * Results of controller operations. A failed validation shows a toast and keeps edit mode so
	 * the user can change the selection; finished operations and imports leave edit mode.
	 */
	FileScanController.OperationListener scanListener=new FileScanController.OperationListener() {
		
		@Override
		public void onValidated(boolean allSelected) 
		{
			if(allSelected) 
			{
	            exitEditMode();
			}
			else
			{
            	Toast.makeText(MyBooksActivity.this, "请选择有效的文件", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onStart() 
		{
		}
		
		@Override
		public void onMessage(String msg) {
			Toast.makeText(MyBooksActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFinished(int type) {
			exitEditMode();
		}
		
		@Override
		public void onImportDone(int num) {
			// A count of -1 is reported as no suitable books; any other count, zero included, is
			// shown as the number imported.
			if(num!=-1)
				Toast.makeText(MyBooksActivity.this, "共导入("+num+")本书籍",Toast.LENGTH_SHORT).show();
			else Toast.makeText(MyBooksActivity.this, "没有合适的书籍", Toast.LENGTH_SHORT).show();
			if(editMode) exitEditMode();
			// Lets whichever activity is in front reload, so shelves elsewhere show the newly
			// imported books.
			MyApplication.getInstance().refreshForegroundActivity();
		}
	};
	/**
	 * Builds the row animation, finds and configures every view, picks the pinned header layout
	 * for the saved arrangement and binds the controller to the group. Controller listeners and
	 * the handler are attached later in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		groupId=getIntent().getIntExtra("default_intent_key", Integer.MAX_VALUE);

		// Each row fades in and slides down from one own height above over 100 ms; the
		// controller's delay of 0.5 starts each next row half an animation, 50 ms, after the
		// previous one.
		AnimationSet set=new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,0.0f
				);
		animation.setDuration(100);
		set.addAnimation(animation);
		layoutAnimation = new LayoutAnimationController(set, 0.5f);

		setContentView(R.layout.mybooksactivity_layout);
		AlignedTextView title=(AlignedTextView)findViewById(R.id.title_tv);
		title.setStyleColorEnable(false);
		title.setTextAlign(2);
		title.setText("本地书库");
		smartImportView=findViewById(R.id.smart_import);
		scanAgainView=findViewById(R.id.scan_again);
		setPathView=findViewById(R.id.set_path);
		fileNameView=findViewById(R.id.file_name);
		sortTextView=(AutoNightTextView) findViewById(R.id.by_filename);
		// With no stored value the folder arrangement is used. The label names the other
		// arrangement, the one a click on fileNameView switches to: true shows the first-letter
		// label.
		sortByName=Config.GetBoolean("my_book_arrange_sequence", true);
		sortTextView.setText(sortByName?"按首字母":"按文件夹");
		emptyView = (NetRequestEmptyViewForMyBook)findViewById(R.id.netrequest_emptyview); 
		emptyView.setLoadingTitle("正在准备书籍");
		// A retry tap on the empty view arrives in onClick as v == emptyView and starts scanning
		// when canOperate allows it; the interrupt button stops the scan.
		emptyView.setRetryListener(this);
		emptyView.setOnIntereptL(new NetRequestEmptyViewForMyBook.IntereptListener() {

			@Override
			public void onInterept() 
			{
				controller.stopScan();
			}
		});

		listView = (PinnedHeaderPullToRefreshListView)findViewById(R.id.filemanListView);
		listView.setEmptyView(emptyView);
		listView.setLongClickable(true);
		listView.setSectionDiffFromBottom(15);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.transparentbg);
		listView.setEmptyView(emptyView);
		listView.setPinnedHeaderDefaultBg(true);
		listView.setFastScrollEnabled(false);
		listView.setOnPinnedHeadClickListener(pinnedHeadClickListener);
		// Folder rows need the header layout with an icon and path, letter rows the plain text
		// header; configureHeader expects the matching layout for the current arrangement.
		if(sortByName)
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.mybookslist_item_header, listView, false));
		else
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_item_header, listView, false));
		// Footer hint added as not selectable, so tapping it fires no item click.
		listView.addFooterView(createPathLabel("没有找到心爱的书籍？\n使用右上角的刷新功能试试"), null, false);
		bindListListeners();

		smartImportView.setOnClickListener(this);
		scanAgainView.setOnClickListener(this);
		setPathView.setOnClickListener(this);
		fileNameView.setOnClickListener(this);

		backButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		refreshButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		refreshButton.setOnClickListener(this);
		bottomBar = findViewById(R.id.bottom_fl);
		pathTextView = (AutoNightTextView)findViewById(R.id.searchpath_btn);
		pathTextView.setClickable(false);
		// Only the group is bound here; the activity, arrangement, handler and listeners are bound
		// in onResume.
		controller=FileScanController.getInstance();
		controller.bindGroup(groupId);
		bindViews();
		applyTheme();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if(handler==null)
			handler=new MyBooksHandler(this);
		// Binding on every resume re-attaches this screen, the current arrangement and the handler
		// each time it returns to the foreground.
		controller.bind(this,sortByName,handler);
		controller.setOperationListener(scanListener);
		controller.setDataListener(dataListener);
		// Data is requested only when nothing has arrived yet or both lists are empty, so
		// returning from another screen keeps the rows already shown.
		if(fileList==null||dirList==null||(fileList.size()==0&&dirList.size()==0))
			controller.reloadData();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first leaves edit mode; only a back press outside edit mode closes the screen.
		// Keys other than back go to the default handling.
		if(keyCode!=KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// exitEditMode returns true only when it actually left edit mode, so the first back press
		// while editing only leaves edit mode.
		if(!exitEditMode())
			exitActivity();
		return true;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Called after super.onDestroy, when the screen is already going away.
		controller.release();
	}
	/**
	 * Stops any running scan before finishing, for both the back button and the back key.
	 */
	private void exitActivity()
	{
		if(controller!=null)
			controller.stopScan();
		finish();
	}
	/**
	 * One adapter class serves both arrangements: each arrangement has its own view type and
	 * layout, row binding goes to ItemHolder, and sectioning goes to a LetterIndexer or
	 * GroupIndexer stored in sectionIndexer. The ItemHolder constructors create that indexer, so
	 * replacing itemAdapter also replaces the sections.
	 */
	class FileListAdapter extends SectionedListAdapter implements SectionIndexer, PinnedHeaderPullToRefreshListView.PinnedHeaderAdapter
	{
		/**
		 * Set by the ItemHolder constructors and refreshSections; after clearSections it is null,
		 * and then the section methods return -1 and getSections returns one blank section.
		 */
		private SectionIndexer sectionIndexer;
		int layoutResIdItem;
		Context context;
		private LayoutInflater inflater;
		int layoutResIdDir;
		/**
		 * These values match ItemHolder.viewType: 0 for folder rows, 1 for letter rows.
		 */
		final int viewTypeDir=0,viewTypeItem=1;
		/**
		 * Letter arrangement: chains to the base constructor with no item adapter, then creates
		 * the ItemHolder that builds the LetterIndexer and installs it.
		 */
		public FileListAdapter(Context c, List<Map<String, Object>> list, List<String> letters, int resId) 
		{
			this(null,resId);
			layoutResIdItem=resId;
			context = c;
			itemAdapter = new ItemHolder(c,list,letters);
			inflater = LayoutInflater.from(context);
			setItemAdapter(itemAdapter);
		}
		/**
		 * Folder arrangement: the ItemHolder created here builds the GroupIndexer from the header
		 * map through refreshSections.
		 */
		public FileListAdapter(Context c, List<Map<String, Object>> list, Map<String, Object> map, int resId)
		{
			this(null,resId);
			layoutResIdDir=resId;
			context=c;
			itemAdapter = new ItemHolder(c,list,map);
			setIndexer((GroupIndexer)sectionIndexer);
			inflater = LayoutInflater.from(context);
			setItemAdapter(itemAdapter);
		}
		public FileListAdapter(BaseItemAdapter itemadapter, int resId) 
		{
			super(itemadapter, resId);
		}
		// 0: no section, 1: inside a section, 2: last item of a section
		@Override
		public int getSectionType(int position)
		{
			// Example: sections start at 0, 3 and 7. Position 2 sees the next section at 3, so it
			// is that section's last row and gets 2; position 1 gets 1. A next section reported as
			// -1 makes every row of the last section 1.
			int type=0;
			if(sectionIndexer!=null&&getCount()!=0&&position>=0)
			{
				int nextSectionStart=getPositionForSection(getSectionForPosition(position)+1);
				type = nextSectionStart!=-1&&position==nextSectionStart-1?2:1;
			}
			return type;
		}
		/**
		 * Drops the indexer and empties the current item list; startScan calls it so nothing stays
		 * visible while a scan runs.
		 */
		public void clearSections()
		{
			sectionIndexer=null;
			itemAdapter.data.clear();
		}
		@Override
		public void configureHeader(View item, View headerView, int position, int alpha)
		{
			final int sectionIndex = getSectionForPosition(position);
			int headerStart = getPositionForSection(sectionIndex);
			int headerEnd = getPositionForSection(sectionIndex+1);
			if(sortByName)
			{
				headerView.findViewById(R.id.contentLl).setBackgroundColor(Config.ReaderSec.iNightmode?0x2F4F5156:0x08000000);
				AutoNightTextView name=(AutoNightTextView)headerView.findViewById(R.id.element_name_at);
				ImageView icon=(ImageView)headerView.findViewById(R.id.element_icon_at);
				@SuppressWarnings("unchecked")
				Map<String, Object>map=(Map<String, Object>) itemAdapter.data.get(headerStart);
				icon.setImageDrawable(ThemeManager.getDrawable(map.get("header_type")!=null?((Integer)map.get("header_type")).intValue():R.drawable.mybooks_smart_import,0));
				String image="";
				boolean is_dir=true;
				if (map.containsKey("is_dir"))
					is_dir = (boolean) map.get("is_dir");
				if (!is_dir)
				{
					image = map.get("name").toString();
					if (!PictureBrowser.isImageFile(image))
					{
						is_dir = true;
					}
					else
					{
						image = map.get("path").toString() + image;
					}
				}
				if (is_dir)
					image = "res_" + map.get("image").toString();
				String path=(String) map.get("path");
				// The path is cut by the length of the search path before display: with search
				// path "/sdcard/" and folder path "/sdcard/Books/" it becomes "Books/", shown as
				// "/" plus its formatted form; an equal path shows just "/".
				if(!name.getText().toString().equals(path))
				{
					if(path.length()>=Config.SystemSec.iBeginSearchPath.length())
						path=path.substring(Config.SystemSec.iBeginSearchPath.length());
					if(path.length()<=0)name.setText("/");
					else name.setText(("/"+FileNameUtils.formatDisplayPath(path)));
					name.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
				}
				// selectRange treats an end_index of -1 as the end of the list.
				map.put("start_index", headerStart);
				map.put("end_index", headerEnd);
				headerView.setTag(map);
			}
			else
			{
				AutoNightTextView header =((AutoNightTextView) headerView.findViewById(R.id.header_text));
				header.setBackgroundColor(Config.ReaderSec.iNightmode?0x2F4F5156:0x08000000);
				header.setText((String) getSections()[sectionIndex]);
				header.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			}
		}
		/**
		 * A new ItemHolder brings a new LetterIndexer built from the given names, so the old
		 * sections are discarded along with the old rows.
		 */
		public void updateListData(List<Map<String, Object>> list, List<String> groupname,int layoutresId)
		{
			layoutResIdItem=layoutresId;
			itemAdapter = new ItemHolder(context, list, groupname);
			setItemAdapter(itemAdapter);
		}
		/**
		 * The new ItemHolder rebuilds the GroupIndexer from the given map in its constructor.
		 */
		public void updateDirData(List<Map<String, Object>> list, Map<String, Object> map,int layoutresId)
		{
			layoutResIdDir=layoutresId;
			itemAdapter = new ItemHolder(context, list,map);
			setIndexer((GroupIndexer)sectionIndexer);
			setItemAdapter(itemAdapter);
		}
		/**
		 * Used in two roles: the instance set as itemAdapter holds the rows, the arrangement and
		 * builds the indexer, while the instances made with the no-argument constructor in
		 * createHolder are per-row view holders kept as the row tag.
		 */
		class ItemHolder extends BaseItemAdapter
		{
			private TextView ignoreText,importText,deleteText,shareText,renameText,importBottomText;
			View contentView,headView,dividerView,headToolView,bottomToolView,importSingleView,importDividerView;
			/**
			 * Written by the SlideAnimation state listener; animateToggle does nothing while it
			 * equals 1.
			 */
			int toggleState;
			private ImageView elementIcon;
			private ImageView checkIcon;
			private AutoNightTextView nameText,pathText;
			int headerEnd=0;
			boolean headerOpened=false;
			/**
			 * Shared by the row's buttons. Each holder has its own listener, and it picks the
			 * branch by comparing the clicked view with that holder's fields; buttons carry either
			 * a row position or a section map as tag.
			 */
			View.OnClickListener itemClickListener=new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					if(v==importText&&v.getTag()!=null)
					{
						@SuppressWarnings("unchecked")
						Map<String,Object> map=(Map<String, Object>) v.getTag();
						openHeader(map);
					}
					else if(v==ignoreText&&v.getTag() instanceof Map<?,?>)
					{
						// the ignore button has no action
					}
					else if(v==headView&&v.getTag()!=null)
					{
						@SuppressWarnings("unchecked")
						Map<String,Object> map=(Map<String, Object>) v.getTag();
						// Edit mode selects or deselects the whole section; otherwise the section
						// import dialog opens.
						int viewPos = (Integer)map.get("start_index");
						if(editMode)
							selectRangeFromHeader(map);
						else
							openHeader(map);
					}
					else if(v==deleteText&&v.getTag()!=null)
					{
						// Positions tagged in bindData pick the action code for performItemAction:
						// 0 delete, 5 open through openFile, 3 rename and 6 import.
						int pos=(int)v.getTag();
						performItemAction(pos, 0);
					}
					else if(v==shareText&&v.getTag()!=null)
					{
						int pos=(int)v.getTag();
						performItemAction(pos, 5);
					}
					else if(v==renameText&&v.getTag()!=null)
					{
						int pos=(int)v.getTag();
						performItemAction(pos,3);
					}
					else if(v==importBottomText&&v.getTag()!=null)
					{
						int pos=(int)v.getTag();
						performItemAction(pos,6);
					}
					else if(v==importSingleView&&v.getTag()!=null)
					{
						int pos=(int)v.getTag();
						performItemAction(pos,6);
					}
				}
			};
			/**
			 * 0 for folder rows and 1 for letter rows; getItemViewType reads it from the item
			 * adapter, getView sets it on each row holder.
			 */
			public int viewType;
			public List<String> letterList;
			Map<String, Object> headerData;

			public ItemHolder()
			{
				super(null, null);
			}

			/**
			 * The indexer string lists "#" and then A to Z as the possible sections.
			 */
			public ItemHolder(Context c, List<Map<String, Object>> list, List<String> letters)
			{
				super(c, list);
				viewType=1;
				letterList=letters;
				FileListAdapter.this.sectionIndexer=new LetterIndexer(letterList,"#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			}

			/**
			 * No LetterIndexer here; refreshSections builds a GroupIndexer from the map.
			 */
			public ItemHolder(Context c, List<Map<String, Object>> list, Map<String, Object> map)
			{
				super(c, list);
				viewType=0;
				headerData=map;
				refreshSections();
			}

			/**
			 * Starts a 200 ms SlideAnimation on view unless toggleState is 1; the animation
			 * reports its state into toggleState and is cleared from the view when it ends.
			 * Callers call it only when the view's visibility differs from the opened flag.
			 */
			private void animateToggle(final View view)
			{
				if(toggleState!=1)
				{
					SlideAnimation slide=new SlideAnimation(view, 200, 0);
					slide.setStateListener(new SlideAnimation.StateListener() {
						@Override
						public void onStateChanged(int state)
						{
							toggleState=state;
						}
					});
					slide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation anim)
						{
							view.clearAnimation();
						}

						@Override
						public void onAnimationRepeat(Animation anim) {}

						@Override
						public void onAnimationStart(Animation anim) {}
					});
					view.startAnimation(slide);
				}
			}

			@SuppressLint("NewApi")
			private void bindSectionHeader(int position)
			{
				final int sectionIndex = FileListAdapter.this.getSectionForPosition(position);
				int headerStart = FileListAdapter.this.getPositionForSection(sectionIndex);
				headerEnd = FileListAdapter.this.getPositionForSection(sectionIndex+1);
				if(FileListAdapter.this.getPositionForSection(sectionIndex)==position){
					if(!sortByName)
					{
						String sections = (String) ((LetterIndexer)FileListAdapter.this.sectionIndexer).getSections()[sectionIndex];
						AutoNightTextView header=((AutoNightTextView)  headView.findViewById(R.id.header_text));
						header.setText(sections);
						header.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);

						headView.setVisibility(View.VISIBLE);
					}
					else
					{
						String sections = (String) ((GroupIndexer)FileListAdapter.this.sectionIndexer).getSections()[sectionIndex];
						// An empty section name means rows with no folder heading, so the header
						// is hidden and the divider shown.
						if(sections.isEmpty()||sections.equals(""))
						{
							headView.setVisibility(View.GONE);
							dividerView.setVisibility(View.VISIBLE);
						}
						else
						{
							AutoNightTextView name=(AutoNightTextView) headView.findViewById(R.id.element_name_at);
							ImageView icon=(ImageView) headView.findViewById(R.id.element_icon_at);
							@SuppressWarnings("unchecked")
							Map<String, Object>map=(Map<String, Object>) FileListAdapter.this.itemAdapter.data.get(position);
			        	    boolean is_dir=true;
			        	    if(map.containsKey("is_dir"))
			        	    	is_dir=(boolean) map.get("is_dir");
			        	    if (!is_dir)
			        	    {
			        	    	String image = map.get("name").toString();
			        	    	if (!PictureBrowser.isImageFile(image))
			        	    	{
			        	    		is_dir = true;
			        	    	}
			        	    	else
			        	    	{
			        	    		image = map.get("path").toString() + image;
			        	    	}
			        	    }
			        	    if (is_dir)
			        	    {
			        	    	String image = "res_" + map.get("image").toString();
			        	    }
							icon.setImageDrawable(ThemeManager.getDrawable(R.drawable.mybooks_smart_import));
			        	    // header_type, set by toggleEditMode, picks the icon: the unselected
			        	    // mark in edit mode and the import icon otherwise; rows without it use
			        	    // the import icon.
			        	    icon.setImageDrawable(ThemeManager.getDrawable(map.get("header_type")!=null?((Integer)map.get("header_type")).intValue():R.drawable.mybooks_smart_import,0));
			        	    String path;
			        	    // Paths shorter than the search path are shown whole; longer ones lose
			        	    // the search-path prefix, as in configureHeader.
			        	    if(((String) map.get("path")).length()<Config.SystemSec.iBeginSearchPath.length())path=(String) map.get("path");
			        	    else path=((String) map.get("path")).substring(Config.SystemSec.iBeginSearchPath.length());
			        	    if(path.length()<=0)name.setText("/");
			        	    else name.setText("/"+FileNameUtils.formatDisplayPath(path));
			        	    name.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			        	    headView.setVisibility(View.VISIBLE);
			        	    // The section range is written into the row map and the map is tagged
			        	    // on headView and importText, so header and import clicks know which
			        	    // rows the section covers.
			        	    map.put("start_index", headerStart);
			        	    map.put("end_index", headerEnd);
			        	    importText.setTag(map);
			        	    headView.setOnClickListener(itemClickListener);
			        	    ignoreText.setOnClickListener(itemClickListener);
			        	    importText.setOnClickListener(itemClickListener);
			        	    headView.setTag(map);
							// head_opened 1 shows the header tool row and 0 hides it; both are
							// animated only when the visibility does not already match.
							if(map.get("head_opened")!=null)
							{
								if(((int)map.get("head_opened"))==1)
								{
									if(headToolView.getVisibility()!=View.VISIBLE)
										animateToggle(headToolView);
								}
								else
								{
									if(headToolView.getVisibility()==View.VISIBLE)
										animateToggle(headToolView);
								}
							}
						}
					}
				}
				else {
					headView.setVisibility(View.GONE);
					dividerView.setVisibility(View.VISIBLE);
				}

				// Divider: hidden on the last row of a section and on a section's first row, shown
				// on the rows between. Example with sections at 0 and 3: rows 0 and 2 get none,
				// row 1 gets one.
				if(FileListAdapter.this.getPositionForSection(sectionIndex+1)-1==position)
				{
					((LinearLayout.LayoutParams)dividerView.getLayoutParams()).bottomMargin=DisplayUtils.dip2px(0.0f);
					dividerView.setVisibility(View.INVISIBLE);
				}
				else if(FileListAdapter.this.itemAdapter.data.size()-1>position&&FileListAdapter.this.getPositionForSection(sectionIndex)!=position)
				{
					((LinearLayout.LayoutParams)dividerView.getLayoutParams()).bottomMargin=0;
					dividerView.setVisibility(View.VISIBLE);
				}
				else if(FileListAdapter.this.getPositionForSection(sectionIndex)==position)
				{
					((LinearLayout.LayoutParams)dividerView.getLayoutParams()).bottomMargin=0;
					dividerView.setVisibility(View.INVISIBLE);
				}
				else
				{
					((LinearLayout.LayoutParams)dividerView.getLayoutParams()).bottomMargin=DisplayUtils.dip2px(0.0f);
					dividerView.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * Rebuilds the GroupIndexer from headerData; a missing sections or counts entry gives
			 * an indexer with no sections. Since headerData is the map passed in, changes to that
			 * map take effect on the next notifyDataSetChanged.
			 */
			public void refreshSections()
			{
				String[] sections = (String[]) headerData.get("sections");
				int[] count = (int[]) headerData.get("counts");
				if (sections == null || count == null)
				{
					sections = new String[0];
					count = new int[0];
				}
				FileListAdapter.this.sectionIndexer= new GroupIndexer(sections,
						count);
			}

			@Override
			public void bindData(int position, Object data)
			{
				@SuppressWarnings("unchecked")
				final Map<String, Object> map = (Map<String, Object>) data;

				boolean is_dir = true;
				if (map.containsKey("is_dir"))
					is_dir = (boolean) map.get("is_dir");
				boolean visibilityFirst = true;
				if (map.containsKey("is_dir"))
					visibilityFirst = (boolean) map.get("is_dir");
				if (!sortByName)
				{
					String image = "";
					String size = "";
					String update_time = "";
					// The icon key is the full path for image files and "res_" plus the image
					// field for folders and other files; ImageLoader2 reads it from the tag_first
					// tag.
					if (!is_dir)
					{
						image = map.get("name").toString();
						if (!PictureBrowser.isImageFile(image))
						{
							is_dir = true;
						}
						else
						{
							image = map.get("path").toString() + image;
						}
						update_time = map.get("update_time").toString();
					}
					else
					{
						size = "(" + map.get("son_count").toString() + ")";
					}
					if (is_dir)
						image = "res_" + map.get("image").toString();
					elementIcon.setTag(R.id.tag_first, image);
			        ImageLoader2.getInstance().loadImage(elementIcon);
			        // check_type holds a drawable resource id; toggleEditMode sets the unselected
			        // mark in edit mode and 0 outside it.
			        checkIcon.setImageResource((int)map.get("check_type"));
					nameText.setText(map.get("name").toString());
				}
				else
				{
					if(visibilityFirst)
					{
						contentView.setVisibility(View.GONE);
						bottomToolView.setVisibility(View.GONE);
					}
					else
					{
						contentView.setVisibility(View.VISIBLE);
						
						String image = "";
						String size = "";
						String update_time = "";
						if (!is_dir)
						{
							image = map.get("name").toString();
							if (!PictureBrowser.isImageFile(image))
							{
								is_dir = true;
							}
							else
							{
								image = map.get("path").toString() + image;
							}
							update_time = map.get("update_time").toString();
						}
						else
						{
							size = "(" + map.get("son_count").toString() + ")";
						}
						if (is_dir)
							image = "res_" + map.get("image").toString();
						elementIcon.setTag(R.id.tag_first, image);
				        ImageLoader2.getInstance().loadImage(elementIcon);
				        checkIcon.setImageResource((int)map.get("check_type"));
						nameText.setText(map.get("name").toString());
					}
				}
				// imported 1 shows the imported label in 12 sp with faded color and hides the
				// bottom import button; 0 shows the import label in 14 sp and the button.
				if(map.get("imported")!=null)
				{
					if(((int)map.get("imported"))==1)
					{
						pathText.setText("已导入");
						pathText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						pathText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
						importBottomText.setVisibility(View.GONE);
						importDividerView.setVisibility(View.GONE);
					}
					else
					{
						pathText.setText("导入");
						pathText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						pathText.setThemeColors(ThemeManager.getInstance().ThemeColor[10].iValue, ThemeManager.getInstance().ThemeTint[10].iValue);
						importBottomText.setVisibility(View.VISIBLE);
						importDividerView.setVisibility(View.VISIBLE);
					}
				}
				// opened 1 shows the bottom tool row and 0 hides it, animated only when the
				// visibility does not already match.
				if(map.get("opened")!=null)
				{
					if(((int)map.get("opened"))==1)
					{
						if(bottomToolView.getVisibility()!=View.VISIBLE)
							animateToggle(bottomToolView);
					}
					else
					{
						if(bottomToolView.getVisibility()==View.VISIBLE)
							animateToggle(bottomToolView);
					}
				}
				// Tags hold the adapter position, which itemClickListener forwards to
				// performItemAction.
				deleteText.setTag(position);
				shareText.setTag(position);
				renameText.setTag(position);
				importBottomText.setTag(position);
				deleteText.setOnClickListener(itemClickListener);
				shareText.setOnClickListener(itemClickListener);
				renameText.setOnClickListener(itemClickListener);
				importBottomText.setOnClickListener(itemClickListener);
				importSingleView.setOnClickListener(itemClickListener);
				importSingleView.setTag(position);

				// Runs last because it may hide or show views that the code above has just set.
				bindSectionHeader(position);
			}

			/**
			 * Builds a per-row view holder from an inflated row and applies the theme once. Both
			 * row layouts must contain every id looked up here except contentLl, ignore_tv and
			 * import_tv, which are checked for null.
			 */
			public ItemHolder createHolder(View view, int position)
			{
				ItemHolder holder = new ItemHolder();
				if(!sortByName)
				{
					holder.headView=view.findViewById(R.id.mybooks_list_head_view);
					holder.headView.findViewById(R.id.header_text);
				}
				else
				{
					holder.headView=view.findViewById(R.id.mybooks_list_head_view);
				}
				View content=holder.headView.findViewById(R.id.contentLl);
				view.findViewById(R.id.list_item_bottom_tool).setBackgroundColor(Config.ReaderSec.iNightmode?DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 16):0x39C9C9C9);
				if(content!=null)
					content.setBackgroundColor(Config.ReaderSec.iNightmode?0x2F4F5156:0x08000000);
				holder.contentView=view.findViewById(R.id.list_item_content);
				holder.elementIcon=(ImageView)holder.contentView.findViewById(R.id.element_icon);
				
				holder.checkIcon=(ImageView)holder.contentView.findViewById(R.id.check_type);
				holder.nameText=(AutoNightTextView)holder.contentView.findViewById(R.id.element_name);
				holder.pathText=(AutoNightTextView)holder.contentView.findViewById(R.id.path_tv);
				
				holder.ignoreText=(TextView)view.findViewById(R.id.ignore_tv);
				holder.importText=(TextView)view.findViewById(R.id.import_tv);
				holder.importSingleView=view.findViewById(R.id.import_single);
				
				
				holder.headToolView=view.findViewById(R.id.list_item_head_tool);
				holder.bottomToolView=view.findViewById(R.id.list_item_bottom_tool);
				holder.importDividerView=view.findViewById(R.id.import_bottom_divider_tv);
				holder.deleteText=(TextView)view.findViewById(R.id.delete_tv);
				holder.shareText=(TextView)view.findViewById(R.id.share_tv);
				holder.renameText=(TextView)view.findViewById(R.id.rename_tv);
				holder.importBottomText=(TextView)view.findViewById(R.id.import_bottom_tv);
				if(holder.ignoreText!=null&&holder.importText!=null)
				{
					holder.ignoreText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
					holder.importText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				}
				holder.deleteText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				holder.shareText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				holder.renameText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				holder.importBottomText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				
				holder.nameText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
				holder.dividerView=view.findViewById(R.id.list_divider);

				holder.dividerView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider));
				holder.contentView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector,0));
				int colorTmp=DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30);
				// The single import button gets a transparent fill with a 1 dp outline in theme
				// color 3 at alpha 30.
				holder.importSingleView.setBackgroundDrawable(creatBackgroud(0, colorTmp));
				return holder;
			}

		}

		/**
		 * One type per arrangement, so the list keeps recycled rows of each layout apart.
		 */
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		@Override
		public int getItemViewType(int position)
		{
			// All rows report the arrangement's type held by the item adapter: 0 folder, 1 letter.
			return ((ItemHolder)itemAdapter).viewType;
		}

		@Override
		public int getPositionForSection(int section) 
		{
			// The indexer is cast by the current arrangement, so sortByName must match the indexer
			// the item adapter built.
			return sectionIndexer==null?-1:(!sortByName?((LetterIndexer)sectionIndexer).getPositionForSection(section):((GroupIndexer)sectionIndexer).getPositionForSection(section));
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return sectionIndexer==null?-1:(!sortByName?((LetterIndexer)sectionIndexer).getSectionForPosition(position):((GroupIndexer)sectionIndexer).getSectionForPosition(position));
		}

		@Override
		public Object[] getSections()
		{
			return sectionIndexer==null?new String[]{" "}:(!sortByName?((LetterIndexer)sectionIndexer).getSections():((GroupIndexer)sectionIndexer).getSections());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder=null;
			switch (getItemViewType(position)) {
			case viewTypeDir:
				if (convertView == null)
				{
					convertView=inflater.inflate(layoutResIdDir, parent,false);
					holder = (ItemHolder) itemAdapter.createHolder(convertView, position);
					holder.viewType=0;
					holder.onItemClick2(convertView, position);
					holder.pendingPosition=itemAdapter.pendingPosition;
					convertView.setTag(holder);
				}
				else
				{
					holder = (ItemHolder) convertView.getTag();
				}
				break;
			case viewTypeItem:
				if (convertView == null)
				{
					convertView=inflater.inflate(layoutResIdItem, parent,false);
					holder = (ItemHolder) itemAdapter.createHolder(convertView, position);
					holder.viewType=1;
					holder.onItemClick2(convertView, position);
					holder.pendingPosition=itemAdapter.pendingPosition;
					convertView.setTag(holder);
				}
				else
				{
					holder = (ItemHolder) convertView.getTag();
				}
				break;

			default:
				break;
			}
			// Drops any animation left on a recycled row before it is bound again.
			convertView.clearAnimation();
			if(holder.pendingPosition!=itemAdapter.pendingPosition)  holder.onItemClick2(convertView, position);
			Object data = getItem(position);
			if (data != null)
			{
				holder.bindData(position, data);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			if(sectionIndexer!=null)
			{
				if(!sortByName)
				{
					((LetterIndexer)sectionIndexer).reset();
				}
				else 
				{
					((ItemHolder)itemAdapter).refreshSections();
				}
			}
			super.notifyDataSetChanged();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100&&resultCode==RESULT_OK)
		{
			Config.SystemSec.iBeginSearchPath=data.getStringExtra("default_intent_key");
			String[] storages = FileNameUtils.getStorageRoots(this);
			if(storages!=null&&Config.SystemSec.iBeginSearchPath.startsWith(storages[0]+storages[1]))
				pathTextView.setText(pathPrefix+Config.SystemSec.iBeginSearchPath.replace(storages[0], "/"));
			else
				pathTextView.setText(pathPrefix+Config.SystemSec.iBeginSearchPath.replace(rootPaths[0], "/"));
			Config.Save();
			controller.startScanning();
		}
	}
	/**
	 * Alternates selection of a section: the first click uses type 1 (select); later clicks flip
	 * through abs(type - 1), so 1 becomes 0 and 0 becomes 1. The type is kept in the section map
	 * under select_type.
	 */
	private void selectRangeFromHeader(Map<String, Object> map)
	{
		int viewPos = (Integer)map.get("start_index");
		int end_index=(Integer)map.get("end_index");
		int type=1;
		if(map.get("select_type")!=null)
		{
			type=Math.abs((Integer)map.get("select_type")-1);
		}
		map.put("select_type", type);
		selectRange(viewPos, end_index, type);
	}
	/**
	 * Changes the check marks of file rows in [start, end) of the current arrangement's list,
	 * where end -1 means to the end. Each newly selected row passes Integer.MAX_VALUE to
	 * BatchToolBar.updateSelectCount and each deselected row Integer.MIN_VALUE; toggleAllSelection
	 * instead passes plain totals for select-all and clear.
	 */
	private void selectRange(int start,int end,int type)
	{
		List<Map<String, Object>> map;
		if(sortByName) map=dirList;
		else map=fileList;
		editMode=true;
		int count=map.size();
		end=end==-1?count:end;
		for (int i=start;i<end;i++) 
		{
			Map<String,Object> data=map.get(i);
			// Rows without is_dir count as folders and are never selected.
			boolean visibilityFirst=true;
			if (data.containsKey("is_dir"))
				visibilityFirst = (boolean) data.get("is_dir");
			int check_type=(int) data.get("check_type");
			if(check_type==R.drawable.unselected)
			{
				if (!visibilityFirst&&type==1)
				{
					data.put("check_type",R.drawable.selected_pin);
					BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
				}
			}
			else if(check_type==R.drawable.selected_pin)
			{
				if (!visibilityFirst&&type==0)
				{
					data.put("check_type",R.drawable.unselected);
					BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
				}
			}
		}
		BaseAdapter adapter=(BaseAdapter) listView.getInnerAdapter();
		if(adapter!=null) adapter.notifyDataSetChanged();
	}
	/**
	 * Flips editMode and resets the flags of every row in the current arrangement's list: entering
	 * sets check_type and header_type to the unselected mark, leaving sets check_type to 0 and
	 * header_type to the import icon. Both directions close the bottom and header tool rows. The
	 * current list must be non-null.
	 */
	private void toggleEditMode(boolean visibilityFirst)
	{
		editMode=!editMode;
		List<Map<String, Object>> map;
		if(!sortByName) map=fileList;
		else map=dirList;
		if(editMode)
		{
			for (Map<String, Object> mapi : map) 
			{
				mapi.put("check_type", R.drawable.unselected);
				mapi.put("header_type", R.drawable.unselected);
				mapi.put("opened",0);
				mapi.put("head_opened", 0);
			}
		}
		else
		{
			for (Map<String, Object> mapi : map) 
			{
				mapi.put("check_type", 0);
				mapi.put("header_type", R.drawable.mybooks_smart_import);
				mapi.put("opened",0);
				mapi.put("head_opened", 0);
			}
		}
		// The list is redrawn only when visibilityFirst is true; both callers in this class pass
		// true.
		if(visibilityFirst)
		{
			BaseAdapter adapter=(BaseAdapter) listView.getInnerAdapter();
			if(adapter!=null) adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Redraws through FileListAdapter.notifyDataSetChanged, which rebuilds the indexer first.
	 */
	private void notifyAdapterChanged()
	{
		FileListAdapter adapter=(FileListAdapter) listView.getInnerAdapter();
		if(adapter!=null) adapter.notifyDataSetChanged();
	}
	/**
	 * Sent right after startScan when message 12 arrives.
	 */
	private void requestRefresh()
	{
		if(controller!=null)controller.dispatchAction(4);
	}
	/**
	 * Run for handler message 17.
	 */
	private void requestScan() {
		if(controller!=null) controller.dispatchAction(6);
	}
	private void postLoadDelayed(int delayMs,int found) 
	{
		// delayMs is the delay in milliseconds. After it, the empty view is switched to loading state
		// 0.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				emptyView.setLoadingState(0, new String[0]);
			}
		}, delayMs);
	}
	/**
	 * The adapter gets its own list object but the same row maps as fileList, so flags written to
	 * a row show in both.
	 */
	private void addAllFiles(List<Map<String, Object>> fileItems) {
		fileItems.addAll(fileList);
	}
	/**
	 * Copies every dirList row, folders and files, in order; if none of them is a file row the
	 * result is emptied so the empty view shows. Rows without is_dir count as folders. Example:
	 * [folder, folder] gives an empty list, [folder, file] keeps both.
	 */
	private void collectFiles(List<Map<String, Object>> fileItems) {
		int fileCount=0;
		for (int i=0;i<dirList.size();i++) 
		{
			Map<String, Object> mapi=dirList.get(i);
			boolean visibilityFirst=false;
			if (mapi.containsKey("is_dir"))
				visibilityFirst = !(boolean) mapi.get("is_dir");
			if(visibilityFirst) fileCount++;
			fileItems.add(mapi);
		}
		if (fileCount==0) fileItems.clear();
	}
	/**
	 * Empties the list and puts the empty view into its scanning state with a zero count, a path
	 * hint and a stop button.
	 */
	private void startScan() 
	{
		FileListAdapter adapter=(FileListAdapter) listView.getInnerAdapter();
		if(adapter!=null)
		{
			adapter.clearSections();
			adapter.notifyDataSetChanged();
		}
		emptyView.setLoadingTitle("正在扫描(0本)");
		emptyView.setIntereptTip("设置扫描路径可大大节省时间");
		emptyView.setIntereptBtnName("点击停止扫描");
		emptyView.setLoadingState(1, new String[0]);
	}
	/**
	 * Rebuilds the letter arrangement from copies of fileList and groupNames; with visibilityFirst
	 * true it installs empty lists instead. Creates the adapter on first use and reuses it
	 * afterwards.
	 */
	private void refreshLetterList(boolean visibilityFirst)
	{
		final List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();
		List<String> groupName=new ArrayList<String>();
		groupName.addAll(groupNames);
		// In folder mode (sortByName true) nothing is rebuilt. Before any file list has arrived,
		// the list is rebuilt as empty. Note the lists above are already copied by then.
		if (sortByName)return;
		if (fileList!=null) addAllFiles(fileItems);
		// Looks the list up again and repeats the onCreate setup if the field is null.
		if (listView == null)
		{
			listView = (PinnedHeaderPullToRefreshListView) this.findViewById(R.id.filemanListView);
			listView.setLongClickable(true);
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_item_header, listView, false));
			listView.setSectionDiffFromBottom(15);
			listView.setDividerHeight(0);
			listView.setSelector(R.drawable.transparentbg);
			listView.setEmptyView(emptyView);
			bindListListeners();
		}
		listView.setLayoutAnimation(layoutAnimation);
		if (!visibilityFirst)
		{
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_item_header, listView, false));
			listView.setSectionDiffFromBottom(15);
			if (listView.getInnerAdapter() == null)
			{
				FileListAdapter adapter=new FileListAdapter(this,fileItems,groupName,R.layout.mybookslist_item);
				listView.setAdapter(adapter);
			}
			else
			{
				FileListAdapter adapter = (FileListAdapter) listView.getInnerAdapter();
				adapter.updateListData(fileItems, groupName,R.layout.mybookslist_item);
				adapter.notifyDataSetChanged();
			}
			listView.setOnScrollListener(scrollListener);
			// No rows means the empty view switches to loading state 0 after 800 ms.
			if (fileItems.size()<=0) 
			{
				postLoadDelayed(800,0);
			}
			FileScanController.notifyEmptyState(sortByName,0);
		}
		else
		{
			fileItems.clear();
			groupName.clear();
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_item_header, listView, false));
			if (listView.getInnerAdapter() == null)
			{
				FileListAdapter adapter=new FileListAdapter(this,fileItems,groupName,R.layout.mybookslist_item);
				listView.setAdapter(adapter);
			}
			else
			{
				FileListAdapter adapter = (FileListAdapter) listView.getInnerAdapter();
				adapter.updateListData(fileItems, groupName,R.layout.mybookslist_item);
				adapter.notifyDataSetChanged();
			}
			listView.setSectionDiffFromBottom(15);
			listView.setOnScrollListener(scrollListener);
		}
		// Every rebuild scrolls back to the first row.
		listView.setSelection(0);
	}
	/**
	 * Disables the refresh button while the list is dragged or flinging and enables it again when
	 * scrolling stops.
	 */
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {	}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			switch (scrollState) 
			{
			case SCROLL_STATE_IDLE:
				refreshButton.setClickable(true);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				refreshButton.setClickable(false);
				break;
			case SCROLL_STATE_FLING:
				refreshButton.setClickable(false);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Rebuilds the folder arrangement from dirList and headerInfo; outside folder view or before
	 * dirList has arrived it only reports the empty state and returns. With visibilityFirst true
	 * it installs empty data.
	 */
	private void refreshFolderList(boolean visibilityFirst)
	{
		final List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();
		if(!sortByName||dirList==null)
		{
			FileScanController.notifyEmptyState(sortByName,0);
			return;
		}
		// headerMap is the same object as headerInfo, so the adapter's ItemHolder keeps reading it
		// through its headerData field.
		Map<String, Object> headerMap=headerInfo;
		collectFiles(fileItems);
		if (listView == null)
		{
			listView = (PinnedHeaderPullToRefreshListView) this.findViewById(R.id.filemanListView);
			listView.setLongClickable(true);
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.mybookslist_item_header, listView, false));
			listView.setSectionDiffFromBottom(15);
			listView.setDividerHeight(0);
			listView.setSelector(R.drawable.transparentbg);
			listView.setEmptyView(emptyView);
			bindListListeners();
		}
		listView.setLayoutAnimation(layoutAnimation);
		if (!visibilityFirst)
		{
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.mybookslist_item_header, listView, false));
			if (listView.getInnerAdapter() == null)
			{
				FileListAdapter adapter=new FileListAdapter(this,fileItems,headerMap,R.layout.mybookslist_item_dir_layout);
				listView.setAdapter(adapter);
			}
			else
			{
				FileListAdapter adapter = (FileListAdapter) listView.getInnerAdapter();
				adapter.updateDirData(fileItems, headerMap,R.layout.mybookslist_item_dir_layout);
				adapter.notifyDataSetChanged();
			}
			listView.setOnScrollListener(scrollListener);
			if (fileItems.size()<=0) 
			{
				postLoadDelayed(800,0);
			}
			FileScanController.notifyEmptyState(sortByName,0);
		}
		else
		{
			fileItems.clear();
			// headerMap is the same object as headerInfo, so this clear() empties headerInfo as well,
			// and controller.headerInfo too once onDirListChanged has shared it.
			headerMap.clear();
			listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.mybookslist_item_header, listView, false));
			if (listView.getInnerAdapter() == null)
			{
				FileListAdapter adapter=new FileListAdapter(this,fileItems,headerMap,R.layout.mybookslist_item_dir_layout);
				listView.setAdapter(adapter);
			}
			else
			{
				FileListAdapter adapter = (FileListAdapter) listView.getInnerAdapter();
				adapter.updateDirData(fileItems, headerMap,R.layout.mybookslist_item_dir_layout);
				adapter.notifyDataSetChanged();
			}
			listView.setOnScrollListener(scrollListener);
		}
		listView.setSelection(0);
	}
	/**
	 * Rounded rectangle with a 1 dp corner radius and a 1 dp outline; color is the fill and
	 * strable the outline color, both ARGB.
	 */
	private Drawable creatBackgroud(int color,int strable) 
	{
	  int unit = DisplayUtils.dip2px(1.0f);
	  GradientDrawable gd = new GradientDrawable();
	  gd.setShape(GradientDrawable.RECTANGLE);
	  gd.setCornerRadius(unit * 1);
	  gd.setColor(color);
	  gd.setStroke(unit * 1, strable);
	  return gd;
	}

	/**
	 * Same handling as a click on a row's own header: edit mode selects the section, otherwise the
	 * section import dialog opens.
	 */
	PinnedHeaderPullToRefreshListView.OnPinnedHeadClickListener pinnedHeadClickListener=new PinnedHeaderPullToRefreshListView.OnPinnedHeadClickListener() {
		
		@Override
		public void onHeaderClick(View v) {
			if(v.getTag()!=null)
			{
				@SuppressWarnings("unchecked")
				Map<String,Object> map=(Map<String, Object>) v.getTag();
				int viewPos = (Integer)map.get("start_index");
				if(editMode)
					selectRangeFromHeader(map);
				else
					openHeader(map);
			}
		}
	};
	/**
	 * Item clicks toggle selection in edit mode and open the item otherwise. Long clicks open the
	 * item menu only when the arrangement is idle, edit mode is off and both lists exist, and are
	 * always consumed.
	 */
	private void bindListListeners() 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(editMode)
				{
					toggleAllSelection(position);
				}
				else
				{
					openItem(position);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				if (canOperate(sortByName)&&!editMode&&fileList!=null&&dirList!=null) 
				{
					showItemMenu(position);
				}
				return true;
			}
		});
	}
	/**
	 * Returns false while the controller's static loading or busy flag for the given arrangement
	 * equals 1, and true otherwise.
	 */
	private boolean canOperate(boolean sortType)
	{
		boolean can=true;
		if(sortType)
		{
			if(FileScanController.dirListLoading==1||FileScanController.dirListBusy==1)
				can=false;
		}
		else
		{
			if(FileScanController.fileListLoading==1||FileScanController.fileListBusy==1)
				can=false;
		}
			
		return can;
	}
	/**
	 * Centered footer text in the theme's secondary color, with 15 dp top and 18 dp bottom
	 * padding.
	 */
	private AutoNightTextView createPathLabel(String title)
	{
		AutoNightTextView tv=new AutoNightTextView(this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listitem_smalltext_height));
		tv.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		int padding15=DisplayUtils.dip2px(15.0f);
		int padding18=DisplayUtils.dip2px(18.0f);
		tv.setPadding(tv.getPaddingLeft(), padding15, tv.getPaddingRight(), padding18);
		return tv;
	}
	/**
	 * Returns true only when it entered edit mode; an empty or missing adapter, or edit mode
	 * already on, returns false and changes nothing.
	 */
	private boolean enterEditMode()
	{
		boolean changed=true;
		if(listView.getInnerAdapter()==null||listView.getInnerAdapter().getCount()<=0)
			changed=false;
		else
		{
			if(!editMode)
			{
				bottomBar.setVisibility(View.VISIBLE);
				toggleEditMode(true);
				showBottomMenu();
			}
			else
			{
				changed=false;
			}
		}
		return changed;
	}

	/**
	 * Dialog for importing the selected books. The shelf checkbox is hidden in letter view, where
	 * import always passes false; choice 0 starts the import.
	 */
	private void showBatchImportDialog()
	{
		final DialogBuilder bd=DialogBuilder.create(this, R.layout.dlg_file_import_book, true);
		bd.setButtons("导入",null,new String[0]).setButtonColors(0xFFFFFFFF,0xFFDCDCDC).setDimColor(0x66000000);
		final BottomDialog importDialog=bd.build();
		final CheckSwitchBox cb=(CheckSwitchBox) importDialog.findViewById(R.id.import_checkbox);
		cb.setDefChecked(true);
		cb.setTipText("创建同名子书架");
		cb.setTextColor(0xFF4C4C4C);
		cb.setSwitchColors(0x80000000,ThemeManager.getInstance().ThemeColor[4].iValue);
		if(!sortByName) cb.setVisibility(View.GONE);
		bd.setClickListener(new DialogBuilder.DialogClickListener()
		{
			@Override
			public void onClick(int which)
			{
				if (which == 0)
				{
					if(sortByName)//目录导入创建同名子书架
						controller.importBooks(sortByName?cb.getCheckState():false);
					else
						controller.importBooks(false);
				}
			}
		});
	}
	/**
	 * -1 selects every file row and reports their number; -2 clears every file row and reports 0;
	 * any other value toggles that single row and reports Integer.MAX_VALUE or Integer.MIN_VALUE.
	 * Example: three rows of which two are files, -1 marks both and passes 2.
	 */
	private void toggleAllSelection(int position)
	{
		List<Map<String, Object>> map;
		if(sortByName) map=dirList;
		else map=fileList;
		boolean visibilityFirst=true;
		if(-1==position)
		{
			// Select-all also switches edit mode on, since BatchToolBar can call it.
			editMode=true;
			int selected=0;
			int count=map.size();
			for (int i=0;i<count;i++)
			{
				Map<String,Object> data=map.get(i);
				if (data.containsKey("is_dir"))
					visibilityFirst = !(boolean) data.get("is_dir");
				else visibilityFirst=false;
				if (visibilityFirst)
				{
					selected++;
					data.put("check_type",  R.drawable.selected_pin);
				}
			}
			BatchToolBar.updateSelectCount(selected);
		}
		else if(-2==position)
		{
			for (Map<String, Object> data : map) 
			{
				if (data.containsKey("is_dir"))
					visibilityFirst = !(boolean) data.get("is_dir");
				else visibilityFirst=false;
				if (visibilityFirst)
				{
					data.put("check_type",  R.drawable.unselected);
				}
			}
			BatchToolBar.updateSelectCount(0);
		}
		else 
		{
			Map<String, Object> data= map.get(position);
			int check_type=(int) data.get("check_type");
			if(check_type==R.drawable.unselected)
			{
				if (data.containsKey("is_dir"))
					visibilityFirst = !(boolean) data.get("is_dir");
				else visibilityFirst=false;
				if (visibilityFirst)
				{
					data.put("check_type",  R.drawable.selected_pin);
					BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
				}
			}
			else if(check_type==R.drawable.selected_pin)
			{
				if (data.containsKey("is_dir"))
					visibilityFirst = !(boolean) data.get("is_dir");
				else visibilityFirst=false;
				if (visibilityFirst)
				{
					data.put("check_type", R.drawable.unselected);
					BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
				}
			}
		}

		BaseAdapter adapter=(BaseAdapter) listView.getInnerAdapter();
		if(adapter!=null) adapter.notifyDataSetChanged();
	}
	/**
	 * Both header paths, row header and pinned header, go through here to the import dialog.
	 */
	private void openHeader(Map<String, Object> map)
	{
		showImportDialog(map);
	}
	/**
	 * Imports the section described by map, which carries start_index and end_index, together with
	 * the shelf checkbox state.
	 */
	private void showImportDialog(final Map<String, Object> map)
	{
		final DialogBuilder bb = DialogBuilder.create(this, R.layout.dlg_file_import_book, true);
		bb.setButtons("导入", null, new String[0]).setButtonColors(0xFF4C4C4C, 0xFF888888).setDimColor(0x66000000);
		final BottomDialog dlg = bb.build();
		final CheckSwitchBox cb=(CheckSwitchBox) dlg.findViewById(R.id.import_checkbox);
		cb.setDefChecked(true);
		cb.setTipText("创建同名子书架");
		cb.setTextColor(0xFF4C4C4C);
		cb.setSwitchColors(0x80000000,ThemeManager.getInstance().ThemeColor[4].iValue);
		bb.setClickListener(new DialogBuilder.DialogClickListener()
		{
			@Override
			public void onClick(int which)
			{
				if (which == 0)
				{
					controller.importFile(map,cb.getCheckState());
				}
			}
		});
	}
	/**
	 * Starts a view intent built by FileListModel for the given file path.
	 */
	private void openFile(String groupname)
	{
		FileUtils.startIntent(this, FileListModel.createViewIntent(groupname,null));
	}
	/**
	 * Opens a file row in a reader; folder rows and non-book files do nothing. UMD files are
	 * probed with FileTypeDetector: after detectType returns 0, type 1 opens TextReader, type 2
	 * opens ReaderOfUmdCartoon and other types show a toast. Other book files open TextReader with
	 * the group id.
	 */
	private void openItem(int position)
	{
		Map<String, Object> map;
		if(sortByName) map=dirList.get(position);
		else map=fileList.get(position);
		boolean visibilityFirst=true;
		if (map.containsKey("is_dir"))
			visibilityFirst = (boolean) map.get("is_dir");
		if (!visibilityFirst)
		{
			String groupname = (String) map.get("path") + (String) map.get("name");
			if (!FileUtils.isBookFile(groupname))
			{
				return;
			}
			if (FileNameUtils.getExtension(groupname).equalsIgnoreCase("umd"))
			{
				if (FileTypeDetector.getInstance().detectType(groupname) == 0)
				{
					if (FileTypeDetector.getInstance().type == 1)
					{
						Bundle bundle=new Bundle();
						bundle.putString("filename", groupname);
						bundle.putInt("groupid", groupId);
						TextReader.launch(bundle);
					}
					else if (FileTypeDetector.getInstance().type == 2)
					{
						Bundle bundle=new Bundle();
						bundle.putString("default_intent_key", groupname);
						ActivityNavigator.getInstance().startActivity(ReaderOfUmdCartoon.class, bundle);
					}
					else
					{
						Toast.makeText(MyBooksActivity.this, "不支持的UMD格式", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("filename", groupname);
				bundle.putInt("groupid", groupId);
				TextReader.launch(bundle);
			}
			// Once past the book-file check the row is marked imported and redrawn, unless it
			// already was.
			if(map.get("imported")!=null)
			{
				if(((int)map.get("imported"))==0)
				{
					map.put("imported", 1);
					BaseAdapter adapter=(BaseAdapter) listView.getInnerAdapter();
					if(adapter!=null) adapter.notifyDataSetChanged();
				}
			}
			else 
			{
				map.put("imported", 1);
				BaseAdapter adapter=(BaseAdapter) listView.getInnerAdapter();
				if(adapter!=null) adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onClick(View v) 
	{
		if(v == backButton)
		{
			exitActivity();
		}else
		if(editMode)
		{
			exitEditMode();
		}
		else if(v == refreshButton&&FileScanController.scanState!=1)//重新扫描
		{
			showScanRuleDialog();
		}
		else if(v == smartImportView)//智能导入
		{
			if(canOperate(sortByName))
				showSmartScreenDialog();
		}
		else if(v == scanAgainView)
		{
			// This option enters edit mode, and only when the arrangement is idle and both lists
			// exist.
			if (canOperate(sortByName)&&!editMode&&fileList!=null&&dirList!=null) 
				enterEditMode();
		}
		else if(v == setPathView&&FileScanController.scanState!=1)//选择路径
		{
			Bundle options=new Bundle();
			options.putString("begin_path", Config.SystemSec.iBeginSearchPath);
			ActivityNavigator.getInstance().startActivityForResult(this, FilePathSelect.class,100, options);
		}

		else if(v == fileNameView)//切换排列方式
		{
			// Switching arrangement: the loading state shows first, the label is set to the other
			// mode, the choice is saved and passed to the controller, then the new arrangement is
			// rebuilt, empty if its list is still loading.
			emptyView.setLoadingState(1, new String[0]);
			emptyView.setLoadingTitle("正在加载书籍");
			if(sortByName)
			{
				sortTextView.setText(sortByFolderLabel);
				Config.PutBoolean("my_book_arrange_sequence", false);
			}else
			{
				sortTextView.setText(sortByLetterLabel);
				Config.PutBoolean("my_book_arrange_sequence", true);
			}
			sortByName=!sortByName;
			controller.setArrangeByName(sortByName);
			if(sortByName)
			{
				refreshFolderList(FileScanController.dirListLoading==1);
			}
			else
			{
				refreshLetterList(FileScanController.fileListLoading==1);
			}
		}
		else if(v == emptyView&&canOperate(sortByName))
		{
			controller.startScanning();
		}

	}
	/**
	 * Bottom menu for a long-pressed row whose three entries run performItemAction with 3
	 * (rename), 5 (open through openFile) and 0 (delete), then dismiss the menu.
	 */
	void showItemMenu(final int pos)
	{
		final BottomDialog menuDialog = DialogBuilder.create(this, R.layout.dialog_mybooks_menu, false)
			.setButtons(null, null, new String[0]).setDimColor(0x66000000).setCancelable(true).build();
		menuDialog.findViewById(R.id.btnrenamegroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		menuDialog.findViewById(R.id.btnsharegroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		menuDialog.findViewById(R.id.btndeletegroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		((AutoNightTextView) menuDialog.findViewById(R.id.rename_tv)).setStyleColorEnable(false);
		((AutoNightTextView) menuDialog.findViewById(R.id.rename_tv)).setThemeColors(0xFF4C4C4C
				, 0xFF888888);
		
		((AutoNightTextView) menuDialog.findViewById(R.id.rename_tv)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				performItemAction(pos,3);
				menuDialog.dismiss();
			}
		});
		
		((AutoNightTextView) menuDialog.findViewById(R.id.share_tv)).setStyleColorEnable(false);
		((AutoNightTextView) menuDialog.findViewById(R.id.share_tv)).setThemeColors(0xFF4C4C4C
				, 0xFF888888);
		
		((AutoNightTextView) menuDialog.findViewById(R.id.share_tv)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				performItemAction(pos,5);
				menuDialog.dismiss();
			}
		});
		
		((AutoNightTextView) menuDialog.findViewById(R.id.delete_tv)).setStyleColorEnable(false);
		((AutoNightTextView) menuDialog.findViewById(R.id.delete_tv)).setThemeColors(0xFF4C4C4C
				, 0xFF888888);
		
		((AutoNightTextView) menuDialog.findViewById(R.id.delete_tv)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				performItemAction(pos,0);
				menuDialog.dismiss();
			}
		});
	}

	/**
	 * Two single-choice groups with options tagged 0 and 1; a choice writes
	 * Config.SystemSec.iNameMatchMode or iSmartScan and unselects the previous option, found by
	 * findViewWithTag with the stored value. The stored values must equal one of the tags for
	 * those lookups to find a view. The button dismisses and starts a scan.
	 */
	private void showScanRuleDialog()
	{
		final BottomDialog dlg=DialogBuilder.create(this,R.layout.dlg_scan_rule,findViewById(R.id.title_text_container).getHeight(),true).build();
		(dlg.findViewById(R.id.horiline_1)).setBackgroundColor(ThemeManager.getInstance().paletteColors[1]);
		ColorStateList colorStateList = DisplayUtils.createColorStateList(
				ThemeManager.getInstance().paletteColors[1], ThemeManager.getInstance().paletteColors[2]);
		View.OnClickListener ls=new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!v.isSelected())
				{
					v.setSelected(true);
					dlg.findViewById(R.id.group_1_ll).findViewWithTag(Config.SystemSec.iNameMatchMode).setSelected(false);
					Config.SystemSec.iNameMatchMode=(int)v.getTag();
				}
			}
		};
		((TextView)dlg.findViewById(R.id.group_1_tv)).setTextColor(ThemeManager.getInstance().paletteColors[0]);
		TextView group_1_item1_tv = (TextView)dlg.findViewById(R.id.group_1_item1_tv);
		group_1_item1_tv.setTag(0);
		group_1_item1_tv.setTextColor(colorStateList);
		group_1_item1_tv.setOnClickListener(ls);
		TextView group_1_item2_tv = (TextView)dlg.findViewById(R.id.group_1_item2_tv);
		group_1_item2_tv.setTag(1);
		group_1_item2_tv.setTextColor(colorStateList);
		group_1_item2_tv.setOnClickListener(ls);
		dlg.findViewById(R.id.group_1_ll).findViewWithTag(Config.SystemSec.iNameMatchMode).setSelected(true);

		View.OnClickListener smartScanListener=new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!v.isSelected())
				{
					v.setSelected(true);
					dlg.findViewById(R.id.group_2_ll).findViewWithTag(Config.SystemSec.iSmartScan).setSelected(false);
					Config.SystemSec.iSmartScan=(int)v.getTag();
				}
			}
		};
		((TextView)dlg.findViewById(R.id.group_2_tv)).setTextColor(ThemeManager.getInstance().paletteColors[0]);
		TextView group_2_item1_tv = (TextView)dlg.findViewById(R.id.group_2_item1_tv);
		group_2_item1_tv.setTag(0);
		group_2_item1_tv.setTextColor(colorStateList);
		group_2_item1_tv.setOnClickListener(smartScanListener);
		TextView group_2_item2_tv = (TextView)dlg.findViewById(R.id.group_2_item2_tv);
		group_2_item2_tv.setTag(1);
		group_2_item2_tv.setTextColor(colorStateList);
		group_2_item2_tv.setOnClickListener(smartScanListener);
		dlg.findViewById(R.id.group_2_ll).findViewWithTag(Config.SystemSec.iSmartScan).setSelected(true);
		((AutoSkinButton) dlg.findViewById(R.id.smart_search_tv)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				controller.startScanning();
			}
		});
	}
	/**
	 * Dialog for a smart import: sort options tagged 0 to 3, import options tagged 0 to 2 and a
	 * folder-shelf switch. Choices are kept in smartSortType and smartImportType, which also pick
	 * the preselected options.
	 */
	private void showSmartScreenDialog()
	{
		final BottomDialog dlg=DialogBuilder.create(this,R.layout.dlg_smart_screen_book,findViewById(R.id.title_text_container).getHeight(),true).build();
		(dlg.findViewById(R.id.horiline_0)).setBackgroundColor(ThemeManager.getInstance().paletteColors[1]);
		(dlg.findViewById(R.id.horiline_1)).setBackgroundColor(ThemeManager.getInstance().paletteColors[1]);
		ColorStateList colorStateList = DisplayUtils.createColorStateList(
				ThemeManager.getInstance().paletteColors[1], ThemeManager.getInstance().paletteColors[2]);
		View.OnClickListener ls=new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is read first; the branch below sets the same value and unselects the
				// other three options.
				smartSortType=(int)v.getTag();
				boolean selected=v.isSelected();
				if (!selected)
				{
					v.setSelected(!selected);
					if (v == dlg.findViewById(R.id.group_1_item1_tv))
					{
						smartSortType=0;
						dlg.findViewById( R.id.group_1_item2_tv).setSelected(selected);
						dlg.findViewById( R.id.group_1_item3_tv).setSelected(selected);
						dlg.findViewById( R.id.group_1_item4_tv).setSelected(selected);
					}
					else if (v == dlg.findViewById(R.id.group_1_item2_tv))
					{
						smartSortType=1;
						dlg.findViewById(R.id.group_1_item3_tv).setSelected(selected);
						dlg.findViewById(R.id.group_1_item4_tv).setSelected(selected);
						dlg.findViewById(R.id.group_1_item1_tv).setSelected(selected);
					}
					else if (v == dlg.findViewById(R.id.group_1_item3_tv))
					{
						smartSortType=2;
						dlg.findViewById(R.id.group_1_item2_tv).setSelected(selected);
						dlg.findViewById(R.id.group_1_item1_tv).setSelected(selected);
						dlg.findViewById(R.id.group_1_item4_tv).setSelected(selected);
					}
					else if (v == dlg.findViewById(R.id.group_1_item4_tv))
					{
						smartSortType=3;
						dlg.findViewById(R.id.group_1_item2_tv).setSelected(selected);
						dlg.findViewById(R.id.group_1_item3_tv).setSelected(selected);
						dlg.findViewById(R.id.group_1_item1_tv).setSelected(selected);
					}
				}
			}
		};
		((TextView)dlg.findViewById(R.id.group_1_tv)).setTextColor(ThemeManager.getInstance().paletteColors[0]);
		TextView group_1_item1_tv = (TextView)dlg.findViewById(R.id.group_1_item1_tv);
		group_1_item1_tv.setTag(0);
		group_1_item1_tv.setTextColor(colorStateList);
		group_1_item1_tv.setOnClickListener(ls);
		TextView group_1_item2_tv = (TextView)dlg.findViewById(R.id.group_1_item2_tv);
		group_1_item2_tv.setTag(1);
		group_1_item2_tv.setTextColor(colorStateList);
		group_1_item2_tv.setOnClickListener(ls);
		TextView group_1_item3_tv = (TextView)dlg.findViewById(R.id.group_1_item3_tv);
		group_1_item3_tv.setTag(2);
		group_1_item3_tv.setTextColor(colorStateList);
		group_1_item3_tv.setOnClickListener(ls);
		TextView group_1_item4_tv = (TextView)dlg.findViewById(R.id.group_1_item4_tv);
		group_1_item4_tv.setTag(3);
		group_1_item4_tv.setTextColor(colorStateList);
		group_1_item4_tv.setOnClickListener(ls);
		((View)group_1_item4_tv.getParent()).findViewWithTag(smartSortType).setSelected(true);
		((TextView)dlg.findViewById(R.id.group_2_tv)).setTextColor(ThemeManager.getInstance().paletteColors[0]);
		((CheckBox) dlg.findViewById(R.id.txt_checkBox)).setTextColor(colorStateList);
		((CheckBox) dlg.findViewById(R.id.umd_checkBox)).setTextColor(colorStateList);
		((CheckBox) dlg.findViewById(R.id.epub_checkBox)).setTextColor(colorStateList);
		((CheckBox) dlg.findViewById(R.id.uc_checkBox)).setTextColor(colorStateList);
		View.OnClickListener importTypeListener=new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				smartImportType=(int)v.getTag();
				boolean selected=v.isSelected();
				if (!selected)
				{
					v.setSelected(!selected);
					if (v == dlg.findViewById(R.id.group_3_item1_tv))
					{
						smartImportType=0;
						dlg.findViewById(R.id.group_3_item2_tv).setSelected(selected);
						dlg.findViewById(R.id.group_3_item3_tv).setSelected(selected);
					}
					else if (v == dlg.findViewById(R.id.group_3_item2_tv))
					{
						smartImportType=1;
						dlg.findViewById(R.id.group_3_item3_tv).setSelected(selected);
						dlg.findViewById(R.id.group_3_item1_tv).setSelected(selected);
					}
					else if (v == dlg.findViewById(R.id.group_3_item3_tv))
					{
						smartImportType=2;
						dlg.findViewById(R.id.group_3_item2_tv).setSelected(selected);
						dlg.findViewById(R.id.group_3_item1_tv).setSelected(selected);
					}
				}
			}
		};
		((TextView)dlg.findViewById(R.id.group_3_tv)).setTextColor(ThemeManager.getInstance().paletteColors[0]);
		TextView group_3_item1_tv = (TextView)dlg.findViewById(R.id.group_3_item1_tv);
		group_3_item1_tv.setTag(0);
		group_3_item1_tv.setTextColor(colorStateList);
		group_3_item1_tv.setOnClickListener(importTypeListener);
		TextView group_3_item2_tv = (TextView)dlg.findViewById(R.id.group_3_item2_tv);
		group_3_item2_tv.setTag(1);
		group_3_item2_tv.setTextColor(colorStateList);
		group_3_item2_tv.setOnClickListener(importTypeListener);
		TextView group_3_item3_tv = (TextView)dlg.findViewById(R.id.group_3_item3_tv);
		group_3_item3_tv.setTag(2);
		group_3_item3_tv.setTextColor(colorStateList);
		group_3_item3_tv.setOnClickListener(importTypeListener);
		((View)(group_3_item3_tv).getParent()).findViewWithTag(smartImportType).setSelected(true);
		final CheckSwitchBox folderBox=(CheckSwitchBox)dlg.findViewById(R.id.importfolder_cb);
		folderBox.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		folderBox.setDefChecked(true);
		folderBox.setSwitchColors(0x80000000,ThemeManager.getInstance().ThemeColor[4].iValue);
		folderBox.setTipText("创建同目录子书架");
		((AutoSkinButton) dlg.findViewById(R.id.smart_search_tv)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				// Case-insensitive match of names ending in txt, umd, epub, mobi, ucnovel, or azw
				// with an optional character from [3|4].
				final String pattern=new StringBuilder("(.+(\\.(?i)(txt|umd|epub|mobi|azw[3|4]?|ucnovel))$)").toString();
				// The scan starts 300 ms after the dialog is dismissed.
				smartImportView.postDelayed(new Runnable() {
					@Override
					public void run() 
					{
						controller.smartScan(smartImportType, smartSortType, pattern, folderBox.getCheckState());
					}
				}, 300);
			}
		});
	}

	/**
	 * Shows BatchToolBar with the file count as total and three actions, delete, import and share,
	 * listed in the same order as the 0, 1 and 2 cases of onSelectionChanged.
	 */
	private void showBottomMenu()
	{
		BatchToolBar.show(this);
		// Only file rows can be selected; the folder list holds the same files under folder rows.
		BatchToolBar.setTotal(fileList.size());
		ArrayList<Map<String, Object>> ll = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "删除");
		map.put("image", R.drawable.seltool_del);
		map.put("color", Config.ReaderSec.iNightmode?0xFFC0C0C0:0xFFFFFFFF);
		ll.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "导入书籍");
		map.put("image",R.drawable.seltool_addtobookshelf);
		map.put("color", Config.ReaderSec.iNightmode?0xFFC0C0C0:0xFFFFFFFF);
		ll.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "分享");
		map.put("image",R.drawable.seltool_share);
		map.put("color", Config.ReaderSec.iNightmode?0xFFC0C0C0:0xFFFFFFFF);
		ll.add(map);

		BatchToolBar.showItems(ll, this);
	}
	
	/**
	 * Runs one action on a row of the current arrangement: 0 deletes through the controller, 3
	 * opens the rename dialog, 5 opens the file if it exists and 6 adds it to the shelf. The
	 * position is first stored in selectedIndex.
	 */
	private void performItemAction(int position, int type)
	{
		List<Map<String, Object>> map;
		selectedIndex=position;
		switch (type)
		{
		case 0:
			controller.deleteItem(selectedIndex);
			break;
		case 3:
			showRenameDialog(selectedIndex);
			break;
		case 5:
			if(!sortByName) map=fileList;
			else map=dirList;
			Map<String, Object> dataItem=map.get(selectedIndex);
			String groupname = (String) dataItem.get("path") + (String) dataItem.get("name");
			if(new File(groupname).exists())
				openFile(groupname);
			else 
				Toast.makeText(getApplicationContext(), "~该书不存在~"	, Toast.LENGTH_SHORT).show();
			break;
		case 6:
			if(!sortByName) map=fileList;
			else map=dirList;
			Map<String, Object> selectedItem = map.get(selectedIndex);
			// A row already marked imported is skipped.
			if(selectedItem.get("imported")!=null&&((int)selectedItem.get("imported"))==1) break;
			String sourcePath = (String) selectedItem.get("path");
			String book_title = (String) selectedItem.get("name");
			int book_type = FileUtils.getFileType(book_title);
			String bookPath = sourcePath + book_title;
			Map<String, Object> bookInfo=DisplayUtils.getBookInfo(bookPath,book_title);
			// The book name comes from DisplayUtils.getBookInfo and is empty when no novel_name is
			// found.
			String bookName = bookInfo!=null&&bookInfo.containsKey("novel_name")?(String)bookInfo.get("novel_name"):"";
			long[] result = Config.AddReadRecord(-1L,bookPath, bookName, book_type, 0.0, (String) selectedItem.get("info"),null, false, false, 0, 0,groupId);
			// The first result element picks the outcome: -10 refreshes the front activity, shows
			// the added toast and marks the row; -1 does nothing; any other value marks a row
			// still flagged 0, or else reports the book as already on the shelf.
			if (result[0] == -10L)
			{
				MyApplication.getInstance().refreshForegroundActivity();
				Toast.makeText(getApplicationContext(), "~添加成功~", Toast.LENGTH_SHORT).show();
				controller.markImported(sortByName, selectedItem);
			}
			else if (result[0] != -1L)
			{
				if(selectedItem.get("imported")!=null&&((int)selectedItem.get("imported"))==0) controller.markImported(sortByName, selectedItem);
				else Toast.makeText(getApplicationContext(), "~该书籍已在书架中~"	, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Prefills the current name and opens the keyboard; only a non-empty name is passed to
	 * renameItem.
	 */
	private void showRenameDialog(final int position)
	{
		final DialogBuilder builder=DialogBuilder.create(this,0, true).setTitle("重命名")
				.setButtons("确定", "取消", new String[0])
				.setHeight(Config.SystemSec.iAppFullscreen)
				.setButtonColors(0xFF4C4C4C, 0xFF888888)
				.setDimColor(0x66000000);
		final BottomDialog dlg=builder.build();
		final EditText input =(EditText) dlg.findViewById(R.id.edit_entry);
		input.setText(getItemName(position));
		dlg.showSoftInput(input, false);
		builder.setClickListener(new DialogBuilder.DialogClickListener() {

			@Override
			public void onClick(int which) 
			{
				if (which == 0)
				{
					String name=input.getText().toString();
					if (name != null && name.length() > 0)
						controller.renameItem(selectedIndex, name);
				}
			}
		});
	}
	/**
	 * Reads the name of a row in the current arrangement, or an empty string when the map has
	 * none.
	 */
	private String getItemName(int position)
	{
		Map<String, Object> map;
		if(!sortByName) map=fileList.get(position);
		else map=dirList.get(position);
		return map.get("name")==null?"":(String)map.get("name");
	}
	/**
	 * Returns whether edit mode was on; if it was, it hides the bottom bar, resets the row flags
	 * and closes BatchToolBar.
	 */
	private boolean exitEditMode()
	{
		boolean changed=editMode;
		if(editMode)
		{
			bottomBar.setVisibility(View.GONE);
			toggleEditMode(true);
			BatchToolBar.dismissIfShowing();
		}
		return changed;
	}
	
	@Override
	public void onSelectionChanged(int visibilityFirst, int distanceFirst)
	{
		switch (visibilityFirst) 
		{
		case Integer.MIN_VALUE://全不选
			toggleAllSelection(-2);
			break;
		case -1://放弃
			exitEditMode();
			break;
		case 0://删除
			// Delete asks for confirmation only when something is selected; otherwise a toast asks
			// the user to select files first.
			if(BatchToolBar.getSelectedCount()>0)
			{
				DialogBuilder.create(this, true)
				.setTitle("确定删除所标记的全部文件？")
				.setButtons("删除", null,new String[0])
				.setButtonColors(0xFFFFFFFF,0xFFDCDCDC)
				.setClickListener(new DialogBuilder.DialogClickListener()
				{
					@Override
					public void onClick(int which)
					{
						controller.deleteSelected();
					}
				});
				break;
			}
			Toast.makeText(this, "请先选择要删除的文件", Toast.LENGTH_SHORT).show();
			break;
		case 1://导入
			// Import likewise needs at least one selected book before the import dialog is
			// offered.
			if(BatchToolBar.getSelectedCount()>0)
			{
				showBatchImportDialog();
				break;
			}
			Toast.makeText(this, "请先选择书籍", Toast.LENGTH_SHORT).show();
			break;
		case 2://分享
			controller.shareSelected();
			break;
		case Integer.MAX_VALUE://全选
			toggleAllSelection(-1);
			break;
		default:
			break;
		}
	}
}
