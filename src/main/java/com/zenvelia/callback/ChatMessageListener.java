package com.zenvelia.callback;

import java.util.List;

import net.goome.im.chat.GMMessage;

/**
 * Told of message events of the IM client. Returning true consumes the event, so the listeners
 * registered after this one are not told.
 */
public interface ChatMessageListener {

	boolean onMessagesReceived(List<GMMessage> messages);

	boolean onMessagesRead(List<GMMessage> messages);

	boolean onMessagesDelivered(List<GMMessage> messages);

	boolean onMessageChanged(GMMessage message, Object change);

	boolean onMessagesUpdated(List<GMMessage> messages, boolean fromNotification);
}
