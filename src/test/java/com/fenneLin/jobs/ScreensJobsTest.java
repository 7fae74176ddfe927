/*
 * Exercises single screens under Robolectric: reading aloud, the reader's colour picker, a
 * push-opened picture, the About screen's update check and share, the forum's shared books, the
 * file manager's quick folders, text-on-background contrast, plain covers and the pull of
 * stretching scroll views. Tests run against the backend rule's data. Navigation is followed by
 * taking the intent a screen started and building the target activity from it (next, nextIntent).
 * Visible text is read by flattening view trees into "|"-joined strings (texts, rows). Contrast is
 * measured by rendering backgrounds into bitmaps and applying the WCAG luminance formula, which
 * needs native graphics mode. Each test starts with a fresh update-check state and speech-engine
 * record, and ends with every screen closed.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.ShelfHelper.addToShelf;
import static com.fenneLin.testutil.ShelfHelper.build;
import static com.fenneLin.testutil.ShelfHelper.close;
import static com.fenneLin.testutil.ShelfHelper.closeAll;
import static com.fenneLin.testutil.ShelfHelper.idle;
import static com.fenneLin.testutil.ShelfHelper.openFromShelf;
import static com.fenneLin.testutil.ShelfHelper.openShelf;
import static com.fenneLin.testutil.ShelfHelper.page;
import static com.fenneLin.testutil.UiSteps.nextIntent;
import static com.fenneLin.testutil.UiSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenneLin.activityComm.AboutiBook;
import com.fenneLin.activityComm.Activity_ShuBar_Share;
import com.fenneLin.activityComm.Activity_ShuBar_Active_Detail;
import com.fenneLin.activityComm.Activity_StarShareLocalBookDetail;
import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.ColorPicker;
import com.fenneLin.activityComm.DownloadService;
import com.fenneLin.activityComm.FilePathMarkManager;
import com.fenneLin.activityComm.Fileman;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.PersonalCenterFragment;
import com.fenneLin.activityComm.PublishTypeSelectActivity;
import com.fenneLin.activityComm.SpeechSetting;
import com.fenneLin.activityComm.TTSPlayService;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityComm.Wizard;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.testutil.ShelfHelper;
import com.fenneLin.testutil.UiSteps;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.SlowStrechScrollView;
import com.person.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** Screens that are a job of their own: reading aloud, the reader's colours, the update check, shared books, quick folders, text that reads on its colours. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
	@Rule
	public BackendRule backend = new BackendRule();

	@Before
	public void forgetEarlierTests() {
		// the update check keeps the application it was first asked from
		ServerApiUtil.release();
		// Clears the record of engines, so getLastTextToSpeechInstance returns the engine this
		// test's reader creates.
		ShadowTextToSpeech.reset();
	}

	@After
	public void closeScreens() {
		closeAll();
		// Also finishes every activity the app's own navigator tracks, beyond the screens the
		// shelf helper closes.
		ActivityNavigator.getInstance().finishAll(null);
	}

	@Test
	public void readAloudSpeaksPageAfterPageAndStopsAtTheEnd() throws Exception {
		// 90 sentences are more than one page holds, so reading to the end must turn pages.
		TextReader reader = openInReader(epub("长夜.epub", "长夜", 90));
		String first = page(reader);
		reader.findViewById(R.id.reader_speak_btn).performClick();
		// The speak button starts TTSPlayService and shows the speech bar.
		assertEquals(TTSPlayService.class.getName(), shadowOf(reader).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_speech_bar).getVisibility());
		// the system's speech engine is ready; each sentence it finishes hands on to the next
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Reports the engine as ready; until then nothing is spoken.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Waits up to 10 s for the speech bar to hide, which happens once the last sentence has
		// been spoken.
		assertTrue(waitFor(10000, () -> reader.findViewById(R.id.reader_speech_bar).getVisibility() == View.GONE));

		List<String> spoken = engine.getSpokenTextList();
		// The chapter heading is spoken first, then each paragraph as its own utterance.
		assertEquals("第一章 长夜", spoken.get(0));
		assertEquals("第1句，夜很长，灯还亮着。", spoken.get(1));
		assertEquals("第90句，夜很长，灯还亮着。", spoken.get(spoken.size() - 1));
		assertTrue(first, !first.contains("第90句"));
		// The first page did not hold sentence 90, but the page now showing does, so the reader
		// turned pages as speech went on.
		assertTrue(page(reader), page(reader).contains("第90句"));
		assertEquals(TTSPlayService.class.getName(), shadowOf(reader).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void readAloudLeavesOutTheFilterWordsAndStopsWhenAsked() throws Exception {
		TextReader reader = openInReader(epub("长夜.epub", "长夜", 90));
		reader.findViewById(R.id.reader_speak_btn).performClick();
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// the words to leave out are set in the speech settings, then the speech bar's filter is switched on
		reader.findViewById(R.id.reader_speech_setting_btn).performClick();
		// The settings screen is built from the intent the reader started.
		Activity settings = next(reader, SpeechSetting.class);
		// the reader's system engine: its row opens the system's speech settings
		assertTrue(settings.findViewById(R.id.orgspeech_atv).isShown());
		// That row starts an intent with the system's speech-settings action.
		settings.findViewById(R.id.orgspeech_atv).performClick();
		assertEquals("com.android.settings.TTS_SETTINGS", nextIntent(settings).getAction());
		settings.findViewById(R.id.speech_filter_atv).performClick();
		// The filter row opens a dialog whose text field takes the words to leave out.
		Dialog words = ShadowDialog.getLatestDialog();
		((EditText) words.findViewById(R.id.name_et)).setText("夜很长");
		words.findViewById(R.id.action_tv).performClick();
		close(settings);
		// The words only take effect once this checkbox on the speech bar is switched on.
		reader.findViewById(R.id.reader_filter_cb).performClick();

		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// the engine finishes the title and the first sentence; the reader is stopped while it reads the second
		for (int i = 0; i < 100 && engine.getSpokenTextList().size() < 3; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// 夜很长 is cut out of the sentence and the commas around it stay: "第1句，，灯还亮着。".
		assertEquals("第1句，，灯还亮着。", engine.getSpokenTextList().get(1));
		// The loop above ran main-thread tasks one at a time, at most 100, until 3 utterances
		// existed (title and two sentences), so the stop lands while the second sentence is being
		// read.
		reader.findViewById(R.id.reader_stop_speak_btn).performClick();
		idle(3);
		// No further utterance follows the stop; the count stays at 3.
		assertEquals(3, engine.getSpokenTextList().size());
		assertTrue(engine.isStopped());
		assertEquals(View.GONE, reader.findViewById(R.id.reader_speech_bar).getVisibility());
		assertEquals(TTSPlayService.class.getName(), shadowOf(reader).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void colourPickerShowsTheColourAndKeepsItOnlyWhenApplied() throws Exception {
		TextReader reader = openInReader(epub("长夜.epub", "长夜", 5));
		int before = Config.ReaderSec.iBgColor;
		// Typing the values previews the colour before anything is applied: 200, 180 and 40 are
		// 0xc8, 0xb4 and 0x28, giving 0xffc8b428.
		ColorPicker picker = pickColour(reader, R.id.radio1, "200", "180", "40");
		assertEquals(0xffc8b428, background(reader));
		picker.findViewById(R.id.cancelBtn).performClick();
		// Hands the picker's result code back to the reader, as the system would after the picker
		// finishes.
		shadowOf(reader).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
		// Cancelling restores the old background on screen and leaves the stored colour unchanged.
		assertEquals(before, background(reader));
		assertEquals(before, Config.ReaderSec.iBgColor);

		picker = pickColour(reader, R.id.textcolor_radio, "10", "120", "30");
		// The text-colour choice previews on the loading text: 10, 120 and 30 give 0xff0a781e.
		assertEquals(0xff0a781e, ((TextView) reader.findViewById(R.id.reader_loading_tv)).getCurrentTextColor());
		picker.findViewById(R.id.applyBtn).performClick();
		shadowOf(reader).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
		// Reloads the stored config, so the assertion reads what Apply saved rather than a value
		// held only in memory.
		Config.Parse();
		assertEquals(0xff0a781e, Config.GetInt("rd_textcolor", 0));
		// Applying the text colour leaves the background setting as it was.
		assertEquals(before, Config.ReaderSec.iBgColor);
	}

	/** PublishTypeSelectActivity, which nothing in the app opens: a push naming it shows its one picture; a touch closes it. */
	@Test
	public void pushOpensOnePicture() throws Exception {
		// A file named cover.png whose content is the text "png". Only its path is checked, not
		// its picture.
		String path = ShelfHelper.writeBook("cover.png", "png", "UTF-8").getAbsolutePath();
		// The push names the target activity followed by "?path=" and the Uri-encoded path.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainSlidingActivity.class).putExtra("pushNotification", true)
				.putExtra("push_activity", PublishTypeSelectActivity.class.getName() + "?path=" + Uri.encode(path));
		MainSlidingActivity main = build(MainSlidingActivity.class, push);
		// Lets the main screen process the push extras before the started intent is read.
		UiSteps.settle(200);
		PublishTypeSelectActivity picture = build(PublishTypeSelectActivity.class, nextIntent(main, PublishTypeSelectActivity.class));
		// The picture view carries the decoded path under tag_first.
		assertEquals(path, picture.findViewById(R.id.thumb_iv).getTag(R.id.tag_first));
		// A single down event is enough to close the screen.
		picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(picture.isFinishing());
	}

	@Test
	public void aboutScreenChecksForANewerVersion() throws Exception {
		AboutiBook about = openAbout();
		// With no release in the catalog the check reports that the app is up to date.
		clickPreference(about, "检查更新");
		assertTrue(waitFor(5000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		// Drains every activity started so far and makes sure none is the Wizard.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			assertFalse(Wizard.class.getName().equals(i.getComponent().getClassName()));

		// versionCode 2 is newer than the installed app, so the next check starts the Wizard.
		backend.data().iCatalog.put("release", new JSONObject().put("versionCode", 2).put("versionName", "1.1")
				.put("downloadUrl", "http://api.reader.example/app/download/reader-1.1.apk").put("releaseDate", "2024-06-01")
				.put("updateType", 0).put("descriptions", new JSONArray().put("书吧分享更快")));
		clickPreference(about, "检查更新");
		assertTrue(waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Wizard.class.getName(), intent.getComponent().getClassName());
		Wizard wizard = build(Wizard.class, intent);
		String shown = texts(wizard.getWindow().getDecorView());
		// texts joins the visible texts with "|", so version, release date and description appear
		// in that order.
		assertTrue(shown, shown.contains("1.1|发布日期: 2024-06-01|书吧分享更快|"));

		// 立即更新: the release's package comes down and goes to the installer
		wizard.findViewById(R.id.go).performClick();
		Intent service;
		// The Wizard may start other services first. Intents without a component, or for another
		// class, are skipped until DownloadService appears.
		do
			service = shadowOf(wizard).getNextStartedService();
		while (service.getComponent() == null || !service.getComponent().getClassName().equals(DownloadService.class.getName()));
		// The service is built by hand and given startId 1, so the download actually runs under
		// the test.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		assertTrue(waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The finished package goes to the installer as an intent with the APK MIME type. The file
		// it points at must not be empty.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void aboutScreenSharesTheAppWithItsDownloadLink() throws Exception {
		AboutiBook about = openAbout();
		about.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		// The share goes through a chooser; the actual send intent is wrapped in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://dl.reader.example/app_download/"));
	}

	@Test
	public void sharedBooksListAndOpenAShare() throws Exception {
		// another reader has shared a book of the cloud library into a forum
		backend.data().iTopics.add(new JSONObject().put("id", 5101).put("forumId", 401).put("userId", 52011)
				.put("title", "分享《雾海灯塔》").put("content", "整本书都在这里").put("time", 1704300000000L)
				.put("type", 0).put("typeStr", "分享").put("bookName", "雾海灯塔")
				.put("sharedBook", "http://upload.qiniu.com/books/wuhai.txt").put("fileSize", 300000));
		// The post is a forum topic with a bookName and a sharedBook URL; the share list shows it
		// because of these.
		MainSlidingActivity main = build(MainSlidingActivity.class, null);
		// Page 1 of the main screen is the forum. Its left toolbar button opens the list of shared
		// books.
		main.selectPage(1);
		idle(3);
		ForumJobsTest.forumFragment(main).getView().findViewById(R.id.toolbar_left_btn).performClick();
		Activity_ShuBar_Share shares = (Activity_ShuBar_Share) next(Activity_ShuBar_Share.class);
		ListView list = (ListView) shares.findViewById(R.id.listview_main_result);
		// fileSize 300000 bytes is shown as 293.0 k, since 300000 / 1024 ≈ 292.97.
		assertTrue(waitFor(8000, () -> rows(list).contains("雾海灯塔|大小: 293.0 k|")));
		String tags = texts(shares.findViewById(R.id.layout_hot));
		// The hot-tag area lists the forum's tags in this order.
		assertTrue(tags, tags.contains("读书闲谈|求书互助|"));

		// a share is a post with the book attached: a tap opens the post
		clickRow(list, "分享《雾海灯塔》");
		Activity post = next(Activity_ShuBar_Active_Detail.class);
		ListView replies = (ListView) post.findViewById(R.id.listView);
		assertTrue(waitFor(5000, () -> rows(replies).contains("分享《雾海灯塔》|整本书都在这里|")));
		// In the post, the attachment row shows the type and size in brackets in front of the
		// book's name.
		assertTrue(rows(replies), rows(replies).contains("(TXT/293.0 k)雾海灯塔|"));
	}

	@Test
	public void quickFoldersOpenAFolderInTheFileManager() throws Exception {
		// The file manager needs mounted external storage. ScreenUtils.init sets storageRoot,
		// which the last assertion uses.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScreenUtils.init();
		Fileman fm = build(Fileman.class, new Intent(RuntimeEnvironment.getApplication(), Fileman.class)
				.putExtra("default_intent_key", Integer.MAX_VALUE));
		GridView tools = (GridView) fm.findViewById(R.id.menu_gv);
		// Grid item 7 of the tool menu opens the list of quick folders.
		tools.performItemClick(null, 7, 7);
		Activity marks = next(fm, FilePathMarkManager.class);
		ListView list = (ListView) marks.findViewById(R.id.listView);
		// rows puts "|" after each text and a line break after each row, so four rows of one text
		// each.
		assertEquals("我的图片|\n我的下载|\n我的字体|\nUC小说|\n", rows(list));
		// Position 1 is the second row, 我的下载. Choosing it finishes the list with a result.
		list.performItemClick(null, 1, 1);
		assertTrue(marks.isFinishing());
		// Passes the list's result code and intent back to the file manager, which then changes
		// directory.
		shadowOf(fm).receiveResult(marks.getIntent(), shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
		idle(2);
		assertEquals(ScreenUtils.storageRoot + "/download/", ((TextView) fm.findViewById(R.id.fileman_dir)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textStandsOutFromWhatItLiesOn() throws Exception {
		BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
		info.bookId = 1002;
		info.bookStore = 3;
		Activity detail = build(Ydx_BsBookDetail_v2.class, new Intent().putExtra("bookinfo", (Parcelable) info));
		// Waits until the introduction has arrived, so every checked view holds its final text.
		assertTrue(waitFor(5000, () -> ((TextView) detail.findViewById(R.id.intro_tv)).getText().length() > 0));
		for (int id : new int[] { R.id.bookname_tv, R.id.intro_tv, R.id.readonline_btn, R.id.addtobookshelf_btn, R.id.addtobooklist_btn })
			assertTrue(detail.getResources().getResourceEntryName(id), contrastOnBackground((TextView) detail.findViewById(id)) >= 3);
		// a shared book's introduction
		backend.data().iTopics.add(new JSONObject().put("id", 5101).put("forumId", 401).put("userId", 52011).put("title", "分享《雾海灯塔》")
				.put("content", "一本写灯塔的小书，推荐。").put("time", 1704300000000L).put("bookName", "雾海灯塔").put("sharedBook", "http://upload.qiniu.com/book/wuhai.txt"));
		// The shared-book page takes the topic id as a string and loads the introduction from the
		// topic's content.
		Activity shared = build(Activity_StarShareLocalBookDetail.class, new Intent().putExtra("bookId", "5101").putExtra("bookName", "雾海灯塔"));
		TextView intro = (TextView) shared.findViewById(R.id.intro_tv);
		assertTrue(waitFor(5000, () -> intro.getText().length() > 0));
		assertTrue(contrastOnBackground(intro) >= 3);
		// a shelf folder's name in the title bar
		assertTrue(contrastOnBackground((TextView) ShelfJobsTest.openGroupOf("西游记.txt", "新分组").findViewById(R.id.et_folder_name)) >= 3);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBookWithoutCoverShowsAPlainBlockInGridAndList() throws Exception {
		// The book has no cover image, so the shelf draws a plain one.
		addToShelf(ShelfHelper.writeBook("三国演义.txt", "第一章 桃园结义\n话说天下大势。\n", "UTF-8"));
		BookShelfActivity shelf = openShelf();
		// The first grid cell is the only book.
		View cell = ((GridView) shelf.findViewById(R.id.bookshelfGridView)).getChildAt(0);
		// no word on the cover; the name that the shelf writes over it reads
		TextView name = (TextView) cell.findViewById(R.id.name);
		assertEquals("三国演义", name.getText().toString());
		// plainColour fails if anything is drawn on the cover, and the name written over it must
		// still reach contrast 3.
		assertTrue(contrast(plainColour(cell.findViewById(R.id.cover)), name.getCurrentTextColor()) >= 3);
		ShelfJobsTest.listMode(shelf);
		// In list mode the thumbnail must also be one plain colour; plainColour asserts this
		// itself.
		plainColour(((ListView) shelf.findViewById(R.id.bookshelfListView)).getChildAt(0).findViewById(R.id.thumb_iv));
	}

	/** A pull that starts on a button of a stretching scroll view moves its content by the finger's way from where it went down. */
	@Test
	public void pullStartedOnAButtonMovesTheContentByTheFingersWay() throws Exception {
		// An empty host activity, so each scroll view can be set as its content and laid out
		// alone.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		for (ScrollView view : new ScrollView[]{new OverScrollView(host), new SlowStrechScrollView(host)}) {
			LinearLayout content = new LinearLayout(host);
			content.setOrientation(LinearLayout.VERTICAL);
			Button button = new Button(host);
			button.setOnClickListener(v -> { });
			// A button 300 px tall with a 3000 px view under it. The touch at y = 100 falls on the
			// button, and the content is taller than the screen.
			content.addView(button, new LinearLayout.LayoutParams(-1, 300));
			content.addView(new View(host), new LinearLayout.LayoutParams(-1, 3000));
			view.addView(content);
			host.setContentView(view);
			// Lays out the view so the touch coordinates hit real children.
			idle(1);
			long t = SystemClock.uptimeMillis();
			// The finger goes down at y = 100 and moves to 130, then 160: 60 px in total from
			// where it went down.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 130, 0));
			// Sixty pixels of finger travel give 30 for the over-scroll view (half) and 20 for the
			// slow one (a third). The tolerance is 0.5 px.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 160, 0));
			// the over-scroll view follows half the way, the slow one a third
			assertEquals(view.getClass().getSimpleName(), view instanceof OverScrollView ? 30f : 20f, content.getTranslationY(), 0.5f);
		}
	}

	// ---- helpers

	/** An EPUB of one chapter with the given number of sentences. */
	private static File epub(String fileName, String title, int sentences) throws Exception {
		// The heading is "第一章 " plus the title, which the read-aloud tests expect as the first
		// utterance.
		StringBuilder body = new StringBuilder("<h1>第一章 " + title + "</h1>");
		for (int i = 1; i <= sentences; i++)
			body.append("<p>第").append(i).append("句，夜很长，灯还亮着。</p>");
		return ShelfHelper.epub(fileName, title, body.toString());
	}

	/** Puts the book on the shelf and opens it with a tap on its cover. */
	private static TextReader openInReader(File book) throws Exception {
		addToShelf(book);
		// The shelf name is the file name without its last extension: "长夜.epub" gives "长夜".
		return openFromShelf(openShelf(), book.getName().replaceAll("\\.[^.]*$", ""));
	}

	/** Opens the reader's colour picker, chooses what to colour and types the colour. */
	private static ColorPicker pickColour(TextReader reader, int which, String r, String g, String b) throws Exception {
		reader.findViewById(R.id.reader_color_btn).performClick();
		// Builds the picker from the intent the colour button started.
		ColorPicker picker = (ColorPicker) next(reader, ColorPicker.class);
		// which picks what gets coloured: R.id.radio1 for the background, R.id.textcolor_radio for
		// the text.
		picker.findViewById(which).performClick();
		((EditText) picker.findViewById(R.id.colorEditText_R)).setText(r);
		((EditText) picker.findViewById(R.id.colorEditText_G)).setText(g);
		((EditText) picker.findViewById(R.id.colorEditText_B)).setText(b);
		// Runs main-thread work so the typed values reach the preview before the caller checks
		// colours.
		idle(2);
		return picker;
	}

	private static int background(TextReader reader) {
		// Assumes the reader root's background is a ColorDrawable, as the colour tests set it.
		return ((ColorDrawable) reader.findViewById(R.id.reader_root).getBackground()).getColor();
	}

	/** The side menu's "about" entry of the main screen. */
	private static AboutiBook openAbout() throws Exception {
		MainSlidingActivity main = build(MainSlidingActivity.class, null);
		PersonalCenterFragment menu = null;
		// Finds the side menu among the main screen's fragments; it is the last
		// PersonalCenterFragment found.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof PersonalCenterFragment)
				menu = (PersonalCenterFragment) f;
		// Menu item 8 opens the About screen, which is then built from the intent it started.
		menu.openMenuItem(8);
		return (AboutiBook) next(main, AboutiBook.class);
	}

	private static void clickPreference(PreferenceActivity screen, String title) throws Exception {
		ListView list = screen.getListView();
		// Finds the preference by its title. getView gives performItemClick a real row view, since
		// a click handler may read it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Preference) list.getAdapter().getItem(i)).getTitle().toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle(2);
				return;
			}
		}
		// Fails with the missing title when no row matches.
		throw new AssertionError("no row " + title);
	}

	/** Builds the screen that the app (or the given screen) started last; it must be of cls. */
	private static Activity next(Class<? extends Activity> cls) throws Exception {
		// A null screen reads the intent from the application rather than from one activity.
		return next(null, cls);
	}

	private static Activity next(Activity from, Class<? extends Activity> cls) throws Exception {
		// nextIntent checks the started intent targets cls; the screen is then built from that
		// intent.
		return build(cls, nextIntent(from, cls));
	}

	/** The texts of the visible text views under v, joined by "|". */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A view that is not VISIBLE contributes nothing, and an empty text adds no lone "|".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('|');
		// An invisible group skips its whole subtree, so texts hidden by a parent never appear.
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		// Depth-first, in child order, so the result follows the layout order.
		return sb.toString();
	}

	/** The texts of every row of the list, bound into their views. */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		// A missing adapter gives "". Each row is built fresh with getView(i, null, list), so rows
		// that are not on screen are read too.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			sb.append(texts(adapter.getView(i, null, list))).append('\n');
		return sb.toString();
	}

	private static void clickRow(ListView list, String text) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Like rows, every row is built through the adapter, so the match works whether or not
			// the row is on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// The built row view, its position and an id equal to the position are passed to
				// the click.
				list.performItemClick(row, i, i);
				idle(2);
				return;
			}
		}
		// Fails with the searched text when no row contains it.
		throw new AssertionError("no row " + text);
	}

	/** The one colour of the image view's picture; fails when it has more (a word drawn on it). */
	private static int plainColour(View image) {
		// The image view must hold a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int p : px)
			assertEquals(Integer.toHexString(px[0]), Integer.toHexString(p));
		// The single colour, returned for contrast checks.
		return px[0];
	}

	/**
	 * Contrast of the text's colour with the backgrounds drawn under its middle: the translucent ones laid on the first opaque
	 * one (needs native graphics).
	 */
	private static double contrastOnBackground(TextView v) {
		// over collects translucent backgrounds from the text view outwards. under becomes the
		// first opaque one.
		Deque<Integer> over = new ArrayDeque<Integer>();
		// x and y start at the view's middle and are moved into each parent's coordinates on the
		// way up.
		int under = 0, x = v.getWidth() / 2, y = v.getHeight() / 2;
		// Stops once an opaque colour has been found or the view tree has no more parents. If none
		// is found, under stays 0, which luminance reads as black.
		for (View p = v, parent; p != null && Color.alpha(under) < 255; p = parent) {
			parent = p.getParent() instanceof View ? (View) p.getParent() : null;
			int c = 0;
			if (p.getBackground() != null) {
				// The background is drawn into a bitmap of the view's size, because a drawable may
				// be a gradient or picture whose colour at the point is not known otherwise.
				Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
				p.getBackground().setBounds(0, 0, p.getWidth(), p.getHeight());
				p.getBackground().draw(new Canvas(b));
				// The point is clamped to the bitmap's size, since a parent's mapped point can lie
				// outside a child-sized bitmap.
				c = b.getPixel(Math.min(x, b.getWidth() - 1), Math.min(y, b.getHeight() - 1));
			}
			if (parent != null) {
				// Adds the view's offset in its parent and takes off the parent's scroll. For a
				// child at top 40 in a parent scrolled by 10, y grows by 30.
				x += p.getLeft() - parent.getScrollX();
				y += p.getTop() - parent.getScrollY();
			}
			// An opaque colour ends the walk; a translucent one is stacked. A fully transparent
			// pixel (0) is ignored.
			if (Color.alpha(c) == 255)
				under = c;
			else if (c != 0)
				over.push(c);
		}
		// The outermost translucent colour was pushed last, so it is popped first and laid on the
		// opaque base first; the stack then works inwards toward the text.
		while (!over.isEmpty())
			under = lay(over.pop(), under);
		// The text colour may itself be translucent, so it is laid on the result before the ratio
		// is taken.
		return contrast(under, lay(v.getCurrentTextColor(), under));
	}

	private static int lay(int top, int base) {
		// Source-over blending per channel. Alpha 128 gives a ≈ 0.502, so red 255 over red 0
		// becomes 128. The result is always opaque.
		float a = Color.alpha(top) / 255f;
		return Color.rgb(Math.round(Color.red(top) * a + Color.red(base) * (1 - a)), Math.round(Color.green(top) * a + Color.green(base) * (1 - a)),
				Math.round(Color.blue(top) * a + Color.blue(base) * (1 - a)));
	}

	/** The contrast ratio of two opaque colours (WCAG: 1 to 21). */
	private static double contrast(int a, int b) {
		double la = luminance(a), lb = luminance(b);
		// Adding 0.05 keeps black from dividing by zero. White on black gives (1 + 0.05) / (0 +
		// 0.05) = 21; equal colours give 1.
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	private static double luminance(int c) {
		double l = 0, w[] = { 0.2126, 0.7152, 0.0722 };
		for (int i = 0; i < 3; i++) {
			// Shifts of 16, 8 and 0 pick red, green and blue; alpha is ignored.
			double v = (c >> (16 - 8 * i) & 0xff) / 255.0;
			// Each channel is linearised: values up to 0.03928 are divided by 12.92, larger ones
			// follow the 2.4 power curve. They are then weighted 0.2126, 0.7152 and 0.0722, so
			// pure white gives 1.
			l += w[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
		}
		return l;
	}
}
