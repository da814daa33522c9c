/*
 * Draws one timeline node: a white circle at the top that holds one or two centered text lines,
 * then a white dot below it and a vertical line down to a second dot at the bottom edge. All sizes
 * come from DensityUtil's density and are recomputed, with fresh paints, at the start of each
 * onDraw, so nothing drawn depends on values left from an earlier pass. setText swaps both strings
 * and requests layout and a redraw. An empty title switches to a single subtitle line drawn at
 * singleTextSize.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.DensityUtil;

/**
 * 时间轴控件
 */
public class TimerShaftView extends View {
    private int titleColor;

    private int subtitleColor;

    private float titleSize;

    private float subtitleSize;

    private String title = "";

    private String subtitle = "";

    private int strokeWidth;

    private int dotRadius;

    private float singleTextSize;

    private int viewWidth;

    private int viewHeight;

    private int centerX;

    private int centerY;

    private int currentY;

    private float titleWidth;

    private float subtitleWidth;

    private float circleRadius;

    private float margin;

    private Paint circlePaint;

    private Paint titlePaint;

    private Paint subtitlePaint;

    private Paint linePaint;

    private Context context;

    public TimerShaftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 初始化各种画笔对象
     */
    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleSize);
        titlePaint.setFakeBoldText(false);
        titlePaint.setAntiAlias(true);
        subtitlePaint = new Paint();
        subtitlePaint.setColor(subtitleColor);
        subtitlePaint.setTextSize(subtitleSize);
        subtitlePaint.setFakeBoldText(false);
        subtitlePaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setFakeBoldText(true);
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setTextSize(subtitleSize);
    }

    public void setText(String text1, String text2) {
        title = text1;
        subtitle = text2;
        requestLayout();
        invalidate();
    }

    private void initDimensions(Context context) {
        // Initializes DensityUtil from the stored context when it has no positive density yet,
        // since every size below is a multiple of it.
        if (DensityUtil.getDensity() <= 0) {
            DensityUtil.init(this.context);
        }
        titleColor = context.getResources().getColor(R.color.color_text_h);
        subtitleColor = context.getResources().getColor(R.color.color_main);
        float density = DensityUtil.getDensity();
        margin = ((float) density * 5);
        dotRadius = (int) (density * 2);
        titleSize = (int) (density * 10);
        subtitleSize = (int) (density * 15);
        singleTextSize = (int) (density * 14);
        strokeWidth = (int) (density * 4);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initDimensions(getContext());
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerY = viewHeight / 2;
        centerX = viewWidth / 2;
        // The circle's height spans both text lines plus a margin above and below. At density 3
        // the radius is (30 + 45 + 30) / 2 = 52.5, and centering it at y = radius makes it touch
        // the top edge.
        circleRadius = (float) (titleSize + subtitleSize + 2 * margin) / 2;
        // 画一个外接圆包围文字
        canvas.drawCircle(centerX, circleRadius, circleRadius, circlePaint);
        if (TextUtils.isEmpty(title)) {
            // 单行文本
            subtitlePaint.setTextSize(singleTextSize);
            subtitleWidth = measureTextWidth(subtitlePaint, subtitle);
            canvas.drawText(subtitle, (viewWidth - subtitleWidth) / 2,
                    circleRadius + ((float) singleTextSize) / 2,
                    subtitlePaint);
        } else {
            // The title baseline is at margin + titleSize (45 at density 3); the subtitle baseline
            // is one subtitleSize lower (90).
            currentY = (int) (margin + titleSize);
            titleWidth = measureTextWidth(titlePaint, title);
            canvas.drawText(title,
                    (viewWidth - titleWidth) / 2,
                    currentY,
                    titlePaint);
            currentY += subtitleSize;
            subtitlePaint.setTextSize(subtitleSize);
            subtitleWidth = measureTextWidth(subtitlePaint, subtitle);
            canvas.drawText(subtitle, (viewWidth - subtitleWidth) / 2,
                    currentY,
                    subtitlePaint);
        }

        // The dot center sits one dot radius plus a margin below the circle: 105 + 6 + 15 = 126 at
        // density 3.
        currentY = (int) (circleRadius * 2 + (float) dotRadius + (float) margin);
        canvas.drawCircle(centerX, currentY, dotRadius, linePaint);

        // Integer division: a radius of 6 moves the line start down by 3.
        currentY += dotRadius / 2;
        // The line and the end dot stop at viewHeight - dotRadius, so the end dot touches the
        // bottom edge without being clipped.
        canvas.drawLine(centerX, currentY, centerX, viewHeight - dotRadius, linePaint);
        canvas.drawCircle(centerX, viewHeight - dotRadius, dotRadius,
                linePaint);
    }

    /**
     * 获取画笔绘制一段文本所需的长度
     * 
     * @param paint
     * @param str
     * @return
     */
    public static float measureTextWidth(Paint paint, String str) {
        // Sums the per-character widths from getTextWidths; null or empty text gives 0.
        float iRet = 0;
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += widths[j];
            }
        }
        return iRet;
    }
}
