/*
 * Lists chatroom members one per row, with no header rows, so list positions are member indexes.
 * Each row shows the member's nickname, or the uid when there is none, plus an avatar and a
 * manager icon shown only for the member whose uid equals ownUid. The row layout and holder match
 * the member rows of ChatroomMemberAdapter. New data comes in through setMembers, which redraws
 * the list.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.widget.VRoundImageView;

import java.util.ArrayList;
import java.util.List;

import net.goome.im.chat.GMChatroomMemberInfo;
import net.goome.im.chat.GMConstant;

public class GroupMembersAdapter extends BaseAdapter {
    private List<GMChatroomMemberInfo> members = new ArrayList<>();
    private Context context;
    private long ownUid;
    private GMConstant.ChatroomMode mode;

    public GroupMembersAdapter(Context context, List<GMChatroomMemberInfo> members, long ownUid, GMConstant.ChatroomMode mode) {
        this.context = context;
        this.members = members;
        this.ownUid = ownUid;
        this.mode = mode;
    }

    public void setMembers(List<GMChatroomMemberInfo> members) {
        this.members = members;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMemberAt(position);
    }

    public GMChatroomMemberInfo getMemberAt(int position) {
        // Returns null for a negative or too-large position, a null list, or a null entry, so
        // getView can simply skip such rows.
        return (position >= 0) && (members != null) && (position < members.size()) &&
                (members.get(position) != null) ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        // All views this adapter hands out are built in the else branch below, so a recycled view
        // always carries a MemberViewHolder tag.
        if (convertView != null) {
            holder = (MemberViewHolder) convertView.getTag();
        } else {
            holder = new MemberViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_em_groupmembers, null);
            holder.avatar = (VRoundImageView) convertView.findViewById(R.id.item_em_groupmember_icon);
            holder.managerIcon = (ImageView) convertView.findViewById(R.id.item_em_groupmember_manager_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_em_groupmember_name);
            convertView.setTag(holder);
        }

        GMChatroomMemberInfo member = getMemberAt(position);
        if (member != null) {
            // When a member has no nickname, the numeric uid is shown instead.
            if (member.getNickname() != null) {
                holder.nameView.setText(member.getNickname());
            } else
                holder.nameView.setText(String.valueOf(member.getUid()));

            int size = context.getResources().getDimensionPixelOffset(R.dimen.space_9x);
            holder.avatar.setUserData(member.getAvatar(), size, 0, context.getResources().getDimensionPixelOffset(R.dimen
                    .v_small_size));

            // Only the member whose uid equals ownUid gets the manager icon, and a uid of -1 never
            // matches.
            if (member.getUid() != -1 && member.getUid() == ownUid) {
                holder.managerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.managerIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    static class MemberViewHolder {
        private VRoundImageView avatar;
        private ImageView managerIcon;
        private TextView nameView;
    }
}
