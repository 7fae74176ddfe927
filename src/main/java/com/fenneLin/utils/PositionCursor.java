package com.fenneLin.utils;

import java.util.ArrayList;

/**
 * An ordered run of page numbers: the pages a reader holds in its window, first to last.
 */
public class PositionCursor {
	private final ArrayList<Integer> items = new ArrayList<Integer>();

	public int get(int index) {
		return items.get(index);
	}

	public int getLast() {
		return items.get(items.size() - 1);
	}

	public void addFirst(int page) {
		items.add(0, page);
	}

	public void addLast(int page) {
		items.add(page);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Keeps the entry at index alone.
	 */
	public void keepOnly(int index) {
		int page = items.get(index);
		items.clear();
		items.add(page);
	}
}
