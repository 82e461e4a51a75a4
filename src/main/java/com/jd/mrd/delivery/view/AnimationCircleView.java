/*
 * Custom view that draws a white ring, a coloured progress arc, and a centred number followed by a
 * unit character, animated by a Handler that steps both the arc and the number. setMaxRoundPercent
 * splits the target into a first lap capped at 1 and an overflow lap, and sets how much the number
 * grows per tick. beginAnimation starts the handler, which updates percent1, percent2 and
 * roundPercentStr and calls invalidate so that onDraw renders them. Targets above 1 draw a second,
 * darker arc over the first, starting at 0 degrees.
 */
package com.jd.mrd.delivery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;

/**
 * 自定义view
 */
public class AnimationCircleView extends View {
	private final int innerCircle = DPIUtil.dip2px(45);
	private final int outerCircle = DPIUtil.dip2px(50); //圆弧的半径。
	private final int ringWidth = DPIUtil.dip2px(5);

	private String roundPercentStr = "0.00";//默认值为 0.00;
	/** 当前显示的数值 */
	private float roundPercentValue;
	/** 显示数值每次的增加值 */
	private float roundAdd;

	/**
	 * maxRoundPercent1 is the first-lap target, at most 1, and maxRoundPercent2 is the part above
	 * 1; a target of 1.5 gives 1 and 0.5.
	 */
	private float maxRoundPercent,maxRoundPercent1=0,maxRoundPercent2=0;

	private final int ANIMATION_DEY = 10;// 绘制圆弧动画的时间间隔。
	private final int ANIMATION_TIME = 600;// 绘制圆弧动画的时间,单位：毫秒。
	private final float STEP = 0.02f;//步长

	/**
	 * Arc fractions of a full circle, drawn as 360 * fraction degrees.
	 */
	private float percent1 = 0,percent2 = 0;//画圆环角度

	private int centerX;
	private TextPaint textPaint1;
	private TextPaint textPaint2;
	private Paint paint;
	private Context context;
	private Path path;
	private final int COLOR_ONE = 0xFFFF983B;
	private final int COLOR_TWO = 0xFFFF5922;
	private RectF rectF;
	public AnimationCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// The ring's centre sits this far from the view's left and top edges: half the radius plus
		// 30dp.
		centerX  = outerCircle / 2 + DPIUtil.dip2px(30);
		textPaint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		path = new Path();
		rectF = CommonUtil.getArcRectF(centerX, centerX, outerCircle);

	}

	/**
	 * 设置百分比数据
	 *
	 * @param maxRoundPercentage
	 */
	public void setMaxRoundPercent(float maxRoundPercentage) {
		maxRoundPercent = maxRoundPercentage;
		if (maxRoundPercent <= 1.0f) {
			maxRoundPercent1 = maxRoundPercent;
		} else{
			maxRoundPercent1 = 1f;
			maxRoundPercent2 = maxRoundPercent - 1.0f;
		}
		// With 60 steps, a target of 1.5 raises the shown number by 0.025 per tick.
		initTextAnimation(60.0f);
	}

	/**
	 * 初始化动画
	 *
	 * @param frequency
	 *            动画频度
	 */
	private void initTextAnimation(float frequency) {
		roundAdd = maxRoundPercent /  frequency;
	}

	public void beginAnimation() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * 绘制圆弧
	 *
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//最外层圆环，只用来显示底色
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(ringWidth);
		canvas.drawCircle(centerX, centerX, outerCircle, paint);

		//显示圈数字
		String text1 = roundPercentStr;
		textPaint1.setTextSize(DPIUtil.dip2px(30));
		textPaint1.setColor(COLOR_ONE);
		int len1 = (int)textPaint1.measureText(text1);

		String text2 = "圈";
		textPaint2.setTextSize(DPIUtil.dip2px(15));
		textPaint2.setColor(COLOR_ONE);
		// The unit character's width is measured with the 30dp number paint, not the 15dp paint it
		// is drawn with.
		int len2 = (int)(textPaint1.measureText(text2) + len1);

		int startX = centerX - len2 / 2 + ringWidth; //文字居中
		int startY = centerX + DPIUtil.dip2px(30) / 2; //文字底线
		canvas.drawText(text1, startX, startY, textPaint1);
		canvas.drawText(text2, startX + len1, startY, textPaint2);

		//画圆弧1
		paint.setColor(COLOR_ONE);
		canvas.drawArc(rectF, 0, 360 * percent1, false, paint);

		//画圆弧2
		if(percent1 >= 1){
			paint.setColor(COLOR_TWO);
			canvas.drawArc(rectF, 0, 360 * percent2, false, paint);
		}

	}

	Handler handler = new Handler() {
		/** 绘制圆弧动画 */
		@Override
		public void handleMessage(Message msg) {
			// A first-lap target smaller than one step is shown at once, with no further ticks.
			if(maxRoundPercent1 < STEP){
				percent1 = maxRoundPercent1;
				roundPercentStr = CommonUtil.decimalFormat(maxRoundPercent1);
				invalidate();
				return;
			}
			// Arcs grow by 0.02 per tick and can pass their cap by less than one step; a cap of
			// 0.05 stops at about 0.06.
			percent1 =  percent1 < maxRoundPercent1 ? percent1 + STEP : percent1;
			if(percent1 >= 1.0f){
				percent2 = percent2 < maxRoundPercent2 ? percent2 + STEP : percent2;
			}
			if (roundPercentValue < maxRoundPercent) {
				roundPercentValue += roundAdd;
				roundPercentStr =CommonUtil.decimalFormat(roundPercentValue);
			} else {
				roundPercentStr = CommonUtil.decimalFormat(maxRoundPercent);
			}
			invalidate();
			// This spreads the first lap over about 600 ms: a first lap of 1 gives 50 steps, so 12
			// ms per tick. While time is positive the handler keeps rescheduling itself at that
			// rate.
			int time = (int)(maxRoundPercent1 / STEP);
			if(time > 0){
				handler.sendEmptyMessageDelayed(0, ANIMATION_TIME / time);
			}
		}
	};
}
