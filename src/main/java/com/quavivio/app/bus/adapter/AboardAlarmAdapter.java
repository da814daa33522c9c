/*
 * Lists favorites as rows, each showing the favorite's title through a formatted string resource
 * and whether its reminder setting is on or off. The list given to the constructor is kept by
 * reference, so the caller's later edits show up once the adapter is told of a change; a null list
 * counts as empty.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Favorite;

import java.util.ArrayList;

public class AboardAlarmAdapter extends BaseAdapter {

    private ArrayList<Favorite> favorites;
    private LayoutInflater inflater;

    public AboardAlarmAdapter(Context context, ArrayList<Favorite> favorites) {
        this.favorites = favorites;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return favorites == null ? 0 : favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return getFavorite(position);
    }

    public Favorite getFavorite(int position) {
        // Returns null only when the list itself is null; a position out of range still throws
        // from ArrayList.get.
        return favorites == null ? null : favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and reused: the holder stored as the view's tag saves repeated
        // findViewById lookups on recycled rows.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater
                    .inflate(R.layout.item_aboard_alarm, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_aboard_alarm_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_aboard_alarm_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < favorites.size()) {
            Favorite item = favorites.get(position);
            holder.nameView.setText(convertView.getResources().getString(R.string.bus_route_setting_type_name, item.title));
            // remindOpen picks which of the two status strings the second text view shows.
            boolean state = item.settings.remindOpen();
            holder.stateView.setText(state ? R.string.bus_aboard_setting_alarm_status_on : R.string.bus_aboard_setting_alarm_status_off);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView stateView;
    }

}
