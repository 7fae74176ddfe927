/*
 * Browses the entries of a ZIP or RAR archive as a folder tree, extracts chosen entries to a
 * picked directory, and opens a single entry by extracting it to a temporary folder and passing it
 * to a reader or a system app. onCreate reads the archive path and type, then starts a
 * BackgroundTask whose request map has "type" 0 to list the entries. onDoTask does the archive
 * work, and onComplete acts on the result map, which carries the same "type". The flat list in
 * entries is filtered by the prefix currentDir into items, the list the adapter shows. Before an
 * extraction task runs, the chosen entry names are stored with setSelectedEntries of ZipUtil or
 * RarUtils.
 */
package com.fenneLin.activityComm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.reader.FileTypeDetector;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.FileNameUtils;
import com.fenneLin.utils.RarUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.ZipUtil;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Also receives the BackgroundTask callbacks onDoTask, onComplete and onProgressUpdate for both
 * listing and extraction.
 */
public class ZipFileView extends BaseActivity implements View.OnClickListener, View.OnTouchListener, BackgroundTask.OnSettingChangeListener
{
	private ListView listView;
	private ImageView backButton;
	private ImageView unzipButton;
	private GestureDetector gestureDetector;
	/**
	 * 0 means ZIP and 1 means RAR, chosen from the file extension in onCreate; every archive call
	 * branches on it.
	 */
	private int archiveType;
	private String archivePath;
	/**
	 * Prefix of entry names for the folder being shown: empty at the root, otherwise ending with
	 * "/", as in "a/b/".
	 */
	private String currentDir="";
	private String lastPath = null;
	/**
	 * Rows shown in the list. The adapter keeps a reference to this same list, so refreshList
	 * clears and refills it instead of replacing it.
	 */
	private List<Map<String, Object>> items = null;
	/**
	 * Every entry of the archive as one flat list of maps keyed "name", "image", "isdir" and so
	 * on; it stays null until listing succeeds.
	 */
	private List<Map<String, Object>> entries = null;
	/**
	 * List position of each folder opened, pushed on entry and popped by goUp to restore the
	 * scroll position.
	 */
	private Stack<Integer> dirStack = new Stack<Integer>();
	/**
	 * Counts extractions that returned without throwing.
	 */
	private int changeCount = 0;
	
	/**
	 * The no-argument constructor builds the per-row holder instances that createHolder returns;
	 * bindData then runs on such a holder using its bound views.
	 */
	class FileListAdapter extends BaseItemAdapter
	{	
		private TextView nameView,infoView;
		private ImageView iconView;
		public FileListAdapter()
		{
			super(null,null);
		}
		
		public FileListAdapter(Context context, List<Map<String,Object>> list)
		{
			super(context,list);
		}

		@Override
		public BaseItemAdapter createHolder(View aRootView,int position) 
		{
			return bindViews(aRootView,position);
		}

		@Override
		public void bindData(int position, Object item) 
		{
			Map<String,Object> itemMap = (Map<String,Object>)item;
			String name = itemMap.get("name").toString();
			// Only direct children of currentDir have no separator after the prefix. For example,
			// with currentDir "a/", the name "a/x.txt" gives -1 and is shown as "x.txt". Folder
			// rows from buildItemList are cut before their slash, so they pass this test too.
			int slashIndex=name.indexOf(File.separator,currentDir.length());
			if(slashIndex==-1)
			{
				int image = (Integer)itemMap.get("image");
				iconView.setImageResource(image);
				// The back row's name is a plain label, not an entry path, so stripping the prefix
				// would cut it.
				if(image!=R.drawable.back_list)
					nameView.setText(name.substring(currentDir.length()));
				else
					nameView.setText(name);
				nameView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				// Folder rows built in buildItemList have no "info" key, so their second line is
				// cleared.
				Object info = itemMap.get("info");
				if(info!=null)
				{
					infoView.setText(info.toString());
				}
				else
					infoView.setText("");
				infoView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
			}
		}
		
