package com.fenneLin.reader;

/**
 * Reading records of the shelf's books.
 */
public class ReadRecord {

	/**
	 * Where a book was left. For a local book chapterIndex is the book's section and position the
	 * character in it; for an online book the chapter and the character in the chapter.
	 */
	public static class LastReadInfo {
		public int chapterIndex;
		public int position;
	}
}
