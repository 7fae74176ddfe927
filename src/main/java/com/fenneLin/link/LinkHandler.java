package com.fenneLin.link;

import android.app.Activity;
import android.text.TextUtils;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.BookStoreStyleBaseFragment;

/**
 * Opens a link tapped in a forum or store text: it is turned into a store style (its url, the
 * id and type of the item holding it) and opened like any other style.
 */
public class LinkHandler {

	public static void handleLinkClick(AlignedTextView.LinkSpan span, long id, int type) {
		if (span == null || TextUtils.isEmpty(span.url)) {
			return;
		}
		Activity activity = ActivityNavigator.getInstance().getTopActivity();
		if (activity == null) {
			return;
		}
		BookMeta.MBookStoreStyle style = new BookMeta.MBookStoreStyle();
		style.url = span.url;
		style.name = span.text != null ? span.text : "";
		style.displayName = style.name;
		style.styleId = id;
		style.contentType = span.type;
		style.storeType = 1;
		style.itemType = 5;
		BookStoreStyleBaseFragment.openStyle(activity, style, Integer.MAX_VALUE);
	}
}
