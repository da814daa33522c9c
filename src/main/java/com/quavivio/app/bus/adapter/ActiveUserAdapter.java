/*
 * Supplies one gallery cell per user in the given list, each an image view that Glide fills from
 * the user's image source. The list reference is kept as given, so changes a caller makes to it
 * show up on the next getCount or getView.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.User;

import java.util.List;

public class ActiveUserAdapter implements ListItemProvider {

	private LayoutInflater inflater;
	private Context context;
	private List<User> users;

	public ActiveUserAdapter(Context context, List<User> users) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.users = users;
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	public User getUser(int position) {
		// Returns null when no list was given; a position outside the list throws from List.get.
		return users != null ? users.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// Each cell is inflated once and then reused. Its holder is stored with the layout id as
		// the tag key, so the lookup on reuse finds the same image view.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_activeuser_gallery, null);
			holder.imageView = (ImageView) v
					.findViewById(R.id.item_activeuser_iv);
			v.setTag(R.layout.item_activeuser_gallery, holder);
		} else {
			holder = (ViewHolder) v.getTag(R.layout.item_activeuser_gallery);
		}

		User user = users.get(position);
		// A null user shows the login icon directly, and a pending or failed load shows it through
		// Glide's placeholder and error. A reused cell therefore never keeps the previous user's
		// picture.
		if (user != null) {
			com.bumptech.glide.Glide.with(context)
					.load(user.getImg()).asBitmap().placeholder(R.drawable.login_icon)
					.error(R.drawable.login_icon).into(holder.imageView);
		} else {
			holder.imageView.setImageResource(R.drawable.login_icon);
		}
		return v;
	}

	private class ViewHolder {
		ImageView imageView;
	}
}
