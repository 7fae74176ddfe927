package com.fenneLin.reader;

import com.fenneLin.book.BookContent;
import com.fenneLin.book.BookLoader;
import com.fenneLin.book.index.ChapterEntry;

import java.io.File;

/**
 * Reads a local book chapter by chapter, for the web reader's pages of a local text (page n is
 * the book's chapter n). The book is indexed by BookLoader.
 */
public class ReaderEngine {
	private static ReaderEngine instance = null;

	private int forceEncode = BookLoader.ENCODE_AUTO;
	private String fileName;
	private BookLoader loader;
	private BookContent book;

	public static synchronized ReaderEngine getInstance() {
		if (instance == null) {
			instance = new ReaderEngine();
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null && instance.loader != null) {
			instance.loader.release();
		}
		instance = null;
	}

	/** One of BookLoader's ENCODE_ values; a negative value detects the encoding. */
	public void setForceEncode(int encode) {
		this.forceEncode = encode < 0 ? BookLoader.ENCODE_AUTO : encode;
	}

	/**
	 * Takes the file to read. True when it is there and, with a size above 0, has that size.
	 */
	public boolean isFileReady(String name, long size) {
		if (name == null) {
			return false;
		}
		File file = new File(name);
		if (!file.isFile() || (size > 0 && file.length() != size)) {
			return false;
		}
		this.fileName = name;
		return true;
	}

	/**
	 * Indexes the file taken by isFileReady (from the cache when it was indexed before). False
	 * when it cannot be read.
	 */
	public boolean reload() {
		if (loader != null) {
			loader.release();
		}
		loader = null;
		book = null;
		if (fileName == null) {
			return false;
		}
		BookLoader l = new BookLoader(fileName);
		l.setEncoding(forceEncode);
		BookContent b = new BookContent();
		if (!l.load(b)) {
			return false;
		}
		loader = l;
		book = b;
		return true;
	}

	private int getPageCount() {
		return book == null ? 0 : Math.max(1, book.chapters.size());
	}

	/**
	 * The text of chapter pageIndex, up to the next chapter (the whole book when it has no
	 * chapters); null past the end or before a reload.
	 */
	public String readPage(int pageIndex) {
		if (book == null || pageIndex < 0 || pageIndex >= getPageCount()) {
			return null;
		}
		int fromPos = 0, fromOffset = 0, toPos = book.pages.size(), toOffset = 0;
		if (!book.chapters.isEmpty()) {
			ChapterEntry entry = book.chapters.get(pageIndex);
			fromPos = entry.pos;
			fromOffset = entry.offset;
			if (pageIndex + 1 < book.chapters.size()) {
				ChapterEntry next = book.chapters.get(pageIndex + 1);
				toPos = next.pos;
				toOffset = next.offset;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int p = fromPos; p <= toPos && p < book.pages.size(); p++) {
			String text = loader.readPage(book.pages.get(p));
			if (text == null) {
				return null;
			}
			int from = p == fromPos ? Math.min(fromOffset, text.length()) : 0;
			int to = p == toPos ? Math.min(toOffset, text.length()) : text.length();
			if (to > from) {
				sb.append(text, from, to);
			}
		}
		return sb.toString();
	}
}
