/*
 * Binds a header row like the other header styles, but it prefers altTitle over title and shows
 * moreText in extraView, which acts as a link. initViews registers the fragment as extraView's
 * click listener. onItemClick then opens Activity_Discount with moreParam and moreText from the
 * bound data. Clicks on any other view go to the base handler.
 */
package com.fenneLin.views;

import common.base.util.strings.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Activity_Discount;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_8_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightTextView labelView, extraView,descView;

	public BookStoreStyle_8_Fragment(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
	}

	public BookStoreStyle_8_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_8_Fragment(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		this.labelView = (AutoNightTextView) this.findViewById(R.id.label_tv);
		this.descView = (AutoNightTextView) this.findViewById(R.id.desc_tv);
		this.extraView = (AutoNightTextView) this.findViewById(R.id.extra_tv);
		this.extraView.setOnClickListener(this);
		super.initViews();
	}

	@Override
	public void bindData(Object item, int dataOffset) {
		super.bindData(item,dataOffset);
		BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) item;
		this.bindPosition(dataOffset, style.positionType);
		// A non-empty altTitle wins, and the regular title is used otherwise.
		if(StringUtils.isNotEmpty(style.altTitle)){
			this.descView.setText(style.altTitle);
		}else{
			this.descView.setText(style.title);
		}
		
		// As in the other headers, only the value 1 shows the red packet icon, and any other value
		// clears the icon and its padding from a previous bind.
		if (style.hasRedPacket == 1) {
			this.descView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
					.getDrawable(R.drawable.icon_shucheng_hb), null);
			this.descView.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
		} else {
			this.descView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			this.descView.setCompoundDrawablePadding(0);
		}
		
		// moreText is both the link label here and the second extra passed on click, and an empty
		// value gives a blank label.
		if (StringUtils.isNotEmpty(style.moreText)){
			this.extraView.setText(style.moreText);
		}else{
			this.extraView.setText("");
		}
	}

	@Override
	public boolean onItemClick(View view) {
		if (view == this.extraView) {
			// data comes from the base class, and the cast assumes the bound item was an
			// MBookStoreStyle.
			BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) data;
			Intent intent = new Intent(getContext(), Activity_Discount.class);
			intent.putExtra("default_intent_key", style.moreParam);
			intent.putExtra("default_intent_key2", style.moreText);
			ActivityNavigator.getInstance().startActivity(intent);
			return true;
		}
		return super.onItemClick(view);
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		this.labelView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		this.descView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		// extraView uses palette slot 10 rather than 3, which sets the link apart from plain extra
		// text.
		this.extraView.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
		super.applyTheme();
	}
}
