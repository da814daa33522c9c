package com.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of menu entries that reports which entry a tap ended on. The entries keep their own click
 * listeners; the report comes in addition.
 */
public class MenuLinearLayout extends LinearLayout {

	private OnMenuItemSelectedListener listener;

	public MenuLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
						&& ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
					listener.onMenuItemSelected(i);
					break;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnMenuItemSelectedListener {
		void onMenuItemSelected(int index);
	}
}
