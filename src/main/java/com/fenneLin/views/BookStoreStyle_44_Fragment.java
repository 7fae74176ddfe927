/*
 * Fills a text-only row with the titles of the first and second sub-items, themes both texts and
 * uses a divider drawable as the row background. Only a click on the row itself opens the first
 * sub-item.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_44_Fragment extends BookStoreStyleBaseFragment {
	private AlignedTextView titleText;
	private AlignedTextView descText;

	public BookStoreStyle_44_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_44_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_44_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		titleText = (AlignedTextView) findViewById(R.id.title_tv);
		descText = (AlignedTextView) findViewById(R.id.desc_tv);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		BookMeta.MBookStoreStyle bookInfo = (BookMeta.MBookStoreStyle) data;
		bindPosition(position, bookInfo.positionType);
		// Requires at least two sub-items; with fewer, get throws IndexOutOfBoundsException.
		titleText.setText(bookInfo.subStyles.get(0).title);
		descText.setText(bookInfo.subStyles.get(1).title);
	}

	@Override
	public boolean onItemClick(View view) {
		// Clicks reported from any view other than this row return false and are not handled here.
		if (view == this) {
			return onSubItemClick(((BookMeta.MBookStoreStyle) data).subStyles.get(0));
		}
		return false;
	}

	@Override
	public void applyTheme() {
		// The background is reset on every theme change, so it matches the current theme.
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		descText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		super.applyTheme();
	}

}
