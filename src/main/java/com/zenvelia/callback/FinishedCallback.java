package com.zenvelia.callback;

/**
 * Told when the playback of one voice message ends, whether it ran out or was stopped.
 */
public interface FinishedCallback {
	void onFinished();
}
