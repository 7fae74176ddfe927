/*
 * Replacement for the AChartEngine chart library: a line chart. Each series is a line through its
 * points inside the renderer's x and y ranges, with its fills and point marks, over the axes,
 * numbered labels, grid and titles.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike AChartEngine's line chart, no legend is drawn and only the single point style and fill
 * type declared here exist.
 */
public class LineChart extends AbstractChart {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		beginDraw(canvas, r, x, y, width, height, paint);
		float left = x + r.iMargins[1];
		float top = y + r.iMargins[0];
		float right = x + width - r.iMargins[3];
		float bottom = y + height - r.iMargins[2];
		if (right <= left || bottom <= top) {
			canvas.restore();
			return;
		}

		paint.setColor(r.iMarginsColor);
		canvas.drawRect(x, y, x + width, top, paint);
		canvas.drawRect(x, bottom, x + width, y + height, paint);
		canvas.drawRect(x, top, left, bottom, paint);
		canvas.drawRect(right, top, x + width, bottom, paint);

		// The span comes only from the renderer's range, 0 to 1 until set. AChartEngine, when no
		// range is set, takes the range from the series' data.
		double xSpan = r.iXMax - r.iXMin;
		double ySpan = r.iYMax - r.iYMin;
		if (xSpan == 0) {
			xSpan = 1;
		}
		if (ySpan == 0) {
			ySpan = 1;
		}
		boolean showLabels = r.iShowText && r.iShowLabels;

		// Grid and labels, one step apart.
		paint.setStrokeWidth(1);
		paint.setTextSize(r.iLabelsTextSize);
		// Labels fall at equal steps from min to max, so 5 steps give 6 labels. AChartEngine
		// instead picks rounded values near the asked count.
		int xSteps = Math.max(1, r.iXLabels);
		for (int k = 0; k <= xSteps; k++) {
			double value = r.iXMin + xSpan * k / xSteps;
			float px = left + (float) ((value - r.iXMin) / xSpan) * (right - left);
			if (r.iShowGrid) {
				paint.setColor(r.iGridColor);
				canvas.drawLine(px, top, px, bottom, paint);
			}
			if (showLabels) {
				paint.setColor(r.iXLabelsColor);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(formatLabel(value), px, bottom + r.iXLabelsPadding + r.iLabelsTextSize, paint);
			}
		}
		int ySteps = Math.max(1, r.iYLabels);
		for (int k = 0; k <= ySteps; k++) {
			double value = r.iYMin + ySpan * k / ySteps;
			float py = bottom - (float) ((value - r.iYMin) / ySpan) * (bottom - top);
			if (r.iShowGrid) {
				paint.setColor(r.iGridColor);
				canvas.drawLine(left, py, right, py, paint);
			}
			if (showLabels) {
				paint.setColor(r.iYLabelsColors[0]);
				paint.setTextAlign(r.iYLabelsAlign);
				canvas.drawText(formatLabel(value), left - r.iYLabelsPadding, py + r.iLabelsTextSize / 3, paint);
			}
		}

		paint.setColor(r.iAxesColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		if (r.iShowText) {
			paint.setTextAlign(Paint.Align.CENTER);
			if (r.iChartTitle != null && r.iChartTitle.length() > 0) {
				paint.setTextSize(r.iChartTitleTextSize);
				paint.setColor(r.iTitleColor);
				canvas.drawText(r.iChartTitle, (left + right) / 2,
						y + Math.max(r.iChartTitleTextSize, (r.iMargins[0] + r.iChartTitleTextSize) / 2), paint);
			}
			paint.setTextSize(r.iAxisTitleTextSize);
			paint.setColor(r.iXLabelsColor);
			if (r.iXTitle != null && r.iXTitle.length() > 0) {
				canvas.drawText(r.iXTitle, (left + right) / 2,
						bottom + r.iXLabelsPadding + r.iLabelsTextSize + r.iAxisTitleTextSize * 1.2f, paint);
			}
			if (r.iYTitle != null && r.iYTitle.length() > 0) {
				float tx = x + r.iAxisTitleTextSize;
				float ty = (top + bottom) / 2;
				canvas.save();
				canvas.rotate(-90, tx, ty);
				canvas.drawText(r.iYTitle, tx, ty, paint);
				canvas.restore();
			}
		}

		for (int i = 0; i < mDataset.iSeries.size(); i++) {
			// Renderers are reused in turn when there are fewer of them than series, and a series
			// with none is drawn grey. AChartEngine takes the renderer at the same index and
			// throws when it is missing.
			drawSeries(canvas, paint, mDataset.iSeries.get(i), rendererAt(r, i), left, top, right, bottom, xSpan, ySpan);
		}
		canvas.restore();
	}

	private void drawSeries(Canvas canvas, Paint paint, XYSeries series, SimpleSeriesRenderer sr,
			float left, float top, float right, float bottom, double xSpan, double ySpan) {
		int n = series.iX.size();
		if (n == 0) {
			return;
		}
		float[] px = new float[n];
		float[] py = new float[n];
		Path line = new Path();
		for (int k = 0; k < n; k++) {
			px[k] = left + (float) ((series.iX.get(k) - mRenderer.iXMin) / xSpan) * (right - left);
			py[k] = bottom - (float) ((series.iY.get(k) - mRenderer.iYMin) / ySpan) * (bottom - top);
			if (k == 0) {
				line.moveTo(px[k], py[k]);
			} else {
				line.lineTo(px[k], py[k]);
			}
		}
		int color = sr != null ? sr.iColor : 0xFF888888;
		XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;

		if (xr != null) {
			for (XYSeriesRenderer.FillOutsideLine fill : xr.iFillOutsideLines) {
				if (fill.iType == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL) {
					Path area = new Path(line);
					area.lineTo(px[n - 1], bottom);
					area.lineTo(px[0], bottom);
					area.close();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(fill.iColor);
					canvas.drawPath(area, paint);
				}
			}
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(xr != null ? xr.iLineWidth : 1);
		canvas.drawPath(line, paint);

		if (xr != null && xr.iPointStyle == PointStyle.POINT) {
			float radius = mRenderer.iPointSize;
			for (int k = 0; k < n; k++) {
				// AChartEngine draws filled points as solid dots in the series colour and unfilled
				// ones as hollow rings. Here the flag puts the point fill colour inside a ring,
				// and without it the dot is solid.
				if (xr.iFillPoints) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(xr.iPointFillColor);
					canvas.drawCircle(px[k], py[k], radius, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(xr.iPointStrokeWidth);
					paint.setColor(color);
					canvas.drawCircle(px[k], py[k], radius, paint);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(color);
					canvas.drawCircle(px[k], py[k], radius, paint);
				}
			}
		}
		paint.setStyle(Paint.Style.FILL);
	}
}
