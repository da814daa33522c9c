package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quavivio.app.bus.adapter.ListItemProvider;

/**
 * Horizontal strip that shows every item of a provider in one row and reports item clicks with
 * their position. Meant for short lists: all views are built at once.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private final LinearLayout container;
	private OnItemClickListener itemClickListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		addView(container);
	}

	public void setAdapter(ListItemProvider provider) {
		container.removeAllViews();
		for (int i = 0; i < provider.getCount(); i++) {
			final int position = i;
			View v = provider.getView(i, null, container);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(view, position);
					}
				}
			});
			container.addView(v);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
