/* Replacement for the AChartEngine chart library: how the points of a line series are marked. */
package org.achartengine.chart;

public enum PointStyle {
	/** A round dot at each point. */
	POINT
}
