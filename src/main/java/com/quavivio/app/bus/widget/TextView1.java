/*
 * Draws one string centered in the view with a single anti-aliased paint (20 scaled pixels, black,
 * default typeface); setText stores the string and schedules a redraw.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 居中绘制一行文字的控件
 */
public class TextView1 extends View {
    public TextView1(Context context) {
        this(context, null);
    }
    
    public TextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().scaledDensity;//获取字体缩放密度
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setTextAlign(Align.LEFT);
        // Scales 20 by the font density and adds 0.5 as a float, so at scaledDensity 3 the size is
        // 60.5 px.
        paint.setTextSize((float) (20 * density + 0.5f));//设置文字大小
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);//默认字体
        textBounds = new Rect();
    }

    private Paint paint;
    private String text;
    private Rect textBounds;

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
    public void setTextColor(int color){
		// Only changes the paint, so the new color shows on the next draw.
		paint.setColor(color);
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!TextUtils.isEmpty(text)){
        	//测量文字的 宽高
        	paint.getTextBounds(text, 0, text.length(), textBounds);
        	canvas.drawColor(Color.TRANSPARENT);
            // The baseline is the bottom of a text box centered vertically: with height 100 and
            // bounds height 30, y = 100 - 35 = 65. x likewise splits the leftover width evenly.
            canvas.drawText(text, (getWidth() - textBounds.width()) / 2, getHeight() - (getHeight() - textBounds.height()) / 2, paint);
        }
    }
}
