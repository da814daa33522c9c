/*
 * Shows and sends the messages of one IM conversation held in GMClient's local store. onCreate
 * turns the extras into a conversation type and id, builds conversationId from them and wires the
 * views. loadMessages rebuilds the messages list from the store whenever something may have
 * changed: on resume, after a room join, after each send and its outcome, and when the registered
 * listener fires. Sending hands a message to the chat manager and reloads at once, and the send
 * callback reloads again on the UI thread. Recording state is held in recorder, voiceFile and
 * recordStart between the two voice taps.
 */
package com.quavivio.app.bus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.util.AppUtils;
import com.zenvelia.adapter.ChatMessageAdapter;
import com.zenvelia.callback.Callback;
import com.zenvelia.callback.ChatListenerRegistry;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.widget.chatrow.GMChatRow;
import com.zenvelia.widget.chatrow.VoicePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.goome.im.GMCallBack;
import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMChatRoom;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMTextMessageBody;

/**
 * The IM chat screen: the messages of one conversation, an input to send text and a voice button
 * (tap to record, tap again to send the recording). In a room, "@" picks a member to mention.
 * <p>
 * Extras: "userData" (User) opens the one-to-one chat with that user; otherwise "userId" (the
 * room id, as text) with "chatType" (CHATROOM or CLASSICROOM) opens a room, which "need_join"
 * true joins first. "activityFromWelCome" true opens the main screen when this one closes.
 */
public class GMChatActivity extends ExFragmentActivity implements View.OnClickListener, GMChatRow.MessageListener {

	private static final int REQUEST_SETTINGS = 1;
	private static final int REQUEST_AT_USER = 2;

	/**
	 * CHAT means a one-to-one chat. Any other type is treated as a room, whose id must parse as a
	 * long.
	 */
	private GMConstant.ConversationType chatType;
	/**
	 * The other user's uid, or the room id.
	 */
	private String toChatId;
	/**
	 * Set only for one-to-one chats, and showTitle and openSettings read it only in that case.
	 */
	private User chatUser;
	/**
	 * The key into the local store, derived once from toChatId and chatType.
	 */
	private String conversationId;

	private ListView messageList;
	private EditText input;
	/**
	 * Handed to the adapter, so loadMessages refills this same list in place rather than replacing
	 * it.
	 */
	private final List<GMMessage> messages = new ArrayList<GMMessage>();
	private ChatMessageAdapter adapter;
	private TextView voiceButton;
	private MediaRecorder recorder;
	private File voiceFile;
	/**
	 * Start time of the running recording in ms, used to work out its length.
	 */
	private long recordStart;

