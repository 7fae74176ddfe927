/*
 * Drives the bookshelf screen under Robolectric for listing, deleting, grouping, pinning,
 * searching, adding and setting a custom cover on books. Books are written and added through
 * ShelfHelper, the shelf is opened, and the test acts on it with real taps, long presses and
 * drags, using settle and waitFor so that posted work finishes. It then checks both the screen and
 * the stored data from books() or Config.getAllBooks. The helpers at the end let tests reach list
 * mode, select a row, pick a batch tool or click a text. The @After step closes the batch tool bar
 * before the screens, so the next test finds none left over.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.ShelfHelper.*;
import static com.fenneLin.testutil.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityComm.BatchToolBar;
import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.BookshelfSearchActivity;
import com.fenneLin.activityComm.Fileman;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.views.FolderDragGrid;
import com.person.reader.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The bookshelf (BookShelfActivity, opened from the store's "我的书架" row): its jobs. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Set by shelfWithTwoBooks, so the tests can check the book files on disk.
	 */
	private File sanguo, shuihu;

	/** The batch tool bar is one per process: it goes with the shelf it was shown on, then the screens. */
	@After
	public void closeBatchToolBar() throws Exception {
		BatchToolBar.dismissIfShowing();
		// Gives the dismissal time to finish before closeAll shuts the screens.
		settle(600);
		closeAll();
	}

	/** Two books on the shelf; the one added last stands first. */
	private BookShelfActivity shelfWithTwoBooks() throws Exception {
		sanguo = writeBook("三国演义.txt", "第一章 桃园结义\n话说天下大势。\n", "UTF-8");
		// The two books use different encodings, so both UTF-8 and GBK files have to load.
		shuihu = writeBook("水浒传.txt", "第一回 张天师\n话说大宋。\n", "GBK");
		addToShelf(sanguo);
		addToShelf(shuihu);
		return openShelf();
	}

	@Test
	public void listsBooksInGridAndListMode() throws Exception {
		BookShelfActivity shelf = shelfWithTwoBooks();
		View grid = shelf.findViewById(R.id.bookshelfGridView), list = shelf.findViewById(R.id.bookshelfListView);
		assertTrue(grid.isShown());
		assertFalse(list.isShown());
		// texts ends each text with a bar, and the book added last comes first.
		assertEquals("水浒传|三国演义|", texts(grid));

		shelf.findViewById(R.id.toolbar_right_btn).performClick();
		settle(1000);
		assertTrue(list.isShown());
		assertFalse(grid.isShown());
		// Each list row shows name, type and a size in bytes, and 水浒传 comes before 三国演义.
		assertTrue(texts(list), texts(list).matches("水浒传\\|TXT\\|\\d+B\\|.*三国演义\\|TXT\\|.*"));
	}

	@Test
	public void deleteBookKeepsItsFile() throws Exception {
		BookShelfActivity shelf = listMode(shelfWithTwoBooks());
		selectInList(shelf, 1);
		batchTool(shelf, "删除");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("确定删除所标记书籍的阅读记录？"));
		// The dialog's 删除 button only drops the reading record, which is why the book file is
		// checked below.
		clickText(dialog.getWindow().getDecorView(), "删除");
		// The stored shelf updates without blocking, so the test waits for it to change, for at
		// most 3000 ms.
		assertTrue(waitFor(3000, () -> names(books()).equals("[水浒传]")));
		settle(300);
		assertFalse(texts(shelf.findViewById(R.id.bookshelfListView)).contains("三国演义"));
		assertTrue("the first button deletes the record only", sanguo.exists());
	}

	@Test
	public void moveBookIntoNewGroup() throws Exception {
		BookShelfActivity shelf = listMode(shelfWithTwoBooks());
		selectInList(shelf, 1);
		batchTool(shelf, "移动至");
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView groups = (GridView) dialog.findViewById(R.id.bookGroupGridView);
		// The first cell of the group picker makes a new group, as the single stored group below
		// shows.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		settle(500);

		List<BookShelfGroup> stored = new ArrayList<BookShelfGroup>();
		Config.getAllBooks(new ArrayList<BookShelfItem>(), new ArrayList<BookShelfItem>(), stored);
		assertEquals(1, stored.size());
		assertEquals("[三国演义]", names(stored.get(0).iItems));
		ListView list = (ListView) shelf.findViewById(R.id.bookshelfListView);
		assertEquals("the books, the group and the add-book cell", 3, list.getCount());
		// The group and the remaining book take rows 0 and 1 in either order: if the group is at
		// 0, the book is at 1.
		int row = list.getItemAtPosition(0) instanceof BookShelfGroup ? 0 : 1;
		assertEquals("水浒传", ((BookShelfItem) list.getItemAtPosition(1 - row)).iName);
		assertTrue(texts(list.getChildAt(row)), texts(list.getChildAt(row)).contains(stored.get(0).iName));
		// Tapping the group row opens its folder grid, and the moved book has to be its first
		// cell.
		list.performItemClick(list.getChildAt(row), row, row);
		settle(1000);
		FolderDragGrid folder = first(shelf.getWindow().getDecorView(), FolderDragGrid.class);
		assertTrue(folder.isShown());
		assertTrue(texts(folder), texts(folder).startsWith("三国演义|"));
	}

	@Test
	public void pinBookToTop() throws Exception {
		BookShelfActivity shelf = listMode(shelfWithTwoBooks());
		assertEquals("[水浒传, 三国演义]", names(books()));
		selectInList(shelf, 1);
		batchTool(shelf, "置顶");
		// Pinning moves the selected second book to the front of the stored order and to row 0 of
		// the list.
		assertEquals("[三国演义, 水浒传]", names(books()));
		ListView list = (ListView) shelf.findViewById(R.id.bookshelfListView);
		assertEquals("三国演义", ((BookShelfItem) list.getItemAtPosition(0)).iName);
	}

	@Test
	public void searchFindsBookByName() throws Exception {
		BookShelfActivity shelf = shelfWithTwoBooks();
		shelf.findViewById(R.id.title_rl).performClick();
		Activity search = startNext(shelf);
		assertTrue(search instanceof BookshelfSearchActivity);
		ListView found = (ListView) search.findViewById(R.id.BooksLV);
		// An empty search box lists every book, so both are shown before any text is typed.
		assertTrue(waitFor(3000, () -> found.getCount() == 2));
		((EditText) search.findViewById(R.id.searchET)).setText("水浒");
		assertTrue(waitFor(3000, () -> found.getCount() == 1));
		assertEquals("水浒传", ((BookShelfItem) found.getItemAtPosition(0)).iName);
		((EditText) search.findViewById(R.id.searchET)).setText("红楼");
		// A name that no book has leaves the result list empty.
		assertTrue(waitFor(3000, () -> found.getCount() == 0));
	}

	@Test
	public void addBookCellOpensTheAddDialog() throws Exception {
		BookShelfActivity shelf = openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelfGridView);
		// An empty shelf still has one cell, the add-book cell, marked by iFileTypeRaw -2.
		assertEquals(1, grid.getCount());
		assertEquals(-2, ((BookShelfItem) grid.getItemAtPosition(0)).iFileTypeRaw);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		settle(300);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("本地导入|云书库|网盘分享|文件管理|", texts(dialog));
		dialog.findViewById(R.id.fileman_tv).performClick();
		settle(500);
		// The file manager row starts Fileman with default_intent_key set to Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, nextIntent(shelf, Fileman.class).getIntExtra("default_intent_key", 0));
	}

	@Test
	public void groupNameIsKeptAfterARestart() throws Exception {
		BookShelfActivity shelf = openGroupOf("西游记.txt", "新分组");
		EditText name = (EditText) shelf.findViewById(R.id.et_folder_name);
		assertEquals("新分组", name.getText().toString());
		name.setText("名著");
		// Tapping the title is what has to save the edited group name; the restart below shows
		// that it was saved.
		shelf.findViewById(R.id.bookshelf_title).performClick();
		settle(1000);
		closeAll();
		shelf = openShelf();
		// The book's own name is stripped wherever it appears, so only the renamed group remains.
		assertEquals("名著|", texts(shelf.findViewById(R.id.bookshelfGridView)).replaceAll("西游记\\|", ""));
	}

	/** A book of a group dragged onto its cover's detail zone opens the cover menu; the camera and crop set the cover. */
	@Test
	public void customCoverFromTheCamera() throws Exception {
		BookShelfActivity shelf = openGroupOf("红楼梦.txt", "古典");
		FolderDragGrid folder = first(shelf.getWindow().getDecorView(), FolderDragGrid.class);
		View cell = folder.getChildAt(0);
		// The press starts 10 px inside the first book cell of the folder.
		float x = cell.getLeft() + 10, y = cell.getTop() + 10;
		long t = SystemClock.uptimeMillis();
		folder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waiting longer than the long-press timeout turns the press into a drag.
		settle(ViewConfiguration.getLongPressTimeout() + 100);
		x += cell.getWidth() / 2f;
		// Moves right by half the cell width and down by a third of its height: for a 100×150 cell
		// starting at (0,0), from (10,10) to (60,60).
		y += cell.getHeight() / 3f;
		folder.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		settle(100);
		folder.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_cover_atntv).performClick();
		settle(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.pers_take_pic_tv).performClick();
		// The camera call is answered first, through EXTRA_OUTPUT, and then the crop call through
		// its "output" extra.
		photo(shelf, MediaStore.EXTRA_OUTPUT);
		photo(shelf, "output");
		BookShelfItem book = books().get(0);
		// A cover type of 2 and a non-empty file at the saved path show that the cropped picture
		// became the cover.
		assertEquals(2, book.iCoverType);
		assertTrue(book.iUserDefinedCoverPath, new File(book.iUserDefinedCoverPath).length() > 0);
	}

	/** The screen the shelf started for a result writes a picture to its output and returns OK. */
	private static void photo(Activity shelf, String extra) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(shelf).getNextStartedActivityForResult();
		// The picture is written to the path of the Uri that the shelf passed in the extra, since
		// that is where the shelf reads it back.
		FileOutputStream out = new FileOutputStream(((Uri) next.intent.getParcelableExtra(extra)).getPath());
		Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result is returned with the same intent that was requested, so it reaches the
		// waiting call; its data is null because the file already holds the picture.
		shadowOf(shelf).receiveResult(next.intent, Activity.RESULT_OK, null);
		settle(300);
	}

	// ---------------------------------------------------------------- helpers

	/** A shelf whose one book is in a new group, opened on that group. */
	static BookShelfActivity openGroupOf(String aBook, String aGroup) throws Exception {
		addToShelf(writeBook(aBook, "第一回\n", "UTF-8"));
		// The book is moved into the group that AddBookshelf makes, using the value AddBookshelf
		// returns and the book's id.
		Config.UpdateBookShelfAndClearTop(books().get(0).iId, Config.AddBookshelf(aGroup, true));
		BookShelfActivity shelf = openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelfGridView);
		// Cell 0 of the grid is tapped and given a second to open.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		settle(1000);
		return shelf;
	}

	static BookShelfActivity listMode(BookShelfActivity shelf) throws Exception {
		// The button switches from the grid the shelf opens in to the list, as
		// listsBooksInGridAndListMode checks.
		shelf.findViewById(R.id.toolbar_right_btn).performClick();
		settle(1000);
		return shelf;
	}

	/** A long press on a row of the list starts selection with that book checked. */
	static void selectInList(Activity shelf, int position) throws Exception {
		AbsListView list = (AbsListView) shelf.findViewById(R.id.bookshelfListView);
		// Children exist only for visible rows, so the position is counted from the first visible
		// row: position 1 with row 0 at the top is child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The row is held past the long-press timeout, so selection mode starts.
		settle(ViewConfiguration.getLongPressTimeout() + 100);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle(300);
		// The count 选中(1) shows that exactly one book is checked.
		assertTrue(texts(shelf.getWindow().getDecorView()).contains("选中(1)"));
	}

	/** Picks a button of the batch tool bar. */
	static void batchTool(Activity shelf, String text) throws Exception {
		GridView tools = (GridView) shelf.getWindow().getDecorView().findViewById(R.id.bottom_gv);
		for (int i = 0; i < tools.getChildCount(); i++) {
			// The text is matched with the bar that texts adds, so only a cell whose whole label
			// equals the tool name is picked.
			if (texts(tools.getChildAt(i)).equals(text + "|")) {
				tools.performItemClick(tools.getChildAt(i), i, i);
				settle(300);
				return;
			}
		}
		// Lists the tools that were found, so a missing label can be seen in the failure.
		fail("no tool " + text + " in " + texts(tools));
	}

	static String names(List<BookShelfItem> items) {
		List<String> names = new ArrayList<String>();
		for (BookShelfItem b : items)
			names.add(b.iName);
		// List.toString gives names like [水浒传, 三国演义], the form the asserts compare.
		return names.toString();
	}

	static boolean clickText(View v, String text) {
		// Searches depth-first and clicks the first TextView whose full text matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text))
					return true;
		// Nothing under v matched, or no matching view handled the click.
		return false;
	}
}
