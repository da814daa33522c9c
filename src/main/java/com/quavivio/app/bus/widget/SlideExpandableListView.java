package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavivio.app.bus.R;

/**
 * List whose rows open and close a panel. The adapter owns the sliding: a click on a row's
 * header (R.id.timetable_group_header) toggles that row's panel.
 */
public class SlideExpandableListView extends ListView {

	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes a click anywhere on a row act as a click on its header, so it toggles the row.
	 */
	public void enableExpandOnItemClick() {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.findViewById(R.id.timetable_group_header).performClick();
			}
		});
	}
}
