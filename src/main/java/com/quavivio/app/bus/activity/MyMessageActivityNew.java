/*
 * Lists one-to-one IM conversations from the chat client's local store, newest first.
 * loadConversations filters and sorts them and hands them to ConversationAdapter. It runs on every
 * onResume, whenever conversationListener completes, and after any message event from
 * messageListener. The conversation listener is installed only between onResume and onPause. The
 * message listener lives from onCreate to onDestroy, so message events also reload the list while
 * the screen is paused. A tap turns the row into a User and opens GMChatActivity.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.ConversationAdapter;
import com.quavivio.app.bus.bean.User;
import com.zenvelia.callback.Callback;
import com.zenvelia.callback.ChatListenerRegistry;
import com.zenvelia.callback.ChatMessageListener;
import com.zenvelia.util.ConversationIdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;

/**
 * Private messages over IM: the one-to-one conversations (the official account's left out),
 * newest first; a tap opens the chat.
 */
public class MyMessageActivityNew extends ExFragmentActivity implements View.OnClickListener {

	private ConversationAdapter adapter;
	private ListView listView;

	/**
	 * Installed as the registry's chat listener in onResume and cleared in onPause, so it triggers
	 * reloads only while the screen is in front.
	 */
	private final Callback conversationListener = new Callback() {
		@Override
		public void onComplete() {
			loadConversations();
		}
	};

	/**
	 * Every event, whatever its kind, reloads the whole list through the UI thread. None of the
	 * messages are looked at.
	 */
	private final ChatMessageListener messageListener = new ChatMessageListener() {
		@Override
		public boolean onMessagesReceived(List<GMMessage> messages) {
			reloadOnUiThread();
			return false;
		}

		@Override
		public boolean onMessagesRead(List<GMMessage> messages) {
			reloadOnUiThread();
			return false;
		}

		@Override
		public boolean onMessagesDelivered(List<GMMessage> messages) {
			reloadOnUiThread();
			return false;
		}

		@Override
		public boolean onMessageChanged(GMMessage message, Object change) {
			reloadOnUiThread();
			return false;
		}

		@Override
		public boolean onMessagesUpdated(List<GMMessage> messages, boolean fromNotification) {
			reloadOnUiThread();
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		leftImage = (ImageView) findViewById(R.id.actionbar_left);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		leftImage.setOnClickListener(this);
		titleView.setText(R.string.my_message);
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.msg_hint));
		adapter = new ConversationAdapter(this, new ArrayList<GMConversation>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(position);
			}
		});
		// Removed in onDestroy. Keeping it across onPause means the list is already current when
		// the screen resumes.
		ChatListenerRegistry.getInstance().addMessageListener(messageListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatListenerRegistry.getInstance().setChatListener(conversationListener);
		loadConversations();
	}

	@Override
	protected void onPause() {
		ChatListenerRegistry.getInstance().setChatListener(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ChatListenerRegistry.getInstance().removeMessageListener(messageListener);
		super.onDestroy();
	}

	/**
	 * runOnUiThread runs the reload at once when already on the UI thread and posts it otherwise,
	 * so the adapter is only touched on the main thread.
	 */
	private void reloadOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadConversations();
			}
		});
	}

	private void loadConversations() {
		// The one chat conversation id that is left out of the list. It is built with the same
		// helper that builds other chat ids, so the equals test below compares like with like.
		String officialId = ConversationIdUtil.buildConversationId("", GMConstant.ConversationType.CHAT);
		List<GMConversation> chats = new ArrayList<GMConversation>();
		for (GMConversation conversation : GMClient.getInstance().chatManager().getAllConversations()) {
			// Keeps only single-chat conversations. Group and other conversation types are
			// dropped, as is the excluded id.
			if (conversation.getType() == GMConstant.ConversationType.CHAT
					&& !officialId.equals(conversation.conversationId())) {
				chats.add(conversation);
			}
		}
		Collections.sort(chats, new Comparator<GMConversation>() {
			@Override
			public int compare(GMConversation c1, GMConversation c2) {
				long t1 = c1.getLastMessage() != null ? c1.getLastMessage().getTimestamp() : 0;
				long t2 = c2.getLastMessage() != null ? c2.getLastMessage().getTimestamp() : 0;
				// Sorts newest first by the last message's timestamp. For example, t1=5 and t2=9
				// returns 1, so c1 goes after c2. A conversation with no last message counts as 0
				// and sinks to the end.
				return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
			}
		});
		adapter.setConversations(chats);
	}

	private void openChat(int position) {
		GMConversation conversation = adapter.getConversation(position);
		// Nothing opens when the adapter has no conversation at this position.
		if (conversation == null) {
			return;
		}
		User user = adapter.getUserCache().get(position);
		// With no cached user for the row, a User is built from the user id taken out of the
		// conversation id. That id fills both the first and second arguments.
		if (user == null) {
			String uid = ConversationIdUtil.toUserId(conversation.conversationId(), GMConstant.ConversationType.CHAT);
			user = new User(uid, uid, null);
		}
		Intent intent = new Intent(this, GMChatActivity.class);
		intent.putExtra("userData", user);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			finish();
		}
	}
}
