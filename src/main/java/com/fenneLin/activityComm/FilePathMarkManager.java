/*
 * Shows a folder picker sized and placed from intent extras, listing four built-in folders
 * followed by saved folder marks from Config. Tapping a row resolves it to a path, creating the
 * directory when needed, and returns it in the default_intent_key extra with RESULT_OK. Touching
 * outside or pressing back returns RESULT_CANCELED. The edit button toggles a mode that reveals
 * delete buttons on saved marks and a delete-all button. The click handlers and the adapter share
 * the list pathMarks, and row positions past the first four map to Config record indices by
 * subtracting systemFolderCount.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogBuilder.DialogClickListener;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilePathMarkManager extends BaseActivity implements View.OnClickListener
{
	private TextView editButton;
	private TextView deleteAllButton;
	
	/**
	 * Number of built-in rows at the top of pathMarks; position minus this value is the index
	 * Config uses for a saved mark, so position 5 is record 1.
	 */
	private final int systemFolderCount = 4;
	/**
	 * Read by bindData to decide whether saved rows show their delete button.
	 */
	private boolean editMode;
	private ListView listView;
	private List<Map<String,Object>> pathMarks;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filepathmanager);
		
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		Intent intent = getIntent();
		// An extra equal to -1 (MATCH_PARENT, which is also the default) leaves that dimension
		// full size.
		int tempW = intent.getIntExtra("default_intent_key2", ViewGroup.LayoutParams.MATCH_PARENT);
		if(tempW!=-1)
			width = tempW;
		int tempH = intent.getIntExtra("default_intent_key3", ViewGroup.LayoutParams.MATCH_PARENT);
		if(tempH!=-1)
			height = tempH;
		
		Window window = getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		
		attr.width = width;
		attr.height = height;
		attr.gravity = Gravity.TOP|Gravity.RIGHT;
		// With TOP gravity this offset pushes the window down so its bottom meets the screen
		// bottom; a 1920-pixel screen and an 800-pixel height give y = 1120.
		int y = getResources().getDisplayMetrics().heightPixels-height;
		attr.x = 0;
		attr.y = y;
		window.setAttributes(attr);
		
		editButton = (TextView)findViewById(R.id.edit_tv);
		editButton.setOnClickListener(this);
		deleteAllButton = (TextView)findViewById(R.id.delall_tv);
		deleteAllButton.setOnClickListener(this);
		deleteAllButton.setVisibility(View.GONE);
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		listView.setDivider(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		listView.setEmptyView(createEmptyView());
		
		// Must come after editButton and deleteAllButton are found, since it colours them.
		applyTheme();
		
		loadPathMarks();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				final Map<String,Object> map = pathMarks.get(position);
				String goPath = null;
				// Positions 0 to 3 are the built-in rows in the order addSystemFolders leaves
				// them; each maps to a fixed folder under storageRoot, which is created first
				// (mkdirs where parent folders may be missing).
				if(position==0)
				{
					goPath = ScreenUtils.storageRoot+"/pictures";
					new File(goPath).mkdir();
				}
				else if(position==1)
				{
					goPath = ScreenUtils.storageRoot+"/download";
					new File(goPath).mkdir();
				}
				else if(position==2)
				{
					goPath = ScreenUtils.storageRoot+"/iBook/fonts";
					new File(goPath).mkdirs();
				}
				else if(position==3)
				{
					goPath = ScreenUtils.storageRoot+"/UCDownloads/novels";
					new File(goPath).mkdirs();
				}
				else {
					final String path = map.get("path").toString();
					goPath = path;
					final File file = new File(goPath);
					// A missing saved folder is not returned at once: goPath is cleared, and the
					// dialog either creates the folder and returns its path if mkdirs succeeds, or
					// removes the mark.
					if(!file.exists())
					{
						goPath = null;
						DialogBuilder.create(FilePathMarkManager.this, true).setMessage("该目录不存在或已移除，是否创建？")
						.setButtons("创建目录", "删除", new String[0])
						.setClickListener(new DialogClickListener()
						{
							@Override
							public void onClick(int which)
							{
								if(which==0)
								{
									if(file.mkdirs())
									{
										Intent intent = getIntent();
										intent.putExtra("default_intent_key", path);
										setResult(RESULT_OK, intent);
										finishWithAnimation(0, R.anim.transit_out_fromleft);
									}
								}
								else {
									removePathMark(position);
								}
							}
						});
					}
				}
				if(goPath!=null){
					Intent intent = getIntent();
					intent.putExtra("default_intent_key", goPath);
					setResult(RESULT_OK, intent);
					finishWithAnimation(0, R.anim.transit_out_fromleft);
				}
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift outside the window closes the picker; every touch is consumed.
		if(event.getAction()==MotionEvent.ACTION_UP && !isTouchInside(event))
		{
			setResult(RESULT_CANCELED);
			finishWithAnimation(0, R.anim.transit_out_fromleft);
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press cancels with the slide-out animation; repeats and other keys return
		// false without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			setResult(RESULT_CANCELED);
			finishWithAnimation(0, R.anim.transit_out_fromleft);
			return true;
		}
		return false;
	}
	private void removePathMark(int position){
		// Built-in rows are not stored, so the Config index is shifted by systemFolderCount; the
		// row is dropped and the list refreshed only if Config reports success.
		boolean rc = Config.DeletePathRecord(position-systemFolderCount);
		if(rc){
			pathMarks.remove(position);
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}
	private View createEmptyView(){
		TextView emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(0, getResources().getDimension(R.dimen.label_text_height));
		emptyView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		emptyView.setText("(您的收藏夹为空)");
		// Added to the content on top of the layout and then handed to the list as its empty view.
		this.addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return emptyView;
	}
	private void toggleEditMode(){
	    editMode = !editMode;
	    if(editMode){
	    	editButton.setText("完成");
	    	deleteAllButton.setVisibility(View.VISIBLE);
	    }else{
	    	editButton.setText("整理");
	    	deleteAllButton.setVisibility(View.GONE);
	    }
	    // Refreshing makes bindData re-run, so each saved row's delete button appears or
	    // disappears with the new mode.
	    BaseAdapter adapter =(BaseAdapter) listView.getAdapter();
	    if(adapter!=null){
	    	adapter.notifyDataSetChanged();
	    }
	}
	private void loadPathMarks()
	{
		pathMarks = Config.GetFilePathMarks();
		if(pathMarks == null)
			pathMarks = new ArrayList<Map<String,Object>>();
		// Built-in rows are prepended after loading, so saved marks start at position
		// systemFolderCount.
		addSystemFolders();
		
		// The first call wraps a new PathMarkAdapter in AdapterWrapper with the row layout; later
		// calls only refresh.
		BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		else{
			PathMarkAdapter itemAdapter = new PathMarkAdapter(this,pathMarks);
			AdapterWrapper wrapper = new AdapterWrapper(itemAdapter, R.layout.filepath_listitem);
			listView.setAdapter(wrapper);
		}
	}
	private void addSystemFolders()
	{
		Map<String,Object> ucnovelLib = new HashMap<String, Object>();
		ucnovelLib.put("image", R.drawable.folder_uc);
		ucnovelLib.put("path", "UC小说");
		// The sys key marks built-in rows; bindData hides the delete button for any map containing
		// it.
		ucnovelLib.put("sys", true);
		
		// Each built-in row is inserted at index 0, so they end up in reverse order of insertion
		// (images, downloads, fonts, novels), matching positions 0 to 3 in the click handler.
		pathMarks.add(0,ucnovelLib);
		
		Map<String,Object> fontsLib = new HashMap<String, Object>();
		fontsLib.put("image", R.drawable.folder_font);
		fontsLib.put("path", "我的字体");
		fontsLib.put("sys", true);
		
		pathMarks.add(0,fontsLib);
		
		Map<String,Object> downLib = new HashMap<String, Object>();
		downLib.put("image", R.drawable.folder_down);
		downLib.put("path", "我的下载");
		downLib.put("sys", true);
		
		pathMarks.add(0,downLib);
		
		Map<String,Object> imgLib = new HashMap<String, Object>();
		imgLib.put("image", R.drawable.folder_image);
		imgLib.put("path", "我的图片");
		imgLib.put("sys", true);
		
		pathMarks.add(0,imgLib);
	}
	private void confirmDeleteAll(){
		DialogBuilder.create(this, true).setMessage("确定删除全部收藏目录？")
		.setButtons("删除",null,new String[0])
		.setButtonColors(-1, -2302756)
		.setClickListener(new DialogClickListener()
		{	
			@Override
			public void onClick(int which)
			{
				// -1 is passed as the record index; on success the list is rebuilt with only the
				// built-in rows and edit mode is switched off, since delete-all is visible only in
				// edit mode.
				boolean rc = Config.DeletePathRecord(-1);
				if(rc){
					pathMarks.clear();
					addSystemFolders();
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					toggleEditMode();
				}
			}
		});
	}
	
	/**
	 * Serves both as the list adapter and, through createHolder, as the per-row holder whose view
	 * fields bindData fills.
	 */
	class PathMarkAdapter extends BaseItemAdapter implements View.OnClickListener{
		
		public PathMarkAdapter() {
			super(null, null);
		}
		public PathMarkAdapter(Context context, List<Map<String, Object>> list) {
			super(context, list);
		}

		private ImageView iconView;
		private ImageView tailButton;
		private TextView nameView;
		
		
		@Override
		public BaseItemAdapter createHolder(View view, int position) {
			// Each row gets its own PathMarkAdapter instance holding that row's views, while the
			// delete button's listener is the outer adapter this, not the holder.
			PathMarkAdapter adapter = new PathMarkAdapter();
			adapter.iconView = (ImageView)view.findViewById(R.id.head_iv);
			adapter.tailButton = (ImageView)view.findViewById(R.id.tail_btn);
			adapter.tailButton.setOnClickListener(this);
			adapter.nameView = (TextView)view.findViewById(R.id.name_tv);
			adapter.nameView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
			return adapter;
		}

		@Override
		public void bindData(int position, Object item) {
			Map<String, Object> map = (Map<String, Object>)item;
			iconView.setImageResource((Integer)map.get("image"));
			nameView.setText(map.get("path").toString());
			// Built-in rows never show the delete button; saved rows show it only in edit mode.
			if(map.containsKey("sys"))
			{
				tailButton.setVisibility(View.GONE);
			}
			else{
				if(editMode)
					tailButton.setVisibility(View.VISIBLE);
				else
					tailButton.setVisibility(View.GONE);
			}
		}
		@Override
		public void onClick(View v) {
			// The row is found from the clicked button's place in the list, so one listener serves
			// every row.
			int position = listView.getPositionForView(v);
			removePathMark(position);
		}
	}
	@Override
	public void applyTheme()
	{
		// Called from onCreate once the buttons exist; sets the window background and the button
		// text colours from the current theme.
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		editButton.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		deleteAllButton.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
	}
	@Override
	public void onClick(View v)
	{
		if(v==editButton)
		{
			toggleEditMode();
		}
		else if(v==deleteAllButton)
		{
			confirmDeleteAll();
		}
	}
}