		public FileListAdapter bindViews(View aRootView,int position) 
		{
			FileListAdapter tag=new FileListAdapter();
			tag.iconView=(ImageView)aRootView.findViewById(R.id.element_icon);
			tag.nameView=(TextView)aRootView.findViewById(R.id.element_name);
			tag.infoView=(TextView)aRootView.findViewById(R.id.element_info);
			return tag;
		}
	}
	

	/**
	 * A first press of the menu key skips the base handling and reports it as not handled; every
	 * other key goes to BaseActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) 
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openItem(int position) 
	{
		String path = (String) items.get(position).get("name");
		// A folder row makes its name the new prefix. A row that is a file is extracted on its own
		// to a temporary folder so that it can be opened.
		if ((Integer) items.get(position).get("image") == R.drawable.folder) 
		{
			int slashIndex = path.indexOf(File.separatorChar, currentDir.length());
			// Folder rows from buildItemList hold no slash past the prefix, so they take the first
			// branch, e.g. "a/b" becomes "a/b/". A name with a slash is cut just after it, so
			// "a/b/" also gives "a/b/".
			if(slashIndex==-1)
				currentDir = path + "/";
			else
				currentDir = path.substring(0,slashIndex+1);
			showCurrentDir(currentDir);
			// Saved before the refresh so that goUp can bring this row back into view.
			dirStack.add(position);
			refreshList(0);
		} 
		else 
		{
			// Both branches select only this entry and extract it; they differ only in
			// "filesupport", which onComplete uses to choose between the book readers and a system
			// app.
			if(com.fenneLin.filetype.FileUtils.isBookFile(path))
			{
				ArrayList<String> files = new ArrayList<String>(1);
				files.add(path);
				if(archiveType == 0)
				{	
					ZipUtil.setSelectedEntries(files);
				}
				else if(archiveType == 1)
				{
					RarUtils.setSelectedEntries(files);
				}
				
				String defZipPath = null;
				if(ScreenUtils.getInstance().sdCardAvailable)
				{
					// Both choices end with "/" so that onComplete can append the entry name
					// directly.
					defZipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.iBook_tmp123/def_unzip/";
				}
				else
				{
					// Context.getDir takes a bare name, not a path, so the leading slash is
					// removed; mode 0 is MODE_PRIVATE.
					defZipPath = new File(MyApplication.getInstance().getDir("/.iBook_tmp123".substring(1), 0), "def_unzip").getAbsolutePath() + "/";
				}
				Map<String,Object> hashMap = new HashMap<String ,Object>();
				hashMap.put("type", 1);
				hashMap.put("path", defZipPath);
				// With "tip" false, onComplete opens the extracted file instead of showing a
				// success toast.
				hashMap.put("tip", false);
				hashMap.put("filesupport", true);
				hashMap.put("filename", path);
				new BackgroundTask(this,"正在解压...", 2,this,0).startTask(new Object[]{hashMap});
			}
			else
			{
				ArrayList<String> files = new ArrayList<String>(1);
				files.add(path);
				if(archiveType == 0)
				{	
					ZipUtil.setSelectedEntries(files);
				}
				else if(archiveType == 1)
				{
					RarUtils.setSelectedEntries(files);
				}
				
				String defZipPath = null;
				if(ScreenUtils.getInstance().sdCardAvailable)
				{
					defZipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.iBook_tmp123/def_unzip/";
				}
				else
				{
					defZipPath = new File(MyApplication.getInstance().getDir("/.iBook_tmp123".substring(1), 0), "def_unzip").getAbsolutePath() + "/";
				}
				Map<String,Object> hashMap = new HashMap<String ,Object>();
				hashMap.put("type", 1);
				hashMap.put("path", defZipPath);
				hashMap.put("tip", false);
				hashMap.put("filesupport", false);
				hashMap.put("filename", path);
				new BackgroundTask(this,"正在解压...", 2,this,0).startTask(new Object[]{hashMap});
			}
		}
	}

	private void showCurrentDir(String dir) 
	{
		TextView tv = (TextView) findViewById(R.id.fileman_dir);
		// The root has an empty prefix, so it is shown as "/".
		tv.setText((dir.length()>0)?dir:"/");
	}

	private boolean extractTo(String dest) 
	{
		// Despite its name, the flag only records that the open and extract calls returned without
		// throwing.
		boolean enough_space = false;
		try 
		{
			// Without a destination the archive's own extraction target is used
			if (dest == null) 
			{
				if(archiveType == 0)
				{
					// The handle from open is attached to the running task before the extraction
					// starts.
					BackgroundTask.attach(ZipUtil.open(archivePath));
					ZipUtil.extractHere(archivePath);
				}
				else if(archiveType == 1)
				{
					BackgroundTask.attach(RarUtils.open(archivePath));
					RarUtils.extractHere(archivePath);
				}
			} 
			else 
			{
				if(archiveType == 0)
				{
					BackgroundTask.attach(ZipUtil.open(archivePath));
					ZipUtil.extractTo(archivePath, dest);
				}
				else if(archiveType == 1)
				{
					BackgroundTask.attach(RarUtils.open(archivePath));
					RarUtils.extractTo(archivePath, dest);
				}
			}
			changeCount++;
			enough_space = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return enough_space;
	}
	
	/**
	 * Adds every entry under the given prefix at any depth, not only direct children, so a folder
	 * is extracted with its whole subtree.
	 */
	private void collectChildren(List<String> items, String path) 
	{
		for (Map<String, Object> entry : entries) 
		{
			String entryName = entry.get("name").toString();
			if (entryName.startsWith(path))
				items.add(entryName);
		}
	}

