/*
 * Base for adapters that also serve as row holders. It keeps the context, the raw data list, an
 * items list, and dirty and expanded flags, and leaves row creation and binding to subclasses.
 */
package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class  BaseItemAdapter implements ItemBinder {
	public List data;
	public List<? extends BaseItem> items;
	/**
	 * Static, so a position set through any instance is seen by every adapter of this kind.
	 */
	public static int selectedPosition = -1;
	public int pendingPosition = -1;
	public boolean expanded = false;
	public Context context;

	public boolean dirty;

	public BaseItemAdapter(Context context, List<?> groups) {
		this.context = context;
		data = groups;
		dirty = false;
	}

	public BaseItemAdapter(Context context, List<?> groups,
			boolean isInitDirty, boolean initExpanded) {
		this.context = context;
		data = groups;
		// Both dirty and expanded are taken from the arguments.
		dirty = isInitDirty;
		expanded = initExpanded;
	}

	public void setSelectedPosition(int position) {
		BaseItemAdapter.selectedPosition = position;
	}

	/**
	 * Does nothing by default; subclasses override it to react to a row click.
	 */
	public void onItemClick2(View view, int groupPosition) {
		return;
	};
}
