package com.fenneLin.activityComm;

import android.os.Bundle;

import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.json.JsonObject2;

/**
 * Store detail of a book that a forum item links to. The item's "oBookFile" extra is the book in
 * the store's book JSON (as BookStoreDataHandler.fillSimpleInfo reads it); the screen is the
 * store's book detail for it.
 */
public class Activity_BookDetailNew_V2 extends Ydx_BsBookDetail_v2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MBookSimpleInfo bookInfo = new MBookSimpleInfo();
		String bookFile = getIntent().getStringExtra("oBookFile");
		if (bookFile != null && bookFile.length() > 0) {
			try {
				BookStoreDataHandler.fillSimpleInfo(new JsonObject2(bookFile), bookInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The detail screen reads the book from "bookinfo"; without a cover it shows none.
		getIntent().putExtra("bookinfo", (android.os.Parcelable) bookInfo);
		if (bookInfo.coverUrl == null || bookInfo.coverUrl.length() <= 0)
			getIntent().putExtra("default_intent_key", Integer.MAX_VALUE);
		super.onCreate(savedInstanceState);
	}
}
