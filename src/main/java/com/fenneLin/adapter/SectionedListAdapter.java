package com.fenneLin.adapter;

import android.view.View;
import android.widget.SectionIndexer;

import com.fenneLin.effects.GroupIndexer;
import com.fenneLin.views.PinnedHeaderPullToRefreshListView;

/**
 * An AdapterWrapper whose rows fall into sections given by a SectionIndexer, for a list with a
 * pinned section header.
 */
public class SectionedListAdapter extends AdapterWrapper implements SectionIndexer,
		PinnedHeaderPullToRefreshListView.PinnedHeaderAdapter {
	private SectionIndexer indexer;

	public SectionedListAdapter(BaseItemAdapter itemAdapter, int layoutResId) {
		super(itemAdapter, layoutResId);
	}

	public void setIndexer(SectionIndexer indexer) {
		this.indexer = indexer;
	}

	/**
	 * Sections as titles and the number of rows in each, in row order.
	 */
	public void setSections(String[] titles, int[] counts) {
		setIndexer(new GroupIndexer(titles, counts));
	}

	public String getSectionLabel(int section) {
		Object[] sections = getSections();
		if (section < 0 || section >= sections.length)
			return "";
		return String.valueOf(sections[section]);
	}

	@Override
	public Object[] getSections() {
		return indexer == null ? new String[0] : indexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return indexer == null ? -1 : indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexer == null ? -1 : indexer.getSectionForPosition(position);
	}

	/**
	 * SECTION_INVALIDATE without sections, SECTION_HOLD for the last row of a section (its header
	 * is pushed away by the next one), SECTION_EXPLORE inside a section.
	 */
	@Override
	public int getSectionType(int position) {
		if (indexer == null || getCount() == 0 || position < 0)
			return SECTION_INVALIDATE;
		int nextStart = getPositionForSection(getSectionForPosition(position) + 1);
		if (nextStart != -1 && position == nextStart - 1)
			return SECTION_HOLD;
		return SECTION_EXPLORE;
	}

	@Override
	public void configureHeader(View item, View header, int position, int alpha) {
		bindSectionHeader(item, header, position, alpha);
	}

	/**
	 * Fills the pinned header for the section of position; subclasses draw their own header.
	 */
	public void bindSectionHeader(View convertView, View header, int position, int flags) {
	}
}
