package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf adapter over a list of BookShelfItem with one layout per kind of entry: 0 placeholder
 * (raw type -1 or -3, the reading box), 1 import entry (raw type -2), 2 book, 3 group. The
 * layout and id arrays are parallel in that order; each inflated row gets the id of its kind,
 * which the holder reads. The holder passed in is the prototype: createHolder makes one holder
 * per row, bindData fills it, and onItemClick2 applies the theme whenever owner.contentTask
 * moves on. Pinned (top) entries follow the header entries of the reading box.
 */
public class MultiLayoutAdapter extends BaseAdapter {
	/** Told after every notifyDataSetChanged. */
	public interface DataArrivedListener {
		void onRefresh();
	}

	/** Id of the reading box group. */
	private static final long READING_BOX_ID = 2147483548L;

	/** The adapter keeps its own theme version; Refreshable bumps owner.contentTask. */
	public final MultiLayoutAdapter owner = this;
	public int contentTask = 0;

	@SuppressWarnings("unchecked")
	public List<BookShelfItem> items;
	/** Pinned entries (iTop > 0) in shelf order, as updateTopItems last found them. */
	public List<BookShelfItem> topItems = new ArrayList<BookShelfItem>();

	private final BaseItemAdapter holder;
	private final int[] layouts;
	private final int[] ids;
	private int displayMode = 0;
	private boolean editMode = false;
	private int draggingPosition = -1;
	private boolean dataChanged = false;
	private boolean pinnedDragging = false;
	private DataArrivedListener dataArrivedListener;

