/*
 * Replacement for the AChartEngine chart library: how a chart is drawn, with one series renderer
 * per series. The setters carry the short names the app calls. No legend is drawn and charts don't
 * zoom, so those two settings are taken and dropped.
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
	public void a(String title) {
		iChartTitle = title;
	}

	/** The chart title text size. */
	public void a(float size) {
		iChartTitleTextSize = size;
	}

	/** The colour of the title (and of the pie's labels). */
	public void g(int color) {
		iTitleColor = color;
	}

	/** The labels text size. */
	public void b(float size) {
		iLabelsTextSize = size;
	}

	/** The margins round the chart: top, left, bottom, right. */
	public void a(int[] margins) {
		iMargins = margins;
	}

	/** The background colour, painted when e(true) says so. */
	public void a(int color) {
		iBackgroundColor = color;
	}

	/** Whether the background colour is painted. */
	public void e(boolean apply) {
		iApplyBackgroundColor = apply;
	}

	/** The angle in degrees (clockwise from 3 o'clock) where the pie's first slice starts. */
	public void e(float angle) {
		iStartAngle = angle;
	}

	/** Whether any text (title, labels, values) is written. */
	public void i(boolean show) {
		iShowText = show;
	}

	/** Whether the labels (slice names, axis numbers) are written. */
	public void j(boolean show) {
		iShowLabels = show;
	}

	/** Whether the pie writes each slice's value beside its name. */
	public void h(boolean display) {
		iDisplayValues = display;
	}

	/** Whether text may run past the view's bounds; when not, it is cut at them. */
	public void d(boolean outside) {
		iTextOutsideBounds = outside;
	}

	/** The gap in pixels between the pie and its labels. */
	public void b(int gap) {
		iLabelGap = gap;
	}

	/** The legend: none is drawn here. */
	public void f(boolean show) {
	}

	/** Zooming: charts don't zoom here. */
	public void g(boolean enabled) {
	}

	public void a(SimpleSeriesRenderer renderer) {
		iRenderers.add(renderer);
	}

	/** Removes every series renderer. */
	public void e() {
		iRenderers.clear();
	}
}
