/*
 * Replacement for the AChartEngine chart library: how a chart is drawn, with one series renderer
 * per series. No legend is drawn and charts don't zoom, so those two settings are taken and
 * dropped. setShowText, setTextOutsideBounds and setLabelGap are named for what they do: no public
 * setter of the library is known to match them.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	public String iChartTitle = "";
	public float iChartTitleTextSize = 15;
	public int iTitleColor = Color.LTGRAY;
	public float iLabelsTextSize = 10;
	public int[] iMargins = new int[]{20, 30, 10, 20};
	public int iBackgroundColor = Color.BLACK;
	public boolean iApplyBackgroundColor;
	public float iStartAngle;
	public boolean iShowText = true;
	public boolean iShowLabels = true;
	public boolean iDisplayValues;
	public boolean iTextOutsideBounds = true;
	public int iLabelGap;
	public final List<SimpleSeriesRenderer> iRenderers = new ArrayList<SimpleSeriesRenderer>();

	/** The chart title. */
	public void setChartTitle(String title) {
		iChartTitle = title;
	}

	/** The chart title text size. */
	public void setChartTitleTextSize(float size) {
		iChartTitleTextSize = size;
	}

	/** The colour of the title (and of the pie's labels). */
	public void setLabelsColor(int color) {
		iTitleColor = color;
	}

	/** The labels text size. */
	public void setLabelsTextSize(float size) {
		iLabelsTextSize = size;
	}

	/** The margins round the chart: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		iMargins = margins;
	}

	/** The background colour, painted when setApplyBackgroundColor(true) says so. */
	public void setBackgroundColor(int color) {
		iBackgroundColor = color;
	}

	/** Whether the background colour is painted. */
	public void setApplyBackgroundColor(boolean apply) {
		iApplyBackgroundColor = apply;
	}

	/** The angle in degrees (clockwise from 3 o'clock) where the pie's first slice starts. */
	public void setStartAngle(float angle) {
		iStartAngle = angle;
	}

	/** Whether any text (title, labels, values) is written. */
	public void setShowText(boolean show) {
		iShowText = show;
	}

	/** Whether the labels (slice names, axis numbers) are written. */
	public void setShowLabels(boolean show) {
		iShowLabels = show;
	}

	/** Whether the pie writes each slice's value beside its name. */
	public void setDisplayValues(boolean display) {
		iDisplayValues = display;
	}

	/** Whether text may run past the view's bounds; when not, it is cut at them. */
	public void setTextOutsideBounds(boolean outside) {
		iTextOutsideBounds = outside;
	}

	/** The gap in pixels between the pie and its labels. */
	public void setLabelGap(int gap) {
		iLabelGap = gap;
	}

	/** The legend: none is drawn here. */
	public void setShowLegend(boolean show) {
	}

	/** Zooming: charts don't zoom here. */
	public void setZoomEnabled(boolean enabled) {
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		iRenderers.add(renderer);
	}

	/** Removes every series renderer. */
	public void removeAllRenderers() {
		iRenderers.clear();
	}
}
