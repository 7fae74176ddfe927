/*
 * Keeps one shared instance that loads a book file through BookLoader into BookContent and tracks
 * a window of visible pages: pageStart is its first page number, curPage its last, and pageIndex
 * holds the page numbers in order. open resets the window and loads synchronously if the file is
 * indexed, otherwise asynchronously with this object as listener; the loading flag then blocks
 * getChapterList until onLoadComplete clears it and posts 19 to the handler. setTempState swaps a
 * second window in and out. Chapter lookups compare (pos, offset) pairs against the loaded chapter
 * list.
 */
package com.fenneLin.reader;

import android.os.Handler;

import com.fenneLin.book.BookContent;
import com.fenneLin.book.BookLoader;
import com.fenneLin.book.index.ChapterEntry;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.PositionCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPager implements BookLoader.LoadListener {
	/**
	 * -1 in these fields means no page is in the window.
	 */
	int curPage = -1;
	int pageStart = -1;
	/**
	 * saved* hold the main window while the temp window is active; temp* hold the temp window
	 * while the main one is active.
	 */
	int savedCurPage = -1;
	int savedPageStart = -1;
	int tempCurPage = -1;
	int tempPageStart = -1;
	
	private BookLoader loader;
	private BookContent book;
	
	private PositionCursor pageIndex;
	private PositionCursor savedPageIndex;
	private PositionCursor tempPageIndex;
	private long fileSize;
	private boolean loading = false;

	private static BookPager instance = null;
	
	private Handler handler=null;
	private boolean stateSaved = false;
	
	public static BookPager getInstance() {
		if (instance == null) {
			instance = new BookPager();
		}
		return instance;
	}
	
	/**
	 * Releases the loader and drops the instance, so the next getInstance builds a fresh pager
	 * with no book open.
	 */
	public static void release() {
		if (instance != null && instance.loader != null) {
			instance.loader.release();
			instance.loader = null;
		}
		instance = null;
	}
	
	/**
	 * Clears only pageIndex and tempPageIndex; savedPageIndex and stateSaved are left as they are.
	 */
	private void resetPositions()
	{
		if (pageIndex != null) {
			pageIndex.clear();
		}
		if(tempPageIndex != null) {
			tempPageIndex.clear();
		}
		
		this.curPage = -1;
		this.pageStart = -1;
		
		this.savedCurPage = -1;
		this.savedPageStart = -1;
		
		this.tempCurPage = -1;
		this.tempPageStart = -1;
	}

	/**
	 * 返回页码索引中第position项对应的页号。
	 * 
	 * @param position
	 *            页码索引中的位置。
	 * @return int 对应的页号。
	 */
	public int getPageStart(int position) {
		return pageIndex.get(position);
	}

	/**
	 * 根据传入的进度比例找到其对应的页号，并把position[0]改写为该页内的比例。
	 * 
	 * @param position
	 *            传入的进度比例
	 * @return int 其对应的页号。
	 */
	public int locateProgress(double[] position) {
		// Splits [0,1) into equal slices, one per page, and finds the slice holding position[0].
		// With 4 pages and 0.6, the loop breaks at pos 3 with flow 0.5, so position[0] becomes
		// (0.6 - 0.5) / 0.25 = 0.4 and 2 is returned. With 0.9 the loop runs out at pos 4, flow
		// stays 0.75, and it returns 3 with 0.6.
		double flow = 0, size = this.book.pages.size();
		int pos;
		for (pos = 0; pos < size; pos++) {
			flow = pos * 1.0 / size;
			if (position[0] < flow) {
				flow = (pos - 1) * 1.0 / size;
				break;
			}
		}
		position[0] -= flow;
		position[0] /= (1.0 / size);
		return pos - 1;
	}

	/**
	 * Returns an Integer offset when an in-window page is revisited backward, otherwise the page
	 * text from stepPage, or null. A page before the window, or an in-window page with isNext,
	 * rebuilds the window as that single page by stepping back from position + 1; a page after the
	 * window rebuilds it by stepping forward from position - 1.
	 */
	public Object seekPage(int position, boolean isNext, int[] percentage) {
		if (this.pageIndex == null) {
			return null;
		}
		if (position <= curPage && position >= pageStart) {
			if (isNext) {
				this.pageIndex.clear();
				this.pageStart = position + 1;
				return stepPage(false,  percentage);
			} else {
				return new Integer(position - pageStart);
			}
		} else if (position > curPage) {
			this.pageIndex.clear();
			curPage = position - 1;
			return stepPage(true,  percentage);
		} else {
			this.pageIndex.clear();
			this.pageStart = position + 1;
			return stepPage( false,  percentage);
		}

	}


	/**
	 * Forward appends the next page number before reading and re-reads pageStart from the index
	 * head; backward decrements pageStart before reading but adds it to the index only when text
	 * comes back. percentage[0] is 1 on the last page, -1 on the first and 0 otherwise. Null is
	 * returned at either end of the book.
	 */
	public String stepPage(boolean next, int[] percentage) {
		String ret = null;
		if (next) {
			if (this.curPage < this.book.pages.size() - 1) {
				++this.curPage;
				this.pageIndex.addLast(this.curPage);
				this.pageStart = this.pageIndex.get(0);
				ret = this.loader.readPage(this.book.pages.get(this.curPage));
				if (ret != null && percentage != null) {
					if (this.curPage == this.book.pages.size() - 1) {
						percentage[0] = 1;
					} else if(this.curPage == 0){
						percentage[0] = -1;
					} else {
						percentage[0] = 0;
					}
				}
			}
		} else if (this.pageStart > 0) {
			--this.pageStart;
			ret = this.loader.readPage(this.book.pages.get(this.pageStart));
			if (ret != null) {
				this.pageIndex.addFirst(this.pageStart);
				this.curPage = this.pageIndex.getLast();
				if (percentage != null) {
					if (this.pageStart == this.book.pages.size() - 1) {
						percentage[0] = 1;
					} else if(this.pageStart == 0){
						percentage[0] = -1;
					} else {
						percentage[0] = 0;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 根据传入的位置，二分查找其所在的章节，找不到时返回null。
	 * 
	 * @param position
	 *            0，pos；1，偏移量。
	 * @return 章节的pos、offset、name、level
	 */
	public Map<String, Object> findChapterAt(int[] position) {
		// Binary search over chapters ordered by (pos, offset): an exact match returns that entry,
		// otherwise p ends as the insertion point and p - 1 is the last chapter starting before
		// the position. With chapters at pos 0, 100 and 250 (offset 0), position (180, 5) moves p
		// to 2 and then q to 1, giving the chapter at 100. A position before the first chapter, or
		// an empty list, gives null.
		ChapterEntry ent = null;
		if (this.book.chapters.size() > 0) {
			int p, q, r = 0;
			p = 0;
			q = this.book.chapters.size() - 1;
			while (p <= q) {
				r = (p + q) / 2;
				ChapterEntry entry = this.book.chapters.get(r);
				if (entry.pos > position[0] || (entry.pos == position[0] && entry.offset > position[1])) {//如果比较的章节在目标之后，或者pos相等但是偏移量比较大
					q = r - 1;
				} else if (entry.pos < position[0] || (entry.pos == position[0] && entry.offset < position[1])) {//如果比较的章节在目标之前，或者pos相等但是偏移量比较小
					p = r + 1;
				} else {
					break;
				}
			}
			if (p > q) {
				if (p > 0) {
					ent = this.book.chapters.get(p - 1);
				}
			} else {
				ent = this.book.chapters.get(r);
			}
		}
		if (ent != null) {
			HashMap<String, Object> ret = new HashMap<String, Object>();
			ret.put("pos", Integer.valueOf(ent.pos));
			ret.put("offset", Integer.valueOf(ent.offset));
			ret.put("name", ent.name);
			ret.put("level", ent.level);
			return ret;
		}
		return null;
	}

	/**
	 * Synchronized with isLoading, so a reader of the flag sees the cleared value once 19 is
	 * posted.
	 */
	@Override
	synchronized public void onLoadComplete() {

		this.loading = false;

		if (this.handler != null) {
			// 通知加载完成
			handler.sendEmptyMessage(19);
		}

	}
	
	public void setHandler(Handler p) {
		this.handler = p;
	}

	/**
	 * 填充MBookSimpleInfo中的author、status、chapterCount、latestChapter、intro信息。
	 * 
	 * @param ret
	 */
	public void fillBookInfo(BookMeta.MBookSimpleInfo ret) {
		ret.author = this.book.getAuthor();
		// These two values are fixed here, not read from the book.
		ret.status = "完本";
		ret.chapterCount = this.book.chapters.size();
		ret.latestChapter = "";
		ret.intro = this.book.getIntro();
	}

	/**
	 * stateSaved stops a repeated call from swapping twice, which would overwrite the saved main
	 * window with the temp one. true parks the main window and activates the temp one; false
	 * stores the temp window and restores the main one.
	 */
	public void setTempState(boolean useTempState) {
		if (useTempState) {
			if (!this.stateSaved) {
				this.savedCurPage = this.curPage;
				this.savedPageStart = this.pageStart;
				this.savedPageIndex = this.pageIndex;
				this.curPage = this.tempCurPage;
				this.pageStart = this.tempPageStart;
				this.pageIndex = this.tempPageIndex;
				this.stateSaved = true;
			}
		} else {
			if (this.stateSaved) {
				this.tempCurPage = this.curPage;
				this.tempPageStart = this.pageStart;
				this.tempPageIndex = this.pageIndex;
				this.curPage = this.savedCurPage;
				this.pageStart = this.savedPageStart;
				this.pageIndex = this.savedPageIndex;
				this.stateSaved = false;
			}
		}
	}
	
	/**
	 * Exact (pos, offset) match by linear scan, unlike the binary search in findChapterAt.
	 */
	public boolean hasChapterAt(int pos, int offset) {
		if(this.book.chapters != null &&this.book.chapters.size() > 0) {
			for(ChapterEntry entry : this.book.chapters) {
				if(entry.pos == pos && entry.offset == offset) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The cursors are created once and reused across opens; savedPageIndex is only set by
	 * setTempState. An indexed file loads synchronously with loading false; otherwise loading
	 * stays true until onLoadComplete.
	 */
	public boolean open(String fullName) {

		this.resetPositions();

		if (this.pageIndex == null)
			this.pageIndex = new PositionCursor();
		if(this.tempPageIndex == null) this.tempPageIndex = new PositionCursor();
		
		fileSize = new File(fullName).length();
		this.loader = new BookLoader(fullName);

		this.book = new BookContent();
		
		if (this.loader.isIndexed()) {
			loading = false;
			return this.loader.load(book);
		} else {
			this.loading = true;
			return this.loader.load(book, this);
		}
		
	}
		
	/**
	 * The argument is a position in pageIndex, not a page number; that page number is divided by
	 * the total page count.
	 */
	public double getProgress(int curPage) {
		return this.pageIndex.get(curPage)*1.0 / this.book.pages.size();
	}

	/**
	 * 获取章节的列表。如果仍在加载，则通知handler并返回null。
	 * pos不为null时，返回时pos[0]为传入位置所在章节的下标。
	 * 
	 * @param pos
	 *            0，pos；1，偏移量
	 * @return
	 */
	public List<Map<String, Object>> getChapterList(int[] pos) {
		// sel becomes the chapter before the first one that starts after pos, i.e. the chapter
		// containing pos. With chapters at 0, 100 and 250, pos (180, 5) first meets 250 at i = 2,
		// so sel = 1; a position past 250 never sets sel and selects the last index 2. An empty
		// chapter list returns null and leaves pos untouched.
		List<Map<String, Object>> ret = null;
		if (this.loading) {
			if (this.handler != null) {
				handler.sendEmptyMessage(18);
			}
		} else {
			int i, sz, sel = -1;
			sz = this.book.chapters.size();
			if (sz > 0) {
				ret = new ArrayList<Map<String, Object>>(sz);
				for (i = 0; i < sz; ++i) {
					ChapterEntry entry = this.book.chapters.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("pos", Integer.valueOf(entry.pos));
					item.put("offset", Integer.valueOf(entry.offset));
					item.put("name", entry.name);
					item.put("level", entry.level);
					ret.add(item);
					if(pos!=null && sel == -1 && (pos[0] < entry.pos || pos[0] == entry.pos && pos[1] < entry.offset)) {
						sel = i - 1;
					}
				}
				if(pos!=null) {
					pos[0] = sel == -1 ?this.book.chapters.size()-1:sel;
				}
			}
		}
		return ret;
	}

	public long getPageOffset(int pageIndex) {
		// Clamped: a negative index gives 0 and an index past the last page gives the file size,
		// so callers can ask one past either end.
		return pageIndex < 0 ? 0 : pageIndex >= this.book.pages.size() ? this.fileSize : this.book.pages.get(pageIndex).offset;
	}

	public int getFirstPage() {
		return pageIndex.get(0);
	}

	public int getCurrentPage() {
		return this.pageIndex.getLast();
	}


	/**
	 * While the temp window is active tempPageIndex is the same cursor as pageIndex, so this also
	 * empties the visible window.
	 */
	public void clearTempState() {
		this.tempCurPage = -1;
		this.tempPageStart = -1;
		this.tempPageIndex.clear();
	}
	public PositionCursor getPageIndex(){
		return this.pageIndex;
	}
	
	public void moveToFirstPage()
	{
		// Shrinks the window to its first page so curPage and pageStart coincide.
		this.pageIndex.keepOnly(0);
		this.curPage = this.pageStart = this.pageIndex.get(0);
	}
	
	public void moveToLastPage()
	{
		// Shrinks the window to its last page.
		int pageCount = this.pageIndex.size();
		this.pageIndex.keepOnly(pageCount - 1);
		this.pageStart = this.curPage = this.pageIndex.getLast();
	}


	

	public long getFileSize()
	{
		return this.fileSize;
	}
	
	public String getTitle()
	{
		return this.book.getTitle();
	}

    /**
     * 阅读进度，按当前页号占总页数的比例计算
     * @return
     */
	public double getReadProgress()
	{
		// With the last visible page at number 9 of 20 pages this gives (9 + 1) / 20 = 0.5; the
		// final page gives 1.0.
		return (this.pageIndex.getLast()+1)*1.0/this.book.pages.size();
	}


	/**
	 * Synchronized on the same monitor as onLoadComplete, which clears the flag.
	 */
	public synchronized boolean isLoading() {
		return loading;
	}

	
// end of class
}
