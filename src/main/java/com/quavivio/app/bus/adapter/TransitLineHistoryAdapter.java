/*
 * Lists saved transit routes, one row per entry showing its start and end names, with a delete
 * icon on each row. Tapping the icon only reports the row position to an OnHistoryDeleteListener;
 * the adapter removes nothing itself. The list given to the constructor is read in place rather
 * than copied, so the owner has to remove the entry from that list and call notifyDataSetChanged,
 * or later positions will be stale.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.TransistLineInfo;

import java.util.List;

public class TransitLineHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<TransistLineInfo> items;
	private OnHistoryDeleteListener listener;

	public TransitLineHistoryAdapter(Context _context, List<TransistLineInfo> _items) {
		super();
		context = _context;
		items = _items;
	}

	public void setOnDeleteListener(OnHistoryDeleteListener listener) {
		this.listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.apt_transit_line_input_history, parent, false);
			holder = new ViewHolder();
			holder.startText = (TextView) convertView.findViewById(R.id.transist_lih_list_start);
			holder.endText = (TextView) convertView.findViewById(R.id.transist_lih_list_end);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.transist_lih_list_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry needs non-null start and end locations, since their names are read directly.
		holder.startText.setText(items.get(position).getStart().getName());
		holder.endText.setText(items.get(position).getEnd().getName());
		// A new handler is attached on every bind, so a recycled row reports the position it now
		// shows rather than the one it was created for.
		holder.deleteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onDelete(position);
			}});
		return convertView;
	}

	private class ViewHolder {
		TextView startText;
		TextView endText;
		ImageView deleteButton;
	}
	
	public interface OnHistoryDeleteListener {
		public void onDelete(int position);
	}

}
