/*
 * Binds a section header row. descView shows the style title with an optional trailing red packet
 * icon, extraView shows extraText or nothing, and labelView only receives theme colors. initViews
 * looks up the three text views before the base setup, bindData fills them, and applyTheme sets
 * the divider background and the per-view colors before calling the base.
 */
package com.fenneLin.views;

import common.base.util.strings.StringUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_5_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightTextView labelView, extraView,descView;

	public BookStoreStyle_5_Fragment(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
	}

	public BookStoreStyle_5_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_5_Fragment(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		this.labelView = (AutoNightTextView) this.findViewById(R.id.label_tv);
		this.descView = (AutoNightTextView) this.findViewById(R.id.desc_tv);
		this.extraView = (AutoNightTextView) this.findViewById(R.id.extra_tv);
		super.initViews();
	}

	@Override
	public void bindData(Object item, int dataOffset) {
		super.bindData(item,dataOffset);
		BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) item;
		// Position handling is left to the base, using the row's offset and the style's
		// positionType.
		this.bindPosition(dataOffset, style.positionType);
		this.descView.setText(style.title);
		// The icon shows only when hasRedPacket is exactly 1. Otherwise drawables and padding are
		// cleared, so a second bind cannot keep the icon from the first.
		if (style.hasRedPacket == 1) {
			this.descView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
					.getDrawable(R.drawable.icon_shucheng_hb), null);
			this.descView.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
		} else {
			this.descView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			this.descView.setCompoundDrawablePadding(0);
		}
		// A null or empty extraText becomes an empty string, so text from an earlier bind is
		// cleared.
		if (StringUtils.isNotEmpty(style.extraText)){
			this.extraView.setText(style.extraText);
		}else{
			this.extraView.setText("");
		}
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		// Palette slots: 4 for the label, 2 for the description and 3 for the extra text, each
		// paired with its night tint.
		this.labelView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		this.descView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		this.extraView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		super.applyTheme();
	}
}
