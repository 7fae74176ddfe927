/*
 * Browses a cloud storage folder tree rooted at a fixed path and lists its entries through
 * asynchronous FileSynHelper callbacks. Login is checked first, and only after it succeeds are
 * storage info and the root listing requested. Every listing result rebuilds the shared bookTasks
 * list with two leading rows from createPlaceholderTask followed by the fetched entries, and
 * FileItemAdapter renders them. Tapping a folder or going up changes currentPath and starts a new
 * fetch. A long press switches into selection mode with a batch toolbar for bulk download and
 * delete, while each file row also has its own download, delete and preview buttons.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.baidupcs.BaiduPCSError;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.FileSynHelper.BookSynTask;
import com.fenneLin.baidupcs.FileSynHelper.FileSynDelegate;
import com.fenneLin.baidupcs.PCSFile;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogBuilder.DialogClickListener;
import com.fenneLin.entity.Book;
import com.fenneLin.effects.DownloadManager;
import com.fenneLin.effects.VipManager;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullExpandListView;
import com.fenneLin.views.PullToRefreshListView.OnRefreshListener;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object fills every listener role here: list clicks, batch toolbar callbacks, FileSynHelper
 * result delegate, login observer and pull refresh. All of these callbacks read or change the same
 * currentPath, bookTasks and selectionMode fields.
 */
