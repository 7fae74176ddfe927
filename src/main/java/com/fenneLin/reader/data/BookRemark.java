package com.fenneLin.reader.data;

/**
 * A note (remark) taken in a book.
 */
public class BookRemark {
	public String chapter;
	public String content;
	public long id;
	public String note;
	public boolean selected;
	public String time;
	/** Where in the book it was taken, as the reader keeps a read position. */
	public int chapterIndex;
	public int offset;
}
