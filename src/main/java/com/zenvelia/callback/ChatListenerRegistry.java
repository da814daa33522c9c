package com.zenvelia.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMMessageListener;

/**
 * The app-wide place where screens register for IM events: message listeners, connection
 * listeners (told when the IM login state changes) and the one chat listener that is told to
 * reload the conversation list. Also holds the chat settings and finds the IM log files.
 */
public class ChatListenerRegistry {

	/**
	 * The chat settings the IM screens read.
	 */
	public interface SettingsProvider {
		boolean isSpeakerOpen();
	}

	/**
	 * Folder under the app's files folder that holds the IM log files.
	 */
	private static final String IM_LOG_DIR = "gmim_log";

	private static final ChatListenerRegistry INSTANCE = new ChatListenerRegistry();

	private final List<ChatMessageListener> messageListeners = new CopyOnWriteArrayList<ChatMessageListener>();
	private final List<Callback> connectionListeners = new CopyOnWriteArrayList<Callback>();
	private Callback chatListener;
	private int loginState = -1;

	/**
	 * Until init is given one, voice plays through the speaker.
	 */
	private SettingsProvider settingsProvider = new SettingsProvider() {
		@Override
		public boolean isSpeakerOpen() {
			return true;
		}
	};

	private ChatListenerRegistry() {
	}

	public static ChatListenerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * A null provider keeps the one in use.
	 */
	public void init(Context context, SettingsProvider provider) {
		if (provider != null) {
			settingsProvider = provider;
		}
		GMClient.getInstance().chatManager().addMessageListener(clientListener);
	}

	/**
	 * Messages the IM client received: told to the message listeners until one consumes them, then
	 * the conversation list is refreshed on the main thread.
	 */
	private final GMMessageListener clientListener = new GMMessageListener() {
		@Override
		public void onMessagesReceived(List<GMMessage> messages) {
			for (ChatMessageListener listener : messageListeners) {
				if (listener.onMessagesReceived(messages)) {
					break;
				}
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshConversationList();
				}
			});
		}
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public SettingsProvider getSettingsProvider() {
		return settingsProvider;
	}

	/**
	 * A listener is kept once, however often it is added.
	 */
	public void addMessageListener(ChatMessageListener listener) {
		if (listener != null && !messageListeners.contains(listener)) {
			messageListeners.add(listener);
		}
	}

	public void removeMessageListener(ChatMessageListener listener) {
		messageListeners.remove(listener);
	}

	public void addConnectionListener(Callback listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(Callback listener) {
		connectionListeners.remove(listener);
	}

	public void addListener(ChatMessageListener listener) {
		addMessageListener(listener);
	}

	public void addListener(Callback listener) {
		addConnectionListener(listener);
	}

	public void removeListener(ChatMessageListener listener) {
		removeMessageListener(listener);
	}

	public void removeListener(Callback listener) {
		removeConnectionListener(listener);
	}

	/**
	 * 0 means logged in. Each change of the state is told to the connection listeners.
	 */
	public void updateLoginState(int state) {
		if (state == loginState) {
			return;
		}
		loginState = state;
		for (Callback listener : connectionListeners) {
			listener.onComplete();
		}
	}

	/**
	 * A message of this app changed (e.g. its send status): told to the message listeners until
	 * one consumes it.
	 */
	public void notifyMessageChanged(GMMessage message) {
		for (ChatMessageListener listener : messageListeners) {
			if (listener.onMessageChanged(message, null)) {
				break;
			}
		}
	}

	/**
	 * The screen that shows the conversation list; null clears it.
	 */
	public void setChatListener(Callback listener) {
		chatListener = listener;
	}

	public void refreshConversationList() {
		Callback listener = chatListener;
		if (listener != null) {
			listener.onComplete();
		}
	}

	/**
	 * The newest IM log file, for the log upload; null when there is none.
	 */
	public String[] getLocalPaths(Context context) {
		return getLogFilePaths(context);
	}

	/**
	 * The IM log files, all of them when all[0] is true, else only the newest; null when there is
	 * none.
	 */
	public String[] getLogFilePaths(Context context, boolean... all) {
		File[] files = new File(context.getFilesDir(), IM_LOG_DIR).listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		if (all.length > 0 && all[0]) {
			String[] paths = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				paths[i] = files[i].getAbsolutePath();
			}
			return paths;
		}
		File newest = files[0];
		for (File file : files) {
			if (file.lastModified() > newest.lastModified()) {
				newest = file;
			}
		}
		return new String[]{newest.getAbsolutePath()};
	}
}
