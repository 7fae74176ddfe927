/*
 * Shows the shelf books that can be shared as a list sorted by pinyin spelling, with a letter
 * sidebar and a search box, so the user can pick a book for a book-bar share post. A background
 * thread in onCreate loads, filters, sorts and sections the books, then hands them to
 * ActivityHandler on the UI thread, which fills allItems and enables searching. Typing in the box
 * passes the text to the BookFilterTask singleton along with allItems and shelfItems. Tapping a
 * book, or getting a book back from the bookstore (201) or cloud (202) pickers, builds
 * MBookBarPublishArgs from the static publishParams. It then either returns that as this
 * activity's result or opens BookBarBookSharePublish.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.FileSynHelper.BookSynTask;
import com.fenneLin.bookshare.BookShareMeta.MBookBarPublishArgs;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookManager;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.task.BookFilterTask;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.PinyinHelper;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.LetterIndexView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Activity_ShuBar_BookShelfSearch extends BaseActivity implements View.OnClickListener,
		LetterIndexView.OnTouchingLetterChangedListener
{
	private NetRequestEmptyView emptyView;

	private AutoNightTextView letterHitText;
	private AutoNightImageView letterBackImage;

	ImageView backButton;
	ImageView editButton;

	private LetterIndexView letterIndex;

	private PullToRefreshListView bookListView;

	private EditText searchEdit;
	private AutoNightImageView searchIcon;

	/**
	 * allItems is the list the adapter draws; shelfItems gets a copy of the full loaded list once
	 * loading ends, and both are handed to the filter task.
	 */
	private List<BookShelfItem> allItems;
	private List<BookShelfItem> shelfItems;

	/**
	 * Maps each sidebar letter to its slot in the letters array; it is static, so it is built only
	 * by the first instance and kept for the process.
	 */
	private static Map<String, Integer> letterIndexMap;
	// Letter of the most recently started section
	private static String _alpha = "";
	/**
	 * Maps a section letter to the list position of its first book, as filled in by
	 * assignLetterIndex.
	 */
	private Map<String, Integer> letterPositions;
	private String[] letters;

	/**
	 * True while the trimmed search text is non-empty; it hides section headers and disables the
	 * letter sidebar.
	 */
	private boolean searching = false;
	private boolean searchReady = false;

	private BookFilterTask bookLoader;

	private AdapterWrapper listAdapter;
	/**
	 * The handler holds the activity only through a weak reference, so a message arriving after
	 * the activity is gone is dropped.
	 */
	private ActivityHandler handler = new ActivityHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Cancels the filter task before this screen hands off, since it finishes right after.
			stopLoader();
			Bundle bundle = new Bundle();
			// The position indexes allItems, the same list the adapter shows, so it follows
			// whatever filtering has left there.
			BookShelfItem bookInfo = allItems.get(position);
			String iBookName = bookInfo.iName;
			String iBookId = bookInfo.iBookId;
			int iType = bookInfo.iOnlineType;
			MBookBarPublishArgs mBookBarPublishArgs = new MBookBarPublishArgs();
			mBookBarPublishArgs.iBid = Long.parseLong(iBookId);
			mBookBarPublishArgs.iBookStore = iType;
			mBookBarPublishArgs.iBookName = iBookName;
			// Tells a live publish screen whether its draft came through the topic path
			// (topicFromSrc 1) or not.
			if (BookBarBookSharePublish.publishState != null) {
				if (publishParams.topicFromSrc == 1) {
					BookBarBookSharePublish.publishState.draftChecked = true;
				} else {
					BookBarBookSharePublish.publishState.draftChecked = false;
				}
			}
			// With topicFromSrc 1 the book goes back to the caller as a result, with aType 1
			// marking a shelf pick; bookstore picks use 0 and cloud picks 2.
			if (publishParams.topicFromSrc == 1) {
				Intent newIntent = new Intent();
				bundle.putInt("aType", 1);
				bundle.putSerializable("default_intent_key",
						mBookBarPublishArgs);
				newIntent.putExtras(bundle);
				// Only local books (iOnlineType 0) get an upload task, here with a fixed cloud
				// folder path; online books clear any pending upload.
				if (iType == 0) {
					BookSynTask bookSyn = new BookSynTask(
							-10,
							BookManager
									.createUploadBookFromMap(
											bookInfo,
											"/apps/ibook/books/默认上传/"));
					BookSharePublishManager.getInstance().setCurrentUploadBook(
							bookSyn);
				} else {
					BookSharePublishManager.getInstance()
							.setCurrentUploadBook(null);
				}
				setResult(RESULT_OK, newIntent);
				finish();
			} else {
				// Otherwise the stored publish settings are copied into the args, and the publish
				// screen is opened directly, with no upload folder for local books.
				mBookBarPublishArgs.iOrginalType = publishParams.originalType;
				mBookBarPublishArgs.iTypeStr = publishParams.typeName;
				mBookBarPublishArgs.iForumId = publishParams.forumId;
				mBookBarPublishArgs.iCreaterStr = publishParams.creatorName;
				mBookBarPublishArgs.iStrColor = publishParams.colorValue;
				mBookBarPublishArgs.iType = publishParams.type;
				mBookBarPublishArgs.iFromSrc = publishParams.fromSrc;
				bundle.putSerializable("default_intent_key",
						mBookBarPublishArgs);
				if (iType == 0) {
					BookSynTask bookSyn = new BookSynTask(
							-10,
							BookManager.createUploadBookFromMap(bookInfo,
									null));
					BookSharePublishManager.getInstance().setCurrentUploadBook(
							bookSyn);
					ActivityNavigator.getInstance().startActivity(
							BookBarBookSharePublish.class, bundle);
				} else {
					BookSharePublishManager.getInstance()
							.setCurrentUploadBook(null);
					ActivityNavigator.getInstance().startActivity(
							BookBarBookSharePublish.class, bundle);
				}
				finish();
			}
		}
	};

	static class ActivityHandler extends Handler {
		private WeakReference<Activity_ShuBar_BookShelfSearch> activityRef;

		public ActivityHandler(Activity_ShuBar_BookShelfSearch activity) {
			activityRef = new WeakReference<Activity_ShuBar_BookShelfSearch>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The loading thread in onCreate sends this once, with the sorted and indexed books,
			// which are moved into allItems here. The search box accepts input only from then on,
			// because filtering works on those lists.
			case 1: {
				// A null reference means the activity was already collected, and the loaded list
				// is then discarded.
				Activity_ShuBar_BookShelfSearch activity = activityRef.get();
				if (activity != null) {
					activity.allItems.addAll((List<BookShelfItem>) msg.obj);
					activity.fillShelfItems();
					List<BookShelfItem> booksResult = activity.allItems;
					activity.listAdapter.notifyDataSetChanged();
					// Fills the empty view only after the data arrives; with zero shareable books
					// the list shows that view instead.
					if (booksResult == null || booksResult.size() < 1) {
						activity.emptyView.setLoadingState(0, new String[0]);
					}
					// Enabling the box only now keeps filterBooks from running against lists that
					// are still empty.
					activity.searchReady = true;
					activity.searchEdit.setClickable(true);
					activity.searchEdit.setEnabled(true);
					activity.searchEdit.setFocusable(true);
					activity.searchEdit.setFocusableInTouchMode(true);
				}
			}
				break;
			}
		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filters on every change, so each keystroke re-runs the filter over the full list.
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

	/**
	 * Derives the search state and a trimmed, default-locale lowercase pattern from the box text;
	 * a null text gives a null pattern and clears the search state.
	 */
	private void filterBooks(CharSequence s) {
		if (s != null && s.toString().trim().length() > 0) {
			searching = true;
		} else {
			searching = false;
		}

		String pattern = null;
		if (s != null) {
			pattern = s.toString().trim().toLowerCase(Locale.getDefault());
		}
		// Letter jumping is turned off during a search because the section positions describe the
		// unfiltered list.
		letterIndex.setEnable(searching ? false : true);
		bookLoader.filter(allItems, shelfItems, pattern);
	}

	/**
	 * Binds one row: the book name, its shelf group name, and a letter header above the first book
	 * of each section.
	 */
	class BookShelfSearchAdapter extends BaseItemAdapter {

		private RelativeLayout abcContainer;
		private TextView alphaView;
		private TextView bookNameView;
		private TextView shelfNameView;

		public BookShelfSearchAdapter() {
			super(null, null);
		}

		public BookShelfSearchAdapter(Context context, List<BookShelfItem> list) {
			super(context, list);
		}

		@Override
		public BaseItemAdapter createHolder(View view, int position) {
			// Each row's holder is a fresh adapter built with null context and list; it only keeps
			// that row's views, colored from theme slots 4, 2 and 3.
			BookShelfSearchAdapter vh = new BookShelfSearchAdapter();
			vh.abcContainer = (RelativeLayout) view
					.findViewById(R.id.abcView);
			vh.alphaView = (TextView) view
					.findViewById(R.id.alphaTV);
			vh.alphaView.setTextColor(ThemeManager.getInstance()
					.ThemeColor[4].iValue);
			vh.bookNameView = (TextView) view
					.findViewById(R.id.bookNameTV);
			vh.bookNameView.setTextColor(ThemeManager.getInstance()
					.ThemeColor[2].iValue);
			vh.shelfNameView = (TextView) view
					.findViewById(R.id.shelftName);
			vh.shelfNameView.setTextColor(ThemeManager
					.getInstance().ThemeColor[3].iValue);
			return vh;
		}

		@Override
		public void bindData(int position, Object data)
		{
			BookShelfItem bookInfo = (BookShelfItem) data;
			Boolean isAbc = bookInfo.isABC;
			// Items whose isABC was never set are left unbound, keeping whatever the reused views
			// showed.
			if (isAbc == null) {
				return;
			}
			String name = bookInfo.iName;
			String shelfName = bookInfo.iGroupName;
			// The header appears only on section starts and only when not searching; otherwise it
			// is made INVISIBLE, which still keeps its space in the layout.
			if (isAbc.booleanValue() && !searching) {
				String alpha = bookInfo.iAlpha;
				alphaView.setText(alpha);
				abcContainer.setVisibility(View.VISIBLE);
			} else {
				alphaView.setText("A");
				abcContainer.setVisibility(View.INVISIBLE);
			}
			bookNameView.setText(name);
			shelfNameView.setText(shelfName);
		}
	}

	/**
	 * Orders books by their full pinyin spelling using an English collator, so sections come out
	 * in A–Z order.
	 */
	class SpellingComparator implements Comparator {
		private Collator collator = Collator.getInstance(Locale.ENGLISH);

		public int compareItems(BookShelfItem o1, BookShelfItem o2) {
			return collator.compare(o1.iFullSpelling, o2.iFullSpelling);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((BookShelfItem) o1,
					(BookShelfItem) o2);
		}
	}

	// Marks the first item of each letter section and records its position.
	private void assignLetterIndex(List<BookShelfItem> bookInfos) {
		// Walks the sorted list and keeps the letter of the current section in _alpha. For
		// example, spellings "an", "ao", "bei" with isABC false give A at 0 with isABC true, then
		// false for "ao", then B at 2 with isABC true.
		if (bookInfos != null) {
			for (int i = 0; i < bookInfos.size(); i++) {
				BookShelfItem bookInfo = bookInfos.get(i);
				String spelling = bookInfo.iFullSpelling;
				String curLetter = "";
				if (spelling != null && spelling.length() > 0) {
					curLetter = toLetterGroup(spelling.substring(0, 1));
				}
				Boolean isAbc = bookInfo.isABC;
				boolean newSeciton = false;
				// A book already flagged stays a header only if its letter differs from the
				// current section; otherwise its flag is cleared.
				if (isAbc) {
					if (!_alpha.equals(curLetter)) {
						newSeciton = true;
					} else {
						bookInfo.isABC = false;
					}
				} else {
					// Books with an empty spelling get no letter and never start a section in this
					// branch.
					if (curLetter.length() > 0) {
						curLetter = toLetterGroup(spelling.substring(0, 1));
						if (!_alpha.equals(curLetter)) {
							newSeciton = true;
							bookInfo.isABC = true;
						} else {
							bookInfo.isABC = false;
						}
						_alpha = curLetter;
					}
				}

				// A new section records its start position and stores the letter on the item for
				// the header text.
				if (newSeciton) {
					_alpha = curLetter;
					letterPositions.put(curLetter, i);
					bookInfo.iAlpha = curLetter;
				}
			}
		}
	}

	/**
	 * Index values outside the sidebar range return false, so the outward search in scrollToLetter
	 * can step past both ends.
	 */
	private boolean hasLetterAt(int idx) {
		int len = letters.length;
		if (idx >= 0 && idx < len) {
			String curLetter = letters[idx];
			return selectLetter(curLetter);
		} else {
			return false;
		}
	}

	/**
	 * Maps a one-character string to its section key: an ASCII letter becomes uppercase ("z" gives
	 * "Z"), any other character gives "#", and null or longer input gives "".
	 */
	private String toLetterGroup(String letter) {
		letter = letter != null && letter.length() == 1 ? letter : "";
		if (letter.length() == 1) {
			Pattern allLetterPattern = Pattern.compile("[A-Za-z]+$");
			if (allLetterPattern.matcher(letter).matches()) {
				letter = letter.toUpperCase(Locale.getDefault());
			} else {
				letter = "#";
			}
		}
		return letter;
	}

	// Jumps to the letter, or to the nearest letter that has a section.
	private void scrollToLetter(String letter) {
		if (!selectLetter(letter)) {
			// Depends on letters and letterIndexMap, which the loading thread in onCreate sets.
			int idx = letterIndexMap.get(letter);
			int len = letters.length;
			// Searches outward one step at a time, trying the earlier letter before the later one.
			// With sections only at B and D, touching C lands on B.
			for (int i = 1; i < len; i++) {
				if (hasLetterAt(idx - i)) {
					break;
				}

				if (hasLetterAt(idx + i)) {
					break;
				}
			}
		}
	}

	/**
	 * Returns true whenever the letter has a section, even if its position is beyond the adapter's
	 * current count and no scroll happens.
	 */
	private boolean selectLetter(String letter) {
		boolean found = false;
		if (letterPositions.containsKey(letter)) {
			Integer index = letterPositions.get(letter);
			if (index >= 0 && index < bookListView.getInnerAdapter().getCount()) {
				bookListView.setSelectionFromTop(index, 0);
			}

			found = true;
		}
		return found;
	}

	/**
	 * Holds the post settings used to build MBookBarPublishArgs; forumId, type and the strings set
	 * here are defaults replaced in initPublishParams.
	 */
	class PublishParams {
		public String typeName;
		public int forumId;
		public int colorValue;
		public int fromSrc;
		public int type;
		public int originalType;
		public String creatorName;
		public int topicFromSrc;

		public PublishParams() {
			typeName = "书籍";
			forumId = 109;
			colorValue = ThemeManager.getInstance().ThemeColor[20].iValue;
			type = 3;
			creatorName = "都市书吧";
			originalType = 1;
		}
	}

	View toolTextContainer;
	AutoNightTextView commentText;
	AutoNightTextView likeText;
	View commentLayout;
	View likeLayout;

	/**
	 * Static, so it is shared by all instances and keeps its last values after this activity ends.
	 */
	public static PublishParams publishParams = null;

	private void initPublishParams() {
		if (publishParams == null) {
			publishParams = new PublishParams();
		}
		// Requires the launching intent to carry MBookBarPublishArgs under "default_intent_key".
		MBookBarPublishArgs mBookBarPublishArgs = (MBookBarPublishArgs) getIntent()
				.getSerializableExtra("default_intent_key");
		// Every field except originalType is overwritten from the intent, so originalType keeps
		// the constructor value of 1.
		publishParams.type = mBookBarPublishArgs.iType;
		publishParams.typeName = mBookBarPublishArgs.iTypeStr;
		publishParams.forumId = mBookBarPublishArgs.iForumId;
		publishParams.creatorName = mBookBarPublishArgs.iCreaterStr;
		publishParams.colorValue = mBookBarPublishArgs.iStrColor;
		publishParams.fromSrc = mBookBarPublishArgs.iFromSrc;
		publishParams.topicFromSrc = mBookBarPublishArgs.iTopicFromSrc;
	}

	/**
	 * Draws the search box as a transparent 5dp-rounded rectangle with a 1dp border; the border
	 * color comes from ThemeColor[3] with alpha 30 at night and from ThemeTint[3] with alpha 50 by
	 * day.
	 */
	private void applySearchBoxStyle() {
		int strokeColor = Config.ReaderSec.iNightmode ? DisplayUtils.withAlpha(
				ThemeManager.getInstance().ThemeColor[3].iValue, 30)
				: DisplayUtils.withAlpha(
						ThemeManager.getInstance().ThemeTint[3].iValue, 50);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(DisplayUtils.dip2px(5.0f));
		gd.setColor(Color.TRANSPARENT);
		gd.setStroke(DisplayUtils.dip2px(1.0f), strokeColor);
		View searchLayout = (View) findViewById(R.id.searchLayout);
		searchLayout.setBackgroundDrawable(gd);
		// Only the vertical padding is reset to 6dp; the horizontal padding is kept.
		searchLayout.setPadding(searchLayout.getPaddingLeft(),
				DisplayUtils.dip2px(6.0f), searchLayout.getPaddingRight(),
				DisplayUtils.dip2px(6.0f));
	}

	/**
	 * Applies theme drawables and colors to every view found in onCreate, so it must run after
	 * those lookups.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void applyTheme() {
		this.getWindow()
				.getDecorView()
				.setBackgroundDrawable(
						ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container)
				.setBackgroundDrawable(
						ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		letterHitText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		bookListView.setSelector(ThemeManager.getDrawable(
				R.drawable.listselector, new int[]{0}));
		bookListView.setDivider(ThemeManager.getDrawable(R.drawable.divider,
				new int[]{0}));
		bookListView.invalidateViews();

		if (Config.ReaderSec.iNightmode) {
			this.searchEdit.setHintTextColor(this.getResources().getColor(
					R.color.custom_edit_text_hint_color_night));
		} else {
			this.searchEdit.setHintTextColor(this.getResources().getColor(
					R.color.bt_menu_text_color));
		}
		this.searchEdit.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		this.backButton.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.group_img_circleselector,
				new int[]{0}));
		this.backButton.setImageDrawable(ThemeManager.getDrawable(
				R.drawable.toolbar_back, new int[0]));
		this.editButton.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.group_img_circleselector,
				new int[]{0}));
		this.editButton.setImageDrawable(ThemeManager.getDrawable(
				R.drawable.toolbar_edit, new int[0]));
		// The edit button is themed but kept hidden on this screen.
		this.editButton.setVisibility(View.INVISIBLE);
		this.toolTextContainer.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.bookopepanel_bg, new int[0]));

		commentLayout
				.setBackgroundDrawable(ThemeManager.getDrawable(
						R.drawable.group_newmenu_bg, new int[]{0}));
		likeLayout
				.setBackgroundDrawable(ThemeManager.getDrawable(
						R.drawable.group_newmenu_bg, new int[]{0}));
		commentText.setTextSize(16);
		likeText.setTextSize(16);
		AutoNightImageView commentImageView = (AutoNightImageView) findViewById(R.id.comment_atnimv);
		AutoNightImageView likeImageView = (AutoNightImageView) findViewById(R.id.like_atnimv);
		commentImageView.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.shuba_selectbook_bookstore, new int[]{0}));
		likeImageView.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.shuba_selectbook_yun, new int[]{0}));
		commentText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		likeText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		// The two panels name the two other sources: the bookstore picker (commentLayout) and the
		// cloud library picker (likeLayout).
		commentText.setText("书城选书");
		likeText.setText("云书库选书");
		searchIcon.setImageDrawable(ThemeManager.getTintedDrawable(
				R.drawable.bookstore_titlebar_search,
				ThemeManager.getInstance().ThemeColor[4].iValue));
		AlignedTextView alignedText = (AlignedTextView) findViewById(R.id.title_tv);
		alignedText.setStyleColorEnable(false);
		alignedText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		alignedText.setTextAlign(2);
		alignedText.setText("选择分享书籍");
		this.letterIndex.setMainBg(ThemeManager.getDrawable(
				R.drawable.transparentbg, new int[0]));
		// The sidebar uses the tint in night mode and the base color by day, both from slot 3.
		int paintColor = Config.ReaderSec.iNightmode ? ThemeManager.getInstance().ThemeTint[3].iValue
				: ThemeManager.getInstance().ThemeColor[3].iValue;
		this.letterIndex.setPaintColor(paintColor);
		applySearchBoxStyle();
	}

	@Override
	public void onLetterTouched(String s) {
		this.letterHitText.setText(s);
		this.letterHitText.setVisibility(View.VISIBLE);
		this.letterBackImage.setVisibility(View.VISIBLE);
		this.scrollToLetter(s);
	}

	/**
	 * Binds the shared BookFilterTask to this activity's handler and runs it on its own thread.
	 */
	public void startLoader() {
		bookLoader = BookFilterTask.getInstance();
		bookLoader.setHandler(handler);
		new Thread(bookLoader).start();
	}

	@Override
	public void onLetterMoved(String s) {
		this.letterHitText.setText(s);
		this.scrollToLetter(s);
	}

	/**
	 * Nulls the field after cancelling, so repeated calls are harmless.
	 */
	public void stopLoader() {
		if (bookLoader != null) {
			bookLoader.cancel();
			bookLoader = null;
		}
	}

	@Override
	public void onLetterReleased() {
		this.letterHitText.setVisibility(View.INVISIBLE);
		this.letterBackImage.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201) {
			if (resultCode == RESULT_OK) {
				MBookSimpleInfo bookInfo = data
						.getParcelableExtra("bookinfo");
				MBookBarPublishArgs mBookBarPublishArgs = new MBookBarPublishArgs();
				// With topicFromSrc 1, the bookstore intent itself, holding "bookinfo", becomes
				// this activity's result with aType 0.
				if (publishParams.topicFromSrc == 1) {
					BookSharePublishManager.getInstance()
							.setCurrentUploadBook(null);
					data.putExtra("aType", 0);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// Builds fresh args from the bookstore book's id, store and name, plus the
					// stored publish settings.
					Bundle bundle = new Bundle();
					mBookBarPublishArgs.iBid = bookInfo.bookId;
					mBookBarPublishArgs.iBookStore = bookInfo.bookStore;
					mBookBarPublishArgs.iBookName = bookInfo.bookName;
					mBookBarPublishArgs.iOrginalType = publishParams.originalType;
					mBookBarPublishArgs.iTypeStr = publishParams.typeName;
					mBookBarPublishArgs.iForumId = publishParams.forumId;
					mBookBarPublishArgs.iCreaterStr = publishParams.creatorName;
					mBookBarPublishArgs.iStrColor = publishParams.colorValue;
					mBookBarPublishArgs.iType = publishParams.type;
					mBookBarPublishArgs.iFromSrc = publishParams.fromSrc;
					bundle.putSerializable("default_intent_key",
							mBookBarPublishArgs);
					// This branch runs only when topicFromSrc is not 1, so draftChecked ends up
					// false here.
					if (BookBarBookSharePublish.publishState != null) {
						if (publishParams.topicFromSrc == 1) {
							BookBarBookSharePublish.publishState.draftChecked = true;
						} else {
							BookBarBookSharePublish.publishState.draftChecked = false;
						}
					}
					ActivityNavigator.getInstance().startActivity(
							BookBarBookSharePublish.class, bundle);
					finish();
				}
			}
		} else if (requestCode == 202) {
			if (resultCode == RESULT_OK) {
				if (publishParams.topicFromSrc == 1) {
					BookSharePublishManager.getInstance()
							.setCurrentUploadBook(null);
					data.putExtra("aType", 2);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// The cloud picker returns its own args in the extras; only the publish
					// settings are laid over them before forwarding the same bundle.
					Bundle bundle = data.getExtras();
					MBookBarPublishArgs _mBookBarPublishArgs = (MBookBarPublishArgs) data
							.getSerializableExtra("default_intent_key");
					_mBookBarPublishArgs.iOrginalType = publishParams.originalType;
					_mBookBarPublishArgs.iTypeStr = publishParams.typeName;
					_mBookBarPublishArgs.iForumId = publishParams.forumId;
					_mBookBarPublishArgs.iCreaterStr = publishParams.creatorName;
					_mBookBarPublishArgs.iStrColor = publishParams.colorValue;
					_mBookBarPublishArgs.iType = publishParams.type;
					_mBookBarPublishArgs.iFromSrc = publishParams.fromSrc;
					bundle.putSerializable("default_intent_key",
							_mBookBarPublishArgs);
					if (BookBarBookSharePublish.publishState != null) {
						if (publishParams.topicFromSrc == 1) {
							BookBarBookSharePublish.publishState.draftChecked = true;
						} else {
							BookBarBookSharePublish.publishState.draftChecked = false;
						}
					}
					ActivityNavigator.getInstance().startActivity(
							BookBarBookSharePublish.class, bundle);
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		} else if (commentLayout == v) {
			Bundle bundle = new Bundle();
			bundle.putInt("from", 0);
			ActivityNavigator.getInstance().startActivityForResult(
					Activity_ShuBar_BookShelfSearch.this, Cmcc_BsGoSearch.class,
					201, bundle);
		} else if (likeLayout == v) {
			// Without a cloud login, this starts the login flow instead, and the user must tap
			// again afterwards.
			if (!FileSynHelper.getInstance().isLogin(
					Activity_ShuBar_BookShelfSearch.this)) {
				FileSynHelper.getInstance().loginBaiduYun(
						Activity_ShuBar_BookShelfSearch.this, false);
			} else {
				Bundle _bundle = new Bundle();
				MBookBarPublishArgs _mBookBarPublishArgs = new MBookBarPublishArgs();
				// Passes topicFromSrc on so the cloud picker knows which path it serves.
				_mBookBarPublishArgs.iTopicFromSrc = publishParams.topicFromSrc;
				_bundle.putSerializable("default_intent_key",
						_mBookBarPublishArgs);
				ActivityNavigator.getInstance().startActivityForResult(
						Activity_ShuBar_BookShelfSearch.this,
						Activity_Shubar_YunBookShare.class, 202, _bundle);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bookbar_bookshelf_search_layout);

		// _alpha is static, so it is reset here so that the first book of this load always starts
		// a section.
		searching = false;
		searchReady = false;
		_alpha = "";
		bookListView = (PullToRefreshListView) findViewById(R.id.BooksLV);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		bookListView.setEmptyView(emptyView);
		letterHitText = (AutoNightTextView) findViewById(R.id.lblLetterHit);
		letterBackImage = (AutoNightImageView) findViewById(R.id.imgBackLetter);
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		editButton = (ImageView) findViewById(R.id.toolbar_right_btn);

		backButton.setOnClickListener(this);

		letterIndex = (LetterIndexView) findViewById(R.id.livIndex);
		letterIndex.setOnTouchingLetterChangedListener(this);
		commentText = (AutoNightTextView) findViewById(R.id.comment_atntv);
		likeText = (AutoNightTextView) findViewById(R.id.like_atntv);
		commentLayout = (View) findViewById(R.id.comment_ll);
		likeLayout = (View) findViewById(R.id.like_ll);
		View shareLayout = (View) findViewById(R.id.share_ll);
		shareLayout.setVisibility(View.GONE);
		commentLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.searchET);
		searchEdit.addTextChangedListener(searchWatcher);
		// The search box stays unfocusable until ActivityHandler reports that the books are
		// loaded.
		searchEdit.setFocusable(searchReady);
		searchIcon = (AutoNightImageView) findViewById(R.id.search_atnimv);
		searchIcon.setAutoNightEnabled(false);

		letterPositions = new HashMap<String, Integer>();
		allItems = new ArrayList<BookShelfItem>();
		shelfItems = new ArrayList<BookShelfItem>();
		// The adapter wraps allItems directly, so list changes show after notifyDataSetChanged.
		listAdapter = new AdapterWrapper(
				new Activity_ShuBar_BookShelfSearch.BookShelfSearchAdapter(
						this, allItems), R.layout.search_list_item);
		bookListView.setAdapter(listAdapter);
		bookListView.setOnItemClickListener(itemClickListener);
		toolTextContainer = (View) findViewById(R.id.tool_text_container);

		// publishParams must be filled before any click or result handler reads it.
		initPublishParams();
		applyTheme();

		// Collects the shelf books that can be shared, off the UI thread
		new Thread() {
			// Builds letterIndexMap, loads the books, filters and sorts them, then posts message 1
			// with the result.
			public void run() {
				letters = letterIndex.getLetters();
				if (letterIndexMap == null) {
					letterIndexMap = new HashMap<String, Integer>();
					int len = letters.length;
					for (int i = 0; i < len; i++) {
						letterIndexMap.put(letters[i], i);
					}
				}

				List<BookShelfItem> loaded = new ArrayList<BookShelfItem>();
				List<BookShelfItem> lstBooks;
				// Without a live shelf fragment, the books are read through Config.getAllBooks;
				// otherwise the fragment's normal books are reused.
				if (BookShelfFragment.getInstance() == null) {
					List<BookShelfItem> lstSelectedBooks = new ArrayList<BookShelfItem>();
					Config.getAllBooks(lstBooks = new ArrayList<BookShelfItem>(),
							lstSelectedBooks, null);
				} else {
					lstBooks = BookShelfFragment.getInstance().getNormalBooks();
				}
				for (BookShelfItem book2 : lstBooks) {
					BookShelfItem book = (BookShelfItem) book2;
					String name = book.iName;
					// Skips unsupported or negative raw file types, locked books, books whose
					// state is not 0, and local books whose file no longer exists.
					if (!FileUtils.isSupported(book.iFileTypeRaw)
							|| book.iFileTypeRaw == -1
							|| book.iFileTypeRaw == -2
							|| book.iLocked
							|| book.iBookState != 0
							|| (book.iOnlineType == 0 && !(new File(
									book.iFileFullName).exists()))) {
						continue;
					}
					// The pinyin is computed only when missing and then stored on the item, both
					// full and initials, lowercased for sorting.
					if (book.iFullSpelling == null) {
						PinyinHelper.Options params = PinyinHelper.defaultOptions;
						params.capitalize = false;
						params.separator = "";
						PinyinHelper.Result spelling = PinyinHelper.toPinyin(name, params);
						if (spelling != null) {
							String fullSpelling = spelling.fullSpelling
									.toLowerCase(Locale.getDefault());
							String simpleSpelling = spelling.simpleSpelling
									.toLowerCase(Locale.getDefault());
							book.iFullSpelling = fullSpelling;
							book.iSimpleSpelling = simpleSpelling;
						}
					}
					loaded.add(book);
				}
				// Sorting must come before assignLetterIndex, which expects books of one letter to
				// be next to each other.
				Collections.sort(loaded, new SpellingComparator());
				assignLetterIndex(loaded);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = loaded;
				handler.sendMessage(msg);
			}
		}.start();
		// The filter task starts alongside the loading thread; neither waits for the other.
		startLoader();
	}

	/**
	 * Appends rather than replaces, so each load adds to whatever shelfItems already holds.
	 */
	private void fillShelfItems() {
		for (BookShelfItem item : allItems) {
			shelfItems.add(item);
		}
	}

	/**
	 * Every exit path cancels the filter task before finishing.
	 */
	private void exitActivity() {
		stopLoader();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event leaves the screen; auto-repeats and other keys go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitActivity();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// A press that isTouchInside reports as outside the window closes the screen without
		// consuming the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isTouchInside(event)) {
			exitActivity();
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
