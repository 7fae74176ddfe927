package com.fenneLin.utils;

/**
 * Folders (under the storage root) that book scans treat specially: [0] downloaded books,
 * [1] downloads, [2] the app's books, [3] the app's cache, which scans skip.
 */
public class ScanDirs {
	public static final String[] dirs = { "iBook/downbooks", "Download", "iBook", ".iBook_tmp123" };
}
