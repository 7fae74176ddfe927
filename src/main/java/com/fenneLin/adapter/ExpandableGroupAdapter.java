/*
 * Bridges a GroupBaseAdapter's group list and per-group child lists to an expandable list view,
 * reading counts and items straight from the wrapped adapter's public fields. Each new row view
 * gets its holder from createViewHolder, which is stored as the view's tag and reused when the
 * view is recycled. Group and child views both call bindView on that holder with the item, the
 * group and child positions, the flat index from flatPosition and a packed position. Ids are plain
 * positions, and hasStableIds reports false.
 */
package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * Expandable list adapter over a GroupBaseAdapter: group rows come from groupLayout, child rows
 * from childLayout, and each row view keeps its holder as its tag.
 */
public class ExpandableGroupAdapter extends BaseExpandableListAdapter {
	public GroupBaseAdapter adapter;
	private int groupLayout;
	private int childLayout;

	public ExpandableGroupAdapter(GroupBaseAdapter adapter, int groupLayout, int childLayout) {
		this.adapter = adapter;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
	}

	@Override
	public int getGroupCount() {
		return adapter.groups == null ? 0 : adapter.groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null groupItems, or a group past the end of groupItems, counts as having no children,
		// so there may be more groups than child lists.
		if (adapter.groupItems == null || groupPosition >= adapter.groupItems.size())
			return 0;
		List<?> children = adapter.groupItems.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return adapter.groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return adapter.groupItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view whose tag isn't a GroupBaseAdapter holder is inflated afresh. The
		// isGroup flag tells createViewHolder which of the two layouts it is holding.
		if (convertView == null || !(convertView.getTag() instanceof GroupBaseAdapter)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(groupLayout, parent, false);
			convertView.setTag(adapter.createViewHolder(convertView, true));
		}
		GroupBaseAdapter holder = (GroupBaseAdapter) convertView.getTag();
		// The group row packs its group into the upper 16 bits and 0xffff into the lower ones, so
		// group 2 packs to 0x2ffff.
		holder.bindView(getGroup(groupPosition), true, false, groupPosition, -1,
				flatPosition(groupPosition, -1), groupPosition << 16 | 0xffff);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null || !(convertView.getTag() instanceof GroupBaseAdapter)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(childLayout, parent, false);
			convertView.setTag(adapter.createViewHolder(convertView, false));
		}
		GroupBaseAdapter holder = (GroupBaseAdapter) convertView.getTag();
		// Only the low 16 bits of the child are kept, so group 1 child 3 packs to 0x10003.
		holder.bindView(getChild(groupPosition, childPosition), false, isLastChild, groupPosition, childPosition,
				flatPosition(groupPosition, childPosition), groupPosition << 16 | (childPosition & 0xffff));
		return convertView;
	}

	/**
	 * Index of the row among all groups and children, as if every group were expanded.
	 */
	private int flatPosition(int groupPosition, int childPosition) {
		// Each earlier group adds its own row plus all its children, whether expanded or not. The
		// +1 then steps past this group's row, and childPosition -1 gives the group row itself.
		// With groups of 2 and 3 children, group 1 child 0 gives (1+2)+1+0 = 4, and group 1 itself
		// gives 3.
		int flat = 0;
		for (int g = 0; g < groupPosition; ++g)
			flat += 1 + getChildrenCount(g);
		return flat + 1 + childPosition;
	}
}
