package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the rows of a book list; a row shows the item at a position.
 */
public abstract class MBaseListBookItemAbstract extends LinearLayout {

	public MBaseListBookItemAbstract(Context context) {
		super(context);
	}

	public MBaseListBookItemAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void bindData(int position, Object item);
}
