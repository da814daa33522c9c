package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.VRoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.util.ImUserCache;
import com.zenvelia.util.MessageTimeFormatter;

import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMContactManager;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;

/**
 * Conversation list. Users loaded for each row are cached by row position so the avatar click can
 * open that user's page.
 */
public class ConversationAdapter extends BaseAdapter {

    private List<GMConversation> conversations;
    private Context context;
    private Map<Integer, User> userCache = new HashMap<>();
    private GMContactManager contactManager = null;

    public ConversationAdapter(Context context, List<GMConversation> data) {
        this.context = context;
        this.conversations = data;
        contactManager = GMClient.getInstance().contactManager();
    }

    public void setConversations(List<GMConversation> conversations) {
        // The cache is keyed by position, so it is cleared when the list changes. Otherwise old
        // positions would map to users from the previous list.
        userCache.clear();
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    public Map<Integer, User> getUserCache() {
        return userCache;
    }

    @Override
    public int getCount() {
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getConversation(position);
    }

    public GMConversation getConversation(int position) {
        // A null list or an out-of-range position gives null.
        return conversations != null && conversations.size() > position && position >= 0 ? conversations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConversationHolder holder = null;
        // The holder is stored under the layout id as its tag key. A recycled view without that
        // tag is dropped and a new one is inflated.
        if (convertView != null && convertView.getTag(R.layout.msg_list_item) != null) {
            holder = (ConversationHolder) convertView.getTag(R.layout.msg_list_item);
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.msg_list_item, null);
            holder = new ConversationHolder();
            holder.iconLayout = convertView.findViewById(R.id.icon_layout);
            holder.avatarView = (VRoundImageView) convertView.findViewById(R.id.senderIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.senderName);
            holder.summaryView = (TextView) convertView.findViewById(R.id.msgSummary);
            holder.timeView = (TextView) convertView.findViewById(R.id.sendTime);
            holder.badgeView = (TextView) convertView.findViewById(R.id.badgeView);
            holder.notifyFlag = (ImageView) convertView.findViewById(R.id.imageViewNotifyFlag);
            convertView.setTag(R.layout.msg_list_item, holder);
        }

        final GMConversation conver = getConversation(position);
        if (conver != null) {
            // chatId goes through Long.parseLong below, which throws if it is not numeric.
            final String chatId = ConversationIdUtil.toUserId(conver.conversationId(), GMConstant.ConversationType.CHAT);
            int num = conver.getUnreadMsgCount();
            if (num > 0) {
                // A muted conversation shows the flag instead of the unread count.
                if (contactManager != null && contactManager.isDonotDisturb(Long.parseLong(chatId))) {
                    holder.badgeView.setVisibility(View.GONE);
                    holder.notifyFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.notifyFlag.setVisibility(View.GONE);
                    holder.badgeView.setVisibility(View.VISIBLE);
                    // Counts above 99 are capped, e.g. 150 shows "99+".
                    String text = num > 99 ? "99+" : String.valueOf(num);
                    holder.badgeView.setText(text);
                }
            } else {
                holder.badgeView.setVisibility(View.GONE);
                holder.notifyFlag.setVisibility(View.GONE);
            }


            final GMMessage msg = conver.getLastMessage();
            final ConversationHolder itemHolder = holder;
            ImUserCache.getInstance().loadUser(chatId, null, new ImUserCache.UserCallback() {
                @Override
                public void onUserLoaded(User user) {
                    if (user != null) {
                        // The user is stored for the click handler. Until the user has loaded, a
                        // click on the icon does nothing.
                        userCache.put(position, user);
                        itemHolder.nameView.setText(user.getName());
                        itemHolder.avatarView.setUserData(user.getImg(),
                                context.getResources().getDimensionPixelSize(R.dimen.head_portrait_big),
                                user.getVtype(), context.getResources().getDimensionPixelSize(R.dimen.v_small_size));
                    } else {
                        itemHolder.nameView.setText("");
                        itemHolder.avatarView.setImageResource(R.drawable.login_icon);
                    }
                }
            });

            if (msg != null) {
                // The click listener is set only when a last message exists.
                holder.iconLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = userCache.get(position);
                        if (user != null) {
                            AppUtils.openUserPage(context, user);
                        }
                    }
                });
                String msgSummary = ConversationIdUtil.getSummary(msg, context, null);
                holder.summaryView.setText(msgSummary == null ? "" : msgSummary);
                // An incoming voice message is shown in red while its "goome.ext.listened" extra
                // is 0 or missing.
                if (msg.getDirection() == GMConstant.MsgDirection.RECEIVE
                        && msg.getBodyType() == GMConstant.MsgBodyType.VOICE
                        && ConversationIdUtil.getIntExt(msg,
                        "goome.ext.listened", 0) == 0) {
                    holder.summaryView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.summaryView.setTextColor(context.getResources().getColor(R.color.color_text_m));
                }

                holder.timeView.setText(MessageTimeFormatter.formatTime(msg.getTimestamp()));
            } else {
                // Cleared because this view may be reused from a row that had a message.
                holder.summaryView.setText("");
                holder.timeView.setText("");
            }
        }

        return convertView;
    }


    class ConversationHolder {
        View iconLayout;
        VRoundImageView avatarView;
        TextView nameView;
        TextView summaryView;
        TextView timeView;
        TextView badgeView;
        ImageView notifyFlag;
    }
}
