/*
 * Lets the user pick one member of a chat room and returns that member's uid and nickname to the
 * caller as the activity result. The chat room id comes from the EXTRA_USER_ID extra. The chat
 * room record is loaded through the ImUserCache handler, then the main-thread handler starts the
 * member load. Cached members are read from the database when the room has a stored last-fetch
 * time. Otherwise the member list is paged from the server and the whole load is repeated. The
 * members are sorted by pinyin, and their first letters become the sidebar sections and the sticky
 * list headers.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.PinyinUtil;
import com.quavivio.app.bus.widget.SideBar;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.zenvelia.util.ImUserCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMChatRoom;
import net.goome.im.chat.GMChatRoomManager;
import net.goome.im.chat.GMChatroomMemberInfo;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMPageResult;
import net.goome.im.util.GMLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GmSelectAtUserActivity extends ExActivity implements View.OnClickListener {
    private static final String TAG = GmSelectAtUserActivity.class.getSimpleName();

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";

    private PinyinUtil pinyinUtil;
    private StickyListHeadersListView listView = null;
    private SideBar sideBar = null;
    // 群组里的所有成员
    private List<GMChatroomMemberInfo> members = null;
    private LoadingDialog loadingDialog;
    private GMChatRoom chatRoom;
    /**
     * Only compared against member uids in getView; the member whose uid matches, and is not -1,
     * gets the manager icon shown.
     */
    private long currentUserId;
    private MemberAdapter adapter;
    /**
     * Written by the member-load task before MSG_SHOW_NAMES is sent and read when that message is
     * handled; null makes showSections report a failure.
     */
    private String[] sectionNames;
    /**
     * The dialog gets this 60000 ms timeout, and the fallback toast in timeoutTask is posted 1000
     * ms later, at 61000 ms.
     */
    private final int loadTimeoutMs = 60 * 1000;

    private static final int MSG_SHOW_NAMES = 0;
    private static final int MSG_LOAD_MEMBERS = 1;
    private static final int MSG_FETCH_DONE = 2;

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity, the main
     * thread. Work posted to the ImUserCache handler reports back through these three message
     * codes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NAMES:
                    showSections(sectionNames);
                    break;
                case MSG_LOAD_MEMBERS:
                    if (null != chatRoom) {
                        loadMembers(chatRoom.getChatroomId());
                    }
                    break;
                case MSG_FETCH_DONE:
                    if (null != chatRoom) {
                        loadChatRoom(chatRoom.getChatroomId());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fires only if dismissLoadingDialog has not removed it first, meaning no section result
     * arrived within 61 seconds.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(GmSelectAtUserActivity.this, R.string.failed_to_load_data, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_em_select_at_user);
        initViews();
        checkIntentAndLoad();
    }

    private void initViews() {
        listView = (StickyListHeadersListView) findViewById(R.id.listViewUsers);
        sideBar = (SideBar) findViewById(R.id.sidrbarUser);
        findViewById(R.id.actionbar_left_text).setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's char code is passed as the section index, which matches how
                // getPositionForSection compares first letters. For example, touching "B" passes
                // 66.
                listView.setSelection(adapter.getPositionForSection(s.charAt(0)));
            }
        });
    }

    private int computeSideBarTextSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scales a base size of 23 by the smaller of the width/540 and height/960 ratios. A
        // 1080x1920 screen gives min(2, 2) * 23 = 46; a 720x1280 screen gives 1.333 * 23 = 30.67,
        // rounded to 31.
        return Math.round(23 * Math.min((float) metrics.widthPixels / 540, (float) metrics.heightPixels / 960));
    }

    private void checkIntentAndLoad() {
        // Without the extra, the screen closes at once, through the overridden finish with its
        // exit animation.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_USER_ID)) {
            finish();
        } else {
            pinyinUtil = new PinyinUtil();
            // A missing value defaults to -1; in that case no dialog is shown and nothing loads,
            // so the list stays empty.
            final long chatroomId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
            if (chatroomId != -1) {
                showLoadingDialog();
                loadChatRoom(chatroomId);
            }
        }
    }

    private void loadChatRoom(final long chatroomId) {
        ImUserCache.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Reads the room from the local database, then hands control back to the
                // main-thread handler, which calls loadMembers with the room's own id.
                chatRoom = GMClient.getInstance().chatroomManager().getChatroomInfoFromDB(chatroomId);
                handler.sendEmptyMessage(MSG_LOAD_MEMBERS);
            }
        });
    }

    private void loadMembers(final long chatroomId) {
        if (chatroomId == -1) {
            return;
        }
        ImUserCache.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<GMChatroomMemberInfo> remoteUsers = new ArrayList<GMChatroomMemberInfo>();
                        try {
                            // A positive last-fetch time is the only case where the database
                            // member list is read; at zero or below, the server paging path runs
                            // instead.
                            if (chatRoom.getLastTimeToGetMemberListFromServer() > 0) {
                                // 上次的结果有缓存，直接读取
                                List<GMChatroomMemberInfo> contactList = GMClient.getInstance().chatroomManager().getChatroomMemberListFromDB(chatroomId);
                                if (contactList != null) {
                                    remoteUsers.addAll(contactList);
                                }
                                Message success = handler.obtainMessage();
                                success.what = MSG_SHOW_NAMES;
                                // Sorting must happen before buildSectionNames, which emits
                                // letters in list order and so relies on the members already being
                                // in pinyin order.
                                members = sortMembers(remoteUsers);
                                sectionNames = buildSectionNames();
                                handler.sendMessage(success);
                            } else {
                                // This path sends no MSG_SHOW_NAMES itself; results only arrive
                                // after paging finishes and MSG_FETCH_DONE restarts the load from
                                // loadChatRoom.
                                fetchMembers(chatroomId, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while reading, sorting or building sections ends in the
                            // "failed to get group chat information" toast shown by showSections.
                            sectionNames = null;
                            handler.sendEmptyMessage(MSG_SHOW_NAMES);
                        }
                    }
                }
        );
    }

    // 下载分页获取群组成员
    private void fetchMembers(final long chatroomId, int start) {
        // 获取群组成员
        GMChatRoomManager chatRoomManager = GMClient.getInstance().chatroomManager();
        if (chatRoomManager != null) {
            // Requests pages of 500 members starting at start; each success callback requests the
            // next page until the server reports no further position.
            chatRoomManager.getChatroomMemberListFromServerWithId(chatroomId, start, 500, new GMValueCallBack() {
                @Override
                public void onSuccess(Object o) {
                    handlePage((GMPageResult<GMChatroomMemberInfo>) o);
                }

                public void handlePage(GMPageResult<GMChatroomMemberInfo> page) {
                    int next = page.getNextPos();
                    // Only the next position is read from the page; a nonzero value continues
                    // paging from there, for example 0, then 500, then 1000.
                    if (next != 0) {
                        fetchMembers(chatroomId, next);
                    } else {
                        GMLog.i(TAG, "get chatroom member list done");
                        // Reloads the chat room record so the database branch of loadMembers can
                        // be taken on the next pass.
                        handler.sendEmptyMessage(MSG_FETCH_DONE);
                    }
                }

                @Override
                public void onError(GMError gmError) {
                    // The error callback runs on the main thread via runOnUiThread, shows the
                    // toast and closes the screen without setting a result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GmSelectAtUserActivity.this, "获取聊天室成员出错", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps the first occurrence of each element, in order, using a linear contains check. For
     * example, [A, A, B, #] becomes [A, B, #].
     */
    private ArrayList dedupe(ArrayList sectionList) {
        ArrayList result = new ArrayList();
        for (Iterator it = sectionList.iterator(); it.hasNext(); ) {
            Object section = it.next();
            if (!result.contains(section)) {
                result.add(section);
            }
        }
        return result;
    }

    /**
     * Builds sidebar letters from the sorted members and moves members whose first letter is empty
     * or "#" to the end of the shared list. The list's order then matches the section order, with
     * the "#" group last. Returns null when members is null or no letter was collected.
     */
    private String[] buildSectionNames() {
        if (members == null) {
            return null;
        }
        ArrayList<String> sectionList = new ArrayList();
        ArrayList<String> otherList = new ArrayList();
        for (int i = 0, size = members.size(); i < size; i++) {
            GMChatroomMemberInfo member = members.get(i);
            if (member == null) {
                continue;
            }
            if (member.getNickname() == null) {
                continue;
            }
            String pinyin = pinyinUtil.getFirstLetter(member.getNickname());
            if (TextUtils.isEmpty(pinyin) || pinyin.equals("#")) {
                otherList.add(pinyin);
                // Moves the member to the end of the list. i is stepped back so the element that
                // shifts into slot i is checked next, and size is reduced so the moved members are
                // not checked again. Members with a null nickname are skipped and keep their
                // place.
                members.remove(i);
                members.add(member);
                i--;
                size--;
                continue;
            }
            sectionList.add(pinyin);
        }
        // Letters from the moved members are appended after the alphabetic ones, so, for example,
        // "#" always comes last after de-duplication.
        sectionList.addAll(otherList);

        ArrayList sectionNames = dedupe(sectionList);
        // An empty section list is reported as null, the same as a load failure.
        if (sectionNames != null && sectionNames.size() > 0) {
            return (String[]) sectionNames.toArray(new String[sectionNames.size()]);
        }
        return null;
    }

    private void showSections(String[] sectionTexts) {
        dismissLoadingDialog();
        if (sectionTexts == null) {
            Toast.makeText(this, R.string.failed_to_get_group_chat_information, Toast.LENGTH_SHORT).show();
            return;
        }
        // The sidebar is filled before the adapter is attached, using the screen-scaled text size.
        sideBar.setSideBarText(sectionTexts, computeSideBarTextSize());
        // The adapter is created once and reads members directly; later loads only notify it that
        // members changed.
        if (adapter == null) {
            adapter = new MemberAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private List<GMChatroomMemberInfo> sortMembers(List<GMChatroomMemberInfo> list) {
        if (list == null) {
            return null;
        }
        // Sorts the given list in place by the full pinyin of each nickname, ignoring case, and
        // returns that same list.
        Collections.sort(list, new Comparator<GMChatroomMemberInfo>() {
            @Override
            public int compare(GMChatroomMemberInfo lhs, GMChatroomMemberInfo rhs) {
                return compareMembers(lhs, rhs);
            }

            public int compareMembers(GMChatroomMemberInfo lhs,
                                      GMChatroomMemberInfo rhs) {
                String leftPinyin = pinyinUtil.getPinyin(lhs.getNickname());
                String rightPinyin = pinyinUtil.getPinyin(rhs.getNickname());
                return leftPinyin.compareToIgnoreCase(rightPinyin);
            }
        });
        return list;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // members is the same list the adapter shows, so the clicked position indexes it
            // directly.
            if (position < 0 || position >= members.size()) {
                return;
            }
            GMChatroomMemberInfo member = members.get(position);
            if (member != null) {
                Intent intent = new Intent();
                // The chosen member's uid goes back under EXTRA_USER_ID and the nickname under
                // EXTRA_USER_NAME.
                intent.putExtra(EXTRA_USER_ID, member.getUid());
                intent.putExtra(EXTRA_USER_NAME, member.getNickname());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setBackCancelable(true);
        loadingDialog.setTimeout(loadTimeoutMs);
        try {
            // A failure to set the message text is ignored, so the dialog still runs with its
            // timeout.
            loadingDialog.setMessage(getString(R.string.loading));
        } catch (Exception e) {
        }
        // The fallback toast is posted one second after the dialog's own timeout.
        handler.postDelayed(timeoutTask, loadTimeoutMs + 1000);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
        if (handler != null) {
            // Cancels the pending fallback toast once a result, or a failure, has been shown.
            handler.removeCallbacks(timeoutTask);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_text:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Every close path, including the early exit in checkIntentAndLoad, gets the
        // push-bottom-out animation.
        super.finish();
        try {
            overridePendingTransition(R.anim.push_bottom_out, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops pending messages and the timeout task so no handler callback runs after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Uses the first-letter char code as both the section index and the header id, so consecutive
     * members that share a letter share one sticky header. getSections returns an empty array
     * because sections are matched by char code, not by index.
     */
    class MemberAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Scans from the top and returns the first member whose first letter has the requested
            // char code, or -1 when no member has that letter.
            for (int i = 0; i < getCount(); i++) {
                GMChatroomMemberInfo member = getMember(i);
                if (member == null) {
                    continue;
                }
                String pinyin = pinyinUtil.getFirstLetter(member.getNickname());
                if (pinyin.charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            GMChatroomMemberInfo member = getMember(position);
            if (member != null) {
                String pinyin = pinyinUtil.getFirstLetter(member.getNickname());
                // Returns a char code, such as 65 for "A", rather than an index into getSections.
                return pinyin.charAt(0);
            }
            return -1;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder = null;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(GmSelectAtUserActivity.this).inflate(R.layout.user_select_list_header_item, null);
                holder.headerText = (TextView) convertView.findViewById(R.id.textViewHeader);
                convertView.setTag(R.layout.user_select_list_header_item, holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag(R.layout.user_select_list_header_item);
            }
            GMChatroomMemberInfo member = getMember(position);
            if (member != null) {
                String pinyin = pinyinUtil.getFirstLetter(member.getNickname());
                holder.headerText.setText(pinyin);
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            GMChatroomMemberInfo member = getMember(position);
            if (member != null) {
                String pinyin = pinyinUtil.getFirstLetter(member.getNickname());
                // Equal ids group rows under one header. A null member falls back to its position,
                // so it gets a header of its own.
                return pinyin.charAt(0);
            }
            return position;
        }

        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
        }

        public GMChatroomMemberInfo getMember(int index) {
            GMChatroomMemberInfo ret = null;
            // Any index outside 0..size-1 yields null, which the callers check for.
            if (index >= 0 && index <= members.size() - 1) {
                ret = members.get(index);
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder = null;

            if (convertView == null) {
                holder = new MemberViewHolder();
                convertView = LayoutInflater.from(GmSelectAtUserActivity.this).inflate(R.layout.item_em_groupmembers, null);
                holder.avatarView = (VRoundImageView) convertView.findViewById(R.id.item_em_groupmember_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_em_groupmember_name);
                holder.managerIconView = (ImageView) convertView.findViewById(R.id.item_em_groupmember_manager_icon);
                convertView.setTag(R.layout.item_em_groupmembers, holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag(R.layout.item_em_groupmembers);
            }
            GMChatroomMemberInfo member = getMember(position);
            if (member != null) {
                // The -1 check keeps a member with no uid from matching.
                if (member.getUid() != -1 && member.getUid() == currentUserId) {
                    holder.managerIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.managerIconView.setVisibility(View.GONE);
                }
                holder.avatarView.setUserData(member.getAvatar(),
                        getResources().getDimensionPixelSize(R.dimen.space_7x),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.v_small_size));
                holder.nameView.setText(member.getNickname());
            }
            return convertView;
        }

        private class MemberViewHolder {
            VRoundImageView avatarView;
            TextView nameView;
            ImageView managerIconView;
        }

        private class HeaderViewHolder {
            TextView headerText;
        }
    }
}
