package com.zenvelia.callback;

/**
 * Told, with the list position of the message, when a voice message has played to its end.
 */
public interface PlayListener {
	void onPlayFinished(int position);
}
