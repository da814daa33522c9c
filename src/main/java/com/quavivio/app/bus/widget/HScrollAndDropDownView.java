/*
 * Builds a category bar in code: a row with a horizontally scrolling strip of text tabs beside an
 * arrow, and below it a four-column grid that stays hidden until the arrow opens it.
 * setCategoryData fills the tabs and the grid from one list in the same order, so a tab's index
 * and a grid position name the same category. Tab taps, grid taps and scrollCategory all go
 * through choose, which calls mark to highlight and center the tab and then tells the listener;
 * setCategoryData calls mark alone.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActCategory;

import java.util.ArrayList;

/**
 * Category bar: a horizontally scrolling row of category names, and an arrow that drops down a
 * grid of all of them. Choosing one (tap, grid or scrollCategory) marks it and tells the listener.
 */
public class HScrollAndDropDownView extends LinearLayout {

	private HorizontalScrollView scrollView;
	private LinearLayout tabsLayout;
	private ImageView arrowView;
	private GridView dropDownGrid;
	private ArrayList<ActCategory> categories = new ArrayList<ActCategory>();
	/**
	 * Index of the marked tab, or -1 until something is marked; scrollCategory steps from it, so
	 * from -1 the next step is 0.
	 */
	private int selected = -1;
	private CategorySelectListener listener;

	public HScrollAndDropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		tabsLayout = new LinearLayout(context);
		scrollView.addView(tabsLayout);
		// Zero width with weight 1 lets the strip take all the width the arrow leaves.
		bar.addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		arrowView = new ImageView(context);
		arrowView.setImageResource(R.drawable.arrow_down);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		arrowView.setPadding(padding, padding, padding, padding);
		arrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle: if the grid was open, closeDropDown has just hidden it; otherwise open
				// it and flip the arrow up.
				if (!closeDropDown()) {
					dropDownGrid.setVisibility(View.VISIBLE);
					arrowView.setImageResource(R.drawable.arrow_up);
				}
			}
		});
		bar.addView(arrowView);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		dropDownGrid = new GridView(context);
		dropDownGrid.setNumColumns(4);
		dropDownGrid.setBackgroundColor(0xFFFFFFFF);
		dropDownGrid.setVisibility(View.GONE);
		dropDownGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeDropDown();
				choose(position);
			}
		});
		addView(dropDownGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setMyItemClickListener(CategorySelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the categories with the one at select marked. The listener is not told.
	 */
	public void setCategoryData(ArrayList<ActCategory> categories, int select) {
		this.categories = categories;
		tabsLayout.removeAllViews();
		ArrayList<String> names = new ArrayList<String>();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < categories.size(); i++) {
			// A final copy of the loop index, so each click listener keeps its own position.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(categories.get(i).getName());
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDropDown();
					choose(index);
				}
			});
			tabsLayout.addView(tab);
			names.add(categories.get(i).getName());
		}
		dropDownGrid.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, names));
		// An out-of-range select, such as -1, leaves every tab unmarked and scrolls nothing.
		mark(select);
	}

	/**
	 * Chooses the next (or previous) category, if there is one.
	 */
	public void scrollCategory(boolean next) {
		int index = next ? selected + 1 : selected - 1;
		// At either end nothing happens and the listener is not told; with 5 categories and index
		// 4 marked, next gives 5 and is dropped.
		if (index >= 0 && index < categories.size()) {
			choose(index);
		}
	}

	/**
	 * Closes the drop-down grid; returns whether it was open.
	 */
	public boolean closeDropDown() {
		if (dropDownGrid.getVisibility() == View.VISIBLE) {
			dropDownGrid.setVisibility(View.GONE);
			arrowView.setImageResource(R.drawable.arrow_down);
			return true;
		}
		return false;
	}

	private void choose(int index) {
		mark(index);
		if (listener != null) {
			// index must be valid for the current list, which holds for tab and grid positions
			// built from it.
			listener.onCategorySelected(categories.get(index));
		}
	}

	private void mark(int index) {
		selected = index;
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabsLayout.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(getResources().getColor(i == index ? R.color.title_bar_blue : R.color.color_text_m));
		}
		if (index >= 0 && index < tabsLayout.getChildCount()) {
			final View tab = tabsLayout.getChildAt(index);
			// Posted so the scroll runs after layout, when newly added tabs have their left edge
			// and width.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// Centers the tab: with tab left 300, tab width 100 and strip width 400, the
					// target is 300 - (400 - 100) / 2 = 150.
					scrollView.smoothScrollTo(tab.getLeft() - (scrollView.getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	public interface CategorySelectListener {
		void onCategorySelected(ActCategory category);
	}
}
