package com.fenneLin.effects;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * Section index of a list sorted by first letter. Each row's letter is given in order; the
 * sections are the characters of the alphabet ("#" first for names not starting with A-Z).
 */
public class LetterIndexer implements SectionIndexer {

	private final List<String> letters;
	private final String[] sections;
	private final String alphabet;
	/** Section to first row, filled as sections are asked for; reset() empties it. */
	private final SparseIntArray positionCache = new SparseIntArray();

	public LetterIndexer(List<String> letters, String alphabet) {
		this.letters = letters;
		this.alphabet = alphabet;
		sections = new String[alphabet.length()];
		for (int i = 0; i < alphabet.length(); i++) {
			sections[i] = String.valueOf(alphabet.charAt(i));
		}
	}

	/**
	 * Forgets the cached positions after the rows changed.
	 */
	public void reset() {
		positionCache.clear();
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * The first row whose letter is this section's letter or a later one; the row count when
	 * every row comes before it.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length) {
			return -1;
		}
		int cached = positionCache.get(section, -1);
		if (cached >= 0) {
			return cached;
		}
		int position = letters.size();
		for (int i = 0; i < letters.size(); i++) {
			if (sectionOf(letters.get(i)) >= section) {
				position = i;
				break;
			}
		}
		positionCache.put(section, position);
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= letters.size()) {
			return -1;
		}
		return sectionOf(letters.get(position));
	}

	/**
	 * A letter outside the alphabet counts as the first section ("#").
	 */
	private int sectionOf(String letter) {
		if (letter == null || letter.length() == 0) {
			return 0;
		}
		int index = alphabet.indexOf(Character.toUpperCase(letter.charAt(0)));
		return index < 0 ? 0 : index;
	}
}
