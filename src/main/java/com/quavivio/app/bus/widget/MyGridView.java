/*
 * Measures a GridView at its full content height so it can sit inside a scrolling list, and can
 * report taps on empty grid space. Unless a blank-click listener is set, every event goes to the
 * normal grid handling. With a listener, it tracks a down-move-up sequence that lands outside all
 * items. If the finger stayed within 10 pixels, it calls the listener in place of the grid's own
 * up handling.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 用于ListView中嵌套GridView的布局。 修改修改onMeasure方法，之所以这样做是因为MeasureSpec.
 * AT_MOST的时候表示子控件需要多大的控件就
 * 会给自控件多大的控件，所以在控件嵌套的时候，要想让子控件显示，必须要进行重新的拷贝MeasureSpec的定制
 * 
 */
public class MyGridView extends GridView {
	private View.OnClickListener blankClickListener;
	private float downX;
	private float downY;
	private boolean scrolled;
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry; with AT_MOST the
		// grid lays out every row and reports their total height instead of scrolling.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (blankClickListener == null) {
			return super.onTouchEvent(ev);
		}

		final boolean isEnable = isEnabled();
		if (!isEnable) {
			// Mirrors a disabled View: the touch is still consumed when the grid is clickable, but
			// nothing acts on it.
			if (isClickable() || isLongClickable()) {
				return true;
			}
			return false;
		}

		int action = ev.getActionMasked();
		float x =  ev.getX();
		float y = ev.getY();
		// The position is rechecked on every event, so only events over empty space update the
		// tracking below; events over an item go straight to the grid.
		int pos = this.pointToPosition((int) x, (int) y);

		if (pos == INVALID_POSITION) {
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				downX = x;
				downY = y;
				scrolled = false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				downX = 0;
				downY = 0;
				if (scrolled) {
					scrolled = false;
					break;
				}

				//获得blank点击事件
				this.blankClickListener.onClick(this);
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				float zs = Math.abs(downX - x);
				float dyzs = Math.abs(downY - y);
				// Example: a down at (100,100) and a move to (105,112) give dy 12 > 10, so the
				// later up counts as a scroll and the listener is not called.
				if (zs > 10 || dyzs > 10) {
					scrolled = true;
				}
				break;
			}
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置点击空白区域监听器
	 * @param l
	 */
	public void setOnClickBlankPositionListener(View.OnClickListener l) {
		this.blankClickListener = l;
	}
}
