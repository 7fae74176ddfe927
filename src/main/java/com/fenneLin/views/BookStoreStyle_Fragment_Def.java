package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

/**
 * Row for a store style this version cannot show: it takes no room, and a click asks the user to
 * upgrade.
 */
public class BookStoreStyle_Fragment_Def extends BookStoreStyleBaseFragment {

	public BookStoreStyle_Fragment_Def(Context context) {
		super(context);
	}

	public BookStoreStyle_Fragment_Def(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_Fragment_Def(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void applyDefaultPadding() {
		setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onItemClick(View v) {
		Toast.makeText(getContext(), "当前使用版本过低，请先升级", Toast.LENGTH_SHORT).show();
		return true;
	}
}
