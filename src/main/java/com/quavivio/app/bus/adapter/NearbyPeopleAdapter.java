/*
 * Binds a list of users to rows showing a round avatar, the name with a sex icon, a label and a
 * rounded distance. Rows are recycled through a NearbyHolder kept as the view's tag. A null user
 * list gives zero rows and makes getUser return null, in which case getView returns the row
 * without binding any data.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.widget.VRoundImageView;

import java.util.ArrayList;

public class NearbyPeopleAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, reading dimensions and strings, and formatting distances.
	 */
	private Context context;
	private ArrayList<User> users;

	public NearbyPeopleAdapter(Context context, ArrayList<User> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null only when the list itself is null; a position outside the list still throws
	 * from ArrayList.get.
	 */
	public User getUser(int position) {
		User user = null;
		if (users != null) {
			user = users.get(position);
		}
		return user;
	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	class NearbyHolder {
		VRoundImageView avatar;
		TextView nameView;
		TextView distanceView;
		TextView labelView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearbyHolder holder;
		View v;
		// A recycled view without a tag is inflated anew, so the cast to NearbyHolder below only
		// ever runs on views this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			holder = new NearbyHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.item_nearby_people, parent, false);
			holder.avatar = (VRoundImageView) v.findViewById(R.id.image);
			holder.nameView = (TextView) v.findViewById(R.id.name);
			holder.labelView = (TextView) v.findViewById(R.id.label);
			holder.distanceView = (TextView) v.findViewById(R.id.distance);
			v.setTag(holder);

		} else {
			v = convertView;
			holder = (NearbyHolder) v.getTag();
		}

		User user = getUser(position);
		if (user != null) {
			// The same dimension is read on every bind and passed to the avatar together with the
			// user's image, vtype and a second size.
			int fontSize = context.getResources().getDimensionPixelSize(
					R.dimen.space_10x);
			holder.avatar.setUserData(user.getImg(), fontSize,
					user.getVtype(), context.getResources().getDimensionPixelSize(R.dimen.v_small_size));
			
			holder.nameView.setText(user.getName());
			// Sex 1 and 2 pick the two icons; any other value clears the right drawable so a
			// recycled row does not keep the previous user's icon.
			if (user.getSex() == 1) {// 男
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.sex_male, 0);

			} else if (user.getSex() == 2) {// 女
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.sex_female, 0);

			} else {
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
			}

			String label;
			// A null or empty label falls back to the default_label string, so the label view is
			// never left with a recycled row's text.
			if (!TextUtils.isEmpty(user.getLabel())) {
				label = user.getLabel();
			} else {
				label = context.getString(R.string.default_label);
			}
			holder.labelView.setText(label);
			holder.distanceView.setText(formatDistance(user.getDistance()));
		}

		return v;
	}

	/**
	 * Below 1000 the value is rounded up to the next hundred, e.g. 250 gives ceil(2.5)=3 and 300
	 * in format 1, while 950.5 gives ceil(9.505)=10 and 1000, which is shown as 1 in format 2. At
	 * 1000 or more the value is divided by 1000 and rounded up, e.g. 1200 gives 2 in format 2.
	 */
	private String formatDistance(double distance) {
		StringBuilder sb = new StringBuilder();
		if (distance < 1000) {
			int dis = (int) Math.ceil(distance / 100) * 100;
			if (dis >= 1000) {
				sb.append(context.getString(R.string.nearby_topic_distance2, dis / 1000));
			} else {
				sb.append(context
						.getString(R.string.nearby_topic_distance1, dis));
			}

		} else {
			int dis = (int) Math.ceil(distance / 1000);
			sb.append(context.getString(R.string.nearby_topic_distance2, dis));
		}
		return sb.toString();
	}
}