	@SuppressWarnings("unchecked")
	public MultiLayoutAdapter(BaseItemAdapter holder, int[] layouts, int[] ids) {
		this.holder = holder;
		this.layouts = layouts;
		this.ids = ids;
		this.items = (List<BookShelfItem>) holder.data;
		if (items == null)
			items = new ArrayList<BookShelfItem>();
		updateTopItems();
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

	@Override
	public int getViewTypeCount() {
		return layouts.length;
	}

	@Override
	public int getItemViewType(int position) {
		BookShelfItem item = items.get(position);
		if (item instanceof BookShelfGroup)
			return 3;
		if (item.iFileTypeRaw == -2)
			return 1;
		if (item.iFileTypeRaw == -1 || item.iFileTypeRaw == -3)
			return 0;
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		if (view == null || !Integer.valueOf(type).equals(view.getTag(R.id.tag_second))) {
			if (layouts[type] == 0) {
				view = new View(parent.getContext());
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(layouts[type], parent, false);
			}
			view.setId(ids[type]);
			view.setTag(R.id.tag_second, type);
			view.setTag(layouts[type] == 0 ? null : holder.createHolder(view, type));
			view.setTag(R.id.tag_third, Integer.valueOf(contentTask - 1));
		}
		BaseItemAdapter rowHolder = (BaseItemAdapter) view.getTag();
		if (rowHolder != null) {
			if (!Integer.valueOf(contentTask).equals(view.getTag(R.id.tag_third))) {
				rowHolder.onItemClick2(view, position);
				view.setTag(R.id.tag_third, Integer.valueOf(contentTask));
			}
			rowHolder.bindData(position, items.get(position));
			// the list rows' holder binds a row transparent: it fades in
			if (view.getAlpha() < 1f)
				view.animate().alpha(1f).setDuration(150);
		}
		view.setVisibility(position == draggingPosition ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	/** Later changes mark the data changed, so top items are found again before the next notify. */
	@Override
	public void notifyDataSetChanged() {
		if (dataChanged) {
			dataChanged = false;
		}
		updateTopItems();
		super.notifyDataSetChanged();
		if (dataArrivedListener != null)
			dataArrivedListener.onRefresh();
	}

	public void setDataArrivedListener(DataArrivedListener listener) {
		dataArrivedListener = listener;
	}

	/** Mode 1: the list starts with the reading box, counted as header entries. */
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	public void setEditMode(boolean edit) {
		editMode = edit;
	}

	/** The row at this position is drawn invisible while it is dragged; -1 for none. */
	public void setDraggingPosition(int position) {
		draggingPosition = position;
	}

	public void setDataChanged(boolean changed) {
		dataChanged = changed;
	}

	public void setPinnedDragging(boolean dragging) {
		pinnedDragging = dragging;
	}

	public boolean isGroupAt(int position) {
		return position >= 0 && position < getCount() && items.get(position) instanceof BookShelfGroup;
	}

	/** Null outside the list. */
	public BookShelfItem getItemAt(int position) {
		if (position < 0 || position >= getCount())
			return null;
		return items.get(position);
	}

	/** Leading reading-box entries (position Integer.MIN_VALUE) in display mode 1. */
	public int getHeaderCount() {
		if (displayMode != 1)
			return 0;
		int count = 0;
		for (BookShelfItem item : items) {
			if (item.iPosition != Integer.MIN_VALUE)
				break;
			count++;
		}
		return count;
	}

	/** Entries that can't be selected: placeholders, the import entry and the reading box. */
	public int getPlaceholderCount() {
		int count = 0;
		for (BookShelfItem item : items) {
			if (item.iFileTypeRaw == -1 || item.iFileTypeRaw == -2 || item.iFileTypeRaw == -3
					|| (item instanceof BookShelfGroup && item.iId == READING_BOX_ID))
				count++;
		}
		return count;
	}

	/** Groups after the header entries. */
	public int getGroupCount() {
		int count = 0;
		for (int i = getHeaderCount(); i < getCount(); i++) {
			if (items.get(i) instanceof BookShelfGroup)
				count++;
		}
		return count;
	}

	public void updateTopItems() {
		topItems = new ArrayList<BookShelfItem>();
		if (items == null)
			return;
		for (int i = getHeaderCount(); i < items.size(); i++) {
			BookShelfItem item = items.get(i);
			if (item.iTop > 0)
				topItems.add(item);
		}
	}

	public int getTopCount() {
		return topItems.size();
	}

	/** A newly pinned entry goes first, right after the header entries. */
	public int getTopInsertIndex() {
		return getHeaderCount();
	}

	/** The book read last stands first after the pinned entries; counted from the headers. */
	public int getCurrentIndex() {
		int index = getTopCount();
		int last = getCount() - getHeaderCount() - 1;
		if (index > last)
			index = Math.max(last, 0);
		return index;
	}

	public int getPinnedStart() {
		return getHeaderCount();
	}

	public int getPinnedEnd() {
		return getHeaderCount() + getTopCount() - 1;
	}

	/** Where an entry of the pinned block lands once unpinned: the end of the block. */
	public int getUnpinPosition(int position) {
		int pos = getPinnedEnd();
		return pos < getHeaderCount() ? getHeaderCount() : pos;
	}

	/** Pins the entry, stores it and moves it to the start of the pinned block. */
	public void pinItem(int position) {
		BookShelfItem item = getItemAt(position);
		if (item == null)
			return;
		int top;
		if (item instanceof BookShelfGroup)
			top = Config.UpdateGroupToTop((BookShelfGroup) item, true);
		else
			top = Config.UpdateReadRecordToTop(item.iId, -1);
		if (top <= 0)
			return;
		item.iTop = top;
		items.remove(position);
		items.add(getPinnedStart(), item);
		updateTopItems();
		notifyDataSetChanged();
	}

	/** Unpins the entry, stores it and moves it to just after the pinned block. */
	public void unpinItem(int position) {
		BookShelfItem item = getItemAt(position);
		if (item == null)
			return;
		int target = getUnpinPosition(position);
		if (item instanceof BookShelfGroup)
			Config.UpdateGroupToTop((BookShelfGroup) item, false);
		else
			Config.UpdateReadRecord(item.iId, 0);
		item.iTop = 0;
		items.remove(position);
		items.add(Math.min(target, items.size()), item);
		updateTopItems();
	}

	/** Moves one entry; the caller notifies. */
	public void moveItem(int from, int to) {
		if (from == to || from < 0 || to < 0 || from >= getCount() || to >= getCount())
			return;
		items.add(to, items.remove(from));
	}

	/** Whether a book can be put together with the entry at this position. */
	public boolean canMergeInto(int from, int to) {
		BookShelfItem source = getItemAt(from);
		BookShelfItem target = getItemAt(to);
		if (source == null || target == null || from == to || source instanceof BookShelfGroup)
			return false;
		if (source.iFileTypeRaw < 0 || target.iFileTypeRaw == -1 || target.iFileTypeRaw == -2 || target.iFileTypeRaw == -3)
			return false;
		if (target instanceof BookShelfGroup)
			return target.iId != READING_BOX_ID && target.iMonthPkgId <= 0 && target.iGroupId != -2147483647;
		return target.iFileTypeRaw >= 0 && target.iPosition != Integer.MIN_VALUE;
	}

	/**
	 * Puts the book at from into the group at to, or makes a new group of the two books. Returns
	 * the group's position afterwards, or -1 when nothing was merged.
	 */
	public int mergeItems(int from, int to) {
		if (!canMergeInto(from, to))
			return -1;
		BookShelfItem source = items.get(from);
		BookShelfItem target = items.get(to);
		BookShelfGroup group;
		List<BookShelfItem> moved = new ArrayList<BookShelfItem>();
		if (target instanceof BookShelfGroup) {
			group = (BookShelfGroup) target;
		} else {
			group = Config.addDefaultBookShelf();
			if (group == null)
				return -1;
			target.iGroupId = group.iGroupId;
			target.iTop = 0;
			group.iItems.add(target);
			moved.add(target);
			items.set(to, group);
		}
		source.iGroupId = group.iGroupId;
		source.iTop = 0;
		group.iItems.add(0, source);
		moved.add(0, source);
		Config.updateBooksGroupAndClearTop(moved, group.iGroupId);
		items.remove(from);
		updateTopItems();
		return from < to ? to - 1 : to;
	}

	/**
	 * Stores the order: pinned entries through Config.resetTopItems, every other book (group
	 * members in their group's place) numbered from 0 through Config.updateBooksOrder.
	 */
	public void saveOrder() {
		updateTopItems();
		Config.resetTopItems(topItems);
		List<BookShelfItem> ordered = new ArrayList<BookShelfItem>();
		int position = -1;
		for (int i = getHeaderCount(); i < getCount(); i++) {
			BookShelfItem item = items.get(i);
			if (item instanceof BookShelfGroup) {
				for (BookShelfItem child : ((BookShelfGroup) item).iItems) {
					child.iPosition = ++position;
					ordered.add(child);
				}
			} else if (item.iTop <= 0 && item.iFileTypeRaw != -1 && item.iFileTypeRaw != -2 && item.iFileTypeRaw != -3) {
				item.iPosition = ++position;
				ordered.add(item);
			}
		}
		Config.updateBooksOrder(ordered);
	}
}
