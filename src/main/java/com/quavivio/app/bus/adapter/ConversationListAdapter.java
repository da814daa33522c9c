package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.CommentCount;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.zenvelia.helper.ImHelper;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.util.DateUtils;
import com.zenvelia.util.ImUserCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.goome.im.chat.GMChatRoom;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;

/**
 * Six fixed "mine" rows at positions 0–5, followed by conversations. setConversations sorts them
 * newest last message first.
 */
public class ConversationListAdapter extends BaseAdapter {
    public static final int ITEM_HEADER = 0;    // 头像
    public static final int ITEM_COMMUNITY = 1; // 我的社区
    public static final int ITEM_ACTIVITY = 2;  // 我的活动
    public static final int ITEM_WALLET = 3;    // 我的钱包
    public static final int ITEM_SETTING = 4;   // 系统设置
    public static final int ITEM_GROUP = 5;     // 我的群聊

    /**
     * Conversations start at position 6.
     */
    public static final int FIXED_ITEM_COUNT = ITEM_GROUP + 1;

    private List<GMConversation> conversations = new ArrayList<>();
    private Context context = null;

    private CommentCount commentCount = null;

    public ConversationListAdapter(Context context, List<GMConversation> conversations, CommentCount count) {
        super();
        this.context = context;
        // Copies the entries into this adapter's own list, so later changes to the caller's list
        // are not seen. Unlike setConversations, this path does not sort.
        if (conversations != null && conversations.size() > 0) {
            this.conversations.clear();
            this.conversations.addAll(conversations);
        }
        this.commentCount = count;
    }

    /**
     * Only stores the value and does not call notifyDataSetChanged.
     */
    public void setCommentCount(CommentCount count) {
        this.commentCount = count;
    }

    /**
     * A null argument leaves the current list in place. No refresh is triggered, so the caller has
     * to call notifyDataSetChanged.
     */
    public void setConversations(List<GMConversation> conversations) {
        if (conversations != null) {
            this.conversations.clear();
            this.conversations.addAll(conversations);
            Collections.sort(this.conversations, new ConversationComparator());
        }
    }

    @Override
    public int getCount() {
        // Three conversations give a count of 9.
        return conversations != null ? (conversations.size() + FIXED_ITEM_COUNT) : FIXED_ITEM_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return getConversation(position);
    }

    public GMConversation getConversation(int position) {
        // Position 6 maps to index 0. Fixed positions and out-of-range positions return null.
        position = position - FIXED_ITEM_COUNT;
        return conversations != null && conversations.size() > 0 && position >= 0 && position < conversations.size()
                ? conversations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 是否存在会话
     */
    private boolean hasConversations() {
        return conversations != null && conversations.size() > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == ITEM_HEADER) { // 个人头像区域
            convertView = buildHeaderView(position, convertView, parent);
        } else if (position < FIXED_ITEM_COUNT) {
            convertView = buildMineItemView(position, convertView, parent);
        } else if (hasConversations()) {
            convertView = buildConversationView(position, convertView, parent);
        }
        return convertView;
    }

