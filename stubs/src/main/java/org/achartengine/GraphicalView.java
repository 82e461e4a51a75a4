package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.XYChart;

/**
 * Stand-in for AChartEngine's GraphicalView (chart library): a View that draws its chart on each
 * draw, with the getter the app's build of the library has.
 */
public class GraphicalView extends View {
	private final XYChart mChart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Touch, pan and zoom are not handled here, unlike AChartEngine's view.
	 */
	public GraphicalView(Context context, XYChart chart) {
		super(context);
		mChart = chart;
	}

	public XYChart getmChart() {
		return mChart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mChart.draw(canvas, getWidth(), getHeight(), paint);
	}
}
