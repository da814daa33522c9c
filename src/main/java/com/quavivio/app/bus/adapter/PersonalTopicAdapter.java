/*
 * Lists one person's topics, pairing each topic body with a time-shaft label derived from its
 * creation timestamp. The body views are configured once per inflated row, and the widest body
 * width measured so far is pushed into later rows' grid layout. Tapping a row opens the topic. The
 * praise button starts a praise request through the praiseRequestId, contentView, topic and
 * messageService fields of BaseTopicAdapter, and praiseRequestId being positive blocks further
 * praise clicks.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DateUtil;
import com.quavivio.app.bus.widget.TimerShaftView;
import com.quavivio.app.bus.widget.TopicContentView;

import java.util.ArrayList;

public class PersonalTopicAdapter extends BaseTopicAdapter {

	private ArrayList<Topic> topics;
	/**
	 * Largest non-zero width seen on any row's content view; it only grows and stays 0 until some
	 * row has been laid out.
	 */
	private int gridWidth = 0;

	public PersonalTopicAdapter(Context context, ArrayList<Topic> topics) {
		super(context);
		this.context = context;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics != null ? topics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getTopic(position);
	}

	/**
	 * A null list or out-of-range position is caught and turned into a null topic.
	 */
	public Topic getTopic(int position) {
		Topic topic = null;
		try {
			topic = topics.get(position);
		} catch (Exception e) {
		}
		return topic;
	}

	@Override
	public long getItemId(int position) {
		// The topic's id is parsed with parseIntSafe; when no topic exists at the position, the
		// position itself is the id.
		return topics != null && getTopic(position) != null ? AppUtils.parseIntSafe(getTopic(position).getId()) : position;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	static class TopicHolder {
		private TimerShaftView timeShaft;
		private TopicContentView content;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		// Positions beyond the list produce a null view instead of a row.
		if (topics != null && topics.size() > position) {
			final Topic topic = topics.get(position);
			final TopicHolder holder;
			// The content view's page type, prefix text, section layout and bottom flag are set
			// only on inflation; recycled rows keep them through the holder.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.personal_topic_adapter_layout, null);
				holder = new TopicHolder();
				holder.timeShaft = (TimerShaftView) v.findViewById(R.id.time_shaft);
				holder.content = (TopicContentView) v.findViewById(R.id.topic_content);
				holder.content.setPageType(1);
				holder.content.setSetionPrefixView(context.getString(R.string.published_in));
				holder.content.setSectionLayout(true);
				holder.content.setBottomLayoutFlag(0);
				v.setTag(holder);
			} else {
				holder = (TopicHolder) v.getTag();
			}
			// The listener is replaced on every bind so a recycled row opens the topic it
			// currently shows.
			v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.openTopicSimple(context, topic, false);
                }
            });
			
			// getWidth is 0 before a row is laid out, so early rows may get no grid width while
			// later rows get the widest one recorded.
			int gw = holder.content.getWidth();
			if (gw != 0 && gw > gridWidth) {
				gridWidth = gw;
			}
			if (gridWidth > 0) {
				holder.content.setGridViewWidth(gridWidth);
			}
			// 获取话题时间
			String timeStr = DateUtil.formatTimestamp(topic.getCreate_time());
			// The text before the first space is kept, then split at its first dash: for "03-15
			// 10:20" the parsed 3 fills month_formatter and "15" is the second value. A string
			// with no space shows the today string instead.
			if (timeStr.contains(" ")) {
				timeStr = timeStr.substring(0, timeStr.indexOf(" "));
				if (timeStr.contains("-")) {
					int index = timeStr.indexOf("-");
					holder.timeShaft.setText(context.getString(
							R.string.month_formatter,
							AppUtils.parseIntSafe(timeStr.substring(0, index))),
							timeStr.substring(index + 1));
				} else {
					holder.timeShaft.setText("", timeStr);
				}
			} else {
				holder.timeShaft
						.setText("", context.getString(R.string.today));
			}

			holder.content.setData(topic, false);
			
			holder.content.setOnPraiseClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row's content view and topic go into the shared fields before the
                    // request, and the returned id keeps later clicks ignored while it stays
                    // positive.
                    if (praiseRequestId <= 0) {
                        contentView = holder.content;
                        PersonalTopicAdapter.this.topic = topic;
                        praiseRequestId = AppUtils.praiseTopic(hashCode(), context, messageService, topic, holder.content);
                    }
                }
            });
		} else {
			v = null;
		}
		return v;
	}

}
