/*
 * Lists the local books on the shelf and queues the ones the user ticks as cloud uploads into the
 * folder passed in the launching intent. onCreate filters the shelf into two parallel lists, books
 * and the row maps in items, whose indexes match. Row taps flip each row's check_type between two
 * drawable ids, and getSelectedBooks reads the ticks back by index. upload needs a sign-in first:
 * without one it registers this screen as login observer and returns, and OnLogin calls upload
 * again after a successful sign-in.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.entity.Book;
import com.fenneLin.entity.BookManager;
import com.fenneLin.entity.BookShelfItem;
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
 * Uploads shelf books to the cloud library: lists the local books on the shelf, and the ones the
 * user picks go into the cloud folder of "default_intent_key" as upload tasks (signing in to the
 * cloud first when needed).
 */
public class YunUploadBooks extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		FileSynHelper.MLoginObserver {
	private ImageView backButton;
	private AlignedTextView titleView;
	private TextView uploadButton;
	private ListView listView;
	private View emptyView;
	/**
	 * Cloud folder the uploads go into; it is null when the intent carries no such extra, and is
	 * handed to every upload task as it is.
	 */
	private String remotePath;
	/**
	 * Parallel to items: books.get(i) is the book shown in row i, so the two lists must only ever
	 * be appended together.
	 */
	private List<BookShelfItem> books = new ArrayList<BookShelfItem>();
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yunuploadbooks);
		remotePath = getIntent().getStringExtra("default_intent_key");

		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("上传书籍");
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);
		uploadButton = (TextView) findViewById(R.id.upload_btn);
		uploadButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.empty_tv);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);

		List<BookShelfItem> all = new ArrayList<BookShelfItem>();
		Config.getAllBooks(all, new ArrayList<BookShelfItem>(), null);
		for (BookShelfItem book : all) {
			// Skips online books (iOnlineType other than 0) and entries whose file is unnamed or
			// is not an existing plain file, so every kept row has a local file for its size and
			// its upload.
			if (book.iOnlineType != 0 || book.iFileFullName == null || !new File(book.iFileFullName).isFile())
				continue;
			books.add(book);
			Map<String, Object> item = new HashMap<String, Object>();
			// The icon is picked by adding the file type index to the txt icon's id, so the type
			// icons are taken as consecutive resource ids.
			item.put("image", R.drawable.fileextention_txt + FileUtils.getTypeIndex(book.iFileFullName));
			// Falls back to the file name when the book's title is null or empty.
			item.put("name", book.iName != null && book.iName.length() > 0 ? book.iName : new File(book.iFileFullName).getName());
			item.put("info", book.iAuthor);
			item.put("extrainfo", FileUtils.formatSize(new File(book.iFileFullName).length()));
			item.put("is_dir", false);
			// Every row starts unticked; check_type holds the drawable the row shows and doubles
			// as the selection flag.
			item.put("check_type", R.drawable.unselected);
			items.add(item);
		}
		listView.setAdapter(new AdapterWrapper(new Fileman.FileListAdapter(this, items), R.layout.fileman_listview_item));
		refreshUploadButton();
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

	private List<BookShelfItem> getSelectedBooks() {
		List<BookShelfItem> selected = new ArrayList<BookShelfItem>();
		for (int i = 0; i < items.size(); i++) {
			// A row counts as selected only while its check_type is selected_pin; the index maps
			// it back to the book at the same position.
			if ((Integer) items.get(i).get("check_type") == R.drawable.selected_pin)
				selected.add(books.get(i));
		}
		return selected;
	}

	private void refreshUploadButton() {
		uploadButton.setText("上传(" + getSelectedBooks().size() + ")");
	}

	private void upload() {
		List<BookShelfItem> selected = getSelectedBooks();
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择要上传的书籍", Toast.LENGTH_SHORT).show();
			return;
		}
		// Without a sign-in nothing is queued yet: this screen is registered as observer, and
		// OnLogin retries upload once the sign-in succeeds.
		if (!FileSynHelper.getInstance().isLogin(this)) {
			FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
			FileSynHelper.getInstance().loginBaiduYun(this, false);
			return;
		}
		Book[] uploads = new Book[selected.size()];
		for (int i = 0; i < uploads.length; i++)
			uploads[i] = BookManager.createUploadBookFromMap(selected.get(i), remotePath);
		FileSynHelper.getInstance().uploadBooks(false, uploads);
		Toast.makeText(this, "已加入上传列表", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void OnLogin(boolean success) {
		// A failed sign-in, or a screen that is already closing, uploads nothing and leaves the
		// ticks as they are.
		if (success && !isFinishing())
			upload();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> item = items.get(position);
		boolean checked = (Integer) item.get("check_type") == R.drawable.selected_pin;
		// Toggles the tick; the adapter then redraws the row and the button count follows.
		item.put("check_type", checked ? R.drawable.unselected : R.drawable.selected_pin);
		((AdapterWrapper) listView.getAdapter()).notifyDataSetChanged();
		refreshUploadButton();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == uploadButton) {
			upload();
		}
	}
}
