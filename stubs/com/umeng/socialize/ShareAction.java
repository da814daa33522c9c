// Stand-in for Umeng share's ShareAction (sharing goes through the social apps and Umeng's servers, which no run here may reach): nothing is sent, and every share it tries reports onError.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private SHARE_MEDIA platform;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		displayList = platforms;
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/** Shares to the set platform, which can't be reached. */
	public void share() {
		fail(platform);
	}

	/** The share board: no platform on it can be reached, so the first one reports the failure. */
	public void open() {
		fail(displayList.length > 0 ? displayList[0] : null);
	}

	private void fail(final SHARE_MEDIA target) {
		if (listener == null) {
			return;
		}
		final UMShareListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(target, new Throwable("share to " + target + " failed: no social app or share server can be reached"));
			}
		});
	}
}
