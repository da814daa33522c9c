/*
 * A RelativeLayout that paints a filled anti-aliased circle of roundColor behind its children,
 * centred and as large as the shorter side allows. The colour comes from the first RoundLayout
 * styleable attribute when inflated with attributes, and setRoundColor changes it at run time.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quavivio.app.bus.R;

public class RoundLayout extends RelativeLayout {

	private Paint paint;
	
	public int roundColor = Color.parseColor("#11abfe");

	/**
	 * This constructor reads no attributes, so roundColor keeps its default.
	 */
	public RoundLayout(Context context) {
		super(context);
		initPaint();
	}

	public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout, defStyleAttr, 0);
		// Index 0 is the first attribute of the RoundLayout styleable; the hex default stays when
		// it is absent.
		roundColor = typedArray.getColor(0, roundColor);
		typedArray.recycle();
		initPaint();
	}

	public RoundLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.FILL);
		// 若一个ViewGroup没有实现onDraw,将不会调用onDraw()
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画笔需要有一些属性，需要写在init 方法里面。
		int width = getWidth();
		int height = getHeight();
		int centerX = width/2;
		int centerY = height/2;
		// Radius is half the shorter side: a 100x60 view gives centre (50, 30) and radius 30; odd
		// sizes round down.
		int outerRadius = (centerX < centerY) ? centerX : centerY;
		//在当前位置画半径为outerRadius的圆圈
		canvas.drawCircle(centerX, centerY, outerRadius, paint);
	}

	public void setImageResId(int resourceId) {

	}

	public void setRoundColor(int color) {
		// The paint keeps its own colour, so updating the field alone would not change the
		// drawing.
		roundColor = color;
		paint.setColor(roundColor);
		//在主线程调用刷新，子线程调用postInvalidate
		invalidate();
	}

	public void setText(String name) {

	}
}
