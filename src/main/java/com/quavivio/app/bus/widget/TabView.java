/*
 * Builds a tab indicator in code: an icon-and-label column centred in a FrameLayout, with a red
 * dot and a number badge laid over it near the top. The owner sets the icon and label once, then
 * shows or hides the dot and the number as unread state changes. Both start hidden, and neither
 * one hides the other.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;

/**
 * Tab indicator: icon over a label, with a red dot or an unread number at the top right. Icon and
 * label take the tab's selected state, so selector drawables follow the current tab.
 */
public class TabView extends FrameLayout {

	private final ImageView iconView;
	private final TextView textView;
	private final View dotView;
	private final TextView numberView;

	public TabView(Context context) {
		super(context);
		// Every size below is a dp value turned into pixels with this factor; at density 2 the 4dp
		// padding becomes 8px.
		float density = getResources().getDisplayMetrics().density;

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// Without duplicate-parent-state, the column, icon and label would not see the selected
		// state that the tab sets on this view.
		content.setDuplicateParentStateEnabled(true);
		iconView = new ImageView(context);
		iconView.setDuplicateParentStateEnabled(true);
		content.addView(iconView);
		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textView.setDuplicateParentStateEnabled(true);
		content.addView(textView);
		int vertical = (int) (4 * density);
		content.setPadding(0, vertical, 0, vertical);
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		dotView = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		dotView.setBackgroundDrawable(dot);
		dotView.setVisibility(View.GONE);
		int dotSize = (int) (8 * density);
		// In a FrameLayout with CENTER_HORIZONTAL, leftMargin pushes the dot right of the centre
		// line. At density 2 the dot is 16px wide and sits 28px right of centre, and its top
		// margin matches the column's top padding so it lines up with the icon's top edge.
		LayoutParams dotParams = new LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		dotParams.leftMargin = (int) (14 * density);
		dotParams.topMargin = vertical;
		addView(dotView, dotParams);

		numberView = new TextView(context);
		numberView.setBackgroundResource(R.drawable.ease_unread_count_bg);
		numberView.setTextColor(Color.WHITE);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		numberView.setGravity(Gravity.CENTER);
		numberView.setVisibility(View.GONE);
		LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// The number sits further right, 22dp from centre, and has no top margin, so it rests on
		// the tab's top edge.
		numberParams.leftMargin = (int) (22 * density);
		addView(numberView, numberParams);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void showDot() {
		dotView.setVisibility(View.VISIBLE);
	}

	public void hideDot() {
		dotView.setVisibility(View.GONE);
	}

	public void showNumber(String number) {
		numberView.setText(number);
		numberView.setVisibility(View.VISIBLE);
	}

	public void hideNumber() {
		numberView.setVisibility(View.GONE);
	}
}
