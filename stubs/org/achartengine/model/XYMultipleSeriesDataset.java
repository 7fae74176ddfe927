/* Replacement for the AChartEngine chart library: the lines of a line chart. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	public final List<XYSeries> iSeries = new ArrayList<XYSeries>();

	/** Adds a series. */
	public void addSeries(XYSeries series) {
		iSeries.add(series);
	}

	/** Removes the series at index. */
	public void removeSeries(int index) {
		iSeries.remove(index);
	}
}
