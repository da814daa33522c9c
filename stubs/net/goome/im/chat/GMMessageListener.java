// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): told of the messages that arrive for the
// signed-in user (on the client's own thread).
package net.goome.im.chat;

import java.util.List;

public interface GMMessageListener {

	void onMessagesReceived(List<GMMessage> messages);
}
