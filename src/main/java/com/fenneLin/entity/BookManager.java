package com.fenneLin.entity;

import java.io.File;

/**
 * Builds the cloud-library records of shelf books.
 */
public class BookManager {
	/** The default cloud folder for uploaded books ("默认上传" in the cloud library). */
	public static final String UPLOAD_DIR = "/apps/ibook/books/默认上传/";

	/**
	 * A Book for uploading the shelf book's local file into aRemoteDir (the default folder when
	 * null).
	 */
	public static Book createUploadBookFromMap(BookShelfItem aItem, String aRemoteDir) {
		Book book = new Book();
		File file = new File(aItem.iFileFullName);
		String dir = aRemoteDir != null ? aRemoteDir : UPLOAD_DIR;
		if (!dir.endsWith("/"))
			dir += "/";
		book.setRemoteFullPath(dir + file.getName(), true);
		if (aItem.iName != null && aItem.iName.length() > 0)
			book.setName(aItem.iName);
		book.setAuthor(aItem.iAuthor);
		book.setLocalFullPath(aItem.iFileFullName);
		book.setFilesize(file.length());
		book.setDir(false);
		return book;
	}
}
