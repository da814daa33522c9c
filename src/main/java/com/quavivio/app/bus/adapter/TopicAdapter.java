/*
 * Lists topics as rows made of a header view and a content view, with a mode that decides what the
 * header's right-hand button does. getView binds one topic per row and wires three clicks: the
 * whole row opens the topic, the header button follows the author or opens a chat, and the praise
 * button starts a praise request. Before a follow or praise request starts, the click stores the
 * affected views, user or topic in fields inherited from BaseTopicAdapter. onAttentionSuccess
 * later reads the stored user to update the list.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.quavivio.app.bus.widget.TopicHeaderView.HEADER_TYPE;

import java.util.ArrayList;

public class TopicAdapter extends BaseTopicAdapter {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SELF = 1;
    public static final int MODE_COMPACT = 2;
    private int mode = MODE_DEFAULT;
    private int gridWidth = 0;
    private ArrayList<Topic> topics;

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public TopicAdapter(Context c, ArrayList<Topic> topics, int mode) {
        super(c);
        this.context = c;
        this.topics = topics;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    /**
     * Any exception from the lookup, such as a null list or a position outside the list, turns
     * into a null result.
     */
    public Topic getTopic(int position) {
        Topic topic = null;
        try {
            topic = topics.get(position);
        } catch (Exception e) {
            // Out of bounds
        }
        return topic;
    }

    static class TopicViewHolder {
        private TopicHeaderView headerView;
        private TopicContentView contentView;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the topic's id parsed with AppUtils.parseIntSafe, and is the position
        // only when there is no list.
        return topics != null ? AppUtils.parseIntSafe(getTopic(position).getId()) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positions outside the list get a null view instead of a bound row.
        if (topics != null && topics.size() > position) {
            final Topic topic = topics.get(position);
            final User user = topic.getUser();

            TopicViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.topic_adapter_layout, null);
                holder = new TopicViewHolder();

                holder.headerView = (TopicHeaderView) convertView.findViewById(R.id.topic_header);
                holder.contentView = (TopicContentView) convertView.findViewById(R.id.topic_content);

                // Section layout and bottom layout flag are set once when the row is created,
                // since every row uses the same values.
                holder.contentView.setSectionLayout(false);
                holder.contentView.setBottomLayoutFlag(2);

                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
            final TopicViewHolder fHolder = holder;

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openTopicSimple(context, topic, false);
                }
            });

            // The width is 0 before the content view has been laid out; keeping the largest
            // non-zero width seen means a row never shrinks the grid: widths 0, 720, 700 leave
            // gridWidth at 0, 720, 720.
            int width = fHolder.contentView.getWidth();
            // 避免网格图片布局重新初始化
            if (width != 0 && width > gridWidth) {
                gridWidth = width;
            }
            fHolder.contentView.setGridViewWidth(gridWidth);

            fHolder.headerView.setData(topic, HEADER_TYPE.SQU_LIST);
            // Compact mode always uses right button type 30; otherwise the author's listen value
            // picks the button: 0 a follow button, 1 a message button, anything else type 30.
            if (mode == MODE_COMPACT) {
                fHolder.headerView.setRightButtonType(30);
            } else {
                int listen = user.getListen();
                if (listen == 0) {
                    fHolder.headerView.setRightButton(R.drawable.icon_head_attention, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            headerView = fHolder.headerView;
                            TopicAdapter.this.user = user;
                            attentionRequestId = AppUtils.followUser(context, messageService, user,
                                    fHolder.headerView);
                        }
                    });
                } else if (listen == 1) {
                    fHolder.headerView.setRightButton(R.drawable.icon_head_msg, new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AppUtils.openChat(context, user);
                        }
                    });
                } else {
                    fHolder.headerView.setRightButtonType(30);
                }
            }

            fHolder.contentView.setData(topic, false);
            fHolder.contentView.setOnPraiseClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentView = fHolder.contentView;
                    TopicAdapter.this.topic = topic;
                    praiseRequestId = AppUtils.praiseTopic(hashCode(), context, messageService, topic,
                            fHolder.contentView);
                }
            });
        } else {
            convertView = null;
        }

        return convertView;
    }

    @Override
    public void onAttentionSuccess() {
        // Every loaded topic whose author has the followed user's uid gets listen set to 1, so all
        // of that author's rows switch to the message button on redraw.
        String uid = user.getUid();
        for (int i = 0; i < topics.size(); i++) {
            User u = topics.get(i).getUser();
            if (u != null && uid.equals(u.getUid())) {
                // 关注
                u.setListen(1);
            }
        }
        this.notifyDataSetChanged();
    }
}
