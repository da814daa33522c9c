/*
 * Declares one no-argument, no-result method for implementers to run when notified.
 */
package com.zenvelia.callback;

public interface Callback {
	void onComplete();
}
