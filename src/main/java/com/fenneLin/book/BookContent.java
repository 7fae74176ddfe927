package com.fenneLin.book;

import com.fenneLin.book.index.ChapterEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A book as BookLoader indexes it: the file cut into sections ("pages" of a few KB, each ending
 * at a line break where one is near) and the chapters, each at a section and a character offset
 * in that section's text.
 */
public class BookContent {

	/** A section of the text file: its first byte and its length in bytes. */
	public static class PageEntry {
		public long offset;
		public int length;

		public PageEntry(long offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}

	public List<PageEntry> pages = new ArrayList<PageEntry>();
	public List<ChapterEntry> chapters = new ArrayList<ChapterEntry>();
	String title = "";
	String author = "";
	String intro = "";

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getIntro() {
		return intro;
	}
}
