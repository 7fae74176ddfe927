/* Replacement for the AChartEngine chart library: the named values of a pie chart. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	public String iTitle;
	public final List<String> iCategories = new ArrayList<String>();
	public final List<Double> iValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		iTitle = title;
	}

	public void add(String category, double value) {
		iCategories.add(category);
		iValues.add(value);
	}

	/** Removes every value. */
	public void clear() {
		iCategories.clear();
		iValues.clear();
	}

	/** The number of values. */
	public int getItemCount() {
		return iValues.size();
	}
}
