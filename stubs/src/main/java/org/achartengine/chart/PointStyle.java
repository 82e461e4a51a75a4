package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's PointStyle (chart library): the one style the app uses.
 */
public enum PointStyle {
	CIRCLE
}
