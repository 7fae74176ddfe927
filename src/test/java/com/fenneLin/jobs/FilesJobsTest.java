package com.fenneLin.jobs;

import static com.fenneLin.testutil.FileJobsUi.buttons;
import static com.fenneLin.testutil.FileJobsUi.clickRow;
import static com.fenneLin.testutil.FileJobsUi.latestDialog;
import static com.fenneLin.testutil.FileJobsUi.longClickRow;
import static com.fenneLin.testutil.FileJobsUi.shelfFiles;
import static com.fenneLin.testutil.UiSteps.idle;
import static com.fenneLin.testutil.UiSteps.waitFor;
import static com.fenneLin.testutil.FileJobsUi.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenneLin.testutil.FileJobsUi.next;
import static com.fenneLin.testutil.FileJobsUi.start;
import static com.fenneLin.testutil.FileJobsUi.closeAll;
import static com.fenneLin.testutil.FileJobsUi.returnResult;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityComm.FilePathSelect;
import com.fenneLin.activityComm.FileSearchResult;
import com.fenneLin.activityComm.HttpServer;
import com.fenneLin.activityComm.MyBooksActivity;
import com.fenneLin.activityComm.PictureBrowser;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.filetype.FileScanController;
import com.fenneLin.views.PinnedHeaderPullToRefreshListView;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityComm.ZipFileView;
import com.fenneLin.activityComm.Fileman;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The file manager, its search, zips, Wi-Fi upload and "my books". */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

	@Before
	public void mountStorage() {
		// Robolectric's storage starts unmounted; the app reads the state at its start
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs after the storage state is set, so it works against mounted storage; every test
		// builds its paths from ScreenUtils.storageRoot.
		ScreenUtils.init();
	}

	@After
	public void leave() {
		// Runs after every test, passed or failed, so no screen from one test is left for the
		// next.
		closeAll();
	}

	/** Fileman as the shelf's add dialog opens it. */
	private static Fileman openFileman() {
		// start returns the launched Fileman itself, the object the tests then query and click on.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fileman.class).putExtra("default_intent_key", Integer.MAX_VALUE);
		return start(Fileman.class, intent);
	}

	/**
	 * Reads through getInnerAdapter, not the list's own adapter, and binds each position with a
	 * null convert view so every row is built fresh; the result is the visible names in list
	 * order.
	 */
	private static List<String> names(Fileman fm) {
		PullToRefreshListView list = (PullToRefreshListView) fm.findViewById(R.id.filemanListView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getInnerAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getInnerAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.element_name)).getText().toString());
		}
		return out;
	}

	private static String dir(Fileman fm) {
		return ((TextView) fm.findViewById(R.id.fileman_dir)).getText().toString();
	}

	/** Clicks entry i of row r in the file menu (a list dialog). */
	private static void menu(int r, int i) {
		// The list dialog's content view holds a ListView as its first child, and each of its rows
		// is a ViewGroup of several entries; menu(0, 3) is entry 3 of row 0 (rename), and menu(2,
		// 0) is entry 0 of row 2 (add to shelf).
		ListView rows = (ListView) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup row = (ViewGroup) rows.getAdapter().getView(r, null, rows);
		row.getChildAt(i).performClick();
	}

	@Test
	public void filemanBrowsesAndImportsToShelf() throws Exception {
		File dir = new File(ScreenUtils.storageRoot, "books");
		new File(dir, "sub").mkdirs();
		// a.txt is the file later added to the shelf; sub/b.txt only gives the subfolder a row to
		// show.
		File book = write(new File(dir, "a.txt"), "第一章\n从前有座山。");
		write(new File(dir, "sub/b.txt"), "second");
		Fileman fm = openFileman();
		assertTrue(names(fm).contains("books"));

		clickRow((AdapterView<?>) fm.findViewById(R.id.filemanListView), names(fm).indexOf("books"));
		// The path label ends in "/" once a folder is entered.
		assertEquals(dir.getAbsolutePath() + "/", dir(fm));
		// The folder "sub" is listed before the file "a.txt", so row 0 is the folder and row 1 the
		// book.
		assertEquals(List.of("sub", "a.txt"), names(fm));
		// Row 0 is "sub", so this enters the subfolder.
		clickRow((AdapterView<?>) fm.findViewById(R.id.filemanListView), 0);
		assertEquals(List.of("b.txt"), names(fm));
		// the tool grid's "up" entry
		clickRow((AdapterView<?>) fm.findViewById(R.id.menu_gv), 4);
		// After "up" the label shows the parent folder again, not the storage root.
		assertEquals(dir.getAbsolutePath() + "/", dir(fm));

		// the menu's entries have hidden texts: a book's third row adds it to the shelf
		longClickRow((AdapterView<?>) fm.findViewById(R.id.filemanListView), 1);
		// Row 1 is a.txt (row 0 is the folder), and entry 0 of the menu's third row adds it to the
		// shelf; the shelf holds absolute paths.
		menu(2, 0);
		assertTrue(shelfFiles().contains(book.getAbsolutePath()));
	}

	@Test
	public void filemanRenamesAndDeletesThroughItsMenu() throws Exception {
		File dir = new File(ScreenUtils.storageRoot, "docs");
		File gone = write(new File(dir, "gone.txt"), "x");
		File old = write(new File(dir, "old.txt"), "y");
		Fileman fm = openFileman();
		AdapterView<?> list = (AdapterView<?>) fm.findViewById(R.id.filemanListView);
		clickRow(list, names(fm).indexOf("docs"));

		// first row: delete, move, copy, rename
		longClickRow(list, names(fm).indexOf("old.txt"));
		// Index 3 of the first row is rename, per the order given above.
		menu(0, 3);
		Dialog rename = latestDialog();
		((EditText) rename.findViewById(R.id.name_et)).setText("new.txt");
		// The rename is checked right away with no wait, so it completes within this click.
		rename.findViewById(R.id.action_tv).performClick();
		assertFalse(old.exists());
		assertTrue(new File(dir, "new.txt").isFile());
		// The list is rebuilt after the rename and keeps alphabetical order: "gone.txt" before
		// "new.txt".
		assertEquals(List.of("gone.txt", "new.txt"), names(fm));

		longClickRow(list, names(fm).indexOf("gone.txt"));
		menu(0, 0);
		// Button 0 of the confirm dialog confirms; the deletion and the list refresh finish later,
		// hence the wait on the row.
		buttons(latestDialog()).get(0).performClick();
		waitFor("the row to go", () -> names(fm).equals(List.of("new.txt")));
		assertFalse(gone.exists());
	}

	/** A picture opens in PictureBrowser, which lists the pictures of its folder and shows the tapped one. */
	@Test
	public void filemanOpensAPicture() throws Exception {
		File dir = new File(ScreenUtils.storageRoot, "pics");
		write(new File(dir, "a.png"), "a");
		write(new File(dir, "b.jpg"), "b");
		// c.txt is not a picture, so the browser's gallery counts only the two images.
		write(new File(dir, "c.txt"), "c");
		Fileman fm = openFileman();
		AdapterView<?> list = (AdapterView<?>) fm.findViewById(R.id.filemanListView);
		clickRow(list, names(fm).indexOf("pics"));
		// each opens on itself, whichever the folder lists first
		for (String name : List.of("a.png", "b.jpg")) {
			clickRow(list, names(fm).indexOf(name));
			PictureBrowser pictures = next(fm, PictureBrowser.class);
			idle(); // the gallery's selection lands
			// The title is the fixed prefix plus the tapped file's name, which shows the browser
			// opened on that file and not on the folder's first picture.
			assertEquals("图片预览: " + name, ((TextView) pictures.findViewById(R.id.title_text)).getText().toString());
			// Two, not three: c.txt is left out of the gallery.
			assertEquals(2, ((AdapterView<?>) pictures.findViewById(R.id.gallery)).getCount());
		}
	}

	@Test
	public void fileSearchFindsAFileByName() throws Exception {
		// The match sits two folders deep, and deep/other.txt is a near miss that must not be
		// found.
		File needle = write(new File(ScreenUtils.storageRoot, "deep/x/needle-book.txt"), "z");
		write(new File(ScreenUtils.storageRoot, "deep/other.txt"), "z");
		Fileman fm = openFileman();
		fm.findViewById(R.id.cutomer_search_panel).performClick();
		Dialog panel = latestDialog();
		((EditText) panel.findViewById(R.id.search_et)).setText("NEEDLE");
		// The query is typed as "NEEDLE" yet must find "needle-book.txt", so the name match
		// ignores case.
		panel.findViewById(R.id.search_iv).performClick();
		// The search runs in the background; the result screen is known to exist only once an
		// activity start is queued.
		waitFor("the result screen", () -> shadowOf(fm).peekNextStartedActivity() != null);

		FileSearchResult result = next(fm, FileSearchResult.class);
		ListView rows = (ListView) result.findViewById(R.id.listview);
		// Exactly one row: other.txt does not contain the query.
		assertEquals(1, rows.getAdapter().getCount());
		TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.element_name);
		assertEquals(needle.getName(), name.getText().toString());
	}

	/**
	 * Arguments come in pairs of entry name and text, written in that order as UTF-8; an odd count
	 * makes the read of i + 1 throw ArrayIndexOutOfBoundsException after the last name.
	 */
	private static File zip(File f, String... namesAndTexts) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return f;
	}

	/** ZipFileView as the file manager opens a tapped zip. */
	private static ZipFileView openZip(File zip) throws Exception {
		// Fileman opens at the storage root, so the zip must lie directly in that folder to be
		// found in the list.
		Fileman fm = openFileman();
		clickRow((AdapterView<?>) fm.findViewById(R.id.filemanListView), names(fm).indexOf(zip.getName()));
		return next(fm, ZipFileView.class);
	}

	private static List<String> zipRows(ZipFileView zv) {
		return rowNames((ListView) zv.findViewById(R.id.filemanListView));
	}

	/**
	 * A list whose adapter is still null gives an empty list rather than failing, so callers can
	 * poll it while the listing loads.
	 */
	private static List<String> rowNames(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.element_name)).getText().toString());
		return out;
	}

	@Test
	public void zipListsExtractsAndOpensABook() throws Exception {
		File root = new File(ScreenUtils.storageRoot);
		// "notes/info.txt" lies in a folder inside the zip, so the top level shows a "notes"
		// folder row next to "story.txt".
		zip(new File(root, "pack.zip"), "notes/info.txt", "inner", "story.txt", "从前有座山");
		ZipFileView zv = openZip(new File(root, "pack.zip"));
		// The entries are read in the background; the order is checked only once both rows are
		// there.
		waitFor("the entries", () -> zipRows(zv).size() == 2);
		assertEquals(List.of("notes", "story.txt"), zipRows(zv));

		// "extract to..." on the entry, into a folder picked in FilePathSelect
		File target = new File(root, "out");
		target.mkdirs();
		// Row 1 is "story.txt", and dialog item 0 is "extract to...".
		longClickRow((AdapterView<?>) zv.findViewById(R.id.filemanListView), 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FilePathSelect picker = next(zv, FilePathSelect.class);
		ListView folders = (ListView) picker.findViewById(R.id.listview);
		clickRow(folders, rowNames(folders).indexOf("out"));
		picker.findViewById(R.id.confirm_btn).performClick();
		// Hands the picker's result back to the zip screen, which then extracts into "out".
		returnResult(zv, picker);
		File extracted = new File(target, "story.txt");
		waitFor("the extracted file", extracted::isFile);
		assertEquals("从前有座山", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		// Only the chosen entry is extracted; the zip's "notes" folder is not created in the
		// target.
		assertFalse(new File(target, "notes").exists());

		// a book in the zip opens in the reader
		clickRow((AdapterView<?>) zv.findViewById(R.id.filemanListView), 1);
		waitFor("the reader", () -> shadowOf(zv).peekNextStartedActivity() != null);
		Intent reader = shadowOf(zv).getNextStartedActivity();
		assertEquals(TextReader.class.getName(), reader.getComponent().getClassName());
		assertTrue(new File(reader.getStringExtra("filename")).isFile());
	}

	@Test
	public void wifiUploadServesThePageAndPutsAPostedBookOnTheShelf() throws Exception {
		// the file manager's Wi-Fi tool
		Fileman fm = openFileman();
		// Grid entry 3 is the Wi-Fi transfer tool; opening HttpServer starts the server on port
		// 7748.
		clickRow((AdapterView<?>) fm.findViewById(R.id.menu_gv), 3);
		next(fm, HttpServer.class);
		// Proxy.NO_PROXY keeps the loopback request away from any proxy set for the JVM.
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:7748/").openConnection(Proxy.NO_PROXY);
		assertEquals(200, get.getResponseCode());
		// The page served at "/" must hold an upload form, shown by its multipart/form-data
		// encoding.
		assertTrue(new String(readAll(get.getInputStream()), "UTF-8").contains("multipart/form-data"));

		String boundary = "----b0undary";
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:7748/upload").openConnection(Proxy.NO_PROXY);
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// One multipart part named "file" with filename "wifi-book.txt"; the lines end in CRLF,
		// and the closing delimiter is the boundary followed by "--".
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"wifi-book.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n第一章 无线\r\n--" + boundary + "--\r\n";
		post.getOutputStream().write(body.getBytes("UTF-8"));
		// Reading the response code sends the request and waits for the server to answer.
		assertEquals(200, post.getResponseCode());

		File stored = new File(ScreenUtils.storageRoot + "/iBook/wifi/wifi-book.txt");
		// The stored text is the part's body alone: the CRLF before the closing boundary belongs
		// to the delimiter and must not end up in the file.
		assertEquals("第一章 无线", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		assertTrue(shelfFiles().contains(stored.getAbsolutePath()));
	}

	/** An upload cut off in the middle of its file leaves no part of it behind, and its row on the screen goes. */
	@Test
	public void wifiUploadCutOffLeavesNothingAndItsRowGoes() throws Exception {
		Fileman fm = openFileman();
		clickRow((AdapterView<?>) fm.findViewById(R.id.menu_gv), 3);
		final ViewGroup rows = (ViewGroup) next(fm, HttpServer.class).findViewById(R.id.transfer_ll);
		String boundary = "----b0undary";
		// A raw socket lets the request claim Content-Length 1000000 and then send only the
		// headers and 100 KiB (102400 zero bytes); closing it at the end of the block cuts the
		// upload off midway.
		try (Socket upload = new Socket(Proxy.NO_PROXY)) {
			upload.connect(new InetSocketAddress("127.0.0.1", 7748));
			OutputStream out = upload.getOutputStream();
			out.write(("POST /upload HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=" + boundary
					+ "\r\nContent-Length: 1000000\r\n\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"cut.txt\"\r\n\r\n").getBytes("UTF-8"));
			out.write(new byte[100 * 1024]);
			out.flush();
			// The wait stays inside the block so the connection is still open while the upload's
			// row appears.
			waitFor("the file's row", () -> rows.getChildCount() == 1);
		}
		waitFor("the row to go", () -> rows.getChildCount() == 0);
		// Neither the ".part" file used while receiving nor the final name may remain after the
		// cut.
		assertFalse(new File(ScreenUtils.storageRoot + "/iBook/wifi/cut.txt.part").exists());
		assertFalse(new File(ScreenUtils.storageRoot + "/iBook/wifi/cut.txt").exists());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops at end of stream, where read returns -1.
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void myBooksScansAFolderAndImportsItsBooks() throws Exception {
		File one = write(new File(ScreenUtils.storageRoot, "shelfless/one.txt"), "1");
		File two = write(new File(ScreenUtils.storageRoot, "shelfless/two.txt"), "2");
		write(new File(ScreenUtils.storageRoot, "shelfless/pic.png"), "3");
		// elsewhere.txt is outside the folder to be scanned, and pic.png is not a book; neither
		// may show up.
		write(new File(ScreenUtils.storageRoot, "elsewhere.txt"), "4");
		// the file manager's "local books" tool
		Fileman fm = openFileman();
		// Grid entry 0 is the "local books" tool.
		clickRow((AdapterView<?>) fm.findViewById(R.id.menu_gv), 0);
		waitFor("my books", () -> shadowOf(fm).peekNextStartedActivity() != null);
		MyBooksActivity books = next(fm, MyBooksActivity.class);
		// Waits until scanState is 2, the first scan being done, so it does not overlap the scan
		// of the chosen folder.
		waitFor("the first scan", () -> FileScanController.scanState == 2);

		books.findViewById(R.id.set_path).performClick();
		FilePathSelect picker = next(books, FilePathSelect.class);
		ListView folders = (ListView) picker.findViewById(R.id.listview);
		clickRow(folders, rowNames(folders).indexOf("shelfless"));
		picker.findViewById(R.id.confirm_btn).performClick();
		returnResult(books, picker);
		PinnedHeaderPullToRefreshListView list = (PinnedHeaderPullToRefreshListView) books.findViewById(R.id.filemanListView);
		// Three rows: the folder's header row "shelfless" plus its two .txt files.
		waitFor("the scan", () -> list.getInnerAdapter() != null && list.getInnerAdapter().getCount() == 3);
		List<String> found = new ArrayList<String>();
		// Reads the wrapped item adapter's data maps directly and takes each row's "name" value,
		// header row included.
		for (Object row : ((AdapterWrapper) list.getInnerAdapter()).itemAdapter.data)
			found.add((String) ((Map<?, ?>) row).get("name"));
		assertEquals(List.of("shelfless", "one.txt", "two.txt"), found);

		// edit mode, select all, import
		books.findViewById(R.id.scan_again).performClick();
		// The select-all control is looked up from the window's decor view rather than from the
		// activity's content.
		books.getWindow().getDecorView().findViewById(R.id.markall_tv).performClick();
		// Bottom grid entry 1 is import, and the dialog's first button confirms it.
		clickRow((AdapterView<?>) books.getWindow().getDecorView().findViewById(R.id.bottom_gv), 1);
		buttons(latestDialog()).get(0).performClick();
		assertTrue(shelfFiles().containsAll(List.of(one.getAbsolutePath(), two.getAbsolutePath())));
		// Exactly two: neither the folder header nor any other file reaches the shelf.
		assertEquals(2, shelfFiles().size());
	}

	@Test
	public void aCorruptZipListsNothingAndADamagedEntryFailsToExtract() throws Exception {
		// A plain text file named .zip, so opening it must fail to list anything.
		write(new File(ScreenUtils.storageRoot, "broken.zip"), "this is not a zip archive");
		ZipFileView broken = openZip(new File(ScreenUtils.storageRoot, "broken.zip"));
		// The listing's progress dialog closing marks the end of the attempt.
		waitFor("the listing", () -> !latestDialog().isShowing());
		assertTrue(zipRows(broken).isEmpty());
		// With nothing listed, the right toolbar button stays hidden.
		assertEquals(View.INVISIBLE, broken.findViewById(R.id.toolbar_right_btn).getVisibility());

		StringBuilder text = new StringBuilder();
		// A long text, so the entry's stored data runs well past the bytes overwritten below.
		for (int i = 0; i < 2000; i++)
			text.append("第").append(i).append("行 ");
		File damaged = zip(new File(ScreenUtils.storageRoot, "damaged.zip"), "tale.txt", text.toString());
		RandomAccessFile raf = new RandomAccessFile(damaged, "rw");
		// A zip local file header has 30 fixed bytes followed by the name (8 bytes here), so 30 +
		// 8 + 4 = 42 places the six 0xff bytes just past the name, inside the entry itself. The
		// central directory is untouched, so the listing still works while extraction fails.
		raf.seek(30 + "tale.txt".length() + 4);
		raf.write(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
		raf.close();
		ZipFileView zv = openZip(damaged);
		waitFor("the entries", () -> zipRows(zv).equals(List.of("tale.txt")));
		clickRow((AdapterView<?>) zv.findViewById(R.id.filemanListView), 0);
		waitFor("the failure", () -> "文件或被损坏,无法解压".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After the failure no reader is started.
		assertTrue(shadowOf(zv).peekNextStartedActivity() == null);
	}
}
