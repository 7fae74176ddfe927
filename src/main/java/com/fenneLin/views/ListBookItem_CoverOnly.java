/*
 * Builds three equal-width cover images in a horizontal row and, on bind, fills them from the
 * first books of a list of MBookSimpleInfo, hiding the cells beyond the list's size. Each shown
 * cover drops any earlier Picasso request and shows the default thumbnail before loading its URL.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A book list row of three covers side by side, from a list of three books.
 */
public class ListBookItem_CoverOnly extends MBaseListBookItemAbstract {
	private final AutoNightImageView[] covers = new AutoNightImageView[3];

	public ListBookItem_CoverOnly(Context context) {
		this(context, null);
	}

	public ListBookItem_CoverOnly(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int pad = DisplayUtils.dip2px(13);
		setPadding(pad, DisplayUtils.dip2px(8), pad, DisplayUtils.dip2px(8));
		for (int i = 0; i < covers.length; ++i) {
			covers[i] = new AutoNightImageView(context);
			covers[i].setScaleType(ImageView.ScaleType.FIT_XY);
			// A width of 0 with weight 1 shares the row equally, and the height is the theme's
			// cover height.
			LayoutParams lp = new LayoutParams(0, ThemeManager.coverHeight, 1);
			if (i > 0)
				lp.leftMargin = pad;
			addView(covers[i], lp);
		}
	}

	@Override
	public void bindData(int position, Object item) {
		List<?> books = (List<?>) item;
		for (int i = 0; i < covers.length; ++i) {
			if (i < books.size()) {
				BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) books.get(i);
				covers[i].setVisibility(VISIBLE);
				// A recycled row may still have a load running for an old book, and cancelling it
				// first keeps that picture from landing on this cell.
				Picasso.with(getContext()).cancelRequest(covers[i]);
				covers[i].setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.def_thumb, 1));
				if (info.coverUrl != null && info.coverUrl.length() > 0)
					Picasso.with(getContext()).load(info.coverUrl).into(covers[i]);
			} else {
				// INVISIBLE rather than GONE keeps the empty cells' space, so a short last row
				// keeps the same cover widths.
				covers[i].setVisibility(INVISIBLE);
			}
		}
	}
}
