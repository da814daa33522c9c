/*
 * Fills list rows for the bus lines at a station, showing the line name, the destination and a
 * one-line summary of the next bus. getView recycles rows through a BusLineHolder stored in the
 * row tag. It picks a single summary text from the line's isibus flag, line_type, distance and
 * estimateInfo status. formatTime turns a number of seconds into hour and minute text for the
 * estimate branches. setLines swaps in a new list and refreshes the view.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.util.LineNameFormatter;
import com.quavivio.app.bus.widget.BusInfoItemSummary;

import java.util.ArrayList;
import java.util.List;

public class BusLineAdapter extends BaseAdapter {

    private static final String TAG = BusLineAdapter.class.getSimpleName();
    /**
     * lines may be null, and getCount then reports 0; resources caches context.getResources() for
     * string and dimension lookups.
     */
    Context context;
    List<BusLine> lines;
    Resources resources;

    LayoutInflater inflater = null;

    public BusLineAdapter(Context context, ArrayList<BusLine> list) {
        this.context = context;
        this.lines = list;
        this.resources = context.getResources();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list reference rather than a copy, then notifies so the list view
     * requests its rows again.
     */
    public void setLines(ArrayList<BusLine> lineList) {
        this.lines = null;
        this.lines = lineList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lines == null ? 0 : lines.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position < lines.size() ? lines.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is kept only when a row is inflated; for a recycled row it is replaced
        // by the holder in the tag.
        BusLineHolder holder = new BusLineHolder();
        View rowView = convertView;

        if (rowView != null) {
            holder = (BusLineHolder) rowView.getTag();
        } else {
            // Inflated without a parent, so parent layout params are not applied to the row's root
            // view.
            rowView = inflater
                    .inflate(R.layout.item_bus_station_lines, null);
            holder.lineText = (TextView) rowView
                    .findViewById(R.id.item_tv_busline);
            holder.destText = (TextView) rowView.findViewById(R.id.item_tv_dest);
            holder.summaryView = (BusInfoItemSummary) rowView
                    .findViewById(R.id.bus_info_item);
            rowView.setTag(holder);
        }

        // A position past the end writes a fixed message into the summary and returns without
        // setting the line or destination text.
        if (position > lines.size() - 1) {
            holder.summaryView.setText(
                    context.getResources().getDimension(R.dimen.text_l),
                    context.getResources().getColor(R.color.color_text_m), "出错了");
            return rowView;
        }

        BusLine disBusline = lines.get(position);
        // Typeface and size are set on every bind because a recycled row can still carry the
        // values of another line.
        holder.lineText.setTypeface(Typeface.DEFAULT);
        holder.lineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.text_l));
        holder.lineText.setText(LineNameFormatter.format(disBusline.line_name, context.getResources().getDimensionPixelOffset(R.dimen.text_num)));
        holder.destText.setText(disBusline.to);
        String busName = disBusline.busName;
        // Whatever AppUtils.isEmptyString treats as empty is turned into "" before it is passed to
        // the summary view.
        if (AppUtils.isEmptyString(busName)) {
            busName = "";
        }
        // isibus 0 takes precedence over every other check and shows only the not-open message.
        if (disBusline.isibus == 0) {
            holder.summaryView.setText(context.getResources().getDimension(R.dimen.text_l), context.getResources().getColor(R.color.color_text_m), resources.getString(R.string.businfo_item_summary_not_open));
            return rowView;
        }
        // For line_type 10 the summary depends on distance: the nearMaxLimit value uses the
        // estimate, the unlimitedCount value shows the locate-failed text, and any other value is
        // shown as a distance.
        if (disBusline.line_type == 10) {
            if (disBusline.distance == BusConstants.nearMaxLimit) {
                if (disBusline.estimateInfo.getCurrentStatus() == 2) {
                    // Total estimate is setOut plus onWay seconds, e.g. 600 + 900 = 1500 s, which
                    // formatTime renders as 25 followed by the minute unit.
                    int totalTime = disBusline.estimateInfo.getSetOut() + disBusline.estimateInfo.getOnWay();
                    String timeStr = resources.getString(R.string.businfo_item_summary_about) + " " + formatTime(totalTime);
                    holder.summaryView.setText(timeStr);
                } else {
                    holder.summaryView.setText(resources.getDimension(R.dimen.text_l), resources.getColor(R.color.color_text_m), resources.getString(R.string.waiting_bus_departure));
                }
            } else if (disBusline.distance == BusConstants.unlimitedCount) {
                holder.summaryView.setText(context.getResources().getDimension(R.dimen.text_l), context.getResources().getColor(R.color.color_text_m), resources.getString(R.string.businfo_item_summary_locate_failed));
            } else {
                String distanceStr = disBusline.distance + "m";
                // From 1000 m upward the distance is shown in km with one decimal, e.g. 1530
                // becomes "1.5km"; below that, 850 stays "850m".
                if (disBusline.distance >= 1000) {
                    distanceStr = String.format("%.1fkm", disBusline.distance / 1000f);
                }
                holder.summaryView.setText(context.getResources().getDimension(R.dimen.text_l), context.getResources().getColor(R.color.color_text_m), distanceStr, null, busName);
            }
        } else {
            // Other line types switch on the estimate status; a status not listed here writes
            // nothing to the summary view.
            switch (disBusline.estimateInfo.getCurrentStatus()) {
                case -10:
                case 1:
                    // diff 0 with staticinRefState 1 shows the arrived text in red; diff 1 with
                    // under 60 s of wait and state 2 shows arriving-soon in orange, with the
                    // distance in metres.
                    if (disBusline.diff == 0 && disBusline.staticinRefState == 1) {
                        holder.summaryView.setText(context.getResources().getDimension(R.dimen.text_l), context.getResources().getColor(R.color.eboard_text_red), resources.getString(R.string.bus_arrived), null, busName);
                    } else if (disBusline.diff == 1 && (disBusline.waitTime < 60) && disBusline.staticinRefState == 2) {
                        holder.summaryView.setText(context.getResources().getDimension(R.dimen.text_l), context.getResources().getColor(R.color.eboard_text_orange),
                                resources.getString(R.string.bus_arrive_soon), disBusline.distance + "m", busName);
                    } else if (disBusline.diff > 0) {
                        // A wait under 60 s is shown as 1 minute rather than 0. Longer waits are
                        // rounded, e.g. 150 s / 60 = 2.5, which rounds to 3.
                        if (disBusline.waitTime < 60) {
                            holder.summaryView.setText(disBusline.diff + "站", String.valueOf(1), "分", busName);
                        } else {
                            long minus = Math.round(disBusline.waitTime / 60F);
                            holder.summaryView.setText(disBusline.diff + "站", String.valueOf(minus), "分", busName);
                        }
                    } else {
                        // diff of 0 or below, without the arrived state, falls back to the
                        // waiting-for-departure text.
                        holder.summaryView.setText(resources.getDimension(R.dimen.text_l), resources.getColor(R.color.color_text_m), resources.getString(R.string.waiting_bus_departure));
                    }
                    break;
                case 0:
                    holder.summaryView.setText(resources.getDimension(R.dimen.text_l), resources.getColor(R.color.color_text_m), resources.getString(R.string.waiting_bus_departure));
                    break;
                case 2:
                    // Same total as in the line_type 10 branch: setOut plus onWay seconds.
                    int tt = disBusline.estimateInfo.getSetOut() + disBusline.estimateInfo.getOnWay();
                    String ss = resources.getString(R.string.businfo_item_summary_about) + " " + formatTime(tt);
                    holder.summaryView.setText(ss);
                    break;
                case 3:
                    holder.summaryView.setText(resources.getDimension(R.dimen.text_l), resources.getColor(R.color.color_text_m), resources.getString(R.string.bus_last_passed));
                    break;
                default:
                    break;
            }
        }

        return rowView;
    }

    /**
     * Leftover seconds round the minute up, and 60 minutes carry into the hour. For 3725 s the
     * split is 1 h, 2 min and 5 s, so the text is 1 hour and 3 minutes. For 3599 s the split is 0
     * h, 59 min and 59 s; this rounds to 60 min and carries to 1 hour, 0 minutes. The hour part is
     * left out when it is zero, so 90 s gives 2 minutes.
     */
    private String formatTime(int time) {
        String result = "";
        String smHour = resources.getString(R.string.unit_hour);
        String smMiniute = resources.getString(R.string.unit_minute);
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 3600 % 60;
        if (second > 0) {
            minute++;
        }
        if (minute >= 60) {
            minute = minute - 60;
            hour++;
        }

        if (hour > 0) {
            result += (hour + smHour);
        }
        result += (minute + smMiniute);
        return result;
    }

    /**
     * Stored as the row tag, so the findViewById lookups run only when a row is first inflated.
     */
    static class BusLineHolder {
        TextView lineText;
        TextView destText;
        BusInfoItemSummary summaryView;
    }


}
