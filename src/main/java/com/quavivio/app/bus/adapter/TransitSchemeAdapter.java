/*
 * Lists alternative transit routes, one row per route, each item being a BusPathInfo. A row joins
 * the route's step descriptions with arrow icons, adds a line with travel time and walking
 * distance, and labels the route with a letter taken from its position. The list is untyped, so
 * each item is cast to BusPathInfo when bound, and any other element type fails at that cast.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusPathInfo;
import com.quavivio.app.bus.util.FormatUtils;
import com.quavivio.app.bus.util.SpanTextBuilder;

import java.util.List;

/**
 * 换乘方案
 *
 */
public class TransitSchemeAdapter extends BaseAdapter {

    private Context context;
    private List schemes;

    public TransitSchemeAdapter(Context context, List schemes) {
        super();
        this.context = context;
        this.schemes = schemes;
    }

    @Override
    public int getCount() {
        return schemes.size();
    }

    @Override
    public Object getItem(int position) {
        return schemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Letter shown as tag for the scheme at the given position
     *
     * @param pos
     * @return
     */
    private String getSectionLetter(int pos) {
        String tag = "Z";
        switch (pos) {
            case 0:
                tag = "A";
                break;
            case 1:
                tag = "B";
                break;
            case 2:
                tag = "C";
                break;
            case 3:
                tag = "D";
                break;
            case 4:
                tag = "E";
                break;
            case 5:
                tag = "F";
                break;
            case 6:
                tag = "G";
                break;
            case 7:
                tag = "H";
                break;
            case 8:
                tag = "I";
                break;
            case 9:
                tag = "J";
                break;
            case 10:
                tag = "K";
                break;
            case 11:
                tag = "L";
                break;
            case 12:
                tag = "M";
                break;
            case 13:
                tag = "N";
                break;
            case 14:
                tag = "O";
                break;
            case 15:
                tag = "P";
                break;
            case 16:
                tag = "Q";
                break;
            // Any position above 16, or a negative one, keeps the "Z" set before the switch.
            default:
                break;
        }
        return tag;
    }

    private int getTagDrawable(int position) {
        int resId = R.drawable.taga;
        switch (position) {
            case 1:
                resId = R.drawable.tagb;
                break;
            case 2:
                resId = R.drawable.tagc;
                break;
            case 3:
                resId = R.drawable.tagd;
                break;
            case 4:
                resId = R.drawable.tage;
                break;
            default:
                break;
        }
        return resId;
    }

    private class ViewHolder {
        TextView mainView;
        TextView metaView;
        TextView tagView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their three text views cached in a tag holder, so a recycled
        // row skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.apt_transit_scheme_list, parent, false);

            holder = new ViewHolder();
            holder.mainView = (TextView) convertView.findViewById(R.id.apt_main);
            holder.metaView = (TextView) convertView.findViewById(R.id.apt_meta);
            holder.tagView = (TextView) convertView.findViewById(R.id.apt_tag1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpanTextBuilder sb = new SpanTextBuilder(context);
        List<String> descs = ((BusPathInfo) getItem(position)).getStepDescriptions();

        ((BusPathInfo) getItem(position)).getBusSteps();
        for (int i = 0, size = descs.size(); i < size; i++) {
            String line = descs.get(i);
            // An arrow icon goes before every description but the first, so n descriptions give n
            // - 1 arrows, e.g. three steps read first, arrow, second, arrow, third.
            if (i != 0) {
                sb.appendIconSpan(R.drawable.transit_arrow);
            }
            sb.appendText(line);
        }
        holder.mainView.setText(sb);
        // Both values are cast to int before formatting, dropping any fraction, e.g. a walk of
        // 420.7 becomes 420; the two parts are separated by four spaces and the walking part has a
        // fixed prefix.
        String duration = FormatUtils.formatDuration((int) ((BusPathInfo) getItem(position)).getBusPath().getDuration()) + "    "
                + "步行" + FormatUtils.formatDistance((int) ((BusPathInfo) getItem(position)).getWalkDistance());
        holder.metaView.setText(duration);
        // The letter follows the route's place in the list, so the first route is tagged A and the
        // second B.
        holder.tagView.setText(getSectionLetter(position));

        return convertView;
    }

}
