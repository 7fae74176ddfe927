/*
 * Keeps a sliding window of book text in memory: consecutive BookPager sections are joined into
 * one buffer, with each section's start recorded, and the page shown is the span from pageStart to
 * pageEnd that the renderer laid out. Page turns and seeks move pageStart and pull sections into
 * the buffer on either side, then showPage lays the page out and refreshes the chapter name and
 * progress. An online chapter is one file opened through the same pager; a missing one is
 * requested from the store and shown once OnNewDataArrived has cached it. Reading aloud splits the
 * shown page into sentences.
 */
package com.fenneLin.activityComm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.reader.BatchDownloader;
import com.fenneLin.reader.BookPager;
import com.fenneLin.reader.ChapterCache;
import com.fenneLin.reader.ReadRecord;
import com.fenneLin.reader.data.BackgroundTask;
import com.fenneLin.reader.data.BookRemark;
import com.fenneLin.stat.BookReadStatManager;
import com.fenneLin.storage.Utils;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.ChapterInfo;
import com.fenneLin.views.PageRenderer;
import com.fenneLin.views.PageViewFactory;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The native reading screen. It opens a local book file (paged by BookPager in sections, laid out
 * into screen pages by the PageRenderer) or an online book (one cached file per chapter, chapters
 * fetched from the store when missing), turns pages by touch and the volume keys, jumps by
 * chapter and progress, keeps the reading position in the shelf's read record and reads pages
 * aloud with the system TextToSpeech. It queues a read record when a book opens and the reading
 * time when it pauses, and takes notes on a page.
 * Extras: filename, uniqueid, onlinetype, bid, bookinfo (MBookSimpleInfo), groupid (the shelf
 * group a book opened from a file goes to), go_charpter/is_go_charpter, frombookshelf, remark
 * ({chapter, offset} of a note to open at).
 */
