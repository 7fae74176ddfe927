package com.fenneLin.reader.data;

import java.util.List;

/**
 * The remarks of one book, as a group of the remark list.
 */
public class BackgroundTask {
	public long bookId;
	public int bookStore;
	public String filePath;
	public String pinyin;
	public List<BookRemark> remarks;
	public String title;
}
