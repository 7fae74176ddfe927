/*
 * Browses device storage one folder at a time and lets the user open, share, mark, copy, move,
 * compress, delete, rename, search and shelve entries. Navigation first sets the static currentDir
 * and currentName, then calls refreshCurrent, which goes through refreshList and fillItems to
 * build one row map per File in fileManager's sorted list. Because rows are added in the same
 * order as fileManager.files, position-based actions reach the File by the row index. Long
 * operations go through BackgroundTask with an Object array whose first element is a type code;
 * onDoTask does the work and onComplete updates the screen for the same code. Batch selection is
 * kept in each row's check_type, and BatchToolBar reports its taps back through
 * onSelectionChanged.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.DialogListAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.effects.CatalogDbReader;
import com.fenneLin.file.FileListModel;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.utils.StorageUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.reader.FileTypeDetector;
import com.fenneLin.voice.VoiceInput;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.FileNameUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.ScanDirs;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.ZipUtil;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NoScrollGridView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The class serves as its own gesture, click, batch-toolbar and background-task listener, so the
 * title and paste buttons, the batch toolbar and each BackgroundTask created here report back to
 * methods of this class.
 */
public class Fileman extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, BatchToolBar.BatchToolListener, BackgroundTask.OnSettingChangeListener {
	private TextView emptyView;
	/**
	 * Set in onCreate and cleared in onDestroy or in a finishing onPause; openPath checks it to
	 * decide between starting the activity and steering the one already running.
	 */
	private static Fileman instance = null;
	/**
	 * Row paths are built by appending a name directly to this value, so navigation code adds a
	 * trailing slash before storing it. Being static, it outlives the activity and is reset to
	 * null only when the activity finishes, which lets openPath hand a folder to the next
	 * onCreate.
	 */
	private static String currentDir = null;
	/**
	 * Name of the entry to scroll to after the next refresh; fillItems looks it up ignoring case,
	 * and null means the folder opens at its top.
	 */
	private static String currentName = null;
	/**
	 * Pending clipboard operation: 0 none, 1 set by copyItemAt and the copy button, 2 set by
	 * moveItemAt and the cut button. The paste passes operateMode == 1 to FileListModel.paste, and
	 * hiding the paste toolbar resets it to 0.
	 */
	public static int operateMode;
	private GestureDetector gestureDetector;

	/**
	 * Holds the last keyword entered in the search panel; each search overwrites it in place.
	 */
	StringBuilder searchKeyword = new StringBuilder("*.txt");
	private boolean hasStarted;
	/**
	 * Bookshelf group taken from the launching intent, Integer.MAX_VALUE when the extra is absent;
	 * it is forwarded to readers, search results and the read records added from this screen.
	 */
	private int groupId;
	/**
	 * Row animation reapplied on every refresh; navigation sets its order to normal when entering
	 * a folder and to reverse when going up.
	 */
	private LayoutAnimationController layoutAnim;
	Toast toast;
	FileListModel fileManager;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	private TextView storageInfo;
	private ImageView leftButton;
	private RoundRectLayout searchPanelButton;
	private AutoNightTextView searchTitle;
	private ImageView rightButton;
	private TextView copyButton;
	private TextView cutButton;
	private TextView closeButton;
	private LinearLayout pagerLayout;

	private PullToRefreshListView listView;
	/**
	 * Row data for the list, one map per entry, rebuilt in the same order as fileManager.files so
	 * that index i in both refers to the same entry.
	 */
	private List<Map<String,Object>> items = null;
	private Dialog dialog;
	/**
	 * Row the long-press menu was opened for; the menu callback reads it again when a command is
	 * chosen.
	 */
	private int selectedPos;
	private View titleLayout;
	private NoScrollGridView menuGrid;
	private BottomDialog searchDialog;
	/**
	 * Serves as both adapter and view holder: createHolder makes a new instance through the
	 * no-argument constructor and stores the row's icon and text views in it, and bindData writes
	 * a map's image and text into those views.
	 */
	class ToolMenuAdapter extends BaseItemAdapter {
		private AutoNightTextView textView;
		private ImageView iconView;

		/**
		 * Used only for holders, which carry no context or data of their own.
		 */
		public ToolMenuAdapter() {
			super(null, null);
		}
	
		public ToolMenuAdapter(Context context,
				List<?> data) {
			super(context, data);
		}
	
		@Override
		public void onItemClick2(View view, int position) {
			textView.refresh();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void bindData(int position, Object itemData) {
			Map<String, Object> map = (Map<String, Object>) itemData;
			iconView.setImageResource((Integer)map.get("image"));
			textView.setText((CharSequence) map.get("text"));
		}
		
		@Override
		public BaseItemAdapter createHolder(View convertView, int position) {
			ToolMenuAdapter itemHolder = new ToolMenuAdapter();
			itemHolder.iconView = (ImageView) convertView.findViewById(R.id.image);
			itemHolder.textView = (AutoNightTextView) convertView.findViewById(R.id.text);
			itemHolder.textView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			return itemHolder;
		}
	}
	
	/**
	 * Turns search results posted from onComplete into UI actions: code 0 reports that nothing
	 * matched, code 2 opens FileSearchResult with the current group id, and codes 1 and 4 show
	 * short toasts.
	 */
	private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:{
				Toast.makeText(Fileman.this, "搜索完成,找不到符合的文件", Toast.LENGTH_SHORT).show();
				break;
			}
			case 1:{
				Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
				break;
			}
			case 2: {
				Bundle b = new Bundle();
				b.putInt("default_intent_key", groupId);
				ActivityNavigator.getInstance().startActivity(FileSearchResult.class, b);
				break;
			}
			case 4: {
				Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Opens the browser at the folder of fullPath with that entry highlighted. When no instance is
	 * alive it only stores folder and name in the statics and starts the activity; onCreate keeps
	 * a non-null currentDir, so the stored folder wins over the settings. Otherwise the running
	 * instance navigates directly.
	 */
	public static void openPath(String fullPath) {
        if(instance == null) {
        	FileNameUtils fileUtil = new FileNameUtils(fullPath);
			currentDir = fileUtil.getDirectory();
			currentName = fileUtil.getFileName();
			ActivityNavigator.getInstance().startActivity(Fileman.class);
		} else {
			instance.navigateTo(fullPath);
		}
	}

	/**
	 * Relists path, updates or creates the adapter, and scrolls toward the row named filename. A
	 * fillItems result of Integer.MAX_VALUE is handled as an unreadable folder: rows are cleared
	 * and the empty view shows the no-permission text with clickable spans.
	 */
	private void refreshList(String path, String filename) {
		boolean isNew = false;
		int index = fillItems(path, filename);
		if(index == Integer.MAX_VALUE) {//当前目录无权限访问
			items.clear();
			emptyView.setTextColor(getResources().getColor(R.color.listitem_subtext_color));
			SpannableStringBuilder text = new SpannableStringBuilder(getString(R.string.no_permission));
			// The first 15 characters get the normal text color and the rest keeps the subtext
			// color; the no-permission string must be at least 15 characters long or setSpan
			// throws.
			text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.listitem_text_color)), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 15, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			emptyView.setText(text, TextView.BufferType.SPANNABLE);
	        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// With the card unavailable, rows are dropped even when the listing worked, so the
			// empty view's card message is what shows.
			if(!ScreenUtils.getInstance().sdCardAvailable)
				items.clear();
		}
		
