/*
 * GridView that measures tall enough for every row, so it can sit inside a scrolling parent, and
 * draws a thin line under each cell.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.quavivio.app.bus.R;

/**
 * 非滚动的GridView
 */
public class UnSrollableGridView extends GridView {

	public UnSrollableGridView(Context context) {
		super(context);
	}

	public UnSrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Any exception here, as with no children or a zero-width first child, is swallowed and
		// only the cells stay drawn.
		try {
			View child = getChildAt(0);
			// Column count is the grid width over the first child's width, e.g. 300 / 100 = 3.
			int col = getWidth() / child.getWidth();

			int childcount = getChildCount();

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(getContext().getResources().getColor(R.color.collect_seperator_thin));

			for (int i = 0; i < childcount; i++) {
				child = getChildAt(i);

				if ((i + 1) % col == 0) {
					canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
				} else {
					canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
				}
			}
		} catch (Exception e) {

		}

	}
}
