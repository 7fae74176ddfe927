package com.fenneLin.reader;

import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.bookstore.BookMeta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The online book open in the reader: its id, name, store (source), format and chapter list.
 * Each chapter's text is cached in a file of its own, at Ydx_BsBookDetail_v2's online cache
 * path.
 */
public class ChapterCache {
	private static ChapterCache instance = null;

	public long bookId;
	public String bookName;
	private int source;
	private String format;
	private List<BookMeta.MBookContent> chapters = new ArrayList<BookMeta.MBookContent>();

	public static synchronized ChapterCache getInstance() {
		if (instance == null) {
			instance = new ChapterCache();
		}
		return instance;
	}

	public void setBook(long bookId, String bookName, int source, String format, List<BookMeta.MBookContent> chapters) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.source = source;
		this.format = format;
		this.chapters = chapters != null ? chapters : new ArrayList<BookMeta.MBookContent>();
	}

	public int getSource() {
		return source;
	}

	public String getFormat() {
		return format;
	}

	public List<BookMeta.MBookContent> getChapters() {
		return chapters;
	}

	/** The cache file of the chapter at this place in the list. */
	public String getChapterPath(int index) {
		return Ydx_BsBookDetail_v2.buildOnlineCachePath(bookId, source, chapters.get(index).index, bookName);
	}

	public boolean isCached(int index) {
		return new File(getChapterPath(index)).isFile();
	}

	/** The place in the list of the chapter cached at path, -1 when none is. */
	public int indexOfPath(String path) {
		for (int i = 0; i < chapters.size(); i++) {
			if (getChapterPath(i).equals(path)) {
				return i;
			}
		}
		return -1;
	}
}
