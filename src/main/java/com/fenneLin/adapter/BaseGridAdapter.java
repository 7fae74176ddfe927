package com.fenneLin.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a drag grid. Items from getMinPosition on can be picked up; one item can be hidden
 * while its snapshot flies elsewhere, and is dropped from the list once the flight has ended.
 */
public abstract class BaseGridAdapter extends BaseAdapter {
	protected Context context;
	public List items;
	private int hiddenPosition = -1;

	public BaseGridAdapter(Context context, List<?> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getMinPosition() {
		return 0;
	}

	public boolean isSelectable(int position) {
		return position >= getMinPosition() && position < getCount();
	}

	public void hideItem(int position) {
		hiddenPosition = position;
		notifyDataSetChanged();
	}

	public boolean isHidden(int position) {
		return position == hiddenPosition;
	}

	public void removeHiddenItem() {
		if (hiddenPosition >= 0 && hiddenPosition < getCount())
			items.remove(hiddenPosition);
		hiddenPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Called on the grid that received a flown item, to show its final rows.
	 */
	public void setAnimationFinished(boolean finished) {
		if (finished)
			notifyDataSetChanged();
	}
}