	/**
	 * Selects every row in the current folder, with folders expanded to their contents, and opens
	 * the path picker with request code 100. Nothing happens when the folder is empty. The chosen
	 * path arrives in onActivityResult.
	 */
	private void chooseTargetDir() 
	{		
		final ArrayList<String> files = new ArrayList<String>();
		for (Map<String, Object> item : items) 
		{
			// The back row has no "isdir" key, so it has to be skipped before the Boolean cast,
			// which would fail on a null value.
			if((Integer) item.get("image")==R.drawable.back_list)
				continue;
			if ((Boolean) item.get("isdir")) 
			{
				String dir = item.get("name").toString() + "/";
				files.add(dir);
				collectChildren(files, dir);
			} 
			else
			{
				files.add(item.get("name").toString());
			}
		}
		if (files.size() > 0) 
		{
			if(archiveType == 0)
			{	
				ZipUtil.setSelectedEntries(files);
			}
			else if(archiveType == 1)
			{
				RarUtils.setSelectedEntries(files);
			}
			ActivityNavigator.getInstance().startActivityForResult(this, FilePathSelect.class, 100, null);
		}
	}

	private void showItemMenu(final int position) 
	{
		// Long-press menu on one row; its first option extracts just that row (a folder with its
		// subtree) through the same path picker as the toolbar button.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tts_engine_error_reselect).setItems(R.array.zipfile_popup_dialog_items,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_a, int which) 
			{
				switch (which) 
				{
				case 0:
					ArrayList<String> files = new ArrayList<String>(1);
					Map<String, Object> item = items.get(position);
					if ((Boolean) item.get("isdir")) 
					{
						String dir = item.get("name").toString() + "/";
						files.add(dir);
						collectChildren(files, dir);
					} 
					else 
					{
						files.add(item.get("name").toString());
					}
					if(archiveType == 0)
					{	
						ZipUtil.setSelectedEntries(files);
					}
					else if(archiveType == 1)
					{
						RarUtils.setSelectedEntries(files);
					}
					ActivityNavigator.getInstance().startActivityForResult(ZipFileView.this, FilePathSelect.class, 100, null);
					break;
				default:
					break;
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void goUp() 
	{
		// The parent prefix is the first element of splitPath; a null result falls back to the
		// root.
		String[] paths = FileNameUtils.splitPath(currentDir);
		if (paths != null) 
		{
			currentDir = paths[0];
		} 
		else 
		{
			currentDir = "";
		}
		showCurrentDir(currentDir);
		int position = 0;
		if (!dirStack.isEmpty()) 
		{
			position = dirStack.pop();
			// The saved row is placed two rows higher, so the folder just left stays a little
			// below the top. For example, a folder opened at row 7 restores selection 5, while
			// rows 0 and 1 stay as they are. An empty stack gives 0.
			if (position >= 2) 
			{
				position = position - 2;
			}
		}
		refreshList(position);
	}

	private void refreshList(int position) 
	{
		// Does nothing until listing has filled entries, so a failed or cancelled load leaves the
		// list empty.
		if (entries == null) 
		{
			return;
		}

		if (listView == null) 
		{
			// The list is set up on the first successful refresh, and the extract button, hidden
			// in onCreate, is made visible here (0 is View.VISIBLE).
			unzipButton.setVisibility(0);
			listView = (ListView) findViewById(R.id.filemanListView);
			listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,new int[]{0}));
			listView.setDivider(ThemeManager.getDrawable(R.drawable.divider,new int[]{0}));
			listView.setLongClickable(true);
			listView.setOnTouchListener(this);
			bindListeners();
		}

		if (items != null) 
		{
			items.clear();
			items.addAll(buildItemList());
		} 
		else 
		{
			items = buildItemList();
		}

		// Below the root the back row sits at index 0 and shifts every other row down by one; the
		// click handlers rely on this.
		if (!isAtRoot()) 
		{
			addBackItem();
		}

		// The adapter is created only once, wrapped with the row layout; later refreshes only
		// notify it because items is the same list instance.
		BaseAdapter la = (BaseAdapter) listView.getAdapter();
		if (la != null) 
		{
			la.notifyDataSetChanged();
		} 
		else 
		{
			FileListAdapter adapter = new FileListAdapter(this,items);
			AdapterWrapper wrapper = new AdapterWrapper(adapter, R.layout.zipfile_listview_item);
			listView.setAdapter(wrapper);
		}
		listView.setSelection(position);
	}

	/**
	 * Entries under currentDir with no further slash are added as they are, and deeper entries
	 * collapse into one synthetic folder row named up to the next slash, with no trailing slash.
	 * For example, with currentDir "a/" and entries "a/x.txt", "a/b/c.txt" and "a/b/d.txt", the
	 * result is "a/x.txt" and one folder "a/b". The names list removes duplicates.
	 */
	private List<Map<String, Object>> buildItemList() 
	{	
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> entry : entries) 
		{
			String name = entry.get("name").toString();
			if (name.startsWith(currentDir)) 
			{
				int slashIndex = name.indexOf(File.separator,currentDir.length());
				if (slashIndex == -1) 
				{
					if (!names.contains(name)) 
					{
						l.add(entry);
						names.add(name);
					}
				} 
				else 
				{
					String holdername = name.substring(0, slashIndex);
					if (!names.contains(holdername)) 
					{
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("isdir", true);
						item.put("image", R.drawable.folder);
						item.put("name", holdername);
						item.put("rawinfo", 0);
						l.add(item);
						names.add(holdername);
					}
				}
			}
		}
		return l;
	}

