/* Replacement for the AChartEngine chart library: the points of one line, in the order added. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	public String iTitle;
	public final List<Double> iX = new ArrayList<Double>();
	public final List<Double> iY = new ArrayList<Double>();

	/** Every series is drawn on the one y scale here, whatever its scale number. */
	public XYSeries(String title, int scaleNumber) {
		iTitle = title;
	}

	public void add(double x, double y) {
		iX.add(x);
		iY.add(y);
	}
}
