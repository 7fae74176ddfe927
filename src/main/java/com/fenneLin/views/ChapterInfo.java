package com.fenneLin.views;

/**
 * What a page shows besides its text: the book, the chapter and how far the reader is.
 */
public class ChapterInfo {
	public String bookName;
	public String chapterName;
	/** 0 to 1. */
	public double progress;
}
