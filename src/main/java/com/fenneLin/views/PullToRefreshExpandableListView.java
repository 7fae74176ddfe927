package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView in which, in exclusive mode, opening a group closes the others, and a
 * tap on a child the click listener leaves alone opens that child (showing its tools) or closes
 * it again; one child is open at a time.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {
	private boolean exclusiveMode = false;
	private boolean childExpandEnable = true;
	private int openGroup = -1;
	private int openChild = -1;
	private OnChildClickListener childClickListener;

	public PullToRefreshExpandableListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (childClickListener != null && childClickListener.onChildClick(parent, v, groupPosition, childPosition, id))
					return true;
				if (!childExpandEnable)
					return false;
				if (isChildOpen(groupPosition, childPosition)) {
					openGroup = -1;
					openChild = -1;
				} else {
					openGroup = groupPosition;
					openChild = childPosition;
				}
				notifyChanged();
				return true;
			}
		});
		super.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (!exclusiveMode)
					return;
				ExpandableListAdapter adapter = getExpandableListAdapter();
				int count = adapter == null ? 0 : adapter.getGroupCount();
				for (int i = 0; i < count; ++i)
					if (i != groupPosition && isGroupExpanded(i))
						collapseGroup(i);
			}
		});
	}

	private void notifyChanged() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter instanceof android.widget.BaseExpandableListAdapter)
			((android.widget.BaseExpandableListAdapter) adapter).notifyDataSetChanged();
		else
			invalidateViews();
	}

	@Override
	public void setOnChildClickListener(OnChildClickListener listener) {
		childClickListener = listener;
	}

	/**
	 * With exclusive mode only one group is open at a time.
	 */
	public void setExclusiveMode(boolean exclusive) {
		exclusiveMode = exclusive;
	}

	/**
	 * Whether taps open children; turning it off closes the open child.
	 */
	public void setChildExpandEnable(boolean enable) {
		childExpandEnable = enable;
		if (!enable && openGroup >= 0) {
			openGroup = -1;
			openChild = -1;
			notifyChanged();
		}
	}

	public boolean isChildOpen(int groupPosition, int childPosition) {
		return groupPosition == openGroup && childPosition == openChild;
	}
}
