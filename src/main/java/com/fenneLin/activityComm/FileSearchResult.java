/*
 * Lists the files the file manager's search found and opens the one that is tapped. onCreate
 * copies the shared search results and builds one row map per file, in the same order, for the
 * file manager's list adapter, so a row's position indexes both files and items. Tapping a book
 * file starts the reader with the shelf group from the intent and leaves this screen open. Tapping
 * a folder or any other file hands its path to the file manager and closes this screen.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.file.FileListModel;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files that the file manager's search found (FileListModel.searchResults). A book opens in
 * the reader, in the shelf group of "default_intent_key"; a folder or any other file is shown in
 * the file manager.
 */
public class FileSearchResult extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backButton;
	private AlignedTextView titleView;
	private ListView listView;
	/**
	 * Shelf group passed on to the reader; Integer.MAX_VALUE when the intent carries no
	 * default_intent_key.
	 */
	private int groupId;
	private List<File> files;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filesearchresult);
		groupId = getIntent().getIntExtra("default_intent_key", Integer.MAX_VALUE);
		// A copy, so later changes to the shared results cannot move positions away from the rows
		// built below.
		files = new ArrayList<File>(FileListModel.searchResults);

		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("搜索结果(" + files.size() + ")");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);

		for (File file : files) {
			Map<String, Object> item = new HashMap<String, Object>();
			boolean isDir = file.isDirectory();
			// A folder gets the folder icon; a file's icon is the txt icon's id plus the type
			// index FileUtils gives for its name.
			item.put("image", isDir ? R.drawable.folder : R.drawable.fileextention_txt + FileUtils.getTypeIndex(file.getName()));
			item.put("name", file.getName());
			// Only files get a size line; a folder's map has no info entry.
			if (!isDir)
				item.put("info", FileUtils.formatSize(file.length()));
			item.put("extrainfo", file.getParent());
			item.put("is_dir", isDir);
			item.put("check_type", 0);
			items.add(item);
		}
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new AdapterWrapper(new Fileman.FileListAdapter(this, items), R.layout.fileman_listview_item));
		applyTheme();
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] { 0 }));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = files.get(position);
		String path = file.getAbsolutePath();
		// Only a non-folder whose path FileUtils accepts as a book goes to the reader; everything
		// else takes the else branch.
		if (!file.isDirectory() && FileUtils.isBookFile(path)) {
			Bundle bundle = new Bundle();
			bundle.putString("filename", path);
			bundle.putInt("groupid", groupId);
			TextReader.launch(bundle);
		} else {
			// A folder is passed with a trailing slash and a file as it is; this screen then
			// closes.
			Fileman.openPath(file.isDirectory() ? path + "/" : path);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton)
			finish();
	}
}
