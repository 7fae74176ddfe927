/* Replacement for the AChartEngine chart library: a chart that GraphicalView draws into its bounds. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/** Numbers on the axes: whole values without decimals. */
	protected static String formatLabel(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 100) / 100.0);
	}
}
