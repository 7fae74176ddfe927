/*
 * Replacement for the AChartEngine chart library: how a line chart is drawn, its axes, labels and
 * grid.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	public String iXTitle = "";
	public String iYTitle = "";
	public float iAxisTitleTextSize = 12;
	public double iXMin;
	public double iXMax = 1;
	public double iYMin;
	public double iYMax = 1;
	public int iAxesColor = Color.LTGRAY;
	public int iXLabelsColor = Color.LTGRAY;
	public int[] iYLabelsColors = new int[]{Color.LTGRAY};
	public float iXLabelsPadding;
	public float iYLabelsPadding;
	public int iXLabels = 5;
	public int iYLabels = 5;
	public Paint.Align iYLabelsAlign = Paint.Align.CENTER;
	public boolean iShowGrid;
	public int iGridColor = Color.argb(75, 200, 200, 200);
	public int iMarginsColor = Color.TRANSPARENT;
	public float iPointSize = 3;

	/** The x axis title. */
	public void setXTitle(String title) {
		iXTitle = title;
	}

	/** The y axis title. */
	public void setYTitle(String title) {
		iYTitle = title;
	}

	/** The axis titles text size. */
	public void setAxisTitleTextSize(float size) {
		iAxisTitleTextSize = size;
	}

	/** The legend text size: no legend is drawn here. */
	public void setLegendTextSize(float size) {
	}

	public void setXAxisMin(double xMin) {
		iXMin = xMin;
	}

	public void setXAxisMax(double xMax) {
		iXMax = xMax;
	}

	public void setYAxisMin(double yMin) {
		iYMin = yMin;
	}

	public void setYAxisMax(double yMax) {
		iYMax = yMax;
	}

	/** The axes colour. */
	public void setAxesColor(int color) {
		iAxesColor = color;
	}

	/** The x labels colour. */
	public void setXLabelsColor(int color) {
		iXLabelsColor = color;
	}

	/** The y labels colour of a scale (the chart draws scale 0). */
	public void setYLabelsColor(int scale, int color) {
		if (scale >= iYLabelsColors.length) {
			int[] colors = new int[scale + 1];
			System.arraycopy(iYLabelsColors, 0, colors, 0, iYLabelsColors.length);
			iYLabelsColors = colors;
		}
		iYLabelsColors[scale] = color;
	}

	/** The gap between the x axis and its labels. */
	public void setXLabelsPadding(float padding) {
		iXLabelsPadding = padding;
	}

	/** The gap between the y axis and its labels. */
	public void setYLabelsPadding(float padding) {
		iYLabelsPadding = padding;
	}

	/** The number of steps between x labels. */
	public void setXLabels(int count) {
		iXLabels = count;
	}

	/** The number of steps between y labels. */
	public void setYLabels(int count) {
		iYLabels = count;
	}

	/** The alignment of the y labels to the point left of the axis. */
	public void setYLabelsAlign(Paint.Align align) {
		iYLabelsAlign = align;
	}

	/** Whether grid lines are drawn at the labels. */
	public void setShowGrid(boolean show) {
		iShowGrid = show;
	}

	/** The grid colour. */
	public void setGridColor(int color) {
		iGridColor = color;
	}

	/** The colour painted in the margins round the plot. */
	public void setMarginsColor(int color) {
		iMarginsColor = color;
	}

	/** The radius of the points. */
	public void setPointSize(float size) {
		iPointSize = size;
	}
}