public class BaiduPCSFileManager_v2 extends BaseActivity implements
		OnClickListener, Animation.AnimationListener,
		OnItemClickListener, OnItemLongClickListener,
		BatchToolBar.BatchToolListener, FileSynDelegate, FileSynHelper.MLoginObserver,
		OnRefreshListener {
	/**
	 * The browsing root. navigateUp stops here, onKeyDown consumes Back only away from it, and
	 * getDisplayPath strips it. It ends with "/", like every value currentPath takes, because
	 * folder paths get "/" appended.
	 */
	private static final String BAIDUCLOUD_DEFAULT_PATH = "/apps/ibook/books/";
	private ImageView leftButton;
	private ImageView rightButton;

	private RoundRectLayout searchPanel;
	private EditText searchEditText;
	private TextView searchButton;
	private AutoNightImageView searchIcon, searchClearIcon;

	private TextView pathOutView;
	private TextView upOutView;

	private PullExpandListView listView;
	/**
	 * Handed to FileItemAdapter once in refreshListView. After that it is cleared and refilled in
	 * place so the adapter keeps the same list. Every refill in this class begins with two rows
	 * from createPlaceholderTask.
	 */
	private List<BookSynTask> bookTasks = new ArrayList<BookSynTask>();

	private View listBackground;
	private ViewGroup titleContainer;
	private ImageView maskView;
	private NetRequestEmptyView emptyView;

	/**
	 * While true, item taps toggle check marks instead of opening folders. navigateUp and the
	 * upload and new-folder links in the rows also do nothing.
	 */
	private boolean selectionMode;

	private View headerView;

	/**
	 * The remote folder being listed, always ending in "/". It changes only when onItemClick opens
	 * a folder or navigateUp moves to the parent.
	 */
	private String currentPath;

	/**
	 * Set when refreshListView asks for the root folder to be created. The next onMakeDirFinish
	 * callback is then swallowed without a toast or reload, and the flag is reset.
	 */
	private boolean ignoreMakeDirResult = false;
	/**
	 * Taken from the "default_intent_key" extra of the launching intent, or Integer.MAX_VALUE when
	 * absent. It is forwarded to the search screen, Config.AddReadRecord and DownloadManager.
	 */
	private int sourceId = Integer.MAX_VALUE;

	private View backViewLayout;

	/**
	 * The Y of the first list child, saved while position 0 is the first visible item. At position
	 * 1 it is added to the current child's Y so backViewLayout keeps following the content.
	 */
	private float scrollOffset = 0;

	/**
	 * The top offset for the create-folder dialog. It starts from a dimension resource and on
	 * tablets is replaced by the measured title height plus 20dp.
	 */
	private int titleHeight;
	private View upPathOutLayout;
	/**
	 * Shown in each row's quota view. It stays empty until onGetUserStorageInfo receives valid
	 * numbers.
	 */
	private String storageInfo = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidupcsfilemanager_layout_v2);
		pathOutView = (TextView) findViewById(R.id.pathout_tv);
		// The outer "up" link shown over the list once it scrolls down (see onScroll). It does the
		// same thing as the up link inside the row.
		upOutView = (TextView) findViewById(R.id.yun_up_out_ll);
		upOutView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateUp();
			}
		});
		upPathOutLayout = findViewById(R.id.up_path_out_ll);
		listBackground = findViewById(R.id.listviewbg);
		titleContainer = (ViewGroup) findViewById(R.id.title_text_container);
		titleHeight = getResources().getDimensionPixelSize(R.dimen.progress_indicator);
		if (DisplayUtils.isTablet) {
			// Posted so the height is read after layout, because getHeight returns 0 before the
			// first layout pass. Example: a measured 120 px height, with 20dp equal to 40 px,
			// makes the container and titleHeight 160 px. If the height is still 0, titleHeight
			// becomes 0.
			titleContainer.post(new Runnable() {
				@Override
				public void run() {
					try {
						int height = titleContainer.getHeight();
						titleHeight = height;
						if (height > 0) {
							 android.view.ViewGroup.LayoutParams lp = titleContainer.getLayoutParams();
							 lp.height = height + DisplayUtils.dip2px(20.0F);
							 titleContainer.setLayoutParams(lp);
							 titleHeight = height + DisplayUtils.dip2px(20.0F);
						}
					} catch (Exception e) {
					}
				}
			});
		}
		leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);

		searchPanel = (RoundRectLayout) findViewById(R.id.cutomer_search_panel);
		searchEditText = (EditText) findViewById(R.id.cutomer_go_search_et);
		searchEditText.setHint("");
		searchEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field becomes focusable only once tapped, so the keyboard appears on that
				// tap.
				searchEditText.setFocusable(true);
				searchEditText.setFocusableInTouchMode(true);
			}
		});
		searchEditText.setSelectAllOnFocus(true);
		searchButton = (TextView) findViewById(R.id.cutomer_go_search_tv);
		searchButton.setTextColor(DisplayUtils.withAlpha(
				ThemeManager.getInstance().ThemeColor[0].iValue,
				80));
		// Opens search with no keyword. Request code 101 makes onActivityResult reload the current
		// folder when the result is RESULT_OK.
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaiduPCSFileManager_v2.this, Activity_BaiduYunSearch.class);
				intent.putExtra("default_intent_key", sourceId);
				startActivityForResult(intent, 101);
			}
		});
		searchIcon = (AutoNightImageView) findViewById(R.id.cutomer_search_iv);
		searchClearIcon = (AutoNightImageView) findViewById(R.id.search_clear_iv);
		searchClearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchEditText != null) {
					searchEditText.setText("");
					searchClearIcon.setVisibility(View.GONE);
				}
			}
		});
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Accepts the IME search action or the Enter key. For Enter, only
						// ACTION_UP starts the search, but the key-down event also returns true,
						// so Enter is consumed both times. If the keyword is empty, only an empty
						// toast appears.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							if (actionId == EditorInfo.IME_ACTION_SEARCH
									|| event.getAction() == KeyEvent.ACTION_UP) {
								String keyword = searchEditText.getText()
										.toString();
								if (StringUtils.isNotEmpty(keyword)) {
									InputMethodManager immManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									if (immManager != null)
										immManager
												.hideSoftInputFromWindow(
														searchEditText
																.getWindowToken(),
														0); // 强制隐藏键盘
									Intent intent = new Intent(BaiduPCSFileManager_v2.this, Activity_BaiduYunSearch.class);
									intent.putExtra("default_intent_key", sourceId);	
									intent.putExtra("keyword", keyword);
									startActivityForResult(intent, 101);
									// The field is cleared one second after the search screen is
									// started, not right away.
									searchEditText.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											searchEditText.setText("");
										}
									}, 1000);
								} else {
									Toast.makeText(BaiduPCSFileManager_v2.this,
											"",
											Toast.LENGTH_SHORT).show();
								}
							}
							return true;
						}
						return false;
					}
				});	
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (searchClearIcon != null && searchEditText!= null) {
						// The clear icon is shown only while the field holds text.
						if (TextUtils.isEmpty(searchEditText.getText().toString()))
							searchClearIcon.setVisibility(View.GONE);
						else
							searchClearIcon.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Read here, after the listeners above are set. Those listeners only read sourceId when
		// clicked, so they see this value.
		sourceId = getIntent().getIntExtra("default_intent_key", Integer.MAX_VALUE);
		maskView = (ImageView) findViewById(R.id.maskview);

		emptyView = (NetRequestEmptyView) findViewById(R.id.emptyview);
		emptyView.setOnClickListener(this);

		listView = (PullExpandListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setDivider(null);
		listView.setEmptyView(emptyView);
		listView.setonRefreshListener(this);
		listView.setPullUpEnable(false);
		listView.setPullDownEnable(false);
		// While position 0 is first visible, the back view follows the first child's top and that
		// offset is saved. At position 1 it sits at the saved offset plus the child's top, and
		// further down it keeps its last position. The outer up/path bar appears once the first
		// visible position is 2 or more. Exceptions are swallowed, including a missing child or a
		// call before backViewLayout is assigned below.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					if (firstVisibleItem == 0) {
						backViewLayout.setY(view.getChildAt(0).getY());
						scrollOffset = view.getChildAt(0).getY();
					} else if (firstVisibleItem == 1) {
						backViewLayout.setY(scrollOffset
								+ view.getChildAt(0).getY());
					}
					if (firstVisibleItem > 1)
						upPathOutLayout.setVisibility(View.VISIBLE);
					else
						upPathOutLayout.setVisibility(View.GONE);

				} catch (Exception e) {
				}
			}
		});
		backViewLayout = findViewById(R.id.backview_ll);
		ImageView backImage = (ImageView) findViewById(R.id.backview_iv);
		// The back view and its image are handed to the list so it can move them as it scrolls or
		// expands.
		listView.setBackView(backViewLayout, backImage);
        
		headerView = LayoutInflater.from(this).inflate(
				R.layout.top_special_headerview, null);
		listView.setHeaderView(headerView);
		// Runs after headerView is set, so the header check in applyTheme passes.
		applyTheme();
		
		// Three cases. Without the app login, FileSynHelper.login is called with request code 100,
		// and its result comes to onActivityResult. With the app login but no cloud session, this
		// activity registers as login observer and OnLogin continues. With both, storage info and
		// the root listing are requested at once.
		currentPath = BAIDUCLOUD_DEFAULT_PATH;
		if (!InforSyn.getInstance().isLogin(this)) {
			FileSynHelper.getInstance().login(this, "all",
					100);
		} else {
			if (!FileSynHelper.getInstance().isLogin(this)) {
				FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
				FileSynHelper.getInstance().loginBaiduYun(this, false);
			} else {
				FileSynHelper.getInstance().getUserStorageInfo();
				FileSynHelper.getInstance().getYunBooks(currentPath);
				// The preview download folder is emptied on every successful login path, so
				// previews from earlier sessions are discarded.
				FileUtils.clearDir(FileSynHelper.BAIDU_PREVIEW_DIR);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegate may already be gone if onPause removed it while finishing.
		FileSynHelper.getInstance().removeDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added on every resume. It stays registered through an ordinary pause and is removed only
		// when finishing (onPause) or in onDestroy, so callbacks can still change the list while
		// the screen is paused.
		FileSynHelper.getInstance().addDelegate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			FileSynHelper.getInstance().removeDelegate(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the app login. On OK, the cloud login starts if that session is missing,
		// otherwise OnLogin(true) runs. Any other result goes to OnLogin(false), which closes the
		// screen.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				if (!FileSynHelper.getInstance().isLogin(
						BaiduPCSFileManager_v2.this)) {
					FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
					FileSynHelper.getInstance().loginBaiduYun(this, false);
				} else {
					OnLogin(true);
				}
			} else {
				OnLogin(false);
			}
		} else if (requestCode == 101) {
			// Code 101 is the search screen. The folder is reloaded only when search returned
			// RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				FileSynHelper.getInstance().getYunBooks(currentPath);
				listView.finishRefresh();
			}
		} else if (requestCode == 102) {
			// Code 102 comes from the empty view's subject screen. The folder is reloaded whatever
			// the result code.
			FileSynHelper.getInstance().getYunBooks(currentPath);
			emptyView.setLoadingState(1);
		}
	}

	@Override
	public void OnLogin(boolean loginSuccess) {
		// The success branch requests the same things as the logged-in branch of onCreate, then
		// redraws the rows and shows the loading state. A failed or declined login finishes the
		// activity.
		if (loginSuccess == true) {
			// login succeed, get the user information
			FileSynHelper.getInstance().getUserStorageInfo();
			// get the remote books
			FileSynHelper.getInstance().getYunBooks(currentPath);
			AdapterWrapper awapper = (AdapterWrapper) listView
					.getInnerAdapter();
			if (awapper != null)
				awapper.notifyDataSetChanged();
			emptyView.setLoadingState(1);
			FileUtils.clearDir(FileSynHelper.BAIDU_PREVIEW_DIR);
		} else {
			finish();
		}
	}

	@Override
	public void OnLogout() {

	}

	@Override
	public void onRefresh(int direction) {
		FileSynHelper.getInstance().getYunBooks(currentPath);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int index,
			long data) {
		// In selection mode the tapped position is toggled. Otherwise only folder rows react here;
		// files are handled by the row tool buttons in FileItemAdapter.
		if (selectionMode) {
			toggleItemSelection(index);
		} else {
			BookSynTask task = bookTasks.get(index);
			if (task.book.isDir()) {
				if (StringUtils.isNotEmpty(task.book.getAuthor())
						&& task.book.getAuthor().equalsIgnoreCase("")) {
					ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Share.class);
				} else {
					// Appending "/" keeps the trailing-slash rule that navigateUp, makeDir and
					// getDisplayPath rely on. Example: a remote path "/apps/ibook/books/a" becomes
					// "/apps/ibook/books/a/".
					currentPath = task.book.getRemoteFullPath() + "/";
					FileSynHelper.getInstance().getYunBooks(currentPath);
					// Old rows are dropped at once, so only the two leading rows and the loading
					// state show until onGetYunBooksFinish refills the list.
					bookTasks.clear();
					bookTasks.add(createPlaceholderTask(""));
					bookTasks.add(createPlaceholderTask(""));
					refreshListView();
					emptyView.setLoadingState(1);
				}
			}
		}
	}

	
	/**
	 * Builds a folder-flagged Book with empty names, remote path "temp", author set to key, and
	 * task id -11. bindData picks a row's layout from the author of folder rows. refreshListView
	 * and refreshListAfterDelete treat an adapter count of 2 as holding only these rows.
	 */
	private BookSynTask createPlaceholderTask(String key) {
		Book b = new Book();
		b.setName("");
		b.setFullName("");
		b.setRemoteFullPath("temp", false);
		b.setAuthor(key);
		b.setDir(true);
		BookSynTask task = new BookSynTask(-11, b);
		return task;
	}
	
	
	/**
	 * Index -1 checks every row and reports the full count. Index -2 clears every row and reports
	 * 0. Any other index flips that one row and reports Integer.MIN_VALUE when unchecking or
	 * Integer.MAX_VALUE when checking, instead of a count. Rows are read through the adapter's
	 * itemAdapter.data, so an adapter must exist. The full count includes the two leading rows.
	 */
	private void toggleItemSelection(int index) {
		List<?> books = ((AdapterWrapper) listView.getInnerAdapter()).itemAdapter.data;
		if (index == -1) {
			// full selection
			int count = books.size();
			for (int i = 0; i < count; i++) {
				((BookSynTask) books.get(i)).iChoiceMode = true;
			}
			BatchToolBar.updateSelectCount(count);
		} else if (index == -2) {
			// no selection
			int count = books.size();
			for (int i = 0; i < count; i++)
				((BookSynTask) books.get(i)).iChoiceMode = false;
			BatchToolBar.updateSelectCount(0);
		} else {
			if (((BookSynTask) books.get(index)).iChoiceMode) {
				BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
				((BookSynTask) books.get(index)).iChoiceMode = false;
			} else {
				BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
				((BookSynTask) books.get(index)).iChoiceMode = true;
			}
		}
		// update the view
		((BaseAdapter) listView.getInnerAdapter()).notifyDataSetChanged();
	}

	/**
	 * The dialog is anchored just below the title. Its height is the content view height minus
	 * titleHeight, and its width is 150dp. An empty name does nothing and leaves the dialog open.
	 * Otherwise makeDir gets currentPath plus the name, for example "/apps/ibook/books/a/" and
	 * "new" give "/apps/ibook/books/a/new", and the result arrives in onMakeDirFinish.
	 */
	private void showCreateFolderDialog() {
		final BottomDialog dialog = new BottomDialog(
				BaiduPCSFileManager_v2.this, R.layout.single_new_edit);
		dialog.setContentBackground(ThemeManager
				.getDrawable(R.drawable.dlg_topbg));
		int screenHeight = getWindow().getDecorView()
				.findViewById(android.R.id.content).getHeight()
				- titleHeight;
		dialog.setPosition(Gravity.TOP, titleHeight, screenHeight, true);
		dialog.setWidth(DisplayUtils.dip2px(150.0F));
		AutoNightTextView title = (AutoNightTextView) dialog
				.findViewById(R.id.title_tv);
		title.setText("创建新文件夹");
		final EditText nameEdit = (EditText) dialog.findViewById(R.id.name_et);
		nameEdit.setHint("请输入文件夹名称");
		View search_panel = dialog.findViewById(R.id.search_panel);
		if (Config.ReaderSec.iNightmode) {
			nameEdit.setTextColor(getResources().getColor(
					R.color.custom_edit_text_color_night));
			nameEdit.setHintTextColor(getResources().getColor(
					R.color.custom_edit_text_hint_color_night));
			search_panel.setBackgroundResource(R.drawable.edit_bg_night);
			search_panel.setPadding(0, 0, 0, 0);
		} else {
			nameEdit.setTextColor(getResources().getColor(
					R.color.custom_edit_text_color));
			nameEdit.setHintTextColor(getResources().getColor(
					R.color.custom_edit_text_hint_color));
			search_panel.setBackgroundResource(R.drawable.edit_bg);
			search_panel.setPadding(0, 0, 0, 0);
		}
		AutoNightTextView action = (AutoNightTextView) dialog
				.findViewById(R.id.action_tv);
		dialog.show();
		action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = nameEdit.getText().toString();
				if (fileName != null && fileName.length() > 0) {
					FileSynHelper.getInstance().makeDir(
							currentPath + fileName);
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onSelectionChanged(int selectType, int data) {
		// The toolbar codes are: Integer.MAX_VALUE selects all, Integer.MIN_VALUE clears, 0 stores
		// to the shelf, 1 deletes and -1 exits. The data argument is not used. Storing exits
		// selection mode only when downloadSelectedBooks returns true. Deleting exits only after
		// the user confirms in the dialog.
		switch (selectType) {
		// all selection/cancel
		case Integer.MAX_VALUE:
			toggleItemSelection(-1);
			break;
		case Integer.MIN_VALUE:
			toggleItemSelection(-2);
			break;

		// store to bookshelf
		case 0:
			if (downloadSelectedBooks()) {
				exitSelectionMode();
			}
			break;

		// delete
		case 1:
			deleteSelectedBooks();
			break;

		// exit
		case -1:
			exitSelectionMode();
			break;
		default:
			break;
		}
	}

	private void navigateUp() {
		if (selectionMode)
			return;
		// At the root this only shows a toast, so currentPath never climbs above the root.
		if (currentPath.equalsIgnoreCase(BAIDUCLOUD_DEFAULT_PATH)) {
			Toast.makeText(this, "已经到达根目录",
					Toast.LENGTH_SHORT).show();
		} else {
			// The search starts at length minus 2 to skip the trailing slash. Example:
			// "/apps/ibook/books/a/b/" finds the slash before "b", and the substring keeps it,
			// giving "/apps/ibook/books/a/".
			int index = currentPath.lastIndexOf('/', currentPath.length() - 2);
			currentPath = currentPath.substring(0, index + 1);
			FileSynHelper.getInstance().getYunBooks(currentPath);
			bookTasks.clear();
			bookTasks.add(createPlaceholderTask(""));
			bookTasks.add(createPlaceholderTask(""));
			refreshListView();
			emptyView.setLoadingState(1);
		}
	}

	/**
	 * The first call wraps a FileItemAdapter over bookTasks in an AdapterWrapper with the row
	 * layout, and later calls only notify. If the wrapper is empty when first created, root
	 * creation is requested with its callback suppressed. A count of exactly 2 means only the
	 * leading rows are present, so the empty view is shown in state 0.
	 */
	private void refreshListView() {
		AdapterWrapper adapter = (AdapterWrapper) listView.getInnerAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			FileItemAdapter innerAdapter = new FileItemAdapter(this,
					bookTasks);
			adapter = new AdapterWrapper(
					innerAdapter, R.layout.yun_book_list_layout_v2);
			listView.setAdapter(adapter);
			if (adapter.isEmpty()) {
				FileSynHelper.getInstance().makeDir(BAIDUCLOUD_DEFAULT_PATH);
				ignoreMakeDirResult = true;
			}
		}
		if (adapter.getCount() == 2) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setLoadingState(0);
		}
	}

	/**
	 * Used after deletes. A missing adapter, an empty one, or one holding only the two leading
	 * rows puts the empty view into state 0.
	 */
	private void refreshListAfterDelete() {
		ListAdapter tmpAdapter = listView.getInnerAdapter();
		if (tmpAdapter != null) {
			((AdapterWrapper) tmpAdapter).notifyDataSetChanged();
		}
		if (tmpAdapter == null || tmpAdapter.isEmpty()
				|| tmpAdapter.getCount() == 2) {
			emptyView.setLoadingState(0);
		}
	}

	/**
	 * Adds back the toolbar height that enterSelectionMode took off the list. It then re-enables
	 * expanding, leaves the mode (clearing checks) and dismisses the toolbar. It returns false
	 * when not in selection mode, so onKeyDown can fall through to navigation.
	 */
	private boolean exitSelectionMode() {
		if (selectionMode) {
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			lp.height += ThemeManager.toolbarHeight;
			listView.setExpandEnable(true);
			toggleSelectionMode(); // exit the multiple selection mode
			BatchToolBar.dismissIfShowing();
			return true;
		}
		return false;
	}

	private void toggleSelectionMode() {
		// Every check is cleared in both directions, so a new selection always starts empty.
		selectionMode = !selectionMode;
		List<?> books = ((AdapterWrapper) listView
				.getInnerAdapter()).itemAdapter.data;
		int size = books.size();
		for (int i = 0; i < size; i++)
			((BookSynTask) books.get(i)).iChoiceMode = false;
		((BaseAdapter) listView.getInnerAdapter()).notifyDataSetChanged();
	}

	private void showSelectionToolbar() {
		BatchToolBar.show(this);
		// The total is the adapter's full count, the two leading rows included.
		BatchToolBar.setTotal(listView.getInnerAdapter().getCount());
		// Two actions are listed, add to bookshelf and then delete, in the same order as cases 0
		// and 1 of onSelectionChanged.
		ArrayList<Map<String, Object>> moreEvent = new ArrayList<Map<String, Object>>();
		Map<String, Object> more;
		more = new HashMap<String, Object>();
		more.put("text", "");
		more.put("image", R.drawable.seltool_addtobookshelf);
		moreEvent.add(more);

		more = new HashMap<String, Object>();
		more.put("text", "");
		more.put("image", R.drawable.seltool_del);
		moreEvent.add(more);
		BatchToolBar.showItems(moreEvent, this);
	}

	private void deleteSelectedBooks() {

		final List<BookSynTask> selected = new ArrayList<BookSynTask>();
		// Every checked row is collected, folders included. With nothing checked, only a toast is
		// shown.
		List<?> books = ((AdapterWrapper) listView.getInnerAdapter()).itemAdapter.data;
		for (int i = 0; i < books.size(); i++) {
			if (((BookSynTask) books.get(i)).iChoiceMode) {
				selected.add((BookSynTask) books.get(i));
			}
		}

		if (selected.size() > 0) {
			DialogBuilder.create(BaiduPCSFileManager_v2.this, true)
					.setMessage("是否将文件(夹)在云端删除?")
					.setButtons("", "", new String[0])
					.setButtonColors(Color.WHITE, 0xffdcdcdc)
					.setDimColor(0x66000000)
					.setClickListener(new DialogClickListener() {
						@Override
						public void onClick(int which) {
							switch (which) {
							case 0:
								// The rows were captured in selected before exitSelectionMode
								// clears their check flags, so the chosen set is kept. Deletion
								// results arrive in onDeleteFinish.
								exitSelectionMode();
								BookSynTask[] tasks = new BookSynTask[selected.size()];
								selected.toArray(tasks);
								FileSynHelper.getInstance().deleteYunBook(
										BaiduPCSFileManager_v2.this, tasks);
								break;
							}
						}
					});
		} else {
			Toast.makeText(this, "请选择要删除的书籍", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only checked rows that are not folders qualify. It returns true whenever at least one
	 * qualifies, even if nothing was started, so the caller leaves selection mode. It returns
	 * false, keeping the selection, when none qualify.
	 */
	private boolean downloadSelectedBooks() {
		final List<BookSynTask> selected = new ArrayList<BookSynTask>();
		List<?> books = ((AdapterWrapper) listView.getInnerAdapter()).itemAdapter.data;
		for (int i = 0; i < books.size(); i++)
			if (((BookSynTask) books.get(i)).iChoiceMode
					&& !((BookSynTask) books.get(i)).book.isDir()) {
				selected.add((BookSynTask) books.get(i));
			}

		if (selected.size() > 0) {
			// download the books
			int downCount = 0;
			for (int i = 0; i < selected.size(); i++) {
				BookSynTask task = selected.get(i);
				String name = task.book.getFullName().toLowerCase();
				if (name.endsWith("")
						|| name.endsWith(".zip")
						|| name.endsWith("")) {
					// Type -9 is set before the queue check and the download call. A file counts
					// as started only if it is not already queued, not already on disk, and
					// download returns true.
					task.type = -9;
					if (!FileSynHelper.getInstance().isContainTast(task)
							&& !FileUtils.fileExists(task.book.getLocalFullPath())
							&& FileSynHelper.getInstance().download(task)) {
						downCount++;
					}
				} else {
					// Other files are first recorded on the bookshelf. Only a result of -10 in
					// shelfResult[0] refreshes the foreground activity, stores shelfResult[2] as
					// the task's uniqueId and queues a download. Such a file is counted even when
					// it was already queued.
					long[] shelfResult = Config.AddReadRecord(-1L,
                            task.book.getLocalFullPath(),
                            task.book.getName(),
                            FileUtils.getFileType(task.book.getLocalFullPath()),
                            0.0, FileUtils.formatSize(task.totalFileSize), null, 
                            false, false, 1, 2, sourceId);
					if (shelfResult[0] == -10L) {
						MyApplication.getInstance().refreshForegroundActivity();
						task.uniqueId = shelfResult[2];
						task.type = -9;
						if (!FileSynHelper.getInstance().isContainTast(task)) {
							FileSynHelper.getInstance().download(task);
						}
						downCount++;
					}
				}
			}
			// Shows either "download started, see task list" or "book or font already exists",
			// depending on whether any file was counted.
			if (downCount > 0)
				Toast.makeText(MyApplication.getInstance(),
						"开始下载，在任务列表查看进度", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(MyApplication.getInstance(),
						"书籍或字体已经存在", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			Toast.makeText(this, "请选择要下载的书籍或字体", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * createHolder makes a fresh FileItemAdapter for each row view to cache that row's views.
	 * bindData fills them, and the same instance handles the row's tool buttons. Those clicks act
	 * on currentTask, which is the task last bound into this holder. The no-argument constructor
	 * is what createHolder uses for these holder instances.
	 */
	class FileItemAdapter extends BaseItemAdapter implements
			OnClickListener {
		public FileItemAdapter() {
			super(null, null);
		}

		public FileItemAdapter(Context context, List<?> data) {
			super(context, data, true, true);
		}

		private View upPathLayout, upLayout;
		private TextView quotaView, pathView, yunQuotaView, accountSwitchButton;
		private LinearLayout headLayout, toolLayout;
		private RelativeLayout bookInfoLayout;
		private ImageView elementIcon, checkIcon;
		private AutoNightTextView elementName, elementInfo, elementExtraInfo;
		private TextView downButton, deleteButton, previewButton, shareButton;
		private View reviewLine, shareLine;
		private BookSynTask currentTask;

		@Override
		public BaseItemAdapter createHolder(View v, int type) {
			FileItemAdapter adapter = new FileItemAdapter();
			adapter.upPathLayout = v.findViewById(R.id.up_path_ll);
			adapter.quotaView = (TextView) v.findViewById(R.id.baidu_quota_tv);
			// Opens the upload screen with currentPath as its "default_intent_key" extra, but not
			// in selection mode.
			adapter.quotaView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!selectionMode) {
						Bundle extra = new Bundle();
						extra.putString("default_intent_key",
								currentPath);
						ActivityNavigator.getInstance().startActivity(
								YunUploadBooks.class, extra);
					}
				}
			});
			adapter.yunQuotaView = (TextView) v.findViewById(R.id.yun_quota_tv);
			adapter.accountSwitchButton = (TextView) v.findViewById(R.id.account_switch_tv);
			// Despite the view's id, this opens the create-folder dialog, and not in selection
			// mode.
			adapter.accountSwitchButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!selectionMode) {
						showCreateFolderDialog();
					}
				}
			});
			adapter.pathView = (TextView) v.findViewById(R.id.path);
			adapter.upLayout = v.findViewById(R.id.yun_up_ll);
			adapter.upLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					navigateUp();
				}
			});

			adapter.headLayout = (LinearLayout) v.findViewById(R.id.headview);
			adapter.bookInfoLayout = (RelativeLayout) v.findViewById(R.id.bookinfo_rl);

			adapter.elementIcon = (ImageView) v.findViewById(R.id.element_icon);
			adapter.elementName = (AutoNightTextView) v.findViewById(R.id.element_name);
			adapter.elementName.setThemeColors(
					ThemeManager.getInstance().ThemeColor[2],
					ThemeManager.getInstance().ThemeTint[2]);

			adapter.elementInfo = (AutoNightTextView) v.findViewById(R.id.element_info);
			adapter.elementInfo.setThemeColors(
					ThemeManager.getInstance().ThemeColor[3],
					ThemeManager.getInstance().ThemeTint[3]);

			adapter.elementExtraInfo = (AutoNightTextView) v.findViewById(R.id.element_extrainfo);
			adapter.elementExtraInfo.setThemeColors(
					ThemeManager.getInstance().ThemeColor[3],
					ThemeManager.getInstance().ThemeTint[3]);

			adapter.checkIcon = (ImageView) v.findViewById(R.id.check_type);

			adapter.toolLayout = (LinearLayout) v.findViewById(R.id.list_item_tool);
			adapter.downButton = (TextView) v.findViewById(R.id.down_tv);
			adapter.downButton
					.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			adapter.downButton.setOnClickListener(adapter);
			adapter.deleteButton = (TextView) v.findViewById(R.id.delete_tv);
			adapter.deleteButton
					.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			adapter.deleteButton.setOnClickListener(adapter);

			adapter.previewButton = (TextView) v.findViewById(R.id.preview_tv);
			adapter.previewButton
					.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			adapter.previewButton.setOnClickListener(adapter);
			adapter.reviewLine = v.findViewById(R.id.review_line);
			adapter.shareButton = (TextView) v.findViewById(R.id.share_tv);
			adapter.shareButton.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			adapter.shareButton.setOnClickListener(adapter);
			adapter.shareLine = v.findViewById(R.id.share_line);
			return adapter;
		}

		@Override
		public void bindData(int index, Object data) {
			BookSynTask task = (BookSynTask) data;
			currentTask = task;
			// Each bind rewrites the storage text and both path labels, so the outer path bar
			// follows currentPath without its own update.
			yunQuotaView.setText(storageInfo);
			pathView.setText(getDisplayPath());
			pathOutView.setText(getDisplayPath());
			// For folder rows the author picks one of the header, up-path or folder layouts, and
			// all tool buttons are hidden. File rows show size, remote update time, and the
			// delete, download and preview buttons.
			if (task.book.isDir()) {
				elementName.setTag(task);
				elementName.setText(task.book.getName());
				if (StringUtils.isNotEmpty(task.book.getAuthor())
						&& task.book.getAuthor().equalsIgnoreCase("")) {
					headLayout.setVisibility(View.VISIBLE);
					upPathLayout.setVisibility(View.GONE);
					bookInfoLayout.setVisibility(View.GONE);
				}else if (StringUtils.isNotEmpty(task.book.getAuthor())
						&& task.book.getAuthor().equalsIgnoreCase("")) {
					headLayout.setVisibility(View.GONE);
					upPathLayout.setVisibility(View.VISIBLE);
					bookInfoLayout.setVisibility(View.GONE);
				} else {
					headLayout.setVisibility(View.GONE);
					upPathLayout.setVisibility(View.GONE);
					bookInfoLayout.setVisibility(View.VISIBLE);

					elementIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.folder));
				}
				elementInfo.setVisibility(View.GONE);
				elementExtraInfo.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				downButton.setVisibility(View.GONE);
				previewButton.setVisibility(View.GONE);
			} else {
				headLayout.setVisibility(View.GONE);
				upPathLayout.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				downButton.setVisibility(View.VISIBLE);
				previewButton.setVisibility(View.VISIBLE);
				bookInfoLayout.setVisibility(View.VISIBLE);
				elementInfo.setVisibility(View.VISIBLE);
				elementExtraInfo.setVisibility(View.VISIBLE);

				elementIcon.setTag(task);
				elementName.setText(task.book.getName());
				// The icon resource id is a fixed id plus FileUtils.getTypeIndex of the name, so
				// it depends on the order in which those drawables are numbered.
				elementIcon.setImageDrawable(ThemeManager
						.getDrawable(2130838025
								+ FileUtils.getTypeIndex(task.book
										.getFullName())));
				String size = FileUtils.formatSize(task.book.getFilesize());
				elementInfo.setText(size);
				elementExtraInfo.setText(task.book.getRemoteUpdateTime());
			}

			// In selection mode the check icon shows the row's iChoiceMode state. Outside it the
			// icon is INVISIBLE, so it keeps its space. Preview is shown only for .txt files,
			// share stays hidden in both branches, and the tool strip follows listView.isExpanded
			// for the position.
			if (selectionMode) {
				if (StringUtils.isNotEmpty(task.book.getAuthor())
						&& task.book.getAuthor().equalsIgnoreCase(""))
					checkIcon.setVisibility(View.GONE);
				else
					checkIcon.setVisibility(View.VISIBLE);
				if (task.iChoiceMode) {
					checkIcon.setImageDrawable(ThemeManager
							.getDrawable(R.drawable.selected_pin));
				} else {
					checkIcon.setImageDrawable(ThemeManager
							.getDrawable(R.drawable.unselected));
				}
			} else {
				checkIcon.setVisibility(View.INVISIBLE);
				if (isTextFile(task.book.getFullName())) {
					previewButton.setVisibility(View.VISIBLE);
					reviewLine.setVisibility(View.VISIBLE);
				} else {
					previewButton.setVisibility(View.GONE);
					reviewLine.setVisibility(View.GONE);
				}
				if (FileUtils.isBookFile(task.book.getFullName())) {
					shareButton.setVisibility(View.GONE);
					shareLine.setVisibility(View.GONE);
				} else {
					shareButton.setVisibility(View.GONE);
					shareLine.setVisibility(View.GONE);
				}
				if (listView.isExpanded(index)) {
					toolLayout.setVisibility(View.VISIBLE);
				} else {
					toolLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// For names passing the suffix test: a task already queued only toasts, an existing
			// local file asks before overwriting, and otherwise the download starts with a file or
			// font toast chosen by suffix.
			if (v.getId() == R.id.down_tv) {
				String fileName = currentTask.book.getFullName().toLowerCase();
				if (fileName.endsWith("")
						|| fileName.endsWith(".zip")
						|| fileName.endsWith("")) {
					currentTask.type = -9;
					if (FileSynHelper.getInstance()
							.isContainTast(currentTask)) {
						Toast.makeText(MyApplication.getInstance(),
								"此任务已在下载队列中", Toast.LENGTH_SHORT).show();
					} else if (FileUtils.fileExists(currentTask.book
							.getLocalFullPath())) {
						// ASK IF NEED OVERWRITE
						confirmOverwriteDownload("本地已有相同文件，是否覆盖？", "",
								currentTask, elementIcon);
					} else {
						if (FileSynHelper.getInstance().download(currentTask)) {
							if (!fileName.endsWith(".zip") && !fileName.endsWith("")) {
								Toast.makeText(MyApplication.getInstance(),
										"开始下载字体", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyApplication.getInstance(),
										"开始下载文件", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					// Other files go through the bookshelf record. On -10 the download is queued,
					// and the "added to shelf" toast shows only if the task was not already
					// queued. Any other value except -1 shows "already on shelf", and -1 shows
					// nothing.
					long[] shelfResult = Config.AddReadRecord(-1L,
                            currentTask.book.getLocalFullPath(),
                            currentTask.book.getName(),
                            FileUtils.getFileType(currentTask.book.getLocalFullPath()),
                            0.0, FileUtils.formatSize(currentTask.totalFileSize), null, 
                            false, false, 1, 2, sourceId);
					if (shelfResult[0] == -10L) {
						MyApplication.getInstance().refreshForegroundActivity();
						currentTask.uniqueId = shelfResult[2];
						currentTask.type = -9;
						if (!FileSynHelper.getInstance()
								.isContainTast(currentTask)) {
							if (FileSynHelper.getInstance().download(
									currentTask)) {
							}
							Toast.makeText(MyApplication.getInstance(),
									"书籍成功加入书架", Toast.LENGTH_SHORT).show();
						}
					} else if (shelfResult[0] != -1L) {
						Toast.makeText(MyApplication.getInstance(), "此书已经在书架上",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v.getId() == R.id.delete_tv) {
				confirmCloudDelete("是否将文件在云端删除？","",currentTask);
			}else if (v.getId() == R.id.preview_tv) {
				previewBook(currentTask);
			}else if (v.getId() == R.id.share_tv) {
				shareBook(currentTask);
			}
		}
	}
	
	private void shareBook(BookSynTask task){
		// Sharing needs resolveUserLevel() to be exactly 12 and a file larger than 256 * 1024 =
		// 262144 bytes. The publish arguments go to the share screen under "default_intent_key".
		if (VipManager.getInstance().resolveUserLevel() == 12) {
			if (task.book.getFilesize() > 256 * 1024) {
				BookShareMeta.MBookBarPublishArgs iArgs = new BookShareMeta.MBookBarPublishArgs();
				iArgs.iBookName = task.book.getName();
				iArgs.iBookStore = 0;
				iArgs.iCloudPath = task.book.getRemoteFullPath();
				iArgs.iFileSize = task.book.getFilesize();
				iArgs.iAttachmentChanged = false;
				iArgs.iTypeStr = "";
				iArgs.iStrColor = ThemeManager.getInstance().ThemeColor[20].iValue;
				iArgs.iType = 2;
				Intent intent = new Intent(BaiduPCSFileManager_v2.this, Activity_StarShare_SelectBar.class);
				intent.putExtra("default_intent_key", iArgs);
				startActivity(intent);
			} else {
				Toast.makeText(this, "分享文件需大于256k", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "圈主VIP才能分享", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a type-1 download request. The URL comes from getCloudLink for the remote path, and
	 * the save path is in the download folder. The preview copy goes under BAIDU_PREVIEW_DIR,
	 * which is prepared first and emptied on each login.
	 */
	private void previewBook(BookSynTask task){
		DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest();
        request.savePath = FileUtils.getDownloadDir() + task.book.getFullName();
        request.url = FileSynHelper.getInstance().getCloudLink(task.book.getRemoteFullPath());
        request.fileSize = task.totalFileSize;
        request.title = task.book.getName();
        request.source = "";
        request.type = 1;
        String saveDir = FileSynHelper.BAIDU_PREVIEW_DIR + task.book.getFullName();
        FileUtils.prepareFile(saveDir);
        request.previewPath = saveDir;
        DownloadManager.getInstance().startDownload(this, request, sourceId, true);
	}
	
	private boolean isTextFile(String fileName) {
		// The check ignores case and returns false for a null or empty name.
		return StringUtils.isNotEmpty(fileName)
				&& fileName.toLowerCase().endsWith(".txt");
	}
	
	private void confirmOverwriteDownload(String title, String prefix,
			final BookSynTask task, final Object... objs) {
		/* Set alert dialog information */
		DialogBuilder.create(BaiduPCSFileManager_v2.this, true).setMessage("本地已有相同文件,是否覆盖?")
				.setButtons("", "", new String[0])
				.setButtonColors(Color.WHITE, 0xffdcdcdc)
				.setDimColor(0x66000000)
				.setClickListener(new DialogClickListener() {

					@Override
					public void onClick(int which) {
						// Only button 0 confirms, and it downloads again over the local file. The
						// toast says "file" for .zip and the other suffix and "font" otherwise,
						// and appears only if download returns true.
						switch (which) {
						case 0:
							String fileName = task.book.getFullName()
									.toLowerCase();
							String formatStr = "开始下载字体";
							if (fileName.endsWith(".zip")
									|| fileName.endsWith("")) {
								formatStr = "开始下载文件";
							}
							if (FileSynHelper.getInstance().download(task)) {
								Toast.makeText(MyApplication.getInstance(),
										formatStr, Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				});
	}
	
	private String getDisplayPath() {
		// Returns the path relative to the root with a leading slash. Example:
		// "/apps/ibook/books/a/" gives "/a/", the root itself gives "/", and a path without the
		// root gives "/".
		if (currentPath.indexOf(BAIDUCLOUD_DEFAULT_PATH) != -1)
			return "/" + currentPath.substring(BAIDUCLOUD_DEFAULT_PATH.length());
		else
			return "/";
	}
	/**
	 * Deletes one task after confirmation with button 0. The result comes back through
	 * onDeleteFinish like a batch delete.
	 */
	private void confirmCloudDelete(String title, String prefix,
			final BookSynTask task) {
		DialogBuilder.create(BaiduPCSFileManager_v2.this, true)
		.setMessage("是否将文件在云端删除?")
		.setButtons("", "", new String[0])
		.setButtonColors(Color.WHITE, 0xffdcdcdc)
		.setDimColor(0x66000000).setClickListener(new DialogClickListener() {

			@Override
			public void onClick(int which) {
				switch (which) {
				case 0:
					FileSynHelper.getInstance().deleteYunBook(
							BaiduPCSFileManager_v2.this, task);
					break;
				}
			}
		});
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the mask view when any animation this activity listens to ends.
		maskView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves selection mode, then moves up one folder. Only at the root with no
		// selection does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitSelectionMode()) {
				return true;
			} else if (!currentPath.equalsIgnoreCase(BAIDUCLOUD_DEFAULT_PATH)){
				navigateUp();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterview, View view,
			int index, long data) {
		boolean handled = enterSelectionMode(index);
		return handled;
	}

	/**
	 * Refuses when there is no adapter, no rows, or selection mode is already on. The list is
	 * shortened by the toolbar height, which exitSelectionMode restores. toggleSelectionMode must
	 * run before toggleItemSelection, because it clears every check and would wipe the
	 * long-pressed row's new check.
	 */
	private boolean enterSelectionMode(int index) {
		if (listView.getInnerAdapter() == null
				|| listView.getInnerAdapter().getCount() <= 0
				|| selectionMode)
			return false;
		listView.getLayoutParams().height = listView.getHeight()
				- ThemeManager.toolbarHeight;
		listView.setExpandEnable(false);
		this.toggleSelectionMode();
		showSelectionToolbar();
		toggleItemSelection(index);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (leftButton == v) {
			finish();
		} else if (v.getId() == R.id.emptyview) {
			// In state 3 the subject screen opens with request code 102, and onActivityResult
			// reloads when it returns. In any other state a tap retries the listing.
			if(emptyView.getLoadingState() == 3){
				Intent intent = new Intent(this, Activity_Subject.class);
				intent.putExtra("", String.valueOf(2636));
			    startActivityForResult(intent, 102);
			}else{
				FileSynHelper.getInstance().getYunBooks(currentPath);
				emptyView.setLoadingState(1);
			}
	
		} 
	}

	@Override
	public void onSynFilish(BookSynTask task) {
		// Sync success or failure only redraws the rows; the listing is not fetched again.
		AdapterWrapper adapter = (AdapterWrapper) listView
				.getInnerAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSynFail(BookSynTask task) {
		AdapterWrapper adapter = (AdapterWrapper) listView
				.getInnerAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUpdateProgress(BookSynTask task) {
	}

	@Override
	public void applyTheme() {
		if (headerView != null)
			listView.setBackViewDrawable(ThemeManager.getDrawable(
					R.drawable.top_bg, 0));
		listBackground.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.clientbg));
		getWindow().getDecorView().setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.clientbg));

		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,
				0));
		listView.setDivider(ThemeManager.getDrawable(R.drawable.divider,
				0));

		titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.titlebg, 0));
		searchPanel.setColors(0x08000000, 0x80333333);
		searchEditText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		searchEditText.setHintTextColor(DisplayUtils.withAlpha(
				ThemeManager.getInstance().ThemeColor[0].iValue,
				80));
		searchIcon.setImageDrawable(ThemeManager
				.getDrawable(R.drawable.bookstore_titlebar_search));
		leftButton.setImageDrawable(ThemeManager
				.getDrawable(R.drawable.toolbar_back));
		leftButton.setBackgroundDrawable(ThemeManager
				.getDrawable(R.drawable.group_img_circleselector,
						0));
		rightButton
				.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice));
		rightButton.setBackgroundDrawable(ThemeManager
				.getDrawable(R.drawable.group_img_circleselector,
						0));
	}

	@Override
	public void onMakeDirFinish(boolean issucc, Object obj) {
		// The flag consumes exactly one callback. On success the current folder reloads with a
		// toast. On failure the toast text is chosen from the BaiduPCSError code when one is
		// given.
		if (!ignoreMakeDirResult) {
			if (issucc) {
				FileSynHelper.getInstance().getYunBooks(currentPath);
				bookTasks.clear();
				bookTasks.add(createPlaceholderTask(""));
				bookTasks.add(createPlaceholderTask(""));
				refreshListView();
				emptyView
						.setLoadingState(1);
				Toast.makeText(this, "新建目录成功",
						Toast.LENGTH_SHORT).show();
			} else {
				String str = "";
				if (obj instanceof BaiduPCSError) {
					BaiduPCSError error = (BaiduPCSError) obj;
					if (error.getError_code() == 31062) {
						str = "";
					} else if (error.getError_code() == 31061) {
						str = "";
					}
				}
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
		} else {
			ignoreMakeDirResult = false;
		}
	}

	@Override
	public void onDeleteFinish(boolean success, List<BookSynTask> mayDelList) {
		if (success) {
			// Deleted tasks are removed from bookTasks using their equals. A failed delete leaves
			// the rows unchanged.
			bookTasks.removeAll(mayDelList);
			refreshListAfterDelete();
		}
	}

	@Override
	public void onGetYunBooksFinish(boolean success, List<BookSynTask> books) {
		// The pull refresh ends whether or not the fetch succeeded. On failure the previous rows
		// stay and the empty view goes to state 2.
		listView.finishRefresh();
		if (success) {
			bookTasks.clear();
			bookTasks.add(createPlaceholderTask(""));
			bookTasks.add(createPlaceholderTask(""));
			bookTasks.addAll(books);
			refreshListView();
		} else {
			emptyView.setLoadingState(2);
		}
	}

	@Override
	public void onGetFileInfoFinish(String path, List<PCSFile> files) {
	
	}

	@Override
	public void onGetUserStorageInfo(long used, long total) {
		// Updated only when neither value is -1, formatted with total and then used. No redraw is
		// requested, so the text shows the next time rows are bound.
		if (used != -1 && total != -1) {
			storageInfo = String.format(
					"",
					FileUtils.formatSize(total), FileUtils.formatSize(used));
		}
	}

	@Override
	public void onSearchFilesFinish(boolean success, List<BookSynTask> books) {
	}

	@Override
	public void onCancel() {
	}
}
