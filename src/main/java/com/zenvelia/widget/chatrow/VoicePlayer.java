/*
 * Singleton that plays one voice message at a time with MediaPlayer on the voice-call stream,
 * choosing headset, speaker or earpiece routing first. playVoice stops any current playback and
 * records the message in the public static isPlaying and playingMsgId that rows read. For received
 * messages still downloading, pending or failed, it shows a hint and stops instead of playing.
 * Otherwise it plays the local file and marks the message listened. The finished callback fires
 * once, from stopPlayback or on completion, then is cleared.
 */
package com.zenvelia.widget.chatrow;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.service.RequestService;
import com.zenvelia.util.ChatMessageChecker;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.callback.ChatListenerRegistry;
import com.zenvelia.callback.FinishedCallback;
import com.zenvelia.callback.PlayListener;

import java.io.File;

import net.goome.im.chat.GMChatManager;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMVoiceMessageBody;

/**
 * 语音播放
 *
 */
public class VoicePlayer {

    /**
     * Sentinel stored in playingMsgId while nothing is playing.
     */
    private static final long NO_MESSAGE_ID = -1L;
    private static final VoicePlayer INSTANCE = new VoicePlayer();

	private FinishedCallback finishedCallback;
	private PlayListener playListener;
	private MediaPlayer mediaPlayer = null;
	private Context context = null;
    private BaseAdapter adapter;
    private int playingPosition = -1;
    /**
     * Public static playback state read by GMChatRowVoice; playVoice, stopPlayback, onCompletion
     * and the exception path all update it.
     */
    public static boolean isPlaying = false;
    public static long playingMsgId = NO_MESSAGE_ID;
    private AudioManager audioManager = null;

