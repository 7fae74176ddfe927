package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Data and binding of an expandable list: groups and, for each group, its children.
 * ExpandableGroupAdapter asks createViewHolder for a holder per row view (a new instance of the
 * subclass holding that row's views) and calls bindView on it.
 */
public abstract class GroupBaseAdapter {
	public Context context;
	public List<?> groups;
	public List<List<?>> groupItems;

	public GroupBaseAdapter(Context context, List<?> groups, List<List<?>> groupItems) {
		this.context = context;
		this.groups = groups;
		this.groupItems = groupItems;
	}

	public abstract GroupBaseAdapter createViewHolder(View convertView, boolean isGroup);

	/**
	 * childPosition is -1 for a group row; packedPosition holds the group in its upper and the
	 * child in its lower 16 bits.
	 */
	public abstract void bindView(Object item, boolean isGroup, boolean isLastChild, int groupPosition,
			int childPosition, int flatPosition, int packedPosition);
}
