/*
 * Exercises the book store from the store page on, against the back end that BackendRule serves.
 * It covers the home list and its row styles, book detail, shelf and reading, chapters, search,
 * categories, book lists, monthly packages, orders, the banner and tags, plus the paths where the
 * back end is stopped or a book is gone. Each test opens a screen, waits on the main looper until
 * background answers are posted and bound, then checks the texts of the rows. Row texts come from
 * calling the adapter's getView for each position, so rows off screen count too. text and texts
 * end every visible TextView's text with " | ", which is why many asserts match that separator.
 * The static helpers are also used by StartJobsTest.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.UiSteps.first;
import static com.fenneLin.testutil.UiSteps.nextIntent;
import static com.fenneLin.testutil.UiSteps.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_BookRelatedMonthPkg;
import com.fenneLin.activityComm.Activity_BookSet;
import com.fenneLin.activityComm.Activity_MonthPay;
import com.fenneLin.activityComm.Activity_UserTags;
import com.fenneLin.activityComm.BookVane;
import com.fenneLin.activityComm.Activity_MyOrder;
import com.fenneLin.activityComm.Activity_SearchAll;
import com.fenneLin.activityComm.Activity_Subject;
import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityComm.Cmcc_BsBookCategory_v2;
import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityComm.Cmcc_BsGoSearch;
import com.fenneLin.activityComm.Cmcc_BsSearchResult;
import com.fenneLin.activityComm.Cmcc_BsReadingList;
import com.fenneLin.activityComm.Detail_BookContents;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.ReadH5WebView;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityComm.activity_BookRecommend;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.http.HttpManager;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.testutil.ShelfHelper;
import com.fenneLin.testutil.UiSteps;
import com.fenneLin.views.BookStoreStyle_0_Fragment;
import com.fenneLin.views.BookStoreStyle_1_Fragment;
import com.fenneLin.views.BookStoreStyle_24_Fragment;
import com.fenneLin.views.BookStoreStyle_40_Fragment;
import com.fenneLin.views.BookStoreStyle_41_Fragment;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.BannerAddView;
import com.fenneLin.views.NetRequestEmptyView;
import com.person.reader.R;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The book store jobs, from the store page (BookStoreTabFragment) on, against the back-end
 * replacement: the store home, a book's detail, shelf, reading and chapters, search and hot
 * keywords, categories and book lists, and the store's error and end-of-list paths.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * Serves every request of a test; tests change its catalogue, books, orders and counts through
	 * backend.data() before or during a screen's load.
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	@Before
	public void forgetEarlierTests() {
		// singletons of the class loader still hold the screens and requests of the test before
		ActivityNavigator.getInstance().finishAll(null);
		// The store API, its data handler and the HTTP manager are released here, so the next
		// store page builds them anew instead of reusing the requests and data of the test before.
		BookStoreApi.releaseInstance();
		BookStoreDataHandler.release();
		HttpManager.shutdown();
		// The static reload flag is cleared so that a new store page does not act on a value an
		// earlier screen left.
		BookStoreTabFragment.sPendingReload = false;
	}

	@Test
	public void storeHomeShowsSubjectsAndOpensABook() throws Exception {
		// openStore returns only after the home list has more than three rows.
		ListView list = findList(openStore());
		String rows = rowTexts(list);
		// the catalogue's home subjects, each a title row over its books, in the catalogue's order
		assertTrue(rows, rows.matches("(?s).*编辑推荐.*青石镇的灯.*林远舟.*星港来信.*宫墙柳.*新书速递.*雾海\\s*灯塔.*完结精选.*发现.*全部分类.*睡前读一章.*"));
		// A subject's title row is drawn by a style 24 view, and a book row that shows its intro
		// is drawn by a style 0 view.
		assertTrue(rowOf(list, "编辑推荐") instanceof BookStoreStyle_24_Fragment);
		assertTrue(rowOf(list, "一艘货船每三年靠一次星港") instanceof BookStoreStyle_0_Fragment);

		// clickRow scrolls the row into view and taps it through the list, as a user would.
		clickRow(list, "星港来信");
		Intent detail = nextIntent(null);
		assertEquals(Ydx_BsBookDetail_v2.class.getName(), detail.getComponent().getClassName());
		BookMeta.MBookSimpleInfo info = detail.getParcelableExtra("bookinfo");
		assertEquals(1002, info.bookId);
		assertEquals(3, info.bookStore);
	}

	@Test
	public void aBookOfASubjectInThumbnailRowsOpensItsDetail() throws Exception {
		// a subject whose books are shown in style 41, a thumbnail row each
		View row = homeRowOfType(new JSONObject().put("id", 91).put("name", "街巷故事")
				.put("home", true).put("titleStyle", 1).put("style", 41).put("books", new JSONArray().put(1004)), 41);
		assertTrue(row instanceof BookStoreStyle_41_Fragment);
		row.performClick();
		Intent detail = nextIntent(null, Ydx_BsBookDetail_v2.class);
		assertEquals(1004, ((BookMeta.MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).bookId);
	}

	@Test
	public void aBookInAGroupRowOpensItsDetail() throws Exception {
		// 新书速递 shows its books as one row of tags
		View row = rowOf(findList(openStore()), "雾海");
		// The group row holds several books; the tap goes to the TextView whose text contains 雾海,
		// not to the row as a whole.
		first(row, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("雾海")).performClick();
		Intent detail = nextIntent(null);
		assertEquals(Ydx_BsBookDetail_v2.class.getName(), detail.getComponent().getClassName());
		assertEquals(1006, ((BookMeta.MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).bookId);
	}

	/** A news row of one item drawn in a view that showed two keeps no second line (whose tap had no item to open). */
	@Test
	public void aOneItemNewsRowShownInARecycledTwoItemRowShowsOnlyItsItem() throws Exception {
		// two news rows (group style 1): one of two books, then one of a single book
		backend.data().iCatalog.getJSONArray("subjects")
				.put(new JSONObject().put("id", 91).put("name", "快讯").put("home", true).put("groupStyle", 1).put("books", new JSONArray().put(1002).put(1004)))
				.put(new JSONObject().put("id", 92).put("name", "速报").put("home", true).put("groupStyle", 1).put("books", new JSONArray().put(1005)));
		ListView list = findList(openStore());
		ListAdapter a = list.getAdapter();
		int two = -1, one = -1;
		// Finds both rows by their titles. The one-book row must also be a Style_1 view, so that
		// another row naming 宫墙柳 is not taken instead.
		for (int i = 0; i < a.getCount(); i++) {
			String row = text(a.getView(i, null, list));
			if (row.contains("星港来信") && row.contains("长街旧事"))
				two = i;
			else if (row.contains("宫墙柳") && a.getView(i, null, list) instanceof BookStoreStyle_1_Fragment)
				one = i;
		}
		// Both rows must exist, or the catalogue above did not reach the store.
		assertTrue(two >= 0 && one >= 0);
		// the list hands the two-book row's view to the one-book row, as it does on scrolling
		View row = a.getView(one, a.getView(two, null, list), list);
		assertTrue(row instanceof BookStoreStyle_1_Fragment);
		String shown = text(row);
		assertTrue(shown, shown.contains("宫墙柳") && !shown.contains("长街旧事"));
	}

	@Test
	public void aTapOnAnEmptyLineOfAThreeLineGroupRowOpensNothing() throws Exception {
		// a subject of one book shown as a group row of three lines (style 40): lines two and three
		// stay empty
		View row = homeRowOfType(new JSONObject().put("id", 90).put("name", "今日一读")
				.put("home", true).put("titleStyle", 1).put("groupStyle", 40).put("books", new JSONArray().put(1003)), 40);
		assertTrue(row instanceof BookStoreStyle_40_Fragment);
		// Line one holds the only book's title. The taps below go to each line's parent view,
		// which is the one that takes the click.
		assertEquals("写字楼第十九层", ((TextView) row.findViewById(R.id.msg1_tv)).getText().toString());
		((View) row.findViewById(R.id.msg2_tv).getParent()).performClick();
		((View) row.findViewById(R.id.msg3_tv).getParent()).performClick();
		Intent none = nextIntent(null);
		// The intent is the assert's message, so a stray start from an empty line shows up in the
		// failure.
		assertEquals(String.valueOf(none), null, none);
		((View) row.findViewById(R.id.msg1_tv).getParent()).performClick();
		Intent detail = nextIntent(null, Ydx_BsBookDetail_v2.class);
		assertEquals(1003, ((BookMeta.MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).bookId);
	}

	/** The first row of aViewType on the store's home, once aSubject is one of the catalogue's subjects. */
	View homeRowOfType(JSONObject aSubject, int aViewType) throws Exception {
		// Must run before openStore, so that the subject is in the catalogue when the store first
		// asks for it.
		backend.data().iCatalog.getJSONArray("subjects").put(aSubject);
		ListView list = findList(openStore());
		// Each position's view type is compared; the first match is built fresh with a null
		// convertView. When no row has that type the result is null, and the callers' instanceof
		// checks then fail.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemViewType(i) == aViewType)
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	@Test
	public void bookDetailAddsToShelfThenReadsOnline() throws Exception {
		Activity detail = openDetail("星港来信");
		assertEquals("星港来信", textOf(detail, R.id.bookname_tv));
		assertTrue(textOf(detail, R.id.intro_tv).startsWith("一艘货船每三年靠一次星港"));
		// chapter_tv shows the book's chapter count, 2 for this book.
		assertEquals("2", textOf(detail, R.id.chapter_tv));

		((View) detail.findViewById(R.id.addtobookshelf_btn).getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled through the database, since the shelf insert runs in the background.
				return shelfRow("1002") != null;
			}
		});
		// The shelf record keeps the book's name and onlinetype 3, and iLastUpdateTime comes from
		// the back end's book data.
		assertEquals("星港来信|3", shelfRow("1002"));
		assertEquals("2024-01-05 21:30:00", ShelfHelper.books().get(0).iLastUpdateTime);

		// on the shelf now: "read" opens the web reader at the first chapter
		((View) detail.findViewById(R.id.readonline_btn).getParent()).performClick();
		Intent read = nextIntent(null);
		assertEquals(ReadH5WebView.class.getName(), read.getComponent().getClassName());
		// The reader url path carries the book id, then chapter number 1.
		assertTrue(read.getStringExtra("url"), read.getStringExtra("url").contains("/app/reader/1002/1?"));
		assertEquals("星港来信", read.getStringExtra("BookName"));
	}

	@Test
	public void readBeforeAddingOpensTheFirstChapterInTheReader() throws Exception {
		Activity detail = openDetail("星港来信");
		((View) detail.findViewById(R.id.readonline_btn).getParent()).performClick();
		// The web reader is not involved here: for a book not on the shelf, the first chapter is
		// fetched into a local file and TextReader opens it.
		Intent read = waitForStart();
		assertEquals(TextReader.class.getName(), read.getComponent().getClassName());
		// The file must hold exactly chapter 1's name, a newline and its text, as the back end
		// stores them.
		String text = new String(Files.readAllBytes(new File(read.getStringExtra("filename")).toPath()), "UTF-8");
		JSONObject chapter = backend.data().chapter(backend.data().book(1002), 1);
		assertEquals(chapter.getString("name") + "\n" + chapter.getString("text"), text);
		// Reading before adding leaves no shelf record.
		assertEquals(null, shelfRow("1002"));
	}

	@Test
	public void catalogueListsChaptersAndOpensOne() throws Exception {
		Activity detail = openDetail("宫墙柳");
		((View) detail.findViewById(R.id.chapter_tv).getParent()).performClick();
		Intent intent = nextIntent(null);
		assertEquals(Detail_BookContents.class.getName(), intent.getComponent().getClassName());
		Activity contents = Robolectric.buildActivity(Detail_BookContents.class, intent).setup().get();
		// waitForList returns once the shown list has a row containing 第一章.
		final ListView list = waitForList(contents.getWindow().getDecorView(), "第一章");
		// 共3章 is the total chapter count shown in the catalogue header.
		assertTrue(text(contents.getWindow().getDecorView()).contains("共3章"));
		// newest first, as the screen asks
		assertTrue(rowTexts(list), rowTexts(list).matches("(?s).*第三章 朱批.*第二章 错字.*第一章 抄书.*"));

		// a chapter of a book not on the shelf: the book goes on the shelf, the web reader opens there
		clickRow(list, "第二章 错字");
		Intent read = waitForStart();
		assertEquals(ReadH5WebView.class.getName(), read.getComponent().getClassName());
		assertTrue(read.getStringExtra("url"), read.getStringExtra("url").contains("/app/reader/1005/2?"));
		// Opening a chapter from the catalogue added the book to the shelf with onlinetype 3.
		assertEquals("宫墙柳|3", shelfRow("1005"));
	}

	@Test
	public void theCatalogueOfAOneChapterBookListsItsChapter() throws Exception {
		// Removing index 1 drops the second chapter, so book 1002 has exactly one chapter.
		backend.data().chapters(backend.data().book(1002)).remove(1);
		Activity detail = openDetail("星港来信");
		assertEquals("1", textOf(detail, R.id.chapter_tv));
		((View) detail.findViewById(R.id.chapter_tv).getParent()).performClick();
		Activity contents = Robolectric.buildActivity(Detail_BookContents.class, nextIntent(null)).setup().get();
		// The list is fetched by its id, and the wait below polls it until the adapter exists and
		// lists the chapter.
		final ListView list = (ListView) contents.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && rowTexts(list).contains("第一章 第七封信"));
		assertTrue(text(contents.getWindow().getDecorView()).contains("共1章"));
	}

	/** The search results screen given a new search (the app hands it a new intent) lists that search's books. */
	@Test
	public void searchResultsGivenANewSearchListItsBooks() throws Exception {
		Intent first = new Intent(RuntimeEnvironment.getApplication(), Cmcc_BsSearchResult.class).putExtra("default_intent_key", "雾海");
		ActivityController<Cmcc_BsSearchResult> results = Robolectric.buildActivity(Cmcc_BsSearchResult.class, first).setup();
		ListView list = waitForList(results.get().getWindow().getDecorView(), "雾海灯塔");
		// newIntent sends a new keyword to the running screen; the same ListView must then hold
		// only the new search's books.
		results.newIntent(new Intent(first).putExtra("default_intent_key", "星港"));
		waitFor(() -> rowTexts(list).contains("星港来信") && !rowTexts(list).contains("雾海灯塔"));
	}

	/** A tap on the store's other ad rows (styles 47, 48, 51), once the ad is shown, opens the ad as the one-picture row does. */
	@Test
	public void adRowsOpenTheirAdOnATap() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Each layout's root is a BookStoreStyleBaseFragment view, bound here directly without the
		// store list.
		for (int layout : new int[]{R.layout.bookstorestyle_47_fragment, R.layout.bookstorestyle_48_fragment, R.layout.bookstorestyle_51_fragment}) {
			// The item's data is a banner ad whose clickUrl the tap must pass on to the web view.
			BannerAddView.BannerAdInfo ad = new BannerAddView.BannerAdInfo();
			ad.clickUrl = "http://ad.example/landing";
			BookMeta.MBookStoreStyle item = new BookMeta.MBookStoreStyle();
			item.data = ad;
			BookStoreStyleBaseFragment row = (BookStoreStyleBaseFragment) LayoutInflater.from(host).inflate(layout, null);
			row.bindData(item, 0);
			// Laying out and drawing onto a 480x200 bitmap takes the row through the layout and
			// draw that a list on screen would give it, before the tap.
			row.layout(0, 0, 480, 200);
			row.draw(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
			row.performClick();
			Intent opened = nextIntent(host, ReadH5WebView.class);
			// The row's class name is the assert's message, so a failure names the layout at
			// fault.
			assertEquals(row.getClass().getSimpleName(), "http://ad.example/landing", opened.getStringExtra("url"));
		}
	}

	/** A home row of style 10 whose book has no small cover shows the book's big cover. */
	@Test
	public void aStyle10BookWithoutASmallCoverShowsItsBigCover() throws Exception {
		backend.data().iCatalog.getJSONArray("subjects").put(new JSONObject().put("id", 93).put("name", "夜读")
				.put("home", true).put("titleStyle", 1).put("style", 10).put("books", new JSONArray().put(1004)));
		ListView list = findList(openStore());
		int i = 0;
		// No bounds check here: the style 10 subject added above provides the row this loop stops
		// at.
		while (list.getAdapter().getItemViewType(i) != 10)
			i++;
		BookMeta.MBookStoreStyle book = (BookMeta.MBookStoreStyle) list.getAdapter().getItem(i);
		// The adapter's own item has its coverUrl blanked before getView, so the row must fall
		// back to bigCoverUrl. The image view keeps the url it loads as its tag_first tag.
		book.coverUrl = "";
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(book.bigCoverUrl, row.findViewById(R.id.thumb_iv).getTag(R.id.tag_first));
		// A non-empty bigCoverUrl keeps the equality above from passing on two empty strings.
		assertTrue(book.bigCoverUrl.length() > 0);
	}

	@Test
	public void searchListsMatchingBooksOrTheEmptyState() throws Exception {
		View store = openStore();
		// The search bar of the store opens Activity_SearchAll; the first wait is for its initial
		// content, which lists 宫墙柳.
		store.findViewById(R.id.search_rl).performClick();
		Activity search = Robolectric.buildActivity(Activity_SearchAll.class, nextIntent(null)).setup().get();
		final View root = search.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root).contains("宫墙柳");
			}
		});

		EditText edit = (EditText) search.findViewById(R.id.cutomer_go_search_et);
		edit.setText("林远舟");
		// onEditorAction with IME_ACTION_SEARCH submits the keyword as the keyboard's search key
		// does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView results = (ListView) search.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getAdapter() != null && rowTexts(results).contains("长街旧事");
			}
		});
		String rows = rowTexts(results);
		// A search by author lists both of that author's books and none of another's, and the back
		// end counted the keyword exactly once.
		assertTrue(rows, rows.contains("青石镇的灯"));
		assertFalse(rows, rows.contains("星港来信"));
		assertEquals(Integer.valueOf(1), backend.data().iSearchCounts.get("林远舟"));

		edit.setText("没有这本书");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// (空) is the empty state of a search with no match.
				return text(root).contains("(空)");
			}
		});
		// A single space counts as no keyword and is refused with a toast.
		edit.setText(" ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotKeywordsShowAndSearchTheTappedOne() throws Exception {
		// Five recorded searches make 灯塔 the most searched keyword that the back end reports.
		backend.data().iSearchCounts.put("灯塔", 5);
		// as the book picker of a forum post opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cmcc_BsGoSearch.class).putExtra("from", 0);
		Activity hot = Robolectric.buildActivity(Cmcc_BsGoSearch.class, intent).setup().get();
		final View root = hot.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The trailing " | " matches the keyword's own TextView, not a longer title that
				// contains it.
				return text(root).contains("灯塔 | ");
			}
		});
		// the most searched keyword first, then the books' tags
		assertTrue(text(root), text(root).matches("(?s).*灯塔 \\| 修行 \\| 小镇 \\| 少年.*"));

		// find needs an exact text match on a shown TextView, so this taps the keyword itself.
		find(root, "灯塔").performClick();
		Intent search = nextIntent(null);
		// The tapped keyword goes on to Activity_SearchAll in the keyword extra.
		assertEquals("灯塔", search.getStringExtra("keyword"));
		Activity results = Robolectric.buildActivity(Activity_SearchAll.class, search).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && rowTexts(list).contains("雾海灯塔");
			}
		});
	}

	@Test
	public void categoriesListTheirBooksAndPagingStopsAtTheEnd() throws Exception {
		Activity categories = openFromStore("全部分类", Cmcc_BsBookCategory_v2.class);
		final View root = categories.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root).contains("异世界与修行");
			}
		});
		// Each category shows a name, a description and a book count, 2本 or 1本, in this order.
		assertTrue(text(root), text(root).matches("(?s).*玄幻 \\| 异世界与修行 \\| 2本 \\| 都市 \\| 城市里的故事 \\| 1本.*"));
		assertFalse(text(root), text(root).contains("古言")); // the second tab's
		((ViewPager) categories.findViewById(R.id.vPager)).setCurrentItem(1);
		waitFor(() -> text(root).contains("古言 | 旧时光里的人"));
		((ViewPager) categories.findViewById(R.id.vPager)).setCurrentItem(0);

		clickRow(findList(root), "玄幻");
		Activity books = Robolectric.buildActivity(Cmcc_BsCategoryDetail.class, nextIntent(null)).setup().get();
		final ListView list = waitForList(books.getWindow().getDecorView(), "青石镇的灯");
		assertFalse(rowTexts(list).contains("雾海灯塔")); // another sub category of 玄幻
		// The row count is kept to prove that the page past the end adds nothing.
		int count = list.getAdapter().getCount();

		// pulled up (the list hands the pull to the screen): the next page is past the end, nothing
		// more comes, and the list says so
		((Cmcc_BsCategoryDetail) books).onRefresh(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "~没有更多数据~".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The toast came, and the list still has the same number of rows.
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void theThirdCategoryPageLoadsThoughTheServerHasTwoTabs() throws Exception {
		Activity categories = openFromStore("全部分类", Cmcc_BsBookCategory_v2.class);
		final View root = categories.getWindow().getDecorView();
		waitFor(() -> text(root).contains("异世界与修行"));
		// the screen has three pages, the catalogue two tabs (男生, 女生)
		final ViewPager pager = (ViewPager) categories.findViewById(R.id.vPager);
		// Tab 1 loads first, as a user would reach it before tab 2.
		pager.setCurrentItem(1);
		waitFor(() -> text(root).contains("古言 | 旧时光里的人"));
		// Page 2 has no tab on the server.
		pager.setCurrentItem(2);
		// the first page is let go; the third lists the categories asked without a tab
		waitFor(() -> pager.getChildCount() == 2 && text(root).contains("玄幻 | 异世界与修行"));
	}

	@Test
	public void bookListShowsItsBooksAndCountsAgreeAndFavourite() throws Exception {
		Activity lists = openFromStore("精选书单", Cmcc_BsReadingList.class);
		// The book lists screen is ready once a row containing 去远方 shows.
		final ListView listsView = waitForList(lists.getWindow().getDecorView(), "去远方");
		clickRow(listsView, "睡前读一章");
		Activity set = Robolectric.buildActivity(Activity_BookSet.class, nextIntent(null)).setup().get();
		final ListView books = waitForList(set.getWindow().getDecorView(), "写字楼第十九层");
		assertTrue(rowTexts(books), rowTexts(books).matches("(?s).*长街旧事.*青石镇的灯.*写字楼第十九层.*"));
		assertEquals("晚风", textOf(set, R.id.user_name_atntv));

		// One tap each on agree and favourite; both counters must show 1 once the back end
		// answers.
		set.findViewById(R.id.agree_atnimv).performClick();
		set.findViewById(R.id.store_atnimv).performClick();
		final Activity s = set;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(textOf(s, R.id.agree_count_atntv)) && "1".equals(textOf(s, R.id.store_count_atntv));
			}
		});
		// The back end counts each action under a key made of the action name and the list id 301.
		assertEquals(1, backend.data().count("agree:301"));
		assertEquals(1, backend.data().count("favorite:301"));

		// A second agree tap undoes the first, back to 0 on screen and on the back end.
		set.findViewById(R.id.agree_atnimv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(textOf(s, R.id.agree_count_atntv));
			}
		});
		assertEquals(0, backend.data().count("agree:301"));

		// shared to QQ, the text carries the list's link
		UiSteps.installShareApp("com.tencent.mobileqq");
		set.findViewById(R.id.toolbar_right_btn).performClick();
		// Grid item 3 of the share dialog is clicked through performItemClick with position and id
		// 3.
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 3, 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent in place, so each poll sees the same
				// share intent until it carries the list's link.
				Intent sent = shadowOf(s).peekNextStartedActivity();
				return sent != null && sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.bookstore.example/album/301");
			}
		});
	}

	@Test
	public void aBookListWhoseBooksFailToLoadStaysOpenWhenItsTitleIsTapped() throws Exception {
		Activity lists = openFromStore("精选书单", Cmcc_BsReadingList.class);
		final ListView listsView = waitForList(lists.getWindow().getDecorView(), "睡前读一章");
		clickRow(listsView, "睡前读一章");
		// The book set's intent is taken before the back end stops, so only the book set's own
		// load fails.
		Intent intent = nextIntent(null);
		// The port is read before stop and both proxy properties are set again after it, so every
		// request goes to the closed port and fails.
		String port = System.getProperty("http.proxyPort");
		backend.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		Activity set = Robolectric.buildActivity(Activity_BookSet.class, intent).setup().get();
		final View root = set.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root).contains("点击屏幕  重新加载");
			}
		});
		// the title scrolls the list to its top; with no books yet there is nothing to scroll
		set.findViewById(R.id.title_tv).performClick();
		// Two rounds of 20 ms, enough for a scroll posted by the title tap to run.
		idle(2);
		assertFalse(set.isFinishing());
		assertTrue(text(root).contains("点击屏幕  重新加载"));
	}

	@Test
	public void storeHomeShowsRetryWhenTheServerIsDownAndLoadsOnRetry() throws Exception {
		String port = System.getProperty("http.proxyPort");
		backend.stop();
		// the proxy stays pointed at the closed port: every request fails at once
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		// currenttab 0 opens the main screen on the store page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSlidingActivity.class).putExtra("currenttab", 0);
		Robolectric.buildActivity(MainSlidingActivity.class, intent).setup();
		final View root = BookStoreTabFragment.getInstance().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root).contains("点击屏幕  重新加载");
			}
		});

		// With the back end running again, a tap on the shown retry view loads the store anew.
		backend.start();
		shownEmptyView(root).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = findList(root);
				return list != null && list.getAdapter() != null && rowTexts(list).contains("编辑推荐");
			}
		});
	}

	@Test
	public void aBookGoneFromTheStoreShowsRetryOnItsDetail() throws Exception {
		ListView list = findList(openStore());
		// The book is removed after the store listed it, so the row still exists while the detail
		// request fails.
		JSONObject book = backend.data().iBooks.remove(1002L);
		clickRow(list, "星港来信");
		Activity detail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, nextIntent(null)).setup().get();
		final View root = detail.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root).contains("点击屏幕  重新加载");
			}
		});
		// The name stays empty while the retry view shows.
		assertEquals("", textOf(detail, R.id.bookname_tv));

		// The same book object is put back, and the retry must then show its name.
		backend.data().iBooks.put(1002L, book);
		shownEmptyView(root).performClick();
		final Activity d = detail;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "星港来信".equals(textOf(d, R.id.bookname_tv));
			}
		});
	}

	@Test
	public void myOrdersListTheAccountsOrders() throws Exception {
		// as the side menu opens it; nothing was bought (payments answer unpaid)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_MyOrder.class);
		// With no orders recorded, the screen shows its empty state.
		final Activity orders = Robolectric.buildActivity(Activity_MyOrder.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(orders.getWindow().getDecorView()).contains("(空)");
			}
		});

		// an order the billing stand-in would have recorded, then the screen opened again
		backend.data().iOrders.add(new JSONObject().put("oderType", 1).put("bid", 1005).put("name", "宫墙柳")
				.put("author", "叶听雨").put("orderDate", 1704067200000L));
		// A second screen is built from the same intent, since the first already loaded the empty
		// list.
		final Activity again = Robolectric.buildActivity(Activity_MyOrder.class, intent).setup().get();
		final ListView list = (ListView) again.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowTexts(list).contains("宫墙柳");
			}
		});
		assertTrue(rowTexts(list), rowTexts(list).contains("叶听雨"));
		// (1) is the order count in the screen's text.
		assertTrue(text(again.getWindow().getDecorView()), text(again.getWindow().getDecorView()).contains("(1)"));
	}

	@Test
	public void bannerTurnsItsPagesAndOpensTheTappedBook() throws Exception {
		// bannerPager scrolls the store list to its top so that the banner row is attached.
		ViewPager pager = bannerPager();
		// The banner has 3 pages, one per banner item.
		assertEquals(3, pager.getAdapter().getCount());
		// Polls for up to 10 s in 200 ms steps, longer than the 5 s waitFor below, to cover a page
		// turn.
		assertTrue(UiSteps.waitFor(10000, 200, () -> pager.getCurrentItem() == 1)); // by itself, every 4 s
		// The view at child index 1 of the pager is tapped and opens book 1005.
		pager.getChildAt(1).performClick();
		Intent detail = nextIntent(null, Ydx_BsBookDetail_v2.class);
		assertEquals(1005, ((BookMeta.MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).bookId);
	}

	@Test
	public void aPaidBookIsOrderedButStaysUnpaid() throws Exception {
		// Child 0 of the banner opens the paid book, named 灯下账簿 on its detail.
		bannerPager().getChildAt(0).performClick();
		final Activity detail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, nextIntent(null)).setup().get();
		waitFor(() -> "灯下账簿".equals(textOf(detail, R.id.bookname_tv)));
		((View) detail.findViewById(R.id.addtobookshelf_btn).getParent()).performClick();
		// Adding a paid book asks for an order first, with its price in the dialog.
		waitFor(() -> dialogText().contains("订购《灯下账簿》需3.0元"));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认订购").performClick();
		// With a balance of 0.00 the order fails: nothing goes on the shelf and no order is
		// recorded.
		waitFor(() -> dialogText().contains("余额不足：本书需3.0元，余额0.00元"));
		assertEquals(null, shelfRow("1007"));
		assertTrue(backend.data().iOrders.isEmpty());
	}

	@Test
	public void packageDetailsButtonShowsItsBooksAndABooksPackageLinkItsPackages() throws Exception {
		// as the side menu's 包月书库 opens it
		Activity pay = Robolectric.buildActivity(Activity_MonthPay.class, new Intent(RuntimeEnvironment.getApplication(), Activity_MonthPay.class)).setup().get();
		ListView list = (ListView) pay.findViewById(R.id.listView);
		waitFor(() -> rowTexts(list).contains("小镇与远方"));
		// rowView searches only the attached rows, so the order button found is live and
		// clickable.
		rowView(list, "小镇与远方").findViewById(R.id.order_btn).performClick();
		Activity books = Robolectric.buildActivity(Activity_Subject.class, nextIntent(null, Activity_Subject.class)).setup().get();
		ListView rows = (ListView) books.findViewById(R.id.listview);
		waitFor(() -> rowTexts(rows).contains("雾海灯塔"));
		// The package's books in this order; 宫墙柳 belongs to another package.
		assertTrue(rowTexts(rows), rowTexts(rows).matches("(?s).*青石镇的灯.*长街旧事.*雾海灯塔.*"));
		assertFalse(rowTexts(rows), rowTexts(rows).contains("宫墙柳"));
		assertEquals("小镇与远方", textOf(books, R.id.title_tv));

		// the store's package link of a book: the packages holding it
		Activity pkg = openFromStore("所在包月包", Activity_BookRelatedMonthPkg.class);
		// The header counts the packages that hold the book.
		assertEquals("共有(1)个包月包包含《雾海灯塔》", textOf(pkg, R.id.head_tip_atntv));
		ListView pkgs = (ListView) pkg.findViewById(R.id.listview);
		waitFor(() -> rowTexts(pkgs).contains("小镇与远方"));
		assertFalse(rowTexts(pkgs).contains("她的故事"));
		clickRow(pkgs, "小镇与远方");
		assertEquals("601", nextIntent(null, Activity_Subject.class).getStringExtra("id")); // 小镇与远方's books
	}

	@Test
	public void bookVaneListsItsBooksAndOpensOne() throws Exception {
		Activity vane = openFromStore("夜读风向标", BookVane.class);
		View root = vane.getWindow().getDecorView();
		waitFor(() -> text(root).contains("长街旧事"));
		assertTrue(text(root), text(root).matches("(?s).*夜读风向标.*青石镇的灯.*宫墙柳.*星港来信.*长街旧事.*"));
		// One TextView holds the title and the author separated by a newline, and find matches it
		// exactly.
		find(root, "宫墙柳\n叶听雨").performClick();
		assertEquals(1005, ((BookMeta.MBookSimpleInfo) nextIntent(vane, Ydx_BsBookDetail_v2.class).getParcelableExtra("bookinfo")).bookId);
	}

	@Test
	public void guessYouLikeFromTheDetailListsBooksOfItsKind() throws Exception {
		Activity detail = openDetail("青石镇的灯");
		View like = find(detail.getWindow().getDecorView(), "猜你喜欢");
		like.performClick();
		// The recommendation screen receives the book name in default_intent_key3.
		Intent intent = nextIntent(null, activity_BookRecommend.class);
		assertEquals("青石镇的灯", intent.getStringExtra("default_intent_key3"));
		Activity rec = Robolectric.buildActivity(activity_BookRecommend.class, intent).setup().get();
		ListView list = (ListView) rec.findViewById(R.id.listview);
		waitFor(() -> rowTexts(list).contains("雾海灯塔"));
		// The first row is the header, before any book.
		assertTrue(rowTexts(list).startsWith("你可能还喜欢这些书"));
		assertFalse(rowTexts(list).contains("长街旧事")); // same author, another kind
	}

	@Test
	public void tagsStripOpensTheTagsAndShowsThePickedOnes() throws Exception {
		View strip = openStore().findViewById(R.id.tags_rl);
		assertTrue(text(strip).contains("添加个性标签，定制专属书城"));
		// The strip starts Activity_UserTags for a result through the main screen, with request
		// code 30101.
		strip.performClick();
		MainSlidingActivity main = MainSlidingActivity.getInstance();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(30101, started.requestCode);
		Activity_UserTags tags = Robolectric.buildActivity(Activity_UserTags.class, started.intent).setup().get();
		GridView grid = (GridView) tags.findViewById(R.id.tag_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// The first tag of the grid is picked; it must then be the only one in the picked grid,
		// with id 111.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		GridView mine = (GridView) tags.findViewById(R.id.mytag_gv);
		waitFor(() -> mine.getAdapter().getCount() == 1 && ((BookMeta.Tag) mine.getAdapter().getItem(0)).id == 111);
		// onBackPressed sets the tag screen's result code; receiveResult hands it to the main
		// screen, which must refresh the strip with the picked tag.
		tags.onBackPressed();
		shadowOf(main).receiveResult(started.intent, shadowOf(tags).getResultCode(), null);
		waitFor(() -> text(strip).contains("东方玄幻"));
	}

	// ---- helpers

	/** The pages of the store's banner, at the top of the store. */
	private ViewPager bannerPager() throws Exception {
		ListView list = findList(openStore());
		// Scrolling the list up by 5000 px reaches its top, where the banner row is; idle lets the
		// layout run before the search.
		list.scrollListBy(-5000);
		idle(2);
		// The pager is found as the first ViewPager inside the first Banner.
		return first(first(list, Banner.class), ViewPager.class);
	}

	static String dialogText() {
		// An empty string when no dialog has shown yet, so polling contains checks stay false
		// instead of throwing.
		return ShadowDialog.getLatestDialog() == null ? "" : text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static View rowView(ListView aList, String aText) {
		// Only attached children are searched, unlike rowOf, so the row returned is the one on
		// screen; the method throws if the text is not on screen.
		for (int i = 0; i < aList.getChildCount(); i++) {
			if (text(aList.getChildAt(i)).contains(aText))
				return aList.getChildAt(i);
		}
		throw new AssertionError(aText + " not shown");
	}

	/**
	 * The main screen as the start opens it, on its first page, the store; returns the store
	 * page once the side menu has had it loaded (after the account query).
	 */
	private View openStore() throws Exception {
		// currenttab 0 asks for the store page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSlidingActivity.class).putExtra("currenttab", 0);
		Robolectric.buildActivity(MainSlidingActivity.class, intent).setup();
		// The store fragment's view is taken right after setup; the list inside it is looked up
		// afresh in each poll, since it shows only after loading.
		final View store = BookStoreTabFragment.getInstance().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = findList(store);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 3;
			}
		});
		return store;
	}

	/** Taps the store row that shows aRow and starts the screen it opens. */
	private Activity openFromStore(String aRow, Class<? extends Activity> aScreen) throws Exception {
		// clickRow builds every row of the home list, so the row may lie anywhere in it.
		clickRow(findList(openStore()), aRow);
		Intent intent = nextIntent(null);
		// The row must open the expected screen, which is then built from the same intent.
		assertEquals(aScreen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(aScreen, intent).setup().get();
	}

	private Activity openDetail(String aBook) throws Exception {
		final Activity detail = openFromStore(aBook, Ydx_BsBookDetail_v2.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty book name marks the detail as loaded.
				return textOf(detail, R.id.bookname_tv).length() > 0;
			}
		});
		return detail;
	}

	/** "name|onlinetype" of the shelf row of a store book, or null. */
	private static String shelfRow(String aBookId) {
		// A parameterized query on bookid against the record table.
		Cursor c = BooksDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT name, onlinetype FROM " + BooksDatabase.TABLE_RECORD + " WHERE bookid=?", new String[]{aBookId});
		try {
			// Only the first matching row is read; with no row the result is null.
			return c.moveToFirst() ? c.getString(0) + "|" + c.getInt(1) : null;
		} finally {
			// The cursor is closed in finally, so a failing read does not leave it open.
			c.close();
		}
	}

	static void clickRow(ListView aList, String aText) throws Exception {
		ListAdapter a = aList.getAdapter();
		// Each position's view is built to test its text. setSelection scrolls that position into
		// view and idle lets the layout run, so the attached child at i minus the first visible
		// position is the row passed to performItemClick. Example: i 7 with first visible 5 gives
		// child 2.
		for (int i = 0; i < a.getCount(); i++) {
			if (text(a.getView(i, null, aList)).contains(aText)) {
				aList.setSelection(i);
				idle(1);
				View row = aList.getChildAt(i - aList.getFirstVisiblePosition());
				aList.performItemClick(row, i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError(aText + " not listed");
	}

	static View rowOf(ListView aList, String aText) {
		ListAdapter a = aList.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Built fresh with a null convertView and not attached to the list; enough for checks
			// of class or text, or a direct performClick.
			View row = a.getView(i, null, aList);
			if (text(row).contains(aText))
				return row;
		}
		return null;
	}

	/** The texts of every row of the list, as its adapter draws them. */
	static String rowTexts(ListView aList) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = aList.getAdapter();
		// A null adapter gives an empty string, so polls may call this before the list loads.
		for (int i = 0; a != null && i < a.getCount(); i++)
			texts(a.getView(i, null, aList), sb);
		return sb.toString();
	}

	static Intent waitForStart() throws Exception {
		// The one-element array carries the intent out of the anonymous Callable, which may only
		// capture effectively final locals.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextIntent(null);
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Runs the main looper and its clock until aCondition holds (background answers post to it);
	 * fails after 5 s.
	 */
	static void waitFor(Callable<Boolean> aCondition) throws Exception {
		// Polls every 20 ms, so 5000 ms allows up to 250 checks before the timeout failure.
		assertTrue("timed out", UiSteps.waitFor(5000, 20, aCondition));
	}

	static void idle(int n) throws Exception {
		// Each round sleeps 20 ms of real time, so background threads can post, then advances the
		// looper clock 20 ms and runs what is due; idle(2) covers 40 ms of both.
		for (int i = 0; i < n; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static ListView findList(View v) {
		// Only a list that isShown counts, and callers check for null while the list is still
		// hidden.
		return (ListView) first(v, x -> x instanceof ListView && x.isShown());
	}

	/** The first shown list, once it has a row holding aRow (an empty list is hidden until it fills). */
	static ListView waitForList(View aRoot, String aRow) throws Exception {
		waitFor(() -> {
			ListView l = findList(aRoot);
			return l != null && l.getAdapter() != null && rowTexts(l).contains(aRow);
		});
		return findList(aRoot);
	}

	static View shownEmptyView(View v) {
		// The retry view of a failed load, found only while shown.
		return first(v, x -> x instanceof NetRequestEmptyView && x.isShown());
	}

	/** The shown TextView whose text is aText. */
	static View find(View v, String aText) {
		// The text must match exactly, so a longer title that contains aText is not taken.
		return first(v, x -> x instanceof TextView && x.isShown() && ((TextView) x).getText().toString().equals(aText));
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		// Builds the joined text of the whole subtree of v.
		texts(v, sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		// Visibility is checked on each view: an invisible or gone group is skipped with all its
		// children. Example: visible TextViews A and B inside a visible group give "A | B | ".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
