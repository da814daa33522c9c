/*
 * setViewsCount fixes how many circles exist and triggers a new layout, setViewPager hooks the
 * pager and takes its current item, and onPageSelected then records each new position; onDraw maps
 * that position onto a circle.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle indicator for a looping pager: it draws viewsCount circles and fills the one for the
 * current page modulo viewsCount, so a pager that repeats its views shows the real count.
 * Colours, stroke and radius are the library's CirclePageIndicator defaults.
 */
public class LoopCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int viewsCount;
	private int currentPage;

	public LoopCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setColor(res.getColor(R.color.default_circle_indicator_stroke_color));
		pagePaint.setStrokeWidth(res.getDimension(R.dimen.default_circle_indicator_stroke_width));
		fillPaint.setColor(res.getColor(R.color.default_circle_indicator_fill_color));
		radius = res.getDimension(R.dimen.default_circle_indicator_radius);
	}

	public void setViewsCount(int viewsCount) {
		this.viewsCount = viewsCount;
		// The measured width grows with the count, so a layout pass is needed, not only a redraw.
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		// Replaces any page change listener already set on the pager.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each circle takes a 3 * radius slot, and + 1 makes up for truncation: radius 3, five
		// views and no padding give (int) 45 + 1 = 46.
		int width = (int) (getPaddingLeft() + getPaddingRight() + viewsCount * 3 * radius) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without this guard the modulo below would divide by zero.
		if (viewsCount <= 0) {
			return;
		}
		float threeRadius = radius * 3;
		// Centres the row in the full width: width 46, radius 3 and five views give (46 - 45) / 2
		// + 1.5 = 2, so centres at 2, 11, 20, 29 and 38.
		float startX = (getWidth() - viewsCount * threeRadius) / 2f + threeRadius / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Page 7 of a pager with five views selects circle 2, the third.
		int selected = currentPage % viewsCount;
		for (int i = 0; i < viewsCount; i++) {
			canvas.drawCircle(startX + i * threeRadius, y, radius, i == selected ? fillPaint : pagePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
