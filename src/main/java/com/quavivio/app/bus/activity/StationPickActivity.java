/*
 * Lets the user pick one stop of the bus line held in BusOnlineApp.sCurrentBusLine and returns it
 * to the caller. onCreate reads an optional title and current station name from the intent, fills
 * the header and builds StationAdapter over the line's station list. Tapping a row returns that
 * BusStation under EXTRA_STATION with RESULT_OK and closes the screen. Without a current line the
 * screen shows a toast and finishes at once.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.util.AppUtils;

import java.util.ArrayList;

public class StationPickActivity extends ExActivity implements View.OnClickListener {
	/**
	 * The first two keys are read from the starting intent; EXTRA_STATION carries the picked
	 * station back in the result.
	 */
	public static final String EXTRA_STATION_NAME = "station_name";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_STATION = "station";
    private ListView stationListView;
    private StationAdapter adapter;
    private String title;
    /**
     * Used only to mark the matching row; when it is null, no row is marked.
     */
    private String stationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_pick);

        stationListView = (ListView) findViewById(R.id.station_pick_lv);
        if (getIntent() != null) {
        	title = getIntent().getStringExtra(EXTRA_TITLE);
        	stationName = getIntent().getStringExtra(EXTRA_STATION_NAME);
        }
        // finish() does not leave onCreate, so the else branch is what keeps the views and adapter
        // from being built when there is no line.
        if (BusOnlineApp.sCurrentBusLine == null) {
            Toast.makeText(this, "获取站点列表失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ((TextView) findViewById(R.id.station_pick_linename)).setText(BusOnlineApp.sCurrentBusLine.line_name);
            ((TextView) findViewById(R.id.station_pick_to)).setText("开往 " + BusOnlineApp.sCurrentBusLine.to);
            // Falls back to the default label when AppUtils reports the title as blank or null.
            if (AppUtils.isBlankOrNullString(title)) {
            	((TextView) findViewById(R.id.actionbar_title)).setText("上车站点");
            } else {
            	((TextView) findViewById(R.id.actionbar_title)).setText(title);
            }
            adapter = new StationAdapter(this, BusOnlineApp.sCurrentBusLine.station);
            stationListView.setAdapter(adapter);
            setupListeners();
        }
    }

    private void setupListeners() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Intent intent = new Intent();
                // getStation returns null for a position it cannot read, and that null is then put
                // in the result.
                intent.putExtra(EXTRA_STATION, adapter.getStation(pos));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    class StationItemHolder {
        TextView titleView;
        TextView hintView;
        ImageView iconView;
    }

    /**
     * Adapter over the line's station list; a null list gives zero rows.
     */
    class StationAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<BusStation> stations;

        public StationAdapter(Context context, ArrayList<BusStation> stations) {
            inflater = LayoutInflater.from(context);
            this.stations = stations;
        }

        @Override
        public int getCount() {
            return stations != null ? stations.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getStation(position);
        }

        /**
         * Any exception from the lookup, including an out-of-range position or a null list, gives
         * null instead of propagating.
         */
        public BusStation getStation(int position) {
            BusStation station = null;
            try {
                station = stations.get(position);
            } catch (Exception e) {
            }
            return station;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StationItemHolder holder = null;
            // A new row is inflated only when none is recycled; otherwise its holder comes back
            // from the view tag.
            if (convertView == null) {
                holder = new StationItemHolder();
                convertView = inflater.inflate(R.layout.item_line_feedback_info, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_line_feedback_info_title);
                holder.hintView = (TextView) convertView.findViewById(R.id.item_line_feedback_info_hint);
                holder.iconView = (ImageView) convertView.findViewById(R.id.item_line_feedback_info_iv);
                convertView.setTag(holder);
            } else {
                holder = (StationItemHolder) convertView.getTag();
            }

            BusStation station = getStation(position);
            if (station != null && station.name != null) {
                holder.titleView.setText(station.name);
            } else {
                holder.titleView.setText("");
            }
            holder.hintView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.radio_bg_selector);
            // Selection is set both ways on every bind because recycled rows keep their previous
            // state. Matching is by name, so every stop with that name is marked.
            if (station != null && stationName != null && stationName.equals(station.name)) {
            	holder.iconView.setSelected(true);
            } else {
            	holder.iconView.setSelected(false);
            }

            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left:
            finish();
            break;

        default:
            break;
        }

    }
}
