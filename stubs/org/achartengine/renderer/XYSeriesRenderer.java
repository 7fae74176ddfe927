/* Replacement for the AChartEngine chart library: how one line and its points are drawn. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	public float iLineWidth = 1;
	public PointStyle iPointStyle;
	public boolean iFillPoints;
	public int iPointFillColor;
	public int iPointStrokeWidth = 1;
	public final List<FillOutsideLine> iFillOutsideLines = new ArrayList<FillOutsideLine>();

	/** The width of the line. */
	public void setLineWidth(float width) {
		iLineWidth = width;
	}

	/** Whether the points are filled with the point fill colour inside a ring of the series colour. */
	public void setFillPoints(boolean fill) {
		iFillPoints = fill;
	}

	/** The fill colour of hollow points (named for what it does: no public setter of the library is known to match). */
	public void setPointFillColor(int color) {
		iPointFillColor = color;
	}

	/** The width of the ring round a filled point. */
	public void setPointStrokeWidth(int width) {
		iPointStrokeWidth = width;
	}

	public void setPointStyle(PointStyle style) {
		iPointStyle = style;
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
		iFillOutsideLines.add(fill);
	}

	/** An area beside the line filled with a colour. */
	public static class FillOutsideLine {
		public enum Type {
			/** From the line down to the x axis over the whole line. */
			BOUNDS_ALL
		}

		public final Type iType;
		public int iColor;

		public FillOutsideLine(Type type) {
			iType = type;
		}

		public void setColor(int color) {
			iColor = color;
		}
	}
}
