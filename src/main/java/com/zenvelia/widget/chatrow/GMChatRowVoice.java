/*
 * Shows a voice message row whose bubble width grows with clip duration and whose icon animates
 * while the shared VoicePlayer plays this message. Playing state comes from VoicePlayer's static
 * isPlaying and playingMsgId. A row rebound during playback therefore restarts its animation and
 * re-registers its finish callback. A bubble tap either stops the current playback or starts this
 * message, and the player calls playbackListener on stop or completion to reset the icon. Received
 * rows also show an unread dot and a download progress icon.
 */
package com.zenvelia.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.callback.FinishedCallback;

import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMVoiceMessageBody;

public class GMChatRowVoice extends GMChatRowFile {

	private ImageView voiceIcon;
	private TextView durationView;
    private ImageView unreadIcon;
	/**
	 * Extra bubble width in pixels for each second after the first.
	 */
	private final int PIXELS_PER_SECOND = 7;

    private AnimationDrawable voiceAnimation = null;
    /**
     * Created once per row and handed to VoicePlayer, which invokes it when playback stops or
     * completes.
     */
    private FinishedCallback playbackListener;

	public GMChatRowVoice(Context context, GMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
        playbackListener = new FinishedCallback() {
            @Override
            public void onFinished() {
                stopAnimation();
            }
        };
	}

	@Override
	protected View onInflateView() {
		return inflater.inflate(message.getDirection() == GMConstant.MsgDirection.RECEIVE ? 
				R.layout.gm_row_received_voice : R.layout.gm_row_sent_voice, this);
	}

	@Override
	protected void onFindViewById() {
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
		durationView = (TextView) rootView.findViewById(R.id.tv_length);
        unreadIcon = (ImageView) rootView.findViewById(R.id.iv_unread_voice);

    }

	@Override
	protected void onSetUpView() {
		GMVoiceMessageBody voiceBody = (GMVoiceMessageBody) message.getMsgBody();
        int duration = voiceBody.getDuration();
		if (duration > 0) {
            // Label in seconds with a double-quote suffix, e.g. 12".
            durationView.setText(voiceBody.getDuration() + "\"");
            durationView.setVisibility(View.VISIBLE);
        	int minLength = getResources().getDimensionPixelOffset(R.dimen.chat_voice_length_base);
            // The first second is covered by the base width. Duration 1 gives exactly the base
            // dimension, and 11 gives base + 70 px. The result is capped at half of
            // BusOnlineApp.sWidth.
            duration -= 1;
            int length = minLength + duration * PIXELS_PER_SECOND;
            if (length > BusOnlineApp.sWidth / 2) {
                length = BusOnlineApp.sWidth / 2;
            }
            // A fresh LayoutParams carries none of the XML rules, so placement below the user id,
            // centering and the side next to the avatar are rebuilt here.
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(length, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.tv_userid);
            // -1 is RelativeLayout.TRUE, enabling vertical centering.
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        	if (message.getDirection() == GMConstant.MsgDirection.RECEIVE) {
                params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_chat_activity);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_userhead);
            } else {
                params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_chat_activity);
                params.addRule(RelativeLayout.LEFT_OF, R.id.iv_userhead);
            }
            bubbleView.setLayoutParams(params);
        } else {
            // INVISIBLE keeps the label's space so the layout does not shift; the bubble keeps its
            // XML width.
            durationView.setVisibility(View.INVISIBLE);
        }

        // Now it is playing voice message
        if (isPlayingThisMessage()) {
            // Re-registers this row's callback so a playback that finishes after rebinding still
            // stops this row's animation.
            registerPlaybackListener();
            startAnimation();
        } else {
            stopAnimation();
        }
        // Update status icons
        if (message.getDirection() == GMConstant.MsgDirection.RECEIVE) {
            // Update unread status icon
            int listenedStatus = ConversationIdUtil.getIntAttribute(message, "goome.ext.listened", 0);
            // Only the value 1 counts as listened; a missing attribute defaults to 0 and shows the
            // unread dot.
            if (listenedStatus == 1) {
                unreadIcon.setVisibility(View.INVISIBLE);
            } else {
                unreadIcon.setVisibility(View.VISIBLE);
            }
            // Update download status icon
            if (voiceBody.getDownloadStatus() == GMConstant.MsgDownloadStatus.DOWNLOADING) {
                // progressIcon is not null-checked here, so received voice layouts must provide
                // it.
                progressIcon.setVisibility(View.VISIBLE);
            } else {
                progressIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Sent rows use the inherited status icon handling.
            updateStatusIcons();
        }
	}

    @Override
    protected void onUpdateView() {
        super.onUpdateView();
    }

    private boolean isPlayingThisMessage() {
        // Compares by message id, so any row bound to the playing message reports true.
        return VoicePlayer.isPlaying && VoicePlayer.playingMsgId == message.getMsgId();
    }

	@Override
	protected void onBubbleClick() {

        // Stops only when this row's animation is running and this message is playing. Otherwise
        // it starts playback, and playVoice first stops any other message, which fires that row's
        // callback.
        if (voiceAnimation != null && voiceAnimation.isRunning() && isPlayingThisMessage()) {

            stopAnimation();
            VoicePlayer.getInstance().stopPlayback();

        } else {

            startAnimation();
            VoicePlayer.getInstance().playVoice(position, message, playbackListener);

        }
	}

    private void startAnimation() {
        if (message.getDirection() == GMConstant.MsgDirection.RECEIVE) {
            voiceIcon.setImageResource(R.drawable.voice_from_icon);
        } else {
            voiceIcon.setImageResource(R.drawable.voice_to_icon);
        }
        // Assumes both voice drawables are AnimationDrawable; any other drawable makes this cast
        // throw.
        voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        voiceAnimation.start();
    }

    private void stopAnimation() {
        // voiceAnimation is null until the first startAnimation, so a first bind only swaps in the
        // static icon.
        if (voiceAnimation != null) {
        	voiceAnimation.stop();
        }
        if (message.getDirection() == GMConstant.MsgDirection.RECEIVE) {
        	voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
        	voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
        }

    }

    private void registerPlaybackListener() {
        VoicePlayer.getInstance().setFinishedCallback(playbackListener);
    }
	
}
