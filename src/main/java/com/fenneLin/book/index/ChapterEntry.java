package com.fenneLin.book.index;

public class ChapterEntry {
}
