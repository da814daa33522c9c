/*
 * Draws its labels evenly spaced down the view's height and maps a touch's y position to one
 * label, bolding it while touched; setSideBarText swaps the labels and clears the choice.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index (A to Z until setSideBarText gives other labels). Touching or sliding over
 * it reports each newly touched label to the listener.
 */
public class SideBar extends View {

	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the touched label, or -1 when none; onDraw bolds this one.
	 */
	private int choose = -1;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Replaces the labels and sets their text size in pixels.
	 */
	public void setSideBarText(String[] letters, int textSize) {
		this.letters = letters;
		paint.setTextSize(textSize);
		choose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		float cellHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			// Centers text in its cell: ascent is negative, so subtracting half of descent plus
			// ascent moves the baseline down to the cell's middle.
			float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			paint.setFakeBoldText(i == choose);
			canvas.drawText(letters[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Lifting or cancelling clears the bold label without telling the listener.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		if (letters.length == 0) {
			return true;
		}
		// With height 520 and 26 labels, y 130 gives 130 / 520 * 26 = 6.5, cut to 6, label G;
		// sliding past either edge clamps to the first or last label.
		int index = (int) (event.getY() / getHeight() * letters.length);
		index = Math.max(0, Math.min(letters.length - 1, index));
		// Reports only on change, so sliding within one cell calls the listener once.
		if (index != choose) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
			invalidate();
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
