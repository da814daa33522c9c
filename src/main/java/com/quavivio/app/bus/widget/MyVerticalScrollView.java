/*
 * Lays out views from a ListItemProvider left to right inside the ScrollView's single
 * RelativeLayout child, starting a new row when the running width reaches maxRowWidth. Item taps
 * are reported with their provider index. fillItems rebuilds the container and the view-to-index
 * map in one pass, and onClick reads that map, so clicks resolve only for views from the latest
 * fill. Both onMeasure and fillItems read the container from the first child, so filling works
 * before the first measure pass.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.ListItemProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 垂直滚动视图，根据视图宽度使内容换行。 绝对不适合直接用于大规模数据，容易引起效能问题；小规模数据可以适用。
 * 
 */
public class MyVerticalScrollView extends ScrollView implements View.OnClickListener {
	private static final String TAG = MyVerticalScrollView.class.getSimpleName();
	
	/**
	 * 项目的最大宽度 .
	 */
	private int maxRowWidth;
	/**
	 * 主容器.
	 */
	private RelativeLayout container;
	/**
	 * 是否点击和图片是否可间歇滚动过度.
	 */
	private boolean clickEnabled = true;
	/**
	 * 包含的项目查询表.
	 */
	private Map<View, Integer> viewPositions = new HashMap<View, Integer>();
	/**
	 * 项目被点击.
	 */
	private ItemClickListener itemClickListener;
	/**
	 * 图片改变侦听器.
	 */
	private ImageChangeListener imageChangeListener;

	public MyVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // The row width limit is the app's sWidth value minus one R.dimen.space.
        maxRowWidth = BusOnlineApp.sWidth - context.getResources().getDimensionPixelSize(R.dimen.space);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View rowView = getChildAt(0);
		// The first child must be a RelativeLayout; clearSelection uses this cached reference, so
		// it needs a prior measure or fill.
		container = (RelativeLayout) rowView;
	}
	
	/**
	 * Fill paramaters.
	 * 
	 * @param provider
	 *            项目提供者
	 * @param arrayPositions
	 *            未使用
	 */
	public void fillItems(final ListItemProvider provider, final int... arrayPositions) {
		View rowView = getChildAt(0);
		container = (RelativeLayout) rowView;
		if (container == null || provider == null)
			return;
		container.removeAllViews();
		viewPositions.clear();

		// Each item is charged two R.dimen.space of horizontal spacing.
		final int hSpace = getContext().getResources().getDimensionPixelSize(R.dimen.space) * 2;
		int thisdirect = 0;
		for (int i = 0; i < provider.getCount(); i++) {
			View v = provider.getView(i, null, container);
			if (v == null)
				continue;
			// Ids start at 1 so the previous item's id equals i, which the RIGHT_OF, ALIGN_TOP and
			// BELOW rules below anchor to.
			v.setId(i + 1);
			v.setOnClickListener(MyVerticalScrollView.this);
			// 获得视图的宽度
			int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			// UNSPECIFIED specs measure the item at its natural width; the RelativeLayout params
			// passed to addView replace these temporary FrameLayout params.
			v.measure(width, height);
			int itemWidth = v.getMeasuredWidth();
			
			// The new item's width is added before the check, so an item stays on the row only if
			// the row including it is still under the limit.
			thisdirect += (itemWidth + hSpace);

			if (i == 0) {
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				container.addView(v, p);
			} else {
				// Example: with a limit of 1000, spacing of 20 and items 300 wide, running widths
				// of 320, 640 and 960 keep items 0 to 2 on one row. Item 3 brings it to 1280, so
				// it wraps and the count restarts at 320.
				if (thisdirect < maxRowWidth) {
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.RIGHT_OF, i);
					p.addRule(RelativeLayout.ALIGN_TOP, i);
					container.addView(v, p);
				} else {
					// 换行
					thisdirect = itemWidth + hSpace;
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// A wrapped item sits below the item just before it, not below the tallest
					// item of the row.
					p.addRule(RelativeLayout.BELOW, i);
					p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					container.addView(v, p);
				}
			}
			viewPositions.put(v, i);
		}
	}
	
	/**
	 * 清除所有选择状态.
	 */
	public void clearSelection() {
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * 设置点击和图片切换规则.
	 * 
	 * @param clickEnabled
	 *            点击切换
	 */
	public void setCilckListener(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			// The map supplies the index recorded in fillItems, which is unboxed into the position
			// argument.
			itemClickListener.onItemClick(v, viewPositions.get(v));
		}
	}


	/**
	 * 设置项目点击侦听器.
	 * 
	 * @param listener
	 *            侦听器
	 */
	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Sets the {@link #imageChangeListener} .
	 * 
	 * @param imageChangeListener
	 *            the new current image change listener
	 */
	public void setCurrentImageChangeListener(final ImageChangeListener imageChangeListener) {
		this.imageChangeListener = imageChangeListener;
	}

	/**
	 * Item click listener.
	 */
	public interface ItemClickListener {

		/**
		 * On item click.
		 * 
		 * @param v
		 *            view or item that was clicked
		 * @param position
		 *            position in collection
		 */
		public void onItemClick(View v, int position);
	}

	/**
	 * The listener interface for receiving imageChange events.
	 */
	public interface ImageChangeListener {

		/**
		 * On image changed.
		 * 
		 * @param position
		 *            the position
		 * @param view
		 *            the view
		 */
		public void onImageChanged(int position, View view);
	}
}
