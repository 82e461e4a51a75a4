package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (chart library): the chart's look. No
 * titles, legend or zoom buttons are drawn, so their settings change nothing.
 */
public class XYMultipleSeriesRenderer {
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private float labelsTextSize = 10;
	private int[] margins = { 20, 30, 10, 20 };
	private float pointSize = 3;
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Empty in this stub, unlike AChartEngine, whose renderer stores the axis title size for
	 * drawing; the chart title, legend text size and zoom-button setters below likewise keep
	 * nothing here.
	 */
	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLegendTextSize(float size) {
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void addSeriesRenderer(XYSeriesRenderer seriesRenderer) {
		seriesRenderers.add(seriesRenderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}
}
