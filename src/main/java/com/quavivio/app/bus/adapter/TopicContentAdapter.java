/*
 * Shows a topic feed in one shared row layout. A topic whose mark has a non-zero sp value is drawn
 * as a labelled banner row; any other topic is drawn as a header plus content. While rows are
 * drawn, getView decides whether a thick divider goes above the first ordinary topic after the
 * banner rows, remembering that row in dividerIndex. notifyDataSetChanged, also reached through
 * onAttentionSuccess, clears that memory so the next pass works it out again. bindView then fills
 * the row, sets the top line height and sets the click behaviour.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Attrib;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;

import java.util.ArrayList;

public class TopicContentAdapter extends BaseTopicAdapter {

	private ArrayList<Topic> topics;
	/**
	 * Row index of the divider row, or -1 while none is known. It keeps the divider on the same
	 * row when that row is drawn again and keeps it off rows further down.
	 */
	int dividerIndex = -1;

	@Override
	public Object getItem(int position) {
	    return getTopic(position);
	}

	public TopicContentAdapter(Context context, ArrayList<Topic> topics) {
		super(context);
		this.context = context;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics != null ? topics.size() : 0;
	}

	/**
	 * Any failure of the lookup, such as a null list or an out-of-range position, yields null.
	 */
	public Topic getTopic(int position) {
		Topic current = null;
        try{
            current = topics.get(position);
        }catch (Exception e){

        }
		return current;
	}

	@Override
	public long getItemId(int position) {
		// Uses the topic's id parsed as an integer when a topic exists, and the position
		// otherwise.
		return topics != null && getTopic(position) != null ? AppUtils.parseIntSafe(getTopic(position)
				.getId()) : position;
	}

	@Override
	public int getItemViewType(int position) {
		// Reports two view types for recycling: 0 when the topic has text content, 1 otherwise
		// (including a null topic). Both types are drawn with the same layout here.
		Topic topic = getTopic(position);
		// has content, it is text mainly(0).
		if (topic != null && !TextUtils.isEmpty(topic.getContent())) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void onAttentionSuccess() {
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The divider row is cleared before the list redraws, so it is worked out again from the
		// new data.
		dividerIndex = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (topics != null && topics.size() > position) {
			final Topic topic = topics.get(position);
			if (topic != null) {
				boolean needDivider = false;
				// When row 0 is already an ordinary topic it is recorded as the divider row. Later
				// rows would then need position <= 0 to qualify, so no divider is ever drawn.
				if (position == 0 && topic.getMark() != null
						&& topic.getMark().getSp() == 0) {
					dividerIndex = position;
				}
				
				try {
					// Example with sp values [1, 1, 0, 0]: row 2 follows a banner and dividerIndex
					// is -1, so row 2 gets the divider and becomes dividerIndex. Row 3 follows an
					// ordinary topic and gets none. Drawing row 2 again still passes the position
					// <= 2 test.
					if (position > 0
							&& (dividerIndex == -1 || position <= dividerIndex)
							&& topics.get(position - 1) != null
							&& topics.get(position - 1).getMark() != null
							&& topics.get(position - 1).getMark().getSp() != 0
							&& topic.getMark() != null
							&& topic.getMark().getSp() == 0) {
						needDivider = true;
						dividerIndex = position;
					}
				} catch (Exception e) {
				}

				itemView = bindView(convertView, topic, position, needDivider);
			}
		} else {
			// Positions past the list, or a null list, return null.
			itemView = null;
		}
		return itemView;
	}

	private View bindView(View convertView, final Topic topic, final int position, boolean needDivider) {
		View itemView;
		ViewHolder holder = null;
		// A convertView without this layout's holder tag is not reused; a new row is inflated
		// instead.
		if (convertView == null
				|| convertView.getTag(R.layout.topic_content_list_item) == null) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.topic_content_list_item, null);
			holder = new ViewHolder();
			holder.topLine = itemView.findViewById(R.id.topLine);
			holder.header = (TopicHeaderView) itemView
					.findViewById(R.id.topic_header);
			holder.content = (TopicContentView) itemView
					.findViewById(R.id.topic_content);
			holder.content.setInListStatus(true);
			holder.spLayout = (LinearLayout) itemView.findViewById(R.id.layoutSP);
			holder.topTypeView = (TextView) itemView
					.findViewById(R.id.topicTopType);
			holder.topContent = (MTextView) itemView
					.findViewById(R.id.textViewTopContent);
			itemView.setTag(R.layout.topic_content_list_item, holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) convertView.getTag(R.layout.topic_content_list_item);
		}
		
		// Banner rows hide the header and content, use the thin top line, and take their text and
		// label from the attrib. Labels 1 and 2 each set their own background and text. Any other
		// value, or a missing attrib, clears both so a recycled row keeps no stale label.
		if (topic.getMark() != null && topic.getMark().getSp() != 0) {
			holder.spLayout.setVisibility(View.VISIBLE);
			holder.header.setVisibility(View.GONE);
			holder.content.setVisibility(View.GONE);
			holder.topLine.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, context.getResources()
							.getDimensionPixelSize(R.dimen.line_height1)));
			Attrib attrib = topic.getAttrib();
			if (attrib != null) {
				holder.topContent.setMText(TextFormatter.formatText(context, holder.topContent,
						attrib.title), 1);
				if (attrib.label == 1) {
					holder.topTypeView
							.setBackgroundResource(R.drawable.rounded_corners_blue_topic);
					holder.topTypeView.setText(R.string.topic_top);
				} else if (attrib.label == 2) {
					holder.topTypeView
							.setBackgroundResource(R.drawable.rounded_corners_orange_topic);
					holder.topTypeView.setText(R.string.topic_extension);
				} else {
					holder.topTypeView
							.setBackgroundResource(R.color.transparent);
					holder.topTypeView.setText("");
				}
			} else {
				holder.topContent.setMText("");
				holder.topTypeView
						.setBackgroundResource(R.color.transparent);
				holder.topTypeView.setText("");
			}
		} else {
			holder.spLayout.setVisibility(View.GONE);
			holder.header.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			// The thick divider height is used only on the row getView chose; every other ordinary
			// row uses the thin line height.
			if(needDivider) {
				holder.topLine.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, context.getResources()
								.getDimensionPixelSize(R.dimen.topic_divider)));
			} else {
				holder.topLine.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, context.getResources()
								.getDimensionPixelSize(R.dimen.line_height1)));
			}
			holder.header.setData(topic, TopicHeaderView.HEADER_TYPE.SQU_LIST);
			holder.content.setData(topic, true);
			holder.content.setOnPraiseClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		// The click target is chosen at click time using the same sp test. Banners hand their
		// attrib to AppUtils, and ordinary topics open the topic.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topic != null) {
					if (topic.getMark() != null
							&& topic.getMark().getSp() != 0) {
						AppUtils.handleAttribClick(context, topic.getAttrib());
					} else {
						AppUtils.openTopicSimple(context, topic, false);
					}
				}
			}
		});
		return itemView;
	}

	static class ViewHolder {
		private View topLine;
		private TopicHeaderView header;
		private TopicContentView content;
		private LinearLayout spLayout;
		private TextView topTypeView;
		private MTextView topContent;
	}
}
