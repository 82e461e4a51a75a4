package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine's ScatterChart (chart library), the points of a LineChart: a circle
 * per point and, when the series renderer displays values, each y above its point, at least the
 * renderer's distance apart. The app's build adds setFinalYValue: the text shown at the last point.
 */
public class ScatterChart extends XYChart {
	private String finalYValue;

	public ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	public void setFinalYValue(String finalYValue) {
		this.finalYValue = finalYValue;
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, XYSeries series, float[] points, int seriesIndex) {
		XYSeriesRenderer r = renderer.getSeriesRendererAt(seriesIndex);
		paint.setColor(Color.BLUE);
		paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		float lastLabelX = -Float.MAX_VALUE;
		for (int i = 0; i < points.length; i += 2) {
			// Every point is a circle of the renderer's point size here, whatever point style the
			// series renderer was given.
			canvas.drawCircle(points[i], points[i + 1], renderer.getPointSize(), paint);
			boolean last = i == points.length - 2;
			if (r.isDisplayChartValues() && (last || points[i] - lastLabelX >= r.getDisplayChartValuesDistance())) {
				double y = series.getY(i / 2);
				String text = last && finalYValue != null ? finalYValue
						: y == (long) y ? String.valueOf((long) y) : String.valueOf(y);
				canvas.drawText(text, points[i], points[i + 1] - renderer.getPointSize() - 4, paint);
				lastLabelX = points[i];
			}
		}
		paint.setStyle(Paint.Style.FILL);
	}
}
