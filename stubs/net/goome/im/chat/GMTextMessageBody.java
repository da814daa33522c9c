// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the body of a text message.
package net.goome.im.chat;

public class GMTextMessageBody {

	private String message;

	public GMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
