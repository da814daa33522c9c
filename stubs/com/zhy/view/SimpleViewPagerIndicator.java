// Stand-in for zhy's SimpleViewPagerIndicator (unpublished blog-sample view): a row of titles in the selected/normal colours with a line under the selected one that follows the pager scroll; a title tap goes to its page.
package com.zhy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleViewPagerIndicator extends LinearLayout {

	public interface OnTitleClickListener {
		void onClicked(int index);
	}

	private final Paint linePaint = new Paint();
	private final float lineHeight;
	private ViewPager viewPager;
	private OnTitleClickListener titleClickListener;
	private int textSize;
	private int selectedColor = Color.BLACK;
	private int normalColor = Color.GRAY;
	private float lineWidth;
	private int selected;
	private float scrollPosition;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		lineHeight = 2 * getResources().getDisplayMetrics().density;
	}

	/** The pager a title tap switches (when no title click listener is set). */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
	}

	/** Text size in px, selected and normal title colours, width of the line under the selected title in px. */
	public void setParams(int textSize, int selectedColor, int normalColor, float lineWidth) {
		this.textSize = textSize;
		this.selectedColor = selectedColor;
		this.normalColor = normalColor;
		this.lineWidth = lineWidth;
		updateTitles();
	}

	public void setTitles(String[] titles) {
		if (getChildCount() != titles.length) {
			removeAllViews();
			for (int i = 0; i < titles.length; i++) {
				final int index = i;
				TextView title = new TextView(getContext());
				title.setGravity(Gravity.CENTER);
				title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (titleClickListener != null) {
							titleClickListener.onClicked(index);
						} else if (viewPager != null) {
							viewPager.setCurrentItem(index);
						}
					}
				});
				addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
		}
		for (int i = 0; i < titles.length; i++) {
			((TextView) getChildAt(i)).setText(titles[i]);
		}
		updateTitles();
	}

	public void changeTitleSelectedState(int position) {
		selected = position;
		updateTitles();
	}

	/** Moves the line to the page position plus the offset (0..1) towards the next one. */
	public void scroll(int position, float offset) {
		scrollPosition = position + offset;
		invalidate();
	}

	/** A drawable right of the title; 0 removes it. An index with no title is ignored. */
	public void setTitleImage(int index, int resId) {
		if (index >= 0 && index < getChildCount()) {
			((TextView) getChildAt(index)).setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		}
	}

	public void setTitleText(int index, String text) {
		((TextView) getChildAt(index)).setText(text);
	}

	public void setTitleClickListener(OnTitleClickListener listener) {
		titleClickListener = listener;
	}

	private void updateTitles() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView title = (TextView) getChildAt(i);
			title.setTextColor(i == selected ? selectedColor : normalColor);
			if (textSize > 0) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + scrollPosition * cell + (cell - lineWidth) / 2;
		linePaint.setColor(selectedColor);
		canvas.drawRect(left, getHeight() - lineHeight, left + lineWidth, getHeight(), linePaint);
	}
}
