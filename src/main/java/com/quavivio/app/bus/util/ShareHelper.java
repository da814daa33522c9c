package com.quavivio.app.bus.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Share;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares web links through Umeng share: on a board of platforms to pick from, or to one platform
 * directly (shareByType). The board's result shows as a toast; a direct share reports to the
 * caller's listener.
 */
public class ShareHelper {

	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };

	/**
	 * A link with its title, description and thumbnail; text goes with it where a platform takes
	 * text (the source, e.g. the community's name). thumb and text may be null.
	 */
	public static void shareWebLinkFull(Activity activity, String title, String description, Bitmap thumb,
			String url, String text) {
		UMWeb web = buildWeb(title, description, url);
		if (thumb != null) {
			web.setThumb(new UMImage(activity, thumb));
		}
		openBoard(activity, web, text);
	}

	/** An event's or lottery's share data, with its loaded share image. */
	public static void shareActivity(Activity activity, Share share, Bitmap thumb) {
		shareWebLinkFull(activity, share.getTitle(), share.getDescription(), thumb, share.getUrl(), null);
	}

	/**
	 * A link with an image address. What is left null is the app's own: its name, the invitation
	 * text and page, and its icon.
	 */
	public static void shareWebLinkWithImage(Activity activity, String title, String description, String imageUrl,
			String url) {
		UMWeb web = buildWeb(title != null ? title : AppUtils.getAppLabel(activity),
				description != null ? description : activity.getString(R.string.share_app_content),
				url != null ? url : activity.getString(R.string.share_app_url));
		if (imageUrl != null) {
			web.setThumb(new UMImage(activity, imageUrl));
		} else {
			web.setThumb(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher)));
		}
		openBoard(activity, web, null);
	}

	/**
	 * Shares straight to one platform, for a web page's shareDirect: type 1 is WeChat Moments, any
	 * other a WeChat chat. The listener hears the result.
	 */
	public static void shareByType(Activity activity, String title, String description, String thumbUrl, String url,
			int type, UMShareListener listener) {
		UMWeb web = buildWeb(title, description, url);
		if (!TextUtils.isEmpty(thumbUrl)) {
			web.setThumb(new UMImage(activity, thumbUrl));
		}
		new ShareAction(activity).setPlatform(type == 1 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN)
				.withMedia(web).setCallback(listener).share();
	}

	private static UMWeb buildWeb(String title, String description, String url) {
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setDescription(description);
		return web;
	}

	private static void openBoard(final Activity activity, UMWeb web, String text) {
		ShareAction action = new ShareAction(activity).setDisplayList(PLATFORMS).withMedia(web);
		if (!TextUtils.isEmpty(text)) {
			action.withText(text);
		}
		action.setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		}).open();
	}
}
