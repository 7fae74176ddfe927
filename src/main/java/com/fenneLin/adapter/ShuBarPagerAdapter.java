/*
 * Feeds a fragment state pager with one ShuBarShareFragment per forum item. Each fragment is built
 * on demand in getItem from the item's avatar, forum id and title, plus the pin threshold current
 * at that moment. setPrimaryItem records the fragment the pager reports as primary, so callers can
 * reach the page on screen through getCurrentPage.
 */
package com.fenneLin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenneLin.activityComm.ShuBarShareFragment;
import com.fenneLin.bookshare.BookShareMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * One ShuBarShareFragment page per forum item of the share screen.
 */
public class ShuBarPagerAdapter extends FragmentStatePagerAdapter {
	private List<BookShareMeta.MbookBarBaseStyleItem> items = new ArrayList<BookShareMeta.MbookBarBaseStyleItem>();
	private ShuBarShareFragment currentPage;
	private int pinThreshold;

	public ShuBarPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setItems(List<BookShareMeta.MbookBarBaseStyleItem> list) {
		// The list is copied, so later changes to the caller's list don't reach the pager.
		items = new ArrayList<BookShareMeta.MbookBarBaseStyleItem>(list);
	}

	/**
	 * Height of the blank header that new pages keep above their rows.
	 */
	public void setPinThreshold(int pinThreshold) {
		this.pinThreshold = pinThreshold;
	}

	public ShuBarShareFragment getCurrentPage() {
		return currentPage;
	}

	@Override
	public Fragment getItem(int position) {
		BookShareMeta.MbookBarBaseStyleItem item = items.get(position);
		return ShuBarShareFragment.newInstance(item.iAvatar, item.iForumId, item.iTitle, pinThreshold);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The cast relies on every page object coming from getItem. currentPage stays null until
		// the pager first sets a primary item.
		currentPage = (ShuBarShareFragment) object;
	}
}
