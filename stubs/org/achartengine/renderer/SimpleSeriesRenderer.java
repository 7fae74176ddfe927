/* Replacement for the AChartEngine chart library: how one series (a pie slice or a line) is drawn. */
package org.achartengine.renderer;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {
	public int iColor = 0xFF0000FF;
	public NumberFormat iChartValuesFormat;

	/** The series colour. */
	public void setColor(int color) {
		iColor = color;
	}

	/** The format of the values written on the chart. */
	public void setChartValuesFormat(NumberFormat format) {
		iChartValuesFormat = format;
	}
}
