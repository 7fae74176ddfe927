/*
 * Section-title row for the book store list: it puts the entity's title into one TextView and
 * picks one of two backgrounds from titleBgType.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.person.reader.R;

public class BookStoreStyle_54_Fragment extends  BookStoreStyleBaseFragment{
	
	private TextView titleTv;

	public BookStoreStyle_54_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_54_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_54_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		titleTv = (TextView) findViewById(R.id.space_title_tv);
	}
	
	@Override
	public void bindData(Object data,int index) {
		super.bindData(data,index);
		BookMeta.MBookStoreStyle entity = (BookMeta.MBookStoreStyle) data;
		titleTv.setText(entity.title);
		// titleBgType 1 selects title_bg_02, and every other value, including 0, selects title_bg,
		// so a reused row always gets one of the two backgrounds.
		if(entity.titleBgType == 1){
			titleTv.setBackgroundResource(R.drawable.title_bg_02);
		}else{
			titleTv.setBackgroundResource(R.drawable.title_bg);
		}
		
	}
	
	@Override
	protected void applyDefaultPadding() {
		setPadding(0, 0, 0, 0);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
	}
	
}