public class TextReader extends BaseActivity implements View.OnClickListener, PageRenderer.PageListener,
		DataArrivalListener {

	/** Set when the reader's font size was changed; the shelf then shows its tip once. */
	public static boolean fontSizeC = false;

	/**
	 * The most recently created reader; onCreate finishes an older one, and onDestroy clears it
	 * only while it still points at that activity, so the static helpers reach the live screen.
	 */
	private static TextReader instance = null;

	/**
	 * Codes the handler switches on; the same handler is given to BookPager.setHandler and
	 * BatchDownloader.start.
	 */
	private static final int MSG_CHAPTERS_LOADING = 18;
	private static final int MSG_CHAPTERS_LOADED = 19;
	private static final int MSG_BATCH_START = 61001;
	private static final int MSG_BATCH_FINISH = 61002;
	private static final int MSG_BATCH_PROGRESS = 61003;
	/**
	 * onActivityResult ignores every other request code.
	 */
	private static final int REQUEST_COLOR = 210;
	/** SpeechSetting's mode of the system engine (2 is the cloud one). */
	private static final int SPEECH_MODE_SYSTEM = 1;
	/** Characters of text kept loaded on each side of the page. */
	private static final int TEXT_MARGIN = 6000;
	/**
	 * Bounds in sp for setFontSize; applyTextStyle converts the size to pixels with spToPx.
	 */
	private static final int MIN_FONT_SIZE = 12;
	private static final int MAX_FONT_SIZE = 40;
	private static final int DEFAULT_FONT_SIZE = 18;
	/** Line heights in percent of the font size. */
	private static final int[] LINE_SPACINGS = {130, 150, 180, 220};
	/**
	 * Plain string keys, unlike the other colour keys taken from READER_SEC_KEYS; loadReaderColors
	 * reads them and onActivityResult writes them.
	 */
	private static final String KEY_TITLE_COLOR = "rd_titlecolor";
	private static final String KEY_NIGHT_TITLE_COLOR = "rd_nighttitlecolor";

	/**
	 * The "filename" extra; for an online book it may be a chapter's cached file, which then picks
	 * the starting chapter.
	 */
	private String filePath;
	/**
	 * The shelf record id; 0 or less means none, and then savePosition stores nothing.
	 */
	private long uniqueId;
	/**
	 * The "onlinetype" extra; 0 for a plain local file, and it picks the branch in openFromExtras.
	 */
	private int onlineType;
	/** The book's forum topic, when the shelf changes it while the book is open. */
	private long topicId;
	private String bookTitle = "";
	/**
	 * True once a book or chapter is loaded; paging, seeking, notes, the contents and reading
	 * aloud all return early while it is false.
	 */
	private boolean bookOpen = false;
	/** The chapters come from the store (ChapterCache), one file each. */
	private boolean online = false;
	/**
	 * Index into ChapterCache's chapter list; used only for online books.
	 */
	private int chapterIndex = 0;
	/**
	 * Chapter of the pending store request, -1 when none; it lets a single fetch run at a time,
	 * and fetchOffset is the offset to show that chapter at (-1 for its last page).
	 */
	private int fetchingChapter = -1;
	private int fetchOffset = 0;
	/** Set when the page is to be laid out back from the text's end once the view has a size. */
	private boolean pendingEnd = false;
	/**
	 * Set when the contents are asked for before a local book's chapters are known; the
	 * chapters-loaded message then opens the list.
	 */
	private boolean pendingChapterList = false;
	/** When the reader last resumed (ms), 0 while paused. */
	private long readSince = 0;

	/**
	 * The shared BookPager; each open replaces its file, and onDestroy releases it.
	 */
	private BookPager pager;
	/** The loaded sections' text, window position i starting at sectionStarts[i]. */
	private final StringBuilder text = new StringBuilder();
	/**
	 * Ascending buffer offsets with the first always 0; with starts [0, 3000] the second section's
	 * text begins at buffer offset 3000.
	 */
	private final List<Integer> sectionStarts = new ArrayList<Integer>();
	/**
	 * Buffer offsets of the page: pageStart is its first character and pageEnd the end that
	 * renderer.layoutPage returned.
	 */
	private int pageStart = 0;
	private int pageEnd = 0;
	/**
	 * Filled by layoutPage with the page's lines and their buffer offsets; the reserve-line
	 * setting in turnPage uses lineStarts.
	 */
	private final List<String> lines = new ArrayList<String>();
	private final List<Integer> lineStarts = new ArrayList<Integer>();

	private PageRenderer renderer;
	private final ChapterInfo chapterInfo = new ChapterInfo();
	private View topBar, bottomBar, speechBar;
	private TextView titleText, loadingText;
	private SeekBar progressBar;
	private Button downloadButton;
	private CheckBox filterCheck;
	/**
	 * True while the seek bar is dragged, so updateInfo does not move the thumb under the finger.
	 */
	private boolean seeking = false;

	private int textColor, titleColor, backgroundColor;
	private boolean useBackgroundImage;

	private TextToSpeech tts;
	/**
	 * Set by the engine's onInit; until then startSpeaking only marks speaking and onInit starts
	 * the page.
	 */
	private boolean ttsReady = false;
	private boolean speaking = false;
	/**
	 * The shown page cut into sentences, and the one being spoken.
	 */
	private final List<String> speechParts = new ArrayList<String>();
	private int speechIndex = 0;
	private BroadcastReceiver noisyReceiver;

	/**
	 * Created on the first tap of the download button and reused afterwards.
	 */
	private BatchDownloader batchDownloader;

	/**
	 * Created on the activity's thread, so messages from the pager and the downloader are handled
	 * on the UI thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHAPTERS_LOADING:
				Toast.makeText(TextReader.this, "正在分析章节，请稍候", Toast.LENGTH_SHORT).show();
				break;
			case MSG_CHAPTERS_LOADED:
				// Ignored for online books and when nothing is open, since only a local book's
				// contents come from the pager's chapter scan.
				if (bookOpen && !online) {
					updateInfo();
					if (pendingChapterList) {
						pendingChapterList = false;
						showChapterList();
					}
				}
				break;
			case MSG_BATCH_START:
				Toast.makeText(TextReader.this, "开始下载章节", Toast.LENGTH_SHORT).show();
				break;
			case MSG_BATCH_PROGRESS:
				// arg1 and arg2 appear as "arg1/arg2", e.g. 12/80.
				downloadButton.setText(msg.arg1 + "/" + msg.arg2);
				break;
			case MSG_BATCH_FINISH:
				downloadButton.setText("下载");
				Toast.makeText(TextReader.this, "章节下载结束", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reposts itself after each reminder; with iReadRestTime 30 it shows every 1,800,000 ms, and a
	 * value of 0 or less stops the chain at the next run.
	 */
	private final Runnable restReminder = new Runnable() {
		@Override
		public void run() {
			int minutes = Config.ReaderSec.iReadRestTime;
			if (minutes > 0) {
				Toast.makeText(TextReader.this, "您已连续阅读" + minutes + "分钟，休息一下吧", Toast.LENGTH_LONG).show();
				// The long factor keeps the millisecond product in long arithmetic.
				handler.postDelayed(this, minutes * 60000L);
			}
		}
	};

	/**
	 * Posted by onUserInteraction; closes the reader after iIdleExitMode minutes without input,
	 * unless the page is being read aloud.
	 */
	private final Runnable idleExit = new Runnable() {
		@Override
		public void run() {
			if (!speaking) {
				finish();
			}
		}
	};

	public static TextReader getInstance() {
		return instance;
	}

	/** Opens the reader with a book; the extras are described at the class. */
	public static void launch(Bundle bundle) {
		ActivityNavigator.getInstance().startActivity(TextReader.class, bundle);
	}

	/** Makes the picture the reading background of the current (day or night) mode. */
	public static void setReadBgImage(String path) {
		// Writes to the day or night keys according to the current mode, and refreshes an open
		// reader so the picture shows at once.
		boolean night = Config.ReaderSec.iNightmode;
		Config.PutString(night ? ConstantValues.READER_SEC_KEYS.rd_nightreadbgimg.name()
				: ConstantValues.READER_SEC_KEYS.rd_readbgimg.name(), path);
		Config.PutBoolean(night ? ConstantValues.READER_SEC_KEYS.rd_nightuseimgbg.name()
				: ConstantValues.READER_SEC_KEYS.rd_useimgbg.name(), true);
		if (instance != null) {
			instance.loadReaderColors();
			instance.applyReaderStyle();
		}
	}

	/** Opens the system's text-to-speech settings; false when there are none. */
	public static boolean openSystemTtsSettings(Context context) {
		return FileUtils.startIntent(context, new Intent("com.android.settings.TTS_SETTINGS"));
	}

	/**
	 * The expression that removes the filter words (separated by "," or "，") from the text read
	 * aloud; empty when there are none.
	 */
	public static String buildFilterExpression(String chars) {
		// Example: "a, b.，" gives Pattern.quote("a") + "|" + Pattern.quote("b."), so speakPage's
		// replaceAll drops both words and the dot matches only a dot; blank words are skipped.
		StringBuilder sb = new StringBuilder();
		if (chars != null) {
			for (String word : chars.split("[,，]")) {
				word = word.trim();
				if (word.length() > 0) {
					if (sb.length() > 0) {
						sb.append('|');
					}
					sb.append(Pattern.quote(word));
				}
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- life cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only one reader lives at a time; a second launch finishes the first.
		if (instance != null && instance != this) {
			instance.finish();
		}
		instance = this;
		setContentView(R.layout.textreader_layout);
		initViews();
		loadReaderColors();
		applyTheme();
		// false applies the saved orientation setting rather than locking the current one.
		refreshGravity(false);
		Bundle extras = getIntent().getExtras();
		// An empty bundle lets openFromExtras run without extras; it then shows its no-book
		// message.
		openFromExtras(extras != null ? extras : new Bundle());
		showGuidance(ConstantValues.KConfig_Key_ReaderGuidanceTip, 0);
	}

	/** Shows the guidance page (ReaderGuidance's index) until it was seen once. */
	private void showGuidance(String key, int index) {
		// The guidance page opens on every call while the key is still false.
		if (!Config.GetBoolean(key, false)) {
			startActivity(new Intent(this, ReaderGuidance.class).putExtra(ConstantValues.DEFAULT_INTENT_KEY, index));
		}
	}

	/** Opens the book of a note (from My notes) at the note's page. */
	public static void openRemark(BackgroundTask book, BookRemark remark) {
		// Builds the extras of an online-style launch: go_charpter picks the chapter and the
		// remark array gives the character, both read back by openFromExtras.
		BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
		info.bookId = book.bookId;
		info.bookName = book.title;
		info.bookStore = book.bookStore;
		Bundle b = new Bundle();
		b.putString("filename", book.filePath);
		b.putInt("onlinetype", book.bookStore);
		b.putString("bid", String.valueOf(book.bookId));
		b.putParcelable("bookinfo", info);
		b.putBoolean("is_go_charpter", true);
		b.putInt("go_charpter", remark.chapterIndex);
		b.putIntArray("remark", new int[]{remark.chapterIndex, remark.offset});
		launch(b);
	}

	private void initViews() {
		FrameLayout container = (FrameLayout) findViewById(R.id.reader_page_container);
		// The factory's renderer fills the container and reports taps, size changes and pinches
		// back through PageListener.
		renderer = PageViewFactory.create(this, chapterInfo);
		renderer.setPageListener(this);
		container.addView(renderer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		topBar = findViewById(R.id.reader_top_bar);
		bottomBar = findViewById(R.id.reader_bottom_bar);
		speechBar = findViewById(R.id.reader_speech_bar);
		titleText = (TextView) findViewById(R.id.reader_title_tv);
		loadingText = (TextView) findViewById(R.id.reader_loading_tv);
		progressBar = (SeekBar) findViewById(R.id.reader_progress_sb);
		downloadButton = (Button) findViewById(R.id.reader_download_btn);
		filterCheck = (CheckBox) findViewById(R.id.reader_filter_cb);
		int[] buttons = {R.id.reader_back_btn, R.id.reader_night_btn, R.id.reader_prev_chapter_btn,
				R.id.reader_next_chapter_btn, R.id.reader_contents_btn, R.id.reader_font_smaller_btn,
				R.id.reader_font_larger_btn, R.id.reader_spacing_btn, R.id.reader_color_btn, R.id.reader_speak_btn,
				R.id.reader_download_btn, R.id.reader_setting_btn, R.id.reader_speech_setting_btn,
				R.id.reader_stop_speak_btn, R.id.reader_remark_btn};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// The bar works in thousandths: a thumb released at 250 seeks to 0.25.
		progressBar.setMax(1000);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seeking = false;
				// The jump happens only on release, not while dragging.
				seekProgress(seekBar.getProgress() / 1000.0);
			}
		});
		filterCheck.setOnCheckedChangeListener(filterListener);
	}

	/** The speech bar's filter switch: filters with the words of the speech settings. */
	private final CompoundButton.OnCheckedChangeListener filterListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				// With no filter words the switch springs back off and the expression stays as it
				// was.
				String expression = buildFilterExpression(Config.ReaderSec.iTtsFilterChars);
				if (expression.length() == 0) {
					Toast.makeText(TextReader.this, "请先在朗读设置中填写过滤文字", Toast.LENGTH_SHORT).show();
					button.setChecked(false);
					return;
				}
				Config.ReaderSec.iFilterExpression = expression;
			} else {
				Config.ReaderSec.iFilterExpression = "";
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		refreshPageEdge();
		// The listener is detached while the switch mirrors the saved expression, so setChecked
		// does not rebuild or clear it.
		filterCheck.setOnCheckedChangeListener(null);
		filterCheck.setChecked(!TextUtils.isEmpty(Config.ReaderSec.iFilterExpression));
		filterCheck.setOnCheckedChangeListener(filterListener);
		// Removing first restarts the rest reminder from this resume instead of stacking a second
		// chain.
		handler.removeCallbacks(restReminder);
		if (Config.ReaderSec.iReadRestTime > 0) {
			handler.postDelayed(restReminder, Config.ReaderSec.iReadRestTime * 60000L);
		}
		// Starts the idle-exit countdown as if the user had just touched the screen.
		onUserInteraction();
		readSince = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		// The position is saved and the read time logged before Config.Save writes the settings.
		savePosition();
		if (bookOpen && readSince > 0) {
			// readSince is reset to 0 below, so a pause without a resume in between logs no
			// interval twice.
			Config.AddReadTimeLog(uniqueId, readSince, System.currentTimeMillis());
		}
		readSince = 0;
		Config.Save();
		handler.removeCallbacks(restReminder);
		handler.removeCallbacks(idleExit);
		super.onPause();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		handler.removeCallbacks(idleExit);
		if (Config.ReaderSec.iIdleExitMode > 0) {
			handler.postDelayed(idleExit, Config.ReaderSec.iIdleExitMode * 60000L);
		}
	}

	@Override
	public void finish() {
		// Saved before super.finish so the shelf's refresh sees the new position.
		savePosition();
		super.finish();
		BookShelfFragment shelf = BookShelfFragment.getInstance();
		if (shelf != null) {
			shelf.refreshShelf2();
		}
	}

	@Override
	protected void onDestroy() {
		// Speech stops and the engine shuts down before the handler is cleared, so no queued
		// sentence or timer runs after destruction.
		stopSpeaking();
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		handler.removeCallbacksAndMessages(null);
		// The pager is released only by the current reader; a newer reader that finished this one
		// is still using it.
		if (instance == this) {
			instance = null;
			BookPager.release();
		}
		super.onDestroy();
	}

	/** The reader's own full-screen setting rules its window. */
	@Override
	public void applyWindowFlag(boolean hasFullFlag) {
		// The argument is ignored: the reader's own full-screen setting decides.
		super.applyWindowFlag(Config.ReaderSec.iFullScreen);
	}

	// ---------------------------------------------------------------- opening

	private void openFromExtras(Bundle b) {
		// The class loader is needed to unparcel MBookSimpleInfo from the bundle.
		b.setClassLoader(getClassLoader());
		filePath = b.getString("filename");
		uniqueId = b.getLong("uniqueid", 0);
		onlineType = b.getInt("onlinetype", 0);
		BookMeta.MBookSimpleInfo info = b.getParcelable("bookinfo");
		String author = info != null ? info.author : null;
		if (TextUtils.isEmpty(filePath)) {
			showMessage("没有可以打开的书");
			return;
		}
		long bookId = 0;
		// The "bid" extra wins; when it is missing or not a number the info's bookId is used.
		if (onlineType > 0 && info != null) {
			String name = firstNonEmpty(info.bookName, info.name);
			try {
				bookId = Long.parseLong(b.getString("bid"));
			} catch (Exception e) {
				bookId = info.bookId;
			}
			// The characters * \ / ? become "_", so "a/b?" is looked up as "a_b_".
			Object chapters = name == null ? null
					: Config.GetOnlineContents(name.replaceAll("[*\\\\/?]", "_"), onlineType, new Object[3]);
			if (chapters == null && name != null) {
				// the book's detail page keeps the list under its own key
				chapters = Config.GetOnlineContents(name.replaceAll("", "_"), onlineType, new Object[3]);
			}
			// Only a non-empty chapter list makes the book online; otherwise filePath is opened as
			// a local file below.
			if (chapters instanceof List && !((List<?>) chapters).isEmpty()) {
				@SuppressWarnings("unchecked")
				List<BookMeta.MBookContent> list = (List<BookMeta.MBookContent>) chapters;
				ChapterCache.getInstance().setBook(bookId, name, onlineType, info.format, list);
				online = true;
				bookTitle = name;
			}
		}
		// Without a shelf id an online book is looked up by store and book id, while a local file
		// is added to the shelf.
		if (uniqueId <= 0) {
			uniqueId = onlineType > 0 ? Config.getUniqueIdByBid(bookId, onlineType, null) : addToShelf(b);
		}
		ReadRecord.LastReadInfo last = new ReadRecord.LastReadInfo();
		boolean hasLast = uniqueId > 0 && Config.GetLastReadInfo(uniqueId, last);
		int[] remark = b.getIntArray("remark");
		// A note's {chapter, offset} overrides the saved position and counts as one.
		if (remark != null) {
			last.chapterIndex = remark[0];
			last.position = remark[1];
			hasLast = true;
		}
		pager = BookPager.getInstance();
		pager.setHandler(handler);
		titleText.setText(bookTitle);
		if (online) {
			ChapterCache cache = ChapterCache.getInstance();
			int fileChapter = cache.indexOfPath(filePath);
			int index;
			// Precedence: an explicit chapter, the record when opened from the shelf, the chapter
			// whose cached file is filePath, then the record or 0; e.g. 40 chapters and
			// go_charpter 55 clamp to 39.
			if (b.getBoolean("is_go_charpter", false)) {
				index = b.getInt("go_charpter", 0);
			} else if (b.getBoolean("frombookshelf", false) && hasLast) {
				index = last.chapterIndex;
			} else if (fileChapter >= 0) {
				index = fileChapter;
			} else {
				index = hasLast ? last.chapterIndex : 0;
			}
			index = Math.max(0, Math.min(index, cache.getChapters().size() - 1));
			// The saved offset is used only when the chosen chapter is the recorded one; any other
			// chapter opens at its start.
			openChapter(index, hasLast && index == last.chapterIndex ? last.position : 0);
		} else {
			if (!pager.open(filePath)) {
				showMessage("无法打开此书，不支持的文件格式");
				return;
			}
			bookTitle = pager.getTitle();
			titleText.setText(bookTitle);
			bookOpen = true;
			BookMeta.MBookSimpleInfo meta = new BookMeta.MBookSimpleInfo();
			pager.fillBookInfo(meta);
			author = meta.author;
			// Opens at the recorded section and character, or at the very start.
			openAt(hasLast ? last.chapterIndex : 0, hasLast ? last.position : 0);
		}
		downloadButton.setVisibility(online ? View.VISIBLE : View.GONE);
		BookReadStatManager.onBookRead(bookId, onlineType, bookTitle, author);
	}

	/** Puts a book opened from a file on the shelf (in the group it came with); its shelf id. */
	private long addToShelf(Bundle b) {
		File file = new File(filePath);
		long[] ret = Config.AddReadRecord(0, filePath, null, FileUtils.getFileType(filePath), 0,
				FileUtils.formatSize(file.length()), null, false, false, 0, 0,
				b.getInt("groupid", BooksDatabase.NO_GROUP));
		// The third element of the result is taken as the new shelf id.
		return ret[2];
	}

	private static String firstNonEmpty(String... values) {
		for (String v : values) {
			if (!TextUtils.isEmpty(v)) {
				return v;
			}
		}
		return null;
	}

	private void showMessage(String message) {
		loadingText.setText(message);
		loadingText.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the local book from a character of a section (the section's start when it is out of
	 * range).
	 */
	private void openAt(int section, int offset) {
		// seekPage returns the section text as a String on success; anything else retries once at
		// section 0, and a failure there means the book has no content.
		Object ret = pager.seekPage(section, true, null);
		if (!(ret instanceof String)) {
			if (section != 0) {
				openAt(0, 0);
			} else {
				bookOpen = false;
				showMessage("此书没有内容");
			}
			return;
		}
		resetWindow((String) ret);
		// An offset past the section, e.g. 9000 in 5000 characters, is clamped to 5000.
		pageStart = Math.max(0, Math.min(offset, text.length()));
		showPage();
	}

	/**
	 * Leaves the window holding one section; callers must set pageStart afterwards.
	 */
	private void resetWindow(String sectionText) {
		text.setLength(0);
		text.append(sectionText);
		sectionStarts.clear();
		sectionStarts.add(0);
		pageStart = 0;
		pageEnd = 0;
	}

	/** Jumps to a share (0 to 1) of the book, or of the chapter of an online book. */
	private void seekProgress(double fraction) {
		if (!bookOpen) {
			return;
		}
		if (online) {
			int count = ChapterCache.getInstance().getChapters().size();
			// With 40 chapters, 0.5 opens chapter 20 and 1.0 is clamped to 39; the same chapter is
			// not reopened.
			int index = Math.min(count - 1, (int) (fraction * count));
			if (index != chapterIndex) {
				openChapter(index, 0);
			}
			return;
		}
		double[] position = {fraction};
		// position[0] is read back after the call and used as the share of the found section's
		// text to start at.
		int section = pager.locateProgress(position);
		Object ret = pager.seekPage(Math.max(0, section), true, null);
		if (!(ret instanceof String)) {
			return;
		}
		resetWindow((String) ret);
		int offset = (int) (Math.max(0, Math.min(1, position[0])) * text.length());
		// from the start of that paragraph
		int nl = text.lastIndexOf("\n", offset - 1);
		pageStart = offset <= 0 ? 0 : nl + 1;
		showPage();
	}

	// ---------------------------------------------------------------- online chapters

	/** Shows chapter index of the online book from a character (offset -1: its last page). */
	private void openChapter(int index, int offset) {
		ChapterCache cache = ChapterCache.getInstance();
		if (index < 0 || index >= cache.getChapters().size()) {
			return;
		}
		// A cached chapter shows at once; otherwise it is fetched and shown when the answer
		// arrives.
		if (cache.isCached(index)) {
			showChapter(index, offset);
		} else {
			fetchChapter(index, offset);
		}
	}

	private void showChapter(int index, int offset) {
		ChapterCache cache = ChapterCache.getInstance();
		if (!pager.open(cache.getChapterPath(index))) {
			Toast.makeText(this, "章节打开失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Object ret = pager.seekPage(0, true, null);
		if (!(ret instanceof String)) {
			Toast.makeText(this, "章节没有内容", Toast.LENGTH_SHORT).show();
			return;
		}
		chapterIndex = index;
		bookOpen = true;
		resetWindow((String) ret);
		// For -1 every section is loaded and pendingEnd makes showPage lay the last page out back
		// from the end.
		if (offset < 0) {
			while (extendForward()) {
			}
			pendingEnd = true;
		} else {
			// Sections are loaded until the offset lies inside the buffer.
			while (text.length() <= offset && extendForward()) {
			}
			pageStart = Math.min(offset, text.length());
		}
		showPage();
	}

	private void fetchChapter(int index, int offset) {
		// A second request is dropped while one is pending.
		if (fetchingChapter >= 0) {
			return;
		}
		ChapterCache cache = ChapterCache.getInstance();
		BookMeta.MBookContent chapter = cache.getChapters().get(index);
		fetchingChapter = index;
		fetchOffset = offset;
		if (!bookOpen) {
			showMessage("正在获取章节...");
		} else {
			Toast.makeText(this, "正在获取章节...", Toast.LENGTH_SHORT).show();
		}
		// Source 1 goes to BookStoreDataHandler, any other to BookStoreApi; both answer through
		// OnNewDataArrived on this listener.
		if (cache.getSource() == 1) {
			BookStoreDataHandler.getInstance().loadChapterDetail((int) cache.bookId, chapter.chapterId, 0, chapter.url,
					false, this);
		} else {
			BookStoreApi.getInstance().requestChapterContent(cache.bookId, chapter.chapterId,
					firstNonEmpty(chapter.name, chapter.chapterName), false, this);
		}
	}

	/** The answer of the store to a chapter request (100003 from BookStoreApi, 6 from the operator's store). */
	@Override
	public boolean OnNewDataArrived(int requestCode, int errorCode, Object data, Object... params) {
		// Other requests, answers with no fetch pending and answers after finishing get false.
		if ((requestCode != 100003 && requestCode != 6) || fetchingChapter < 0 || isFinishing()) {
			return false;
		}
		int index = fetchingChapter;
		// Cleared before the result is handled, so a failed fetch does not block the next one.
		fetchingChapter = -1;
		String error = null;
		if (errorCode == 0 && data instanceof List && !((List<?>) data).isEmpty()) {
			Object content = ((List<?>) data).get(0);
			// The first item must be text and be written to the chapter's cache path; a null from
			// cacheContent is treated as a failed write.
			if (content instanceof CharSequence
					&& Utils.cacheContent(ChapterCache.getInstance().getChapterPath(index), (CharSequence) content) != null) {
				loadingText.setVisibility(View.GONE);
				showChapter(index, fetchOffset);
				return true;
			}
			error = "章节保存失败，请检查存储卡剩余空间";
		} else if (errorCode == Integer.MIN_VALUE) {
			error = "请先登录";
		} else if (errorCode == Integer.MAX_VALUE || errorCode == Integer.MAX_VALUE - 1) {
			error = TextUtils.isEmpty(BookStoreApi.RechargeInfo.message) ? "本章需要订阅后阅读" : BookStoreApi.RechargeInfo.message;
		} else {
			error = "获取章节失败，请检查网络";
		}
		// Over an open page the error is a toast; with nothing shown it replaces the loading text.
		if (bookOpen) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		} else {
			showMessage(error);
		}
		return true;
	}

	// ---------------------------------------------------------------- paging

	private boolean extendForward() {
		// Appends the pager's next section; null at the end of the file leaves the buffer as it
		// was.
		String s = pager.stepPage(true, null);
		if (s == null) {
			return false;
		}
		sectionStarts.add(text.length());
		text.append(s);
		return true;
	}

	/**
	 * Prepends the previous section and shifts every offset: starts [0, 3000] with 2000 new
	 * characters become [0, 2000, 5000], and a pageStart of 2500 becomes 4500.
	 */
	private boolean extendBackward() {
		String s = pager.stepPage(false, null);
		if (s == null) {
			return false;
		}
		int n = s.length();
		text.insert(0, s);
		for (int i = 0; i < sectionStarts.size(); i++) {
			sectionStarts.set(i, sectionStarts.get(i) + n);
		}
		sectionStarts.add(0, 0);
		pageStart += n;
		pageEnd += n;
		return true;
	}

	/** The window position of the section holding a character of the text. */
	private int sectionOf(int charIndex) {
		// Scans from the last section down: starts [0, 2000, 5000] place character 4500 in window
		// position 1.
		int i = sectionStarts.size() - 1;
		while (i > 0 && sectionStarts.get(i) > charIndex) {
			i--;
		}
		return i;
	}

	/** {section, character in it} of the page's first character. */
	private int[] currentPosition() {
		int i = sectionOf(pageStart);
		// getPageStart maps a window position to the pager's own section number.
		return new int[]{pager.getPageStart(i), pageStart - sectionStarts.get(i)};
	}

	/** 0 to 1: how far the page is in the book (in the chapter's share of it when online). */
	private double progress() {
		int i = sectionOf(pageStart);
		int sectionLength = (i + 1 < sectionStarts.size() ? sectionStarts.get(i + 1) : text.length()) - sectionStarts.get(i);
		// getReadProgress is (last page + 1) / pages, so this is one section's share
		double unit = pager.getReadProgress() / (pager.getCurrentPage() + 1);
		double p = pager.getProgress(i)
				+ (sectionLength > 0 ? unit * (pageStart - sectionStarts.get(i)) / sectionLength : 0);
		// On the last page of the last section the result is forced to 1; round(1/unit) is the
		// section count.
		if (pageEnd >= text.length() && pager.getCurrentPage() + 1 >= Math.round(1 / unit)) {
			p = 1;
		}
		if (online) {
			int count = ChapterCache.getInstance().getChapters().size();
			// Online, chapter 3 of 10 read halfway gives (3 + 0.5) / 10 = 0.35.
			p = (chapterIndex + p) / count;
		}
		return Math.max(0, Math.min(1, p));
	}

	/** Lays out and shows the page at pageStart, loading the text it needs. */
	private void showPage() {
		// Nothing is laid out before the view has a size; onPageSizeChanged calls again once it
		// has one.
		if (renderer.getWidth() == 0 || renderer.getHeight() == 0) {
			return;
		}
		loadingText.setVisibility(View.GONE);
		// At least TEXT_MARGIN characters after pageStart are loaded when the file has them, so a
		// full page can be laid out.
		while (text.length() - pageStart < TEXT_MARGIN && extendForward()) {
		}
		if (pendingEnd) {
			pendingEnd = false;
			// Laying out backward from the buffer's end yields the start of the last page.
			pageStart = renderer.layoutPageBackward(text, text.length(), 0);
		}
		pageEnd = renderer.layoutPage(text, pageStart, lines, lineStarts);
		renderer.setPage(lines);
		updateInfo();
		// A new page restarts reading aloud from its first sentence.
		if (speaking && ttsReady) {
			speakPage();
		}
	}

	private void updateInfo() {
		chapterInfo.bookName = bookTitle;
		if (online) {
			BookMeta.MBookContent chapter = ChapterCache.getInstance().getChapters().get(chapterIndex);
			chapterInfo.chapterName = firstNonEmpty(chapter.name, chapter.chapterName);
		} else {
			// A local book's chapter comes from the pager; without one the book title stands in.
			Map<String, Object> chapter = pager.findChapterAt(currentPosition());
			chapterInfo.chapterName = chapter != null ? (String) chapter.get("name") : bookTitle;
		}
		chapterInfo.progress = progress();
		renderer.setChapterInfo(chapterInfo);
		if (!seeking) {
			// Scaled by 1000 to match the seek bar's maximum.
			progressBar.setProgress((int) (chapterInfo.progress * 1000));
		}
	}

	/**
	 * Turns a page (into the next or previous chapter of an online book at its ends). False at
	 * the ends of the book.
	 */
	private boolean turnPage(boolean forward) {
		if (!bookOpen || renderer.getWidth() == 0) {
			return false;
		}
		if (forward) {
			// At the buffer's end the next section is loaded; only when the file has none does an
			// online book go to the next chapter.
			if (pageEnd >= text.length() && !extendForward()) {
				if (online && chapterIndex + 1 < ChapterCache.getInstance().getChapters().size()) {
					openChapter(chapterIndex + 1, 0);
					return true;
				}
				Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				return false;
			}
			int next = pageEnd;
			// With reserve-line on, the next page starts at the last line of this one, so that
			// line shows twice.
			if (Config.ReaderSec.iReserveLine && lineStarts.size() > 1) {
				next = lineStarts.get(lineStarts.size() - 1);
			}
			pageStart = next;
		} else {
			// At buffer start the previous section is loaded; an online book with none opens the
			// previous chapter at its last page.
			if (pageStart == 0 && !extendBackward()) {
				if (online && chapterIndex > 0) {
					openChapter(chapterIndex - 1, -1);
					return true;
				}
				Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Earlier sections are loaded until TEXT_MARGIN characters precede pageStart, so
			// backward layout has text to fill the page.
			while (pageStart < TEXT_MARGIN && extendBackward()) {
			}
			int end = pageStart;
			// With reserve-line on, the previous page ends after this page's first line, repeating
			// it.
			if (Config.ReaderSec.iReserveLine && lineStarts.size() > 1) {
				end = lineStarts.get(1);
			}
			pageStart = renderer.layoutPageBackward(text, end, 0);
		}
		// trimWindow runs before showPage so layout works on the rebuilt buffer.
		trimWindow();
		showPage();
		return true;
	}

	/** Keeps the loaded text of a local book small: from the page's section on. */
	private void trimWindow() {
		// Online positions are buffer offsets into the whole chapter (savePosition, notes), so
		// that buffer is left whole; a local window is rebuilt only past four sections.
		if (online || sectionStarts.size() <= 4) {
			return;
		}
		int[] position = currentPosition();
		// The buffer restarts at the page's section and pageStart becomes the offset inside it.
		Object ret = pager.seekPage(position[0], true, null);
		if (ret instanceof String) {
			resetWindow((String) ret);
			pageStart = Math.min(position[1], text.length());
		}
	}

	private void savePosition() {
		// Needs a laid-out page and a shelf id; the percent is progress times 100.
		if (!bookOpen || uniqueId <= 0 || renderer.getWidth() == 0) {
			return;
		}
		float percent = (float) (progress() * 100);
		if (online) {
			// Online stores chapter and buffer offset; local stores the section and the character
			// in it.
			Config.SaveLastReadInfo_v2(uniqueId, chapterIndex, pageStart, percent);
		} else {
			int[] position = currentPosition();
			Config.SaveLastReadInfo_v2(uniqueId, position[0], position[1], percent);
		}
	}

	private void jumpChapter(int step) {
		if (!bookOpen) {
			return;
		}
		if (online) {
			int target = chapterIndex + step;
			if (target < 0 || target >= ChapterCache.getInstance().getChapters().size()) {
				Toast.makeText(this, step < 0 ? "已经是第一章了" : "已经是最后一章了", Toast.LENGTH_SHORT).show();
			} else {
				openChapter(target, 0);
			}
			return;
		}
		int[] position = currentPosition();
		// The list is null until the pager has found the chapters; each entry's "pos" and "offset"
		// give where it starts.
		List<Map<String, Object>> chapters = pager.getChapterList(position);
		if (chapters == null) {
			return;
		}
		int target = position[0] + step;
		if (target < 0 || target >= chapters.size()) {
			Toast.makeText(this, step < 0 ? "已经是第一章了" : "已经是最后一章了", Toast.LENGTH_SHORT).show();
			return;
		}
		openAt((Integer) chapters.get(target).get("pos"), (Integer) chapters.get(target).get("offset"));
	}

	private void showChapterList() {
		if (!bookOpen) {
			return;
		}
		final List<Map<String, Object>> chapters;
		String[] names;
		int selected;
		if (online) {
			chapters = null;
			List<BookMeta.MBookContent> list = ChapterCache.getInstance().getChapters();
			names = new String[list.size()];
			for (int i = 0; i < names.length; i++) {
				// A chapter with neither name is listed as its number, e.g. the fifth as "第5章".
				names[i] = firstNonEmpty(list.get(i).name, list.get(i).chapterName, "第" + (i + 1) + "章");
			}
			selected = chapterIndex;
		} else {
			int[] position = currentPosition();
			chapters = pager.getChapterList(position);
			if (chapters == null) {
				// still being found: the list shows when they are
				pendingChapterList = pager.isLoading();
				return;
			}
			names = new String[chapters.size()];
			for (int i = 0; i < names.length; i++) {
				Object level = chapters.get(i).get("level");
				// Chapters of level above 0 are indented by two ideographic spaces.
				String indent = level instanceof Integer && (Integer) level > 0 ? "　　" : "";
				names[i] = indent + chapters.get(i).get("name");
			}
			selected = position[0];
		}
		new AlertDialog.Builder(this).setTitle("目录")
				.setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						hideMenu();
						// A null list marks the online case, where the choice is a chapter index.
						if (chapters == null) {
							openChapter(which, 0);
						} else {
							openAt((Integer) chapters.get(which).get("pos"), (Integer) chapters.get(which).get("offset"));
						}
					}
				}).show();
	}

	/** Takes a note on the page shown: its start, chapter and what the user writes. */
	private void showRemarkDialog() {
		if (!bookOpen) {
			return;
		}
		final EditText edit = new EditText(this);
		edit.setHint("写下你的想法");
		new AlertDialog.Builder(this).setTitle("笔记").setView(edit)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BookRemark remark = new BookRemark();
						// The note's position is stored the way savePosition stores a reading
						// position, so openRemark can return to it.
						int[] at = online ? new int[]{chapterIndex, pageStart} : currentPosition();
						remark.chapterIndex = at[0];
						remark.offset = at[1];
						remark.chapter = chapterInfo.chapterName;
						// The excerpt is at most the page's first 100 characters.
						remark.content = text.substring(pageStart, Math.min(pageEnd, pageStart + 100)).trim();
						remark.note = edit.getText().toString().trim();
						ChapterCache cache = ChapterCache.getInstance();
						// A local book is filed with book id "0" and type 0 under its file path.
						Config.AddBookRemark(uniqueId, String.valueOf(online ? cache.bookId : 0), online ? onlineType : 0,
								online ? cache.getChapterPath(chapterIndex) : filePath, bookTitle, remark);
						hideMenu();
						Toast.makeText(TextReader.this, "笔记已保存", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}

	// ---------------------------------------------------------------- page view events

	@Override
	public void onPageAction(int action) {
		// With the menu open any tap just closes it.
		if (isMenuShown()) {
			hideMenu();
			return;
		}
		if (action == PageRenderer.ACTION_MENU) {
			showMenu();
		} else {
			turnPage(action == PageRenderer.ACTION_FORWARD);
		}
	}

	@Override
	public void onPageSizeChanged(int width, int height) {
		if (bookOpen) {
			showPage();
		}
	}

	@Override
	public void onPageScale(float factor) {
		// A pinch of 1.2 at size 18 gives round(21.6) = 22; setFontSize then clamps it.
		setFontSize(Math.round(fontSize() * factor));
	}

	private boolean isMenuShown() {
		return topBar.getVisibility() == View.VISIBLE;
	}

	private void showMenu() {
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		speechBar.setVisibility(View.GONE);
	}

	private void hideMenu() {
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		speechBar.setVisibility(speaking ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reader_back_btn) {
			finish();
		} else if (id == R.id.reader_night_btn) {
			// The theme is switched through the application; the reader then reloads its own
			// colours for the new mode.
			boolean night = !Config.ReaderSec.iNightmode;
			MyApplication.getInstance().applyTheme(night ? ThemeManager.NIGHT_THEME : ThemeManager.getInstance().themeName);
			loadReaderColors();
			applyTheme();
		} else if (id == R.id.reader_prev_chapter_btn) {
			jumpChapter(-1);
		} else if (id == R.id.reader_next_chapter_btn) {
			jumpChapter(1);
		} else if (id == R.id.reader_contents_btn) {
			showChapterList();
		} else if (id == R.id.reader_font_smaller_btn) {
			setFontSize(fontSize() - 1);
		} else if (id == R.id.reader_font_larger_btn) {
			setFontSize(fontSize() + 1);
		} else if (id == R.id.reader_spacing_btn) {
			// Cycles 130, 150, 180, 220 and back to 130; a saved value not in the list restarts at
			// 130.
			int current = lineSpacing();
			int next = LINE_SPACINGS[0];
			for (int i = 0; i < LINE_SPACINGS.length; i++) {
				if (LINE_SPACINGS[i] == current) {
					next = LINE_SPACINGS[(i + 1) % LINE_SPACINGS.length];
				}
			}
			Config.PutInt(ConstantValues.READER_SEC_KEYS.rd_lineheight.name(), next);
			applyTextStyle();
		} else if (id == R.id.reader_color_btn) {
			Intent intent = new Intent(this, ColorPicker.class);
			// The picker gets the present text, background and title colours, the image flag and
			// the accent colour.
			intent.putExtra("default_intent_key", new int[]{textColor, backgroundColor, titleColor,
					useBackgroundImage ? 1 : 0, ThemeManager.accentColor});
			startActivityForResult(intent, REQUEST_COLOR);
		} else if (id == R.id.reader_speak_btn) {
			hideMenu();
			startSpeaking();
		} else if (id == R.id.reader_remark_btn) {
			showRemarkDialog();
		} else if (id == R.id.reader_download_btn) {
			if (batchDownloader == null) {
				batchDownloader = new BatchDownloader();
			}
			ChapterCache cache = ChapterCache.getInstance();
			batchDownloader.start(handler, cache.getSource() == 1 ? 1 : 3, 3, cache.getChapters().size());
		} else if (id == R.id.reader_setting_btn) {
			startActivity(new Intent(this, ReaderSetting.class));
		} else if (id == R.id.reader_speech_setting_btn) {
			startActivity(new Intent(this, SpeechSetting.class).putExtra(ConstantValues.DEFAULT_INTENT_KEY, SPEECH_MODE_SYSTEM));
		} else if (id == R.id.reader_stop_speak_btn) {
			stopSpeaking();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isPageKey(keyCode)) {
			// Volume down, media next and the headset hook go forward; the other page keys go
			// back.
			turnPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
					|| keyCode == KeyEvent.KEYCODE_HEADSETHOOK);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isMenuShown()) {
				hideMenu();
			} else {
				showMenu();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The matching key-up is consumed too, so the system does not act on a page key.
		if (isPageKey(keyCode)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Volume keys turn pages with the setting on and while not reading aloud; wire keys with theirs. */
	private boolean isPageKey(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Volume keys turn pages only for setting value 2, and never while reading aloud.
			return Config.ReaderSec.iVolumePageAction == 2 && !speaking;
		}
		if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
				|| keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			return Config.ReaderSec.iPageBywire && !speaking;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (isMenuShown()) {
			hideMenu();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_COLOR) {
			return;
		}
		// Result 20 saves the picked colours; any other result reloads the saved ones, undoing
		// setColor2's preview, and result 22 also opens the file manager.
		if (resultCode == 20) {
			boolean night = Config.ReaderSec.iNightmode;
			Config.PutInt(night ? ConstantValues.READER_SEC_KEYS.rd_nighttextcolor.name()
					: ConstantValues.READER_SEC_KEYS.rd_textcolor.name(), textColor);
			Config.PutInt(night ? KEY_NIGHT_TITLE_COLOR : KEY_TITLE_COLOR, titleColor);
			Config.PutBoolean(night ? ConstantValues.READER_SEC_KEYS.rd_nightuseimgbg.name()
					: ConstantValues.READER_SEC_KEYS.rd_useimgbg.name(), useBackgroundImage);
			if (night) {
				Config.ReaderSec.iNightBgColor = backgroundColor;
			} else {
				Config.ReaderSec.iBgColor = backgroundColor;
			}
			Config.Save();
		} else {
			loadReaderColors();
			applyReaderStyle();
			if (resultCode == 22) {
				Toast.makeText(this, "在文件管理中长按图片，设为阅读背景", Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, Fileman.class));
			}
		}
	}

	// ---------------------------------------------------------------- settings

	/** Shows a colour while the colour picker is open: 0 text, 1 background, 2 chapter name. */
	public void setColor2(int which, int color) {
		// Picking a background colour also turns the background image off.
		if (which == 0) {
			textColor = color;
		} else if (which == 1) {
			backgroundColor = color;
			useBackgroundImage = false;
		} else {
			titleColor = color;
		}
		applyReaderStyle();
	}

	/** Applies the rotation settings; lockCurrent keeps the present orientation when auto-rotation is off. */
	public void refreshGravity(boolean lockCurrent) {
		int orientation;
		// Auto-rotation wins; otherwise the present orientation is locked when asked, else the
		// saved one applies.
		if (Config.ReaderSec.iGravity) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		} else if (lockCurrent) {
			orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (Config.ReaderSec.iRotationOrientation == 0) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (Config.ReaderSec.iRotationOrientation == 1) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		setRequestedOrientation(orientation);
	}

	public void refreshPageEdge() {
		renderer.setPageEdge(Config.ReaderSec.iPageEdgeOn);
	}

	/** With toggle the full-screen setting changes first; the window follows the setting. */
	public void refreshFullScreen(boolean toggle) {
		if (toggle) {
			Config.ReaderSec.iFullScreen = !Config.ReaderSec.iFullScreen;
		}
		applyWindowFlag(Config.ReaderSec.iFullScreen);
	}

	/** The shelf changed the forum topic of a book; the open book keeps it when it is that one. */
	public void updateServerOffset(long id, long newTopicId) {
		if (id == uniqueId) {
			topicId = newTopicId;
		}
	}

	private int fontSize() {
		return Config.GetInt(ConstantValues.READER_SEC_KEYS.rd_fontheight.name(), DEFAULT_FONT_SIZE);
	}

	private int lineSpacing() {
		return Config.GetInt(ConstantValues.READER_SEC_KEYS.rd_lineheight.name(), LINE_SPACINGS[1]);
	}

	private void setFontSize(int size) {
		// 41 becomes 40; an unchanged size returns before any relayout and leaves fontSizeC alone.
		size = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, size));
		if (size == fontSize()) {
			return;
		}
		Config.PutInt(ConstantValues.READER_SEC_KEYS.rd_fontheight.name(), size);
		fontSizeC = true;
		applyTextStyle();
	}

	private void applyTextStyle() {
		// A line spacing of 150 becomes a factor of 1.5.
		renderer.setTextStyle(DisplayUtils.spToPx(this, fontSize()), lineSpacing() / 100f);
		if (bookOpen) {
			showPage();
		}
	}

	/** Reads the colours of the current (day or night) mode from the settings. */
	private void loadReaderColors() {
		boolean night = Config.ReaderSec.iNightmode;
		// Unset colours fall back to per-mode defaults.
		textColor = Config.GetInt(night ? ConstantValues.READER_SEC_KEYS.rd_nighttextcolor.name()
				: ConstantValues.READER_SEC_KEYS.rd_textcolor.name(), night ? 0xff7a7a7a : 0xff333333);
		titleColor = Config.GetInt(night ? KEY_NIGHT_TITLE_COLOR : KEY_TITLE_COLOR, night ? 0xff5a5a5a : 0xff8c7b62);
		backgroundColor = night ? Config.ReaderSec.iNightBgColor : Config.ReaderSec.iBgColor;
		useBackgroundImage = Config.GetBoolean(night ? ConstantValues.READER_SEC_KEYS.rd_nightuseimgbg.name()
				: ConstantValues.READER_SEC_KEYS.rd_useimgbg.name(), false);
	}

	private void applyReaderStyle() {
		renderer.setColors(textColor, titleColor, backgroundColor);
		Bitmap image = null;
		if (useBackgroundImage) {
			String path = Config.GetString(Config.ReaderSec.iNightmode ? ConstantValues.READER_SEC_KEYS.rd_nightreadbgimg.name()
					: ConstantValues.READER_SEC_KEYS.rd_readbgimg.name(), null);
			// The picture is decoded at screen size before the renderer gets it.
			image = DisplayUtils.decodeBitmap(path, DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this));
		}
		renderer.setBackgroundImage(image);
		loadingText.setTextColor(textColor);
		findViewById(R.id.reader_root).setBackgroundColor(backgroundColor);
	}

	@Override
	public void applyTheme() {
		applyReaderStyle();
		// This also lays the page out again, since text style changes page breaks.
		applyTextStyle();
		refreshPageEdge();
		((Button) findViewById(R.id.reader_night_btn)).setText(Config.ReaderSec.iNightmode ? "日间" : "夜间");
	}

	@Override
	public void onThemeChanged() {
		// Colours of the new mode are loaded before the base class's handling runs.
		loadReaderColors();
		super.onThemeChanged();
	}

	// ---------------------------------------------------------------- reading aloud

	private void startSpeaking() {
		if (!bookOpen) {
			return;
		}
		// speaking is set first so the engine's onInit callback knows to start the page.
		speaking = true;
		speechBar.setVisibility(View.VISIBLE);
		showGuidance(ConstantValues.KConfig_Key_TtsTip, 2);
		startService(new Intent(this, TTSPlayService.class));
		if (Config.ReaderSec.iTtsAutoStopWhenUnplug && noisyReceiver == null) {
			noisyReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					stopSpeaking();
				}
			};
			// Headphones being unplugged stop the speech when that setting is on; the receiver is
			// registered once.
			registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		}
		// The first call creates the engine and speech starts from onInit; later calls speak at
		// once if the engine is ready.
		if (tts == null) {
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						ttsReady = true;
						if (speaking) {
							speakPage();
						}
					} else {
						Toast.makeText(TextReader.this, "无法启动系统语音朗读", Toast.LENGTH_SHORT).show();
						stopSpeaking();
					}
				}
			});
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onDone(String utteranceId) {
					// Success and error both advance, so a failing sentence is skipped rather than
					// stalling.
					speechDone(utteranceId);
				}

				@Override
				public void onError(String utteranceId) {
					speechDone(utteranceId);
				}
			});
		} else if (ttsReady) {
			speakPage();
		}
	}

	/** Stops reading aloud (also when the media session asks it). */
	public void stopSpeaking() {
		// Calling it again while stopped does nothing, which keeps unregisterReceiver from running
		// twice.
		if (!speaking) {
			return;
		}
		speaking = false;
		if (tts != null) {
			tts.stop();
		}
		speechBar.setVisibility(View.GONE);
		stopService(new Intent(this, TTSPlayService.class));
		if (noisyReceiver != null) {
			unregisterReceiver(noisyReceiver);
			noisyReceiver = null;
		}
	}

	/** Reads the page shown, sentence by sentence, without the filter words. */
	private void speakPage() {
		// max keeps the substring valid if pageEnd lies before pageStart.
		String page = text.substring(pageStart, Math.max(pageStart, pageEnd));
		if (!TextUtils.isEmpty(Config.ReaderSec.iFilterExpression)) {
			try {
				// An expression that fails to apply is ignored and the page is read unfiltered.
				page = page.replaceAll(Config.ReaderSec.iFilterExpression, "");
			} catch (Exception e) {
			}
		}
		speechParts.clear();
		int from = 0;
		for (int i = 0; i < page.length(); i++) {
			// A part ends after each listed mark, a newline or the last character: "你好。再见" gives
			// "你好。" and "再见".
			if ("。！？!?；;…\n".indexOf(page.charAt(i)) >= 0 || i == page.length() - 1) {
				String part = page.substring(from, i + 1).trim();
				if (part.length() > 0) {
					speechParts.add(part);
				}
				from = i + 1;
			}
		}
		speechIndex = 0;
		speakNext();
	}

	private void speakNext() {
		if (!speaking || tts == null) {
			return;
		}
		// After the last sentence the page turns, and showPage speaks the new one; at the book's
		// end reading stops.
		if (speechIndex >= speechParts.size()) {
			if (!turnPage(true)) {
				stopSpeaking();
			}
			return;
		}
		// The id ties the sentence to the page and its place, e.g. "page1200_3"; QUEUE_FLUSH drops
		// anything still queued.
		tts.speak(speechParts.get(speechIndex), TextToSpeech.QUEUE_FLUSH, null, "page" + pageStart + "_" + speechIndex);
	}

	/** Called on the speech thread when a sentence is done. */
	private void speechDone(final String utteranceId) {
		// Moved to the UI thread; the id check drops late callbacks after a stop or a page turn,
		// whose ids no longer match.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (speaking && utteranceId.equals("page" + pageStart + "_" + speechIndex)) {
					speechIndex++;
					speakNext();
				}
			}
		});
	}
}
