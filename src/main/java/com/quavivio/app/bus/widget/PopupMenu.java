/*
 * Builds a two-entry vertical menu in code as the content of a focusable popup; setAnchorId shows
 * it under a view found in the activity, and tapping an entry closes the popup and passes that
 * entry's MENUENUM value to the listener.
 */
package com.quavivio.app.bus.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavivio.app.bus.R;

/**
 * Publish menu (new topic / new red-packet topic) that drops down under a view of the activity.
 */
public class PopupMenu extends PopupWindow {

	public enum MENUENUM {
		TOPIC, REDPACKET
	}

	private final Activity activity;
	private OnMenuSelectListener listener;

	public PopupMenu(Activity activity) {
		// The last argument makes the popup focusable, so it takes key events such as back while
		// showing.
		super(new LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		LinearLayout layout = (LinearLayout) getContentView();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		addEntry(layout, R.string.new_topic_topic, MENUENUM.TOPIC);
		addEntry(layout, R.string.new_topic_redpacket, MENUENUM.REDPACKET);
		// On older platforms a popup needs a background drawable for outside touches to dismiss
		// it; a transparent one leaves the white layout as the only visible surface.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	private void addEntry(LinearLayout layout, int textRes, final MENUENUM id) {
		TextView entry = new TextView(activity);
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
		entry.setPadding(padding, padding, padding, padding);
		entry.setText(textRes);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before notifying, so the menu is already closed when the listener
				// runs.
				dismiss();
				if (listener != null) {
					listener.onMenuSelected(id);
				}
			}
		});
		layout.addView(entry);
	}

	/**
	 * Shows the menu under the activity's view with this id.
	 */
	public void setAnchorId(int viewId) {
		showAsDropDown(activity.findViewById(viewId));
	}

	public void setOnMenuSelectListener(OnMenuSelectListener listener) {
		this.listener = listener;
	}

	public interface OnMenuSelectListener {
		void onMenuSelected(MENUENUM id);
	}
}
