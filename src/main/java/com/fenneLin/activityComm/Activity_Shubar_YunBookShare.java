/*
 * Lists the reader's cloud library one folder at a time, from KRootPath downward, so that a book
 * can be picked for a forum post. openFolder clears the rows and asks FileSynHelper.getYunBooks
 * for a path; the listing comes back through the delegate callback onGetYunBooksFinish, which
 * fills the books list behind the adapter. Without a cloud sign-in, the first listing waits for
 * OnLogin. Tapping a folder opens it; tapping a book writes it into the publish arguments and
 * returns them as the result. Back climbs one folder at a time until it reaches the root.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.FileSynHelper.BookSynTask;
import com.fenneLin.baidupcs.PCSFile;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a book of the reader's cloud library to share. The publish arguments come under
 * default_intent_key; the book picked is written into them (name, cloud path and link, size) and
 * they go back as the result under the same key. Folders open in place; Back leaves a folder
 * before it leaves the screen.
 */
public class Activity_Shubar_YunBookShare extends BaseActivity implements View.OnClickListener,
		FileSynHelper.FileSynDelegate, FileSynHelper.MLoginObserver, PullToRefreshListView.OnRefreshListener
{
	/**
	 * Root of the library. currentPath always ends with '/', and the path shown drops this prefix
	 * except for its last slash.
	 */
	private static final String KRootPath = "/apps/ibook/books/";

	private ImageView backButton;
	private ImageView rightButton;
	private AlignedTextView titleView;
	private TextView pathView;
	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;
	private BookShareMeta.MBookBarPublishArgs publishArgs;
	private String currentPath = KRootPath;
	/**
	 * Rows of the folder listed now; the adapter reads this same list, so it is changed in place
	 * and then notified.
	 */
	private final List<BookSynTask> books = new ArrayList<BookSynTask>();

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Items that are not BookSynTask rows are ignored.
			Object item = listView.getInnerAdapter().getItem(position);
			if (!(item instanceof BookSynTask))
				return;
			BookSynTask task = (BookSynTask) item;
			// A folder's path gets a trailing slash to keep currentPath's form; any other row is
			// the book picked.
			if (task.book.isDir())
				openFolder(task.book.getRemoteFullPath() + "/");
			else
				pick(task);
		}
	};

	private void openFolder(String path)
	{
		currentPath = path;
		// Shows the path from the root's last slash onward: /apps/ibook/books/novels/ shows as
		// /novels/, and the root shows as /.
		pathView.setText(currentPath.substring(KRootPath.length() - 1));
		// Old rows go at once, so the list stays empty while the folder loads.
		books.clear();
		((AdapterWrapper) listView.getInnerAdapter()).notifyDataSetChanged();
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setLoadingState(1, new String[0]);
		// The answer arrives in onGetYunBooksFinish.
		FileSynHelper.getInstance().getYunBooks(currentPath);
	}

	/**
	 * Returns false at the library's root.
	 */
	private boolean openParent()
	{
		// Case is ignored when checking for the root.
		if (currentPath.equalsIgnoreCase(KRootPath))
			return false;
		// The search starts before the trailing slash: in /apps/ibook/books/novels/ (25 chars) it
		// finds the slash at index 17, so the parent is the first 18 chars, which is the root.
		int index = currentPath.lastIndexOf('/', currentPath.length() - 2);
		openFolder(currentPath.substring(0, index + 1));
		return true;
	}

	private void pick(BookSynTask task)
	{
		String path = task.book.getRemoteFullPath();
		// Name, cloud path and link, link expiry and size go into the arguments; iBookStore is 0,
		// and the default post text is the size as FileUtils.formatSize writes it.
		publishArgs.iBookName = task.book.getName();
		publishArgs.iBookStore = 0;
		publishArgs.iCloudPath = path;
		publishArgs.iCloudLink = FileSynHelper.getInstance().getCloudLink(path);
		publishArgs.iExpiresIn = FileSynHelper.getInstance().getBaiduExpiresIn();
		publishArgs.iFileSize = task.book.getFilesize();
		publishArgs.iDefaultContent = FileUtils.formatSize(task.book.getFilesize());
		publishArgs.iAttachmentChanged = false;
		// The arguments go back under the same key they came in with, together with RESULT_OK.
		Intent data = new Intent();
		data.putExtra("default_intent_key", publishArgs);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onGetYunBooksFinish(boolean success, List<BookSynTask> tasks)
	{
		// Also ends a pull-down, which reaches here through onRefresh.
		listView.finishRefresh();
		if (success)
		{
			// The rows are replaced, not added to.
			books.clear();
			books.addAll(tasks);
			((AdapterWrapper) listView.getInnerAdapter()).notifyDataSetChanged();
			// An empty folder keeps the empty view with its own message; a failure shows state 2,
			// and a tap on the empty view lists the folder again.
			if (books.size() > 0)
				emptyView.setVisibility(View.GONE);
			else
				emptyView.setLoadingState(0, "此文件夹中没有书");
		}
		else
			emptyView.setLoadingState(2, new String[0]);
	}

	@Override
	public void OnLogin(boolean success)
	{
		// Follows the sign-in started in onCreate: success lists the folder, which is still the
		// root, and failure closes the screen.
		if (success)
			openFolder(currentPath);
		else
			finish();
	}

	@Override
	public void onRefresh(int direction)
	{
		// Pull-down lists the folder again without clearing its rows first.
		FileSynHelper.getInstance().getYunBooks(currentPath);
	}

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
	public void onSearchFilesFinish(boolean success, List<BookSynTask> tasks)
	{
	}

	@Override
	public void onGetFileInfoFinish(String path, List<PCSFile> files)
	{
	}

	@Override
	public void onDeleteFinish(boolean success, List<BookSynTask> tasks)
	{
	}

	@Override
	public void onMakeDirFinish(boolean success, Object result)
	{
	}

	@Override
	public void onGetUserStorageInfo(long used, long total)
	{
	}

	@Override
	public void onCancel()
	{
	}

	@Override
	public void applyTheme()
	{
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		pathView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		listView.setDivider(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
			finish();
		else if (v == emptyView)
			openFolder(currentPath);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// On the first Back event, a folder under the root climbs to its parent; at the root
		// openParent returns false and Back goes on as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && openParent())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the addDelegate call made in onCreate.
		FileSynHelper.getInstance().removeDelegate(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shubar_yunbookshare);
		// Without arguments, an empty set is filled in and returned.
		publishArgs = (BookShareMeta.MBookBarPublishArgs) getIntent().getSerializableExtra("default_intent_key");
		if (publishArgs == null)
			publishArgs = new BookShareMeta.MBookBarPublishArgs();
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("选择云书库中的书");
		pathView = (TextView) findViewById(R.id.path);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setonRefreshListener(this);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(false);
		listView.setOnItemClickListener(itemClickListener);
		// The adapter wraps the books list above, using the cloud library's row layout.
		listView.setAdapter(new AdapterWrapper(new YunBookAdapter(this, books), R.layout.yun_book_list_layout_v2));
		applyTheme();
		// Added before any listing, so the first answer reaches onGetYunBooksFinish.
		FileSynHelper.getInstance().addDelegate(this);
		// The library needs the cloud account; without it the listing waits for OnLogin.
		if (FileSynHelper.getInstance().isLogin(this))
			openFolder(currentPath);
		else
		{
			emptyView.setLoadingState(1, new String[0]);
			FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
			FileSynHelper.getInstance().loginBaiduYun(this, false);
		}
	}

	/**
	 * A row of the library: a folder, or a book with its size. The row layout's header, path and
	 * tool parts stay hidden. The adapter instance is also the row's holder.
	 */
	public class YunBookAdapter extends BaseItemAdapter
	{
		/**
		 * Views of one row; they are set only on holders made by createHolder.
		 */
		ImageView iconView;
		AutoNightTextView nameView;
		AutoNightTextView infoView;

		/**
		 * Used only for holders, which need no context or data.
		 */
		public YunBookAdapter()
		{
			super(null, null);
		}

		public YunBookAdapter(Context context, List<?> data)
		{
			super(context, data);
		}

		@Override
		public BaseItemAdapter createHolder(View view, int pos)
		{
			// The row layout's other parts are hidden, so each row shows only its icon, name and
			// info.
			view.findViewById(R.id.headview).setVisibility(View.GONE);
			view.findViewById(R.id.up_path_ll).setVisibility(View.GONE);
			view.findViewById(R.id.list_item_tool).setVisibility(View.GONE);
			view.findViewById(R.id.check_type).setVisibility(View.GONE);
			view.findViewById(R.id.element_extrainfo).setVisibility(View.GONE);
			// The holder is a new adapter instance carrying this row's views; bindData then runs
			// on that holder.
			YunBookAdapter holder = new YunBookAdapter();
			holder.iconView = (ImageView) view.findViewById(R.id.element_icon);
			holder.nameView = (AutoNightTextView) view.findViewById(R.id.element_name);
			holder.infoView = (AutoNightTextView) view.findViewById(R.id.element_info);
			holder.nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			holder.infoView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			return holder;
		}

		@Override
		public void bindData(int position, Object data)
		{
			BookSynTask task = (BookSynTask) data;
			nameView.setText(task.book.getName());
			// A folder shows the folder icon and no size; a book shows the default picture and its
			// size.
			if (task.book.isDir())
			{
				iconView.setImageDrawable(ThemeManager.getDrawable(R.drawable.folder));
				infoView.setVisibility(View.GONE);
			}
			else
			{
				iconView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb));
				infoView.setVisibility(View.VISIBLE);
				infoView.setText(FileUtils.formatSize(task.book.getFilesize()));
			}
		}
	}
}