	/**
	 * Reloads when the conversation list is refreshed (e.g. the user page opened from this chat
	 * deleted the conversation).
	 */
	private final Callback conversationListener = new Callback() {
		@Override
		public void onComplete() {
			loadMessages();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		chatUser = (User) intent.getSerializableExtra("userData");
		if (chatUser != null) {
			chatType = GMConstant.ConversationType.CHAT;
			toChatId = chatUser.getUid();
		} else {
			chatType = (GMConstant.ConversationType) intent.getSerializableExtra("chatType");
			toChatId = intent.getStringExtra("userId");
		}
		// Neither a user nor a room was given, so there is no conversation to open.
		if (chatType == null || TextUtils.isEmpty(toChatId)) {
			finish();
			return;
		}
		// Built before the layout, so every later load and send uses the same key.
		conversationId = ConversationIdUtil.buildConversationId(toChatId, chatType);

		setContentView(R.layout.activity_gm_chat);
		leftImage = (ImageView) findViewById(R.id.actionbar_left);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		rightImage = (ImageView) findViewById(R.id.actionbar_right);
		messageList = (ListView) findViewById(R.id.msgList);
		input = (EditText) findViewById(R.id.msgText);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		// Mentions exist only in rooms, so one-to-one input never opens the picker.
		if (chatType != GMConstant.ConversationType.CHAT) {
			input.addTextChangedListener(atWatcher);
		}
		voiceButton = (TextView) findViewById(R.id.voice);
		voiceButton.setOnClickListener(this);

		adapter = new ChatMessageAdapter(this, messages, null, this);
		messageList.setAdapter(adapter);
		VoicePlayer.getInstance().setAdapter(adapter);
		showTitle();

		// showTitle has already run and may show only the id. The join's success shows the title
		// and messages again.
		if (chatType != GMConstant.ConversationType.CHAT && intent.getBooleanExtra("need_join", false)) {
			joinRoom();
		}
	}

	/** Where the picked member's name goes: right after the "@" typed. */
	private int atPosition;

	/** In a room, typing "@" opens the member picker; the picked member's name follows the "@". */
	private final TextWatcher atWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A count of 1 means a single character was entered, so an "@" that arrives inside a
			// longer paste does not open the picker. For example, typing "@" at index 3 of "hi @"
			// sets atPosition to 4.
			if (count == 1 && s.charAt(start) == '@') {
				atPosition = start + 1;
				Intent intent = new Intent(GMChatActivity.this, GmSelectAtUserActivity.class);
				intent.putExtra(GmSelectAtUserActivity.EXTRA_USER_ID, Long.parseLong(toChatId));
				startActivityForResult(intent, REQUEST_AT_USER);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void showTitle() {
		if (chatType == GMConstant.ConversationType.CHAT) {
			titleView.setText(chatUser.getName());
		} else {
			GMChatRoom room = GMClient.getInstance().chatroomManager().getChatroomInfoFromDB(Long.parseLong(toChatId));
			titleView.setText(room != null && !TextUtils.isEmpty(room.getSubject()) ? room.getSubject() : toChatId);
		}
	}

	private void joinRoom() {
		GMClient.getInstance().chatroomManager().joinChatRoom(Long.parseLong(toChatId), new GMValueCallBack() {
			@Override
			public void onSuccess(Object value) {
				// The IM callbacks may arrive off the main thread, so view work is posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTitle();
						loadMessages();
					}
				});
			}

			@Override
			public void onError(GMError error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GMChatActivity.this, R.string.failed_to_get_group_chat_information,
								Toast.LENGTH_SHORT).show();
						// Without the join the room cannot be shown, so the screen closes.
						finish();
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set on each resume together with a reload, and cleared in onDestroy.
		ChatListenerRegistry.getInstance().setChatListener(conversationListener);
		loadMessages();
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen closes is released without being sent.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (VoicePlayer.isPlaying) {
			VoicePlayer.getInstance().stopPlayback();
		}
		ChatListenerRegistry.getInstance().setChatListener(null);
		super.onDestroy();
	}

	private void loadMessages() {
		GMConversation conversation = GMClient.getInstance().chatManager().getConversation(conversationId, chatType, false);
		messages.clear();
		// When the store has no such conversation, the list is simply left empty.
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
			// Everything shown is marked read on every reload.
			conversation.markAllMessagesAsRead();
		}
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			// Scrolls to the newest message, which is the last one in the list.
			messageList.setSelection(messages.size() - 1);
		}
	}

	private void sendText() {
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		// The input is cleared before sending, so a second tap on send finds it empty and does
		// nothing.
		input.setText("");
		send(GMMessage.createTextSendMessage(text, conversationId, chatType));
	}

	/** The first tap records into a file of the cache folder, the next one stops and sends it. */
	private void toggleVoice() {
		if (recorder == null) {
			// The time in the name gives each recording its own file.
			voiceFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
			recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(voiceFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				// Releasing and nulling the recorder on failure lets the next tap start a fresh
				// recording instead of trying to stop a broken one.
				recorder.release();
				recorder = null;
				Toast.makeText(this, R.string.toast_send_msg_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			recordStart = System.currentTimeMillis();
			voiceButton.setText(R.string.gm_chat_voice_stop);
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// nothing was recorded
		}
		recorder.release();
		recorder = null;
		voiceButton.setText(R.string.gm_chat_voice);
		// A missing or empty file is reported, and nothing is sent.
		if (!voiceFile.isFile() || voiceFile.length() == 0) {
			Toast.makeText(this, R.string.voice_file_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		// Rounds the length to whole seconds, with a minimum of 1. 2600 ms gives (2600 + 500) /
		// 1000 = 3, while 300 ms gives 0, which is raised to 1.
		int seconds = (int) Math.max(1, (System.currentTimeMillis() - recordStart + 500) / 1000);
		send(GMMessage.createVoiceSendMessage(voiceFile.getAbsolutePath(), seconds, conversationId, chatType));
	}

	/** The list shows the message at once, and again with its outcome. */
	private void send(final GMMessage message) {
		GMClient.getInstance().chatManager().sendMessage(message, new GMCallBack() {
			@Override
			public void onSuccess() {
				onSent(message, true);
			}

			@Override
			public void onError(GMError error) {
				onSent(message, false);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		loadMessages();
	}

	private void onSent(final GMMessage message, final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!success) {
					Toast.makeText(GMChatActivity.this, R.string.toast_send_msg_failed, Toast.LENGTH_SHORT).show();
				}
				// The registry is told that this message changed, then the list reloads to show
				// its new state.
				ChatListenerRegistry.getInstance().notifyMessageChanged(message);
				loadMessages();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left:
				finish();
				break;
			case R.id.actionbar_right:
				openSettings();
				break;
			case R.id.send:
				sendText();
				break;
			case R.id.voice:
				toggleVoice();
				break;
			default:
				break;
		}
	}

	private void openSettings() {
		Intent intent;
		// One-to-one settings take the User, while room settings take the numeric room id and its
		// type.
		if (chatType == GMConstant.ConversationType.CHAT) {
			intent = new Intent(this, ChatPersonSettingActivity.class);
			intent.putExtra("userData", chatUser);
		} else {
			intent = new Intent(this, GMClassicSettingActivity.class);
			intent.putExtra("userId", Long.parseLong(toChatId));
			intent.putExtra("chatType", chatType);
		}
		startActivityForResult(intent, REQUEST_SETTINGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AT_USER && resultCode == RESULT_OK && data != null) {
			// A space follows the name, so typing carries on after it.
			String name = data.getStringExtra(GmSelectAtUserActivity.EXTRA_USER_NAME) + " ";
			// The position is clamped to the input's length because the text may have shrunk while
			// the picker was open. With atPosition 4 and the input now "hi" (length 2), the name
			// goes at 2.
			input.getText().insert(Math.min(atPosition, input.length()), name);
			return;
		}
		// The user was blacklisted (and the conversation deleted), or the room was left.
		if (requestCode == REQUEST_SETTINGS && (resultCode == RESULT_OK
				|| resultCode == GMClassicSettingActivity.RESULT_LEFT_CHATROOM)) {
			finish();
		}
	}

	@Override
	public void onMessageLongPress(GMMessage message) {
		// Only text messages are copied, and a long press on any other body does nothing.
		if (message.getMsgBody() instanceof GMTextMessageBody) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, ((GMTextMessageBody) message.getMsgBody()).getMessage()));
			Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMessageAction(GMMessage message, String data, int action) {
		switch (action) {
			case GMChatRow.ACTION_OPEN_LINK:
				AppUtils.openAdver(this, data, "");
				break;
			case GMChatRow.ACTION_REEDIT:
				input.setText(data);
				// The cursor goes to the end of the restored text.
				input.setSelection(data.length());
				break;
			case GMChatRow.ACTION_OPEN_USER:
				AppUtils.switchToCommunityByUid(this, data, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void finish() {
		// This is checked on every finish, including the early exits in onCreate and joinRoom.
		if (getIntent() != null && getIntent().getBooleanExtra("activityFromWelCome", false)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}
}