    private VoicePlayer() {
       	// The constructor runs when the class initializes, which can be the first read of a static
       	// field. BusOnlineApp.mApp must already be non-null then, or getSystemService throws.
       	context = BusOnlineApp.mApp;
       	audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public static VoicePlayer getInstance() {
    	return INSTANCE;
    }

	public void playVoice(final int position, final GMMessage message, FinishedCallback callback) {

		try {

			// Stop the current playback first.
			if (isPlaying) {
				// Fires the previous message's callback, resetting its row icon, before the new
				// callback replaces it.
				stopPlayback();
			}
			this.finishedCallback = callback;
            this.playingPosition = position;
			playingMsgId = message.getMsgId();
			// State is set before the download checks. Their stopPlayback calls clear it again and
			// fire the new callback, which stops the animation the row has just started.
			isPlaying = true;
			GMVoiceMessageBody messageBody = (GMVoiceMessageBody) message.getMsgBody();
			String localPath = messageBody.getLocalPath();
			if (message.getDirection() == GMConstant.MsgDirection.RECEIVE) {
				// Show hint message for voice not download.
                String errorMsg = context.getString(R.string.downloading_voice_click_later);
				if (messageBody.getDownloadStatus() == GMConstant.MsgDownloadStatus.DOWNLOADING) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					stopPlayback();
					return;
				} else if (messageBody.getDownloadStatus() == GMConstant.MsgDownloadStatus.FAILED
                        || messageBody.getDownloadStatus() == GMConstant.MsgDownloadStatus.PENDING) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					// Download the message first.
					AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							GMClient.getInstance().chatManager().downloadAttachment(message);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					};
					downloadTask.execute();
					stopPlayback();
					return;
				}
			}
			// Play the voice message.
			startPlayback(localPath);
			markListened(message);

		} catch (Exception e) {
			// Any exception resets the shared state without firing finishedCallback and without
			// releasing a player.
			this.playingPosition = -1;
			playingMsgId = NO_MESSAGE_ID;
			isPlaying = false;
			e.printStackTrace();
		}

	}

    /**
     * Start play the local voice file
     *
     * @param localPath Local voice path.
     */
	private void startPlayback(String localPath) {

		// Show hint if the local file not exists
		File messageFile = new File(localPath);
		// A missing file shows a hint and clears state through stopPlayback, which also resets the
		// row animation.
		if (!messageFile.exists()) {
            String errorMsg = context.getString(R.string.voice_file_not_exist);
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            stopPlayback();
            return;
        }

        // Routing is re-chosen for every playback, so a headset plugged in or a speaker setting
        // changed since the last play takes effect.
        chooseAudioRoute();
        // Prepare the play and start asynchronously
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(localPath);
            // Uses the voice-call stream, matching the in-communication mode that routeToEarpiece
            // sets.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // Preparation is asynchronous; playback actually begins in the onPrepared listener
            // below.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On natural completion, releases the player, clears the shared state and
                    // fires finishedCallback once. Then playListener gets playingPosition, which
                    // this path does not reset.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = false;
                    playingMsgId = NO_MESSAGE_ID;

					if(finishedCallback != null) {
						finishedCallback.onFinished();
					finishedCallback = null;
					}
                    if(playListener != null) {
                        playListener.onPlayFinished(playingPosition);
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a partially set-up player before stopPlayback runs, so stopPlayback does
			// not call stop on it.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			stopPlayback();
		}

	}

    /**
     * Choose the audio route for playback.
     */
    private void chooseAudioRoute() {
        if (isHeadsetConnected()) {
            disableSpeaker();
        } else {
            if (ChatListenerRegistry.getInstance().getSettingsProvider().isSpeakerOpen()) {
                routeToSpeaker();
            } else {
                routeToEarpiece();
            }
        }
    }

    /**
     * Stop the current playback
     */
	public void stopPlayback() {
		// The callback is cleared after firing, so a later stop or completion cannot call it
		// twice.
		if (finishedCallback != null) {
			finishedCallback.onFinished();
			finishedCallback = null;
		}
		this.playingPosition = -1;
		isPlaying = false;
		playingMsgId = NO_MESSAGE_ID;

		// Null when nothing is playing or after completion already released the player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

	public void setFinishedCallback(FinishedCallback callback) {
		this.finishedCallback = callback;
	}

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    private void markListened(final GMMessage message) {

        // Mark message as listened in content
        int listenedStatus = ConversationIdUtil.getIntAttribute(message, "goome.ext.listened", 0);
        // Only the first listen writes anything. It sets the attribute, refreshes the list, marks
        // classroom messages checked once, and persists the message.
        if (listenedStatus != 1) {
            ConversationIdUtil.setIntAttribute(message, "goome.ext.listened", 1);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Classroom messages are checked only once
            if (message.getChatType() == GMConstant.ConversationType.CLASSICROOM
                    && !ChatMessageChecker.isChecked(message)) {
                ChatMessageChecker.markChecked(message);
            }

            // Update message in GMClient persistence storage
            RequestService.getInstance(context).execute(new Runnable() {
                @Override
                public void run() {
                    GMChatManager chatManager = GMClient.getInstance().chatManager();
                    if (chatManager != null) {
                        GMConversation conversation = chatManager.getConversation(
                                message.getConversationId(), message.getChatType(), false);
                        if (conversation != null) {
                            conversation.updateMessage(message);
                        }
                    }
                }
            });

        }
    }

    public void selectAudioRoute(int route) {
        // 0 selects the speaker; any other value selects the earpiece.
        if (route == 0) {
            routeToSpeaker();
        } else {
            routeToEarpiece();
        }
    }

    private void routeToSpeaker() {
        // Speaker output uses the normal audio mode, undoing the communication mode set for the
        // earpiece.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    public void disableSpeaker() {
        // Used when a headset is present: it only turns the speakerphone off and leaves the audio
        // mode as it was.
        audioManager.setSpeakerphoneOn(false);
    }

    public void routeToEarpiece() {
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists from Honeycomb on; older releases fall back to
        // MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    public boolean isHeadsetConnected() {
        // Only a wired headset is detected here.
        return audioManager.isWiredHeadsetOn();
    }

}