		// Only the first refresh creates the adapter around items; later refreshes just notify it,
		// since it keeps reading the same list object that fillItems clears and refills.
		BaseAdapter fileAdapter = (BaseAdapter)listView.getInnerAdapter();
		if(fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		} else {
			FileListAdapter listAdapter = new FileListAdapter(this, items);
			AdapterWrapper wrapper = new AdapterWrapper(listAdapter, R.layout.fileman_listview_item);
			listView.setAdapter(wrapper);
			isNew = true;
		}
		// Targets two rows above the found entry so it is not pinned to the very top: index 5
		// scrolls to 3, while indices 0 and 1 are used as they are.
		final int pos = index >= 2 ? index - 2 : index;
		// A freshly set adapter has no rows laid out yet, so the scroll is posted 50 ms later;
		// with an existing adapter it happens at once.
		if(isNew && pos > 0) {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToPosition(pos);
				}
			}, 50);
		} else {
			scrollToPosition(pos);
		}
		listView.setLayoutAnimation(layoutAnim);
	}

	/**
	 * Starts task type 7 for fullName below the current folder, or below the external storage root
	 * when searchAll is set; onComplete passes the outcome on to messageHandler.
	 */
	private void searchFiles(String fullName, boolean searchAll) {
		String path = currentDir;
		if(searchAll) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		Object[] tasks = {
			7, path, fullName
		};
		BackgroundTask task = new BackgroundTask(this, "", 2, this, 0);
        task.startTask(tasks);
	}

	/**
	 * Points fileManager at path (creating it on first use with the hidden-files setting), sorts
	 * by the configured order and builds one row map per File in that order. Returns the position
	 * of the first entry equal to filename ignoring case; 0 is returned when there is no match, no
	 * filename, no access or no listing.
	 */
	private int fillItems(String path, String filename) {
		if(items == null)
			items = new ArrayList<Map<String,Object>>();
		items.clear();
		int index = -1;
		if(fileManager == null)
			fileManager = new FileListModel(path, Config.FilemanSec.iHideFilesVisible);
		else
			fileManager.setPath(path);
		if(!fileManager.accessible)
			return 0;//当前目录无权限访问
		List<File> files = fileManager.files;
		if(files == null) {
			return 0;//当前目录无内容
		}
		fileManager.sort(Config.FilemanSec.iSortType, Config.FilemanSec.iFileFolderOrderType, Config.FilemanSec.iSortAscend);
		String filename2;
		String[] child;
		Map<String,Object> item;
		for (int i = 0, pos = 0, size = files.size(); i < size; i++) {
			File file = files.get(i);
			filename2 = file.getName();
			item = new HashMap<String, Object>();
			item.put("check_type", 0);
			if(file.isDirectory()) {
				//目录显示目录名和子目录数
				item.put("image", R.drawable.folder);
				// Folders whose names start with this prefix are never listed and show a count of
				// zero here.
				if(filename2.startsWith("UCDownloads")) {
					item.put("extrainfo", "(0)");
				} else {
					// File.list returns null when the folder cannot be read, which is shown as a
					// count of zero.
					child = file.list();
					if(child != null)
						item.put("extrainfo", "(" + child.length + ")");
					else
						item.put("extrainfo", "(0)");
				}
			} else {
				//显示文件名、文件大小和修改时间
				item.put("image", 2130838025 + FileUtils.getTypeIndex(filename2));
				item.put("info", FileUtils.formatSize(file.length()));
				item.put("extrainfo", dateFormat.format(file.lastModified()));
			}
			item.put("is_dir", file.isDirectory());
			item.put("name", filename2);
			items.add(item);
			// Only the first match is kept; pos always equals i because every File yields a row.
			if(filename != null) {
				if(index == -1 && filename.equalsIgnoreCase(filename2))
					index = pos;
			}
			pos++;
		}
		if(index == -1)
			index= 0;
		return index;
	}
	/**
	 * Returns the live activity, or null between a finish and the next onCreate.
	 */
	public static Fileman getInstance() {
		return instance;
	}

	/**
	 * Positions that fall inside the pull-to-refresh list's header rows are sent to 0 instead.
	 */
	private void scrollToPosition(int index) {
		if(index < listView.getHeaderViewsCount())
			listView.setSelection(0);
		else
			listView.setSelection(index);
	}

	/**
	 * Opens the row at position by the first matching test: folders become the new current folder,
	 * book files go to a reader, zip archives to ZipFileView, images to PictureBrowser, and
	 * anything else is handed to a system app. The tests run in this order, so a name caught by an
	 * earlier test never reaches a later one.
	 */
	private void onItemOpen(int position) {
		String filename = items.get(position).get("name").toString();
		filename = currentDir + filename;
		if((Boolean) items.get(position).get("is_dir")) {
			// Clearing the target name makes the entered folder open at its top.
			currentName = null;
			currentDir = filename + "/";
			showDir(currentDir);
			layoutAnim.setOrder(LayoutAnimationController.ORDER_NORMAL);
			refreshCurrent();
		} else if(FileUtils.isBookFile(filename)) {
			// For book files with an empty extension the content decides: only when detectType
			// returns 0 is the detected type read, with 1 going to TextReader, 2 to the UMD comic
			// reader and anything else to a toast.
			if(FileNameUtils.getExtension(filename).equalsIgnoreCase("")){
				if(FileTypeDetector.getInstance().detectType(filename) == 0) {
					if(FileTypeDetector.getInstance().type == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("filename", filename);
						bundle.putInt("groupid", groupId);
						TextReader.launch(bundle);
					} else if(FileTypeDetector.getInstance().type == 2) {
						Bundle b = new Bundle();
						b.putString("default_intent_key", filename);
						ActivityNavigator.getInstance().startActivity(ReaderOfUmdCartoon.class, b);
					}
					else {
						Toast.makeText(this, "不支持的UMD格式", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("filename", filename);
				bundle.putInt("groupid", groupId);
				TextReader.launch(bundle);
			}
		} else if(FileNameUtils.getExtension(filename).equalsIgnoreCase("")) {
			importTheme(filename);
		}else if(FileNameUtils.getExtension(filename).equalsIgnoreCase("")) {
			importFont(filename);
		} else if(FileNameUtils.getExtension(filename).equalsIgnoreCase("zip")) {
			Bundle b = new Bundle();
			b.putString("filename", filename);
			b.putString("compress_type", "zip");
			ActivityNavigator.getInstance().startActivity(ZipFileView.class, b);
		} else if(FileNameUtils.getExtension(filename).equalsIgnoreCase("")) {
			Bundle b = new Bundle();
			b.putString("filename", filename);
			b.putString("compress_type", "");
			ActivityNavigator.getInstance().startActivity(ZipFileView.class, b);
		} else if(PictureBrowser.isImageFile(filename)) {
			Bundle b = new Bundle();
			b.putString("default_intent_key", filename);
			ActivityNavigator.getInstance().startActivity(PictureBrowser.class, b);
		} else {
			// openWithSystemApp returning false means no app took the file, which is then
			// reported.
			if(!FileUtils.openWithSystemApp(filename))
				Toast.makeText(this, "无法打开：找不到合适的应用程序", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the voice recognition result into the open search field; once the panel is dismissed
	 * its listener has nulled searchDialog, so a late result is dropped.
	 */
	private void setSearchText(String text) {
		if (searchDialog != null) {
			EditText searchET = (EditText) searchDialog.findViewById(R.id.search_et);
			searchET.setText(text);
		}
	}

	/**
	 * Runs the clipboard paste into the current folder, copying when operateMode is 1 and moving
	 * otherwise; isAscend goes straight to FileListModel.paste, and the returned number becomes
	 * the task result that onComplete inspects.
	 */
	private int countFiles(boolean isAscend) {
		return FileListModel.paste(currentDir, operateMode == 1, isAscend);
	}

	/**
	 * Builds the long-press menu: two fixed rows of common commands plus an extra row chosen by
	 * whether the entry is an image, a book, another recognised file type or a folder. The dialog
	 * callback switches on which, using the command ids 0 to 12 that appear in this method.
	 */
	private void showItemMenu(int position) {
		selectedPos = position;
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("item1", "");
		map.put("", 0);
		map.put("item2", "");
		map.put("", 1);
		map.put("item3", "");
		map.put("", 2);
		map.put("item4", "");
		map.put("", 3);
        data.add(map);
        map = new HashMap<String,Object>();
		map.put("item1", "");
		map.put("", 4);
		map.put("item2", "");
		map.put("", 5);
        data.add(map);  
        
        String filename = (String)items.get(position).get("name");
        String filepath = currentDir + filename;
        if(PictureBrowser.isImageFile(filepath)) {
        	map = new HashMap<String,Object>();
        	map.put("item1", "设为阅读背景");
        	map.put("", 12);
        	data.add(map);  
        } else if(FileUtils.isBookFile(filepath)) {
        	map = new HashMap<String,Object>();
        	map.put("item1", "");
        	map.put("", 7);
        	data.add(map);
        } else  if(filename.toLowerCase().endsWith("")) {
			map = new HashMap<String,Object>();
			map.put("item1", "");
			map.put("", 9);
        	data.add(map);
        }
        else  if(filename.toLowerCase().endsWith("")) {
			map = new HashMap<String,Object>();
			map.put("item1", "");
			map.put("", 11);
        	data.add(map);
        }
        else if((Boolean) items.get(position).get("is_dir")) {
        	map = new HashMap<String,Object>();
        	map.put("item1", "");
			map.put("", 8);
        	map.put("item2", "");
			map.put("", 10);
			data.add(map);
			map = new HashMap<String,Object>();
			map.put("item1", "");
			map.put("", 6);
			data.add(map);
        }
		dialog = DialogFactory.createListDialog(this, data,false, new DialogListAdapter.OnDialogItemClick() {
			@Override
			public void onItemClick(int which, String cmd) {
				// The row is read again through selectedPos because this callback runs after the
				// dialog was shown, so the command acts on the row the menu was opened for.
				dialog.dismiss();
				String filename = (String)items.get(selectedPos).get("name");
				String fullPath = currentDir + filename;
				int num = selectedPos;
				switch (which) {
				// Asks for confirmation, then deletes the single row in task type 5; onComplete
				// removes the row from items only when the delete reports success.
				case 0:{						
					DialogBuilder.create(Fileman.this, true)
					.setMessage("" + filename + "")
					.setButtons("", null, new String[0])
					.setButtonColors(-1, -2302756)
					.setClickListener(new DialogBuilder.DialogClickListener() {
						@Override
						public void onClick(int id) {
							Object[] tasks = {
								5, num
							};
							BackgroundTask task = new BackgroundTask(Fileman.this, "", 2, Fileman.this, 0);
					        task.startTask(tasks);
						}
					});
					break;
				}
				// Marks the row in fileManager's clipboard and shows the paste toolbar; the
				// transfer itself waits for the toolbar's copy or cut button in the destination
				// folder.
				case 1:{
					moveItemAt(num);
					setToolbarVisible(true);
					break;
				}
				case 2:{
					copyItemAt(num);
					setToolbarVisible(true);
					break;
				}
				case 3:{
					showRenameDialog(num);
					break;
				}
				case 4:{
					shareFiles(fullPath);
					break;
				}
				// Task type 4 compresses this one entry into the current folder through
				// moveFileAt, and onComplete then reloads the rows.
				case 5:{
					Object[] tasks = {
							4, num
						};
					BackgroundTask task = new BackgroundTask(Fileman.this, "", 2, Fileman.this, 0);
			        task.startTask(tasks);					
					break;
				}
				case 6:{//扫描书籍
					scanBooks(fullPath);
					break;
				}
				case 7:{//添加书籍到书柜
					// Adds one book to the shelf with its type, metadata from the file and the
					// row's size text. The first element of the returned array picks the reaction:
					// -10 refreshes the foreground activity, and any other value except -1 shows
					// the already-on-shelf toast.
					int dat = FileUtils.getFileType(filename);
					Map<String, Object> ret = DisplayUtils.getBookInfo(fullPath, filename);
					String bookName = "";
					if(ret != null && ret.containsKey("novel_name"))
						bookName = (String) ret.get("novel_name");
					long apos[] = Config.AddReadRecord(-1, fullPath, bookName, dat, 0, (String) items.get(selectedPos).get("info"), null, false, false, 0, 0, groupId);
					if(apos[0] == -10) {
						MyApplication.getInstance().refreshForegroundActivity();
						Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
					} else if(apos[0]!=-1) {
						Toast.makeText(Fileman.this, "~该书籍已在书架中~", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 8:{
					// Stores the folder, with a trailing slash, in the quick directory list that
					// the picker opened from tool cell 7 reads.
					if (Config.AddPathRecord(fullPath+"/")) {
						Toast.makeText(Fileman.this, "快捷目录添加成功", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 9:{
					if (Config.AddAppTheme(fullPath, 0, "") != null) {
						Toast.makeText(Fileman.this, "~导入皮肤包成功~", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// This folder becomes the start directory used by the home tool cell and, when the
				// start directory is locked, by onCreate.
				case 10:{
					Config.FilemanSec.iUserInitDir = fullPath+"/";
					Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
					break;
				}
				case 11:{
					FileNameUtils fileUtil = new FileNameUtils(fullPath);
					if(Config.AddReadTtfs(fileUtil.getBaseName(), fullPath)) {
						Toast.makeText(Fileman.this, "~导入阅读字体成功~", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Stores the image as the reading background through TextReader and confirms with
				// a toast.
				case 12:{
					TextReader.setReadBgImage(fullPath);
					Toast.makeText(Fileman.this, "设置阅读背景成功", Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			}
		});
	}

	/**
	 * Shows the folder path in the header and saves it as the last folder, which onCreate restores
	 * when the start directory is not locked.
	 */
	private void showDir(String currentDir2) {
		Config.FilemanSec.sLastDir = currentDir2;
		((TextView) findViewById(R.id.fileman_dir)).setText(currentDir2);
	}

	/**
	 * Opens a bottom sheet with the current name, selected up to the extension. Saving closes the
	 * sheet only when the new name is non-empty and fileManager.rename succeeds; then only that
	 * row's name is patched in place, without re-sorting or relisting.
	 */
	private void showRenameDialog(final int num) {
		final BottomDialog dialog = new BottomDialog(this, R.layout.single_new_edit);
		dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.dlg_topbg));
		int titleHeight = titleLayout.getHeight();
		// The sheet spans from below the title bar to the bottom of the content view, and the
		// bottom offset keeps it above the tool grid and storage bar with an 8 pixel gap.
		dialog.setPosition(Gravity.TOP, titleHeight, getWindow().getDecorView().findViewById(android.R.id.content).getHeight() - titleHeight, true);
		int menuHeight = menuGrid.getHeight();
		dialog.setBottomOffset(menuHeight + 8 + ((View)storageInfo.getParent()).getHeight());
		TextView titleTV = (TextView)dialog.findViewById(R.id.title_tv);
		titleTV.setText("");
		
		View edit_panel = dialog.findViewById(R.id.search_panel);
		final EditText nameET = (EditText) dialog.findViewById(R.id.name_et);
		String fileName = fileManager.getName(num);
		nameET.setText(fileName);
		nameET.setSelection(0, FileNameUtils.getBaseNameLength(fileName));//选中文件名,不包括扩展名
		if(Config.ReaderSec.iNightmode) {
			nameET.setTextColor(getResources().getColor(R.color.custom_edit_text_color_night));
			nameET.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color_night));
			edit_panel.setBackgroundResource(R.drawable.edit_bg_night);
			edit_panel.setPadding(0, 0, 0, 0);
		} else {
			nameET.setTextColor(getResources().getColor(R.color.custom_edit_text_color));
			nameET.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color));
			edit_panel.setBackgroundResource(R.drawable.edit_bg);
			edit_panel.setPadding(0, 0, 0, 0);
		}
		dialog.show();
		AutoNightTextView actionBT = (AutoNightTextView)dialog.findViewById(R.id.action_tv);
		actionBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = nameET.getText().toString();
				if(newName != null && newName.length() > 0 && fileManager.rename(num, newName)) {
					items.get(num).put("name", newName);
					((BaseAdapter) listView.getInnerAdapter()).notifyDataSetChanged();
					Toast.makeText(Fileman.this, R.string.rename_success, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Splits path into folder and name, relists that folder with the name highlighted and switches
	 * the main sliding screen to page 0; a null path only shows a toast.
	 */
	private void navigateTo(String path) {
		if (path != null) {
			FileNameUtils fileUtil = new FileNameUtils(path);
			currentDir = fileUtil.getDirectory();
			currentName = fileUtil.getFileName();
			showDir(currentDir);
			layoutAnim.setOrder(LayoutAnimationController.ORDER_NORMAL);
			refreshCurrent();
			MainSlidingActivity.getInstance().selectPage(0);
		} else {
			Toast.makeText(this, R.string.no_such_fle, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same bottom sheet as renaming, used to create an entry in the current folder; isDir is
	 * passed to createFile, and on success the list refreshes scrolled to the new name.
	 */
	private void showNewFolderDialog(final boolean isDir) {
		final BottomDialog dialog = new BottomDialog(this, R.layout.single_new_edit);
		dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.dlg_topbg));
		int titleHeight = titleLayout.getHeight();
		dialog.setPosition(Gravity.TOP, titleHeight, getWindow().getDecorView().findViewById(android.R.id.content).getHeight() - titleHeight, true);
		int menuHeight = menuGrid.getHeight();
		dialog.setBottomOffset(menuHeight + 8 + ((View)storageInfo.getParent()).getHeight());
		TextView titleTV = (TextView)dialog.findViewById(R.id.title_tv);
		titleTV.setText("创建新文件夹");
		View edit_panel = dialog.findViewById(R.id.search_panel);
		final EditText nameET = (EditText) dialog.findViewById(R.id.name_et);
		nameET.setHint("新文件夹名称");
		if(Config.ReaderSec.iNightmode) {
			nameET.setTextColor(getResources().getColor(R.color.custom_edit_text_color_night));
			nameET.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color_night));
			edit_panel.setBackgroundResource(R.drawable.edit_bg_night);
			edit_panel.setPadding(0, 0, 0, 0);
		} else {
			nameET.setTextColor(getResources().getColor(R.color.custom_edit_text_color));
			nameET.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color));
			edit_panel.setBackgroundResource(R.drawable.edit_bg);
			edit_panel.setPadding(0, 0, 0, 0);
		}
		AutoNightTextView actionBT = (AutoNightTextView)dialog.findViewById(R.id.action_tv);
		dialog.show();
		actionBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newFolderName = nameET.getText().toString();
				if (newFolderName != null && newFolderName.length() > 0 && fileManager.createFile(currentDir, newFolderName, isDir)) {
					currentName = newFolderName;
					refreshCurrent();
					dialog.dismiss();
				}
			}
		});
	}

	private void clearLayoutState() {

	}

	/**
	 * Sets move mode and records the row in fileManager's clipboard; copyItemAt differs only in
	 * the mode it sets.
	 */
	private void moveItemAt(int position) {
		operateMode = 2;
		fileManager.markForClipboard(position);
	}
	
	/**
	 * Asks for confirmation, then registers the theme package; when applying it succeeds, the
	 * theme list is reloaded and the list's sticky header background is captured again.
	 */
	private void importTheme(String filePath){
		DialogBuilder.create(this, true).setMessage("导入并启用皮肤包?")
		.setButtons("", null, new String[0])
		.setClickListener(new DialogBuilder.DialogClickListener() {
			@Override
			public void onClick(int id) {
				String ret = Config.AddAppTheme(filePath, 0, "");
				if(ret != null) {
					if(MyApplication.getInstance().applyTheme(ret)) {
						Config.GetAppThemes(MyApplication.pendingSessions);
						listView.captureStickyBackground(false);
					}
				} else {
					Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * True while the list is in batch mode: item clicks then toggle check marks instead of opening
	 * entries, and long presses and flings are ignored.
	 */
	private boolean multiSelect = false;
	
	/**
	 * Flips multiSelect. Entering puts the unselected mark on every row; leaving clears the marks,
	 * or with reload set rebuilds all rows from fileManager instead. The adapter is notified here
	 * only when reload is false, because reloadItems notifies it itself.
	 */
	private void toggleSelectAll(boolean reload) {
		multiSelect = !multiSelect;
		int len = items.size();
	    if(multiSelect) {
			for(int i = 0;i < len;i++) {
				items.get(i).put("check_type", R.drawable.unselected);
			}
		} else {
			if(!reload) {
				for(int i = 0;i < len;i++) {
					items.get(i).put("check_type", 0);
				}
			} else {
				reloadItems(reload);
			}
		}
	    
		if(!reload) {
			BaseAdapter fileAdapter = (BaseAdapter)listView.getInnerAdapter();
			fileAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fills the eight-cell tool grid; the click switch below relies on this cell order, so adding
	 * or moving a cell means changing its position case as well.
	 */
	private void initToolbar() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_local);
        items.add(item);
		
		item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_newfolder);
        items.add(item);
		
		item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_batchdel);
        items.add(item);

        item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_wifi);
        items.add(item);
        
        item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_backup);
        items.add(item);
		
		item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_home);
        items.add(item);
		
		item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_sort);
        items.add(item);
		
		item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.toptool_fav);
        items.add(item);
		
        menuGrid = (NoScrollGridView)findViewById(R.id.menu_gv);
        ToolMenuAdapter menuAdapter = new ToolMenuAdapter(this, items);
		AdapterWrapper menuWrapper = new AdapterWrapper(menuAdapter, R.layout.toptool_menu_item);
		menuGrid.setAdapter(menuWrapper);
		listView.stickHeader(pagerLayout, new boolean[0]);
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				switch (position) {
				case 0: {//本地
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Bundle b = new Bundle();
							b.putInt("default_intent_key", groupId);
							ActivityNavigator.getInstance().startActivity(
									MyBooksActivity.class, b);
						}
					}, 300);
					break;
				}
				case 1: {//新建文件夹
					showNewFolderDialog(true);
					break;
				}
				case 2: {//多选
					enterSelectMode();
					break;
				}
				case 3: {
					startActivity(new Intent(Fileman.this, HttpServer.class));
	                break;
				}
				case 4: {//返回上层
					goUp();
					break;
				}
				// Goes to the configured start directory with a trailing slash added, and falls
				// back to the storage root when that folder no longer exists.
				case 5: {//起始目录
					currentDir = Config.FilemanSec.iUserInitDir;
					if (!currentDir.endsWith("/")) {
						currentDir = currentDir + "/";
					}
					if(!new File(currentDir).exists()) {
						currentDir = ScreenUtils.storageRoot + "/";
					}
					showDir(currentDir);
					layoutAnim.setOrder(LayoutAnimationController.ORDER_NORMAL);
					refreshCurrent();
					break;
				}
				case 6: {//排序方式
					showSortDialog();
					break;
				}
				// Opens the quick directory picker at four fifths of the title width (a 1000 px
				// title gives 800) and the window height minus an indicator dimension; below API
				// 19 the status bar height is also subtracted unless the app is full screen. The
				// chosen folder comes back in onActivityResult under request code 100.
				case 7: {//快捷目录
					int pickerW = titleLayout.getWidth() * 4/5;
					int pickerH = listView.getRootView().getHeight() - getResources().getDimensionPixelSize(R.dimen.progress_indicator);
					if(Build.VERSION.SDK_INT < 19)
						pickerH -= (Config.SystemSec.iAppFullscreen?0:ScreenUtils.statusBarHeight);
					Intent i = new Intent(Fileman.this, FilePathMarkManager.class);
					i.putExtra("default_intent_key2", pickerW);
					i.putExtra("default_intent_key3", pickerH);
					startActivityForResultWithAnim(i, 100, R.anim.transit_in_fromright, 0);
					break;
				}
				default:
					break;
				}
			}
		});
	}

	private void copyItemAt(int position) {
		operateMode = 1;
		fileManager.markForClipboard(position);
	}
	
	/**
	 * Asks for confirmation, then registers the file as a reading font under its base name.
	 */
	private void importFont(String filePath){
		FileNameUtils fileUtil = new FileNameUtils(filePath);
		final String fontName = fileUtil.getBaseName();
		DialogBuilder.create(this, true).setMessage("" + fontName + "\"到阅读字体库？\n提示: 将字体放于/sdcard/iBook/fonts/目录下可自动加载")
		.setButtons("", null, new String[0])
		.setClickListener(new DialogBuilder.DialogClickListener() {
			@Override
			public void onClick(int id) {
				if(Config.AddReadTtfs(fontName, filePath)) {
					Toast.makeText(Fileman.this, "~添加字体成功~", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Formats the size of the external storage through the storage_info string into the bottom
	 * bar; the task completions that change files call it again afterwards.
	 */
	private void showStorageInfo() {
		String storageStatus;
		storageStatus = String.format( getString(R.string.storage_info), StorageUtils.formatStorage( StorageUtils.getStorageSize(Environment.getExternalStorageDirectory().getPath()) ) );
		storageInfo.setText(storageStatus);
	}

	/**
	 * collectUris turns the path into content URIs; a null or empty result means there is nothing
	 * to share and only a toast is shown.
	 */
	private void shareFiles(String fullPath) {
		ArrayList<Uri> checkedUris = FileListModel.collectUris(fullPath, null);
		if (checkedUris != null && checkedUris.size() > 0)
			FileUtils.shareUris(this, checkedUris);
		else
			Toast.makeText(Fileman.this, "请选择文件或者非空文件夹", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Changes check marks and reports the change to BatchToolBar: -1 marks every row, turns
	 * multiSelect on and sends the row total, -2 unmarks every row and sends 0, and any other
	 * index flips that one row, sending Integer.MAX_VALUE for one more or Integer.MIN_VALUE for
	 * one fewer. Returns false and changes nothing when there are no rows.
	 */
	private boolean toggleCheck(int index) {
		if (items != null && items.size() > 0) {
			int len = items.size();
			if(-1 == index) {//全选
				multiSelect = true;
				for(int i = 0;i < len;i++) {
					items.get(i).put("check_type", R.drawable.selected_pin);
				}
				BatchToolBar.updateSelectCount(len);
			} else if(-2 == index) {
				for(int i = 0;i < len;i++) {
					items.get(i).put("check_type", R.drawable.unselected);
				}
				BatchToolBar.updateSelectCount(0);
			} else {
				Map<String, Object> item = items.get(index);
				// A row outside batch mode has check_type 0, matches neither mark and stays
				// unchanged.
				int check = (Integer) item.get("check_type");
				if (check == R.drawable.unselected) {
					item.put("check_type", R.drawable.selected_pin);
					BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
				} else if (check == R.drawable.selected_pin) {
					item.put("check_type", R.drawable.unselected);
					BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
				}
			}
			BaseAdapter fileAdapter = (BaseAdapter) listView.getInnerAdapter();
			fileAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Builds the text shown when the list has no rows; a click on it goes up one folder through
	 * onClick. Its wording depends on whether the card was available when the view was created.
	 */
	private View createEmptyView(){
		emptyView = new TextView(this);
		emptyView.setClickable(true);
		emptyView.setGravity(Gravity.CENTER);
		// Unit 0 is pixels, so the dimension is used as the resource already converted it.
		emptyView.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.label_text_height));
		emptyView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		emptyView.setPadding(16, 0, 6, 0);
		emptyView.setLineSpacing(0.0f, 1.2f);
		if(ScreenUtils.getInstance().sdCardAvailable)
			emptyView.setText("(空)\n点击返回上层");
		else
			emptyView.setText("(USB模式下无法加载存储卡)");
		emptyView.setOnClickListener(this);
		return emptyView;
	}
	
	/**
	 * Starts task type 6 over fullPath with the fourth ScanDirs entry as its second argument;
	 * onComplete then puts the books found onto a shelf.
	 */
	private void scanBooks(String fullPath) {
		String path = ScanDirs.dirs[3];
		Object tasks[] = {
			6, fullPath, path
		};
		BackgroundTask task = new BackgroundTask(this, "正在扫描书籍", 2, this, 0);
        task.startTask(tasks);
	}

	private void setListeners(){

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(multiSelect)
					toggleCheck(arg2);
				else
					onItemOpen(arg2);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (!multiSelect) {
					showItemMenu(arg2);
				}
				// Returning true consumes the long press, so no item click follows it, even in
				// batch mode where no menu opens.
				return true;
			}
		});
	}

	/**
	 * Enters batch mode only when there are rows and it is not already active: the tool grid is
	 * disabled, the list is shortened by the toolbar height so the batch toolbar does not cover
	 * rows, every row gets the unselected mark and the toolbar is shown. Returns whether it
	 * entered.
	 */
	private boolean enterSelectMode() {
		BaseAdapter fileAdapter = (BaseAdapter)listView.getInnerAdapter();
		if(fileAdapter != null && fileAdapter.getCount() > 0 && !multiSelect) {
			menuGrid.setEnabled(false);
			listView.getLayoutParams().height = listView.getHeight()-ThemeManager.toolbarHeight;
			toggleSelectAll(false);
			showSelectionToolbar();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Undoes enterSelectMode by giving back the toolbar height, clearing marks and dismissing the
	 * batch toolbar; onKeyDown relies on the false result to fall through to back navigation.
	 */
	private boolean exitSelectMode() {
		if(multiSelect) {
			menuGrid.setEnabled(true);
			listView.getLayoutParams().height += ThemeManager.toolbarHeight;
			toggleSelectAll(false);
			BatchToolBar.dismissIfShowing();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows three two-choice groups bound to file browser settings: lock start directory, back key
	 * action and hidden-file visibility. Each pair acts like radio buttons: tapping the unselected
	 * item selects it, deselects its partner and flips the setting, and the hidden-files group
	 * also rebuilds the rows with the new visibility.
	 */
	private void showPrefs() {
		final BottomDialog dialog = DialogBuilder.create(this, R.layout.file_pref_prop, titleLayout.getHeight(), true).build();
		int menuHeight = menuGrid.getHeight();
		dialog.setBottomOffset(menuHeight + 8 + ((View)storageInfo.getParent()).getHeight());
		dialog.findViewById(R.id.horiline_0).setBackgroundColor(ThemeManager.getInstance().paletteColors[1]);
		dialog.findViewById(R.id.horiline_1).setBackgroundColor(ThemeManager.getInstance().paletteColors[1]);
		View.OnClickListener clistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the already-selected item is ignored, so the setting flips only when
				// the choice actually changes.
				if (!v.isSelected()) {
					v.setSelected(true);
					if (Config.FilemanSec.iLockStartDirectory) {
						dialog.findViewById(R.id.group_1_item1_tv).setSelected(false);
					} else {
						dialog.findViewById(R.id.group_1_item2_tv).setSelected(false);
					}
					Config.FilemanSec.iLockStartDirectory = !Config.FilemanSec.iLockStartDirectory;
				}
			}
		};
		
		Drawable[] states = new Drawable[]{null, ThemeManager.createShapeDrawable(ThemeManager.getInstance().paletteColors[0], new Object[0])};
		ColorStateList csl = DisplayUtils.createColorStateList(ThemeManager.getInstance().paletteColors[1], ThemeManager.getInstance().paletteColors[0]);
	
		TextView dialogItem = (TextView) dialog.findViewById(R.id.group_1_tv);
		dialogItem.setTextColor(ThemeManager.getInstance().paletteColors[0]);
		dialogItem = (TextView) dialog.findViewById(R.id.group_1_item1_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(clistener);
		dialogItem = (TextView) dialog.findViewById(R.id.group_1_item2_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(clistener);
		
		if (Config.FilemanSec.iLockStartDirectory) {
			dialog.findViewById(R.id.group_1_item1_tv).setSelected(true);
		} else {
			dialog.findViewById(R.id.group_1_item2_tv).setSelected(true);
		}
		
		clistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					// iBackAction alternates between 1, which onKeyDown uses to go up a folder,
					// and 2, which makes back close the screen.
					if (Config.FilemanSec.iBackAction == 1) {
						dialog.findViewById(R.id.group_2_item1_tv).setSelected(false);
						Config.FilemanSec.iBackAction = 2;
					} else {
						dialog.findViewById(R.id.group_2_item2_tv).setSelected(false);
						Config.FilemanSec.iBackAction = 1;
					}
				}
			}
		};
		
		dialogItem = (TextView) dialog.findViewById(R.id.group_2_tv);
		dialogItem.setTextColor(ThemeManager.getInstance().paletteColors[0]);
		dialogItem = (TextView) dialog.findViewById(R.id.group_2_item1_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(clistener);
		dialogItem = (TextView) dialog.findViewById(R.id.group_2_item2_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(clistener);
		
		if (Config.FilemanSec.iBackAction == 1) {
			dialog.findViewById(R.id.group_2_item1_tv).setSelected(true);
		} else {
			dialog.findViewById(R.id.group_2_item2_tv).setSelected(true);
		}
		
		clistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					if (Config.FilemanSec.iHideFilesVisible) {
						dialog.findViewById(R.id.group_3_item1_tv)
								.setSelected(false);
					} else {
						dialog.findViewById(R.id.group_3_item2_tv)
								.setSelected(false);
					}
					Config.FilemanSec.iHideFilesVisible = !Config.FilemanSec.iHideFilesVisible;
					reloadItems(true);
				}
			}
		};
		
		dialogItem = (TextView) dialog.findViewById(R.id.group_3_tv);
		dialogItem.setTextColor(ThemeManager.getInstance().paletteColors[0]);
		dialogItem = (TextView) dialog.findViewById(R.id.group_3_item1_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(clistener);
		dialogItem = (TextView) dialog.findViewById(R.id.group_3_item2_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(clistener);
		
		if (Config.FilemanSec.iHideFilesVisible) {
			dialog.findViewById(R.id.group_3_item1_tv).setSelected(true);
		} else {
			dialog.findViewById(R.id.group_3_item2_tv).setSelected(true);
		}
	}
	/**
	 * Same radio-style layout for sort key, direction and folder-versus-file priority. The key
	 * items carry sort types 0 to 3 as view tags, which the listener copies into iSortType; every
	 * change re-sorts and rebuilds the rows through refreshSorted without reapplying the
	 * hidden-files setting.
	 */
	private void showSortDialog() {
		final BottomDialog dialog = DialogBuilder.create(this, R.layout.file_sort_prop, titleLayout.getHeight(), true).build();
		int menuHeight = menuGrid.getHeight();
		dialog.setBottomOffset(menuHeight + 8 + ((View)storageInfo.getParent()).getHeight());
		dialog.findViewById(R.id.horiline_0).setBackgroundColor(ThemeManager.getInstance().paletteColors[1]);
		dialog.findViewById(R.id.horiline_1).setBackgroundColor(ThemeManager.getInstance().paletteColors[1]);
		
		Drawable[] states = new Drawable[]{null, ThemeManager.createShapeDrawable(ThemeManager.getInstance().paletteColors[0], new Object[0])};
		ColorStateList csl = DisplayUtils.createColorStateList(ThemeManager.getInstance().paletteColors[1], ThemeManager.getInstance().paletteColors[0]);
		
		View.OnClickListener oclistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					// The item to deselect is found from the old sort type before it is
					// overwritten with the tapped item's tag.
					if (Config.FilemanSec.iSortType == 0) {
						dialog.findViewById(R.id.byname_tv).setSelected(false);
					} else if (Config.FilemanSec.iSortType == 1) {
						dialog.findViewById(R.id.bytype_tv).setSelected(false);
					} else if (Config.FilemanSec.iSortType == 2) {
						dialog.findViewById(R.id.bysize_tv).setSelected(false);
					} else if (Config.FilemanSec.iSortType == 3) {
						dialog.findViewById(R.id.bytime_tv).setSelected(false);
					}
					Config.FilemanSec.iSortType = (Integer) v.getTag();
					refreshSorted();
				}
			}
		};
		
		TextView dialogItem = (TextView) dialog.findViewById(R.id.category_tv);
		dialogItem.setTextColor(ThemeManager.getInstance().paletteColors[0]);
		dialogItem = (TextView) dialog.findViewById(R.id.byname_tv);
		dialogItem.setTag(0);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		dialogItem = (TextView) dialog.findViewById(R.id.bytype_tv);
		dialogItem.setTag(1);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		dialogItem = (TextView) dialog.findViewById(R.id.bysize_tv);
		dialogItem.setTag(2);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		dialogItem = (TextView) dialog.findViewById(R.id.bytime_tv);
		dialogItem.setTag(3);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		
		if (Config.FilemanSec.iSortType == 0) {
			dialog.findViewById(R.id.byname_tv).setSelected(true);
		} else if (Config.FilemanSec.iSortType == 1) {
			dialog.findViewById(R.id.bytype_tv).setSelected(true);
		} else if (Config.FilemanSec.iSortType == 2) {
			dialog.findViewById(R.id.bysize_tv).setSelected(true);
		} else if (Config.FilemanSec.iSortType == 3) {
			dialog.findViewById(R.id.bytime_tv).setSelected(true);
		}

		oclistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					if (Config.FilemanSec.iSortAscend) {
						dialog.findViewById(R.id.ascsort_tv).setSelected(false);
					} else {
						dialog.findViewById(R.id.dessort_tv).setSelected(false);
					}
					Config.FilemanSec.iSortAscend = !Config.FilemanSec.iSortAscend;
					refreshSorted();
				}
			}
		};
		
		dialogItem = (TextView) dialog.findViewById(R.id.sort_tv);
		dialogItem.setTextColor(ThemeManager.getInstance().paletteColors[0]);
		dialogItem = (TextView) dialog.findViewById(R.id.ascsort_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		dialogItem = (TextView) dialog.findViewById(R.id.dessort_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		
		if (Config.FilemanSec.iSortAscend) {
			dialog.findViewById(R.id.ascsort_tv).setSelected(true);
		} else {
			dialog.findViewById(R.id.dessort_tv).setSelected(true);
		}

		oclistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					if (Config.FilemanSec.iFileFolderOrderType == 0) {
						dialog.findViewById(R.id.fold_first_tv).setSelected(false);
						Config.FilemanSec.iFileFolderOrderType = 1;
					} else {
						dialog.findViewById(R.id.file_first_tv).setSelected(false);
						Config.FilemanSec.iFileFolderOrderType = 0;
					}
					refreshSorted();
				}
			}
		};
		
		dialogItem = (TextView) dialog.findViewById(R.id.priority_tv);
		dialogItem.setTextColor(ThemeManager.getInstance().paletteColors[0]);
		dialogItem = (TextView) dialog.findViewById(R.id.fold_first_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		dialogItem = (TextView) dialog.findViewById(R.id.file_first_tv);
		dialogItem.setTextColor(csl);
		dialogItem.setBackgroundDrawable(ThemeManager.createSelector(states));
		dialogItem.setOnClickListener(oclistener);
		
		if (Config.FilemanSec.iFileFolderOrderType == 0) {
			dialog.findViewById(R.id.fold_first_tv).setSelected(true);
		} else {
			dialog.findViewById(R.id.file_first_tv).setSelected(true);
		}
	}
	
	/**
	 * Leaves batch mode first by flipping multiSelect off and clearing marks, since old marks
	 * would not match the new rows, then lists currentDir scrolled to currentName.
	 */
	private void refreshCurrent() {
		if(multiSelect) {
			toggleSelectAll(false);
		}
		refreshList(currentDir, currentName);
	}
	
	/**
	 * splitPath yields the parent folder and the name of the folder being left, so the parent
	 * opens scrolled back to it; a null result leaves folder and list unchanged.
	 */
	private void goUp(){
		String[] prePath = FileNameUtils.splitPath(currentDir);
		if (prePath != null) {
			currentDir = prePath[0];
			currentName = prePath[1];
			showDir(currentDir);
			layoutAnim.setOrder(LayoutAnimationController.ORDER_REVERSE);
			refreshCurrent();
		}
	}
	
	/**
	 * Shows the batch toolbar with the row total and four action cells for delete, copy, add to
	 * shelf and compress, in the order of the codes 0 to 3 that onSelectionChanged handles.
	 */
	private void showSelectionToolbar() {
		BatchToolBar.show(this);
		BatchToolBar.setTotal(((BaseAdapter) listView.getInnerAdapter()).getCount());
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		Map<String,Object> item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.seltool_del);
        data.add(item);  
        item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.seltool_copy);
        data.add(item);
        item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.seltool_addtobookshelf);
        data.add(item);
        item = new HashMap<String,Object>();
		item.put("text", "");
		item.put("image", R.drawable.seltool_zip);
        data.add(item);
		BatchToolBar.showItems(data, this);
	}
	
	private void refreshSorted() {
		reloadItems(false);
	}

	/**
	 * Starts the paste as task type 2 with flag 0 when a mode is set; the flag reaches
	 * FileListModel.paste as its last argument, and onComplete may start the task again with flag
	 * 1 after the user agrees to overwrite.
	 */
	private void runCopyTask() {
		if(operateMode != 0) {
			Object[] tasks = {//总是传递复制任务type
				2,0
			};
			BackgroundTask task = new BackgroundTask(this, "", 2, this, 0);
	        task.startTask(tasks);
		}
	}
	
	/**
	 * Gathers the URIs of all marked rows into one list by passing the list back into collectUris
	 * each time, then shares them together; returns false when nothing was found.
	 */
	private boolean shareSelected() {
		ArrayList<Uri> uris = null;
		Map<String, Object> item;
		String fullPath;
		for (int i = 0, size = items.size(); i < size; i++) {
			item = items.get(i);
			if ((Integer) item.get("check_type") == R.drawable.selected_pin) {
				fullPath = currentDir + item.get("name").toString();
				uris = FileListModel.collectUris(fullPath, uris);
			}
		}
		boolean hasFile = uris != null && uris.size() > 0;
		if(hasFile) {
			FileUtils.shareUris(this, uris);
		}
		return hasFile;
	}
	
	/**
	 * Sets copy mode and puts the marked rows on the system clipboard as full paths, folders with
	 * a trailing slash, each followed by the separator; for a folder a and a file b.txt in /sd/
	 * the text is /sd/a/`~/sd/b.txt`~.
	 */
	private void copyPathsToClipboard() {
		operateMode = 1;
		StringBuilder filePathBuilder = new StringBuilder();
		String fullPath;
		Map<String, Object> item;
		for (int i = 0, size = items.size(); i < size; i++) {
			item = items.get(i);
			if ((Integer) item.get("check_type") == R.drawable.selected_pin) {
				if((Boolean) item.get("is_dir")) {
					fullPath = currentDir + item.get("name").toString() + "/";
				} else {
					fullPath = currentDir + item.get("name").toString();
				}
				filePathBuilder.append(fullPath);
				filePathBuilder.append("`~");
			}
		}
		DisplayUtils.setClipboardText(filePathBuilder.toString());
	}
	
	/**
	 * Opens the search bottom sheet. Enter or the search icon starts a search when the field is
	 * not empty, over all storage if the second radio button is checked; the voice icon starts
	 * recognition whose result, under request code 101, is written back into the field. Dismissing
	 * the sheet nulls searchDialog.
	 */
	private void showSearchPanel() {
		searchDialog = new BottomDialog(this, R.layout.file_search_panel);
		searchDialog.setContentBackground(ThemeManager.getDrawable(R.drawable.dlg_topbg));
		int titleHeight = titleLayout.getHeight();
		int contentHeight = getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
		searchDialog.setPosition(Gravity.TOP, titleHeight, contentHeight - titleHeight, true);
		int menuHeight = menuGrid.getHeight();
		int panelHeight = menuHeight + 8 + ((View)storageInfo.getParent()).getHeight();
		searchDialog.setBottomOffset(panelHeight);
		final EditText searchET = (EditText) searchDialog.findViewById(R.id.search_et);
		View edit_panel = searchDialog.findViewById(R.id.search_panel);
		if(Config.ReaderSec.iNightmode) {
			searchET.setTextColor(getResources().getColor(R.color.custom_edit_text_color_night));
			searchET.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color_night));
			edit_panel.setBackgroundResource(R.drawable.edit_bg_night);
			edit_panel.setPadding(0, 0, 0, 0);
		} else {
			searchET.setTextColor(getResources().getColor(R.color.custom_edit_text_color));
			searchET.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color));
			edit_panel.setBackgroundResource(R.drawable.edit_bg);
			edit_panel.setPadding(0, 0, 0, 0);
		}
		searchET.setHint("");
		final ImageView speechBT = (ImageView) searchDialog.findViewById(R.id.voicesearch_iv);
		final ImageView searchPicBT = (ImageView) searchDialog.findViewById(R.id.search_iv);
		final RadioGroup searchType = (RadioGroup) searchDialog.findViewById(R.id.searchtype_rg);
		searchDialog.show();
		searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				searchDialog = null;
			}
		});
		searchET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed on both key down and key up so the field gets no newline, but
				// the search starts only on key down.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						String keyword = searchET.getText().toString();
						if (keyword != null && keyword.length() > 0) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
							}
							searchKeyword.setLength(0);
							searchKeyword.append(keyword);
							searchFiles(keyword, searchType.getCheckedRadioButtonId() == R.id.search_item2_rb ? true : false);
							searchDialog.dismiss();
						}
					}
					return true;
				}
				return false;
			}
		});
		
		searchPicBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchET.getText().toString();
				if (keyword != null && keyword.length() > 0) {
					searchKeyword.setLength(0);
					searchKeyword.append(keyword);
					searchFiles(keyword, searchType.getCheckedRadioButtonId() == R.id.search_item2_rb ? true : false);
					searchDialog.dismiss();
				}
			}
		});
		
		speechBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VoiceInput.startRecognition(Fileman.this, 101);
			}
		});
	}

	/**
	 * Collects the marked rows that are book files and builds a read record for each through one
	 * catalog reader, closed in finally. Returns the count from Config.BatchAddReadRecord, or -1
	 * when no marked row is a book; an exception stops the loop, but the books gathered before it
	 * are still added.
	 */
	private int batchAddRecords() {
		Vector<File> files = new Vector<File>();
		int len = items.size();
		List<Map<String, Object>> sess = new ArrayList<Map<String, Object>>(); 
		Map<String, Object> item;
		Map<String, Object> ret;
		CatalogDbReader reader = CatalogDbReader.create();
		try {
			for (int i = 0; i < len; i++) {
				item = items.get(i);
				if ((Integer) item.get("check_type") == R.drawable.selected_pin) {
					if(FileUtils.isBookFile(item.get("name").toString())) {
						files.add(fileManager.files.get(i));
						ret = DisplayUtils.buildReadRecord(reader, currentDir + item.get("name").toString(), 
								FileNameUtils.stripExtension(item.get("name").toString()));
						sess.add(ret);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CatalogDbReader.closeCatalog(reader);
		}
		if (files.size() > 0) {
			return Config.BatchAddReadRecord(files, sess, groupId);
		}
		return -1;
	}

	/**
	 * Reapplies theme drawables and colors to the window, header, tool grid, title buttons and
	 * list; the paste toolbar gets the night or day background according to the night mode
	 * setting.
	 */
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		
		((TextView) findViewById(R.id.headtitle)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		((TextView) findViewById(R.id.fileman_dir)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		((TextView) findViewById(R.id.storage_info)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);

		titleLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		menuGrid.setBackgroundColor(ThemeManager.getBackgroundColor());
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		listView.setDivider(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_pref, new int[0]));
		// Forces the rows already on screen to redraw with the new selector and divider.
		listView.invalidateViews();
		
		LinearLayout toolPanel = (LinearLayout) copyButton.getParent();
		if(Config.ReaderSec.iNightmode) {
			toolPanel.setBackgroundResource(R.drawable.continue_copy_bgnight);
		} else {
			toolPanel.setBackgroundResource(R.drawable.continue_copybg);
		}
		searchPanelButton.setColors(0x08000000, -2144128205);
	}

	/**
	 * Compresses the single entry at position into the current folder with ZipUtil; returns true
	 * unless compress throws, and the exception is only printed.
	 */
	boolean moveFileAt(int position){
		boolean success = false;
		ArrayList<File> selectedFile = new ArrayList<File>();
		selectedFile.add(fileManager.files.get(position));
		try {
			ZipUtil.compress(selectedFile, currentDir);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Dispatches BatchToolBar requests: Integer.MAX_VALUE and Integer.MIN_VALUE mark or unmark
	 * every row, -1 leaves batch mode, and 0 to 4 delete, copy, add to shelf, compress and share
	 * the marked rows. Codes 0 to 3 check BatchToolBar.getSelectedCount first and only show a
	 * toast when nothing is marked.
	 */
	@Override
	public void onSelectionChanged(int method, int count) {
		switch (method) {
		case Integer.MAX_VALUE:
			toggleCheck(-1);
			break;
		case Integer.MIN_VALUE:
			toggleCheck(-2);
			break;
		case -1: {
			exitSelectMode();
			break;
		}
		case 0: {
			// After confirmation, task type 1 deletes the marked rows through processSelected.
			if(BatchToolBar.getSelectedCount() > 0) {
				DialogBuilder.create(this, true).setMessage("确定删除所标记的全部文件？")
				.setButtons("", null, new String[0])
				.setButtonColors(-1, -2302756)
				.setClickListener(new DialogBuilder.DialogClickListener() {
					@Override
					public void onClick(int id) {
						BackgroundTask task = new BackgroundTask(Fileman.this, "", 2, Fileman.this, 0);
				        task.startTask(new Object[] {
						        1
					        });
					}
				});
			} else {
				Toast.makeText(Fileman.this, "请先选择要删除的文件", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 1: {
			if(BatchToolBar.getSelectedCount() > 0) {
				// Leaves batch mode but keeps the paste toolbar, so the user can switch to the
				// destination folder before pasting.
				copyPathsToClipboard();
				exitSelectMode();
				setToolbarVisible(true);
			} else {
				Toast.makeText(Fileman.this, "请先选择要复制的文件", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 2: {
			if(BatchToolBar.getSelectedCount() > 0) {
				int ret = batchAddRecords();
				if (ret >= 0) {
					exitSelectMode();
					MyApplication.getInstance().refreshForegroundActivity();
					Toast.makeText(Fileman.this, "" + ret + "", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 3: {
			if(BatchToolBar.getSelectedCount() > 0) {
				// Task type 0 compresses all marked rows in a single call to moveSelected.
				BackgroundTask task = new BackgroundTask(this, "", 2, this, 0);
		        task.startTask(new Object[] {
				        0
			        });
			} else {
				Toast.makeText(Fileman.this, "请先选择要压缩的文件", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 4: {
			if (shareSelected()) {
				exitSelectMode();
			} else {
				Toast.makeText(Fileman.this, "请先选择要分享的文件", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Shows or hides the copy, cut and close bar with its animation only when its visibility
	 * actually changes; hiding also clears operateMode, which is how a finished, declined or
	 * closed paste ends the clipboard operation.
	 */
	public void setToolbarVisible(boolean visible) {
		LinearLayout parent = (LinearLayout) copyButton.getParent();
		if(visible) {
			if(parent.getVisibility() != View.VISIBLE) { 
				parent.setVisibility(View.VISIBLE);
				parent.startAnimation(ThemeManager.getInstance().bottomShowAnim);
			}
		} else {
			if(parent.getVisibility() == View.VISIBLE) {
				operateMode = 0;
				parent.setVisibility(View.GONE);
				parent.startAnimation(ThemeManager.getInstance().bottomDismissAnim);
			}
		}
	}

	/**
	 * Rebuilds the rows when the card comes back, or does a full refresh if nothing was listed
	 * yet, and empties the list when the card is removed.
	 */
	public void onSdcardState(boolean mounted) {
		if(mounted) {
			Logger.debug("2 Sdcard is mounted");
			if(items != null)
				reloadItems(false);
			else
				refreshCurrent();
		} else {
			Logger.debug("1 Sdcard is removed");
			items.clear();
			BaseAdapter fileAdapter = (BaseAdapter)listView.getInnerAdapter();
			fileAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds rows from fileManager without changing folder: force first reapplies the
	 * hidden-files setting, then files are re-sorted and mapped as in fillItems, with every check
	 * mark reset to 0. Unlike fillItems, folders with the special prefix get their real child
	 * count here. The adapter must already exist, since it is notified at the end.
	 */
	public void reloadItems(boolean force) {
		items.clear();
		if(force)
			fileManager.setShowHidden(Config.FilemanSec.iHideFilesVisible);
		fileManager.sort(Config.FilemanSec.iSortType, Config.FilemanSec.iFileFolderOrderType, Config.FilemanSec.iSortAscend);
		List<File> files = fileManager.files;
		String filename;
		String[] child;
		Map<String,Object> item;
		File file;
		for (int i = 0; i < files.size(); i++) {
			file = files.get(i);
			filename = file.getName();
			item = new HashMap<String, Object>();
			item.put("check_type", 0);
			if(file.isDirectory()) {
				item.put("image", R.drawable.folder);
				child = file.list();
				if(child != null)
					item.put("extrainfo", "(" + child.length + ")");
				else
					item.put("extrainfo", "(0)");
			} else {
				item.put("image", 2130838025 + FileUtils.getTypeIndex(filename));
				item.put("info", FileUtils.formatSize(file.length()));
				item.put("extrainfo", dateFormat.format(file.lastModified()));
			}
			item.put("is_dir", file.isDirectory());
			item.put("name", filename);
			items.add(item);
		}
		BaseAdapter fileAdapter = (BaseAdapter)listView.getInnerAdapter();
		fileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Gathers the File for each marked row by the shared index and compresses them together into
	 * the current folder; returns false when nothing is marked or compression throws.
	 */
	boolean moveSelected(){
		boolean success = false;
		ArrayList<File> selectedFile = null;
		for (int i = 0; i < items.size(); i++){
			if ((Integer) items.get(i).get("check_type") == R.drawable.selected_pin){
				if(selectedFile == null)
					selectedFile = new ArrayList<File>();
				selectedFile.add(fileManager.files.get(i));
			}
		}
		if(selectedFile != null) {
			try {
				ZipUtil.compress(selectedFile, currentDir);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	//手势
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A left swipe goes up one folder: horizontal speed above 100 px/s, leftward travel over 50
	 * dp, and more horizontal than vertical movement. Where dip2px(50) is 150 px, a swipe from x
	 * 400 to 240 with a vertical change of 30 travels 160, which beats both 150 and 30, so it goes
	 * up. Returning false lets the touch continue normally.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		//向左快速滑动时返回上层
		if(!multiSelect && Math.abs(velocityX) > 100.0f){
			float ex = e1.getX(), ey = e1.getY();
			if(ex - e2.getX() > DisplayUtils.dip2px(this,50.0f)
					&& Math.abs(ey - e2.getY()) < (ex - e2.getX())){
				goUp();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Every touch is fed to the gesture detector before normal dispatch, so flings are seen even
	 * when they start over the list; the detector's result is ignored, so scrolling and clicks
	 * still reach their views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Deletes the marked rows for task type 1. A first pass sums fileManager.countFiles over the
	 * marked rows to set the progress maximum; the second pass checks for cancellation before each
	 * row, deletes each marked row by index, adds one progress step per marked row and returns how
	 * many deletes succeeded.
	 */
	int processSelected() {
		int count;
		Map<String, Object> item;
		int cnt = 0;
		int deleted = 0;
		for (int i = 0, size = items.size(); i < size; i++) {
			item = items.get(i);
			if ((Integer) item.get("check_type") == R.drawable.selected_pin) {
				count = fileManager.countFiles(i);
				cnt += count;
			}
		}
		BackgroundTask.setProgressMax(cnt);
		for (int i = 0, size = items.size(); i < size; i++) {
			if(BackgroundTask.isTaskCancelled())
				break;
			item = items.get(i);
			if ((Integer) item.get("check_type") == R.drawable.selected_pin) {
				if ((Boolean) item.get("is_dir")) {
					if (fileManager.delete(i))
						deleted++;
				} else if (fileManager.delete(i)) {
					deleted++;
				}
				BackgroundTask.addProgress(1);
			}
		}
		return deleted;
	}
	
	/**
	 * Request 100 comes from the quick directory picker and request 101 from voice recognition;
	 * both act only on result code -1, which is Activity.RESULT_OK, and the first recognition
	 * candidate fills the search field.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		super.onActivityResult(requestCode, resultCode, data);
		//处理返回值
		switch(requestCode) { 
		case 100:
		{
			if(resultCode == -1) {
				// The trailing slash keeps currentDir usable as a prefix when row paths are built.
				currentDir = data.getStringExtra("default_intent_key");
				if (!currentDir.endsWith("/")) {
					currentDir = currentDir + "/";
				}
				showDir(currentDir);
				layoutAnim.setOrder(LayoutAnimationController.ORDER_NORMAL);
				refreshCurrent();
			}
			break;
		}
		case 101: {
			if(resultCode == -1) {
				ArrayList<String> returnData = data.getStringArrayListExtra("android.speech.extra.RESULTS");
		        if(returnData != null && returnData.size() > 0) {
			        String guess = returnData.get(0);
					if(guess.length() > 0)
						setSearchText(guess);
		        }
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Copy and cut set operateMode right before the paste starts, so the button pressed decides
	 * whether the marked entries are copied or moved, whatever mode they were marked with.
	 */
	@Override
	public void onClick(View v) {
		if(v == emptyView) {
			goUp();
		} else if(v == rightButton) {
			showPrefs();
		} else if(v == leftButton){
			finish();
		} else if(v == copyButton) {
			operateMode = 1;
			runCopyTask();
		} else if(v == cutButton) {
			operateMode = 2;
			runCopyTask();
		} else if(v == closeButton) {
			setToolbarVisible(false);
		} else if(v == searchPanelButton) {
			showSearchPanel();
		}
	}

	/**
	 * Search opens the panel. Back first leaves batch mode; otherwise iBackAction 1 goes up a
	 * folder and any other value closes the activity. Every key returns true, so other keys are
	 * consumed without their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showSearchPanel();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!exitSelectMode()) {//退出批量操作 如果不在多选模式下会返回false让activity继续处理返回事件
				if(Config.FilemanSec.iBackAction == 1)
					goUp();
				else
					finish();
			}
		}
		return true;
	}

	/**
	 * Applies a task's outcome, switching on the type that onDoTask stored in the result map.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Object result, boolean cancelled) {
		Map<String, Object> map = (Map<String, Object>)result; 
		switch((Integer)map.get("type")) {
		case 0:{
			// A forced reload makes the new archive appear among the rows before batch mode is
			// left.
			reloadItems(true);
			exitSelectMode();
			showStorageInfo();
			break;
		}
		case 1:{
			// Rows are reloaded and batch mode left only when at least one delete succeeded;
			// otherwise the marks stay for another try.
			int count = (Integer) map.get("");
			if(count > 0) {
				reloadItems(true);
				exitSelectMode();
			}
			showStorageInfo();
			break;
		}
		case 2:{
			Integer copyormove = (Integer)map.get("");
			// A paste result of 1 asks whether to overwrite: choice 0 starts task 2 again with
			// flag 1, any other choice or a cancelled run hides the paste toolbar. A result of 0
			// relists the folder scrolled to the name taken from the clipboard text; any other
			// value just hides the toolbar.
			if(copyormove == 1) {
				if(!cancelled) {
					DialogBuilder.create(this, true).setMessage("同名文件已存在，是否覆盖？")
					.setButtons("", "", new String[0])
					.setButtonColors(-1, -2302756)
					.setClickListener(new DialogBuilder.DialogClickListener() {
						@Override
						public void onClick(int id) {
							if(id == 0) {
								Object[] tasks = {//总是传递复制任务type
										2,1
									};
									BackgroundTask task = new BackgroundTask(Fileman.this, "", 2, Fileman.this, 0);
							        task.startTask(tasks);
							} else {
								setToolbarVisible(false);
							}
						}
					});
				} else {
					setToolbarVisible(false);
				}
			} else if(copyormove == 0){
				String newPath = DisplayUtils.getClipboardText();
				FileNameUtils fileUtil = new FileNameUtils(newPath);
				String newName = fileUtil.getFileName();
				currentName = newName;
				refreshCurrent();
				
				if(!cancelled) {
					Toast.makeText(Fileman.this, operateMode==1?"":"", Toast.LENGTH_SHORT).show();
				}
				
				setToolbarVisible(false);
			} else {
				if(!cancelled) {
					Toast.makeText(Fileman.this, operateMode==1?"":"", Toast.LENGTH_SHORT).show();
				}
				setToolbarVisible(false);
			}
			showStorageInfo();
			break;
		}
		case 4:{
			if(!cancelled) {
				Toast.makeText(Fileman.this, "", Toast.LENGTH_SHORT).show();
			}
			reloadItems(true);
			showStorageInfo();
			break;
		}
		case 5:{
			// On success the row at the returned index is removed from items in place; the folder
			// is not read again.
			int removeOK = (Integer)map.get("");
			if(removeOK == 1) {
				Integer num = (Integer)map.get("index");
				items.remove(num.intValue());
				BaseAdapter fileAdapter = (BaseAdapter)listView.getInnerAdapter();
				fileAdapter.notifyDataSetChanged();
			}
			showStorageInfo();
			break;
		}
		case 6:{
			int count = (Integer)map.get("");
			// Only a count of 0 starts the shelf import. A shelf named after
			// FileListModel.scanTitle is created; while Config.AddBookshelf returns -1 the title
			// is retried with suffixes 1 to 10. The scanned books go into that shelf, or into
			// groupId if every name failed, and the scanned list is cleared after a successful
			// add.
			if(count == -1001) {
				Toast.makeText(Fileman.this, "搜索完成,找不到符合的书籍", Toast.LENGTH_SHORT).show();
			} else if(count == -1002) {
			} else if(count == 0) {
				int readingGroupId = -1;
				String title = FileListModel.scanTitle;
				readingGroupId = Config.AddBookshelf(title, true);
				int append = 0;
				while(readingGroupId == -1 && ++append <= 10) {
					readingGroupId = Config.AddBookshelf(title+append, true);
				}
				
				List<Map<String, Object>> sess = new ArrayList<Map<String, Object>>();
				Map<String, Object> ret;
				CatalogDbReader reader = CatalogDbReader.create();
				try {
					for(File f : FileListModel.scannedBooks) {
						ret = DisplayUtils.buildReadRecord(reader, f.getAbsolutePath(), f.getName());
						sess.add(ret);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					CatalogDbReader.closeCatalog(reader);
				}
				int ret2 = -1;
				if(readingGroupId != -1) {
					ret2 = Config.BatchAddReadRecord(FileListModel.scannedBooks, sess, readingGroupId);
				} else {
					ret2 = Config.BatchAddReadRecord(FileListModel.scannedBooks, sess, groupId);
				}
				if (ret2 >= 0) {
					MyApplication.getInstance().refreshForegroundActivity();
					Toast.makeText(Fileman.this, "" + ret2 + "", Toast.LENGTH_SHORT).show();
					FileListModel.scannedBooks.clear();
					System.gc();
				}
			}
			break;
		}
		case 7:{
			int count = (Integer)map.get("");
			// Posts codes to messageHandler instead of acting here: 4 when cancelled, 0 for a
			// count of -1001, 1 for -1002, and 2 otherwise, which opens the results screen.
			if(cancelled) {
				messageHandler.sendEmptyMessage(4);
			} else {
				if(count == -1001) {
					messageHandler.sendEmptyMessage(0);
				} else if(count == -1002) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(2);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Does the work for the type in params[0] and returns a map tagged with that type: 0
	 * compresses marked rows, 1 deletes marked rows, 2 pastes with the overwrite flag in
	 * params[1], 4 compresses one row, 5 deletes one row, 6 scans for books and 7 searches files.
	 * Unknown types return only the tag.
	 */
	@Override
	public Object onDoTask(Object ... params) {
		Map<String, Object> ret = new HashMap<String, Object>();
		int type = (Integer)params[0];
		ret.put("type", type);
		switch(type) {
			case 0:{
				moveSelected();
				break;
			}
			case 1:{
				ret.put("", processSelected());
				break;
			}
			case 2:{
				// Flag 0 becomes false and any other value true for the paste call.
				int count = ((Integer)params[1]).intValue() == 0 ? countFiles(false) : countFiles(true);
				ret.put("", count);
				break;
			}
			case 4:{
				int num = (Integer)params[1];
				moveFileAt(num);
				break;
			}
			case 5:{
				Integer num = (Integer)params[1];
				// The index goes into the result even when the delete fails, so onComplete always
				// knows which row the task was about.
				boolean removeOK = fileManager.delete(num);
				ret.put("index", num);
				if(removeOK)
					ret.put("", 1);
				else
					ret.put("", 0);
				break;
			}
			case 6:{
				int cnt = FileListModel.scanBooks(params[1].toString(),params[2].toString(),true,0);
				ret.put("", cnt);
				break;
			}
			case 7:{
				int count = FileListModel.searchFiles(params[1].toString(),params[2].toString(),false);
				ret.put("", count);
				break;
			}
			default:
				break;
		}
		return ret;
	}

	@Override
	public void onProgressUpdate(Object ... params) {
		BackgroundTask.setProgressText("("+(Integer)params[0]+"");
	}

	/**
	 * Registers the instance, resets operateMode and, when openPath handed over no folder, picks
	 * the locked start directory or the last visited one. It then reads groupId, builds the row
	 * animation, wires the views and finally lists currentDir.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this);
		instance = this;
		operateMode = 0;
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if(currentDir == null) {
			if (Config.FilemanSec.iLockStartDirectory)
				currentDir = Config.FilemanSec.iUserInitDir;
			else
				currentDir = Config.FilemanSec.sLastDir;
			// A missing or vanished folder becomes an empty string rather than null, since later
			// code appends names to currentDir.
			if(currentDir == null)
				currentDir = "";
			else if(!new File(currentDir).exists())
				currentDir = "";
		}
		hasStarted = false;
		Intent intent = getIntent();
    	groupId = intent.getIntExtra("default_intent_key", Integer.MAX_VALUE);
    	
		AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha= new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(100);
        set.addAnimation(alpha);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                               Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(100);
        set.addAnimation(translate);
        // Each row fades in while sliding down from one row height above over 100 ms, and each row
        // starts 50 ms after the previous one (0.5 times 100 ms).
        layoutAnim = new LayoutAnimationController(set, 0.5f);
	
		setContentView(R.layout.fileman_listview);
		titleLayout = findViewById(R.id.title_layout);
		leftButton = (ImageView)titleLayout.findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView)titleLayout.findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		searchPanelButton = (RoundRectLayout)findViewById(R.id.cutomer_search_panel);
		searchTitle = (AutoNightTextView)findViewById(R.id.search_title_tv);
		searchTitle.setText("");
		searchTitle.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[0].iValue, 80));
		searchPanelButton.setOnClickListener(this);
		copyButton = (TextView)findViewById(R.id.docopy_tv);
		copyButton.setOnClickListener(this);
		cutButton = (TextView)findViewById(R.id.docut_tv);
		cutButton.setOnClickListener(this);
		closeButton = (TextView)findViewById(R.id.doclose_tv);
		closeButton.setOnClickListener(this);
		
		listView = (PullToRefreshListView)findViewById(R.id.filemanListView);
		listView.setEmptyView(createEmptyView());
		listView.setLongClickable(true);
		pagerLayout = (LinearLayout)this.findViewById(R.id.ViewPagerLayout);
		storageInfo = (TextView)findViewById(R.id.storage_info);
		setListeners();
		// initToolbar needs listView and pagerLayout, and applyTheme needs the tool grid and title
		// buttons, so both must follow the view lookups above.
		initToolbar();
		applyTheme();
		clearLayoutState();
		showDir(currentDir);
		refreshCurrent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	/**
	 * When finishing, currentDir is cleared so the next launch picks its start folder from the
	 * settings again instead of reusing the static value.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(isFinishing()) {
			currentDir = null;
			instance = null;
		}
	}

	/**
	 * A pending copy or move keeps its paste toolbar visible after returning from another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		showStorageInfo();
		if(operateMode != 0)
			setToolbarVisible(true);
	}
	
	/**
	 * Row adapter and holder for the file list. bindData sets the type icon, and for image files
	 * it queues a thumbnail load keyed by the full path with a fixed size. The check mark is
	 * loaded from cache through a res_ tag built from its resource id, or cleared when check_type
	 * is 0; absent info text is blanked and absent extra text is hidden.
	 */
	static class FileListAdapter extends BaseItemAdapter {
		/**
		 * Shared by all rows and passed to the loader as a view tag; the data constructor refills
		 * it with 45 by 52 dp in pixels each time it runs.
		 */
		private static Map<String, Integer> thumbSize = new HashMap<>();
		private AutoNightImageView iconView;
		private AutoNightTextView nameView, infoView, extraView;
		private ImageView checkView;

		public FileListAdapter() {
			super(null, null);
		}
	
		public FileListAdapter(Context context, List<Map<String, Object>> data) {
			super(context, data);
			thumbSize.put("width", DisplayUtils.dip2px(45.0f));
			thumbSize.put("height", DisplayUtils.dip2px(52.0f));
		}
	
		@SuppressWarnings("unchecked")
		@Override
		public void bindData(int position, Object itemData) {
			Map<String, Object> map = (Map<String, Object>) itemData;
			String imagePath = null;
			boolean isDir = true;
			// Rows without an is_dir entry are treated as folders and get no thumbnail.
			if(map.containsKey("is_dir"))
				isDir = (Boolean)map.get("is_dir");
			if(!isDir) {
				imagePath = map.get("name").toString();
				if(PictureBrowser.isImageFile(imagePath)) {
					// The path uses the static currentDir, so it is correct only while that still
					// names the folder these rows were listed from.
					imagePath = Fileman.currentDir +imagePath;
				} else {
					imagePath = null;
				}
			}
			iconView.setImageResource((Integer)map.get("image"));
			if(imagePath != null) {
				iconView.setTag(R.id.tag_first, imagePath);
				iconView.setTag(R.id.tag_ten, thumbSize);
				ImageLoader2.getInstance().loadImage(iconView, false);
			}
			int checkType = (Integer)map.get("check_type");
			if(checkType == 0) {
				checkView.setImageBitmap(null);
			} else {
				checkView.setTag(R.id.tag_first, "res_"+String.valueOf(checkType));
				ImageLoader2.getInstance().loadCached(checkView);
			}
			nameView.setText(map.get("name").toString());
			nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			if(infoView != null) {
				Object value;
				if((value = map.get("info")) != null) {
					infoView.setText(value.toString());
					infoView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				} else {
					infoView.setText("");
				}
			}
			if(extraView != null) {
				Object exinfo;
				if((exinfo = map.get("extrainfo")) != null) {
					extraView.setVisibility(View.VISIBLE);
					extraView.setText(exinfo.toString());
					extraView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				} else {
					extraView.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public BaseItemAdapter createHolder(View convertView, int position) {
			FileListAdapter itemHolder = new FileListAdapter();
			itemHolder.iconView = (AutoNightImageView)convertView.findViewById(R.id.element_icon);
			itemHolder.checkView = (ImageView)convertView.findViewById(R.id.check_type);
			itemHolder.nameView = (AutoNightTextView)convertView.findViewById(R.id.element_name);
			itemHolder.infoView = (AutoNightTextView)convertView.findViewById(R.id.element_info);
			itemHolder.extraView = (AutoNightTextView)convertView.findViewById(R.id.element_extrainfo);
			return itemHolder;
		}
	}
}
