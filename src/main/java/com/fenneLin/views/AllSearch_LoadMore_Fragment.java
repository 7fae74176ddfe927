/*
 * Shows a centred label as the last row of a search section and opens the search result screen
 * when that row is tapped. initViews adds the label, bind sets its text from the bound search
 * item, applyStyle colours it from the theme, and dispatchClick starts the result activity with
 * the item's keywords.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.Cmcc_BsSearchResult;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.ThemeManager;

/**
 * The last row of a search section: a tap opens all results for the section's keywords.
 */
public class AllSearch_LoadMore_Fragment extends BookBarStyleBaseFragment {
	private TextView moreText;

	public AllSearch_LoadMore_Fragment(Context context) {
		super(context);
	}

	public AllSearch_LoadMore_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllSearch_LoadMore_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		moreText = new TextView(getContext());
		moreText.setGravity(Gravity.CENTER);
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addView(moreText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.initViews();
	}

	@Override
	public void bind(Object data, int position) {
		super.bind(data, position);
		BookMeta.MBookSearchItem item = (BookMeta.MBookSearchItem) data;
		// A null or empty title falls back to a fixed default label, e.g. title "" shows the
		// default.
		moreText.setText(item.title != null && item.title.length() > 0 ? item.title : "查看更多");
	}

	@Override
	public void applyStyle() {
		moreText.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		super.applyStyle();
	}

	@Override
	public boolean dispatchClick(View view) {
		// Clicks on any other view are not consumed here; returning false leaves them to other
		// handlers.
		if (view != this)
			return false;
		// Casts the bound data, so anything other than an MBookSearchItem throws
		// ClassCastException here, as it would in bind.
		BookMeta.MBookSearchItem item = (BookMeta.MBookSearchItem) data;
		Intent intent = new Intent(getContext(), Cmcc_BsSearchResult.class);
		// The keywords go under "default_intent_key" exactly as they are, including null.
		intent.putExtra("default_intent_key", item.keywords);
		getContext().startActivity(intent);
		return true;
	}
}
