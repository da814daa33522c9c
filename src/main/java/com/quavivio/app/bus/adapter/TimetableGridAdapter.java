/*
 * Shows timetable times as grid cells, one TimeTableItem per cell, and highlights the item marked
 * as current with its own background, bold text, colour and padding. A view that was styled as
 * current is tagged Boolean.TRUE, and getView will not reuse it for another cell. Items must be
 * non-null, since getCount and getItem call it directly.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.TimeTableItem;

import java.util.List;

/**
 * 历史班车界面网格视图适配器
 */
public class TimetableGridAdapter extends BaseAdapter {

    private Context context;
    private List<TimeTableItem> items;

    public TimetableGridAdapter(Context context, List<TimeTableItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A tagged view still carries the highlight style, so a fresh one is inflated; otherwise
        // another cell would inherit the current-item look, because plain cells never reset the
        // styling.
        if (convertView == null || convertView.getTag() != null) {
            convertView = View.inflate(context, R.layout.history_timetable_grid_item, null);
        }

        TextView tv_grid_item = (TextView) convertView.findViewById(R.id.tv_grid_item);

        tv_grid_item.setText(items.get(position).getTime());
        // Only the current item is restyled, and every other cell keeps the layout's default
        // appearance.
        if (items.get(position).isCurrent()) {
            convertView.setTag(Boolean.TRUE);
            tv_grid_item.setBackgroundResource(R.drawable.rounded_corners_timetable_item_current);
            // TextView.setTextSize(float) reads the value in sp, so this is 14sp.
            tv_grid_item.setTextSize(14);
            tv_grid_item.getPaint().setFakeBoldText(true);
            tv_grid_item.setTextColor(context.getResources().getColor(R.color.timetable_group));
            tv_grid_item.setPadding(
                    (int) context.getResources().getDimension(R.dimen.clock_text_padding),
                    (int) context.getResources().getDimension(R.dimen.space),
                    (int) context.getResources().getDimension(R.dimen.clock_text_padding),
                    (int) context.getResources().getDimension(R.dimen.space)
            );
        }

        return convertView;
    }
}
