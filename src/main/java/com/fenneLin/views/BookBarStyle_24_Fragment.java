/*
 * Binds a title-only item into a row with a transparent background and colours the title with the
 * secondary palette entry and its night tint.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarStyle_24_Fragment extends BookBarStyleBaseFragment
{
	public BookBarStyle_24_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BookBarStyle_24_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_24_Fragment(Context context)
	{
		super(context);
	}

	AutoNightTextView titleView;

	@Override
	public void initViews()
	{
		titleView=(AutoNightTextView) findViewById(R.id.title_atntv);
		super.initViews();
	}

	@Override
	public void bind(Object item, int position)
	{
		super.bind(item, position);
		// Any item other than MbookBarStyle_8Item makes this cast throw ClassCastException. Only
		// its title is used.
		BookShareMeta.MbookBarStyle_8Item dItem = (BookShareMeta.MbookBarStyle_8Item) item;
		titleView.setText(dItem.iTitle);
	}

	@Override
	public boolean dispatchClick(View view)
	{
		return super.dispatchClick(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void applyStyle()
	{
		// This row uses a transparent background where the other rows use the divider drawable, so
		// it draws no separator of its own.
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.transparentbg, new int[]
		{
			0 }));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		super.applyStyle();
	}

}
