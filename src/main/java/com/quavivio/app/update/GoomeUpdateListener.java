/*
 * Callback receiving a GoomeUpdateStatus code plus the server's update info.
 */
package com.quavivio.app.update;

public interface GoomeUpdateListener {
	void onUpdateReturned(int updateStatus, GoomeUpdateInfo updateInfo);
}
