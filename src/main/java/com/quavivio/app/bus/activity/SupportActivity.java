/*
 * Lists the support entries of the user's selected city. For one specific city code, initViews
 * shows a fixed layout and hides the list. For every other city, it splits the city's
 * comma-separated support string into items and gives them to the nested SupportListAdapter, which
 * renders each item as a single text row. Any exception while building the list finishes the
 * activity.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.CityManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SupportActivity extends ExActivity implements View.OnClickListener{
	
	private TextView titleView, backView;
	private LinearLayout supportLayout;
	private ListView listView;
	private ArrayList<String> supportList;
	private SupportListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_support);
		initViews();
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText("软件支持");
		backView = (TextView) findViewById(R.id.actionbar_left);
		backView.setOnClickListener(this);
		backView.setVisibility(View.VISIBLE);
		
		supportLayout = (LinearLayout) findViewById(R.id.ll_support);
		listView = (ListView) findViewById(R.id.lv_support_list);
		// Only this city code gets the fixed support layout; all other codes use the list built
		// from the city's data.
		if (CityManager.getInstance().getUserSelectedCityCode().equals("860515")){
			supportLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			supportLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// If the selected city or its support field is null, the resulting exception is caught
			// below and the screen closes instead of showing an empty list.
			try {
				// For example, "a,b,c" becomes ["a","b","c"]. Wrapping the result in an ArrayList
				// makes it growable, because Arrays.asList returns a fixed-size list.
				supportList = new ArrayList<String>(Arrays.asList(CityManager
						.getInstance().getUserSelectedCity().support.split(",")));
				adapter = new SupportListAdapter(this, supportList);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				finish();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		default: break;
		}
	}
	
	/**
	 * Adapts a plain list of strings to rows inflated from item_support_list, with one TextView
	 * per row cached in a ViewHolder tag.
	 */
	class SupportListAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		Context context;
		ArrayList<String> items;

		@Override
		public Object getItem(int position) {
			return getItemText(position);

		}

		SupportListAdapter(Context context, ArrayList<String> items) {
			this.context = context;
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Swapping in the new list and then notifying makes the ListView re-query getCount and
		 * getView against it.
		 */
		public void setItems(ArrayList<String> lines) {
			this.items = null;
			this.items = lines;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Positions at or past the end return null instead of throwing; getItem goes through this
		 * method.
		 */
		public String getItemText(int position) {
			String text = (position < items.size() ? items.get(position) : null);
			return text;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, so ids are not stable across a setItems call that
			// reorders entries.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row reuses the holder stored in its tag. The freshly created holder is
			// kept only when a new row is inflated and tagged.
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.item_support_list, null);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_support);
				convertView.setTag(holder);
			}

			// Text is written only when the list has entries, so a recycled row keeps its old text
			// if the list is empty.
			if (items != null && items.size() > 0) {
				holder.textView.setText(items.get(position));
			}

			return convertView;
		}
		private class ViewHolder {
			TextView textView;
		}
	}

}
