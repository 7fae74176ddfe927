package com.fenneLin.views;

import android.view.View;
import android.widget.AbsListView;

import com.fenneLin.utils.ThemeManager;

/** Scroll-bar look of the shelf views. */
public class ScrollHelper {
	public static class Styler {
		/** Thin bar drawn over the content in the theme's secondary text colour. */
		public static void apply(AbsListView view) {
			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			view.setVerticalScrollBarEnabled(true);
			if (android.os.Build.VERSION.SDK_INT >= 29) {
				android.graphics.drawable.GradientDrawable thumb = new android.graphics.drawable.GradientDrawable();
				thumb.setColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				thumb.setCornerRadius(4);
				view.setVerticalScrollbarThumbDrawable(thumb);
			}
		}
	}
}