    private View buildHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null || convertView.getTag(R.layout.fragment_more_head) == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_more_head, null);
            holder.avatar = (VRoundImageView) convertView.findViewById(R.id.login_icon);
            holder.loginText = (TextView) convertView.findViewById(R.id.login);
            convertView.setTag(R.layout.fragment_more_head);
        } else {
            holder = (HeaderHolder) convertView.getTag(R.layout.fragment_more_head);
        }

        // The user's avatar and name appear only when logged in and a user object exists.
        // Otherwise the placeholder avatar and the "not logged in" text are shown.
        if (AppUtils.isLoggedIn() && BusOnlineApp.getUser() != null) {
            User user = BusOnlineApp.getUser();
            holder.avatar.setUserData(user.getImg(),
                    this.context.getResources().getDimensionPixelSize(R.dimen.user_header_size_new), user.getVtype(),
                    this.context.getResources().getDimensionPixelSize(R.dimen.v_small_size));

            holder.loginText.setTextColor(this.context.getResources().getColor(R.color.color_text_h));
            holder.loginText.setText(user.getName());
        } else {
            holder.avatar.setImageResource(R.drawable.mine_not_login);
            holder.loginText.setTextColor(this.context.getResources().getColor(R.color.color_text_l));
            holder.loginText.setText(R.string.not_login);
        }
        return convertView;
    }

    private View buildMineItemView(int position, View convertView, ViewGroup parent) {
        MineItemHolder holder;
        if (convertView == null || convertView.getTag(R.layout.mine_adapter_item) == null) {
            holder = new MineItemHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mine_adapter_item, null);
            holder.topDivider = convertView.findViewById(R.id.topMaxGrid);
            holder.bottomDivider = convertView.findViewById(R.id.bottomGrid);
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.imageViewArrow);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutMain);
            convertView.setTag(R.layout.mine_adapter_item);
        } else {
            holder = (MineItemHolder) convertView.getTag(R.layout.mine_adapter_item);
        }

        // A recycled view may still carry GONE from another fixed row, so visibility is reset
        // before each case hides what it needs.
        holder.bottomDivider.setVisibility(View.VISIBLE);
        holder.arrowIcon.setVisibility(View.VISIBLE);
        holder.layout.setVisibility(View.VISIBLE);

        switch (position) {
            case ITEM_COMMUNITY: {
                holder.topDivider.setVisibility(View.VISIBLE);
                // When the selected city has no community, the whole row is hidden, including both
                // dividers.
                if (CityManager.getInstance().getUserSelectedCity().hasCommunity()) {  // 个人信息/我的社区，否则隐藏整个view
                    AppUtils.setTextWithResDrawable(this.context, holder.titleView, R.drawable.more_community, R.string
                            .mine_item_title_personal_info, 0);
                } else {
                    holder.bottomDivider.setVisibility(View.GONE);
                    holder.topDivider.setVisibility(View.GONE);
                    holder.layout.setVisibility(View.GONE);
                }
                break;
            }
            case ITEM_ACTIVITY: {
                holder.topDivider.setVisibility(View.GONE);
                AppUtils.setTextWithResDrawable(this.context, holder.titleView, R.drawable.my_activity, R.string
                        .my_activity, 0);
                break;
            }
            case ITEM_WALLET: {
                holder.topDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.GONE);
                // Uses the wallet name from the app config, and the string resource when that name
                // is null or empty.
                String title = BusOnlineApp.getAppConfig().getQuavivio_wallet_name();
                if (TextUtils.isEmpty(title)) {
                    title = this.context.getString(R.string.my_wallet);
                }
                AppUtils.setTextDrawableString(this.context, holder.titleView, R.drawable.my_wallet, title, 0);
                break;
            }
            case ITEM_SETTING:
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.bottomDivider.setVisibility(View.GONE);
                setupSettingItem(holder.titleView);
                break;
            case ITEM_GROUP:
                holder.arrowIcon.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.GONE);
                // The group-chat heading is shown only when at least one conversation follows it.
                // Otherwise the row collapses.
                if (hasConversations()) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                    AppUtils.setTextWithResDrawable(this.context, holder.titleView, R.drawable.more_em_msg, R.string
                            .mine_item_title_group, 0);
                } else {
                    holder.topDivider.setVisibility(View.GONE);
                    holder.layout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    private void setupSettingItem(TextView itemSettingTitle) {
        if (itemSettingTitle != null) {
            itemSettingTitle.setText(R.string.setting);
            // The key is the city code followed by "notice_clicked". The default is true, so the
            // red dot appears only after false has been stored for that city.
            if (PrefUtils.getBoolean(CityManager.getInstance().getUserSelectedCityCode() + "notice_clicked", true)) {
                itemSettingTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.more_set, 0, 0, 0);
            } else {
                itemSettingTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.more_set, 0, R.drawable.icon_circle_s, 0);
            }
        }
    }

    public View buildConversationView(int position, View convertView, ViewGroup parent) {
        ConversationHolder holder;

        // The tag is keyed by the layout id, so views recycled from fixed rows, which lack this
        // key, are inflated anew.
        if (convertView == null || convertView.getTag(R.layout.gm_row_chat_history) == null) {
            holder = new ConversationHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.gm_row_chat_history, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.avatar = (VRoundImageView) convertView.findViewById(R.id.avatar);
            holder.stateIcon = convertView.findViewById(R.id.msg_state);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.list_itease_layout);
            holder.mentionedView = (TextView) convertView.findViewById(R.id.mentioned);
            holder.topDivider = convertView.findViewById(R.id.topGrid);
            convertView.setTag(R.layout.gm_row_chat_history, holder);
        } else {
            holder = (ConversationHolder) convertView.getTag(R.layout.gm_row_chat_history);
        }

        // 第一条会话显示顶部分隔
        if (position - FIXED_ITEM_COUNT == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }

        holder.layout.setBackgroundResource(R.drawable.gm_mm_listitem);

        GMConversation conversation = getConversation(position);
        if (conversation != null) {
            String fromId = conversation.conversationId();
            // 聊天对象名称和头像
            if (conversation.getType() == GMConstant.ConversationType.CHATROOM ||
                    conversation.getType() == GMConstant.ConversationType.CLASSICROOM) {   // 群聊
                String roomId = conversation.conversationId();
                if (ImHelper.getInstance().hasMentionedMe(roomId)) {  // 有@我的消息
                    holder.mentionedView.setVisibility(View.VISIBLE);
                } else {
                    holder.mentionedView.setVisibility(View.GONE);
                }
                holder.avatar.setImageResource(R.drawable.em_group_msg_icon);
                holder.avatar.setAvatorSize(context.getResources().getDimensionPixelOffset(R.dimen.space_9x));

                // For room conversations the ext field holds JSON with a "conversation_title" key.
                // When the field is empty, the room id is stored there and shown.
                String titleName = conversation.getExtField();
                if (TextUtils.isEmpty(titleName)) {
                    conversation.setExtField(roomId);
                    holder.name.setText(roomId);
                } else {
                    String name = ConversationIdUtil.getJsonValue(titleName, "conversation_title");
                    holder.name.setText(name);
                }
            } else if (conversation.getType() == GMConstant.ConversationType.GROUP) { // 群聊
                holder.avatar.setImageResource(R.drawable.em_group_msg_icon);
                holder.avatar.setAvatorSize(context.getResources().getDimensionPixelOffset(R.dimen.space_9x));

                // GROUP ids are parsed as long, and a non-numeric id throws NumberFormatException.
                // The raw id is shown when there is no cached room info or its subject is empty.
                GMChatRoom info = GMClient.getInstance().chatroomManager().getChatroomInfoFromDB(Long.valueOf(fromId));
                if (info != null && !TextUtils.isEmpty(info.getSubject())) {
                    holder.name.setText(info.getSubject());
                } else {
                    holder.name.setText(fromId);
                }

                holder.mentionedView.setVisibility(View.GONE);
            } else {    // 单聊
                ImUserCache.showUserInfo(this.context, holder.name, holder.avatar, context.getResources()
                        .getDimensionPixelOffset(R.dimen.space_9x), conversation.getLastMessage());
                holder.mentionedView.setVisibility(View.GONE);
            }

            // 显示未读消息
            int unreadMsgCount = conversation.getUnreadMsgCount();
            if (unreadMsgCount > 0) {
                // show unread message count
                if (PrefUtils.getBoolean("group_msg_unnotify" + GMClient.getInstance().getCurrentUserId() + fromId, false)) {
                    holder.unreadCount.setText("");
                    holder.unreadCount.setPadding(0, 8, 8, 0);
                    holder.unreadCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_s, 0, 0, 0);
                    holder.unreadCount.setBackgroundResource(0);
                } else {
                    String countText = String.valueOf(unreadMsgCount);
                    // Counts above 99 are capped, so 150 shows as "99+".
                    if (unreadMsgCount > 99) {
                        countText = "99+";
                    }
                    holder.unreadCount.setText(countText);
                    holder.unreadCount.setPadding(0, 0, 0, 0);
                    holder.unreadCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.unreadCount.setBackgroundResource(R.drawable.ease_unread_count_bg);
                }
                holder.unreadCount.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                holder.unreadCount.setVisibility(View.INVISIBLE);
            }

            if (conversation.isEmpty()) {
                holder.message.setText("");
                holder.time.setText("");
                holder.stateIcon.setVisibility(View.GONE);
            } else {
                // 显示内容
                GMMessage lastMessage = conversation.getLastMessage();

                if (lastMessage == null) {
                    holder.message.setText("");
                    holder.time.setText("");
                    holder.stateIcon.setVisibility(View.GONE);
                } else {
                    String nickname = "";
                    // No sender nickname is prefixed to admin messages or to messages sent by the
                    // current user.
                    if ((!ConversationIdUtil.getBooleanAttribute(lastMessage, "is_admin", false)) && (!BusOnlineApp.getUser().getUid().equals(String
                            .valueOf(lastMessage.getFrom())))) {
                        nickname = ConversationIdUtil.getStringAttribute(lastMessage, "goome.ext.nickname", "");
                    }
                    String content = ConversationIdUtil.getMessageDigest(lastMessage, context, nickname);
                    // The preview is cut to 60 characters before the span below is built.
                    if (content.length() > 60) {
                        content = content.substring(0, 60);
                    }

                    holder.message.setText(content);
                    // For an unheard received voice message, the text after the first ':' is
                    // coloured red. For "Tom:[Voice]", indexOf is 3 and red starts at 4. Without a
                    // colon, indexOf is -1 and the whole text is red.
                    if (lastMessage.getDirection() == GMConstant.MsgDirection.RECEIVE && lastMessage.getBodyType() ==
                            GMConstant.MsgBodyType.VOICE && ConversationIdUtil.getIntAttribute(lastMessage, "goome.ext.listened", 0) ==
                            0) {
                        SpannableString span = new SpannableString(content);
                        int start = content.indexOf(":") + 1;
                        if (start <= 0) {
                            start = 0;
                        }
                        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), start,
                                content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.message.setText(span);
                    } else {
                        // Only this branch sets the text colour. The span branch colours just its
                        // range.
                        holder.message.setTextColor(context.getResources().getColor(R.color.list_itease_secondary_color));
                    }

                    holder.time.setText(DateUtils.formatMessageTime(lastMessage.getTimestamp()));
                    // The failure icon shows only for messages this user sent whose status is
                    // FAILED.
                    if (lastMessage.getDirection() == GMConstant.MsgDirection.SEND && lastMessage.getStatus() ==
                            GMConstant.MsgStatus.FAILED) {
                        holder.stateIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stateIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        return convertView;
    }

    private class MineItemHolder {
        TextView titleView;
        ImageView arrowIcon;
        View topDivider;
        View bottomDivider;
        RelativeLayout layout;
    }

    private class HeaderHolder {
        VRoundImageView avatar;
        TextView loginText;
    }

    private static class ConversationHolder {
        VRoundImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unreadCount;
        View stateIcon;
        RelativeLayout layout;
        TextView mentionedView;
        View topDivider;
    }

    /**
     * Sorts newest last message first. Null conversations and conversations without a last message
     * go to the end. Equal timestamps return 0, so Collections.sort, being stable, keeps their
     * prior order.
     */
    private class ConversationComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            GMConversation c1 = (GMConversation) lhs;
            GMConversation c2 = (GMConversation) rhs;
            return compareConversations(c1, c2);
        }

        public int compareConversations(GMConversation c1, GMConversation c2) {

            if (c1 == null && c2 == null) {
                return 0;
            } else if (c1 == null) {
                return 1;
            } else if (c2 == null) {
                return -1;
            }

            long t1, t2;
            GMMessage c1m = c1.getLastMessage();
            GMMessage c2m = c2.getLastMessage();
            if (c1m == null && c2m == null) {
                return 0;
            } else if (c1m == null) {
                return 1;
            } else if (c2m == null) {
                return -1;
            }

            t1 = c1m.getTimestamp();
            t2 = c2m.getTimestamp();

            if (t1 < t2) {
                return 1;
            } else if (t1 == t2) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
