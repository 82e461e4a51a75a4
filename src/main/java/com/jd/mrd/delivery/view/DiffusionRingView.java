/*
 * Custom view that draws two rings growing from a minimum to a maximum radius while fading out,
 * then restarting, for a ripple effect. Each onDraw draws the rings from the current counters and
 * alphas, advances them through count_1 and count_2, and posts a message so the handler
 * invalidates the view 30 ms later. free ends the loop. The second ring starts once the first has
 * advanced secondAppearCount frames, which keeps the two a fixed distance apart.
 */
package com.jd.mrd.delivery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jd.mrd.delivery.util.DPIUtil;

/**
 * 扩散圆环
 */
public class DiffusionRingView extends View {

    private Paint circlePaint_1,circlePaint_2;//画笔
    private int minRadius,cirRadius,y,x,width,secondAppearCount;
    private float maxRadius,alpha_1,alpha_2;
    private int count_1=1,count_2=1;
    /**
     * Frames per expansion; at 30 ms per frame one cycle lasts about 1.2 s.
     */
    private float MAX_COUNT = 40;
    private Context context;
    private boolean isStopDraw;

    public DiffusionRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        isStopDraw = false;
        initView();

    }
    /**
     * Sets isStopDraw so onDraw stops drawing; onDraw only touches the nulled paints while
     * isStopDraw is false.
     */
    public void free(){
        handler.removeMessages(0);
        isStopDraw = true;
        circlePaint_1=null;
        circlePaint_2=null;

    }
    /**
     * Each frame lowers alpha by 255/40, about 6.4; at count 40 it wraps to 1 at full opacity.
     */
    private void count_1(){
        if(count_1<MAX_COUNT){
            count_1++;
            alpha_1 -= 255f / MAX_COUNT;
        }else{
            count_1 = 1;
            alpha_1 = 255f;
        }
    }
    private void count_2(){
        if(count_2<MAX_COUNT){
            count_2++;
            alpha_2 -= 255f / MAX_COUNT;
        }else{
            count_2 = 1;
            alpha_2 = 255f;
        }
    }
    private void initView(){
        width = DPIUtil.getScreen_width();
        x = width / 2;
        y = DPIUtil.dip2px(243);
        alpha_2 = 255f;
        alpha_1 = 255f;
        minRadius = DPIUtil.dip2px(80); //最小半径。
        // The outer radius stays 4 px inside half the screen width.
        maxRadius = (width / 2) - 4; //动画结束后的最大半径。

        /*得到第二个圆圈开始出现的计数，
        DPIUtil.dip2px(40)为两个圆圈的间隔*/
        secondAppearCount =(int)((MAX_COUNT*(DPIUtil.dip2px(40)))/(maxRadius -minRadius));

        circlePaint_1 = new Paint();
        circlePaint_1.setColor(0xffffd9b8);
        circlePaint_1.setStyle(Paint.Style.STROKE);
        circlePaint_1.setAntiAlias(true);

        circlePaint_2 = new Paint();
        circlePaint_2.setColor(0xffffd9b8);
        circlePaint_2.setStyle(Paint.Style.STROKE);
        circlePaint_2.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isStopDraw){
            handler.removeMessages(0);
        }else{
            circlePaint_1.setAlpha((int) alpha_1);

                float add1 = (maxRadius - minRadius)* count_1 / MAX_COUNT;
                canvas.drawCircle(x, y, minRadius +add1, circlePaint_1);
                // Four circles 1 px apart make one thicker ring with the default stroke.
                canvas.drawCircle(x, y, minRadius +add1 +1, circlePaint_1);
                canvas.drawCircle(x, y, minRadius +add1 +2, circlePaint_1);
                canvas.drawCircle(x, y, minRadius +add1 +3, circlePaint_1);



            count_1();
            // count_1 is read after count_1() has advanced it. The reset below happens each time
            // the first ring reaches this frame, which re-aligns the second ring every cycle.
            if(count_1>=secondAppearCount){
                if(count_1 == secondAppearCount){
                    count_2 = 0;
                    alpha_2 = 255f;
                }
                circlePaint_2.setAlpha((int) alpha_2);

                    float add2 = (maxRadius - minRadius) * count_2 / MAX_COUNT;
                    canvas.drawCircle(x, y, minRadius + add2, circlePaint_2);
                    canvas.drawCircle(x, y, minRadius + add2 + 1, circlePaint_2);
                    canvas.drawCircle(x, y, minRadius + add2 + 2, circlePaint_2);
                    canvas.drawCircle(x, y, minRadius + add2 + 3, circlePaint_2);


                count_2();
            }

            //每隔30毫秒重绘一次
            handler.sendEmptyMessageDelayed(0, 30);
        }
    }

    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            invalidate();
        };
    };
}
