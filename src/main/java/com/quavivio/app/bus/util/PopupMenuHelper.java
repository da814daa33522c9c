package com.quavivio.app.bus.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActionItem;

import java.util.ArrayList;

/**
 * Action menus that slide up from the bottom over a dimmed screen: an optional title, one row per
 * ActionItem and an optional cancel row. Tapping an item closes the menu and runs its listener;
 * tapping the dimmed area closes it.
 */
public class PopupMenuHelper {

	/**
	 * The window settings shared by these menus: focusable (back closes it), closed by outside
	 * taps, a dimmed background and the bottom slide animation. Callers may change any of them
	 * afterwards.
	 */
	public static void setup(PopupWindow window) {
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(0x88000000));
		window.setAnimationStyle(R.style.AnimBottom);
	}

	/**
	 * Menu of up to two items; a null item is left out.
	 */
	public static void showPopupMenu(Context context, View parent, int titleRes, ActionItem first,
			ActionItem second, boolean showCancel) {
		ArrayList<ActionItem> items = new ArrayList<ActionItem>();
		if (first != null) {
			items.add(first);
		}
		if (second != null) {
			items.add(second);
		}
		showPopupMenu(context, parent, titleRes, items, showCancel);
	}

	/**
	 * Shows the menu over parent's window. titleRes 0 or less means no title.
	 */
	public static void showPopupMenu(Context context, View parent, int titleRes,
			ArrayList<ActionItem> items, boolean showCancel, PopupWindow.OnDismissListener... dismissListeners) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (14 * density);

		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.BOTTOM);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// Taps on the panel itself must not reach the dimmed area behind it.
		panel.setClickable(true);
		root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final PopupWindow window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setup(window);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

		if (titleRes > 0) {
			TextView title = new TextView(context);
			title.setText(titleRes);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.GRAY);
			title.setPadding(padding, padding, padding, padding);
			panel.addView(title);
		}
		for (final ActionItem item : items) {
			TextView row = new TextView(context);
			row.setText(item.titleRes);
			if (item.iconRes > 0) {
				row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
			}
			row.setGravity(Gravity.CENTER);
			row.setPadding(padding, padding, padding, padding);
			row.setSelected(item.selected);
			row.setEnabled(item.enabled);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
					if (item.clickListener != null) {
						item.clickListener.onClick(v);
					}
				}
			});
			panel.addView(row);
		}
		if (showCancel) {
			TextView cancel = new TextView(context);
			cancel.setText(R.string.cancel);
			cancel.setGravity(Gravity.CENTER);
			cancel.setPadding(padding, padding, padding, padding);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
			panel.addView(cancel);
		}

		if (dismissListeners.length > 0) {
			final PopupWindow.OnDismissListener[] listeners = dismissListeners;
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					for (PopupWindow.OnDismissListener l : listeners) {
						l.onDismiss();
					}
				}
			});
		}
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
