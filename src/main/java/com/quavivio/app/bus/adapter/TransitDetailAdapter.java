/*
 * Shows the steps of one transit route, with a walking row or a bus-line row per step and a layout
 * for each kind. getItemViewType and getViewTypeCount together let the list pass getView only a
 * recycled row of the same kind, so each branch can cast the tag to its own holder. Tapping a bus
 * line's title trims the line name and opens the search screen with it.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.SearchActivity;
import com.quavivio.app.bus.bean.BusSegment;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DistanceUtil;

import java.util.List;

public class TransitDetailAdapter extends BaseAdapter {

    /**
     * These values equal what getItemViewType returns, 0 for a walking step and 1 for any other,
     * and the switch in getView relies on that match.
     */
    public static final int TYPE_WALKING = 0;
    public static final int TYPE_BUSLINE = 1;

    private Context context;
    private List<BusSegment> steps;

    public TransitDetailAdapter(Context context, List<BusSegment> steps) {
        super();
        this.context = context;
        // The list is kept by reference, not copied.
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int position) {
        return getStep(position);
    }

    public BusSegment getStep(int position) {
        BusSegment step = null;
        // Any exception from the lookup, such as an index out of range or a null list, is
        // swallowed and the method returns null.
        try {
            step = steps.get(position);
        } catch (Exception e) {
        }
        return step;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        BusSegment step = getStep(position);
        return step.isWalking() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        final BusSegment step = getStep(position);
        switch (type) {
            case TYPE_WALKING:
                WalkingViewHolder wvh;
                if (convertView == null) {
                    // Inflating with the parent and false takes the parent's layout params without
                    // attaching the row, which the adapter view does itself.
                    convertView = LayoutInflater.from(context).inflate(R.layout.apt_transit_scheme_detail_item_walking, parent,
                            false);

                    wvh = new WalkingViewHolder();
                    wvh.textView = (TextView) convertView.findViewById(R.id.cll_apt_content);
                    convertView.setTag(wvh);
                } else {
                    wvh = (WalkingViewHolder) convertView.getTag();
                }
                wvh.textView.setText("步行" + DistanceUtil.formatDistance(step.getStopCount()));

                break;
            case TYPE_BUSLINE:
                BusLineViewHolder blvh;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.apt_transit_scheme_detail_item_busline, parent,
                            false);

                    blvh = new BusLineViewHolder();
                    blvh.titleView = (TextView) convertView.findViewById(R.id.apt_title);
                    blvh.entranceView = (TextView) convertView.findViewById(R.id.apt_entrance);
                    blvh.stationsView = (TextView) convertView.findViewById(R.id.apt_stations);
                    blvh.exitView = (TextView) convertView.findViewById(R.id.apt_exit);
                    convertView.setTag(blvh);
                } else {
                    blvh = (BusLineViewHolder) convertView.getTag();
                }
                blvh.titleView.setText(step.getLineName());
                // A new listener is set on every bind, so a recycled row always opens the line of
                // the step it now shows.
                blvh.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (step != null) {

                            String busline = step.getLineName();
                            if (AppUtils.isBlankOrNullString(busline)) {
                                return;
                            }
                            // The name is cut at the first slash and then at the first opening
                            // parenthesis, e.g. "12/N12" becomes "12" and "K5(loop)" becomes "K5".
                            if (busline.contains("/")) {
                                busline = busline.substring(0, busline.indexOf("/"));
                            }
                            if (busline.contains("(")) {
                                busline = busline.substring(0, busline.indexOf("("));
                            }

                            // Cutting can leave nothing, e.g. "(loop)" becomes "", so the blank
                            // check is repeated before searching.
                            if (AppUtils.isBlankOrNullString(busline)) {
                                return;
                            }

                            openSearch(busline);

                        }
                    }
                });
                blvh.entranceView.setText(step.getStartName());
                // The stop count is wrapped in fixed text, so a count of 5 shows as "途经5站".
                blvh.stationsView.setText("途经" + step.getStopCount() + "站");
                blvh.exitView.setText(step.getEndName());

                break;

            default:
                break;
        }

        return convertView;
    }

    private void openSearch(String busLine) {
        // With no context no activity can be started, so the call does nothing.
        if (null != context) {
            Intent intent = new Intent(context, SearchActivity.class);
            // isCollect is always false from here, and busLineName carries the trimmed line name.
            intent.putExtra("isCollect", false);
            intent.putExtra("busLineName", busLine);

            context.startActivity(intent);
        }
    }

    private CharSequence buildStepTitle(BusSegment step) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (step.isWalking()) {
            sb.append("步行" + DistanceUtil.formatDistance(step.getStopCount()));
        } else {
            sb.append("在" + step.getEndName() + "下车 " + step.getStopCount() + "站");
        }
        return sb;
    }

    private class WalkingViewHolder {
        TextView textView;
    }

    private class BusLineViewHolder {
        TextView titleView;
        TextView entranceView;
        TextView stationsView;
        TextView exitView;
    }

}
