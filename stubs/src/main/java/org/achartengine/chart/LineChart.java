package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's LineChart (chart library): joins each series' points with lines and
 * lets {@link #pointsChart} (public, as in the app's build of the library) draw the points.
 */
public class LineChart extends XYChart {
	public final ScatterChart pointsChart;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
		pointsChart = new ScatterChart(dataset, renderer);
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, XYSeries series, float[] points, int seriesIndex) {
		// Colour and width are fixed here; AChartEngine takes them from the series renderer.
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(2);
		for (int i = 2; i < points.length; i += 2) {
			canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], paint);
		}
		pointsChart.drawSeries(canvas, paint, series, points, seriesIndex);
	}
}
