package com.fenneLin.effects;

import android.widget.SectionIndexer;

/**
 * Section index of a list grouped into consecutive sections (the folders of "my books"): the
 * section titles and how many rows each one holds.
 */
public class GroupIndexer implements SectionIndexer {

	private final String[] sections;
	private final int[] positions;
	private final int count;

	public GroupIndexer(String[] sections, int[] counts) {
		this.sections = sections;
		this.positions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			positions[i] = position;
			position += counts[i];
		}
		count = position;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * The first row of the section, or -1 when the index is outside the sections.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= positions.length) {
			return -1;
		}
		return positions[section];
	}

	/**
	 * The section holding the row, or -1 when the row is outside the list.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= count) {
			return -1;
		}
		int index = 0;
		while (index + 1 < positions.length && positions[index + 1] <= position) {
			index++;
		}
		return index;
	}
}
