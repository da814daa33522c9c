// Stand-in for android-wheel's WheelView (kankan, unpublished): shows the adapter's items around the current one (centred, neighbours dimmed); a drag moves the current item, a tap reports the tapped item to the clicking listeners. No animation.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final int touchSlop;
	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	private float downY;
	private float lastY;
	private boolean dragging;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		showItems();
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** An index outside the items wraps round when cyclic and is ignored otherwise; animated is not honoured. */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			currentItem = index;
			showItems();
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** The item shown in slot position (current item at the centre slot), or -1 for an empty slot. */
	private int itemAt(int slot) {
		int count = itemsCount();
		int index = currentItem - visibleItems / 2 + slot;
		if (cyclic) {
			return (index % count + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void showItems() {
		removeAllViews();
		if (itemsCount() == 0) {
			return;
		}
		for (int slot = 0; slot < visibleItems; slot++) {
			int index = itemAt(slot);
			// An empty slot holds an invisible item so that every slot has an item's height.
			View item = adapter.getItem(index < 0 ? 0 : index, null, this);
			item.setVisibility(index < 0 ? INVISIBLE : VISIBLE);
			item.setAlpha(slot == visibleItems / 2 ? 1f : 0.5f);
			addView(item);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			int step = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			if (dragging && step > 0) {
				// A finger moving down brings the earlier items into view.
				while (ev.getY() - lastY >= step) {
					lastY += step;
					setCurrentItem(currentItem - 1);
				}
				while (lastY - ev.getY() >= step) {
					lastY -= step;
					setCurrentItem(currentItem + 1);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				for (int slot = 0; slot < getChildCount(); slot++) {
					View item = getChildAt(slot);
					if (item.getVisibility() == VISIBLE && ev.getY() >= item.getTop() && ev.getY() < item.getBottom()) {
						int index = itemAt(slot);
						for (OnWheelClickedListener listener : clickingListeners) {
							listener.onItemClicked(this, index);
						}
						break;
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
