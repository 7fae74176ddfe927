/*
 * Shows a full-width list of the bookshelf's openable books, sorted by pinyin spelling, with a
 * letter side index, header rows and a search box. onCreate builds the views and the empty lists.
 * It then starts a loader thread, which skips unopenable books, fills in missing spellings, sorts
 * the rest and posts them as message 1. SearchHandler receives that message, fills allItems,
 * copies it to filteredItems, assigns the letter headers and only then enables the search box.
 * Each text change passes the trimmed, lower-cased key to the BookFilterTask thread; tapping a
 * row, submitting a query or leaving stops that task first.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.task.BookFilterTask;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.PinyinHelper;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.LetterIndexView;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookshelfSearchActivity extends BaseActivity implements LetterIndexView.OnTouchingLetterChangedListener, View.OnClickListener{

	/**
	 * Backing list of the adapter, filled only on the main thread by message 1 in sorted order, so
	 * a clicked row position is also an index into this list.
	 */
	private List<BookShelfItem> allItems;
	/**
	 * Gets a copy of allItems once loading ends; it is passed together with allItems to the filter
	 * task on every text change.
	 */
	private List<BookShelfItem> filteredItems;
	private AdapterWrapper listAdapter;
	private ListView booksListView;
	private LetterIndexView letterIndexView;
	private TextView letterHitView, emptyView;
	private EditText searchEditText;
	private ImageView backLetterImage;
	private String[] letters;
	/**
	 * Maps each index key to the list position of the first book under it; assignLetterIndex
	 * writes it and scrollToLetter reads it.
	 */
	private Map<String, Integer> alphaPositions;
	/**
	 * Static, so it is built only once per process: it maps each side-index letter to its slot in
	 * letters, which the nearest-letter search steps through.
	 */
	private static Map<String, Integer> letterPositions;
	/**
	 * Static key of the previous row in assignLetterIndex; onCreate resets it so a new screen does
	 * not start with the last run's value.
	 */
	private static String lastLetter="";
	private WindowManager.LayoutParams windowParams;
	private ImageView deleteButton;
	/**
	 * True while the trimmed query is non-empty; bindData hides the header letters then.
	 */
	private boolean searching = false;
	private boolean dataLoaded = false;
	private BookFilterTask searchTask;
	private TextView searchBarView;
	private SearchHandler handler = new SearchHandler(this);
	/**
	 * Holds the activity weakly, so a message that arrives after the activity has been collected
	 * does nothing.
	 */
	static class SearchHandler extends
			Handler {
		private WeakReference<BookshelfSearchActivity> activityRef;
		public SearchHandler(BookshelfSearchActivity activity){
			this.activityRef = new WeakReference<BookshelfSearchActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BookshelfSearchActivity activity = this.activityRef.get();
			if(activity == null){
				return ;
			}
			switch (msg.what) {

			// Sent by the loader thread with the sorted books, which are indexed here; only then
			// does the search box accept input. A filter result comes without books.
			case 1:
				List<BookShelfItem> domains = activity.allItems;
				if (msg.obj != null) {
					domains.addAll((List<BookShelfItem>) msg.obj);
					activity.copyAllToFiltered();
					activity.assignLetterIndex(domains);
				}
				// The adapter is notified even when no books came, so the list and its empty view
				// redraw.
				activity.listAdapter.notifyDataSetChanged();
				// 没有数据提示
				if (domains == null || domains.size() < 1) {
					activity.emptyView.setText("(空)");
				}
				// The box was left unfocusable in onCreate, so no filtering can start before
				// allItems has data.
				activity.dataLoaded = true;
				activity.searchEditText.setClickable(true);
				activity.searchEditText.setEnabled(true);
				activity.searchEditText.setFocusable(true);
				activity.searchEditText.setFocusableInTouchMode(true);
				break;
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int location,
				long id) {
			// The filter task is cancelled before the screen closes; the book is taken from
			// allItems at the clicked position.
			stopSearchTask();
			finish();
			BookShelfFragment.getInstance().openItem(allItems.get(location));
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			filterBooks(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void filterBooks(CharSequence s) {
		// Whitespace-only input counts as no search, the same as null.
		if (s != null && s.toString().trim().length() > 0) {
			searching = true;
		} else {
			searching = false;
		}
		String key = s == null ? null : s.toString().trim().toLowerCase(
				Locale.getDefault());
		// The side index only makes sense on the full sorted list, so it is switched off while a
		// query is active.
		letterIndexView.setEnable(searching ? false : true);
		searchTask.filter(allItems, filteredItems, key);

	}

	/**
	 * Walks the sorted list and marks the first book of each key as a header. With spellings
	 * "apple", "avocado" and "banana", the keys are A, A and B. "apple" differs from the empty
	 * lastLetter, so it becomes a header with A at position 0; "avocado" repeats A and is
	 * unmarked; "banana" becomes the header for B at position 2. A book whose spelling is null or
	 * empty gets the key "".
	 */
	private void assignLetterIndex(List<BookShelfItem> largeTitleList) {
		if (largeTitleList != null) {
			for (int i = 0; i < largeTitleList.size(); i++) {
				boolean effectNav = false;
				BookShelfItem info = (BookShelfItem)largeTitleList.get(i);
				String name = info.iFullSpelling;
				String letter = "";
				if (name != null && name.length() > 0) {
					letter = toLetterKey(name.substring(0, 1));
				} 
				// An unmarked book becomes a header when its key differs from the previous key. A
				// book already marked keeps the mark unless the previous key is the same.
				if(!info.isABC){
					if (letter.length() > 0) {
						letter = toLetterKey(name.substring(0, 1));
						if(!lastLetter.equals(letter)){
							effectNav = info.isABC = true;
						}
						else{
							effectNav = info.isABC = false;
						}
						lastLetter = letter;
					}
				}
				else {
					if(lastLetter.equals(letter))
						effectNav = info.isABC = false;
					else
						effectNav=info.isABC;
				}
				// Only headers update lastLetter in this step, record their position and get the
				// header text.
				if(effectNav){
					lastLetter=letter;
					alphaPositions.put(letter, i);
					info.iAlpha = letter;
				}
			}
		}
	}

	/**
	 * Returns false for a slot outside letters. Otherwise it scrolls through scrollToLetter and
	 * returns whether that key has books, which ends the nearest-letter search at the first hit.
	 */
	private boolean isLetterIndexValid(int index) {
		int len = letters.length;
		if (index >= 0 && index < len) {
			return scrollToLetter(letters[index]);
		}
		return false;
	}

	/**
	 * Maps a single character to its index key.
	 *
	 * @param key a one-character string
	 * @return the upper-case letter, "#" for any other character, or "" if key is not a single character
	 */
	private String toLetterKey(String key) {
		String result = "";
		if (key == null || key.length() != 1) {
			return result;
		}
		// The input is one character, so this matches only an ASCII letter; a digit or a Chinese
		// character maps to "#".
		Pattern pattern = Pattern.compile("[A-Za-z]+$");
		Matcher matcher = pattern.matcher(key);
		result = matcher.matches() ? key.toUpperCase(Locale.getDefault()) : "#";
		return result;
	}

	/**
	 * If the touched key has no books, this tries neighbouring slots, alternating left and right.
	 * For a key in slot 5, it tries slots 4, 6, 3, 7 and so on, and stops at the first slot whose
	 * key is indexed.
	 */
	private void scrollToNearestLetter(String letter) {
		boolean canScroll = scrollToLetter(letter);
		if (!canScroll) {
			int targetIndex = letterPositions.get(letter);
			int len = letters.length;
			for (int i = 1; i < len; i++) {
				if (isLetterIndexValid(targetIndex - i)
						|| isLetterIndexValid(targetIndex + i)) {
					break;
				}
			}
		}
	}

	/**
	 * Returns true whenever the key is indexed, even if the stored position is beyond the current
	 * list count; in that case the list does not scroll.
	 */
	private boolean scrollToLetter(String letter) {
		boolean result = false;
		if (alphaPositions.containsKey(letter)) {
			Integer position = alphaPositions.get(letter);
			if (position >= 0 && position < booksListView.getCount()) {
				booksListView.setSelectionFromTop(position, 0);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Orders books by their lower-cased pinyin spelling, using English collation rules.
	 */
	class BookNameComparator implements Comparator {

		public int compareSpelling(BookShelfItem a, BookShelfItem b) {
			String nameA = a.iFullSpelling;
			String nameB = b.iFullSpelling;
			return collator.compare(nameA, nameB);
		}

		@SuppressWarnings("unchecked")
		@Override
		public int compare(Object lhs, Object rhs) {

			return compareSpelling((BookShelfItem) lhs, (BookShelfItem) rhs);
		}

		Collator collator = Collator.getInstance(Locale.ENGLISH);

	}

	/**
	 * Also used as its own view holder: createHolder returns a fresh instance holding one
	 * row's child views.
	 */
	class BookSearchAdapter extends BaseItemAdapter {

		public BookSearchAdapter() {
			super(null, null);
		}

		public BookSearchAdapter(Context context, List<BookShelfItem> searchItems) {
			super(context, searchItems);
		}

		@Override
		public BaseItemAdapter createHolder(View convertView, int pos) {
			BookSearchAdapter holder = new BookSearchAdapter();
			holder.abcLayout = (RelativeLayout) convertView
					.findViewById(R.id.abcView);
			holder.alphaView = (TextView) convertView.findViewById(R.id.alphaTV);
			holder.alphaView
					.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			holder.nameView = (TextView) convertView.findViewById(R.id.bookNameTV);
			holder.nameView
					.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
			holder.shelfView = (TextView) convertView
					.findViewById(R.id.shelftName);
			holder.shelfView
					.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			return holder;
		}

		@Override
		public void bindData(int pos, Object item) {
			BookShelfItem info = (BookShelfItem) item;
			Boolean isOrderItem = info.isABC;

			// bindData stops here when isABC is null, and the row keeps whatever its views already
			// show.
			if (isOrderItem == null) {
				return; // 数据有问题
			}
			String name = info.iName;
			String shelfName = info.iGroupName;
			// The header letter shows only on the first book of a key, and only on the unfiltered
			// list.
			if (isOrderItem && !searching) {
				String alpha = info.iAlpha;
				this.alphaView.setText(alpha);
				abcLayout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the header space, so every row has the same
				// height.
				this.alphaView.setText("A");
				abcLayout.setVisibility(View.INVISIBLE);
			}
			this.nameView.setText(name);
			this.shelfView.setText(shelfName);
		}

		private TextView alphaView;
		private TextView nameView;
		private TextView shelfView;
		private RelativeLayout abcLayout;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs off the main thread and sorts the books into a list of its own. Message 1 hands it to
	 * the main thread, which puts it in allItems (the adapter's list), indexes it and notifies the
	 * adapter.
	 */
	private void loadBooksAsync() {
		new Thread() {

			public void run() {
				// This runs on the loader thread before any touch on the index, which needs
				// letters.
				letters = letterIndexView.getLetters();
				if (letterPositions == null) {
					letterPositions = new HashMap<String, Integer>();
					int len = letters.length;
					for (int i = 0; i < len; i++) {
						letterPositions.put(letters[i], i);
					}
				}

				List<BookShelfItem> bookShelfItems = BookShelfFragment.getInstance().getAllBooks();
				List<BookShelfItem> loaded = new ArrayList<BookShelfItem>();
				for (BookShelfItem item : bookShelfItems) {
					BookShelfItem myitem = (BookShelfItem)item;
					String name = myitem.iName;
					//过滤掉不能打开的书
					if(myitem.iFileTypeRaw == -1 || myitem.iFileTypeRaw == -2 || myitem.iLocked || myitem.iBookState !=0)
						continue;
					// The spelling is computed once and stored on the item itself, so later loads
					// reuse it.
					if (myitem.iFullSpelling == null) {
						// This sets fields on the shared default options object rather than on a
						// copy.
						PinyinHelper.Options format = PinyinHelper.defaultOptions;
						format.capitalize = false;
						format.separator = "";
						PinyinHelper.Result result = PinyinHelper.toPinyin(name, format);
						if (result != null) {
							String fullSpell = result.fullSpelling.toLowerCase(Locale.getDefault());
							String simpleSpell = result.simpleSpelling.toLowerCase(Locale
									.getDefault());
							myitem.iFullSpelling = fullSpell;
							myitem.iSimpleSpelling = simpleSpell;
						}
					}
					loaded.add(myitem);
				}
				// The list is sorted before it is posted, because assignLetterIndex relies on
				// books with equal keys being next to each other.
				Collections.sort(loaded, new BookNameComparator());
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = loaded;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Adds to filteredItems without clearing it, so it relies on message 1 arriving only once per
	 * screen.
	 */
	private void copyAllToFiltered() {
		for (BookShelfItem data : allItems) {
			filteredItems.add(data);
		}
	}

	public void onConfigurationChanged(
			android.content.res.Configuration newConfig) {

	}

	public boolean onTouchEvent(MotionEvent event) {
		// A press outside the content area closes the screen with the exit animation and consumes
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isTouchInside(event)) {
			finishWithTransition();
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Stops the filter task and finishes. overridePendingTransition is called by reflection with
	 * no enter animation and the search-out exit animation; any failure is only printed.
	 */
	private void finishWithTransition() {
		stopSearchTask();
		finish();
		try {
			Method overridePendingTransition = Activity.class.getMethod(
					"overridePendingTransition", int.class, int.class);
			overridePendingTransition.invoke(this, 0,
					R.anim.anim_bookshelfsearch_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = this.getWindow();
		windowParams = dialogWindow.getAttributes();
		// The window spans the full screen width, is two status-bar heights shorter than the
		// screen and is anchored at the top.
		windowParams.width = this.getResources().getDisplayMetrics().widthPixels;
		windowParams.height = this.getResources().getDisplayMetrics().heightPixels
				- ScreenUtils.statusBarHeight * 2;
		windowParams.gravity = Gravity.TOP;
		dialogWindow.setAttributes(windowParams);
		setContentView(R.layout.bookshelf_search_layout);
		// These flags and the static lastLetter are reset, because the same values guard loading
		// and header assignment on every new screen.
		searching = false;
		dataLoaded = false;
		lastLetter="";
		booksListView = (ListView) findViewById(R.id.BooksLV);
		emptyView = (TextView) findViewById(R.id.emptyView);
		booksListView.setEmptyView(emptyView);
		letterHitView = (TextView) findViewById(R.id.lblLetterHit);
		backLetterImage = (ImageView) findViewById(R.id.imgBackLetter);
		letterIndexView = (LetterIndexView) findViewById(R.id.livIndex);
		letterIndexView.setOnTouchingLetterChangedListener(this);
		searchBarView=(TextView) findViewById(R.id.searchbar_tv);
		searchBarView.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.searchET);
		searchEditText.addTextChangedListener(textWatcher);
		// dataLoaded is still false here, so the box cannot take focus until message 1 arrives.
		searchEditText.setFocusable(dataLoaded);
		deleteButton = (ImageView) findViewById(R.id.deletBtn);
		deleteButton.setOnClickListener(this);

		alphaPositions = new HashMap<String, Integer>();
		allItems = new ArrayList<BookShelfItem>();
		filteredItems = new ArrayList<BookShelfItem>();
		// The adapter wraps allItems itself, so notifyDataSetChanged after addAll is enough to
		// show the books.
		listAdapter = new AdapterWrapper(new BookSearchAdapter(this, allItems), R.layout.search_list_item);
		booksListView.setAdapter(listAdapter);
		booksListView.setOnItemClickListener(itemClickListener);
		applyTheme();
		// The loader thread and the filter thread start after the lists and the adapter exist,
		// since both work on those lists.
		loadBooksAsync();
		startSearchTask();
		setupSearchEditor();
	}

	private void setupSearchEditor() {
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the keyboard's search action or to the Enter key. For Enter it acts
				// only on key-up, so one press does not start two searches, but it consumes both
				// events.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| event.getAction() == KeyEvent.ACTION_UP) {
						String keyword = searchEditText.getText().toString();
						// A blank query shows a short toast and keeps the screen open.
						if (StringUtils.isBlank(keyword)) {
							Toast.makeText(BookshelfSearchActivity.this,
									"请输入搜索关键词", Toast.LENGTH_SHORT).show();
							return true;
						}
						finishWithTransition();
						Bundle bundle = new Bundle();
						bundle.putString("keyword", keyword);
						ActivityNavigator.getInstance().startActivity(Activity_SearchAll.class, bundle);
					}
					return true;
				}
				return false;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen, so a held key does not call finish
		// repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishWithTransition();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLetterTouched(String letter) {
		letterHitView.setText(letter);
		letterHitView.setVisibility(View.VISIBLE);
		backLetterImage.setVisibility(View.VISIBLE);
		scrollToNearestLetter(letter);
	}

	@Override
	public void onLetterMoved(String letter) {
		letterHitView.setText(letter);
		scrollToNearestLetter(letter);
	}

	@Override
	public void onLetterReleased() {
		letterHitView.setVisibility(View.INVISIBLE);
		backLetterImage.setVisibility(View.INVISIBLE);
	}

	public void startSearchTask(){
		// Uses the shared BookFilterTask instance on its own thread; its results come back through
		// this screen's handler.
		searchTask=BookFilterTask.getInstance();
		searchTask.setHandler(handler);
		new Thread(searchTask).start();
	}
	public void stopSearchTask() {
		if (searchTask != null) {
			// Clearing the field lets the cancel run only once, even if both a row tap and
			// finishWithTransition reach here.
			searchTask.cancel();
			searchTask = null;
		}
	}

	@Override
	public void onClick(View view) {
		// Clearing the text already fires onTextChanged with an empty query; the extra
		// filterBooks(null) also resets the searching state. Before loading ends, a tap on the
		// delete button does nothing.
		if(deleteButton == view&& dataLoaded){
			searchEditText.setText("");
			filterBooks(null);
		}else if(view==searchBarView){
			// The search bar acts like the keyboard's search action: a blank query shows a toast,
			// otherwise the screen closes and Activity_SearchAll opens with the keyword.
			if (StringUtils.isBlank(searchEditText.getText().toString())) {
				Toast.makeText(BookshelfSearchActivity.this, "请输入搜索关键词",
						Toast.LENGTH_SHORT).show();
			} else {
				finishWithTransition();
				Bundle bundle = new Bundle();
				bundle.putString("keyword", searchEditText.getText().toString());
				ActivityNavigator.getInstance().startActivity(Activity_SearchAll.class,
						bundle);
			}
		}
	}

	@Override
	public void applyTheme() {
		findViewById(R.id.searchLayout).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0}));
		this.getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		RoundRectLayout img_rl =(RoundRectLayout)findViewById(R.id.search_rl);
		img_rl.setColors(0x08000000, 0x80333333);
		searchBarView.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		searchBarView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[0]));
		findViewById(R.id.spbar_fl).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[0]));
		emptyView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		Drawable serchdrawable = ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new
				int[] { 1,ThemeManager.getInstance().ThemeColor[0].iValue });
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(serchdrawable, null, null, null);
		searchEditText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		searchEditText.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue,60));
		booksListView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[] {0}));
		booksListView.setDivider(ThemeManager.getDrawable(R.drawable.divider, new int[] {0}));
		// Forces the rows that are already drawn to pick up the new selector and divider.
		booksListView.invalidateViews();
	}
}
