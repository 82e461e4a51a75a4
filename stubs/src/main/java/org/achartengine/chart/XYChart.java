package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYChart (chart library): scales every series into the renderer's
 * margins (y from 0), draws the background, the two axes and a label under each x in
 * {@link #xLabels} (public, as in the app's build of the library), then each series.
 */
public abstract class XYChart {
	public List<Double> xLabels = new ArrayList<Double>();
	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void draw(Canvas canvas, int width, int height, Paint paint) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		int[] margins = renderer.getMargins();
		float left = margins[1], top = margins[0], right = width - margins[3], bottom = height - margins[2];
		// Only the x axis gets labels here; AChartEngine also labels the y axis and honours axis
		// ranges set on the renderer.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		for (Double x : xLabels) {
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
		}
		double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > 0 ? maxY : 1;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setColor(Color.LTGRAY);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		for (Double x : xLabels) {
			float px = (float) (left + (x - minX) / spanX * (right - left));
			canvas.drawText(x.doubleValue() == x.intValue() ? String.valueOf(x.intValue()) : String.valueOf(x), px,
					bottom + renderer.getLabelsTextSize(), paint);
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			float[] points = new float[series.getItemCount() * 2];
			for (int i = 0; i < series.getItemCount(); i++) {
				points[2 * i] = (float) (left + (series.getX(i) - minX) / spanX * (right - left));
				points[2 * i + 1] = (float) (bottom - series.getY(i) / spanY * (bottom - top));
			}
			drawSeries(canvas, paint, series, points, s);
		}
	}

	/** Draws one series whose points are already scaled: x0, y0, x1, y1... */
	public abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series, float[] points, int seriesIndex);
}
