/*
 * Renders a topic red packet in a chat. setData stores the packet in the base view's state, marks
 * it sent, and fills a range label and a location label from the packet's allocation range and its
 * extended coordinates. Tapping the location opens RedPacketMapActivity with that packet. Opening
 * the packet itself requires a login check through AppUtils.checkLoginOrGoLogin.
 */
package com.quavivio.app.redpacket.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.redpacket.activity.RedPacketMapActivity;
import com.quavivio.app.redpacket.util.DistanceFormatter;
import com.quavivio.app.redpacket.util.RedPacketExtendInfo;
import com.quavivio.app.redpacket.util.RedPacketInfo;

public class RedPacketTopicView extends RedPacketBaseView {

	private View rootView;
	private ImageView topicBgView;
	private TextView rangeView;
	private TextView locationView;

	public RedPacketTopicView(Context context, AttributeSet attrs) {
		// When built from XML attributes alone, the view falls back to the chat id "0".
		this(context, attrs, "0");
	}

	public RedPacketTopicView(Context context, String chatid) {
		this(context, null, chatid);
	}

	public RedPacketTopicView(Context context, AttributeSet attrs, String chatid) {
		this(context, attrs, 0, chatid);
	}

	public RedPacketTopicView(Context context, AttributeSet attrs, int defStyle, String chatid) {
		super(context, attrs, defStyle, chatid);
	}

	@Override
	protected void inflateViews() {
		contentView = inflater.inflate(R.layout.redpacket_topic_view, this);
		rootView = contentView.findViewById(R.id.root);
		topicBgView = (ImageView) contentView.findViewById(R.id.rp_topic_bg);
		rangeView = (TextView) contentView.findViewById(R.id.range);
		locationView = (TextView) contentView.findViewById(R.id.location);
	}

	public void set2LevelBackground(int resId) {
		rootView.setBackgroundResource(resId);
	}

	public void setRange(String range) {
		rangeView.setText(range);
	}

	private void setRangeVisibility(boolean visible) {
		if (visible) {
			rangeView.setVisibility(View.VISIBLE);
		} else {
			rangeView.setVisibility(View.GONE);
		}
	}

	public void setLocation(String location) {
		locationView.setText(location);
	}

	public void setLocation(int resid) {
		locationView.setText(resid);
	}

	public void setLocationVisibility(boolean visible) {
		if (visible) {
			locationView.setVisibility(View.VISIBLE);
		} else {
			locationView.setVisibility(View.GONE);
		}
	}

	public void setLocationOnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			locationView.setOnClickListener(listener);
		}
	}

	public void setData(final RedPacketInfo info) {
		// info must not be null. Its id and the sent flag go to the base view before any label is
		// filled.
		redPacketInfo = info;
		setRedPacketId(info.getRedpacket_id());
		setRedPacketSended(true);
		topicBgView.setImageResource(R.drawable.topic_redpacket);

		if (0 == info.getAlloc_range()) {//位置不限
			setRangeVisibility(false);
		} else {
			// A non-zero range is formatted by DistanceFormatter and placed inside the range-limit
			// string.
			setRangeVisibility(true);

			setRange(context.getString(R.string.redpacket_view_range_limit, DistanceFormatter.formatRange(context, info.getAlloc_range())));
		}

		// The coordinates stay 0 unless both lat and lng are present and numeric.
		double lat = 0;
		double lng = 0;

		RedPacketExtendInfo extend_item = info.getExtend_item();
		if (extend_item != null) {
			boolean latParsed = false;
			if (extend_item.getLat() != null) {
				latParsed = true;
			}
			boolean lngParsed = false;
			if (extend_item.getLng() != null) {
				lngParsed = true;
			}

			// Both strings must be present before either is parsed. If either fails to parse, both
			// reset to 0: lat "22.5" with lng "abc" leaves 0 and 0, so the location label is
			// hidden.
			if (latParsed & lngParsed) {
				try {
					lat = Double.valueOf(extend_item.getLat());
					lng = Double.valueOf(extend_item.getLng());
				} catch (NumberFormatException e) {
					lat = 0;
					lng = 0;
				}
			}
		}

		// The location label needs a non-zero coordinate and a limited range. Its text is the
		// extended item's loc_name, or a default name when that is absent.
		if ((lat == 0 && lng == 0) || 0 == info.getAlloc_range()) {
			setLocationVisibility(false);
		} else {
			setLocationVisibility(true);
			if (extend_item != null && extend_item.getLoc_name() != null) {
				setLocation(extend_item.getLoc_name());
			} else {
				setLocation(R.string.redpacket_def_loc_name);
			}

		}

		// The listener is set even when the label is hidden. It captures this info, so the map
		// opens with the packet last passed to setData on this view.
		setLocationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), RedPacketMapActivity.class);
				intent.putExtra("redpacket_data", info);
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	protected boolean checkLoginForOpen() {
		// Returns whatever AppUtils.checkLoginOrGoLogin answers for this view's context.
		return AppUtils.checkLoginOrGoLogin(getContext());
	}

}
