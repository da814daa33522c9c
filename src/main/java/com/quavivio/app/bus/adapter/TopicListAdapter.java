/*
 * Binds a mixed list of objects to topic rows: only Topic entries get a real row, and anything
 * else becomes a blank TextView. A topic whose mark has a nonzero sp value is shown as a compact
 * row with the attrib title and a label badge; other topics show a header and a content view. When
 * the user's selected city has a nonzero newfold value, the follow, chat and praise clicks store
 * their target view, user, topic and request id in fields inherited from BaseTopicAdapter.
 * onAttentionSuccess later reads these to mark every topic by that poster as followed.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.CommunityEssenceActivity;
import com.quavivio.app.bus.bean.Attrib;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.TextFormatter;
import com.quavivio.app.bus.widget.MTextView;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;

import java.util.ArrayList;

public class TopicListAdapter extends BaseTopicAdapter implements
		View.OnClickListener, RequestService.ResponseCallback {
	private ArrayList<Object> topics;
	private int gridWidth = 0;
	private Section section;

	public static final String TOPIC_LIST_KEY = "topicList";
	public static final String SECTION_DETAIL_KEY = "sectionDetail";

	public TopicListAdapter(Context context, ArrayList<Object> topics) {
		super(context);
		this.context = context;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int arg0) {
		// A null list or an out-of-range position gives null instead of throwing, because any
		// exception from the lookup is swallowed.
		Object obj = null;
		try {
			obj = topics.get(arg0);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A bare TextView stands in when the position is past the list end or the entry is not a
		// Topic; such rows show nothing.
		if (topics == null || topics.size() <= position) {
			return new TextView(context);
		}
		Object item = topics.get(position);
		if (item == null || !(item instanceof Topic)) {
			return new TextView(context);
		}
		return bindTopicView(convertView, (Topic) item, position);
	}

	private View bindTopicView(View convertView, final Topic topic, int position) {
		TopicViewHolder holder = null;
		// The holder is stored with the layout id as its tag key, so a recycled view without that
		// keyed tag, such as a blank TextView from getView, is replaced by a fresh inflation.
		if (convertView == null ||  convertView.getTag(R.layout.topic_adapter_layout)==null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.topic_adapter_layout, null);
			holder = new TopicViewHolder();
			holder.headerView = (TopicHeaderView) convertView
					.findViewById(R.id.topic_header);
			holder.contentView = (TopicContentView) convertView
					.findViewById(R.id.topic_content);
			holder.contentView.setInListStatus(true);
			holder.contentView.setSectionLayout(false);
			holder.sectionLayout=(LinearLayout)convertView
					.findViewById(R.id.layoutSP);
			holder.topTypeView=(TextView)convertView
					.findViewById(R.id.topicTopType);
			holder.topContentView=(MTextView)convertView
					.findViewById(R.id.textViewTopContent);
			// The bottom layout flag is applied only at inflation, so it follows the city setting
			// in force when the row was created.
			if(CityManager.getInstance().getUserSelectedCity().newfold!=0){
				holder.contentView.setBottomLayoutFlag(0);
			}
			convertView.setTag(R.layout.topic_adapter_layout, holder);
		} else {
			holder = (TopicViewHolder) convertView.getTag(R.layout.topic_adapter_layout);
		}
		// A mark with nonzero sp selects the compact row; labels 1 and 2 pick two badge styles and
		// texts, and any other label or a missing attrib clears the badge.
		if(topic.getMark()!=null && topic.getMark().getSp()!=0){
			holder.sectionLayout.setVisibility(View.VISIBLE);
			holder.headerView.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			final Attrib attrib=topic.getAttrib();
			if(attrib!=null){
				holder.topContentView.setMText(TextFormatter.formatText(context, holder.topContentView, attrib.title),1);
				if(attrib.label==1){
					holder.topTypeView.setBackgroundResource(R.drawable.rounded_corners_blue_topic);
					holder.topTypeView.setText(R.string.topic_top);
				}else if(attrib.label==2){
					holder.topTypeView.setBackgroundResource(R.drawable.rounded_corners_orange_topic);
					holder.topTypeView.setText(R.string.topic_extension);
				}else{
					holder.topTypeView.setBackgroundResource(R.color.transparent);
					holder.topTypeView.setText("");
				}
			}else{
				holder.topContentView.setMText("");
				holder.topTypeView.setBackgroundResource(R.color.transparent);
				holder.topTypeView.setText("");
			}
		}else{
			holder.sectionLayout.setVisibility(View.GONE);
			holder.headerView.setVisibility(View.VISIBLE);
			holder.contentView.setVisibility(View.VISIBLE);
			// Unmeasured views report a width of 0, so the widest width seen so far is kept and
			// handed to every row; for example, a first row reporting 0 gets 0, and once a row
			// measures 700 every later row gets 700.
			int width = holder.contentView.getWidth();
			if (width != 0 && width > gridWidth) {
				gridWidth = width;
			}
			holder.contentView.setGridViewWidth(gridWidth);
			holder.headerView
					.setData(topic, TopicHeaderView.HEADER_TYPE.SECTION_LIST);
			final TopicViewHolder finalHolder = holder;
			// The first right-button listener both follows the poster and opens chat. A listen
			// value of 0 or 1 sets it again with a follow-only or a chat-only listener. Any other
			// value, including -1 when the topic has no user, calls setRightButtonType with 30
			// instead.
			if(CityManager.getInstance().getUserSelectedCity().newfold!=0){
				int listenFlag = -1;
				final User poster = topic.getUser();
				if (poster != null) {
					listenFlag = poster.getListen();
				}
				holder.headerView.setRightButton(R.drawable.icon_head_msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The target view and user are stored before followUser runs, so that
						// onAttentionSuccess knows whose topics to update.
						headerView = finalHolder.headerView;
						user = poster;
						attentionRequestId = AppUtils.followUser(context, messageService, poster, finalHolder.headerView);
						AppUtils.openChat(context, poster);
					}
				});
				if (listenFlag == 0) {
					holder.headerView.setRightButton(R.drawable.icon_head_msg, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							headerView = finalHolder.headerView;
							user = poster;
							attentionRequestId = AppUtils.followUser(context, messageService, poster, finalHolder.headerView);
						}
					});
				} else if (listenFlag == 1) {
					holder.headerView.setRightButton(R.drawable.icon_head_msg, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AppUtils.openChat(context, poster);
						}
					});
				} else {
					holder.headerView.setRightButtonType(30);
				}
			}
			holder.contentView.setData(topic,false);
			holder.contentView
					.setOnPraiseClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Here hashCode() resolves to this click listener's own hash. With a
							// nonzero newfold, the view, topic and request id are stored for the
							// response callback; otherwise the praise request is sent without
							// keeping them.
							if(CityManager.getInstance().getUserSelectedCity().newfold!=0){
								contentView = finalHolder.contentView;
								TopicListAdapter.this.topic = topic;
								praiseRequestId = AppUtils.praiseTopic(hashCode(), context,
										messageService, topic, finalHolder.contentView);
							}else{
								AppUtils.praiseTopic(hashCode(), context,
										messageService, topic, finalHolder.contentView);
							}
						}
					});
		}
		// The row click listener is set on every bind because the row may be recycled for another
		// topic; compact rows pass their attrib to handleAttribClick, and other rows open the
		// topic.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(topic != null) {
					if(topic.getMark()!=null && topic.getMark().getSp()!=0) {
						AppUtils.handleAttribClick(context, topic.getAttrib());
					}else {
						AppUtils.openTopicSimple(context, topic, false);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public void onAttentionSuccess() {
		String uid = user.getUid();
		for (int i = 0; i < topics.size(); i++) {
			Object item = topics.get(i);
			if (item instanceof Topic) {
				User topicUser = ((Topic) item).getUser();
				if (topicUser != null && uid.equals(topicUser.getUid())) {
					topicUser.setListen(1);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the essence button id is handled; it opens CommunityEssenceActivity with the
		// section field passed as the sectionData extra.
		switch (v.getId()) {
		case R.id.section_essense:
			Intent intent = new Intent(context, CommunityEssenceActivity.class);
			intent.putExtra("sectionData", section);
			AppUtils.startActivitySafe(context, intent);
			break;
		}
	}

	static class TopicViewHolder {
		private TopicHeaderView headerView;
		private TopicContentView contentView;
		private LinearLayout sectionLayout;
		private TextView topTypeView;
		private MTextView topContentView;
	}
}
