/*
 * Serves a list of views supplied by the caller as pager pages, with each page's view also serving
 * as its key object. instantiateItem adds the view to the container and destroyItem removes it
 * again.
 */
package com.fenneLin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of page views.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<? extends View> pages;

	public ViewPagerAdapter(List<? extends View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A view can have only one parent and addView throws if it already has one, so the view is
		// first detached from any earlier container.
		if (page.getParent() != null)
			((ViewGroup) page.getParent()).removeView(page);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
