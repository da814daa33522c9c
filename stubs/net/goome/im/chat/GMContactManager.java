// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the do-not-disturb list is kept by the IM
// server, which is not reachable, so no user is on it and changing it reports a GMError.
package net.goome.im.chat;

import net.goome.im.GMValueCallBack;

public class GMContactManager {

	public boolean isDonotDisturb(long uid) {
		return false;
	}

	public void addUserToDonotDisturbList(long uid, GMValueCallBack<Long> callback) {
		callback.onError(GMClient.noServer());
	}

	public void removeUserFromDonotDisturbList(long uid, GMValueCallBack<Long> callback) {
		callback.onError(GMClient.noServer());
	}
}
