/*
 * Feeds a chatroom member list in which three fixed setting rows come before the members: position
 * 0 toggles whether others may visit the user's homepage, 1 shows the user's own nickname and 2
 * their avatar. Every position from 3 on maps to members.get(position - 3), so getCount,
 * getMemberAt and buildMemberView all rely on that offset of three. Callers push new data through
 * setMembers and setOwnInfo, and each triggers a redraw. The homepage toggle writes its state to
 * the chatroom service through RequestService. Only after the service reports success is the new
 * state stored in PrefUtils.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.VRoundImageView;

import java.util.ArrayList;
import java.util.List;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMChatRoom;
import net.goome.im.chat.GMChatroomMemberInfo;
import net.goome.im.chat.GMClient;

public class ChatroomMemberAdapter extends BaseAdapter {
    /**
     * Can be replaced by null through the constructor or setMembers, so every reader checks for
     * null before using it.
     */
    private List<GMChatroomMemberInfo> members = new ArrayList<>();
    private Context context;
    /**
     * Compared with each member's uid to decide whether that row shows the manager icon.
     */
    private long ownerUid;
    /**
     * Sent with every homepage-visit change so the service knows which chatroom the setting
     * belongs to.
     */
    private long chatroomId;
    /**
     * These constants serve as row positions rather than view types: the header rows sit at 0, 1
     * and 2, and TYPE_MEMBER (3) is both the first member position and the number of header rows
     * that come before the members.
     */
    private static final int TYPE_HOMEPAGE = 0;
    private static final int TYPE_NICKNAME = 1;
    private static final int TYPE_AVATAR = 2;
    private static final int TYPE_MEMBER = 3;
    private static final int TYPE_DEFAULT = TYPE_HOMEPAGE;
    /**
     * Stays null until setOwnInfo is called, and until then the nickname and avatar rows are shown
     * empty.
     */
    private GMChatroomMemberInfo ownInfo;

    public ChatroomMemberAdapter(Context context, List<GMChatroomMemberInfo> members, long ownerUid, long chatroomId) {
        this.context = context;
        this.members = members;
        this.ownerUid = ownerUid;
        this.chatroomId = chatroomId;
    }

    public void setMembers(List<GMChatroomMemberInfo> members) {
        this.members = members;
        this.notifyDataSetChanged();
    }

    public void setOwnInfo(GMChatroomMemberInfo info) {
        this.ownInfo = info;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Always includes the three header rows, so a null or empty list still gives 3 rows and 5
        // members give 8.
        return members != null ? members.size() + TYPE_MEMBER : TYPE_MEMBER;
    }

    @Override
    public Object getItem(int position) {
        return getMemberAt(position);
    }

    public GMChatroomMemberInfo getMemberAt(int position) {
        // Moves from a list position to a member index, so position 5 gives index 2; positions 0
        // to 2 become negative and return null.
        position = position - TYPE_MEMBER;
        return (position >= TYPE_DEFAULT) && (members != null) && (position < members.size()) &&
                (members.get(position) != null) ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is chosen by position alone, because getViewTypeCount is not overridden and
        // every row shares one recycling pool.
        if (position == TYPE_HOMEPAGE) {
            return buildHomepageView(position, convertView, parent);
        } else if (position == TYPE_NICKNAME) {
            return buildNicknameView(position, convertView, parent);
        } else if (position == TYPE_AVATAR) {
            return buildAvatarView(position, convertView, parent);
        }
        return buildMemberView(position, convertView, parent);
    }

    private View buildHomepageView(int position, View convertView, ViewGroup parent) {
        // Always inflates a fresh view and never sets a tag, which lets buildMemberView recognise
        // a recycled header row and refuse to reuse it.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_visit_homepage, null);
        ToggleButton tb = (ToggleButton) convertView.findViewById(R.id.visit_homepage);
        // The preference holds the "forbidden" flag while the toggle shows the opposite: checked
        // means visits are allowed, and the default of false shows as checked.
        boolean persisted = !PrefUtils.getBoolean("forbiden_visit_homepage", false);
        tb.setChecked(persisted);
        // The listener is attached only after setChecked, so setting the initial state does not
        // send a request.
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                RequestService.getInstance(context.getApplicationContext()).execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sends !isChecked as the forbid flag, and the preference is written only
                        // in onSuccess; when the call fails the stored value stays the same, and
                        // the next rebuild of this row shows it again.
                        GMClient.getInstance().chatroomManager().setFrobidViewMainpage(!isChecked, chatroomId, new GMValueCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                persistVisitSetting((GMChatRoom) o);
                            }

                            @Override
                            public void onError(GMError gmError) {
                            }

                            public void persistVisitSetting(GMChatRoom room) {
                                PrefUtils.putBoolean("forbiden_visit_homepage", !isChecked);
                            }
                        });
                    }
                });

            }
        });
        return convertView;
    }

    private View buildNicknameView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_my_nickname, null);
        TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
        if (ownInfo != null) {
            nickname.setText(ownInfo.getNickname());
        }
        return convertView;
    }

    private View buildAvatarView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_my_avatar, null);
        VRoundImageView avatar = (VRoundImageView) convertView.findViewById(R.id.my_avatar);
        if (ownInfo != null) {
            // Only resolved when there is an avatar to draw; the size is the space_6x dimension in
            // pixels.
            int size = context.getResources().getDimensionPixelSize(R.dimen.space_6x);
            avatar.setAvatarImage(ownInfo.getAvatar(), size);
        }
        return convertView;
    }

    private View buildMemberView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        // A null tag means the recycled view is one of the header rows, which carry no holder, so
        // a member layout is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            holder = new MemberViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_em_groupmembers, null);
            holder.avatar = (VRoundImageView) convertView.findViewById(R.id.item_em_groupmember_icon);
            holder.managerIcon = (ImageView) convertView.findViewById(R.id.item_em_groupmember_manager_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_em_groupmember_name);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        GMChatroomMemberInfo member = getMemberAt(position);
        if (member != null) {
            // When a member has no nickname, the numeric uid is shown as the name instead.
            if (member.getNickname() != null) {
                holder.nameView.setText(member.getNickname());
            } else {
                holder.nameView.setText(String.valueOf(member.getUid()));
            }

            int size = context.getResources().getDimensionPixelOffset(R.dimen.space_9x);
            holder.avatar.setUserData(member.getAvatar(), size, 0, context.getResources().getDimensionPixelOffset(R.dimen
                    .v_small_size));

            // A uid of -1 never counts as the owner, even when ownerUid is also -1.
            if (member.getUid() != -1 && member.getUid() == ownerUid) {
                holder.managerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.managerIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    /**
     * Kept in the row view's tag so a recycled member row skips the findViewById lookups.
     */
    static class MemberViewHolder {
        private VRoundImageView avatar;
        private ImageView managerIcon;
        private TextView nameView;
    }
}