	private boolean isAtRoot() 
	{
		return (currentDir.length() <= 0);
	}

	private void addBackItem() 
	{
		// Has no "isdir" key; chooseTargetDir skips it by its image.
		Map<String, Object> backItem = new HashMap<String, Object>();
		backItem.put("image", R.drawable.back_list);
		backItem.put("name", getString(R.string.touchback));
		items.add(0, backItem);
	}

	private void bindListeners() 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Below the root, the first row is the "back" entry
				if ((position == 0) && !isAtRoot()) 
				{
					goUp();
				} 
				else 
				{
					openItem(position);
				}
			}
		});
		// A long press on the back row is ignored, but the event is still consumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView parent, View view,int position, long id) 
			{
				if (isAtRoot() || (position != 0)) 
				{
					showItemMenu(position);
				}
				return true;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zipfileview);
		AlignedTextView textView = (AlignedTextView)findViewById(R.id.title_tv);
		textView.setStyleColorEnable(false);
		textView.setTextAlign(2);
		Intent intent = getIntent();
		// Opening an archive from another app gives the path in the intent data; inside the app it
		// arrives in the "filename" extra.
		if(Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			archivePath = intent.getData().getPath();
		}
		else
		{
			archivePath = getIntent().getExtras().getString("filename");
		}
		
		String fileType=FileNameUtils.getExtension(archivePath);
		StringBuffer titleText = new StringBuffer();
		if(fileType.equalsIgnoreCase("zip"))
		{
			archiveType = 0;
			titleText.append("ZIP解压");
		}
		else if(fileType.equalsIgnoreCase("rar"))
		{
			archiveType = 1;
			titleText.append("RAR解压");
		}
		textView.setText(titleText.toString());
		
		showCurrentDir(currentDir);
		backButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		unzipButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		unzipButton.setOnClickListener(this);
		// Stays hidden until refreshList builds the list, so extraction can't start before the
		// entries are known.
		unzipButton.setVisibility(View.INVISIBLE);
		
		// Must come after both toolbar buttons are assigned, because applyTheme styles them.
		applyTheme();
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() 
		{
			public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) 
			{
				// A mostly horizontal swipe to the right goes up one level
				if (((e2.getX() - e1.getX()) > 50) && (Math.abs(velocityX) > 100)) 
				{
					// Vertical travel must be smaller than horizontal travel. For example, dx 120
					// and dy 40 go up, while dx 60 and dy 80 do not. Returning false leaves the
					// touch unconsumed.
					if ((Math.abs(e1.getY() - e2.getY()) < (e2.getX() - e1.getX()))) 
					{
						goUp();
					}
				}
				return false;
			}
		});
		Map<String,Object> hashMap = new HashMap<String ,Object>();
		hashMap.put("type", 0);
		// Type 0 asks onDoTask to list the archive; the result reaches onComplete.
		new BackgroundTask(this,"正在读取数据...", 2,this,0).startTask(new Object[]{hashMap});
	}

	public boolean onTouch(View v, MotionEvent event) 
	{
		// The listener overrides only onFling, which returns false, so the list still handles its
		// own scrolling and clicks.
		return gestureDetector.onTouchEvent(event);
	}

	public void onClick(View v) 
	{
		if (v == unzipButton) 
		{
			chooseTargetDir();
		} 
		else if(v == backButton) 
		{
			this.finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case 100:
			if (resultCode == RESULT_OK) 
			{
				// Extracts the entries stored earlier by chooseTargetDir or showItemMenu into the
				// chosen folder; "tip" true makes onComplete report the outcome with a toast.
				String path = data.getStringExtra("default_intent_key");
				Map<String,Object> hashMap = new HashMap<String ,Object>();
				hashMap.put("type", 1);
				hashMap.put("path", path);
				hashMap.put("tip", true);
				new BackgroundTask(this,"正在解压...", 2,this,0).startTask(new Object[]{hashMap});
			} 
			break;
		default:
			break;
		}
	}

	@Override
	public void applyTheme() 
	{
		// Uses backButton and unzipButton, so it can only run after onCreate has looked them up.
		View titlebarLayout = findViewById(R.id.title_text_container);
		titlebarLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,new int[]{0}));
		AlignedTextView textView = (AlignedTextView)titlebarLayout.findViewById(R.id.title_tv);									
		textView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int[]{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back,new int[0]));
		unzipButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,new int[]{0}));
		unzipButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_unzip,new int[0]));
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg,new int[0]));
		((TextView)findViewById(R.id.headtitle)).setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		((TextView)findViewById(R.id.fileman_dir)).setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
	}
	
	@Override
	public Object onDoTask(Object... params) 
	{
		// The result map always carries the request's "type" so that onComplete can tell listing
		// from extraction.
		Map<String,Object> hashMap = (Map<String,Object>)params[0];
		Integer type = (Integer)hashMap.get("type");
		Map<String,Object> rmap = new HashMap<String,Object>();
		rmap.put("type", type);
		if(type == 0)
		{
			try 
			{
				if(archiveType == 0)
				{
					BackgroundTask.attach(ZipUtil.open(archivePath));
					// If open or listing throws, entries stays null, and onComplete reports the
					// archive as damaged.
					entries = ZipUtil.listEntries(new File(archivePath));
				}
				else if(archiveType == 1)
				{
					BackgroundTask.attach(RarUtils.open(archivePath));
					entries = RarUtils.listEntries(new File(archivePath));	
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else if(type == 1)
		{
			boolean ret = extractTo((String)hashMap.get("path"));
			// Copies the request keys ("tip", "filesupport", "filename", "path") into the result
			// so that onComplete knows what to do next.
			rmap.putAll(hashMap);
			rmap.put("ret", ret);
			
		}
		return rmap;
	}

	@Override
	public void onComplete(Object result, boolean cancelled) 
	{	
		Map<String,Object> rmap = (Map<String,Object>)result;
		Integer type = (Integer)rmap.get("type");
		if(type==0)
		{
			// A cancelled load gets no toast; refreshList still runs but returns at once while
			// entries is null.
			if(entries == null && !cancelled)
				Toast.makeText(this, "文件或被损坏,无法解压", Toast.LENGTH_SHORT).show();
			refreshList(0);
		}
		else if(type==1)
		{
			if(cancelled)
				return;
			
			Boolean tip = (Boolean)rmap.get("tip");
			Boolean ret = (Boolean)rmap.get("ret");
			// Only type 1 requests carry "tip", so unboxing it here is reached only for extraction
			// results.
			if(tip)
			{
				if(ret)
				{
					Toast.makeText(this, "解压成功", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, "解压失败", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Boolean fileSupport = (Boolean)rmap.get("filesupport");
				if(fileSupport)
				{
					if(ret)
					{
						// The temporary folder ends with "/" and the entry name is the full
						// archive path, for example "books/a.txt" appended to ".../def_unzip/".
						String filePath = (String)rmap.get("path") + (String)rmap.get("filename");
						if(com.fenneLin.filetype.FileUtils.isBookFile(filePath))
						{
							if(FileNameUtils.getExtension(filePath).equalsIgnoreCase("umd"))
							{
								// A UMD file opens only when detection returns 0; type 1 goes to
								// the text reader, type 2 to the cartoon reader, and any other
								// type gets a toast.
								if(FileTypeDetector.getInstance().detectType(filePath)==0)
								{
									if(FileTypeDetector.getInstance().type == 1)
									{
										Bundle bundle=new Bundle();
										bundle.putString("filename", filePath);
										TextReader.launch(bundle);
									}
									else if(FileTypeDetector.getInstance().type == 2)
									{
										Bundle bundle = new Bundle();
										bundle.putString("default_intent_key", filePath);
										ActivityNavigator.getInstance().startActivity(ReaderOfUmdCartoon.class, bundle);
									}
									else
									{
										Toast.makeText(ZipFileView.this, "不支持的UMD格式", Toast.LENGTH_SHORT).show();
									}
								}
							}
							else
							{
								Bundle bundle=new Bundle();
								bundle.putString("filename", filePath);
								TextReader.launch(bundle);
							}
						}
					}
					else
					{
						Toast.makeText(ZipFileView.this, "文件或被损坏,无法解压", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					if(ret)
					{
						String path = (String)rmap.get("path");
						String fileName = (String)rmap.get("filename");
						FileNameUtils fileNameUtils = new FileNameUtils(fileName);
						// Unlike the book branch, this joins the folder with only the entry's bare
						// file name from FileNameUtils.
						if(!com.fenneLin.filetype.FileUtils.openWithSystemApp(path + File.separator + fileNameUtils.getFileName()))
						{
							Toast.makeText(ZipFileView.this, "无法打开：找不到合适的应用程序", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(ZipFileView.this, "文件或被损坏,无法解压", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	/**
	 * Progress reported by the task is not shown.
	 */
	@Override
	public void onProgressUpdate(Object... values) 
	{
		
	}
}
