package com.fenneLin.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.views.PageRenderer;
import com.person.reader.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shelf and reader tests: book files, shelf rows (as the file manager adds them), the shelf screen, the reader's page. */
public class ShelfHelper {

	/** Writes text in the charset to a file in the app's files folder. */
	public static File writeBook(String fileName, String text, String charset) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(charset));
		out.close();
		return file;
	}

	/** Puts the file on the shelf the way the file manager's "add to shelf" does; its shelf id. */
	public static long addToShelf(File file) {
		long[] r = Config.AddReadRecord(-1, file.getAbsolutePath(), "", FileUtils.getFileType(file.getName()), 0,
				FileUtils.formatSize(file.length()), null, false, false, 0, 0, Integer.MAX_VALUE);
		return r[2];
	}

	private static final List<ActivityController<? extends Activity>> sOpened = new ArrayList<ActivityController<? extends Activity>>();

	/** Opens the shelf screen, the activity that hosts BookShelfFragment. */
	public static BookShelfActivity openShelf() throws Exception {
		return build(BookShelfActivity.class, null);
	}

	/** Builds the activity that the given one started last (Robolectric starts none itself). */
	public static Activity startNext(Activity from) throws Exception {
		Intent next = UiSteps.nextIntent(from);
		if (next == null)
			return null;
		return build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Creates, starts and resumes the activity; closeAll() destroys it. */
	public static <T extends Activity> T build(Class<T> cls, Intent intent) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		sOpened.add(c);
		idle(5);
		return c.get();
	}

	/** Ends the activity as Android does once it has finished (pause, stop, destroy). */
	public static void close(Activity a) {
		for (int i = sOpened.size() - 1; i >= 0; i--) {
			if (sOpened.get(i).get() == a) {
				sOpened.remove(i).pause().stop().destroy();
				return;
			}
		}
	}

	/**
	 * Destroys the activities built since the last call, the last first, so that the screens'
	 * single instances (the shelf, the reader) don't outlive a test.
	 */
	public static void closeAll() {
		for (int i = sOpened.size() - 1; i >= 0; i--)
			sOpened.get(i).pause().stop().destroy();
		sOpened.clear();
	}

	/** Runs the main looper n times, letting background threads post back in between. */
	public static void idle(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The shown texts under a view, joined by "|". */
	public static String texts(View v) {
		return UiSteps.texts(v, "|");
	}

	/** The books on the shelf, in the shelf's order. */
	public static List<BookShelfItem> books() {
		List<BookShelfItem> all = new ArrayList<BookShelfItem>();
		Config.getAllBooks(all, new ArrayList<BookShelfItem>(), null);
		return all;
	}

	/** An EPUB of one chapter in the app's files folder: the title, and the chapter's body as HTML. */
	public static File epub(String fileName, String title, String bodyHtml) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		String[][] entries = {
				{"mimetype", "application/epub+zip"},
				{"META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
				{"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package><metadata><dc:title xmlns:dc=\"dc\">" + title
						+ "</dc:title></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>"},
				{"OEBPS/c1.xhtml", "<html><body>" + bodyHtml + "</body></html>"}};
		for (String[] e : entries) {
			zip.putNextEntry(new ZipEntry(e[0]));
			zip.write(e[1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return file;
	}

	/** Taps the book on the shelf (grid); the screen that the shelf starts. */
	public static Intent tapBook(BookShelfActivity shelf, String name) throws Exception {
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelfGridView);
		for (int i = 0; i < grid.getCount(); i++) {
			if (name.equals(((BookShelfItem) grid.getItemAtPosition(i)).iName)) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
				idle(3);
				return shadowOf(shelf).getNextStartedActivity();
			}
		}
		fail(name + " not on the shelf");
		return null;
	}

	/** Taps the book on the shelf and opens the reader it starts. */
	public static TextReader openFromShelf(BookShelfActivity shelf, String name) throws Exception {
		Intent intent = tapBook(shelf, name);
		assertNotNull(name + " opens nothing", intent);
		assertEquals(TextReader.class.getName(), intent.getComponent().getClassName());
		return build(TextReader.class, intent);
	}

	/** The reader's page, its lines run together. */
	public static String page(Activity reader) {
		PageRenderer page = UiSteps.first(reader.getWindow().getDecorView(), PageRenderer.class);
		return page.getContentDescription() == null ? "" : page.getContentDescription().toString().replace("\n", "");
	}
}
