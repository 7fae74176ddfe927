/*
 * Runs a keyword search over the user's cloud book folder and lets the user act on each hit: add
 * it to the shelf, download a font, preview a text file or delete it remotely. A keyword comes
 * from the intent, the search box or voice input, and `searchKeyword` sends it to the
 * `FileSynHelper` singleton. Results come back asynchronously through the `FileSynDelegate`
 * callbacks. The activity registers itself as a delegate in `onResume` and removes itself when
 * finishing or destroyed. `onSearchFilesFinish` fills the list through a `SearchResultAdapter`,
 * whose per-row holders handle the tool buttons, and `onDeleteFinish` prunes rows that were
 * removed remotely.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.FileSynHelper.BookSynTask;
import com.fenneLin.baidupcs.FileSynHelper.FileSynDelegate;
import com.fenneLin.baidupcs.PCSFile;
import com.fenneLin.bookshare.BookShareMeta.MBookBarPublishArgs;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogBuilder.DialogClickListener;
import com.fenneLin.effects.DownloadManager;
import com.fenneLin.effects.DownloadManager.DownloadRequest;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.voice.VoiceInput;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullExpandListView;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

import common.base.util.strings.StringUtils;

public class Activity_BaiduYunSearch extends BaseActivity implements OnClickListener,FileSynDelegate
{
	protected ImageView leftButton;
	protected ImageView rightButton;
	private PullExpandListView listView;
	private NetRequestEmptyView emptyView;
	private EditText searchEdit;
	private RoundRectLayout searchPanel;
	private AutoNightImageView searchIcon;
	private AutoNightImageView clearButton;
	/**
	 * Int extra read from the launching intent, `Integer.MAX_VALUE` when absent, and passed
	 * unchanged to `DownloadManager.startDownload` for previews.
	 */
	private int defaultValue;
	
	/**
	 * Serves two roles: the instance built in `showSearchResults` owns the list data, while each
	 * instance made by `createHolder` holds one row's views and listens for clicks on that row's
	 * buttons.
	 */
	class SearchResultAdapter extends BaseItemAdapter implements OnClickListener
	{
		private ImageView icon;
		private AutoNightTextView nameText;
		private AutoNightTextView infoText;
		private AutoNightTextView extraInfoText;
		private AutoNightTextView pathLabel;
		private AutoNightTextView pathValue;
		private LinearLayout toolLayout;
		private TextView downButton;
		private TextView deleteButton;
		private TextView previewButton;
		private TextView shareButton;
		private View reviewLine;
		private View shareLine;
		private View upPathLayout;
		private View headView;
		
		/**
		 * Task last bound to this row; `onClick` reads it, so a button always acts on whatever
		 * task the recycled row currently shows.
		 */
		private BookSynTask currentTask;
		/**
		 * Context-less constructor used only by `createHolder` for view holders, which never touch
		 * the data list.
		 */
		public SearchResultAdapter()
		{
			super(null, null);
		}
		
		public SearchResultAdapter(Context context, List<?> data)
		{
			super(context, data);
		}
		
		/**
		 * Case-insensitive suffix test, so "Book.TXT" passes; a null or empty name returns false.
		 */
		private boolean isTxtFile(String filename)
		{
			if(StringUtils.isNotEmpty(filename))
			{
				if(filename.toLowerCase().endsWith(".txt"))
					return true;
			}
			return false;
		}
		
		@Override
		public BaseItemAdapter createHolder(View view, int position)
		{
			// The new holder registers itself as the click listener for all four buttons, tying
			// each button to this row's `currentTask`.
			SearchResultAdapter saveHolder = new SearchResultAdapter();
			saveHolder.icon = (ImageView) view.findViewById(R.id.element_icon);
			saveHolder.nameText = (AutoNightTextView) view.findViewById(R.id.element_name);
			saveHolder.nameText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			saveHolder.infoText = (AutoNightTextView) view.findViewById(R.id.element_info);
			saveHolder.infoText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			saveHolder.extraInfoText = (AutoNightTextView) view.findViewById(R.id.element_extrainfo);
			saveHolder.extraInfoText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			saveHolder.pathLabel = (AutoNightTextView) view.findViewById(R.id.element_path_name);
			saveHolder.pathLabel.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			saveHolder.pathValue = (AutoNightTextView) view.findViewById(R.id.element_path_value);
			saveHolder.pathValue.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			((View)saveHolder.pathValue.getParent()).setVisibility(View.VISIBLE);
			saveHolder.toolLayout = (LinearLayout) view.findViewById(R.id.list_item_tool);
			saveHolder.downButton = (TextView) view.findViewById(R.id.down_tv);
			saveHolder.downButton.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			saveHolder.downButton.setOnClickListener(saveHolder);
			saveHolder.deleteButton = (TextView) view.findViewById(R.id.delete_tv);
			saveHolder.deleteButton.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			saveHolder.deleteButton.setOnClickListener(saveHolder);
			saveHolder.previewButton= (TextView) view.findViewById(R.id.preview_tv);
			saveHolder.previewButton.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			saveHolder.previewButton.setOnClickListener(saveHolder);
			saveHolder.shareButton = (TextView) view.findViewById(R.id.share_tv);
			saveHolder.shareButton.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			saveHolder.shareButton.setOnClickListener(saveHolder);
			saveHolder.reviewLine = view.findViewById(R.id.review_line);
			saveHolder.shareLine = view.findViewById(R.id.share_line);
			saveHolder.upPathLayout = view.findViewById(R.id.up_path_ll);
			saveHolder.headView = view.findViewById(R.id.headview);
			return saveHolder;
		}

		@Override
		public void bindData(int position, Object element)
		{
			BookSynTask task = (BookSynTask) element;
			currentTask = task;
			// Rows reuse a shared layout, so the path header and head view are hidden every time a
			// row is bound.
			upPathLayout.setVisibility(View.GONE);
			headView.setVisibility(View.GONE);
			// Folders get a fixed icon and no size or date lines; files get a type-specific icon
			// offset from the txt drawable by `FileUtils.getTypeIndex`, plus size and remote
			// update time.
			if(task.book.isDir())
			{
				nameText.setTag(task);
				nameText.setText(task.book.getName());
				icon.setImageResource(R.drawable.folder);
				infoText.setVisibility(View.GONE);
				extraInfoText.setVisibility(View.GONE);
			}
			else
			{
				// Info lines are made visible again here because a recycled row may last have
				// shown a folder, which hid them.
				infoText.setVisibility(View.VISIBLE);
				extraInfoText.setVisibility(View.VISIBLE);
				icon.setTag(task);
				nameText.setText(task.book.getName());
				icon.setImageDrawable(ThemeManager.getDrawable(R.drawable.fileextention_txt+FileUtils.getTypeIndex(task.book.getFullName()), new int[0]));
				String info = FileUtils.formatSize(task.book.getFilesize());
				infoText.setText(info);
				extraInfoText.setText(task.book.getRemoteUpdateTime());
			}
			pathLabel.setText("路径："); 
			// Cutting at the prefix length minus one keeps the slash before the relative path:
			// "/apps/ibook/books/novels/a.txt" becomes "/novels/a.txt", and the next line keeps up
			// to the last slash, giving "/novels/".
			String filePath = task.book.getRemoteFullPath().substring("/apps/ibook/books/".length()-1);
			filePath = filePath.substring(0,filePath.lastIndexOf('/')+1);
			pathValue.setText(filePath);
			// Preview is offered only for .txt files; the divider line next to it is toggled with
			// it.
			if(isTxtFile(task.book.getFullName()))
			{
				previewButton.setVisibility(View.VISIBLE);
				reviewLine.setVisibility(View.VISIBLE);
			}
			else
			{
				previewButton.setVisibility(View.GONE);
				reviewLine.setVisibility(View.GONE);
			}
			if(FileUtils.isShareSupported(task.book.getFullName()))
			{
				shareButton.setVisibility(View.GONE);
				shareLine.setVisibility(View.GONE);
			}
			else
			{
				shareButton.setVisibility(View.GONE);
				shareLine.setVisibility(View.GONE);
			}
			// Expansion state lives in the list view, so the tool bar is re-derived on every bind,
			// and recycled rows never keep another row's expanded state.
			if(listView.isExpanded(position))
			{
				toolLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				toolLayout.setVisibility(View.GONE);
			}
		}
		

		@Override
		public void onClick(View v)
		{
			if(v.getId()== R.id.down_tv)
			{
				// Font files (.ttf) skip the bookshelf and go straight to the download queue;
				// other files are first recorded as a read record.
				if(currentTask.book.getFullName().toLowerCase().endsWith(".ttf"))
				{
					// The type is set before the queue check, so the lookup and any later download
					// see the same task state.
					currentTask.type = -9;
					if(FileSynHelper.getInstance().isContainTast(currentTask))
					{
						Toast.makeText(MyApplication.getInstance(), "此任务已在下载队列中", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// An existing local copy routes through the overwrite confirmation instead
						// of downloading at once.
						if(FileUtils.fileExists(currentTask.book.getLocalFullPath()))
						{
							confirmOverwriteDownload("本地已有相同文件，是否覆盖？", "下载文件", currentTask, icon);
						}
						else
						{
							if(FileSynHelper.getInstance().download(currentTask))
							{
								Toast.makeText(MyApplication.getInstance(), "开始下载字体", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				else
				{
					// The returned array drives the outcome: when element 0 is -10, element 2
					// becomes the task's unique id and a download is queued; any other value
					// except -1 gets the "already on shelf" toast, and -1 shows nothing.
					long result[] = Config.AddReadRecord(-1, currentTask.book.getLocalFullPath(), currentTask.book.getName(), FileUtils.getFileType(currentTask.book.getLocalFullPath()),0,FileUtils.formatSize(currentTask.totalFileSize),null,false,false,1,2,Integer.MAX_VALUE);
					if(result[0] == -10)
					{
						// The foreground activity is refreshed before the download is queued, so
						// the new record shows up there.
						MyApplication.getInstance().refreshForegroundActivity();
						currentTask.uniqueId = result[2];
						currentTask.type = -9;
						// The shelf toast is shown whenever the task was not already queued,
						// whatever `download` returns.
						if(!FileSynHelper.getInstance().isContainTast(currentTask))
						{
							if(FileSynHelper.getInstance().download(currentTask))
							{}	
							Toast.makeText(MyApplication.getInstance(), "书籍成功加入书架", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						if(result[0] != -1)
						{
							Toast.makeText(MyApplication.getInstance(), "此书已经在书架上", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			else if(v.getId() == R.id.delete_tv)
			{
				confirmDeleteYunBook("是否将文件在云端删除？", "删除文件", currentTask);
			}
			else if(v.getId() == R.id.preview_tv)
				downloadBook(currentTask);
			else if(v.getId() == R.id.share_tv)
				shareBook(currentTask);
		}
	}
	
	/**
	 * Builds a preview download: the file is saved under the download dir with its full name,
	 * fetched from the cloud link for its remote path, and tagged with a preview path under
	 * `BAIDU_PREVIEW_DIR` that is prepared before the request starts.
	 */
	private void downloadBook(BookSynTask task)
	{
		DownloadRequest req = new DownloadRequest();
		req.savePath = FileUtils.getDownloadDir()+task.book.getFullName();
		String url = FileSynHelper.getInstance().getCloudLink(task.book.getRemoteFullPath());
		req.url = url;
		req.fileSize = task.totalFileSize;
		req.title = task.book.getName();
		req.source = "百度云";
		req.type = 1;
		String path = FileSynHelper.BAIDU_PREVIEW_DIR + task.book.getFullName();
		FileUtils.prepareFile(path);
		req.previewPath = path;
		DownloadManager.getInstance().startDownload(this, req, defaultValue,true);
	}
	
	/**
	 * Setting the text also fires the text watcher, so the clear button appears; old results are
	 * cleared and the empty view is switched to loading before the search request goes out.
	 */
	private void searchKeyword(String keyword)
	{
		if(StringUtils.isNotEmpty(keyword))
		{
			searchEdit.setText(keyword);
			searchEdit.setSelection(searchEdit.length());
			AdapterWrapper listAdapter = (AdapterWrapper)listView.getInnerAdapter();
			if(listAdapter != null)
			{
				listAdapter.itemAdapter.data.clear();
				listAdapter.notifyDataSetChanged();
			}
			emptyView.setLoadingState(1);
			// The search runs asynchronously and ends in `onSearchFilesFinish`; this method does
			// not wait for it.
			FileSynHelper.getInstance().searchFile("/apps/ibook/books/",keyword,true);
			// The keyboard is hidden after the request so the results area is not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		else
		{
			Toast.makeText(this,"请输入搜索关键词",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Button index 0 is "delete"; any other index closes the dialog with no action. The dialog
	 * uses fixed text, not the content and title arguments.
	 */
	private void confirmDeleteYunBook(String content,String tileString,final BookSynTask ckTask)
	{
		DialogBuilder.create(this, true).setMessage("是否将文件在云端删除?").setButtons("删除", "取消").setButtonColors(-1, -2302756).setDimColor(0x66000000).setClickListener(new DialogClickListener()
		{
			@Override
			public void onClick(int which)
			{
				if(which == 0)
				{
					// Deletion is asynchronous; the rows go away in `onDeleteFinish` only if the
					// delete succeeds.
					FileSynHelper.getInstance().deleteYunBook(Activity_BaiduYunSearch.this, ckTask);
				}
			}
		});
	}
	/**
	 * Index 0 confirms the overwrite and queues the already prepared task; cancelling leaves the
	 * existing local file untouched.
	 */
	private void confirmOverwriteDownload(String content,String tileString,final BookSynTask ckTask,final Object... objs)
	{
		DialogBuilder.create(this, true).setMessage("本地已有相同文件,是否覆盖?").setButtons("覆盖", "取消").setButtonColors(-1, -2302756).setDimColor(0x66000000).setClickListener(new DialogClickListener()
		{
			@Override
			public void onClick(int which)
			{
				if(which == 0)
				{
					if(FileSynHelper.getInstance().download(ckTask))
					{
						Toast.makeText(MyApplication.getInstance(), "开始下载字体", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * The adapter is created on the first non-empty result set; later searches reuse it and
	 * replace its data in place.
	 */
	private void showSearchResults(List<BookSynTask> taskList)
	{
		AdapterWrapper resultAdapter = (AdapterWrapper)listView.getInnerAdapter();
		if(resultAdapter != null)
		{
			resultAdapter.itemAdapter.data.clear();
			resultAdapter.itemAdapter.data.addAll(taskList);
			resultAdapter.notifyDataSetChanged();
		}
		else
		{
			SearchResultAdapter itemAdapter = new SearchResultAdapter(this,taskList);
			AdapterWrapper wrapAdapter = new AdapterWrapper(itemAdapter,R.layout.yun_book_list_layout_v2);
			listView.setAdapter(wrapAdapter);
		}
	}
	// 分享本书到书吧
	private void shareBook(BookSynTask task)
	{
		// Fills the publish arguments from the cloud file; the default content is the formatted
		// size, or a fixed "unknown" text when the total size is not above zero.
		MBookBarPublishArgs args = new MBookBarPublishArgs();
		args.iBookName = task.book.getName();
		args.iBookStore = 0;
		args.iCloudPath = task.book.getRemoteFullPath();
		args.iFileSize = task.book.getFilesize();
		args.iAttachmentChanged = false;
		args.iTypeStr = "分享";
		args.iStrColor = ThemeManager.getInstance().ThemeColor[20].iValue;
		args.iType = 2;
		args.iDefaultContent = task.totalFileSize > 0 ? FileUtils.formatSize(task.totalFileSize) : "未知";
		Intent intent = new Intent(this,Activity_StarShare_SelectBar.class);
		intent.putExtra("default_intent_key", args);
		startActivity(intent);
	}
	/**
	 * Must run after the views it themes are looked up, which is why `onCreate` calls it only
	 * after every field it uses is assigned.
	 */
	@Override
	public void applyTheme()
	{
		View container = findViewById(R.id.title_text_container);
		container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0})); 
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg,new int[0]));
		searchPanel.setColors(0x08000000, 0x80333333);
		searchEdit.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		searchEdit.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 0x50));
		searchIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new int[0]));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice, new int[0]));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int[]{0}));
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,new int[]{0}));
		listView.setDivider(ThemeManager.getDrawable(R.drawable.divider,new int[]{0}));
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 matches the one passed to VoiceInput.startRecognition. Only the first,
        // highest-ranked candidate is searched, and an empty string is ignored.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            ArrayList<String> recog = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (recog != null && recog.size() > 0)
            {
                String res = recog.get(0);
                if(res.length() > 0)
                	searchKeyword(res);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Sync cancel needs no handling on this screen.
	 */
	@Override
	public void onCancel()
	{}
	

	/**
	 * The voice button is made invisible in `onCreate`, so only the back button is reachable in
	 * practice; voice results arrive in `onActivityResult` under request code 1.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == leftButton)
			finish();
		else if(v == rightButton)
		{
			VoiceInput.startRecognition(this, 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baiduyunsearch);
		// Keeps the keyboard hidden on entry and pans instead of resizing when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		defaultValue = getIntent().getIntExtra("default_intent_key", Integer.MAX_VALUE);
		String keyword = getIntent().getStringExtra("keyword");
		// Two keyword extras are handled differently: "transfersearchkey" is searched after a 200
		// ms post, and "keyword" is searched at the end of `onCreate` once all listeners are
		// installed.
		final String transferKeyword = getIntent().getStringExtra("transfersearchkey");
		searchPanel = (RoundRectLayout) findViewById(R.id.cutomer_search_panel);
		searchEdit = (EditText) findViewById(R.id.cutomer_go_search_et);
		searchEdit.setSelectAllOnFocus(true);
		searchIcon = (AutoNightImageView) findViewById(R.id.cutomer_search_iv);
		leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		listView = (PullExpandListView) findViewById(R.id.listview);
		listView.setDivider(null);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		// State 0 with a prompt message is the idle empty view; `searchKeyword` switches it to
		// state 1 while loading.
		emptyView.setLoadingState(0, "搜搜看，有啥好书");
		listView.setEmptyView(emptyView);
		applyTheme();
		if(StringUtils.isNotEmpty(transferKeyword))
		{
			// The posted runnable runs on the UI thread after `onCreate` has finished, so the
			// editor and text listeners below are installed by then.
			searchEdit.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					searchKeyword(transferKeyword);
				}
			}, 200);
			
		}
		searchEdit.setOnEditorActionListener(new OnEditorActionListener()
        {
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
           {
               boolean flag = false;
               // The IME search action fires at once; a hardware Enter fires only on key-up, so a
               // single press searches once. The event is non-null in the Enter branch because the
               // condition checks it.
               if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
               {
                   if(actionId != EditorInfo.IME_ACTION_SEARCH) {
                       if (event.getAction() == KeyEvent.ACTION_UP) {
                           String editString = searchEdit.getText().toString();
                           if(StringUtils.isNotEmpty(editString))
                           {
                               searchKeyword(editString);
                           }
                           else
                           {
                               Toast.makeText(Activity_BaiduYunSearch.this,"请输入搜索关键词",Toast.LENGTH_SHORT).show();
                           }
                       }
                   } else {
                       String editString = searchEdit.getText().toString();
                       if(StringUtils.isNotEmpty(editString))
                       {
                           searchKeyword(editString);
                       }
                       else
                       {
                           Toast.makeText(Activity_BaiduYunSearch.this,"请输入搜索关键词",Toast.LENGTH_SHORT).show();
                       }
                   }
                   // Returning true consumes both the search action and both Enter key events.
                   flag = true;
               }
               return flag;
           }
        });
		clearButton = (AutoNightImageView) findViewById(R.id.search_clear_iv);
		clearButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(searchEdit != null)
				{
					searchEdit.setText("");
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		// The clear button tracks whether the box is empty; this also covers text set by code,
		// such as in `searchKeyword`.
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				try
				{
					if (clearButton != null && searchEdit != null)
                    {
                        if (TextUtils.isEmpty(searchEdit.getText().toString()))
                        {
                            clearButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
				}
                catch (Exception e)
                {}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		DisplayUtils.fitStatusBar(findViewById(R.id.title_text_container));
		if(StringUtils.isNotEmpty(keyword))
		{
			searchKeyword(keyword);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The delegate is removed early only when the activity is finishing, so a paused but
		// living screen still gets search results; `onDestroy` removes it again in every case.
		if(isFinishing())
			FileSynHelper.getInstance().removeDelegate(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registration happens on each resume, so results arriving while the screen is visible
		// reach `onSearchFilesFinish`.
		FileSynHelper.getInstance().addDelegate(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		FileSynHelper.getInstance().removeDelegate(this);
	}

	/**
	 * This screen acts only on search and delete results; the sync, listing, file-info, storage
	 * and mkdir callbacks are left empty.
	 */
	@Override
	public void onSynFilish(BookSynTask task)
	{
		
	}

	@Override
	public void onSynFail(BookSynTask task)
	{
		
	}

	@Override
	public void onUpdateProgress(BookSynTask task)
	{
		
	}

	@Override
	public void onGetYunBooksFinish(boolean ok, List<BookSynTask> tasks)
	{
		
	}

	@Override
	public void onGetFileInfoFinish(String filename,List<PCSFile> filesList)
	{
		
	}
	@Override
	public void onSearchFilesFinish(boolean ok, List<BookSynTask> tasks)
	{
		// `tasks` is read only when `ok` is true. A failed or empty search leaves the list already
		// cleared by `searchKeyword` and sets a "not found" message on the empty view.
		if(ok && tasks.size() > 0)
		{
			showSearchResults(tasks);
		}
		else
		{
			emptyView.setLoadingState(0, "没有找到你要的书~~");
		}
	}

	@Override
	public void onDeleteFinish(boolean ok, List<BookSynTask> tasks)
	{
		if(ok)
		{
			AdapterWrapper resultAdapter = (AdapterWrapper)listView.getInnerAdapter();
			if(resultAdapter != null)
			{
				// Deleted tasks are removed by equality from the shown list, and `RESULT_OK` tells
				// the launching activity that cloud contents changed.
				resultAdapter.itemAdapter.data.removeAll(tasks);
				resultAdapter.notifyDataSetChanged();
			}
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onGetUserStorageInfo(long totalStorage, long useStorage)
	{
		
	}

	@Override
	public void onMakeDirFinish(boolean ok, Object extra)
	{
		
	}
}
