/*
 * Drives the book reader through whole user paths under Robolectric, starting from the shelf. Each
 * test writes a book file with the helpers at the end of the class (plain text in a chosen
 * charset, EPUB, a UMD built byte by byte, a picture archive), puts it on the shelf, opens it and
 * asserts on the rendered page text, started intents or saved config. The backend rule serves the
 * store's answers, and becomeVip must run before a text book is opened when the test needs the
 * native reader rather than the web reader. After each test every screen is closed.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.ShelfHelper.*;
import static com.fenneLin.testutil.UiSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.ReadH5WebView;
import com.fenneLin.activityComm.ReaderGuidance;
import com.fenneLin.activityComm.ReaderOfUmdCartoon;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.reader.ChapterCache;
import com.fenneLin.reader.ReadRecord;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.views.PageRenderer;
import com.person.reader.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The native reader (TextReader) as the shelf opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
	/**
	 * Serves the store and account answers that becomeVip and the store-book test read from
	 * backend.data().
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	@After
	public void closeScreens() {
		// Closes every screen a test opened, so that no reader or dialog carries into the next
		// test.
		closeAll();
	}

	/** Three chapters of 40 paragraphs: several pages each. */
	static String novel() {
		// Three headings, each followed by 40 indented paragraphs. Every paragraph names its
		// chapter and number, for example "第2章第17段", so an assertion can tell exactly which page
		// is showing.
		StringBuilder sb = new StringBuilder();
		String[] names = {"第一章 桃园结义", "第二章 怒鞭督邮", "第三章 议温明"};
		for (int c = 0; c < names.length; c++) {
			sb.append(names[c]).append('\n');
			for (int p = 1; p <= 40; p++)
				sb.append("　　第").append(c + 1).append("章第").append(p).append("段，话说天下大势，分久必合，合久必分。\n");
		}
		return sb.toString();
	}

	/** The store answers the user's profile as a paid member (VIP level 12). */
	void becomeVip() throws Exception {
		// Sets the account flag on the backend side. The listener ignores the answer; the wait
		// below checks that the flag has reached Config instead.
		backend.data().iAccount.put("isCircleMaster", 1);
		BookStoreApi.getInstance().requestUserInfo(new DataArrivalListener() {
			@Override
			public boolean OnNewDataArrived(int requestId, int error, Object data, Object... extra) {
				return true;
			}
		});
		// Polls for up to 5000 ms until the profile request has stored isCircleMaster as 1.
		assertTrue(waitFor(5000, () -> Config.GetInt("isCircleMaster", 0) == 1));
	}

	@Test
	public void txtOpensTurnsPagesAndReopensAtSavedPosition() throws Exception {
		// Without the member flag a TXT book goes to the web reader (see the next test), so this
		// call comes first.
		becomeVip();
		// The file is written in GBK, so the first page also shows that the reader decoded it. The
		// returned id is later used to look up the saved reading position.
		long id = addToShelf(writeBook("三国演义.txt", novel(), "GBK"));
		BookShelfActivity shelf = openShelf();
		Activity reader = openFromShelf(shelf, "三国演义");
		assertTrue(reader instanceof TextReader);
		// The heading and the first paragraphs run on without a line break in the page text, so
		// the expected prefix joins them directly.
		assertTrue(page(reader), page(reader).startsWith("第一章 桃园结义　　第1章第1段，话说天下大势，分久必合，合久必分。　　第1章第2段"));

		// Volume-down turns one page forward. The next page starts mid-chapter with an indent and
		// no longer holds paragraph 1.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		String second = page(reader);
		assertTrue(second, second.startsWith("　　第1章第") && !second.contains("第1章第1段"));
		// A tap at 90% of the page width, on the right edge, also turns forward, so the third page
		// differs from the second.
		tap(first(reader.getWindow().getDecorView(), PageRenderer.class), 0.9f);
		String third = page(reader);
		assertNotEquals(second, third);
		assertTrue(third, third.startsWith("　　第1章第"));

		// The back button both finishes the reader and stores the reading position read below.
		reader.findViewById(R.id.reader_back_btn).performClick();
		assertTrue(reader.isFinishing());
		close(reader);
		ReadRecord.LastReadInfo saved = new ReadRecord.LastReadInfo();
		// GetLastReadInfo fills saved and returns true only when a record exists for this book id.
		assertTrue(Config.GetLastReadInfo(id, saved));
		assertTrue(saved.position > 0);
		Activity again = openFromShelf(shelf, "三国演义");
		// Reopening from the same shelf has to land on the exact page that was showing when the
		// reader was left.
		assertEquals(third, page(again));
	}

	/** Which screen the shelf opens for a user who is no VIP: TXT the web reader, EPUB the native one, comics the cartoon reader. */
	@Test
	public void txtGoesToWebReaderUnlessVipEpubToNativeReader() throws Exception {
		// becomeVip is not called here, so the user is not a member.
		addToShelf(writeBook("三国演义.txt", novel(), "UTF-8"));
		addToShelf(epub("红楼梦.epub", "红楼梦", "<h1>第一回 甄士隐梦幻识通灵</h1><p>此开卷第一回也。</p>"));
		// The archive lists 002.png before 001.png. The page counter below still starts at 1 of 2
		// and turns to 2 of 2.
		addToShelf(zip("西游记.cbz", new String[][]{{"002.png", "ff0000"}, {"001.png", "00ff00"}}));
		BookShelfActivity shelf = openShelf();
		// tapBook returns the intent the shelf would start, without starting a screen.
		Intent web = tapBook(shelf, "三国演义");
		assertEquals(ReadH5WebView.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getBooleanExtra("isTxt", false));
		// The web reader is given a local chapter URL whose path starts at chapter 1.
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/app/local/books/chapters/1?"));

		Activity reader = openFromShelf(shelf, "红楼梦");
		assertTrue(page(reader), page(reader).contains("此开卷第一回也。"));
		close(reader);

		Intent comic = tapBook(shelf, "西游记");
		assertEquals(ReaderOfUmdCartoon.class.getName(), comic.getComponent().getClassName());
		// The cartoon reader is built from the intent the shelf produced, so it sees the same
		// extras.
		Activity cartoon = build(ReaderOfUmdCartoon.class, comic);
		assertEquals("1/2", ((TextView) cartoon.findViewById(R.id.cartoon_page_tv)).getText().toString());
		cartoon.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("2/2", ((TextView) cartoon.findViewById(R.id.cartoon_page_tv)).getText().toString());
	}

	@Test
	public void jumpByChapterList() throws Exception {
		becomeVip();
		addToShelf(writeBook("三国演义.txt", novel(), "UTF-8"));
		Activity reader = openFromShelf(openShelf(), "三国演义");
		reader.findViewById(R.id.reader_contents_btn).performClick();
		// The contents button shows its list in a dialog. The test waits up to 3000 ms for that
		// dialog to be the latest.
		assertTrue(waitFor(3000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		AlertDialog contents = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ideographic spaces are stripped before comparing, so any padding in the list entry does
		// not matter. Index 2 is the third chapter.
		assertEquals("第三章 议温明", contents.getListView().getAdapter().getItem(2).toString().replace("　", ""));
		// Clicks position 2 with id 2. No row view is passed.
		contents.getListView().performItemClick(null, 2, 2);
		idle(2);
		// The jump lands at the start of chapter three, on its heading and first paragraph.
		assertTrue(page(reader), page(reader).startsWith("第三章 议温明　　第3章第1段"));
	}

	@Test
	public void fontSizeAndNightModeApply() throws Exception {
		becomeVip();
		addToShelf(writeBook("三国演义.txt", novel(), "UTF-8"));
		Activity reader = openFromShelf(openShelf(), "三国演义");
		String before = page(reader);
		// Falls back to 18 when rd_fontheight is unset; the test only compares against this value.
		int size = Config.GetInt("rd_fontheight", 18);
		reader.findViewById(R.id.reader_font_larger_btn).performClick();
		reader.findViewById(R.id.reader_font_larger_btn).performClick();
		// Two clicks raise the stored height by 2, so each click adds 1.
		assertEquals(size + 2, Config.GetInt("rd_fontheight", 0));
		assertTrue(TextReader.fontSizeC);
		String larger = page(reader);
		// A larger font fits fewer characters: the page still starts with the same first 10
		// characters but is shorter than before.
		assertTrue(before.startsWith(larger.substring(0, 10)) && larger.length() < before.length());

		// The first click switches night mode on and paints the root with the night colour. The
		// button then offers the day mode; a second click returns to the day colour.
		reader.findViewById(R.id.reader_night_btn).performClick();
		assertTrue(Config.ReaderSec.iNightmode);
		assertEquals(Config.ReaderSec.iNightBgColor, ((ColorDrawable) reader.findViewById(R.id.reader_root).getBackground()).getColor());
		assertEquals("日间", ((TextView) reader.findViewById(R.id.reader_night_btn)).getText().toString());
		reader.findViewById(R.id.reader_night_btn).performClick();
		assertFalse(Config.ReaderSec.iNightmode);
		assertEquals(Config.ReaderSec.iBgColor, ((ColorDrawable) reader.findViewById(R.id.reader_root).getBackground()).getColor());
	}

	@Test
	public void encodingsEmptyAndMissingFiles() throws Exception {
		becomeVip();
		// The same novel is stored in two encodings, with an empty file beside them and a file
		// that is deleted after it has been put on the shelf.
		addToShelf(writeBook("国标.txt", novel(), "GBK"));
		addToShelf(writeBook("统一码.txt", novel(), "UTF-8"));
		addToShelf(writeBook("空白.txt", "", "UTF-8"));
		File gone = writeBook("丢失.txt", novel(), "UTF-8");
		addToShelf(gone);
		gone.delete();
		BookShelfActivity shelf = openShelf();
		Activity reader = openFromShelf(shelf, "国标");
		String gbk = page(reader);
		assertTrue(gbk, gbk.startsWith("第一章 桃园结义　　第1章第1段，话说天下大势"));
		close(reader);
		reader = openFromShelf(shelf, "统一码");
		// The GBK and UTF-8 copies must render the very same first page.
		assertEquals(gbk, page(reader));
		close(reader);

		reader = openFromShelf(shelf, "空白");
		// Both failing cases leave the page empty and show their own message in the loading text
		// view.
		assertEquals("", page(reader));
		assertEquals("此书没有内容", ((TextView) reader.findViewById(R.id.reader_loading_tv)).getText().toString());
		close(reader);
		reader = openFromShelf(shelf, "丢失");
		assertEquals("", page(reader));
		assertEquals("无法打开此书，不支持的文件格式", ((TextView) reader.findViewById(R.id.reader_loading_tv)).getText().toString());
	}

	@Test
	public void umdBookShowsItsText() throws Exception {
		// Two chapters of one line each. The page shows the chapter's text without its name.
		addToShelf(umd("雪夜.umd", "雪夜", "林远", new String[][]{{"第一章 初雪", "　　雪下了一夜。\n"}, {"第二章 炉火", "　　炉火很暖。\n"}}));
		Activity reader = openFromShelf(openShelf(), "雪夜");
		assertTrue(page(reader), page(reader).startsWith("　　雪下了一夜。"));
		// The next-chapter button moves straight to the second chapter's text.
		reader.findViewById(R.id.reader_next_chapter_btn).performClick();
		assertTrue(page(reader), page(reader).startsWith("　　炉火很暖。"));
	}

	/** An EPUB chapter whose file name holds a plus sign is read like the others. */
	@Test
	public void epubChapterWithAPlusInItsFileNameIsRead() throws Exception {
		// Written here rather than with the epub helper because the manifest needs two chapters,
		// the second with a plus sign in its href.
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "灯塔.epub");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// The mimetype entry is written first. The container points at OEBPS/content.opf, whose
		// spine orders c1 before c2.
		String[][] entries = {
				{"mimetype", "application/epub+zip"},
				{"META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
				{"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package><metadata><dc:title xmlns:dc=\"dc\">灯塔</dc:title></metadata>"
						+ "<manifest><item id=\"c1\" href=\"c1.xhtml\"/><item id=\"c2\" href=\"c1+2.xhtml\"/></manifest>"
						+ "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
				{"OEBPS/c1.xhtml", "<html><body><h1>第一章 雾</h1><p>雾很大。</p></body></html>"},
				{"OEBPS/c1+2.xhtml", "<html><body><h1>第二章 灯</h1><p>灯亮了。</p></body></html>"}};
		for (String[] e : entries) {
			zip.putNextEntry(new ZipEntry(e[0]));
			// Every entry, including the XML, is written as UTF-8 bytes.
			zip.write(e[1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		addToShelf(file);
		Activity reader = openFromShelf(openShelf(), "灯塔");
		assertTrue(page(reader), page(reader).contains("雾很大。"));
		// The second chapter is the one whose file name holds the plus sign.
		reader.findViewById(R.id.reader_next_chapter_btn).performClick();
		assertTrue(page(reader), page(reader).contains("灯亮了。"));
	}

	/** The guidance shows on the first open and the first read-aloud, until tapped away. */
	@Test
	public void guidanceShowsUntilSeen() throws Exception {
		addToShelf(epub("红楼梦.epub", "红楼梦", "<p>此开卷第一回也。</p>"));
		BookShelfActivity shelf = openShelf();
		Activity reader = openFromShelf(shelf, "红楼梦");
		// On the first open the reader starts ReaderGuidance at once.
		Activity guide = startNext(reader);
		assertTrue(guide instanceof ReaderGuidance);
		// Tapping the guide's picture finishes it; this marks the guidance as seen.
		guide.findViewById(R.id.naviIv).performClick();
		assertTrue(guide.isFinishing());
		close(reader);
		reader = openFromShelf(shelf, "红楼梦");
		// On the second open the reader starts no screen.
		assertNull(nextIntent(reader));
		reader.findViewById(R.id.reader_speak_btn).performClick();
		// The read-aloud button still starts its own guidance, with 2 in default_intent_key.
		assertEquals(2, nextIntent(reader, ReaderGuidance.class).getIntExtra("default_intent_key", 0));
	}

	/** A store book put on the shelf from its detail page: the reader lists its chapters and downloads them. */
	@Test
	public void storeBookFromTheShelfListsAndDownloadsItsChapters() throws Exception {
		// Book 1002 of store 3 is the store book the backend describes. Its shelf name, 星港来信,
		// comes from that data.
		BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
		info.bookId = 1002;
		info.bookStore = 3;
		Activity detail = build(Ydx_BsBookDetail_v2.class, new Intent().putExtra("bookinfo", (android.os.Parcelable) info));
		// Waits until the detail page has loaded and shows the book's name.
		waitFor("the detail", () -> textOf(detail, R.id.bookname_tv).length() > 0);
		((View) detail.findViewById(R.id.addtobookshelf_btn).getParent()).performClick();
		// Exactly one shelf row must exist, marked with online type 3.
		waitFor("the shelf row", () -> books().size() == 1 && books().get(0).iOnlineType == 3);
		// Member status is set only after the book is on the shelf; it is needed so the native
		// reader opens.
		becomeVip();
		Activity reader = openFromShelf(openShelf(), "星港来信");
		reader.findViewById(R.id.reader_contents_btn).performClick();
		AlertDialog contents = (AlertDialog) ShadowDialog.getLatestDialog();
		// The chapter list comes from the store. Index 1 is the second chapter.
		assertEquals("第二章 航线图", contents.getListView().getAdapter().getItem(1).toString());
		contents.dismiss();

		reader.findViewById(R.id.reader_download_btn).performClick();
		// The download is finished when the closing toast appears. The button's text then returns
		// to 下载, and chapter 1 has a file in the chapter cache.
		waitFor("the end of the download", () -> "章节下载结束".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载", textOf(reader, R.id.reader_download_btn));
		assertTrue(new File(ChapterCache.getInstance().getChapterPath(1)).exists());
	}

	// ---------------------------------------------------------------- helpers

	/** A UMD text book: title, author and chapters {name, text}, the text in one block after the chapter records. */
	static File umd(String fileName, String title, String author, String[][] chapters) throws Exception {
		// The chapter texts go into one stream, the chapter names into another, and zipped
		// receives the deflated text.
		ByteArrayOutputStream text = new ByteArrayOutputStream(), names = new ByteArrayOutputStream(), zipped = new ByteArrayOutputStream();
		ByteBuffer offsets = ByteBuffer.allocate(4 * chapters.length).order(ByteOrder.LITTLE_ENDIAN);
		for (String[] c : chapters) {
			offsets.putInt(text.size());
			// write(int) stores a single byte: the name's length in UTF-16LE bytes, for example 12
			// for "第一章 初雪".
			names.write(c[0].length() * 2);
			names.write(c[0].getBytes("UTF-16LE"));
			// Newlines are stored as U+2029.
			text.write(c[1].replace('\n', '\u2029').getBytes("UTF-16LE"));
		}
		DeflaterOutputStream z = new DeflaterOutputStream(zipped);
		z.write(text.toByteArray());
		z.close();
		// One fixed 4096-byte little-endian buffer holds the whole file, so the three small test
		// books fit. The file starts with the int given here.
		ByteBuffer f = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN).putInt(0xDE9A9B89);
		record(f, 1, new byte[]{1});
		record(f, 2, title.getBytes("UTF-16LE"));
		record(f, 3, author.getBytes("UTF-16LE"));
		// Records 0x83 and 0x84 are each followed by a '$' block that holds the offsets and the
		// names. A block's length field counts its 9 header bytes ('$' and two ints) plus the
		// data.
		record(f, 0x83, new byte[4]).put((byte) '$').putInt(0).putInt(offsets.capacity() + 9).put(offsets.array());
		record(f, 0x84, new byte[4]).put((byte) '$').putInt(0).putInt(names.size() + 9).put(names.toByteArray());
		// The last block holds the deflated text of all chapters.
		f.put((byte) '$').putInt(0).putInt(zipped.size() + 9).put(zipped.toByteArray());
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		// Only the bytes written so far, up to position(), go into the file; the rest of the 4096
		// bytes are dropped.
		out.write(f.array(), 0, f.position());
		out.close();
		return file;
	}

	private static ByteBuffer record(ByteBuffer f, int id, byte[] data) {
		// A record is '#', a short id, a zero byte and a length byte that counts the 5 header
		// bytes plus the data. For the two-character title "雪夜" that is 4 data bytes and a length
		// of 9.
		return f.put((byte) '#').putShort((short) id).put((byte) 0).put((byte) (data.length + 5)).put(data);
	}

	/** A comic archive of pictures, each {name, colour}. */
	static File zip(String fileName, String[][] pictures) throws Exception {
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), fileName);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String[] p : pictures) {
			zip.putNextEntry(new ZipEntry(p[0]));
			// Each picture's bytes come from server.Data.png, called with 60, 80 and the entry's
			// colour.
			zip.write(server.Data.png(60, 80, p[1]));
			zip.closeEntry();
		}
		zip.close();
		return file;
	}

	/** A tap at a share of the page's width, in its middle. */
	static void tap(View v, float xShare) throws Exception {
		// xShare is a fraction of the width. For a 480 px wide view, 0.9 gives x = 432, with y at
		// half the height.
		float x = v.getWidth() * xShare, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share a down time of t, and the up event comes 50 ms later. The touch goes
		// through dispatchTouchEvent, so the view's own handling decides what the tap does.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs pending main-thread work so the page turn has finished before the caller reads the
		// page.
		idle(3);
	}
}
