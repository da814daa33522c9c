/*
 * Renders a text chat row in one of three modes chosen in onSetUpView: a centered system line for
 * admin messages (red packet, recall with a clickable re-edit label, or a join notice with a
 * clickable nickname), a system line for notice messages, or a normal bubble whose body gets
 * keyword highlighting. The received or sent layout is inflated by direction, and onFindViewById
 * must run before onSetUpView because it fills the views that setup uses. Span clicks go to the
 * inherited listener with action codes 4 and 5, and long presses go to onMessageLongPress. Setup
 * ends in updateMessageStatus unless an admin branch returns early.
 */
package com.zenvelia.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.ServiceRegistry;
import com.zenvelia.adapter.ChatMessageAdapter;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.util.KeywordHighlighter;

import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMTextMessageBody;
import net.goome.im.exceptions.GMException;

/**
 *  文字文本消息
 */
public class GMChatRowText extends GMChatRow {

    /**
     * Used without a null check in onFindViewById and onSetUpView, so every inflated layout must
     * contain tv_chatcontent.
     */
    private TextView contentView;
    /**
     * Null-checked at each use, because findViewById yields null when the inflated layout lacks
     * admin_msg.
     */
    protected TextView adminMsgView;
    /**
     * The normal bubble container; it is hidden for admin and notice lines and shown again for
     * plain text.
     */
    protected View messageLayout;

