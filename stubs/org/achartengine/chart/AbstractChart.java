/* Replacement for the AChartEngine chart library: a chart that GraphicalView draws into its bounds. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public abstract class AbstractChart {
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/**
	 * Saves the canvas, clips it to the bounds unless text may stand outside them, and paints the
	 * renderer's background; the chart restores the canvas when done.
	 */
	protected static void beginDraw(Canvas canvas, DefaultRenderer r, int x, int y, int width, int height, Paint paint) {
		canvas.save();
		if (!r.iTextOutsideBounds) {
			canvas.clipRect(x, y, x + width, y + height);
		}
		paint.setStyle(Paint.Style.FILL);
		if (r.iApplyBackgroundColor) {
			paint.setColor(r.iBackgroundColor);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	/** The series renderer for the index, taken round the renderers there are; null when there are none. */
	protected static SimpleSeriesRenderer rendererAt(DefaultRenderer r, int index) {
		int size = r.iRenderers.size();
		return size > 0 ? r.iRenderers.get(index % size) : null;
	}

	/** Numbers on the axes: whole values without decimals. */
	protected static String formatLabel(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 100) / 100.0);
	}
}
