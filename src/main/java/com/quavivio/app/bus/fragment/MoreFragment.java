/*
 * onCreateView builds the list and title-bar button. The list is then refilled on every onResume
 * and whenever MainActivity passes new unread counts to updateCommentCount. refresh collects room
 * conversations from the chat client, gives them to the adapter, and sets or clears the task
 * button's dot from preferences. Taps are routed by position: fixed rows open their screens, most
 * behind a login or WeChat-binding check, and any other position is looked up as a conversation
 * and opens GMChatActivity.
 */
package com.quavivio.app.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.MyActivityActivity;
import com.quavivio.app.bus.activity.MyWalletActivity;
import com.quavivio.app.bus.activity.SettingActivity;
import com.quavivio.app.bus.activity.TaskListActivity;
import com.quavivio.app.bus.activity.UserInfoActivity;
import com.quavivio.app.bus.adapter.ConversationListAdapter;
import com.quavivio.app.bus.bean.CommentCount;
import com.quavivio.app.bus.util.AppConfigFlags;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PrefUtils;

import java.util.ArrayList;

import net.goome.im.chat.GMChatManager;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMConversation;

/**
 * The "mine" tab: a ConversationListAdapter list (user header, my community, my activities, wallet,
 * settings, then the group chats), and a task-list button in the title bar that carries a dot while
 * show_tb_status is set.
 */
public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set in onCreateView; refresh and the click handlers rely on that having run first.
     */
    private ListView listView;
    private TextView taskButton;
    private ConversationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        ((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.myself);
        // The right-hand title-bar view is the task-list button; refresh sets its dot.
        taskButton = (TextView) view.findViewById(R.id.actionbar_right);
        taskButton.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.more_list);
        // Starts with no conversations and the counts MainActivity holds now; the first onResume,
        // which follows onCreateView, fills the list.
        adapter = new ConversationListAdapter(getActivity(), null, MainActivity.getCommentCount());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login, logout and new messages may have happened on other screens.
        refresh();
    }

    /**
     * Called by MainActivity whenever the unread counts change.
     */
    public void updateCommentCount(CommentCount count) {
        // Before onCreateView the adapter is null and the update is skipped. The adapter built
        // later still starts from MainActivity.getCommentCount().
        if (adapter != null) {
            adapter.setCommentCount(count);
            refresh();
        }
    }

    private void refresh() {
        // Each call reloads the whole conversation list rather than patching the previous one.
        adapter.setConversations(loadGroupConversations());
        adapter.notifyDataSetChanged();
        // The same flag the Taobao push (type 11) sets and TaskListActivity clears.
        taskButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                PrefUtils.getBoolean("show_tb_status", false) ? R.drawable.icon_circle_s : 0, 0);
    }

    /**
     * The room conversations that MainActivity counts for this tab's badge: every kind but one-to-one
     * chats, with classic rooms only while the config shows them here.
     */
    private ArrayList<GMConversation> loadGroupConversations() {
        ArrayList<GMConversation> rooms = new ArrayList<GMConversation>();
        GMChatManager chatManager = GMClient.getInstance().chatManager();
        // When logged out, or while the chat client has no manager, the list stays empty and only
        // the fixed rows show.
        if (AppUtils.isLoggedIn() && chatManager != null) {
            for (GMConversation conv : chatManager.getAllConversations()) {
                GMConstant.ConversationType type = conv.getType();
                // For example, a CHAT is skipped, a CLASSICROOM is added only while
                // isMineShowClassicChatroom returns true, and any other type is always added.
                if (type != GMConstant.ConversationType.CHAT && (type != GMConstant.ConversationType.CLASSICROOM
                        || AppConfigFlags.isMineShowClassicChatroom())) {
                    rooms.add(conv);
                }
            }
        }
        return rooms;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The fixed rows use the adapter's position constants; any position not matching one falls
        // through to default.
        switch (position) {
            case ConversationListAdapter.ITEM_HEADER:
                // Logged-out users are sent to login instead of their profile.
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                } else {
                    AppUtils.startLogin(getActivity());
                }
                break;
            case ConversationListAdapter.ITEM_COMMUNITY:
                // The screen opens only when checkLoginOrGoLogin returns true.
                if (AppUtils.checkLoginOrGoLogin(getActivity())) {
                    AppUtils.openMyPage(getActivity());
                }
                break;
            case ConversationListAdapter.ITEM_ACTIVITY:
                if (AppUtils.checkLoginOrGoLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyActivityActivity.class));
                }
                break;
            case ConversationListAdapter.ITEM_WALLET:
                // The wallet uses checkWxBound as its gate rather than the login check.
                if (AppUtils.checkWxBound(getActivity())) {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                }
                break;
            case ConversationListAdapter.ITEM_SETTING:
                // Settings opens with no check.
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case ConversationListAdapter.ITEM_GROUP:
                // A heading only.
                break;
            default:
                // getConversation can return null for a position holding no conversation, and the
                // tap then does nothing.
                GMConversation conversation = adapter.getConversation(position);
                if (conversation != null) {
                    Intent intent = new Intent(getActivity(), GMChatActivity.class);
                    // The conversation id travels under the userId key, with the conversation type
                    // under chatType.
                    intent.putExtra("userId", conversation.conversationId());
                    intent.putExtra("chatType", conversation.getType());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the task button registers this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.actionbar_right:
                // Task list opens only when checkLoginOrGoLogin returns true.
                if (AppUtils.checkLoginOrGoLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), TaskListActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
