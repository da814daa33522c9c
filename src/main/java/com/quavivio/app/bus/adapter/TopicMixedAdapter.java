/*
 * Shows a topic feed with two row layouts: a text-mainly row for topics with content and a
 * picture-mainly row for the rest. These match the two view types it reports, so the list recycles
 * each row only into its own layout. Within either layout, a topic whose mark has a non-zero sp
 * value is shown as a labelled banner instead of a header and content. getView picks the type,
 * reuses or inflates the row, resets a reused content view, binds the topic and sets a click
 * handler. That handler opens either the banner's attrib or the topic itself. The topic list
 * reference is kept as given.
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
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.PictureMainlyView;
import com.quavivio.app.bus.widget.TextMainlyView;
import com.quavivio.app.bus.widget.TopicHeaderView;

import java.util.ArrayList;

public class TopicMixedAdapter extends BaseTopicAdapter implements RequestService.ResponseCallback {
	
	private ArrayList<Topic> topics;

	@Override
	public Object getItem(int position) {
		return getTopic(position);
	}

	public TopicMixedAdapter(Context context, ArrayList<Topic> topics) {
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
		// Uses the topic's id parsed as an integer, falling back to the position only when there
		// is no list.
		return topics != null ? AppUtils.parseIntSafe(getTopic(position)
				.getId()) : position;
	}

	@Override
	public int getItemViewType(int position) {
		Topic topic = getTopic(position);
		// have the content,it is text mainly(0).
		if (topic != null && topic instanceof Topic) {
			if (!TextUtils.isEmpty(((Topic) topic).getContent())) {
				return 0;
			} else {
				return 1;
			}
		}

		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		// Positions past the list, or a null list, give a null view.
		if (topics != null && topics.size() > position) {
			int type = getItemViewType(position);
			final Object item = topics.get(position);
			final Topic topic;
			switch (type) {
			case 0:
				if (item instanceof Topic) {
					topic = (Topic) item;
				} else {
					return null;
				}
				if (topic != null) {
					TextHolder holder = null;
					// The holder is looked up by layout id. A recycled row of the other layout has
					// no such tag, so a new row is inflated.
					if (convertView == null
							|| convertView.getTag(R.layout.topic_text_item) == null) {
						itemView = LayoutInflater.from(context).inflate(
								R.layout.topic_text_item, null);
						holder = new TextHolder();
						holder.header = (TopicHeaderView) itemView
								.findViewById(R.id.topic_header);
						holder.content = (TextMainlyView) itemView
								.findViewById(R.id.topic_content);
						holder.spLayout = (LinearLayout) itemView
								.findViewById(R.id.layoutSP);
						holder.topTypeView = (TextView) itemView
								.findViewById(R.id.topicTopType);
						holder.topContent = (MTextView) itemView
								.findViewById(R.id.textViewTopContent);
						itemView.setTag(R.layout.topic_text_item, holder);
					} else {
						itemView = convertView;
						holder = (TextHolder) convertView
								.getTag(R.layout.topic_text_item);
						// The reused content view is reset before rebinding, so nothing from the
						// previous topic remains.
						holder.content.reset();
					}
					// A banner topic hides the header and content and takes its title and label
					// from the attrib. Labels 1 and 2 each set their own background and text.
					// Other values, or a missing attrib, clear both so a recycled row shows no old
					// label.
					if (topic.getMark() != null
							&& topic.getMark().getSp() != 0) {
						holder.spLayout.setVisibility(View.VISIBLE);
						holder.header.setVisibility(View.GONE);
						holder.content.setVisibility(View.GONE);
						Attrib attrib = topic.getAttrib();
						if (attrib != null) {
							holder.topContent.setMText(TextFormatter.formatText(
							        context, holder.topContent, attrib.title), 1);
							if (attrib.label == 1) {
								holder.topTypeView
										.setBackgroundResource(R.drawable.rounded_corners_blue_topic);
								holder.topTypeView.setText(R.string.topic_top);
							} else if (attrib.label == 2) {
								holder.topTypeView
										.setBackgroundResource(R.drawable.rounded_corners_orange_topic);
								holder.topTypeView
										.setText(R.string.topic_extension);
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
						// An ordinary topic shows the header in square-list mode and the
						// text-mainly content view.
						holder.spLayout.setVisibility(View.GONE);
						holder.header.setVisibility(View.VISIBLE);
						holder.content.setVisibility(View.VISIBLE);
						holder.header
								.setData(topic, TopicHeaderView.HEADER_TYPE.SQU_LIST);
						holder.content.setData(topic);
					}

					// The click target is chosen at click time using the same sp test: a banner's
					// attrib goes to AppUtils, and any other topic is opened.
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (topic != null) {
								if (topic.getMark() != null
										&& topic.getMark().getSp() != 0) {
									AppUtils.handleAttribClick(context,
											topic.getAttrib());
								} else {
									AppUtils.openTopicSimple(context, topic,
											false);
								}
							}
						}
					});
				}
				break;
			case 1:
				// picture
				if (item instanceof Topic) {
					topic = (Topic) item;
				} else {
					return null;
				}
				if (topic != null) {
					PictureHolder holder = null;
					if (convertView == null
							|| convertView.getTag(R.layout.topic_picture_item) == null) {
						itemView = LayoutInflater.from(context).inflate(
								R.layout.topic_picture_item, null);
						holder = new PictureHolder();
						// The picture layout uses its own header and content ids, topic_header2
						// and topic_content2.
						holder.header = (TopicHeaderView) itemView
								.findViewById(R.id.topic_header2);
						holder.content = (PictureMainlyView) itemView
								.findViewById(R.id.topic_content2);
						holder.spLayout = (LinearLayout) itemView
								.findViewById(R.id.layoutSP);
						holder.topTypeView = (TextView) itemView
								.findViewById(R.id.topicTopType);
						holder.topContent = (MTextView) itemView
								.findViewById(R.id.textViewTopContent);
						itemView.setTag(R.layout.topic_picture_item, holder);
					} else {
						itemView = convertView;
						holder = (PictureHolder) convertView
								.getTag(R.layout.topic_picture_item);
						// As in the text branch, the reused content view is cleared before the new
						// topic is bound.
						holder.content.reset();
					}
					// Banner handling matches the text branch, with labels 1 and 2 set and
					// everything else cleared.
					if (topic.getMark() != null
							&& topic.getMark().getSp() != 0) {
						holder.spLayout.setVisibility(View.VISIBLE);
						holder.header.setVisibility(View.GONE);
						holder.content.setVisibility(View.GONE);
						Attrib attrib = topic.getAttrib();
						if (attrib != null) {
							holder.topContent.setMText(TextFormatter.formatText(context,
									holder.topContent, attrib.title), 1);
							if (attrib.label == 1) {
								holder.topTypeView
										.setBackgroundResource(R.drawable.rounded_corners_blue_topic);
								holder.topTypeView.setText(R.string.topic_top);
							} else if (attrib.label == 2) {
								holder.topTypeView
										.setBackgroundResource(R.drawable.rounded_corners_orange_topic);
								holder.topTypeView
										.setText(R.string.topic_extension);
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
						holder.header
								.setData(topic, TopicHeaderView.HEADER_TYPE.SQU_LIST);
						holder.content.setData(topic);
					}

					// Same click rule as the text branch; topic was already checked for null
					// above.
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (topic.getMark() != null
									&& topic.getMark().getSp() != 0) {
								AppUtils.handleAttribClick(context,
										topic.getAttrib());
							} else {
								AppUtils.openTopicSimple(context, topic, false);
							}
						}
					});
				}
				break;
			default:
				itemView = convertView;
				break;
			}
		}
		return itemView;
	}

	/**
	 * Each holder caches the view lookups for its layout. The two holders share the same banner
	 * views and differ only in the type of the content view.
	 */
	static class TextHolder {
		private TopicHeaderView header;
		private TextMainlyView content;
		private LinearLayout spLayout;
		private TextView topTypeView;
		private MTextView topContent;
	}

	static class PictureHolder {
		private TopicHeaderView header;
		private PictureMainlyView content;
		private LinearLayout spLayout;
		private TextView topTypeView;
		private MTextView topContent;
	}

}
