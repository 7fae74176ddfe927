/* Replacement for the youth banner library (1.4-style API): the page animations Banner takes. */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
	/** The plain slide: pages are left as the pager places them. */
	public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
		@Override
		public void transformPage(View page, float position) {
		}
	};
}
