package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;

/**
 * Base of the book bar post rows that carry a small type tag before their title. Rows with
 * pictures keep them in body_ll and an attached local book in book_ll; both are looked up after
 * the row's own views.
 */
public class BookBarStyleCommonBaseFragment extends BookBarStyleBaseFragment {
	protected View bodyView;
	protected View bookView;

	public BookBarStyleCommonBaseFragment(Context context) {
		super(context);
	}

	public BookBarStyleCommonBaseFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarStyleCommonBaseFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		bodyView = findViewById(R.id.body_ll);
		bookView = findViewById(R.id.book_ll);
		super.initViews();
	}

	/**
	 * Background of a type tag: type 0 an outline in color, any other type filled with color;
	 * small rounded corners either way.
	 */
	protected Drawable createTypeBackground(int type, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setCornerRadius(DisplayUtils.dip2px(2));
		d.setStroke(DisplayUtils.dip2px(1), color);
		d.setColor(type == 0 ? Color.TRANSPARENT : color);
		return d;
	}
}
