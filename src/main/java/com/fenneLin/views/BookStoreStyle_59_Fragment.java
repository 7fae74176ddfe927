/*
 * Wraps a BookCircleStyle_0_Fragment found in its layout and forwards setup, data, clicks, padding
 * and theming to it. bindData passes only the style's subStyles, with offset 0. initViews must run
 * before the other overrides, because they all dereference the inner view.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookstore.BookMeta;
import com.person.reader.R;

public class BookStoreStyle_59_Fragment extends BookStoreStyleBaseFragment {
	private BookCircleStyle_0_Fragment bookCircleStyle;

	public BookStoreStyle_59_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookStoreStyle_59_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_59_Fragment(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		this.bookCircleStyle = (BookCircleStyle_0_Fragment)this.findViewById(R.id.listbookcirclestyle);
		this.bookCircleStyle.initViews();
	}
	
	@Override
	public void bindData(Object item, int dataOffset) {
		super.bindData(item,dataOffset);
		BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) item;
		this.bookCircleStyle.bindData(style.subStyles, 0);
	}
	
	@Override
	public boolean onItemClick(View view) {
		// Clicks always count as handled here, while the inner view's onItemClick3 does the actual
		// work.
		this.bookCircleStyle.onItemClick3(view);
		return true;
	}
	
	@Override
	protected void applyDefaultPadding(){
		this.bookCircleStyle.applyDefaultPadding();
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		this.bookCircleStyle.applyLayout();
	}

}
