/*
 * Lets the user walk through folders and hand one back. showFolder is the only place that changes
 * currentPath: it makes the path end in "/", refills items with one map per subfolder, and
 * refreshes the wrapped adapter, which shares items. A row tap goes down into that folder, the up
 * button goes to the parent, and confirm returns currentPath. Back finishes without setting a
 * result.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.config.Config;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a folder: browses the folders from "begin_path" (or the storage root) and returns the
 * chosen one, ending in "/", as "default_intent_key" with RESULT_OK.
 */
public class FilePathSelect extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backButton;
	private AlignedTextView titleView;
	private TextView pathView;
	private TextView upButton, confirmButton;
	private ListView listView;
	/**
	 * Ends in "/" once showFolder has run, so a child name can be appended directly.
	 */
	private String currentPath;
	/**
	 * Shared with the FileListAdapter. It is cleared and refilled in place, never replaced, so the
	 * adapter always sees the current folder.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filepathselect);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("选择路径");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);
		pathView = (TextView) findViewById(R.id.path_tv);
		upButton = (TextView) findViewById(R.id.up_btn);
		upButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new AdapterWrapper(new Fileman.FileListAdapter(this, items), R.layout.fileman_listview_item));
		applyTheme();

		String begin = getIntent().getStringExtra("begin_path");
		// A missing start path, or one that is not a folder, falls back to the storage root.
		if (begin == null || !new File(begin).isDirectory())
			begin = ScreenUtils.storageRoot;
		showFolder(begin);
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] { 0 }));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		pathView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}

	/**
	 * Lists the folders inside path (hidden ones only when the file manager shows hidden files).
	 */
	private void showFolder(String path) {
		// Paths arrive with or without a trailing slash (getParent gives none), so one is added
		// here.
		if (!path.endsWith("/"))
			path += "/";
		currentPath = path;
		pathView.setText(path);
		items.clear();
		// listFiles returns null for a folder that cannot be read. The list then stays empty, but
		// the path still changes.
		File[] files = new File(path).listFiles();
		if (files != null) {
			List<File> dirs = new ArrayList<File>();
			for (File f : files) {
				// Only folders are listed. Names starting with a dot appear only when the file
				// manager's hidden-files setting is on.
				if (f.isDirectory() && (Config.FilemanSec.iHideFilesVisible || !f.getName().startsWith(".")))
					dirs.add(f);
			}
			// Sorted by File's natural order, which compares the paths.
			Collections.sort(dirs);
			for (File dir : dirs) {
				Map<String, Object> item = new HashMap<String, Object>();
				String[] children = dir.list();
				item.put("image", R.drawable.folder);
				item.put("name", dir.getName());
				// The count includes every entry inside, files and hidden ones too, shown for
				// example as "(7)"; an unreadable folder shows "(0)".
				item.put("extrainfo", "(" + (children == null ? 0 : children.length) + ")");
				item.put("is_dir", true);
				item.put("check_type", 0);
				items.add(item);
			}
		}
		// At the root getParent is null, so the up button is disabled there; goUp checks again and
		// returns false.
		upButton.setEnabled(new File(path).getParent() != null);
		((AdapterWrapper) listView.getAdapter()).notifyDataSetChanged();
		// Scrolls back to the top for each new folder.
		listView.setSelection(0);
	}

	private boolean goUp() {
		String parent = new File(currentPath).getParent();
		if (parent == null)
			return false;
		showFolder(parent);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// currentPath ends in "/", so appending the row's name gives the child path.
		showFolder(currentPath + items.get(position).get("name"));
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == upButton) {
			goUp();
		} else if (v == confirmButton) {
			// The returned folder is the one currently shown, with its trailing slash.
			Intent data = new Intent();
			data.putExtra("default_intent_key", currentPath);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
