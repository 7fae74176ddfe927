package com.fenneLin.book.index;

/**
 * An entry of a book's table of contents.
 */
public class ChapterEntry {
	public int level;
	public String name;
	public int offset;
	public int pos;
}
