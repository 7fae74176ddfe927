/*
 * Stacks a single-line name over an intro of at most two lines, both cut with an ellipsis at the
 * end, and fills them from an MBookSimpleInfo on bind.
 */
package com.fenneLin.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * A book list row with the book's name and, under it, two lines of its introduction.
 */
public class ListBookItem_Name_Intro extends MBaseListBookItemAbstract {
	private final AutoNightTextView nameText;
	private final AutoNightTextView introText;

	public ListBookItem_Name_Intro(Context context) {
		this(context, null);
	}

	public ListBookItem_Name_Intro(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = DisplayUtils.dip2px(13);
		setPadding(pad, DisplayUtils.dip2px(10), pad, DisplayUtils.dip2px(10));
		nameText = new AutoNightTextView(context);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameText.setSingleLine();
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		addView(nameText);
		introText = new AutoNightTextView(context);
		introText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		introText.setMaxLines(2);
		introText.setEllipsize(TextUtils.TruncateAt.END);
		addView(introText);
	}

	@Override
	public void bindData(int position, Object item) {
		// The item must be an MBookSimpleInfo; anything else throws ClassCastException.
		BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) item;
		// Theme colour and tint are applied on every bind, so a recycled row picks up a theme
		// changed since it was built; slot 2 is used for the name and slot 3 for the intro.
		nameText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		introText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		nameText.setText(info.name);
		introText.setText(info.intro);
	}
}
