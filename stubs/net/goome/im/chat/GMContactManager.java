// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the user's do-not-disturb list, kept by the
// IM server (here the stand-in bus server's IM settings of the user, see ImServer) and here as the client knows it (taken
// from the server at sign-in).
package net.goome.im.chat;

import java.util.HashSet;
import java.util.Set;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;

public class GMContactManager {

	private final Set<Long> doNotDisturb = new HashSet<Long>();

	public synchronized boolean isDonotDisturb(long uid) {
		return doNotDisturb.contains(uid);
	}

	public void addUserToDonotDisturbList(long uid, GMValueCallBack<Long> callback) {
		set(uid, true, callback);
	}

	public void removeUserFromDonotDisturbList(long uid, GMValueCallBack<Long> callback) {
		set(uid, false, callback);
	}

	private void set(final long uid, final boolean on, final GMValueCallBack<Long> callback) {
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				setNow(uid, on, callback);
			}
		});
	}

	private void setNow(long uid, boolean on, GMValueCallBack<Long> callback) {
		GMError[] error = new GMError[1];
		if (ImServer.call("im_settings", error, "set", "{\"dnd_" + uid + "\":" + on + "}") == null) {
			callback.onError(error[0]);
			return;
		}
		synchronized (this) {
			if (on) {
				doNotDisturb.add(uid);
			} else {
				doNotDisturb.remove(uid);
			}
		}
		callback.onSuccess(uid);
	}

	/** Takes the list the server keeps for the user, as at sign-in. */
	void load() {
		Object settings = ImServer.call("im_settings", new GMError[1]);
		if (settings instanceof org.json.JSONObject) {
			org.json.JSONObject o = (org.json.JSONObject) settings;
			synchronized (this) {
				for (java.util.Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					if (key.startsWith("dnd_") && o.optBoolean(key)) {
						doNotDisturb.add(Long.parseLong(key.substring(4)));
					}
				}
			}
		}
	}

	/** Forgets the list, as at a change of user. */
	synchronized void clear() {
		doNotDisturb.clear();
	}
}
