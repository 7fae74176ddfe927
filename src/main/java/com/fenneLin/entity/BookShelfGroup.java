package com.fenneLin.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder on the shelf; iItems holds its books.
 */
public class BookShelfGroup extends BookShelfItem {
	public List<BookShelfItem> iItems = new ArrayList<BookShelfItem>();
	public int iMonthPkgRemainDays;

	private static final long serialVersionUID = 1L;

	/** A copy of the group with its own list of the same books. */
	public BookShelfGroup copy() {
		try {
			BookShelfGroup g = (BookShelfGroup) clone();
			g.iItems = iItems == null ? null : new ArrayList<BookShelfItem>(iItems);
			return g;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