    public GMChatRowText(Context context, GMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected View onInflateView() {
        // Direction decides the layout: RECEIVE gets the received layout, and any other direction
        // gets the sent one.
        return inflater.inflate(message.getDirection() == GMConstant.MsgDirection.RECEIVE ?
            R.layout.gm_row_received_message : R.layout.gm_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) rootView.findViewById(R.id.tv_chatcontent);
        messageLayout = rootView.findViewById(R.id.msgRlayout);
        adminMsgView = (TextView) rootView.findViewById(R.id.admin_msg);
        // Returning true consumes the long press even when no listener is set, so no further
        // long-click handling runs on the text.
        contentView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageLongPress(message);
                }
                return true;
            }
        });
    }

    @Override
    public void onSetUpView() {
        // 如果是管理员消息
        String adminMsg = ConversationIdUtil.getAdminMessage(message);
        // A non-null admin text turns the row into a system line by hiding the bubble and showing
        // adminMsgView.
        if (adminMsg != null) {
            if (messageLayout != null)
                messageLayout.setVisibility(View.GONE);
            if (adminMsgView != null) {
                adminMsgView.setVisibility(View.VISIBLE);
                if (ConversationIdUtil.isRedPacketMessage(message)) { //红包消息
                    // Red-packet notices get the small red-packet icon; other admin lines pass 0
                    // as the drawable, so they have no icon.
                    AppUtils.setTextDrawableString(getContext(), adminMsgView, R.drawable.rp_red_icon_small, adminMsg, 0);
                } else {
                    AppUtils.setTextDrawableString(getContext(), adminMsgView, 0, adminMsg, 4);
                    // A non-empty REVOKE_MESSAGE_TEXT marks a recall, and a positive JOIN_CHAT_UID
                    // marks a join notice. The recall branch is tested first, so a message
                    // carrying both is shown as a recall.
                    final String revokeContent = ConversationIdUtil.getStringAttribute(message, "REVOKE_MESSAGE_TEXT", null);
                    final long joinUid = ConversationIdUtil.getLongAttribute(message, "JOIN_CHAT_UID", 0L);
                    if (!TextUtils.isEmpty(revokeContent)) {   // 撤回消息
                        long time = ServiceRegistry.getInstance().getCurrentTime() - message.getTimestamp();
                        // Offers re-edit only when the recall is 0 to 300000 ms (5 × 60 × 1000)
                        // old. A negative age, where the clock is behind the timestamp, also falls
                        // out. Returning here leaves the plain text from setTextDrawableString and also
                        // skips updateMessageStatus below.
                        if (time < 0 || time > 5 * 60 * 1000)
                            return;  // 5分钟内可以恢复

                        String lastadminMsg = context.getString(R.string.reedit);
                        // Only the appended label becomes clickable, covering the last
                        // lastadminMsg.length() characters. Example: a 10-character admin text and
                        // a 4-character label give a 15-character string with the span from 11 to
                        // 15.
                        adminMsg += " " + lastadminMsg;
                        Spannable span = Spannable.Factory.getInstance().newSpannable(adminMsg);
                        final String newRevokeContent = ConversationIdUtil.getStringAttribute(message, "REVOKE_MESSAGE_TEXT", null);
                        if (TextUtils.isEmpty(newRevokeContent)) {
                            return;
                        }
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    // Action code 4 hands the recalled text to the listener.
                                    listener.onMessageAction(message, newRevokeContent, 4);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Draws the link in chatfrom_linke_color with no underline and no
                                // shadow, unlike the default ClickableSpan look.
                                ds.setColor(context.getResources().getColor(
                                        R.color.chatfrom_linke_color));
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                        }, adminMsg.length() - lastadminMsg.length(), adminMsg.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        adminMsgView.setText(span, TextView.BufferType.SPANNABLE);
                        // A ClickableSpan's onClick only fires on tap when the TextView uses
                        // LinkMovementMethod.
                        adminMsgView.setMovementMethod(LinkMovementMethod
                                .getInstance());
                    } else if (joinUid > 0) {  // 用户加入聊天
                        String nickName = ConversationIdUtil.getStringAttribute(message, "goome.ext.nickname", null);
                        // The nickname must occur in the text. Otherwise indexOf returns -1 and
                        // setSpan would throw. Returning leaves the plain text and skips
                        // updateMessageStatus.
                        if (nickName == null || !adminMsg.contains(nickName))
                            return;
                        Spannable span = Spannable.Factory.getInstance().newSpannable(adminMsg);
                        // Links only the first occurrence of the nickname: for "Ann" in "Ann
                        // joined", the span is 0 to 3. A click passes the joined uid as a string
                        // with action code 5.
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null)
                                    listener.onMessageAction(message, String.valueOf(joinUid), 5);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(context.getResources().getColor(R.color.chatfrom_linke_color));
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                        }, adminMsg.indexOf(nickName), adminMsg.indexOf(nickName) + nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        adminMsgView.setText(span, TextView.BufferType.SPANNABLE);
                        adminMsgView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        } else if (ConversationIdUtil.isNoticeMessage(message)) {
            // Plain notices always replace the bubble with the notice text. Icon notices do so
            // only when their text is non-empty.
            if (ConversationIdUtil.isPlainNotice(message)) {
                String callVideoMsg = ConversationIdUtil.getPlainNoticeText(getContext(), message);
                if (messageLayout != null)
                    messageLayout.setVisibility(View.GONE);
                if (adminMsgView != null) {
                    adminMsgView.setVisibility(View.VISIBLE);
                    AppUtils.setTextDrawableString(getContext(), adminMsgView, 0, callVideoMsg, 4);
                    adminMsgView.setText(callVideoMsg);
                }
            } else {
                String videoCallMsg = ConversationIdUtil.getIconNoticeText(getContext(), message);
                // With empty text, visibilities are left untouched, and nothing else is set up for
                // the row.
                if (!TextUtils.isEmpty(videoCallMsg)) {
                    if (messageLayout != null)
                        messageLayout.setVisibility(View.GONE);
                    if (adminMsgView != null) {
                        adminMsgView.setVisibility(View.VISIBLE);
                        AppUtils.setTextDrawableString(getContext(), adminMsgView, R.drawable.rp_red_icon_small, videoCallMsg, 0);
                    }
                }
            }

        } else {
            // Both visibilities are set explicitly, so a row that earlier showed a system line
            // returns to bubble form.
            if (messageLayout != null) {
                messageLayout.setVisibility(View.VISIBLE);
            }
            if (adminMsgView != null) {
                adminMsgView.setVisibility(View.GONE);
            }

            // The cast assumes every message reaching this branch has a GMTextMessageBody; any
            // other body type throws ClassCastException.
            String body = ((GMTextMessageBody) message.getMsgBody()).getMessage();
            contentView.setText(body);

            // 文本内容支持关键字的高亮显示
            String searchKeyword = ((ChatMessageAdapter) adapter).getKeyword();
            // The adapter must be a ChatMessageAdapter. The body just set is read back through
            // getText and passed with the adapter's current keyword, and the returned spannable
            // replaces it. LinkMovementMethod lets any clickable spans in it respond to taps.
            Spannable span = KeywordHighlighter.highlight(context, message, contentView.getText(), listener, searchKeyword);
            contentView.setText(span, TextView.BufferType.SPANNABLE);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Reached by the bubble and notice paths, and by the admin path unless it returns early.
        updateMessageStatus();
    }

    /**
     * For sent messages, the progress icon shows for PENDING and DELIVERING, and the fail icon
     * only for FAILED. Any other status hides both. Each icon is null-checked because a layout may
     * lack it.
     */
    protected void updateMessageStatus() {
        if (message.getDirection() == GMConstant.MsgDirection.SEND) {
            switch (message.getStatus()) {
                case PENDING:
                    if (progressIcon != null) {
                        progressIcon.setVisibility(View.VISIBLE);
                    }
                    if (failIcon != null) {
                        failIcon.setVisibility(View.GONE);
                    }
                    break;
                case SUCCESSED:
                    if (progressIcon != null) {
                        progressIcon.setVisibility(View.GONE);
                    }
                    if (failIcon != null) {
                        failIcon.setVisibility(View.GONE);
                    }
                    break;
                case FAILED:
                    if (progressIcon != null) {
                        progressIcon.setVisibility(View.GONE);
                    }
                    if (failIcon != null) {
                        failIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case DELIVERING:
                    if (progressIcon != null) {
                        progressIcon.setVisibility(View.VISIBLE);
                    }
                    if (failIcon != null) {
                        failIcon.setVisibility(View.GONE);
                    }
                    break;
                default:
                    if (progressIcon != null) {
                        progressIcon.setVisibility(View.GONE);
                    }
                    if (failIcon != null) {
                        failIcon.setVisibility(View.GONE);
                    }
                    break;
            }

        } else {

            // Received one-to-one messages (CHAT type) are acked as read once; isReadAcked
            // prevents repeat acks on rebinding. A GMException is printed and otherwise ignored,
            // so binding continues.
            if (!message.isReadAcked() && message.getChatType() == GMConstant.ConversationType.CHAT) {
                try {
                    GMClient.getInstance().chatManager().ackMessageRead(message);
                } catch (GMException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onUpdateView() {
        // Refreshes the whole list through the adapter rather than only this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // nothing to do  for text message
    }

}
